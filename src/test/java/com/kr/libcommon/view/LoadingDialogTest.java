/*
 * Checks that LoadingDialog fills the screen and reports focus changes to GameFocusManager's
 * listener. setUp registers a listener that appends each value to focus, and tearDown removes it
 * so later tests add nothing. Showing the dialog reports false. Dismissing reports true only when
 * the game window had focus beforehand. KrLifeDialog must not show on a finishing activity.
 */
package com.kr.libcommon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.kr.base.dialog.KrLifeDialog;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.tools.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    private final List<Boolean> focus = new ArrayList<>();
    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup();
        PluginUtils.getInstance().init(game.get());
        GameFocusManager.setListener(focus::add);
    }

    @After
    public void tearDown() {
        GameFocusManager.setListener(null);
    }

    @Test
    public void showsFullScreenAndHandsFocusBackToFocusedGame() {
        // The game window is given focus before the dialog is created, because that earlier state
        // decides whether dismiss hands focus back.
        game.windowFocusChanged(true);
        LoadingDialog dialog = new LoadingDialog(game.get());
        dialog.show();
        // Idling the main looper runs the posted work, so the focus callbacks and window
        // attributes are settled before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(Arrays.asList(false), focus);

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), focus);
    }

    @Test
    public void dismissDoesNotRestoreFocusToUnfocusedGame() {
        game.windowFocusChanged(false);
        LoadingDialog dialog = new LoadingDialog(game.get());
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), focus);
    }

    @Test
    public void krLifeDialogDoesNotShowOnFinishedActivity() {
        // finish() only marks the activity as finishing without destroying it, and even that is
        // enough to keep the dialog hidden.
        game.get().finish();
        KrLifeDialog dialog = new KrLifeDialog(game.get());
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}
