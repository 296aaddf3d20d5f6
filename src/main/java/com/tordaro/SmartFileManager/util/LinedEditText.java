package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that draws ruled lines under each text line and keeps drawing them down to the bottom
 * of the view.
 */
public class LinedEditText extends AppCompatEditText {
    private final Paint mPaint = new Paint();

    public LinedEditText(Context context) {
        super(context);

        initPaint();
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public LinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        mPaint.setStyle(Paint.Style.STROKE);  // line style
        // ARGB black with alpha 0x33 (51 of 255, about 20%).
        mPaint.setColor(0x33000000);  // line color
        mPaint.setStrokeWidth(1);  // line width
    }  // initPaint

    @Override
    protected void onDraw(Canvas canvas) {
        int lineCount = getLineCount();
        int totalHeight = getHeight();
        int lineHeight = getLineHeight();
        // Draws enough lines to fill the height even with little text. Example: height 600 and
        // line height 40 give 15 lines for 3 text lines.
        int totalLineCount = Math.max(lineCount, totalHeight / lineHeight);
        int width = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int linePadding = (int)(10 * getResources().getDisplayMetrics().density);  // padding (10dp)

        for (int i = 0; i < totalLineCount; i++) {
            float startX = paddingLeft;
            float endX = width - paddingRight;

            float startY;
            if (i < lineCount) {    // After the text starts line drawing until the text ends
                // getLineBounds returns the baseline of line i; the rule goes 10dp below it.
                startY = getLayout().getLineBounds(i, null) + linePadding;  // apply padding to the Y-coordinate of the line
            } else {    // Line drawing from the end of the text to the end of the screen
                // Past the text, rules continue one lineHeight apart, starting from the last text
                // line's baseline.
                startY = getLayout().getLineBounds(lineCount - 1, null) + linePadding + (i - lineCount + 1) * lineHeight;  // apply padding to the Y-coordinate of the line
            }  // if ~ else

            // 줄 그리기
            canvas.drawLine(startX, startY, endX, startY, mPaint);
        }  // for

        // Lines are drawn before super so the text renders on top of them.
        super.onDraw(canvas);
    }  // onDraw

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 뷰 크기가 변경되면 다시 그리기
        invalidate();
    }  // onSizeChanged

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // 텍스트가 변경되면 다시 그리기
        invalidate();
    }  // onTextChanged

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);

        // 텍스트 크기가 변경되면 다시 그리기
        invalidate();
    }  // setTextSize
}  // LinedEditText class
