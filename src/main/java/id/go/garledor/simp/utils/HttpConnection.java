/*
 * Runs each request as one AsyncTask Task. onPreExecute tells the listener that the request
 * started. doInBackground posts the form params to Const.HOST plus path, with signature and
 * session headers built from the user in App.storage. onPostExecute then hands over either the
 * body or the Error kept in the task's error field. That field is written on the background thread
 * and read only after it finishes, and AsyncTask lets each Task execute only once.
 */
package id.go.garledor.simp.utils;

import android.os.AsyncTask;

import id.go.garledor.simp.App;
import id.go.garledor.simp.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Requests to the API at Const.HOST. A reply with HTTP 200 reaches the listener as its body; any
 * other reply, or none, as an Error with the reply's rc and msg where it has them.
 */
public class HttpConnection {
    public static final String METHOD_POST = "POST";

    public static class Error {
        public String Code;
        public String Message;

        public Error(String code, String message) {
            Code = code;
            Message = message;
        }
    }

    public interface OnTaskFinishListener {
        void onStart();

        void onFinished(String result, Error err);

        void onCanceled();
    }

    /** The time of the request, yyyyMMddHHmmss: its first 8 characters are the date. */
    public static String time_for_api() {
        // Uses the device clock and time zone; for example, 15:04:05 gives a string ending in
        // "150405".
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static class Task extends AsyncTask<Void, Void, String> {
        private final String method, path, params;
        private final OnTaskFinishListener listener;
        private Error error;

        public Task(String method, String path, String params, OnTaskFinishListener listener) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(Const.HOST + path).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The same headers as WebContent sends
                ContentJson user = App.storage.getCurrentUser();
                // Only the yyyyMMdd part enters the signature, so the signature stays the same for
                // every request on one device day.
                String date = time_for_api().substring(0, 8);
                if (user != null) {
                    // For a signed-in user this is the SHA-1 of three parts joined together: the
                    // md5 of the date plus the fixed string, the md5 of userid, and the first 32
                    // characters of session. A session that is missing or shorter than 32
                    // characters throws here and ends in the connection Error below.
                    connection.setRequestProperty("signature", General.SHA1(General.md5(date + "API_SALT_PLACEHOLDER")
                            + General.md5(user.getString("userid")) + user.getString("session").substring(0, 32)));
                    connection.setRequestProperty("session", user.getString("session"));
                } else {
                    connection.setRequestProperty("signature", General.SHA1(General.md5(date + "API_SALT_PLACEHOLDER")));
                    connection.setRequestProperty("session", "");
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // For 4xx and 5xx replies the body comes from the error stream, which may be null;
                // read turns a null stream into an empty string.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = read(in);
                // Only exactly 200 counts as success, so a 201 or a 204 also takes the error path.
                if (status == HttpURLConnection.HTTP_OK) return body;

                ContentJson reply = new ContentJson(body);
                // For example, status 500 with body {"rc":"05","msg":"x"} gives Error("05", "x"),
                // while a body without those keys gives Error("500", the HTTP reason phrase).
                error = new Error(reply.has("rc") ? reply.getString("rc") : "" + status,
                        reply.has("msg") ? reply.getString("msg") : connection.getResponseMessage());
            } catch (Exception e) {
                // Any exception, such as a timeout, a malformed URL or a failing header build,
                // becomes code "0", and the task returns null.
                error = new Error("0", "Tidak dapat terhubung ke server");
            }
            return null;
        }

        private static String read(InputStream in) throws java.io.IOException {
            if (in == null) return "";
            try (InputStream stream = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // result is null exactly when error is set, so a listener can test either one.
            listener.onFinished(result, error);
        }

        @Override
        protected void onCancelled(String result) {
            // AsyncTask calls this instead of onPostExecute after cancel, so the listener gets no
            // onFinished.
            listener.onCanceled();
        }
    }
}
