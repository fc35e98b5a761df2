package com.selbero.azimov.model;

/**
 * Where a screen shows in the dual-panel layout: the master (list) panel, the slave (detail)
 * panel, or on its own.
 */
public enum LayoutMode {
    MASTER,
    SLAVE,
    INDEPENDENT
}
