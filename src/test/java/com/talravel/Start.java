/*
 * Gets the map after its first refresh through MapTest's helpers, prints its title and each ship
 * overlay item's title and snippet, then draws the window into a bitmap saved as a PNG.
 */
package com.talravel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: talravel run as the launcher runs it, against the stub server. Prints the
 * window title and the vessels on the map after the first refresh, and writes the window to
 * target/talravel.png. Left out of the test run; `mvn -B -q test -Dtest=Start` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        talravel map = MapTest.refreshedMap();
        System.out.println(map.getTitle());
        ShipOverlay ships = MapTest.ships(map);
        for (int i = 0; i < ships.size(); i++)
            System.out.println(ships.createItem(i).getTitle() + "  " + ships.createItem(i).getSnippet());
        View window = map.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must be laid out: a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/talravel.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to target/talravel.png");
    }
}
