package com.pritelor.push;

import android.content.Context;

import com.pritelor.core.AppInfoSource;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.ProductDefinition;
import com.pritelor.core.product.Product;
import com.pritelor.screen.ScreenDescriptor;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.services.PushTagManager;
import com.selbero.azimov.services.TagManager;

import io.reactivex.Observable;
import kotlin.jvm.JvmClassMappingKt;

/**
 * Push notifications: the plugin that registers itself as the push component, and the push
 * service's tags (PushTagManager) as the TagManager component. It keeps whether
 * the event offers push, what the user chose and the device's registration. The app holds no push
 * service of its own, so no registration is made and the inbox stays empty.
 */
public class PushManager implements ProductDefinition, AppInfoSource {

    private static final String PREF_PUSH_ENABLED = "push_enabled";
    private static final String PREF_LOCATION_ENABLED = "push_location_enabled";
    private static final String PREF_PUSH_TOKEN = "push_token";
    private static final String PREF_PUSH_ID = "push_id";

    private final Context context;
    private final Product product;
    private final Registration registration = new Registration();
    private final Preferences preferences = new Preferences();
    private final Config config = new Config();
    private final MessageCenter messageCenter = new MessageCenter();

    public PushManager(Context context, Product product) {
        this.context = context;
        this.product = product;
    }

    @Override
    public String getName() {
        return "Push";
    }

    @Override
    public String getVersion() {
        return context.getString(R.string.product_version);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ComponentBundle<AppInfoSource>[] getAppComponents() {
        return new ComponentBundle[]{
                new ComponentBundle<>(JvmClassMappingKt.getKotlinClass(PushManager.class), this, null),
                new ComponentBundle<>(JvmClassMappingKt.getKotlinClass(TagManager.class), new PushTagManager(), null)
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public ComponentBundle<ScreenDescriptor>[] getScreenComponents() {
        return new ComponentBundle[0];
    }

    public Registration getRegistration() {
        return registration;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Config getConfig() {
        return config;
    }

    public MessageCenter getMessageCenter() {
        return messageCenter;
    }

    /**
     * The device's registration for push.
     */
    public static class Registration {

        /**
         * @return the device's push id, or null when the device is not registered
         */
        public String getPushId() {
            return GlobalPreferences.getInstance().getStringValue(PREF_PUSH_ID, null);
        }

        /**
         * @return the device's push token, or null when the device is not registered
         */
        public String getToken() {
            return GlobalPreferences.getInstance().getStringValue(PREF_PUSH_TOKEN, null);
        }

        /**
         * @return the key under which the token is sent to the server
         */
        public String getTokenKey() {
            return PREF_PUSH_TOKEN;
        }
    }

    /**
     * What the user chose about push.
     */
    public static class Preferences {

        public boolean isPushEnabled() {
            return GlobalPreferences.getInstance().getBooleanValue(PREF_PUSH_ENABLED, true);
        }

        public void setPushEnabled(boolean enabled) {
            GlobalPreferences.getInstance().putBooleanValue(PREF_PUSH_ENABLED, enabled);
        }

        public boolean isLocationEnabled() {
            return GlobalPreferences.getInstance().getBooleanValue(PREF_LOCATION_ENABLED, false);
        }

        public void setLocationEnabled(boolean enabled) {
            GlobalPreferences.getInstance().putBooleanValue(PREF_LOCATION_ENABLED, enabled);
        }
    }

    /**
     * What the event offers.
     */
    public static class Config {

        public boolean isPushSupported() {
            return Settings.getBoolean("CONFIG_push_enabled", false);
        }

        public boolean isLocationSupported() {
            return Settings.getBoolean("CONFIG_location_push_enabled", false);
        }
    }

    /**
     * The messages pushed to the user.
     */
    public static class MessageCenter {

        private final Inbox inbox = new Inbox();

        public Inbox getInbox() {
            return inbox;
        }
    }

    /**
     * The user's inbox of pushed messages.
     */
    public static class Inbox {

        /**
         * @return the number of unread messages: none, as no message is pushed to the app
         */
        public Observable<Integer> observeUnreadCount() {
            return Observable.just(0);
        }
    }
}
