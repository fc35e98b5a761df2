package com.selbero.azimov.services;

import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.Settings;

public class LoginOptions {

	private boolean live;
	
	public LoginOptions()
	{
		// This is read once, at construction. getResetUrl uses it, while isLiveApi reads
		// AppSettings on each call, so the two can differ.
		live = Settings.getBoolean("is_live_api", true);
	}
	
	public boolean isLiveApi() {
		return AppSettings.isLiveApi();
	}
	
	public String getResetUrl(String pid) {

        String url;

        url =  AppSettings.getPasswordResetUrl();

        if (url == null) {
            if (live) {
                url = "https://passwordreset.example/?pid=%s";
            } else {
                url = "https://staging-passwordreset.example/?pid=%s";
            }
        }

		// The URL, whether configured or built in, must contain exactly one %s, which receives the
		// pid.
		return String.format(url, pid);
	}
	
	public boolean isResetEnabled() {
		return AppSettings.isPasswordResetEnabled();
	}
	
	/**
	 * Returns true to override the reset URL.
	 */
	public boolean hasResetUrl() {
		return getResetUrlOverride() != null;
	}
	
	/**
	 * Returns the override reset URL.
	 */
	public String getResetUrlOverride() {
		return AppSettings.getPasswordResetUrlOverride();
	}
	
	/**
	 * Returns true to override the reset URL text.
	 */
	public boolean hasResetUrlText() {
		return !TextUtils.isEmpty(getResetUrlText());
	}
	
	/**
	 * Returns the override reset URL text.
	 */
	public String getResetUrlText() {
		return AppSettings.getPasswordResetUrlText();
	}
}
