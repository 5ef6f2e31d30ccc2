/*
 * Fetches earthquake events from up to five FDSN-style web services in parallel, merges them into
 * one list, and hands the newest entries to an Activity. A caller sets the date range, minimum
 * magnitude and limit through the chained setters, then calls build() to start this thread. run()
 * starts one worker per provider enabled in SharedPreferenceManager; each worker builds its query
 * from the shared calendars, downloads with OkHttp and parses JSON or pipe-separated text into
 * Earthquake objects, then appends them to the shared work list under this object's lock until
 * run() closes it. run() then drops cross-provider duplicates, sorts newest first, trims to the
 * limit, flags new events, reports through Callback on the UI thread and stores the fetched events
 * in the database.
 */
package com.talvetor.xhafe.earthquakepro.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talvetor.xhafe.earthquakepro.comparators.ComparatorDateDesc;
import com.talvetor.xhafe.earthquakepro.database.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.objects.Earthquake;
import com.talvetor.xhafe.earthquakepro.objects.Provider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Runs as its own thread, so all network, parsing and database work in run() stays off the UI
 * thread; only the Callback calls are posted back to the Activity's UI thread. setFirstDate and
 * setLastDate must be called before build(), because every fetch method reads both calendars.
 */
@SuppressWarnings("ConstantConditions")
public class RequestBuilder extends Thread {

  /**
   * Base queries for the JSON and text providers; every fetch method appends the minimum
   * magnitude, the time ordering and the start and end bounds to one of these. GeoNet's query
   * carries no limit parameter.
   */
  private final static String QUERY_USGS = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson" +
          "&limit=1000";
  private final static String QUERY_EMSC = "http://www.seismicportal.eu/fdsnws/event/1/query?format=json" +
          "&limit=1000";
  private final static String QUERY_INGV = "http://webservices.rm.ingv.it/fdsnws/event/1/query?format=geojson" +
          "&limit=1000";
  private final static String QUERY_IRIS = "http://service.iris.edu/fdsnws/event/1/query?format=text" +
          "&limit=1000";
  private final static String QUERY_GEONET = "https://service.geonet.org.nz/fdsnws/event/1/query?format=text";
  /**
   * Provider tags written into each parsed Earthquake; getPriority switches on these values and
   * compareEvents uses them to tell sources apart.
   */
  public static final String PROVIDER_USGS = "USGS";
  public static final String PROVIDER_EMSC = "EMSC";
  public static final String PROVIDER_INGV = "INGV";
  public static final String PROVIDER_IRIS = "IRIS";
  public static final String PROVIDER_GEONET = "GeoNet";
  /**
   * INGV's query takes the shorter magnitude parameter name, while the other four providers take
   * the long one.
   */
  private static final String QUERY_MIN_MAG = "&minmag=";
  private static final String QUERY_MIN_MAGNITUDE = "&minmagnitude=";
  private static final String QUERY_START_TIME = "&starttime=";
  private static final String QUERY_END_TIME = "&endtime=";
  private static final String TIME_DESC_ORDER = "&orderby=time";
  /**
   * Kilometres per mile and metres per foot; dividing by them converts, e.g. a depth of 16.0934 km
   * / 1.60934 gives 10.0 mi, and 100 m / 0.3048 gives about 328.1 ft.
   */
  public static final double mi = 1.60934;                      //km
  private static final double ft = 0.3048;                      //m
  public static final String KM = " km";
  public static final String MI = " mi";
  private static final String M = " m";
  private static final String FT = " ft";
  public static final String KM_VALUE = "km";
  /**
   * Milliseconds run() waits in each join; the joins run one after another, so with all five
   * providers enabled and slow the wait can reach 50 seconds.
   */
  private static final int TIME_LIMIT = (1000 * 10);

  /**
   * Shared by all fetch threads; getFirstDate and getLastDate read them under the object lock, and
   * getLastDate shifts the last calendar for a moment.
   */
  private Calendar calendarFirstDate, calendarLastDate;

  private Formatter formatter;
  private String formatTime, formatDate;

  private Activity context;
  private Callback callback;

  /**
   * Defaults used when setLimit or setMinMagnitude is not called before build().
   */
  private int limit = 100;
  private double minMag = 2.5;

  private SharedPreferenceManager sharedPreferenceManager;
  private ComparatorDateDesc comparatorDateDesc = new ComparatorDateDesc();

  private OkHttpClient client = new OkHttpClient();
  private Gson gson = new Gson();

  /**
   * mWorkList collects every fetched event from all workers and is the list written to the
   * database; mUserList holds the trimmed, sorted slice given to the callback.
   */
  private ArrayList<Earthquake> mWorkList, mUserList;
  /**
   * Set under the lock once the joins end; from then on addToMainList ignores late worker results,
   * so the list is not changed while it is deduplicated, sorted and copied.
   */
  private boolean collectionClosed = false;

  /**
   * Implemented by the Activity passed to the constructor; both methods are called on the UI
   * thread through runOnUiThread.
   */
  public interface Callback {
    void onProgressComplete(ArrayList<Earthquake> mList, String timeStamp);
    void onProgressFailed();
  }

  public RequestBuilder(Activity context) {
    this.context = context;
    // The Activity itself is the callback, so passing one that does not implement Callback fails
    // at construction with a RuntimeException instead of later inside run().
    if (context instanceof Callback) {
      callback = (Callback) this.context;
    } else {
      throw new RuntimeException(context.toString() + " must implement Callback");
    }
  }

  @Override
  public void run() {
    // Preferences, formatter and lists are created here rather than in the constructor, so this
    // setup also runs on the background thread.
    super.run();
    /***************** Initializations *****************/
    DatabaseAdapter.getInstance(context);
    sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    formatter = new Formatter(context, "###,###,##0.0");
    mWorkList = new ArrayList<>(3000);
    // Sized from limit as it stands when the thread starts, so setLimit takes effect only if it is
    // called before build().
    mUserList = new ArrayList<>(limit);
    /***************************************************/

    formatTime = sharedPreferenceManager.getTimeFormat().replace(":ss", "");
    formatDate = sharedPreferenceManager.getDateFormat();

    Thread usgsThread = null, emscThread = null, irisThread = null,
            ingvThread = null, geonetThread = null;

    // Each enabled provider gets its own worker that fetches, parses and appends to mWorkList; a
    // fetch that fails returns null, which addToMainList skips, so one failing provider leaves the
    // others' results intact.
    if (sharedPreferenceManager.isUSGSEnabled()) {
      usgsThread = new Thread(new Runnable() {
        @Override
        public void run() {
          ArrayList<Earthquake> mList = fetchUSGS();
          addToMainList(mList, mWorkList);
        }
      });
      usgsThread.start();
    }
    if (sharedPreferenceManager.isEMSCEnabled()) {
      emscThread = new Thread(new Runnable() {
        @Override
        public void run() {
          ArrayList<Earthquake> mList = fetchEMSC();
          addToMainList(mList, mWorkList);
        }
      });
      emscThread.start();
    }
    if (sharedPreferenceManager.isIRISEnabled()) {
      irisThread = new Thread(new Runnable() {
        @Override
        public void run() {
          ArrayList<Earthquake> mList = fetchIRIS();
          addToMainList(mList, mWorkList);
        }
      });
      irisThread.start();
    }
    if (sharedPreferenceManager.isINGVEnabled()) {
      ingvThread = new Thread(new Runnable() {
        @Override
        public void run() {
          ArrayList<Earthquake> mList = fetchINGV();
          addToMainList(mList, mWorkList);
        }
      });
      ingvThread.start();
    }
    if (sharedPreferenceManager.isGeoNetEnabled()) {
      geonetThread = new Thread(new Runnable() {
        @Override
        public void run() {
          ArrayList<Earthquake> mList = fetchGeoNet();
          addToMainList(mList, mWorkList);
        }
      });
      geonetThread.start();
    }

    // Waits up to TIME_LIMIT for each worker in turn and then interrupts it; a worker that has not
    // finished by then may still return later, but its result is dropped once collectionClosed is
    // set.
    try {
      if (usgsThread != null) {
        usgsThread.join(TIME_LIMIT);
        usgsThread.interrupt();
      }
      if (emscThread != null) {
        emscThread.join(TIME_LIMIT);
        emscThread.interrupt();
      }
      if (irisThread != null) {
        irisThread.join(TIME_LIMIT);
        irisThread.interrupt();
      }
      if (ingvThread != null) {
        ingvThread.join(TIME_LIMIT);
        ingvThread.interrupt();
      }
      if (geonetThread != null) {
        geonetThread.join(TIME_LIMIT);
        geonetThread.interrupt();
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // Written under the same lock addToMainList takes, so no worker can be midway through addAll
    // when the list is closed.
    synchronized (this) {
      collectionClosed = true;
    }

    // With any fetched events the fresh list is used; with none at all, the database copy is shown
    // instead.
    if (mWorkList.size() > 0) {
      //Check for duplicates
      checkDuplicates();

      //Sort by date desc
      reorderList();

      //Fill list with first 'limit' elements
      int localLimit = mWorkList.size();

      // localLimit is the smaller of limit and the list size; e.g. 250 merged events with limit
      // 100 copy indices 0 to 99, while 40 events copy all 40.
      if (limit < mWorkList.size()) {
        localLimit = limit;
      }
      for (int i = 0; i < localLimit; i++) {
        mUserList.add(mWorkList.get(i));
      }

      //mark new events
      if (sharedPreferenceManager.isNewEventHighlightingEnabled()) {
        // An event is flagged new when its time is later than the stored timestamp; the stored
        // value then becomes the time of mUserList's first element, which after the descending
        // sort is the newest, so the next refresh flags only events newer than this one.
        long lastTimeStamp = sharedPreferenceManager.getUpdateTimeStamp();

        for (int i = 0; i < mUserList.size(); i++) {
          mUserList.get(i).isNew = lastTimeStamp < mUserList.get(i).timeMills;
        }

        //updating timeStamp
        sharedPreferenceManager.saveUpdateTimeStamp(mUserList.get(0).timeMills);
      }

    } else {
      //create list from database
      if (context != null) {
        // Reports the failure first and then still loads up to limit events from the database,
        // newest first and with no filter, so the later onProgressComplete call shows the stored
        // events.
        context.runOnUiThread(new Runnable() {
          public void run() {
            callback.onProgressFailed();
          }
        });
      }

      mUserList = DatabaseAdapter.getEarthquakesByFilter("", "time_mills DESC",
              limit, formatter.getDecimalFormat(), formatDate);
    }

    // The timestamp is the current device time in the user's time format, showing when this
    // refresh finished.
    if (context != null) {
      final String timeStamp = DateManager.getStringFromDate(
              sharedPreferenceManager.getTimeFormat(), System.currentTimeMillis()
      );

      context.runOnUiThread(new Runnable() {
        public void run() {
          callback.onProgressComplete(mUserList, timeStamp);
        }
      });
    }

    //Add events to DB
    DatabaseAdapter.createEarthquakes(mWorkList);
  }

  /**
   * Reorder main earthquake list
   */
  private synchronized void reorderList() {
    // Synchronized on the same lock as addToMainList, so sorting never overlaps a worker's append.
    Collections.sort(mWorkList, comparatorDateDesc);
  }

  /**
   * Check if two earthquakes are duplicated
   */
  private boolean compareEvents(Earthquake item1, Earthquake item2, int i, int j) {
    // Two entries count as one event when their formatted magnitudes match exactly, their times
    // are at most 5000 ms apart, they come from different providers and are not the same index.
    // E.g. "4.5" at time t from USGS and "4.5" at t + 3000 ms from EMSC match, while the same pair
    // 6000 ms apart does not.
    long difference = Math.abs(item1.timeMills - item2.timeMills);

    return item1.mag_string.equals(item2.mag_string) &&
            difference <= 5000 &&
            !item1.provider.equals(item2.provider) &&
            i != j;
  }

  /**
   * Check for duplicated earthquakes inside main list
   */
  private synchronized void checkDuplicates() {
    // Runs only when auto-merge is on; otherwise every provider's copy of an event stays in the
    // list.
    if (sharedPreferenceManager.isAutoMergeEnabled()) {
      //key -> earthquake id, value -> same earthquake form another provider
      HashMap<String, Earthquake> duplicates = new HashMap<>();

      // j starts at i, so each unordered pair is checked once; the i == j case is rejected in
      // compareEvents.
      for (int i = 0; i < mWorkList.size(); i++) {
        for (int j = i; j < mWorkList.size(); j++) {

          if (compareEvents(mWorkList.get(i), mWorkList.get(j), i, j)) {

            //Now use only the most precise
            if (getPriority(mWorkList.get(i).provider) < getPriority(mWorkList.get(j).provider)) {
              duplicates.put(mWorkList.get(j).id, mWorkList.get(j));
            } else {
              duplicates.put(mWorkList.get(i).id, mWorkList.get(i));
            }

          }
        }
      }

      //removing duplicates from mWorkList
      mWorkList.removeAll(duplicates.values());
    }
  }

  /**
   * Return earthquake precision on the base of it's providers
   */
  private int getPriority(String provider) {
    // Ranks providers from 1 (kept first) to 4; IRIS and any unlisted tag fall to the default of
    // 4, so they lose every merge.
    switch (provider) {
      case PROVIDER_USGS:
        // High precision
        return 1;
      case PROVIDER_EMSC:
        // Medium precision
        return 2;
      case PROVIDER_INGV:
      case PROVIDER_GEONET:
        // Low precision
        return 3;
      default:
        return 4;
    }
  }

  /**
   * A bunch of queries have to be created in order to get earthquake from multiple
   * URLs (providers) and these queries are compounded by dates, date zone format, min magnitude,
   * order and limit.
   *
   * It's important to consider that some providers doesn't accept time when other does.
   *
   * @return start-date
   */
  @NonNull
  private synchronized String getFirstDate(boolean justDate) {
    // justDate false gives a full timestamp for USGS, EMSC and IRIS; true gives only the day for
    // INGV and GeoNet.
    String query = QUERY_START_TIME;
    String start;

    if (!justDate) {
      start = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", calendarFirstDate.getTime());
    } else {
      start = DateManager.getStringFromDate("yyyy-MM-dd", calendarFirstDate.getTime());
    }

    calendarFirstDate.setTimeZone(TimeZone.getDefault());
    query += start;

    return query;
  }

  @NonNull
  private synchronized String getLastDate(boolean justDate) {
    String query = QUERY_END_TIME;
    String end;

    // The end bound is pushed one day past calendarLastDate, so a last date
    // at 00:00 queries up to 00:00 of the next day. The calendar is put back right after, and
    // synchronized keeps other fetch threads from reading it while it is shifted.
    if (!justDate) {
      //adding a day
      calendarLastDate.add(Calendar.DATE, 1);
      end = DateManager.getStringFromDate("yyyy-MM-dd'T'HH:mm:ss'Z'", calendarLastDate.getTime());
      //subtracting a day
      calendarLastDate.add(Calendar.DATE, -1);
    } else {
      // The same one-day push as above, formatted as a bare day for the providers that take only
      // dates.
      calendarLastDate.add(Calendar.DATE, 1);
      end = DateManager.getStringFromDate("yyyy-MM-dd", calendarLastDate.getTime());
      calendarLastDate.add(Calendar.DATE, -1);
    }

    query += end;

    return query;
  }

  /**
   * Adding to main list
   */
  private synchronized void addToMainList(ArrayList<Earthquake> imputList,
                                          ArrayList<Earthquake> targetList) {

    // Synchronized and guarded by collectionClosed, so workers that finish after the join timeouts
    // add nothing; a null input list from a failed fetch is skipped.
    if (!collectionClosed && imputList != null && targetList != null) {
      targetList.addAll(imputList);
    }
  }

  @Nullable
  private ArrayList<Earthquake> fetchIRIS() {
    //checking dates
    String start = getFirstDate(false), end = getLastDate(false), order = TIME_DESC_ORDER;
    String magnitude = QUERY_MIN_MAGNITUDE + minMag;
    String query = QUERY_IRIS + magnitude + order + start + end;

    // Any exception from the network call or the parser is printed and turns into a null result,
    // which addToMainList then ignores.
    try {
      Request request = new Request.Builder().url(query).build();
      okhttp3.Response response = client.newCall(request).execute();
      if (response.body() != null) {
        return parseIRISResponse(response.body().string());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @Nullable
  private ArrayList<Earthquake> fetchUSGS() {
    String start = getFirstDate(false), end = getLastDate(false), order = TIME_DESC_ORDER;
    String magnitude = QUERY_MIN_MAGNITUDE + minMag;
    String query = QUERY_USGS + magnitude + order + start + end;

    try {
      Request request = new Request.Builder().url(query).build();
      okhttp3.Response response = client.newCall(request).execute();
      if (response.body() != null) {
        return parseUSGSResponse(response.body().string());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @Nullable
  private ArrayList<Earthquake> fetchINGV() {
    // INGV gets date-only bounds and the short magnitude parameter name.
    String start = getFirstDate(true), end = getLastDate(true), order = TIME_DESC_ORDER;
    String magnitude = QUERY_MIN_MAG + minMag;
    String query = QUERY_INGV + magnitude + order + start + end;

    try {
      Request request = new Request.Builder().url(query).build();
      okhttp3.Response response = client.newCall(request).execute();
      if (response.body() != null) {
        return parseINGVResponse(response.body().string());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
  @Nullable
  private ArrayList<Earthquake> fetchGeoNet() {
    // GeoNet gets date-only bounds; its base query carries no limit.
    String start = getFirstDate(true), end = getLastDate(true), order = TIME_DESC_ORDER;
    String magnitude = QUERY_MIN_MAGNITUDE + minMag;
    String query = QUERY_GEONET + magnitude + order + start + end;

    try {
      Request request = new Request.Builder().url(query).build();
      okhttp3.Response response = client.newCall(request).execute();
      if (response.body() != null) {
        return parseGeoNetResponse(response.body().string());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  @Nullable
  private ArrayList<Earthquake> fetchEMSC() {
    // EMSC uses full timestamp bounds like USGS and IRIS.
    String start = getFirstDate(false), end = getLastDate(false), order = TIME_DESC_ORDER;
    String magnitude = QUERY_MIN_MAGNITUDE + minMag;
    String query = QUERY_EMSC + magnitude + order + start + end;

    try {
      Request request = new Request.Builder().url(query).build();
      okhttp3.Response response = client.newCall(request).execute();
      if (response.body() != null) {
        return parseEMSCResponse(response.body().string());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  private ArrayList<Earthquake> parseUSGSResponse(String response) {
    ArrayList<Earthquake> mList = new ArrayList<>();
    // Deserializes the GeoJSON into Provider and then fills the derived Earthquake fields in
    // place, so the returned list holds the properties objects from the parsed response.
    Provider earthquakes = gson.fromJson(response, Provider.class);

    for (int i = 0; i < earthquakes.features.length; i++) {
      //Setting provider
      earthquakes.features[i].properties.provider = PROVIDER_USGS;
      //Mandatory to show correct dates
      earthquakes.features[i].properties.dateFormat = formatDate;

      //adding some useful info for Earthquake object
      earthquakes.features[i].properties.timeMills =
              Long.parseLong(earthquakes.features[i].properties.timeString);

      // Both time fields arrive as millisecond strings; they are parsed into the long fields here,
      // before timeString and updateTime are overwritten below with formatted dates.
      earthquakes.features[i].properties.updateMills =
              Long.parseLong(earthquakes.features[i].properties.updateTime);

      //changing case for capitalization purposes
      if (sharedPreferenceManager.isCapitalizeEnabled()) {
        // USGS places are upper-cased only when capitalization is on; otherwise they keep the case
        // they arrived with.
        earthquakes.features[i].properties.place =
                earthquakes.features[i].properties.place.toUpperCase();
      }
      //changing time format for statistics purposes
      Date date = new Date(earthquakes.features[i].properties.timeMills);
      Date updatedDate = new Date(earthquakes.features[i].properties.updateMills);
      // statsDate and statsTime use fixed patterns independent of the user's date format, so
      // statistics group by day and hour the same way for all providers.
      String statsDate = DateManager.getStringFromDate("yyyy-MM-dd", date.getTime());
      String statsTime = DateManager.getStringFromDate("HH", date.getTime());

      //changing from milliseconds to nice date date
      earthquakes.features[i].properties.timeString =
              DateManager.getStringFromDate(formatDate, date.getTime());
      // From here on timeString and updateTime hold display text; timeMills and updateMills keep
      // the numeric values used for sorting and new-event checks.
      earthquakes.features[i].properties.updateTime =
              DateManager.getStringFromDate(formatDate, updatedDate.getTime());

      //Magnitude
      earthquakes.features[i].properties.mag_string =
              formatter.format(earthquakes.features[i].properties.mag);
      //Latitude
      earthquakes.features[i].properties.lat = earthquakes.features[i].geometry.coordinates[1];
      //Longitude
      earthquakes.features[i].properties.lon = earthquakes.features[i].geometry.coordinates[0];
      //Depth
      if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
        // GeoJSON coordinates are longitude, latitude, depth, so index 2 is the depth in
        // kilometres; in miles mode it is divided by mi, e.g. 16.0934 km shows as "10.0 mi".
        earthquakes.features[i].properties.ipo =
                formatter.format(earthquakes.features[i].geometry.coordinates[2]) + KM;
        earthquakes.features[i].properties.dmin =
                formatter.format(earthquakes.features[i].properties.getDMIN()) + M;
      } else {
        earthquakes.features[i].properties.ipo =
                formatter.format(earthquakes.features[i].geometry.coordinates[2] /
                        mi) + MI;
        earthquakes.features[i].properties.dmin =
                formatter.format(earthquakes.features[i].properties.getDMIN() / ft) + FT;
      }
      //DateString that will be used for fromDate and toDate (stats purposes)
      earthquakes.features[i].properties.statsDate = statsDate;
      earthquakes.features[i].properties.statsTime = statsTime;

      //Formatted time in list
      earthquakes.features[i].properties.listTime = DateManager.getListDate(formatTime,
              earthquakes.features[i].properties.timeMills);

      //adding to mList
      mList.add(earthquakes.features[i].properties);
    }
    return mList;
  }

  private ArrayList<Earthquake> parseEMSCResponse(String response) {
    ArrayList<Earthquake> mList = new ArrayList<>();
    Provider earthquakes = gson.fromJson(response, Provider.class);

    for (int i = 0; i < earthquakes.features.length; i++) {
      //Setting provider
      earthquakes.features[i].properties.provider = PROVIDER_EMSC;
      //Mandatory to show correct dates
      earthquakes.features[i].properties.dateFormat = formatDate;
      //changing case for capitalization purposes
      if (!sharedPreferenceManager.isCapitalizeEnabled()) {
        // The reverse of USGS: with capitalization off, EMSC places are lower-cased and then
        // title-cased, e.g. "NORTHERN ITALY" becomes "Northern Italy"; with it on, they are left
        // as received.
        String naturalCase =
                WordUtils.capitalize(earthquakes.features[i].properties.place.toLowerCase());

        earthquakes.features[i].properties.place = naturalCase;
      }
      //changing from UTC to Date
      Date date =
              DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
                      earthquakes.features[i].properties.timeString);
      // EMSC times are parsed from UTC strings with microsecond fractions, unlike USGS's
      // millisecond numbers.
      Date updatedDate =
              DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
                      earthquakes.features[i].properties.updateTime);
      //adding some useful info for Earthquake object
      earthquakes.features[i].properties.timeMills = date.getTime();
      earthquakes.features[i].properties.updateMills = updatedDate.getTime();

      //changing from milliseconds to nice date date
      earthquakes.features[i].properties.timeString =
              DateManager.getStringFromDate(formatDate, date.getTime());
      earthquakes.features[i].properties.updateTime =
              DateManager.getStringFromDate(formatDate, updatedDate.getTime());

      //changing time format for statistics purposes
      String statsDate = DateManager.getStringFromDate("yyyy-MM-dd", date.getTime());
      String statsTime = DateManager.getStringFromDate("HH", date.getTime());
      //Magnitude
      earthquakes.features[i].properties.mag_string =
              formatter.format(earthquakes.features[i].properties.mag);
      //Latitude
      earthquakes.features[i].properties.lat = earthquakes.features[i].geometry.coordinates[1];
      //Longitude
      earthquakes.features[i].properties.lon = earthquakes.features[i].geometry.coordinates[0];
      //Depth
      if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
        // Depth is taken as an absolute value, so a negative depth field still shows as a positive
        // distance.
        earthquakes.features[i].properties.ipo =
                formatter.format(Math.abs(earthquakes.features[i].geometry.coordinates[2])) + KM;
        earthquakes.features[i].properties.dmin =
                formatter.format(earthquakes.features[i].properties.getDMIN()) + M;
      } else {
        earthquakes.features[i].properties.ipo =
                formatter.format(Math.abs(earthquakes.features[i].geometry.coordinates[2]) /
                        mi) + MI;
        earthquakes.features[i].properties.dmin =
                formatter.format(earthquakes.features[i].properties.getDMIN() / ft) + FT;
      }
      //DateString that will be used for fromDate and toDate (stats purposes)
      earthquakes.features[i].properties.statsDate = statsDate;
      earthquakes.features[i].properties.statsTime = statsTime;

      //Formatted time in list
      earthquakes.features[i].properties.listTime = DateManager.getListDate(formatTime,
              earthquakes.features[i].properties.timeMills);

      //adding to mList
      mList.add(earthquakes.features[i].properties);
    }
    return mList;
  }

  private ArrayList<Earthquake> parseINGVResponse(String response) {
    ArrayList<Earthquake> mList = new ArrayList<>();
    Provider earthquakes = gson.fromJson(response, Provider.class);

    for (int i = 0; i < earthquakes.features.length; i++) {
      //Setting provider
      earthquakes.features[i].properties.provider = PROVIDER_INGV;
      //Mandatory to show correct dates
      earthquakes.features[i].properties.dateFormat = formatDate;
      //changing case for capitalization purposes
      if (sharedPreferenceManager.isCapitalizeEnabled()) {
        earthquakes.features[i].properties.place =
                earthquakes.features[i].properties.place.toUpperCase();
      }
      //changing from UTC to Date
      Date date =
              DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
                      earthquakes.features[i].properties.timeString);
      //adding some useful info for Earthquake object
      earthquakes.features[i].properties.timeMills = date.getTime();
      // INGV entries get the event time as their update time as well, and updateTime below shows
      // the same date as timeString.
      earthquakes.features[i].properties.updateMills = date.getTime();

      //changing from milliseconds to nice date date
      earthquakes.features[i].properties.timeString =
              DateManager.getStringFromDate(formatDate, date.getTime());
      earthquakes.features[i].properties.updateTime =
              DateManager.getStringFromDate(formatDate, date.getTime());
      //changing time format for statistics purposes
      String statsDate = DateManager.getStringFromDate("yyyy-MM-dd", date.getTime());
      String statsTime = DateManager.getStringFromDate("HH", date.getTime());
      //Magnitude
      earthquakes.features[i].properties.mag_string =
              formatter.format(earthquakes.features[i].properties.mag);
      //Latitude
      earthquakes.features[i].properties.lat = earthquakes.features[i].geometry.coordinates[1];
      //Longitude
      earthquakes.features[i].properties.lon = earthquakes.features[i].geometry.coordinates[0];
      //Depth
      if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
        earthquakes.features[i].properties.ipo =
                formatter.format(Math.abs(earthquakes.features[i].geometry.coordinates[2])) + KM;
        earthquakes.features[i].properties.dmin =
                formatter.format(earthquakes.features[i].properties.getDMIN()) + M;
      } else {
        earthquakes.features[i].properties.ipo =
                formatter.format(Math.abs(earthquakes.features[i].geometry.coordinates[2]) /
                        mi) + MI;
        earthquakes.features[i].properties.dmin =
                formatter.format(earthquakes.features[i].properties.getDMIN() / ft) + FT;
      }
      //DateString that will be used for fromDate and toDate (stats purposes)
      earthquakes.features[i].properties.statsDate = statsDate;
      earthquakes.features[i].properties.statsTime = statsTime;

      //Formatted time in list
      earthquakes.features[i].properties.listTime = DateManager.getListDate(formatTime,
              earthquakes.features[i].properties.timeMills);

      //adding to mList
      mList.add(earthquakes.features[i].properties);
    }
    return mList;
  }

  private ArrayList<Earthquake> parseGeoNetResponse(String response) {
    ArrayList<Earthquake> mList = new ArrayList<>();
    // GeoNet answers in text: one header line, then one event per line with fields split on "|".
    // The columns read are 0 id, 1 time, 2 latitude, 3 longitude, 4 depth, 10 magnitude and 12
    // place.
    final String REGEX = "\\n";
    String ipo, dmin;
    // String.split drops trailing empty strings, so a final newline adds no empty line; a line
    // with fewer than 13 fields or a non-numeric value throws, and fetchGeoNet then returns null
    // for the whole batch.
    String[] lines = response.split(REGEX);

    //first line is the header
    for (int i = 1; i < lines.length; i++) {
      String[] mData = lines[i].split("\\|");

      double lat = Double.valueOf(mData[2]);
      double lon = Double.valueOf(mData[3]);
      double mag = Double.valueOf(mData[10]);
      double depth = Double.valueOf(mData[4]);
      String place = mData[12];
      String id = mData[0];
      String provider = PROVIDER_GEONET;

      // These times carry no fractional seconds, so the pattern differs from the JSON providers.
      Date date = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", mData[1]);
      String time = DateManager.getStringFromDate(formatDate, date.getTime());
      String statsDate = DateManager.getStringFromDate("yyyy-MM-dd", date.getTime());
      String statsTime = DateManager.getStringFromDate("HH", date.getTime());

      if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
        ipo = formatter.format(depth) + KM;
        // Without a per-event accessor, the dmin value comes from the static calcDMIN on the
        // coordinates and is shown in metres or converted to feet like the JSON providers.
        dmin = formatter.format(Earthquake.calcDMIN(lat, lon)) + M;
      } else {
        ipo = formatter.format(depth / mi) + MI;
        dmin = formatter.format(Earthquake.calcDMIN(lat, lon) / ft) + FT;
      }

      String newPlace = place;

      if (sharedPreferenceManager.isCapitalizeEnabled()) {
        newPlace = place.toUpperCase();
      }

      // Built through the constructor instead of deserialized, passing null in the two slots that
      // are not filled from this text format.
      Earthquake earthquake =
              new Earthquake(
                      id, mag, formatter.format(mag), ipo, lat, lon,
                      newPlace, time, null, dmin, null,
                      statsDate, statsTime, provider, formatDate, date.getTime());

      //Formatted time in list
      earthquake.listTime = DateManager.getListDate(formatTime, earthquake.timeMills);

      //adding to mList
      mList.add(earthquake);
    }
    return mList;
  }

  /**
   * Same pipe-separated layout and column positions as GeoNet, differing only in provider tag and
   * in using EMSC's natural-case rule for places.
   */
  private ArrayList<Earthquake> parseIRISResponse(String response) {
    ArrayList<Earthquake> mList = new ArrayList<>();
    final String REGEX = "\\n";
    String ipo, dmin;
    String[] lines = response.split(REGEX);

    //first line is the header
    for (int i = 1; i < lines.length; i++) {
      String[] mData = lines[i].split("\\|");

      double lat = Double.valueOf(mData[2]);
      double lon = Double.valueOf(mData[3]);
      double mag = Double.valueOf(mData[10]);
      double depth = Double.valueOf(mData[4]);
      String place = mData[12];
      String id = mData[0];
      String provider = PROVIDER_IRIS;

      Date date = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", mData[1]);
      String time = DateManager.getStringFromDate(formatDate, date.getTime());
      String statsDate = DateManager.getStringFromDate("yyyy-MM-dd", date.getTime());
      String statsTime = DateManager.getStringFromDate("HH", date.getTime());

      if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
        ipo = formatter.format(depth) + KM;
        dmin = formatter.format(Earthquake.calcDMIN(lat, lon)) + M;
      } else {
        ipo = formatter.format(depth / mi) + MI;
        dmin = formatter.format(Earthquake.calcDMIN(lat, lon) / ft) + FT;
      }

      String newPlace = place;

      // With capitalization off, places are title-cased, e.g. "SOUTHERN ALASKA" becomes "Southern
      // Alaska"; with it on, they stay as received.
      if (!sharedPreferenceManager.isCapitalizeEnabled()) {
        String naturalCase = WordUtils.capitalize(place.toLowerCase());
        newPlace = naturalCase;
      }

      Earthquake earthquake =
              new Earthquake(
                      id, mag, formatter.format(mag), ipo, lat, lon,
                      newPlace, time, null, dmin, null,
                      statsDate, statsTime, provider, formatDate, date.getTime());

      //Formatted time in list
      earthquake.listTime = DateManager.getListDate(formatTime, earthquake.timeMills);

      //adding to mList
      mList.add(earthquake);
    }
    return mList;
  }

  /**
   * Stores the caller's Calendar itself, not a copy, and getLastDate shifts it briefly during a
   * run; each setter returns this so calls can be chained before build().
   */
  public RequestBuilder setFirstDate(Calendar calendarFirstDate) {
    this.calendarFirstDate = calendarFirstDate;
    return this;
  }

  public RequestBuilder setLastDate(Calendar calendarLastDate) {
    this.calendarLastDate = calendarLastDate;
    return this;
  }

  public RequestBuilder setMinMagnitude(double minMag) {
    this.minMag = minMag;
    return this;
  }

  public RequestBuilder setLimit(int limit) {
    this.limit = limit;
    return this;
  }

  /**
   * Starts the thread, which makes run() execute on a new thread; as with any Thread, calling it a
   * second time throws IllegalThreadStateException.
   */
  public void build() {
    start();
  }
}
