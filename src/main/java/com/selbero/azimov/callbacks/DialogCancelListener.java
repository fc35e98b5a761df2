package com.selbero.azimov.callbacks;

/**
 * Listens for the cancelling of a loading dialog. Its class name keys the listener id in the
 * dialog's arguments.
 */
public interface DialogCancelListener {
}
