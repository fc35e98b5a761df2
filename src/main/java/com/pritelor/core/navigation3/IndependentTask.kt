package com.pritelor.core.navigation3

import com.selbero.azimov.fragments.EmptyFragment
import com.selbero.azimov.model.LayoutMode
import com.selbero.azimov.navigation.requests.NavigationRequest

/**
 * Navigation request using the independent layout mode
 */
class IndependentTask : NavigationRequest(EmptyFragment(), LayoutMode.INDEPENDENT)
