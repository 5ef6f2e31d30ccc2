/*
 * Keeps the toolbar colors of StatisticsActivity: the current primary color and the one before it,
 * which onUpdateColor sets together and the toolbar animation uses as its end and start. Both
 * begin at 0.
 */
package com.lanbelix;

import com.lanbelix.common.ioo.EarthquakeStreamActivityContext;

/**
 * Data container for {@link StatisticsActivity}.
 */
public final class StatisticsActivityContext extends EarthquakeStreamActivityContext {

    private int primaryColor = 0;
    private int lastColor = 0;

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public int getLastColor() {
        return lastColor;
    }

    public void setLastColor(int lastColor) {
        this.lastColor = lastColor;
    }
}
