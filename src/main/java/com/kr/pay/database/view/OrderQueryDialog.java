/*
 * Shows one row per stored receipt, with its order number and a reported or unreported label read
 * from KrDatabase when the view is built. The layout, ids, style and strings are looked up by name
 * through ResourcesUtil. Any dismissal, including the close icon, runs the caller's
 * DismissCallback.
 */
package com.kr.pay.database.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.pay.database.KrDatabase;
import com.kr.pay.database.bean.KrPayReceipt;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored Google Play receipts and whether the pay server has them.
 */
public class OrderQueryDialog extends KuroBaseDialog {

    public interface DismissCallback {
        void onDismiss();
    }

    public OrderQueryDialog(Context context, DismissCallback dismissCallback) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
        // dismissCallback must not be null, because every dismiss calls it without a check.
        setOnDismissListener(dialog -> dismissCallback.onDismiss());
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_order_query");
    }

    @Override
    protected void initView() {
        // The close icon goes through closeDialog, so it also reaches the dismiss listener set in
        // the constructor.
        findViewById(ResourcesUtil.getIdId(getContext(), "iv_close")).setOnClickListener(v -> closeDialog());
        String reported = ResourcesUtil.getString(getContext(), "kr_receipt_reported");
        String unreported = ResourcesUtil.getString(getContext(), "kr_receipt_unreported");
        List<String> rows = new ArrayList<>();
        for (KrPayReceipt receipt : KrDatabase.getInstance(getContext()).getReceipts()) {
            // Only a flag of exactly 1 shows the reported label. For example, order "A1" with flag
            // 0 gives "A1", two spaces, then the unreported text.
            rows.add(receipt.getOrderNum() + "  " + (receipt.getReported() == 1 ? reported : unreported));
        }
        ListView listView = findViewById(ResourcesUtil.getIdId(getContext(), "lv_order_list"));
        listView.setAdapter(new ArrayAdapter<>(getContext(),
                ResourcesUtil.getLayoutId(getContext(), "kr_item_order_query"), rows));
    }

    @Override
    protected void initData() {
    }
}
