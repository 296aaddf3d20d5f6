/*
 * Checked-change listener for the music player's effect switches. Mode 0 forwards to the
 * virtualizer switch handler and any other mode to the bass boost handler; each receives the
 * activity, the toggled button and its new checked state.
 */
package unnamed;

import android.widget.CompoundButton;

import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;

public final class MusicPlayerToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    /**
     * Captured at construction; because the handlers are static, the activity is passed
     * explicitly.
     */
    public final MusicPlayerActivity activity;

    public MusicPlayerToggleListener(MusicPlayerActivity musicPlayerActivity, int i) {
        this.mode = i;
        this.activity = musicPlayerActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.mode;
        MusicPlayerActivity musicPlayerActivity = this.activity;
        switch (i) {
            case 0:
                MusicPlayerActivity.onVirtualizerSwitchChanged(musicPlayerActivity, compoundButton, z);
                return;
            default:
                MusicPlayerActivity.onBassBoostSwitchChanged(musicPlayerActivity, compoundButton, z);
                return;
        }
    }
}
