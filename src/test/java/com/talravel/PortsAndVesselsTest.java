/*
 * Drives the port, vessel and photo screens under Robolectric and checks what they show and which
 * Intent each click starts. Each test builds a screen from an Intent made by with, carrying a port
 * id, MMSI or photo id. It then waits with await until a background load has filled a view, and
 * reads views through text and table. The helpers flatten views into plain strings so a whole row
 * compares in one assertion. The expected names, counts and coordinates are those of the data the
 * screens load here.
 */
package com.talravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PortsAndVesselsTest extends AppTest {

    /**
     * Builds an explicit Intent with one extra. An Integer goes in as an int extra, and any other
     * value is cast to String, so passing a Long or Double here throws ClassCastException.
     */
    static Intent with(Class<?> screen, String key, Object value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (value instanceof Integer) i.putExtra(key, (Integer) value);
        else i.putExtra(key, (String) value);
        return i;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * screen has no view with that id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the item1-3 cells of each table row of a LinearLayout. */
    static String table(Activity a, int id) {
        // Each child of the LinearLayout is one row, giving its item1, item2 and item3 texts
        // joined by '|' and ended by a newline. A header gives "Vessel|Scheduled|Estimated\n", and
        // a placeholder with only item1 set gives "No Records||\n". Cell texts such as
        // "Country:\nGR" hold newlines themselves, so a newline does not always end a row. A row
        // lacking any of the three cells makes the cast text null and the append throw.
        LinearLayout rows = (LinearLayout) a.findViewById(id);
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < rows.getChildCount(); r++)
            for (int cell : new int[] {R.id.item1, R.id.item2, R.id.item3})
                s.append(((TextView) rows.getChildAt(r).findViewById(cell)).getText()).append(cell == R.id.item3 ? "\n" : "|");
        return s.toString();
    }

    /** The flag image in the first cell of a table. */
    static Drawable flagOf(Activity a, int id) {
        // The item1 cell of the first row must hold a Spanned with at least one ImageSpan. A plain
        // String gives ClassCastException and no span gives ArrayIndexOutOfBoundsException.
        TextView cell = (TextView) ((LinearLayout) a.findViewById(id)).getChildAt(0).findViewById(R.id.item1);
        return ((Spanned) cell.getText()).getSpans(0, cell.length(), ImageSpan.class)[0].getDrawable();
    }

    /**
     * Fires the item click with no row view but with the position and the adapter's own id for it,
     * so the listener gets the same arguments a tap would pass.
     */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void portListFiltersAndOpensMapAndDetails() {
        PortList ports = start(PortList.class);
        ListView lv = (ListView) ports.findViewById(R.id.list1);
        // The adapter is set only once the ports have loaded, so the toast and count are read
        // after that.
        await(() -> lv.getAdapter() != null);
        assertEquals("5 Ports", lastToast());
        assertEquals(5, lv.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so its texts can be read without
        // the ListView laying out children.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("PIRAEUS (GR, 2 Ships)", ((TextView) row.findViewById(R.id.item1)).getText() + " "
                + ((TextView) row.findViewById(R.id.item2)).getText() + " " + ((TextView) row.findViewById(R.id.item3)).getText());

        ((EditText) ports.findViewById(R.id.searchbox)).setText("nax");
        // Typing "nax" filters the list, and the wait holds until one port is left, the one
        // clicked next.
        await(() -> lv.getAdapter().getCount() == 1);
        click(lv, 0);
        Intent map = nextStarted(ports);
        assertEquals(talravel.class.getName(), map.getComponent().getClassName());
        assertEquals(25.375, map.getDoubleExtra("com.talravel.centerx", 0), 1e-9);
        assertEquals(37.105, map.getDoubleExtra("com.talravel.centery", 0), 1e-9);
        assertEquals("the port's zoom less one", 13, map.getIntExtra("com.talravel.zoom", 0));

        // The item4 view in a row has its own listener, set when the adapter builds the row, and
        // it opens the details instead of the map.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.item4).performClick();
        Intent details = nextStarted(ports);
        assertEquals(PortDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("com.talravel.port_id", 0));
    }

    @Test
    public void portDetailsShowsTablesCountsAndMap() {
        PortDetails port = start(PortDetails.class, with(PortDetails.class, "com.talravel.port_id", 1));
        // The name view stays empty until the port's download is parsed, so a non-empty name marks
        // the load as done.
        await(() -> text(port, R.id.portname).length() > 0);
        assertEquals("PIRAEUS", text(port, R.id.portname));
        String details = table(port, R.id.portdetails);
        // Latitude and longitude are neighbouring cells of one row, hence the '|' between them.
        assertTrue(details, details.startsWith("Country:\nGR") && details.contains("Latitude:\n37.93|Longitude:\n23.605"));
        String expected = table(port, R.id.listexpected);
        assertTrue(expected, expected.startsWith("Vessel|Scheduled|Estimated\nAEGEAN TRADER|") && expected.contains("CAPE AEGEAN|"));
        String moves = table(port, R.id.listmoves);
        // split drops the empty string after the final newline, so this counts four lines. That
        // equals the row count only while no moves cell holds a newline.
        assertEquals(moves, 4, moves.split("\n").length);
        // (?s) lets '.' cross newlines. The pattern needs some row whose second cell ends in an
        // hh:mm:ss time and whose third cell is empty, the '|' just before a newline.
        assertTrue(moves, moves.contains("\nPIRAEUS QUEEN|") && moves.matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\|\n.*"));
        assertEquals("Vessels in Port now (2):", text(port, R.id.currenttitle));
        assertEquals("PIRAEUS QUEEN\nSARONIC STAR\n", text(port, R.id.current));
        ImageView stats = (ImageView) port.findViewById(R.id.image);
        // The statistics image arrives apart from the texts, so it gets its own wait.
        await(() -> stats.getDrawable() != null);

        port.findViewById(R.id.buttonmap).performClick();
        Intent map = nextStarted(port);
        // The map centre matches the longitude in the details table, 23.605.
        assertEquals(23.605, map.getDoubleExtra("com.talravel.centerx", 0), 1e-9);
        assertEquals(12, map.getIntExtra("com.talravel.zoom", 0));
    }

    @Test
    public void portDetailsWithoutRecordsOrData() {
        // Even shown this way, the first details cell must already hold a flag image 24 wide.
        PortDetails quiet = startShownOffline(PortDetails.class, with(PortDetails.class, "com.talravel.port_id", 5));
        assertEquals("the flag fetched with the details", 24, flagOf(quiet, R.id.portdetails).getIntrinsicWidth());
        // An empty list becomes one placeholder row with only its first cell filled.
        assertEquals("in port is not expected", "No Records||\n", table(quiet, R.id.listexpected));
        assertEquals("No Records||\n", table(quiet, R.id.listmoves));
        // An id with no port in the data still fills the name, with "No Data", so the same wait
        // works.
        PortDetails unknown = start(PortDetails.class, with(PortDetails.class, "com.talravel.port_id", 99));
        await(() -> text(unknown, R.id.portname).length() > 0);
        assertEquals("No Data", text(unknown, R.id.portname));
    }

    @Test
    public void vesselSearchListsAndOffersActions() {
        ShipSearch search = start(ShipSearch.class);
        ListView lv = (ListView) search.findViewById(R.id.list);
        ((EditText) search.findViewById(R.id.entry)).setText("star");
        // The search runs on the button click. The adapter is set when the results arrive, and the
        // toast gives their count.
        search.findViewById(R.id.search).performClick();
        await(() -> lv.getAdapter() != null);
        assertEquals("2 Ships", lastToast());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("SARONIC STAR", ((TextView) row.findViewById(R.id.item1)).getText().toString());
        assertEquals("[GR]", ((TextView) row.findViewById(R.id.item2)).getText().toString());
        assertEquals("Tanker", ((TextView) row.findViewById(R.id.item3)).getText().toString());
        assertNotNull("red0 icon", ((ImageView) row.findViewById(R.id.icon)).getDrawable());

        // A plain click opens the details of the first result, passing its MMSI as a String extra.
        click(lv, 0);
        assertEquals("237000001", nextStarted(search).getStringExtra("com.talravel.mmsi"));
        // The long-click listener is called directly with a null view. It shows an alert dialog of
        // actions for row 1, whose first item opens the map on that vessel.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent map = nextStarted(search);
        assertEquals(talravel.class.getName(), map.getComponent().getClassName());
        assertEquals("237000010", map.getStringExtra("com.talravel.mmsi"));
        assertEquals(37.94, map.getDoubleExtra("com.talravel.centery", 0), 1e-9);
        Class<?>[] screens = {ShipDetails.class, ImageListActivity.class};
        // The loop clicks item i + 1 of the latest alert dialog, so index 0, the map action
        // already checked, is skipped.
        for (int i = 0; i < screens.length; i++) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i + 1);
            assertEquals(screens[i].getName(), nextStarted(search).getComponent().getClassName());
        }

        ((EditText) search.findViewById(R.id.entry)).setText("old");
        search.findViewById(R.id.search).performClick();
        // The adapter is already set from the earlier search, so only the new toast count shows
        // this search has finished.
        await(() -> "1 Ships".equals(lastToast()));
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // For a vessel out of range, the map action toasts instead of starting a screen.
        assertEquals("Vessel not In Range", lastToast());
    }

    @Test
    public void vesselDetailsInAndOutOfRange() {
        ShipDetails ship = start(ShipDetails.class, with(ShipDetails.class, "com.talravel.mmsi", "237000001"));
        await(() -> text(ship, R.id.shipname).length() > 0);
        assertEquals("BLUE STAR NAXOS", text(ship, R.id.shipname));
        String details = table(ship, R.id.shipdetails);
        assertTrue(details, details.contains("Draught:\n5.2 m") && details.contains("MMSI:\n237000001"));
        assertEquals("Photos (3)", text(ship, R.id.buttonphotos));
        assertTrue(ship.findViewById(R.id.buttonphotos).isEnabled());
        assertEquals("Upload Photo (Web)", text(ship, R.id.uploadphoto));
        String voyage = table(ship, R.id.lastpos);
        // "-" marks no current port. A later row of the same table holds speed, course and station
        // id.
        assertTrue(voyage, voyage.startsWith("Current Area:\nAEGEAN SEA|Last Known Port:\nNAXOS|Current Port:\n-")
                && voyage.contains("Speed:\n21.5 knots|Course:\n45°|Station id:\n101"));
        assertEquals(3, table(ship, R.id.listmoves).split("\n").length);
        ImageView thumb = (ImageView) ship.findViewById(R.id.image);
        // The thumbnail loads after the texts, so it needs its own wait.
        await(() -> thumb.getDrawable() != null);
        ship.findViewById(R.id.buttonmap).performClick();
        Intent map = nextStarted(ship);
        assertEquals(25.9, map.getDoubleExtra("com.talravel.centerx", 0), 1e-9);
        assertEquals("237000001", map.getStringExtra("com.talravel.mmsi"));
        ship.findViewById(R.id.buttonphotos).performClick();
        assertEquals(ImageListActivity.class.getName(), nextStarted(ship).getComponent().getClassName());

        // This vessel is out of range: its map and photo buttons are disabled and its voyage table
        // loses the speed row.
        ShipDetails away = startShownOffline(ShipDetails.class, with(ShipDetails.class, "com.talravel.mmsi", "237000013"));
        assertEquals("the flag fetched with the details", 24, flagOf(away, R.id.shipdetails).getIntrinsicWidth());
        Button mapButton = (Button) away.findViewById(R.id.buttonmap);
        assertEquals("Out of Range", mapButton.getText().toString());
        assertFalse(mapButton.isEnabled());
        assertFalse(away.findViewById(R.id.buttonphotos).isEnabled());
        assertEquals("no speed row out of range", 2, ((LinearLayout) away.findViewById(R.id.lastpos)).getChildCount());

        ShipDetails unknown = start(ShipDetails.class, with(ShipDetails.class, "com.talravel.mmsi", "1"));
        await(() -> text(unknown, R.id.shipname).length() > 0);
        assertEquals("No Data", text(unknown, R.id.shipname));

        ActivityController<ShipDetails> turned = Robolectric.buildActivity(ShipDetails.class, with(ShipDetails.class, "com.talravel.mmsi", "1"));
        // held runs setup and hands back the work it kept from running, as the PhotoShow test
        // shows. So the load stays unfinished and the loading dialog is still up.
        held(turned::setup);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pausing, stopping and destroying the screen while the dialog shows must dismiss it too.
        turned.pause().stop().destroy();
        assertFalse("no loading window outlives its screen", loading.isShowing());
    }

    @Test
    public void photoListAndGallery() {
        ImageListActivity list = start(ImageListActivity.class, with(ImageListActivity.class, "com.talravel.mmsi", "237000001"));
        assertEquals("BLUE STAR NAXOS - 3 Photos", list.getTitle().toString());
        ListView lv = list.getListView();
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("\u00A9 N. Pappas\nPlace: Naxos\nDate: 2010-05-03", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // A rated photo shows its vote count after a leading space. The unvoted third photo gets
        // an empty string.
        assertEquals(" (12 votes)", ((TextView) row.findViewById(R.id.votes)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.stars)).getDrawable());
        ImageView thumb = (ImageView) row.findViewById(R.id.image);
        await(() -> thumb.getDrawable() != null);
        View unrated = lv.getAdapter().getView(2, null, lv);
        assertEquals("", ((TextView) unrated.findViewById(R.id.votes)).getText().toString());

        // Row 1's position becomes the gallery's selected index, which the gallery then shows as
        // selected.
        click(lv, 1);
        Intent gallery = nextStarted(list);
        assertEquals(1, gallery.getIntExtra("com.talravel.selected", -1));
        ImageGallery g = start(ImageGallery.class, gallery);
        Gallery photos = (Gallery) g.findViewById(R.id.gallery);
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(1, photos.getSelectedItemPosition());
        // The toast numbers photos from one, so position 1 reads "Photo 2 from 3".
        click(photos, 1);
        assertEquals("Photo 2 from 3 of\nBLUE STAR NAXOS", lastToast());
    }

    @Test
    public void photoBrowseWrapsRoundAndOpensThePhoto() {
        PhotoBrowse browse = start(PhotoBrowse.class, with(PhotoBrowse.class, "com.talravel.mmsi", "237000001"));
        // The counter is one-based and padded with a space on each side.
        assertEquals(" 1/3 ", text(browse, R.id.counter));
        assertTrue(text(browse, R.id.legend).contains("N. Pappas"));
        // Previous from the first photo wraps round to the last.
        browse.findViewById(R.id.previous).performClick();
        assertEquals(" 3/3 ", text(browse, R.id.counter));
        assertTrue(text(browse, R.id.legend).contains("Comment: Summer run"));
        // Two nexts from 3/3 go to 1, then to 2.
        browse.findViewById(R.id.next).performClick();
        browse.findViewById(R.id.next).performClick();
        assertEquals(" 2/3 ", text(browse, R.id.counter));
        assertTrue(text(browse, R.id.legend).contains("Date: -"));
        ImageView image = (ImageView) browse.findViewById(R.id.image);
        await(() -> image.getDrawable() != null);
        image.performClick();
        assertEquals("1001235", nextStarted(browse).getStringExtra("com.talravel.photoid"));

        PhotoBrowse none = start(PhotoBrowse.class, with(PhotoBrowse.class, "com.talravel.mmsi", "237000002"));
        assertEquals("No photos found", text(none, R.id.legend));
    }

    @Test
    public void photoGridAndPhotoShow() {
        PhotoGrid grid = start(PhotoGrid.class, with(PhotoGrid.class, "com.talravel.mmsi", "237000001"));
        GridView gv = (GridView) grid.findViewById(R.id.gridview);
        assertEquals(3, gv.getAdapter().getCount());
        // The grid's cell view is the ImageView itself, so getView's result is cast directly.
        ImageView thumb = (ImageView) gv.getAdapter().getView(2, null, gv);
        await(() -> thumb.getDrawable() != null);
        click(gv, 2);
        Intent show = nextStarted(grid);
        assertEquals("1001236", show.getStringExtra("com.talravel.photoid"));
        // Setup runs while held keeps back the Runnables the screen posts, so the image fetch has
        // not run when setup returns.
        ActivityController<PhotoShow> c = Robolectric.buildActivity(PhotoShow.class, show);
        List<Runnable> load = held(c::setup);
        ImageView photo = (ImageView) c.get().findViewById(R.id.image);
        assertNull("not fetched on the UI thread", photo.getDrawable());
        // Running them on the AsyncTask pool lets the fetch finish off the UI thread, and only
        // then does the image appear.
        load.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        await(() -> photo.getDrawable() != null);
    }
}
