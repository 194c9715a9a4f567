/*
 * Stand-in for Nokia's sound API class com.nokia.mid.sound.Sound, which no package registry
 * serves: it plays its WAV bytes through the runtime's javax.microedition.media player.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound {
    public static final int FORMAT_WAV = 5;

    private final byte[] data;

    /**
     * type is the format; the game passes only FORMAT_WAV.
     */
    public Sound(byte[] data, int type) {
        // The type is ignored, so data always plays as WAV, though Nokia's class also takes tones.
        this.data = data;
    }

    /**
     * Plays the sound once; the game always passes a loop count of 1.
     */
    public void play(int loop) {
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream(this.data), "audio/x-wav");
            player.start();
        } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
    }
}
