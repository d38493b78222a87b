/*
 * Shows a payment error panel with an icon, a message and, when customer service is available, a
 * contact line whose trailing part opens the customer-service screen. Every constructor runs the
 * same setup, which inflates the layout by resource name into this vertical layout. setErrorMsg
 * sets the text and raises a flag. While the view is attached, a global-layout listener reads how
 * many lines the message wraps to, picks small or big top margins for the icon and message, and
 * clears the flag. Later layout passes then do nothing until the next message.
 */
package com.kr.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.kr.libcommon.commonbridge.CommonBridge;
import com.kr.libcommon.manager.FontHelper;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.ResourcesUtil;

public class PayErrorView extends LinearLayout implements View.OnClickListener {
    private View mIvErrorIc;
    private TextView mTvContractUs;
    private TextView mTvErrorMsg;
    /**
     * Line count at which the compact margins take over: a message wrapping to 3 or more lines
     * gets the small margins, while 1 or 2 lines get the big ones.
     */
    private final static int LINE_USE_SMALL_STYLE = 3;
    /**
     * Starts true, so the first layout after attaching sets margins even if setErrorMsg was never
     * called.
     */
    private boolean mNeedRefreshStyle = true;

    public PayErrorView(Context context) {
        super(context);
        initView();
    }

    public PayErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Children are looked up only after inflating with attachToRoot true, so findViewById on this
     * view can reach them.
     */
    protected void initView() {
        setOrientation(VERTICAL);
        final int layoutId = ResourcesUtil.getLayoutId(getContext(), "kr_view_qr_code_pay_error");
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        // Called after inflation, so the inflated children are already under this view when the
        // font helper receives it.
        applyFont();
        mIvErrorIc = findViewById(ResourcesUtil.getIdId(getContext(), "kr_error_ic"));
        mTvContractUs = findViewById(ResourcesUtil.getIdId(getContext(), "kr_contract_us_tv"));
        mTvErrorMsg = findViewById(ResourcesUtil.getIdId(getContext(), "kr_error_msg_tv"));

        // When customer service is unavailable, the contact line is hidden and no spans are built.
        if (PluginUtils.getInstance().isCustomerServiceAvailable()) {
            initContactText();
        } else {
            mTvContractUs.setVisibility(GONE);
        }
    }

    /**
     * Joins two localized strings and styles only the second one. For example, if part1 has 10
     * characters and part2 has 6, both spans cover [10, 16) and the first 10 characters stay
     * plain.
     */
    private void initContactText() {
        String part1 = ResourcesUtil.getString(getContext(), "kr_met_problem");
        String part2 = ResourcesUtil.getString(getContext(), "kr_contract_us_support");
        String text = part1 + part2;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showCustomerServiceDialog();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Drops the default link underline and uses bold instead; the link colour comes
                // from the ForegroundColorSpan set below.
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
            }
        };
        builder.setSpan(clickableSpan, part1.length(), text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        int colorId = ResourcesUtil.getColorId(getContext(), "kr_text_pay_error_contract_us_highlight");
        int color = ContextCompat.getColor(getContext(), colorId);
        builder.setSpan(new ForegroundColorSpan(color), part1.length(), text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContractUs.setText(builder);
        // Without LinkMovementMethod, taps are not routed to the ClickableSpan and the text would
        // not react.
        mTvContractUs.setMovementMethod(LinkMovementMethod.getInstance());
        int transparentColor = getContext().getResources().getColor(ResourcesUtil.getColorId(getContext(), "kr_transparent"));
        // A transparent highlight keeps the pressed span from flashing a background colour.
        mTvContractUs.setHighlightColor(transparentColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on every attach and removed on every detach, so the listener is only registered
        // while the view is in a window.
        mTvErrorMsg.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Children are detached before this runs, so the window's observer is reached through this
        // view.
        getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvContractUs) {
            showCustomerServiceDialog();
        }
    }

    private void showCustomerServiceDialog() {
        CommonBridge.INSTANCE.showCustomerService(1, 8);
    }

    /**
     * A null or empty message is ignored: the old text and margins stay, and no re-measure is
     * requested.
     */
    public void setErrorMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        mTvErrorMsg.setText(msg);
        mNeedRefreshStyle = true;
    }

    /**
     * Reads the line count here because TextView.getLineCount is only meaningful after layout has
     * run.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!mNeedRefreshStyle) {
                return;
            }

            if (null == mTvErrorMsg) {
                return;
            }

            int lineCount = mTvErrorMsg.getLineCount();

            // LayoutParams here is LinearLayout.LayoutParams, so both views must sit directly in a
            // LinearLayout for these casts to hold.
            LayoutParams errorIcLP = (LayoutParams) mIvErrorIc.getLayoutParams();
            LayoutParams errorTVLP = (LayoutParams) mTvErrorMsg.getLayoutParams();
            if (lineCount >= LINE_USE_SMALL_STYLE) {
                errorIcLP.topMargin = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(getContext(), "kr_margin_top_pay_error_icon_small"));
                errorTVLP.topMargin = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(getContext(), "kr_margin_top_pay_error_msg_small"));
            } else {
                errorIcLP.topMargin = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(getContext(), "kr_margin_top_pay_error_icon_big"));
                errorTVLP.topMargin = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId(getContext(), "kr_margin_top_pay_error_msg_big"));
            }

            // Setting the params again asks for the layout pass that shows the new margins.
            mIvErrorIc.setLayoutParams(errorIcLP);
            mTvErrorMsg.setLayoutParams(errorTVLP);

            // Clearing the flag makes the layout pass that setLayoutParams triggers skip this
            // block, so the margins are not recomputed in a loop.
            mNeedRefreshStyle = false;
        }
    };

    private void applyFont() {
        FontHelper.applyFont(this);
    }
}
