/*
 * Playback phases of a video player, from preparing through completed.
 */
package net.nend.android.internal.utilities.video;

public enum PlayerState {
    PREPARING,
    PLAYING,      //!< 再生中
    PAUSING,      //!< 一時停止
    COMPLETED     //!< 再生完了
}
