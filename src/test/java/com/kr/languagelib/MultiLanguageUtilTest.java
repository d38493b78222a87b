/*
 * Checks MultiLanguageUtil's saving, its reduction of languages to supported codes and its
 * application of the language to activities, plus the preferences file CommSharedUtil uses. setUp
 * empties the kr_sdk_sp preferences, because the tests depend on nothing being saved. It then
 * starts a plain activity and initialises PluginUtils with it.
 */
package com.kr.languagelib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.kr.base.BaseActivity;
import com.kr.libcommon.tools.PluginUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MultiLanguageUtilTest {

    /**
     * An empty subclass, so the activity built in the test has only BaseActivity's own behaviour.
     */
    public static class GameBaseActivity extends BaseActivity {
    }

    /**
     * The instance from getInstance. Clearing the preferences in setUp keeps one test's saved
     * language from reaching the next.
     */
    private final MultiLanguageUtil util = MultiLanguageUtil.getInstance();
    private Activity game;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("kr_sdk_sp", Context.MODE_PRIVATE).edit().clear().commit();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PluginUtils.getInstance().init(game);
    }

    private static Locale localeOf(Context context) {
        // The first locale in the configuration is the one the resources use.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void savedLanguageIsReadBackAndAppliedToOpenActivities() {
        util.saveLanguage("ja");
        assertEquals("ja", util.getLanguage());
        assertEquals(Locale.JAPAN, util.getLanguageLocale());
        // game was opened before the language was saved, so this shows that saving updates an
        // activity that is already open.
        assertEquals(Locale.JAPAN, localeOf(game));
    }

    @Test
    public void unsupportedLanguageIsSavedAsEnglish() {
        util.saveLanguage("pt");
        // Portuguese is not supported, so both the code and the locale fall back to English.
        assertEquals("en", util.getLanguage());
        assertEquals(Locale.ENGLISH, util.getLanguageLocale());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void withNothingSavedDeviceLanguageIsReducedToSupportedCode() {
        // With nothing saved, the device's pt-BR language is reduced to a supported code, here
        // English.
        assertEquals("en", util.getLanguage());
    }

    @Test
    public void baseActivityIsCreatedInSavedLanguage() {
        util.saveLanguage("ko");
        // The system hands the app its own configuration back, e.g. after a configuration change.
        RuntimeEnvironment.setQualifiers("+en-rUS");
        // The activity is built after the system configuration has turned to en-US, yet it must
        // show Korean, the saved language.
        Activity activity = Robolectric.buildActivity(GameBaseActivity.class).setup().get();
        assertEquals(Locale.KOREA, localeOf(activity));
    }

    @Test
    public void commSharedUtilKeepsValuesInAppInfoFile() {
        CommSharedUtil.getInstance(game).putString("k", "v");
        // The value is read straight from the file to confirm the kr_app_info name, not only that
        // it reads back.
        assertEquals("v", game.getSharedPreferences("kr_app_info", Context.MODE_PRIVATE).getString("k", null));
    }
}
