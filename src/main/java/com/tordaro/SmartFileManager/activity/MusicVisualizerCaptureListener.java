/*
 * Receives FFT frames from the activity's Visualizer and forwards each frame to the band graph and
 * the visualizer view on the UI thread; waveform frames are ignored.
 */
package com.tordaro.SmartFileManager.activity;

import android.media.audiofx.Visualizer;

class MusicVisualizerCaptureListener implements Visualizer.OnDataCaptureListener {

    final MusicPlayerActivity activity;

    public MusicVisualizerCaptureListener ( MusicPlayerActivity activity ) { this.activity = activity; }

    @Override
    public void onWaveFormDataCapture ( Visualizer visualizer, byte[] bytes, int samplingRate ) {
    }

    @Override
    public void onFftDataCapture ( Visualizer visualizer, byte[] bytes, int samplingRate ) {
        // Checked twice, here and inside the posted runnable, because the activity may finish
        // between the capture and the UI thread running it.
        if ( activity.isFinishing() || activity.isDestroyed() ) return;

        // Visualizer 콜백은 UI 스레드가 아니므로 runOnUiThread 로 중계
        activity.runOnUiThread( () -> {
            if ( activity.isFinishing() || activity.isDestroyed() ) return;

            if ( MusicPlayerActivity.getBandGraphView( activity ) != null ) {
                MusicPlayerActivity.getBandGraphView( activity ).updateVisualizer( bytes );
            }
            if ( MusicPlayerActivity.getMusicVisualizerView( activity ) != null ) {
                MusicPlayerActivity.getMusicVisualizerView( activity ).updateVisualizer( bytes );
            }
        } );
    }

}
