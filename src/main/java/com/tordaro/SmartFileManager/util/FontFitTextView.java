package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {
    private static final String LOG_TAG1 = "FontFitTextView";
    private static final String LOG_TAG2 = "FM";

    private float maxTextSizePx; // The maximum/default text size we want to use, in pixels
    private static final float MIN_TEXT_SIZE_PX = 10;

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initialise();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initialise();
    }

    public FontFitTextView(Context context) {
      super(context);
      initialise();
    }

    private void initialise() {
      // The starting size is read once, at construction. Every refit starts from it, so the text
      // can grow back after it was shrunk for a narrower width or a longer string.
      maxTextSizePx = getTextSize();
      setSingleLine(true); // Do not allow this TextView to grow downwards
    }

    /**
     * Resize the font so the specified text fits in the text box
     * based on the text box's size.
     */
    private void refitText(String text, int textWidthPx) {
      // Before layout the width is 0, so the current size is kept. Empty or null text also keeps
      // its size.
      if (textWidthPx <= 0 || text == null || text.isEmpty()) {
          return;
      }

      int availableWidthPx = textWidthPx - this.getPaddingLeft() - this.getPaddingRight();
      
      Paint testPaint = new TextPaint(this.getPaint());
      float newTextSize = maxTextSizePx; // 기본 텍스트 크기 시작
      
      // 텍스트가 사용 가능한 영역에 맞도록 크기 조정
      testPaint.setTextSize(newTextSize);
      // Shrinks 1px per step and stops at MIN_TEXT_SIZE_PX even if the text still overflows. From
      // 40px this takes at most 30 steps.
      while (testPaint.measureText(text) > availableWidthPx && newTextSize > MIN_TEXT_SIZE_PX) {
          newTextSize -= 1; // 텍스트 크기를 1px 감소
          testPaint.setTextSize(newTextSize);
      }

      // 텍스트 크기를 조정하여 가능한 최대 크기의 텍스트를 표시
      this.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    /**
     * Override the onSizeChanged method of TextView to re-fit the text size
     * if the width changes
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // The view is single-line, so only a change in width needs a refit.
      if (w != oldw) {
          refitText(this.getText().toString(), w);
      }
    }

    /**
     * Override the onTextChanged method to resize the text if the text
     * changes.
     */
    @Override
    public void onTextChanged(final CharSequence text, final int start,
        final int before, final int after) {
      super.onTextChanged(text, start, before, after);
      // getWidth() is 0 until laid out, so this refit is skipped then and onSizeChanged does it
      // later.
      refitText(text.toString(), this.getWidth());
    }
}
