package com.ralrelio.sdk;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class Main$2 implements HttpTaskCallback {
    final AdConfig.AdType adType;
    final Main main;
    private static final byte[] encodedBytes;
    private static int seedOffset;

    Main$2(Main main, AdConfig.AdType adType) {
        this.main = main;
        this.adType = adType;
    }

    // Builds the ad request for the configured ad type and starts it on a background thread
    public final void launchNewHttpTask() {
        try {
            // Loads the URL set before Url.buildUrl is used below.
            Url.loadUrls(AdControllerBase.context);

            // Runs before the request is built, so the next call time is recorded even when
            // building or sending fails.
            AdControllerBase.setNextAdCallTime(AdControllerBase.context);

            String s1xml="";
            switch (adType) {
                case smartwall:
                    // Each branch pairs a Url.UrlKey with its own string from decodeString; the
                    // default branch reuses the smartwall pair.
                    s1xml = Url.buildUrl(Url.UrlKey.smartwall, decodeString(0x154, encodedBytes[71], -encodedBytes[21]));
                    break;
                case overlay:
                    s1xml = Url.buildUrl(Url.UrlKey.ol, decodeString(0x87, encodedBytes[339], -encodedBytes[21]));
                    break;
                case appwall:
                    s1xml = Url.buildUrl(Url.UrlKey.appwall, decodeString(seedOffset | 0x9a, -encodedBytes[151], -encodedBytes[21]));
                    break;
                case landing_page:
                    s1xml = Url.buildUrl(Url.UrlKey.lp, decodeString(encodedBytes[54] + 0x1, encodedBytes[74], -encodedBytes[21]));
                    break;
                case interstitial:
                    s1xml = Url.buildUrl(Url.UrlKey.rmi, decodeString(0x107, encodedBytes[74], -encodedBytes[21]));
                    break;
                case video:
                    // Video skips the POST below entirely and returns after starting its own task.
                    main.setNextVideoAdCall();
                    VastAdTask videoTask = new VastAdTask(AdControllerBase.context, main, Main.messageHandler);
                    videoTask.launchNewHttpTask();
                    return;
                default:
                    // Reports an error but still sends a smartwall request.
                    Main.messageHandler.onAdError((new StringBuilder()).append("Invalid AdType, setting to default: ").append(AdConfig.AdType.smartwall).toString());
                    s1xml = Url.buildUrl(Url.UrlKey.smartwall, decodeString(0x154, encodedBytes[71], -encodedBytes[21]));
                    break;
            }
            ArrayList listParams = new ArrayList();
            listParams.add(new BasicNameValuePair(decodeString(0x111, seedOffset | 0x19, encodedBytes[29]), decodeString(0xcc, seedOffset | 0x1a, encodedBytes[149] - 1)));
            // StringBuilder.append turns a null result into the text "null".
            listParams.add(new BasicNameValuePair("supports", (new StringBuilder()).append(HttpConfig.buildDeviceCapabilities(AdControllerBase.context)).toString()));
            listParams.add(new BasicNameValuePair("placement_type", "fullpage"));
            // The cache parameter is always sent, as "1" or "0".
            if(AdConfig.isCachingEnabled()){
                listParams.add(new BasicNameValuePair("cache", "1"));
            }
            else {
                listParams.add(new BasicNameValuePair("cache", "0"));
            }
                // Sent only in test mode; otherwise the parameter is absent.
                if (AdConfig.isTestMode()) {
                listParams.add(new BasicNameValuePair("sdk_test", "1"));
            }

            // Passes this object as the callback, so the response arrives in onTaskComplete.
            HttpPostTask updateRunnable = new HttpPostTask(AdControllerBase.context, this, listParams, s1xml, 0L, true);
            new Thread(updateRunnable,"SmartWall").start();
            return;
        } catch (Exception e) {
            Logger.logErrorWithThrowable((new StringBuilder()).append("Error while calling ").append(adType).toString(), e);
            Main.messageHandler.onAdError(e.getMessage());
            return;
        }
    }

    public final void onTaskComplete(Object param) {
        //param is json string
        final String json = (String) param;
        Logger.logInfo((new StringBuilder()).append(adType).append(" json: ").append(json).toString());
        try {
            if (json == null) {
                Main.messageHandler.noAdListener();
                return;
            }
            // VAST XML is recognised by substring before JSON parsing, which it would not survive.
            if (json.contains("<VAST")) {
                if (AdConfig.isCachingEnabled()) {
                    VastAdTask videoAdTask = new VastAdTask(AdControllerBase.context, main, Main.messageHandler);
                    videoAdTask.parseVastXml(json, true);
                    return;
                } else {
                    main.parseAdJson(json);
                    return;
                }
            }
            final JSONObject jsonAdObject = new JSONObject(json);

            // Missing or null fields fall back to 0 or "", which then fail the check below.
            final int statusCode = jsonAdObject.isNull(decodeString(0xc3, 0x42, encodedBytes[339])) ? 0 : jsonAdObject.getInt(decodeString(0xc3, 0x42, encodedBytes[339]));
            final String message = jsonAdObject.isNull(decodeString(encodedBytes[339], encodedBytes[339] | 0x41, encodedBytes[248])) ? "" : jsonAdObject.getString(decodeString(encodedBytes[339], encodedBytes[339] | 0x41, encodedBytes[248]));
            String data = jsonAdObject.isNull(decodeString(encodedBytes[20], encodedBytes[13]-0x1, -encodedBytes[21])) ? "" : jsonAdObject.getString(decodeString(encodedBytes[20], encodedBytes[13]-0x1, -encodedBytes[21]));

            // Success needs status 200, message "Success" in any case, and non-empty data.
            if (statusCode != 200 || !message.equalsIgnoreCase("Success") || data.equals("")) {
                Main.messageHandler.onAdRequestFailed(statusCode, message);
                return;
            }
            // Cached types are not parsed now; only smartwall also sets its flag.
            if (AdConfig.isCachingEnabled()) {
                main.saveJson(adType, json);
                Main.messageHandler.onAdCached(adType);
                if (adType == AdConfig.AdType.smartwall){
                    main.setSmartWallAd(true);
                    return;
                }
            } else {
                main.parseAdJson(json);
            }

        } catch (Exception e) {
            // Parse errors end here and reach the listener as an ad error.
            Logger.logErrorWithThrowable("Error: ", e);
            Main.messageHandler.onAdError(e.getMessage());
            return;
        }
    }

    /**
     * Builds a string of 72 - padding chars, so padding must stay below 72; padding 0x42 gives 6
     * chars. The first byte is 115 - seed, and each next byte is the previous byte minus the table
     * entry at the next index after 343 - key, plus 3.
     */
    private static String decodeString(int key,int padding,int seed){
        int targetIndex = 343-key;
        byte[] tempKey = encodedBytes;
        int keyGeneratorIndex = 115-seed;
        int counter=0;
        int key1Int = 0;
        byte[] returnKey = new byte[72-padding];
        int keyByte = 0x0;
        int keyByteInt = 0x0;
        int doneKeyGeneration;
        if(tempKey == null){
            keyByte = keyGeneratorIndex;
            keyByteInt = targetIndex;
            doneKeyGeneration = 0;
        }
        else{
            doneKeyGeneration = 1;
        }
        while(true){
            if(doneKeyGeneration != 0){
                returnKey[counter] = (byte)keyGeneratorIndex;
                counter += 1;
                targetIndex += 1;
                if(counter == returnKey.length){
                    // Uses hibyte 0, so each char is its byte taken as 0 to 255.
                    return new String(returnKey,key1Int).intern();
                }
                keyByte = keyGeneratorIndex;
                keyByteInt = tempKey[targetIndex];
                doneKeyGeneration = 0;
                continue;
            }
            keyGeneratorIndex = keyByte - keyByteInt + 0x3;
            doneKeyGeneration = 1;
        }
    }

    static {
                /* encoded byte keys */
        encodedBytes = new byte[] {43, -37, -80, -8, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 29, 10, -50, 31, 43, -33, 41, -46, 13, 37, 8, -39, 5, 17, -45, 25, 32, -34, 63, -46, 13, 20, -42, 29, 5, 8, -37, 49, -31, 47, -42, 15, 37, 7, 3, 4, -10, 3, 12, -10, 22, -18, -2, 12, 14, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 13, 17, -27, 10, 13, 9, -34, 23, 13, 17, -27, 10, 13, 8, -19, 17, 22, -4, -23, 9, 30, -45, 5, 21, 31, -30, -12, 12, 9, -2, 12, -11, 11, 4, -2, 11, 2, 22, -16, 2, 5, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 32, 4, 25, -50, 22, 53, -17, -42, 20, 34, 13, -50, 23, 5, 9, -27, 25, 26, 17, -63, 25, 28, 10, 7, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 23, 50, -36, -15, 12, -7, -8, 19, 6, 17, 20, -34, 11, -19, 67, -58, 21, -6, 26, -32, 26, 30, 4, 20, -33, 5, 8, -21, 20, 5, -30, 8, 42, -31, 47, -42, 15, 37, 7, 3, 28, -7, 37, -48, 30, -2, 26, -19, -42, 67, -44, 8, 31, -33, -7, 31, 5, -18, -10, 25, 30, -11, -33, 28, 33, 17, -50, 11, 51, 5, -67, 31, -17, 27, -26, 20, 29, 9, -35, 17, 43, -32, -30, 32, 5, 8, -21, 20, 5, -30, 8, 42, -31, 47, -42, 15, 37, 7, 3, 0, -13, -2, 12, 14, 11, -11, 3, 21, -3, 5};
        seedOffset = 36;
    }
}
