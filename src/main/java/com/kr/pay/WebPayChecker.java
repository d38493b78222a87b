/*
 * Polls the pay server for one order's status on the main-thread Handler, used after a web pay
 * page closes. start() posts a run after INTERVAL; each run counts an attempt and queries. Status
 * 0 reports success, and status 1 schedules another run until the limit, where finish() reports
 * failure. Missing data, a request error or a missing access token also report failure. stop()
 * only removes a pending run, so a reply already underway can still reach the listener.
 */
package com.kr.pay;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kr.libcommon.model.QueryOrderResult;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.ResourcesUtil;

public class WebPayChecker {

    private static final String TAG = "WebPayChecker";

    private static final long INTERVAL = 3000L;

    /**
     * Number of queries. With INTERVAL at 3000, queries go out about 3 s, 6 s and 9 s after
     * start(), plus reply time. A still-pending reply to the third query ends in finish().
     */
    private static final int MAX_CHECK_TIMES = 3;

    /**
     * Bound to the main looper, so every run and re-post happens on the main thread, whichever
     * thread calls start().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Counts attempts and is never reset, so one checker serves a single polling round.
     */
    private int mTimes = 0;

    private String mOrderNum;

    private OnResultListener mOnResultListener;

    private final Runnable mCheckRunnable = () -> {
        mTimes++;
        // The status-1 branch already calls finish() at the limit, so this covers a run posted
        // past MAX_CHECK_TIMES.
        if(mTimes > MAX_CHECK_TIMES) {
            finish();
        } else {
            queryOrder();
        }
    };

    public WebPayChecker(String  orderNum) {
        mOrderNum = orderNum;
    }

    private void queryOrder() {
        String accessToken = CommonManager.getInstance().getAccessToken();
        // With no access token, the order cannot be queried: the login tip from resources is
        // reported as the failure, and polling stops.
        if(TextUtils.isEmpty(accessToken)) {
            String tips = ResourcesUtil.getString(CommonManager.getInstance().getGameActivity(), "kr_login_first_toast");
            if(mOnResultListener != null) {
                mOnResultListener.onPayFailed(tips);
            }
            stop();
        } else {
            KrPayServer.queryOrder(accessToken, mOrderNum, new KrPayServer.CallBack<QueryOrderResult>() {
                @Override
                public void onSuccess(QueryOrderResult result) {
                    QueryOrderResult.Data data = result.getData();
                    if(data != null) {
                        if(data.getStatus() == 0) {
                            if (mOnResultListener != null) {
                                mOnResultListener.onPaySuccess();
                            }
                            stop();
                        } else if(data.getStatus() == 1) {
                            // Trace: on the first run mTimes is 1, so a pending reply re-posts
                            // after 3000 ms. On the third run mTimes is 3, so a pending reply
                            // calls finish().
                            if(mTimes == MAX_CHECK_TIMES) {
                                finish();
                            } else {
                                mHandler.postDelayed(mCheckRunnable, INTERVAL);
                            }
                        }
                    } else {
                        if(mOnResultListener != null) {
                            mOnResultListener.onPayFailed(result.getMsg());
                        }
                        stop();
                    }
                }

                @Override
                public void onError(String msg) {
                    if(mOnResultListener != null) {
                        mOnResultListener.onPayFailed(msg);
                    }
                    stop();
                }
            });
        }
    }

    public void start() {
        mHandler.postDelayed(mCheckRunnable, INTERVAL);
    }

    public void stop() {
        mHandler.removeCallbacks(mCheckRunnable);
    }

    /**
     * Reports failure without posting another run. Nothing is pending here, so no stop() is
     * needed.
     */
    private void finish() {
        if(mOnResultListener != null) {
            mOnResultListener.onPayFailed("Not detected for successful payment");
        }
    }

    public void setOnResultListener(OnResultListener listener) {
        mOnResultListener = listener;
    }

    public interface OnResultListener {
        void onPaySuccess();
        void onPayFailed(String msg);  //查询到错误，或达到MAX_CHECK_TIMES次，判定支付未成功
    }
}
