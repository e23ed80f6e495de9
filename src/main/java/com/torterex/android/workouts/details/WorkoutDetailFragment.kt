/*
 * Shows one workout's name, training weekdays and exercise list, and sends user actions to a
 * presenter. The presenter is built in onCreate from the workout id argument and is restarted in
 * every onResume; it fills the screen by calling this fragment's view methods such as
 * showWorkoutInfo, showWorkoutExercises and showNoExercises. Adding and deleting whole workouts is
 * passed to the host activity through OnWorkoutActionListener. Exercise rows are reordered by
 * dragging through an ItemTouchHelper, and the nested WeekdaysAdapter draws seven day cells and
 * reports taps. The interaction flag set in newInstance hides or disables the editing controls.
 */
package com.torterex.android.workouts.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.torterex.android.R
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.DialogFactory
import com.torterex.android.utils.LocaleUtils
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.utils.ScreenUtils
import com.torterex.android.utils.ThemeManager
import com.torterex.android.utils.visible
import com.torterex.android.views.adapter.helper.OnStartDragListener
import com.torterex.android.views.adapter.itemadapter.WorkoutExercisesAdapter
import com.torterex.android.workoutexercises.AddWorkoutExerciseActivity
import com.torterex.android.workoutexercises.EditSetsDialog

import io.realm.RealmResults

import kotlinx.android.synthetic.main.fragment_workout_detail.*
import kotlinx.android.synthetic.main.item_weekday.view.*

import java.text.DateFormatSymbols
import java.util.Calendar

class WorkoutDetailFragment : Fragment(), WorkoutDetailContract.View, PopupMenu.OnMenuItemClickListener, OnStartDragListener {

    /**
     * Host activity set in onAttach; the add and delete workout buttons and the delete menu item
     * call it, and nothing happens while it is null.
     */
    private var callback: OnWorkoutActionListener? = null
    private lateinit var weekdayAdapter: WeekdaysAdapter
    /**
     * Created in setupExercisesRecycler, and only when the fragment has a context at that point.
     */
    private var workoutExercisesAdapter: WorkoutExercisesAdapter? = null
    internal var presenter: WorkoutDetailContract.Presenter? = null

    /**
     * Created after the adapter; onStartDrag forwards drag requests to it, and nothing happens
     * while it is null.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Reads through to the presenter, so it is null before onCreate has built the presenter.
     */
    val workout: Workout?
        get() = presenter?.workout

    /**
     * The exercises adapter gets this fragment as its drag listener, so a drag started on a row
     * comes here and is handed to the ItemTouchHelper.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }

    interface OnWorkoutActionListener {
        fun onAddWorkoutClicked()

        fun onDeleteWorkoutClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the workout id falls back to 0L.
        presenter = WorkoutDetailPresenter(arguments?.getLong(ARG_WORKOUT_ID) ?: 0L, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_workout_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, interaction is allowed.
        val interactionAllowed = arguments?.getBoolean(ARG_INTERACTION) ?: true
        setupViews(interactionAllowed)
    }

    private fun setupViews(interactionAllowed: Boolean) {
        setupWeekdayRecycler()
        setupExercisesRecycler(interactionAllowed)

        textButtonAddExercises.setText(R.string.add_exercises)
        btnAddExercises.setOnClickListener {
            presenter?.onAddExerciseClick()
        }

        // Without a context the method stops here, so the workout buttons, name click and
        // visibility flags below stay unset; the add-exercises button above is already wired.
        val context = context ?: return
        buttonAddWorkout.setColorFilter(ThemeManager.getTextColorPrimary(context))
        buttonDeleteWorkout.setColorFilter(ThemeManager.getTextColorPrimary(context))
        buttonAddWorkout.setOnClickListener { callback?.onAddWorkoutClicked() }
        buttonDeleteWorkout.setOnClickListener { callback?.onDeleteWorkoutClicked() }
        buttonStartWorkout.setOnClickListener {
            presenter?.startOrResumeWorkout(activity)
        }
        textWorkoutName.setOnClickListener { presenter?.onTextNameClicked() }
        // These visibility lines come last so read-only mode overrides the listeners set above;
        // the buttons keep their listeners but are hidden.
        buttonAddWorkout.visible = interactionAllowed
        buttonDeleteWorkout.visible = interactionAllowed
        textWorkoutName.isClickable = interactionAllowed
        btnAddExercises.visible = interactionAllowed
    }

    override fun onResume() {
        super.onResume()
        // Restarting here reloads the workout each time the screen returns, for example after the
        // add-exercises activity closes.
        presenter?.start()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A non-null host that does not implement the listener fails the cast; the error is
        // rethrown with a clearer message. A null host leaves the callback null.
        try {
            callback = context as OnWorkoutActionListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnWorkoutActionListener")
        }

    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        try {
            callback = activity as OnWorkoutActionListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnWorkoutActionListener")
        }

    }

    override fun showWorkoutInfo(workout: Workout) {
        textWorkoutName.text = workout.name
        // Null entries in trainingDays are dropped before they reach the weekday adapter.
        weekdayAdapter.replaceData(workout.trainingDays.filterNotNull())
        val workoutRunning = AppUtils.workoutRunning(workout)
        buttonStartWorkout.setText(if (workoutRunning) R.string.resume else R.string.start)
    }

    override fun showWorkoutExercises(exercises: RealmResults<WorkoutExercise>) {
        // The start button is only usable while the workout has exercises; showNoExercises undoes
        // these three settings.
        buttonStartWorkout.isClickable = true
        buttonStartWorkout.alpha = 1f
        workoutExercisesRecycler.visibility = android.view.View.VISIBLE
        workoutExercisesAdapter?.replaceData(exercises)
    }

    override fun showNoExercises() {
        buttonStartWorkout.isClickable = false
        buttonStartWorkout.alpha = 0.5f
        workoutExercisesRecycler.visibility = android.view.View.GONE
    }

    override fun showExerciseDeletedInfo(exerciseName: String) {
        // Redraws the rows so the deleted exercise no longer appears.
        workoutExercisesAdapter?.notifyDataSetChanged()
        Toast.makeText(activity, exerciseName + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show()
    }

    override fun showAddWorkoutExercisesUI(workoutId: Long) {
        val i = Intent(activity, AddWorkoutExerciseActivity::class.java)
        // The new activity reads the workout id under the "workout_edit_id" key.
        i.putExtra("workout_edit_id", workoutId)
        startActivity(i)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val id = item.itemId

        // Returning true marks the click as handled; any other item id returns false.
        when (id) {
            R.id.action_edit_exercises -> {
                presenter?.onAddExerciseClick()
                return true
            }
            R.id.action_delete_workout -> {
                callback?.onDeleteWorkoutClicked()
                return true
            }
        }
        return false
    }

    override fun showEditNameDialog(currentName: String) {
        val activity = activity ?: return
        // The typed name is passed to the presenter's updateName.
        DialogFactory.showInputDialog(activity, currentName, R.string.name,
                { input: String -> presenter?.updateName(input) })
    }

    override fun setPresenter(presenter: WorkoutDetailContract.Presenter) {
        this.presenter = presenter
    }

    override fun isActive(): Boolean {
        // Lets the presenter check that the fragment is still attached before it updates views.
        return isAdded
    }

    private fun showSetsDialog(workoutExerciseId: Long) {
        activity?.let {
            // The dialog reports the exercise id and whether deletion was asked for. A delete
            // request opens a confirmation first, and the presenter is restarted either way so
            // edited sets are reloaded.
            EditSetsDialog.newInstance(workoutExerciseId) { exerciseId, delete ->
                if (delete) showDeleteDialog(exerciseId)
                presenter?.let { p -> p.start() }
            }.show(it.fragmentManager, "sets_dialog")
        }
    }

    private fun showDeleteDialog(workoutExerciseId: Long) {
        val activity = activity ?: return
        // The exercise is only deleted once the user confirms.
        DialogFactory.showConfirmDialog(activity, R.string.action_delete, R.string.message_delete_workout_exercise,
                { presenter?.deleteExercise(workoutExerciseId) })
    }

    private fun setupExercisesRecycler(interactionAllowed: Boolean) {
        workoutExercisesRecycler.setHasFixedSize(true)
        // Nested scrolling is turned off so the list scrolls with its parent instead of on its
        // own.
        ViewCompat.setNestedScrollingEnabled(workoutExercisesRecycler, false)
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        workoutExercisesRecycler.layoutManager = layoutManager
        workoutExercisesAdapter = context?.let {
            // The adapter starts with an empty list; showWorkoutExercises fills it later.
            WorkoutExercisesAdapter(it, ArrayList<WorkoutExercise>(), interactionAllowed,
                    object : WorkoutExercisesAdapter.WorkoutExerciseCallBack {

                        override fun onItemClick(exerciseId: Long) {
                            NavigationUtils.navigateToExercise(activity, exerciseId)
                        }

                        override fun onItemLongClick(name: String, exerciseId: Long) {

                        }

                        override fun onEditClick(workoutExerciseId: Long) {
                            showSetsDialog(workoutExerciseId)
                        }

                    }, this@WorkoutDetailFragment)
        }
        // The lambda passes the adapter's sortedList to the presenter as the new exercise order
        // whenever the touch callback calls it.
        val callback = ExerciseTouchCallback(workoutExercisesAdapter!!, {
            presenter?.updateWorkoutExercisesOrder(
                    workoutExercisesAdapter?.sortedList)
        })
        // The adapter is set before the helper is attached, so drag and swipe work on rows that
        // are already bound.
        itemTouchHelper = ItemTouchHelper(callback)
        workoutExercisesRecycler.adapter = workoutExercisesAdapter
        itemTouchHelper?.attachToRecyclerView(workoutExercisesRecycler)
    }

    private fun setupWeekdayRecycler() {
        val weekdayCallback = object : WeekdaysAdapter.WeekdayCallback {
            override fun onWeekDayClicked(weekday: Int) {
                // A tap toggles that weekday on the presenter; the cells change when
                // showWorkoutInfo supplies the new day list.
                presenter?.addOrRemoveWeekday(weekday)
            }
        }
        weekdayAdapter = WeekdaysAdapter(weekdayCallback)
        weekdayRecycler.adapter = weekdayAdapter
    }

    class WeekdaysAdapter(private val callback: WeekdayCallback) : RecyclerView.Adapter<WeekdaysAdapter.ViewHolder>() {
        /**
         * Calendar day numbers of the selected training days; the list is empty until replaceData
         * supplies the workout's days, so no cell shows as selected before that.
         */
        private var selectedWeekdays: List<Int> = ArrayList(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
        /**
         * Calendar day constants, SUNDAY = 1 to SATURDAY = 7, in display order; they are also the
         * indexes into dayNames.
         */
        private val weekdays = intArrayOf(1, 2, 3, 4, 5, 6, 7)

        interface WeekdayCallback {
            fun onWeekDayClicked(weekday: Int)
        }

        class ViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
            private var dayNames: Array<String?> = arrayOfNulls(8)

            init {
                val context = itemView.context
                val dimension = ScreenUtils.dpToPx(context, 24F)
                // Seven equal cells across the screen width minus the padding
                val cellWidth = (ScreenUtils.getScreenWidth(context) - dimension.toInt()) / 7
                itemView.weekdayLayout.layoutParams?.width = cellWidth

                val currentLocale = LocaleUtils.getCurrentLocale(context)
                // shortWeekdays has eight entries with index 0 unused, so Calendar day numbers
                // index it directly; for example weekday 1 (Calendar.SUNDAY) shows the locale's
                // short name for Sunday.
                dayNames = DateFormatSymbols(currentLocale).shortWeekdays
            }

            fun bind(weekday: Int, selected: Boolean) {
                itemView.weekdayName.text = dayNames[weekday]
                // A selected day shows the indicator with white text; any other day hides it and
                // uses gray text.
                if (selected) {
                    itemView.selectIndicator.visibility = android.view.View.VISIBLE
                    itemView.weekdayName.setTextColor(Color.WHITE)
                } else {
                    itemView.selectIndicator.visibility = android.view.View.GONE
                    itemView.weekdayName.setTextColor(Color.GRAY)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_weekday, parent, false)
            return ViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val weekday = weekdays[position]
            holder.bind(weekday, selectedWeekdays.contains(weekday))
            // The listener is set again on each bind so it always reports the weekday for the
            // current position.
            holder.itemView.setOnClickListener { callback.onWeekDayClicked(weekday) }
        }

        /**
         * Always seven cells, one per weekday.
         */
        override fun getItemCount() = weekdays.size

        fun replaceData(selectedWeekdays: List<Int>) {
            // The list is swapped in whole and every cell is redrawn.
            this.selectedWeekdays = selectedWeekdays
            notifyDataSetChanged()
        }
    }

    companion object {

        const val TAG = "WorkoutDetailFragment"
        const val ARG_WORKOUT_ID = "workout_id"
        const val ARG_INTERACTION = "interaction_allowed"

        fun newInstance(workoutId: Long, interactionAllowed: Boolean): WorkoutDetailFragment {
            // Putting the values in the arguments Bundle means they are read again in onCreate and
            // onViewCreated when the fragment is recreated.
            val arguments = Bundle()
            arguments.putLong(ARG_WORKOUT_ID, workoutId)
            arguments.putBoolean(ARG_INTERACTION, interactionAllowed)

            val fragment = WorkoutDetailFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
