package com.SyleNex.common.server;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAApplication;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Requests to the app's backend. An action and its parameters go to one of the backend's entry
 * points as a query (action=NAME&key=value...), or as a form body for callPHPActionSyncPost. The
 * synchronous calls answer the response text; a failed request (no connection, or an answer
 * other than 2xx) throws IOException. The asynchronous calls broadcast the answer locally as
 * ACTION_SERVER_RESPONSE_AVAILABLE with the action name and the response (null when it failed).
 *
 * The system property "sylenex.server" (for example http://127.0.0.1:8080) sends every request,
 * queued URLs included, to that scheme and host instead of the one in the URL.
 */
public class CAServerInterface {

    public static final String PHP_URL = "https://mail.example/english-app/home.php";
    public static final String SYLENEX_URL = "https://new.example/";
    public static final String HELLO_ENGLISH_URL = "https://app.example/english-app/home.php";
    public static final String PREMIUM_URL = "https://api.example/app/home.php";

    private static final String TAG = "CAServerInterface";
    private static final String BOUNDARY = "*****";

    /** The application context of the last call that passed one, for the calls that take none. */
    private static Context applicationContext;

    public static String callPHPActionSync(Context context, String action, List<CAServerParameter> parameters) throws IOException {
        remember(context);
        return get(buildUrl(PHP_URL, action, parameters));
    }

    public static String callPHPActionSyncPost(Context context, String action, List<CAServerParameter> parameters) throws IOException {
        remember(context);
        return post(buildUrl(PHP_URL, action, null), parameters);
    }

    public static void callPHPAction(Context context, String action, List<CAServerParameter> parameters) {
        callAsync(context, PHP_URL, action, parameters);
    }

    public static String callSyleNexActionSync(Context context, String action, List<CAServerParameter> parameters) throws IOException {
        remember(context);
        return get(buildUrl(SYLENEX_URL, action, parameters));
    }

    public static void callSyleNexAction(Context context, String action, List<CAServerParameter> parameters) {
        callAsync(context, SYLENEX_URL, action, parameters);
    }

    public static String callHelloEnglishActionSync(Context context, String action, List<CAServerParameter> parameters) throws IOException {
        remember(context);
        return get(buildUrl(HELLO_ENGLISH_URL, action, parameters));
    }

    public static String callPremiumActionSync(Context context, String action, List<CAServerParameter> parameters) throws IOException {
        remember(context);
        return get(buildUrl(PREMIUM_URL, action, parameters));
    }

    /** Sends a queued URL (made by buildUrl). Null when the request fails, so it stays queued. */
    public static String doSync(String url) throws MalformedURLException {
        new URL(url);
        try {
            return get(url);
        } catch (IOException e) {
            Log.w(TAG, "sync failed: " + e);
            return null;
        }
    }

    public static String buildUrl(String baseUrl, String action, List<CAServerParameter> parameters) {
        StringBuilder url = new StringBuilder(baseUrl);
        url.append(baseUrl.contains("?") ? "&" : "?").append("action=").append(encode(action));
        if (parameters != null) {
            for (CAServerParameter parameter : parameters) {
                url.append('&').append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
            }
        }
        return url.toString();
    }

    /** Uploads a file into a folder of the media store; answers its stored path, or "". */
    public static String uploadMediaFile(String filePath, String folder) {
        ArrayList<CAServerParameter> fields = new ArrayList<>();
        fields.add(new CAServerParameter("folder", folder));
        String response = upload(buildUrl(PHP_URL, "uploadMediaFile", null), filePath, fields);
        try {
            return new JSONObject(response).getString("success");
        } catch (Exception e) {
            return "";
        }
    }

    /** Uploads a file to the given upload URL, into a folder under an id. */
    public static boolean uploadMediaFile(String filePath, String uploadUrl, String folder, String id) {
        ArrayList<CAServerParameter> fields = new ArrayList<>();
        fields.add(new CAServerParameter("folder", folder));
        fields.add(new CAServerParameter("id", id));
        return isSuccess(upload(uploadUrl, filePath, fields));
    }

    /** Uploads a test's recording (testAudio) or another media file, into the user's folder. */
    public static boolean uploadMediaFile(String filePath, boolean testAudio) {
        ArrayList<CAServerParameter> fields = new ArrayList<>();
        fields.add(new CAServerParameter("folder", testAudio ? "TestAudio" : "Media"));
        fields.add(new CAServerParameter("email", userId()));
        return isSuccess(upload(buildUrl(PHP_URL, "uploadMediaFile", null), filePath, fields));
    }

    /** Uploads the user's profile picture, to be scaled for the given screen density. */
    public static boolean uploadProfileImage(String filePath, String density) {
        String userId = userId();
        if (userId == null) {
            return false;
        }
        ArrayList<CAServerParameter> fields = new ArrayList<>();
        fields.add(new CAServerParameter("email", userId));
        fields.add(new CAServerParameter("density", density));
        return isSuccess(upload(buildUrl(PHP_URL, "uploadProfileImage", null), filePath, fields));
    }

    /** Sends a recording of the microphone test; true when the server heard speech in it. */
    public static boolean getTestAudioScore(String filePath) {
        ArrayList<CAServerParameter> fields = new ArrayList<>();
        fields.add(new CAServerParameter("email", userId()));
        String response = upload(buildUrl(PHP_URL, "getTestAudioScore", null), filePath, fields);
        try {
            return new JSONObject(response).optBoolean("success", false);
        } catch (Exception e) {
            return false;
        }
    }

    private static void remember(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    private static String userId() {
        Context context = CAApplication.getApplication() != null ? CAApplication.getApplication() : applicationContext;
        return context == null ? null : UserEarning.getUserId(context);
    }

    private static boolean isSuccess(String response) {
        try {
            return new JSONObject(response).has("success");
        } catch (Exception e) {
            return false;
        }
    }

    private static void callAsync(final Context context, String baseUrl, final String action, List<CAServerParameter> parameters) {
        remember(context);
        final String url = buildUrl(baseUrl, action, parameters);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = get(url);
                } catch (IOException e) {
                    Log.w(TAG, "request failed: " + e);
                }
                if (context != null) {
                    Intent intent = new Intent("ACTION_SERVER_RESPONSE_AVAILABLE");
                    intent.putExtra("EXTRA_SERVER_ACTION_NAME", action);
                    intent.putExtra("EXTRA_SERVER_RESPONSE", response);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The URL with its scheme and host replaced by the "sylenex.server" setting, when set; also for
     * the requests the app sends by other means (the webinar chat's Volley posts).
     */
    public static String target(String url) {
        String server = System.getProperty("sylenex.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/?]*/?", Matcher.quoteReplacement(server.endsWith("/") ? server : server + "/"));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(target(url)).openConnection();
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(30 * 1000);
        connection.setUseCaches(false);
        return connection;
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            return read(connection);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String post(String url, List<CAServerParameter> parameters) throws IOException {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            if (parameters != null) {
                for (CAServerParameter parameter : parameters) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
                }
            }
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            return read(connection);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A multipart POST of the file (part "uploadedFile") and the text fields. */
    private static String upload(String url, String filePath, List<CAServerParameter> fields) {
        HttpURLConnection connection = null;
        try {
            File file = new File(filePath);
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (CAServerParameter field : fields) {
                out.writeBytes("--" + BOUNDARY + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                out.write(String.valueOf(field.getValue()).getBytes("UTF-8"));
                out.writeBytes("\r\n");
            }
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename=\"" + file.getName() + "\"\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
            return read(connection);
        } catch (IOException e) {
            Log.w(TAG, "upload failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The response text of a 2xx answer; other answers fail. */
    private static String read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
