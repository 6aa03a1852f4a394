package com.lorveto;

public class RingtoneItem {

    public enum State { RINGTONE, NATIVE_AD }

    // A melody's index among the melodies, or an ad's index in the list of native ads.
    public final int index;
    public final State state;

    public RingtoneItem(int index, State state) {
        this.index = index;
        this.state = state;
    }
}
