/*
 * Builds a decimal formatter whose digit pattern is fixed or supplied by the caller, and whose
 * grouping and decimal symbols follow the stored number-format preference. The preference is read
 * once, in the constructor, so an instance does not follow later changes to that setting. The
 * format overloads for int, double and float all go through the same DecimalFormat.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats the numbers as per preference
 */
public class Formatter {
    private static final String DEFAULT_US = "1,234.56";
    private static final String DEFAULT_DE = "1.234,56";
    private static final String DEFAULT_FR = "1 234,56";

    /**
     * Groups thousands and shows one or two decimals. With English symbols, 1234.5 becomes
     * 1,234.5, 0.126 becomes 0.13 and the int 5 becomes 5.0.
     */
    private static final String PATTERN = "###,###,##0.0#";

    private DecimalFormat mDecimalFormat;

    public Formatter(Context context) {
        this.mDecimalFormat = new DecimalFormat(PATTERN);
        // The stored string is compared with the three sample renderings above. Only the symbols
        // change here; the pattern stays as built.
        switch (SharedPreferenceManager.getInstance(context).getNumbersFormat()) {
            case DEFAULT_US:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                break;
            case DEFAULT_DE:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN));
                break;
            case DEFAULT_FR:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.CANADA_FRENCH));
                break;
            // Any other preference value, including one not listed above, gets English symbols,
            // the same as the US sample.
            default:
                mDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                break;
        }
    }

    /**
     * Chooses symbols the same way as the constructor above, but uses the caller's pattern. For
     * example, ###,###,##0.0 always shows exactly one decimal.
     */
    public Formatter(Context context, String pattern) {
        this.mDecimalFormat = new DecimalFormat(pattern);
        switch (SharedPreferenceManager.getInstance(context).getNumbersFormat()) {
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
                break;
        }
    }

    public String format(int num) {
        return mDecimalFormat.format(num);
    }

    public String format(double num) {
        return mDecimalFormat.format(num);
    }

    public String format(float num) {
        return mDecimalFormat.format(num);
    }

    /**
     * Returns the formatter this instance itself uses, so changes made through it also affect
     * later format calls.
     */
    public DecimalFormat getDecimalFormat() {
        return mDecimalFormat;
    }
}
