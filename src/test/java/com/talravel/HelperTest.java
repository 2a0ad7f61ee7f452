/*
 * Unit checks of Helper's choice between two location fixes, of its degree-to-minutes formatting,
 * and of OptionsFile's save-and-read round trip on mounted storage. The fix cases pin a rule. A
 * gap of over five minutes in either direction decides by age alone. Within that gap, accuracy
 * decides, with a 200 m allowance for a newer fix.
 */
package com.talravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    private static Location fix(long time, float accuracy) {
        Location l = new Location("gps");
        l.setTime(time);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void betterLocationWeighsAgeThenAccuracy() {
        // A fixed base time, so each fix's age is an exact difference from it.
        long t = 10_000_000L;
        assertTrue("any fix beats none", Helper.isBetterLocation(fix(t, 50), null));
        assertTrue("over 5 minutes newer wins even when vaguer", Helper.isBetterLocation(fix(t + 6 * 60_000, 900), fix(t, 10)));
        assertFalse("over 5 minutes older loses even when sharper", Helper.isBetterLocation(fix(t - 6 * 60_000, 1), fix(t, 100)));
        assertTrue("sharper wins at the same age", Helper.isBetterLocation(fix(t, 10), fix(t, 50)));
        // 150 against 50 is 100 m vaguer, inside the 200 m allowance; the next case, 300 against
        // 50, is 250 m vaguer and outside it.
        assertTrue("newer and somewhat vaguer wins", Helper.isBetterLocation(fix(t + 1000, 150), fix(t, 50)));
        assertFalse("newer but over 200 m vaguer loses", Helper.isBetterLocation(fix(t + 1000, 300), fix(t, 50)));
        assertFalse("older and no sharper loses", Helper.isBetterLocation(fix(t - 1000, 50), fix(t, 50)));
    }

    @Test
    public void minutesFormatsHemispheres() {
        // The decimal separator is the default locale's, so each expected string swaps in that
        // separator.
        assertEquals("N37\u00B0 30' 00,00\"".replace(',', sep()), Helper.LatToMinutes(37.5));
        // -1.26 degrees: 0.26 × 60 = 15.6 minutes, so 15', and 0.6 × 60 = 36 seconds, with S for
        // the negative sign.
        assertEquals("S01\u00B0 15' 36,00\"".replace(',', sep()), Helper.LatToMinutes(-1.26));
        // Longitudes take three degree digits and E or W, while latitudes take two digits and N or
        // S.
        assertEquals("E026\u00B0 00' 00,00\"".replace(',', sep()), Helper.LonToMinutes(26.0));
        assertEquals("W003\u00B0 30' 00,00\"".replace(',', sep()), Helper.LonToMinutes(-3.5));
    }

    @Test
    public void optionsFileKeepsSettingsOnMountedStorage() {
        // Storage is set to mounted before OptionsFile reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OptionsFile saved = new OptionsFile(RuntimeEnvironment.getApplication());
        saved.ReadFile();
        saved.setBoolean(0, true);
        saved.setSetting(2, "captain");
        saved.SaveFile();
        // A second instance reads the values back from storage, not from the first instance's
        // memory.
        OptionsFile read = new OptionsFile(RuntimeEnvironment.getApplication());
        read.ReadFile();
        assertTrue(read.getBoolean(0));
        assertEquals("captain", read.getSetting(2));
    }

    private static char sep() {
        return new java.text.DecimalFormatSymbols().getDecimalSeparator();
    }
}
