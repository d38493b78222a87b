/*
 * Closes out the order query dialog that pay opened. It shows the refund toast if receipts are
 * still unreported, undoes the focus count taken before the dialog opened, and resets the shared
 * flag to true.
 */
package com.kr.pay;

import com.kr.libcommon.manager.GameFocusManagerV2;
import com.kr.pay.database.view.OrderQueryDialog;

class OrderQueryDismissCallback implements OrderQueryDialog.DismissCallback {
    
    final KrPayServiceImpl service;

    OrderQueryDismissCallback(KrPayServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onDismiss() {
        service.showRefundTipsIfNecessary();
        //减少计数
        if(service.mMustShowOrderQueryDialog) {
            GameFocusManagerV2.getInstance().decreaseBizCount("Pay");
        }
        service.mMustShowOrderQueryDialog = true;
    }
}
