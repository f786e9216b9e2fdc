/*
 * Fetches a URL over HTTPS with a GET request, prints the status code, then reads the whole body
 * as UTF-8 and prints it with line breaks removed. main uses the first command-line argument as
 * the URL, or a built-in gateway URL when none is given.
 */
package common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsUtils {
    /**
     * Static, so each doPost call replaces the connection and URL from the previous call.
     */
    private static HttpsURLConnection conn;
    private static URL url;

    public static void doPost(String uri) throws Exception {
        url = new URL(uri);
        conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setReadTimeout(30 * 1000);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("charset", "utf-8");
        conn.connect();
        // Reading the status first sends the request; getInputStream then throws an IOException
        // for error statuses, and the finally block still disconnects.
        System.out.println("ResponseCode:" + conn.getResponseCode());
        StringBuffer sf = new StringBuffer();
        try (InputStream ins = conn.getInputStream();
                BufferedReader bf = new BufferedReader(new InputStreamReader(ins, "utf-8"))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line terminators, so a multi-line body is printed as one joined
                // line.
                sf.append(line);
            }
        } finally {
            conn.disconnect();
        }
        System.out.println(sf.toString());
    }

    public static void main(String args[]) {
        try {
            doPost(args.length > 0 ? args[0]
                    : "https://172.22.134.206:8080/epay/service/gateway?_input_charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
