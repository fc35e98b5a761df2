/*
 * Gathers device, build, storage and preference values into one mutable AppInfoData record and
 * pushes a DeviceInfo snapshot of it through a BehaviorSubject whenever any of those values
 * changes. init fills the fields, starts the advertising-ID lookup on a background serial executor
 * and publishes the first snapshot. The setters, reset and the attendee-database event each update
 * their own field and then call publish. Every snapshot first tries to pick up a finished
 * advertising ID, so the ID shows up from the first publish after the background task completes.
 * init has to run before snapshots are useful, because the fields stay unset until then.
 */
package com.pritelor.core.product;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import com.pritelor.core.AppInfoSource;
import com.pritelor.core.util.DeviceIdProvider;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;

import io.reactivex.Observable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Provides static information about the application and local settings.
 */
public class AppInfoProvider implements AppInfoSource, StorageUtils.SyncListener {
    private final Context context;
    /**
     * Shared state read by every snapshot; init, the setters, reset and the event handler write to
     * it.
     */
    private final AppInfoData info = new AppInfoData();
    /**
     * A BehaviorSubject keeps the latest snapshot, hands it to each new subscriber at once, and
     * then passes on every later one.
     */
    private final io.reactivex.subjects.BehaviorSubject<DeviceInfo> infoSubject = io.reactivex.subjects.BehaviorSubject.create();
    @Nullable
    private FutureTask<String> advertisingIdTask;

    public AppInfoProvider(Context context) {
        this.context = context;
        StorageUtils.subscribe(this);
        com.selbero.azimov.model2.logging.Logger.register(this);
    }

    @Override
    public void init() {
        final Preferences preferences = Preferences.getInstance();
        final GlobalPreferences globalPreferences = GlobalPreferences.getInstance();
        final String deviceId = DeviceIdProvider.getDeviceId(context);

        // A missing device ID is stored as an empty string, so after init this field is not null.
        info.deviceId = (deviceId == null) ? "" : deviceId;
        info.brand = android.os.Build.BRAND;
        info.device = android.os.Build.DEVICE;
        info.model = android.os.Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.packageName = context.getPackageName();
        info.productVersion = context.getString(R.string.product_version);
        info.appVersion = AppUtil.getVersionName();
        info.versionCode = AppUtil.getVersionCode();
        info.installId = StorageUtils.getInstallId(context);
        info.loginToken = StorageUtils.getLoginToken();
        info.baseUrl = Uri.parse(ApiEndpoint.getBaseUrl());
        info.scheduleDbVersion = Database.getDbVersion();
        info.attendeeDbVersion = AttendeeApi.getInstance().getDbVersion(context);
        // A saved cluster group takes priority; the resource default applies only when nothing was
        // stored.
        info.clusterGroup = globalPreferences.getStringValue(
                "app_info_cluster_group",
                context.getString(R.string.cluster_group)
        );
        info.attendeeGroupCode = preferences.getStringValue("app_info_attendee_group_code", "");

        // The lookup runs off the calling thread and init does not wait for it, so the publish
        // below carries an advertising ID only if the task has already finished.
        advertisingIdTask = new FutureTask<>(AppUtil::getAdvertisingId);
        TaskExecutor.getSecondSerial().execute(advertisingIdTask);

        publish();
    }

    public DeviceInfo getSnapshot() {
        resolveAdvertisingId();
        return new DeviceInfo(info);
    }

    public Observable<DeviceInfo> observe() {
        return infoSubject;
    }

    private void publish() {
        infoSubject.onNext(getSnapshot());
    }

    /**
     * Never blocks: get is called only after the task reports done, and with a zero timeout. On
     * success the task is dropped; if the task failed, it stays set, and each later snapshot calls
     * get again and logs the message.
     */
    private void resolveAdvertisingId() {
        if (advertisingIdTask != null && advertisingIdTask.isDone() && !advertisingIdTask.isCancelled()) {
            try {
                info.advertisingId = advertisingIdTask.get(0, TimeUnit.MILLISECONDS);
                advertisingIdTask = null;
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.debug("AppInfoProvider", e.getMessage());
            }
        }
    }

    @Override
    public void reset() {
        // Only the schedule database version is refreshed here; all other fields keep their
        // values.
        info.scheduleDbVersion = Database.getDbVersion();
        publish();
    }

    /**
     * Called through Otto when a DbChangedEvent is posted on a bus this object is registered with;
     * it rereads the attendee database version and republishes.
     */
    @com.squareup.otto.Subscribe
    public void onAttendeeDbReady(AttendeeApi.DbChangedEvent event) {
        info.attendeeDbVersion = AttendeeApi.getInstance().getDbVersion(context);
        publish();
    }

    public void setLoginToken(String loginToken) {
        info.loginToken = loginToken;
        publish();
    }

    /**
     * A null cluster group is replaced by the resource default, and that default is also written
     * to global preferences, so the next init reads it back.
     */
    public void setClusterGroup(@Nullable String clusterGroup) {
        if (clusterGroup == null) clusterGroup = context.getString(R.string.cluster_group);
        info.clusterGroup = clusterGroup;
        GlobalPreferences.getInstance().putStringValue("app_info_cluster_group", clusterGroup);
        publish();
    }

    /**
     * Unlike setClusterGroup, this setter has no fallback: null is kept in memory and handed as is
     * to the preference store.
     */
    public void setAttendeeGroupCode(@Nullable String attendeeGroupCode) {
        info.attendeeGroupCode = attendeeGroupCode;
        Preferences.getInstance().putStringValue("app_info_attendee_group_code", attendeeGroupCode);
        publish();
    }

    /**
     * Mutable holder with package-private fields; getSnapshot builds each DeviceInfo from it.
     */
    static class AppInfoData {
        String deviceId;
        String brand;
        String device;
        String model;
        String advertisingId;
        String osVersion;
        String packageName;
        String productVersion;
        String appVersion;
        int versionCode;
        String installId;
        Uri baseUrl;
        String loginToken;
        int scheduleDbVersion;
        String attendeeDbVersion;
        String clusterGroup;
        String attendeeGroupCode;
    }
}
