/*
 * Draws a 50-band bar spectrum on a log frequency scale starting at 20 Hz, fed raw floats by
 * setFFTData or byte pairs by updateVisualizer. onDraw takes consecutive values as pairs, turns
 * each pair into a magnitude, weights it by frequency range and holds it in currentMagnitudes,
 * which decays between frames. Non-null data makes onDraw redraw itself every 20 ms, while null
 * data draws only labels and a baseline.
 */
package com.tordaro.SmartFileManager.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tordaro.SmartFileManager.R;

public class BandGraphView extends View
{
    private static final String LOG_TAG1 = "BandGraphView";
    private static final String LOG_TAG2 = "FM";
    private final int numberOfBands = 50;
    private Paint barPaint;
    private float[] fftData;
    private Paint linePaint;
    private Paint textPaint;
    private String[] frequencyLabels;
    private float[] currentMagnitudes;

    /**
     * Held heights shrink to 90% per frame when no stronger signal arrives: 100, then 90, then 81.
     */
    private static final float DAMPING_FACTOR = 0.9f;

    public BandGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private int dpToPx(int dp)
    {
        float density = getResources().getDisplayMetrics().density;

        return Math.round(dp * density);
    }

    private void drawEmptyBars(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();

        // Bars have equal top and bottom, so only the baseline and every tenth label show.
        int barWidth = Math.max(width / numberOfBands, 10);
        for (int i = 0; i < numberOfBands; i++)
        {
            int startX = i * (barWidth + 2);
            float startY = height - 60;

            canvas.drawRect(startX + 30, startY, startX + barWidth + 30, startY, barPaint);

            if ((i % 10 == 0) && (i < frequencyLabels.length))
                canvas.drawText(frequencyLabels[i], startX + barWidth/2f + 30, height - 20, textPaint);
        }

        canvas.drawLine(30, height-60, width-30, height-60, linePaint);
    }

    private String getFrequencyLabel(int index)
    {
        double minFreq = 20;
        double maxFreq = 10000;
        // Step of 500^(1/50) ≈ 1.132 per band, so band 10 is about 69 Hz and band 49 about 8832
        // Hz.
        double ratio = Math.pow(maxFreq / minFreq, 1.0 / numberOfBands);
        double frequency = minFreq * Math.pow(ratio, index);
        return String.format("%.0f Hz", frequency);
    }

    private void init()
    {
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        linePaint.setStrokeWidth(2f);

        frequencyLabels = new String[numberOfBands];
        for (int i = 0; i < numberOfBands; i++)
            frequencyLabels[i] = getFrequencyLabel(i);

        currentMagnitudes = new float[numberOfBands];
        for (int i = 0; i < numberOfBands; i++)
            currentMagnitudes[i] = 0;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (fftData == null)
        {
            drawEmptyBars(canvas);
            return;
        }

        int leftMargin = dpToPx(15);
        int rightMargin = dpToPx(15);
        int bottomMargin = dpToPx(20);
        int topMargin = dpToPx(10);
        int barGap = dpToPx(2);

        int width = getWidth() - leftMargin - rightMargin;
        int height = getHeight() - bottomMargin - topMargin;

        // Rebuilt each frame from the current width, so the blue-to-red run spans the bars after a
        // resize.
        LinearGradient gradient = new LinearGradient(
                leftMargin, 0,
                leftMargin + width, 0,
                new int[]{0xFF64B5F6, 0xFFBA68C8, 0xFFFF5252},
                new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP
        );

        barPaint.setShader(gradient);

        // Width is shared by 50 bars and 49 gaps, floored at 5 dp: 1000 px with 4 px gaps gives
        // (1000 - 196) / 50 = 16 px.
        int barWidth = Math.max((width - (numberOfBands - 1) * barGap) / numberOfBands, dpToPx(5));

        float[] smoothedData = new float[numberOfBands];
        for (int i = 0; i < numberOfBands; i++)
        {
            // Rounded down to even so that index and index+1 form one pair: with 512 values, band
            // 7 gives 71, then 70.
            int fftIndex = (i * fftData.length / numberOfBands) / 2 * 2;
            float magnitude = (float) Math.sqrt(
                    fftData[fftIndex] * fftData[fftIndex] + fftData[fftIndex + 1] * fftData[fftIndex + 1]
            );

            smoothedData[i] = magnitude;

            // Weight each band by its frequency range
            double frequency = 20 * Math.pow(10000 / 20.0, i / (double) numberOfBands);
            // Uses the label spacing, so band 10 (about 69 Hz) is halved and band 35 (about 1550
            // Hz) is doubled.
            if (frequency < 250)
                smoothedData[i] *= 0.5;
            else if (frequency <= 500)
                smoothedData[i] *= 1.2;
            else if (frequency <= 4000)
                smoothedData[i] *= 2.0;
            else if (frequency <= 8000)
                smoothedData[i] *= 1.5;
            else
                smoothedData[i] *= 0.7;

            // Rises show at once, while falls follow the damping.
            currentMagnitudes[i] = Math.max(currentMagnitudes[i] * DAMPING_FACTOR, smoothedData[i]);
        }

        for (int i = 0; i < numberOfBands; i++)
        {
            // A held value of 128 fills the plot height, and 64 fills half.
            float barHeight = (currentMagnitudes[i] / 128f * height);
            float startX = leftMargin + i * (barWidth + barGap);
            float startY = topMargin + height;

            canvas.drawRect(startX, startY - barHeight, startX + barWidth, startY, barPaint);

            if ((i % 10 == 0) && (i < frequencyLabels.length))
                canvas.drawText(frequencyLabels[i], startX + barWidth/2f, topMargin + height + dpToPx(20), textPaint);
        }

        canvas.drawLine(leftMargin, topMargin + height, leftMargin + width, topMargin + height, linePaint);

        // Keeps frames coming while data is set, so decay continues; the null branch returns
        // before this line, which ends the loop.
        postInvalidateDelayed(20);
    }

    public void setFFTData(float[] data)
    {
        this.fftData = data;
        invalidate();
    }

    public void updateVisualizer(byte[] vizData)
    {
        // Null data sends onDraw to the empty-bars branch.
        if (vizData == null)
            fftData = null;
        else
        {
            // Each byte pair folds into one float: bytes (3, -2) become (-2)² + 3 = 7, halving the
            // length.
            fftData = new float[vizData.length/2];
            for (int i = 0; i < vizData.length / 2; i++)
                fftData[i] = (vizData[2*i+1] * vizData[2*i+1]) + vizData[2*i];
        }

        invalidate();
    }
}
