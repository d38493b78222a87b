/*
 * Helpers shared by the Robolectric tests. They give reflective access to private fields, a wait
 * that pumps the main looper until a condition holds, and a start for the pay server stub on the
 * port named by the app's server URL.
 */
package com.kr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.kr.stub.payserver.PayServerStub;
import com.zenretro.gplay.punishing.grayraven.tw.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the tests share: private state, the main looper, and the pay server stand-in.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Object get(Class<?> cls, Object target, String name) throws Exception {
        // getDeclaredField searches only cls itself, so a field inherited from a superclass needs
        // that superclass passed as cls.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Runs the main looper until the condition holds, for 5 s at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds of idling plus a 20 ms sleep give the 5 s limit. The condition is checked
        // before each round, so one that already holds returns at once.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked one last time, so a condition that is still false after the limit fails the
        // test.
        assertTrue(condition.call());
    }

    /**
     * The pay server stand-in on the port of the HG_SERVERURL setting; another build on this
     * machine may hold the port for a while.
     */
    public static PayServerStub startPayServer(Context context) throws InterruptedException {
        // The stub listens on the port the app is configured to send its requests to.
        int port = Uri.parse(context.getString(R.string.HG_SERVERURL)).getPort();
        for (int i = 0; ; i++) {
            try {
                return PayServerStub.start(port);
            } catch (IllegalStateException e) {
                // The 601st failure is thrown; with 200 ms between tries, that is about two
                // minutes of waiting.
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
