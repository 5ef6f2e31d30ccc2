package com.lanbelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.common.core.AppFragment;

/**
 * Full-screen alarm shown after a detection. It stops when the button is pressed or when the
 * host's timeout elapses, whichever comes first; the host holds the wake lock, the ringtone and
 * the timer.
 */
public final class SeismographAlarmFragment extends AppFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seismograph_alarm, container, false);
        FloatingActionButton stopButton = view.findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the host's onResume, which starts the ringtone set up here.
        ((SeismographAlarmFragmentObserver) getAppActivity()).onStartAlarm();
    }

    @Override
    public void onClick(View v) {
        ((SeismographAlarmFragmentObserver) getAppActivity()).onStopAlarm();
    }
}
