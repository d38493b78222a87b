/*
 * Checks that ForegroundCallback tracks started activities across the application. Only the first
 * start reports foreground, and only the stop of the last started activity reports background.
 * Both activities are started before either stops, so stopping the first must report nothing.
 */
package com.kr.libcommon.misc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundCallbackTest {

    @Test
    public void reportsForegroundOnFirstStartAndBackgroundWhenLastStops() {
        List<String> events = new ArrayList<>();
        // Registered on the application, so it sees every activity built after this point.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                new ForegroundCallback(new ForegroundCallback.OnAppStatusListener() {
                    @Override
                    public void onBecameForeground() {
                        events.add("foreground");
                    }

                    @Override
                    public void onBecameBackground() {
                        events.add("background");
                    }
                }));

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is still started, so there is no background event yet.
        first.pause().stop();
        assertEquals(Arrays.asList("foreground"), events);
        second.pause().stop();
        assertEquals(Arrays.asList("foreground", "background"), events);
        // Restarting starts the activity again, so foreground is reported anew after the earlier
        // background.
        second.restart();
        assertEquals(Arrays.asList("foreground", "background", "foreground"), events);
    }
}
