/*
 * Copies the fields of an app info record into an immutable value and adds the current event's
 * code and id, read from storage when the snapshot is built. Several getters return the same field
 * under two names, so callers can ask under either one.
 */
package com.pritelor.core.product;

import com.selbero.azimov.model2.StorageUtils;

/**
 * A snapshot of the app's, the device's and the current event's information, as
 * {@link AppInfoProvider} had it when the snapshot was taken.
 */
public class DeviceInfo {

    private final String deviceId;
    private final String brand;
    private final String device;
    private final String model;
    private final String osVersion;
    private final String packageName;
    private final String productVersion;
    private final String appVersion;
    private final String scheduleVersion;
    private final int scheduleDbVersion;
    private final String attendeeDbVersion;
    private final String clusterGroup;
    private final String eventCode;
    private final String eventId;

    /**
     * Package-private, so snapshots can only be built within this package.
     */
    DeviceInfo(AppInfoProvider.AppInfoData info) {
        this.deviceId = info.deviceId;
        this.brand = info.brand;
        this.device = info.device;
        this.model = info.model;
        this.osVersion = info.osVersion;
        this.packageName = info.packageName;
        this.productVersion = info.productVersion;
        this.appVersion = info.appVersion;
        // The schedule version is the schedule database version as text; for example, 42 becomes
        // "42", so both schedule getters agree.
        this.scheduleVersion = String.valueOf(info.scheduleDbVersion);
        this.scheduleDbVersion = info.scheduleDbVersion;
        this.attendeeDbVersion = info.attendeeDbVersion;
        this.clusterGroup = info.clusterGroup;
        // The event code and id are not taken from the info record but read from storage here, so
        // they belong to the event that is current when the snapshot is made.
        this.eventCode = StorageUtils.getCurrentEventCode();
        this.eventId = StorageUtils.getCurrentPid();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Returns the same field as getBrand.
     */
    public String getManufacturer() {
        return brand;
    }

    public String getDevice() {
        return device;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    /**
     * Returns the same field as getOsVersion.
     */
    public String getAndroidVersion() {
        return osVersion;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * @return the app's package name, which identifies the app
     */
    public String getAppCode() {
        return packageName;
    }

    public String getScheduleVersion() {
        return scheduleVersion;
    }

    public int getScheduleDbVersion() {
        return scheduleDbVersion;
    }

    public String getAttendeeDbVersion() {
        return attendeeDbVersion;
    }

    public String getClusterGroup() {
        return clusterGroup;
    }

    public String getEventCode() {
        return eventCode;
    }

    /**
     * @return the current event's id
     */
    public String getId() {
        return eventId;
    }

    /**
     * Returns the same field as getId.
     */
    public String getEventId() {
        return eventId;
    }
}
