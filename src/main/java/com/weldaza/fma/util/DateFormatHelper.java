package com.weldaza.fma.util;

import com.weldaza.fma.Application;

import java.text.DateFormat;

/**
 * Date and time formats that follow the device's settings.
 */
public class DateFormatHelper {
    /** The device's short time format, 12 or 24 hours as the user chose. */
    public static DateFormat getSupportedTimeFormatter() {
        // A new formatter on each call, so a change of the 12/24-hour setting shows up at once.
        // Application must already have been created.
        return android.text.format.DateFormat.getTimeFormat(Application.getInstance());
    }
}
