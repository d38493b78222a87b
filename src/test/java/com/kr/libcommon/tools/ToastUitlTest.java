/*
 * Checks ToastUitl.showShort after setUp has initialised PluginUtils with an activity. The text
 * must appear in the toast's tv_toast view, a new toast must cancel the one still showing, and
 * empty or null text must show nothing.
 */
package com.kr.libcommon.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretro.gplay.punishing.grayraven.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUitlTest {

    @Before
    public void setUp() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PluginUtils.getInstance().init(game);
    }

    @Test
    public void showShortShowsTextInToastLayout() {
        ToastUitl.showShort("Saved");
        assertEquals(1, ShadowToast.shownToastCount());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals("Saved", text.getText().toString());
    }

    @Test
    public void secondToastCancelsFirstAndEmptyTextShowsNone() {
        ToastUitl.showShort("one");
        Toast first = ShadowToast.getLatestToast();
        ToastUitl.showShort("two");
        assertTrue(shadowOf(first).isCancelled());
        // Here the toast's view itself is cast to TextView, so the layout's root is the text view.
        // The findViewById lookup for tv_toast in the first test therefore finds that root by its
        // own id.
        assertEquals("two", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // The shown count stays at 2 because the empty and null strings never produce a shown
        // toast.
        ToastUitl.showShort("");
        ToastUitl.showShort(null);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
