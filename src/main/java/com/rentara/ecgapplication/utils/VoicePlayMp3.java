package com.rentara.ecgapplication.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time; a new sound stops the one playing. The listener hears the end of
 * the sound, or at once when the sound cannot be played.
 */
public class VoicePlayMp3 {

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    private static MediaPlayer player;

    public static synchronized void play(Context context, int rawId, final OnCompletionListener listener) {
        // Any sound still playing is released before the field takes the new player.
        stop();
        // 0 means no sound, and create gives null when the resource cannot be prepared. Either way
        // the listener hears null at once.
        player = rawId == 0 ? null : MediaPlayer.create(context, rawId);
        if (player == null) {
            if (listener != null) {
                listener.onCompletion(null);
            }
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (VoicePlayMp3.class) {
                    // A newer play may already hold the field, so it is cleared only while it
                    // still holds this player.
                    if (player == mp) {
                        player = null;
                    }
                }
                // mp is released before the listener runs, so the listener must not play with it.
                mp.release();
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        player.start();
    }

    public static synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
