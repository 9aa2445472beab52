/*
 * Keeps the app's persistent state (phone numbers, subscriber details, first-launch flag, geofence
 * data, alert list, panic alert duration and confirmation codes) as key-value pairs in one private
 * SharedPreferences file. Each property has a key constant, a getter that supplies a default when
 * the key was never written, and a setter that opens an editor, writes the one value and commits
 * it. Every instance opens the same named file, so a value written through one instance is read
 * back by any other. reset returns a subset of the keys to their getter defaults in a single
 * commit.
 */
package com.solverex.findme.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

public class AppStateManager {

    /**
     * Set once in the constructor. Every getter and setter below reads or writes through it.
     */
    private SharedPreferences appStatePrefs;
    /**
     * Exposes the underlying preferences so callers can read, write or listen to keys directly,
     * outside the typed accessors.
     */
    public SharedPreferences getAppStatePrefs() {
        return appStatePrefs;
    }

    public AppStateManager(Context context) {
        // MODE_PRIVATE keeps the file to this app. Within one process, Android returns the same
        // SharedPreferences object for the same name, so all instances share its cache.
        this.appStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static final String PREFS_NAME = "FindMeAppStates";

    private static final String VERIFIED_PHONE_NUMBER = "VERIFIED_PHONE_NUMBER";
    public String getVerifiedPhoneNumber() {
        // Returns an empty string until a number has been stored, so callers test for "" rather
        // than null.
        return appStatePrefs.getString(VERIFIED_PHONE_NUMBER, "");
    }
    public void putVerifiedPhoneNumber(String verifiedPhoneNumber) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(VERIFIED_PHONE_NUMBER, verifiedPhoneNumber);
        // commit writes to disk synchronously before returning, unlike apply, so the caller blocks
        // until the value is persisted.
        editor.commit();
    }

    private static final String NON_VERIFIED_PHONE_NUMBER = "NON_VERIFIED_PHONE_NUMBER";
    public String getNonVerifiedPhoneNumber() {
        return appStatePrefs.getString(NON_VERIFIED_PHONE_NUMBER, "");
    }
    public void putNonVerifiedPhoneNumber(String NonVerifiedPhoneNumber) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(NON_VERIFIED_PHONE_NUMBER, NonVerifiedPhoneNumber);
        editor.commit();
    }

    private static final String ISO2COUNTRYCODE = "ISO_2_COUNTRY_CODE";
    public String getISO2CountryCode() {
        return appStatePrefs.getString(ISO2COUNTRYCODE, "");
    }
    public void putISO2CountryCode(String ISO2CountryCode) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(ISO2COUNTRYCODE, ISO2CountryCode);
        editor.commit();
    }

    private static final String SUBSCRIBER_NAME = "SUBSCRIBER_NAME";
    public String getSubscriberName() {
        return appStatePrefs.getString(SUBSCRIBER_NAME, "");
    }
    public void putSubscriberName(String subscriberName) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(SUBSCRIBER_NAME, subscriberName);
        editor.commit();
    }

    private static final String IS_SUBSCRIBER = "IS_SUBSCRIBER";
    public boolean isSubscriber() {
        // Defaults to false, so a fresh install counts as not subscribed.
        return appStatePrefs.getBoolean(IS_SUBSCRIBER, false);
    }
    public void putIsSubscriber(boolean isSubscriber) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putBoolean(IS_SUBSCRIBER, isSubscriber);
        editor.commit();
    }

    private static final String IS_APP_STARTED_FIRST_TIME = "IS_APP_STARTED_FIRST_TIME";
    public boolean isAppStartedFirstTime() {
        // Defaults to true, so the very first launch reads true before anything is stored. It
        // keeps reading true until a caller stores false.
        return appStatePrefs.getBoolean(IS_APP_STARTED_FIRST_TIME, true);
    }
    public void putIsAppStartedFirstTime(boolean isAppStartedFirstTime) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putBoolean(IS_APP_STARTED_FIRST_TIME, isAppStartedFirstTime);
        editor.commit();
    }

    private static final String NEW_GEOFENCE = "NEW_GEOFENCE";
    public void putNewGeofence(String newGeofence) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(NEW_GEOFENCE, newGeofence);
        editor.commit();
    }

    public String getNewGeofence() {
        // The geofence is kept as one opaque string. Its format is whatever the caller passed to
        // putNewGeofence.
        return appStatePrefs.getString(NEW_GEOFENCE,"");
    }

    private static final String DOUBLE_PRESS_POWER = "DOUBLE_PRESS_POWER";

    public void putDoublePressPower(boolean DoublePressPower){
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putBoolean(DOUBLE_PRESS_POWER,DoublePressPower);
        editor.commit();

    }
    public boolean getDoublePressPower(){
        return appStatePrefs.getBoolean(DOUBLE_PRESS_POWER,false);
    }
    private static final String IS_GEOFENCE_SERVICE_ENABLED = "IS_GEOFENCE_SERVICE_ENABLED";
    private Location location;

    public void putIsGeofenceServiceEnabled(boolean isGeofenceEnabled) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putBoolean(IS_GEOFENCE_SERVICE_ENABLED, isGeofenceEnabled);
        editor.commit();
    }
    public boolean isGeofenceEnabled() {
        return appStatePrefs.getBoolean(IS_GEOFENCE_SERVICE_ENABLED, false);
    }
    private static final String ALERT_LIST = "ALERT_LIST";
    private static final String TAG = "AppStateManager";


    public String getAlertList()
    {
        // The whole alert list lives in one string whose encoding is set by the caller. An empty
        // string means no list has been saved.
        return appStatePrefs.getString(ALERT_LIST, "");

    }
    public void putAlertList(String alertList) {
        // Writes the full list to the log at error level on every call.
        Log.e(TAG,"Putting AlertList "+alertList);
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(ALERT_LIST, alertList);
        editor.commit();
    }

    private static final String PANIC_ALERT_DURATION = "PANIC_ALERT_DURATION";
    public int getPanicAlertDuration() {
        // Returns 30 when no duration has been stored. reset writes the same 30 back.
        return appStatePrefs.getInt(PANIC_ALERT_DURATION,30);
    }
    public void putPanicAlertDuration(int panicAlertDuration) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putInt(PANIC_ALERT_DURATION, panicAlertDuration);
        editor.commit();
    }

    private static final String SENT_CONFIRMATION_CODE= "SENT_CONFIRMATION_CODE";
    public String getSentConfirmationCode() {
        return appStatePrefs.getString(SENT_CONFIRMATION_CODE, "");
    }
    public void putSentConfirmationCode(String sentConfirmationCode) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(SENT_CONFIRMATION_CODE, sentConfirmationCode);
        editor.commit();
    }

    private static final String RECEIVED_CONFIRMATION_CODE= "RECEIVED_CONFIRMATION_CODE";
    public String getReceivedConfirmationCode() {
        return appStatePrefs.getString(RECEIVED_CONFIRMATION_CODE, "");
    }
    public void putReceivedConfirmationCode(String receivedConfirmationCode) {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(RECEIVED_CONFIRMATION_CODE, receivedConfirmationCode);
        editor.commit();
    }

    /**
     * Clears eight keys: verified number, subscriber flag and name, first-launch flag, alert list,
     * geofence flag, double-press flag and panic duration. The non-verified number, country code,
     * new geofence and both confirmation codes are left untouched. Each key gets its getter
     * default written explicitly rather than removed, so the keys still exist afterwards. For
     * example, isAppStartedFirstTime then reads true again.
     */
    public void reset() {
        SharedPreferences.Editor editor = appStatePrefs.edit();
        editor.putString(VERIFIED_PHONE_NUMBER, "");
        editor.putBoolean(IS_SUBSCRIBER, false);
        editor.putString(SUBSCRIBER_NAME, "");
        editor.putBoolean(IS_APP_STARTED_FIRST_TIME, true);
        editor.putString(ALERT_LIST, "");
        editor.putBoolean(IS_GEOFENCE_SERVICE_ENABLED, false);
        editor.putBoolean(DOUBLE_PRESS_POWER, false);
        editor.putInt(PANIC_ALERT_DURATION, 30);
        // A single commit applies all eight writes together, so readers never see a half-reset
        // state.
        editor.commit();
    }
}
