/*
 * Downloads a URL in the background with the shared client and, back on the UI thread, writes the
 * bytes to a local file and reports success or failure. Arguments must be passed to execute in the
 * order destination path, URL, callback.
 */
package com.raltalin.android.http;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

public class AppHttpDownloadFile extends AsyncTask<Object, Void, byte[]> {

    private String filePath;
    private AppHttpCallback callback;

    @Override
    protected byte[] doInBackground(Object... args) {

        filePath = (String) args[0];
        String path = (String) args[1];
        callback = (AppHttpCallback) args[2];

        HttpGet httpGet = new HttpGet(path);
        byte[] file_bytes = null;

        try {
            HttpResponse httpResponse = AppHttpDefaultDriver.otherClient.execute(httpGet);
            // Only status 200 yields bytes; any other status, or an exception, leaves the result
            // null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                file_bytes = EntityUtils.toByteArray(httpResponse.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file_bytes;
    }

    protected void onPostExecute(byte[] result) {

        // When no bytes came back, onFailure is invoked.
        if (result != null) {
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(filePath));
                bos.write(result);
                bos.flush();
                bos.close();
                // Both callbacks in this method get a null response, so callers learn only the
                // outcome.
                callback.onSuccess(null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(null);
            } finally {
                // Covers the case where writing or flushing threw before the stream was closed in
                // the try.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            callback.onFailure(null);
        }
    }
}
