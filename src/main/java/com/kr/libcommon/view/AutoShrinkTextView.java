/*
 * Keeps its text on a single line by lowering the text size 1 px at a time until a StaticLayout at
 * the padded width holds the text on one line, or the size reaches 5 px. It re-checks whenever the
 * text or the view size changes. Sizes are only ever lowered, so shorter text set later keeps the
 * smaller size.
 */
package com.kr.libcommon.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoShrinkTextView extends AppCompatTextView {

    /**
     * Step in pixels, because resizeText applies sizes with COMPLEX_UNIT_PX.
     */
    private static final float TEXT_DECREMENT = 1f;
    /**
     * Floor in pixels: starting from 20 px, the loop can step down to exactly 5 px and then stops.
     */
    private static final float MIN_TEXT_SIZE = 5.f;

    public AutoShrinkTextView(Context context) {
        super(context);
    }

    public AutoShrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoShrinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    /**
     * 逐步缩小字体，直到文本能在一行内显示或达到最小字号
     */
    private void resizeText() {
        float textSize = getTextSize();
        int myWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int myHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the width and height are zero, so nothing happens; onSizeChanged runs it
        // again once the view has a real size.
        if (myWidth <= 0 || myHeight <= 0) return;
        TextPaint paint = getPaint();

        // The text size is read once and then lowered locally; each step applies the new size
        // before the next overflow check measures with the paint.
        while (textSize > MIN_TEXT_SIZE && isTextOverFlowing(paint, myWidth)) {
            textSize -= TEXT_DECREMENT;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * 根据当前文本尺寸，判断文本在指定宽度内是否超过一行
     * @param paint 要绘制该TextView的Paint实例
     * @param width 可用于绘制文本的宽度
     * @return 文本是否超过一行
     */
    private boolean isTextOverFlowing(Paint paint, int width) {
        String text = getText().toString();
        // Builds a throwaway layout at the available width. Only its line count matters, so
        // alignment and spacing are neutral.
        StaticLayout staticLayout = new StaticLayout(text, (TextPaint) paint,
                width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        return staticLayout.getLineCount() > 1;
    }
}
