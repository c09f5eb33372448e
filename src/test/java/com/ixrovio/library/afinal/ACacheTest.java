/*
 * Robolectric tests that check ACache storing strings per named store, removing them, and dropping
 * a value once its save time has passed.
 */
package com.ixrovio.library.afinal;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripPerStore() {
        ACache cache = ACache.get(context, "browse_filter_7");
        cache.put("cache_key_username", "anna@example.org");
        // A key with a slash and a colon, and a value with non-ASCII letters and a newline, come
        // back unchanged.
        cache.put("odd/key:1", "ünïcode\nsecond line");

        // A fresh get with the same name reads the value stored through the first instance.
        assertEquals("anna@example.org", ACache.get(context, "browse_filter_7").getAsString("cache_key_username"));
        assertEquals("ünïcode\nsecond line", cache.getAsString("odd/key:1"));
        // Another name is another store, and the default store is separate too.
        assertNull(ACache.get(context, "browse_filter_8").getAsString("cache_key_username"));
        assertNull(ACache.get(context).getAsString("cache_key_username"));

        // remove reports true only while the key exists.
        assertTrue(cache.remove("cache_key_username"));
        assertNull(cache.getAsString("cache_key_username"));
        assertFalse(cache.remove("cache_key_username"));
    }

    @Test
    public void valueExpiresAfterItsSaveTime() throws InterruptedException {
        ACache cache = ACache.get(context);
        // Save time of 1. The 1200 ms sleep below outlasts it, while the value put without a save
        // time stays readable.
        cache.put("cache_key_for_toast_rate", "shown", 1);
        cache.put("db_installed", "true");
        assertEquals("shown", cache.getAsString("cache_key_for_toast_rate"));

        Thread.sleep(1200);

        assertNull(cache.getAsString("cache_key_for_toast_rate"));
        assertEquals("true", cache.getAsString("db_installed"));
    }
}
