/*
 * Parses an XML ad document from a StringReader with a namespace-aware XmlPull parser and keeps
 * the results in fields that getters return. The constructor checks the root element, then
 * branches on its first child: one name raises VastException carrying that child's text and
 * numeric code attribute, another is walked child by child, and anything else raises
 * InvalidVastXML. During that walk, text children go through readText, and creative children go to
 * the inner CompanionAdParser or Creative; Creative in turn builds IconParser and, from JSON text,
 * AdParamsParser. Every element name, attribute name and log prefix is produced at run time by a
 * decode method from a byte table, and each of the four parsing nested classes has its own table
 * and decode. All of them share one parser cursor, so each sub-parser must start where its caller
 * leaves the parser and stop on the END_TAG its caller expects next.
 */
package com.ralrelio.sdk;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class XmlParser {

    /**
     * Read by the outer decode and also indexed directly for decode arguments in the constructor.
     * Editing any byte therefore changes every string whose run covers it, and it also changes the
     * start, seed or size computed from that entry.
     */
    private static final byte[] encodedData = {
            54, -111, 109, -18, -30, -6, 8, 3, -18, -36, 67, -85, 10, -12, 7, 6, 42, 25, 11, -79, 12, -13, 7, 42,
            25, 12, 4, -2, -11, -36, 67, -38, -46, -1, 2, -4, 55, 25, -41, -4, -5, -6, 88, -53, -14, -7, 44, 25,
            -36, -19, 16, -14, -3, 10, -11, 13, 68, -79, 12, -13, 7, 42, 25, -36, 16, -39, 4, 14, -9, 76, -87, 16,
            -14, -2, 9, -7, 0, 51, 25, 11, -81, -3, 8, 5, -3, 42, 25, -37, -4, -3, 12, -15, -1, 9, -7, 0, 77, -42,
            -28, 41, 25, 20, -19, -2, 25, 25, -19, 2, -1, 12, -10, 10, -23, 16, -14, -2, 9, -7, 0, -38, -9, 20,
            -12, 2, 4, 67, -87, 20, -19, -2, 83, -57, 10, -32, -37, -4, -3, 12, -15, -1, 9, -7, 0, -13, 0, -7,
            14, -10, -7, 17, 0, -18, 11, -86, 2, 8, 46, 25, -13, -1, 3, 53, 10, -1, -74, 10, 0, -5, -6, 8, -1, 61,
            -66, -4, 10, 55, -72, 68, 1, -54, -12, 11, 51, -56, 0, 3, -20, -2, 2, 12, -15, 68, -59, -13, 6, 0, 72,
            -78, -3, 2, 11, -3, -15, -1, 69, -66, 12, -13, 7, -15, 2, 14, -3, -3, -15, -35, 2, -5, 16, -21, 88,
            -54, 2, 8, 14, 25, 11, -68, -19, 2, 55, 25, -35, 8, 5, -7, -6, 6, -34, -15, 15, 66, -27, -38, -6, 9,
            4, -2, 68, -66, -4, 67, -85, 18, -7, -10, 9, 0, 1, -18, 13, -12, -19, -2, 83, -87, 16, -14, -2, 9, -7,
            0, 51, 25, -36, 26, 4, -2, 18, -20, -2, 1, 20, -19, -2, -3, 10, -2, -8, 49, 25, -48, 12, 3, -20, 10,
            -14, 16, -3, 10, -2, -8, -4, -6, 4, 41, 25, -36, -19, 16, -14, -3, 10, -11, 13, -14, 4, -36, -38, -46,
            -1, 2, -4, 55, 25, -34, 18, -20, -2, 1, 56, 25, -35, 2, -5, 16, -21, -34, -15, 15, -16, 8, -8, -5, 10,
            -7, 0, -36, 16, -39, 5, -2, 14, -9, -36, 15, -22, -12, 7, 6, -46, -1, 2, -4, -18, -18, -2, 9, -6, 6,
            70, -87, 20, -19, -2, 83, -57, -22, 0, 45, -1, -1, -1, -1, -1, -1, 15, -1
    };

    /**
     * Used in the outer class only as an operand in decode argument expressions such as decodeKey
     * | 16. Changing it moves the start, seed or length of every one of those strings at once.
     */
    private static int decodeKey = 34;

    /**
     * Static nested, so it needs no XmlParser instance; Creative builds it from an element's text
     * and a flag attribute. All work happens in the constructor, which fills every field from one
     * JSON object and applies a default for each missing or JSON-null key. The getters then only
     * return those stored values.
     */
    public static class AdParamsParser {

        /**
         * Hides the outer table of the same name, so both decode in this class and the
         * encodedData[...] arguments in its constructor read this array rather than the outer one.
         */
        private static final byte[] encodedData = {
                41, 51, 72, 14, 0, 17, 10, -1, 29, -11, 24, 2, 21, -10, 22, 10, 4, 0, 22, 11, -8, 0, 17, 0, 22, 8,
                -1, 16, 37, -20, -3, 26, -3, 17, 0, 10, 0, 8, 9, 22, 8, -3, 22, -5, 20, -3, 20, 5, 17, -1, 8, 28, 3,
                43, -32, 19, 10, 11, -8, 23, 11, 26, 7, 1, 21, -13, 12, 15, -1, 8, 28, 3, 45, -35, 10, 3, 24, 0, 3,
                27, 10, -8, -50, -6, 10, 5, 65, 22, 14, 8, -1, 54, -28, -66, 5, 15, 4, 66, 6, 9, 42, -32, 6, 5, 23,
                6, -3, 24, -8, 26, -3, 3, -61, 1, 66, 13, 20, -15, 29, -4, 51, -20, 5, 11, 8, -3, -3, 10, 3, 24, 0,
                3, 59, -22, -8, 51, -20, 5, 11, 8, -3, 3, 15, -3, 10, -50, -3, 6, 62, -6, 7, 6, -7, 4, 18, 20, -56,
                -4, 66, -3, 10, 3, 24, 0, 3, 59, -22, -8
        };

        /**
         * Serves as a decode argument, directly or combined with a constant, in the adType,
         * closeRefreshTime and contentBar key lookups.
         */
        private static int decodeKey = 144;

        private String adType;

        private String adParams;
        /**
         * refreshTime, closeRefreshTime and clickRefreshTime each fall back to 45 when their key
         * is missing or JSON null.
         */
        private int refreshTime;
        private int closeRefreshTime;
        private int clickRefreshTime;
        private boolean sdkRedirect;
        private String videoPlayerBackground;
        private String closeIcon;
        private long delay;
        private int doubleClick;
        private long closeDelay;
        private boolean addClose;
        private int contentBar;
        private int tagTypeContentbar;
        private int tagTypeEndcard;
        /**
         * These initializers equal the defaults that the constructor applies again for absent
         * keys. The constructor assigns all three in every case, so changing a default means
         * changing it in both places.
         */
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private int enableIframe = 0;
        private String trackUrl;

        /**
         * Everything is parsed here. The constructor throws JSONException when the text, after the
         * optional substitutions, is not a JSON object, or when a present key holds a value that
         * its typed getter cannot convert.
         */
        public AdParamsParser(String data, boolean isEncoded) throws JSONException {
            // When the flag is true, five regex replacements run in a fixed order before parsing,
            // and each pattern and replacement comes from decode. Each replaceAll works on the
            // output of the one before it, so reordering them changes the result whenever a
            // replacement yields text that a later pattern matches. The first argument is a
            // regular expression, and in the second, backslash and dollar sign are special.
            if (isEncoded) {
                data = data.replaceAll(
                        decode(
                                encodedData[16],
                                encodedData[16],
                                encodedData[16] | 0x88),
                        decode(
                                encodedData[16],
                                encodedData[4],
                                encodedData[8])
                ).replaceAll(
                        decode(
                                encodedData[16],
                                encodedData[47],
                                encodedData[47] | 0x48),
                        decode(
                                encodedData[47],
                                encodedData[4],
                                encodedData[8])
                ).replaceAll(
                        decode(
                                encodedData[16],
                                encodedData[47],
                                88),
                        decode(
                                encodedData[4],
                                encodedData[4],
                                encodedData[154])
                ).replaceAll(
                        decode(
                                encodedData[16],
                                encodedData[52],
                                encodedData[52] | 0x68),
                        decode(
                                encodedData[31],
                                encodedData[4],
                                encodedData[4] | 0x22)
                ).replaceAll(
                        decode(
                                encodedData[16],
                                encodedData[52],
                                encodedData[52] | 0x94),
                        decode(
                                encodedData[51],
                                encodedData[4],
                                encodedData[4] | 0x22)
                );
            }
            // new JSONObject throws JSONException for text that is not a single JSON object,
            // including an empty string.
            JSONObject jsonObject = new JSONObject(data);
            // Every field below follows one pattern. isNull is true both for a missing key and for
            // JSON null, and the default is used in that case; otherwise the typed getter reads
            // the value and throws JSONException if it cannot convert it. Each key is decoded
            // twice with identical arguments, and intern makes both calls return the same String
            // instance.
            this.adType = jsonObject.isNull(
                    decode(
                            encodedData[148] + 1,
                            encodedData[47],
                            decodeKey + 2)
            ) ? null : jsonObject.getString(
                    decode(
                            encodedData[148] + 1,
                            encodedData[47],
                            decodeKey + 2)
            );
            this.refreshTime = jsonObject.isNull(
                    decode(
                            80,
                            encodedData[6],
                            34)
            ) ? 45 : jsonObject.getInt(
                    decode(
                            80,
                            encodedData[6],
                            34)
            );
            this.closeRefreshTime = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[11],
                            decodeKey)
            ) ? 45 : jsonObject.getInt(
                    decode(
                            encodedData[86],
                            encodedData[11],
                            decodeKey)
            );
            this.clickRefreshTime = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[52],
                            encodedData[8])
            ) ? 45 : jsonObject.getInt(
                    decode(
                            encodedData[86],
                            encodedData[52],
                            encodedData[8])
            );
            // Because of the ||, a missing or null key yields true without calling getBoolean.
            // Only a present false turns the flag off, and a value that getBoolean cannot read as
            // a boolean throws.
            this.sdkRedirect = jsonObject.isNull(
                    decode(
                            encodedData[2] - 1,
                            encodedData[3],
                            encodedData[11])
            ) || jsonObject.getBoolean(
                    decode(
                            encodedData[2] - 1,
                            encodedData[3],
                            encodedData[11])
            );
            // Defaults to 500 and is read with getLong, so the field is a long.
            this.delay = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[11],
                            encodedData[27])
            ) ? 500 : jsonObject.getLong(
                    decode(
                            encodedData[86],
                            encodedData[11],
                            encodedData[27])
            );
            this.doubleClick = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[52],
                            encodedData[7])
            ) ? 0 : jsonObject.getInt(
                    decode(
                            encodedData[86],
                            encodedData[52],
                            encodedData[7])
            );
            // The ternary binds looser than the multiplication, so * 1000L applies only to a
            // present value: a JSON value of 3 gives 3000, while a missing key gives 1000
            // unscaled. The long literal makes the product a long, so an int of 3000000 becomes
            // 3000000000 without int overflow.
            this.closeDelay = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[11],
                            -encodedData[54])
            ) ? 1000 : jsonObject.getInt(
                    decode(
                            encodedData[86],
                            encodedData[11],
                            -encodedData[54])
            ) * 1000L;
            // As with sdkRedirect, a missing or null key yields true, and only a present false
            // clears the flag.
            this.addClose = jsonObject.isNull(
                    decode(
                            encodedData[148] + 1,
                            encodedData[62],
                            93)
            ) || jsonObject.getBoolean(
                    decode(
                            encodedData[148] + 1,
                            encodedData[62],
                            93)
            );
            this.contentBar = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[38],
                            decodeKey | 0xa)
            ) ? 0 : jsonObject.getInt(
                    decode(
                            encodedData[86],
                            encodedData[38],
                            decodeKey | 0xa)
            );

            // String fields default to null rather than to an empty string. Callers of getAdtype,
            // getAdparams, getCicon, getVideoPlayerBG and getTrackUrl must therefore handle null.
            this.adParams = jsonObject.isNull(
                    decode(
                            encodedData[148] + 1,
                            encodedData[62],
                            100)
            ) ? null : jsonObject.getString(
                    decode(
                            encodedData[148] + 1,
                            encodedData[62],
                            100)
            );
            this.closeIcon = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[16],
                            136)
            ) ? null : jsonObject.getString(
                    decode(
                            encodedData[86],
                            encodedData[16],
                            136)
            );

            this.videoPlayerBackground = jsonObject.isNull(
                    decode(
                            84,
                            encodedData[98],
                            82)
            ) ? null : jsonObject.getString(
                    decode(
                            84,
                            encodedData[98],
                            82)
            );
            // tagTypeContentbar, tagTypeEndcard and enableIframe default to 0, while playerHeight
            // and contentBarHeight default to 180 and 50, matching their field initializers.
            this.tagTypeContentbar = jsonObject.isNull(
                    decode(
                            encodedData[2] - 1,
                            encodedData[3],
                            encodedData[3] | 0x31)
            ) ? 0 : jsonObject.getInt(
                    decode(
                            encodedData[2] - 1,
                            encodedData[3],
                            encodedData[3] | 0x31)
            );

            this.tagTypeEndcard = jsonObject.isNull(
                    decode(
                            encodedData[2] - 1,
                            encodedData[19],
                            encodedData[19] << 2)
            ) ? 0 : jsonObject.getInt(
                    decode(
                            encodedData[2] - 1,
                            encodedData[19],
                            encodedData[19] << 2)
            );

            this.playerHeight = jsonObject.isNull(
                    decode(
                            78,
                            encodedData[19],
                            110)
            ) ? 180 : jsonObject.getInt(
                    decode(
                            78,
                            encodedData[19],
                            110)
            );

            this.contentBarHeight = jsonObject.isNull(
                    decode(
                            encodedData[86],
                            encodedData[67],
                            121)
            ) ? 50 : jsonObject.getInt(
                    decode(
                            encodedData[86],
                            encodedData[67],
                            121)
            );

            this.enableIframe = jsonObject.isNull(
                    decode(
                            encodedData[97] + 1,
                            encodedData[19],
                            encodedData[154])
            ) ? 0 : jsonObject.getInt(
                    decode(
                            encodedData[97] + 1,
                            encodedData[19],
                            encodedData[154])
            );

            this.trackUrl = jsonObject.isNull(
                    decode(
                            82,
                            encodedData[25],
                            encodedData[91] + 1)
            ) ? null : jsonObject.getString(
                    decode(
                            82,
                            encodedData[25],
                            encodedData[91] + 1)
            );
        }

        public String getAdtype() {
            return adType;
        }

        public String getAdparams() {
            return adParams;
        }

        /**
         * True unless the JSON holds an explicit false under the decoded key.
         */
        public boolean isSdkRedirect() {
            return sdkRedirect;
        }

        public String getVideoPlayerBG() {
            return videoPlayerBackground;
        }

        public String getCicon() {
            return closeIcon;
        }

        public long getDelay() {
            return delay;
        }

        public int getRefreshTime() {
            return refreshTime;
        }


        public int getCloseRefreshTime() {
            return closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return clickRefreshTime;
        }

        public int getDoubleClick() {
            return doubleClick;
        }

        /**
         * Holds the JSON number multiplied by 1000, or 1000 when the key is absent.
         */
        public long getCloseDelay() {
            return closeDelay;
        }

        public boolean isAddClose() {
            return addClose;
        }

        public int getContentBar() {
            return contentBar;
        }


        public int getTagTypeContentbar() {
            return tagTypeContentbar;
        }

        public int getTagTypeEndcard() {
            return tagTypeEndcard;
        }

        public int getPlayerHeight() {
            return playerHeight;
        }

        public int getContentBarHeight() {
            return contentBarHeight;
        }

        public int getEnableIframe() {
            return enableIframe;
        }

        public String getTrackUrl() {
            return trackUrl;
        }

        // Builds a string from the encoded table: each next char is the previous one minus a table entry plus 9.
        private static String decode(int seed, int lastIndex, int start) {
            // The seed sets the first character, since value starts at seed + 34, and the result
            // has lastIndex + 1 characters. index is incremented before the exit test and before
            // the next read, so the first table entry used is encodedData[start + 5]. Each value
            // is narrowed to a byte, and new String(out, 0) turns byte b into char b & 0xff: a
            // running value of 200 is stored as -56 and comes back as char 200. A lastIndex of -1
            // gives an empty array, and the first store throws.
            int value = seed + 34;
            int index = start + 4;
            byte[] out = new byte[lastIndex + 1];
            int pos = 0;
            while (true) {
                out[pos] = (byte) value;
                index++;
                if (pos == lastIndex) {
                    // Returns right after the byte at lastIndex is written. Interning makes
                    // repeated decodes with the same arguments yield one shared instance.
                    return new String(out, 0).intern();
                }
                pos++;
                value = value - encodedData[index] + 9;
            }
        }
    }

    /**
     * Inner, non-static class, so it is created through an XmlParser instance; Creative creates it
     * when it meets the wrapper element that holds the icon. The constructor reads every attribute
     * from the icon's start tag, then walks the icon's children until the first END_TAG that
     * next() returns. It leaves the parser on that END_TAG for its caller.
     */
    public class IconParser {
        /**
         * Hides the outer table. decode and the encodedData[...] arguments in this class read this
         * array, while log still goes through the outer static log and therefore uses the outer
         * table for its prefix.
         */
        private static final byte[] encodedData = {
                94, 55, 72, -66, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 12, -65, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7,
                49, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 12, -72, 3, -4, 2, -1, -12, 58, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5,
                78, -73, 6, -12, 1, 11, -9, 3, 6, -8, 49, 26, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 45, 26, -15, 13, 4,
                -19, 11, -13, 17, 17, -37, 9, 11, 12, -80, -2, 3, 8, -11, 17, -12, 51, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8,
                2, -5, 7, -47, 13, 4, -19, 11, -13, 17, 69, -84, -5, 9, 11, 43, -44, 7, 1, 76, -53, -29, 6, 50, 26, 41, -31, -4, 10, -11, 11, -6,
                1, -26, -12, 1, 78, -78, 13, -12, 8, 43, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 45, 26, 3, -44, 17,
                -12, 8, 19, -19, -14, 4, -6, 3, 15, -2, 3, -4, 2, -1, -12, -12, 7, 1, -6, -19, -14, 4, -6, 3, 15, -2, 14, 5, -16, 12, -33, 19, -19,
                11, 6, 17, -19, -14, 4, -6, 3, 15, -2, -26, -12, 1, 78, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 46, 26, -26, -12, 1,
                43, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 52, 26, -2, 3,
                8, -11, 17, -12, 40, -31, -4, 10, -11, 11, -6, 1, -26, -12, 1, 43, -41, 3, 6, -8, -8, 6, -12, 1, 20, 26, -87, 14, 5, -16, 12, 46,
                26, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78, -84, 19, -6, 12, -79, 9, 0, -13, 14, -15, 58, 9, 0, -13, 14, -15, 12, -68,
                -17, 3, 17, -19, 11, -6, 1, 52, 12, -51, -33, 19, -19, 11, 6, 67, -82, 13, -14, 57, 26, 12, -88, 40, -31, -4, 10, -11, 11, -6,
                1, 52, 26, -17, 3, 17, -19, 11, -6, 1, -26, -12, 1, 78, -67, -9, 3, 6, -8, 49, 26, -26, -12, 1
        };
        /**
         * Serves in decode arguments, ORed with a constant or reduced by 5, for two attribute
         * names.
         */
        private static int decodeKey = 65;

        private String staticUrl;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;
        private int width;
        private int height;
        private String iconClickThrough;
        /**
         * Both tracking sets stay null until their first entry, so the getters return null rather
         * than an empty set when the icon has none. As HashSets they drop duplicate URLs and keep
         * no document order.
         */
        private Set<String> iconViewTracking;
        private Set<String> iconClickTracking;

        private String duration;
        private String offset;

        private String xPosition;
        private String yPosition;
        private String apiFramework;

        private String program;

        /**
         * Expects the parser on the START_TAG of the enclosing wrapper. nextTag steps to the first
         * child tag, and require checks its name, throwing XmlPullParserException for any other
         * tag. nextTag itself throws if non-whitespace text lies in between.
         */
        public IconParser(XmlPullParser xml) throws XmlPullParserException, IOException {
            log(decode(317, 36, encodedData[27]));
            xml.nextTag();

            xml.require(XmlPullParser.START_TAG, xmlNamespace, decode(398, -encodedData[148], encodedData[312]));

            // Integer.parseInt throws NumberFormatException when the attribute is missing (null)
            // or is not a plain integer, e.g. "120px". The exception leaves this constructor, and
            // Creative's catch then skips the icon. The other attributes are kept as raw strings
            // and may be null.
            this.width = Integer.parseInt(xml.getAttributeValue(xmlNamespace, decode(decodeKey | 148, encodedData[243], encodedData[59])));
            this.height = Integer.parseInt(xml.getAttributeValue(xmlNamespace, decode(decodeKey | 132, decodeKey - 5, -encodedData[10])));
            this.program = xml.getAttributeValue(xmlNamespace, decode(282, -encodedData[350], encodedData[13]));
            this.xPosition = xml.getAttributeValue(xmlNamespace, decode(288, encodedData[146], encodedData[199]));
            this.yPosition = xml.getAttributeValue(xmlNamespace, decode(148, decodeKey | 12, encodedData[199]));
            this.duration = xml.getAttributeValue(xmlNamespace, decode(380, 56, -encodedData[219]));
            this.apiFramework = xml.getAttributeValue(xmlNamespace, decode(-encodedData[148], -encodedData[147], encodedData[19]));
            this.offset = xml.getAttributeValue(xmlNamespace, decode(340, encodedData[366], -encodedData[10]));
            log(
                    decode(305, -encodedData[148], encodedData[69]) + this.width
                            + decode(encodedData[292], encodedData[339], encodedData[217]) + this.height
                            + decode(100, encodedData[339], encodedData[94]) + this.program
                            + decode(368, encodedData[339], encodedData[69]) + this.xPosition
                            + decode(decodeKey | 280, encodedData[339], encodedData[94]) + this.duration
                            + decode(encodedData[199], encodedData[339], encodedData[102]) + this.apiFramework
                            + decode(332, encodedData[339], encodedData[199]) + offset
            );
            // The loop ends at the first END_TAG that next() returns. Each handled child must
            // therefore be consumed through its own END_TAG, which readText and the nested loop
            // do, so that the END_TAG that ends the loop is the icon's own.
            while (xml.next() != XmlPullParser.END_TAG) {

                if (xml.getEventType() == XmlPullParser.START_TAG) {

                    String name = xml.getName();

                    log(decode(156, -encodedData[148], encodedData[94]) + name);

                    // For a self-closing child the parser reports a START_TAG followed by an
                    // END_TAG. nextTag moves onto that END_TAG, so the following next() goes past
                    // it instead of ending the loop on it.
                    if (xml.isEmptyElementTag()) {
                        log(decode(264, encodedData[52] - 1, encodedData[218]) + name);
                        xml.nextTag();
                        continue;
                    }

                    if (name.equals(decode(decodeKey | 152, encodedData[292] - 1, encodedData[155]))) {
                        // The attribute is read first because it belongs to this START_TAG, and
                        // readText leaves the parser on the END_TAG.
                        this.creativeType = xml.getAttributeValue(xmlNamespace, decode(encodedData[57], encodedData[1], encodedData[19]));
                        this.staticUrl = readText(xml);
                        log(decode(126, encodedData[122], encodedData[155]) + this.creativeType + decode(decodeKey | 290, encodedData[339], encodedData[155]) + this.staticUrl);
                    } else if (name.equals(decode(202, 28, encodedData[19]))) {
                        this.htmlUrl = readText(xml);
                        log(decode(139, 28, encodedData[217]) + this.htmlUrl);
                    } else if (name.equals(decode(184, -encodedData[148], encodedData[155]))) {
                        this.iframeUrl = readText(xml);
                    } else if (name.equals(decode(296, -encodedData[148], encodedData[217]))) {
                        // Reads the click children. A self-closing child is only logged and
                        // stepped over.
                        while (xml.next() != XmlPullParser.END_TAG) {

                            // Whitespace text and other non-tag events between children are
                            // skipped, so only START_TAGs reach the name checks.
                            if (xml.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }

                            String tagName = xml.getName();

                            log(decode(387, -encodedData[148], encodedData[19]) + tagName);

                            if (xml.isEmptyElementTag()) {
                                log(decode(encodedData[32], encodedData[52] - 1, encodedData[339]) + tagName);
                                xml.nextTag();
                                continue;
                            }
                            if (tagName.equals(decode(decodeKey | 184, -encodedData[148], encodedData[27]))) {
                                this.iconClickThrough = readText(xml);
                                log(decode(230, -encodedData[148], encodedData[9]) + this.iconClickThrough);
                            } else if (tagName.equals(decode(110, -encodedData[148], encodedData[18]))) {
                                String data = readText(xml);
                                if (this.iconClickTracking == null) {
                                    this.iconClickTracking = new HashSet<>();
                                }
                                this.iconClickTracking.add(data);
                                log(decode(166, -encodedData[148], encodedData[218]) + data);
                            }
                        }
                    } else if (name.equals(decode(encodedData[339], -encodedData[148], encodedData[27]))) {
                        // Each matching child adds one URL. Repeated elements accumulate in the
                        // set, and equal URLs count once.
                        String data = readText(xml);
                        if (this.iconViewTracking == null) {
                            this.iconViewTracking = new HashSet<>();
                        }
                        this.iconViewTracking.add(data);
                        log(decode(encodedData[2], -encodedData[148], encodedData[66]) + data);
                    }
                }
            }

        }

        public String getStaticUrl() {
            return staticUrl;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getIconClickThrough() {
            return iconClickThrough;
        }

        public Set<String> getIconViewTracking() {
            return iconViewTracking;
        }

        public Set<String> getIconClickTracking() {
            return iconClickTracking;
        }

        public String getDuration() {
            return duration;
        }

        public String getOffset() {
            return offset;
        }

        public String getxPosition() {
            return xPosition;
        }

        public String getyPosition() {
            return yPosition;
        }

        public String getApiFramework() {
            return apiFramework;
        }

        public String getProgram() {
            return program;
        }

        // Builds a string from the encoded table: each next char is the previous one minus a table entry.
        private static String decode(int start, int seed, int size) {
            // value starts at seed + 44, and the output has 24 - size characters, so a size of 20
            // gives 4 characters. The first entry read is encodedData[start + 4], because index is
            // used before it is incremented. A size of 24 makes an empty array and the first store
            // throws; a larger size throws NegativeArraySizeException.
            int value = seed + 44;
            int index = start + 4;
            byte[] out = new byte[24 - size];
            int last = out.length - 1;
            int pos = 0;
            while (true) {
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                value = value - encodedData[index];
                index++;
                pos++;
            }
        }
    }

    /**
     * Inner class that the XmlParser constructor builds for creative elements whose id attribute
     * equals one of two decoded values. It fills only what it finds, so the int fields stay 0 and
     * the others stay null when their elements are absent.
     */
    public class CompanionAdParser {

        /**
         * Hides the outer table, so decode and the index arguments in this class read this array.
         */
        private static final byte[] encodedData = {
                1, 8, -96, -36, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22, -12, 1, -8, 12, -3,
                44, 24, -39, -7, 8, 3, -3, 67, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15, -4, -10, 0,
                -7, 5, 69, -71, -19, 15, -11, -8, 68, -19, 15, -11, -8, 10, -74, 1, -6, 0, -3, -14, 56, 24, -42,
                -5, -6, -7, 87, -86, 17, -8, 69, -75, -7, 76, -69, -17, 11, 2, -21, 9, -15, 15, 41, 24, -46, 0,
                -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15,
                3, -8, -1, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, -46, 0, -5, 13, -15, 3, -8, -1, 76, -54, -32,
                15, -4, -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 56, 24, -20, 3, -18, 10, 44, 24, -46, 5, -1, 74,
                -55, -31, 4, 48, 24, -31, -14, 15, -14, 6, 67, -87, 1, 4, 48, 24, -32, 15, -4, -10, 0, -7, 5, -46,
                0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, 43, 24, -42, -5, -6,
                -7, 87, -86, 17, -8, 69, -75, -7, 76, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15, -4, -10,
                0, -7, 5, 43, 24, -32, 15, -4, -10, 0, -7, 5, 32, -51, 15, -11, -8, -1, 1, -46, 15, -14, 6, 17, -21,
                -16, 2, -8, 1, 13, -4, 1, -6, 0, -3, -14, -45, -10, 30, -19, -21, 2, 56, 24, -14, 5, -1, -8, -21,
                -16, 2, -8, 1, 13, -4, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22, -12, 1, -8,
                12, -3, -45, -10, 30, -19, -21, 2, 12, 3, -18, 10, 10, -53, -35, 17, -21, 9, 4, 65, -87, 1, 4, 48,
                24, 10, -87, 1, 4, 48, 24, -35, 17, -21, 9, 4, 15, -21, -16, 2, -8, 1, 13, -4, -17, 11, 2, -21, 9,
                -15, 15, 15, -39, 7, 9, 41, 24, -46, 0, -5, 13, -15, 3, -8, -1, 43, -37, -17, 13, -19, -3, 8, -7,
                5, 69, -69, -14, 0, -5, 13, -15, 3, -8, -1, 76, -67, -5
        };
        private static int decodeKey = 134;

        private String staticUrl;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;
        private int width;
        private int height;
        private String altText;
        private String companionClickThrough;
        private Set<String> trackingEvents;
        private Set<String> companionClickTracking;

        /**
         * Starts on the START_TAG of the creative element itself. nextTag moves into its first
         * child, which require checks by name, and the constructor finishes on that child's
         * END_TAG once all of the child's content has been consumed.
         */
        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decode(376, encodedData[44], encodedData[56]));
            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, xmlNamespace, decode(365, encodedData[130], encodedData[130] | 16));

            // Scans the children of the required element. Only one name is entered, and its own
            // children are read by the loop nested inside that branch.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    String name = parser.getName();
                    if (parser.isEmptyElementTag()) {
                        log(decode(encodedData[332], -encodedData[159], encodedData[25] + 1) + name);
                        parser.nextTag();
                        continue;
                    }

                    if (name.equals(decode(108, encodedData[15], encodedData[15] | 19))) {
                        // parseIntOrZero turns a missing or malformed size into 0 here, whereas in
                        // IconParser a bad size throws.
                        this.width = parseIntOrZero(parser.getAttributeValue(xmlNamespace, decode(316, encodedData[5], -encodedData[79])));
                        this.height = parseIntOrZero(parser.getAttributeValue(xmlNamespace, decode(266, encodedData[0], 60)));
                        log(decode(152, encodedData[85], encodedData[211]) + this.width + decode(encodedData[68], encodedData[49], encodedData[5]) + this.height);
                        // This loop stops on the matched element's END_TAG, after which the
                        // enclosing loop's next() moves on to that element's following siblings.
                        while (parser.next() != XmlPullParser.END_TAG) {

                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }

                            String tagName = parser.getName();

                            if (parser.isEmptyElementTag()) {
                                log(decode(encodedData[332], -encodedData[159], encodedData[25] + 1) + tagName);
                                parser.nextTag();
                                continue;
                            }
                            if (tagName.equals(decode(279, encodedData[130], encodedData[130] << 2))) {
                                this.htmlUrl = readText(parser);
                                log(decode(decodeKey | 24, encodedData[49], 28) + this.htmlUrl);
                            } else if (tagName.equals(decode(253, encodedData[87], encodedData[87] | 20))) {
                                this.iframeUrl = readText(parser);
                                log(decode(decodeKey | 33, encodedData[130], encodedData[278] - 1) + this.iframeUrl);
                            } else if (tagName.equals(decode(339, encodedData[87], -encodedData[26]))) {
                                this.staticUrl = readText(parser);
                                this.creativeType = parser.getAttributeValue(xmlNamespace, decode(116, encodedData[130], -encodedData[167]));
                                log(decode(352, encodedData[87], -encodedData[167]) + this.creativeType + decode(320, encodedData[87], encodedData[5]) + this.staticUrl);
                            } else if (tagName.equals(decode(310, encodedData[85], encodedData[17]))) {
                                this.altText = readText(parser);
                                log(decode(271, encodedData[15], encodedData[17]) + this.altText);
                            } else if (tagName.equals(decode(290, -encodedData[265], -encodedData[265] | 7))) {
                                this.companionClickThrough = readText(parser);
                                log(decode(encodedData[11], -encodedData[159], -encodedData[159] + 5) + this.companionClickThrough);
                            } else if (tagName.equals(decode(encodedData[74], encodedData[76], encodedData[76] | 6))) {
                                // Click-tracking URLs accumulate across repeated elements. The set
                                // is created on the first one and drops duplicate URLs.
                                String data = readText(parser);
                                if (this.companionClickTracking == null) {
                                    this.companionClickTracking = new HashSet<>();
                                }
                                this.companionClickTracking.add(data);
                                log(decode(185, -encodedData[52], -encodedData[52] + 4) + data);
                            } else if (tagName.equals(decode(240, encodedData[87], encodedData[12] - 1))) {
                                log(decode(encodedData[17], 27, 29));
                                // Walks the tracking children and ends on their parent's END_TAG,
                                // after which the loop above continues with the next sibling.
                                while (parser.next() != XmlPullParser.END_TAG) {

                                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                                        continue;
                                    }

                                    String trackingName = parser.getName();
                                    if (parser.isEmptyElementTag()) {
                                        log(decode(208, 28, 25) + trackingName);
                                        parser.nextTag();
                                        continue;
                                    }
                                    if (trackingName.equals(decode(178, encodedData[9], encodedData[12] - 1))) {
                                        if (this.trackingEvents == null) {
                                            this.trackingEvents = new HashSet<>();
                                        }
                                        // Only the text is stored. The attribute read here appears
                                        // only in the log line, so two tracking children with
                                        // different attributes but the same URL leave one set
                                        // entry.
                                        String tracking = parser.getAttributeValue(xmlNamespace, decode(52, encodedData[5], encodedData[5] | 57));
                                        String data = readText(parser);
                                        log(decode(127, encodedData[17], encodedData[17] + 2) + tracking + decode(333, encodedData[85], encodedData[5]) + data);
                                        this.trackingEvents.add(data);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getAltText() {
            return altText;
        }

        public String getCompanionClickThrough() {
            return companionClickThrough;
        }

        public Set<String> getTrackingEventMap() {
            return trackingEvents;
        }

        public Set<String> getCompanionClickTracking() {
            return companionClickTracking;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

        // Builds a string from the encoded table: each next char is the previous one minus a table entry minus 2.
        private static String decode(int start, int size, int seed) {
            // value starts at seed + 44, and the output has size + 5 characters, so a size of 0
            // gives 5. index is incremented before each read, so the first entry used is
            // encodedData[start + 5], and each step also subtracts 2. A size of -5 makes an empty
            // array, and the first store throws.
            int value = seed + 44;
            int index = start + 4;
            byte[] out = new byte[size + 5];
            int last = out.length - 1;
            int pos = 0;
            while (true) {
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                index++;
                value = value - encodedData[index] - 2;
                pos++;
            }
        }
    }

    /**
     * Inner class that the XmlParser constructor builds after stepping onto the START_TAG this
     * constructor requires. It reads the attribute stored as skipOffset, then walks the element's
     * children: the wrapper handed to IconParser, duration text, tracking events, the element
     * given to AdParamsParser, a click container and the container whose children fill mediaFiles.
     * It ends on the END_TAG of the required element.
     */
    public class Creative {

        /**
         * Hides the outer table, so decode and the index arguments in this class read this array.
         */
        private static final byte[] encodedData = {
                106, 115, 110, 51, -29, -5, 9, 4, -17, -12, 11, -1, 2, 12, -77, 4, -5, 44, -39, -11, 2, 17, -19, 15, 43, 26,
                12, -67, -12, 11, -1, 2, 41, 26, -47, 13, 4, -19, 11, -13, 17, 69, -46, -19, -12, 8, 43, 26, -19, 5, -1, -10,
                79, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 72, -85, 3, 6, 50, 26, -17, 17, -9, -6, -15, 7,
                35, -44, 17, -12, 8, -18, 8, -3, 7, 12, -72, 3, -4, 2, -1, -12, 58, 26, -40, -3, -4, -5, 89, -84, 19, -6,
                71, -73, -5, 78, -77, 8, 1, -5, 8, 39, 26, -24, 1, -5, 8, 65, -73, 5, 42, 26, -49, 3, 17, -19, 11, -6,
                1, 52, 26, 12, -83, 16, 2, -11, 11, -1, -10, 7, 43, 26, 12, -77, 12, -23, 54, -39, -11, 2, 17, -19, 15,
                43, 26, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78, -70, 5, -8, -3, 7, 1, 42, 26, -35, 20, -17,
                -17, 17, -12, 8, -15, 15, -13, -1, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -67, -15, 13, 4,
                -19, 11, -13, 17, 43, 26, 12, -65, -18, 3, 11, 2, -17, 84, -82, 17, -19, 11, -6, 53, 26, -1, -7, 3, -13,
                17, -13, -7, -19, 5, -1, -10, 79, -35, -50, 2, -1, 5, 2, 77, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8,
                2, -5, 7, 71, -41, 5, 10, 26, 12, -84, -5, 9, 11, 43, 26, 12, -23, 54, -39, -11, 2, 17, -19, 15, 4, -5,
                44, -39, -11, 2, 17, -19, 15, -19, 5, -1, -10, 44, -41, 3, 6, -8, -8, -40, -3, -4, -5, 89, -84, 19, -6,
                71, -73, -5, 78, -84, 2, 17, -2, -8, 2, -5, 7, 45, 26, -30, 17, -2, -8, 2, -5, 7, 12, -65, -15, 7, 35,
                -44, 17, -12, 8, -10, -8, 5, 7, 49, 26, 12, -51, -24, 2, -7, 80, -79, 9, 0, -13, 14, -15, 58, 26, -35,
                20, -17, -17, 17, -12, 8, -15, 15, -13, -1, 57, 26, 12, -87, 14, 5, -16, 12, 46, 26, -30, 17, -2, -8, 2,
                -5, 7, 34, -49, 17, -9, -6, 1, 12, -53, 3, 9, 15, 26, -17, -17, -1, 10, -5, 7, 71, -35, -47, 13, 4, -19,
                11, -13, 17, 69, -68, 3, -19, 19, -5, 9, 11, -30, 17, -2, -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 58, 26,
                3, -4, 2, -1, -12, -50, 2, -1, 5, 2, 42, -41, 3, 6, -8, 14, 5, -16, 12, -24, 1, -5, 8, 27, -35, -3, 7,
                11, 1, 39, -41, 11, -12, 11, -1, 1, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 12, -85, 3, 6, 50, 26,
                -24, 1, -5, 8, 27, -35, -3, 7, -14, 5, 12, -8, -5, -6, 19, -8, -5, 45, -50, 3, 11, 2, -17, 34, -15, -19, 11,
                -6, -26, -12, 1, -5, 16, 2, -11, 11, -1, -10, 7, -49, 3, 17, -19, 11, -6, 1, -19, 5, -1, -10, 79, -67,
                -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7, 71, -41, 5, 10, 26, -35, 17, -24, 2, -7, 15, -1, -10,
                7, 43, 26, 12, -88, 11, 1, 39, -41, 11, -12, 11, -1, 1, 42, 26, 8, 2, -7, 1, 9, 0, -13, 14, -15, -5, -5,
                10, 5, -1, 69, -84, 2, 17, -2, -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 70, -41, 3, 6, -8, 23, -20, -10,
                3, -6, 14, -1, 12, -68, -1, -7, 3, -13, 17, -13, -7, 63, 26, -7, -11, 2, 17, -19, 15, 12, -66, -7, -11,
                2, 17, -19, 15, 43, 26
        };
        /**
         * Referred to as Creative.decodeKey and reduced with & 63 or >>> 2 to give decode
         * arguments. With 86, these evaluate to 22 and 21.
         */
        private static int decodeKey = 86;

        /**
         * Keys are event attribute values; a missing attribute becomes the null key, which HashMap
         * accepts. Each value set collects the URLs for that event without duplicates.
         */
        private HashMap<String, Set<String>> trackingEventMap;
        /**
         * Both lists keep document order and duplicates. Each entry is a two-key map holding the
         * attribute read into id and the element text, keyed by the same decoded names that were
         * used to read them.
         */
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;
        /**
         * Keyed by each file's type attribute. A later file with the same type replaces the
         * earlier map, and a missing type becomes the null key.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;
        private AdParamsParser adParams;
        private IconParser iconParser;
        private String duration;
        private String videoClickThrough;
        private boolean adLinearSkipable;
        private String skipOffset;


        /**
         * Requires the parser to be on the element's START_TAG already, unlike IconParser and
         * CompanionAdParser, which step into their element themselves. Only failures in the icon
         * branch are caught; a JSONException from AdParamsParser or a parser error anywhere else
         * propagates to the caller.
         */
        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception, Throwable {
            log(decode(encodedData[10], -encodedData[96], 392));
            parser.require(XmlPullParser.START_TAG, xmlNamespace, decode(encodedData[25], encodedData[17], encodedData[350]));
            String attributeValue = parser.getAttributeValue(xmlNamespace, decode(Creative.decodeKey & 63, encodedData[49], 578));
            // An empty attribute counts as absent. adLinearSkipable becomes true only for a
            // non-empty value, and that exact string is kept as skipOffset.
            if (attributeValue != null && !attributeValue.isEmpty()) {
                this.adLinearSkipable = true;
                this.skipOffset = attributeValue;
                log(decode(encodedData[178], encodedData[178] | 35, 554) + this.adLinearSkipable + decode(encodedData[21], encodedData[243] - 1, 338) + this.skipOffset);
            } else {
                this.adLinearSkipable = false;
                log(decode(encodedData[178], encodedData[178] | 35, 554) + this.adLinearSkipable);
            }
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                log(decode(encodedData[21], encodedData[223], -encodedData[320]) + name);

                // A self-closing child is stepped over to its END_TAG, so it does not end the
                // loop.
                if (parser.isEmptyElementTag()) {
                    log(decode(encodedData[6], encodedData[3], 184) + name);
                    parser.nextTag();
                    continue;
                }

                if (name.equals(decode(encodedData[457], -encodedData[34], 512))) {
                    // This is the depth of the wrapper's START_TAG. In XmlPull an END_TAG reports
                    // the same depth as its START_TAG, so the icon element's END_TAG is at depth +
                    // 1.
                    int depth = parser.getDepth();
                    try {
                        this.iconParser = new IconParser(parser);
                    } catch (Exception ex) {
                        Logger.error(decode(encodedData[10], -encodedData[96], 153) + ex.getMessage());
                        // The rest of the failed icon is passed over, up to its END_TAG, where a
                        // parsed icon leaves the parser.
                        while (parser.getDepth() > depth + 1 || parser.getEventType() != XmlPullParser.END_TAG) {
                            // Stops at the first END_TAG at depth + 1 or shallower. With the
                            // wrapper at depth 3, the END_TAGs of the icon's children at depth 5
                            // are passed, and the icon's END_TAG at depth 4 ends the skip.
                            parser.next();
                        }
                    }
                    // Steps from the icon's END_TAG to the next tag, which is the wrapper's
                    // END_TAG when the icon is its only child. The loop's next() then continues
                    // after the wrapper.
                    parser.nextTag();
                } else if (name.equals(decode(-encodedData[115], encodedData[131], 523))) {
                    this.duration = readText(parser);
                    log(decode(Creative.decodeKey & 63, encodedData[131], 120) + this.duration);
                } else if (name.equals(decode(-encodedData[83], -encodedData[83] << 1, (-encodedData[83] << 1) | 337))) {
                    log(decode(encodedData[160], encodedData[23], 587));

                    // Walks the tracking children up to their container's END_TAG, stepping over
                    // self-closing ones as the outer loop does.
                    while (parser.next() != XmlPullParser.END_TAG) {

                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        String trackingName = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            log(decode(encodedData[6], encodedData[3], 294) + trackingName);
                            parser.nextTag();
                            continue;
                        }

                        if (trackingName.equals(decode(-encodedData[115], encodedData[78] + 1, (encodedData[78] + 1) | 280))) {
                            if (this.trackingEventMap == null) {
                                this.trackingEventMap = new HashMap<>();
                            }
                            String event = parser.getAttributeValue(xmlNamespace, decode(encodedData[457], encodedData[102], -encodedData[412]));
                            String data = readText(parser);
                            log(
                                    decode(encodedData[135], encodedData[78] + 1, 415) + event
                                            + decode(encodedData[25] - 1, encodedData[243] - 1, (encodedData[243] - 1) | 402)
                                            + data
                            );
                            Set<String> urls;
                            // Groups URLs by event. Two children with the same event attribute and
                            // different URLs end up as one key with a two-element set, and a URL
                            // repeated under one event is stored once.
                            if (this.trackingEventMap.containsKey(event)) {
                                urls =  this.trackingEventMap.get(event);
                            } else {
                                urls = new HashSet<>();
                                this.trackingEventMap.put(event, urls);
                            }
                            urls.add(data);
                        }
                    }
                } else if (name.equals(decode(encodedData[178], encodedData[178] | 35, 173))) {
                    // Boolean.parseBoolean is true only for "true" in any letter case. A missing
                    // attribute (null) or any other value gives false, and AdParamsParser then
                    // parses the text without substitutions.
                    boolean isEncoded = Boolean.parseBoolean(parser.getAttributeValue(xmlNamespace, decode(Creative.decodeKey & 63, encodedData[350], encodedData[350] | 457)));
                    String data = readText(parser);
                    // A JSONException from AdParamsParser is not caught here, so it aborts the
                    // Creative and the whole XmlParser constructor.
                    this.adParams = new AdParamsParser(data, isEncoded);
                    log(decode(-encodedData[83], -encodedData[83] | 37, 352) + data + decode(-encodedData[83], encodedData[243] - 1, 565) + isEncoded);
                } else if (name.equals(decode(Creative.decodeKey >>> 2, encodedData[384], 284))) {
                    // Walks the click container's children up to its END_TAG. Children matching
                    // neither tracking name nor the click-through name are entered without being
                    // handled.
                    while (parser.next() != XmlPullParser.END_TAG) {

                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }

                        String vastName = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            log(decode(encodedData[6], encodedData[3], 184) + vastName);
                            parser.nextTag();
                            continue;
                        }

                        if (vastName.equals(decode(encodedData[178], encodedData[223], 608))) {
                            this.videoClickThrough = readText(parser);
                            log(decode(encodedData[77], encodedData[384], encodedData[17]) + this.videoClickThrough);
                        } else if (vastName.equals(decode(encodedData[102], encodedData[223], 466))) {
                            // Each matching child becomes its own map, keyed by the decoded
                            // attribute name and the decoded element name, and is appended to the
                            // list, so both order and duplicates are kept.
                            HashMap<String, String> clickTracking = new HashMap<>();
                            String id = parser.getAttributeValue(xmlNamespace, decode(-encodedData[320], encodedData[23], 493));
                            String data = readText(parser);
                            clickTracking.put(decode(-encodedData[320], encodedData[23], 493), id);
                            clickTracking.put(decode(encodedData[102], encodedData[223], 466), data);
                            if (videoClickTracking == null) {
                                videoClickTracking = new ArrayList<>();
                            }

                            videoClickTracking.add(clickTracking);

                            log(
                                    decode(encodedData[77], encodedData[384], 530)
                                            + id
                                            + decode(encodedData[25] - 1, encodedData[243] - 1, (encodedData[243] - 1) | 402)
                                            + data
                            );
                        } else if (vastName.equals(decode(Creative.decodeKey>>>2, encodedData[223], 435))) {
                            // Same two-key layout as the entries above, keyed by this element's
                            // decoded name, and kept in a separate list.
                            HashMap<String, String> clickTracking = new HashMap<>();
                            String id = parser.getAttributeValue(xmlNamespace, decode(-encodedData[320], encodedData[23], 493));
                            String data = readText(parser);
                            clickTracking.put(decode(-encodedData[320], encodedData[23], 493), id);
                            clickTracking.put(decode(Creative.decodeKey>>>2, encodedData[223], 435), data);

                            if (videoCustomClickTracking == null) {
                                videoCustomClickTracking = new ArrayList<>();
                            }

                            videoCustomClickTracking.add(clickTracking);

                            log(
                                    decode(encodedData[350], encodedData[384], 228)
                                            + id
                                            + decode(encodedData[25] - 1, encodedData[243] - 1, (encodedData[243] - 1) | 402)
                                            + data
                            );
                        }
                    }
                } else if (name.equals(decode(Creative.decodeKey&63, encodedData[24], 484))) {
                    while (parser.next() != XmlPullParser.END_TAG) {

                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String mediaFileName = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            log(decode(encodedData[13], encodedData[3], 92) + mediaFileName);
                            parser.nextTag();
                            continue;
                        }

                        if (mediaFileName.equals(decode(encodedData[474], encodedData[24], 449))) {

                            // Attributes are read before readText because they belong to the
                            // START_TAG and readText leaves the parser on the END_TAG. Numeric
                            // attributes fall back to 0 through parseIntOrZero, and boolean ones
                            // to false through Boolean.parseBoolean.
                            String id = parser.getAttributeValue(xmlNamespace, decode(-encodedData[320], encodedData[23], 493));
                            String delivery = parser.getAttributeValue(xmlNamespace, decode(-encodedData[115], encodedData[178], encodedData[178] | 201));
                            String type = parser.getAttributeValue(xmlNamespace, decode(encodedData[457] + 1, encodedData[7], encodedData[7] | 408));
                            int width = parseIntOrZero(parser.getAttributeValue(xmlNamespace, decode(encodedData[25] - 1, (encodedData[25] - 1) - 3, ((encodedData[25] - 1) - 3) | 608)));
                            int height = parseIntOrZero(parser.getAttributeValue(xmlNamespace, decode(encodedData[457], encodedData[110], encodedData[110] | 444)));
                            int bitrate = parseIntOrZero(parser.getAttributeValue(xmlNamespace, decode(encodedData[25], encodedData[135], 430)));
                            boolean mayiframe = Boolean.parseBoolean(parser.getAttributeValue(xmlNamespace, decode(-encodedData[115], encodedData[49], 516)));
                            boolean cacheable = Boolean.parseBoolean(parser.getAttributeValue(xmlNamespace, decode(encodedData[35], encodedData[10], 494)));
                            String apiFramework = parser.getAttributeValue(xmlNamespace, decode(encodedData[178], encodedData[474], encodedData[66]));
                            String scalable = parser.getAttributeValue(xmlNamespace, decode(encodedData[457], Creative.decodeKey >>> 2, encodedData[49]));
                            int minimumBitrate = parseIntOrZero(parser.getAttributeValue(xmlNamespace, decode(Creative.decodeKey & 63, encodedData[10], 266)));
                            int maximumBitrate = parseIntOrZero(parser.getAttributeValue(xmlNamespace, decode(Creative.decodeKey & 63, encodedData[10], 275)));
                            String data = readText(parser);
                            log(
                                    decode(Creative.decodeKey & 63, encodedData[24], encodedData[24] | 68) + id
                                            + decode(encodedData[178], encodedData[243] - 1, 619) + delivery
                                            + decode(-encodedData[115], encodedData[243] - 1, 259) + type
                                            + decode(Creative.decodeKey >>> 2, encodedData[243] - 1, (encodedData[243] - 1) | 560) + width
                                            + decode(encodedData[474], encodedData[243] - 1, (encodedData[243] - 1) | 289) + height
                                            + decode(Creative.decodeKey & 63, encodedData[243] - 1, -encodedData[134]) + bitrate
                                            + decode(encodedData[178], encodedData[243] - 1, 129) + mayiframe
                                            + decode(encodedData[135], encodedData[243] - 1, (encodedData[243] - 1) | 130) + cacheable
                                            + decode(encodedData[135], encodedData[243] - 1, 323) + apiFramework
                                            + decode(encodedData[474], encodedData[243] - 1, Creative.decodeKey & 63) + scalable
                                            + decode(-encodedData[83], encodedData[243] - 1, 140) + minimumBitrate
                                            + decode(-encodedData[83], encodedData[243] - 1, encodedData[6]) + maximumBitrate
                                            + decode(encodedData[25] - 1, (encodedData[243] - 1), 386) + data
                            );

                            // The details map reuses each attribute's decoded name as its key and
                            // the element's decoded name for the text. Values are boxed Integer
                            // and Boolean objects or Strings, so readers must cast according to
                            // the key.
                            HashMap<String, Object> details = new HashMap<>();
                            details.put(decode(-encodedData[320], encodedData[23], 493), id);
                            details.put(decode(-encodedData[115], encodedData[178], encodedData[178] | 201), delivery);
                            details.put(decode(encodedData[457] + 1, encodedData[7], encodedData[7] | 408), type);
                            details.put(decode(encodedData[25] - 1, (encodedData[25] - 1) - 3, ((encodedData[25] - 1) - 3) | 608), width);
                            details.put(decode(encodedData[457], encodedData[110], encodedData[110] | 444), height);
                            details.put(decode(encodedData[25], encodedData[135], 430), bitrate);
                            details.put(decode(-encodedData[115], encodedData[49], 516), mayiframe);
                            details.put(decode(encodedData[35], encodedData[10], 494), cacheable);
                            details.put(decode(encodedData[178], encodedData[474], encodedData[66]), apiFramework);
                            details.put(decode(encodedData[457],Creative.decodeKey >>> 2, encodedData[49]), scalable);
                            details.put(decode(Creative.decodeKey& 63, encodedData[10], 266), minimumBitrate);
                            details.put(decode(Creative.decodeKey& 63, encodedData[10], 275), maximumBitrate);
                            details.put(decode(encodedData[474], encodedData[24], 449), data);

                            if (mediaFiles == null) {
                                mediaFiles = new HashMap<>();
                            }
                            // Keyed by type, so two files sharing a type leave only the later
                            // file's details.
                            mediaFiles.put(type, details);
                        }
                    }
                }
            }
        }

        public boolean isAdLinearSkipable() {
            return this.adLinearSkipable;
        }

        public String getSkipOffSet() {
            return this.skipOffset;
        }

        /**
         * Returns the enclosing XmlParser's adId, which is read from the ad element before any
         * creative is parsed. Every Creative of one parser therefore reports the same value.
         */
        public String getId() {
            return adId;
        }

        public IconParser getIconParser() {
            return this.iconParser;
        }

        public String getDuration() {
            return this.duration;
        }

        /**
         * Null when no matching tracking element appeared.
         */
        public HashMap<String, Set<String>> getTrackingEventMap() {
            return this.trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return this.adParams;
        }

        public String getVideoClickThrough() {
            return this.videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return this.videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return this.videoCustomClickTracking;
        }

        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return this.mediaFiles;
        }

        // Builds a string from the encoded table: each next char is the previous one minus a table entry.
        private static String decode(int size, int seed, int start) {
            // value starts at 120 - seed, and the output has 32 - size characters, so a size of 28
            // gives 4. The first entry read is encodedData[start + 4]. A size of 32 makes an empty
            // array and the first store throws; a size above 32 throws NegativeArraySizeException.
            int value = 120 - seed;
            int index = start + 4;
            byte[] out = new byte[32 - size];
            int last = out.length - 1;
            int pos = 0;
            while (true) {
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                value = value - encodedData[index];
                index++;
                pos++;
            }
        }
    }

    /**
     * Passed as the namespace to every require and getAttributeValue call. With null, require
     * checks only the event type and the name.
     */
    private static String xmlNamespace = null;

    private String adTitle;
    private String description;

    private List<HashMap<String, String>> extensions;

    private String vastVersion;
    private String adSystemVersion;
    private String adSystem;
    private String adId;
    private String impressionUrl;
    private String clickThrough;
    private String errorUrl;
    private HashMap<String, String> rawAttributes;
    /**
     * Values are CompanionAdParser or Creative objects stored under decoded keys. A later creative
     * with the same key replaces the earlier one.
     */
    private HashMap<String, Object> companionAds;

    /**
     * Prefixes every message with one decoded string from the outer table and passes it to
     * Logger.log. The nested classes call this same method, so their log lines carry that prefix
     * too.
     */
    private static void log(CharSequence charSequence) {
        Logger.log(decode(-encodedData[133], 263, (encodedData[161]) - 1) + charSequence);
    }

    /**
     * Does all of the parsing; getters reflect only what was read before the constructor returned.
     * It throws VastException for the error child and InvalidVastXML for an unexpected first
     * child, and it lets XmlPullParserException, IOException and JSONException from deeper levels
     * pass through.
     */
    public XmlParser(StringReader xml) throws VastException, InvalidVastXML, XmlPullParserException, Exception, Throwable {
        Logger.log(decode(-encodedData[31], encodedData[76], 33 | encodedData[76]));
        this.companionAds = new HashMap<>();
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        // Namespace awareness is set on the factory before newPullParser, because it applies to
        // the parsers the factory creates afterwards. One further feature, named by decode, is
        // then switched off on the parser itself.
        parserFactory.setNamespaceAware(true);
        XmlPullParser xmlParser = parserFactory.newPullParser();
        xmlParser.setFeature(decode(encodedData[67], encodedData[67] | 192, encodedData[76]), false);
        // setInput only attaches the reader. The first nextTag starts reading and must land on the
        // root START_TAG, whose name require then checks.
        xmlParser.setInput(xml);
        xmlParser.nextTag();
        xmlParser.require(XmlPullParser.START_TAG, xmlNamespace, decode(-encodedData[133], (encodedData[130] - 1), encodedData[0]));
        vastVersion = xmlParser.getAttributeValue(xmlNamespace, decode(encodedData[76], encodedData[76] | 251, encodedData[77]));
        Logger.log(decode(-encodedData[133], -encodedData[133] | 71, encodedData[46]) + vastVersion);
        // Moves to the first child element; non-whitespace text before it makes nextTag throw.
        xmlParser.nextTag();
        String name = xmlParser.getName();
        // These decode arguments are identical to those that match impression children below, so
        // both comparisons use one string.
        if (name.equals(decode(encodedData[289], encodedData[26], encodedData[161]))) {
            // Read before readText, while the parser is still on the START_TAG. VastException
            // parses it as an int, so a missing or non-numeric value gives code 0.
            String errorCode = xmlParser.getAttributeValue(xmlNamespace, decode(encodedData[7], -encodedData[70], encodedData[161] - 1));
            String errorMessage = readText(xmlParser);
            log(decode(-encodedData[215], -encodedData[65], decodeKey | 16) + errorCode + decode(-encodedData[153], encodedData[156], (encodedData[156]) + 4) + errorMessage);
            throw new VastException(errorMessage, errorCode);
        } else if (name.equals(decode(encodedData[161], decodeKey | 13, encodedData[330]))) {
            log(decode(encodedData[379], 121, encodedData[379]));
            // Set here, before any creative is parsed, which Creative.getId relies on.
            adId = xmlParser.getAttributeValue(xmlNamespace, decode(encodedData[55], -encodedData[291], encodedData[330]));
            // Walks the children of the ad element. Known elements are consumed by readText or by
            // the sub-parsers; any other element is entered, and the end tag of one that holds
            // only text is passed over, so the first other END_TAG ends the loop.
            boolean otherEntered = false;
            int event;
            // The condition reads the flag as the previous pass left it. For <X>t</X> with X
            // unknown: the START_TAG sets the flag, the TEXT keeps it, and the END_TAG enters the
            // body, clears the flag and is skipped. The next END_TAG with the flag clear, normally
            // the ad element's own, ends the loop.
            while ((event = xmlParser.next()) != XmlPullParser.END_TAG || otherEntered) {
                if (event != XmlPullParser.START_TAG) {
                    otherEntered &= event != XmlPullParser.END_TAG;
                    continue;
                }
                // Any START_TAG clears the flag first. It is set again only in the last branch,
                // for a non-empty element that matches none of the known names.
                otherEntered = false;
                String childName = xmlParser.getName();
                if (xmlParser.isEmptyElementTag()) {
                    // The self-closing child is stepped onto its END_TAG so that the next() in the
                    // loop condition moves past it.
                    log(decode(encodedData[289], 326, decodeKey | 13) + childName);
                    xmlParser.nextTag();
                } else {
                    if (childName.equals(decode(encodedData[289], encodedData[26], encodedData[161]))) {
                        impressionUrl = readText(xmlParser);
                        log(decode(encodedData[161], 335, -encodedData[291]) + impressionUrl);
                    } else if (childName.equals(decode(encodedData[161], encodedData[149], decodeKey | 16))) {
                        // Read under the same decoded name as the root's version attribute, before
                        // readText leaves the START_TAG.
                        adSystemVersion = xmlParser.getAttributeValue(xmlNamespace, decode(encodedData[76], encodedData[76] | 251, encodedData[77]));
                        adSystem = readText(xmlParser);
                        log(decode(encodedData[161], 301, encodedData[99]) + adSystemVersion + decode(-encodedData[164], -encodedData[164] | 272, decodeKey | 16) + adSystem);
                    } else if (childName.equals(decode(encodedData[161], encodedData[12], encodedData[77]))) {
                        adTitle = readText(xmlParser);
                        log(decode(encodedData[161], decodeKey | 321, -encodedData[291]) + adTitle);
                    } else if (childName.equals(decode(decodeKey | 16, -encodedData[242], decodeKey | 13))) {

                        errorUrl = readText(xmlParser);

                        log(decode(decodeKey | 16, (decodeKey | 16) | 76, ((decodeKey | 16) | 76) & 181) + errorUrl);
                    } else if (childName.equals(decode(encodedData[161], -encodedData[131], -encodedData[291]))) {
                        clickThrough = readText(xmlParser);

                        log(decode(encodedData[161], 316, encodedData[16]) + clickThrough);

                    } else if (childName.equals(decode(-encodedData[215], -encodedData[133], (-encodedData[133]) | 20))) {
                        description = readText(xmlParser);
                        log(decode(-encodedData[215], 149, encodedData[156]) + description);
                    } else if (childName.equals(decode(-encodedData[31], 132, encodedData[77]))) {
                        // A new map replaces the old one each time this element appears, so only
                        // the last such element's attributes and text remain.
                        rawAttributes = new HashMap<>();
                        String dataCoding = xmlParser.getAttributeValue(xmlNamespace, decode(encodedData[74], encodedData[241], encodedData[161]));
                        String compression = xmlParser.getAttributeValue(xmlNamespace, decode(-encodedData[49], 258, decodeKey | 16));
                        String data = readText(xmlParser);
                        rawAttributes.put(decode(encodedData[74], encodedData[241], encodedData[161]), dataCoding);
                        rawAttributes.put(decode(-encodedData[49], 258, decodeKey | 16), compression);
                        rawAttributes.put(decode(-encodedData[31], 132, encodedData[77]), data);
                        log(decode(encodedData[74], -encodedData[19], encodedData[77]) + dataCoding + decode(-encodedData[164], 138, encodedData[77]) + compression + decode(-encodedData[164], 285, encodedData[289]) + data);
                    } else if (childName.equals(decode(encodedData[379], decodeKey | 196, -encodedData[291]))) {

                        // Extensions accumulate in document order, one map per element, and the
                        // list stays null when there are none.
                        if (extensions == null) {
                            extensions = new ArrayList<>();
                        }

                        HashMap<String, String> extensionAttributes = new HashMap<>();

                        // Read under the same decoded attribute name as adId on the ad element.
                        String type = xmlParser.getAttributeValue(xmlNamespace, decode(encodedData[55], -encodedData[291], encodedData[330]));
                        String data = readText(xmlParser);

                        extensionAttributes.put(decode(encodedData[55], -encodedData[291], encodedData[330]), type);
                        extensionAttributes.put(decode(encodedData[379], decodeKey | 196, -encodedData[291]), data);
                        extensions.add(extensionAttributes);

                        log(decode(encodedData[379], 277, decodeKey |9) + type + decode(-encodedData[164], 212, encodedData[77]) + data);

                    } else if (childName.equals(decode(encodedData[77], encodedData[196] + 1, decodeKey | 16))) {
                        // The id attribute chooses how the creative element is parsed; null falls
                        // through to the last branch.
                        String creativeId = xmlParser.getAttributeValue(xmlNamespace, decode(encodedData[161], 90, encodedData[0]));
                        log(decode(-encodedData[219], (decodeKey | 28), ((decodeKey | 28) & 245)) + creativeId);
                        if (companionAds == null) {
                            companionAds = new HashMap<>();
                        }
                        // Two decoded id values send the creative element to CompanionAdParser,
                        // which steps into its child by itself. The nextTag after it moves from
                        // that child's END_TAG to the next tag, normally the creative's END_TAG.
                        if (creativeId != null && creativeId.equals(decode(encodedData[149], encodedData[2], encodedData[77]))) {
                            companionAds.put(decode(encodedData[149], encodedData[2], encodedData[77]), new CompanionAdParser(xmlParser));
                            xmlParser.nextTag();
                        } else if (creativeId != null && creativeId.equals(decode(-encodedData[49], 221, -encodedData[291]))) {
                            companionAds.put(decode(-encodedData[49], 221, -encodedData[291]), new CompanionAdParser(xmlParser));
                            xmlParser.nextTag();
                        } else {
                            // Any other id, including a missing one, gets a nextTag first, because
                            // Creative requires the parser to be on its START_TAG already. Nothing
                            // is stored for a creative whose first child has another name.
                            xmlParser.nextTag();
                            if ((name = xmlParser.getName()) != null && name.equals(decode(encodedData[16], 360, (encodedData[161]) - 1))) {
                                // All such creatives share one decoded key, so when there are
                                // several, only the last parsed one remains in companionAds.
                                companionAds.put(decode(encodedData[76], (encodedData[76]) | 339, encodedData[161]), new Creative(xmlParser));
                                xmlParser.nextTag();
                            }
                        }
                    } else {
                        otherEntered = true;
                    }
                }
            }
        } else {
            // Raised when the first child under the root matches neither expected name.
            throw new InvalidVastXML(decode(encodedData[379], 245, encodedData[16]));
        }
    }

    /**
     * nextText must be called on a START_TAG. It returns the element's text, or an empty string
     * for an element with no content, and leaves the parser on the END_TAG; it throws if the
     * element contains child elements. The check after it therefore normally has no effect, and
     * the lock only serializes readText calls that share the same parser object.
     */
    private static String readText(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        String decodedString;
        synchronized (xmlParser) {
            decodedString = xmlParser.nextText();
            if (xmlParser.getEventType() != XmlPullParser.END_TAG) {
                xmlParser.nextTag();
            }
        }
        return decodedString;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input: "42" gives 42, "42px" gives 0,
     * and "3000000000" overflows int and gives 0. parseInt signals all of these with
     * NumberFormatException, and the broader catch maps any other exception to 0 as well.
     */
    private static int parseIntOrZero(String integer) {

        try {
            return Integer.parseInt(integer);
        } catch (NumberFormatException e) {
            return 0;
        } catch (Exception e) {
            return 0;
        }

    }

    public final String getAdTitle() {
        return adTitle;
    }

    /**
     * Null when no extension element appeared.
     */
    public final List<HashMap<String, String>> getExtensions() {
        return extensions;
    }

    public final String getErrorUrl() {
        return errorUrl;
    }

    public final String getClickThrough() {
        return clickThrough;
    }

    public final String getImpressionUrl() {
        return impressionUrl;
    }

    /**
     * Non-null after construction, because the constructor creates this map before reading the
     * document, even when no creative matches.
     */
    public final HashMap<String, Object> getCompanionAds() {
        return companionAds;
    }

    /**
     * Extends IOException, so callers that catch IOException receive it together with reader and
     * parser I/O errors.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(String message) {
            super(message);
        }
    }

    /**
     * Carries the error child's text as the message and its attribute as an int code.
     */
    public static class VastException extends IOException {

        private int code;

        public VastException(String errorMessage, String code) {
            super(errorMessage);
            try {
                this.code = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                // a missing or non-numeric code leaves it at 0
            }
        }

        public int getCode() {
            return code;
        }
    }

    // Builds a string from the encoded table: each next char is the previous one minus a table entry minus 1.
    private static String decode(int seed, int start, int size) {
        // value starts at 118 - seed, and the output has 58 - size characters, so a size of 50
        // gives 8. Reading starts at encodedData[364 - start], so a larger start reaches an
        // earlier entry, and a start above 364 throws once the first entry is read. Here pos is
        // incremented as the byte is stored, and the loop ends when pos equals the array length. A
        // size of 58 makes an empty array, and the first store throws.
        int value = 118 - seed;
        int index = 364 - start;
        byte[] out = new byte[58 - size];
        int pos = 0;
        while (true) {
            out[pos++] = (byte) value;
            if (pos == out.length) {
                return new String(out, 0).intern();
            }
            value = value - encodedData[index] - 1;
            index++;
        }
    }
}
