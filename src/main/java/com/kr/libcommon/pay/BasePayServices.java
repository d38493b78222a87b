/*
 * Template for one pay flow. pay stores the activity, order and callback, checks for a login token
 * and asks KrPayServer for the pay types. The subclass shows them in showPayListDialog, calls
 * requestSDKOrder with the user's choice and carries out the channel payment in orderWithChannel,
 * ending with callbackSuccess or callbackFailed. A static field points at the flow started last,
 * and one lazily created loading dialog covers the network steps.
 */
package com.kr.libcommon.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.LoadingDialog;

/**
 * A pay flow: the game's pay call asks the pay server for the pay types, the flow shows them,
 * orders with the chosen one and tells the game the result.
 */
public abstract class BasePayServices {

    /**
     * Passed as the error argument of callbackFailed to report a failure without showing a toast.
     */
    public static final String FLAG_DO_NOT_SHOW_TOAST = "FLAG_DO_NOT_SHOW_TOAST";

    /**
     * The game's pay callback.
     */
    public interface PayCallback {
        void onSuccess(OrderInfo orderInfo);

        void onFailed(int code, String msg);
    }

    /**
     * Overwritten on every pay call, so only the flow started last can be reached, and nothing
     * here ever clears it.
     */
    private static BasePayServices sCurrentPayService;

    public Activity mActivity;
    protected OrderInfo mOrderInfo;
    protected PayTypeResult.Data.PropInfo mPropInfo;
    protected String mOrderNum;
    /**
     * Toast text for order failures, read again from resources at the start of every pay.
     */
    protected String mPayFailedTips;
    private PayCallback mPayCallback;
    private LoadingDialog mLoadingDialog;

    /**
     * The pay flow that the game started last.
     */
    public static BasePayServices getCurrentPayService() {
        return sCurrentPayService;
    }

    /**
     * The game's entry: pays for the order and tells the callback the result.
     */
    public void pay(Activity activity, OrderInfo orderInfo, PayCallback payCallback) {
        // Set first, so the flow is reachable even when it fails at once for a missing token.
        sCurrentPayService = this;
        mActivity = activity;
        mOrderInfo = orderInfo;
        mPayCallback = payCallback;
        mPayFailedTips = ResourcesUtil.getString(activity, "kr_pay_failed");
        String accessToken = CommonManager.getInstance().getAccessToken();
        // Without a login token the flow fails at once with code -1, and the same tip is both the
        // toast and the message that the game gets.
        if (TextUtils.isEmpty(accessToken)) {
            String tips = ResourcesUtil.getString(activity, "kr_login_first_toast");
            callbackFailed(tips, -1, tips);
            return;
        }
        showLoadingDialog();
        KrPayServer.getPayTypes(accessToken, orderInfo, new KrPayServer.CallBack<PayTypeResult>() {
            @Override
            public void onSuccess(PayTypeResult result) {
                // Code 0 with no data goes to onError with the server message, so the game gets -1
                // and the user sees the network failure tip.
                if (result.getData() == null) {
                    onError(result.getMsg());
                    return;
                }
                mPropInfo = result.getData().getPropInfo();
                showPayListDialog(orderInfo, result.getData());
            }

            @Override
            public void onError(String msg) {
                // The server's message goes to the game, while the user sees the generic network
                // tip instead.
                callbackFailed(msg, -1, CommonUtils.getNetworkConnectionFailureTips());
            }
        });
    }

    protected abstract void showPayListDialog(OrderInfo orderInfo, PayTypeResult.Data payListData);

    public abstract void orderWithChannel(OrderResult orderResult, PayTypeResult.Data.PayType payType);

    public abstract void closeOrderPage();

    public abstract String getPayName();

    public abstract String getChannelName();

    /**
     * The loading dialog was dismissed, by the player or by the flow.
     */
    protected void onLoadingDismiss() {
    }

    /**
     * Orders with the chosen pay type and the pay list's order token.
     */
    protected void requestSDKOrder(OrderInfo orderInfo, PayTypeResult.Data.PayType payType, String orderToken) {
        // Reads the current access token again rather than reusing the one checked in pay.
        KrPayServer.order(CommonManager.getInstance().getAccessToken(), orderInfo, payType, orderToken,
                new KrPayServer.CallBack<OrderResult>() {
                    @Override
                    public void onSuccess(OrderResult result) {
                        // The loading dialog stays up here; the subclass ends the flow with
                        // callbackSuccess or callbackFailed, and both of them dismiss it.
                        orderWithChannel(result, payType);
                    }

                    @Override
                    public void onError(String msg) {
                        callbackFailed(msg, -1, mPayFailedTips);
                    }
                });
    }

    protected void showLoadingDialog() {
        if (mLoadingDialog == null) {
            // Created once per flow object, then reused by later shows and by later pay calls.
            mLoadingDialog = new LoadingDialog(mActivity) {
                @Override
                public void dismiss() {
                    // onLoadingDismiss fires only when a visible dialog is dismissed, so repeated
                    // dismiss calls notify once.
                    boolean showing = isShowing();
                    super.dismiss();
                    if (showing) {
                        onLoadingDismiss();
                    }
                }
            };
        }
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    protected void callbackSuccess() {
        dismissLoadingDialog();
        if (mPayCallback != null) {
            mPayCallback.onSuccess(mOrderInfo);
        }
    }

    /**
     * Tells the game of the failure; the tip is shown as a toast unless it is
     * FLAG_DO_NOT_SHOW_TOAST.
     */
    protected void callbackFailed(String msg, int code, String error) {
        dismissLoadingDialog();
        // The comparison is by content, so any string equal to FLAG_DO_NOT_SHOW_TOAST suppresses
        // the toast.
        if (!FLAG_DO_NOT_SHOW_TOAST.equals(error)) {
            ToastUitl.showShort(error);
        }
        // Without a callback the failure is only shown to the user and not reported to the game.
        if (mPayCallback != null) {
            mPayCallback.onFailed(code, msg);
        }
    }
}
