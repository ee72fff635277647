package com.first.shiy.circleweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.first.shiy.circleweather.activity.CheeseActivity;
import com.first.shiy.circleweather.adapter.TextItemAdapter;
import com.first.shiy.circleweather.citydata.City;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheeseActivityTest {
    private CheeseActivity activity;
    private TextItemAdapter results;

    @Before
    public void setUp() throws Exception {
        AppHarness.useServer();
        activity = Robolectric.setupActivity(CheeseActivity.class);
        // setUp gives the window focus before any test types, and the first test takes it away and
        // returns it.
        activity.onWindowFocusChanged(true);
        results = (TextItemAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
    }

    @Test
    public void typedTextIsSearchedOnceItRestsForOneSecond() throws Exception {
        // The window's focus goes and comes back, as when a dialog opens over it.
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        // A one-element array lets the anonymous observer, which can only capture effectively
        // final locals, count the adapter's change notices.
        final int[] shown = {0};
        results.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        type("jing");
        AppHarness.waitFor(() -> results.getItemCount() > 0);
        assertEquals("[Beijing]", names().toString());
        // After the first results arrive, the test runs the looper for another half second and
        // still expects one change notice. This shows that focus coming back did not start a
        // second search.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown[0]);
    }

    @Test
    public void theSearchButtonSearchesAndAPickedRowGoesBackToTheMainScreen() throws Exception {
        type("New");
        activity.findViewById(R.id.search_button).performClick();
        AppHarness.waitFor(() -> results.getItemCount() > 0);
        // Rows keep the order shown here, so child 1 of the list is New York.
        assertEquals("[New Delhi, New York]", names().toString());

        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        // A picked row comes back as a serialized City under the extra "back". MainActivityTest's
        // pick() fakes that same shape.
        City picked = (City) shadowOf(activity).getResultIntent().getSerializableExtra("back");
        assertEquals("1031", picked.getId());
        assertEquals("40.7128", picked.getLat());
    }

    @Test
    public void aWordThatMatchesNothingGivesThePlaceholderRow() throws Exception {
        type("xyz");
        activity.findViewById(R.id.search_button).performClick();
        AppHarness.waitFor(() -> results.getItemCount() > 0);
        assertEquals(1, results.getItemCount());
        // With no match, the adapter holds one placeholder row with a null name and id "00000",
        // not an empty list.
        assertNull(results.getItems().get(0).getName());
        assertEquals("00000", results.getItems().get(0).getId());
    }

    @Test
    public void aSingleLetterIsNotSearched() throws Exception {
        type("a");
        // This waits past the one-second rest with time to spare, so a search would have finished
        // if one had started.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getItemCount());
    }

    @Test
    public void theBackButtonLeaves() {
        activity.findViewById(R.id.btnback).performClick();
        assertTrue(activity.isFinishing());
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.query_edit_text)).setText(text);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (City city : results.getItems()) {
            names.add(city.getName());
        }
        return names;
    }
}
