/*
 * Tests how TAXONOMY, built from a list of CarModel rows, answers the make, model, year and trim
 * lists in turn. Each row is one trim of one generation with its start year and an optional end
 * year. The test covers open-ended generations, years that two generations share (each shown as
 * its own labelled entry), and re-initialising with a new list. TAXONOMY is static, so unfetched()
 * puts it back to its uninitialised state after each test.
 */
package pellevio.montirid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import pellevio.montirid.data.TAXONOMY;
import pellevio.montirid.model.CarModel;

/** TAXONOMY's make → model → year → trim lists, as the car spinners (AddCarsActivity) walk them. */
@RunWith(RobolectricTestRunner.class)
public class TaxonomyTest {

    private final Context c = RuntimeEnvironment.getApplication();

    /** TAXONOMY is process-wide: leave it unfetched, as a new process has it, for the tests after this one. */
    @After
    public void unfetched() throws Exception {
        // Sets the static initialized flag back to false and empties the make names, so later
        // tests see TAXONOMY as never loaded.
        java.lang.reflect.Field initialized = TAXONOMY.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        TAXONOMY.getMakeNames().clear();
    }

    /**
     * Builds one taxonomy row; a null `to` leaves the generation's end year open.
     */
    private static CarModel car(String make, String model, String gen, int from, Integer to, String trim) {
        CarModel m = new CarModel();
        m.make = make;
        m.model = model;
        m.generation = gen;
        m.startYear = from;
        m.endYear = to;
        m.trim = trim;
        return m;
    }

    /**
     * Years counted downward and inclusive, as strings: years(2020, 2015) gives the six entries
     * 2020 through 2015.
     */
    private static List<String> years(int from, int downTo) {
        List<String> years = new ArrayList<>();
        for (int y = from; y >= downTo; y--) years.add(String.valueOf(y));
        return years;
    }

    @Test
    public void theListsNarrowFromMakeToTrimAndSharedYearsAreTold() {
        TAXONOMY.initialize(c, new ArrayList<>(List.of(
                car("Toyota", "Avanza", "F650", 2012, 2021, "G"),
                car("Toyota", "Avanza", "F650", 2012, 2021, "E"),
                car("Toyota", "Avanza", "W100", 2022, null, "E"),
                car("Toyota", "Older car", "Old", 1990, 2000, "Std"),
                car("Honda", "Jazz", "GK5", 2014, 2020, "RS"),
                car("Honda", "Jazz", "GE8", 2008, 2014, "S"),
                car("Honda", "Jazz", "GE8", 2008, 2014, "RS"))));

        assertEquals(List.of("Honda", "Toyota"), TAXONOMY.getMakeNames());
        // The expected order is not alphabetical: Older car, whose years come earlier, leads
        // Avanza.
        assertEquals(List.of("Older car", "Avanza"), TAXONOMY.getModelNames("Toyota"));
        assertNull(TAXONOMY.getModelNames("BMW"));

        // an open generation runs to this year in Jakarta; generations apart give plain years
        int thisYear = Calendar.getInstance(TimeZone.getTimeZone("GMT+7:00")).get(Calendar.YEAR);
        // F650 ends in 2021 and W100 starts in 2022, so Avanza's years simply run from the current
        // Jakarta year down to 2012.
        assertEquals(years(thisYear, 2012), TAXONOMY.getProperYearNames("Toyota", "Avanza"));
        assertEquals(List.of("E"), TAXONOMY.getTrimNamesByYear("Toyota", "Avanza", "2022"));
        // 2021 belongs only to F650, which has two trims, listed sorted as E then G.
        assertEquals(List.of("E", "G"), TAXONOMY.getTrimNamesByYear("Toyota", "Avanza", "2021"));

        // a year two generations share is listed once for each, each label leading to its own trims
        String later = c.getString(R.string.later_gen_proper, 2014), earlier = c.getString(R.string.earlier_gen_proper, 2014);
        // GK5 (2014–2020) and GE8 (2008–2014) overlap only in 2014, so that year appears twice: as
        // the later label, then the earlier one.
        List<String> jazz = new ArrayList<>(years(2020, 2015));
        jazz.add(later);
        jazz.add(earlier);
        jazz.addAll(years(2013, 2008));
        assertEquals(jazz, TAXONOMY.getProperYearNames("Honda", "Jazz"));
        assertEquals(List.of("RS"), TAXONOMY.getTrimNamesByYear("Honda", "Jazz", later));
        assertEquals(List.of("RS", "S"), TAXONOMY.getTrimNamesByYear("Honda", "Jazz", earlier));
        assertEquals("GE8", TAXONOMY.getGenerationByYear("Honda", "Jazz", earlier).name);
        // getYear turns a shared-year label back into its plain year, 2014.
        assertEquals(Integer.valueOf(2014), TAXONOMY.getYear(earlier));
        assertEquals(later, TAXONOMY.getProperYearName(c, "Honda", "Jazz", "GK5", 2014));

        // a new list replaces the old one
        TAXONOMY.initialize(c, new ArrayList<>(List.of(car("Daihatsu", "Xenia", "F650", 2012, 2021, "X"))));
        assertEquals(List.of("Daihatsu"), TAXONOMY.getMakeNames());
        assertNull(TAXONOMY.getModelNames("Toyota"));
    }
}
