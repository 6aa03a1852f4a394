package com.lorveto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The host's part: starts the app as Android would, prints what the screen shows and saves it
// as target/screen.png. Run with: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp")
public class Launch {

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println(((TextView) activity.findViewById(R.id.txtTitle)).getText());
        for (int i = 0; i < activity.listOfRingtones.getChildCount(); i++) {
            View row = activity.listOfRingtones.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(android.R.id.text1)).getText()
                    + "  " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        System.out.println("volume " + activity.volumeSeekbar.getProgress() + "/" + activity.volumeSeekbar.getMax());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
