/*
 * Keeps a most-recent-first list of search queries as one JSON string in private
 * SharedPreferences. Every operation reads the full list through getHistory, changes it in memory
 * and writes it all back through saveHistory. Adding moves a repeated query to the top and trims
 * the list to its size limit. Removing deletes one exact match, and clearing drops the stored key.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 검색 히스토리를 관리하는 유틸리티 클래스
 * SharedPreferences를 사용하여 검색 기록을 저장하고 관리합니다.
 */
public class SearchHistoryManager {
    private static final String LOG_TAG1 = SearchHistoryManager.class.getSimpleName();
    private static final String LOG_TAG2 = "FM";
    
    private static final String PREF_NAME = "search_history_prefs";
    private static final String KEY_HISTORY = "search_history";
    /**
     * Upper bound kept by addSearch: once a 21st entry is added, the oldest one at the end of the
     * list is dropped.
     */
    private static final int MAX_HISTORY_SIZE = 20;
    
    private final SharedPreferences prefs;
    private final Gson gson;
    
    public SearchHistoryManager(Context context) {
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }
    
    /**
     * 검색 히스토리 아이템 클래스
     */
    public static class HistoryItem {
        /**
         * Gson reads and writes these private fields by reflection, so renaming them stops older
         * stored history from being parsed back.
         */
        private String query;
        private long timestamp;
        
        public HistoryItem(String query, long timestamp) {
            this.query = query;
            this.timestamp = timestamp;
        }
        
        public String getQuery() {
            return query;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
    }
    
    /**
     * 검색어를 히스토리에 추가
     * 중복된 검색어는 기존 항목을 제거하고 맨 위에 추가
     */
    public void addSearch(String query) {
        // Null, empty or whitespace-only queries are ignored and nothing is written.
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        
        List<HistoryItem> history = getHistory();
        
        // 중복 제거: 같은 검색어가 있으면 기존 항목 제거
        Iterator<HistoryItem> iteratorToRemove = history.iterator();
        while (iteratorToRemove.hasNext()) {
            HistoryItem item = iteratorToRemove.next();
            // Matching is done on the trimmed query and ignores case. For example, adding " Photo
            // " removes an existing "photo" entry, then stores "Photo" at index 0 with the current
            // time.
            if (item.getQuery().equalsIgnoreCase(query.trim())) {
                iteratorToRemove.remove();
            }
        }
        
        // 맨 위에 새 검색어 추가
        history.add(0, new HistoryItem(query.trim(), System.currentTimeMillis()));
        
        // 최대 개수 제한
        while (history.size() > MAX_HISTORY_SIZE) {
            // Removes from the end, which holds the oldest entries, because new queries are always
            // inserted at index 0.
            history.remove(history.size() - 1);
        }
        
        saveHistory(history);
    }
    
    /**
     * 검색 히스토리 목록 가져오기
     */
    public List<HistoryItem> getHistory() {
        // No stored key, as before the first add or after clearAll, gives a fresh empty list.
        String json = prefs.getString(KEY_HISTORY, null);
        if (json == null) {
            return new ArrayList<>();
        }
        
        // Any parse failure yields an empty list and leaves the stored string unchanged until the
        // next save overwrites it.
        try {
            Type listType = new TypeToken<List<HistoryItem>>(){}.getType();
            List<HistoryItem> history = gson.fromJson(json, listType);
            return history != null ? history : new ArrayList<>();
        } catch (Exception e) {
            // JSON 파싱 실패 시 빈 리스트 반환
            return new ArrayList<>();
        }
    }
    
    /**
     * 검색 히스토리 전체 삭제
     */
    public void clearAll() {
        prefs.edit().remove(KEY_HISTORY).apply();
    }
    
    /**
     * 특정 검색어 삭제
     */
    public void removeSearch(String query) {
        List<HistoryItem> history = getHistory();
        
        Iterator<HistoryItem> iterator = history.iterator();
        while (iterator.hasNext()) {
            HistoryItem item = iterator.next();
            // Unlike addSearch, this match is exact and case-sensitive. Only the first matching
            // entry is removed, and the list is saved back even when nothing matched.
            if (item.getQuery().equals(query)) {
                iterator.remove();
                break;
            }
        }
        
        saveHistory(history);
    }
    
    /**
     * 히스토리 존재 여부 확인
     */
    public boolean hasHistory() {
        // Reads and parses the whole stored list just to test whether it is empty.
        return !getHistory().isEmpty();
    }
    
    /**
     * 히스토리 저장
     */
    private void saveHistory(List<HistoryItem> history) {
        String json = gson.toJson(history);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getHistory call right after this already sees the new list.
        prefs.edit().putString(KEY_HISTORY, json).apply();
    }
}
