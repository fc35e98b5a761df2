package com.selbero.azimov.t;

/**
 * An item's access restriction, handed to a Validator: the item's serial, the restriction data
 * (a JSON object or array, or a comma list of permissions) and the effect applied when the user
 * does not meet it.
 */
public class Payload {

    private final long serial;

    private final String data;

    private final String effect;

    public Payload(long serial, String data, String effect) {
        this.serial = serial;
        this.data = data;
        this.effect = effect;
    }

    public String getData() {
        return data;
    }

    public String getEffect() {
        return effect;
    }
}
