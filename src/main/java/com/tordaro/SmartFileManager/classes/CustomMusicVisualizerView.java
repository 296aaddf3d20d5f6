/*
 * Renders an animated, sound-reactive spectrum display as an Android View: 64 spring-driven bars
 * with reflections, particles, ripples, drifting orbs, stars, nebula bands and a slowly shifting
 * palette over either a generated background or album art. Callers push FFT byte arrays through
 * updateVisualizer, which turns each frame into band energies, beat detection, bar targets and bar
 * motion, ages every effect list, eases the colors and then calls invalidate. onDraw only reads
 * that state and paints it. The paints are shared between draw methods, so each method that sets a
 * shader clears it again before returning. setAlbumArt, clearAlbumArt, reset and
 * onDetachedFromWindow recycle the bitmaps the view holds, so the view owns any bitmap handed to
 * it.
 */
package com.tordaro.SmartFileManager.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.MessageBuilder;

public class CustomMusicVisualizerView extends View {
    private static final String LOG_TAG1 = "CustomMusicVisualizerView";
    private static final String LOG_TAG2 = "FM";

    /**
     * Shared paints reused every frame; methods that attach a shader to one of them must set it
     * back to null, or the next fill that relies on a plain color would draw with the stale
     * gradient.
     */
    private Paint barPaint, borderPaint, glowPaint, overlayPaint, albumArtPaint;
    private Paint reflectionPaint, particlePaint, centerLinePaint, bgPaint;
    private Matrix albumArtMatrix;
    private Bitmap albumArt, blurredBackground;

    /**
     * Displayed bar heights in pixels, moved each frame toward targetBarHeights by the spring step
     * in updateVisualizer and clamped there.
     */
    private float[] barHeights;
    /**
     * Per-bar spring velocity carried between frames, so a bar overshoots and settles rather than
     * jumping to its target.
     */
    private float[] barVelocities;
    /**
     * Per-bar goal heights in pixels, rebuilt from the FFT on every frame that has data and set to
     * 4 when a frame has none.
     */
    private float[] targetBarHeights;
    /**
     * Per-bar factor between about 0.7 at the edges and 1.0 at the center, filled in init. It
     * scales both bar width and sensitivity.
     */
    private float[] barDepths;
    private byte[] fftData;

    /**
     * Weighted mix of the three smoothed band energies (0.4 bass, 0.35 mid, 0.25 treble), which
     * smoothIntensity then follows.
     */
    private float currentIntensity = 0f;
    /**
     * Low-passed overall loudness that gates the geometric patterns, the waveform trail and
     * particle spawning, and scales alphas and animation speeds.
     */
    private float smoothIntensity = 0f;
    /**
     * Time in milliseconds of the last palette retarget. updateDynamicColors runs once more than
     * 1200 ms have passed since then.
     */
    private long lastIntensityChange = 0L;
    private long lastImageChangeTime = 0L;

    private float pulsePhase = 0f;
    /**
     * Raw band energies of the latest frame: mean bin magnitude divided by 128, so one bin at full
     * byte range gives about 1.4.
     */
    private float bassEnergy = 0f, midEnergy = 0f, trebleEnergy = 0f;
    /**
     * Exponentially smoothed band energies. Bass follows fastest (0.25 per frame) and treble
     * slowest (0.12), and most visual effects read these.
     */
    private float smoothBassEnergy = 0f, smoothMidEnergy = 0f, smoothTrebleEnergy = 0f;
    /**
     * beatThreshold is a running average of the beat energy. lastBeatEnergy holds the previous
     * frame's value, so a beat needs a rise over both.
     */
    private float beatThreshold = 0f, lastBeatEnergy = 0f;
    private long lastBeatTime = 0L;
    /**
     * Beat flash strength in 0..1. A detected beat sets it, and it decays by 0.85 each frame, so
     * it halves in about four frames.
     */
    private float beatPulse = 0f;
    /**
     * Copy of beatPulse taken at each beat that decays more slowly (0.90 per frame) and adds extra
     * height to every bar.
     */
    private float globalPulse = 0f;

    private List<Particle> particles;
    private Random random;

    private int primaryColor = Color.parseColor("#7c3aed");
    private int secondaryColor = Color.parseColor("#f43f5e");
    private int accentColor = Color.parseColor("#06b6d4");

    /**
     * Colors the palette eases toward. They are set in updateDynamicColors and approached a
     * fraction at a time in updateVisualizer.
     */
    private int targetAccentColor;
    private int targetPrimaryColor;
    private int targetSecondaryColor;

    private float wavePhase = 0f;
    /**
     * Ring buffer of smoothIntensity values, one per frame with data. waveformIndex is the next
     * slot to write, which is also the oldest entry.
     */
    private float[] waveformHistory;
    private int waveformIndex = 0;

    private int dominantColor = Color.parseColor("#1a1a2e");
    private int vibrantColor = Color.parseColor("#6366f1");

    /**
     * Chooses between the album-art background plus art-derived bar hues and the generated
     * background plus palette bar hues.
     */
    private boolean hasAlbumArt = false;
    /**
     * In picture-in-picture mode the bar baseline moves from 82% to 55% of the view height.
     */
    private boolean isPipMode = false;

    private List<BackgroundOrb> backgroundOrbs;
    private List<RippleEffect> rippleEffects;
    private List<StarParticle> starField;

    private float nebulaePhase = 0f;
    private float auroraPhase = 0f;
    private float geometryRotation = 0f;
    private float colorHueOffset = 0f;
    /**
     * Progress of the current palette ease. It is reset to 0 on each retarget and stops the easing
     * once it reaches 1.
     */
    private float colorTransitionProgress = 0f;

    /**
     * Slow per-band accumulators that decide the palette hue and tint the base fill. With a steady
     * energy e, each one settles near MOOD_GAIN / (1 - MOOD_DECAY) × e, which is 15 × e.
     */
    private float moodBassAccum = 0f;
    private float moodMidAccum = 0f;
    private float moodTrebleAccum = 0f;
    /**
     * Applied once per updateDynamicColors call, which happens at most every 1.2 s, not once per
     * frame.
     */
    private static final float MOOD_DECAY = 0.992f;
    private static final float MOOD_GAIN = 0.12f;

    /**
     * Fraction of each bar slot used by the bar itself. The remaining 35% becomes the gap, split
     * evenly on both sides.
     */
    private static final float BAR_WIDTH_RATIO = 0.65f;
    private static final float CORNER_RADIUS = 16f;
    /**
     * Bar heights are scaled to this fraction of the view height. The spring step lets bars
     * overshoot it by 10%.
     */
    private static final float MAX_BAR_HEIGHT_RATIO = 0.68f;
    private static final float ALBUM_ART_SIZE_RATIO = 0.45f;
    private static final int BAR_COUNT = 64;
    private static final int MAX_PARTICLES = 50;
    private static final float PULSE_SPEED = 0.06f;
    private static final float WAVE_SPEED = 0.08f;
    private static final boolean MIRROR_MODE = true;
    private static final int COLOR_OVERLAY_ALPHA = 50;
    private static final float REFLECTION_ALPHA = 0.15f;
    /**
     * Minimum time in milliseconds between two detected beats, so one kick cannot trigger several
     * bursts in a row.
     */
    private static final long BEAT_COOLDOWN = 120L;
    /**
     * Not read by the code shown.
     */
    private static final long IMAGE_CHANGE_INTERVAL = 12000L;
    private static final int WAVEFORM_HISTORY_SIZE = 64;
    private static final int MAX_RIPPLES = 5;

    private static final int STAR_COUNT = 60;
    private static final int MAX_ORBS = 8;

    /**
     * Upper edges in Hz of the bands used by getAmplificationForFrequency, in ascending order.
     * Index i pairs with BAND_AMPLIFICATION[i], so both arrays must stay the same length.
     */
    private static final float[] FREQUENCY_BANDS = {
            60f, 170f, 310f, 600f, 1000f, 3000f, 6000f, 12000f, 14000f, 16000f
    };

    /**
     * Gain per band that rises with frequency, so weaker high bins still show as visible bars.
     */
    private static final float[] BAND_AMPLIFICATION = {
            0.80f, 0.85f, 0.90f, 0.95f, 1.00f, 1.20f, 1.40f, 1.60f, 1.80f, 2.00f
    };

    private static final int[] NEON_COLORS = {
            Color.parseColor("#ff3366"),
            Color.parseColor("#ff6b2b"),
            Color.parseColor("#f59e0b"),
            Color.parseColor("#10b981"),
            Color.parseColor("#06b6d4"),
            Color.parseColor("#3b82f6"),
            Color.parseColor("#7c3aed"),
            Color.parseColor("#ec4899")
    };

    /**
     * Large soft glow circle that drifts on a sine path plus a small constant velocity, wraps
     * around the view edges and swells with bass energy.
     */
    public static class BackgroundOrb {
        float x, y, radius, baseRadius;
        float vx, vy;
        int color;
        float alpha;
        float phase;
        float phaseSpeed;

        public BackgroundOrb(float x, float y, float radius, int color) {
            this.x = x;
            this.y = y;
            this.baseRadius = radius;
            this.radius = radius;
            this.color = color;
            // Starting alpha between 0.15 and 0.35. drawBackgroundOrbs multiplies it further by
            // loudness.
            this.alpha = 0.15f + (float) Math.random() * 0.2f;
            this.vx = (float) (Math.random() - 0.5) * 0.5f;
            this.vy = (float) (Math.random() - 0.5) * 0.5f;
            this.phase = (float) (Math.random() * Math.PI * 2.0);
            this.phaseSpeed = 0.02f + (float) Math.random() * 0.03f;
        }

        /**
         * Advances one frame. energy is the smoothed bass level, and width and height bound the
         * wrap-around.
         */
        public void update(float energy, float width, float height) {
            phase += phaseSpeed;
            x = (float) (Math.sin(phase) * 0.3f + vx + x);
            y = (float) (Math.cos(phase * 0.7f) * 0.2f + vy + y);

            // Wraps an orb that has fully left one side so it re-enters from the opposite side.
            // The radius margin keeps the jump off screen.
            if (x < -radius) x = width + radius;
            if (x > width + radius) x = -radius;
            if (y < -radius) y = height + radius;
            if (y > height + radius) y = -radius;

            // Each unit of energy adds 40% to the base radius, and the sine term adds a ±10%
            // breathing motion.
            radius = baseRadius * (1f + energy * 0.4f + (float) Math.sin(phase) * 0.1f);
        }
    }

    /**
     * Expanding ring started on strong beats. It grows 8–12 px per frame and fades linearly until
     * it reaches maxRadius.
     */
    public static class RippleEffect {
        float x, y, radius, maxRadius, alpha, speed;
        int color;

        public RippleEffect(float x, float y, float maxRadius, int color) {
            this.x = x;
            this.y = y;
            this.radius = 0f;
            this.maxRadius = maxRadius;
            this.alpha = 0.6f;
            this.speed = 8f + (float) Math.random() * 4f;
            this.color = color;
        }

        public void update() {
            radius += speed;
            // Alpha falls from 0.6 at the center to 0 at maxRadius. For example, at half of
            // maxRadius it is 0.3.
            alpha = Math.max(0f, 0.6f * (1f - radius / maxRadius));
        }

        public boolean isDead() {
            return radius >= maxRadius;
        }
    }

    /**
     * Fixed-position star whose alpha twinkles on its own sine phase and is raised by overall
     * loudness.
     */
    public static class StarParticle {
        float x, y, size;
        int color;
        float alpha;
        float twinklePhase;
        float twinkleSpeed;

        public StarParticle(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.size = 1f + (float) Math.random() * 2f;
            this.color = color;
            this.alpha = 0.3f + (float) Math.random() * 0.5f;
            this.twinklePhase = (float) (Math.random() * Math.PI * 2.0);
            this.twinkleSpeed = 0.05f + (float) Math.random() * 0.1f;
        }

        public void update(float energy) {
            twinklePhase += twinkleSpeed;
            // Alpha swings ±0.3 around 0.2, plus up to 0.3 more at full energy.
            alpha = 0.2f + (float) Math.sin(twinklePhase) * 0.3f + energy * 0.3f;
        }
    }

    /**
     * Short-lived dot launched from a bar top. It drifts, falls under a constant pull and fades
     * out over its life.
     */
    public static class Particle {
        float x, y, vx, vy, size, alpha;
        int color;
        float life;

        public Particle(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
            this.size = 2f + (float) Math.random() * 4f;
            this.alpha = 0.6f + (float) Math.random() * 0.4f;
            this.life = 1f;
            this.vx = (float) (Math.random() - 0.5) * 2f;
            // Starting vertical speed lies between -2.5 and 0.5 px per frame, so most particles
            // rise before update's gravity pulls them down.
            this.vy = (float) (Math.random() - 0.5) * 3f - 1f;
        }

        /**
         * Each call moves the particle, adds 0.05 to its downward speed and takes 0.02 off its
         * life, so a full-life particle lasts 50 updates. Alpha follows life × 0.8.
         */
        public void update() {
            x += vx;
            y += vy;
            vy += 0.05f;
            life -= 0.02f;
            alpha = life * 0.8f;
        }

        public boolean isDead() {
            return life <= 0f;
        }
    }

    /**
     * All three constructors run init, so the arrays, lists and paints exist before any update or
     * draw call.
     */
    public CustomMusicVisualizerView(Context context) {
        super(context);
        init();
    }

    public CustomMusicVisualizerView(Context context, AttributeSet ats) {
        super(context, ats);
        init();
    }

    public CustomMusicVisualizerView(Context context, AttributeSet ats, int i) {
        super(context, ats, i);
        init();
    }

    /**
     * Multiplies saturation by factor and value by 0.95 + 0.05 × factor, both capped at 1. For
     * example, factor 1.2 raises saturation by 20% and value by 1%.
     */
    private int adjustColorSaturation(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(1.0f, hsv[1] * factor);
        hsv[2] = Math.min(1.0f, hsv[2] * (0.95f + (factor * 0.05f)));
        return Color.HSVToColor(hsv);
    }

    private void drawAlbumArtBackground(Canvas canvas) {
        // The generated background is drawn first, so the blurred art and tints lie on top of it.
        drawDynamicBackground(canvas);

        if (!(this.blurredBackground == null || this.blurredBackground.isRecycled())) {
            Matrix matrix = new Matrix();
            // Uses the larger of the two scale ratios, so the blurred bitmap covers the whole view
            // and crops the overflow instead of leaving bands.
            float max = Math.max(((float) getWidth()) / ((float) this.blurredBackground.getWidth()), ((float) getHeight()) / ((float) this.blurredBackground.getHeight()));
            matrix.setScale(max, max);
            // Shifts the scaled bitmap by offsets from MessageBuilder.centerOffset, computed from
            // the bitmap size, the scale and the view size for each axis.
            matrix.postTranslate(MessageBuilder.centerOffset(this.blurredBackground.getWidth(), max, (float) getWidth(), 2.0f), MessageBuilder.centerOffset(this.blurredBackground.getHeight(), max, (float) getHeight(), 2.0f));
            // Draws the blurred art at about 70% opacity, then restores the shared paint to full
            // opacity for the sharp album art below.
            this.albumArtPaint.setAlpha(180);
            canvas.save();
            canvas.concat(matrix);
            canvas.drawBitmap(this.blurredBackground, 0.0f, 0.0f, this.albumArtPaint);
            canvas.restore();
            this.albumArtPaint.setAlpha(255);
        }

        int argb = Color.argb(COLOR_OVERLAY_ALPHA, Color.red(this.vibrantColor), Color.green(this.vibrantColor), Color.blue(this.vibrantColor));
        int argb2 = Color.argb(0, Color.red(this.vibrantColor), Color.green(this.vibrantColor), Color.blue(this.vibrantColor));

        // Radial tint that is clear at the center and reaches alpha 50 of the vibrant color at
        // 1.5× the view's larger side, darkening the edges toward the art's hue.
        RadialGradient vibGradient = new RadialGradient(
                getWidth() / 2f, getHeight() / 2f,
                Math.max(getWidth(), getHeight()) / 1.5f,
                argb2, argb, Shader.TileMode.CLAMP
        );
        this.overlayPaint.setShader(vibGradient);
        canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.overlayPaint);
        this.overlayPaint.setShader(null);

        if (!(this.albumArt == null || this.albumArt.isRecycled())) {
            // An identity matrix means the layout was not yet computed when the art arrived, so it
            // is built lazily on the first draw that has a size.
            if (this.albumArtMatrix.isIdentity() && getWidth() > 0) {
                updateAlbumArtMatrix();
            }

            Paint shadowPaint = new Paint(1);
            shadowPaint.setColor(Color.argb(60, 0, 0, 0));
            shadowPaint.setFilterBitmap(true);

            canvas.save();
            // Shadow copy drawn first, offset 6 px right and down at low alpha, so the sharp art
            // drawn next sits on top of it.
            canvas.translate(6f, 6f);
            canvas.concat(this.albumArtMatrix);
            canvas.drawBitmap(this.albumArt, 0.0f, 0.0f, shadowPaint);
            canvas.restore();

            canvas.save();
            canvas.concat(this.albumArtMatrix);
            canvas.drawBitmap(this.albumArt, 0.0f, 0.0f, this.albumArtPaint);
            canvas.restore();

            float width = (float) albumArt.getWidth();
            float height = (float) albumArt.getHeight();
            // Repeats the sizing used in updateAlbumArtMatrix so the outline lands on the drawn
            // art. For example, in a 1080×1920 view with 500×500 art: 486 / 500 = 0.972 scale, a
            // 486 px square at x = 297 and y = 717 - 96 = 621.
            float scale = (float) ((int) (((float) Math.min(getWidth(), getHeight())) * ALBUM_ART_SIZE_RATIO)) / ((float) Math.max(width, height));
            float width2 = width * scale;
            float height2 = height * scale;
            float width3 = ((float) getWidth() - width2) / 2.0f;
            float height3 = ((((float) getHeight()) - height2) / 2.0f) - (((float) getHeight()) * 0.05f);

            Paint borderPaint = new Paint(1);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1.5f);
            borderPaint.setColor(Color.argb(80, 255, 255, 255));
            canvas.drawRoundRect(new RectF(width3, height3, width3 + width2, height3 + height2), 6.0f, 6.0f, borderPaint);
        }
    }

    /**
     * Draws each orb as a radial gradient fading to clear. Louder audio raises the alpha, so
     * finalAlpha reaches 1.2 times the orb alpha at full intensity.
     */
    private void drawBackgroundOrbs(Canvas canvas) {
        for (BackgroundOrb orb : backgroundOrbs) {
            float finalAlpha = orb.alpha * (0.7f + smoothIntensity * 0.5f);

            RadialGradient orbGradient = new RadialGradient(
                    orb.x, orb.y, orb.radius,
                    Color.argb((int)(255 * finalAlpha), Color.red(orb.color), Color.green(orb.color), Color.blue(orb.color)),
                    Color.argb(0, Color.red(orb.color), Color.green(orb.color), Color.blue(orb.color)),
                    Shader.TileMode.CLAMP
            );
            bgPaint.setShader(orbGradient);
            canvas.drawCircle(orb.x, orb.y, orb.radius, bgPaint);
        }
        // Cleared after the loop because bgPaint is shared with the nebula and base-gradient
        // fills.
        bgPaint.setShader(null);
    }

    private void drawBaseGradient(Canvas canvas, int width, int height) {
        // Base color tinted by the accumulated mood of each band
        int baseR = (int) (10 + Math.min(1f, moodBassAccum * 2f) * 12f);
        int baseG = (int) (8 + moodMidAccum * 5f);
        int baseB = (int) (20 + Math.min(1f, moodTrebleAccum * 2f) * 10f);
        canvas.drawColor(Color.rgb(baseR, baseG, baseB));

        // The primary glow circles slowly around a point below the center. The secondary glow uses
        // the mirrored point, so the two drift in opposite directions.
        float orbitX = width / 2f + (float) Math.sin(nebulaePhase) * width * 0.15f;
        float orbitY = height * 0.6f + (float) Math.cos(nebulaePhase * 0.7f) * height * 0.12f;

        int ambientAlpha = (int)(90 + smoothIntensity * 60);
        RadialGradient ambientGradient = new RadialGradient(
                orbitX, orbitY,
                Math.max(width, height) * 0.8f,
                Color.argb(ambientAlpha, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)),
                Color.argb(0, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)),
                Shader.TileMode.CLAMP
        );
        bgPaint.setShader(ambientGradient);
        canvas.drawRect(0, 0, width, height, bgPaint);

        int secondAlpha = (int)(70 + smoothIntensity * 50);
        RadialGradient secondGradient = new RadialGradient(
                width - orbitX, height - orbitY,
                Math.max(width, height) * 0.7f,
                Color.argb(secondAlpha, Color.red(secondaryColor), Color.green(secondaryColor), Color.blue(secondaryColor)),
                Color.argb(0, Color.red(secondaryColor), Color.green(secondaryColor), Color.blue(secondaryColor)),
                Shader.TileMode.CLAMP
        );
        bgPaint.setShader(secondGradient);
        canvas.drawRect(0, 0, width, height, bgPaint);

        // The accent glow near the bottom appears only when smoothed bass passes about 0.067,
        // which is where bassGlow exceeds 0.1.
        float bassGlow = Math.min(1f, smoothBassEnergy * 1.5f);
        if (bassGlow > 0.1f) {
            int glowAlpha = (int)(40 + bassGlow * 60);
            RadialGradient bassGradient = new RadialGradient(
                    width / 2f, height * 0.85f,
                    width * 0.6f,
                    Color.argb(glowAlpha, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)),
                    Color.argb(0, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)),
                    Shader.TileMode.CLAMP
            );
            bgPaint.setShader(bassGradient);
            canvas.drawRect(0, 0, width, height, bgPaint);
        }
        bgPaint.setShader(null);
    }

    /**
     * borderRect is not read. The outline is inset 1 px so the stroke is not cut by the view edge,
     * and its radius is one less than the clip radius.
     */
    private void drawBorder(Canvas canvas, RectF borderRect) {
        RectF borderRectF = new RectF(1.0f, 1.0f, ((float) getWidth()) - 1.0f, ((float) getHeight()) - 1.0f);
        borderPaint.setShader(new LinearGradient(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), new int[]{Color.argb(80, 255, 255, 255), Color.argb(20, 255, 255, 255), Color.argb(40, 255, 255, 255)}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(borderRectF, CORNER_RADIUS - 1, CORNER_RADIUS - 1, borderPaint);
        borderPaint.setShader(null);
    }

    private void drawDefaultBackground(Canvas canvas) {
        drawDynamicBackground(canvas);
    }

    /**
     * Layers the background from back to front. Later layers cover earlier ones, so the vignette,
     * drawn last, darkens everything beneath it.
     */
    private void drawDynamicBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        drawBaseGradient(canvas, width, height);
        drawNebulaeEffect(canvas, width, height);
        drawBackgroundOrbs(canvas);
        drawRippleEffects(canvas);
        drawStarField(canvas);
        drawWaveformTrail(canvas, width, height);
        drawGeometricPatterns(canvas, width, height);

        // Vignette darkening the edges
        RadialGradient vignette = new RadialGradient(
                width / 2f, height / 2f,
                Math.max(width, height) / 1.1f,
                Color.argb(0, 0, 0, 0),
                Color.argb(160, 0, 0, 0),
                Shader.TileMode.CLAMP
        );
        overlayPaint.setShader(vignette);
        canvas.drawRect(0, 0, width, height, overlayPaint);
        overlayPaint.setShader(null);
    }

    /**
     * Three small dots for bass, mid and treble at the top left. Radius is 6 × (0.6 + 0.8 ×
     * energy), so it is 3.6 px at silence, and alpha rises from 150 toward 255.
     */
    private void drawEnergyIndicators(Canvas canvas) {
        Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float indicatorRadius = 10 * 0.6f;

        indicatorPaint.setColor(Color.argb((int)(150 + smoothBassEnergy * 105), 255, 100, 50));
        canvas.drawCircle(12, 16,
                indicatorRadius * (0.6f + smoothBassEnergy * 0.8f), indicatorPaint);

        indicatorPaint.setColor(Color.argb((int)(150 + smoothMidEnergy * 105), 100, 255, 100));
        canvas.drawCircle(30, 16,
                indicatorRadius * (0.6f + smoothMidEnergy * 0.8f), indicatorPaint);

        indicatorPaint.setColor(Color.argb((int)(150 + smoothTrebleEnergy * 105), 100, 180, 255));
        canvas.drawCircle(48, 16,
                indicatorRadius * (0.6f + smoothTrebleEnergy * 0.8f), indicatorPaint);
    }

    /**
     * Tints the first 16 bar slots orange when bass is strong and the last 16 blue when treble is
     * strong, around the bar baseline.
     */
    private void drawFrequencyZones(Canvas canvas, float baseY) {
        float barWidth = (float) getWidth() / BAR_COUNT;

        if (smoothBassEnergy > 0.2f) {
            Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha stays low. Bass energy 1.0 gives an alpha of only 15.
            int alpha = (int)(smoothBassEnergy * 15);

            zonePaint.setShader(new LinearGradient(
                    0, baseY - getHeight() * 0.3f,
                    0, baseY + getHeight() * 0.15f,
                    Color.argb(alpha, 255, 100, 50),
                    Color.argb(0, 255, 100, 50),
                    Shader.TileMode.CLAMP
            ));
            canvas.drawRect(0, baseY - getHeight() * 0.4f,
                    16 * barWidth, baseY + getHeight() * 0.2f, zonePaint);
        }

        if (smoothTrebleEnergy > 0.15f) {
            Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int alpha = (int)(smoothTrebleEnergy * 12);

            zonePaint.setShader(new LinearGradient(
                    0, baseY - getHeight() * 0.3f,
                    0, baseY + getHeight() * 0.15f,
                    Color.argb(alpha, 100, 200, 255),
                    Color.argb(0, 100, 200, 255),
                    Shader.TileMode.CLAMP
            ));
            canvas.drawRect(48 * barWidth, baseY - getHeight() * 0.4f,
                    getWidth(), baseY + getHeight() * 0.2f, zonePaint);
        }
    }

    /**
     * Three concentric hexagons turning in alternating directions, plus a white circle on strong
     * beats. Skipped when the audio is quiet.
     */
    private void drawGeometricPatterns(Canvas canvas, int width, int height) {
        if (smoothIntensity < 0.15f) return;

        float centerX = width / 2f;
        float centerY = height / 2f;

        Paint patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        patternPaint.setStyle(Paint.Style.STROKE);
        patternPaint.setStrokeWidth(1);

        float maxRadius = Math.min(width, height) * 0.25f;
        float pulseRadius = maxRadius * (0.8f + smoothBassEnergy * 0.4f);

        for (int i = 0; i < 3; i++) {
            float radius = pulseRadius * (0.6f + i * 0.25f);
            // Even rings turn forward and odd rings turn backward, and each ring starts 0.5 rad
            // further round.
            float rotation = geometryRotation * (i % 2 == 0 ? 1 : -1) + i * 0.5f;

            android.graphics.Path polygon = new android.graphics.Path();
            int sides = 6;

            // Runs to j == sides so the last vertex repeats the first and the outline closes.
            for (int j = 0; j <= sides; j++) {
                float angle = (float)(j * 2 * Math.PI / sides + rotation);
                float x = centerX + (float)Math.cos(angle) * radius;
                float y = centerY + (float)Math.sin(angle) * radius;

                if (j == 0) {
                    polygon.moveTo(x, y);
                } else {
                    polygon.lineTo(x, y);
                }
            }

            // Outer rings fade. Ring 0 keeps the full alpha, ring 1 keeps 75% and ring 2 keeps
            // 50%.
            int alpha = (int)((20 + smoothIntensity * 25) * (1 - i * 0.25f));
            int color = i == 0 ? primaryColor : (i == 1 ? secondaryColor : accentColor);
            patternPaint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawPath(polygon, patternPaint);
        }

        if (beatPulse > 0.2f) {
            patternPaint.setColor(Color.argb((int)(beatPulse * 60), 255, 255, 255));
            canvas.drawCircle(centerX, centerY, pulseRadius * 0.3f * (1 + beatPulse * 0.5f), patternPaint);
        }
    }

    /**
     * Three wavy bands in the upper part of the view, each filled up to the top edge with a
     * gradient fading downward. Needs some bass or mid energy.
     */
    private void drawNebulaeEffect(Canvas canvas, int width, int height) {
        float nebulaeIntensity = smoothBassEnergy * 0.4f + smoothMidEnergy * 0.3f;
        if (nebulaeIntensity < 0.1f) return;

        for (int i = 0; i < 3; i++) {
            float waveOffset = auroraPhase + i * 0.5f;
            float baseY = height * 0.3f + (float) Math.sin(waveOffset) * height * 0.15f;

            android.graphics.Path wavePath = new android.graphics.Path();
            wavePath.moveTo(0, baseY);

            // Samples the wave every 20 px. The audio term scales the sine height by 1 +
            // smoothIntensity, so a loud frame doubles the swing.
            for (int x = 0; x <= width; x += 20) {
                float waveHeight = (float) Math.sin(x * 0.02f + waveOffset) * height * 0.08f;
                float audioInfluence = smoothIntensity * waveHeight;
                float y = baseY + waveHeight + audioInfluence;

                y += (float) Math.cos(x * 0.01f + waveOffset * 0.5f) * height * 0.05f;
                wavePath.lineTo(x, y);
            }

            // Closes the shape along the top edge so the fill covers everything above the wave
            // line.
            wavePath.lineTo(width, 0);
            wavePath.lineTo(0, 0);
            wavePath.close();

            int alpha = (int)((25 + nebulaeIntensity * 30));
            int color = i == 0 ? primaryColor : (i == 1 ? secondaryColor : accentColor);

            LinearGradient gradient = new LinearGradient(
                    0, baseY - height * 0.2f,
                    0, baseY + height * 0.1f,
                    Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)),
                    Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)),
                    Shader.TileMode.CLAMP
            );

            bgPaint.setShader(gradient);
            canvas.drawPath(wavePath, bgPaint);
        }
        bgPaint.setShader(null);
    }

    private void drawParticles(Canvas canvas) {
        for (Particle particle : particles) {
            particlePaint.setColor(Color.argb((int) (particle.alpha * 255), Color.red(particle.color),
                    Color.green(particle.color), Color.blue(particle.color)));
            canvas.drawCircle(particle.x, particle.y, particle.size, particlePaint);
        }
    }

    /**
     * Each ripple is drawn as a colored ring whose stroke thickens with bass, plus a thinner white
     * ring at 70% of its radius.
     */
    private void drawRippleEffects(Canvas canvas) {
        Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setStyle(Paint.Style.STROKE);

        for (RippleEffect ripple : rippleEffects) {
            ripplePaint.setStrokeWidth(3 + smoothBassEnergy * 4);
            ripplePaint.setColor(Color.argb((int)(ripple.alpha * 255),
                    Color.red(ripple.color), Color.green(ripple.color), Color.blue(ripple.color)));
            canvas.drawCircle(ripple.x, ripple.y, ripple.radius, ripplePaint);

            ripplePaint.setStrokeWidth(1.5f);
            ripplePaint.setColor(Color.argb((int)(ripple.alpha * 180), 255, 255, 255));
            canvas.drawCircle(ripple.x, ripple.y, ripple.radius * 0.7f, ripplePaint);
        }
    }

    /**
     * Draws one bar from (x, y) to (right, bottom). isMain selects the solid bar with glow and
     * highlights, while false draws the faint reflection at 15% opacity. index picks the bass, mid
     * or treble energy by position: the first 25% of bars, the middle 50%, or the last 25%.
     */
    private void drawSingleBar(Canvas canvas, float x, float y, float right, float bottom, int color, float barWidth, boolean isMain, int index) {
        float opacity = isMain ? 1.0f : 0.15f;
        // The bar's drawn height in pixels, taken as an absolute value because a reflection runs
        // downward from the baseline.
        float glowIntensity = Math.abs(bottom - y);

        float frequencyZone = (float) index / BAR_COUNT;
        float zoneFactor = frequencyZone < 0.25f ? smoothBassEnergy :
                (frequencyZone < 0.75f ? smoothMidEnergy : smoothTrebleEnergy);

        // The glow is added only for bars taller than 8% of the view. A second, wider halo also
        // needs the zone energy above 0.5 and a height above 15%.
        if (isMain && glowIntensity > getHeight() * 0.08f) {
            float glowAlpha = 35 + zoneFactor * 30 + beatPulse * 25;
            glowPaint.setColor(Color.argb((int)(glowAlpha * opacity),
                    Color.red(color), Color.green(color), Color.blue(color)));
            glowPaint.setStrokeWidth(barWidth + 4 + zoneFactor * 4);
            float centerX = (x + right) / 2f;
            canvas.drawLine(centerX, y, centerX, bottom, glowPaint);

            if (zoneFactor > 0.5f && glowIntensity > getHeight() * 0.15f) {
                glowPaint.setColor(Color.argb((int)(15 * opacity),
                        Color.red(color), Color.green(color), Color.blue(color)));
                glowPaint.setStrokeWidth(barWidth + 12);
                canvas.drawLine(centerX, y, centerX, bottom, glowPaint);
            }
        }

        // Stronger zone energy slightly over-saturates the bar top. For example, energy 1 gives
        // factor 1.2.
        int saturatedColor = adjustColorSaturation(color, 1.0f + zoneFactor * 0.2f);

        int colorTop = Color.argb((int)(255 * opacity),
                Color.red(saturatedColor), Color.green(saturatedColor), Color.blue(saturatedColor));
        int colorMid = Color.argb((int)(220 * opacity),
                Color.red(color), Color.green(color), Color.blue(color));
        int colorBottom = Color.argb((int)(160 * opacity),
                Color.red(color), Color.green(color), Color.blue(color));

        // Main bars run from a saturated top through the base color to a dimmer bottom.
        // Reflections fade from dim to nearly clear.
        LinearGradient barGradient = isMain ?
                new LinearGradient(0, y, 0, bottom,
                        new int[]{colorTop, colorMid, colorBottom},
                        new float[]{0f, 0.4f, 1f}, Shader.TileMode.CLAMP) :
                new LinearGradient(0, y, 0, bottom,
                        colorBottom, Color.argb((int)(30 * opacity),
                        Color.red(color), Color.green(color), Color.blue(color)),
                        Shader.TileMode.CLAMP);

        barPaint.setShader(barGradient);
        RectF barRect = new RectF(x, y, right, bottom);
        // Capped at 8 px and at half the bar width, so narrow bars get rounded ends instead of
        // oversized corners.
        float cornerRadius = Math.min(barWidth / 2, 8f);
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, barPaint);
        barPaint.setShader(null);

        if (isMain && glowIntensity > 6) {
            Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float highlightAlpha = (80 + zoneFactor * 60 + beatPulse * 40) * opacity;
            highlightPaint.setColor(Color.argb((int)highlightAlpha, 255, 255, 255));

            // The white cap is 4–7 px tall depending on zone energy, but never more than a fifth
            // of the bar height.
            float highlightHeight = Math.min(4 + zoneFactor * 3, glowIntensity * 0.2f);
            canvas.drawRoundRect(new RectF(x, y, right, y + highlightHeight),
                    cornerRadius, cornerRadius, highlightPaint);

            if (barWidth > 4 && glowIntensity > 20) {
                Paint innerGlow = new Paint(Paint.ANTI_ALIAS_FLAG);
                int innerAlpha = (int)(40 * opacity);
                innerGlow.setColor(Color.argb(innerAlpha, 255, 255, 255));
                innerGlow.setStrokeWidth(1);

                float innerX = x + barWidth * 0.25f;
                float innerTop = y + 4;
                float innerBottom = y + glowIntensity * 0.5f;
                canvas.drawLine(innerX, innerTop, innerX, innerBottom, innerGlow);
            }
        }
    }

    /**
     * Star size grows with treble. Stars brighter than 0.5 alpha also get a faint halo at 2.5×
     * their size.
     */
    private void drawStarField(Canvas canvas) {
        for (StarParticle star : starField) {
            particlePaint.setColor(Color.argb((int)(star.alpha * 255),
                    Color.red(star.color), Color.green(star.color), Color.blue(star.color)));

            float starSize = star.size * (0.8f + smoothTrebleEnergy * 0.5f);
            canvas.drawCircle(star.x, star.y, starSize, particlePaint);

            if (star.alpha > 0.5f) {
                particlePaint.setColor(Color.argb((int)(star.alpha * 80),
                        Color.red(star.color), Color.green(star.color), Color.blue(star.color)));
                canvas.drawCircle(star.x, star.y, starSize * 2.5f, particlePaint);
            }
        }
    }

    /**
     * Lays out 64 equal slots across the width. For example, a width of 1080 gives 16.875 px
     * slots, 5.9 px gaps and bars about 11 px wide before depth scaling.
     */
    private void drawVisualizerBars(Canvas canvas) {
        float canvasWidth = getWidth();

        float barWidth = canvasWidth / BAR_COUNT;
        float barGap = barWidth * (1f - BAR_WIDTH_RATIO);
        float actualBarWidth = barWidth - barGap;

        float baseY = isPipMode ? getHeight() * 0.55f : getHeight() * 0.82f;

        // On a beat, a pink radial flash centered on the baseline is drawn beneath the bars.
        if (beatPulse > 0.1f) {
            Paint flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int flashAlpha = (int)(40 * beatPulse);
            RadialGradient flashGradient = new RadialGradient(
                    getWidth() / 2f, baseY,
                    getWidth() / 2f,
                    Color.argb(flashAlpha, 255, 100, 150),
                    Color.argb(0, 255, 100, 150),
                    Shader.TileMode.CLAMP
            );
            flashPaint.setShader(flashGradient);
            canvas.drawRect(0, 0, getWidth(), getHeight(), flashPaint);
        }

        int centerLineAlpha = (int)(20 + smoothIntensity * 30);
        centerLinePaint.setColor(Color.argb(centerLineAlpha, 255, 255, 255));
        canvas.drawLine(0, baseY, getWidth(), baseY, centerLinePaint);

        drawFrequencyZones(canvas, baseY);

        for (int i = 0; i < BAR_COUNT; i++) {
            float barHeight = barHeights[i];

            float depthFactor = barDepths[i];
            float adjustedBarWidth = actualBarWidth * depthFactor;

            // A gentle ±6% travelling wave scaled by loudness, plus up to 15% from globalPulse.
            // The center bars get more of the pulse because depthFactor is larger there.
            float pulseEffect = 1f + (float) Math.sin(pulsePhase + i * 0.12f) * 0.06f * smoothIntensity;
            float globalPulseEffect = globalPulse * 0.15f * depthFactor;
            barHeight *= pulseEffect + globalPulseEffect;

            int barColor = getBarGradientColor(i);

            // Narrower edge bars are shifted right by half the width they lost, so each bar stays
            // centered in its slot.
            float x = barGap / 2f + i * barWidth + (1 - depthFactor) * actualBarWidth * 0.5f;
            float right = x + adjustedBarWidth;
            float y = baseY - barHeight;

            drawSingleBar(canvas, x, y, right, baseY, barColor, adjustedBarWidth, true, i);

            // The reflection is 15% of the bar height and grows by up to 40% with bass.
            float reflectionHeight = barHeight * 0.15f * (0.8f + smoothBassEnergy * 0.4f);
            drawSingleBar(canvas, x, baseY, right, baseY + reflectionHeight, barColor, adjustedBarWidth, false, i);
        }

        drawEnergyIndicators(canvas);
    }

    /**
     * Draws the recent loudness history as a sine-modulated line across the middle of the view.
     * The oldest entry is at the left and the newest at the right.
     */
    private void drawWaveformTrail(Canvas canvas, int width, int height) {
        if (smoothIntensity < 0.1f) return;

        Paint trailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setStrokeWidth(2);
        trailPaint.setStrokeCap(Paint.Cap.ROUND);

        android.graphics.Path wavePath = new android.graphics.Path();
        float centerY = height * 0.5f;
        float segmentWidth = (float) width / WAVEFORM_HISTORY_SIZE;

        boolean firstPoint = true;
        for (int i = 0; i < WAVEFORM_HISTORY_SIZE; i++) {
            // Starting at waveformIndex reads the ring buffer from the oldest slot forward.
            int index = (waveformIndex + i) % WAVEFORM_HISTORY_SIZE;
            float x = i * segmentWidth;
            float amplitude = waveformHistory[index] * height * 0.15f;
            float y = centerY + (float) Math.sin(i * 0.3f + wavePhase) * amplitude;

            if (firstPoint) {
                wavePath.moveTo(x, y);
                firstPoint = false;
            } else {
                wavePath.lineTo(x, y);
            }
        }

        LinearGradient trailGradient = new LinearGradient(
                0, 0, width, 0,
                Color.argb(0, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)),
                Color.argb((int)(60 + smoothIntensity * 40), Color.red(secondaryColor),
                        Color.green(secondaryColor), Color.blue(secondaryColor)),
                Shader.TileMode.CLAMP
        );

        trailPaint.setShader(trailGradient);
        canvas.drawPath(wavePath, trailPaint);
        trailPaint.setShader(null);
    }

    /**
     * Tops the orb and star lists up to their counts using random positions inside the view.
     * Skipped until the view has a size, because positions are spread over the width and height.
     * Lists emptied by reset refill on the next update.
     */
    private void ensureBackgroundElements(int width, int height) {
        if (width <= 0 || height <= 0) return;

        while (backgroundOrbs.size() < MAX_ORBS) {
            float x = random.nextFloat() * width;
            float y = random.nextFloat() * height;
            float radius = 50 + random.nextFloat() * 100;
            int color = random.nextBoolean() ? primaryColor : secondaryColor;
            backgroundOrbs.add(new BackgroundOrb(x, y, radius, color));
        }

        while (starField.size() < STAR_COUNT) {
            float x = random.nextFloat() * width;
            float y = random.nextFloat() * height;
            int color = Color.argb(200, 255, 255, 255);
            starField.add(new StarParticle(x, y, color));
        }
    }

    /**
     * Returns the gain of the first band whose upper edge is at or above the frequency. For
     * example, 5000 Hz falls in the 6000 band and gets 1.40. Anything above 16000 gets the last
     * gain, 2.00.
     */
    private float getAmplificationForFrequency(float frequency) {
        for (int i = 0; i < FREQUENCY_BANDS.length; i++) {
            if (frequency <= FREQUENCY_BANDS[i]) {
                return BAND_AMPLIFICATION[i];
            }
        }
        return BAND_AMPLIFICATION[BAND_AMPLIFICATION.length - 1];
    }

    /**
     * With album art, each bar's hue is shifted from the vibrant color by position: -25° at the
     * first bar, 0° from a quarter of the way, 20° from three quarters, and about 35° at the end.
     * Otherwise the bars blend primary to secondary over the first 30%, secondary to accent up to
     * 70%, then turn the accent hue up to 25° further. Brightness rises with the energy of the
     * bar's band.
     */
    private int getBarGradientColor(int index) {
        float fraction = (float) index / BAR_COUNT;

        if (hasAlbumArt && vibrantColor != Color.TRANSPARENT) {
            int r = Color.red(vibrantColor);
            int g = Color.green(vibrantColor);
            int b = Color.blue(vibrantColor);

            float hueShift;
            if (fraction < 0.25f) {
                hueShift = -25f + fraction * 50f;
            } else if (fraction < 0.75f) {
                hueShift = (fraction - 0.25f) * 40f;
            } else {
                hueShift = 20f + (fraction - 0.75f) * 60f;
            }

            float[] hsv = new float[3];
            Color.RGBToHSV(r, g, b, hsv);
            hsv[0] = (hsv[0] + hueShift + 360) % 360;

            float satMultiplier = fraction < 0.25f ? 1.2f : (fraction > 0.75f ? 1.15f : 1.0f);
            hsv[1] = Math.min(1f, hsv[1] * satMultiplier);

            float brightness = 0.8f + fraction * 0.25f;
            float energyBoost = fraction < 0.25f ? smoothBassEnergy :
                    (fraction > 0.75f ? smoothTrebleEnergy : smoothMidEnergy);
            brightness += energyBoost * 0.15f;
            hsv[2] = Math.min(1f, hsv[2] * brightness);

            return Color.HSVToColor(hsv);
        }

        float[] hsvStart = new float[3];
        float[] hsvMid = new float[3];
        float[] hsvEnd = new float[3];

        Color.colorToHSV(primaryColor, hsvStart);
        Color.colorToHSV(secondaryColor, hsvMid);
        Color.colorToHSV(accentColor, hsvEnd);

        float hue, saturation, value;

        if (fraction < 0.30f) {
            float t = fraction / 0.30f;
            // Shortest hue distance in [-180, 180)
            float hueDiff = (hsvMid[0] - hsvStart[0] + 540f) % 360f - 180f;
            hue = hsvStart[0] + hueDiff * t;
            saturation = hsvStart[1] + (hsvMid[1] - hsvStart[1]) * t * 0.5f;
            value = 0.85f + smoothBassEnergy * 0.15f;
        } else if (fraction < 0.70f) {
            float t = (fraction - 0.30f) / 0.40f;
            float hueDiff = (hsvEnd[0] - hsvMid[0] + 540f) % 360f - 180f;
            hue = hsvMid[0] + hueDiff * t;
            saturation = hsvMid[1] + (hsvEnd[1] - hsvMid[1]) * t;
            value = 0.80f + smoothMidEnergy * 0.15f;
        } else {
            float t = (fraction - 0.70f) / 0.30f;
            hue = hsvEnd[0] + t * 25f;
            saturation = hsvEnd[1] * (0.9f + t * 0.1f);
            value = 0.85f + smoothTrebleEnergy * 0.15f;
        }

        // The hue can leave 0..360 after the shifts above, so it is wrapped before conversion.
        hue = (hue + 360) % 360;
        saturation = Math.min(1f, saturation);
        value = Math.min(1f, value);

        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    /**
     * Bin index times sample rate divided by the number of entries in the byte array. For example,
     * bin 5 with 1024 bytes at 44100 gives 5 × 44100 / 1024 ≈ 215 Hz.
     */
    private float getFrequencyFromIndex(int binIndex, int totalBins, int sampleRate) {
        return binIndex * sampleRate / (float) totalBins;
    }

    private void init() {
        barPaint = new Paint(1);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint = new Paint(1);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f);
        borderPaint.setColor(Color.argb(60, 255, 255, 255));
        glowPaint = new Paint(1);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        albumArtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        albumArtPaint.setFilterBitmap(true);
        reflectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reflectionPaint.setStrokeCap(Paint.Cap.ROUND);
        particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerLinePaint.setColor(Color.argb(30, 255, 255, 255));
        centerLinePaint.setStrokeWidth(1f);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        albumArtMatrix = new Matrix();

        barHeights = new float[BAR_COUNT];
        barVelocities = new float[BAR_COUNT];
        targetBarHeights = new float[BAR_COUNT];

        barDepths = new float[BAR_COUNT];
        for (int i = 0; i < BAR_COUNT; i++) {
            // Distance from the middle bar as 0..1. Bar 0 gives 1, so its depth is 0.7, and bar 32
            // gives 0, so its depth is 1.0.
            float centerDistance = Math.abs(i - (BAR_COUNT / 2.0f)) / (BAR_COUNT / 2.0f);
            barDepths[i] = 1.0f - (centerDistance * 0.3f);
        }

        particles = new ArrayList<>();
        random = new Random();
        waveformHistory = new float[WAVEFORM_HISTORY_SIZE];

        initializeBackgroundElements();
    }

    /**
     * Creates the empty effect lists. The orbs and stars are filled later by
     * ensureBackgroundElements, once the view size is known.
     */
    private void initializeBackgroundElements() {
        backgroundOrbs = new ArrayList<>();
        rippleEffects = new ArrayList<>();
        starField = new ArrayList<>();

        targetPrimaryColor = primaryColor;
        targetSecondaryColor = secondaryColor;
    }

    /**
     * Blends in HSV along the shorter way round the hue circle. For example, 350° to 10° at
     * progress 0.5 gives 0°, not 180°. The result is fully opaque.
     */
    private int interpolateColor(int color1, int color2, float progress) {
        float[] hsv1 = new float[3];
        float[] hsv2 = new float[3];

        Color.colorToHSV(color1, hsv1);
        Color.colorToHSV(color2, hsv2);

        float hueDiff = hsv2[0] - hsv1[0];
        if (hueDiff > 180) hueDiff -= 360;
        if (hueDiff < -180) hueDiff += 360;

        float[] resultHSV = new float[3];
        resultHSV[0] = (hsv1[0] + hueDiff * progress + 360) % 360;
        resultHSV[1] = hsv1[1] + (hsv2[1] - hsv1[1]) * progress;
        resultHSV[2] = hsv1[2] + (hsv2[2] - hsv1[2]) * progress;

        return Color.HSVToColor(resultHSV);
    }

    /**
     * Linear RGB blend across a list of colors. For example, 8 colors at fraction 0.5 give a
     * scaled position of 3.5, so it mixes colors 3 and 4 half and half. The index cap makes
     * fraction 1 land exactly on the last color.
     */
    private int interpolateColors(int[] colors, float fraction) {
        if (colors.length == 1) return colors[0];
        float scaledFraction = fraction * (colors.length - 1);
        int index = Math.min((int)scaledFraction, colors.length - 2);
        float localFraction = scaledFraction - index;
        int color1 = colors[index];
        int color2 = colors[index + 1];
        int r = (int) (Color.red(color1) + (Color.red(color2) - Color.red(color1)) * localFraction);
        int g = (int) (Color.green(color1) + (Color.green(color2) - Color.green(color1)) * localFraction);
        int b = (int) (Color.blue(color1) + (Color.blue(color2) - Color.blue(color1)) * localFraction);
        return Color.rgb(r, g, b);
    }

    /**
     * Launches a particle from the tallest-scoring bar, scored by height relative to the maximum,
     * boosted in the bass and treble zones and jittered by a random factor of 0.5–1.5. Bars under
     * 10% of the view height never qualify, and nothing is added once 50 particles exist.
     */
    private void spawnParticle() {
        if (particles.size() >= MAX_PARTICLES) return;

        int bestBar = -1;
        float bestScore = 0;

        for (int i = 0; i < BAR_COUNT; i++) {
            float score = barHeights[i] / (getHeight() * MAX_BAR_HEIGHT_RATIO);

            float frequencyZone = (float) i / BAR_COUNT;
            if (frequencyZone < 0.25f) {
                score *= (1f + smoothBassEnergy);
            } else if (frequencyZone > 0.75f) {
                score *= (1f + smoothTrebleEnergy * 0.5f);
            }

            score *= (0.5f + random.nextFloat());

            if (score > bestScore && barHeights[i] > getHeight() * 0.1f) {
                bestScore = score;
                bestBar = i;
            }
        }

        if (bestBar >= 0) {
            float barWidth = (float) getWidth() / BAR_COUNT;
            float x = bestBar * barWidth + barWidth / 2;
            // The particle starts at the bar top measured from the 82% baseline.
            float y = getHeight() * 0.82f - barHeights[bestBar];
            int color = getBarGradientColor(bestBar);
            Particle particle = new Particle(x, y, color);

            float frequencyZone = (float) bestBar / BAR_COUNT;
            // Bass particles are larger and rise more slowly. Treble particles are smaller, spread
            // sideways faster and live 70% as long, which is 35 updates.
            if (frequencyZone < 0.25f) {
                particle.size *= 1.3f;
                particle.vy *= 0.7f;
            } else if (frequencyZone > 0.75f) {
                particle.size *= 0.7f;
                particle.vx *= 1.5f;
                particle.life *= 0.7f;
            }

            particles.add(particle);
        }
    }

    private void updateAlbumArtMatrix() {
        if (albumArt != null && getWidth() > 0 && getHeight() > 0) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // The art's longer side is fitted to 45% of the shorter view side, then the art is
            // lifted by 5% of the view height from the offset MessageBuilder.centerOffset gives.
            int maxDimension = (int) (Math.min(viewWidth, viewHeight) * ALBUM_ART_SIZE_RATIO);
            int albumArtWidth = albumArt.getWidth();
            int albumArtHeight = albumArt.getHeight();
            float scale = (float) maxDimension / Math.max(albumArtWidth, albumArtHeight);
            float translateX = MessageBuilder.centerOffset(albumArtWidth, scale, viewWidth, 2.0f);
            float translateY = MessageBuilder.centerOffset(albumArtHeight, scale, viewHeight, 2.0f) - (((float) getHeight()) * 0.05f);
            albumArtMatrix.reset();
            albumArtMatrix.setScale(scale, scale);
            albumArtMatrix.postTranslate(translateX, translateY);
        }
    }

    private void updateBackgroundElements() {
        int width = getWidth();
        int height = getHeight();

        // Nothing can be placed or wrapped before layout gives the view a size.
        if (width <= 0 || height <= 0) return;

        ensureBackgroundElements(width, height);

        for (BackgroundOrb orb : backgroundOrbs) {
            orb.update(smoothBassEnergy, width, height);
        }

        // Walks backward so removing a finished ripple does not skip the one after it.
        for (int i = rippleEffects.size() - 1; i >= 0; i--) {
            RippleEffect ripple = rippleEffects.get(i);
            ripple.update();
            if (ripple.isDead()) {
                rippleEffects.remove(i);
            }
        }

        // At most one ripple is added per frame while beatPulse is above 0.5, which is roughly the
        // first four frames after a strong beat, and never more than five at once.
        if (beatPulse > 0.5f && rippleEffects.size() < MAX_RIPPLES) {
            float rippleCenterX = width / 2f + (random.nextFloat() - 0.5f) * width * 0.3f;
            float rippleCenterY = height / 2f + (random.nextFloat() - 0.5f) * height * 0.3f;
            float maxRadius = Math.max(width, height) * 0.8f;
            rippleEffects.add(new RippleEffect(rippleCenterX, rippleCenterY, maxRadius, primaryColor));
        }

        for (StarParticle star : starField) {
            star.update(smoothIntensity);
        }
    }

    private void updateDynamicColors() {
        // Decays each accumulator, then adds a share of the current smoothed band energy. For
        // example, from 0 with bass 0.5, one call gives 0.06.
        moodBassAccum = moodBassAccum * MOOD_DECAY + smoothBassEnergy * MOOD_GAIN;
        moodMidAccum = moodMidAccum * MOOD_DECAY + smoothMidEnergy * MOOD_GAIN;
        moodTrebleAccum = moodTrebleAccum * MOOD_DECAY + smoothTrebleEnergy * MOOD_GAIN;

        // The 0.001 keeps the division defined when all three accumulators are zero.
        float totalMood = moodBassAccum + moodMidAccum + moodTrebleAccum + 0.001f;
        float bassRatio = moodBassAccum / totalMood;
        float midRatio = moodMidAccum / totalMood;
        float trebleRatio = moodTrebleAccum / totalMood;

        // Hue weighted by the share of each band in the accumulated mood
        float hue = 350f * bassRatio + 275f * midRatio + 200f * trebleRatio;
        hue += (float) Math.sin(nebulaePhase * 0.3f) * 15f;
        hue = ((hue % 360f) + 360f) % 360f;

        float sat = 0.65f + 0.3f * Math.min(1f, smoothIntensity * 1.5f);
        float val = 0.75f + 0.2f * Math.min(1f, smoothIntensity * 1.5f);
        float[] hsv = new float[]{hue, sat, val};

        targetPrimaryColor = Color.HSVToColor(hsv);

        // Secondary and accent sit 65–90° and 130–150° further round the wheel from the primary,
        // so the three colors stay apart.
        hsv[0] = (hue + 65f + trebleRatio * 25f) % 360f;
        hsv[1] = 0.6f + 0.25f * Math.min(1f, smoothIntensity * 1.5f);
        hsv[2] = 0.8f + 0.15f * Math.min(1f, smoothIntensity * 1.5f);
        targetSecondaryColor = Color.HSVToColor(hsv);

        hsv[0] = (hue + 130f + bassRatio * 20f) % 360f;
        hsv[1] = 0.55f + 0.3f * Math.min(1f, smoothIntensity * 1.5f);
        hsv[2] = 0.85f + 0.1f * Math.min(1f, smoothIntensity * 1.5f);
        targetAccentColor = Color.HSVToColor(hsv);

        // Restarts the ease in updateVisualizer toward the new targets.
        colorTransitionProgress = 0f;
    }

    private void updateParticles() {
        // Iterates backward so removals by index do not skip elements.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = particles.get(i);
            particle.update();
            if (particle.isDead()) {
                particles.remove(i);
            }
        }
    }

    /**
     * Recycles both bitmaps and returns to the generated background with the default colors.
     * Bitmaps passed to setAlbumArt must not be used by the caller after this.
     */
    public void clearAlbumArt() {
        if (albumArt != null && !albumArt.isRecycled()) {
            albumArt.recycle();
        }
        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            blurredBackground.recycle();
        }
        albumArt = null;
        blurredBackground = null;
        hasAlbumArt = false;
        dominantColor = Color.parseColor("#1a1a2e");
        vibrantColor = Color.parseColor("#6366f1");
        invalidate();
    }

    /**
     * Frees the bitmaps and empties the effect lists when the view leaves the window. The orb and
     * star lists refill on the next update once the view has a size.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (albumArt != null && !albumArt.isRecycled()) {
            albumArt.recycle();
            albumArt = null;
        }
        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            blurredBackground.recycle();
            blurredBackground = null;
        }
        particles.clear();
        if (backgroundOrbs != null) backgroundOrbs.clear();
        if (rippleEffects != null) rippleEffects.clear();
        if (starField != null) starField.clear();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything up to canvas.restore is clipped to a rounded rectangle with a 16 px radius.
        android.graphics.Path clipPath = new android.graphics.Path();
        RectF rectF = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        clipPath.addRoundRect(rectF, CORNER_RADIUS, CORNER_RADIUS, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);

        if (hasAlbumArt) {
            drawAlbumArtBackground(canvas);
        } else {
            drawDefaultBackground(canvas);
        }

        // Slightly darken the background under the bars
        overlayPaint.setColor(Color.argb(40, 0, 0, 0));
        canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), overlayPaint);
        drawVisualizerBars(canvas);
        drawParticles(canvas);
        canvas.restore();
        // Drawn after restore so the outline is not trimmed by the rounded clip.
        drawBorder(canvas, rectF);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Creates the orbs and stars once a real size is known and re-centers the album art for
        // the new dimensions.
        ensureBackgroundElements(w, h);
        if (hasAlbumArt) {
            updateAlbumArtMatrix();
        }
    }

    /**
     * Returns the bars to a 4 px resting height and zeroes all energies, beat state, phases and
     * mood. It empties the effect lists and clears the album art, which also recycles its bitmaps.
     */
    public void reset() {
        for (int i = 0; i < BAR_COUNT; i++) {
            barHeights[i] = 4f;
            barVelocities[i] = 0f;
            targetBarHeights[i] = 4f;
        }
        fftData = null;
        currentIntensity = 0f;
        smoothIntensity = 0f;
        pulsePhase = 0f;
        wavePhase = 0f;
        particles.clear();
        bassEnergy = midEnergy = trebleEnergy = 0f;
        smoothBassEnergy = smoothMidEnergy = smoothTrebleEnergy = 0f;
        beatThreshold = lastBeatEnergy = 0f;
        lastBeatTime = 0;
        beatPulse = 0f;
        globalPulse = 0f;
        nebulaePhase = auroraPhase = geometryRotation = 0f;
        colorHueOffset = 0f;
        colorTransitionProgress = 0f;
        waveformIndex = 0;

        moodBassAccum = 0f;
        moodMidAccum = 0f;
        moodTrebleAccum = 0f;

        if (waveformHistory != null) {
            for (int i = 0; i < WAVEFORM_HISTORY_SIZE; i++) {
                waveformHistory[i] = 0f;
            }
        }

        if (backgroundOrbs != null) backgroundOrbs.clear();
        if (rippleEffects != null) rippleEffects.clear();
        if (starField != null) starField.clear();

        // Counting the palette timer from now delays the next retarget by 1.2 s after a reset.
        lastIntensityChange = System.currentTimeMillis();
        clearAlbumArt();
        invalidate();
    }

    public void setAlbumArt(Bitmap albumArt, Bitmap blurredBackground, int dominantColor, int vibrantColor) {
        // The old bitmap is recycled only when it is a different object, so passing the same
        // bitmap again keeps it usable.
        if (this.albumArt != null && this.albumArt != albumArt && !this.albumArt.isRecycled()) {
            this.albumArt.recycle();
        }
        if (this.blurredBackground != null && this.blurredBackground != blurredBackground && !this.blurredBackground.isRecycled()) {
            this.blurredBackground.recycle();
        }
        this.albumArt = albumArt;
        this.blurredBackground = blurredBackground;
        this.dominantColor = dominantColor;
        this.vibrantColor = vibrantColor;
        // Passing null art switches to the generated background, even if a blurred bitmap is
        // given.
        this.hasAlbumArt = albumArt != null;
        if (hasAlbumArt && getWidth() > 0 && getHeight() > 0) {
            updateAlbumArtMatrix();
        }
        invalidate();
    }

    public void setPipMode(boolean pipMode) {
        this.isPipMode = pipMode;
        invalidate();
    }

    /**
     * Advances one animation frame from an FFT byte array laid out as real and imaginary pairs. A
     * null or empty array lets the bars and energies decay toward rest. Every call ends by
     * updating the effects and invalidating, so the animation runs only as fast as this is called.
     */
    public void updateVisualizer(byte[] fftData) {
        this.fftData = fftData;
        pulsePhase += PULSE_SPEED;
        if (pulsePhase > Math.PI * 2) pulsePhase -= Math.PI * 2;
        wavePhase += WAVE_SPEED;
        if (wavePhase > Math.PI * 2) wavePhase -= Math.PI * 2;
        // Beat pulses decay on every call, with or without data, so a flash fades even if the
        // audio stops.
        beatPulse *= 0.85f;
        globalPulse *= 0.90f;

        if (fftData != null && fftData.length > 0) {
            int fftBins = fftData.length;
            float bassSum = 0, midSum = 0, trebleSum = 0;
            int bassCount = 0, midCount = 0, trebleCount = 0;

            // Starts at byte 2 and reads bytes in real and imaginary pairs. Each pair's magnitude
            // goes to bass below 250 Hz, mid below 4000 Hz, or treble below 16000 Hz. Bins at or
            // above 16000 Hz are ignored.
            for (int end = 2; end < fftData.length - 1; end += 2) {
                float real = fftData[end];
                float imag = fftData[end + 1];
                float magnitude = (float) Math.sqrt(real * real + imag * imag);
                float frequency = getFrequencyFromIndex(end / 2, fftBins, 44100);

                if (frequency < 250) {
                    bassSum += magnitude;
                    bassCount++;
                } else if (frequency < 4000) {
                    midSum += magnitude;
                    midCount++;
                } else if (frequency < 16000) {
                    trebleSum += magnitude;
                    trebleCount++;
                }
            }

            // The count guards keep a band empty rather than dividing by zero when an array is too
            // short to reach it.
            bassEnergy = bassCount > 0 ? bassSum / bassCount / 128f : 0f;
            midEnergy = midCount > 0 ? midSum / midCount / 128f : 0f;
            trebleEnergy = trebleCount > 0 ? trebleSum / trebleCount / 128f : 0f;

            smoothBassEnergy = smoothBassEnergy + 0.25f * (bassEnergy - smoothBassEnergy);
            smoothMidEnergy = smoothMidEnergy + 0.18f * (midEnergy - smoothMidEnergy);
            smoothTrebleEnergy = smoothTrebleEnergy + 0.12f * (trebleEnergy - smoothTrebleEnergy);

            long currentTime = System.currentTimeMillis();
            // Beat energy leans on bass. A beat needs this value to be 40% above the running
            // threshold and 20% above the last frame, and more than 120 ms must have passed since
            // the previous beat.
            float currentBeatEnergy = bassEnergy * 1.5f + midEnergy * 0.3f;
            beatThreshold = beatThreshold * 0.95f + currentBeatEnergy * 0.05f;

            if (currentBeatEnergy > beatThreshold * 1.4f &&
                    currentBeatEnergy > lastBeatEnergy * 1.2f &&
                    currentTime - lastBeatTime > BEAT_COOLDOWN) {
                // Example: beat energy 0.5 gives a pulse of 0.75. Anything from about 0.67 upward
                // gives the full 1.0.
                beatPulse = Math.min(1.0f, currentBeatEnergy * 1.5f);
                globalPulse = beatPulse;
                lastBeatTime = currentTime;

                // A beat tries to launch five particles. Fewer appear if the 50-particle limit is
                // reached or no bar is tall enough.
                for (int i = 0; i < 5; i++) {
                    spawnParticle();
                }
            }
            lastBeatEnergy = currentBeatEnergy;

            currentIntensity = smoothBassEnergy * 0.4f + smoothMidEnergy * 0.35f + smoothTrebleEnergy * 0.25f;
            smoothIntensity = smoothIntensity + 0.15f * (currentIntensity - smoothIntensity);

            // The palette is retargeted at most once every 1.2 s, so colors shift slowly instead
            // of flickering with each frame.
            if (currentTime - lastIntensityChange > 1200) {
                updateDynamicColors();
                lastIntensityChange = currentTime;
            }

            waveformHistory[waveformIndex] = smoothIntensity;
            waveformIndex = (waveformIndex + 1) % WAVEFORM_HISTORY_SIZE;

            for (int i = 0; i < BAR_COUNT; i++) {
                float frequencyRatio = (float) i / BAR_COUNT;
                // Raising the position to the power 1.5 gives the low frequencies more bars. For
                // example, bar 32 maps to 0.354, so with 1024 bytes it reads bin 90 at byte 180,
                // about 3876 Hz. Bar 0 is clamped to byte 2.
                float logFrequencyRatio = (float) Math.pow(frequencyRatio, 1.5);
                // The clamp keeps the index between 2 and length - 2, so the skipped first pair is
                // never read and index + 1 stays inside the array.
                int fftIndex = Math.max(2, Math.min((int) (logFrequencyRatio * (fftData.length / 4)) * 2, fftData.length - 2));

                float magnitude = 0f;
                if (fftIndex >= 0 && fftIndex < fftData.length - 1) {
                    float real = fftData[fftIndex];
                    float imag = fftData[fftIndex + 1];
                    magnitude = (float) Math.sqrt(real * real + imag * imag);

                    float smoothMag = 0f;
                    int smoothSamples = 0;
                    // Blends in the neighboring pairs where they exist, giving 55% weight to the
                    // bin itself and 45% to the average of its neighbors, which smooths spikes
                    // from a single bin.
                    if (fftIndex >= 4) {
                        float prevReal = fftData[fftIndex - 2];
                        float prevImag = fftData[fftIndex - 1];
                        smoothMag += (float) Math.sqrt(prevReal * prevReal + prevImag * prevImag);
                        smoothSamples++;
                    }
                    if (fftIndex + 3 < fftData.length) {
                        float nextReal = fftData[fftIndex + 2];
                        float nextImag = fftData[fftIndex + 3];
                        smoothMag += (float) Math.sqrt(nextReal * nextReal + nextImag * nextImag);
                        smoothSamples++;
                    }

                    if (smoothSamples > 0) {
                        magnitude = magnitude * 0.55f + (smoothMag / smoothSamples) * 0.45f;
                    }
                }

                float frequency = getFrequencyFromIndex(fftIndex / 2, fftBins, 44100);
                float baseAmplification = getAmplificationForFrequency(frequency);

                float depthSensitivity = barDepths[i];

                float frequencyMultiplier;
                if (frequency < 250) {
                    frequencyMultiplier = 1.5f + smoothBassEnergy * 0.8f;
                } else if (frequency < 1000) {
                    frequencyMultiplier = 1.2f + smoothMidEnergy * 0.5f;
                } else if (frequency < 4000) {
                    frequencyMultiplier = 1.05f + smoothMidEnergy * 0.2f;
                } else {
                    frequencyMultiplier = 1.0f + smoothTrebleEnergy * 0.6f;
                }

                float positionWaveInfluence = (float) Math.sin(i * 0.15f + wavePhase) * smoothIntensity * 0.06f;

                // Example for bar 32 with magnitude 50 at about 3876 Hz and no energy yet: 0.5 ×
                // 1.40 × 1.05 × 1.0 = 0.735. That value is capped at 1.4 before the wave term is
                // added and floored at 0.
                float normalizedHeight = Math.max(0f, Math.min(1.4f,
                        (magnitude / 100f) * baseAmplification * frequencyMultiplier * depthSensitivity) + positionWaveInfluence);

                float heightRange = getHeight() * MAX_BAR_HEIGHT_RATIO;
                // The 0.65 power lifts quiet bars. 0.735 becomes about 0.819, which is 557 px when
                // the view is 1000 px tall (range 680).
                float curvedHeight = (float) Math.pow(normalizedHeight, 0.65) * heightRange;

                // Beats lift bars below 500 Hz by up to 25% and the other bars by up to 10%.
                float beatScale = frequency < 500 ? (1f + beatPulse * 0.25f) : (1f + beatPulse * 0.1f);
                targetBarHeights[i] = curvedHeight * beatScale;
            }

            for (int i = 0; i < BAR_COUNT; i++) {
                float heightDiff = targetBarHeights[i] - barHeights[i];
                float spring;
                float dampening;

                // Rising bars use a stiffer spring with less carry-over than falling ones, so bars
                // jump up fast and settle down more slowly. For example, bar 0 from rest toward
                // 100 px moves 100 × 0.5 × 0.55 = 27.5 px in the first frame.
                if (heightDiff > 0) {
                    spring = 0.5f + (i / (float)BAR_COUNT) * 0.15f;
                    dampening = 0.55f;
                } else {
                    spring = 0.25f + (i / (float)BAR_COUNT) * 0.2f;
                    dampening = 0.7f - (i / (float)BAR_COUNT) * 0.05f;
                }

                barVelocities[i] += heightDiff * spring;
                barVelocities[i] *= dampening;
                barHeights[i] += barVelocities[i];
                // Keeps a bar between 2 px and 110% of the normal maximum height, so overshoot
                // stays bounded.
                barHeights[i] = Math.max(2f, Math.min(getHeight() * MAX_BAR_HEIGHT_RATIO * 1.1f, barHeights[i]));
            }

            // Above intensity 0.4, a particle may spawn on any frame, with probability 0.4 ×
            // intensity. For example, intensity 0.5 gives a 20% chance.
            if (smoothIntensity > 0.4f && random.nextFloat() < smoothIntensity * 0.4f) {
                spawnParticle();
            }
        } else {
            for (int i = 0; i < BAR_COUNT; i++) {
                targetBarHeights[i] = 4f;
                barVelocities[i] *= 0.85f;
                barHeights[i] += barVelocities[i];
                // Without data, bars shrink by 8% per frame toward a 4 px floor, and smoothed
                // energies fall by 10% per frame.
                barHeights[i] = Math.max(4f, barHeights[i] * 0.92f);
            }

            smoothBassEnergy *= 0.9f;
            smoothMidEnergy *= 0.9f;
            smoothTrebleEnergy *= 0.9f;
        }

        updateParticles();

        updateBackgroundElements();

        // Background phases advance faster when the music is louder or a beat is active. They keep
        // growing and are only fed to sin and cos.
        nebulaePhase += 0.008f + smoothIntensity * 0.01f;
        auroraPhase += 0.012f + smoothMidEnergy * 0.015f;
        geometryRotation += 0.005f + beatPulse * 0.1f;

        float colorSpeed = 0.02f + smoothIntensity * 0.03f;
        // Each frame moves the colors a colorSpeed fraction of their remaining gap and adds the
        // same amount to progress until it reaches 1. At the slowest speed, 0.02, that takes 50
        // frames and covers about 64% of the gap.
        if (colorTransitionProgress < 1f) {
            colorTransitionProgress += colorSpeed;
            primaryColor = interpolateColor(primaryColor, targetPrimaryColor, colorSpeed);
            secondaryColor = interpolateColor(secondaryColor, targetSecondaryColor, colorSpeed);
            accentColor = interpolateColor(accentColor, targetAccentColor, colorSpeed);
        }

        colorHueOffset += smoothIntensity * 0.5f;
        if (colorHueOffset > 360f) colorHueOffset -= 360f;

        invalidate();
    }
}
