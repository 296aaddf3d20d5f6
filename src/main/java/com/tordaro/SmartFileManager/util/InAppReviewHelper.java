/*
 * Tracks how often and how long the app has been used, and decides whether to ask the user for a
 * store rating. Launch counts, timestamps and prompt counters are kept in the default
 * SharedPreferences under the public keys below, and resetAllRecords clears all of them. The
 * automatic path runs tryShowInAppReview, then showPrePromptAndReview, then shouldShowInAppReview;
 * that check returns false, so no dialog is built on that path. When the custom pre-prompt dialog
 * is shown, its three buttons route to the store rating link, a remind-later record or a declined
 * flag. onRateButtonClicked skips all gating and opens the rating link directly.
 */
package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.tordaro.SmartFileManager.R;

public class InAppReviewHelper {

    /**
     * In-App Review 로그 전용 태그 (필터링용)
     */
    private static final String LOG_TAG1 = "InAppReviewHelper";
    /**
     * Every log call passes both tags, so output can be filtered by either one.
     */
    private static final String LOG_TAG2 = "FM";

    // ==================== 테스트용 상수 ====================
    private static final boolean TEST_MODE = false;
    /**
     * Sixty thousand milliseconds, so in test mode a "day" in every day-based calculation lasts
     * one minute.
     */
    private static final long TEST_ONE_DAY_MILLIS = 1000 * 60;

    // 테스트용 조건값
    private static final int TEST_MIN_LAUNCH_COUNT = 1;
    private static final int TEST_MIN_DAYS_SINCE_INSTALL = 0;
    private static final int TEST_DAYS_AFTER_RATE_CLICK = 0;
    private static final int TEST_DAYS_AFTER_REVIEW_SHOWN = 0;
    private static final int TEST_DAYS_AFTER_REMIND_LATER = 0;

    // 테스트용 반복 제한 상수
    private static final int TEST_MAX_TOTAL_PROMPTS = 9999;
    private static final int TEST_MAX_REMIND_LATER_COUNT = 9999;

    // ==================== 운영용 상수 ====================
    private static final long PROD_ONE_DAY_MILLIS = 1000L * 60 * 60 * 24;

    /**
     * A user becomes eligible only after at least five recorded launches.
     */
    private static final int PROD_MIN_LAUNCH_COUNT = 5;
    private static final int PROD_MIN_DAYS_SINCE_INSTALL = 5;
    /**
     * Waiting periods in days; each is multiplied by ONE_DAY_MILLIS, so 180 days is 180 ×
     * 86,400,000 ms.
     */
    private static final int PROD_DAYS_AFTER_RATE_CLICK = 180;
    private static final int PROD_DAYS_AFTER_REVIEW_SHOWN = 120;
    private static final int PROD_DAYS_AFTER_REMIND_LATER = 30;

    /**
     * Caps the lifetime number of pre-prompt dialogs; it is compared against
     * PREF_TOTAL_PROMPT_COUNT.
     */
    private static final int PROD_MAX_TOTAL_PROMPTS = 3;

    /**
     * Caps how many times "later" may be chosen; it is compared against PREF_REMIND_LATER_COUNT.
     */
    private static final int PROD_MAX_REMIND_LATER_COUNT = 2;

    // ==================== 실제 사용되는 상수 ====================
    private static final long ONE_DAY_MILLIS = TEST_MODE ? TEST_ONE_DAY_MILLIS : PROD_ONE_DAY_MILLIS;
    /**
     * TEST_MODE is a compile-time constant, so each of these picks one branch once, at class
     * initialisation.
     */
    private static final int MIN_LAUNCH_COUNT = TEST_MODE ? TEST_MIN_LAUNCH_COUNT : PROD_MIN_LAUNCH_COUNT;
    private static final int MIN_DAYS_SINCE_INSTALL = TEST_MODE ? TEST_MIN_DAYS_SINCE_INSTALL : PROD_MIN_DAYS_SINCE_INSTALL;
    private static final int DAYS_AFTER_RATE_CLICK = TEST_MODE ? TEST_DAYS_AFTER_RATE_CLICK : PROD_DAYS_AFTER_RATE_CLICK;
    private static final int DAYS_AFTER_REVIEW_SHOWN = TEST_MODE ? TEST_DAYS_AFTER_REVIEW_SHOWN : PROD_DAYS_AFTER_REVIEW_SHOWN;
    private static final int DAYS_AFTER_REMIND_LATER = TEST_MODE ? TEST_DAYS_AFTER_REMIND_LATER : PROD_DAYS_AFTER_REMIND_LATER;
    private static final int MAX_TOTAL_PROMPTS = TEST_MODE ? TEST_MAX_TOTAL_PROMPTS : PROD_MAX_TOTAL_PROMPTS;
    private static final int MAX_REMIND_LATER_COUNT = TEST_MODE ? TEST_MAX_REMIND_LATER_COUNT : PROD_MAX_REMIND_LATER_COUNT;
    /**
     * The test and production backoff arrays have different lengths, three and two entries.
     */
    private static final int[] TEST_REMIND_LATER_BACKOFF_DAYS = {0, 0, 0};
    private static final int[] PROD_REMIND_LATER_BACKOFF_DAYS = {30, 60};
    /**
     * One entry per remind-later round, in days; in production the first "later" waits 30 days and
     * the second waits 60.
     */
    private static final int[] REMIND_LATER_BACKOFF_DAYS = TEST_MODE ? TEST_REMIND_LATER_BACKOFF_DAYS : PROD_REMIND_LATER_BACKOFF_DAYS;
    // ==================== SharedPreferences Keys ====================
    public static final String PREF_FIRST_LAUNCH_TIME = "pref_first_launch_time";
    public static final String PREF_LAUNCH_COUNT = "pref_launch_count";
    public static final String PREF_LAST_RATE_CLICK_TIME = "pref_last_rate_click_time";
    public static final String PREF_IN_APP_REVIEW_LAST_SHOWN = "pref_in_app_review_last_shown";
    public static final String PREF_REMIND_LATER_TIME = "pref_remind_later_time";
    public static final String PREF_USER_DECLINED = "pref_user_declined_review";
    public static final String PREF_TOTAL_PROMPT_COUNT = "pref_total_prompt_count";
    public static final String PREF_REMIND_LATER_COUNT = "pref_remind_later_count";
    /**
     * Holds the process id as a string, written each time a prompt is shown.
     */
    public static final String PREF_LAST_SESSION_ID = "pref_last_session_id";

    /**
     * The application context, so the helper does not keep an Activity alive; UI methods take the
     * Activity they need as a parameter.
     */
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Set only when launchInAppReview runs, and read again inside its async callback to launch the
     * flow.
     */
    private ReviewManager reviewManager;

    /**
     * Both fields are fixed here, and every method afterwards reads and writes the same
     * preferences file.
     */
    public InAppReviewHelper(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    // ==================== 기록 메서드들 ====================

    public void recordAppLaunch() {
        // A single editor batches the first-launch time and the new count into one apply.
        SharedPreferences.Editor editor = prefs.edit();

        // A stored value of 0 means the first launch has never been recorded, so only the earliest
        // call writes a timestamp.
        if (prefs.getLong(PREF_FIRST_LAUNCH_TIME, 0) == 0) {
            editor.putLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis());
            Logger.d(LOG_TAG1, LOG_TAG2, "recordAppLaunch() - 최초 실행 시간 기록");
        }

        // Reads the stored count (0 if absent) and adds one: a third launch reads 2 and stores 3.
        int launchCount = prefs.getInt(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putInt(PREF_LAUNCH_COUNT, launchCount);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in the same process sees the new count.
        editor.apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "recordAppLaunch() - 실행 횟수: " + launchCount);
    }

    /**
     * Overwrites the last rate-click time on each call; only the latest click is kept.
     */
    public void recordRateButtonClick() {
        prefs.edit()
                .putLong(PREF_LAST_RATE_CLICK_TIME, System.currentTimeMillis())
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "recordRateButtonClick() - 평가 버튼 클릭 시간 기록");
    }

    /**
     * Removes all nine keys, including the prompt counters and session id, so every condition
     * starts again as after a fresh install.
     */
    public void resetAllRecords() {
        prefs.edit()
                .remove(PREF_FIRST_LAUNCH_TIME)
                .remove(PREF_LAUNCH_COUNT)
                .remove(PREF_LAST_RATE_CLICK_TIME)
                .remove(PREF_IN_APP_REVIEW_LAST_SHOWN)
                .remove(PREF_REMIND_LATER_TIME)
                .remove(PREF_USER_DECLINED)
                .remove(PREF_TOTAL_PROMPT_COUNT)
                .remove(PREF_REMIND_LATER_COUNT)
                .remove(PREF_LAST_SESSION_ID)
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "resetAllRecords() - 모든 기록 초기화 완료 (피로도 방지 포함)");
    }

    // ==================== 피로도 방지 카운터 메서드들 ====================

    /**
     * 프롬프트 표시 시 호출 (카운터 증가)
     */
    private void recordPromptShown() {
        // Increments the lifetime prompt counter; the stored default is 0, so the first dialog
        // stores 1.
        int totalCount = prefs.getInt(PREF_TOTAL_PROMPT_COUNT, 0) + 1;
        // The process id is used as a session marker; a new process normally gets a different pid.
        String currentSessionId = String.valueOf(android.os.Process.myPid());

        prefs.edit()
                .putInt(PREF_TOTAL_PROMPT_COUNT, totalCount)
                .putString(PREF_LAST_SESSION_ID, currentSessionId)
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "recordPromptShown() - 총 프롬프트 횟수: " + totalCount + "/3" + ", 세션: " + currentSessionId);
    }

    /**
     * '나중에' 선택 시 호출 (반복 제한 기록)
     */
    private void recordRemindLater() {
        // Stores the time of "later" together with the incremented count, so the count can index
        // REMIND_LATER_BACKOFF_DAYS.
        int remindCount = prefs.getInt(PREF_REMIND_LATER_COUNT, 0) + 1;
        prefs.edit()
                .putLong(PREF_REMIND_LATER_TIME, System.currentTimeMillis())
                .putInt(PREF_REMIND_LATER_COUNT, remindCount)
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "recordRemindLater() - 나중에 다시 알림 시간 기록 (횟수: " + remindCount + "/2)");
    }

    /**
     * '아니요' 선택 시 사용자 거절 기록
     */
    private void recordUserDeclined() {
        // A boolean flag; once set, it stays true until resetAllRecords removes it.
        prefs.edit()
                .putBoolean(PREF_USER_DECLINED, true)
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "recordUserDeclined() - 사용자가 평가 거절");
    }

    // ==================== 조건 확인 메서드 ====================

    public boolean shouldShowInAppReview() {
        // 삼성 스토어 빌드에서는 자동 프롬프트를 항상 막음
        Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - Samsung Store 빌드, 자동 프롬프트 차단");
        // Returns false on every call, so callers that check it stop here.
        return false;
    }

    // ==================== Pre-prompt 메서드 ====================

    public void showPrePromptAndReview(@NonNull Activity activity) {
        // The check runs before any UI work, so when it is false no dialog or view is created.
        if (!shouldShowInAppReview())
            return;

        showPrePromptDialog(activity);
    }

    /**
     * A second public entry point with the same behaviour as showPrePromptAndReview.
     */
    public void tryShowInAppReview(@NonNull Activity activity) {
        showPrePromptAndReview(activity);
    }

    private void showPrePromptDialog(@NonNull Activity activity) {
        try {
            // The dialog is built with the Activity, not the stored application context, because
            // it needs that Activity's window.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // ==================== 메인 레이아웃 구성 ====================
            LinearLayout mainLayout = new LinearLayout(activity);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            // Padding values are in dp and go through dpToPx; at density 3.0, 24 dp becomes 72 px.
            mainLayout.setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(20));
            mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // 배경 설정 (둥근 모서리)
            GradientDrawable mainBackground = new GradientDrawable();
            mainBackground.setColor(ContextCompat.getColor(activity, R.color.surface_primary));
            mainBackground.setCornerRadius(dpToPx(20));
            // Rounded white-space comes from this drawable, which only shows because the dialog
            // window background is made transparent further down.
            mainLayout.setBackgroundDrawable(mainBackground);

            // ==================== 별 아이콘 ====================
            ImageView starIcon = new ImageView(activity);
            starIcon.setImageResource(R.drawable.ic_star_24px);
            starIcon.setColorFilter(ContextCompat.getColor(activity, R.color.warning_orange));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(56), dpToPx(56));
            iconParams.bottomMargin = dpToPx(16);
            starIcon.setLayoutParams(iconParams);
            mainLayout.addView(starIcon);

            // ==================== 메인 메시지 ====================
            TextView mainMessage = new TextView(activity);
            mainMessage.setText(R.string.text_rate_prompt_title);
            mainMessage.setTextSize(18);
            mainMessage.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
            mainMessage.setGravity(Gravity.CENTER);
            mainMessage.setTypeface(null, Typeface.BOLD);
            // Wrap-content width plus centre gravity on the parent keeps the title centred; the
            // bottom margin spaces it from the subtitle.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.bottomMargin = dpToPx(12);
            mainMessage.setLayoutParams(textParams);
            mainLayout.addView(mainMessage);

            // ==================== 서브 텍스트 ====================
            TextView subMessage = new TextView(activity);
            subMessage.setText(R.string.text_rate_prompt_desc);
            subMessage.setTextSize(14);
            subMessage.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
            subMessage.setGravity(Gravity.CENTER);
            subMessage.setLineSpacing(dpToPx(2), 1.0f);
            LinearLayout.LayoutParams subTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subTextParams.bottomMargin = dpToPx(24);
            subMessage.setLayoutParams(subTextParams);
            mainLayout.addView(subMessage);

            // ==================== 버튼들 컨테이너 ====================
            LinearLayout buttonsContainer = new LinearLayout(activity);
            buttonsContainer.setOrientation(LinearLayout.VERTICAL);
            // Match-parent width lets each full-width button fill the dialog's inner width.
            LinearLayout.LayoutParams buttonsContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonsContainer.setLayoutParams(buttonsContainerParams);

            // ==================== 예 버튼 (Primary) ====================
            Button positiveButton = createStyledButton(activity, activity.getString(R.string.text_rate_prompt_yes), R.color.review_btn_primary_bg, R.color.review_btn_primary_text, true, false);

            // ==================== 나중에 버튼 (Secondary) ====================
            Button neutralButton = createStyledButton(activity, activity.getString(R.string.text_rate_prompt_later), R.color.review_btn_secondary_bg, R.color.review_btn_secondary_text, false, false);

            // ==================== 아니요 버튼 (Tertiary) ====================
            Button negativeButton = createStyledButton(activity, activity.getString(R.string.text_rate_prompt_no), R.color.review_btn_tertiary_bg, R.color.review_btn_tertiary_text, false, true);

            // 버튼들을 컨테이너에 추가
            buttonsContainer.addView(positiveButton);
            buttonsContainer.addView(neutralButton);
            buttonsContainer.addView(negativeButton);
            mainLayout.addView(buttonsContainer);

            // ==================== 다이얼로그 설정 ====================
            builder.setView(mainLayout);
            // The dialog is created before the listeners are attached so the lambdas can capture
            // it and dismiss it.
            AlertDialog dialog = builder.create();

            // ✨ 커스텀 다이얼로그 배경 설정
            if (dialog.getWindow() != null) {
                // Clearing the window background lets mainLayout's rounded corners show instead of
                // the default rectangular frame.
                dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Removes the title area so only the custom view is shown.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            // 버튼 클릭 이벤트 설정
            positiveButton.setOnClickListener(v -> handlePrePromptYes(dialog, activity, v));
            // Each handler dismisses the dialog first, then records the choice.
            neutralButton.setOnClickListener(v -> handlePrePromptLater(dialog, v));
            negativeButton.setOnClickListener(v -> handlePrePromptNo(dialog, v));

            // Cancelling with back or an outside tap closes the dialog without calling any
            // handler, so nothing besides the prompt count is recorded.
            dialog.setCancelable(true);

            // 프롬프트 표시 기록
            recordPromptShown();

            // The prompt count was incremented just before this call, so if show throws, the count
            // has already gone up and the exception is only logged below.
            dialog.show();

        } catch (Exception e) {
            // Any exception while building or showing the dialog is logged and swallowed, so the
            // caller never sees it.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 커스텀 스타일의 버튼을 생성하는 헬퍼 메서드
     */
    private Button createStyledButton(Context context, String text, int bgColorRes, int textColorRes, boolean isBold, boolean hasBorder) {
        // Creates a full-width, 48 dp tall button with a 12 dp rounded background; bold text and a
        // 1 dp border are optional.
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, textColorRes));
        button.setTextSize(15);
        // Turns off automatic uppercase so the label shows exactly as in the string resource.
        button.setAllCaps(false);
        // Removing the state list animator drops the default elevation and shadow animation on
        // press.
        button.setStateListAnimator(null);

        if (isBold) {
            button.setTypeface(null, Typeface.BOLD);
        }

        // ==================== 버튼 배경 설정 ====================
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(ContextCompat.getColor(context, bgColorRes));
        buttonBg.setCornerRadius(dpToPx(12));

        // Only the tertiary "no" button passes true here and gets the outline.
        if (hasBorder) {
            buttonBg.setStroke(dpToPx(1), ContextCompat.getColor(context, R.color.review_border));
        }

        button.setBackgroundDrawable(buttonBg);

        // ==================== 버튼 레이아웃 설정 ====================
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48));
        // An 8 dp gap under each button, including the last one.
        buttonParams.bottomMargin = dpToPx(8);

        button.setLayoutParams(buttonParams);

        return button;
    }

    /**
     * dp를 px로 변환하는 헬퍼 메서드
     */
    private int dpToPx(int dp) {
        // Multiplies by the screen density and rounds: 56 dp at density 2.625 gives 147 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // ==================== 사용자 선택 처리 ====================
    private void handlePrePromptYes(AlertDialog dialog, Activity activity, View v) {
        // Choosing "yes" writes no preference; it only opens the rating page.
        dialog.dismiss();
        Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 사용자가 '예' 선택");

        // ✨ 스토어 평가 실행 → Play Store 유도
        Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 스토어 평가 페이지로 직접 이동 (TEST_MODE=false, STORE=S)");
        openPlayStoreForRating(activity);
    }

    private void handlePrePromptLater(AlertDialog dialog, View v) {
        dialog.dismiss();
        // The timestamp and the incremented count are stored together in one apply.
        recordRemindLater();
        Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 사용자가 '나중에' 선택");
    }

    private void handlePrePromptNo(AlertDialog dialog, View v) {
        dialog.dismiss();
        // Sets the declined flag; unlike "later", no timestamp is stored.
        recordUserDeclined();
        Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 사용자가 '아니요' 선택");
    }

    /**
     * Requests a ReviewInfo from the Play Core review API and launches the review flow with it; on
     * every failure path it falls back to the store rating page.
     */
    private void launchInAppReview(@NonNull Activity activity) {
        Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - 시작");
        try {
            // Checked before the async request because launching the flow needs a live Activity.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Activity가 유효하지 않음");
                return;
            }

            // A new manager is created on each call and replaces any previous one in the field.
            reviewManager = ReviewManagerFactory.create(activity);

            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            // Runs asynchronously when the request finishes; the Activity may have closed in the
            // meantime.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - ReviewInfo 획득 성공");
                    // Checked again because the Activity can finish between the request and this
                    // callback.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Activity 종료됨");
                        return;
                    }
                    // Uses the same manager stored in the field and the ReviewInfo from this
                    // request.
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    // The start time is captured before the flow's completion listener so the
                    // elapsed time covers the whole flow.
                    long startTime = System.currentTimeMillis();
                    flow.addOnCompleteListener(flowTask -> {
                        // Example: a flow that completes after 350 ms is not recorded; one that
                        // takes 4,200 ms stores the current time as the last-shown time.
                        long elapsed = System.currentTimeMillis() - startTime;
                        Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Review Flow 완료 (" + elapsed + "ms)");
                        // 너무 빨리 끝나면 리뷰 창이 실제로 표시되지 않았을 수 있으므로 기록하지 않음
                        if (elapsed >= 1000) {
                            prefs.edit().putLong(PREF_IN_APP_REVIEW_LAST_SHOWN, System.currentTimeMillis()).apply();
                            Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - LAST_SHOWN 기록 (1초 이상 소요)");
                        } else {
                            Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - LAST_SHOWN 미기록 (1초 미만, quota 초과 가능성)");
                        }
                    });
                } else {
                    Exception exception = task.getException();
                    Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - requestReviewFlow 실패: "
                            + (exception != null ? exception.getMessage() : "Unknown"));
                    // A failed task with no exception logs "Unknown" and still falls back to the
                    // store page.
                    openPlayStoreForRating(activity);
                }
            });
            // A separate failure listener on the same request logs the message and also opens the
            // store page.
            request.addOnFailureListener(e -> {
                Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - onFailure: " + e.getMessage());
                openPlayStoreForRating(activity);
            });

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - 예외: " + e.getMessage());
            openPlayStoreForRating(activity);
        }
    }

    /**
     * Shows a short toast and then opens the rating link; exceptions from either step are logged
     * and not passed on.
     */
    private void openPlayStoreForRating(@NonNull Activity activity) {
        try {
            // The toast is shown before the navigation so the user sees why the app is leaving.
            Toast.makeText(activity, activity.getString(R.string.text_rate_redirect_playstore), Toast.LENGTH_SHORT).show();

            // The actual link or Intent is built inside SmartAppsUtils.linkRateApp, not here.
            SmartAppsUtils.linkRateApp(activity);
            Logger.d(LOG_TAG1, LOG_TAG2, "openPlayStoreForRating() - Play Store로 이동 완료");

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "openPlayStoreForRating() - 예외: " + e.getMessage());
        }
    }

    // ==================== 디버그 메서드 ====================

    public void logCurrentStatus() {
        // Reads every stored value once and logs it next to its limit; it only calls
        // shouldShowInAppReview and writes nothing.
        long currentTime = System.currentTimeMillis();
        long firstLaunchTime = prefs.getLong(PREF_FIRST_LAUNCH_TIME, 0);
        int launchCount = prefs.getInt(PREF_LAUNCH_COUNT, 0);
        long lastRateClickTime = prefs.getLong(PREF_LAST_RATE_CLICK_TIME, 0);
        long lastReviewShownTime = prefs.getLong(PREF_IN_APP_REVIEW_LAST_SHOWN, 0);
        long lastRemindLaterTime = prefs.getLong(PREF_REMIND_LATER_TIME, 0);
        boolean userDeclined = prefs.getBoolean(PREF_USER_DECLINED, false);
        int totalPromptCount = prefs.getInt(PREF_TOTAL_PROMPT_COUNT, 0);
        int remindLaterCount = prefs.getInt(PREF_REMIND_LATER_COUNT, 0);
        String lastSessionId = prefs.getString(PREF_LAST_SESSION_ID, "없음");

        // Integer division drops partial days: a first launch 3.5 days ago (302,400,000 ms) logs
        // as 3. With no record the value is 0.
        long daysSinceInstall = firstLaunchTime > 0 ? (currentTime - firstLaunchTime) / ONE_DAY_MILLIS : 0;
        // With no record these log -1, which keeps "never" apart from "0 days ago".
        long daysSinceRateClick = lastRateClickTime > 0 ? (currentTime - lastRateClickTime) / ONE_DAY_MILLIS : -1;
        long daysSinceReviewShown = lastReviewShownTime > 0 ? (currentTime - lastReviewShownTime) / ONE_DAY_MILLIS : -1;
        long daysSinceRemindLater = lastRemindLaterTime > 0 ? (currentTime - lastRemindLaterTime) / ONE_DAY_MILLIS : -1;

        Logger.d(LOG_TAG1, LOG_TAG2, "=== In-App Review 상태 ===");
        Logger.d(LOG_TAG1, LOG_TAG2, "★ TEST_MODE: " + TEST_MODE + " ★");
        Logger.d(LOG_TAG1, LOG_TAG2, "스토어 코드: S (G=구글, S=삼성)");
        Logger.d(LOG_TAG1, LOG_TAG2, "설치 후 일수: " + daysSinceInstall + " (최소 " + MIN_DAYS_SINCE_INSTALL + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "실행 횟수: " + launchCount + " (최소 " + MIN_LAUNCH_COUNT + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "평가 버튼 클릭 후 일수: " + daysSinceRateClick + " (대기 " + DAYS_AFTER_RATE_CLICK + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "Review 표시 후 일수: " + daysSinceReviewShown + " (대기 " + DAYS_AFTER_REVIEW_SHOWN + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "나중에 선택 후 일수: " + daysSinceRemindLater + " (백오프 적용)");
        Logger.d(LOG_TAG1, LOG_TAG2, "사용자 거절 여부: " + userDeclined);
        Logger.d(LOG_TAG1, LOG_TAG2, "--- 피로도 방지 ---");
        Logger.d(LOG_TAG1, LOG_TAG2, "총 프롬프트 횟수: " + totalPromptCount + "/" + MAX_TOTAL_PROMPTS);
        Logger.d(LOG_TAG1, LOG_TAG2, "나중에 선택 횟수: " + remindLaterCount + "/" + MAX_REMIND_LATER_COUNT);
        Logger.d(LOG_TAG1, LOG_TAG2, "마지막 세션 ID: " + lastSessionId);
        Logger.d(LOG_TAG1, LOG_TAG2, "현재 세션 ID: " + android.os.Process.myPid());
        // Shows the same result the automatic prompt path would get right now.
        Logger.d(LOG_TAG1, LOG_TAG2, "표시 가능 여부: " + shouldShowInAppReview());
        Logger.d(LOG_TAG1, LOG_TAG2, "========================");
    }

    /**
     * The rate button bypasses every eligibility check and the pre-prompt dialog.
     */
    public void onRateButtonClicked(@NonNull Activity activity) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onRateButtonClicked() - STORE_CODE: S");
        // The click time is stored before leaving the app, so it is saved even if the rating link
        // fails.
        recordRateButtonClick();
        Logger.d(LOG_TAG1, LOG_TAG2, "onRateButtonClicked() - Galaxy Store로 직행");
        // Called directly, without the toast or exception handling that openPlayStoreForRating
        // adds.
        SmartAppsUtils.linkRateApp(activity);
    }

}
