/*
 * Robolectric checks of the list screens and the login: options, the login dialog, the fleet list,
 * adding to the fleet, nearby targets, areas, About and the generic list. Helpers answer the login
 * dialog, read a row's text from a freshly built adapter view, find rows by name and drive
 * long-press menus. nextToast and the held blocks check that network answers come from background
 * tasks. The action first runs with those tasks held, and no toast may appear yet. Only then do
 * the tasks run, while the main looper is pumped.
 */
package com.talravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountAndNearbyTest extends AppTest {
    static final String EMAIL = "captain@example.com";

    static SharedPreferences prefs() {
        // This is the same preferences file the screens use; MapTest opens it under the same name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mtprefs", Context.MODE_PRIVATE);
    }

    /** Answers the login dialog on screen. */
    static void login(String password) {
        // Takes the newest dialog, so call this straight after the step that opened the login
        // dialog; otherwise the title check fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ShipTracker Login", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.email)).setText(EMAIL);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // The positive click starts the login task, and nextToast waits for the toast that reports
        // its result.
        nextToast(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /** Runs action with its background tasks held, so no answer may come yet, then lets them run and waits for it. */
    static String nextToast(Runnable action) {
        // Counting toasts rather than comparing their text means a repeat of the same message
        // still counts as a new answer.
        int shown = ShadowToast.shownToastCount();
        List<Runnable> tasks = held(action);
        // If the action had done its network call on the UI thread, its toast would already be
        // showing here.
        assertEquals("answered while the UI thread waited", shown, ShadowToast.shownToastCount());
        // The tasks go to the real thread pool, so their background work runs on other threads
        // while await pumps the main looper for their results.
        tasks.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        await(() -> ShadowToast.shownToastCount() > shown);
        return lastToast();
    }

    static String cell(ListView lv, int position, int id) {
        // Passing no convertView builds a fresh row, so the text read is what the adapter would
        // show now.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    static int rowNamed(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (cell(lv, i, R.id.name).equals(name))
                return i;
        return -1;
    }

    static void longPress(ListActivity screen, int position, int item) {
        ListView lv = screen.getListView();
        // Calls the listener directly with a null view and id 0, so the screen may use only the
        // position. The click on the menu then picks item in the dialog that the listener shows.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void optionsToggleAreCommittedAndLoginRowOpensLogin() {
        ActivityController<OptionsList> c = Robolectric.buildActivity(OptionsList.class).setup();
        ListView lv = (ListView) c.get().findViewById(R.id.mainListView);
        assertEquals(15, lv.getAdapter().getCount());
        for (int position : new int[] {0, 5, 14}) {
            View row = lv.getAdapter().getView(position, null, lv);
            lv.performItemClick(row, position, 0);
            // After one click each, only row 0 is checked.
            assertEquals(position == 0, ((CheckBox) row.findViewById(R.id.CheckBox01)).isChecked());
        }
        // Toggles stay in memory until onPause writes them, which c.pause() triggers next.
        assertFalse("held until the screen is left", prefs().contains("option0"));
        c.pause();
        Map<String, ?> saved = prefs().getAll();
        assertEquals(true, saved.get("option0"));
        assertEquals(false, saved.get("option5"));
        assertEquals(false, saved.get("option14"));

        View loginRow = lv.getAdapter().getView(2, null, lv);
        // Row 2 opens the login dialog instead of toggling, so no option2 key is written.
        lv.performItemClick(loginRow, 2, 0);
        assertFalse(prefs().contains("option2"));
        login("seaways");
        // The clicked row view itself is updated with the e-mail once the login succeeds.
        assertEquals("Login Details\n(" + EMAIL + ")", ((TextView) loginRow.findViewById(R.id.rowTextView)).getText().toString());
    }

    @Test
    public void loginStoresOrClearsEmailAndChallenge() {
        start(OptionsList.class);
        // The constructor shows the dialog; the callback does nothing because only the stored
        // preferences are checked.
        new LoginDialog(RuntimeEnvironment.getApplication(), (email, challenge) -> {});
        login("seaways");
        assertEquals("Successful Login\n" + EMAIL, lastToast());
        assertEquals(EMAIL, prefs().getString("email", null));
        assertEquals(32, prefs().getString("challenge", "").length());

        // A failed login removes both keys, so the earlier success leaves nothing behind.
        new LoginDialog(RuntimeEnvironment.getApplication(), (email, challenge) -> {});
        login("wrong");
        assertEquals("Login Failed", lastToast());
        assertNull(prefs().getString("email", null));
        assertNull(prefs().getString("challenge", null));
    }

    @Test
    public void myFleetAsksLoginListsAndDeletes() {
        MyFleetList fleet = start(MyFleetList.class);
        login("seaways");
        ListView lv = fleet.getListView();
        // The adapter is set only once the fleet download has finished, so the count waits for it.
        await(() -> lv.getAdapter() != null);
        int count = lv.getAdapter().getCount();
        assertEquals(count + " Vessels", lastToast());
        int near = rowNamed(lv, "BLUE STAR NAXOS"), away = rowNamed(lv, "OLD MARINER");
        // In range, a row shows the area, destination and an ETA, and the ETA must be one
        // non-blank token.
        assertTrue(cell(lv, near, R.id.text).matches("In Range, AEGEAN SEA\nDestination: NAXOS\nETA: \\S+"));
        assertTrue(cell(lv, away, R.id.text).startsWith("Last seen: "));

        lv.performItemClick(null, near, 0);
        Intent map = nextStarted(fleet);
        assertEquals("237000001", map.getStringExtra("com.talravel.mmsi"));
        assertEquals(25.9, map.getDoubleExtra("com.talravel.centerx", 0), 1e-9);
        lv.performItemClick(null, away, 0);
        assertEquals("Vessel is Out of Range", lastToast());
        // On the long-press menu, item 2 opens the details and item 1 opens the map.
        longPress(fleet, near, 2);
        assertEquals(ShipDetails.class.getName(), nextStarted(fleet).getComponent().getClassName());
        longPress(fleet, near, 1);
        assertEquals(talravel.class.getName(), nextStarted(fleet).getComponent().getClassName());

        int shown = ShadowToast.shownToastCount();
        // The first held captures the delete task that the long press starts, and the toast count
        // proves that nothing ran yet.
        List<Runnable> delete = held(() -> longPress(fleet, away, 0));
        assertEquals("deleted while the UI thread waited", shown, ShadowToast.shownToastCount());
        // The inner held runs the delete's background work on this thread and shows its toast when
        // the looper idles. It also captures the list reload that the delete starts. Running that
        // reload only queues its result.
        held(() -> delete.forEach(Runnable::run)).forEach(Runnable::run);
        assertEquals("Vessel deleted from My Fleet", lastToast());
        lv.performItemClick(null, away, 0);
        // The reload's result is still queued, so taps still go to the rows as shown.
        assertEquals("rows stay as shown until the new list is", "Vessel is Out of Range", lastToast());
        // Idling the looper applies the queued reload, which removes the deleted row.
        idleFor(0);
        assertEquals(count - 1, lv.getAdapter().getCount());
        assertEquals(-1, rowNamed(lv, "OLD MARINER"));
        // With the login already stored, AddToFleet adds the vessel without asking again.
        assertEquals("Vessel added to My Fleet", nextToast(() -> new AddToFleet("237000013", fleet)));
    }

    @Test
    public void addToFleetAsksLoginThenAdds() {
        ShipSearch screen = start(ShipSearch.class);
        // With no login stored, AddToFleet first shows the login dialog, and the addition follows
        // by itself once the login succeeds.
        new AddToFleet("237000009", screen);
        login("seaways");
        await(() -> "Vessel added to My Fleet".equals(lastToast()));
        assertEquals("already there", "Addition Failed", nextToast(() -> new AddToFleet("237000009", screen)));
        assertEquals("Addition Failed", nextToast(() -> new AddToFleet("999", screen)));
    }

    @Test
    public void nearMeListsTargetsFromTheFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.1);
        fix.setLongitude(26.0);
        // 5.144 m/s is 5.144 × 3600 / 1852, about 9.9995 knots, which shows as 10.0.
        fix.setSpeed(5.144f);
        fix.setBearing(180);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is set as the last known GPS location before the screen starts, so it is the
        // position the screen reads.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        NearMeList near = start(NearMeList.class);
        ListView lv = near.getListView();
        await(() -> lv.getAdapter() != null);
        assertEquals("12 Nearby Targets", lastToast());
        assertEquals("My Position", cell(lv, 0, R.id.name));
        // The first row is the fix itself: its speed, its bearing, then the provider and 0 minutes
        // since the fix.
        assertTrue(cell(lv, 0, R.id.text).endsWith("10.0 knots, 180\u00B0 (gps, 0' ago)"));
        assertEquals("HERCULES", cell(lv, 1, R.id.name));
        // 36 min is the 6.0 n.miles covered at the fix's 10 knots: 6 / 10 h = 0.6 h.
        assertEquals("Distance: 6.0 n.miles, Bearing: 180\nContact with Me in: 36 min", cell(lv, 1, R.id.text));
        int naxos = rowNamed(lv, "NAXOS");
        assertTrue(cell(lv, naxos, R.id.text).startsWith("Port, GR, Distance: "));

        lv.performItemClick(null, 1, 0);
        Intent map = nextStarted(near);
        assertEquals("237000005", map.getStringExtra("com.talravel.mmsi"));
        // A vessel row opens the map on that vessel at zoom 12 and marks that it came from this
        // screen.
        assertEquals(12, map.getIntExtra("com.talravel.zoom", 0));
        assertTrue(map.getBooleanExtra("com.talravel.nearme", false));
        lv.performItemClick(null, naxos, 0);
        map = nextStarted(near);
        assertFalse(map.hasExtra("com.talravel.mmsi"));
        // A port row opens the map with no vessel, at the port's own zoom.
        assertEquals("the port's zoom", 14, map.getIntExtra("com.talravel.zoom", 0));
        longPress(near, 1, 1);
        assertEquals("237000005", nextStarted(near).getStringExtra("com.talravel.mmsi"));

        Location later = new Location(fix);
        // Six minutes is past the five-minute gap after which a newer fix always counts as better.
        later.setTime(fix.getTime() + 6 * 60_000);
        // The refresh's tasks run, but the looper is not idled afterwards, so their result is
        // queued and not yet shown.
        held(() -> shadowOf(lm).simulateLocation(later)).forEach(Runnable::run);
        lv.performItemClick(null, 1, 0);
        assertEquals("a tap before the refresh shows takes the shown row", "237000005", nextStarted(near).getStringExtra("com.talravel.mmsi"));
        // Menu item 1 on a port row opens the port's details, not the map.
        longPress(near, naxos, 1);
        Intent port = nextStarted(near);
        assertEquals(PortDetails.class.getName(), port.getComponent().getClassName());
        assertEquals(3, port.getIntExtra("com.talravel.port_id", 0));
    }

    @Test
    public void nearMeWithoutAFix() {
        NearMeList near = start(NearMeList.class);
        // With no last known location the screen shows a toast and never sets an adapter.
        assertEquals("No Location Provider", lastToast());
        assertNull(near.getListView().getAdapter());
    }

    @Test
    public void areasOpenTheMap() {
        AreaList areas = start(AreaList.class);
        ListView lv = areas.getListView();
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("NORTH SEA", lv.getAdapter().getItem(2));
        lv.performItemClick(null, 2, 0);
        Intent map = nextStarted(areas);
        assertEquals(3.5, map.getDoubleExtra("com.talravel.centerx", 0), 1e-9);
        assertEquals(54.0, map.getDoubleExtra("com.talravel.centery", 0), 1e-9);
        // The area's stored zoom reaches the map reduced by two.
        assertEquals("the area's zoom less two", 4, map.getIntExtra("com.talravel.zoom", 0));
    }

    @Test
    public void aboutShowsVersionCopyrightAndDisclaimer() {
        About about = start(About.class);
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.copyright)).getText().toString().startsWith("\u00A9 "));
        assertTrue(((TextView) about.findViewById(R.id.disclaimer)).getText().toString().startsWith("Disclaimer:\n"));
    }

    @Test
    public void genericListShowsNearTargetsOfItsPoint() {
        GenericList list = start(GenericList.class);
        ListView lv = list.getListView();
        // Each row shows the MMSI, the name and the icon file name in three text fields.
        assertEquals(11, lv.getAdapter().getCount());
        assertEquals("237000005", cell(lv, 0, R.id.item1));
        assertEquals("HERCULES", cell(lv, 0, R.id.item2));
        assertEquals("cyan0.png", cell(lv, 0, R.id.item3));
    }
}
