/*
 * Holds process-wide static state for an SDK's HTTP layer and offers helpers that read device
 * facts from Android APIs. The state covers a ready flag, a session id, a time hash and device and
 * app attributes that callers store through setters. The helpers cover display size and density,
 * telephony and connectivity state, android ID digests, geocoded country and postal code,
 * component lookups and a capability JSON object. Nearly every literal string is rebuilt at run
 * time by the private decode method from the encodedBytes table: service names, setting keys,
 * format patterns, JSON keys and log text. The table and every decode argument must therefore stay
 * in step. Fields are plain statics with no synchronization, and refreshTimeHash expects setAppKey
 * to have run first, else the hashed text begins with "null".
 */
package com.ralrelio.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final and holding only static members; members without a modifier are reachable only from the
 * same package.
 */
final class HttpConfig {
    /**
     * Set false by the static initializer and changed only through setReady.
     */
    private static boolean ready;
    /**
     * Null until setSessionId is called; nothing here generates it.
     */
    private static String sessionId;
    /**
     * Starts as the same decoded default that longitude and latitude start with, and is replaced
     * on each refreshTimeHash call.
     */
    private static String timeHash;
    private static boolean debugMode;
    private static String userAgent;
    private static String deviceId;
    private static String carrier;
    private static String appKey;
    private static String countryCode;
    /**
     * Coordinates are kept as strings and parsed with Double.parseDouble by the geocoding helpers;
     * a malformed value makes those helpers return their cached result instead of looking up.
     */
    private static String longitude;
    private static String latitude;
    private static String subscriberId;
    private static float screenScale;
    private static String appVersion;
    private static String networkCode;
    private static String blankValue;
    private static String extraInfo;
    /**
     * Once non-empty, resolveCountry returns this without geocoding again; null or empty causes a
     * new lookup on every call.
     */
    private static String cachedCountry;
    /**
     * Cached separately from the country, so resolvePostalCode performs its own lookup even after
     * resolveCountry has succeeded.
     */
    private static String cachedPostalCode;

    private static float lastX, lastY;
    /**
     * Both are rebuilt once in the static initializer; they have the same length and seed and
     * differ only in offset, so they come from different regions of the table.
     */
    private static String salt, suffix;
    private static long lastTime;
    /**
     * Several decode calls mask this value to get their arguments, for example 0xbf & 0x69 = 0x29
     * = 41, so changing it shifts every string derived from it.
     */
    private static int decodeKey = 0xbf;
    /**
     * Signed deltas consumed by decode; single entries are also read directly as decode arguments
     * (for example indexes 16, 248, 10), so editing one entry can change both string contents and
     * the lengths or positions used by other calls.
     */
    private static final byte[] encodedBytes = {32, 31, -56, 62, 9, -6, 2, 10, -4, 3, 4, -4, 10, 16, -18, 6, 0, -9, -4, -4, 0, 20,
            -10, 1, 14, -14, 0, 2, 16, -13, 13, -16, 8, 7, -14, 22, -1, -14, 1, -2, 16, -6, -44, 1, 4, -2, 83, -78, 13,
            1, -17, 4, 14, 2, 69, -86, 16, 0, -2, 8, 70, -70, 3, -8, 10, -12, 18, -18, 12, -4, 8, 72, -82, 15, -13, 1,
            11, -5, 2, 79, -72, 6, 55, -12, 11, -13, 4, 7, 6, 55, -65, 12, -12, 6, 5, -9, 1, 11, -5, 2, 65, -24, 3, -14,
            -10, 31, -1, 1, -11, -5, 8, -5, 2, 15, 4, -2, -12, 11, -13, 4, 7, 6, 6, -9, 6, 0, -4, 53, -37, -8, -5, 8,
            11, -11, 2, 1, 10, 3, -16, 16, 2, 37, -53, 14, 9, 34, -54, 15, 4, -2, -34, 5, -1, -11, 2, 79, -79, 16, -16,
            0, 15, 44, 27, -11, 3, 64, -56, -7, 1, 9, -4, 8, 1, 1, 1, 77, -31, 1, 33, -54, 1, 69, -39, 1, 15, -50, 1,
            52, -56, 1, 2, 15, 26, -10, 11, -1, 10, 16, -33, -34, 5, -1, -11, 2, 53, 27, -43, -5, 8, -5, 3, -6, 64, 27,
            0, 6, -2, 14, 22, -24, 7, -16, 0, 4, 14, -13, 15, -4, 11, -10, -7, -1, -5, 8, -5, 16, 2, -12, 1, 4, -2, 83,
            -72, -4, 79, -82, 4, 81, -73, -8, 5, 2, -44, 11, -13, 4, 7, 6, 69, -40, 6, 11, 27, -10, -2, 2, -69, -12, 11,
            -13, 4, 7, 6, 55, -65, 12, -12, 6, 5, -9, 1, 11, -5, 2, 65, -40, 6, 10, -10, 16, -25, 27, -18, 5, 16, -12,
            5, 14, -10, -18, 13, 0, 6, -2, 18, -5, 3, -12, 1, 1, 1, 1, 1, -34, 1, 1, 1, 1, 1, -76, 8, 4, -2, 0, -7, 10,
            70, 3, -10, 8, -8, 11, 4, -16, -44, 11, -13, 4, 7, 6, 69, -40, -26, 69, -77, 0, -4, 85, -69, -8, -5, 8, 11,
            55, -11, 2, 1, 10, 3, -16, 12, -12, 14, -10, -4, 7, -5, 1, -12, 11, -13, 4, 7, 6, 55, -58, -4, -5, 16, -8,
            -5, 71, -50, -1, -16, 12, -5, 2, 65, -22, 2, -4, -10, -32, 80, -68, -7, 13, -7, -2, 77, -64, -1, 1, -11, -5,
            8, -5, 85, -69, -8, -5, 8, 11, 55, 18, -6, 23, 27, 12, 8, 21, -3};

    static {
        // Java runs static initializers in textual order, so encodedBytes is already filled when
        // this block calls decode; moving the block above the array declaration would make decode
        // read a null array.
        ready = false;
        // Longitude and latitude start equal to the exact value that resolveCountry and
        // resolvePostalCode treat as unset, so no geocoding happens until both are set.
        longitude = decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248]);
        latitude = decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248]);
        blankValue = "";
        // The length is encodedBytes[15] + 1 and the table position is 419 - 112; suffix uses 419
        // - 106 with the same length and seed.
        salt = decode(encodedBytes[15], 112, -encodedBytes[55]);
        suffix = decode(encodedBytes[15], 106, -encodedBytes[55]);
        lastX = 0;
        lastY = 0;
        lastTime = 0;
        timeHash = decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248]);
    }

    static boolean isReady() {
        return ready;
    }

    static String getSessionId() {
        return sessionId;
    }

    static void setSessionId(String sessionId) {
        HttpConfig.sessionId = sessionId;
    }

    static void setReady(boolean active) {
        ready = active;
    }

    /**
     * Rebuilds the string on every call; intern makes repeated calls return the same instance.
     */
    static String getConfigName() {
        return decode(encodedBytes[6], 225, encodedBytes[100]);
    }

    /**
     * The input is the app key plus the formatted time and zone text. md5Hex and
     * getTimestampString catch their own exceptions, so a digest failure stores an empty string
     * here rather than keeping the previous hash.
     */
    static void refreshTimeHash() {
        try {
            timeHash = md5Hex(appKey + getTimestampString());
        } catch (Exception e) {
            Logger.ignoreError(decode(decodeKey & 0x69, (decodeKey & 0x69) | 0x150, encodedBytes[187]));
        }

    }

    static String getTimeHash() {
        return timeHash;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        HttpConfig.debugMode = debugMode;
    }

    /**
     * Converts pixel dimensions to dp by dividing by density and requires both to reach 600. For
     * example, 1200x1920 px at density 2.0 gives 600x960 dp, which is true; 1080x1920 at 3.0 gives
     * 360x640, which is false. Because both sides are tested, rotation does not change the result.
     */
    static boolean isTablet(Context context) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // The service name is decoded, and the cast assumes the returned service is a
        // WindowManager.
        Display display = ((WindowManager) context.getSystemService(decode(encodedBytes[94], 2 + decodeKey, encodedBytes[6]))).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        float density = displayMetrics.density;
        float actualWidth = (float) width / density;
        float actualHeight = (float) height / density;
        return actualWidth >= 600.0F && actualHeight >= 600.0F;
    }

    static String getUserAgent() {
        return userAgent;
    }

    static void setUserAgent(String userAgent) {
        HttpConfig.userAgent = userAgent;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        HttpConfig.deviceId = deviceId;
    }

    static String getCarrier() {
        return carrier;
    }

    static void setCarrier(String carrier) {
        HttpConfig.carrier = carrier;
    }

    static String getAppKey() {
        return appKey;
    }

    static void setAppKey(String appKey) {
        HttpConfig.appKey = appKey;
    }

    static void setCountryCode(String countryCode) {
        HttpConfig.countryCode = countryCode;
    }

    static String getCountryCode() {
        return countryCode;
    }

    static String getLongitude() {
        return longitude;
    }

    static void setLongitude(String longitude) {
        HttpConfig.longitude = longitude;
    }

    static String getLatitude() {
        return latitude;
    }

    static void setLatitude(String latitude) {
        HttpConfig.latitude = latitude;
    }

    public static String getSubscriberId() {
        return subscriberId;
    }

    public static void setSubscriberId(String subscriberId) {
        HttpConfig.subscriberId = subscriberId;
    }

    public static float getScreenScale() {
        return screenScale;
    }

    public static void setScreenScale(float screenScale) {
        HttpConfig.screenScale = screenScale;
    }

    public static void setAppVersion(String appVersion) {
        HttpConfig.appVersion = appVersion;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    /**
     * Formats the current time in SimpleDateFormat's default time zone, then appends that zone's
     * display name, its ID and its short non-daylight name, each after the same decoded separator.
     */
    static String getTimestampString() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(decode(encodedBytes[66], 229 | encodedBytes[66], encodedBytes[16]));
            // The same decoded separator sits between the formatted date and each of the three
            // zone fields; each decode call rebuilds it, and intern returns one shared instance.
            return dateFormat.format(new Date()) + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + dateFormat.getTimeZone().getDisplayName() + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + dateFormat.getTimeZone().getID() + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + dateFormat.getTimeZone().getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
            // Any failure in pattern parsing or formatting yields a decoded fallback rather than
            // an exception.
            return decode(encodedBytes[23], encodedBytes[187], -encodedBytes[248]);
        }
    }

    /**
     * Same layout as getTimestampString but for a given epoch millisecond value; the zone fields
     * always describe the current default zone. For example, 0 formats the epoch as seen in that
     * zone.
     */
    static String formatTimestamp(long time) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(decode(encodedBytes[66], 229 | encodedBytes[66], encodedBytes[16]));
            return dateFormat.format(new Date(time)) + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + dateFormat.getTimeZone().getDisplayName() + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + dateFormat.getTimeZone().getID() + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + dateFormat.getTimeZone().getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
            return decode(encodedBytes[23], encodedBytes[187], -encodedBytes[248]);
        }
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getSdkVersion() {
        // Concatenating with an empty string turns the integer level into text, for example 21
        // becomes "21".
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * Returns an empty string unless the API level is at least 5 and the decoded permission is
     * granted. It takes only the first account of a decoded type; with no such account, account[0]
     * throws ArrayIndexOutOfBoundsException, the catch absorbs it and an empty string is returned.
     */
    static String getAccountName(Context context) {
        String accountName = "";

        try {
            // AccountManager exists from API 5 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && context.checkCallingOrSelfPermission(decode(decodeKey & 94, 0x150, -encodedBytes[101])) == PackageManager.PERMISSION_GRANTED) {
                Account[] account = AccountManager.get(context).getAccountsByType(decode(encodedBytes[4], 0x100, encodedBytes[35]));
                accountName = account[0].name;
            }
        } catch (Exception e) {
            decode(encodedBytes[35], encodedBytes[192], -encodedBytes[206]);
            Logger.info();
        }

        return accountName;
    }

    /**
     * A null context gives an empty string. Otherwise the setting is read, digested and formatted
     * through a decoded pattern. If the setting is null, getBytes throws NullPointerException,
     * which is logged, and the decoded fallback below is returned.
     */
    static String getAndroidIdHash(Context context) {
        if (context == null) {
            return "";
        } else {
            try {
                String androidIdValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), decode(encodedBytes[4], 0x126 | encodedBytes[4], -encodedBytes[101]));
                new StringBuilder().append(decode(encodedBytes[76], decodeKey & 999, -encodedBytes[2])).append(androidIdValue);
                Logger.info();
                MessageDigest digest = MessageDigest.getInstance(decode(encodedBytes[6], 0xdd | encodedBytes[6], encodedBytes[161]));
                digest.update(androidIdValue.getBytes(), 0, androidIdValue.length());
                // BigInteger with signum 1 treats the digest as a positive magnitude, so the
                // formatted number never carries a minus sign.
                return String.format(decode(encodedBytes[10], 152 | encodedBytes[10], encodedBytes[347] - 1), new BigInteger(1, digest.digest()));
            } catch (NullPointerException e) {
                Logger.ignoreError(decode(encodedBytes[21], encodedBytes[347], -encodedBytes[2]));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after any caught exception; the same fallback is used by
            // getAndroidIdHexHash.
            return decode(encodedBytes[32], 294, -encodedBytes[206]);
        }
    }

    /**
     * Like getAndroidIdHash, but it renders the digest with BigInteger.toString(16), which drops
     * leading zeros. A digest whose first byte is 0x0f yields one hex digit fewer than full
     * length, and leading bytes 00 01 start the text with "1".
     */
    static String getAndroidIdHexHash(Context context) {
        if (context == null) {
            return "";
        } else {
            try {
                String androidIdValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), decode(encodedBytes[4], 0x126 | encodedBytes[4], -encodedBytes[101]));
                // The algorithm name comes from different decode arguments than in
                // getAndroidIdHash; they match the ones in md5HexUnpadded.
                MessageDigest digest = MessageDigest.getInstance(decode(encodedBytes[10], encodedBytes[16], 38 | encodedBytes[16]));
                digest.update(androidIdValue.getBytes(), 0, androidIdValue.length());
                return (new BigInteger(1, digest.digest())).toString(16);
            } catch (NullPointerException e) {
                Logger.ignoreError(decode(encodedBytes[21], encodedBytes[347], -encodedBytes[2]));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return decode(encodedBytes[32], 294, -encodedBytes[206]);
        }
    }

    /**
     * A null context throws NullPointerException inside the try, which is turned into an empty
     * string.
     */
    static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reports the SIM operator only when the SIM state is READY; an absent, locked or not-ready
     * SIM gives an empty string.
     */
    static String getSimOperatorName(Context context) {
        if (context == null) {
            return "";
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decode(encodedBytes[10], encodedBytes[10] | 411, encodedBytes[4]));
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return telephonyManager.getSimOperatorName();
            } else {
                return "";
            }
        }
    }

    /**
     * Only GSM-type phones report the network operator here; CDMA, SIP and no-phone devices get an
     * empty string.
     */
    static String getNetworkOperatorName(Context context) {
        if (context == null) {
            return "";
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decode(encodedBytes[10], encodedBytes[10] | 411, encodedBytes[4]));
            if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                return telephonyManager.getNetworkOperatorName();
            } else {
                return "";
            }
        }
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns 1 only when the active network is connected and its type name equals a decoded name;
     * no active network, a disconnected one or another type gives 0.
     */
    static int isWifiConnected(Context context) {
        if (context == null) {
            return 0;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode(encodedBytes[76], encodedBytes[100], encodedBytes[35]));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo == null || !networkInfo.isConnected() || !networkInfo.getTypeName().equals(decode(encodedBytes[9], 306, encodedBytes[145])) ? 0 : 1;
        }
    }

    /**
     * Uses the negated type-name test of isWifiConnected, so the subtype name is returned only for
     * a connected network whose type name differs from that decoded name.
     */
    static String getMobileSubtypeName(Context context) {
        String subtypeName = "";
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode(encodedBytes[76], encodedBytes[100], encodedBytes[35]));
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && !networkInfo.getTypeName().equals(decode(encodedBytes[9], 306, encodedBytes[145]))) {
                subtypeName = networkInfo.getSubtypeName();
            }
        }

        return subtypeName;
    }

    /**
     * Connected Wi-Fi counts as fast, and mobile connections are judged by subtype; any other
     * network type, no active network or any exception gives false.
     */
    static boolean isFastMobileNetwork(Context context) {
        if (context == null) {
            return false;
        } else {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode(encodedBytes[76], encodedBytes[100], encodedBytes[35]));
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    return false;
                }

                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        // Prints a decoded message to standard output before reporting Wi-Fi as
                        // fast.
                        System.out.println(decode(-encodedBytes[50], 286, -encodedBytes[146]));
                        return true;
                    case ConnectivityManager.TYPE_MOBILE:
                        // 1xRTT, CDMA, EDGE, GPRS and IDEN count as slow; EHRPD, the EVDO
                        // variants, the HSPA family, UMTS and LTE count as fast; any subtype not
                        // listed, such as NETWORK_TYPE_NR, falls to default and is slow.
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                return false;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                return false;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                return false;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                return false;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return false;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return true;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                return true;
                            default:
                                return false;
                        }
                    default:
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    static String getNetworkCode() {
        return networkCode;
    }

    static void setNetworkCode(String networkCode) {
        HttpConfig.networkCode = networkCode;
    }

    /**
     * Returns width and height joined by the same decoded separator that the timestamp uses, or an
     * empty string for a null context. API levels above 12 use Display.getSize, and older levels
     * use getWidth and getHeight.
     */
    static String getScreenSize(Context context) {
        String screenSize = "";
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(decode(encodedBytes[94], 2 + decodeKey, encodedBytes[6]));
            Display screenDef = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                Point size = new Point();
                screenDef.getSize(size);
                screenSize = size.x + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + size.y;
            } else {
                screenSize = screenDef.getWidth() + decode(encodedBytes[16], 100 | encodedBytes[16], encodedBytes[192]) + screenDef.getHeight();
            }
        }

        return screenSize;
    }

    /**
     * Returns the cache when it is non-empty. Otherwise it geocodes only when both coordinates are
     * non-null and differ from the unset default. Every path, including caught errors, returns the
     * current cache, which can be null. A country name of null or empty from the geocoder leaves
     * the next call free to retry.
     */
    static String resolveCountry(Context context) {
        try {
            if (cachedCountry != null && !cachedCountry.isEmpty()) {
                return cachedCountry;
            } else {
                Geocoder geocoder = new Geocoder(context);
                if (longitude != null && !longitude.equals(decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248])) && latitude != null && !latitude.equals(decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248]))) {
                    // Geocoder.getFromLocation is synchronous and asks for at most one result;
                    // latitude is passed before longitude.
                    List addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                    if (!addresses.isEmpty()) {
                        cachedCountry = ((Address) addresses.get(0)).getCountryName();
                        new StringBuilder().append(decode(encodedBytes[32], 213, -encodedBytes[146])).append(cachedCountry);
                        Logger.info();
                    }

                    return cachedCountry;
                } else {
                    return cachedCountry;
                }
            }
        } catch (IOException e) {
            return cachedCountry;
        } catch (Exception e) {
            return cachedCountry;
        } catch (Throwable e) {
            e.printStackTrace();
            return cachedCountry;
        }
    }

    /**
     * Follows the same cache, coordinate check and error handling as resolveCountry, but stores
     * and returns the postal code of the first address.
     */
    static String resolvePostalCode(Context context) {
        try {
            if (cachedPostalCode != null && !cachedPostalCode.isEmpty()) {
                return cachedPostalCode;
            } else {
                Geocoder geocoder = new Geocoder(context);
                if (longitude != null && !longitude.equals(decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248])) && latitude != null && !latitude.equals(decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248]))) {
                    List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
                    if (!addresses.isEmpty()) {
                        cachedPostalCode = (addresses.get(0)).getPostalCode();
                        new StringBuilder().append(decode(encodedBytes[10], encodedBytes[10], encodedBytes[1])).append(cachedPostalCode);
                        Logger.info();
                    }

                    return cachedPostalCode;
                } else {
                    return cachedPostalCode;
                }
            }
        } catch (IOException e) {
            return cachedPostalCode;
        } catch (Exception e) {
            return cachedPostalCode;
        } catch (Throwable e) {
            e.printStackTrace();
            return cachedPostalCode;
        }
    }

    /**
     * Returns the language name in the default locale's own display form, for example "English"
     * rather than "en".
     */
    static String getLanguage() {
        Locale l = Locale.getDefault();
        return l.getDisplayLanguage();
    }

    /**
     * Density as text, for example 2.0 becomes "2.0"; getDensityDpi gives whole dots per inch such
     * as "320".
     */
    static String getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        return density + "";
    }

    static String getDensityDpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        return densityDpi + "";
    }

    /**
     * getApplicationLabel returns a CharSequence; the String cast throws for other CharSequence
     * types, which the outer catch turns into an empty string. A package that cannot be found gets
     * a decoded fallback label.
     */
    static String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = null;

            try {
                appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                appInfo = null;
            }

            String applicationName = (String) (appInfo != null ? packageManager.getApplicationLabel(appInfo) : decode(encodedBytes[32], 100, encodedBytes[247]));
            return applicationName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads Settings.Global on API 17 through 20 (above JELLY_BEAN 16, below LOLLIPOP 21) and
     * Settings.Secure elsewhere, with the same decoded key. Any exception returns the same decoded
     * default used for unset coordinates.
     */
    static String getAndroidId(Context context) {
        try {
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Settings.Global.getString(context.getContentResolver(), decode(encodedBytes[35], 401, encodedBytes[13])) : Settings.Secure.getString(context.getContentResolver(), decode(encodedBytes[35], 401, encodedBytes[13]));
        } catch (Exception e) {
            return decode(encodedBytes[16], encodedBytes[16] | 0xcd, -encodedBytes[248]);
        }
    }

    /**
     * Digests the input's bytes in the platform default charset and formats them with the same
     * decode arguments as getAndroidIdHash (0x98 equals 152). Any failure returns an empty string.
     */
    static final String md5Hex(String input) {
        String result = "";

        try {
            MessageDigest digest = MessageDigest.getInstance(decode(encodedBytes[6], 0xdd | encodedBytes[6], encodedBytes[161]));
            digest.update(input.getBytes());
            result = String.format(decode(encodedBytes[10], 0x98 | encodedBytes[10], encodedBytes[347] - 1), new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the same algorithm arguments as getAndroidIdHexHash and the same unpadded toString(16)
     * rendering, so results can be shorter than a full-width digest.
     */
    static final String md5HexUnpadded(String input) {
        String result = "";

        try {
            MessageDigest digest = MessageDigest.getInstance(decode(encodedBytes[10], encodedBytes[16], 38 | encodedBytes[16]));
            digest.update(input.getBytes(), 0, input.length());
            result = (new BigInteger(1, digest.digest())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reports whether the package manager resolves an explicit intent for the class; a null
     * context or class makes the lookup throw to the caller.
     */
    static boolean hasActivity(Context context, Class<?> componentClass) throws NullPointerException, Exception {
        // The intent names the class directly, so it matches only a component declared for this
        // package.
        List activities = context.getPackageManager().queryIntentActivities(new Intent(context, componentClass), PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Same explicit-intent check as hasActivity, but against declared services.
     */
    static boolean hasService(Context context, Class<?> componentClass) throws NullPointerException, Exception {
        List services = context.getPackageManager().queryIntentServices(new Intent(context, componentClass), PackageManager.MATCH_DEFAULT_ONLY);
        return services.size() > 0;
    }

    /**
     * Same check against declared broadcast receivers.
     */
    static boolean hasReceiver(Context context, Class<?> componentClass) throws NullPointerException, Exception {
        List receivers = context.getPackageManager().queryBroadcastReceivers(new Intent(context, componentClass), PackageManager.MATCH_DEFAULT_ONLY);
        return receivers.size() > 0;
    }

    /**
     * Builds a JSON object of five booleans under decoded keys. simReady and simAvailable are set
     * together and are therefore always equal. The intent check runs only above API 7, storage
     * counts only with the decoded permission and a matching storage state, and newerSdk means
     * above API 10. Any exception is logged with its cause and gives null.
     */
    public static JSONObject buildDeviceCapabilities(Context context) {
        boolean simReady = false;
        boolean simAvailable = false;
        boolean intentHandled = false;
        boolean storageWritable = false;
        boolean newerSdk = false;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decode(encodedBytes[10], encodedBytes[10] | 411, encodedBytes[4]));
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simReady = true;
                simAvailable = true;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                Intent intent = new Intent(decode(-encodedBytes[290], decodeKey & 115, -encodedBytes[101]));
                List activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                intentHandled = activities.size() > 0;
            }

            boolean permissionGranted = context.checkCallingOrSelfPermission(decode(-encodedBytes[259], 0x3d8 & decodeKey, -encodedBytes[101])) == PackageManager.PERMISSION_GRANTED;
            String storageState = Environment.getExternalStorageState();
            if (permissionGranted && storageState.equals(decode(encodedBytes[15], decodeKey - 3, encodedBytes[68]))) {
                storageWritable = true;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                newerSdk = true;
            }

            JSONObject capabilities;
            (capabilities = new JSONObject()).put(decode(encodedBytes[6], -encodedBytes[146], encodedBytes[15]), simReady);
            capabilities.put(decode(encodedBytes[6], 377 | encodedBytes[6], encodedBytes[94]), simAvailable);
            capabilities.put(decode(encodedBytes[33], 92, encodedBytes[35]), intentHandled);
            capabilities.put(decode(encodedBytes[68], 193 | encodedBytes[68], encodedBytes[15]), storageWritable);
            capabilities.put(decode(encodedBytes[7], 401 | encodedBytes[7], encodedBytes[13]), newerSdk);
            return capabilities;
        } catch (Exception e) {
            Logger.ignoreError(decode(encodedBytes[73], 1014 & decodeKey, encodedBytes[21]), e);
            return null;
        }
    }

    /**
     * Scales by densityDpi / 160, the baseline density; at 480 dpi the factor is 3.0, so 10 dp
     * becomes 30 px.
     */
    public static float dpToPx(float dp, Context context) throws Exception {
        Resources resources = context.getResources();
        float px = dp * (resources.getDisplayMetrics().densityDpi / 160F);
        return px;
    }

    /**
     * Inverse of dpToPx: at 480 dpi, 30 px becomes 10 dp.
     */
    public static float pxToDp(float px, Context context) throws Exception {
        Resources resources = context.getResources();
        float dp = px / (resources.getDisplayMetrics().densityDpi / 160F);
        return dp;
    }

    public static void setExtraInfo(String extraInfo) {
        HttpConfig.extraInfo = extraInfo;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    static final String decodeBase64(String encoded) throws Exception {
        // Malformed input throws IllegalArgumentException out of this method.
        byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
        // The charset name is decoded; if the platform does not support it, the exception
        // propagates through the declared throws clause.
        return new String(decoded, decode(encodedBytes[10], encodedBytes[10] | 225, (encodedBytes[10] | 225) & 62));
    }

    /**
     * Returns null when the key is missing or its value is not an array; a null object throws
     * NullPointerException, which is not caught. An empty array gives a zero-length result, not
     * null.
     */
    static final String[] getJsonStringArray(String key, JSONObject object) {
        try {
            JSONArray array = object.getJSONArray(key);
            String[] result = new String[array.length()];

            for (int i = 0; i < array.length(); ++i) {
                String element = array.getString(i);
                result[i] = element;
            }

            new StringBuilder().append(key).append(decode(encodedBytes[32], 213 | encodedBytes[32], (213 | encodedBytes[32]) & 0x17b)).append(Arrays.toString(result));
            Logger.info();
            return result;
        } catch (JSONException e) {
            new StringBuilder().append(decode(encodedBytes[30], 256 | encodedBytes[30], encodedBytes[82])).append(e.getMessage());
            Logger.info();
            return null;
        }
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete does not remove a
     * directory that still has entries.
     */
    static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children;
            int count = (children = fileOrDirectory.listFiles()).length;

            for (int i = 0; i < count; ++i) {
                File child = children[i];
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
    }

    // Rebuilds a string from encodedBytes: each following character is the previous one minus the table entry plus one.
    private static String decode(int lastIndex, int offset, int seed) {
        // The buffer holds lastIndex + 1 bytes, so lastIndex is the position of the final byte and
        // must be at least 0.
        byte[] chars = new byte[lastIndex + 1];
        // The first byte is 121 - seed; for example, seed 0 makes it 121.
        int value = 121 - seed;
        // Table reading starts at 419 - offset and moves forward one entry per byte, so 419 -
        // offset + lastIndex - 1 must stay inside encodedBytes.
        int index = 419 - offset;

        for (int pos = 0; ; pos++) {
            chars[pos] = (byte) value;
            if (pos == lastIndex) {
                // The deprecated hibyte constructor with hibyte 0 maps each byte to a char from 0
                // to 255; intern makes equal results share one instance.
                return (new String(chars, 0)).intern();
            }
            // The loop returns before reading an entry for the final byte, so an n-byte string
            // consumes n - 1 table entries. With an entry of 3 after a byte of 121, the next byte
            // is 121 - 3 + 1 = 119.
            value = value - encodedBytes[index] + 1;
            index++;
        }
    }
}
