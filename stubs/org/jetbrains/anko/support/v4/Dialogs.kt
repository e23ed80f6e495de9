// Stand-in for anko (not served here): only the member this app calls; own code.
package org.jetbrains.anko.support.v4

import android.app.ProgressDialog
import android.support.v4.app.Fragment

@Suppress("DEPRECATION")
fun Fragment.indeterminateProgressDialog(message: CharSequence?, title: CharSequence?): ProgressDialog =
        ProgressDialog(requireActivity()).apply {
            isIndeterminate = true
            setTitle(title)
            setMessage(message)
            show()
        }
