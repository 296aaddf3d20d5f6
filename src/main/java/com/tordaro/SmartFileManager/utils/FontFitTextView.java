package com.tordaro.SmartFileManager.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shrinks the text size until the single line fits the width. It never grows past the size set at
 * construction.
 */
public class FontFitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_PX = 10f; // 최소 폰트 크기

    private float maxTextSizePx;

    public FontFitTextView(Context context) {
        super(context);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }

    private void initialise() {
        // 초기 폰트 크기 저장
        maxTextSizePx = getTextSize();
        // 단일 줄로 고정
        setSingleLine(true);
    }

    private void refitText(String text, int parentWidth) {
        // Also covers onTextChanged calls from the super constructor. Width is 0 then and
        // maxTextSizePx is not yet set.
        if (parentWidth <= 0 || text == null || text.isEmpty()) {
            return;
        }

        // 패딩 제외한 실제 사용 가능한 너비 계산
        int availableWidth = parentWidth - getPaddingLeft() - getPaddingRight();

        // TextPaint를 사용하여 텍스트 너비 측정
        TextPaint textPaint = new TextPaint(getPaint());

        float targetTextSize = maxTextSizePx;
        textPaint.setTextSize(targetTextSize);

        // 현재 폰트 크기로 텍스트 너비 측정
        while (textPaint.measureText(text) > availableWidth && targetTextSize > MIN_TEXT_SIZE_PX) {
            targetTextSize -= 1f; // 1픽셀씩 감소
            textPaint.setTextSize(targetTextSize);
        }

        // 최종 폰트 크기 설정
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 너비가 변경된 경우에만 폰트 크기 조정
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 텍스트가 변경된 경우 폰트 크기 조정
        refitText(text.toString(), getWidth());
    }
}
