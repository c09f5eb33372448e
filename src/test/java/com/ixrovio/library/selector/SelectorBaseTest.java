/*
 * Checks the bitmask lookups of the shipped selector lists through the SelectorManager singleton:
 * a key is a decimal sum of single-bit entry keys, getData with the SUM mode joins the names of
 * each entry in the sum with ", ", and getDataSetByKeys returns those entries in file order.
 * summedListsHaveOneBitKeys proves this sum encoding is lossless for ten lists.
 */
package com.ixrovio.library.selector;

import com.ixrovio.library.selector.manager.SelectorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Bitmask reads over the shipped asset files, through the app's own SelectorManager (whose
 * context is never set, so the selectors load through the application).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectorBaseTest {
    private final SelectorManager manager = SelectorManager.getInstance();

    @Test
    public void keySumReadsAllItsEntries() {
        SelectorManager.MustacheMatchGender matchGender = manager.getMatchGender();
        // "3" is 1 + 2, so two entries are named.
        assertEquals("Man, Woman", matchGender.getData("3", SelectorManager.MUTI_KEY_TYPE_SUM));
        // The app's "everyone" key covers all five genders.
        assertEquals(5, matchGender.getDataSetByKeys(matchGender.totalKey).size());
        // A bit far above the others, the role "Unsure".
        assertEquals("Bull, Unsure", manager.getRole().getData("262146", SelectorManager.MUTI_KEY_TYPE_SUM));
        // The one-argument getData reads the selected field instead of taking a key.
        matchGender.selected = "16";
        assertEquals("Couple (FF)", matchGender.getData(SelectorManager.MUTI_KEY_TYPE_SUM));
        // An empty key yields an empty string, not an error.
        assertEquals("", matchGender.getData("", SelectorManager.MUTI_KEY_TYPE_SUM));
    }

    @Test
    public void dataSetByKeysKeepsFileOrder() {
        // 2053 is 2048 + 4 + 1; the result keeps file order, not bit order.
        assertEquals(Arrays.asList("1", "4", "2048"), keys(manager.getMusic().getDataSetByKeys("2053")));
        assertTrue(manager.getSports().getDataSetByKeys("").isEmpty());
    }

    @Test
    public void isContainsNeedsEveryBitOfTheKey() {
        SelectorBase selector = manager.getPersonality();
        // 5 & 4 equals 4, so true; 5 & 2 is 0, and 5 & 6 is only 4, not all of 6, so both are
        // false; a zero key is false even though 5 & 0 equals 0.
        assertTrue(selector.isContains(5, 4));
        assertFalse(selector.isContains(5, 2));
        assertFalse(selector.isContains(5, 6));
        assertFalse(selector.isContains(5, 0));
        assertFalse(manager.getMatchGender().isContainsTs(31));
        assertTrue(manager.getMatchGender().isContainsTs(33));
    }

    /**
     * Choices of these lists are stored as key sums, so every key must be its own bit.
     */
    @Test
    public void summedListsHaveOneBitKeys() {
        List<SelectorBase> summed = Arrays.asList(manager.getMusic(), manager.getMovies(), manager.getSports(),
                manager.getFoodAndDrink(), manager.getPersonality(), manager.getRole(), manager.getMatchGender(),
                manager.getReligion(), manager.getBodyType(), manager.getEducation());
        for (SelectorBase selector : summed) {
            int all = 0;
            for (Map.Entry<String, String> entry : selector.getCacheDataList()) {
                int key = Integer.parseInt(entry.getKey());
                // One bit per key, and none shared with an earlier key of the list, so keys are
                // distinct powers of two and any sum names one set only.
                assertEquals(entry.toString(), 1, Integer.bitCount(key));
                assertEquals(entry.toString(), 0, all & key);
                all |= key;
            }
            // A list with no entries would pass the loop vacuously, so emptiness is checked on its
            // own.
            assertFalse(selector.getCacheDataList().isEmpty());
        }
    }

    /**
     * Keeps the set's iteration order so the file-order check can compare lists.
     */
    private static List<String> keys(Set<Map.Entry<String, String>> entries) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> entry : entries) {
            keys.add(entry.getKey());
        }
        return keys;
    }
}
