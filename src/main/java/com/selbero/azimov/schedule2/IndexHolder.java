/*
 * Wraps one int in a final public field set once.
 */
package com.selbero.azimov.schedule2;

public class IndexHolder {

    public final int value;

    public IndexHolder(int value) {
        this.value = value;
    }
}
