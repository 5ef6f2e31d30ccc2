/*
 * Base class for models, offering a chart-entry helper and a toContentValues hook that throws
 * unless a subclass overrides it.
 */
package com.almeto.common.models;

import android.content.ContentValues;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

import org.apache.commons.lang3.NotImplementedException;

public abstract class Model {
    protected static final String KEY_NUMBER = "number";

    /**
     * Null slots are also replaced in the caller's array, so [a, null] becomes [a, Entry(1, 0)] in
     * both the array and the returned list.
     */
    protected static ArrayList<Entry> getEntriesFromEntry(Entry[] entries) {
        ArrayList<Entry> mValues = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null)
                entries[i] = new Entry(i, 0f);
            mValues.add(entries[i]);
        }
        return mValues;
    }

    protected ContentValues toContentValues() {
        throw new NotImplementedException("Method not yet implemented.");
    }
}
