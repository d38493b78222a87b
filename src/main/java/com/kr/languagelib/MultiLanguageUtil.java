/*
 * Stores the chosen language code under game_language through SpUtils, maps it to a Locale, and
 * applies that locale to contexts. attachBaseContext builds a locale-specific context while an
 * activity is being attached, and saveLanguage stores a new code and then reconfigures every open
 * activity in place through setConfiguration. An empty or unlisted code falls back to
 * mCurrentSystemLocal. All the apply paths overwrite the process default Locale and LocaleList,
 * which saveSystemCurrentLanguage reads, so the system language must be saved before they run or
 * it captures the app's locale instead.
 */
package com.kr.languagelib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.ApplicationHelper;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.SpUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiLanguageUtil {

    private static final String GAME_LANGUAGE = "game_language";

    private static final String ZH_HANS = "zh-Hans";

    private static final String EN = "en";

    public static final String ZH_HANT = "zh-Hant";

    public static final String JA = "ja";

    public static final String KO = "ko";

    private static final String DE = "de";

    private static final String FR = "fr";

    private static final String ES = "es";

    private static final String TH = "th";

    private static final String TAG = "MultiLanguageUtil";


    /**
     * Supported codes in the order handelLanguage searches them; filled once by addLanguageList.
     * The order decides ties, e.g. input "zh" matches zh-Hans before zh-Hant.
     */
    private static ArrayList<String> languageList;
    private static MultiLanguageUtil instance;

    /**
     * Fallback for an unsaved or unlisted code; English until saveSystemCurrentLanguage replaces
     * it.
     */
    private static Locale mCurrentSystemLocal = Locale.ENGLISH;

    /**
     * The first call creates the instance and fills the supported list under the class lock.
     */
    public static MultiLanguageUtil getInstance() {
        if (instance == null) {
            synchronized (MultiLanguageUtil.class) {
                if (instance == null) {
                    instance = new MultiLanguageUtil();
                    addLanguageList();
                }
            }
        }

        return instance;
    }

    private static void addLanguageList() {
        if (languageList == null) {
            languageList = new ArrayList<>();
            languageList.add(ZH_HANS);
            languageList.add(EN);
            languageList.add(ZH_HANT);
            languageList.add(JA);
            languageList.add(KO);
            languageList.add(DE);
            languageList.add(FR);
            languageList.add(ES);
            languageList.add(TH);
        }
    }

    private MultiLanguageUtil() {
    }

    /**
     * 获取 LanguageLocale
     */
    public Locale getLanguageLocale() {
        Locale locale;

        // Any value not matched below, including the empty default, takes the final branch and
        // yields mCurrentSystemLocal.
        String language = (String) SpUtils.getValue(GAME_LANGUAGE, "");
        if (ZH_HANS.equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;

        }else if (ZH_HANT.equals(language)) {
            locale = Locale.TRADITIONAL_CHINESE;

        }else if (EN.equals(language)) {
            locale = Locale.ENGLISH;

        }else if (JA.equals(language)) {
            locale = Locale.JAPAN;

        }else if (KO.equals(language)) {
            locale = Locale.KOREA;

        }else if (DE.equals(language)) {
            locale = Locale.GERMAN;

        }else if (FR.equals(language)) {
            locale = Locale.FRENCH;

        }else  if (ES.equals(language)) {
            // Spanish and Thai have no Locale constants, so language and country are given here,
            // e.g. es with ES.
            locale = new Locale(ES, "ES");

        }else if (TH.equals(language)) {
            locale = new Locale(TH, "TH");

        }else {
            locale = mCurrentSystemLocal;
        }
        return locale;
    }

    /**
     * 获取LanguageLocale 语言
     */
    private String getLanguage(Locale locale) {
        // Used for logging: Locale.SIMPLIFIED_CHINESE gives "zh_CN", while Locale.GERMAN, which
        // has no country, gives "de".
        String country = locale.getCountry();
        if (TextUtils.isEmpty(country)) {
            return locale.getLanguage();
        } else {
            return locale.getLanguage() + "_" + country;
        }
    }

    /**
     * 获取当前系统语言
     */
    public Locale getSysLocale() {
        return mCurrentSystemLocal;
    }

    /**
     * 保存系统语言
     */
    public void saveSystemCurrentLanguage(Context context) {
        // Takes the first entry of the current default LocaleList, which the apply methods replace
        // with the chosen locale.
        mCurrentSystemLocal = LocaleList.getDefault().get(0);
    }

    /**
     * 将 新的语言设置到 attach context 时调用
     */
    public static Context attachBaseContext(Context context) {
        return updateResources(context);
    }

    /**
     * Applies the locale to the given context and then to its application context, so both
     * resource sets change.
     */
    public void setConfiguration(Context context) {
        doSetConfiguration(context);
        if (context != null) {
            doSetConfiguration(context.getApplicationContext());
        }
    }

    public void doSetConfiguration(Context context) {
        if(context == null)
        {
            LogUtil.e(TAG, "No context, MultiLanguageUtil will not work!");
            return;
        }

        LogUtil.e(TAG, "setConfiguration " + context);

        Locale languageLocale = getLanguageLocale();
        Configuration resConfig = context.getResources().getConfiguration();
        LocaleList localeList = new LocaleList(languageLocale);
        // Sets the process-wide defaults as well, so later Locale.getDefault calls and newly
        // created contexts also see the chosen language.
        LocaleList.setDefault(localeList);

        resConfig.setLocales(localeList);
        Locale.setDefault(languageLocale);
        context.createConfigurationContext(resConfig);

        // updateConfiguration changes these existing Resources in place, so strings loaded from
        // them afterwards use the new locale without recreating the activity.
        Resources resources = context.getResources();
        resources.updateConfiguration(resConfig, resources.getDisplayMetrics());
    }

    /**
     * Unlike doSetConfiguration, this hands back a new context built from the edited
     * configuration; the caller must use the returned context, as BaseActivity does by passing it
     * to super.attachBaseContext.
     */
    private static Context updateResources(Context context) {
        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        Locale languageLocale = MultiLanguageUtil.getInstance().getLanguageLocale();
        Log.d(TAG, "getLanguage " + getInstance().getLanguage(languageLocale));

        LocaleList localeList = new LocaleList(languageLocale);
        LocaleList.setDefault(localeList);
        Locale.setDefault(languageLocale);
        configuration.setLocales(localeList);
        configuration.setLocale(languageLocale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * 设置应用显示语言
     */
    public void setApplicationLanguage(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        Locale languageLocale = getLanguageLocale();

        config.locale = languageLocale;
        LocaleList localeList = new LocaleList(languageLocale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);

        context.createConfigurationContext(config);

        Locale.setDefault(languageLocale);
        resources.updateConfiguration(config, dm);
    }

    /**
     * 获取 当前使用语言
     */
    public String getLanguage() {
        // A saved code is returned as stored; otherwise the device language from DeviceUtil is
        // normalized, e.g. "ja" stays "ja" while "pt" becomes "en".
        String lan = (String) SpUtils.getValue(GAME_LANGUAGE, "");
        if (!TextUtils.isEmpty(lan)) return lan;

        String language = DeviceUtil.getLanguage(AppGlobals.getApplication());
        return handelLanguage(language);
    }

    /**
     * 保存语言
     */
    public void saveLanguage(String lan) {
        // Empty input saves nothing and refreshes nothing. Otherwise the normalized code is stored
        // before the refresh, because each setConfiguration call reads it back through
        // getLanguageLocale.
        if (TextUtils.isEmpty(lan)) return;

        SpUtils.putValue(GAME_LANGUAGE, handelLanguage(lan));
        refreshConfiguration();
    }

    /**
     * 判断当前语言系统是否支持，不支持返回默认语言English
     */
    private String handelLanguage(String language) {
        // Matching is by substring and gives the supported code matched: "zh" becomes "zh-Hans"
        // because "zh-Hans" contains it, while "pt" matches nothing and becomes "en". lan must not
        // be null.
        addLanguageList();
        String lan = language;
        int i = 0;
        for (; i < languageList.size(); i++) {
            if (languageList.get(i).contains(lan)){
                LogUtil.d("支持当前语言： " + lan);
                lan = languageList.get(i);
                break;
            }
        }
        // i reaches the list size only when no entry matched, since a match breaks out first. An
        // input such as "zh_TW" is contained in no entry, so it also becomes en.
        if (i == languageList.size()) {
            LogUtil.d("不支持当前语言： " + lan + " 默认设置en");
            lan = EN;
        }
        return lan;
    }

    /**
     * 对所有打开的页面统一刷新语言
     */
    private void refreshConfiguration() {
        // Collected activities are skipped; each live one gets setConfiguration, which
        // reconfigures the application context again on every pass.
        List<SoftReference<Activity>> activityRefList = ApplicationHelper.getActivityRefList();
        if (activityRefList.isEmpty()) return;

        for (SoftReference<Activity> activityRef : activityRefList) {
            if (activityRef == null || activityRef.get() == null) continue;

            Activity activity = activityRef.get();
            if (activity != null) {
                setConfiguration(activity);
            }
        }
    }

}
