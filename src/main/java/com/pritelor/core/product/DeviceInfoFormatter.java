/*
 * Joins a snapshot's fields into a text block that starts with blank lines and a dashed rule, with
 * one labeled field per line; the crash handler appends this block to its log message.
 */
package com.pritelor.core.product;

/**
 * Writes a {@link DeviceInfo} as text to append to a message sent to the event's support.
 */
public final class DeviceInfoFormatter {

    private DeviceInfoFormatter() {
    }

    public static String format(DeviceInfo info) {
        // The device line joins manufacturer and model with a space, and string concatenation
        // writes any null field as the text null.
        return "\n\n\n----"
                + "\nDevice: " + info.getManufacturer() + " " + info.getModel()
                + "\nOS: " + info.getOsVersion()
                + "\nDevice Id: " + info.getDeviceId()
                + "\nEvent Code: " + info.getEventCode()
                + "\nApp Code: " + info.getAppCode()
                + "\nCluster Group: " + info.getClusterGroup()
                + "\nProduct Version: " + info.getProductVersion()
                + "\nApp Version: " + info.getAppVersion()
                + "\nSchedule Version: " + info.getScheduleVersion()
                + "\nAttendee DB Version: " + info.getAttendeeDbVersion();
    }
}
