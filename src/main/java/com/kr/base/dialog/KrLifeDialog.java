/*
 * Dialog whose show and dismiss return at once when ContextUtil.checkActivityDead returns true for
 * its context, so late calls after the host is gone are dropped instead of reaching the window.
 */
package com.kr.base.dialog;

import android.app.Dialog;
import android.content.Context;

import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;

public class KrLifeDialog extends Dialog {

    private static final String TAG = "KrLifeDialog";

    public KrLifeDialog(Context context) {
        super(context);
    }

    public KrLifeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        if (ContextUtil.checkActivityDead(getContext())) {
            return;
        }
        // A failure inside super.show is logged with the subclass name and not rethrown.
        try {
            super.show();
        } catch (Throwable e) {
            CpLogger.e(TAG, getClass().getSimpleName() + " show failed:" + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        if (ContextUtil.checkActivityDead(getContext())) {
            return;
        }
        // Dismissing a dialog that is not showing is skipped.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
