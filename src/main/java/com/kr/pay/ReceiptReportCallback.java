/*
 * Handles the pay server's answer to one receipt report. On success, the receipt is marked
 * reported (1) and saved again, a success event is submitted, and the game gets callbackSuccess if
 * the receipt's order is the current one. On error, the stored receipt stays unreported, the
 * database's stop-check flag is set to false, and a failure event with code -1 is submitted.
 */
package com.kr.pay;

import com.kr.libcommon.model.BaseResult;
import com.kr.libcommon.pay.server.KrPayServer;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.pay.database.KrDatabase;
import com.kr.pay.database.bean.KrPayReceipt;

class ReceiptReportCallback implements KrPayServer.CallBack<BaseResult>{

    final KrPayReceipt receipt;
    
    final KrPayServiceImpl service;

    ReceiptReportCallback(KrPayServiceImpl service, KrPayReceipt receipt) {
        this.service = service;
        this.receipt = receipt;
    }

    @Override
    public void onSuccess(BaseResult result) {
        CpLogger.i("KrPayServiceImpl", "KrPay-report receipt success");
        receipt.setReported(1);
        KrDatabase.getInstance(service.mActivity).saveReceiptToDatabase(receipt, true);
        EventsReportedUtil.getInstance().submit_paybill_succ();
        service.callByCodelessIfNecessary(receipt);
    }

    @Override
    public void onError(String msg) {
        CpLogger.i("KrPayServiceImpl", "KrPay-report receipt failed." + msg);
        KrDatabase.getInstance(service.mActivity).setStopCheck(false);
        EventsReportedUtil.getInstance().submit_paybill_fail(String.valueOf(-1), msg);
    }
}
