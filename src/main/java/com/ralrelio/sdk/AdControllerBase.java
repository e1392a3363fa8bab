/*
 * Keeps an ad SDK's state in Android SharedPreferences: cached ad JSON per ad type with a two-hour
 * expiry, an SDK-enabled flag, EULA acceptance tied to a session id, and throttle timestamps for
 * the next ad, video ad and 360 banner call. Subclasses supply the ad flow through the abstract
 * methods and call the protected helpers. The instance helpers read the static context that the
 * constructor sets, so a controller must be built before they are used. Each cache write pairs the
 * JSON with an expiry entry, and isAdAvilable checks that expiry and purges stale entries. Every
 * preference file name and key comes from decode over the shared byte table.
 */
package com.ralrelio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

abstract class AdControllerBase
{
	private static final String 		AD_CACHING 			= "cache_pref";
	/**
	 * Process-wide and not persisted; it is read and written only through the two accessors below.
	 */
	private static boolean 				isEulaShowing 		= false;
	/**
	 * Shared by all instances. Each constructor call overwrites it, so the controller built last
	 * supplies the context for every instance helper.
	 */
	protected static Context			context; 
	protected static int				PLACEMENT_BOTTOM	= 12;
	protected static int				PLACEMENT_TOP		= 10;
	
	protected static void setEulaShowing(boolean isShowing) {
		isEulaShowing = isShowing;
	}
	
	protected static boolean isEulaShowing() {
		return isEulaShowing;
	}
	
	public abstract void startInterstitialAd(AdConfig.AdType adType);

	public abstract void showCachedAd(AdConfig.AdType adType) throws Exception;

	protected abstract void parseAdJson(String result);
	
	public abstract void start360BannerAd(Activity activity);
	
	public abstract void remove360BannerAd(Activity activity);

	/**
	 * A null context is rejected before anything is stored, which lets the instance helpers
	 * dereference context without a check.
	 */
	protected AdControllerBase(Context context) throws NullPointerException {
		if(context == null) {
			throw new NullPointerException(decode(stringTable[4], 195, -stringTable[31]));
		}
		this.context = context;
	}

	/**
	 * Returns false when the key is absent. Any exception, such as a null context, is logged and
	 * also yields false, so callers never see a throw.
	 */
	public static boolean isSDKEnabled(Context context) {
		try {
		SharedPreferences pref;
		boolean flag = false;
		pref = context.getSharedPreferences(decode(stringTable[1], 339, stringTable[33]), Context.MODE_PRIVATE);
		if(pref!=null && !pref.equals(null) && pref.contains(decode(stringTable[45] - 1, 316, stringTable[22])))
			flag = pref.getBoolean(decode(stringTable[45] - 1, 316, stringTable[22]), false);
					return flag;
		}catch(Exception e) {
			Logger.logErrorWithThrowable(decode(stringTable[23], 89, -stringTable[330]), e);
			return false;
		}
	}
	
	/**
	 * Writes true only when no flag is stored yet. An explicit enableSDK(context, false) therefore
	 * survives later calls to this overload.
	 */
	protected static void enableSDK(Context context) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(decode(stringTable[1], 339, stringTable[33]), Context.MODE_PRIVATE);
		if(pref == null || !pref.contains(decode(stringTable[45] - 1, 316, stringTable[22])))
			enableSDK(context, true);
	}
	
	
	/**
	 * commit() writes synchronously. Exceptions are printed and swallowed, so a failed write is
	 * invisible to the caller.
	 */
	public static void enableSDK(Context context, boolean flag) {
		try {
		SharedPreferences pref = context.getSharedPreferences(decode(stringTable[1], 339, stringTable[33]), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(decode(stringTable[45] - 1, 316, stringTable[22]), flag);
		edit.commit();
		Logger.logInfo(decode(stringTable[45] - 1, stringTable[359], stringTable[23]) + flag);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	protected boolean saveJson(AdConfig.AdType adType, String result)
			throws Exception {
			//Save the records in preferences with key: AdType value:the result passed.This results in overriding any previously saved value.
			// Entries expire two hours after being saved.
			SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(adType.toString(), result);
			// The value is 2 × 60 × 60 × 1000. An entry saved at 1,000,000 ms stores 8,200,000 as
			// its expiry.
			long time = System.currentTimeMillis() + 7200000L;
			// The expiry key is a decoded prefix plus the ad type's string form, so each type gets
			// its own expiry entry. isAdAvilable and deleteJson rebuild exactly this key.
			editor.putLong(decode(stringTable[1] + 1, -stringTable[90], stringTable[12]) + adType, time);
			
			// Returns commit()'s result, which is true only when the values reached storage.
			return editor.commit();
	}
	
	/**
	 * Stores the video JSON under the video type's name, plus a second string under its own key,
	 * with the same two-hour expiry. getVideoAdJson reads both strings, and deleteVideoJson
	 * removes all three entries.
	 */
	protected boolean saveVideoJson(String result, String gifUrl)
			throws Exception {
		SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		long time;
		editor.putString(AdConfig.AdType.video.toString(), result);
		editor.putString(decode(stringTable[2], stringTable[7], stringTable[42]), gifUrl);
		time = System.currentTimeMillis() + 7200000L;
		editor.putLong(decode(stringTable[1] + 1, -stringTable[90], stringTable[12]) + AdConfig.AdType.video.toString(), time);
		return editor.commit();
	}

	/**
	 * Returns null when nothing is stored. It does not check the expiry; isAdAvilable is the
	 * method that does.
	 */
	protected String getJson(AdConfig.AdType adType) throws NullPointerException {
			//get the json result from saved preferences using AdType as key
			SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
			String json = preferences.getString(adType.toString(), null);
			return json;
	}
	
	/**
	 * Index 0 holds the video JSON and index 1 the second string saved by saveVideoJson. Either is
	 * null when absent.
	 */
	protected String[] getVideoAdJson() throws Exception {
		SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
		String[] values = new String[2];
		values[0] = preferences.getString(AdConfig.AdType.video.toString(), null);
		values[1] = preferences.getString(decode(stringTable[2], stringTable[7], stringTable[42]), null);
		return values;
	}
	
	protected void deleteJson(AdConfig.AdType adType) throws Exception {
			//delete the saved and cached data with AdType as key 
			SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(adType.toString());
			editor.remove(decode(stringTable[1] + 1, -stringTable[90], stringTable[12]) + adType.toString());
			StringBuilder builder = new StringBuilder().append(decode(-stringTable[29], stringSeed & 0x3de, stringTable[26])).append(adType);
			// editor.commit() is called inside this append, so the removals are persisted here.
			builder.append(decode(stringTable[14], stringTable[14] | 0x114, stringTable[14])).append(editor.commit());
			Logger.doNothing();
	}
	
	/**
	 * Removes the video JSON, the extra string and the video expiry together, matching the three
	 * entries saveVideoJson writes.
	 */
	protected void deleteVideoJson() throws Exception {
	SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = preferences.edit();
	editor.remove(AdConfig.AdType.video.toString());
	editor.remove(decode(stringTable[2], stringTable[7], stringTable[42]));
	editor.remove(decode(stringTable[1] + 1, -stringTable[90], stringTable[12]) + AdConfig.AdType.video.toString());
	editor.commit();
	}
	
	protected void setSmartWallAd(boolean data) throws NullPointerException {
		// save smart wall
		SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(decode(stringTable[1] + 1, 346, stringTable[23]), data);
		editor.commit();
	}

	/**
	 * Defaults to false when the flag has never been saved.
	 */
	protected boolean isSmartwallAd() throws NullPointerException {
		// read the smart wall flag
		SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
		if(preferences.getBoolean(decode(stringTable[1] + 1, 346, stringTable[23]), false)) return true;
		else return false;
	}

	/**
	 * Returns false at once when caching is off, and then nothing is inspected or purged. A
	 * missing or empty JSON also gives false, with no cleanup.
	 */
	protected boolean isAdAvilable(AdConfig.AdType adType)
			throws NullPointerException, Exception {
			if (!AdConfig.isCachingEnabled())
				return false;
			SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[324], -stringTable[324] | 0x12, stringTable[22]), Context.MODE_PRIVATE);
			String json = preferences.getString(adType.toString(), null);
			// Defaults to 0 when no expiry was saved. A JSON stored without an expiry is therefore
			// treated as already expired.
			long time = preferences.getLong(decode(stringTable[1] + 1, -stringTable[90], stringTable[12]) + adType, 0);
			if (json != null && !json.equals("")) {
				// A cached entry is available until its stored expiry time; expired entries are removed.
				if (time > System.currentTimeMillis()) {
					return true;
				} else {
					Logger.logWarning(decode(stringTable[4], stringTable[4] | 0x24, stringTable[26]) + adType);
					switch (adType) {
					case smartwall:
						// A smart-wall JSON containing this decoded marker also clears the video
						// entries. Both smart-wall paths reset the smart-wall flag.
						if(json.contains(decode(stringTable[12], stringTable[12] | 0xbd, stringTable[0]))) {
							deleteJson(adType);
							deleteVideoJson();
							setSmartWallAd(false);
							break;
						}
						deleteJson(adType);
						setSmartWallAd(false);
						break;
					case video:
						// Only deleteVideoJson runs for video; it already removes the video JSON
						// and its expiry key.
						deleteVideoJson();
						break;
					default:
						deleteJson(adType);
						break;
					}
				}
			}
		// Reached for missing, empty and expired entries; the expired ones have just been deleted.
		return false;
	}

	/**
	 * Uses a preferences file separate from the ad cache. 10000 ms puts the next allowed call 10
	 * seconds ahead.
	 */
	protected static void setNextAdCallTime(Context context)
			throws NullPointerException {
		// save next ad call time
		SharedPreferences preferences = context.getSharedPreferences(decode(stringTable[151], stringTable[15], -stringTable[29]), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Each call replaces the stored time, so the 10-second window restarts from the latest
		// call.
		long delay = 10000L;
		long time = System.currentTimeMillis() + delay;
		editor.putLong(decode(stringTable[1], -stringTable[29], stringTable[42]), time);
		editor.commit();
		Logger.logInfo(decode(stringTable[7] - 1, 218, stringTable[359] - 1) + new Date(time).toString());
	}

	/**
	 * Returns 0 when never set, so a caller comparing it with the current time sees a time already
	 * past.
	 */
	protected static long getNextAdCallTime(Context context) throws NullPointerException {
		SharedPreferences preferences = context.getSharedPreferences(decode(stringTable[151], stringTable[15], -stringTable[29]), Context.MODE_PRIVATE);
		long time = preferences.getLong(decode(stringTable[1], -stringTable[29], stringTable[42]), 0);
		return time;
	}

	/**
	 * Uses its own preferences file with the same key arguments as setNextAdCallTime. The separate
	 * file keeps the two timestamps apart, and this window is 30,000 ms, which is 30 seconds.
	 */
	protected void setNextVideoAdCall() throws NullPointerException {
			SharedPreferences preferences = context.getSharedPreferences(decode(stringTable[2], 277, stringTable[23]), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			long delay = 30000L;
			long time = System.currentTimeMillis() + delay;
			editor.putLong(decode(stringTable[1], -stringTable[29], stringTable[42]), time);
			new StringBuilder().append(decode(stringTable[7] - 1, 289, stringTable[45])).append(
					new Date(time).toString());
			Logger.doNothing();
			// The commit follows the message building; the discarded StringBuilder has no effect
			// on what is stored.
			editor.commit();
	}

	/**
	 * The context parameter is not used; the lookup goes through the shared static context.
	 */
	protected long getNextVideoAdCallTime(Context context) throws NullPointerException {
			SharedPreferences preferences = context.getSharedPreferences(decode(stringTable[2], 277, stringTable[23]), Context.MODE_PRIVATE);
			long time = preferences.getLong(decode(stringTable[1], -stringTable[29], stringTable[42]), 0);
			return time;
	}
	
	/**
	 * Records acceptance as true, the current session id and HttpConfig.isReady() at this moment.
	 * canShowEula and isEulaAccepted later compare against these values.
	 */
	protected static void setOptinDialogPref(Context context) throws NullPointerException {
		SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[200], 148, stringTable[42]), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(decode(stringTable[36], 156, -stringTable[29]), true);
		editor.putString(decode(stringSeed & 0x7f, stringTable[176], stringTable[6]), HttpConfig.getSessionId());
		editor.putBoolean(decode(stringSeed & 0x7f, -stringTable[324], stringTable[0]), HttpConfig.isReady());
		editor.commit();
	}
	
	/**
	 * The rules are checked in order. When HttpConfig.isReady() is true, the result is false. When
	 * acceptance was never stored, the result is true. Otherwise the result is true only when the
	 * stored and current session ids are both non-empty and differ: stored "a" with current "b"
	 * gives true, while equal ids or an empty one give false.
	 */
	protected static boolean canShowEula(Context context) throws NullPointerException {
		boolean flag = false;
			SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[200], 148, stringTable[42]), Context.MODE_PRIVATE);
			String session = preferences.getString(decode(stringSeed & 0x7f, stringTable[176], stringTable[6]), "");
						if(HttpConfig.isReady()) {
							Logger.logWarning(decode(-stringTable[90], stringSeed, stringTable[91]));
							return false;
						} else {
							flag = !preferences.getBoolean(decode(stringTable[36], 156, -stringTable[29]), false);
							if(flag) { return flag; }
							else {
								if(session != null && !session.isEmpty() && HttpConfig.getSessionId() != null 
										&& !HttpConfig.getSessionId().isEmpty()
										&& !session.equals(HttpConfig.getSessionId())) {
									Logger.logWarning(decode(stringTable[42], 325, stringTable[26]));
									return true;
								}							
								else { return false; }
							}
						}
	}
	
	/**
	 * HttpConfig.isReady() forces false, as does a session id that differs from the stored one.
	 * Otherwise the stored acceptance flag is returned. A never-saved session defaults to an empty
	 * string and so skips the mismatch check.
	 */
	protected static boolean isEulaAccepted(Context context) {
		boolean flag = false;
		SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[200], 148, stringTable[42]), Context.MODE_PRIVATE);
		String session = preferences.getString(decode(stringSeed & 0x7f, stringTable[176], stringTable[6]), "");
		if(HttpConfig.isReady()) {
			Logger.logWarning(decode(-stringTable[90], stringSeed, stringTable[91]));
			return false;
		} else {
			if(session != null && !session.isEmpty() && HttpConfig.getSessionId() != null 
					&& !HttpConfig.getSessionId().isEmpty()
					&& !session.equals(HttpConfig.getSessionId())) {
				Logger.logWarning(decode(stringTable[42], 325, stringTable[26]));
				return false;
			}	
		}												
				
		flag = preferences.getBoolean(decode(stringTable[36], 156, -stringTable[29]), false);
		return flag;
	}
	
	/**
	 * Returns the raw stored flag, without the ready or session checks that isEulaAccepted
	 * applies.
	 */
	protected static boolean wasEulaAccepted(Context context) {
		boolean flag = false;
		SharedPreferences preferences = context.getSharedPreferences(decode(-stringTable[200], 148, stringTable[42]), Context.MODE_PRIVATE);
		flag = preferences.getBoolean(decode(stringTable[36], 156, -stringTable[29]), false);
		return flag;
	}
	
	/**
	 * Sets the next call 10,000 ms ahead in a separate preferences file. Returns commit()'s
	 * result, or false when context is null or any exception occurs; exceptions are swallowed.
	 */
	protected boolean setNext360AdCallTime() {
		boolean flag = false;
		try {
		// checking for context value	
		if(context != null) {
			// get a shared pref and set the duration of the ad check time
		SharedPreferences preferences = context.getSharedPreferences(decode(40, stringTable[111], stringTable[34]), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		long delay = 10000L;
		long time = System.currentTimeMillis() + delay;
		editor.putLong(decode(stringTable[45] - 1, (stringTable[45] - 1) | 0x64, stringTable[22]), time);
		flag = editor.commit();
		Logger.logInfo(decode(stringTable[7] - 1, (stringTable[7] - 1) | 0xe3, stringTable[359] - 1) + new Date(time).toString());
		}
		}catch(Exception e) {
			
		}
		return flag;
	}

	/**
	 * Returns 0 when context is null or no time was stored.
	 */
	protected long getNext360AdCallTime() {
		long time = 0;
		// check for context value
		if(context != null) {
			// retrieve the stored shared preference values
			SharedPreferences preferences = context.getSharedPreferences(decode(40, stringTable[111], stringTable[34]), Context.MODE_PRIVATE);
			if(preferences != null)
			time = preferences.getLong(decode(stringTable[45] - 1, (stringTable[45] - 1) | 0x64, stringTable[22]), 0);
		}
		return time;
	}
	
	
	/**
	 * Every decode call indexes into this table by position. Changing any entry or its order
	 * changes the decoded names, including the preference keys already stored on a device.
	 */
	private static final byte[] stringTable = { 03, 0x39, 0x3C, -03, 0x09, -0x13, 0x04, 0x15, -02, -03, 0x05, -0x04, 0x02, -0x0B, 0x00, -0x01, 0x13, -0x11, -0x02, 0x20, -0x15, -0x04, 0x08, 0x0B, -0x04, 0x08, 0x0D, 0x05, -0x01, -0x0A, 0x10, -0x16, 0x03, 0x06, 0x0F, -0x07, 0x2B, -0x45, -0x09, 0x0D, -0x01, -0x0A, 0x07, 0x01, 0x2A, 0x1A, -0x03, -0x0B, -0x01, -0x04, -0x1E, -0x02, -0x05, 0x03, 0x45, -0x45, -0x13, 0x08, 0x07, -0x09, 0x0D, 0x01, 0x2A, 0x1A, 0x02, -0x02, -0x05, 0x03, 0x06, -0x11, -0x02, 0x0D, -0x01, 0x01, -0x0D, 0x00, 0x09, -0x0D, 0x3F, -0x03, 0x06, -0x2F, -0x02, -0x03, 0x05, -0x04, 0x02, -0x0B, 0x00, -0x03, -0x12, 0x17, -0x0A, 0x05, -0x33, 0x15, -0x02, -0x0B, -0x04, 0x0B, -0x06, 0x01, 0x4E, -0x4F, 0x0C, 0x00, -0x12, 0x03, 0x00, 0x0D, 0x01, 0x44, -0x57, 0x0F, -0x01, -0x03, 0x07, 0x45, -0x45, -0x09, 0x0D, -0x01, -0x0A, 0x03, -0x05, 0x07, 0x47, -0x53, 0x0F, -0x07, -0x01, 0x13, -0x11, -0x02, -0x0B, 0x0B, 0x0B, -0x04, 0x08, -0x21, -0x07, 0x07, -0x0F, 0x0B, -0x05, 0x07, 0x47, -0x4A, -0x09, 0x04, 0x01, 0x34, 0x1A, -0x03, -0x09, -0x01, -0x01, 0x20, -0x15, -0x04, 0x08, -0x10, 0x09, 0x0B, 0x20, -0x22, 0x00, -0x02, -0x0B, -0x04, 0x0F, 0x01, -0x1D, -0x04, 0x04, -0x0B, 0x54, -0x41, -0x03, 0x44, -0x54, 0x02, 0x11, -0x02, -0x08, 0x02, -0x05, 0x07, 0x47, -0x45, -0x09, 0x0D, -0x01, -0x0A, 0x07, 0x01, -0x1A, 0x15, -0x12, -0x01, -0x2C, 0x01, -0x06, 0x0F, -0x13, 0x04, 0x54, -0x43, 0x02, -0x0D, 0x4E, -0x4E, -0x01, -0x05, 0x54, -0x42, -0x03, 0x45, -0x4E, -0x07, 0x09, 0x00, 0x3E, -0x17, -0x13, 0x04, 0x54, -0x33, -0x1A, 0x0C, -0x11, -0x02, 0x54, -0x37, -0x0A, -0x0B, 0x00, 0x4C, -0x41, -0x03, 0x44, -0x43, 0x02, -0x0B, 0x00, 0x4C, -0x54, 0x0B, -0x04, 0x08, 0x2B, 0x1A, -0x17, -0x13, 0x04, 0x54, -0x22, -0x1F, -0x0D, 0x00, 0x09, -0x0D, 0x52, -0x13, -0x03, 0x06, 0x10, -0x41, -0x03, 0x44, -0x43, 0x02, -0x0B, 0x00, 0x4C, -0x54, 0x0B, -0x04, 0x08, 0x2B, 0x1A, 0x1A, 0x0D, 0x05, -0x01, -0x0A, 0x10, -0x02, -0x03, 0x05, -0x04, 0x02, -0x0B, 0x00, -0x17, -0x13, 0x04, 0x54, -0x36, -0x13, 0x05, -0x01, -0x0A, 0x4F, -0x41, -0x03, 0x44, -0x41, -0x03, 0x44, -0x43, 0x02, -0x0B, 0x00, 0x4C, -0x54, 0x0B, -0x04, 0x08, 0x2B, 0x1A, 0x0F, -0x07, 0x06, -0x29, 0x0D, -0x01, -0x0A, 0x07, 0x01, -0x23, -0x12, 0x56, -0x49, 0x05, 0x44, -0x43, -0x05, -0x06, 0x0D, -0x06, 0x02, 0x01, 0x36, 0x0F, -0x07, 0x1B, -0x22, 0x0D, -0x01, -0x0D, 0x0C, -0x01, -0x0A, 0x20, -0x1A, 0x0C, -0x11, -0x02, 0x1D, -0x0A, -0x0B, 0x00 };

	/**
	 * Used masked (& 0x7f, & 0x3de) or directly as decode arguments, so changing it changes those
	 * strings.
	 */
	private static int stringSeed = 167;

	// Decodes a string from the table: each character is the previous one minus the next table entry.
	private static String decode(int index, int key, int offset) {
		// The output length is offset + 2 bytes, so decode(x, k, 0) yields 2 bytes.
		offset += 2;
		int position = 0;
		// Adding 4 here, plus the pre-increment in the loop, makes the first table read table[k +
		// 5]. Each later character reads the next entry.
		key += 4;
		// The first output byte is index + 58. Each following byte is the previous byte minus the
		// next table entry, taken mod 256 by the byte cast.
		index += 58;
		byte[] table = stringTable;
		byte[] result = new byte[offset];
		offset--;
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (table == null) {
			previous = offset;
			delta = index;
			emit = false;
		} else {
			emit = true;
		}
		while (true) {
			if (emit) {
				key++;
				result[position] = (byte) index;
				if (position == offset) {
					// String(byte[], 0) builds each char from one byte with a zero high byte,
					// giving values 0–255. intern() then returns a shared canonical instance.
					return new String(result, 0).intern();
				}
				position++;
				previous = index;
				delta = table[key];
				emit = false;
				continue;
			}
			index = previous - delta;
			emit = true;
		}
	}

}
