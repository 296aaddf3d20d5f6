/*
 * Shows an integer as text, either set at once or counted up from zero to a target by a
 * decelerating ValueAnimator whose updates write each value as text. Each animateTo call cancels a
 * running animation first. Detaching from the window cancels and drops the animator, so no further
 * update writes text.
 */
package com.tordaro.SmartFileManager.classes;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class AnimatedCounterView extends AppCompatTextView
{
    private ValueAnimator animator;
    private int targetValue = 0;

    public AnimatedCounterView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnimatedCounterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public AnimatedCounterView(@NonNull Context context)
    {
        super(context);
    }

    public void animateTo(int newValue, long durationMs)
    {
        this.targetValue = newValue;

        if ((animator != null) && (animator.isRunning()))
            animator.cancel();

        // Always starts from 0, not from the value shown now, so animating from 40 to 50 first
        // shows 0 and then climbs to 50.
        animator = ValueAnimator.ofInt(0, newValue);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator(1.5f));
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            setText(String.valueOf(value));
        });
        animator.start();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }
    }

    public void setValueImmediate(int value)
    {
        this.targetValue = value;
        setText(String.valueOf(value));
    }
}
