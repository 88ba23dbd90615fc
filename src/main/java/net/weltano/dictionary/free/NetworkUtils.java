/*
 * Two network helpers: downloadText fetches a URL's body as one string and returns "" on any
 * failure, and isNetworkAvailable asks the system connectivity service about the active network.
 */
package net.weltano.dictionary.free;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {

    public NetworkUtils() {
    }

    public String downloadText(String url) {
        InputStream in;

        try {

            URLConnection cn = new URL(url).openConnection();
            // Both limits are 6000 ms: one for connecting, one for each blocking read.
            cn.setConnectTimeout(6000);
            cn.setReadTimeout(6000);
            cn.connect();
            in = cn.getInputStream();
        }
        catch (Exception e) {
            // A failure and an empty body both return "", so a caller cannot tell them apart.
            return "";
        }

        // Without a charset argument, the reader uses the platform default charset.
        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();

        try {
            String line;
            while ((line = rd.readLine()) != null) {
                // readLine strips line breaks and the lines are appended with nothing between
                // them, so "a\nb" comes back as "ab".
                out.append(line);
            }

            in.close();
        } catch (Exception e) {
            // a dropped or timed-out read still releases the stream and its socket
            try {
                in.close();
            } catch (Exception closeError) {
            }
            return "";
        }

        return out.toString();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network that is both available and connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

}
