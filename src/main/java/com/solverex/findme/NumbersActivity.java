/*
 * Shows and edits the user's list of alert members, the people kept as name and phone number
 * pairs, backed by a remote API and a comma-separated copy in shared preferences. On start it
 * posts the user's verified number to the list endpoint. It fills the shared `values` list from
 * the reply, or from the stored copy when the server reports an internal error or cannot be
 * reached. The floating button opens an add dialog whose number field can be filled by hand or
 * from the contact picker. A number is normalised to E.164 without its '+' before being posted to
 * the add endpoint. Row delete clicks come back through `onDeleteClicked`, which confirms and then
 * posts to the delete endpoint, updating the adapter and the stored copy only on success code
 * "000".
 */
package com.solverex.findme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.solverex.findme.adapter.NumbersAdapter;
import com.solverex.findme.model.ListMember;
import com.solverex.findme.utilities.AppStateManager;
import com.solverex.findme.utilities.ConstatValues;
import com.solverex.findme.utilities.MyAlertDialog;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with `NumbersAdapter` as the delete listener, so each row's delete action ends
 * in `onDeleteClicked` with the member and its row position.
 */
public class NumbersActivity extends AppCompatActivity implements NumbersAdapter.OnDeleteClickListener{

    ListView listView;
    NumbersAdapter adapter;
    /**
     * Backing list handed to every `NumbersAdapter` built here, so items added while loading show
     * up once the adapter is set on `listView`.
     */
    ArrayList<ListMember> values;
    Context context;
    AppStateManager prefs;
    /**
     * Holds the number field of the most recently opened add dialog. `onActivityResult` writes the
     * picked contact's number into it, which works because the picker can only be launched from
     * inside that dialog.
     */
    EditText phoneNumberET;
    /**
     * libphonenumber instance used both for typed numbers and for numbers picked from contacts.
     */
    PhoneNumberUtil util;
    /**
     * Request code that ties the contact-picker result back to the `PICK_CONTACT` branch of
     * `onActivityResult`.
     */
    private static final int PICK_CONTACT = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        util = PhoneNumberUtil.createInstance(this);
        setSupportActionBar(toolbar);
        values = new ArrayList<>();
        context = this;
        FloatingActionButton fab = findViewById(R.id.fab);
        prefs = new AppStateManager(this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context);
                // `requestFeature` must run before the dialog gets its content, which happens in
                // `setContentView` further down. Calling it afterwards would make Android throw.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.add_number_dialog, null);

                final EditText name = dialogView.findViewById(R.id.name);
                 // Assigned to the field rather than a local so the contact-picker result can
                 // later reach this same field.
                 phoneNumberET = dialogView.findViewById(R.id.phone_number);
                Button add = dialogView.findViewById(R.id.add);
                Button cancel = dialogView.findViewById(R.id.cancel);

                phoneNumberET.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Index of the right drawable in the array from `getCompoundDrawables`,
                        // which is ordered left, top, right, bottom.
                        final int DRAWABLE_RIGHT = 2;

                        // A tap on the right-hand drawable opens the contact picker
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            // A tap counts as hitting the icon when its x is within one drawable
                            // width of the field's right edge. For example, with the right edge at
                            // 600 and a 48 px icon, any release at x 552 or more opens the picker.
                            if(event.getRawX() >= (phoneNumberET.getRight() - phoneNumberET.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                startActivityForResult(intent, PICK_CONTACT);
                                // Returning true consumes the release, so the tap on the icon does
                                // not also move the cursor inside the field.
                                return true;
                            }
                        }
                        // Any other touch falls through to the field's normal handling, so typing
                        // and cursor placement keep working.
                        return false;
                    }
                });

                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        String memberName = name.getText().toString();
                        String phoneNumber = phoneNumberET.getText().toString();

                        // The name is checked before the number, so only one error shows at a time
                        // and focus goes to the first empty field.
                        if (memberName.isEmpty()){
                            name.setError("Name Cannot Be Empty");
                            name.requestFocus();
                        }else if (phoneNumber.isEmpty()){
                            phoneNumberET.setError("Phone Number Cannot Be Empty");
                            phoneNumberET.requestFocus();
                        }else {

                            try {

                                // The stored two-letter country code is the default region. It is
                                // only used when the input lacks a leading '+' and international
                                // prefix.
                                Phonenumber.PhoneNumber phoneNumber1 = util.parse(phoneNumber, prefs.getISO2CountryCode());
                                // E.164 gives '+' plus the country code and national number with
                                // no spaces. For example "+441234567890" becomes "441234567890"
                                // once the next line strips the '+'.
                                String formatedPhoneNumber = util.format(phoneNumber1, PhoneNumberUtil.PhoneNumberFormat.E164);
                                // Drop the leading '+'
                                formatedPhoneNumber = formatedPhoneNumber.substring(1);
                                // Shows the normalised form in the field before the request, so
                                // the user sees what is being submitted.
                                phoneNumberET.setText(formatedPhoneNumber);
                                // The dialog closes only after a successful parse. The outcome of
                                // the add request arrives later as a toast.
                                addMsisdnToAlertList(memberName, formatedPhoneNumber);
                                dialog.dismiss();

                            }catch (NumberParseException e){
                                // On a parse failure the dialog stays open with the typed text, so
                                // the user can correct it.
                                Toast.makeText(NumbersActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(dialogView);
                dialog.show();
            }
        });

        listView = findViewById(R.id.listView);
        // The adapter starts over the still-empty `values` list. The server load below fills that
        // list and then sets a new adapter.
        adapter = new NumbersAdapter(values, context);
        listView.setAdapter(adapter);
        loadAlertListFromServer();
    }


    @Override
    public void onDeleteClicked(final ListMember listMember, final int index) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(context, R.drawable.logo,
                "Are You Sure?",listMember.getName()+"\n"+listMember.getMsisdn()+"\n Will Be Deleted"){
            @Override
            public void onNegativeClick(View view, Dialog mDialog) {
                Toast.makeText(context, "No", Toast.LENGTH_LONG).show();
                mDialog.dismiss();
            }

            @Override
            public void onPositiveClick(View view, Dialog mDialog) {
                // The captured row index is what `deleteMsisdnFromAlertList` later removes from
                // the adapter, so the list must not change position order between the click and
                // the reply.
                deleteMsisdnFromAlertList(listMember.getMsisdn(), index);
                mDialog.dismiss();
            }
        };
        myAlertDialog.show();
    }

    /**
     * Posts `{"msisdn": <verified number>}` to the list endpoint and fills `values` from the
     * reply. It falls back to the stored "name:msisdn" list on server error code "110" or on a
     * network failure.
     */
    private void loadAlertListFromServer(){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Getting Member List...");
        progressDialog.setMessage("Please wait...");

        // The dialog cannot be cancelled, so the screen stays blocked until the response listener,
        // the error listener or the catch below dismisses it.
        progressDialog.show();


        String url = ConstatValues.getServerAddress() + "/findme-api/alertlists/index";

        try {
            JSONObject obj = new JSONObject();
            obj.put("msisdn", prefs.getVerifiedPhoneNumber());
            final String requestBody = obj.toString();
            // Logs the full request body, including the verified number, to the debug log.
            Log.d("NumVerificActvty", obj.toString());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed first, so it closes even if parsing the reply throws
                    // below.
                    progressDialog.dismiss();
                    try {
                        String messageToBeShown = "";
                        JSONObject res = new JSONObject(response);
                        String errorCode = res.getString("errorCode");
                        String errorDesc = res.getString("errorDesc");
                        // Codes "111" and "112" only set a message. Any code not listed leaves the
                        // message empty and adds nothing to `values`.
                        switch (errorCode) {
                            case "000":

                                // Each array element wraps its data in an "alert" object, read as
                                // `{"alert": {"name": ..., "msisdn": ...}}`.
                                JSONArray members = res.getJSONArray("alertList");
                                for (int i = 0; i < members.length(); i++) {
                                    JSONObject alertJsonObject = members.getJSONObject(i);
                                    JSONObject alert = alertJsonObject.getJSONObject("alert");

                                    // Items are appended to the existing `values`, which is also
                                    // the list the current adapter holds.
                                    values.add(new ListMember(alert.getString("name"), alert.getString("msisdn")));
                                }
                                break;
                            case "111":
                                messageToBeShown = "You are not a subscriber";
                                break;
                            case "112":
                                messageToBeShown = "No data found";
                                break;
                            // On a server-side error the list is rebuilt from the copy kept in
                            // shared preferences, along with the error message.
                            case "110":
                                messageToBeShown = "Something went wrong. Try again later";
                                String memberListFromPrefs = prefs.getAlertList();
                                // The empty check keeps a blank stored list from turning into one
                                // entry. Each entry is split on ':' into name and number, so
                                // "a:44123,b:44456" yields two members.
                                String [] alertsFromPrefs = memberListFromPrefs.isEmpty() ? new String[0] : memberListFromPrefs.split(",");
                                for (int i = 0; i < alertsFromPrefs.length; i++) {
                                    String eachAlert[] = alertsFromPrefs[i].split(":");
                                    values.add(new ListMember(eachAlert[0],eachAlert[1]));
                                }
                                break;
                        }
                        // A fresh adapter is built over `values` and written back to shared
                        // preferences, so the stored copy matches what the server just returned.
                        adapter = new NumbersAdapter(values, context);
                        adapter.addAllItemToSharedPreferences();
                        listView.setAdapter(adapter);
                        Toast.makeText(context, messageToBeShown, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Something went wrong. Try again later", Toast.LENGTH_LONG).show();
                    }
                    Log.e("response", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", error.toString());
                    progressDialog.dismiss();
                    // On a network error only the stored copy is shown. It is not written back,
                    // since it already came from preferences.
                    Toast.makeText(context, "No Internet Connection, Showing Offline List", Toast.LENGTH_LONG).show();
                    String memberListFromPrefs = prefs.getAlertList();
                    String [] alertsFromPrefs = memberListFromPrefs.split(",");
                    // The stored string was already split above. This check decides whether to
                    // show those entries or the "No Record Found" toast.
                    if (prefs.getAlertList()!=null&&prefs.getAlertList().length()>0){
                        for (int i = 0; i < alertsFromPrefs.length; i++) {
                            String eachAlert[] = alertsFromPrefs[i].split(":");
                            values.add(new ListMember(eachAlert[0],eachAlert[1]));
                        }
                        adapter = new NumbersAdapter(values, context);
                        listView.setAdapter(adapter);
                    }else {
                        Toast.makeText(context, "No Record Found", Toast.LENGTH_LONG).show();
                    }

                }
            }) {
                @Override
                public String getBodyContentType() {
                    // Declares the body as UTF-8 JSON, so the server parses the string built from
                    // `obj` as a JSON object and not as form fields.
                    return String.format("application/json; charset=utf-8");
                }
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Volley calls this to get the raw POST body. The UTF-8 bytes of the JSON
                    // built above replace the default form-encoded parameters.
                    byte[] bodyBytes = null;
                    try {
                        bodyBytes = requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        progressDialog.dismiss();
                    }
                    return bodyBytes;
                }
            };
            // The timeout starts at 20 s with up to 3 retries. A multiplier of 1.0 makes Volley
            // add the current timeout each time, so attempts wait 20, 40, 80 and 160 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1.0f));
            // Each call builds its own request queue from the application context, so the queue
            // does not hold on to the activity.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.e("Error", e.toString());
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the owner's verified number, the new member's number and name, and the app version to
     * the add endpoint. The member is added to the adapter and the stored copy only when the reply
     * code is "000".
     */
    private void addMsisdnToAlertList(String memberName, String memberMsisdn){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Adding Member...");
        progressDialog.setMessage("Please wait...");

        progressDialog.show();

        // Final copies let the response listener build the new `ListMember` after the request
        // returns.
        final String finalMemberMsisdn = memberMsisdn;
        final String finalMemberName = memberName;

        String url = ConstatValues.getServerAddress() + "/findme-api/alertlists/add";

        try {
            JSONObject obj = new JSONObject();
            obj.put("msisdn", prefs.getVerifiedPhoneNumber());
            obj.put("alertmsisdn", memberMsisdn);
            obj.put("alertname", memberName);
            // The app version is sent only with the add request, not with the list or delete
            // requests.
            obj.put("appVersion", ConstatValues.APP_VERSION);
            final String requestBody = obj.toString();
            Log.d("NumVerificActvty", obj.toString());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        String messageToBeShown = "";
                        JSONObject res = new JSONObject(response);
                        String errorCode = res.getString("errorCode");
                        String errorDesc = res.getString("errorDesc");
                        switch (errorCode) {
                            case "000":
                                messageToBeShown = "Added Successfully";
                                // The local list changes only after the server accepts the member,
                                // so a rejected add ("113" duplicate, "114" limit) leaves the
                                // screen as it was.
                                adapter.addItem(new ListMember(finalMemberName,finalMemberMsisdn));
                                adapter.notifyDataSetChanged();
                                // Saving after the add keeps the preference copy in step with the
                                // server, so the offline fallback in `loadAlertListFromServer`
                                // shows the new member.
                                adapter.addAllItemToSharedPreferences();
                                break;
                            case "111":
                                messageToBeShown = "You are not a subscriber";
                                break;
                            case "113":
                                messageToBeShown = "Member already exists";
                                break;
                            case "114":
                                messageToBeShown = "Reached maximum number of allowed members";
                                break;
                            case "110":
                                messageToBeShown = "Something went wrong. Try again later";
                                break;
                        }
                        Toast.makeText(context, messageToBeShown, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Something went wrong. Try again later", Toast.LENGTH_LONG).show();
                    }
                    Log.e("response", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", error.toString());
                    progressDialog.dismiss();
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return String.format("application/json; charset=utf-8");
                }
                @Override
                public byte[] getBody() throws AuthFailureError {
                    byte[] bodyBytes = null;
                    try {
                        bodyBytes = requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        progressDialog.dismiss();
                    }
                    return bodyBytes;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1.0f));
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.e("Error", e.toString());
            progressDialog.dismiss();
        }
    }

    /**
     * Posts the owner's number and the member's number to the delete endpoint. The row at
     * `indexToBeDeleted` is removed locally only on code "000".
     */
    private void deleteMsisdnFromAlertList(String memberMsisdn, final int indexToBeDeleted){
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Deleting Member...");
        progressDialog.setMessage("Please wait...");

        progressDialog.show();


        String url = ConstatValues.getServerAddress() + "/findme-api/alertlists/delete";

        try {
            JSONObject obj = new JSONObject();
            obj.put("msisdn", prefs.getVerifiedPhoneNumber());
            // The server identifies the member to delete by number, while the local removal below
            // uses the row index.
            obj.put("alertmsisdn", memberMsisdn);
            final String requestBody = obj.toString();
            Log.d("NumVerificActvty", obj.toString());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        String messageToBeShown = "";
                        JSONObject res = new JSONObject(response);
                        String errorCode = res.getString("errorCode");
                        String errorDesc = res.getString("errorDesc");
                        switch (errorCode) {
                            case "000":
                                messageToBeShown = "Deleted Successfully";
                                // Removes by position, not by number, so the index captured in
                                // `onDeleteClicked` must still point at the same member when the
                                // reply arrives.
                                adapter.removeItem(indexToBeDeleted);
                                adapter.notifyDataSetChanged();
                                // Rewrites the stored copy after removal, so the offline list no
                                // longer contains the deleted member.
                                adapter.addAllItemToSharedPreferences();
                                break;
                            case "111":
                                messageToBeShown = "You are not a subscriber";
                                break;
                            case "115":
                                messageToBeShown = "Member does not exist";
                                break;
                            case "110":
                                messageToBeShown = "Something went wrong. Try again later";
                                break;
                        }
                        Toast.makeText(context, messageToBeShown, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Something went wrong. Try again later", Toast.LENGTH_LONG).show();
                    }
                    Log.e("response", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", error.toString());
                    progressDialog.dismiss();
                    // On a network failure the row stays in place, since the server has not
                    // confirmed the deletion.
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return String.format("application/json; charset=utf-8");
                }
                @Override
                public byte[] getBody() throws AuthFailureError {
                    byte[] bodyBytes = null;
                    try {
                        bodyBytes = requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        progressDialog.dismiss();
                    }
                    return bodyBytes;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    3,
                    1.0f));
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.e("Error", e.toString());
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String cNumber = "";
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // `managedQuery` ties the cursor to the activity's lifecycle, so this cursor
                    // is not closed here, unlike `phones` below.
                    Cursor cur = this.managedQuery(contactData, null, null, null, null);
                    if (cur.moveToFirst()) {
                        String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        // `HAS_PHONE_NUMBER` holds "1" when the contact has at least one number.
                        // Otherwise the adapter stays empty and the single-number branch below
                        // reports that no number was found.
                        String hasPhone = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // Collects the contact's numbers. It also serves as the chooser list shown
                        // with a single-choice row layout when there is more than one.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Selects the phone rows of this contact only, by matching
                            // `CONTACT_ID` against the `_ID` read above.
                            Cursor phones = this.getContentResolver()
                                    .query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                            null,
                                            null);

                            ArrayList<String> phoneNumbersList = new ArrayList<>();
                            phones.moveToFirst();
                            while(phones.isAfterLast() == false)
                            {
                                Log.e("Tomas",phones.getString(phones.getColumnIndex("data1")));
                                // The "data1" column of a phone row holds the number as entered in
                                // contacts.
                                String singlePhoneNumber = phones.getString(phones.getColumnIndex("data1"));
                                // Spaces are removed before the duplicate check, so "0712 345" and
                                // "0712345" count as one number.
                                singlePhoneNumber = singlePhoneNumber.replace(" ", "");
                                if (!phoneNumbersList.contains(singlePhoneNumber)){
                                    phoneNumbersList.add(singlePhoneNumber);
                                }
                                Log.e("Next","Next");
                                phones.moveToNext();
                            }
                            phones.close();
                            arrayAdapter.addAll(phoneNumbersList);

                            Log.e("Number", cNumber);
                        }
                        String name = cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        Log.e("Name", name+"");

                        // With two or more distinct numbers the user chooses one. With exactly one
                        // it is used directly.
                        if (arrayAdapter.getCount() > 1) {
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                            builderSingle.setIcon(R.drawable.ic_contact_24dp);
                            builderSingle.setTitle(name);
                            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String selectedNumber = arrayAdapter.getItem(i);
                                    try {
                                        // Same normalisation as the add button: the country code
                                        // from preferences is the default region, and the leading
                                        // '+' of the E.164 form is dropped.
                                        Phonenumber.PhoneNumber phoneNumber = util.parse(selectedNumber, prefs.getISO2CountryCode());
                                        String formatedPhoneNumber = util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                                        formatedPhoneNumber = formatedPhoneNumber.substring(1);
                                        phoneNumberET.setText(formatedPhoneNumber);
                                        // The chooser closes only on a successful parse. On a
                                        // parse error it stays open so another number can be
                                        // picked.
                                        dialogInterface.dismiss();
                                    }catch (NumberParseException e){
                                        Toast.makeText(NumbersActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            builderSingle.show();
                        } else {

                            try {
                                // Shows how many numbers were found, which is 1 on this path or 0
                                // when the contact has none.
                                Toast.makeText(this, arrayAdapter.getCount()+"",Toast.LENGTH_LONG).show();
                                // When the adapter is empty, `getItem(0)` throws an index
                                // exception, which falls to the general catch below and shows "No
                                // Phone Number Found".
                                Phonenumber.PhoneNumber tempPhoneNumber = util.parse(arrayAdapter.getItem(0), prefs.getISO2CountryCode());
                                String formatedPhoneNumber = util.format(tempPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                                formatedPhoneNumber = formatedPhoneNumber.substring(1);
                                phoneNumberET.setText(formatedPhoneNumber);
                            }catch (NumberParseException e){
                                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                            }catch (Exception ex){
                                // Reached when the contact has no phone numbers, or for any other
                                // runtime failure while reading the single number.
                                Toast.makeText(context, "No Phone Number Found", Toast.LENGTH_LONG).show();
                                Log.e("Exception",ex.toString());
                            }
                        }
                    }
                }
                break;
        }
    }
}
