/*
 * Adds to MediaPlayer public fields managed by callers: three state flags, all false at
 * construction, and a PlayInfo entry.
 */
package com.dravitix.player.model;

import android.media.MediaPlayer;

public class BaleMediaPlayer extends MediaPlayer{
    public boolean preparing;
    public boolean playAfterPrepare;
    public boolean isPause;
    public PlayInfo playEntry;
    public BaleMediaPlayer() {
        super();
        this.preparing = false;
        this.playAfterPrepare = false;
        this.isPause = false;
    }
}
