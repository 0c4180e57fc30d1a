/*
 * Each test signs a verified user up, links the device's installation to that user and then
 * triggers server-side work. It then polls the backend with master-key REST calls until the effect
 * appears. The installation must be saved first so that its objectId exists for those calls.
 */
package com.quabelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.parse.ParseInstallation;
import com.parse.ParseTestAccess;
import com.quabelix.activity.MainActivity;
import com.quabelix.cloud.CloudFunctions;
import com.quabelix.model.UserProfile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;

/** The cloud functions the app calls, run by the local Parse Server's cloud code. */
public class BackendTest extends AppTestCase {

    /**
     * Saves the current installation with whatever fields were put on it, so its user link reaches
     * the server, and returns the objectId the server assigns.
     */
    static String installationId() throws Exception {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.save();
        return installation.getObjectId();
    }

    @Test
    public void mainActivityResetsTheBadgeOfTheUsersInstallation() throws Exception {
        UserProfile user = signUp("badge", true);
        ParseInstallation.getCurrentInstallation().put("user", user);
        String id = installationId();
        // Set with the master key, outside the app, so only MainActivity's start can bring it back
        // to 0.
        rest("PUT", "classes/_Installation/" + id, "{\"badge\":3}");

        start(MainActivity.class, new Intent());
        await("badge reset", () -> rest("GET", "classes/_Installation/" + id, null).getInt("badge") == 0);
    }

    @Test
    public void privateMessagePushReachesTheReceiverAndWritesItsActivity() throws Exception {
        UserProfile receiver = signUp("receiver", true);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", receiver);
        ParseTestAccess.setDeviceToken(installation, "token-" + receiver.getObjectId());
        String id = installationId();
        UserProfile sender = signUp("sender", true);

        Map<String, String> params = new HashMap<String, String>();
        params.put("receiverId", receiver.getObjectId());
        params.put("type", "PrivateMessage");
        params.put("alert", "New message from " + sender.getUsername() + ":hello");
        params.put("roomId", "room1");
        params.put("productId", "product1");
        // Called while the sender is logged in, since the second signUp replaced the receiver's
        // login.
        CloudFunctions.callFunction("pushNotificationForPM", params);

        String where = "{\"toUser\":" + pointer("_User", receiver.getObjectId()) + "}";
        await("activity row", () -> query("Activity", where).length() == 1);
        JSONObject activity = query("Activity", where).getJSONObject(0);
        assertTrue(activity.getBoolean("unread"));
        assertEquals(sender.getObjectId(), activity.getJSONObject("fromUser").getString("objectId"));
        assertEquals("room1", activity.getJSONObject("chatRoom").getString("objectId"));

        // Only the latest push is checked; it must list the installation's client-side
        // installationId, not the objectId that installationId() returned.
        await("push recorded", () -> !log("PUSH_LOG").isEmpty()
                && log("PUSH_LOG").get(log("PUSH_LOG").size() - 1).getJSONArray("installations").toString().contains(installation.getInstallationId()));
        List<JSONObject> pushes = log("PUSH_LOG");
        JSONObject data = pushes.get(pushes.size() - 1).getJSONObject("data");
        assertEquals("PrivateMessage", data.getString("type"));
        assertEquals("room1", data.getString("roomId"));
    }
}
