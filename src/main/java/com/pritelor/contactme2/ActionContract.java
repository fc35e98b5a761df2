/*
 * Marker interface that adds no members to BaseContract.
 */
package com.pritelor.contactme2;

import com.pritelor.core.contract.BaseContract;

public interface ActionContract extends BaseContract {
}
