/*
 * Formats ints, doubles and floats with a DecimalFormat pattern. Both constructors go through
 * onCreate, the first with the default pattern, and the grouping and decimal symbols are chosen
 * from the App's number format string.
 */
package com.lanbelix.common.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class DecimalFormatter {
    /**
     * Keeps one or two fraction digits with groups of three; with English symbols, 1234.5 gives
     * 1,234.5, 1234.567 gives 1,234.57 and an int 7 gives 7.0.
     */
    public static final String DECIMAL_FORMAT_DEFAULT_PATTERN = "###,###,##0.0#";
    /**
     * Exactly one fraction digit, so 3.14 gives 3.1 and 3 gives 3.0.
     */
    public static final String DECIMAL_FORMAT_SINGLE_DIGIT_PATTERN = "###,###,##0.0";
    public static final String DECIMAL_FORMAT_DEFAULT_US = "1,234.56";
    public static final String DECIMAL_FORMAT_DEFAULT_DE = "1.234,56";
    public static final String DECIMAL_FORMAT_DEFAULT_FR = "1 234,56";
    private DecimalFormat decimalFormat;

    public DecimalFormatter(AppActivity appActivity) {
        String decimalPattern = DECIMAL_FORMAT_DEFAULT_PATTERN;
        onCreate(appActivity, decimalPattern);
    }

    public DecimalFormatter(AppActivity appActivity, String decimalPattern) {
        onCreate(appActivity, decimalPattern);
    }

    public String format(int number) {
        return decimalFormat.format(number);
    }

    public String format(double number) {
        return decimalFormat.format(number);
    }

    public String format(float number) {
        return decimalFormat.format(number);
    }

    private void onCreate(AppActivity appActivity, String decimalPattern) {
        final String numberFormat = appActivity.getApp().getNumberFormat();
        // The stored format is matched against these sample strings. German symbols turn 1234.5
        // into 1.234,5, and Canadian French uses a comma for the decimal separator and a
        // space-like grouping separator. Any other value, null included, falls back to English
        // symbols.
        if (DECIMAL_FORMAT_DEFAULT_DE.equals(numberFormat)) {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.GERMAN);
            decimalFormat = new DecimalFormat(decimalPattern, symbols);
        } else if (DECIMAL_FORMAT_DEFAULT_FR.equals(numberFormat)) {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.CANADA_FRENCH);
            decimalFormat = new DecimalFormat(decimalPattern, symbols);
        } else {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            decimalFormat = new DecimalFormat(decimalPattern, symbols);
        }
    }
}
