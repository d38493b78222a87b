/*
 * Robolectric tests of the account centre page. Setup opens it the way a game would, through
 * OpenKrWebViewUtil.openPersonalCenter with a uid of 42, then builds KRWebViewActivity from the
 * intent that call started. Nothing is fetched. Each test drives the WebView by hand, calling its
 * WebViewClient and WebChromeClient callbacks or the objects added as JavaScript interfaces. It
 * then reads the outcome from views, the activity state and the last URL or script the shadow
 * recorded. ShadowProgressWebView.progress is a static value the tests set to decide how far the
 * page counts as loaded.
 */
package com.kr.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.web.ShadowProgressWebView;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;
import com.kr.sdk.widget.jsbridge.personal.hero.WebViewHandler;
import com.zenretro.gplay.punishing.grayraven.tw.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProgressWebView.class)
public class PersonalCenterTest {

    /**
     * Loopback address; the page is never really requested, only recorded as the last loaded URL.
     */
    private static final String URL = "http://127.0.0.1/center";
    private KRWebViewActivity center;

    @Before
    public void openThroughSdk() {
        // The field is static, so the 100 set by completeLoadOfLogoutPageHidesActionBar would
        // otherwise carry into the next test.
        ShadowProgressWebView.progress = 0;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PluginUtils.getInstance().init(game);
        // Logged in so the logout tests can see the access token cleared.
        PluginUtils.getInstance().login("acc", "token");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "42");
        OpenKrWebViewUtil.openPersonalCenter(game, URL, params);
        // Starting the activity from the game's started intent passes on whatever
        // openPersonalCenter put in it, including the uid.
        center = Robolectric.buildActivity(KRWebViewActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
    }

    private WebView web() {
        return center.findViewById(R.id.webview);
    }

    private WebViewClient client() {
        return shadowOf(web()).getWebViewClient();
    }

    private void click(int id) {
        center.findViewById(id).performClick();
    }

    private void assertLoggedOutAndClosed() {
        // After logout the web view is gone from the layout, so the lookup finds nothing. The
        // activity must also be finishing and the token cleared.
        assertNull(web());
        assertTrue(center.isFinishing());
        assertNull(CommonManager.getInstance().getAccessToken());
    }

    @Test
    public void showsAccountCentreAndLoadsItsUrl() {
        assertEquals(center.getString(R.string.kr_account_center),
                ((TextView) center.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(URL, shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void laterPageShowsProgressAgain() {
        View bar = center.findViewById(R.id.progressbar);
        // Reaching 100 hides the bar only after a delay, hence the 200 ms of looper time. A later
        // load at 30 shows the bar again at once.
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 30);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void onlyAnErrorOnTheMainUrlShowsTips() {
        // Errors that leave the tips hidden: one on a resource under the page URL, and an HTTP
        // error on a subframe request. Only an error for the page URL itself shows them.
        client().onReceivedError(web(), -2, "lost", URL + "/icon.png");
        // A URL that can't be percent-decoded is compared as it is.
        client().onReceivedError(web(), -2, "lost", URL + "/100%");
        client().onReceivedHttpError(web(), new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(URL + "/100%");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        }, new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", Map.of(), null));
        assertEquals(View.GONE, center.findViewById(R.id.tv_erro_tips).getVisibility());
        client().onReceivedError(web(), -2, "lost", URL);
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_erro_tips).getVisibility());
    }

    @Test
    public void completeLoadOfLogoutPageHidesActionBar() {
        // Progress 100 makes onPageFinished count as a complete load. On such a load the logout
        // page hides the top bar, and the centre URL brings it back.
        ShadowProgressWebView.progress = 100;
        client().onPageFinished(web(), "https://www.publisher.example/logout");
        assertEquals(View.GONE, center.findViewById(R.id.topBarContainer).getVisibility());
        client().onPageFinished(web(), URL);
        assertEquals(View.VISIBLE, center.findViewById(R.id.topBarContainer).getVisibility());
    }

    @Test
    public void cancelledAccountThenCloseLogsOut() {
        ((KrJavascriptInterface) shadowOf(web()).getJavascriptInterface("WebViewJavascriptBridge"))
                .setCancelAccountSuccess("{}", "cb");
        // The bridge reports the account cancelled, so closing afterwards logs out and closes
        // rather than only closing.
        click(R.id.iv_close);
        assertLoggedOutAndClosed();
    }

    @Test
    public void changedPasswordThenBackWithoutHistoryLogsOut() {
        ((KrJavascriptInterface) shadowOf(web()).getJavascriptInterface("WebViewJavascriptBridge"))
                .setChangePasswordSuccess("{}", "cb");
        // Same after a password change, through the back button: with no earlier page to go back
        // to, it logs out and closes.
        click(R.id.iv_goback);
        assertLoggedOutAndClosed();
    }

    @Test
    public void pageInvokesSdkMethodAndGetsItsAnswer() {
        ((WebViewHandler) shadowOf(web()).getJavascriptInterface("KrWebViewHandler"))
                .invoke("invokeSdkMethod", "{\"method\":\"getLanguage\"}", "cb1");
        // The reply is a script call carrying the callback id and the answer as JSON inside a
        // string, hence the escaped quotes around data and the current language.
        String js = shadowOf(web()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"cb1\"")
                && js.contains("\\\"data\\\":\\\"" + MultiLanguageUtil.getInstance().getLanguage() + "\\\""));
    }

    @Test
    public void loadedPageGetsBindStatusThroughGetData() {
        // Finishing the centre URL sends a getData call that carries the uid 42 from the opening
        // params.
        client().onPageFinished(web(), URL);
        String js = shadowOf(web()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getData") && js.contains("uid") && js.contains("42"));
    }
}
