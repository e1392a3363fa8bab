/*
 * Tests core pieces outside the ad flows. It covers how HandlerAdListener routes callbacks through
 * a Handler, the form encoding and answer delivery of HttpPostTask, and the network check. It also
 * covers how Url rewrites endpoints to the configured server, the rows of AdDatabase, and how
 * HttpConfig resolves country and postal code through a Geocoder replaced by OnePlaceGeocoder.
 */
package com.ralrelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class CoreTest extends SdkTestBase {
    @Test
    public void eventsGoToTheGivenListenerElseToAdConfigsOnTheHandlersThread() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        // The callback is posted to the handler. It is not heard until the main looper idles.
        new HandlerAdListener(handler).onAdRequestFailed(500, "down");
        assertFalse(heard("requestFailed 500"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard("requestFailed 500"));

        final List<String> own = new ArrayList<>();
        // The proxy records each AdListener method called on it by name, in place of a full
        // listener.
        AdListener given = (AdListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdListener.class}, (proxy, method, args) -> own.add(method.getName()));
        // With a listener given, only that listener gets the call; AdConfig's listener records
        // nothing.
        new HandlerAdListener(handler, given).onCloseListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, own.size());
        assertFalse(heard("closed"));

        // With no listener in AdConfig and none given, noAdListener is not recorded anywhere.
        AdConfig.setAdListener(null);
        new HandlerAdListener(handler).noAdListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard("noAd"));
    }

    @Test
    public void postSendsItsParametersAndHandsTheAnswerOn() throws Exception {
        server.answer("/echo", "{\"ok\":1}");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("a b", "c&d"));
        final AtomicReference<Object> answer = new AtomicReference<>();
        HttpTaskCallback callback = new HttpTaskCallback() {
            public void launchNewHttpTask() {
            }

            public void onTaskComplete(Object result) {
                answer.set(result);
            }
        };
        // run is called directly on the test thread, so onTaskComplete has set the answer by the
        // time the next line runs.
        new HttpPostTask(RuntimeEnvironment.getApplication(), callback, params, server.url() + "/echo", 0L, true).run();
        assertEquals("{\"ok\":1}", answer.get());
        // Form encoding turns the space into + and the & into %26. app_key is appended after the
        // given parameters.
        assertEquals("a+b=c%26d&app_key=" + APP_KEY, server.find("/echo").body);

        // The server has no answer for /missing, and the callback gets null.
        new HttpPostTask(RuntimeEnvironment.getApplication(), callback, params, server.url() + "/missing", 0L, false).run();
        assertNull(answer.get());
    }

    @Test
    public void checkNetworkThrowsWithoutAConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first check passes on Robolectric's default network. With the active network set to
        // null, the second check throws IOException.
        HttpPostTask.checkNetwork(context);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try {
            HttpPostTask.checkNetwork(context);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void endpointsFollowTheServerSetting() throws Exception {
        // Url.init builds the endpoints from the server set in startServer.
        Url.init(RuntimeEnvironment.getApplication());
        assertEquals(server.url() + "/startup", Url.getUrl(Url.UrlKey.startup));
        AdConfig.setServerUrl("http://127.0.0.1:1");
        // loadUrls is called again so the new server setting is used.
        Url.loadUrls(RuntimeEnvironment.getApplication());
        String encoded = java.util.Base64.getEncoder().encodeToString("https://ads.example.net/a/b?c=1".getBytes("UTF-8"));
        assertEquals("http://127.0.0.1:1/a/b?c=1", Url.buildUrl(Url.UrlKey.rmi, encoded));
    }

    @Test
    public void adDatabaseInsertsReadsAndDeletesItsRows() throws Exception {
        AdDatabase database = new AdDatabase(RuntimeEnvironment.getApplication());
        // A positive result from insertRecord is the new row's id. deleteAll returns the number of
        // rows removed, here 2. Each cursor is closed by try-with-resources.
        assertTrue(database.insertRecord("tag1", "1000", "info1") > 0);
        assertTrue(database.insertRecord("tag2", "2000", "info2") > 0);
        try (Cursor cursor = database.queryAll()) {
            assertEquals(2, cursor.getCount());
        }
        assertEquals(2, database.deleteAll());
        try (Cursor cursor = database.queryAll()) {
            assertEquals(0, cursor.getCount());
        }
    }

    /** A geocoder that knows one place: latitude 35.68, longitude 139.76. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        /**
         * Replaces Geocoder.getFromLocation under the Config on the test below.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.JAPAN);
            address.setCountryName("Japan");
            address.setPostalCode("100-0001");
            // The doubles are compared exactly, so the set strings must parse to exactly these
            // values; any other place gives an empty list.
            return latitude == 35.68 && longitude == 139.76 ? List.of(address) : List.of();
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void theCountryAndPostalCodeComeFromTheSetLocation() throws Exception {
        HttpConfig.setLatitude("35.68");
        HttpConfig.setLongitude("139.76");
        assertEquals("Japan", HttpConfig.resolveCountry(RuntimeEnvironment.getApplication()));
        assertEquals("100-0001", HttpConfig.resolvePostalCode(RuntimeEnvironment.getApplication()));
    }
}
