/*
 * Robolectric run that starts MainActivity and prints the title, both labels of each row laid out
 * on screen, and the volume bar position, asserting nothing.
 */
package com.lorveto;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The host's part: starts the app as Android would and prints what the screen shows.
// Run with: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class Launch {

    @Test
    public void start() {
        // Runs AsyncTask background work inline on the calling thread, so list loading finishes
        // during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Advances the main looper five seconds so posted ad loads and other delayed work run
        // before the screen is read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println(((TextView) activity.findViewById(R.id.txtTitle)).getText());
        // Only rows laid out as children appear; the h800dp qualifier sets how tall the screen is.
        for (int i = 0; i < activity.listOfRingtones.getChildCount(); i++) {
            View row = activity.listOfRingtones.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(android.R.id.text1)).getText()
                    + "  " + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        System.out.println("volume " + activity.volumeSeekbar.getProgress() + "/" + activity.volumeSeekbar.getMax());
    }
}
