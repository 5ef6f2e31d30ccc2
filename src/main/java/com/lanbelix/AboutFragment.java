/*
 * Inflates the about layout and fills its version text with the app version, read through the
 * hosting AppActivity.
 */
package com.lanbelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;
import com.lanbelix.common.core.AppFragment;

public final class AboutFragment extends AppFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // onCreateView runs only while the fragment is attached, so the hosting activity is
        // available here.
        final AppActivity appActivity = getAppActivity();
        String appVersion = App.getAppVersion(appActivity);

        final TextView versionTextView = view.findViewById(R.id.versionTextView);
        versionTextView.setText(appVersion);
        return view;
    }
}
