/*
 * Stand-in for the Youku player SDK's player error (com.youku.player.PlayerError), handed to
 * PlayerMonitor.onError. The stand-in player decodes nothing, so it has no errors to report.
 */
package com.youku.player;

public class PlayerError {
}
