/*
 * A single animator update listener that passes each frame to one of five static handlers. The
 * handler is chosen by an action code fixed at construction. The target is stored as Object and
 * only cast inside the chosen branch. So the object given to the constructor must have the type
 * that action expects, or the first update throws ClassCastException.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.ui.DefaultTimeBar;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.motion.MaterialMainContainerBackHelper;
import com.google.android.material.navigation.DrawerLayoutUtils;
import com.google.android.material.progressindicator.DeterminateDrawable;
import com.tordaro.SmartFileManager.classes.AnimatedCounterView;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
	public final Object target;
	/**
	 * Codes 0 to 3 pick fixed handlers. Any other value falls to the default branch, including
	 * negative ones.
	 */
	public final int action;

	public AnimatorUpdateDispatcher(Object target, int action) {
		this.action = action;
		this.target = target;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		// Each handler receives the target and the animator, so it can read the current animated
		// value itself.
		switch(this.action) {
		case 0:
			AnimatedCounterView.updateCountText((AnimatedCounterView)this.target, animator);
			return;
		case 1:
			DefaultTimeBar.a((DefaultTimeBar)this.target, animator);
			return;
		case 2:
			DeterminateDrawable.b((DeterminateDrawable)this.target, animator);
			return;
		case 3:
			DrawerLayoutUtils.a((DrawerLayout)this.target, animator);
			return;
		default:
			MaterialMainContainerBackHelper.b((ClippableRoundedCornerLayout)this.target, animator);
		}

	}
}
