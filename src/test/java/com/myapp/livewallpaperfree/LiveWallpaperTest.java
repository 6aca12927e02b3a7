/*
 * Drives the LiveWallpaper engine under Robolectric by advancing the main looper's clock and
 * reading private engine fields by reflection. start() binds the engine to a 300x400 surface.
 * run() replaces real time, so every expected count follows from frame and spawn timings. The
 * timings are a 40 ms frame moving a circle 1 px, and a new circle every 1600 ms starting at 1560
 * ms. Preferences written before start() or before a hide/show pair are what the engine is
 * expected to pick up.
 */
package com.myapp.livewallpaperfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Binds the wallpaper as the system does: the service, its engine, a 300x400 surface, shown. */
    private WallpaperService.Engine start() {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
        // Set by reflection since nothing attaches the engine to a window here, and the tests
        // expect frames to be drawn after this.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 300, 400);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void run(long millis) {
        // idleFor advances the looper clock and runs every callback due within that span, so frame
        // and spawn counts are exact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String resourceOf(Bitmap bitmap) {
        // Robolectric's shadow bitmap description ends with the decoded resource name, which the
        // endsWith checks rely on.
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void wallpaperAddsFallingCirclesAndClearsThemAtNumberOfCircles() {
        // Committed synchronously before start() so the engine sees a limit of 3 when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("numberOfCircles", "3").commit();
        WallpaperService.Engine engine = start();
        List<MyPoint> circles = ReflectionHelpers.getField(engine, "circles");
        // At 1559 ms the first spawn at 1560 ms is still one millisecond away.
        run(1559);
        assertEquals(0, circles.size());
        assertTrue(resourceOf(ReflectionHelpers.getField(engine, "background")).endsWith("drawable/blue"));
        run(1);
        assertEquals(1, circles.size());
        MyPoint first = circles.get(0);
        assertTrue(first.x >= 0 && first.x < 300 && first.y >= 0 && first.y < 400);
        float y = first.y;
        run(400);
        // 400 ms is 10 frames of 1 px each.
        assertEquals(y + 10, first.y, 0);
        run(1200);
        // Spawns fall at 1560, 3160, 4760 and 6360 ms. At 6360 the list is full at 3, so it is
        // cleared before the new circle is added, leaving 1.
        assertEquals(2, circles.size());
        run(1600);
        assertEquals(3, circles.size());
        run(1600);
        assertEquals(1, circles.size());

        engine.onVisibilityChanged(false);
        y = circles.get(0).y;
        run(2000);
        assertEquals(y, circles.get(0).y, 0);
        engine.onVisibilityChanged(true);
        run(40);
        // A 2 px step after only 40 ms shows one extra step when visibility returns.
        assertEquals(y + 2, circles.get(0).y, 0);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // The engine holds exactly one battery receiver while alive, and onDestroy must remove it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        run(2000);
        assertEquals(y + 2, circles.get(0).y, 0);
        assertEquals(1, circles.size());
        engine.onDestroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
    }

    @Test
    public void batteryLevelPicksTheCircleImageAndAbove116KeepsIt() {
        WallpaperService.Engine engine = start();
        List<MyPoint> circles = ReflectionHelpers.getField(engine, "circles");
        // After 3200 ms there are two circles, then two more spawn after each broadcast, at 4760
        // and 6360 ms.
        run(3200);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        run(1600);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 117));
        run(1600);
        assertEquals(4, circles.size());
        for (MyPoint circle : circles) {
            // Circles made before the broadcasts also carry this image. So the image chosen for
            // level 50 is expected to reach the whole list, and level 117 leaves it unchanged.
            assertTrue(resourceOf(circle.getImage()).endsWith("drawable/circle_enemy_5"));
        }
    }

    @Test
    public void circlesMoreThan100pxBelowTheDisplayAreDropped() {
        WallpaperService.Engine engine = start();
        List<MyPoint> circles = ReflectionHelpers.getField(engine, "circles");
        Point display = ReflectionHelpers.getField(engine, "displaySize");
        run(1560);
        MyPoint onScreen = circles.get(0);
        for (int i = 0; i < 2; i++) {
            // Circles start 61 px below the display. After 40 one-pixel frames they pass 100 px
            // below it, so both are gone, while one new circle spawns at 3160 ms.
            circles.add(0, new MyPoint("below", 0, display.y + 61, onScreen.getImage()));
        }
        run(1600);
        assertEquals(2, circles.size());
        assertEquals(onScreen, circles.get(0));
    }

    @Test
    public void settingsChosenInThePickersActivityApplyWhenTheWallpaperIsShownAgain() throws Exception {
        WallpaperService.Engine engine = start();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Reads the settings activity class name from the wallpaper service's metadata, as the
        // system picker does.
        WallpaperInfo info = new WallpaperInfo(context, services.get(0));
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(
                Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
        ((ListPreference) settings.findPreference("background")).setValue("red");
        ((EditTextPreference) settings.findPreference("numberOfCircles")).setText("2");

        // Hiding and then showing the wallpaper is what makes it reread preferences.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        List<MyPoint> circles = ReflectionHelpers.getField(engine, "circles");
        int most = 0;
        // 250 frames cover 10 s, which spans several spawn cycles, so a count above 2 would show
        // the new limit was ignored.
        for (int frame = 0; frame < 250; frame++) {
            run(40);
            most = Math.max(most, circles.size());
        }
        assertEquals(2, most);
        assertTrue(resourceOf(ReflectionHelpers.getField(engine, "background")).endsWith("drawable/red"));

        // "purple" is not one of the list's values, and the test expects the engine to fall back
        // to the blue background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("background", "purple").commit();
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        run(40);
        assertTrue(resourceOf(ReflectionHelpers.getField(engine, "background")).endsWith("drawable/blue"));
    }
}
