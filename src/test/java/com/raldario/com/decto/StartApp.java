package com.raldario.com.decto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import decto.sensors.BleSensor;
import decto.sensors.UsbConnectionShadow;
import decto.sensors.UsbDatatube;
import decto.sensors.UsbManagerShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app launched from its launcher as a user would, against the
 * server's replacement; the screen it shows has its texts printed and a PNG written to
 * target/screen.png. Not part of the test run (its name does not end in Test).
 * With -Dsensors=true an account made eligible by this test code logs in, and a BLE air sensor and a
 * USB light sensor are attached: the dashboard shows their live readings.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {UsbManagerShadow.class, UsbConnectionShadow.class})
public class StartApp extends BleTestBase {

    @Test
    public void run() throws Exception {
        Activity shown;
        if (Boolean.getBoolean("sensors")) {
            shown = withSensors();
        } else {
            shown = launchApp();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        idleFor(3000);
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(root);
        // This host draws no frames of its own: fade-ins (the pictures' among them) are shown at their end.
        views(root).forEach(View::clearAnimation);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static MainActivity withSensors() throws Exception {
        BleSensor.bluetoothOn();
        eligibleAccount("user@decto.test", "pw");
        MainActivity main = loggedIn("user@decto.test", "pw");
        BleSensor air = new BleSensor(BleSensor.AIR, "C0:FF:EE:00:00:01");
        air.switchOn();
        air.sendAir(21.5, 40, 1013.2);
        UsbDatatube tube = new UsbDatatube(UsbDatatube.LUMEN, "35A3665502B30D24", 0x0102);
        tube.sendLumen(200);
        tube.attach();
        idleFor(1000);
        click(main, R.id.imgRefresh);
        tube.allow();
        waitFor(30000, () -> tiles(main).containsAll(Arrays.asList("21.5 °C 40.0% 1013.2mBar", "200.0lux"))
                && tilePictures(main));
        return main;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
