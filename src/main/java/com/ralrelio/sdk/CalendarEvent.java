/*
 * Turns a JSON description of a calendar event into an Android intent and starts it from the given
 * activity with request code 7. createCalendarIntent reads each field as a string and converts the
 * start, end and some note values to epoch milliseconds through parseToMillis. It passes the
 * recurrence object to Recurrence, and the output of its getRrule and getDate methods becomes
 * further extras. Every key, action, type and date pattern is built at run time by one of two
 * decode methods, one per class. Each decode reads its own byte table and key, and calls inside
 * the nested class resolve to that class's own pair.
 */
package com.ralrelio.sdk;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it is used through its static methods and cannot
 * be instantiated directly.
 */
abstract class CalendarEvent {
    /**
     * This function is used to create a calendar event on the devices default
     * calendar app
     * 
     * @param activity
     *            refrence to the component activity which will be used to get
     *            start activity for result
     * @param eventDetails
     *            the string object containing the details of the calendar event
     *            to be created
     * @throws ActivityNotFoundException
     * @throws Exception
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void createCalendarIntent(BrowserActivity activity, String eventDetails) 
            throws ActivityNotFoundException, Exception {
        // Read the event fields from the JSON string
        JSONObject json = new JSONObject(eventDetails);
        // Each field is read the same way: a key missing from the object or holding JSON null
        // becomes the empty string, so later code sees "" rather than null. The same decoded key
        // string is built twice per line, once for the test and once for the read.
        String description = json.isNull(decode(encoded[42], key & 0x3d3, encoded[166])) ? "" : json.getString(decode(encoded[42], key & 0x3d3, encoded[166]));
        String summary = json.isNull(decode(-encoded[41], encoded[179], encoded[56])) ? "" : json.getString(decode(-encoded[41], encoded[179], encoded[56]));
        String location = json.isNull(decode(encoded[15], 245, encoded[15])) ? "" : json.getString(decode(encoded[15], 245, encoded[15]));
        String eventInfo = json.isNull(decode(encoded[1], encoded[1] | 0xe2, encoded[9])) ? "" : json.getString(decode(encoded[1], encoded[1] | 0xe2, encoded[9]));
        // Start and end stay strings here. An absent value becomes "", and parseToMillis will then
        // throw, which ends the method before any activity is started.
        String eventDateStart = json.isNull(decode(encoded[15], 120, encoded[43])) ? "" : json.getString(decode(encoded[15], 120, encoded[43]));
        String dateEventEnd = json.isNull(decode(-encoded[245], 48, encoded[4])) ? "" : json.getString(decode(-encoded[245], 48, encoded[4]));
        String format = json.isNull(decode(encoded[15], key & 0x3bb, encoded[27])) ? "" : json.getString(decode(encoded[15], key & 0x3bb, encoded[27]));
        String status = json.isNull(decode(encoded[27], key & 0x3de, encoded[187])) ? "" : json.getString(decode(encoded[27], key & 0x3de, encoded[187]));
        String notes = json.isNull(decode(encoded[9], encoded[9] | 0x58, encoded[9])) ? "" : json.getString(decode(encoded[9], encoded[9] | 0x58, encoded[9]));
        String rrule = json.isNull(decode(encoded[9], key & 0x383, encoded[36])) ? "" : json.getString(decode(encoded[9], key & 0x383, encoded[36]));

        // setAction on the next line replaces the action given to this constructor, so the intent
        // carries the second decoded string as its action.
        Intent intent = new Intent(decode(encoded[240]+1, (encoded[240]+1) | 0x84, encoded[114]));
        intent.setAction(decode(encoded[240]+1, (encoded[240]+1) | 0x06, -encoded[153]));
        intent.putExtra(decode(encoded[55], encoded[21]+1, encoded[166]), summary);
        intent.putExtra(decode(-encoded[245], -encoded[245] | 0xa1, -encoded[7]), eventInfo);
        // Dates are passed as long milliseconds from parseToMillis. A ParseException on either
        // date leaves the method, because this part has no try block.
        intent.putExtra(decode(encoded[240], key & 0x3b6, encoded[155]), parseToMillis(eventDateStart));
        intent.putExtra(decode(-encoded[245], 210, encoded[15]), parseToMillis(dateEventEnd));
        intent.putExtra(decode(-encoded[245], encoded[6], encoded[166]), format);
        // The status value is stored under the same decoded string that was used to read it from
        // the JSON.
        intent.putExtra(decode(encoded[27], key & 0x3de, encoded[187]), status);
        
        // A recurrence object is optional. When one is present, any failure while parsing or
        // formatting it, including the IllegalArgumentException from getRrule, is only logged and
        // the intent is still started; an extra put before the failure stays on the intent.
        if (rrule != null && !rrule.equals("")) {
            try {
                Recurrence recurrence = new Recurrence(rrule);
                intent.putExtra(decode(encoded[9], key - 5, encoded[43]), recurrence.getRrule());
                // The second recurrence extra is the reformatted list of rDates joined by
                // getDate(String[]), or "" when the recurrence JSON had no array under that key.
                intent.putExtra(decode(-encoded[245], encoded[27], encoded[27]), recurrence.rDates != null ? recurrence.getDate(recurrence.rDates) : "");
            } catch (Exception e) {
                Logger.logErrorWithThrowable(decode(encoded[179]-1, key & 0x3f6, encoded[32]), e);
            }
        }
       // Failures in the notes block are printed and ignored, so the summary extra put first may
       // remain while the notes extra is missing.
       try{
        if (notes != null && !notes.equals("")) {
            intent.putExtra(decode(-encoded[245], 88, encoded[9]), summary);
            // Notes that begin with the decoded prefix are passed through as a String. Any other
            // notes must match the parseToMillis pattern and go in as a long under the same extra
            // key, so receivers may see either type.
            if (notes.startsWith(decode(-encoded[136], 156, encoded[6]))) {
                intent.putExtra(decode(-encoded[7], key & 0x36, encoded[15]), notes);
            } else {
                intent.putExtra(decode(-encoded[7], key & 0x36, encoded[15]), parseToMillis(notes));
            }
        }
       }
       catch(Exception e){
           e.printStackTrace();
       }
        intent.setType(decode(encoded[10], encoded[29]-1, encoded[114]+1));
        // Location and description are added last; description uses the same decoded string that
        // read it from the JSON.
        intent.putExtra(decode(encoded[27], encoded[179]-1, encoded[43]), location);
        intent.putExtra(decode(encoded[42], key & 0x3d3, encoded[166]), description);
        // The result comes back to the activity's result callback with request code 7. If no
        // installed app handles the intent, startActivityForResult throws
        // ActivityNotFoundException to the caller.
        activity.startActivityForResult(intent, 7);
    }

    /**
     * Parse date in string format to point on time in milliseconds
     * 
     * @param date
     *            the date in String format
     * @return the point in time in milliseconds
     * @throws Exception
     */
    private static long parseToMillis(String date) throws Exception {
        // The input is parsed with a fixed pattern in a fixed zone, so the returned millis do not
        // depend on the device's locale or zone.
        SimpleDateFormat sdf = new SimpleDateFormat(decode(encoded[6], encoded[6] | 0x74, encoded[42]));
        // A new formatter is made for each call, so no SimpleDateFormat instance is shared between
        // callers.
        sdf.setTimeZone(TimeZone.getTimeZone(decode(key & 0x36, (key & 0x36) | 0x93, encoded[4])));
        // parse(String) reads from the start of the text and ignores anything after a match. It
        // throws ParseException when the start does not fit the pattern, for example on an empty
        // string.
        Date d = sdf.parse(date);
        System.out.println(d);
        // The result is milliseconds since the epoch, the form used for the long date extras.
        return d.getTime();
    }

    /**
     * This static class is used to create rrule for the calendar
     * 
     */
    public static class Recurrence {
        /**
         * The constructor assigns these nine fields but then reads the JSON by rebuilding the same
         * strings inline rather than through them.
         */
        final String keyDtStart;
        final String keyDtEnd;
        final String keyByDay;
        final String keyByMonth;
        final String keyByMonthDay;
        final String keyByYearDay;
        final String keyByWeekNo;
        final String keyWkst;
        final String keyBySetPos;
        /**
         * values holds seven decoded strings, and getDate(short[]) treats each byDay entry as an
         * index into it, so valid indexes are 0 to 6.
         */
        String[] values;
        String freq;
        /**
         * Zero means no interval was given, and getRrule then leaves that part out.
         */
        short interval;
        String until;
        String[] rDates;
        short[] byDayIndexes;
        short[] byMonthIndexes;
        short[] byMonthDayIndexes;
        short[] byYearDayIndexes;
        short[] byWeekNoIndexes;
        /**
         * The parsed rrule object, kept so parseShortArray can read further keys from it during
         * construction.
         */
        final JSONObject json;

        /**
         * Constructor for the Recurrence class This constructor parses the
         * String parameter for the rrule fields
         * 
         * @param rrule
         *            the string which is to be parsed
         * @throws NullPointerException
         * @throws JSONException
         */
        public Recurrence(String rrule) throws NullPointerException, JSONException {
            values = new String[] { decode(encoded[145], encoded[145] | 6, encoded[159]),
                decode(key & 0x163, encoded[45], encoded[159]),
                decode(89, 37, encoded[159]),
                decode(encoded[37], encoded[40], encoded[159]),
                decode(53, 37, encoded[159]),
                decode(encoded[145]-1, -encoded[115], encoded[159]),
                decode(encoded[159]-1, encoded[159]-1 | 0x26, encoded[159]) };
            keyDtStart = decode(49, encoded[68], encoded[91]);
            keyDtEnd = decode(key & 0x3d, encoded[14], encoded[39]);
            keyByDay = decode(key & 0x17b, key & 0x15, encoded[37]);
            keyByMonth = decode(179, key & 0x15, encoded[52]);
            keyByMonthDay = decode(-encoded[126], encoded[11], encoded[15]);
            keyByYearDay = decode(key & 0x395, encoded[11], encoded[55]);
            keyByWeekNo = decode(encoded[20], encoded[11], encoded[15]);
            keyWkst = decode(133, encoded[66], encoded[96]);
            keyBySetPos = decode(159, encoded[10], encoded[96]);
            // Each field below is read under the same decoded string as a key field above, paired
            // in order: freq under keyDtStart's string, interval under keyDtEnd's, until under
            // keyByDay's, and so on down to byWeekNoIndexes under keyBySetPos's.
            json = new JSONObject(rrule);
            freq = json.isNull(decode(49, encoded[68], encoded[91])) ? "" : json.getString(decode(49, encoded[68], encoded[91]));
            // Short.parseShort throws NumberFormatException for non-numeric text or for values
            // outside -32768..32767, such as "40000"; the exception reaches the catch in
            // createCalendarIntent.
            interval = json.isNull(decode(key & 0x3d, encoded[14], encoded[39])) ? 0 : Short.parseShort(json.getString(decode(key & 0x3d, encoded[14], encoded[39])));
            until = json.isNull(decode(key & 0x17b, key & 0x15, encoded[37])) ? "" : json.getString(decode(key & 0x17b, key & 0x15, encoded[37]));
            JSONArray rDatesJsonArray = json.isNull(decode(179, key & 0x15, encoded[52])) ? null : json.getJSONArray(decode(179, key & 0x15, encoded[52]));
            // rDates stays null when the key is absent, and createCalendarIntent checks for that
            // before calling getDate(String[]).
            if (rDatesJsonArray != null) {
                rDates = new String[rDatesJsonArray.length()];
                for (int i = 0; i < rDates.length; i++)
                    rDates[i] = rDatesJsonArray.getString(i);
            }
            byDayIndexes = parseShortArray(decode(-encoded[126], encoded[11], encoded[15]));
            byMonthIndexes = parseShortArray(decode(key & 0x395, encoded[11], encoded[55]));
            byMonthDayIndexes = parseShortArray(decode(encoded[20], encoded[11], encoded[15]));
            byYearDayIndexes = parseShortArray(decode(133, encoded[66], encoded[96]));
            byWeekNoIndexes = parseShortArray(decode(159, encoded[10], encoded[96]));
        }

        /**
         * Its parameter shadows the static key field, so key here is the JSON name. It returns
         * null rather than an empty array when the key is missing or null, so getRrule can skip
         * that part; an empty JSON array gives a zero-length array whose part is still appended
         * with an empty value. Each int is narrowed by the cast, so 70000 becomes 4464 (70000 -
         * 65536).
         */
        private short[] parseShortArray(String key) throws NullPointerException, JSONException {
            JSONArray array = json.isNull(key) ? null : json.getJSONArray(key);
            if (array != null) {
                short[] shortArray = new short[array.length()];
                for (int i = 0; i < shortArray.length; i++)
                    shortArray[i] = (short) array.getInt(i);
                return shortArray;
            }
            return null;
        }

        /**
         * joins the values picked by the indexes of the short array
         * 
         * @param any
         *            the short array of indexes into the values
         * @return the joined values
         */
        public String getDate(short[] any) {
            String tmp = "";
            // An empty array gives "". Each entry must be 0 to 6, or values[...] throws
            // ArrayIndexOutOfBoundsException. For {0, 2} the result is values[0], the decoded
            // separator, then values[2].
            for (int i = 0; i < any.length; i++) {
                if (i==0) {
                    tmp = new StringBuilder().append(values[any[i]]).toString();
                } else {
                    tmp = tmp + decode(97, 77, encoded[159]-1) +values[any[i]];
                }
            }
            return tmp;
        }

        /**
         * joins the numbers of the short array with the separator that getDate uses
         */
        private String join(short[] any) {
            // Uses the same separator as getDate(short[]) but writes the numbers themselves, so
            // {1, 15} gives "1", the separator, then "15"; an empty array gives "".
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < any.length; i++) {
                joined.append(i == 0 ? "" : decode(97, 77, encoded[159]-1)).append(any[i]);
            }
            return joined.toString();
        }

        /**
         * reformats each date in the string array and joins them
         * 
         * @param any
         *            the string array in which a date is stored
         * @return the joined dates
         * @throws Exception
         */
        public String getDate(String[] any) throws Exception {
            String tmp = "";
            // Both branches parse with one decoded pattern and format with another, each in the
            // device's default zone. The first branch differs only by not putting the separator in
            // front. Any entry that does not match throws ParseException, and no partial string is
            // returned.
            for (int i = 0; i < any.length; i++) {
            	if(i==0){
            		 SimpleDateFormat sdf = new SimpleDateFormat(decode(key & 0x158, encoded[159]-1, encoded[15]));
                     Date d = sdf.parse(any[i]);
                     System.out.println(decode(key & 0x35, encoded[11], encoded[49]) + d);
                     sdf = new SimpleDateFormat(decode(79, encoded[159]-1, encoded[68]));
                     String date = sdf.format(d);
                     tmp = date;
            	}
            	else{
                    SimpleDateFormat sdf = new SimpleDateFormat(decode(key & 0x158, encoded[159]-1, encoded[15]));
                    Date d = sdf.parse(any[i]);
                    System.out.println(decode(key & 0x35, encoded[11], encoded[49]) + d);
                    sdf = new SimpleDateFormat(decode(79, encoded[159]-1, encoded[68]));
                    String date = sdf.format(d);
			        tmp = tmp + decode(97, 77, encoded[159]-1) + date;
            	}
            }
            return tmp;
        }

        /**
         * reformats the date in the string
         * 
         * @param any
         *            the string in which a date is stored
         * @return the reformatted date
         * @throws Exception
         */
        public String getDate(String any) throws Exception {
            // The single-date form, used for until in getRrule. It uses the same two patterns as
            // the array form, and a mismatch throws ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat(decode(key & 0x158, encoded[159]-1, encoded[15]));
            Date d = sdf.parse(any);
            System.out.println(decode(key & 0x35, encoded[11], encoded[49]) + d);
            sdf = new SimpleDateFormat(decode(79, encoded[159]-1, encoded[68]));
            return sdf.format(d);
        }

        /**
         * returns the rrule from the values passed in the constructor
         * 
         * @return the rrule
         */
        public String getRrule() {
            // Parts are appended in a fixed order, each as a decoded prefix, the value and a
            // decoded terminator. A part is left out when its field is empty, zero or null. rDates
            // is not part of this string; createCalendarIntent sends it as a separate extra.
            StringBuilder rrule = new StringBuilder();
            // If getDate(until) or getDate(byDayIndexes) throws, the failure is printed and thrown
            // on, so no partial rule is used.
            try {
                if (freq != null && !freq.equals(""))
                    rrule.append(decode(183, -encoded[115], encoded[41]) + freq + decode(89, key & 0x3f, encoded[159]-1));
                // A negative interval is not zero, so it is appended as written.
                if (interval != 0)
                    rrule.append(decode(key & 0x175, -encoded[136], encoded[91]) + interval + decode(89, key & 0x3f, encoded[159]-1));
                if (until != null && !until.equals(""))
                    rrule.append(decode(key & 0x38b, key & 0x25, -encoded[19]) + getDate(until) + decode(89, key & 0x3f, encoded[159]-1));
                if (byDayIndexes != null)
                    rrule.append(decode(-encoded[19], encoded[116], -encoded[19]) + getDate(byDayIndexes) + decode(89, key & 0x3f, encoded[159]-1));
                if (byMonthIndexes != null)
                    rrule.append(decode(key & 0x16d, encoded[116], encoded[55]) + join(byMonthIndexes) + decode(89, key & 0x3f, encoded[159]-1));
                if (byMonthDayIndexes != null)
                    rrule.append(decode(encoded[71], encoded[116], encoded[15]) + join(byMonthDayIndexes) + decode(89, key & 0x3f, encoded[159]-1));
                if (byYearDayIndexes != null)
                    rrule.append(decode(97, encoded[116], encoded[91]) + join(byYearDayIndexes) + decode(89, key & 0x3f, encoded[159]-1));
                if (byWeekNoIndexes != null)
                    rrule.append(decode(key & 0x3a7, encoded[116], encoded[39]) + join(byWeekNoIndexes) + decode(89, key & 0x3f, encoded[159]-1));
                new StringBuilder().append(decode(key & 0x1f, encoded[17], encoded[37])).append(rrule.toString());
                Logger.doNothing();
            } catch (Exception e) {
               e.printStackTrace();
               throw new IllegalArgumentException(e);
            }
            return rrule.toString();
        }

        /**
         * Byte table read only by this nested class's decode. Entries are added with 10
         * subtracted, so each stored value is the character step plus 10.
         */
        private static final byte[] encoded = {107, 66, 25, -12, 22, -3, 22, -10, 29, -11, 12, 21, 14, -1, 16, 9,
                -32, 39, 29, -5, 24, 33, -2, 12, 9, 16, -2, -1, 12, 9, 16, -2, 21, -32, 47, -11, 22, 6, 27, 7, 34, 4,
                -32, 47, -23, 44, 9, 16, -2, 3, 16, -1, 13, -5, -8, 10, 16, 18, -32, 47, -23, 44, 9, 16, -2, 29, 2, 3,
                19, -3, 24, 15, 16, -5, 23, 14, -11, 21, -5, 33, -2, 12, 9, 16, -2, 6, 7, 34, -18, 12, 33, 8, -8, 10,
                16, 13, 11, -8, 11, 10, 10, 10, -66, 42, 10, -22, 65, 10, 10, 10, 10, -34, 10, 33, 10, -51, 55, -35,
                43, 10, 47, 10, 16, 10, -66, 61, -41, 15, 16, -5, 23, 14, -11, 21, -2, 26, -48, -16, 22, -3, 22, 14,
                -6, 19, -1, 32, 7, 34, 4, -32, 47, -13, 24, 10, 16, 12, 22, 42, 13, 1, 3, -33, -16, 7, 34, 4, -32, 47,
                -11, 22, 6, 27, 33, 10, -10, 6, 27, -4, 7, 34, -18, -8, 33, -11, 7, 34, -18, -8};
        /**
         * Masked into many decode arguments inside Recurrence, so changing it changes every string
         * derived from it.
         */
        private static int key = 254;

        // Builds a string of length + 1 chars from running sums over the table
        private static String decode(int offset, int first, int length) {
            // Unlike the outer decode, the parameter order here is offset, first, length. The
            // first char is 121 - first, and each later char adds table[index] - 10 at the next
            // index. It reads entries 187 - offset through 186 - offset + length, and all of them
            // must lie inside encoded.
            int index = 186 - offset;
            int value = 121 - first;
            byte[] table = encoded;
            // length must be at least 0. The array has one more slot than length because position
            // length is written before returning.
            byte[] out = new byte[length + 1];
            for (int pos = 0; ; pos++) {
                out[pos] = (byte) value;
                if (pos == length) {
                    // String(byte[], int) with high byte 0 maps each byte to the char of its
                    // unsigned value, so a cast value of -56 becomes char 200; intern returns the
                    // shared pooled instance.
                    return new String(out, 0).intern();
                }
                index++;
                value = value + table[index] - 10;
            }
        }
    }

    /**
     * Byte table for the outer decode; its entries are added unchanged as the steps between
     * consecutive characters.
     */
    private static final byte[] encoded = {
        0x46,0x0D,(byte)0xD9,(byte)0xB8,0x02,(byte)0xF8,
        0x00,(byte)0xF4,0x11,0x07,0x03,(byte)0xF4,(byte)0xFE,
        0x13,(byte)0xF5,0x06,(byte)0xFF,0x00,0x03,(byte)0xF7,
        (byte)0xF9,0x2D,0x00,(byte)0xFD,0x03,(byte)0xAE,0x49,
        0x05,(byte)0xB2,0x52,(byte)0xF3,(byte)0xFE,0x12,(byte)0xFD,0x00,
        (byte)0xF3,0x09,(byte)0xF5,0x02,0x09,(byte)0xF6,(byte)0xF0,0x15,
        0x04,(byte)0xF8,(byte)0xFE,(byte)0xEF,0x0D,0x05,(byte)0xFD,(byte)0xF1,
        0x11,(byte)0xF3,0x09,(byte)0xF5,0x16,0x01,0x0E,(byte)0xF0,
        0x0F,(byte)0xF7,0x07,0x04,(byte)0xF5,0x06,(byte)0xFF,(byte)0xFF,
        (byte)0xEF,0x11,(byte)0xEF,0x09,0x06,(byte)0xD8,0x23,(byte)0xF4,
        (byte)0xFE,0x13,(byte)0xF5,0x06,(byte)0xFF,0x01,(byte)0xED,0x13,
        0x01,(byte)0xFE,0x03,0x02,0x02,0x05,(byte)0xE6,0x15,
        0x04,(byte)0xF8,0x0D,(byte)0xF6,0x0E,(byte)0xFD,(byte)0xFA,(byte)0xFB,
        (byte)0xCA,0x3B,0x05,0x06,(byte)0xF1,0x09,0x06,(byte)0xBA,
        0x33,0x02,0x11,(byte)0xF5,0x06,(byte)0xFF,(byte)0xC0,0x1B,
        0x05,0x05,(byte)0xF2,0x0D,0x02,(byte)0xF3,(byte)0xFE,0x12,
        (byte)0xFD,0x00,(byte)0xF3,0x09,(byte)0xF5,0x02,0x01,(byte)0xED,
        0x11,0x02,0x00,0x00,0x00,(byte)0xB4,0x20,0x00,
        (byte)0xE0,0x37,0x00,(byte)0xC3,0x2D,(byte)0xD3,0x21,0x00,
        (byte)0xF2,0x33,0x00,(byte)0xCD,0x39,0x00,(byte)0xE7,(byte)0xF3,
        0x08,(byte)0xFC,0x05,(byte)0xF6,0x01,0x0D,0x11,(byte)0xEF,
        0x09,0x06,(byte)0xEB,0x0A,(byte)0xFB,(byte)0xF8,(byte)0xF6,(byte)0xCA,
        0x33,0x0D,(byte)0xF6,0x0E,(byte)0xFD,(byte)0xFA,(byte)0xFB,(byte)0xCA,
        0x35,0x12,(byte)0xFD,0x01,(byte)0xFC,0x03,(byte)0xBC,0x3B,
        0x0B,(byte)0xF1,0x08,(byte)0xC2,0x36,0x11,(byte)0xEF,0x09,
        0x06,(byte)0xFB,(byte)0xF5,0x0B,(byte)0xF8,(byte)0xF9,0x09,(byte)0xF6,
        (byte)0xFE,0x0B,(byte)0xF9,0x09,(byte)0xF6,(byte)0xFD,0x11,(byte)0xED,
        0x0A,(byte)0xFB,(byte)0xFC,0x05,0x07,(byte)0xFF,(byte)0xF1,0x0E,
        0x0D,(byte)0xF6,0x0E,(byte)0xFD,(byte)0xFA,(byte)0xFB,(byte)0xCA,0x3B,
        0x05,0x06,(byte)0xF1,0x09,0x06,(byte)0xBA,0x33,0x02,
        0x11,(byte)0xF5,0x06,(byte)0xFF,(byte)0xC0,0x17,(byte)0xFF,0x05,
        0x0B,0x13,(byte)0xEC,(byte)0xFD,0x13,(byte)0xF1,0x11,(byte)0xEF,
        0x09,0x06,(byte)0xDF,0x21,(byte)0xED,0x13,0x01,(byte)0xFE
    };
    /**
     * Used only as a bit mask in the decode arguments of createCalendarIntent.
     */
    private static int key = 0xED;
    
    // Builds a string of length + 1 chars from running sums over the table
    private static String decode(int first, int offset, int length) {
        int value = 121 - first;
        // The first char is 121 - first, and each later char adds the next entry, starting at 249
        // - offset. With first 21 and made-up steps 3 and -2, the bytes run 100, 103, 101. Calls
        // must keep entries 249 - offset through 248 - offset + length inside the table.
        int index = 248 - offset;
        byte[] table = encoded;
        byte[] out = new byte[length + 1];
        for (int pos = 0; ; pos++) {
            out[pos] = (byte) value;
            index++;
            // The index advances before the length test, unlike the nested version. The last entry
            // read is still 248 - offset + length, because the step is skipped on the final pass.
            if (pos == length) {
                return new String(out, 0).intern();
            }
            value += table[index];
        }
    }
}
