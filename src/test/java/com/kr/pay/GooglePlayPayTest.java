/*
 * Runs KrPayServiceImpl's Google Play pay flow end to end against a local PayServerStub. order
 * walks from pay() through the pay list's bt_pay button to a new server order number. purchase
 * feeds a billing result straight into the client's listener. setUp clears the KrDatabase
 * singleton and GameFocusManagerV2's counters so earlier tests leave no receipts or focus counts,
 * then logs in; tearDown stops the server. Outcomes reach the shared callback, which records "ok
 * cpOrderId" or "code message".
 */
package com.kr.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.kr.TestSupport;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.manager.GameFocusManagerV2;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.pay.BasePayServices;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.pay.database.KrDatabase;
import com.kr.pay.database.bean.KrPayReceipt;
import com.kr.pay.database.view.OrderQueryDialog;
import com.kr.pay.view.PayListDialog;
import com.kr.stub.payserver.PayServerStub;
import com.zenretro.gplay.punishing.grayraven.tw.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPayTest {

    /**
     * A single purchase record. Its purchaseToken t1 is what the consume check looks up, and the
     * whole string is what the server must receive as the receipt.
     */
    private static final String JSON =
            "{\"orderId\":\"GPA.1\",\"purchaseToken\":\"t1\",\"productId\":\"p1\",\"purchaseState\":0}";

    private final List<String> results = new ArrayList<>();
    private final BasePayServices.PayCallback callback = new BasePayServices.PayCallback() {
        @Override
        public void onSuccess(OrderInfo orderInfo) {
            results.add("ok " + orderInfo.getCpOrderId());
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add(code + " " + msg);
        }
    };
    private PayServerStub server;
    private Activity activity;
    private KrPayServiceImpl service;

    @Before
    public void setUp() throws Exception {
        TestSupport.set(KrDatabase.class, null, "sInstance", null);
        GameFocusManagerV2 focus = GameFocusManagerV2.getInstance();
        ((Map<?, ?>) TestSupport.get(GameFocusManagerV2.class, focus, "mBizCounts")).clear();
        TestSupport.set(GameFocusManagerV2.class, focus, "mTotal", 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestSupport.startPayServer(activity);
        PluginUtils.getInstance().init(activity);
        PluginUtils.getInstance().login("acc", "token");
        service = new KrPayServiceImpl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Pays up to the server's order: pay list, bt_pay, order number. */
    private void order(String cpOrderId) throws Exception {
        // The previous order number is kept so the wait needs a new number that also equals the
        // service's mOrderNum. This proves the order being waited on is this call's, not an
        // earlier one.
        String before = server.lastOrderNum();
        service.pay(activity, new OrderInfo(cpOrderId, "p1", "Gem", "1.00", "USD"), callback);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayListDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_pay).performClick();
        TestSupport.waitFor(() -> server.lastOrderNum() != null && !server.lastOrderNum().equals(before)
                && server.lastOrderNum().equals(TestSupport.get(BasePayServices.class, service, "mOrderNum")));
    }

    private void purchase(int code, String message) throws Exception {
        // Takes the billing client out of the service and calls its listener directly, always with
        // the same single purchase signed "sig", as if Google Play had answered.
        BillingClient client = (BillingClient) TestSupport.get(KrPayServiceImpl.class, service, "mBillingClient");
        client.getListener().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code)
                .setDebugMessage(message).build(), Collections.singletonList(new Purchase(JSON, "sig")));
    }

    private static int unreported(Activity activity) {
        return KrDatabase.getInstance(activity).getUnreportedReceipts().size();
    }

    @Test
    public void purchaseIsConsumedSavedReportedAndOrderSucceeds() throws Exception {
        order("cp1");
        purchase(BillingClient.BillingResponseCode.OK, "");
        BillingClient client = (BillingClient) TestSupport.get(KrPayServiceImpl.class, service, "mBillingClient");
        // Before the order succeeds, the purchase must be consumed by its token. The receipt must
        // also be sent with the order number, JSON and signature, and stored with reported set to
        // 1.
        assertTrue(client.isConsumed("t1"));
        TestSupport.waitFor(() -> results.size() == 1);

        assertEquals("ok cp1", results.get(0));
        List<String[]> receipts = server.getReceipts();
        assertEquals(1, receipts.size());
        assertEquals(server.lastOrderNum(), receipts.get(0)[0]);
        assertEquals(JSON, receipts.get(0)[1]);
        assertEquals("sig", receipts.get(0)[2]);
        List<KrPayReceipt> stored = KrDatabase.getInstance(activity).getReceipts();
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).getReported());
    }

    @Test
    public void failedReportStaysUnreportedAndNextPayReportsItAgain() throws Exception {
        server.setFailReceipts(true);
        order("cp1");
        purchase(BillingClient.BillingResponseCode.OK, "");
        KrDatabase database = KrDatabase.getInstance(activity);
        TestSupport.waitFor(() -> !(Boolean) TestSupport.get(KrDatabase.class, database, "mStopCheck")); // the refusal is in
        // The refused receipt stays in the database as unreported, and the order gets no callback
        // at all, neither success nor failure.
        assertEquals(1, unreported(activity));
        assertTrue(results.isEmpty());

        server.setFailReceipts(false);
        // A second order resends the stored receipt. The server ends up holding exactly one
        // receipt, cp1's purchase JSON.
        order("cp2");
        TestSupport.waitFor(() -> unreported(activity) == 0);
        assertEquals(1, server.getReceipts().size());
        assertEquals(JSON, server.getReceipts().get(0)[1]);
        // The re-reported receipt is of cp1's order, not of cp2's, so cp2 is not paid.
        assertTrue(results.isEmpty());
    }

    @Test
    public void canceledAndErrorResultsFailTheOrder() throws Exception {
        order("cp1");
        // A user cancel fails with code 1 and the name USER_CANCELED and shows no toast. Code 6
        // fails with "Error code:6" plus the debug message and shows exactly one toast.
        purchase(BillingClient.BillingResponseCode.USER_CANCELED, "");
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals("1 USER_CANCELED", results.get(0));
        assertEquals(0, ShadowToast.shownToastCount());

        purchase(6, "x");
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals("6 Error code:6 x", results.get(1));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void orderQueryDismissShowsRefundTipAndGivesFocusBack() throws Exception {
        List<Boolean> focus = new ArrayList<>();
        GameFocusManager.setListener(focus::add);
        // A saved receipt with reported 0, together with a server that refuses receipts, makes
        // pay() show OrderQueryDialog first. Its first row is drawn in kr_text_dark, and the pay
        // list dialog still follows.
        KrDatabase.getInstance(activity).saveReceiptToDatabase(new KrPayReceipt("KR0", "t0", JSON, "sig", 0), false);
        server.setFailReceipts(true);
        service.pay(activity, new OrderInfo("cp1", "p1", "Gem", "1.00", "USD"), callback);
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertTrue(dialog instanceof OrderQueryDialog && dialog.isShowing());
        ListView rows = dialog.findViewById(R.id.lv_order_list);
        TextView row = (TextView) rows.getAdapter().getView(0, null, rows);
        assertEquals(activity.getColor(R.color.kr_text_dark), row.getCurrentTextColor());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayListDialog);

        // focus is cleared after both dialogs have appeared so only the close is counted. Closing
        // the order query must show the refund tip and give focus back exactly once.
        focus.clear();
        ((OrderQueryDialog) dialog).closeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.kr_refund_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(true), focus);
    }
}
