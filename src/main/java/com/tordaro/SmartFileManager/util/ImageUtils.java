/*
 * Builds small file-type thumbnails and shrinks oversized bitmaps. createTextImageDrawable scales
 * a drawable resource to 50x50, draws an upper-case extension label over it, and caches the bitmap
 * per label and text size in a shared concurrent map. Any exception on the way yields a grey
 * placeholder marked ERR instead. resizeBitmap returns its input unless it exceeds the given
 * screen bounds, then scales it by one uniform factor.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tordaro.SmartFileManager.R;

import java.util.concurrent.ConcurrentHashMap;

public final class ImageUtils {

    private static final String LOG_TAG1 = "ImageUtils";
    private static final String LOG_TAG2 = "FM";

    // 썸네일 메모리 캐시
    private static final ConcurrentHashMap<String, Bitmap> sTextBitmapCache = new ConcurrentHashMap<>();

    /**
     * 기본 placeholder 썸네일 생성 (에러 결과 대체용)
     */
    private static Drawable createPlaceholderDrawable(Context context) {
        Bitmap bitmap;
        try {
            // A 50x50 ARGB_8888 bitmap matches the text thumbnails; if allocation fails, a plain
            // grey drawable is returned instead.
            bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "createPlaceholderDrawable() - Bitmap OOM");
            // OOM 시 간단한 ColorDrawable 사용
            return new ColorDrawable(Color.LTGRAY);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(20);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // With centre alignment, x=25 is the horizontal midpoint of the 50-pixel bitmap, and y=30
        // is the baseline.
        canvas.drawText("ERR", 25, 30, textPaint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * 확장자 텍스트 썸네일 생성 (메모리 캐시 적용)
     */
    public static Drawable createTextImageDrawable(Context context, String text, int textSize) {
        try {
            // 입력 검증
            if (text == null || text.isEmpty()) {
                // Thrown inside the try, so it is caught below and becomes the placeholder instead
                // of reaching the caller.
                throw new IllegalArgumentException("텍스트가 null이거나 비어 있습니다.");
            }

            // 1. 확장자 형식 처리 ("."으로 시작 처리 부분)
            String baseText = formatExtension(text);

            // 2. 캐시 키 (텍스트 + 크기)
            String cacheKey = baseText + "|" + textSize;

            // 3. 캐시 히트 여부 확인
            Bitmap cached = sTextBitmapCache.get(cacheKey);
            // The key pairs formatted text with size, so ".pdf" and "pdf" at size 14 both map to
            // "PDF|14". A recycled cached bitmap counts as a miss and is rebuilt.
            if (cached != null && !cached.isRecycled()) {
                return new BitmapDrawable(context.getResources(), cached);
            }

            // 4. 캐시 미스 -> 썸네일 생성
            Bitmap resourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.file01_48);
            if (resourceBitmap == null) {
                throw new RuntimeException("배경 이미지를 로드할 수 없습니다.");
            }

            Bitmap scaled;
            // 안전한 배경 이미지 스케일링 처리
            try {
                // Scaled without filtering; on failure the decoded bitmap is freed before
                // rethrowing, and the outer handler returns the placeholder.
                scaled = Bitmap.createScaledBitmap(resourceBitmap, 50, 50, false);
            } catch (IllegalArgumentException e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "createTextImageDrawable() - 배경 이미지 스케일링 실패: " + e.getMessage());
                resourceBitmap.recycle();
                throw new RuntimeException("배경 이미지 스케일링 실패: " + e.getMessage(), e);
            }

            // createScaledBitmap may return its input when the size already matches, so the source
            // is recycled only if a new bitmap was made.
            if (scaled != resourceBitmap) {
                resourceBitmap.recycle();
            }

            // 안전한 비트맵 생성 처리
            Bitmap bitmap;
            try {
                // On OOM the scaled background is freed, and the placeholder it falls back to may
                // itself be a ColorDrawable.
                bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "createTextImageDrawable() - Bitmap OOM");
                scaled.recycle();
                return createPlaceholderDrawable(context);
            }

            if (bitmap == null) {
                Logger.e(LOG_TAG1, LOG_TAG2, "createTextImageDrawable() - 비트맵을 생성할 수 없습니다.");
                throw new RuntimeException("비트맵을 생성할 수 없습니다.");
            }

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(scaled, 0, 0, null);

            Paint textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#121212"));
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setTextAlign(Paint.Align.CENTER);

            Rect bounds = new Rect();
            textPaint.getTextBounds(baseText, 0, baseText.length(), bounds);

            float x = 23.0f;
            // The baseline sits the text's height around y=24. Example: bounds top -10, bottom 0
            // give y = 5 + 24 - 0 = 29.
            float y = bounds.height() / 2.0f + 24.0f - bounds.bottom / 2.0f;

            // 해당하는 문자열을 이미지의 가운데에 작성
            canvas.drawText(baseText, x, y, textPaint);

            // 5. 캐시에 저장
            sTextBitmapCache.putIfAbsent(cacheKey, bitmap);

            // If another thread cached this key first, putIfAbsent keeps that bitmap and this one
            // is returned uncached.
            return new BitmapDrawable(context.getResources(), bitmap);

        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "createTextImageDrawable() - IllegalArgumentException 발생: " + e.getMessage());
            return createPlaceholderDrawable(context);
        } catch (RuntimeException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "createTextImageDrawable() - RuntimeException 발생: " + e.getMessage());
            return createPlaceholderDrawable(context);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "createTextImageDrawable() - Exception 발생: " + e.getMessage());
            return createPlaceholderDrawable(context);
        }
    }

    /**
     * Strips one leading dot and upper-cases, so ".jpg" becomes "JPG" and "tar.gz" becomes
     * "TAR.GZ".
     */
    private static String formatExtension(String extension) {
        String baseText = extension;
        if (extension.startsWith(".")) {
            baseText = extension.substring(1);
        }
        return baseText.toUpperCase();
    }

    public static Bitmap resizeBitmap(Bitmap originalBitmap, int screenWidth, int screenHeight) {
        Logger.d(LOG_TAG1, LOG_TAG2, "resizeBitmap()");

        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        boolean bBigImage = false;
        // A bitmap counts as big when either side exceeds the screen; zero or negative sizes are
        // returned unchanged.
        if ((w > 0) && (h > 0)) {
            if ((screenWidth < w) || (screenHeight < h)) {
                bBigImage = true;
            }
        }

        // 화면보다 크지 않으면 원본 그대로 사용
        if (!bBigImage) {
            return originalBitmap;
        }

        float scale;
        // Portrait example: 1000x2000 on 720x1280 gives scale 0.64 from height, and width 640
        // fits. Landscape and square images scale by width alone.
        if (w < h)
        {
            // Portrait
            // 세로 길이를 기준으로 비율 계산
            scale = (float)screenHeight / h;
            // ui의 가로길이가 그 정도로 스케일된 가로길이보다 작다면 가로길이를 기준으로 비율 계산
            if ((float)screenWidth < (w * scale)) {
                scale = (float)screenWidth / w;
            }
        }
        else {
            // Landscape
            scale = (float)screenWidth / w;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap resultBitmap = null;
        try {
            // On OOM the input itself is returned, so callers may get either the original or a new
            // bitmap.
            resultBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, w, h, matrix, true);
        } catch (OutOfMemoryError e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "resizeImage Bitmap OOM: " + w + "x" + h);
            return originalBitmap;
        }

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, null);

        return resultBitmap;
    }
}
