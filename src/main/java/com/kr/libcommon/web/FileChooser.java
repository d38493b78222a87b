/*
 * Serves a web page's file input. The caller stores the page's callback, uploadPicture starts a
 * picker limited to openable images, and the host activity forwards its results to
 * onActivityResult, which answers the page once and then drops the callback.
 */
package com.kr.libcommon.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * The page's file input: a picker started for a result, whose Uri goes back to the page.
 */
public class FileChooser {

    public static final int REQUEST_CODE_FILE_CHOOSER = 10086;
    private final Activity mActivity;
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    public FileChooser(Activity activity) {
        mActivity = activity;
    }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        mUploadMessageAboveL = uploadMessageAboveL;
    }

    public void uploadPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_CHOOSER);
    }

    /**
     * Hands the picked Uri, or none when the pick was cancelled, to the page's callback.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Results with other request codes pass by, and with no stored callback there is nobody to
        // answer.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mUploadMessageAboveL == null) {
            return;
        }
        Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // A cancelled or empty pick sends null, so the page's input is released rather than left
        // waiting; the callback is then cleared so that a later result cannot answer twice.
        mUploadMessageAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mUploadMessageAboveL = null;
    }
}
