/*
 * Turns Parse push payloads into local notifications and unread-count updates. onPushReceive
 * parses the com.parse.Data JSON and hands it to handlePushData, which routes on the type field:
 * PrivateMessage and ProductComment build notifications opening the matching screen, a blank type
 * opens MainActivity, and any JSONException falls back to that same MainActivity notification
 * built from alert. For typed pushes with a signed-in user it also increments the installation
 * badge and requests unread counts, reading static state from MainActivity and the two message
 * activities to decide what is visible.
 */
package com.quabelix.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.quabelix.R;
import com.quabelix.activity.CommentsActivity;
import com.quabelix.activity.MainActivity;
import com.quabelix.activity.PrivateMessageActivity;
import com.quabelix.activity.PrivateMessageFromProductDetailsActivity;
import com.quabelix.model.UserProfile;
import com.quabelix.screen.activity.MessageQueries;
import com.quabelix.util.Logger;
import com.quabelix.view.Header;
import com.parse.ParseInstallation;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends ParsePushBroadcastReceiver {

    /**
     * Static, so it outlives each receiver instance; overwritten on every push, including ones
     * whose payload failed to parse.
     */
    public static Intent lastPushIntent;

    private void handlePushData(Context context, JSONObject json) {
        try {
            if (json == null)
                return;
            String messageType = "";

            // getString throws when type is absent, so a payload such as {"alert":"Hi"} jumps
            // straight to the catch and still notifies "Hi" via MainActivity.
            messageType = json.getString("type");

            // An empty type skips the badge and counts and gets the plain MainActivity
            // notification in the else branch.
            if (!TextUtils.isEmpty(messageType)) {
                if (UserProfile.getCurrentUser() != null) {
                    // The local increment is saved with saveEventually, which may queue until
                    // online; SaveCallbackReceiver then copies the stored badge value to the
                    // launcher icon.
                    ParseInstallation.getCurrentInstallation().increment("badge");
                    ParseInstallation.getCurrentInstallation().saveEventually(new SaveCallbackReceiver(this, context));
                    MessageQueries.countUnread((UserProfile) UserProfile.getCurrentUser(), new CountCallbackReceiver(this));
                }
                Logger.log("NotificationReceiver", "Main is on");
                // Counts for the header only when MainActivity's static flags show it resumed, so
                // the callback gets the header of that instance.
                if (MainActivity.isResumed && MainActivity.currentInstance != null) {
                    Logger.log("NotificationReceiver", "Main is current");
                    Header currentHeader = MainActivity.currentInstance.getHeader();
                    MessageQueries.countUnread(
                            (UserProfile) UserProfile.getCurrentUser(), new ActivityCountCallback(this, currentHeader));
                }
                // Matching ignores case, so privatemessage or PRIVATEMESSAGE routes the same way;
                // any other non-empty type posts no notification.
                if (messageType.equalsIgnoreCase("PrivateMessage")) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = pref.edit();
                    // While a chat screen is active no notification is shown; the raw JSON goes to
                    // the PrivateMessage preference, each push replacing the last, and commit
                    // writes it synchronously.
                    if (PrivateMessageActivity.isInForeground || PrivateMessageFromProductDetailsActivity.isActive) {
                        edit.putString("PrivateMessage", json.toString());
                        edit.commit();
                    } else {
                        Logger.log("NotificationReceiver", json.toString());
                        // A missing alert throws here; the fallback then fails on alert too, so
                        // only log lines result.
                        String message = json.getString("alert");
                        Intent resultIntent = new Intent(context, PrivateMessageActivity.class);

                        // Missing ids are tolerated: without roomId neither extra is set, without
                        // productId only roomId is, and the notification still opens
                        // PrivateMessageActivity.
                        try {
                            String roomId = json.getString("roomId");
                            Logger.log("room  id", roomId);
                            resultIntent.putExtra("roomId", roomId);
                            String productId = json.getString("productId");
                            resultIntent.putExtra("product_id", productId);
                        } catch (JSONException err) {
                            Logger.log("JSON error", err.getMessage());
                        }

                        resultIntent.putExtra("is_from_notification", true);
                        // Each notification gets its own request code, the time it was posted, so
                        // FLAG_UPDATE_CURRENT never hands an older notification the newest extras.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                                context,
                                (int) System.currentTimeMillis(),
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                        mBuilder
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getResources().getString(R.string.app_name))
                                .setContentText(message)
                                .setContentIntent(resultPendingIntent)
                                .setAutoCancel(true)
                                .setVibrate(new long[]{1000})
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                        // The id also comes from the posting time, so a new notification sits
                        // beside earlier ones rather than replacing them, unless two share the
                        // same truncated value.
                        mNotifyManager.notify((int) System.currentTimeMillis(), mBuilder.build());
                    }
                } else if (messageType.equalsIgnoreCase("ProductComment")) {
                    String message = json.getString("alert");
                    Intent resultIntent = new Intent(context, CommentsActivity.class);

                    // Unlike the private message path, a missing productId is not caught locally:
                    // the fallback posts the MainActivity notification with the alert text
                    // instead.
                    String productId = json.getString("productId");
                    resultIntent.putExtra("product_id", productId);

                    // Removes the resource text from the alert and trims; for an alert made of a
                    // product name followed by that text, only the name remains.
                    String productName = message.replace(context.getResources().getString(R.string.msg_product_has_new_comment), "").trim();
                    resultIntent.putExtra("product_name", productName);

                    resultIntent.putExtra("is_from_notification", true);

                    UserProfile currentUser = (UserProfile) UserProfile.getCurrentUser();
                    // seller_id is the signed-in user's object id and is left out when nobody is
                    // signed in.
                    if (currentUser != null)
                        resultIntent.putExtra("seller_id", currentUser.getObjectId());

                    // Its own request code, as above, so each notification keeps its product.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(
                            context,
                            (int) System.currentTimeMillis(),
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    mBuilder
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText(message)
                            .setContentIntent(resultPendingIntent)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{1000})
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    mNotifyManager.notify((int) System.currentTimeMillis(), mBuilder.build());
                }
            } else {
                // Reached only for an empty type; a missing type goes to the catch below.
                String message = json.getString("alert");
                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.putExtra("is_from_notification", true);
                // Request code 0 is shared by every plain notification; FLAG_UPDATE_CURRENT
                // rewrites its extras, which are identical each time.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                mNotifyManager.notify((int) System.currentTimeMillis(), mBuilder.build());
            }
        } catch (JSONException e) {
            // Fallback for any JSONException above: rebuilds the plain MainActivity notification
            // from alert; if alert is also missing, the inner catch only logs.
            try {
                String message = json.getString("alert");
                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.putExtra("is_from_notification", true);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(message)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                mNotifyManager.notify((int) System.currentTimeMillis(), mBuilder.build());

            } catch (JSONException innerError) {
                Logger.log("Exception", innerError.getMessage());
            }

            // The original error is logged after the fallback attempt, whether or not that attempt
            // posted anything.
            Logger.log("Exception", e.getMessage());
        }

    }

    /**
     * super.onPushReceive is not called, so notifications come only from handlePushData.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        Logger.log("onPushReceive", intent.getAction());
        try {
            // The com.parse.Data extra carries the push payload as a JSON string; unparseable text
            // is logged and handlePushData is skipped.
            String message = intent.getExtras().getString("com.parse.Data");
            Logger.log("onPushReceive", message);
            JSONObject json = new JSONObject(message);
            handlePushData(context, json);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("NotificationReceiver", e.getMessage());
        }

        lastPushIntent = intent;
    }

}
