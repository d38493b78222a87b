/*
 * Checks that reporting sends each event to both ThinkingDataHelper and KuroDataEngine, and how
 * the config decides whether each engine becomes available. reset() runs before every test and
 * wipes the shared state, so each test sees only its own init and config. A test then keeps the
 * default config or installs one with useConfig before initialising. last() reads back what each
 * SDK tracked, so every event assertion must come after the call that produced the event.
 */
package com.kr.libcommon.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.google.gson.Gson;
import com.kr.TestSupport;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.report.krdata.KuroDataEngine;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kuro.data.KRConfig;
import com.kuro.data.KuroDataSDK;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private Activity activity;

    @Before
    public void reset() throws Exception {
        // The helper's availability flag, the engine's static INSTANCE and the cached sConfig are
        // cleared. This stops an earlier test's successful init or config from satisfying the
        // isAvailable() checks here, and makes the next init build from scratch.
        TestSupport.set(ThinkingDataHelper.class, ThinkingDataHelper.getInstance(), "mIsAvailable", false);
        TestSupport.set(KuroDataEngine.class, null, "INSTANCE", null);
        TestSupport.set(CommonUtils.class, null, "sConfig", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gson parses this relaxed JSON, with unquoted keys and single quotes, into ConfingInfo. The
     * result is written into CommonUtils.sConfig, which init then reads instead of the default
     * config.
     */
    private static void useConfig(String json) throws Exception {
        TestSupport.set(CommonUtils.class, null, "sConfig", new Gson().fromJson(json, ConfingInfo.class));
    }

    // Last event each stand-in tracked: [ThinkingData, KuroData].
    private static JSONObject[] last() {
        List<JSONObject> td = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(null, "kr-te-app", null))
                .getTracked();
        List<JSONObject> kd = KuroDataSDK.sharedInstance(KRConfig.getInstance(null, "kr-data-app", null))
                .getTracked();
        // Index 0 is ThinkingData and index 1 is KuroData. Taking the last element throws
        // IndexOutOfBoundsException if an engine has tracked nothing, so both engines must have
        // reported at least once.
        return new JSONObject[] {td.get(td.size() - 1), kd.get(kd.size() - 1)};
    }

    @Test
    public void startReportsEventsAndLoginToBothEngines() throws Exception {
        PluginUtils.getInstance().init(activity);
        assertTrue(ThinkingDataHelper.getInstance().isAvailable() && KuroDataEngine.getInstance().isAvailable());

        EventsReportedUtil.getInstance().submit_paybill_fail("E42", "declined");
        for (JSONObject event : last()) {
            assertEquals("submit_paybill_fail", event.getString("#event_name"));
            assertEquals("E42", event.getJSONObject("properties").getString("code"));
            assertEquals("declined", event.getJSONObject("properties").getString("msg"));
        }
        // After login, every event carries #account_id at the top level, even a parameterless one
        // such as submit_paybill_succ. After logout the key is removed entirely, not left empty.
        PluginUtils.getInstance().login("acc-7", "token-7");
        EventsReportedUtil.getInstance().submit_paybill_succ();
        for (JSONObject event : last()) {
            assertEquals("acc-7", event.getString("#account_id"));
        }
        PluginUtils.getInstance().logout(activity);
        EventsReportedUtil.getInstance().submit_paybill_succ();
        for (JSONObject event : last()) {
            assertFalse(event.has("#account_id"));
        }
    }

    @Test
    public void emptyTeHostReportsInitFailToKuroData() throws Exception {
        // Only kr_te_host is empty, so ThinkingData stays unavailable. KuroData still starts and
        // records the failure as shushu_init_fail with code -1 and the reason text.
        useConfig("{kr_te_host:'',kr_te_appid:'kr-te-app',kr_data_host:'h',kr_data_appid:'kr-data-app'}");
        PluginUtils.getInstance().init(activity);

        assertFalse(ThinkingDataHelper.getInstance().isAvailable());
        JSONObject event = last()[1];
        assertEquals("shushu_init_fail", event.getString("#event_name"));
        assertEquals(-1, event.getJSONObject("properties").getInt("code"));
        assertEquals("teHost is empty!", event.getJSONObject("properties").getString("reason"));
    }

    @Test
    public void emptyHostOrAppIdLeavesEnginesUnavailable() throws Exception {
        useConfig("{kr_te_host:'h',kr_te_appid:'',kr_data_host:'',kr_data_appid:'a'}");
        // Each engine's init is called directly. Either an empty TE app id or an empty data host
        // is enough to block its engine, and KuroDataEngine.init signals this by returning null.
        ThinkingDataHelper.getInstance().init(activity, 0, new JSONObject(), false);
        assertFalse(ThinkingDataHelper.getInstance().isAvailable());
        assertNull(KuroDataEngine.getInstance().init(activity, 0, new JSONObject()));

        useConfig("{kr_data_host:'h',kr_data_appid:''}");
        assertNull(KuroDataEngine.getInstance().init(activity, 0, new JSONObject()));
        assertFalse(KuroDataEngine.getInstance().isAvailable());
    }

    @Test
    public void firstCheckIdMakesFirstEventOnlyWhenNonEmpty() throws Exception {
        PluginUtils.getInstance().init(activity);
        // A non-empty #first_check_id is moved out of properties to the top level of the event. An
        // empty one stays in properties and adds no top-level key. report and track must behave
        // the same.
        ThinkingDataHelper.getInstance().report("e", new JSONObject("{'#first_check_id':'fc-1',k:1}"));
        KuroDataEngine.getInstance().track("e", new JSONObject("{'#first_check_id':'fc-1',k:1}"));
        for (JSONObject event : last()) {
            assertEquals("fc-1", event.getString("#first_check_id"));
            assertFalse(event.getJSONObject("properties").has("#first_check_id"));
        }
        ThinkingDataHelper.getInstance().report("e", new JSONObject("{'#first_check_id':'',k:1}"));
        KuroDataEngine.getInstance().track("e", new JSONObject("{'#first_check_id':'',k:1}"));
        for (JSONObject event : last()) {
            assertFalse(event.has("#first_check_id"));
            assertEquals("", event.getJSONObject("properties").getString("#first_check_id"));
        }
    }
}
