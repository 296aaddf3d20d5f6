/*
 * One View.OnClickListener class serves six MusicPlayerActivity buttons. The index fixed at
 * construction selects next, previous, picture-in-picture, pause, share or close handling. The
 * clicked view is passed through unchanged to the chosen static handler together with the
 * activity.
 */
package unnamed;

import android.view.View;

import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;

public final class MusicPlayerClickListener implements View.OnClickListener {
    public final MusicPlayerActivity activity;
    public final int index;

    public MusicPlayerClickListener(MusicPlayerActivity musicPlayerActivity, int i) {
        this.index = i;
        this.activity = musicPlayerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        MusicPlayerActivity musicPlayerActivity = this.activity;
        switch (i) {
            case 0:
                MusicPlayerActivity.onPlayNextClick(musicPlayerActivity, view);
                return;
            case 1:
                MusicPlayerActivity.onPrevButtonClick(musicPlayerActivity, view);
                return;
            case 2:
                MusicPlayerActivity.onPipButtonClick(musicPlayerActivity, view);
                return;
            case 3:
                MusicPlayerActivity.onPauseButtonClick(musicPlayerActivity, view);
                return;
            case 4:
                MusicPlayerActivity.onShareButtonClick(musicPlayerActivity, view);
                return;
            // Any index other than 0 to 4 runs the close handler, so an out-of-range value becomes
            // a close click without error.
            default:
                MusicPlayerActivity.onCloseButtonClick(musicPlayerActivity, view);
                return;
        }
    }
}
