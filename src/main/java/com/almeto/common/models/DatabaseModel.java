package com.almeto.common.models;

import android.content.ContentValues;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

import org.apache.commons.lang3.NotImplementedException;

public abstract class DatabaseModel {

    // Common names
    protected static final String KEY_NUMBER = "number";

    /**
     * Replaces every null element with a zero-valued {@link Entry} at its index
     * and returns all elements as a list.
     *
     * @param objects Entries, possibly with nulls in it.
     */
    protected static ArrayList<Entry> getEntriesFromEntry(Entry[] objects) {
        // Null slots in the caller's array are filled in place, so the array keeps the defaults
        // after the call.
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // If instance has not been found, add default value.
            if (objects[i] == null) {
                // The default's x value is its index, e.g. [a, null, c] gives Entry(1, 0f) at
                // index 1.
                objects[i] = new Entry(i, 0f);
            }

            values.add(objects[i]);
        }

        return values;
    }

    /**
     * Converts object to a {@link ContentValues} type for use in a database,
     * but only if this is implemented inside the implementing class.
     *
     * @return {@link ContentValues} object with values to store.
     * @throws NotImplementedException When not implemented in the subclass.
     */
    protected ContentValues toContentValues() {
        // Subclasses that need to store themselves must override this.
        throw new NotImplementedException("Method not yet implemented.");
    }

}
