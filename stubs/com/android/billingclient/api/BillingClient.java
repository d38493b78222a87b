// Stand-in for the Play Billing library's BillingClient. It sends nothing and never makes a
// purchase by itself: it keeps its listener (see getListener) and the tokens it has consumed.
package com.android.billingclient.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingClient {
    private static final String TAG = "BillingClient";

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final boolean mPendingPurchasesEnabled;
    private final Set<String> mConsumedTokens = new HashSet<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener,
            boolean pendingPurchasesEnabled) {
        mContext = context;
        mListener = listener;
        mPendingPurchasesEnabled = pendingPurchasesEnabled;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Marks the token consumed and answers at once on the calling thread: OK the first time,
     * ITEM_NOT_OWNED for a token already consumed.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Works without a connection, whereas the Play Billing library answers
        // SERVICE_DISCONNECTED until startConnection succeeds. Any token not seen before gives OK,
        // with no owned purchase checked.
        String token = params.getPurchaseToken();
        boolean added;
        synchronized (mConsumedTokens) {
            added = mConsumedTokens.add(token);
        }
        BillingResult result;
        if (added) {
            result = BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.OK)
                    .build();
        } else {
            result = BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ITEM_NOT_OWNED)
                    .setDebugMessage("Purchase token already consumed: " + token)
                    .build();
        }
        Log.i(TAG, "consumeAsync token=" + token + " responseCode=" + result.getResponseCode());
        listener.onConsumeResponse(result, token);
    }

    /** Test hook: the listener given to the builder. */
    public PurchasesUpdatedListener getListener() {
        return mListener;
    }

    /** Test hook: whether consumeAsync has consumed this token. */
    public boolean isConsumed(String token) {
        synchronized (mConsumedTokens) {
            return mConsumedTokens.contains(token);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchasesEnabled;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchasesEnabled = true;
            return this;
        }

        /**
         * Builds even with a null listener or without enablePendingPurchases. In both cases the
         * library's build throws IllegalArgumentException.
         */
        public BillingClient build() {
            Log.i(TAG, "build listener=" + mListener
                    + " pendingPurchases=" + mPendingPurchasesEnabled);
            return new BillingClient(mContext, mListener, mPendingPurchasesEnabled);
        }
    }
}
