package com.pritelor.ui

import com.bumptech.glide.module.AppGlideModule

/**
 * Configs Glide implementation
 */
internal class AzimovAppGlideModule : AppGlideModule()
