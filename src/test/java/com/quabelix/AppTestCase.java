/*
 * Base class for tests that drive real screens under Robolectric while the app talks to a running
 * local backend. @Before grants the device's permissions and @After clears static state, so tests
 * can run in any order. Asynchronous work is waited for by idling the main looper in await, settle
 * and click. Server effects are checked with master-key REST calls through rest, query and
 * queries. Mail and push effects are read from the JSON log files named by environment variables.
 */
package com.quabelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseTestAccess;
import com.quabelix.activity.MainActivity;
import com.quabelix.activity.PrivateMessageActivity;
import com.quabelix.activity.PrivateMessageFromProductDetailsActivity;
import com.quabelix.model.UserProfile;
import com.quabelix.receiver.NotificationReceiver;
import com.quabelix.util.Prefs;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the local backend (stubs/backend.sh): each test gets a
 * fresh GopherApplication and leaves Parse's static state cleared for the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public abstract class AppTestCase {
    /**
     * Shared by signUp and logIn, so logIn needs only the user's name.
     */
    protected static final String PASSWORD = "secret-1";

    /**
     * holds may throw, so lambdas can call rest, query or log directly.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** The device: install-time permissions granted, no Google advertising-id service to bind. */
    @Before
    public void prepareDevice() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        // bindService with this action then returns false, so nothing waits on that service.
        app.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Clears what a process restart would: Parse's and the screens' static state. */
    @After
    public void clearStaticState() {
        // Parse goes first, since its static client would otherwise carry this test's user and
        // setup into the next one.
        ParseTestAccess.destroy();
        MainActivity.needsReload = true;
        MainActivity.isResumed = false;
        MainActivity.currentInstance = null;
        PrivateMessageActivity.isInForeground = false;
        PrivateMessageFromProductDetailsActivity.isActive = false;
        NotificationReceiver.lastPushIntent = null;
        // Empties the places set through place(), so no test inherits another test's place.
        DeviceGeocoder.places.clear();
    }

    /** The place the device's geocoder finds for any coordinates. */
    protected static void place(String country, String adminArea, String locality, String postalCode) {
        DeviceGeocoder.set(country, adminArea, locality, postalCode);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void await(String what, Condition condition) throws Exception {
        // Example: each poll sleeps 50 ms, so a condition that never holds is checked roughly 400
        // times before fail is called.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs the callbacks that background work posted to the main thread, so
            // the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits a moment and runs the main looper, so that a second load still in flight lands too. */
    protected static void settle() throws InterruptedException {
        // A fixed one-second wait, then one idle; with no condition, it only catches loads that
        // finish within that second.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets whether the server answers queries on the class, as a failing server would not. */
    protected static void queries(String className, boolean answered) throws Exception {
        // Only find is switched; count, get and writes stay open, so counting still works while
        // listing fails. Example: answered false sends "find":{}.
        String all = "{\"*\":true}";
        rest("PUT", "schemas/" + className, "{\"classLevelPermissions\":{\"find\":" + (answered ? all : "{}")
                + ",\"count\":" + all + ",\"get\":" + all + ",\"create\":" + all + ",\"update\":" + all
                + ",\"delete\":" + all + ",\"addField\":" + all + "}}");
    }

    protected static String unique(String prefix) {
        // Base-36 nanoTime keeps names short and different on each call; a nanoTime of 46656
        // appends "1000".
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /** Signs a new user up and leaves it logged in; verified follows the mail's link. */
    protected static UserProfile signUp(String prefix, boolean verified) throws Exception {
        UserProfile user = new UserProfile();
        String name = unique(prefix);
        user.setUsername(name);
        user.setPassword(PASSWORD);
        // The address is built from the name, so link can find this user's mail.
        user.setEmail(name + "@mail.example");
        // A blocking sign-up; on success the new user becomes the current user, which is why a
        // later signUp replaces the earlier login.
        user.signUp();
        // Waits up to 20 seconds for the verification mail, then fetches its link, which marks the
        // address verified on the server.
        if (verified) {
            get(link(name + "@mail.example", "verify_email"));
        }
        return user;
    }

    protected static UserProfile logIn(UserProfile user) throws ParseException {
        return (UserProfile) UserProfile.logIn(user.getUsername(), PASSWORD);
    }

    /** The JSON lines the mail or push stand-in wrote. */
    protected static List<JSONObject> log(String variable) throws Exception {
        List<JSONObject> lines = new ArrayList<JSONObject>();
        // The variable holds a file path; each line must be one JSON object, and an empty file
        // gives an empty list.
        for (String line : Files.readAllLines(Paths.get(System.getenv(variable)), StandardCharsets.UTF_8)) {
            lines.add(new JSONObject(line));
        }
        return lines;
    }

    /** The link holding the word in the latest mail to this address, once that mail has come. */
    protected static String link(String email, String word) throws Exception {
        // A one-element array, because the lambda can only write through a final reference.
        String[] found = new String[1];
        await("a mail to " + email + " with a " + word + " link", () -> {
            for (JSONObject mail : log("MAIL_LOG")) {
                // Only the first URL in each mail's text is tested against word.
                Matcher m = Pattern.compile("https?://\\S+").matcher(mail.getString("text"));
                if (mail.getString("to").equals(email) && m.find() && m.group().contains(word)) {
                    // Later mails overwrite earlier ones, so the last matching mail in the log
                    // wins.
                    found[0] = m.group();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // No method is set, so this is a plain GET; error bodies come back as text through read.
        return read(connection);
    }

    /** A call to the backend's REST API with the master key, as an observer of its data. */
    protected static JSONObject rest(String method, String path, String body) throws Exception {
        // parse.server is joined to path directly, so it must end with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("parse.server") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APP_ID");
        // The master key bypasses class permissions, so these reads see rows the app's user could
        // not.
        connection.setRequestProperty("X-Parse-Master-Key", System.getenv("PARSE_MASTER_KEY"));
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(read(connection));
    }

    /** The rows of a class matching a where clause, read with the master key. */
    protected static JSONArray query(String className, String where) throws Exception {
        // where holds braces and quotes, so it is URL-encoded before it is appended; only the
        // results array is returned.
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }

    protected static String pointer(String className, String objectId) {
        // Example: pointer("_User", "ab12") gives
        // {"__type":"Pointer","className":"_User","objectId":"ab12"}, which where clauses embed.
        return "{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // Codes of 400 and above read the error stream, so a failed call returns the server's
        // error text instead of throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end, which stops the loop; decoding waits until all bytes are
            // in, so a multi-byte character split across reads stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The last fix the app saved, a few miles from the products' places in the tests. */
    protected static void saveLocation() {
        Prefs.putString("latitude", "40.7128");
        Prefs.putString("longitude", "-74.006");
    }

    /** Calls a cloud function as the logged-in user: its name, then key and value pairs. */
    protected static void cloud(String function, String... keysAndValues) throws ParseException {
        Map<String, String> params = new HashMap<String, String>();
        // keysAndValues must have even length: entries 0, 2, 4 and so on are keys, and each
        // following entry is the value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ParseCloud.callFunction(function, params);
    }

    /** Turns the device's location providers on or off. */
    protected static void location(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers change together, so location is either fully on or fully off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives create, start, resume and visible, so the returned screen is ready for
        // clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The view with this id must be an EditText; the text is set directly, without key events.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, so toast or nextStarted can be read right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and expects the screen to refuse with the message and stay. */
    protected static void refuses(Activity activity, int button, String message) {
        click(activity, button);
        assertEquals(message, toast());
        assertFalse(activity.isFinishing());
    }

    protected static Intent nextStarted(Activity activity) {
        // Robolectric records started intents instead of launching them; this reads the next
        // recorded one.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
