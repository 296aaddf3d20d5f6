/*
 * Stores one cloud service's access token, refresh token and expiry time in a preferences file
 * encrypted under an AES-256 master key. Each key is prefixed with the service type, so several
 * services can share the file. The constructor chooses the store once; if creating the encrypted
 * store throws, a separate plain private file is used instead. Every reader and writer catches and
 * logs exceptions, with readers returning null, 0 or false on failure; hasValidToken combines the
 * token and expiry reads.
 */
package com.tordaro.SmartFileManager.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.tordaro.SmartFileManager.util.Logger;

import unnamed.ExceptionMessages;

/**
 * 클라우드 토큰을 안전하게 관리하는 클래스
 * EncryptedSharedPreferences를 사용하여 토큰을 암호화하여 저장합니다.
 */
public class TokenManager {
    private static final String TAG = "FM"; // 로그 필터링용 태그
    private static final String CLASS_NAME = "TokenManager"; // 클래스명
    /**
     * Both the encrypted file and the fallback file take their names from this value; the fallback
     * appends "_fallback", so the two never share entries.
     */
    private static final String PREFS_NAME = "secure_cloud_tokens";
    /**
     * Key suffixes: each stored key is serviceType followed by a suffix, so service type "drive"
     * gives "drive_access_token".
     */
    private static final String TOKEN_KEY = "_access_token";
    private static final String REFRESH_TOKEN_KEY = "_refresh_token";
    private static final String EXPIRY_KEY = "_token_expiry";

    private final SharedPreferences prefs;
    private final String serviceType;

    public TokenManager(Context context, String serviceType) {
        Logger.d(CLASS_NAME, TAG, "TokenManager() Creating secure TokenManager...");
        this.serviceType = serviceType;
        SharedPreferences tempPrefs = null;
        
        try {
            // EncryptedSharedPreferences 초기화
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            
            // Key names are encrypted with AES256-SIV, which is deterministic, so the same name
            // can be looked up again; values are encrypted with AES256-GCM.
            tempPrefs = EncryptedSharedPreferences.create(
                    context,
                    PREFS_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            Logger.d(CLASS_NAME, TAG, "TokenManager() Secure TokenManager created successfully");
        } catch (Exception e) {
            // The failure is logged and the plain file is used from then on, so tokens written to
            // one store cannot be read from the other.
            Logger.e(CLASS_NAME, TAG, ExceptionMessages.appendMessage(e,
                    new StringBuilder("TokenManager() Failed to create secure TokenManager: ")));
            Logger.d(CLASS_NAME, TAG, "TokenManager() Falling back to regular SharedPreferences");
            // 보안 설정 실패 시 일반 SharedPreferences로 폴백
            tempPrefs = context.getSharedPreferences(PREFS_NAME + "_fallback", Context.MODE_PRIVATE);
        }
        // Assigned once after the try, so the field stays final whichever branch ran.
        this.prefs = tempPrefs;
    }

    /**
     * 모든 저장된 토큰을 삭제합니다
     */
    public void clearTokens() {
        try {
            // apply() updates memory at once and writes to disk in the background, so the catch
            // only sees errors raised while building the edit, not disk write failures.
            prefs.edit()
                    .remove(serviceType + TOKEN_KEY)
                    .remove(serviceType + REFRESH_TOKEN_KEY)
                    .remove(serviceType + EXPIRY_KEY)
                    .apply();
            Logger.d(CLASS_NAME, TAG, "clearTokens() Tokens cleared successfully");
        } catch (Exception e) {
            Logger.e(CLASS_NAME, TAG, ExceptionMessages.appendMessage(e,
                    new StringBuilder("clearTokens() Failed to clear tokens: ")));
        }
    }

    /**
     * 저장된 토큰을 조회합니다 (null 안전 처리)
     */
    public String getAccessToken() {
        try {
            // Returns null when no token was saved for this service; the log records only whether
            // the token exists, never its value.
            String token = prefs.getString(serviceType + TOKEN_KEY, null);
            Logger.d(CLASS_NAME, TAG, "getAccessToken() Access token retrieved: " + 
                     (token != null ? "exists" : "null"));
            return token;
        } catch (Exception e) {
            Logger.e(CLASS_NAME, TAG, ExceptionMessages.appendMessage(e,
                    new StringBuilder("getAccessToken() Failed to get access token: ")));
        }
        return null;
    }

    /**
     * 리프레시 토큰을 조회합니다 (null 안전 처리)
     */
    public String getRefreshToken() {
        try {
            return prefs.getString(serviceType + REFRESH_TOKEN_KEY, null);
        } catch (Exception e) {
            Logger.e(CLASS_NAME, TAG, ExceptionMessages.appendMessage(e,
                    new StringBuilder("Failed to get refresh token: ")));
        }
        return null;
    }

    /**
     * 토큰 만료 시간을 조회합니다 (null 안전 처리)
     */
    public long getTokenExpiry() {
        try {
            // A default of 0 means no expiry was stored; hasValidToken then treats the token as
            // expired, because the current time is past 0.
            return prefs.getLong(serviceType + EXPIRY_KEY, 0);
        } catch (Exception e) {
            Logger.e(CLASS_NAME, TAG, ExceptionMessages.appendMessage(e,
                    new StringBuilder("getTokenExpiry() Failed to get token expiry: ")));
        }
        return 0;
    }

    /**
     * 토큰 유효성을 검증합니다 (null 안전 처리)
     */
    public boolean hasValidToken() {
        try {
            String token = getAccessToken();
            long expiry = getTokenExpiry();
            // Expiry is compared in epoch milliseconds: saving with expiryTime = now + 3600000
            // keeps the token valid for an hour, while a null token or missing expiry gives false.
            boolean valid = token != null && System.currentTimeMillis() < expiry;
            Logger.d(CLASS_NAME, TAG, "Token validation: " + valid);
            return valid;
        } catch (Exception e) {
            Logger.e(CLASS_NAME, TAG, ExceptionMessages.appendMessage(e,
                    new StringBuilder("Failed to validate token: ")));
        }
        return false;
    }

    /**
     * 토큰을 안전하게 저장합니다
     */
    public void saveToken(String accessToken, String refreshToken, long expiryTime) {
        try {
            // All three values go into one editor, so they are applied together; putString with a
            // null accessToken or refreshToken removes that key.
            prefs.edit()
                    .putString(serviceType + TOKEN_KEY, accessToken)
                    .putString(serviceType + REFRESH_TOKEN_KEY, refreshToken)
                    .putLong(serviceType + EXPIRY_KEY, expiryTime)
                    .apply();
            Logger.d(CLASS_NAME, TAG, "saveToken() Tokens saved successfully");
        } catch (Exception e) {
            Logger.e(CLASS_NAME, TAG, ExceptionMessages.appendMessage(e,
                    new StringBuilder("saveToken() Failed to save tokens: ")));
        }
    }
}
