/*
 * Checks the search screen's keyword history across four openings. A typed keyword is returned as
 * the result and saved, and tapping the saved entry returns it again. Clearing empties the list,
 * after which back ends with RESULT_OK and no intent, and the next opening shows no history.
 */
package com.t0750.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.t0750.dd.activities.Search;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.time.Duration;

public class SearchTest extends AppTestBase {
    @Test
    public void keywordsAreKeptTappedAgainClearedAndBackReturnsNone() throws Exception {
        Search s = open();
        ((EditText) s.findViewById(R.id.searchText)).setText("咖啡");
        click(s.findViewById(R.id.doSearch));
        assertEquals("咖啡", result(s));

        s = open();
        ListView history = s.findViewById(R.id.historyList);
        assertEquals(1, history.getAdapter().getCount());
        // Tapping the single history row finishes with the same keyword the search returned.
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals("咖啡", result(s));

        s = open();
        history = s.findViewById(R.id.historyList);
        assertEquals(1, history.getAdapter().getCount());
        click(s.findViewById(R.id.cleanHistoryList));
        assertEquals(0, history.getAdapter().getCount());
        click(s.findViewById(R.id.goBack));
        assertTrue(s.isFinishing());
        // Back with an empty history ends with RESULT_OK but no data intent, unlike a search,
        // which ends with code 0 and a result.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertNull(shadowOf(s).getResultIntent());

        history = open().findViewById(R.id.historyList);
        assertEquals(0, history.getAdapter().getCount());
    }

    /**
     * Each call builds a new Search activity, so any history it shows must come from storage that
     * outlives the activity.
     */
    private static Search open() {
        return Robolectric.buildActivity(Search.class, new Intent(app(), Search.class)).setup().get();
    }

    /**
     * Advances the looper 150 ms so anything Search posted runs, expects result code 0, then
     * URL-decodes the "result" extra as UTF-8 because it arrives encoded.
     */
    private static String result(Search s) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(s.isFinishing());
        assertEquals(0, shadowOf(s).getResultCode());
        return URLDecoder.decode(shadowOf(s).getResultIntent().getStringExtra("result"), "UTF-8");
    }
}
