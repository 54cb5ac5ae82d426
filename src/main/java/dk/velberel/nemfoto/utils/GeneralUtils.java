package dk.velberel.nemfoto.utils;

import java.util.Locale;

public class GeneralUtils {

    /**
     * Formats a duration as m:ss, or h:mm:ss from one hour. Example: 75000 gives "1:15".
     */
    public static String getTimeFormatedStringFromMillisecondInt(int milliseconds) {
        int seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * First letters of the first and the last word, upper case. Example: "Anna Marie Berg" gives
     * "AB".
     */
    public static String Initials(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += words[words.length - 1].substring(0, 1);
        }
        return initials.toUpperCase();
    }
}
