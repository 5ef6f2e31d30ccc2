/*
 * Loads earthquakes from the search activity, sorts them by the order the user picked, and hands
 * the sorted list back. The host activity must implement SearchActivityOrderTaskObserver, because
 * every hook casts getAppActivity() to it. onExecute fetches the list and then calls onOrder,
 * while the start and completion callbacks are posted with runOnUiThread.
 */
package com.lanbelix.analytics;

import com.lanbelix.R;
import com.lanbelix.common.core.EarthquakeDateComparator;
import com.lanbelix.common.core.EarthquakeDistanceComparator;
import com.lanbelix.common.core.EarthquakeMagnitudeComparator;
import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;
import java.util.Collections;

public class SearchActivityOrderTask extends SearchActivityDbTask {
    public SearchActivityOrderTask(SearchActivity searchActivity) {
        super(searchActivity);
    }
    @Override
    public void onPreExecute() {
        runOnUiThread(()->((SearchActivityOrderTaskObserver)getAppActivity()).onOrderTaskStarted());
    }

    @Override
    public void onExecute() {
        ArrayList<EarthquakeModel> earthquakeModels = ((SearchActivityOrderTaskObserver)getAppActivity()).onSelectEarthquakes();
        // Appends to the inherited list rather than replacing it, so any entries already present
        // are sorted together with the new ones.
        earthquakes.addAll(earthquakeModels);
        onOrder();
    }

    @Override
    public void onPostExecute() {
        runOnUiThread(()->((SearchActivityOrderTaskObserver)getAppActivity()).onOrderTaskCompleted(earthquakes));
    }

    protected void onOrder(){
        SearchActivityOrderTaskObserver observer = (SearchActivityOrderTaskObserver)getAppActivity();
        // The selected menu id picks both the label shown and the comparator; any id not matched
        // below falls back to newest first.
        int idChoice = observer.onSelectChoice();
        if ( idChoice == R.id.distanceasc){
            observer.onChangeResourceChoice(R.string.closer);
            // Distance sorting measures from SearchActivity.getLocation(), read at sort time; true
            // goes with the ascending id and false with the descending one.
            Collections.sort(earthquakes , new EarthquakeDistanceComparator(true , SearchActivity.getLocation()));
        }else
            if (idChoice == R.id.distancedesc){
                observer.onChangeResourceChoice(R.string.farther);
                Collections.sort(earthquakes , new EarthquakeDistanceComparator(false , SearchActivity.getLocation()));
            }else
                if(idChoice == R.id.timeasc){
                    observer.onChangeResourceChoice(R.string.older);
                    Collections.sort(earthquakes , new EarthquakeDateComparator(true));
                }else
                    if(idChoice == R.id.magnitudeTextView){
                        // The magnitudeTextView id selects descending magnitude, labelled
                        // stronger.
                        observer.onChangeResourceChoice(R.string.stronger);
                        Collections.sort(earthquakes , new EarthquakeMagnitudeComparator(false));
                    }else
                        if(idChoice == R.id.magnitudeasc){
                            observer.onChangeResourceChoice(R.string.lighter);
                            Collections.sort(earthquakes , new EarthquakeMagnitudeComparator(true));

                        }else{
                            observer.onChangeResourceChoice(R.string.newer);//Newer
                           Collections.sort(earthquakes , new EarthquakeDateComparator(false));
                        }
    }

}
