/*
 * Shows a full-screen list of ringtones with a volume bar for the music stream. A static
 * MediaPlayer and playing position sit on the class so other code can reach them. onCreate asks
 * for ads and runs init(), which copies UIApplication.listOfRingtones into an adapter, wires the
 * seekbar to the music volume and registers a settings observer that keeps the seekbar in step. A
 * countdown waits up to five seconds for native ads, then setNativeAds starts a background task.
 * That task mixes ad rows into the list every NATIVE_ADS_ROWS_SKIPPER ringtones and swaps in a new
 * adapter. onDestroy unregisters the observer that init registered.
 */
package com.lorveto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Value of mPlayingPosition when no row is playing; init resets it to this.
     */
    public static final int NOT_PLAYING = -1;
    public static String currentPlayingRingtoneID = null;
    public static int mPlayingPosition;
    /**
     * Static, so it outlives a single activity instance; init releases any old player before
     * making a new one, and onStop clears it only when the activity is finishing.
     */
    public static MediaPlayer mMediaPlayer = null;

    /**
     * Reassigned in init and again in onPostExecute, so a reference read earlier may point to the
     * adapter that was replaced.
     */
    public static CustomListAdapter cla;
    /**
     * Reset to false on every onResume.
     */
    public static boolean isLockedForSettingsPressed = false;
    RecyclerView listOfRingtones;

    ProgressDialog dialog;
    boolean isInActivity;

    RelativeLayout rlAdViewHolder;
    SharedPreferences settings;
    SharedPreferences.Editor editor;



    /**
     * Starts as a copy of the shared ringtone list; doInBackground clears and rebuilds it on a
     * worker thread, inserting ad rows.
     */
    ArrayList<RingtoneItem> listOfRingtonesAndLinks = new ArrayList<RingtoneItem>();
    FillListWithItemsTask fillListWithItemsTask;
    ArrayList<NativeAd> listOfNativeAds;
    boolean fillingListOnCreateStarted;
    /**
     * Set by setNativeAds; doInBackground leaves the list untouched when it is false.
     */
    boolean nativeAdsAvailable;
    boolean filledWithNativeAds;
    /**
     * Kept so onDestroy can unregister the same instance that init registered.
     */
    SettingsContentObserver settingsContentObserver;

    private static boolean isNetworkAvailable(Context context) {
        // true only when an active network exists and is connected
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo
                = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

     /**
      * Also updated by SettingsContentObserver when system settings change.
      */
     SeekBar volumeSeekbar = null;
     AudioManager audioManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Hardware volume keys then adjust the music stream, the same stream the seekbar controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);

        // we use any time the app is started to show an ad
        AdHelper.getInstance(this).showAppStartInterstitial();

        AdHelper.getInstance(this).initializeNativeAds(getResources().getInteger(R.integer.nativeNo));


        // Polls every 500 ms for at most 5000 ms; if ads load at, say, 1.5 s, the fourth tick ends
        // the wait early.
        new CountDownTimer(5000, 500) {
            public void onTick(long millisUntilFinished) {
                if(AdHelper.nativeAdsLoaded) {
                    // Calls onFinish directly and cancels, so the timer does not call it again at
                    // 5 s. Without early loading, onFinish still runs at 5 s, and setNativeAds
                    // copes with a null or empty ad list.
                    onFinish();
                    cancel();
                }
            }

            public void onFinish() {
                setNativeAds();
                AdHelper.getInstance(MainActivity.this).addBanner(findViewById(R.id.rlAdViewHolder));
            }
        }.start();

        // The timer's ticks arrive later through a Handler, so init has set listOfRingtones and
        // cla before setNativeAds can use them.
        init();
    }

    void init() {

        settings = getSharedPreferences("izzy_ringtones", MODE_PRIVATE);
        editor = settings.edit();

        // A player left in the static field by an earlier instance is released before it is
        // replaced.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        mMediaPlayer = new MediaPlayer();
        mPlayingPosition = NOT_PLAYING;

        //start the alarm
        int appVersionCode = 4;
        boolean isFirstRun = settings.getBoolean("PrviPut", true);
        // The alarm starts on first run, or when the stored versionCode is below 4 and
        // UIApplication.brojac is at most MELODIES_COUNT-1. Example: stored 3, brojac 0,
        // MELODIES_COUNT 5 starts it. Storing 4 and PrviPut false stops a rerun until
        // appVersionCode is raised.
        if (isFirstRun || (!isFirstRun && (settings.getInt("versionCode",1)<appVersionCode) && UIApplication.brojac<=UIApplication.MELODIES_COUNT-1)) {
            //start alarm
            AlarmService alarm = new AlarmService(this);
            //set alarm
            alarm.startAlarm();
            editor.putInt("versionCode", appVersionCode);
            editor.putBoolean("PrviPut", false);
            editor.apply();
          }

        int currentTutorialCount = settings.getInt("tutorialCounter", 0);
        // The counter is saved before the toast shows: 0 becomes 1, 1 becomes 2, and at 2 the
        // toast no longer appears.
        if(currentTutorialCount < 2){ //show two times max
            editor.putInt("tutorialCounter", ++currentTutorialCount).apply();

            Toast toast= Toast.makeText(MainActivity.this,
                    getString(R.string.txt_tutorial), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        rlAdViewHolder = findViewById(R.id.rlAdViewHolder);

        TextView txtAppTitle = findViewById(R.id.txtTitle);
        txtAppTitle.setText(getString(R.string.app_name).toUpperCase());
        txtAppTitle.setTypeface(UIApplication.customTitle);


        listOfRingtones = findViewById(R.id.rintoneList);
        // ArrayList.clone is a shallow copy, so clearing this list in doInBackground leaves the
        // shared source list intact.
        listOfRingtonesAndLinks = (ArrayList<RingtoneItem>) UIApplication.listOfRingtones.clone();

        // listOfNativeAds is still null here, because setNativeAds has not run yet.
        cla = new CustomListAdapter(this, listOfRingtones,(ArrayList<RingtoneItem>)listOfRingtonesAndLinks.clone(), listOfNativeAds);
        listOfRingtones.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listOfRingtones.setAdapter(cla);
        listOfRingtones.setHasFixedSize(true);


        // A failure in finding the seekbar or the audio service is printed, and the seekbar is
        // left without a listener.
        try {
            volumeSeekbar = findViewById(R.id.seekBar);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The range is 0 to the stream's maximum, so each progress step is one volume index.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // trigger when Volume change

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            progress, 0);

                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Watches Settings.System and its descendants, so volume changes made elsewhere, such as
        // with hardware keys, reach the seekbar.
        getApplicationContext().getContentResolver().registerContentObserver (Settings.System.CONTENT_URI, true,
                settingsContentObserver = new SettingsContentObserver(this.getApplicationContext(),new Handler()));

    }

    public void setNativeAds(){
        listOfNativeAds = AdHelper.getInstance(this).getNativeAds();
        nativeAdsAvailable = listOfNativeAds != null
                             && listOfNativeAds.size() > 0;
        // A null or empty ad list leaves the plain ringtone adapter in place.
        if (nativeAdsAvailable && !filledWithNativeAds) {
            fillListOfItems();
        }
    }

    private void fillListOfItems() {
        fillingListOnCreateStarted = true;
        fillListWithItemsTask = new FillListWithItemsTask();
        // From API 11, the thread pool lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
            fillListWithItemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            fillListWithItemsTask.execute();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isInActivity = true;

        MainActivity.isLockedForSettingsPressed = false;
        AdHelper.getInstance(this).onResume();
    }

    @Override
              public void onStop() {
                isInActivity = false;
                // The player is released only when the activity is finishing, so going to the
                // background keeps it. Setting the field to null makes init skip the release next
                // time.
                if (isFinishing() && mMediaPlayer != null) {
                  if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                  }
                  mMediaPlayer.release();
                  mMediaPlayer = null;

                }
                AdHelper.getInstance(this).onStop();
                super.onStop();
               }

    @Override
    public void onBackPressed(){
        // super is not called, so the default back behaviour does not run from here.
        AdHelper.getInstance(this).showAppExitInterstitial();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the observer registered in init, on the same application context.
        getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
        super.onDestroy();
    }

    private static boolean checkFsWritable() {
        // checks that the DCIM folder on external storage exists (or can be created) and is writable

        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    class FillListWithItemsTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // One dialog is created and reused across runs of the task.
            if (dialog == null) {
                dialog = new ProgressDialog(MainActivity.this);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.progress_loading));
            }
            // The dialog is shown only while the activity is in front and not finishing.
            if (!isFinishing() && isInActivity && dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // When false, the task still returns 1, so onPostExecute rebuilds the adapter from the
            // current list.
            if (nativeAdsAvailable) {

                int tempListCountNativeAds = 0;
                int index = 0;
                listOfRingtonesAndLinks.clear();

                // Integer division drops the remainder. With 25 ringtones and a skipper of 10,
                // fullBlocks is 2, giving 10 ringtones, ad 0, 10 ringtones, ad 1, and the last 5
                // are added by the loop below.
                int fullBlocks = UIApplication.listOfRingtones.size()/UIApplication.NATIVE_ADS_ROWS_SKIPPER;

                for(int i=0;i<fullBlocks;i++) {
                    for (int j = 0; j < UIApplication.NATIVE_ADS_ROWS_SKIPPER; j++) {
                        listOfRingtonesAndLinks.add(UIApplication.listOfRingtones.get(index++));
                    }
                    // With fewer ads than blocks, the later blocks get no ad row.
                    if (tempListCountNativeAds < listOfNativeAds.size()) {
                        // The item stores the ad's position in listOfNativeAds, not a ringtone.
                        listOfRingtonesAndLinks.add(new RingtoneItem(tempListCountNativeAds,RingtoneItem.State.NATIVE_AD));
                        tempListCountNativeAds++;
                    }
                }


                // This picks up the remainder. With 25 ringtones, index is 20 after the blocks, so
                // ringtones 20 to 24 are added.
                for(int i=index;i<UIApplication.listOfRingtones.size();i++){
                    listOfRingtonesAndLinks.add(UIApplication.listOfRingtones.get(index++));
                }
                //add the rest of ads on the end
                if (getString(R.string.fillWithAllNativeAds).equalsIgnoreCase("yes")) {
                    for (int i = tempListCountNativeAds; i < listOfNativeAds.size(); i++) {
                        listOfRingtonesAndLinks.add(new RingtoneItem(tempListCountNativeAds,RingtoneItem.State.NATIVE_AD));
                        tempListCountNativeAds++;
                    }
                }
            }
            return 1;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // dialog is non-null here, since onPreExecute always creates it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result==1) {
                // Cloned lists give the adapter its own copies, so later rebuilds of these fields
                // do not change the list it shows.
                cla = new CustomListAdapter(MainActivity.this, listOfRingtones,(ArrayList<RingtoneItem>)listOfRingtonesAndLinks.clone(),(ArrayList<NativeAd>)listOfNativeAds.clone());
                listOfRingtones.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                listOfRingtones.setAdapter(cla);
                listOfRingtones.setHasFixedSize(true);
            }
        }
    }

    public class SettingsContentObserver extends ContentObserver {

        private AudioManager audioManager;

        public SettingsContentObserver(Context context, Handler handler) {
            super(handler);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes this observer causes itself are not reported to it.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs for any change under Settings.System and re-reads the music volume. The Handler
            // was made in init on the main thread, so touching the seekbar here is on the UI
            // thread.
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
