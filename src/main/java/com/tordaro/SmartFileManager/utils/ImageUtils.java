/*
 * Builds small 50x50 pixel drawables and scales bitmaps. createTextImageDrawable paints an
 * upper-cased file extension over a scaled resource bitmap and, on any exception, falls back to
 * createPlaceholderDrawable, so callers get a Drawable instead of an exception. resizeBitmap
 * separately shrinks a bitmap by one uniform ratio that keeps its aspect.
 */
package com.tordaro.SmartFileManager.utils;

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
import android.graphics.drawable.Drawable;

import com.tordaro.SmartFileManager.R;

public final class ImageUtils {
    private static final String LOG_TAG1 = "ImageUtils";  // setting Log tag for logging

    private static final String LOG_TAG2 = "FM";  // setting Log tag for logging


    /**
     * 에러 발생 시 빨간색 "ERR" 텍스트를 반환하는 메소드
     *
     *
     * @param context Context 객체
     *
     * @return 텍스트 이미지가 포함된 Drawable 객체
     */
    private static Drawable createPlaceholderDrawable(Context context) {
        // The fallback uses the same fixed 50x50 size as createTextImageDrawable, so both paths
        // yield the same pixel dimensions.
        Bitmap placeholderBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placeholderBitmap);
        canvas.drawColor(Color.LTGRAY);  // 배경색

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(20);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);


        // With CENTER alignment x=25 is the horizontal middle, and y=30 is the text baseline, not
        // its top, which puts the 20px glyphs roughly in the vertical middle.
        canvas.drawText("ERR", 25, 30, paint);  // 50x50 중앙 정렬
        return new BitmapDrawable(context.getResources(), placeholderBitmap);
    }  // createPlaceholderDrawable


    public static Drawable createTextImageDrawable(Context context, String text, int textSize) {
        try {

            // null 또는 빈 문자열 방지
            if (text == null || text.isEmpty()) {
                // Thrown inside the outer try, so the first catch below handles it and the call
                // ends with the placeholder, not an exception.
                throw new IllegalArgumentException("텍스트가 null이거나 비어 있습니다.");
            }  // if

            String formattedText = formatExtension(text);

            // 배경 이미지 로드 및 검증
            Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.file01_48);
            if (backgroundBitmap == null) {
                throw new RuntimeException("배경 이미지를 로드할 수 없습니다.");
            }  // if

            // 비트맵 크기 조정 예외 처리
            try {
                // Scales to 50x50 whatever the resource's own size or aspect; filter false means
                // nearest-neighbour sampling.
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, 50, 50, false);
            } catch (IllegalArgumentException e) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "createTextImageDrawable() - 배경 이미지 스케일링 실패: " + e.getMessage());
                throw new RuntimeException("배경 이미지 스케일링 실패: " + e.getMessage(), e);
            }  // try ~ catch


            // 결과 비트맵 생성
            Bitmap resultImage = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            if (resultImage == null) {
                Logger.e(LOG_TAG1, LOG_TAG2,
                        "createTextImageDrawable() - 비트맵을 생성할 수 없습니다.");
                throw new RuntimeException("비트맵을 생성할 수 없습니다.");
            }  // if

            Canvas canvas = new Canvas(resultImage);

            // 배경 그리기
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);


            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#121212"));
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)); // Bold 설정
            paint.setTextAlign(Paint.Align.CENTER);

            Rect bounds = new Rect();
            paint.getTextBounds(formattedText, 0, formattedText.length(), bounds);


            // x=23 is the label's horizontal centre under CENTER alignment, and y is its baseline,
            // where bounds.top is negative and bounds.bottom is the descent below the baseline:
            // for top -14 and bottom 3 the height is 17, so y = 24 + 8.5 - 1.5 = 31.
            canvas.drawText(
                    formattedText,
                    23,
                    24 + (bounds.height() / 2f) - (bounds.bottom / 2f),
                    paint
            );


            return new BitmapDrawable(context.getResources(), resultImage);
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "createTextImageDrawable() - IllegalArgumentException 발생: " + e.getMessage());
        } catch (RuntimeException e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "createTextImageDrawable() - RuntimeException 발생: " + e.getMessage());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2,
                    "createTextImageDrawable() - Exception 발생: " + e.getMessage());
        }  // try ~ catch

        return createPlaceholderDrawable(context);
    }  // createTextImageDrawable


    // 확장자 포맷 수정
    private static String formatExtension(String extension) {
        // Strips only one leading dot and upper-cases the rest: ".pdf" gives "PDF", "..txt" gives
        // ".TXT", and "zip" stays "ZIP".
        String formattedExtension = extension;

        if (formattedExtension.startsWith(".")) {
            formattedExtension = formattedExtension.substring(1);
        }  // if

        return formattedExtension.toUpperCase();
    }  // formatExtension


    // bitmap resizing function
    public static Bitmap resizeBitmap(Bitmap source, int maxWidth, int maxHeight) {
        Logger.d(LOG_TAG1, LOG_TAG2, "resizeBitmap()");

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        if (sourceWidth > 0 && sourceHeight > 0 && maxWidth < sourceWidth || maxHeight < sourceHeight) {    // bitmap resize only if the original image size is greater than the maximum image size
            float ratio;
            // Tall images are fitted to maxHeight first and then to maxWidth if still too wide:
            // 400x800 into 200x200 gives 0.25, so 100x200. Wide or square images use maxWidth
            // alone: 800x400 gives 0.25, so 200x100.
            if (sourceWidth < sourceHeight) {
                ratio = (float) maxHeight / sourceHeight;
                if (maxWidth < sourceWidth * ratio) {
                    ratio = (float) maxWidth / sourceWidth;
                }  // if
            } else {
                ratio = (float) maxWidth / sourceWidth;
            }  // if ~ else

            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);    // set image matrix to ratio
            Bitmap resizedBitmap = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);  // resize bitmap
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.drawBitmap(resizedBitmap, 0, 0, null);

            return resizedBitmap;
        }  // if

        // Returned as the same object, not a copy, when no resize is done.
        return source;

    }  // resizeBitmap

}  // ImageUtils class
