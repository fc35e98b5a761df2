package com.pritelor.screen.settings;

import com.pritelor.screen.ScreenDescriptor;

/**
 * The app's settings screen.
 */
public interface ScreenSettings extends ScreenDescriptor {
}
