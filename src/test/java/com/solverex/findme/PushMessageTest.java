/*
 * Feeds data messages into MyFirebaseMessagingService and checks the results. The tests check each
 * notification's title and text, the IntentFromFCM extra of the intent it opens, and what
 * MapsActivity shows for shared locations and requests. They also check how geofence-delete
 * messages prune FindMeDatabase and restart GeoFenceMonitoringService, and which enters and exits
 * the monitoring service logs. Notifications are read back by index in posting order, so every
 * push must post exactly one notification.
 */
package com.solverex.findme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.solverex.findme.databases.FindMeDatabase;
import com.solverex.findme.fcm.MyFirebaseMessagingService;
import com.solverex.findme.model.GeofenceInstance;
import com.solverex.findme.services.GeoFenceMonitoringService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PushMessageTest extends AppTest {
    /**
     * JSON fragments spliced into message bodies. REGION carries its coordinates and radius as
     * strings, the form MapsActivity parses with Double.parseDouble.
     */
    private static final String LOCATER = "\"locaterMsisdn\":\"2348031234567\",\"locaterName\":\"Ada\"";
    private static final String TARGET = "\"targetMsisdn\":\"2347061234567\",\"targetName\":\"Bola\"";
    private static final String REGION = "\"regionName\":\"Home\",\"latitude\":\"6.5244\",\"longtitude\":\"3.3792\",\"radius\":\"100\"";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index of the next notification to read. push increments it after each read.
     */
    private int posted;

    /** Hands a data message to the messaging service as the push service would; its notification. */
    private Notification push(String msgType, String msgContent) {
        Intent message = new Intent().putExtra("from", "push").putExtra("msgType", msgType).putExtra("msgContent", msgContent);
        // The message is delivered as the extras of a service start command, with its type and
        // JSON body as strings.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(posted++);
    }

    /** The intent the notification opens. */
    private static Intent opened(Notification notification) {
        // The content intent may carry several intents. The last one is the activity that opens on
        // top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void sharedLocationOpensMapWithInfoWindow() throws Exception {
        Notification notification = push("locationNotification",
                "{" + LOCATER + "," + TARGET + ",\"acknowledgement\":\"true\",\"latitude\":\"6.5244\",\"longtitude\":\"3.3792\",\"locationName\":\"Lagos\"}");
        assertEquals("Location Notification", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bola( 2347061234567 ) has shared location with you", notification.extras.getString(Notification.EXTRA_TEXT));

        // Opening the notification must place the map marker at the pushed coordinates. Because
        // targetName is present, the info window shows the target, and locationName is preferred
        // over regionName.
        MapsActivity map = (MapsActivity) Start.open(opened(notification));
        assertEquals(new LatLng(6.5244, 3.3792), map.marker.getPosition());
        MapView mapView = map.findViewById(R.id.map);
        assertEquals("Bola", ((TextView) mapView.findViewById(R.id.title)).getText().toString());
        assertEquals("Lagos", ((TextView) mapView.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void eachMessageTypeGetsItsTitleTextAndExtras() throws Exception {
        // Each row holds the message type, the body, the expected title, the expected text and the
        // expected IntentFromFCM extra. A geofenceAckNotification carrying status instead of
        // acknowledgement gets the entered text and the alert extra. The last two rows are
        // malformed bodies: they still post a notification with the title, but with empty text and
        // no extra.
        String[][] messages = {
                {"locationRequest", "{" + LOCATER + "}", "Location Request",
                        "Ada( 2348031234567 ) has requested your location", "LocationRequest"},
                {"locationNotification", "{" + LOCATER + "," + TARGET + ",\"acknowledgement\":\"false\",\"latitude\":\"\",\"longtitude\":\"\",\"locationName\":\"\"}",
                        "Location Notification", "Bola( 2347061234567 ) has denied your request", "LocationNotification"},
                {"geofenceRequest", "{" + LOCATER + ",\"targetMsisdn\":\"2347061234567\"," + REGION + "}", "Geofence Request",
                        "Ada (2348031234567) has requested to track you in the region Home", "GeofenceRequest"},
                {"geofenceAckNotification", "{" + LOCATER + "," + TARGET + "," + REGION + ",\"acknowledgement\":\"true\"}", "Geofence Notification",
                        "Bola (2347061234567) has allowed you to track him in the region Home", "GeofenceNotification"},
                {"geofenceAckNotification", "{" + LOCATER + "," + TARGET + "," + REGION + ",\"acknowledgement\":\"false\"}", "Geofence Notification",
                        "Bola (2347061234567) has denied your request to track him in the region Home", "GeofenceNotification"},
                {"geofenceAckNotification", "{" + LOCATER + "," + TARGET + "," + REGION + ",\"status\":\"enter\"}", "Geofence Notification",
                        "Bola (2347061234567) has entered Home region", "GeofenceAlertNotification"},
                {"geofenceAlertNotification", "{" + LOCATER + "," + TARGET + "," + REGION + ",\"status\":\"enter\"}", "Geofence Alert",
                        "Bola (2347061234567) has entered Home region", "GeofenceAlertNotification"},
                {"geofenceAlertNotification", "{" + LOCATER + "," + TARGET + "," + REGION + ",\"status\":\"exit\"}", "Geofence Alert",
                        "Bola (2347061234567) has exited Home region", "GeofenceAlertNotification"},
                {"geofenceDeleteNotification", "{" + LOCATER + "," + REGION + "}", "Geofence Delete",
                        "Ada (2348031234567) has stopped tracking you in the region Home", "GeofenceNotification"},
                {"locationRequest", "not json", "Location Request", "", null},
                {"locationNotification", "{" + TARGET + ",\"acknowledgement\":\"true\"}", "Location Notification", "", null},
        };
        // All rows are collected and compared in one assertion, so a failure shows every row at
        // once.
        List<String> shown = new ArrayList<>();
        for (String[] message : messages) {
            Notification notification = push(message[0], message[1]);
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getString(Notification.EXTRA_TEXT) + " | "
                    + opened(notification).getStringExtra("IntentFromFCM"));
        }
        List<String> expected = new ArrayList<>();
        for (String[] message : messages) {
            expected.add(message[2] + " | " + message[3] + " | " + message[4]);
        }
        assertEquals(expected, shown);
        // Idling the main looper lets the toast posted for a parse failure appear. Only the last
        // row's error is checked, because that body lacks locaterMsisdn.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("org.json.JSONException: No value for locaterMsisdn", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapNamesTheLocaterOfARequest() throws Exception {
        // A request carries no targetName, so the locater is named. It also has no latitude, so
        // the sender line is written instead of loading the map, and no marker exists.
        MapsActivity request = (MapsActivity) Start.open(opened(push("locationRequest", "{" + LOCATER + "}")));
        assertEquals("Ada (2348031234567)", ((TextView) request.findViewById(R.id.sender)).getText().toString());
        assertNull(request.marker);

        // A geofence request has latitude and regionName but no targetName or locationName, so the
        // info window shows the locater and the region name.
        MapsActivity region = (MapsActivity) Start.open(opened(push("geofenceRequest", "{" + LOCATER + ",\"targetMsisdn\":\"2347061234567\"," + REGION + "}")));
        assertEquals("Ada", ((TextView) region.findViewById(R.id.title)).getText().toString());
        assertEquals("Home", ((TextView) region.findViewById(R.id.address)).getText().toString());
    }

    /**
     * Inserts the given geofences and then reads back every stored one. Called with no arguments,
     * it only reads.
     */
    private List<GeofenceInstance> stored(GeofenceInstance... insert) {
        FindMeDatabase database = new FindMeDatabase(app).open();
        for (GeofenceInstance geofence : insert) {
            database.insertRecord(geofence);
        }
        List<GeofenceInstance> all = database.getAllGeofences();
        database.close();
        return all;
    }

    @Test
    public void deleteRemovesGeofencesAtItsOriginAndRestartsMonitoring() throws Exception {
        // Two geofences share the pushed region's origin and the third lies elsewhere. The delete
        // removes both at that origin, whatever their name or radius, and leaves the third with
        // its fractional radius intact.
        stored(new GeofenceInstance(new LatLng(6.5244, 3.3792), 100f, "Home"),
                new GeofenceInstance(new LatLng(6.5244, 3.3792), 50f, "Home garden"),
                new GeofenceInstance(new LatLng(6.6018, 3.3515), 250.5f, "Work"));
        push("geofenceDeleteNotification", "{" + LOCATER + "," + REGION + "}");
        List<GeofenceInstance> left = stored();
        assertEquals(1, left.size());
        assertEquals("Work", left.get(0).getName());
        assertEquals(new LatLng(6.6018, 3.3515), left.get(0).getOrigin());
        assertEquals(Float.valueOf(250.5f), left.get(0).getRadius());
        // With the geofence-service preference not enabled, the delete starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // Once the preference is enabled, a delete stops the monitoring service and then starts it
        // again.
        prefs.putIsGeofenceServiceEnabled(true);
        push("geofenceDeleteNotification", "{" + LOCATER + ",\"regionName\":\"Work\",\"latitude\":\"6.6018\",\"longtitude\":\"3.3515\",\"radius\":\"250.5\"}");
        assertEquals(0, stored().size());
        String monitoring = GeoFenceMonitoringService.class.getName();
        assertEquals(monitoring, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(monitoring, shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Even when the latitude does not parse as a number, the service is still stopped and
        // started again.
        push("geofenceDeleteNotification", "{" + LOCATER + ",\"regionName\":\"Home\",\"latitude\":\"six\",\"longtitude\":\"3.3792\",\"radius\":\"100\"}");
        assertEquals(monitoring, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(monitoring, shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static Location at(double latitude, double longitude, long time) {
        // The time is given in milliseconds, and elapsed realtime is the same value in
        // nanoseconds. The tests space locations 20000 ms apart, beyond the 10000 ms interval the
        // service requests.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }

    @Test
    public void monitoringLogsEnterAndExitUntilStopped() throws Exception {
        stored(new GeofenceInstance(new LatLng(6.5244, 3.3792), 100f, "Home"));
        ServiceController<GeoFenceMonitoringService> service =
                Robolectric.buildService(GeoFenceMonitoringService.class).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // About 11 m from the centre of the 100 m geofence: inside, so "Entered" is logged.
        shadowOf(locations).simulateLocation(at(6.5245, 3.3792, 0));
        // About 67 m from the centre: still inside, so nothing new is logged.
        shadowOf(locations).simulateLocation(at(6.5250, 3.3792, 20000));
        // Several kilometres away: outside, so "Exited" is logged.
        shadowOf(locations).simulateLocation(at(6.6018, 3.3515, 40000));
        service.destroy();
        // Updates were removed on destroy, so even this location at the centre logs nothing.
        shadowOf(locations).simulateLocation(at(6.5244, 3.3792, 60000));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GeoFenceMonitoring")) {
            logs.add(item.msg);
        }
        // The key text comes from LatLng's toString and the float radius, so 100f prints as 100.0.
        assertEquals(java.util.Arrays.asList("Entered Home lat/lng: (6.5244,3.3792) 100.0", "Exited Home lat/lng: (6.5244,3.3792) 100.0"), logs);
    }
}
