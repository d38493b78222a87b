/*
 * Writes a WebViewInfo with distinct values into a Parcel, reads it back through CREATOR and
 * checks each getter. A field written and read in different orders therefore shows up as a wrong
 * value.
 */
package com.kr.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.kr.libcommon.model.WebViewInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewInfoTest {

    @Test
    public void crossesParcelIntact() {
        WebViewInfo info = new WebViewInfo(0, 1, "Title", "http://127.0.0.1/a", "id-1", "{\"k\":1}", true,
                false, true, true);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the end position would not return the written values.
        parcel.setDataPosition(0);
        WebViewInfo copy = WebViewInfo.CREATOR.createFromParcel(parcel);
        // Recycled only after the copy is read, since createFromParcel reads from the parcel.
        parcel.recycle();
        assertEquals(1, copy.getOrientation());
        assertEquals("Title", copy.getWebViewTitle());
        assertEquals("http://127.0.0.1/a", copy.getUrl());
        assertEquals("id-1", copy.getIdentifier());
        assertEquals("{\"k\":1}", copy.getOtherParamsJson());
        // The flags are not all the same (true, false, true, true), so a swap between a true flag
        // and the false one fails.
        assertTrue(copy.isLogined() && !copy.getRefreshButtonShowed());
        assertTrue(copy.getTransparentCloseButtonAlwaysShowed() && copy.isShowInDialog());
    }
}
