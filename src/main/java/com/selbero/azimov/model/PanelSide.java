package com.selbero.azimov.model;

/**
 * A side panel of the dual-panel layout.
 */
public enum PanelSide {
    left,
    right
}
