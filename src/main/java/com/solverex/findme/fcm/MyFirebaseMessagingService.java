/*
 * Turns incoming Firebase data messages into notifications that open MapsActivity when tapped.
 * sendNotification reads msgType and a JSON msgContent, then sets the body text and intent extras
 * according to the type. For geofence deletions it also removes the stored geofence through
 * FindMeDatabase while pausing GeoFenceMonitoringService. It then wraps the intent in a back-stack
 * PendingIntent, picks a title by type, and posts the notification under a request code that is
 * kept in default SharedPreferences and raised by one each time.
 */
package com.solverex.findme.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solverex.findme.MapsActivity;
import com.solverex.findme.R;
import com.solverex.findme.databases.FindMeDatabase;
import com.solverex.findme.model.GeofenceInstance;
import com.solverex.findme.services.GeoFenceMonitoringService;
import com.solverex.findme.utilities.AppStateManager;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Set only when a delete notification is handled, before the monitoring service is toggled.
     */
    AppStateManager prefs;
    boolean isDeleteNotification = false;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only data payloads produce a notification; a notification payload on its own is just
            // logged.
            sendNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        Log.d(TAG,remoteMessage.getMessageType()+"Sam");

    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message body received.
     */
    private void sendNotification(Map<String,String> data)
    {
        // The extras added below tell MapsActivity, through IntentFromFCM, which screen state to
        // show; if parsing fails part way, the intent keeps whatever extras were already set.
        Intent intent = new Intent(this, MapsActivity.class);
        Log.d(TAG,"sendNotification");
        // Both keys come from the data map as strings; msgContent holds the JSON that each branch
        // reads.
        String messageType = data.get("msgType");
        String messageContent = data.get("msgContent");
        // Stays empty when the type is unknown or its JSON fails to parse, so such a notification
        // has no text.
        String messageBody = "";
        Log.d(TAG,"Message Type: "+messageType);

        if(messageType.equalsIgnoreCase("locationRequest"))
        {
            try
            {
                // getString throws JSONException when a key is absent, which lands in the catch
                // and shows the error as a toast.
                JSONObject main_object = new JSONObject(messageContent);
                String locaterMsisdn = main_object.getString("locaterMsisdn");
                String locaterName = main_object.getString("locaterName");
                // For example, locaterName X and locaterMsisdn 123 give the body X( 123 ) has
                // requested your location.
                messageBody = locaterName+"( "+locaterMsisdn+" ) has requested your location";
                intent.putExtra("IntentFromFCM","LocationRequest");
                intent.putExtra("locaterMsisdn",locaterMsisdn);
                intent.putExtra("locaterName",locaterName);
            } catch (Exception e) {
                showToast(e.toString());
            }
        }
        else if(messageType.equalsIgnoreCase("locationNotification"))
        {
            try
            {
                JSONObject main_object = new JSONObject(messageContent);
                // These values are read only to require the keys: a missing one aborts the branch
                // like any other parse error.
                main_object.getString("locaterMsisdn");
                main_object.getString("locaterName");
                String targetMsisdn = main_object.getString("targetMsisdn");
                String targetName = main_object.getString("targetName");
                String acknowledgement = main_object.getString("acknowledgement");
                String latitude = main_object.getString("latitude");
                String longtitude = main_object.getString("longtitude");
                String locationName = main_object.getString("locationName");
                // Any acknowledgement other than true, in any letter case, counts as a denial, and
                // a denial carries no coordinates.
                if(acknowledgement.equalsIgnoreCase("true"))
                {
                    // The coordinates and location name are passed on as unparsed strings for
                    // MapsActivity to read.
                    messageBody = targetName+"( "+targetMsisdn+" ) has shared location with you"; intent.putExtra("Acknowledgment",true);
                    intent.putExtra("IntentFromFCM","LocationNotification");
                    intent.putExtra("targetMsisdn",targetMsisdn);
                    intent.putExtra("targetName",targetName);
                    intent.putExtra("latitude",latitude);
                    intent.putExtra("longtitude",longtitude);
                    intent.putExtra("locationName",locationName);

                }

                else
                {
                    messageBody = targetName+"( "+targetMsisdn+" ) has denied your request";
                    intent.putExtra("IntentFromFCM","LocationNotification");
                    intent.putExtra("Acknowledgment",false);
                    intent.putExtra("targetMsisdn",targetMsisdn);
                    intent.putExtra("targetName",targetName);
                }

            } catch (Exception e) {
                showToast(e.toString());
            }
        }
        else if(messageType.equalsIgnoreCase("geofenceRequest") || messageType.equalsIgnoreCase("geofenceAckNotification") || messageType.equalsIgnoreCase("geofenceAlertNotification"))
        {
            try
            {
                // The three geofence types share these fields; the branches below differ in
                // IntentFromFCM, the body text and which extra keys they need.
                JSONObject main_object = new JSONObject(messageContent);
                String locaterMsisdn = main_object.getString("locaterMsisdn");
                String locaterName = main_object.getString("locaterName");
                String targetMsisdn = main_object.getString("targetMsisdn");
                String regionName = main_object.getString("regionName");
                String latitude = main_object.getString("latitude");
                String longtitude = main_object.getString("longtitude");
                String radius = main_object.getString("radius");
                intent.putExtra("targetMsisdn",targetMsisdn);
                intent.putExtra("latitude",latitude);
                intent.putExtra("longtitude",longtitude);
                intent.putExtra("regionName",regionName);
                intent.putExtra("radius",radius);
                intent.putExtra("locaterMsisdn",locaterMsisdn);
                intent.putExtra("locaterName",locaterName);
                // This comparison is case-sensitive while the outer one is not, so an ack type
                // written in another letter case reaches the alert branch below.
                if(messageType.contentEquals("geofenceAckNotification"))
                {
                    intent.putExtra("IntentFromFCM","GeofenceNotification");
                    // An ack message without acknowledgement or targetName falls into the catch,
                    // which handles it as an enter or exit alert and needs status instead.
                    try
                    {
                        String acknowledgement = main_object.getString("acknowledgement");
                        String targetName = main_object.getString("targetName");
                        intent.putExtra("targetName",targetName);
                        intent.putExtra("acknowledgement",acknowledgement);
                        if(acknowledgement.equalsIgnoreCase("true"))
                        {
                            messageBody = targetName+" ("+targetMsisdn+") has allowed you to track him in the region "+regionName;

                        }
                        else
                            messageBody = targetName+" ("+targetMsisdn+") has denied your request to track him in the region "+regionName;


                    }
                    catch (Exception e)
                    {
                        String targetName = main_object.getString("targetName");
                        String status = main_object.getString("status");
                        intent.putExtra("IntentFromFCM","GeofenceAlertNotification");
                        intent.putExtra("targetName",targetName);
                        intent.putExtra("status",status);
                        // Any status other than enter, ignoring case, is reported as an exit.
                        if(status.equalsIgnoreCase("enter"))
                            messageBody = targetName+" ("+targetMsisdn+") has entered "+regionName+" region";
                        else
                            messageBody = targetName+" ("+targetMsisdn+") has exited "+regionName+" region";
                    }

                }
                else if(messageType.equalsIgnoreCase("geofenceRequest"))
                {
                    intent.putExtra("IntentFromFCM","GeofenceRequest");
                    // Here the locater is the one asking and this device's user is the target, so
                    // the body names the locater.
                    messageBody = locaterName+" ("+locaterMsisdn+") has requested to track you in the region "+regionName;

                }
                else
                {
                    String targetName = main_object.getString("targetName");
                    String status = main_object.getString("status");
                    intent.putExtra("IntentFromFCM","GeofenceAlertNotification");
                    intent.putExtra("targetName",targetName);
                    intent.putExtra("status",status);
                    if(status.equalsIgnoreCase("enter"))
                        messageBody = targetName+" ("+targetMsisdn+") has entered "+regionName+" region";
                    else
                        messageBody = targetName+" ("+targetMsisdn+") has exited "+regionName+" region";
                }

            }

            catch (Exception e)
            {
                // Unlike the location branches, parse errors here are only logged and show no
                // toast.
                Log.e("Exception",e.toString());
            }
        }
        else if(messageType.equalsIgnoreCase("geofenceDeleteNotification"))
        {
            // Monitoring is stopped while the stored geofences are rewritten and restarted
            // afterwards, even when the message is malformed, only when geofencing is enabled.
            Intent serviceIntent = new Intent(this, GeoFenceMonitoringService.class);
            // AppStateManager is created here because only the delete branch and its finally read
            // prefs.
            this.prefs = new AppStateManager(this);
            try
            {
                if(prefs.isGeofenceEnabled()) {
                    stopService(serviceIntent);
                }
                isDeleteNotification = true;

                JSONObject main_object = new JSONObject(messageContent);
                // The geofence is matched by its coordinates only: FindMeDatabase.delete removes
                // every stored entry with this origin, so the radius and name parsed here do not
                // affect which rows go.
                GeofenceInstance geofenceInstance = new GeofenceInstance(new LatLng(Double.parseDouble(main_object.getString("latitude")),Double.parseDouble(main_object.getString("longtitude"))),
                        Float.parseFloat(main_object.getString("radius")),main_object.getString("regionName"));
                // Opening and closing around the single delete keeps the database connection local
                // to this message.
                FindMeDatabase database = new FindMeDatabase(MyFirebaseMessagingService.this);
                database.open();
                boolean isDeleteSuccessfull = database.delete(geofenceInstance);
                database.close();
                if(isDeleteSuccessfull)
                    Log.e(TAG,"Deleted Succesfull");
                else
                    Log.e(TAG,"Deleted Unsuccesfull");

                // From here on the delete reuses the GeofenceNotification screen with
                // acknowledgement set to Delete, filling the target extras from the locater
                // fields.
                messageBody = main_object.getString("locaterName")+" ("+main_object.getString("locaterMsisdn")+") has stopped tracking you in the region "+main_object.getString("regionName");
                intent.putExtra("IntentFromFCM","GeofenceNotification");
                String acknowledgement = "Delete";
                String targetName = main_object.getString("locaterName");
                intent.putExtra("targetName",targetName);
                intent.putExtra("acknowledgement",acknowledgement);
                intent.putExtra("targetMsisdn",main_object.getString("locaterMsisdn"));
                intent.putExtra("latitude",main_object.getString("latitude"));
                intent.putExtra("longtitude",main_object.getString("longtitude"));
                intent.putExtra("regionName",main_object.getString("regionName"));
                intent.putExtra("radius",main_object.getString("radius"));
            }
            catch (Exception e)
            {
                // A malformed message still passes through the finally and the shared notification
                // code below, with an empty body.
                Log.e(TAG,e.toString());
            }
            finally
            {
                if(prefs.isGeofenceEnabled()) {
                    startService(serviceIntent);
                }
            }
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored counter is used as both the PendingIntent request code and the notification
        // id. The first message uses 0 and stores 1, the next uses 1, and so on, so each
        // notification stays separate and its PendingIntent keeps its own extras instead of
        // matching an earlier one.
        int requestCode = sharedPref.getInt("RequestCode",0);
        Log.e(TAG,requestCode+"");
        PendingIntent.getActivity(this, requestCode, intent, 0);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // addParentStack adds the parents declared for MapsActivity in the manifest below the
        // intent, so Back from the opened screen goes up through them.
        stackBuilder.addParentStack(MapsActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(requestCode, 0);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("RequestCode",(requestCode+1));
        // commit writes synchronously, so the next message reads the raised value even if it
        // arrives right away.
        editor.commit();


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification once it is tapped, and BigTextStyle lets long
        // bodies such as the geofence texts expand past one line.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)

                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(notificationPendingIntent);
        notificationBuilder.setSmallIcon(R.drawable.logo);

        // Titles follow the types handled above; any other msgType gets a notification with no
        // title and an empty body.
        if(messageType.equalsIgnoreCase("locationRequest"))
            notificationBuilder.setContentTitle("Location Request");
        else if(messageType.equalsIgnoreCase("locationNotification"))
            notificationBuilder.setContentTitle("Location Notification");
        else if(messageType.equalsIgnoreCase("geofenceRequest"))
            notificationBuilder.setContentTitle("Geofence Request");
        else if(messageType.equalsIgnoreCase("geofenceAckNotification"))
            notificationBuilder.setContentTitle("Geofence Notification");
        else if(messageType.equalsIgnoreCase("geofenceAlertNotification"))
            notificationBuilder.setContentTitle("Geofence Alert");
        else if(messageType.equalsIgnoreCase("geofenceDeleteNotification"))
            notificationBuilder.setContentTitle("Geofence Delete");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the value before the increment, the same one used for the PendingIntent above.
        notificationManager.notify(requestCode, notificationBuilder.build());
    }

    // Messages arrive on a worker thread, which has no Looper for a Toast: show it from the main one.
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyFirebaseMessagingService.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
