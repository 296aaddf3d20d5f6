/*
 * Click listener for onboarding buttons. Mode 0 calls the activity's next handler and any other
 * mode calls the skip handler, passing the stored activity and the clicked view.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.activity.OnboardingActivity;

public final class OnboardingClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Held so the static handlers act on this specific activity instance.
     */
    public final OnboardingActivity activity;

    public OnboardingClickListener(OnboardingActivity onboardingActivity, int i) {
        this.mode = i;
        this.activity = onboardingActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        OnboardingActivity onboardingActivity = this.activity;
        switch (i) {
            case 0:
                OnboardingActivity.onNextClicked(onboardingActivity, view);
                return;
            default:
                OnboardingActivity.onSkipClicked(onboardingActivity, view);
                return;
        }
    }
}
