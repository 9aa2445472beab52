/*
 * Collects a phone number for a chosen country, checks it with libphonenumber, and asks a server
 * to text a six-digit confirmation code to it. onCreate fills a country spinner from a fixed list,
 * and the spinner listener stores the chosen country's uppercase ISO code through prefs. The send
 * button reads that stored code back as the region used to parse the number. A number that parses
 * and is valid for that region is saved as E.164 digits without the '+'. sendConfirmationCode then
 * generates a code, stores it, and posts the number and a Base64 message to the server as JSON
 * through Volley. A reply with errorCode "000" opens CodeEntryActivity, and every other outcome
 * shows a toast or is only logged.
 */
package com.solverex.findme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.solverex.findme.model.CountryCode;
import com.solverex.findme.utilities.AppStateManager;
import com.solverex.findme.utilities.ConstatValues;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its views and helpers in fields that onCreate assigns. The listeners and
 * sendConfirmationCode read these fields later, so none of them can be used before onCreate has
 * run.
 */
public class NumberEntryActivity extends AppCompatActivity {


    /**
     * Bound to the countries adapter in onCreate. Its item positions index countriesList directly.
     */
    Spinner countriesSpinner;
    /**
     * Display labels such as "Nigeria +234", built in populateCountriesList from countriesList in
     * the same order. Position i in both lists therefore refers to the same country.
     */
    ArrayList<String> countries;
    /**
     * Each entry holds a country name, a lowercase ISO code and a dialing code. The order of this
     * list sets the spinner order and decides which country the hard-coded default index points
     * to.
     */
    ArrayList<CountryCode> countriesList;
    /**
     * Stays null until the spinner reports a selection. Only the selection listener writes and
     * reads it.
     */
    CountryCode selectedCountry;
    /**
     * The activity itself, kept so the anonymous listeners and the Volley callbacks can build
     * dialogs, toasts, intents and the request queue.
     */
    Context context;
    /**
     * A libphonenumber instance created once per activity and reused for parsing, formatting and
     * region checks.
     */
    PhoneNumberUtil util;
    /**
     * Carries the selected region code, the unverified number and the sent code between the
     * spinner listener, the click handler and sendConfirmationCode.
     */
    AppStateManager prefs;
    EditText numberEntry;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_entry);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        util = PhoneNumberUtil.createInstance(this);
        context = this;
        countriesSpinner = findViewById(R.id.countries_spinner);
        prefs = new AppStateManager(this);
        numberEntry = findViewById(R.id.number);
        sendButton = findViewById(R.id.send_button);

        // Both lists must exist before populateCountriesList appends to them and before the
        // adapter is given the countries list.
        countriesList = new ArrayList<CountryCode>();
        countries = new ArrayList<String>();
        selectedCountry = null;

        // Must run before the adapter is built, so the spinner has every entry and index 148
        // exists.
        populateCountriesList();

        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countries);
        countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The adapter is set first so that the default position set next refers to an existing
        // item. Position 148 counts from Afghanistan at 0 and reaches the Nigeria entry. Adding or
        // removing any entry before it in populateCountriesList moves the default to another
        // country.
        countriesSpinner.setAdapter(countriesAdapter);

        // select Nigeria as the default country
        countriesSpinner.setSelection(148);
        // Each selection the spinner reports overwrites the stored region code. The click handler
        // parses against that stored code.
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into countriesList because countries was built from
                // it in the same order. The two lists must stay the same length.
                selectedCountry = countriesList.get(position);

                // The code is stored uppercased, so "ng" becomes "NG", because libphonenumber
                // expects uppercase region codes. The click handler reads this stored value, not
                // selectedCountry.
                prefs.putISO2CountryCode(selectedCountry.getCountryCode().toUpperCase());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checks the entry in three stages: empty text, a parse failure, then a number that is not
        // valid for the stored region. The first two stages set an error on the field and return,
        // and the third stops with an error. Only a number that passes all three is saved and
        // sent.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length entry is caught here. Text made only of spaces passes on to
                // the parser.
                if (numberEntry.getText().toString().isEmpty()) {
                    numberEntry.requestFocus();
                    numberEntry.setError("Number Cannot Be Empty");
                    return;
                }

                Phonenumber.PhoneNumber phoneNumber = null;
                // parse uses the stored region to read numbers written without a country prefix.
                // For example, "08012345678" with region "NG" gives country code 234 and national
                // number 8012345678. Input that starts with '+' carries its own country code.
                try {
                    phoneNumber = util.parse(numberEntry.getText().toString(), prefs.getISO2CountryCode());
                } catch (NumberParseException e) {
                    // A parse failure is only printed. phoneNumber stays null, and the check below
                    // reports the error to the user.
                    e.printStackTrace();
                }

                if (phoneNumber == null) {
                    numberEntry.requestFocus();
                    numberEntry.setError("Invalid Number");
                    return;
                }

                // E.164 is '+' followed by the country code and national number with no spaces,
                // for example "+2348012345678" for the number above.
                String formatedPhoneNumber = util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

                // Shown for every parsed number, before the validity check decides whether the
                // number is accepted.
                Toast.makeText(NumberEntryActivity.this, formatedPhoneNumber, Toast.LENGTH_LONG).show();

                // Checks the number against the stored region, not just its general validity. A
                // valid United Kingdom number entered with '+44' is therefore rejected while "NG"
                // is stored.
                if(!util.isValidNumberForRegion(phoneNumber, prefs.getISO2CountryCode())){
                    numberEntry.requestFocus();
                    numberEntry.setError("Invalid Number");
                }
                else{
                    Toast.makeText(NumberEntryActivity.this, "Valid Number", Toast.LENGTH_LONG).show();
                    // Replaces the user's text with the normalized E.164 form.
                    numberEntry.setText(formatedPhoneNumber);
                    // stored without the leading '+'
                    prefs.putNonVerifiedPhoneNumber(formatedPhoneNumber.substring(1));
                    // Must come after the put above, because sendConfirmationCode reads the number
                    // back from prefs instead of taking it as an argument.
                    sendConfirmationCode();


                }
            }
        });

    }

    /**
     * Fills countriesList in alphabetical order by name, then builds one label per entry into
     * countries, so the two lists end up with the same length and order. Several countries share a
     * dialing code; Canada, the United States and others all use "1". For that reason the ISO
     * code, not the dialing code, is what identifies the region.
     */
    void populateCountriesList() {
        countriesList.add(new CountryCode("Afghanistan", "af", "93"));
        countriesList.add(new CountryCode("Albania", "al", "355"));
        countriesList.add(new CountryCode("Algeria", "dz", "213"));
        countriesList.add(new CountryCode("American Samoa", "as", "1684"));
        countriesList.add(new CountryCode("Andorra", "ad", "376"));
        countriesList.add(new CountryCode("Angola", "ao", "244"));
        countriesList.add(new CountryCode("Anguilla", "ai", "1264"));
        countriesList.add(new CountryCode("Antigua and Barbuda", "ag", "1268"));
        countriesList.add(new CountryCode("Argentina", "ar", "54"));
        countriesList.add(new CountryCode("Armenia", "am", "374"));
        countriesList.add(new CountryCode("Aruba", "aw", "297"));
        countriesList.add(new CountryCode("Australia", "au", "61"));
        countriesList.add(new CountryCode("Austria", "at", "43"));
        countriesList.add(new CountryCode("Azerbaijan", "az", "994"));
        countriesList.add(new CountryCode("Bahamas", "bs", "1242"));
        countriesList.add(new CountryCode("Bahrain", "bh", "973"));
        countriesList.add(new CountryCode("Bangladesh", "bd", "880"));
        countriesList.add(new CountryCode("Barbados", "bb", "1246"));
        countriesList.add(new CountryCode("Belarus", "by", "375"));
        countriesList.add(new CountryCode("Belgium", "be", "32"));
        countriesList.add(new CountryCode("Belize", "bz", "501"));
        countriesList.add(new CountryCode("Benin", "bj", "229"));
        countriesList.add(new CountryCode("Bermuda", "bm", "1441"));
        countriesList.add(new CountryCode("Bhutan", "bt", "975"));
        countriesList.add(new CountryCode("Bolivia", "bo", "591"));
        countriesList.add(new CountryCode("Bosnia and Herzegovina", "ba", "387"));
        countriesList.add(new CountryCode("Botswana", "bw", "267"));
        countriesList.add(new CountryCode("Brazil", "br", "55"));
        countriesList.add(new CountryCode("British Indian Ocean Territory", "io", "246"));
        countriesList.add(new CountryCode("British Virgin Islands", "vg", "1284"));
        countriesList.add(new CountryCode("Brunei", "bn", "673"));
        countriesList.add(new CountryCode("Bulgaria", "bg", "359"));
        countriesList.add(new CountryCode("Burkina Faso", "bf", "226"));
        countriesList.add(new CountryCode("Burundi", "bi", "257"));
        countriesList.add(new CountryCode("Cambodia", "kh", "855"));
        countriesList.add(new CountryCode("Cameroon", "cm", "237"));
        countriesList.add(new CountryCode("Canada", "ca", "1"));
        countriesList.add(new CountryCode("Cape Verde", "cv", "238"));
        countriesList.add(new CountryCode("Caribbean Netherlands", "bq", "599"));
        countriesList.add(new CountryCode("Cayman Islands", "ky", "1345"));
        countriesList.add(new CountryCode("Central African Republic", "cf", "236"));
        countriesList.add(new CountryCode("Chad", "td", "235"));
        countriesList.add(new CountryCode("Chile", "cl", "56"));
        countriesList.add(new CountryCode("China", "cn", "86"));
        countriesList.add(new CountryCode("Colombia", "co", "57"));
        countriesList.add(new CountryCode("Comoros", "km", "269"));
        countriesList.add(new CountryCode("Congo (DRC)", "cd", "243"));
        countriesList.add(new CountryCode("Congo (Republic)", "cg", "242"));
        countriesList.add(new CountryCode("Cook Islands", "ck", "682"));
        countriesList.add(new CountryCode("Costa Rica", "cr", "506"));
        countriesList.add(new CountryCode("Côte d’Ivoire", "ci", "225"));
        countriesList.add(new CountryCode("Croatia", "hr", "385"));
        countriesList.add(new CountryCode("Cuba", "cu", "53"));
        countriesList.add(new CountryCode("Curaçao", "cw", "599"));
        countriesList.add(new CountryCode("Cyprus", "cy", "357"));
        countriesList.add(new CountryCode("Czech Republic", "cz", "420"));
        countriesList.add(new CountryCode("Denmark", "dk", "45"));
        countriesList.add(new CountryCode("Djibouti", "dj", "253"));
        countriesList.add(new CountryCode("Dominica", "dm", "1767"));
        countriesList.add(new CountryCode("Dominican Republic", "do", "1"));
        countriesList.add(new CountryCode("Ecuador", "ec", "593"));
        countriesList.add(new CountryCode("Egypt", "eg", "20"));
        countriesList.add(new CountryCode("El Salvador", "sv", "503"));
        countriesList.add(new CountryCode("Equatorial Guinea", "gq", "240"));
        countriesList.add(new CountryCode("Eritrea", "er", "291"));
        countriesList.add(new CountryCode("Estonia", "ee", "372"));
        countriesList.add(new CountryCode("Ethiopia", "et", "251"));
        countriesList.add(new CountryCode("Falkland Islands", "fk", "500"));
        countriesList.add(new CountryCode("Faroe Islands", "fo", "298"));
        countriesList.add(new CountryCode("Fiji", "fj", "679"));
        countriesList.add(new CountryCode("Finland", "fi", "358"));
        countriesList.add(new CountryCode("France", "fr", "33"));
        countriesList.add(new CountryCode("French Guiana", "gf", "594"));
        countriesList.add(new CountryCode("French Polynesia", "pf", "689"));
        countriesList.add(new CountryCode("Gabon", "ga", "241"));
        countriesList.add(new CountryCode("Gambia", "gm", "220"));
        countriesList.add(new CountryCode("Georgia", "ge", "995"));
        countriesList.add(new CountryCode("Germany", "de", "49"));
        countriesList.add(new CountryCode("Ghana", "gh", "233"));
        countriesList.add(new CountryCode("Gibraltar", "gi", "350"));
        countriesList.add(new CountryCode("Greece", "gr", "30"));
        countriesList.add(new CountryCode("Greenland", "gl", "299"));
        countriesList.add(new CountryCode("Grenada", "gd", "1473"));
        countriesList.add(new CountryCode("Guadeloupe", "gp", "590"));
        countriesList.add(new CountryCode("Guam", "gu", "1671"));
        countriesList.add(new CountryCode("Guatemala", "gt", "502"));
        countriesList.add(new CountryCode("Guinea", "gn", "224"));
        countriesList.add(new CountryCode("Guinea-Bissau", "gw", "245"));
        countriesList.add(new CountryCode("Guyana", "gy", "592"));
        countriesList.add(new CountryCode("Haiti", "ht", "509"));
        countriesList.add(new CountryCode("Honduras", "hn", "504"));
        countriesList.add(new CountryCode("Hong Kong", "hk", "852"));
        countriesList.add(new CountryCode("Hungary", "hu", "36"));
        countriesList.add(new CountryCode("Iceland", "is", "354"));
        countriesList.add(new CountryCode("India", "in", "91"));
        countriesList.add(new CountryCode("Indonesia", "id", "62"));
        countriesList.add(new CountryCode("Iran", "ir", "98"));
        countriesList.add(new CountryCode("Iraq", "iq", "964"));
        countriesList.add(new CountryCode("Ireland", "ie", "353"));
        countriesList.add(new CountryCode("Israel", "il", "972"));
        countriesList.add(new CountryCode("Italy", "it", "39"));
        countriesList.add(new CountryCode("Jamaica", "jm", "1876"));
        countriesList.add(new CountryCode("Japan", "jp", "81"));
        countriesList.add(new CountryCode("Jordan", "jo", "962"));
        countriesList.add(new CountryCode("Kazakhstan", "kz", "7"));
        countriesList.add(new CountryCode("Kenya", "ke", "254"));
        countriesList.add(new CountryCode("Kiribati", "ki", "686"));
        countriesList.add(new CountryCode("Kuwait", "kw", "965"));
        countriesList.add(new CountryCode("Kyrgyzstan", "kg", "996"));
        countriesList.add(new CountryCode("Laos", "la", "856"));
        countriesList.add(new CountryCode("Latvia", "lv", "371"));
        countriesList.add(new CountryCode("Lebanon", "lb", "961"));
        countriesList.add(new CountryCode("Lesotho", "ls", "266"));
        countriesList.add(new CountryCode("Liberia", "lr", "231"));
        countriesList.add(new CountryCode("Libya", "ly", "218"));
        countriesList.add(new CountryCode("Liechtenstein", "li", "423"));
        countriesList.add(new CountryCode("Lithuania", "lt", "370"));
        countriesList.add(new CountryCode("Luxembourg", "lu", "352"));
        countriesList.add(new CountryCode("Macau", "mo", "853"));
        countriesList.add(new CountryCode("Macedonia", "mk", "389"));
        countriesList.add(new CountryCode("Madagascar", "mg", "261"));
        countriesList.add(new CountryCode("Malawi", "mw", "265"));
        countriesList.add(new CountryCode("Malaysia", "my", "60"));
        countriesList.add(new CountryCode("Maldives", "mv", "960"));
        countriesList.add(new CountryCode("Mali", "ml", "223"));
        countriesList.add(new CountryCode("Malta", "mt", "356"));
        countriesList.add(new CountryCode("Marshall Islands", "mh", "692"));
        countriesList.add(new CountryCode("Martinique", "mq", "596"));
        countriesList.add(new CountryCode("Mauritania", "mr", "222"));
        countriesList.add(new CountryCode("Mauritius", "mu", "230"));
        countriesList.add(new CountryCode("Mexico", "mx", "52"));
        countriesList.add(new CountryCode("Micronesia", "fm", "691"));
        countriesList.add(new CountryCode("Moldova", "md", "373"));
        countriesList.add(new CountryCode("Monaco", "mc", "377"));
        countriesList.add(new CountryCode("Mongolia", "mn", "976"));
        countriesList.add(new CountryCode("Montenegro", "me", "382"));
        countriesList.add(new CountryCode("Montserrat", "ms", "1664"));
        countriesList.add(new CountryCode("Morocco", "ma", "212"));
        countriesList.add(new CountryCode("Mozambique", "mz", "258"));
        countriesList.add(new CountryCode("Myanmar", "mm", "95"));
        countriesList.add(new CountryCode("Namibia", "na", "264"));
        countriesList.add(new CountryCode("Nauru", "nr", "674"));
        countriesList.add(new CountryCode("Nepal", "np", "977"));
        countriesList.add(new CountryCode("Netherlands", "nl", "31"));
        countriesList.add(new CountryCode("New Caledonia", "nc", "687"));
        countriesList.add(new CountryCode("New Zealand", "nz", "64"));
        countriesList.add(new CountryCode("Nicaragua", "ni", "505"));
        countriesList.add(new CountryCode("Niger", "ne", "227"));
        countriesList.add(new CountryCode("Nigeria", "ng", "234"));
        countriesList.add(new CountryCode("Niue", "nu", "683"));
        countriesList.add(new CountryCode("Norfolk Island", "nf", "672"));
        countriesList.add(new CountryCode("North Korea", "kp", "850"));
        countriesList.add(new CountryCode("Northern Mariana Islands", "mp", "1670"));
        countriesList.add(new CountryCode("Norway", "no", "47"));
        countriesList.add(new CountryCode("Oman", "om", "968"));
        countriesList.add(new CountryCode("Pakistan", "pk", "92"));
        countriesList.add(new CountryCode("Palau", "pw", "680"));
        countriesList.add(new CountryCode("Palestine", "ps", "970"));
        countriesList.add(new CountryCode("Panama", "pa", "507"));
        countriesList.add(new CountryCode("Papua New Guinea", "pg", "675"));
        countriesList.add(new CountryCode("Paraguay", "py", "595"));
        countriesList.add(new CountryCode("Peru", "pe", "51"));
        countriesList.add(new CountryCode("Philippines", "ph", "63"));
        countriesList.add(new CountryCode("Poland", "pl", "48"));
        countriesList.add(new CountryCode("Portugal", "pt", "351"));
        countriesList.add(new CountryCode("Puerto Rico", "pr", "1"));
        countriesList.add(new CountryCode("Qatar", "qa", "974"));
        countriesList.add(new CountryCode("Réunion", "re", "262"));
        countriesList.add(new CountryCode("Romania", "ro", "40"));
        countriesList.add(new CountryCode("Russia", "ru", "7"));
        countriesList.add(new CountryCode("Rwanda", "rw", "250"));
        countriesList.add(new CountryCode("Saint Barthélemy", "bl", "590"));
        countriesList.add(new CountryCode("Saint Helena", "sh", "290"));
        countriesList.add(new CountryCode("Saint Kitts and Nevis", "kn", "1869"));
        countriesList.add(new CountryCode("Saint Lucia", "lc", "1758"));
        countriesList.add(new CountryCode("Saint Martin", "mf", "590"));
        countriesList.add(new CountryCode("Saint Pierre and Miquelon", "pm", "508"));
        countriesList.add(new CountryCode("Saint Vincent and the Grenadines", "vc", "1784"));
        countriesList.add(new CountryCode("Samoa", "ws", "685"));
        countriesList.add(new CountryCode("San Marino", "sm", "378"));
        countriesList.add(new CountryCode("São Tomé and Príncipe", "st", "239"));
        countriesList.add(new CountryCode("Saudi Arabia", "sa", "966"));
        countriesList.add(new CountryCode("Senegal", "sn", "221"));
        countriesList.add(new CountryCode("Serbia", "rs", "381"));
        countriesList.add(new CountryCode("Seychelles", "sc", "248"));
        countriesList.add(new CountryCode("Sierra Leone", "sl", "232"));
        countriesList.add(new CountryCode("Singapore", "sg", "65"));
        countriesList.add(new CountryCode("Sint Maarten", "sx", "1721"));
        countriesList.add(new CountryCode("Slovakia", "sk", "421"));
        countriesList.add(new CountryCode("Slovenia", "si", "386"));
        countriesList.add(new CountryCode("Solomon Islands", "sb", "677"));
        countriesList.add(new CountryCode("Somalia", "so", "252"));
        countriesList.add(new CountryCode("South Africa", "za", "27"));
        countriesList.add(new CountryCode("South Korea", "kr", "82"));
        countriesList.add(new CountryCode("South Sudan", "ss", "211"));
        countriesList.add(new CountryCode("Spain", "es", "34"));
        countriesList.add(new CountryCode("Sri Lanka", "lk", "94"));
        countriesList.add(new CountryCode("Sudan", "sd", "249"));
        countriesList.add(new CountryCode("Suriname", "sr", "597"));
        countriesList.add(new CountryCode("Swaziland", "sz", "268"));
        countriesList.add(new CountryCode("Sweden", "se", "46"));
        countriesList.add(new CountryCode("Switzerland", "ch", "41"));
        countriesList.add(new CountryCode("Syria", "sy", "963"));
        countriesList.add(new CountryCode("Taiwan", "tw", "886"));
        countriesList.add(new CountryCode("Tajikistan", "tj", "992"));
        countriesList.add(new CountryCode("Tanzania", "tz", "255"));
        countriesList.add(new CountryCode("Thailand", "th", "66"));
        countriesList.add(new CountryCode("Timor-Leste", "tl", "670"));
        countriesList.add(new CountryCode("Togo", "tg", "228"));
        countriesList.add(new CountryCode("Tokelau", "tk", "690"));
        countriesList.add(new CountryCode("Tonga", "to", "676"));
        countriesList.add(new CountryCode("Trinidad and Tobago", "tt", "1868"));
        countriesList.add(new CountryCode("Tunisia", "tn", "216"));
        countriesList.add(new CountryCode("Turkey", "tr", "90"));
        countriesList.add(new CountryCode("Turkmenistan", "tm", "993"));
        countriesList.add(new CountryCode("Turks and Caicos Islands", "tc", "1649"));
        countriesList.add(new CountryCode("Tuvalu", "tv", "688"));
        countriesList.add(new CountryCode("U.S. Virgin Islands", "vi", "1340"));
        countriesList.add(new CountryCode("Uganda", "ug", "256"));
        countriesList.add(new CountryCode("Ukraine", "ua", "380"));
        countriesList.add(new CountryCode("United Arab Emirates", "ae", "971"));
        countriesList.add(new CountryCode("United Kingdom", "gb", "44"));
        countriesList.add(new CountryCode("United States", "us", "1"));
        countriesList.add(new CountryCode("Uruguay", "uy", "598"));
        countriesList.add(new CountryCode("Uzbekistan", "uz", "998"));
        countriesList.add(new CountryCode("Vanuatu", "vu", "678"));
        countriesList.add(new CountryCode("Vatican City", "va", "39"));
        countriesList.add(new CountryCode("Venezuela", "ve", "58"));
        countriesList.add(new CountryCode("Vietnam", "vn", "84"));
        countriesList.add(new CountryCode("Wallis and Futuna", "wf", "681"));
        countriesList.add(new CountryCode("Yemen", "ye", "967"));
        countriesList.add(new CountryCode("Zambia", "zm", "260"));
        countriesList.add(new CountryCode("Zimbabwe", "zw", "263"));


        // The label is the name, a space, '+' and the dialing code, so the Nigeria entry gives
        // "Nigeria +234".
        for (CountryCode item : countriesList) {
            countries.add(item.getCountryName() + " +" + item.getCountryDialingCode());
        }
    }


    int generateRandomCode() {
        SecureRandom rnd = new SecureRandom();
        // nextInt(900000) returns 0 to 899999, so n ranges from 100000 to 999999 and always has
        // exactly six digits with no leading zero. For example, a draw of 23456 gives 123456.
        int n = 100000 + rnd.nextInt(900000);
        return n;
    }

    /**
     * Shows a blocking progress dialog, stores a fresh code, and posts {"msisdn": number, "sms":
     * Base64 text} as JSON to the server's sendsms path. The dialog is dismissed in the success
     * listener, the error listener, the body-encoding failure and the outer catch.
     */
    private void sendConfirmationCode() {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        // The user cannot cancel it, so it stays on screen until the code below dismisses it. Any
        // new exit path must dismiss it too, or the screen stays blocked.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Sending Confirmation Code...");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        try {

            JSONObject params = new JSONObject();
            // Reads the digits-only number that the click handler stored just before this call.
            params.put("msisdn", prefs.getNonVerifiedPhoneNumber());

            int randomCode = generateRandomCode();
            // The string form of the six-digit code, so 123456 becomes "123456".
            String randomCoded = "" + randomCode;
            // Stored before the request is sent, so the saved code changes on every attempt even
            // if sending then fails.
            prefs.putSentConfirmationCode(randomCoded);
            // the SMS text is sent Base64-encoded
            byte[] data = ("Enter Code: " + randomCoded + " in find me app").getBytes();
            // getBytes() above uses the platform default charset. Base64.DEFAULT wraps lines and
            // ends the output with a newline. "Enter Code: 123456 in find me app" is 33 bytes,
            // which encode to 44 characters plus that trailing newline, and all of it goes into
            // the JSON string.
            byte[] base64 = Base64.encode(data, Base64.DEFAULT);
            String text = new String(base64);
            params.put("sms", text);


            // Serialized once here. getBody captures this final local.
            final String requestBody = params.toString();

            // POSTs to the server address from ConstatValues plus a fixed path. Volley delivers
            // both listeners on the main thread, so they can touch the dialog and show toasts.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstatValues.getServerAddress() + "/findme-api/sendsms/send", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Built in advance but started only when the server reports success.
                    Intent intent = new Intent(context, CodeEntryActivity.class);

                    // Dismissed before parsing, so the dialog closes whatever the reply contains.
                    progressDialog.dismiss();
                    try {
                        JSONObject res = new JSONObject(response);
                        // getString throws JSONException if errorCode is missing, which sends
                        // control to the catch below.
                        String code = res.getString("errorCode");
                        // The description is read and discarded. Its only effect is that a reply
                        // without errorDesc also throws and counts as a failure.
                        res.getString("errorDesc");

                        // Only the exact string "000" counts as success and moves on to code
                        // entry. Any other code leaves the user on this screen to try again.
                        switch (code) {
                            case "000":
                                Toast.makeText(context, "Sent Successfully", Toast.LENGTH_LONG).show();
                                startActivity(intent);
                                break;
                            default:
                                Toast.makeText(context, "Something went wrong. Try again", Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // Replies that are not JSON or that lack a key end up here and get the
                        // same message as a non-success code.
                        e.printStackTrace();
                        Toast.makeText(context, "Something went wrong. Try again", Toast.LENGTH_LONG).show();
                    }

                    // Runs after every reply, success or not, because the JSON exception is caught
                    // above.
                    Log.e("response", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Covers network failures, timeouts after all retries, and HTTP statuses
                    // outside the 2xx range. The raw error text is shown to the user.
                    Log.e("Error", error.toString());
                    progressDialog.dismiss();
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();

                }
            }) {
                // Declares the body as UTF-8 JSON, which matches the encoding used in getBody.
                @Override
                public String getBodyContentType() {

                    // String.format with no arguments returns the text unchanged.
                    return String.format("application/json; charset=utf-8");
                }

                // Supplies the JSON text as UTF-8 bytes. requestBody is a final local set once
                // above, so it is never null here.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        // If encoding fails, the dialog is dismissed here and null is returned as
                        // the body.
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        progressDialog.dismiss();
                        return null;
                    }
                }

            };
            // The timeout starts at 20000 ms, with 3 retries. With a backoff multiplier of 1,
            // Volley adds the current timeout to itself after each attempt, so the four attempts
            // wait 20, 40, 80 and 160 seconds. That is about five minutes before the error
            // listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3,
                    1f));
            // Volley.newRequestQueue builds and starts a new queue on every call, so each send
            // uses its own queue.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            // Catches failures while the request is being built, such as a JSONException from put.
            // The dialog is dismissed and the error is only logged, with no message to the user.
            Log.e("Error", ex.toString());
            progressDialog.dismiss();

        }
    }
}
