package com.pritelor.core.sync

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Store the roles and return it
 */
interface RoleStore {
    /**
     * Each stored role is emitted as it is written.
     */
    fun saveRoles(roleList: List<Role>): Flowable<Role>

    fun getRoles(): Flowable<Role>

    /**
     * Emits false when the stored roles could not all be removed.
     */
    fun deleteAllRoles(): Single<Boolean>
}
