package com.selbero.azimov.model;

/**
 * Layout of a details header, named by the "type" of its style options.
 */
public enum HeaderType {
    DEFAULT,
    WIDE,
    WIDE_XL,
    CENTERED,
    TITLE
}
