/*
 * Compares URLs part by part after parsing them with android.net.Uri.
 */
package com.kr.libcommon.tools;

import android.net.Uri;
import android.text.TextUtils;

public class URLComparator {

    /**
     * Whether two URLs name the same page: scheme and host in any case, a trailing slash of the
     * path aside.
     */
    public static boolean areEqual(String url1, String url2) {
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            // With either side empty, the URLs match only when both are empty or both are null; ""
            // and null do not match.
            return TextUtils.equals(url1, url2);
        }
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        return equalsIgnoreCase(uri1.getScheme(), uri2.getScheme())
                && equalsIgnoreCase(uri1.getHost(), uri2.getHost())
                && uri1.getPort() == uri2.getPort()
                && TextUtils.equals(trimSlash(uri1.getPath()), trimSlash(uri2.getPath()))
                && TextUtils.equals(uri1.getQuery(), uri2.getQuery());
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private static String trimSlash(String path) {
        return path != null && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
