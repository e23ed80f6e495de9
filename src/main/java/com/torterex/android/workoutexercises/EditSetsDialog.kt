/*
 * Shows a dialog for editing the training sets of one workout exercise, loaded from Realm by the
 * id passed in the fragment arguments. The sets are listed in a RecyclerView whose Realm adapter
 * auto-updates, so each write transaction from the add, step and delete controls refreshes the
 * rows without manual notify calls. Closing through OK, Cancel or Delete reports the exercise id
 * and a delete flag to the dismiss listener, leaving the caller to act on it.
 */
package com.torterex.android.workoutexercises

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.utils.firstMeasure
import com.torterex.android.utils.firstMeasureUnit
import com.torterex.android.utils.visible

import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class EditSetsDialog : DialogFragment() {

    companion object {
        private const val TAG = "EditSetsDialog"
        const val ARG_WORKOUT_EXERCISE_ID = "workoutExerciseId"

        /**
         * Only the id goes into the arguments Bundle; the listener is kept in a plain field on the
         * instance.
         */
        fun newInstance(workoutExerciseId: Long, dismissListener: (Long, Boolean) -> Unit): EditSetsDialog {
            return EditSetsDialog().apply {
                setDismissListener(dismissListener)
                arguments = Bundle().apply { putLong(ARG_WORKOUT_EXERCISE_ID, workoutExerciseId) }
            }
        }
    }

    private var dismissListener: ((Long, Boolean) -> Unit)? = null

    fun setDismissListener(dismissListener: (Long, Boolean) -> Unit) {
        this.dismissListener = dismissListener
    }

    private var workoutExercise: WorkoutExercise? = null

    /**
     * Dialog buttons exist only once the dialog is shown, so they are adjusted here rather than in
     * onCreateDialog; the Cancel button is hidden and Delete is coloured red.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility = View.GONE
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(ContextCompat.getColor(context, R.color.red))

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_edit_sets, null)
        val buttonAddSet = dialogView.findViewById<Button>(com.ctran.progressive.overload.lite.R.id.buttonAddSet)
        val setsRecycler = dialogView.findViewById<RecyclerView>(R.id.recyclerSets)

        // A missing argument falls back to id 0 for the lookup.
        val workoutExerciseId = arguments.getLong(ARG_WORKOUT_EXERCISE_ID, 0)
        workoutExercise = RealmManager.findById(WorkoutExercise::class.java, workoutExerciseId)

        setupRecycler(setsRecycler)

        // Example: if the last set has a first measure of 10, the new set starts at 10; with no
        // sets it starts at 12, and never as until-exhaustion.
        buttonAddSet.setOnClickListener {

            // New sets copy the first measure of the last set, or start at 12
            val lastSet = if (workoutExercise?.trainingSets.isNullOrEmpty()) {
                null
            } else workoutExercise?.trainingSets?.lastOrNull()

            if (lastSet != null) {
                addSet(lastSet.firstMeasure, false)
            } else {
                addSet(12, false)
            }
        }

        // OK and Cancel both report false, while Delete reports true so the listener knows to
        // remove the exercise.
        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogView).setTitle(R.string.edit_exercise)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dismissListener?.invoke(workoutExerciseId, false)
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dismissListener?.invoke(workoutExerciseId, false)
                dialog.dismiss()
            }
            .setNeutralButton(R.string.action_delete) { _, _ ->
                dismissListener?.invoke(workoutExerciseId, true)
                dialog.dismiss()
            }


        return builder.create()
    }

    /**
     * Turning off change animations keeps a row from flashing each time its measure is stepped and
     * the auto-updating adapter rebinds it. If the exercise or its set list is null, no adapter or
     * layout manager is attached and the list stays empty.
     */
    private fun setupRecycler(setsRecycler: RecyclerView) {
        (setsRecycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        val setsData = workoutExercise?.trainingSets
        setsData?.let {
            val setsAdapter = SetsAdapter(it, true)

            setsRecycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            setsRecycler.adapter = setsAdapter
        }
    }

    /**
     * Runs in a write transaction because the set is a managed Realm object; any edit to a set
     * clears its until-exhaustion flag.
     */
    private fun updateSet(set: TrainingSet, measure: Int, untilExhaustion: Boolean) {
        RealmManager.getRealm().executeTransaction {
            set.firstMeasure = measure
            set.untilExhaustion = untilExhaustion
            it.insertOrUpdate(set)
        }
    }

    /**
     * The set is created with the next TrainingSet id, copied into Realm, and the managed copy,
     * not the local object, is linked to the exercise.
     */
    private fun addSet(measure: Int, max: Boolean) {
        RealmManager.getRealm().executeTransaction {
            val newSet = TrainingSet(RealmManager.getNextId(TrainingSet::class.java))
            newSet.untilExhaustion = max
            val managedSet = it.copyToRealm(newSet)
            workoutExercise?.addTrainingSet(managedSet)
            // Set once linked, so the exercise's category picks reps or duration.
            managedSet.firstMeasure = measure
        }
    }

    inner class SetsAdapter(data: OrderedRealmCollection<TrainingSet>?, autoUpdate: Boolean) :
        RealmRecyclerViewAdapter<TrainingSet, SetViewHolder>(data, autoUpdate) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SetViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_set, parent, false)
            return SetViewHolder(view)
        }

        /**
         * Listeners are reattached on each bind so they act on the set now at this position.
         */
        override fun onBindViewHolder(holder: SetViewHolder, position: Int) {
            getItem(position)?.let { trainingSet ->
                holder.itemView.findViewById<ImageButton>(R.id.buttonDecrease).setOnClickListener {
                    // The guard stops the measure at 0; pressing decrease at 0 leaves the set
                    // unchanged.
                    val measure = trainingSet.firstMeasure - 1
                    if (measure >= 0) updateSet(trainingSet, measure, false)
                }
                holder.itemView.findViewById<ImageButton>(R.id.buttonIncrease).setOnClickListener {
                    val measure = trainingSet.firstMeasure + 1
                    if (measure >= 0) updateSet(trainingSet, measure, false)
                }
                holder.itemView.findViewById<ImageButton>(R.id.buttonDeleteSet).setOnClickListener {
                    // Deleting inside a transaction removes the set, and the auto-updating adapter
                    // drops its row.
                    RealmManager.getRealm().executeTransaction {
                        trainingSet.deleteFromRealm()
                    }
                }
                holder.bind(trainingSet, position)
            }
        }
    }

    class SetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The displayed number is the position plus one, so the first row reads 1 and numbers
         * shift after a deletion.
         */
        fun bind(trainingSet: TrainingSet, position: Int) {
            itemView.findViewById<TextView>(R.id.textSetNumber).text = (position + 1).toString()
            itemView.findViewById<TextView>(R.id.textUnit).setText(trainingSet.firstMeasureUnit)
            // An until-exhaustion set shows the abbreviation in place of a number and hides the
            // unit label.
            if (!trainingSet.untilExhaustion) {
                itemView.findViewById<TextView>(R.id.textMeasure).text = trainingSet.firstMeasure.toString()
                itemView.findViewById<TextView>(R.id.textUnit).visible = true
            } else {
                itemView.findViewById<TextView>(R.id.textMeasure).text =
                    itemView.context.getString(R.string.until_exhaustion_abbr)
                itemView.findViewById<TextView>(R.id.textUnit).visible = false
            }
        }
    }
}
