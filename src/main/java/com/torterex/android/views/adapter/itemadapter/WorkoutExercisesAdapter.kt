/*
 * Shows a workout's exercises as draggable rows whose subtitle sums up their training sets. The
 * adapter copies the given exercises into its own sortedList, and drag moves reorder that list in
 * place and set isDirty, so the new order can be read back afterwards. Edit and row clicks are
 * passed to the callback. Drag handles and edit buttons are shown only when interaction is
 * allowed. replaceData swaps the contents and redraws every row.
 */
package com.torterex.android.views.adapter.itemadapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import com.torterex.android.R
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.durationMinutesSecondsString
import com.torterex.android.utils.firstMeasure
import com.torterex.android.utils.visible
import com.torterex.android.views.adapter.helper.ItemTouchHelperAdapter
import com.torterex.android.views.adapter.helper.OnStartDragListener
import com.torterex.android.views.adapter.viewholders.ExerciseViewHolder
import com.torterex.android.views.adapter.viewholders.ItemCallback
import java.util.ArrayList
import java.util.Collections

class WorkoutExercisesAdapter(
        private val context: Context,
        exercises: List<WorkoutExercise>,
        private val interactionAllowed: Boolean,
        private val callback: WorkoutExerciseCallBack,
        private val dragStartListener: OnStartDragListener) :
        RecyclerView.Adapter<ExerciseViewHolder>(),
        ItemTouchHelperAdapter {

    /**
     * Public so the current display order can be read, including any order made by dragging.
     */
    val sortedList = ArrayList<WorkoutExercise>()
    /**
     * Set by any move, and nothing here clears it, not even replaceData.
     */
    var isDirty: Boolean = false

    /**
     * This is a read-only view of the same ArrayList, so Collections.swap through it still changes
     * sortedList in place.
     */
    private val sortedListAsList: List<WorkoutExercise>
        get() = sortedList

    init {
        sortedList.addAll(exercises)
    }

    override fun getItemId(position: Int): Long {
        return sortedList[position].id
    }

    override fun getItemCount(): Int {
        return sortedList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise, parent, false)

        return ExerciseViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int) {
        val workoutExercise = sortedList[position]

        // Binding is skipped when the Realm object is no longer valid, for example after it was
        // deleted, because reading its fields would then fail.
        if (!workoutExercise.isValid) {
            return
        }

        val exercise = workoutExercise.exercise

        if (exercise != null) {
            holder.bind(context, exercise)
        }

        holder.dragHandle.visible = interactionAllowed
        holder.buttonEdit.visible = interactionAllowed
        holder.buttonEdit.setOnClickListener { callback.onEditClick(workoutExercise.id) }

        // Touching the handle starts a drag at once, with no long press needed, and returning
        // false leaves the event unconsumed.
        holder.dragHandle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                dragStartListener.onStartDrag(holder)
            }
            false
        }

        // Resets the row to transparent, so a recycled view does not keep a background from an
        // earlier use.
        holder.itemView.setBackgroundColor(0)
        holder.itemView.setOnClickListener { callback.onItemClick(workoutExercise.exercise!!.id) }

        holder.textSets.visible = true
        holder.textSets.text = buildTrainingSetDescription(context, workoutExercise)
    }

    /**
     * Returning true tells the touch helper the move was applied, and equal positions are accepted
     * without changing anything.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (fromPosition == toPosition) {
            return true
        }
        moveItem(fromPosition, toPosition)
        return true
    }

    override fun onItemDismiss(position: Int) {
        // We don't remove them!
    }

    /**
     * The new items are copied into the existing list, so later drags reorder the adapter's list
     * and not the caller's.
     */
    fun replaceData(workoutExercises: List<WorkoutExercise>) {
        sortedList.clear()
        sortedList.addAll(workoutExercises)
        this.notifyDataSetChanged()
    }

    /**
     * Builds the subtitle by category. Duration sets are joined with " - " as minute-second
     * strings, cardio shows only the first set's duration, and other categories join each set's
     * first measure. A set marked until exhaustion shows that text instead. For three sets whose
     * first measures are 10, 8 and 6, the result is "10 - 8 - 6", and with no sets it is "".
     */
    private fun buildTrainingSetDescription(context: Context, workoutExercise: WorkoutExercise): String {
        val exercise = workoutExercise.exercise
        // Without an exercise, the sets are described as weight lifting.
        val category = exercise?.getCategory() ?: ExerciseCategory.WEIGHT_LIFTING
        val trainingSets = workoutExercise.trainingSets

        return when (category) {
            ExerciseCategory.DURATION ->
                trainingSets
                        .indices
                        .fold("") { total, index ->
                            val trainingSet: TrainingSet = trainingSets[index]
                            total.plus(if (trainingSet.untilExhaustion)
                                context.getString(R.string.until_exhaustion) else trainingSet.duration.durationMinutesSecondsString)
                                    .plus(if (index < trainingSets.size - 1) " - " else "")
                        }
            // Only this branch can give null, when there are no sets, and the trailing elvis turns
            // that into an empty string.
            ExerciseCategory.CARDIO ->
                trainingSets
                        .firstOrNull()
                        ?.let { it.duration.durationMinutesSecondsString }
            else ->
                trainingSets
                        .indices
                        .fold("") { total, index ->
                            val trainingSet: TrainingSet = trainingSets[index]
                            val firstMeasure = if (trainingSet.untilExhaustion) context.getString(R.string.until_exhaustion) else trainingSet.firstMeasure

                            total.plus(firstMeasure)
                                    .plus(if (index < trainingSets.size - 1) " - " else "")
                        }
        } ?: ""
    }

    /**
     * Swaps the two entries and reports a move, which gives the same result as a move when the
     * positions are one apart, as in a step-by-step drag.
     */
    private fun moveItem(fromPosition: Int, toPosition: Int) {
        Collections.swap(sortedListAsList, fromPosition, toPosition)
        this.notifyItemMoved(fromPosition, toPosition)
        isDirty = true
    }

    /**
     * Adds edit clicks, which carry the WorkoutExercise id, to the item click, which carries the
     * exercise id.
     */
    interface WorkoutExerciseCallBack : ItemCallback {
        fun onEditClick(id: Long)
    }
}
