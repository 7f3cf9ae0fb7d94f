/*
 * Four screens: start, board, saved-games list and replay.
 */
package ro.dortafen.bubblesinline;

public enum GameScreen {
    START,
    BOARD,
    SHOW_SAVED_GAMES,
    REPLAY
}
