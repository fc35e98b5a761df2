package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

public class RegistrationStates {

    /**
     * An enum describing the registrations
     */
    public static enum RegistrationStatus {
        NONE,
        REGISTERED,
        UNREGISTERED,
        /**
         * RegistrationTask sets this while a request is in flight.
         */
        PENDING
    }

    /**
     * A class for holding current state.
     */
    public static class StatusHolder {

        public RegistrationStatus status;

        public StatusHolder(RegistrationStatus theStatus) {
            status = theStatus;
        }

    }

    /**
     * The current status of an action.
     */
    public static class ActionStatus {
        public String label = null;
        public Integer iconRes = null;
        public Drawable icon = null;
        public Drawable disabledIcon = null;
        /**
         * A new ActionStatus has no label or icon and a status of NONE.
         */
        public RegistrationStatus status = RegistrationStatus.NONE;
    }

}
