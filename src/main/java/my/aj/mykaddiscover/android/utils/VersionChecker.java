/*
 * Runs the store lookup on AsyncTask's background thread and the comparison on the UI thread.
 * doInBackground returns the store's version string, or null on any failure, and onPostExecute
 * compares it with the installed versionName before calling the listener with true or false.
 */
package my.aj.mykaddiscover.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads the version the app store lists for this package (Constants.STORE_URL
 * + "/apps/details?id=" + package name, answering {"version": "x.y.z"}) and tells the listener,
 * on the UI thread, whether it is newer than the installed versionName. It is advisory only: when
 * the store cannot be read the answer is "no update".
 */
public class VersionChecker extends AsyncTask<Void, Void, String> {

    private Context context;
    private VersionUpdateListener listener;

    public interface VersionUpdateListener {
        void isVersionUpdateAvailable(boolean updateAvailable);
    }

    public VersionChecker(Context context, VersionUpdateListener listener) {
        // Keeps the application context, so a task that finishes after its caller has gone does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // URLEncoder makes the package name safe for the query string. Names made only of
            // letters, digits, dots and underscores pass through unchanged.
            String storeUrl = Constants.STORE_URL + "/apps/details?id=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
            connection = (HttpURLConnection) new URL(storeUrl).openConnection();
            // 15 seconds each for connecting and for reading, so an unresponsive store ends the
            // check instead of hanging the task.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            // Any status other than 200, such as 404, returns null, which onPostExecute reads as
            // "no update".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Util.log("*** Version check : store answered " + connection.getResponseCode());
                return null;
            }

            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops the line breaks; the body is parsed as JSON, so joining the lines
            // does not change its meaning.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();

            String storeVersion = new JSONObject(body.toString()).optString("version", "");
            // An empty or absent "version" also becomes null.
            return storeVersion.length() > 0 ? storeVersion : null;
        } catch (Exception e) {
            Util.log("*** Version check failed : " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String storeVersion) {
        boolean updateAvailable = false;

        if (storeVersion != null) {
            try {
                String installedVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                Util.log("*** Version check : installed " + installedVersion + " | store " + storeVersion);
                // A null versionName, or a store version that is not greater than the installed
                // one, means no update.
                updateAvailable = installedVersion != null && compareVersion(storeVersion, installedVersion) > 0;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        listener.isVersionUpdateAvailable(updateAvailable);
    }

    // compares dotted versions part by part as numbers ("4.10" > "4.9"); a missing part counts as 0
    private static int compareVersion(String a, String b) {
        String[] partsA = a.trim().split("\\.");
        String[] partsB = b.trim().split("\\.");

        // Example: "4.10" against "4.9" ties at 4, then 10 > 9 gives 1. "1.2" against "1.2.0" pads
        // the missing part with 0 and returns 0.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numA = i < partsA.length ? toNumber(partsA[i]) : 0;
            int numB = i < partsB.length ? toNumber(partsB[i]) : 0;
            if (numA != numB) {
                return numA < numB ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toNumber(String part) {
        // Keeps only the leading digits of a part: "3rc1" gives 3, and "beta" gives "", which
        // counts as 0.
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.length() > 0 ? Integer.parseInt(digits) : 0;
    }
}
