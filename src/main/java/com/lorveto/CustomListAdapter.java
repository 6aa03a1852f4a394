/*
 * Binds RingtoneItems to two-line rows: melody rows show the name and a Play or Stop label, ad
 * rows show the native ad title with no label or click. A tap on a melody row drives the shared
 * MediaPlayer held by MainActivity. The playing row's position and resource name are kept in
 * MainActivity's static fields, which the labels are drawn from. After every change the whole list
 * is rebound.
 */
package com.lorveto;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import java.io.IOException;
import java.util.ArrayList;

public class CustomListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<RingtoneItem> items;
    /**
     * Ad rows look up an ad by RingtoneItem.index, so this list needs an entry for each ad index
     * in items.
     */
    private final ArrayList<NativeAd> nativeAds;

    public CustomListAdapter(Context context, RecyclerView list, ArrayList<RingtoneItem> items,
                             ArrayList<NativeAd> nativeAds) {
        this.context = context;
        this.items = items;
        this.nativeAds = nativeAds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Anonymous subclass because ViewHolder is abstract; all rows share the platform two-line
        // layout.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        RingtoneItem item = items.get(position);
        TextView txtName = holder.itemView.findViewById(android.R.id.text1);
        TextView txtPlay = holder.itemView.findViewById(android.R.id.text2);
        // Rows are recycled, so each branch resets visibility and the click listener; otherwise a
        // reused ad row would keep its label hidden.
        if (item.state == RingtoneItem.State.NATIVE_AD) {
            txtName.setText(nativeAds.get(item.index).getAdTitle());
            txtPlay.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        } else {
            txtName.setText(UIApplication.melodyNames[item.index]);
            txtPlay.setVisibility(View.VISIBLE);
            txtPlay.setText(position == MainActivity.mPlayingPosition ? R.string.stop : R.string.play);
            // The position is read at click time, so the row's current place in the adapter is
            // used.
            holder.itemView.setOnClickListener(v -> playOrStop(holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static void clearPlaying() {
        MainActivity.mPlayingPosition = MainActivity.NOT_PLAYING;
        MainActivity.currentPlayingRingtoneID = null;
    }

    // Plays the melody of this row, or stops it when it is the one playing.
    private void playOrStop(int position) {
        MediaPlayer player = MainActivity.mMediaPlayer;
        // Taken before reset and clearPlaying, which erase the position it compares against.
        boolean wasPlaying = position == MainActivity.mPlayingPosition;
        // Reset stops any current melody and returns the player to idle, the state setDataSource
        // needs.
        player.reset();
        clearPlaying();
        if (!wasPlaying) {
            // Row position leads to the item, whose index picks the raw resource id, e.g. row 1
            // gives the second melody's file.
            int file = UIApplication.melodyFiles[items.get(position).index];
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + file));
                // On a natural end the state is cleared and rebinding turns the row back to Play.
                player.setOnCompletionListener(mp -> {
                    clearPlaying();
                    notifyDataSetChanged();
                });
                // Synchronous prepare, so start runs only on a ready player.
                player.prepare();
                player.start();
                // Recorded only after start succeeds; after an IOException both stay cleared and
                // the row shows Play.
                MainActivity.mPlayingPosition = position;
                MainActivity.currentPlayingRingtoneID = context.getResources().getResourceEntryName(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // One rebind updates both the row that stopped and the row that started.
        notifyDataSetChanged();
    }
}
