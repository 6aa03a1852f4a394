/*
 * Runs at process start and fills the static fields other classes read directly: melody names and
 * raw resource ids from two parallel resource arrays, one RINGTONE item per melody, the title font
 * and the saved announcement counter. These fields hold data only after onCreate has run.
 */
package com.lorveto;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import java.util.ArrayList;

public class UIApplication extends Application {

    // One native ad follows each block of this many melodies in the list.
    public static final int NATIVE_ADS_ROWS_SKIPPER = 2;
    /**
     * Taken from the number of names; a name with no entry in melody_files gets resource id 0.
     */
    public static int MELODIES_COUNT;
    public static String[] melodyNames;
    public static int[] melodyFiles;
    public static ArrayList<RingtoneItem> listOfRingtones = new ArrayList<RingtoneItem>();
    public static Typeface customTitle;
    // How many melodies the alarm has announced so far.
    public static int brojac;

    @Override
    public void onCreate() {
        super.onCreate();
        melodyNames = getResources().getStringArray(R.array.melodies);
        MELODIES_COUNT = melodyNames.length;
        TypedArray files = getResources().obtainTypedArray(R.array.melody_files);
        melodyFiles = new int[MELODIES_COUNT];
        // Cleared first so the list holds exactly one item per melody.
        listOfRingtones.clear();
        for (int i = 0; i < MELODIES_COUNT; i++) {
            melodyFiles[i] = files.getResourceId(i, 0);
            listOfRingtones.add(new RingtoneItem(i, RingtoneItem.State.RINGTONE));
        }
        // A TypedArray must be recycled once read.
        files.recycle();
        customTitle = Typeface.createFromAsset(getAssets(), "fonts/title.ttf");
        // Same file and key AlarmService writes after each announcement.
        brojac = getSharedPreferences("izzy_ringtones", MODE_PRIVATE).getInt("brojac", 0);
    }
}
