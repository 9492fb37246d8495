/*
 * The HTTP client the app's AsyncTasks post their JSON through (Apache HttpClient), and reading a
 * reply body into text.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtils {
    private static final int TIMEOUT_MS = 30000;

    private HttpUtils() {
    }

    /** A client for one request to the given URL, with connect and read timeouts. */
    public static DefaultHttpClient createClient(Context context, String url) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }

    public static HttpClient getHttpClient(Context context, String url) {
        return createClient(context, url);
    }

    public static HttpClient createHttpClient(Context context, String url) {
        return createClient(context, url);
    }

    public static HttpClient createRequest(Context context, String url) {
        return createClient(context, url);
    }

    /** Reads the stream to its end as UTF-8 text, one line after another, and closes it. */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
