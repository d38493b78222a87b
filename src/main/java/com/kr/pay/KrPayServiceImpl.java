/*
 * Runs one game payment over two routes: a Google Play billing client, and a web order page. On
 * the billing route, each purchase from the listener is consumed, saved in KrDatabase as an
 * unreported receipt, and reported to the pay server; ReceiptReportCallback then marks it
 * reported. The web route opens the server's order URL in a web view. After the page closes, a
 * WebPayChecker polls that order's status. mOrderNum is the shared link: it ties a new purchase, a
 * polled order and a reported receipt to the game's current order. Failures go through the
 * overridden callbackFailed on the UI thread.
 */
package com.kr.pay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.WebPayResult;
import com.kr.libcommon.manager.GameFocusManagerV2;
import com.kr.libcommon.pay.BasePayServices;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.pay.database.KrDatabase;
import com.kr.pay.database.bean.KrPayReceipt;
import com.kr.pay.database.view.OrderQueryDialog;
import com.kr.pay.view.PayListDialog;

import java.util.List;

public class KrPayServiceImpl extends BasePayServices {
    private static final String TAG = "KrPayServiceImpl";
    /**
     * Non-null while the pay list dialog is open. callbackFailed uses this to decide whether the
     * error is shown inside the dialog or passed on for a toast.
     */
    private PayListDialog mPayListDialog;
    private WebPayChecker mWebPayChecker;
    private BillingClient mBillingClient;
    /**
     * Shared with OrderQueryDismissCallback: when true, pay adds a "Pay" focus count before
     * showing the query dialog, and onDismiss removes it and sets this back to true.
     */
    boolean mMustShowOrderQueryDialog = true;

    /**
     * Starts the Google Play client, shows the stored receipts that the pay server does not have
     * yet and reports them again, then pays.
     */
    @Override
    public void pay(Activity activity, OrderInfo orderInfo, PayCallback payCallback) {
        // Built once with the first activity and listener; later calls reuse the same client.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity).setListener(new KrPurchasesUpdatedListener())
                    .enablePendingPurchases().build();
        }
        mActivity = activity;
        // Cleared so a receipt reported before this order's number arrives cannot match the
        // previous order in callByCodelessIfNecessary.
        mOrderNum = null;
        KrDatabase database = KrDatabase.getInstance(activity);
        // The query dialog appears only when stored receipts are still unreported. The focus count
        // is raised before show() so that the decrease on dismiss stays paired with it.
        if (!database.getUnreportedReceipts().isEmpty()) {
            if (mMustShowOrderQueryDialog) {
                GameFocusManagerV2.getInstance().increaseBizCount("Pay");
            }
            new OrderQueryDialog(activity, new OrderQueryDismissCallback(this)).show();
        }
        // Gives the database reportReceipt as its reporter, so stored receipts can be sent again
        // through ReceiptReportCallback before the new payment starts.
        database.recheck(this::reportReceipt);
        super.pay(activity, orderInfo, payCallback);
    }

    /**
     * Consumes the purchase, keeps it as an unreported receipt and reports it to the pay server.
     * A new purchase belongs to the order that the game waits for.
     */
    void calcAndConsume(Purchase purchase, boolean isNew) {
        // The order number is read now, not inside the async callback, so the receipt keeps the
        // order that was current when consumption began. For example, with mOrderNum "A1" the
        // receipt carries "A1" and later matches in callByCodelessIfNecessary.
        String orderNum = isNew ? mOrderNum : purchase.getOrderId();
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> {
                    // When consumption fails, nothing is saved or reported and the game gets no
                    // callback.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        CpLogger.e(TAG, "KrPay-consume failed:" + billingResult.getDebugMessage());
                        return;
                    }
                    KrPayReceipt receipt = new KrPayReceipt(orderNum, purchaseToken, purchase.getOriginalJson(),
                            purchase.getSignature(), 0);
                    // The receipt is stored with reported set to 0 before the report goes out, so
                    // a failed report leaves it in the database for a later recheck.
                    KrDatabase.getInstance(mActivity).saveReceiptToDatabase(receipt, false);
                    reportReceipt(receipt);
                });
    }

    /**
     * Sends the current access token, the order number, the purchase JSON and the signature. The
     * callback decides whether the stored receipt becomes reported.
     */
    private void reportReceipt(KrPayReceipt receipt) {
        KrPayServer.reportReceipt(CommonManager.getInstance().getAccessToken(), receipt.getOrderNum(),
                receipt.getPurchaseJson(), receipt.getSignature(), new ReceiptReportCallback(this, receipt));
    }

    /**
     * The game's success, where the receipt is of the order that it waits for.
     */
    void callByCodelessIfNecessary(KrPayReceipt receipt) {
        // An empty mOrderNum, as set at the start of pay, never matches. Receipts from earlier
        // orders reported during recheck therefore do not complete the current one.
        if (!TextUtils.isEmpty(mOrderNum) && mOrderNum.equals(receipt.getOrderNum())) {
            callbackSuccess();
        }
    }

    /**
     * Called when the query dialog closes. The toast appears only while some receipt is still
     * unreported.
     */
    void showRefundTipsIfNecessary() {
        if (!KrDatabase.getInstance(mActivity).getUnreportedReceipts().isEmpty()) {
            ToastUitl.showShortByRes(mActivity, "kr_refund_tips");
        }
    }

    @Override
    protected void showPayListDialog(final OrderInfo orderInfo, final PayTypeResult.Data payListData) {
        // The dialog must be built on the UI thread. The loading dialog is dismissed even when
        // there is no activity to show the list on.
        ThreadManager.runOnUiThread(() -> {
            dismissLoadingDialog();
            if(mActivity != null) {
                mPayListDialog = new PayListDialog(mActivity, orderInfo, payListData);
                // Choosing a pay type requests the SDK order with that type and the list's order
                // token.
                mPayListDialog.setOnCallback((prePayType) -> requestSDKOrder(orderInfo, prePayType, payListData.getOderToken()));
                mPayListDialog.addStack().show();
            }
        });
    }

    @Override
    public void orderWithChannel(OrderResult orderResult, PayTypeResult.Data.PayType payType) {
        OrderResult.Data yeepayData = orderResult.getData();
        // With no data, the server's own code and message are passed to the game.
        if(yeepayData == null) {
            callbackFailed("Order result's data is null.", orderResult.getCode(), orderResult.getMsg());
            return;
        }
        // Set before the URL check, so WebPayChecker and receipt matching use this order number
        // from here on.
        mOrderNum = yeepayData.getOrderNum();
        if(TextUtils.isEmpty(yeepayData.getOrderUrl())) {
            callbackFailed("Order url is empty.", orderResult.getCode(), mPayFailedTips);
            return;
        }
        ThreadManager.runOnUiThread(() -> {
            showPayWebView(yeepayData, payType);
            // The list dialog closes after the web view opens. Clearing the field makes later
            // failures take the plain path in callbackFailed.
            if(mPayListDialog != null) {
                mPayListDialog.closeDialog();
                mPayListDialog = null;
            }
        });
    }

    private void showPayWebView(OrderResult.Data yeepayData, PayTypeResult.Data.PayType payType) {
        if(mActivity == null) {
            return;
        }
        // Opens a landscape web view on the order URL with the success and failure URLs; the
        // result listener returns true for every result.
        OpenKrWebViewUtil.openPayKrWebView(mActivity, View.VISIBLE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "", yeepayData.getOrderUrl(), "", new WebPayResult(yeepayData.getSuccessUrl(), yeepayData.getFailedUrl(), ""), (webResult) -> {
            return true;
        });
        // Reports the third-party pay event, passing the pay channel in two argument positions.
        EventsReportedUtil.getInstance().pay_third(mOrderInfo, mPropInfo.getCurrency(), mOrderNum, mPropInfo.getName(), mPropInfo.getPrice(),
                payType.getPayChannel(), payType.getOrderType(), payType.getPayChannel());
        dismissLoadingDialog();
    }

    @Override
    public void closeOrderPage() {
        // Closing the order page does not decide the result. The loading dialog stays up while the
        // server is polled, and dismissing it stops the polling through onLoadingDismiss.
        showLoadingDialog();
        startWebPayChecker();
    }

    private void startWebPayChecker() {
        // Each call makes a new checker bound to the order number at this moment.
        mWebPayChecker = new WebPayChecker(mOrderNum);
        mWebPayChecker.setOnResultListener(new WebPayChecker.OnResultListener() {
            @Override
            public void onPaySuccess() {
                callbackSuccess();
            }

            @Override
            public void onPayFailed(String error) {
                callbackFailed(error, -1, mPayFailedTips);
            }
        });
        mWebPayChecker.start();
    }

    @Override
    protected void onLoadingDismiss() {
        stopWebPayChecker();
    }

    /**
     * Removes any pending poll and drops the checker. A query already sent can still reach the
     * listener.
     */
    private void stopWebPayChecker() {
        if (mWebPayChecker != null) {
            mWebPayChecker.stop();
            mWebPayChecker = null;
        }
    }

    @Override
    protected void callbackFailed(String msg, int code, String error) {
        // Both branches run on the UI thread because the dialog's error view is touched.
        ThreadManager.runOnUiThread(() -> {
            if(mPayListDialog != null) {
                mPayListDialog.showErrorView(error);
                super.callbackFailed(msg, code, "FLAG_DO_NOT_SHOW_TOAST"); //已经显示过提示，flag标识SDK不显示提示消息
            } else {
                super.callbackFailed(msg, code, error);
            }
        });
    }

    @Override
    public String getPayName() {
        return "JinLiuPay";
    }

    @Override
    public String getChannelName() {
        return KrPayConstants.CHANNEL_NAME;
    }


    private class KrPurchasesUpdatedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Only the OK route consumes purchases. An OK with a null or empty list returns
            // without telling the game anything.
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchases == null || purchases.isEmpty()) {
                    return;
                }
                CpLogger.i(TAG, "KrPay-onPurchasesUpdated , purchases.size:" + purchases.size());
                for (Purchase purchase : purchases) {
                    calcAndConsume(purchase, true);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Cancelling is reported with the no-toast flag, so the user sees no error.
                callbackFailed("USER_CANCELED", responseCode, "FLAG_DO_NOT_SHOW_TOAST");
            } else {
                // The response code and the billing debug message are combined into the failure
                // message.
                String errorMsg = "Error code:" + responseCode + " " + billingResult.getDebugMessage();
                callbackFailed(errorMsg, responseCode, mPayFailedTips);
            }
        }
    }

    interface QueryPurchasesListener{
        void onPurchasesList(List<Purchase> purchasesList);
    }
}
