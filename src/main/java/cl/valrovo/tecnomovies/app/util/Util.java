/*
 * Collects static helpers for parsing and formatting numbers and text, hiding the keyboard,
 * checking connectivity and posting work to the main thread. Most are independent; ucWords builds
 * on ucWord and join, and isConnected reports failure through BDialog. The only shared state is
 * the cached ConnectivityManager.
 */
package cl.valrovo.tecnomovies.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cl.valrovo.tecnomovies.ui.Activity;

public class Util {

    /**
     * Fetched from the first activity passed to isConnected and reused for every later call.
     */
    private static ConnectivityManager CONNECTIVITY_MANAGER;

    public static boolean evalBoolean(Boolean value, boolean defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Parses the value after removing '.' and ',' separators; returns -1 on null or failure.
     */
    public static int evalInt(String value) {
        int res = -1;
        if (value != null) {
            try {
                // Separators are stripped before parsing, so "1.234" and "1,234" both give 1234,
                // while "12a" gives -1, which cannot be told apart from an input of "-1".
                res = Integer.valueOf(value.replaceAll("[.,]", ""));
            } catch (Exception e) {
                res = -1;
            }
        }
        return res;
    }

    /**
     * Returns the number as text, or an empty string for null or negative values.
     */
    public static String evalStringNum(Integer value) {
        return value == null || value <= -1 ? "" : String.valueOf(value);
    }

    public static String fillChar(int length, int value, String fillWith) {
        return fillChar(length, value + "", fillWith);
    }

    /**
     * Left-pads the value with fillWith until it reaches the given length.
     */
    public static String fillChar(int length, String value, String fillWith) {
        String res = value;
        if (value.length() < length) {
            // One fillWith is added per missing character, so fillChar(3, "7", "0") gives "007",
            // but a longer fillWith overshoots: fillChar(3, "7", "ab") gives "abab7". A value
            // already at or over length comes back unchanged.
            int ceros = length - value.length();
            String header = "";
            for (int i = 0; i < ceros; i++) {
                header += fillWith;
            }
            res = header + value;
        }
        return res;
    }

    public static void hideSoftKeyboard(Context context) {
        // The context must be a cl.valrovo.tecnomovies.ui.Activity, or this cast throws
        // ClassCastException.
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * @param message whether to show an error dialog when there is no connection
     */
    public static boolean isConnected(Activity activity, boolean message) {
        if (CONNECTIVITY_MANAGER == null) {
            CONNECTIVITY_MANAGER = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetwork = CONNECTIVITY_MANAGER.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!connected && message) {
            String text = "No hay conexión a internet.";
            BDialog.error(activity, text);
        }
        return connected;
    }

    public static Boolean isInteger(String str) {
        Boolean res = false;
        try {
            // Integer.valueOf accepts a leading sign, so "-5" counts as an integer, but text with
            // spaces or decimals, null, and values outside the int range do not.
            Integer.valueOf(str);
            res = true;
        } catch (Exception e) {

        }
        return res;

    }

    public static String join(String[] array, String join) {
        String res = "";
        for (int i = 0; i < array.length; i++) {
            res += array[i];
            if (i < array.length - 1) {
                res += join;
            }
        }
        return res;
    }

    /**
     * Returns the value, raised to min if it is lower.
     */
    public static int minValue(int value, int min) {
        if (value < min) {
            value = min;
        }
        return value;
    }

    public static void runMainThread(Runnable runnable) {
        Looper looper = Looper.getMainLooper();
        // The runnable is queued even when this is called from the main thread, so it runs after
        // the current work finishes rather than immediately.
        new Handler(looper).post(runnable);
    }

    public static String ucWord(String str) {
        if (str != null) {
            if (str.length() == 0) {
                return str;
            }
            // Only the first character is upper-cased and the rest keep their case, so "hOLA"
            // becomes "HOLA".
            str = str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
        }
        return str;
    }

    public static String ucWords(String str) {
        if (str != null) {
            if (str.length() <= 0) {
                return str;
            }
            // split drops trailing empty strings but keeps inner ones, so "hola  mundo " becomes
            // "Hola  Mundo": the double space survives and the trailing space is lost.
            String[] split = str.split(" ");
            for (int i = 0; i < split.length; i++) {
                split[i] = ucWord(split[i]);
            }
            str = join(split, " ");
        }
        return str;
    }

}
