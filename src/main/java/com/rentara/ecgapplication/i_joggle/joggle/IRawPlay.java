/*
 * Sound playback contract: initString and initRaw take SparseIntArray maps, the two getters look
 * up by sound fragment type, and playMp3 reports completion through
 * VoicePlayMp3.OnCompletionListener.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import android.util.SparseIntArray;

import com.rentara.ecgapplication.utils.VoicePlayMp3;

public interface IRawPlay {
    void setTag(boolean isStatus);

    void initString(SparseIntArray sparseIntArray);

    void initRaw(SparseIntArray stringAndRawMap);

    int getStringOfSparseKey(int soundFragmentType);

    int getRawOfSparseKey(int soundFragmentType);

    void playMp3(int soundType, VoicePlayMp3.OnCompletionListener onCompletionListener);

    void play(int soundType);

    void stop();
}
