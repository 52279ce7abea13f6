/*
 * Runs the activity's full launch with device, name and client id extras, prints the status text,
 * then renders the decor view into a PNG.
 */
package com.example.pricetag;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

/**
 * Starts the app here: Robolectric, as the host, launches SettingActivity for a stand-in tag, prints
 * the status line and draws the screen into target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra(SettingActivity.EXTRA_DEVICE, new BleDevice("00:11:22:33:44:55", "PriceTag-01"))
                .putExtra(SettingActivity.EXTRA_BLENAME, "PriceTag-01")
                .putExtra(SettingActivity.EXTRA_BLECLIENTID, "client-01");
        // setup runs create, start and resume and makes the window visible.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Idling runs the posted work, so the printed status shows the connection result, not the
        // connecting state.
        shadowOf(getMainLooper()).idle();
        System.out.println("SettingActivity: " + ((TextView) activity.findViewById(R.id.tv_ble_status)).getText());
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view's current size; createBitmap throws if either dimension is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
