/*
 * Stand-in for the app's web API, the maker's server, which can't be had here. Written from the
 * requests the app makes and the answers it reads: JSON bodies answered with errorCode and
 * errorDesc, kept in memory, on com.sun.net.httpserver on a loopback port.
 *
 * Subscriptions are paid through the phone operator, so this is a billing stand-in: a number is
 * unpaid unless a test's own call to markSubscribed marks it; no route marks it.
 * The SMS network is not rebuilt either: sendsms/send keeps each decoded text in an outbox, and
 * deliverSms hands the oldest one to the phone as a received SMS.
 */
package api;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiServer implements HttpHandler {
    public static final int MAX_ALERT_LIST_MEMBERS = 5;
    /** The number the SMS gateway sends from. */
    public static final String SMS_SENDER = "35083";

    private final HttpServer server;
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Set<String> subscribed = new HashSet<>();
    private final Map<String, Map<String, String>> alertLists = new HashMap<>();

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void markSubscribed(String msisdn) {
        subscribed.add(msisdn);
    }

    /** The texts sent to msisdn and not yet delivered, oldest first. */
    public synchronized List<String> getOutbox(String msisdn) {
        return new ArrayList<>(outbox.getOrDefault(msisdn, new ArrayList<String>()));
    }

    /** Delivers the oldest text sent to msisdn to the phone as a received SMS; false when none. */
    public boolean deliverSms(Context context, String msisdn) {
        String text;
        synchronized (this) {
            List<String> texts = outbox.get(msisdn);
            if (texts == null || texts.isEmpty()) {
                return false;
            }
            text = texts.remove(0);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{deliverPdu(SMS_SENDER, text)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        return true;
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) carrying text as UCS-2. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81); // national numbering
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x08); // UCS-2
        byte[] timestamp = {0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00}; // 2026-12-12 12:00:00
        pdu.write(timestamp, 0, timestamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject response = route(exchange.getRequestURI().getPath(),
                    new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            answer = response == null ? new byte[0] : response.toString().getBytes(StandardCharsets.UTF_8);
            status = response == null ? 404 : 200;
        } catch (JSONException e) {
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 400;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject route(String path, JSONObject request) throws JSONException {
        String msisdn = request.optString("msisdn");
        if (path.endsWith("/users/activateSub")) {
            // The app reads isSubscribe from every answer of this route.
            if (msisdn.isEmpty()) {
                return answer("110", "msisdn is missing").put("isSubscribe", false);
            }
            devices.put(msisdn, request.optString("fcmDeviceId"));
            return answer("000", "Device registered").put("isSubscribe", subscribed.contains(msisdn));
        }
        if (msisdn.isEmpty()) {
            return answer("110", "msisdn is missing");
        }
        if (path.endsWith("/sendsms/send")) {
            byte[] text = Base64.getMimeDecoder().decode(request.getString("sms"));
            List<String> texts = outbox.get(msisdn);
            if (texts == null) {
                outbox.put(msisdn, texts = new ArrayList<>());
            }
            texts.add(new String(text, StandardCharsets.UTF_8));
            return answer("000", "SMS sent");
        }
        if (!path.contains("/alertlists/")) {
            return null;
        }
        if (!subscribed.contains(msisdn)) {
            return answer("111", "Not subscribed");
        }
        Map<String, String> list = alertLists.get(msisdn);
        if (list == null) {
            alertLists.put(msisdn, list = new LinkedHashMap<>());
        }
        String member = request.optString("alertmsisdn");
        if (path.endsWith("/alertlists/index")) {
            if (list.isEmpty()) {
                return answer("112", "No data found");
            }
            JSONArray alerts = new JSONArray();
            for (Map.Entry<String, String> entry : list.entrySet()) {
                alerts.put(new JSONObject().put("alert",
                        new JSONObject().put("name", entry.getValue()).put("msisdn", entry.getKey())));
            }
            return answer("000", "Success").put("alertList", alerts);
        }
        if (path.endsWith("/alertlists/add")) {
            if (list.containsKey(member)) {
                return answer("113", "Member already exists");
            }
            if (list.size() >= MAX_ALERT_LIST_MEMBERS) {
                return answer("114", "Alert list is full");
            }
            list.put(member, request.optString("alertname"));
            return answer("000", "Added");
        }
        if (path.endsWith("/alertlists/delete")) {
            return list.remove(member) == null ? answer("115", "Member does not exist") : answer("000", "Deleted");
        }
        return null;
    }

    private static JSONObject answer(String errorCode, String errorDesc) throws JSONException {
        return new JSONObject().put("errorCode", errorCode).put("errorDesc", errorDesc);
    }
}
