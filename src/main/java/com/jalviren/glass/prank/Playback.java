/*
 * Declares a nested enum of four playback states, from Stopped to Paused.
 */
package com.jalviren.glass.prank;

public final class Playback {
    enum PlaybackState {
        Stopped,
        Preparing,
        Playing,
        Paused
    }
}
