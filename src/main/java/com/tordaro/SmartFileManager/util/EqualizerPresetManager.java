/*
 * Keeps the app's equalizer settings (the current preset, bass boost and virtualizer switches and
 * strengths, and five custom band levels) in a private SharedPreferences file. The constructor
 * reads these values into fields. Each setter changes a field and then rewrites every value
 * through saveSettings. Fixed five-band presets and the custom levels are stretched or shrunk by
 * linear interpolation to the band count the caller asks for.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.content.SharedPreferences;

public class EqualizerPresetManager {

    // 프리셋 ID
    public static final int PRESET_FLAT = 0;
    public static final int PRESET_ROCK = 1;
    public static final int PRESET_POP = 2;
    public static final int PRESET_JAZZ = 3;
    public static final int PRESET_CLASSICAL = 4;
    public static final int PRESET_BASS_BOOST = 5;
    public static final int PRESET_VOCAL = 6;
    /**
     * Each preset ID is an index into both PRESET_NAMES and PRESET_BAND_LEVELS, so the three must
     * stay in the same order; Custom is the last ID, 7.
     */
    public static final int PRESET_CUSTOM = 7;

    // 프리셋 이름
    public static final String[] PRESET_NAMES = {
        "Flat", "Rock", "Pop", "Jazz", "Classical", "Bass Boost", "Vocal", "Custom"
    };

    private static final String LOG_TAG1 = "EqualizerPresetManager";
    private static final String LOG_TAG2 = "FM";
    private static final String PREFS_NAME = "equalizer_prefs";
    private static final String KEY_CURRENT_PRESET = "current_preset";
    private static final String KEY_BASS_BOOST_ENABLED = "bass_boost_enabled";
    private static final String KEY_BASS_BOOST_STRENGTH = "bass_boost_strength";
    private static final String KEY_VIRTUALIZER_ENABLED = "virtualizer_enabled";
    private static final String KEY_VIRTUALIZER_STRENGTH = "virtualizer_strength";
    private static final String KEY_CUSTOM_BAND_PREFIX = "custom_band_";

    // 5밴드 기준 프리셋별 밴드 레벨
    private static final short[][] PRESET_BAND_LEVELS = {
        // Flat - 모든 밴드 0
        {0, 0, 0, 0, 0},
        // Rock - 저음, 고음 강조
        {400, 200, -100, 300, 500},
        // Pop - 중음 강조
        {100, 300, 400, 300, 100},
        // Jazz
        {200, 0, 200, 100, 200},
        // Classical - 고음 살짝 강조
        {0, 0, 0, 100, 200},
        // Bass Boost - 저음 대폭 강조
        {600, 400, 0, 0, 0},
        // Vocal - 중음 강조
        {-100, 200, 400, 200, 0},
        // Custom - 기본 0
        {0, 0, 0, 0, 0}
    };

    private final SharedPreferences prefs;
    private int currentPreset;
    private boolean bassBoostEnabled;
    private short bassBoostStrength;
    private boolean virtualizerEnabled;
    private short virtualizerStrength;
    /**
     * Always five entries, in the same five-band layout as the built-in presets; stored under
     * custom_band_0 to custom_band_4.
     */
    private short[] customBandLevels;

    public EqualizerPresetManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadSettings();
    }

    /**
     * Resamples a five-level curve to numBands points evenly spaced from the first source level to
     * the last. For example, Rock {400,200,-100,300,500} with numBands 3 gives positions 0, 2 and
     * 4, so the result is {400,-100,500}.
     */
    private short[] adjustBandLevels(short[] presetLevels, int numBands) {
        if (numBands == presetLevels.length) {
            // Returns a copy, so changing the result cannot alter the static preset table or
            // customBandLevels.
            return presetLevels.clone();
        }

        short[] adjusted = new short[numBands];
        
        // 선형 보간으로 밴드 레벨 조정
        for (int i = 0; i < numBands; i++) {
            float ratio = (float) i / (numBands - 1);  // 0.0 ~ 1.0
            float mappedPosition = ratio * (presetLevels.length - 1);  // 원본 배열에서의 위치
            
            int lowerIndex = (int) Math.floor(mappedPosition);
            // At the last output band mappedPosition equals the last index, so upper is clamped to
            // it and fraction is 0.
            int upperIndex = Math.min(lowerIndex + 1, presetLevels.length - 1);
            float fraction = mappedPosition - lowerIndex;
            
            // 선형 보간
            adjusted[i] = (short) (presetLevels[lowerIndex] * (1.0f - fraction) + 
                                  presetLevels[upperIndex] * fraction);
        }
        
        return adjusted;
    }

    /**
     * IDs outside 0..7 fall back to the Flat curve instead of failing, and Custom reads the
     * current in-memory custom levels.
     */
    public short[] getBandLevels(int presetId, int numBands) {
        short[] presetLevels;
        
        if (presetId == PRESET_CUSTOM) {
            presetLevels = customBandLevels;
        } else if (presetId >= 0 && presetId < PRESET_BAND_LEVELS.length) {
            presetLevels = PRESET_BAND_LEVELS[presetId];
        } else {
            presetLevels = PRESET_BAND_LEVELS[PRESET_FLAT];
        }
        
        return adjustBandLevels(presetLevels, numBands);
    }

    public short getBassBoostStrength() {
        return bassBoostStrength;
    }

    public int getCurrentPreset() {
        return currentPreset;
    }

    public short[] getCustomBandLevels() {
        return customBandLevels.clone();
    }

    public String getPresetName(int presetId) {
        if (presetId >= 0 && presetId < PRESET_NAMES.length) {
            return PRESET_NAMES[presetId];
        }
        return PRESET_NAMES[PRESET_FLAT];
    }

    public String[] getPresetNames() {
        return PRESET_NAMES;
    }

    public short getVirtualizerStrength() {
        return virtualizerStrength;
    }

    public boolean isBassBoostEnabled() {
        return bassBoostEnabled;
    }

    public boolean isVirtualizerEnabled() {
        return virtualizerEnabled;
    }

    /**
     * Defaults apply on first run: Flat, both effects off, strengths 0 and all custom bands 0.
     */
    private void loadSettings() {
        currentPreset = prefs.getInt(KEY_CURRENT_PRESET, PRESET_FLAT);
        bassBoostEnabled = prefs.getBoolean(KEY_BASS_BOOST_ENABLED, false);
        bassBoostStrength = (short) prefs.getInt(KEY_BASS_BOOST_STRENGTH, 0);
        virtualizerEnabled = prefs.getBoolean(KEY_VIRTUALIZER_ENABLED, false);
        virtualizerStrength = (short) prefs.getInt(KEY_VIRTUALIZER_STRENGTH, 0);
        
        // 5밴드 기준으로 커스텀 레벨 로드
        customBandLevels = new short[5];
        for (int i = 0; i < customBandLevels.length; i++) {
            customBandLevels[i] = (short) prefs.getInt(KEY_CUSTOM_BAND_PREFIX + i, 0);
        }
    }

    /**
     * Writes the defaults to storage at once, so they are still in place after the object is
     * created again.
     */
    public void resetToDefault() {
        currentPreset = PRESET_FLAT;
        bassBoostEnabled = false;
        bassBoostStrength = 0;
        virtualizerEnabled = false;
        virtualizerStrength = 0;
        customBandLevels = new short[]{0, 0, 0, 0, 0};
        saveSettings();
    }

    /**
     * Writes every setting, not just the changed one; apply() stores the values without waiting
     * for the disk write to finish.
     */
    public void saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_CURRENT_PRESET, currentPreset);
        editor.putBoolean(KEY_BASS_BOOST_ENABLED, bassBoostEnabled);
        editor.putInt(KEY_BASS_BOOST_STRENGTH, bassBoostStrength);
        editor.putBoolean(KEY_VIRTUALIZER_ENABLED, virtualizerEnabled);
        editor.putInt(KEY_VIRTUALIZER_STRENGTH, virtualizerStrength);
        
        for (int i = 0; i < customBandLevels.length; i++) {
            editor.putInt(KEY_CUSTOM_BAND_PREFIX + i, customBandLevels[i]);
        }
        
        editor.apply();
    }

    public void setBassBoostEnabled(boolean enabled) {
        bassBoostEnabled = enabled;
        saveSettings();
    }

    public void setBassBoostStrength(short strength) {
        // Clamps to 0..1000: 1500 becomes 1000 and -20 becomes 0.
        bassBoostStrength = (short) Math.max(0, Math.min(1000, strength));
        saveSettings();
    }

    public void setCurrentPreset(int presetId) {
        // An out-of-range ID is ignored without saving, so the stored preset stays valid.
        if (presetId >= 0 && presetId < PRESET_NAMES.length) {
            currentPreset = presetId;
            saveSettings();
        }
    }

    public void setCustomBandLevel(int band, short level) {
        if (band >= 0 && band < customBandLevels.length) {
            customBandLevels[band] = level;
            // Editing any band switches the active preset to Custom.
            currentPreset = PRESET_CUSTOM;
            saveSettings();
        }
    }

    public void setCustomBandLevels(short[] levels) {
        // Copies only as many levels as both arrays hold: three values replace bands 0 to 2 and
        // keep bands 3 and 4, and extra values beyond five are dropped.
        int n = Math.min(levels.length, customBandLevels.length);
        System.arraycopy(levels, 0, customBandLevels, 0, n);
        currentPreset = PRESET_CUSTOM;
        saveSettings();
    }

    public void setVirtualizerEnabled(boolean enabled) {
        virtualizerEnabled = enabled;
        saveSettings();
    }

    public void setVirtualizerStrength(short strength) {
        virtualizerStrength = (short) Math.max(0, Math.min(1000, strength));
        saveSettings();
    }
}
