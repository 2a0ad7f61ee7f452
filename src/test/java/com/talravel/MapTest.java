/*
 * Robolectric checks of the main map screen, talravel. They cover its first refresh and two-minute
 * refresh cycle, ship icons, option filters, section boxes at low zoom, the vessel and track from
 * the intent, my location, popups, panning, zoom, the world view, menus and the exit prompt.
 * Helpers pick overlays from mapView by type and read each item's title, which is its MMSI. They
 * turn a map point into touch events through the projection, offset by the map view's place in the
 * window. refreshedMap starts the screen and waits until a ship or box overlay appears.
 */
package com.talravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapTest extends AppTest {

    static <T extends Overlay> List<T> overlays(talravel map, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Overlay o : map.mapView.getOverlays())
            if (type.isInstance(o))
                found.add(type.cast(o));
        return found;
    }

    static ShipOverlay ships(talravel map) {
        List<ShipOverlay> s = overlays(map, ShipOverlay.class);
        // The most recently added ShipOverlay is taken as the current one; null means no refresh
        // has finished yet.
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    static List<String> titles(ShipOverlay s) {
        List<String> t = new ArrayList<String>();
        for (int i = 0; i < s.size(); i++)
            t.add(s.createItem(i).getTitle());
        return t;
    }

    /** Starts the map and lets its first refresh, 1 s after start, finish. */
    static talravel refreshedMap(Intent intent) {
        talravel map = start(talravel.class, intent);
        // Advancing the looper clock by 1 s starts the first refresh, and await waits for its
        // download to finish.
        idleFor(1);
        // Either overlay marks a finished refresh: ships at zoom 7 and above, boxes below it.
        await(() -> ships(map) != null || !overlays(map, BoxItemizedOverlay.class).isEmpty());
        return map;
    }

    static talravel refreshedMap() {
        return refreshedMap(new Intent(RuntimeEnvironment.getApplication(), talravel.class));
    }

    static Intent at(double lat, double lon, int zoom) {
        return new Intent(RuntimeEnvironment.getApplication(), talravel.class)
                .putExtra("com.talravel.centery", lat).putExtra("com.talravel.centerx", lon).putExtra("com.talravel.zoom", zoom);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void touch(talravel map, int action, float x, float y, long downTime, long time) {
        int[] origin = new int[2];
        map.mapView.getLocationInWindow(origin);
        // x and y are relative to mapView and are shifted by its window offset, because the event
        // goes to the whole activity.
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x + origin[0], y + origin[1], 0));
    }

    /** Draws the map once, as the screen does, then taps the point. */
    static void tap(talravel map, GeoPoint p) {
        map.mapView.draw(new Canvas(Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888)));
        // toPixels gives the point's position within mapView, and touch then adds the window
        // offset.
        Point px = map.mapView.getProjection().toPixels(p, null);
        long t = SystemClock.uptimeMillis();
        touch(map, MotionEvent.ACTION_DOWN, px.x, px.y, t, t);
        // Up follows down 100 ms later at the same spot, a tap rather than a drag.
        touch(map, MotionEvent.ACTION_UP, px.x, px.y, t, t + 100);
    }

    static GeoPoint pointOf(ShipOverlay s, String mmsi) {
        for (int i = 0; i < s.size(); i++)
            if (s.createItem(i).getTitle().equals(mmsi))
                return s.createItem(i).getPoint();
        throw new AssertionError(mmsi + " not on the map");
    }

    static String popupText() {
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) shadowOf(popup).getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    @Config(instrumentedPackages = "com.talravel") // so the app's clock runs with the looper's
    public void startShowsTheVesselsInViewOneSecondLaterAndEveryTwoMinutes() {
        // Built by hand rather than with start, so the code can later pause, stop and restart this
        // same activity.
        ActivityController<talravel> c = Robolectric.buildActivity(talravel.class).setup();
        talravel map = c.get();
        for (int id : new int[] {R.id.mapview, R.id.logo, R.id.logo1, R.id.logo2, R.id.loading, R.id.noconnection})
            assertNotNull(map.findViewById(id));
        assertEquals(android.view.View.GONE, map.findViewById(R.id.noconnection).getVisibility());
        // Resolving the resource by name shows that the icon names the app builds match drawable
        // resources.
        assertEquals("icons are looked up by name", R.drawable.red1_45,
                map.getResources().getIdentifier("com.talravel:drawable/red1_45", null, null));
        assertEquals(9, map.mapView.getZoomLevel());
        // With no extras the map opens at zoom 9, centred on 37N 26E, given in microdegrees.
        assertEquals(new GeoPoint(37000000, 26000000), map.mapView.getMapCenter());
        assertNull("nothing before the first refresh", ships(map));
        idleFor(1);
        await(() -> ships(map) != null);
        ShipOverlay first = ships(map);
        assertEquals(List.of("237000001", "237000002", "237000003", "237000004", "237000005", "237000006", "992370007",
                "237000008", "636000014"), titles(first));
        assertTrue(first.createItem(0).getSnippet().startsWith("<b>BLUE STAR NAXOS</b> [GR]<br/>21 knots, 45°"));

        // Another 120 s on the looper clock brings the next refresh, and await waits for a new
        // overlay object.
        idleFor(120);
        await(() -> ships(map) != first);
        assertEquals(9, ships(map).size());

        c.pause().stop();
        // While stopped, 240 s of looper time, two refresh periods, starts no background task at
        // all.
        assertTrue("no downloads while the map is hidden", held(() -> idleFor(240)).isEmpty());
        c.restart().resume();
        // After resume, exactly one task starts within the next 120 s.
        assertEquals("and again every two minutes once back", 1, held(() -> idleFor(120)).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void iconsTellTypeAndHeading() throws Exception {
        ShipOverlay s = ships(refreshedMap());
        // iconRes is private; reflection reads the icon resource chosen for each item, in the same
        // order as the titles.
        java.lang.reflect.Field f = ShipOverlay.class.getDeclaredField("iconRes");
        f.setAccessible(true);
        List<Integer> icons = (List<Integer>) f.get(s);
        List<String> t = titles(s);
        assertEquals("passenger underway at 45°", R.drawable.blue1_45, (int) icons.get(t.indexOf("237000001")));
        assertEquals("tanker stopped", R.drawable.red0, (int) icons.get(t.indexOf("237000003")));
        assertEquals("tug at 0.2 knots counts as stopped", R.drawable.cyan0, (int) icons.get(t.indexOf("237000005")));
        assertEquals("navigation aid", R.drawable.pink0, (int) icons.get(t.indexOf("992370007")));
        assertEquals("cargo at 225°", R.drawable.lightgreen1_225, (int) icons.get(t.indexOf("636000014")));
        assertEquals("high speed craft at 300°", R.drawable.yellow1_300, (int) icons.get(t.indexOf("237000004")));
    }

    @Test
    public void optionsFilterTypesAndMotionAndShowNames() {
        // With option6 and option14 off, only the three moving, non-cargo vessels below remain;
        // option0 on adds the name overlay.
        prefs("mtprefs").edit().putBoolean("option6", false).putBoolean("option14", false).putBoolean("option0", true).commit();
        talravel map = refreshedMap();
        assertEquals("no cargo, nothing stopped", List.of("237000001", "237000004", "237000006"), titles(ships(map)));
        assertFalse(overlays(map, ShipNameOverlay.class).isEmpty());
    }

    @Test
    public void myFleetOnlyShowsTheFleetAtAnyZoom() {
        // option1 with a stored e-mail limits the map to the fleet. It also shows ships at zoom 5,
        // where other views get boxes.
        prefs("mtprefs").edit().putBoolean("option1", true).putString("email", "captain@example.com").commit();
        List<String> shown = titles(ships(refreshedMap(at(37, 26, 5))));
        assertTrue(shown.contains("237000001"));
        assertFalse(shown.contains("237000002"));
    }

    @Test
    public void belowZoomSevenShowsSectionBoxesAndATapZoomsIn() {
        talravel map = refreshedMap(at(37, 26, 5));
        assertNull(ships(map));
        BoxItemizedOverlay boxes = overlays(map, BoxItemizedOverlay.class).get(0);
        assertEquals("the Aegean cell and the Saronic cell", 2, boxes.size());

        tap(map, boxes.createItem(0).getPoint());
        // A box tap zooms to 7, the lowest zoom with ships, centred on the box's point.
        assertEquals(7, map.mapView.getZoomLevel());
        assertEquals(boxes.createItem(0).getPoint(), map.mapView.getMapCenter());
        assertEquals(9, ships(map).size());
    }

    @Test
    public void intentVesselIsCircledWithItsTrack() {
        Intent i = at(36.95, 25.90, 12).putExtra("com.talravel.mmsi", "237000001");
        talravel map = refreshedMap(i);
        assertEquals(12, map.mapView.getZoomLevel());
        assertEquals(1, overlays(map, CircleOverlay.class).size());
        // The track comes from its own download after the refresh, so it is awaited separately.
        await(() -> !overlays(map, TrackOverlay.class).isEmpty());
    }

    /**
     * Native graphics mode lets the drawn pixels be read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTrackBackToItsStartIsDrawnClosed() {
        talravel map = start(talravel.class);
        GeoPoint start = new GeoPoint(37000000, 26000000);
        ArrayList<GeoPoint> track = new ArrayList<GeoPoint>(List.of(start,
                new GeoPoint(37000000, 26200000), new GeoPoint(37200000, 26000000), new GeoPoint(37000000, 26000000)));
        Bitmap drawn = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        new PolylineOverlay(track).draw(new Canvas(drawn), map.mapView, false);
        // The last point repeats the first, so a pixel on the closing leg, at 37.1N 26E, must be
        // painted.
        Point back = map.mapView.getProjection().toPixels(new GeoPoint(37100000, 26000000), null);
        assertTrue("the leg back to the start", Color.alpha(drawn.getPixel(back.x, back.y)) > 0);
    }

    @Test
    public void myLocationIsShownAndItsPopupOpensNearMe() {
        // option4 adds the device's own position to the map.
        prefs("mtprefs").edit().putBoolean("option4", true).commit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.1);
        fix.setLongitude(26.0);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        talravel map = refreshedMap();
        ShipOverlay s = ships(map);
        assertEquals("the map centres on the fix", new GeoPoint(37100000, 26000000), map.mapView.getMapCenter());
        // The device's own position is the item titled -1.
        tap(map, pointOf(s, "-1"));
        assertEquals("My Location", popupText());
        // Item 0 of the my-location popup opens the nearby list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(NearMeList.class.getName(), nextStarted(map).getComponent().getClassName());
    }

    @Test
    public void vesselPopupOffersDetailsPhotosTrackAndFleet() {
        talravel map = refreshedMap();
        ShipOverlay s = ships(map);
        tap(map, pointOf(s, "237000003"));
        assertTrue(popupText().startsWith("SEA SPIRIT [MT]"));
        assertEquals(1, overlays(map, CircleOverlay.class).size());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The four items are details, photos, track and fleet, in that order.
        assertEquals(4, popup.getListView().getAdapter().getCount());

        shadowOf(popup).clickOnItem(0);
        Intent details = nextStarted(map);
        assertEquals(ShipDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("237000003", details.getStringExtra("com.talravel.mmsi"));
        shadowOf(popup).clickOnItem(1);
        assertEquals(ImageListActivity.class.getName(), nextStarted(map).getComponent().getClassName());
        shadowOf(popup).clickOnItem(2);
        await(() -> !overlays(map, TrackOverlay.class).isEmpty());
        shadowOf(popup).clickOnItem(3);
        // Item 3 adds to the fleet, but with no e-mail stored it shows the login dialog first.
        assertEquals("without a login it asks for one", "ShipTracker Login",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(popup).getView().findViewById(R.id.close).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup also removes the circle drawn around the tapped vessel.
        assertTrue(overlays(map, CircleOverlay.class).isEmpty());
    }

    @Test
    public void dragPansAndRefetches() {
        talravel map = refreshedMap();
        ShipOverlay before = ships(map);
        long t = SystemClock.uptimeMillis();
        touch(map, MotionEvent.ACTION_DOWN, 100, 200, t, t);
        // A 150 px drag to the right in 10 px steps pulls the view west.
        for (int x = 110; x <= 250; x += 10)
            touch(map, MotionEvent.ACTION_MOVE, x, 200, t, t + x);
        touch(map, MotionEvent.ACTION_UP, 250, 200, t, t + 300);
        // From 26E, the centre must end west of 25.65E, a pan of more than 0.35 degrees.
        assertTrue("centre moved west", map.mapView.getMapCenter().getLongitudeE6() < 25650000);
        await(() -> ships(map) != before);
        assertEquals(List.of("237000001", "237000004", "237000005", "237000006"), titles(ships(map)));
    }

    @Test
    public void zoomButtonsZoomAndRefetch() {
        talravel map = refreshedMap(at(36.95, 25.90, 10));
        assertEquals(4, ships(map).size());
        shadowOf(map.mapView.getZoomButtonsController()).simulateZoomOutButtonClick();
        // Zooming out from 10 to 9 gives the default view's nine vessels once the refetch lands.
        assertEquals(9, map.mapView.getZoomLevel());
        await(() -> ships(map).size() == 9);
        ShipOverlay before = ships(map);
        shadowOf(map.mapView.getZoomButtonsController()).simulateZoomInButtonClick();
        assertEquals(10, map.mapView.getZoomLevel());
        // Checked without waiting: the ShipOverlay has already changed when the zoom-in click
        // returns.
        assertNotSame(before, ships(map));
    }

    @Test
    public void worldMapAndPositionKeptAcrossRestarts() {
        ActivityController<talravel> c = Robolectric.buildActivity(talravel.class).setup();
        talravel map = c.get();
        shadowOf(map).clickMenuItem(R.id.more);
        // Item 2 of the More dialog is the world view, at zoom 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(3, map.mapView.getZoomLevel());
        await(() -> !overlays(map, BoxItemizedOverlay.class).isEmpty());

        // 1.26N 103.85E in microdegrees.
        map.mapView.getController().setCenter(new GeoPoint(1260000, 103850000));
        c.pause().stop().destroy();
        // The new activity has no extras, so the zoom and centre below can only come from what the
        // first one stored.
        talravel again = start(talravel.class);
        assertEquals(3, again.mapView.getZoomLevel());
        assertEquals(new GeoPoint(1260000, 103850000), again.mapView.getMapCenter());
    }

    @Test
    public void menusOpenTheirScreens() {
        int[] items = {R.id.ports, R.id.vessels, R.id.nearme, R.id.areas, R.id.options};
        Class<?>[] screens = {PortList.class, ShipSearch.class, NearMeList.class, AreaList.class, OptionsList.class};
        // The map and About both offer the same menu, and each item must open the same screen from
        // either host.
        android.app.Activity[] hosts = {start(talravel.class), start(About.class)};
        for (android.app.Activity host : hosts) {
            for (int i = 0; i < items.length; i++) {
                shadowOf(host).clickMenuItem(items[i]);
                assertEquals(screens[i].getName(), nextStarted(host).getComponent().getClassName());
            }
            Class<?>[] more = {About.class, MyFleetList.class};
            for (int i = 0; i < more.length; i++) {
                shadowOf(host).clickMenuItem(R.id.more);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                assertEquals(more[i].getName(), nextStarted(host).getComponent().getClassName());
            }
        }
        android.app.Activity about = hosts[1];
        shadowOf(about).clickMenuItem(R.id.more);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // From About, the world item starts the map with zoom 3 instead of zooming in place.
        Intent world = nextStarted(about);
        assertEquals(talravel.class.getName(), world.getComponent().getClassName());
        assertEquals(3, world.getIntExtra("com.talravel.zoom", 0));
    }

    @Test
    public void backAsksToExitAndCancelKeepsTheMap() {
        talravel map = start(talravel.class);
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit VesselView?", shadowOf(exit).getTitle().toString());
        // The negative button cancels the exit and keeps the map open.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(map.isFinishing());
    }
}
