/*
 * Each load tags the view with its URL, downloads and decodes the image on one of two pool
 * threads, then moves to the main thread and sets the bitmap only if the view's tag still holds
 * that URL.
 */
package com.kr.libcommon.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image at a URL into an ImageView, fetched off the main thread.
 */
public class KrImageLoader {

    private static final String TAG = "KrImageLoader";
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

    public static void load(ImageView imageView, String url) {
        // The tag is set before the empty check, so an earlier load still in flight for this view
        // no longer matches and is dropped.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        sExecutor.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    // decodeStream gives null for data it cannot decode; a null result, like a
                    // failed fetch, leaves the view's image as it was.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                CpLogger.e(TAG, "load " + url + " failed: " + e.getMessage());
            }
            Bitmap result = bitmap;
            // A recycled row may have been given another URL meanwhile.
            ThreadManager.runOnUiThread(() -> {
                if (result != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            });
        });
    }
}
