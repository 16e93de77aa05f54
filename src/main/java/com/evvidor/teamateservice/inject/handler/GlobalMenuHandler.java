/*
 * Subclass of RemoterHandler that adds no members and no behaviour of its own.
 */
package com.evvidor.teamateservice.inject.handler;

public class GlobalMenuHandler extends RemoterHandler {
}
