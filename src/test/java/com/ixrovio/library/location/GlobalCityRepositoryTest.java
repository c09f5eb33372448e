package com.ixrovio.library.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.helper.GlobalDBManager;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.StateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The region DAOs read the shipped res/raw/goe_global_cities once BaseApp has copied and opened
 * it, through the repository the region screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class GlobalCityRepositoryTest {

    @Test
    public void statesOfACountryAndACityByIdComeFromTheShippedDatabase() throws Exception {
        // The copy is opened once per process; the repository must answer once it is.
        GlobalCityRepository repository = GlobalCityRepository.getInstance();
        waitForRegionDatabase();

        List<String> states = new ArrayList<>();
        for (StateBean state : repository.getStatesByCountry("CA")) {
            assertEquals("CA", state.getCountry());
            states.add(state.getCode());
        }
        assertEquals(Arrays.asList("CA-AB", "CA-BC", "CA-ON", "CA-QC"), states);

        CityBean city = repository.getCityById(6167865L);
        assertNotNull(city);
        assertEquals("Toronto", city.getName());
        assertEquals("CA", city.getCountry());
        assertEquals("CA-ON", city.getRegion());
        assertEquals(43.70643, city.getLatitude(), 1e-6);
        assertEquals(-79.39864, city.getLongitude(), 1e-6);
        assertNull(repository.getCityById(1L));

        List<String> hot = new ArrayList<>();
        for (CountryBean country : repository.getHotCountry()) {
            hot.add(country.getCode());
        }
        assertEquals(Arrays.asList("US", "GB", "CA", "AU"), hot);
    }

    /**
     * The copy runs on an AsyncTask worker; its onPostExecute opens the file on the main looper.
     */
    private void waitForRegionDatabase() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (GlobalDBManager.getInstance().getDatabase() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(GlobalDBManager.getInstance().getDatabase());
    }
}
