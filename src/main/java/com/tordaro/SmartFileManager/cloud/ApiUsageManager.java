package com.tordaro.SmartFileManager.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.tordaro.SmartFileManager.util.Logger;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ExceptionMessages;
import unnamed.LogMessages;

/**
 * 클라우드 서비스 API 사용량을 관리하고 모니터링하는 클래스
 * - 일일 API 호출 한도 추적
 * - 무료/개인 API 키 티어 관리
 * - 사용자 개인 API 키 관리
 */
public class ApiUsageManager {

	/*
	 * 1. 무료 사용자: 일일 1,000건
	 * 2. 개인 API Key 사용자: 일일 100,000건
	 */
	
	@NotNull private static final String
			LOG_TAG1 = "ApiUsageManager", LOG_TAG2 = "FM", // 로그 태그
			
			// SharedPreferences 관련 상수
			
			PREF_NAME = "api_usage_manager",  	   // 일반 설정 저장소 이름
			SECURE_PREF_NAME = "secure_api_keys",  // 암호화된 API 키 저장소
			
			// 암호화되지 않는 설정 키들
			KEY_USE_USER_API = "use_user_api",		// 개인 API 사용 여부
			KEY_DAILY_COUNT = "daily_count",	    // 오늘 API 호출 횟수
			KEY_LAST_RESET_DATE = "last_reset_date",// 마지막 리셋 날짜
			
			// 암호화된 저장소 키들
			KEY_USER_API_KEY = "user_api_key"; 		// 개인 API 키
	
	// API 호출 제한 상수
	private static final int
			DAILY_LIMIT_DEFAULT = 1000,    // 일반 사용자 일일 한도
			DAILY_LIMIT_USER_KEY = 100000; // 개인 키 사용자 일일 한도
	
	/**
	 * securePrefs can be the same object as prefs when encrypted storage cannot be created.
	 */
	private final SharedPreferences
			prefs,       // 일반 설정 저장소
			securePrefs; // 암호화된 저장소
	private final SimpleDateFormat dateFormat; // 날짜 포맷

	public ApiUsageManager(@NotNull Context context) {
		// prefs must be assigned before createSecurePrefs, because that method returns prefs as
		// its fallback.
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		securePrefs = createSecurePrefs(context);
		// Dates use the device's default time zone, so the day boundary is local midnight.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		// The daily reset runs only here, so an instance kept past midnight keeps counting until
		// it is recreated.
		checkAndResetDailyCount(); // 날짜가 바뀌었으면 카운트 리셋
		Logger.d(LOG_TAG1, LOG_TAG2, "ApiUsageManager initialized. Current tier: " + getCurrentTier());
	}

	private void checkAndResetDailyCount() {
		@NotNull String
				today = dateFormat.format(new Date()),
				lastReset = prefs.getString(KEY_LAST_RESET_DATE, "");

		// 새로운 날이 되었으면 카운트 초기화
		if (!today.equals(lastReset)) {
			// On first run the stored date is empty and never equals today, so the counter is
			// initialized.
			prefs.edit()
			     .putInt(KEY_DAILY_COUNT, 0)
			     .putString(KEY_LAST_RESET_DATE, today)
			     .apply();

			Logger.d(LOG_TAG1, LOG_TAG2, "Daily count reset for new day: " + today);
		}
	}

	/**
	 * API 호출 가능 여부 확인
	 * @return API 호출 가능 여부
	 */
	public boolean canMakeApiCall() {
		int
				currentCount = prefs.getInt(KEY_DAILY_COUNT, 0),
				dailyLimit = getDailyLimit();
		
		// Reaching the limit blocks calls: 1000/1000 returns false.
		boolean canCall = currentCount < dailyLimit;
		
		Logger.d(LOG_TAG1, LOG_TAG2, LogMessages.appendAndBuild(new StringBuilder("canMakeApiCall: ").append(canCall).append(" (").append(currentCount).append("/"), ")", dailyLimit));
		return canCall;
	}
	
	/**
	 * 오늘 얼마나 API를 사용했는지 반환
	 * @return 사용량
	 */
	public int getCurrentUsage() {
		return prefs.getInt(KEY_DAILY_COUNT, 0);
	}

	/**
	 * 현재 사용 티어에 따른 일일 제한 반환
	 * @return 일일 API 제한 요청 횟수
	 */
	public int getDailyLimit() {
		return isUsingUserApiKey() ? DAILY_LIMIT_USER_KEY : DAILY_LIMIT_DEFAULT;
	}

	/**
	 * 오늘 사용 가능한 API 호출 횟수 반환
	 * @return 남은 API 호출 횟수
	 */
	public int getRemainingApiCalls() {
		int
				currentCount = prefs.getInt(KEY_DAILY_COUNT, 0),
				limit = getDailyLimit();
		
		// Clamped at zero, for example when the count exceeds the free limit after a personal key
		// is removed.
		return Math.max(0, limit - currentCount);
	}

	/**
	 * 현재 사용 중인 티어 정보 반환
	 * @return 사용 중인 티어 정보
	 */
	@NotNull
	public String getCurrentTier() {
		return isUsingUserApiKey() ? "Personal API Key" : "Free";
	}
	
	/**
	 * 현재 사용 중인 티어의 설명 반환
	 * @return 사용 중인 요금제에 대한 텍스트 설명
	 */
	public String getTierDescription() {
		return isUsingUserApiKey() ? "Personal API key - up to 100,000 requests/day" : "Free user - up to 1,000 requests/day";
	}

	/**
	 * 사용자 API 키 반환
	 *
	 * @return 사용자 API 텍스트
	 */
	@NotNull
	public String getUserApiKey() {
		return securePrefs.getString(KEY_USER_API_KEY, "");
	}

	/**
	 * 사용량 정보를 문자열로 반환
	 * @return 사용량 정보
	 */
	@NotNull
	public String getUsageInfo() {
		return String.format(Locale.getDefault(), "Tier: %s\nUsage: %d/%d (Remaining: %d)\nStatus: %s", 
						   getCurrentTier(),
						   getCurrentUsage(),
						   getDailyLimit(),
						   getRemainingApiCalls(),
						   getTierDescription());
	}

	/**
	 * 사용량 경고 메시지 반환
	 *
	 * @return 사용량 경고 메시지 텍스트
	 */
	public String getUsageWarningMessage() {
		int remaining = getRemainingApiCalls();
		
		return isUsingUserApiKey() ? ExceptionMessages.formatWarning(remaining, "Personal API key: ", " requests remaining today")
		                           : ExceptionMessages.formatWarning(remaining, "Free account: ",
		                          	 " requests remaining today.\nConsider registering your API key for higher limits.");
	}

	/**
	 * API 호출 사용량 증가
	 */
	public void incrementApiUsage() {
		int
				currentCount = prefs.getInt(KEY_DAILY_COUNT, 0),
				newCount = currentCount + 1;
		
		// apply() updates the in-memory value at once and writes to disk in the background.
		prefs.edit().putInt(KEY_DAILY_COUNT, newCount).apply();
		
		Logger.d(LOG_TAG1, LOG_TAG2, "API usage incremented: " + newCount + "/" + getDailyLimit());
	}

	/**
	 * 현재 사용자 API 키 사용 여부를 반환
	 * @return 여부
	 */
	public boolean isUsingUserApiKey() {
		// The flag alone is not enough; an empty stored key keeps the free tier.
		return prefs.getBoolean(KEY_USE_USER_API, false) && !getUserApiKey().isEmpty();
	}

	/**
	 * 사용자 API 키 제거
	 */
	public void removeUserApiKey() {
		securePrefs.edit().remove(KEY_USER_API_KEY).apply();
		prefs.edit().putBoolean(KEY_USE_USER_API, false).apply();
		
		Logger.d(LOG_TAG1, LOG_TAG2, "User API key removed. New tier: " + getCurrentTier());
	}
	
	/**
	 * 사용자 API 키 설정
	 * @param apiKey 사용자 API Key 텍스트
	 */
	public void setUserApiKey(String apiKey) {
		// Storing an empty key sets the flag, but the tier stays Free.
		securePrefs.edit().putString(KEY_USER_API_KEY, apiKey).apply();
		prefs.edit().putBoolean(KEY_USE_USER_API, true).apply();
		
		Logger.d(LOG_TAG1, LOG_TAG2, "User API key registered securely. New tier: " + getCurrentTier());
	}
	
	/**
	 * 사용량이 80% 이상일 때 경고 표시 여부를 반환
	 * @return 경고 표시 여부
	 */
	public boolean shouldShowUsageWarning() {
		int
				currentUsage = getCurrentUsage(),
				limit = getDailyLimit();
				
		// The limit is always one of the two nonzero constants. 800/1000 = 0.8 shows the warning;
		// on the personal tier that takes 80,000 calls.
		double usageRatio = (double) currentUsage / limit;
		return usageRatio >= 0.8;
	}
	
	/**
	 * 보안 설정 파일 생성
	 * @param context 컨텍스트 인스턴스
	 * @return 보안 설정 파일 인스턴스
	 */
	private SharedPreferences createSecurePrefs(Context context) {
		try {
			// If key creation or file opening fails, the plain preferences file is used instead.
			@NotNull MasterKey masterKey = new MasterKey.Builder(context)
					                               .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
					                               .build();
			
			return EncryptedSharedPreferences.create(
							context,                          					               // 컨텍스트
							SECURE_PREF_NAME,                 					               // 파일명
							masterKey,                        					               // 생성한 마스터 키
							EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, // 키 암호화 스키마
							EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM); // 값 암호화 스키마

		} catch (GeneralSecurityException | IOException e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "Failed to create secure preferences, falling back to regular prefs");
			return prefs;
		}
	}
}
