/*
 * Base for stored models, supplying a shared column alias and a helper that turns a sparse
 * chart-entry array into a full list.
 */
package com.almeto.common.models;

import android.content.ContentValues;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

import org.apache.commons.lang3.NotImplementedException;

public abstract class BasicModel
{
    protected static final String KEY_NUMBER = "number";

    /**
     * Fills each null slot in place with a zero entry at its index, so a 24-slot array with only
     * slot 3 set yields 24 entries.
     */
    protected static ArrayList<Entry> getEntriesFromEntry(Entry[] entries)
    {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i] == null)
            {
                entries[i] = new Entry(i, 0f);
            }
            values.add(entries[i]);
        }
        return values;
    }

    protected ContentValues toContentValues()
    {
        // Subclasses that write rows must override this.
        throw new NotImplementedException("Method not yet implemented.");
    }
}
