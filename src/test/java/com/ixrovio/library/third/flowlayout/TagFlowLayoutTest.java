/*
 * Fills a TagFlowLayout with four text tags and keeps the last set passed to the select listener,
 * then taps children by position and reads their checked state to check the max-select limit,
 * single choice and pre-checked tags, and that the reported set is a copy. tap and checked both
 * assume child index equals adapter position, and checked casts the child to Checkable.
 */
package com.ixrovio.library.third.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Taps check and uncheck tags within the max-select limit, single choice moves the check, and
 * the listener gets a copy of the selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagFlowLayoutTest {
    private TagFlowLayout layout;
    private TagAdapter<String> adapter;
    /**
     * Holds the last set handed to onSelected; it stays null until the first tap that reports.
     */
    private Set<Integer> reported;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        layout = new TagFlowLayout(context);
        adapter = new TagAdapter<String>(Arrays.asList("a", "b", "c", "d")) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(context);
                tv.setText(s);
                return tv;
            }
        };
        layout.setAdapter(adapter);
        layout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                reported = selectPosSet;
            }
        });
    }

    private void tap(int position) {
        layout.getChildAt(position).performClick();
    }

    private boolean checked(int position) {
        return ((Checkable) layout.getChildAt(position)).isChecked();
    }

    @Test
    public void limitStopsFurtherChecksUntilOneIsUnchecked() {
        layout.setMaxSelectCount(2);
        // Trace with a limit of two: taps on 0 and 1 check them, the tap on 2 is refused, so the
        // set stays {0, 1}.
        tap(0);
        tap(1);
        tap(2);
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), reported);
        assertFalse(checked(2));

        // Unchecking 0 frees a slot, so the next tap checks 2, giving {1, 2}.
        tap(0);
        tap(2);
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), reported);
        assertTrue(checked(2));
        assertFalse(checked(0));
    }

    @Test
    public void singleChoiceMovesTheCheck() {
        layout.setMaxSelectCount(1);
        tap(0);
        // With a limit of one the second tap moves the check from 0 to 3 instead of being refused.
        tap(3);
        assertEquals(new HashSet<>(Arrays.asList(3)), reported);
        assertFalse(checked(0));
        assertTrue(checked(3));
    }

    @Test
    public void preCheckedTagsAreSelectedAndListenersGetACopy() {
        // Selections set through the adapter after it is attached show as checked children.
        adapter.setSelectedList(new HashSet<>(Arrays.asList(1, 3)));
        assertTrue(checked(1));
        assertTrue(checked(3));

        tap(0);
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 3)), reported);
        // A listener that edits the set it got must not change the layout's selection.
        reported.remove(3);
        tap(2);
        // 3 is still in the reported set after the listener removed it from its own copy.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), reported);
    }
}
