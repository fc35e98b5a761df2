package com.pritelor.core.sync

import com.selbero.azimov.interfaces.PreferenceStore
import com.selbero.azimov.services.TagManager
import io.reactivex.Flowable
import org.json.JSONArray

/**
 * Replaces the stored roles of the user, saves their names in the preferences
 * and sets a push tag for each role
 */
open class RoleSync(private val prefs: PreferenceStore,
                    private val roleStore: RoleStore,
                    private val pushServiceAdapter: TagManager) {
    fun syncRoles(version: Long, roles: List<Role>): Flowable<Role> {

        return replaceRoles(roles)
            .map {
                saveRoleTagsToPrefs(it)
            }.flatMap {
                roleStore.saveRoles(it)
            }.doOnNext {
                pushServiceAdapter.setRoleTag(it.name)
            }
    }

    // Emits the list only when all stored roles were deleted
    private fun replaceRoles(list: List<Role>): Flowable<List<Role>> {
        // If the delete reports false, nothing is emitted, so no prefs, rows or push tags change.
        return roleStore.deleteAllRoles()
            .filter(SuccessFilter)
            .map(ReturnListFunction(list))
            .toFlowable()
    }

    private fun saveRoleTagsToPrefs(list: List<Role>): List<Role> {
        val roleNames = JSONArray().apply {
            // Store the role names in the preferences
            list.forEach {
                put(it.name)
            }
        }

        // Stored as a JSON array string, for example ["a","b"], and overwritten on each sync.
        prefs.putString("Sync_user_roles", roleNames.toString())

        return list
    }
}
