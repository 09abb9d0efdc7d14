/*
 * Maps each sound type to a string resource and a raw sound resource, filled by the constructor
 * and replaceable as whole maps, and plays a type's raw sound through VoicePlayMp3 with the
 * application context. isOpen, set by setTag, gates both play methods; stop is not gated.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import android.util.SparseIntArray;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.IRawPlay;
import com.rentara.ecgapplication.utils.VoicePlayMp3;

/**
 * The voice prompts: each sound type has its raw sound and its text. setTag turns the voice on
 * and off ("is_open").
 */
public class RawPlayImp implements IRawPlay {
    private static volatile IRawPlay iRawPlay;
    /**
     * Volatile: setTag writes it and both play methods read it, possibly from other threads.
     */
    private volatile boolean isOpen = true;
    /**
     * SparseIntArray.get returns 0 for a missing key, so an unknown type reads as 0 in both maps.
     */
    private SparseIntArray strings = new SparseIntArray();
    private SparseIntArray raws = new SparseIntArray();

    public static IRawPlay getInstance() {
        if (iRawPlay == null) {
            synchronized (RawPlayImp.class) {
                if (iRawPlay == null) {
                    // Callers get the proxy that ProxyUtils.getProxy returns, typed as IRawPlay.
                    iRawPlay = (IRawPlay) ProxyUtils.getProxy(new RawPlayImp(), true);
                }
            }
        }
        return iRawPlay;
    }

    /**
     * Built-in table covering types 1 to 18; type 15 has no entry, so it reads as 0.
     */
    private RawPlayImp() {
        add(1, R.string.string_device_bond_success, R.raw.voice_bond_succeed);
        add(2, R.string.string_bond_faild_alreadybond, R.raw.voice_already_bound);
        add(8, R.string.string_bluetooth_closed, R.raw.voice_bluetooth_closed);
        add(9, R.string.string_scan_device_to_bond, R.raw.voice_to_scan);
        add(11, R.string.string_press_power_btn, R.raw.voice_press_power_btn);
        // the check screen's prompts (4, 12 and 13 are sounds only)
        add(3, R.string.string_check_lead_measuring, R.raw.voice_lead_measuring);
        // A string resource of 0 makes getStringOfSparseKey return 0 for types 4, 12 and 13, the
        // same as for an unknown type.
        add(4, 0, R.raw.voice_not_bound_found);
        add(5, R.string.string_check_low_battery, R.raw.voice_low_battery);
        add(6, R.string.string_check_lead_off, R.raw.voice_lead_off);
        add(7, R.string.string_check_measure_again, R.raw.voice_measure_again);
        add(10, R.string.string_check_cable_connected, R.raw.voice_cable_connected);
        add(12, 0, R.raw.voice_test_start);
        add(13, 0, R.raw.voice_test_end);
        add(14, R.string.string_check_patch_connected, R.raw.voice_patch_connected);
        add(16, R.string.string_check_cable_in, R.raw.voice_cable_in);
        add(17, R.string.string_check_cable_out, R.raw.voice_cable_out);
        add(18, R.string.string_check_measuring, R.raw.voice_measuring);
    }

    private void add(int soundType, int stringRes, int rawRes) {
        // The same key in both maps keeps a type's text and its sound together.
        strings.put(soundType, stringRes);
        raws.put(soundType, rawRes);
    }

    @Override
    public void setTag(boolean isStatus) {
        isOpen = isStatus;
    }

    @Override
    public void initString(SparseIntArray sparseIntArray) {
        // Replaces the whole map, so any built-in type that the new map lacks then reads as 0.
        strings = sparseIntArray;
    }

    @Override
    public void initRaw(SparseIntArray stringAndRawMap) {
        // Same as initString: the new map replaces every built-in sound.
        raws = stringAndRawMap;
    }

    @Override
    public int getStringOfSparseKey(int soundFragmentType) {
        return strings.get(soundFragmentType);
    }

    @Override
    public int getRawOfSparseKey(int soundFragmentType) {
        return raws.get(soundFragmentType);
    }

    /**
     * The listener hears the end of the sound; with the voice off, at once.
     */
    @Override
    public void playMp3(int soundType, VoicePlayMp3.OnCompletionListener onCompletionListener) {
        if (isOpen) {
            VoicePlayMp3.play(ECGApplication.getECGApplicationContext(), raws.get(soundType), onCompletionListener);
        } else if (onCompletionListener != null) {
            // With the voice off, the listener is called at once on the caller's thread with null,
            // so a caller chaining prompts still moves on.
            onCompletionListener.onCompletion(null);
        }
    }

    @Override
    public void play(int soundType) {
        if (isOpen) {
            // Plain play passes no completion listener.
            VoicePlayMp3.play(ECGApplication.getECGApplicationContext(), raws.get(soundType), null);
        }
    }

    @Override
    public void stop() {
        // Runs even when the voice is off.
        VoicePlayMp3.stop();
    }
}
