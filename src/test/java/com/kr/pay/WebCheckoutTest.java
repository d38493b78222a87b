/*
 * Robolectric tests of the web checkout flow. pay() calls KrPayServiceImpl.pay for one fixed
 * order, which shows a PayListDialog of payment methods served by a local PayServerStub. Tapping
 * the pay button creates an order on that server and opens its URL in a BridgeWebView inside the
 * activity. Closing that page hands off to a WebPayChecker, whose queries the tests release by
 * moving the main looper on three seconds at a time. Every outcome reaches the PayCallback, which
 * appends it to results, so tests read the nth outcome by index. setUp logs in before any pay
 * call, and tearDown stops the server.
 */
package com.kr.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kr.TestSupport;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.pay.BasePayServices;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.pay.view.PayListDialog;
import com.kr.pay.view.PaymentListAdapter;
import com.kr.sdk.web.KRWebViewActivity;
import com.kr.stub.payserver.PayServerStub;
import com.zenretro.gplay.punishing.grayraven.tw.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebCheckoutTest {

    /**
     * Plain activity that hosts the dialog and, inside its content view, the pay page.
     */
    private Activity activity;
    /**
     * Fresh for each test. Tests change its answers with setPayTypes and markPaid, and read back
     * the orders it created with getOrder.
     */
    private PayServerStub server;
    /**
     * Outcomes in arrival order, as "success" or as "failed:" followed by the callback message. A
     * test that pays three times reads indexes 0 to 2.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Puts CommonUtils' static sConfig back to null. The last test replaces it with an empty
        // config, and a static field would otherwise carry that into later tests.
        TestSupport.set(CommonUtils.class, null, "sConfig", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginUtils.getInstance().init(activity);
        // A logged-in account is needed. closingPayPageChecksTheOrder logs out before a check and
        // gets the login-first message as its failure.
        PluginUtils.getInstance().login("acc-1", "token-1");
        server = TestSupport.startPayServer(activity);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private PayListDialog pay() throws Exception {
        // Every call pays for the same order: cp-1, product gem60 named "60 Gems", 4.99 in USD.
        new KrPayServiceImpl().pay(activity, new OrderInfo("cp-1", "gem60", "60 Gems", "4.99", "USD"),
                new BasePayServices.PayCallback() {
                    @Override
                    public void onSuccess(OrderInfo orderInfo) {
                        results.add("success");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        results.add("failed:" + msg);
                    }
                });
        // The dialog appears only after the method list comes back, so the helper waits for it
        // before returning it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayListDialog);
        return (PayListDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static AdapterView<?> methods(Dialog dialog) {
        // With three methods the dialog shows the grid. With two it hides the grid and uses the
        // list, as the first test checks.
        AdapterView<?> grid = dialog.findViewById(R.id.kr_grid_view_pay_list);
        return grid.getVisibility() == View.VISIBLE ? grid : dialog.findViewById(R.id.lv_pay_list);
    }

    private static View row(AdapterView<?> methods, int position) {
        // Builds a fresh row from the adapter each time. The selection mark read from it therefore
        // shows the adapter's current state, not a view already on screen.
        return methods.getAdapter().getView(position, null, methods);
    }

    private static boolean selected(AdapterView<?> methods, int position) {
        return row(methods, position).findViewById(R.id.kr_iv_selected).getVisibility() == View.VISIBLE;
    }

    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    private BridgeWebView openOrderPage() throws Exception {
        pay().findViewById(R.id.bt_pay).performClick();
        // Once the order comes back with its URL, the order page is added to the activity's
        // content view rather than shown in a dialog.
        TestSupport.waitFor(() -> content().findViewById(R.id.wb_agreement) != null);
        return content().findViewById(R.id.wb_agreement);
    }

    /**
     * Closes the pay page and lets the checker's first queries be answered unpaid, each queuing the
     * next one.
     */
    private void closePage(int unpaidQueries) throws Exception {
        content().findViewById(R.id.iv_close).performClick();
        // The checker, its handler and its runnable are private, so they are read by reflection
        // from the service currently in use.
        Object checker = TestSupport.get(KrPayServiceImpl.class, BasePayServices.getCurrentPayService(), "mWebPayChecker");
        Handler handler = (Handler) TestSupport.get(WebPayChecker.class, checker, "mHandler");
        Runnable check = (Runnable) TestSupport.get(WebPayChecker.class, checker, "mCheckRunnable");
        for (int i = 0; i < unpaidQueries; i++) {
            // Moving three seconds on releases the queued check. The wait then holds until the
            // unpaid answer has queued the same runnable again, so the next loop or pollUntil
            // starts from a pending query.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TestSupport.waitFor(() -> handler.hasCallbacks(check));
        }
    }

    /**
     * Lets the checker's next query go out and waits for the game's result.
     */
    private void pollUntil(int expectedResults) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits until the callback has added the expected number of outcomes.
        TestSupport.waitFor(() -> results.size() == expectedResults);
    }

    @Test
    public void methodListShowsProductAndLastChoiceAndStoresTappedMethod() throws Exception {
        // Ids 1 to 3 fill positions 0 to 2, so stored id 2 marks position 1. Tapping position 2
        // then moves the mark and stores id 3.
        SpUtils.putValue("last_selected_id", 2);
        PayListDialog dialog = pay();
        assertEquals("60 Gems", text(dialog, R.id.kr_pay_product_name));
        // The price is the currency code joined to the amount with no space, and the button text
        // reuses it after "Pay".
        assertEquals("USD4.99", text(dialog, R.id.kr_pay_price));
        assertEquals("Pay USD4.99", text(dialog, R.id.tv_btn_pay));
        AdapterView<?> grid = methods(dialog);
        assertEquals(R.id.kr_grid_view_pay_list, grid.getId());
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(selected(grid, 1) && !selected(grid, 0));

        row(grid, 2).performClick();
        assertTrue(selected(grid, 2) && !selected(grid, 1));
        assertEquals(3, SpUtils.getInt("last_selected_id", 0));

        dialog.dismiss();
        // Only ids 1 and 2 remain, so the stored id 3 matches no method and the first row is
        // marked instead.
        server.setPayTypes(1, 2);
        AdapterView<?> list = methods(pay());
        assertEquals(R.id.lv_pay_list, list.getId());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(selected(list, 0));
    }

    @Test
    public void payOpensOrderUrlInPayPageAndClosesList() throws Exception {
        // Stored id 2 is the selected method, so the created order carries pay type 2. The page
        // loads the server base URL plus pay/page with that order number, and the list dialog is
        // no longer showing.
        SpUtils.putValue("last_selected_id", 2);
        BridgeWebView page = openOrderPage();
        PayServerStub.Order order = server.getOrder(server.lastOrderNum());
        assertEquals(2, order.getPayTypeId());
        assertNotNull(order.getOrderToken());
        assertEquals(activity.getString(R.string.HG_SERVERURL) + "pay/page?order_num=" + order.getOrderNum(),
                shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderWithoutUrlShowsErrorInList() throws Exception {
        PayListDialog dialog = pay();
        AdapterView<?> grid = methods(dialog);
        // Id 9 is added only to the adapter, at position 3. The server still records an order with
        // pay type 9, but it comes back without a URL. The callback then fails with "Order url is
        // empty." and the dialog stays open, showing the failure text with the pay button enabled
        // for another try.
        PayTypeResult.Data.PayType unknown = new Gson().fromJson("{\"id\":9,\"name\":\"Gift card\"}",
                PayTypeResult.Data.PayType.class);
        ((PaymentListAdapter) grid.getAdapter()).addAll(Collections.singletonList(unknown));
        row(grid, 3).performClick();
        dialog.findViewById(R.id.bt_pay).performClick();
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals(9, server.getOrder(server.lastOrderNum()).getPayTypeId());
        assertEquals("failed:Order url is empty.", results.get(0));
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.kr_pay_failed), text(dialog, R.id.kr_error_msg_tv));
        assertTrue(dialog.findViewById(R.id.bt_pay).isEnabled());
    }

    @Test
    public void closingPayPageChecksTheOrder() throws Exception {
        // Round one: one unpaid answer comes back, then the order is marked paid before the next
        // query, which reports success.
        openOrderPage();
        closePage(1);
        server.markPaid(server.lastOrderNum());
        pollUntil(1);
        assertEquals("success", results.get(0));

        openOrderPage();
        // Round two: two unpaid answers are each queued again, and the third unpaid answer ends
        // the check with a failure and a kr_pay_failed toast.
        closePage(2);
        pollUntil(2);
        assertEquals("failed:Not detected for successful payment", results.get(1));
        assertEquals(activity.getString(R.string.kr_pay_failed), ShadowToast.getTextOfLatestToast());

        openOrderPage();
        // Round three: logging out before closing makes the first query fail with the login-first
        // message, so no unpaid answer is queued.
        PluginUtils.getInstance().logout(activity);
        closePage(0);
        pollUntil(3);
        assertEquals("failed:" + activity.getString(R.string.kr_login_first_toast), results.get(2));
    }

    @Test
    public void dismissingLoadingStopsPolling() throws Exception {
        openOrderPage();
        content().findViewById(R.id.iv_close).performClick();
        // Closing the page shows a loading dialog; cancelling it must stop the checker before any
        // result is reported.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // About a second of idling and short sleeps gives any query already under way time to
        // report. None may arrive.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void emptyMethodListShowsNetworkFailureAndContactLink() throws Exception {
        // An empty method list is shown as a network failure with a contact-us link.
        server.setPayTypes();
        PayListDialog dialog = pay();
        assertEquals(activity.getString(R.string.kr_network_connection_failure), text(dialog, R.id.kr_error_msg_tv));
        TextView contact = dialog.findViewById(R.id.kr_contract_us_tv);
        assertEquals("Having a problem? Contact us", contact.getText().toString());
        Spanned link = (Spanned) contact.getText();
        // Tapping the link's span opens KRWebViewActivity at a URL that starts with the configured
        // customer service URL.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(contact);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KRWebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewInfo info = intent.getParcelableExtra(KRWebViewActivity.EXTRA_WEB_VIEW_INFO);
        assertTrue(info.getUrl().startsWith(CommonUtils.getConfig().getKr_customer_service_url()));

        dialog.dismiss();
        // An empty config has no customer service URL, so the next dialog hides the contact line.
        TestSupport.set(CommonUtils.class, null, "sConfig", new Gson().fromJson("{}", ConfingInfo.class));
        assertEquals(View.GONE, pay().findViewById(R.id.kr_contract_us_tv).getVisibility());
    }
}
