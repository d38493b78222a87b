/*
 * Drives KRWebView pages, KRWebViewDialog windows, KRWebViewDialogManager and KRWebViewActivity
 * under Robolectric with ShadowProgressWebView installed. setUp resets that shadow's static
 * fields, builds a resumed activity and initialises PluginUtils with it. showPage builds a page
 * with a visible head and a title, plus a listener that appends "success" or "code message" to
 * results. The helpers web, client and errorTips reach into the page's views by id. Load outcomes
 * are simulated by calling the WebViewClient callbacks directly and by advancing the main looper's
 * clock.
 */
package com.kr.libcommon.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.webview.KRWebViewDialog;
import com.kr.libcommon.webview.KRWebViewDialogManager;
import com.kr.libcommon.webview.KRWebViewJsBridge;
import com.kr.sdk.web.KRWebViewActivity;
import com.zenretro.gplay.punishing.grayraven.tw.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProgressWebView.class)
public class KRWebViewTest {

    private static final String URL = "http://127.0.0.1/notice";
    private static final String URL2 = "http://127.0.0.1/other";
    private final List<String> results = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        ShadowProgressWebView.progress = 0;
        ShadowProgressWebView.debugging = null;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        PluginUtils.getInstance().init(activity);
    }

    private KRWebView showPage() {
        KRWebView page = new KRWebView(activity).setHeadVisibility(View.VISIBLE).setUrl(URL).setViewTitle("Notice")
                .setKrWebViewShowListener(new KRWebView.KrWebViewShowListener() {
                    public void showSuccess() {
                        results.add("success");
                    }

                    public void showFailed(int errorCode, String errorMsg) {
                        results.add(errorCode + " " + errorMsg);
                    }
                });
        page.show();
        return page;
    }

    private static WebView web(KRWebView page) {
        return (WebView) page.findViewById(R.id.wb_agreement);
    }

    private static WebViewClient client(KRWebView page) {
        return shadowOf(web(page)).getWebViewClient();
    }

    private static int errorTips(KRWebView page) {
        return page.findViewById(R.id.tv_erro_tips).getVisibility();
    }

    @Test
    public void pageLoadsItsUrlWithItsTitle() {
        KRWebView page = showPage();
        assertEquals(URL, shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("Notice", ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
        // The app under test is not debuggable, so its pages can't be debugged remotely.
        assertEquals(Boolean.FALSE, ShadowProgressWebView.debugging);
    }

    @Test
    public void onlyAnErrorOnTheMainUrlShowsTipsAndFails() {
        KRWebView page = showPage();
        // An error on a URL other than the page's own, such as URL2, leaves the tips hidden and
        // reports nothing. The same error on URL shows the tips and reports "-2 lost" exactly
        // once.
        client(page).onReceivedError(web(page), -2, "lost", URL2);
        assertEquals(View.GONE, errorTips(page));
        client(page).onReceivedError(web(page), -2, "lost", URL);
        assertEquals(View.VISIBLE, errorTips(page));
        assertEquals(List.of("-2 lost"), results);
    }

    @Test
    public void completeLoadSucceeds() {
        KRWebView page = showPage();
        // Progress is raised to 100 before onPageFinished so the callback sees a complete load.
        // The shadow otherwise returns 0.
        ShadowProgressWebView.progress = 100;
        client(page).onPageFinished(web(page), URL);
        assertEquals(List.of("success"), results);
    }

    @Test
    public void hiddenHeadShowsLoadingThenHeadAfter3Seconds() {
        // With the head hidden, the page shows its loading dialog instead of the top bar. After 3
        // seconds of main-looper time the bar appears and the dialog is gone.
        KRWebView page = new KRWebView(activity).setHeadVisibility(View.GONE).setUrl(URL);
        page.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.topBarContainer).getVisibility());
        assertTrue(page.getChannelLoadingDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.topBarContainer).getVisibility());
        assertFalse(page.getChannelLoadingDialog().isShowing());
    }

    @Test
    public void loadTimesOutAfter15Seconds() {
        KRWebView page = showPage();
        // No page callback runs here, so the load never finishes. At 14 seconds nothing is
        // reported yet. The 15th second fires the timeout, reported as "-1 load timeout" together
        // with the visible error tips.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("-1 load timeout"), results);
        assertEquals(View.VISIBLE, errorTips(page));
    }

    @Test
    public void backWalksHistoryThenClosesAndRestoresOrientation() {
        // Portrait is requested first so the test can watch the page force sensor landscape and
        // then restore portrait when it closes.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        KRWebView page = showPage();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // With two history entries, the first back click calls goBack once and leaves the page
        // open. The second click, with no earlier entry left, closes the page.
        shadowOf(web(page)).pushEntryToHistory(URL);
        shadowOf(web(page)).pushEntryToHistory(URL2);
        page.findViewById(R.id.iv_goback).performClick();
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertTrue(page.isShowing());
        page.findViewById(R.id.iv_goback).performClick();
        assertFalse(page.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void pageThatSetsOrientationAsGivenRestoresTheScreensOnClose() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setNoNeedHandleOrientation(true) makes show() apply the page's own SENSOR orientation
        // instead of landscape. dismiss still restores the portrait value that was in effect
        // before show.
        KRWebView page = new KRWebView(activity).setUrl(URL).setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        page.setNoNeedHandleOrientation(true);
        page.show();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        page.dismiss();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Builds a dialog from a WebViewInfo in which only the identifier and the last flag (open new
     * pages inside a dialog) vary. After idling, it requires the dialog's decor view to match the
     * activity's decor size, so every dialog used here is full-screen.
     */
    private KRWebViewDialog showDialog(String identifier, boolean showInDialog) {
        KRWebViewDialog dialog = new KRWebViewDialog(activity,
                new WebViewInfo(0, 0, "", URL, identifier, "", true, false, false, showInDialog));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View window = dialog.getWindow().getDecorView();
        View screen = activity.getWindow().getDecorView();
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), window.getWidth() + "x" + window.getHeight());
        return dialog;
    }

    private static KRWebViewJsBridge bridge(KRWebViewDialog dialog) {
        WebView web = dialog.findViewById(R.id.wb_dialog);
        // The page's bridge is registered on wb_dialog under the name WebViewJavascriptBridge.
        // Tests call its methods directly, with a JSON argument and a callback name, as page
        // script would.
        return (KRWebViewJsBridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
    }

    @Test
    public void dialogPageClosesItAndItsEventChannelLogsOut() {
        KRWebViewDialog dialog = showDialog("close", false);
        // close_webview dismisses the dialog. The dialog's event channel must still log out,
        // clearing the access token set by the login just before.
        bridge(dialog).close_webview("{}", "cb");
        assertFalse(dialog.isShowing());
        PluginUtils.getInstance().login("acc", "token");
        dialog.getEventChannel().logout(activity);
        assertNull(CommonManager.getInstance().getAccessToken());
    }

    @Test
    public void dialogPageOpensAnotherPageInActivityOrDialog() throws Exception {
        String data = "{\"url\":\"" + URL2 + "\",\"type\":\"webView\"}";
        // With the in-dialog flag off, new_openPage starts KRWebViewActivity. Its WebViewInfo
        // carries the new URL and the opener's identifier "open".
        bridge(showDialog("open", false)).new_openPage(data, "cb");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KRWebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewInfo info = started.getParcelableExtra(KRWebViewActivity.EXTRA_WEB_VIEW_INFO);
        assertEquals(URL2, info.getUrl());
        assertEquals("open", info.getIdentifier());

        KRWebViewDialog first = showDialog("inDialog", true);
        KRWebViewJsBridge js = bridge(first);
        // The call is made on a separate thread, as JavaScript interface calls arrive off the main
        // thread. The main looper is idled after join so the posted dialog is shown. It must be a
        // new top dialog on URL2, and no activity may be started.
        Thread javaBridge = new Thread(() -> js.new_openPage(data, "cb"));
        javaBridge.start();
        javaBridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        KRWebViewDialog opened = KRWebViewDialogManager.peekTop();
        assertTrue(opened != first && opened.isShowing());
        assertEquals(URL2, opened.getWebViewInfo().getUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void managerClosesOnlyTheDialogWithTheIdentifierAndPausesTheTopOne() {
        KRWebViewDialog a = showDialog("a", false);
        KRWebViewDialog b = showDialog("b", false);
        // Closing by identifier dismisses only a. When the activity pauses, the still-open top
        // dialog b must pause its web view.
        KRWebViewDialogManager.closeWebView("a");
        assertFalse(a.isShowing());
        assertTrue(b.isShowing());
        controller.pause();
        assertTrue(shadowOf((WebView) b.findViewById(R.id.wb_dialog)).wasOnPauseCalled());
    }

    private KRWebViewActivity startActivity() {
        Intent intent = new Intent(activity, KRWebViewActivity.class).putExtra(KRWebViewActivity.EXTRA_WEB_VIEW_INFO,
                new WebViewInfo(View.VISIBLE, 0, "Notice", URL, "act", "", true, false, false, false));
        // Builds the activity fully from an intent carrying a WebViewInfo with a visible head, the
        // title Notice and the identifier act.
        return Robolectric.buildActivity(KRWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void activityShowsPageAndFinishesWithIt() {
        KRWebViewActivity host = startActivity();
        assertEquals(URL, shadowOf((WebView) host.findViewById(R.id.wb_agreement)).getLastLoadedUrl());
        assertEquals("Notice", ((TextView) host.findViewById(R.id.titleTv)).getText().toString());
        host.findViewById(R.id.iv_close).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void pageInLogoutModeLogsOutThroughItsActivity() {
        PluginUtils.getInstance().login("acc", "token");
        KRWebViewActivity host = startActivity();
        KRWebView page = new KRWebView(host).setUrl(URL);
        // In logout mode, the first back click logs out through the hosting KRWebViewActivity even
        // though the web view still has history. The token is cleared and the activity finishes.
        page.setLogOut(true);
        page.show();
        shadowOf(web(page)).pushEntryToHistory(URL);
        shadowOf(web(page)).pushEntryToHistory(URL2);
        page.findViewById(R.id.iv_goback).performClick();
        assertNull(CommonManager.getInstance().getAccessToken());
        assertTrue(host.isFinishing());
    }
}
