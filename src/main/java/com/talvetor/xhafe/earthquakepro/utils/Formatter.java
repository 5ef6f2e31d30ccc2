/*
 * Wraps a DecimalFormat whose separators follow the number-format preference read from
 * SharedPreferenceManager, so numbers formatted through it share the same grouping and decimal
 * marks. Both constructors choose symbols the same way and differ only in the pattern.
 */
package com.talvetor.xhafe.earthquakepro.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Formatter {

    private static final String DEFAULT_DE = "1.234,56";
    private static final String DEFAULT_FR = "1 234,56";
    private static final String DEFAULT_US = "1,234.56";
    /**
     * Groups by thousands and prints one or two fraction digits, so 1234.567 becomes "1,234.57"
     * and 5 becomes "5.0".
     */
    private static final String PATTERN = "###,###,##0.0#";

    private DecimalFormat mDecimalFormat;

    public Formatter(Context context) {
        mDecimalFormat = new DecimalFormat(PATTERN);
        SharedPreferenceManager manager = SharedPreferenceManager.getInstance(context);
        String value = manager.getNumbersFormat();
        // The preference holds a sample string such as "1.234,56" that is matched exactly against
        // the three constants, and any other value falls back to English symbols, the same as the
        // US choice.
        switch (value) {
            case DEFAULT_US:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                break;
            case DEFAULT_DE:
                // With German symbols the same pattern turns 1234.5 into "1.234,5".
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN));
                break;
            case DEFAULT_FR:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.CANADA_FRENCH));
                break;
            default:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        }
    }

    public Formatter(Context context, String pattern) {
        mDecimalFormat = new DecimalFormat(pattern);
        SharedPreferenceManager manager = SharedPreferenceManager.getInstance(context);
        String value = manager.getNumbersFormat();
        switch (value) {
            case DEFAULT_US:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                break;
            case DEFAULT_DE:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN));
                break;
            case DEFAULT_FR:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.CANADA_FRENCH));
                break;
            default:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        }
    }

    public String format(int number) {
        return mDecimalFormat.format(number);
    }

    public String format(double number) {
        return mDecimalFormat.format(number);
    }

    public String format(float number) {
        return mDecimalFormat.format(number);
    }

    /**
     * Returns the field itself, so changes made through it also affect later format calls.
     */
    public DecimalFormat getDecimalFormat() {
        return mDecimalFormat;
    }
}
