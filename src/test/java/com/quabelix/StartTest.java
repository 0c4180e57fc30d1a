package com.quabelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.parse.ParseInstallation;
import com.quabelix.activity.GopherApplication;
import com.quabelix.activity.MainActivity;
import com.quabelix.util.AppContext;
import com.quabelix.util.Prefs;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void appStartsOnMainActivityWithHeaderListAndMenu() throws Exception {
        GopherApplication app = (GopherApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, AppContext.context);
        assertNotNull(Prefs.getPrefs());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = start(MainActivity.class, launch);
        assertEquals("Products", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(main.findViewById(R.id.lv_products) instanceof ListView);
        assertEquals("Log in", ((TextView) main.findViewById(R.id.menu_logout)).getText().toString());
        assertFalse(main.findViewById(R.id.menu_listing).isShown());
        assertNotNull(app.getTracker());

        await("installation saved", () -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        await("global channel", () -> rest("GET", "classes/_Installation/" + id, null).optJSONArray("channels") != null);
        JSONObject installation = rest("GET", "classes/_Installation/" + id, null);
        assertEquals("global", installation.getJSONArray("channels").getString(0));
    }
}
