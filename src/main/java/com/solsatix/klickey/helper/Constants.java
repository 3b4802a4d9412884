package com.solsatix.klickey.helper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared constants and process-wide mutable state; the counters and the picked row live only as
 * long as the process.
 */
public class Constants {

    public static String DATE_PATTERN = "yyyy-MM-dd";
    public static String TIME_PATTERN = "HH:mm:ss";

    public static String DATE_TIME_PATTERN = DATE_PATTERN + " " + TIME_PATTERN;

    /**
     * SimpleDateFormat holds mutable parse state, so these shared instances must be used from one
     * thread at a time.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);

    public static int rowIndex = 0;
    public static String rowName = "";
    /**
     * Default text only; sendLocationAlert replaces it from the "MOBILE" preferences before every
     * alert.
     */
    public static String PANIC_MESSAGE = "I am in danger please follow me at";
    public static String LOCATION_COMMAND = "getlocation";
    public static int sentCount = 0;
    public static int pendingCount = 0;
    public static String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", };

}
