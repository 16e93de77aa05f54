/*
 * Stand-in for the Youku player SDK's load failure (com.youku.player.LoadFailure), handed to
 * PlayerMonitor.onLoadFail. The stand-in player loads nothing from a server, so it never fails to.
 */
package com.youku.player;

public class LoadFailure {
}
