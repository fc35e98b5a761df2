/*
 * Returns the first TokenAccount in the SyncManager state's accounts, or null when state is null
 * or none match.
 */
package com.pritelor.library.feature.surveys.util

import com.pritelor.core.sync.SyncManager
import com.pritelor.core.sync.TokenAccount

fun SyncManager.firstOfType() : TokenAccount? =
        state?.accounts?.filterIsInstance<TokenAccount>()?.firstOrNull()
