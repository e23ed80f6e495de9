/*
 * A dialog for editing a set's repetitions and weight. newInstance puts the starting values into
 * the fragment arguments and keeps the confirm callback on the instance. onCreateDialog reads
 * those values back into a RepsWeightPicker, and OK passes the picker's current values to the
 * callback.
 */
package com.torterex.android.session

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View

import com.torterex.android.R
import com.torterex.android.views.RepsWeightPicker

class RepsWeightPickerDialog: DialogFragment() {

    private lateinit var repsWeightPicker: RepsWeightPicker

    /**
     * Stored only on the instance, not in the arguments, and left unset when the fragment is built
     * without newInstance.
     */
    var confirmListener: ((repetitions: Int, weight: Float) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val content =  inflater.inflate(R.layout.dialog_reps_weight_picker, null)
        repsWeightPicker = content.findViewById(R.id.repsWeightPicker)

        // Assumes the fragment was built through newInstance; without arguments the non-null
        // assertion throws.
        val selectedRepetitions = arguments!!.getInt(ARG_SELECTED_REPS)
        val selectedWeight = arguments!!.getFloat(ARG_SELECTED_WEIGHT)

        repsWeightPicker.setInitialValues(selectedRepetitions, selectedWeight)

        val builder = AlertDialog.Builder(activity!!)
            .setView(content)
            .setTitle(R.string.edit_set)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Reads the picker at the moment of the click, so the callback gets the edited
                    // values, not the starting ones.
                    confirmListener?.invoke(repsWeightPicker.getSelectedReps(), repsWeightPicker.getSelectedWeight())
                    dialog.dismiss()
                }
            })
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }

        return builder.create()
    }

    companion object {
        const val TAG = "RepsWeightPickerDialog"

        const val ARG_SELECTED_REPS = "selectedReps"
        const val ARG_SELECTED_WEIGHT = "selectedWeight"

        /**
         * Create the dialog through this method, since onCreateDialog depends on both argument
         * keys it writes.
         */
        fun newInstance(
            selectedReps: Int,
            selectedWeight: Float,
            confirmListener: (repetitions: Int, weight: Float) -> Unit
        ): RepsWeightPickerDialog {
            val args = Bundle()
            args.putInt(ARG_SELECTED_REPS, selectedReps)
            args.putFloat(ARG_SELECTED_WEIGHT, selectedWeight)

            val fragment = RepsWeightPickerDialog()
            fragment.confirmListener = confirmListener
            fragment.arguments = args

            return fragment
        }
    }

}
