/*
 * Adds 21 queries, then " Q5 ", and checks the history handling. The history keeps the 20 newest
 * entries, newest first, and trims whitespace. A repeat that differs only in case moves to the top
 * in its new spelling, leaving no duplicate.
 */
package com.tordaro.SmartFileManager.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryManagerTest {

    @Test
    public void keepsTheTwentyNewestFirstAndMovesARepeatToTheTop() {
        SearchHistoryManager history = new SearchHistoryManager(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 21; i++) history.addSearch("q" + i);
        history.addSearch(" Q5 ");

        List<String> queries = new ArrayList<>();
        for (SearchHistoryManager.HistoryItem item : history.getHistory()) queries.add(item.getQuery());
        assertEquals(20, queries.size());
        assertEquals(List.of("Q5", "q21", "q20"), queries.subList(0, 3));
        // q1 is dropped by the 20-entry cap and q5 moved to the top, so the oldest entry left is
        // q2 at index 19.
        assertEquals("q2", queries.get(19));
        assertEquals(1, queries.stream().filter(q -> q.equalsIgnoreCase("q5")).count());
    }
}
