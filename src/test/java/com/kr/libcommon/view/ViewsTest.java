/*
 * Checks three custom views by measuring and laying them out directly with layOut, without
 * attaching them to a window. AutoShrinkTextView must reduce its text size until the text fits one
 * line. CornerLinearLayout must clip to a rounded outline only when given kr_corner_radius.
 * WindowInsetsFrameLayout must pass insets to every child even though its own listener consumes
 * them.
 */
package com.kr.libcommon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowInsets;

import com.zenretro.gplay.punishing.grayraven.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * EXACTLY specs plus a layout at the origin make the view exactly width by height, whatever
     * size its content asks for.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Native graphics gives real text measurement, which lets this label exceed 200 px at 24 px.
     * The size and line count are read after the second pass, where the reduced size applies.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoShrinkTextViewShrinksLongTextOntoOneLine() {
        AutoShrinkTextView view = new AutoShrinkTextView(activity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
        view.setText("A rather long label that cannot fit");
        layOut(view, 200, 40);
        view.forceLayout(); // the shrink asked for a new layout pass while laying out
        layOut(view, 200, 40);
        assertTrue(view.getTextSize() < 24);
        assertEquals(1, view.getLineCount());
    }

    @Test
    public void cornerLinearLayoutClipsToRoundedOutlineOnlyWithRadius() {
        CornerLinearLayout view = new CornerLinearLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.kr_corner_radius, "8dp").build());
        layOut(view, 100, 50);
        assertTrue(view.getClipToOutline());
        Outline outline = new Outline();
        view.getOutlineProvider().getOutline(view, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, 100, 50), rect);
        // The radius comes from the 8dp attribute, so the expected value is 8 times the display
        // density, for example 8 px at density 1.0 or 16 px at 2.0.
        assertEquals(8 * activity.getResources().getDisplayMetrics().density, outline.getRadius(), 0.01f);

        assertFalse(new CornerLinearLayout(activity).getClipToOutline());
    }

    @Test
    public void windowInsetsFrameLayoutHandsUnconsumedInsetsToEveryChild() {
        WindowInsetsFrameLayout frame = new WindowInsetsFrameLayout(activity);
        // The frame's listener returns CONSUMED, yet both children still get the 30 px top inset.
        // So the frame hands each child the insets it was given, not what its own listener
        // returned.
        frame.setOnApplyWindowInsetsListener((v, insets) -> WindowInsets.CONSUMED);
        List<Integer> tops = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View child = new View(activity);
            child.setOnApplyWindowInsetsListener((v, insets) -> {
                tops.add(insets.getSystemWindowInsetTop());
                return insets;
            });
            frame.addView(child);
        }
        frame.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 30, 0, 0)).build());
        assertEquals(List.of(30, 30), tops);

        // Insets that are already consumed reach no child, so the list keeps only the two entries
        // from the first dispatch.
        frame.dispatchApplyWindowInsets(WindowInsets.CONSUMED);
        assertEquals(2, tops.size());
    }
}
