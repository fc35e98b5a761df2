/*
 * Stateless dialog click listener that ignores every click.
 */
package com.pritelor.proxy.registration

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
