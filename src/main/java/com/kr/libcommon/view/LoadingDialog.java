/*
 * A full-screen loading dialog built on KrLifeDialog. It tells GameFocusManager that focus is lost
 * while it is shown, and restores focus on dismiss only if the game activity exists and holds
 * window focus. onCreate sets full screen, sets the content, calls initView and then adds the
 * listeners. Subclasses can swap the layout or view setup through getLayoutId and initView.
 */
package com.kr.libcommon.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.kr.base.dialog.KrLifeDialog;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.FullScreenHelper;
import com.kr.libcommon.tools.ResourcesUtil;

public class LoadingDialog extends KrLifeDialog {

    /**
     * Read only in initView during onCreate, so it must be set before the dialog is first shown.
     * It controls touch-outside cancelling only.
     */
    public boolean mCancelable = false;

    public LoadingDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullScreenHelper.setFullScreen(getWindow());
        int layoutId = getLayoutId();
        setContentView(layoutId);
        initView();
        initShowListener();
    }

    private void initShowListener() {
        // These listeners replace any show or dismiss listeners set before onCreate.
        setOnShowListener(dialog -> GameFocusManager.notify(false));
        setOnDismissListener(dialog -> {
            Activity gameActivity = CommonManager.getInstance().getGameActivity();
            if (gameActivity != null && gameActivity.hasWindowFocus()) {
                GameFocusManager.notify(true);
            }
        });
    }

    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_loading");
    }

    protected void initView() {
        setFullScreen();
        setCanceledOnTouchOutside(mCancelable);
    }

    /**
     * 设置全屏
     */
    protected void setFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

}
