/*
 * Static helpers used across the app: version comparison, building server URLs from host settings,
 * network and device queries, display diagnostics, broadcast Intent construction and small
 * null-safe utilities. The class holds no mutable state. Each method works only from its
 * arguments, the Context it is given and the precompiled version pattern.
 */
package com.quanovik.gbr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lib {
    
    public static final String OTHER = "other";
    /**
     * Matches a whole version string of the form major.minor.patch (build), e.g. "2.10.3 (57)",
     * and captures the four numbers as groups 1 to 4.
     */
    private final static Pattern PATTERN_PARSE_VERSION = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+) \\((\\d+)\\)");

    /**
     * Returns true when currentVersion is at or above the minimum. Null, empty or non-matching
     * input, or a number too large for int, gives false.
     */
    public static boolean versionMinimumAllowable(String currentVersion, String minimumAllowableVersion) {

        boolean equals = true;

        if (currentVersion != null && minimumAllowableVersion != null && !currentVersion.equals("") && !minimumAllowableVersion.equals("")) {

            try {
                Matcher mCurrent = PATTERN_PARSE_VERSION.matcher(new String(currentVersion.getBytes(), "UTF-8"));
                Matcher mMinimum = PATTERN_PARSE_VERSION.matcher(new String(minimumAllowableVersion.getBytes(), "UTF-8"));

                if (mCurrent.matches() && mMinimum.matches()) {

                    // Compares major, then minor, then patch, and the first part that differs
                    // decides. For example, "1.3.0 (1)" against "1.2.9 (50)" returns true at the
                    // minor part without looking at the build.
                    for (int i = 1; i <= 3; i++) {
                        int c = Integer.parseInt(mCurrent.group(i));
                        int m = Integer.parseInt(mMinimum.group(i));

                        if ((c - m) > 0) {
                            return true;
                        }
                        if ((c - m) < 0) {
                            return false;
                        }
                    }

                    // With all three parts equal, the build number decides: "1.2.3 (10)" against
                    // "1.2.3 (12)" gives false, and equal builds give true.
                    if ((Integer.parseInt(mCurrent.group(4)) - Integer.parseInt(mMinimum.group(4))) < 0) {
                        equals = false;
                    }

                    return equals;
                } else {
                    return false;
                }

            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Builds a base URL that always ends in "/". The scheme comes from isSsl, and the port is
     * inserted after the first path segment only when it is not 80, even for https. The default
     * host value "-" is passed through unchanged.
     */
    public static String getFullHostFormatted(boolean isSsl, int port, String address) {

        if ("-".equals(address))
            return "-";

        StringBuilder host = new StringBuilder();
        if (isSsl) {
            host.append("https://");
        } else {
            host.append("http://");
        }

        if (address.contains("/")) {
            String[] bufferTempHost = address.split("/");
            host.append(bufferTempHost[0]);

            if (port != 80)
                host.append(":").append(port);

            for (int i = 1; i < bufferTempHost.length; i++)
                host.append("/").append(bufferTempHost[i]);

        } else {
            host.append(address);

            if (port != 80)
                host.append(":").append(port);

        }

        host.append("/");
        return host.toString();
    }

    public static String getHostFormatted(String address) {

        if (address.contains("/")) {
            return address.split("/")[0];
        }

        return address;
    }

    public static boolean isInternetConnection(Context context) {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr != null) {
            // Only the WIFI and MOBILE network types count, and the first connected one returns
            // true. A missing ConnectivityManager or network list gives false.
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();

            if (netInfo != null) {
                for (NetworkInfo ni : netInfo) {
                    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                        if (ni.isConnected())
                            return true;

                    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                        if (ni.isConnected())
                            return true;

                }
            }
        }

        return false;
    }

    public static String getFullName(Context context) {
        return context.getString(R.string.app_name) + " " + getVersion(context);
    }

    public static String getVersion(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(context.getClass().getSimpleName(), "Could not get version from manifest.");
        }
        // Falls back to "unknown" both when the package lookup fails and when the manifest has no
        // versionName.
        if (versionName == null)
            versionName = "unknown";
        return versionName;
    }

    public static String getIMEI(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no TelephonyManager, or no id from it, the fixed fallback string below is returned,
        // so this method never returns null.
        String deviceId = (telephonyManager != null) ? telephonyManager.getDeviceId() : null;

        if (deviceId == null) {
            deviceId = "0000000000000000";
        }

        return deviceId;
    }

    public static String getString(String result, String error) {
        return (result == null) ? error : result;
    }

    public static String printLogDataDevice(Activity act) {

        StringBuilder res = new StringBuilder();

        DisplayMetrics dm = new DisplayMetrics();

        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        res.append("DPI: x: ").append(dm.xdpi).append("; y: ").append(dm.ydpi).append("; ");

        res.append("\n\n");

        int dpi = dm.densityDpi;

        // Known density buckets get a label; any other densityDpi is printed as the bare number.
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW:
                res.append("DPI: ").append(dpi).append(" (LDPI)");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                res.append("DPI: ").append(dpi).append(" (MDPI)");
                break;
            case DisplayMetrics.DENSITY_TV:
                res.append("DPI: ").append(dpi).append(" (TVDPI)");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                res.append("DPI: ").append(dpi).append(" (HDPI)");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                res.append("DPI: ").append(dpi).append(" (XHDPI)");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                res.append("DPI: ").append(dpi).append(" (XXHDPI)");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                res.append("DPI: ").append(dpi).append(" (XXXHDPI)");
                break;
            default:
                res.append("DPI: ").append(dpi);
        }

        res.append("\n\n");

        res.append("px: width: ").append(dm.widthPixels).append("; height").append(dm.heightPixels);

        res.append("\n\n");

        // Screen diagonal in inches from width and height in inches; dividing int pixels by float
        // dpi keeps the fraction. For example, 1080 px at 540 dpi is 2 and 1920 px at 480 dpi is
        // 4, so sqrt(4 + 16) ≈ 4.47, which is printed as 4.5 after half-even rounding to one
        // decimal.
        double x0 = Math.pow(dm.widthPixels / dm.xdpi, 2.0);

        double y0 = Math.pow(dm.heightPixels / dm.ydpi, 2.0);

        double screenInches = Math.pow(x0 + y0, 0.5);

        res.append("Размер экрана: ").append(BigDecimal.valueOf(screenInches).setScale(1, BigDecimal.ROUND_HALF_EVEN)).append("'");

        return res.toString();
    }

    public static String getFormatCountString(int count) {
        // Wraps the count in parentheses inside a font tag, e.g. 5 gives "(5)" with size and color
        // attributes, for text that is rendered as HTML.
        return "<font size=\"5\" color=\"#808080\">(" + count + ")</font>";
    }

    public static Intent getIntentType(int type) {
        // Builds an Intent on the app's main broadcast action carrying the event code under
        // Const.TYPE; the two-argument overload lets a caller choose another action.
        return getIntentType(type, GbrApplication.ACTION_BROADCAST);
    }

    public static Intent getIntentType(int type, String action) {
        return new Intent().putExtra(Const.TYPE, type).setAction(action);
    }

    public static int getDp(int dp, Resources resources) {
        // Converts dp to pixels for the current display density, and the cast truncates toward
        // zero, e.g. 10 dp at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static final String BUG_ON_SAVE_INSTANCE_STATE_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
    public static final String BUG_ON_SAVE_INSTANCE_STATE_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

    @SuppressWarnings("unchecked")
    public static <T extends Comparable<? super T>> void sort(List<T> list) {

        // Sorts a copy in natural order (a null Comparator) and writes it back through the list
        // iterator, so the list needs a working set() but not random access. Arrays.sort on
        // objects is stable, so equal elements keep their relative order.
        Object[] a = list.toArray();

        Arrays.sort(a, null);

        ListIterator<T> i = list.listIterator();
        for (Object e : a) {
            i.next();
            i.set((T) e);
        }

    }
}
