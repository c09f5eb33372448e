/*
 * Checks that ViewUtils.getString replaces a string-resource argument with its text while a plain
 * number stays a number.
 */
package com.ixrovio.library.utils;

import com.ixrovio.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void resourceIdArgumentIsReplacedByItsText() {
        // Only the argument that is a string resource id is looked up.
        assertEquals("Gender is required", ViewUtils.getString(R.string.tips_param_request, R.string.label_gender));
        // A plain number stays a number (a %d argument).
        assertEquals("3 more filters", ViewUtils.getString(R.string.label_more_filters, 3));
    }
}
