/*
 * Verifies a phone number by matching a confirmation code, then asks the server whether that
 * number has a subscription. On creation it records the code already stored and starts a
 * background task that polls the preferences store until a different, non-empty code appears,
 * copying it into the input field. Pressing confirm compares the stored or typed code with the
 * sent code; on a match the pending number is promoted to verified and posted, with the device's
 * messaging token, to the activation endpoint. The server reply decides whether the user moves to
 * the main screen or is offered a subscription by SMS.
 */
package com.solverex.findme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solverex.findme.receivers.SMSListener;
import com.solverex.findme.utilities.AppStateManager;
import com.solverex.findme.utilities.ConstatValues;
import com.solverex.findme.utilities.MyAlertDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeEntryActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, SMSListener.OnSMSRecievedListener
{
    EditText codeEntry;
    AppStateManager prefs;
    Context context;
    Button confirm;
    SMSListener receiver;
    /**
     * Code already stored when the screen opened; the polling task skips it so only a newly
     * arrived code fills the field.
     */
    String previousCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_entry);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        codeEntry = findViewById(R.id.code_entry);

        context = this;
        confirm = findViewById(R.id.confirm_button);
        prefs = new AppStateManager(this);
        previousCode = prefs.getReceivedConfirmationCode();
        Log.e("Code", previousCode + "PrevousCode");
        // Runs on a background thread and touches the view only through runOnUiThread, so it can
        // start before the click listener is set.
        new readSMSFromSharedPrefernces().execute();
        receiver = new SMSListener();
        // This listener only logs; the code reaches this screen through the stored preference that
        // the polling task reads.
        receiver.setOnSMSReceivedListener(this);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Equal", prefs.getReceivedConfirmationCode() + "," + prefs.getSentConfirmationCode());
                // Passes when the code stored from an incoming message equals the sent one, or
                // when the typed text does, both ignoring case; e.g. sent "4821" and typed "4821"
                // passes even if no message was stored. With no match the click does nothing.
                if (prefs.getReceivedConfirmationCode().equalsIgnoreCase(prefs.getSentConfirmationCode()) || prefs.getSentConfirmationCode().equalsIgnoreCase(codeEntry.getText().toString())) {

                    // The pending number is promoted to verified before the server check, so it
                    // stays verified even if that check fails.
                    prefs.putVerifiedPhoneNumber(prefs.getNonVerifiedPhoneNumber());
                    isSubscriber(prefs.getVerifiedPhoneNumber());
                }

            }
        });

    }

    /**
     * Enables the manifest-declared SMS receiver component; DONT_KILL_APP keeps the running
     * process alive across the state change.
     */
    void startBroadCastReceiver() {
        PackageManager pm = this.getPackageManager();
        ComponentName componentName = new ComponentName(this, SMSListener.class);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Disables the same component so the system stops delivering broadcasts to it, again without
     * killing the app.
     */
    void stopBroadCastReceiver() {
        PackageManager pm = this.getPackageManager();
        ComponentName componentName = new ComponentName(this, SMSListener.class);
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Fills the code field once a new code is written to preferences, without blocking the UI
     * thread.
     */
    private class readSMSFromSharedPrefernces extends AsyncTask<Void, Void, Void> {
        String codeReceived = null;
        String originalCode = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Poll the stored code until a new, non-empty one arrives
            do {
                // Reads again with no pause between reads; while the stored value stays empty or
                // equal to previousCode the loop keeps running on the worker thread.
                codeReceived = prefs.getReceivedConfirmationCode();
            }
            while (codeReceived.contentEquals("") || codeReceived.contentEquals(previousCode));
            // Views may only be changed on the main thread, so the field is set there rather than
            // directly from doInBackground.
            CodeEntryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codeEntry.setText(codeReceived);

                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Shows a toast for any key change; nothing else here reacts to it.
        Toast.makeText(this, "Preferences Changed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSMSRecieved(String from, String Msg) {


        // Only logs the sender and body; the field is filled by the polling task instead.
        Log.e("CodeENtry", from + " " + Msg);
    }
    /**
     * Shows a blocking progress dialog and posts the number, subscriber name, app version and
     * messaging token as JSON. The answer is handled asynchronously in the Volley callbacks, so
     * the returned value is false on every path and says nothing about subscription status.
     */
    private boolean isSubscriber(String PhoneNumber) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Checking Subscription Status...");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        try {
            final String FCMToken = FirebaseInstanceId.getInstance().getToken();
            JSONObject params = new JSONObject();
            params.put("fcmDeviceId", FCMToken);
            params.put("msisdn", PhoneNumber);
            params.put("name", prefs.getSubscriberName());
            params.put("appVersion", ConstatValues.APP_VERSION);

            final String requestBody = params.toString();
            Log.d("NumVerificActvty", params.toString());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstatValues.getServerAddress() + "/mtn-findme-api/users/activateSub",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed first so every branch below, including the parse-failure
                            // path, leaves the screen usable.
                            progressDialog.dismiss();
                            try {
                                JSONObject res = new JSONObject(response);
                                // getString throws JSONException if any of these three keys is
                                // missing, which lands in the catch below and shows the generic
                                // error toast.
                                String errorCode = res.getString("errorCode");
                                String errorDesc = res.getString("errorDesc");
                                String isSubscriber = res.getString("isSubscribe");
                                // Only "000" counts as success; any other code shows the retry
                                // toast.
                                if (errorCode.equals("000")) {
                                    if (isSubscriber.equalsIgnoreCase("true")) {
                                        // The flag is stored before navigating; finish removes
                                        // this screen so back does not return to code entry.
                                        prefs.putIsSubscriber(true);

                                        Intent intent = new Intent(context, MainActivity.class);
                                        startActivity(intent);
                                        finish();

                                    } else {
                                        //not subscriber
                                        MyAlertDialog myAlertDialog = new MyAlertDialog(context, R.drawable.logo, "Not Subscribed!", "Do You Wish To Be Subscribed?") {
                                            @Override
                                            public void onNegativeClick(View v, final Dialog dialog) {
                                                dialog.dismiss();
                                                //close application
                                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                // Launching the home screen in a new task sends the
                                                // app to the background rather than finishing this
                                                // activity.
                                                startMain.addCategory(Intent.CATEGORY_HOME);
                                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                CodeEntryActivity.this.startActivity(startMain);

                                            }

                                            @Override
                                            public void onPositiveClick(View v, final Dialog dialog) {
                                                //sendSMS
                                                SmsManager sms = SmsManager.getDefault();
                                                // Sends the fixed keyword to the short code; no sent
                                                // or delivery intents are passed, so the outcome of
                                                // the send is not observed.
                                                sms.sendTextMessage(String.valueOf(ConstatValues.SHORT_CODE), null, "Findme", null, null);
                                                dialog.dismiss();
                                                new AlertDialog.Builder(CodeEntryActivity.this.context)
                                                        .setTitle("Successful!")
                                                        .setMessage("Your request for subscription has been sent succssfully, Please Comeback after recieving a comfirmation sms")
                                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                                        {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                                                startMain.addCategory(Intent.CATEGORY_HOME);
                                                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                CodeEntryActivity.this.startActivity(startMain);


                                                            }
                                                        })
                                                        .setIcon(android.R.drawable.ic_dialog_info)
                                                        .show();

                                            }
                                        };
                                        myAlertDialog.show();

                                    }
                                } else {
                                    Toast.makeText(context, "Something went wroing, Try Again!", Toast.LENGTH_LONG).show();

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, "Something went wroing, Try Again!", Toast.LENGTH_LONG).show();
                            }

                            // Logged after every branch, including parse failures.
                            Log.e("response", response);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures, timeouts after all retries and error HTTP statuses
                            // all arrive here.
                            Log.e("Error", error.toString());
                            progressDialog.dismiss();
                            Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                public String getBodyContentType() {
                    // Declares the body as UTF-8 JSON so the server parses it as such.
                    return String.format("application/json; charset=utf-8");
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Encoded with the same charset declared in the content type.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        progressDialog.dismiss();
                        return null;
                    }
                }
            };
            // 20-second initial timeout and up to 3 retries; with multiplier 1.0 Volley adds the
            // current timeout to itself on each retry, so the four attempts wait 20, 40, 80 and
            // 160 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 1.0f));


            // A new queue, with its own worker threads, is built on every call.
            RequestQueue requestQueue = Volley.newRequestQueue(this.getApplicationContext());
            requestQueue.add(stringRequest);
            Log.e("String request ", stringRequest.getUrl() + stringRequest.getBodyContentType() + "," + new String(stringRequest.getBody(), "UTF-8"));
        } catch (Exception exception) {
            // Reached when building the JSON or the request throws; the dialog is dismissed so the
            // screen is not left locked.
            Log.e("Error", exception.toString());
            progressDialog.dismiss();
        }
        return false;

    }
}
