/*
 * Fetches recent earthquakes for a widget from one of three seismic web services and turns them
 * into a list of Earthquake records capped at userLimit_W_M. fetchFunction picks the provider from
 * the preferences, checking INGV first, then USGS, else EMSC. It builds a query from seven days
 * ago up to tomorrow at the user's lower magnitude, downloads the body, and parses pipe-separated
 * text for INGV or JSON through Gson for the others. One SimpleDateFormat is reused for every
 * parse and format, so each step sets its pattern and time zone before use. The shared records
 * field is handed to the callback by onPostExecute or returned by doNotInBackground, and any
 * failure outside the per-item handling fills it from the database instead.
 */
package com.talvetor.xhafe.earthquakepro.widgets;

import android.content.Context;
import android.os.AsyncTask;

import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.models.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.models.Provider;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.text.WordUtils;

@SuppressWarnings("WeakerAccess")
public class WidgetFetchTask extends AsyncTask<String, String, String> {

	private final static String UTF8 = "UTF-8";
	private final static String TIME_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private final static String STRING_EMPTY = "";
	private final static String METHOD_TYPE = "GET";
	/**
	 * All three queries ask for at most 3000 events. fetchFunction appends the magnitude, ordering
	 * and date parameters to whichever one is chosen.
	 */
	private final static String QUERY_USGS = "https://earthquake.usgs.gov/fdsnws/event/1/query?format=geojson&limit=3000";
	private final static String QUERY_INGV = "http://webservices.rm.ingv.it/fdsnws/event/1/query?format=text&limit=3000";
	private final static String QUERY_EMSC = "http://www.seismicportal.eu/fdsnws/event/1/query?format=json&limit=3000";
	private final static String NEW_FORMAT_DATE = "yyyy-MM-dd";
	private final static String NEW_FORMAT_TIME = "HH";
	private final static String USGS_PROVIDER = "United States Geological Survey (USGS)";
	private final static String EMSC_PROVIDER = "European-Mediterranean Seismological Centre (EMSC)";
	/**
	 * Parses INGV and EMSC times in UTC. The six S letters read the whole fraction as a
	 * millisecond count, which is why parseProviderTime trims it to three digits first.
	 */
	private final static String FORMAT_DATE2 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";
    private final static String PATTERN = "###,###,##0.0#";
    /**
     * DEFAULT_US, DEFAULT_DE and DEFAULT_FR are compared with the stored numbers-format preference
     * in setNumberFormat to pick the separator symbols.
     */
    private final static String DEFAULT_US = "1,234.56";
    private final static String DEFAULT_DE = "1.234,56";
    private final static String DEFAULT_FR = "1 234,56";
    private final static String CONTENT_TYPE = "Content-Type";
    private final static String JSON_TYPE = "application/json";
    private final static String QUERY_MIN_MAGNITUDE = "&minmagnitude=";
    private final static String QUERY_MIN_MAG = "&minmag=";
    private final static String ORDERBY_TIME = "&orderby=time";
    private final static String QUERY_START_TIME = "&starttime=";
    private final static String QUERY_END_TIME = "&endtime=";
    private final static String UTC = "UTC";
    /**
     * Divisor that turns kilometre values into miles whenever the unit preference is not "km".
     */
    private final static double mi = 1.60934;
    private final static String KM_VALUE = "km";
    private final static String MI = " mi";
    private final static String KM = " km";
    /**
     * Limits the connect phase only, because no read timeout is set on the connection.
     */
    private final static int TIMEOUT = 30000;
    private final static boolean CACHE = true;

    //max number of earthquakes handed to the widget
    private final static int userLimit_W_M = 30;

	private SharedPreferenceManager sharedPreferenceManager;
    private OnResultsTaskCompleted onResultsTaskCompleted;
    private DecimalFormat mDecimalFormat;
	private Context context;
    /**
     * Output of fetchFunction, filled in place or replaced wholesale by the database fallback. The
     * same instance is passed to the callback or returned.
     */
    private ArrayList<Earthquake> records = new ArrayList<>();

	public WidgetFetchTask(Context context, OnResultsTaskCompleted onResultsTaskCompleted) {
        this.context = context;
        this.onResultsTaskCompleted = onResultsTaskCompleted;

		// The returned instance is not kept. Later code reaches the database through the static
		// getEarthquakesByFilter.
		DatabaseAdapter.getInstance(this.context);
        mDecimalFormat = new DecimalFormat(PATTERN);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this.context);

        // Must run after sharedPreferenceManager is assigned, since it reads the numbers-format
        // preference.
        setNumberFormat();
	}

	/**
	 * Leaves onResultsTaskCompleted null and does not call setNumberFormat, so mDecimalFormat
	 * keeps the symbols of the device's default locale.
	 */
	public WidgetFetchTask(Context context) {
		this.context = context;
		this.mDecimalFormat = new DecimalFormat(PATTERN);

		DatabaseAdapter.getInstance(this.context);
		sharedPreferenceManager = SharedPreferenceManager.getInstance(this.context);
	}

	@Override
	protected String doInBackground(String... strings) {
		// The string arguments are ignored, and the outcome is read from records rather than from
		// the return value.
		fetchFunction();

		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);

		// Runs on the main thread after doInBackground finishes, handing over the records list
		// that fetchFunction filled.
		onResultsTaskCompleted.onResultTaskCompleted(records);
	}

	public interface OnResultsTaskCompleted {
		void onResultTaskCompleted(ArrayList<Earthquake> recordsPassed);
	}

	/**
	 * Returns "&starttime=" plus midnight seven days ago in local time. It returns an empty string
	 * when sdf is null, which drops the start bound from the query.
	 */
	private String getFirstDate(SimpleDateFormat sdf) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // For a run at any hour on day D, this gives D−7 at 00:00, so the window covers the last
        // seven full days plus today.
        cal.add(Calendar.DATE, -7);

        String firstDateParamS = STRING_EMPTY;

        if (sdf != null) {
            // INGV gets a plain date, and the other providers get the full date-time pattern.
            if(!sharedPreferenceManager.isINGVEnabled()) sdf.applyPattern(TIME_ISO_8601);
            else sdf.applyPattern(NEW_FORMAT_DATE);

            cal.setTimeZone(TimeZone.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());

            try {
                firstDateParamS = sdf.format(cal.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            firstDateParamS = QUERY_START_TIME + firstDateParamS;
        }

        return firstDateParamS;
    }

    /**
     * For USGS and EMSC the end is tomorrow's midnight, so all of today is included. INGV gets
     * tomorrow's date without a time.
     */
    private String getLastDate(SimpleDateFormat sdf) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        String lastDateParamS = STRING_EMPTY;
        String dateTomorrowS;
        if (sdf != null){
            cal.setTimeZone(TimeZone.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());

            if(!sharedPreferenceManager.isINGVEnabled()) sdf.applyPattern(TIME_ISO_8601);
            else sdf.applyPattern(NEW_FORMAT_DATE);

            if(!sharedPreferenceManager.isINGVEnabled()) {
                cal.add(Calendar.DATE, 1);
                try {
                    dateTomorrowS = sdf.format(cal.getTime());
                    lastDateParamS = QUERY_END_TIME + dateTomorrowS;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cal.add(Calendar.DATE, -1);
            }
            else{
                cal.add(Calendar.DATE, 1);
                try {
                    dateTomorrowS = sdf.format(cal.getTime());
                    lastDateParamS = QUERY_END_TIME + dateTomorrowS;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return lastDateParamS;
    }

	/**
	 * Builds the provider URL, downloads the response, converts each event into display-ready
	 * strings, and appends up to userLimit_W_M of them to records. The first and last date calls
	 * must run before the URL is assembled because they also set sdf's pattern.
	 */
	private void fetchFunction(){
        String firstDateParamS;
		String lastDateParamS;
        String URLS;

        String dateS;

        StringBuilder stringBuilder;

        SimpleDateFormat sdf = new SimpleDateFormat();

		firstDateParamS = getFirstDate(sdf);
		lastDateParamS = getLastDate(sdf);

		// INGV uses the "minmag" parameter, while USGS and EMSC use "minmagnitude". With a
		// threshold of 2.5, INGV's URL gets "&minmag=2.5&orderby=time&starttime=…&endtime=…".
		if (sharedPreferenceManager.isINGVEnabled()) {
            String minmagFINAL = QUERY_MIN_MAG + sharedPreferenceManager.getLowerMagnitudeThreshold();
			URLS = QUERY_INGV + minmagFINAL
                    + ORDERBY_TIME + firstDateParamS
                    + lastDateParamS;
		} else if (sharedPreferenceManager.isUSGSEnabled()) {
            String minmagnitudeFINAL = QUERY_MIN_MAGNITUDE + sharedPreferenceManager.getLowerMagnitudeThreshold();
			URLS = QUERY_USGS + minmagnitudeFINAL
					+ ORDERBY_TIME + firstDateParamS
					+ lastDateParamS;
		} else {
			String minmagnitudeFINAL = QUERY_MIN_MAGNITUDE + sharedPreferenceManager.getLowerMagnitudeThreshold();
			URLS = QUERY_EMSC + minmagnitudeFINAL
                    + ORDERBY_TIME + firstDateParamS
                    + lastDateParamS;
		}

		try {
			HttpURLConnection urlConnection;

			URL url = new URL(URLS);
			// Sends a GET with a JSON content type and caching enabled. No body is written.
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod(METHOD_TYPE);
			urlConnection.setRequestProperty(CONTENT_TYPE, JSON_TYPE);
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection.setUseCaches(CACHE);
			urlConnection.connect();

			// The whole response is read line by line into stringBuilder. Try-with-resources
			// closes the reader before the finally block disconnects.
			try (BufferedReader br = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream(), UTF8))) {

			stringBuilder = new StringBuilder();
			stringBuilder.append(br.readLine()).append("\n");

            String line;
            while ((line = br.readLine()) != null) {
				stringBuilder.append(line).append("\n");
			}

			} finally {
				urlConnection.disconnect();
			}

            //USGS returns the dates as epoch millis, INGV and EMSC as date strings;
            //"timeString" and "updateTime" are rewritten with the user selected date format
			Calendar timeCal = Calendar.getInstance();
			Calendar updateCal = Calendar.getInstance();

			sdf.applyPattern(NEW_FORMAT_TIME);

			if (sharedPreferenceManager.isINGVEnabled()) {
				String[] lines = stringBuilder.toString().split("\\n");
				for (int i = 1; i < lines.length; i++) {
					// By the indices used below, field 0 is the id, 1 the time, 2 and 3 latitude
					// and longitude, 4 depth, 10 magnitude and 12 the place.
					String[] earlyLelements = lines[i].split("\\|");

					sdf.setTimeZone(TimeZone.getTimeZone(UTC));

					try {
						sdf.applyPattern(FORMAT_DATE2);
						timeCal.setTime(parseProviderTime(sdf, earlyLelements[1]));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// These parses and index reads sit outside the inner try. A malformed line
					// therefore jumps to the outer catch, and records is replaced by the database
					// fallback.
					double lat = Double.valueOf(earlyLelements[2]);
					double lon = Double.valueOf(earlyLelements[3]);
					double mag = Double.valueOf(earlyLelements[10]);
					String depth = String.valueOf(Double.valueOf(earlyLelements[4]));
					String place = earlyLelements[12];

					// The UTC time is formatted in the local zone three ways: with the user
					// pattern for display, as a date for statistics, and as a two-digit hour.
					String pattern = sharedPreferenceManager.getDateFormat();

					sdf.setTimeZone(TimeZone.getDefault());
					sdf.applyPattern(pattern);

					dateS = sdf.format(timeCal.getTime());

					sdf.applyPattern(NEW_FORMAT_DATE);
					String statsLocalDate = sdf.format(timeCal.getTime());

					sdf.applyPattern(NEW_FORMAT_TIME);
					String statsLocalHour = sdf.format(timeCal.getTime());

					String magV = mDecimalFormat.format(Double.valueOf(mag));
					String ipO;
					String dmin;
					if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
						ipO = mDecimalFormat.format(Double.valueOf(depth)) + KM;
						// With magnitude 4.0, 4.0 × 111.121 = 444.484, which prints as "444.48
						// km". In miles, 444.484 / 1.60934 ≈ 276.19, which prints as "276.19 mi".
						dmin = mDecimalFormat.format(mag * 111.121) + KM;
					} else {
						ipO = mDecimalFormat.format((Double.valueOf(depth) / mi)) + MI;
						dmin = mDecimalFormat.format((mag * 111.121 / mi)) + MI;
					}

                    // Because i starts at 1, at most 29 INGV lines are kept (i = 1 to 29).
                    if (i < userLimit_W_M) {
                        records.add(new Earthquake(earlyLelements[0], mag, magV, ipO, lat, lon, place, dateS, null,
                                dmin, null, statsLocalDate, statsLocalHour,
                                "INGV", pattern, timeCal.getTimeInMillis()));
                    }
				}
			} else if (sharedPreferenceManager.isUSGSEnabled()) {
				// The parse result is not null-checked, so an empty or non-JSON body ends in the
				// outer catch.
				Provider oP = new Gson().fromJson(stringBuilder.toString(), Provider.class);

				String pattern = sharedPreferenceManager.getDateFormat();

				for (int j = 0; j < oP.features.length; j++) {
					//a feature that fails to convert is logged but still listed
					try {
						oP.features[j].properties.provider = USGS_PROVIDER;
						oP.features[j].properties.dateFormat = pattern;

                        //NOTE: string to long / long to string
                        oP.features[j].properties.timeMills = Long.parseLong(oP.features[j].properties.timeString);
                        oP.features[j].properties.updateMills = Long.parseLong(oP.features[j].properties.updateTime);

						// With the capitalize preference on, the place is shown all upper case.
						// Otherwise it is kept as USGS sent it.
						if (sharedPreferenceManager.isCapitalizeEnabled()) {
							oP.features[j].properties.place =
									oP.features[j].properties.place.toUpperCase();
						}

						sdf.setTimeZone(TimeZone.getDefault());

                        timeCal.setTimeInMillis(oP.features[j].properties.timeMills);
                        updateCal.setTimeInMillis(oP.features[j].properties.updateMills);

                        sdf.applyPattern(pattern);
                        oP.features[j].properties.timeString = sdf.format(timeCal.getTime());
                        oP.features[j].properties.updateTime = sdf.format(updateCal.getTime());

                        sdf.applyPattern(NEW_FORMAT_DATE);
                        String statsLocalDate = sdf.format(timeCal.getTime());

                        sdf.applyPattern(NEW_FORMAT_TIME);
                        String statsLocalHour = sdf.format(timeCal.getTime());

                        sdf.applyPattern(pattern);
                        sdf.setTimeZone(TimeZone.getDefault());

                        sdf.applyPattern(pattern);
                        oP.features[j].properties.timeString = sdf.format(timeCal.getTime());
                        oP.features[j].properties.updateTime = sdf.format(updateCal.getTime());

                        oP.features[j].properties.mag_string = mDecimalFormat.format(oP.features[j].properties.mag);
						// GeoJSON coordinates are ordered longitude, latitude, depth, hence
						// indices 1, 0 and 2.
						oP.features[j].properties.lat = oP.features[j].geometry.coordinates[1];
						oP.features[j].properties.lon = oP.features[j].geometry.coordinates[0];

						if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
							oP.features[j].properties.ipo = mDecimalFormat.format(oP.features[j].geometry.coordinates[2]) + KM;
							oP.features[j].properties.dmin = mDecimalFormat.format(oP.features[j].properties.mag * 111.121) + KM;
						} else {
							oP.features[j].properties.ipo = mDecimalFormat.format((oP.features[j].geometry.coordinates[2]) / mi) + MI;
							oP.features[j].properties.dmin = mDecimalFormat.format((oP.features[j].properties.mag * 111.121 / mi)) + MI;
						}

                        oP.features[j].properties.statsDate = statsLocalDate;
                        oP.features[j].properties.statsTime = statsLocalHour;
					} catch (Exception e) {
						e.printStackTrace();
					}

                    // Sits outside the try, so a feature whose conversion threw is still added
                    // with whatever fields were set before the failure.
                    if (j < userLimit_W_M) records.add(oP.features[j].properties);
				}
			} else {
				Provider oP = new Gson().fromJson(stringBuilder.toString(), Provider.class);

				String pattern = sharedPreferenceManager.getDateFormat();

				for (int k = 0; k < oP.features.length; k++) {
					//a feature that fails to convert is logged and skipped
					try {
						oP.features[k].properties.provider = EMSC_PROVIDER;
						oP.features[k].properties.dateFormat = pattern;

						// With capitalize off, EMSC places are turned into title case, so
						// "NORTHERN ITALY" becomes "Northern Italy". With it on, they stay as
						// sent.
						if (!sharedPreferenceManager.isCapitalizeEnabled()) {
							oP.features[k].properties.place = oP.features[k].properties.place.toLowerCase();
							oP.features[k].properties.place = WordUtils.capitalize(oP.features[k].properties.place);
						}

                        sdf.setTimeZone(TimeZone.getDefault());

						sdf.setTimeZone(TimeZone.getTimeZone(UTC));
						sdf.applyPattern(FORMAT_DATE2);
                        // EMSC times are strings in UTC. They are parsed into the calendars, and
                        // their millisecond values are stored for sorting and storage.
                        timeCal.setTime(parseProviderTime(sdf, oP.features[k].properties.timeString));
                        updateCal.setTime(parseProviderTime(sdf, oP.features[k].properties.updateTime));

                        oP.features[k].properties.timeMills = timeCal.getTimeInMillis();
                        oP.features[k].properties.updateMills = updateCal.getTimeInMillis();

                        // Replaces the user pattern stored a few lines above, so EMSC records
                        // carry FORMAT_DATE2 as their dateFormat while timeString uses the user
                        // pattern.
                        oP.features[k].properties.dateFormat = FORMAT_DATE2;

						sdf.setTimeZone(TimeZone.getDefault());

                        sdf.applyPattern(pattern);
                        oP.features[k].properties.timeString = sdf.format(timeCal.getTime());
                        oP.features[k].properties.updateTime = sdf.format(updateCal.getTime());

                        sdf.applyPattern(NEW_FORMAT_DATE);
                        String statsLocalDate = sdf.format(timeCal.getTime());

                        sdf.applyPattern(NEW_FORMAT_TIME);
                        String statsLocalHour = sdf.format(timeCal.getTime());

						oP.features[k].properties.mag_string = mDecimalFormat.format(oP.features[k].properties.mag);
						oP.features[k].properties.lat = oP.features[k].geometry.coordinates[1];
						oP.features[k].properties.lon = oP.features[k].geometry.coordinates[0];

						if (sharedPreferenceManager.getUnit().equals(KM_VALUE)) {
							// Math.abs makes the printed depth non-negative whatever sign the
							// service uses.
							oP.features[k].properties.ipo = mDecimalFormat.format(Math.abs(oP.features[k].geometry.coordinates[2])) + KM;
							oP.features[k].properties.dmin = mDecimalFormat.format(oP.features[k].properties.mag * 111.121) + KM;
						} else {
							oP.features[k].properties.ipo = mDecimalFormat.format((Math.abs(oP.features[k].geometry.coordinates[2])) / mi) + MI;
							oP.features[k].properties.dmin = mDecimalFormat.format((oP.features[k].properties.mag * 111.121 / mi)) + MI;
						}

                        oP.features[k].properties.statsDate = statsLocalDate;
                        oP.features[k].properties.statsTime = statsLocalHour;

                        // Sits inside the try, so a failing feature is not added. Failed features
                        // still advance k, so fewer than userLimit_W_M records may result.
                        if (k < userLimit_W_M) records.add(oP.features[k].properties);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			//fall back to the earthquakes stored in the database
            String pattern = sharedPreferenceManager.getDateFormat();
			records = DatabaseAdapter.getEarthquakesByFilter(STRING_EMPTY,
					"time_mills DESC", userLimit_W_M, mDecimalFormat, pattern);

			e.printStackTrace();
		}
	}

    /**
     * Runs the same fetch on the calling thread and returns records directly. It must not be
     * called on the main thread, since fetchFunction opens a network connection.
     */
    public ArrayList<Earthquake> doNotInBackground(){
        fetchFunction();

        return records;
    }

	/**
	 * A value ending in ".123456" is cut to ".123". Otherwise 123456 would be read as
	 * milliseconds, adding about two minutes. Values without a dot, or with three or fewer
	 * fraction digits, are passed unchanged.
	 */
	private static Date parseProviderTime(SimpleDateFormat sdf, String value) throws ParseException {
		// Keeps at most three fractional digits, since the pattern reads the fraction as milliseconds.
		int dot = value.indexOf('.');
		if (dot >= 0 && value.length() > dot + 4) value = value.substring(0, dot + 4);
		return sdf.parse(value);
	}

	/**
	 * Maps the stored numbers-format choice to separator symbols: the first sample uses English,
	 * the second German and the third Canadian French. Any other value falls back to English.
	 */
	private void setNumberFormat() {
		switch (sharedPreferenceManager.getNumbersFormat()) {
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
}
