/*
 * Shows one exercise of a workout session as a page. The page has a header with the exercise name,
 * image and measure-column labels, and a list of logged and planned sets, while a reps/weight
 * picker and a floating add button live in the host activity. newInstance stores the session and
 * workout-exercise ids; onCreate builds the presenter from them, onResume starts it and onDestroy
 * stops it. The presenter pushes data back through showExercise, showMeasureData and
 * exerciseFinished, and user actions (add, edit, delete a set) are sent to it. Log additions and
 * finish events go on to the host activity, which must implement SessionExerciseCallback.
 */
package com.torterex.android.session

import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.torterex.android.R
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.utils.ThemeManager
import com.torterex.android.views.RepsWeightPicker

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class SessionExerciseFragment : Fragment(), SessionExerciseContract.View {

    private val disposeBag = CompositeDisposable()

    /**
     * Created in setupRecycler during onViewCreated; reading it before the view exists throws
     * because it is lateinit.
     */
    private lateinit var measuresAdapter: ItemAdapter<MeasureDataItem>

    private lateinit var fastAdapter: FastAdapter<MeasureDataItem>

    /**
     * Filled from the arguments in onCreate; it stays null if the fragment was created without
     * arguments.
     */
    var workoutExerciseId: Long? = null

    /**
     * Set in onCreate when arguments exist, or through setPresenter; one of these must happen
     * before onResume and onDestroy read it.
     */
    private lateinit var presenter: SessionExerciseContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_session_exercise, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // Bundle.getLong returns 0 for a missing key, so a bundle without these keys still
            // builds a presenter, with id 0.
            val sessionId = bundle.getLong(ARG_SESSION_ID)
            val workoutExerciseId = bundle.getLong(ARG_WORKOUT_EXERCISE_ID)
            this.workoutExerciseId = workoutExerciseId
            presenter = SessionExercisePresenter(this, sessionId, workoutExerciseId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        val addExerciseLogButton = view.findViewById<Button>(R.id.buttonAddSet)
        addExerciseLogButton.setOnClickListener(View.OnClickListener {
            // The current rows are saved first so that pending edits are persisted before the
            // presenter appends a new training set.
            val measures: List<MeasureDataItem> = measuresAdapter.adapterItems
            presenter.saveOrUpdate(measures)
            presenter.addTrainingSet()
        })

        // If the page is already visible when its view is created, the visibility callback may
        // have run before the view existed, so the picker is bound here as well.
        if (userVisibleHint) {
            setupDataPicker()
        }
        // Tints the exercise image with the theme's primary text colour; this is skipped when no
        // activity is attached or no colour is returned.
        activity?.let { ThemeManager.getTextColorPrimary(it) }?.let {
            view.findViewById<ImageView>(R.id.imageExercise)
                    .setColorFilter(it)
        }
    }
    /**
     * The picker and the add button belong to the activity and are shared by every page, so each
     * time this page becomes visible they are rebound to this page's presenter and last values.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // we check that the fragment is becoming visible
            Timber.d("SETUP DATA PICKER FOR " + arguments?.getLong("workout_exercise_id"))
            setupDataPicker()
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    interface SessionExerciseCallback {
        fun exerciseFinished(exercise: WorkoutExercise)
        fun exerciseLogAdded()
    }

    private var sessionExerciseCallback: SessionExerciseCallback? = null

    /**
     * The host context must implement SessionExerciseCallback; otherwise the failed cast is
     * rethrown as a ClassCastException that names the context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            sessionExerciseCallback = context as SessionExerciseCallback
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener")
        }
    }

    /**
     * Forwards the presenter's finish notification to the host; this does nothing if no host has
     * been attached.
     */
    override fun exerciseFinished(workoutExercise: WorkoutExercise) {
        sessionExerciseCallback?.exerciseFinished(workoutExercise)
    }

    /**
     * Fills the header only when the workout exercise has an exercise. It dereferences view!!, so
     * it must only be called while the fragment's view exists. The image view is hidden when the
     * URL is empty.
     */
    override fun showExercise(workoutExercise: WorkoutExercise) {
        val exercise = workoutExercise.exercise
        if (exercise != null) {
            view!!.findViewById<TextView>(R.id.textExerciseName)?.text = exercise.name
            view!!.findViewById<LinearLayout>(R.id.layoutExerciseName)?.setOnClickListener { NavigationUtils.navigateToExercise(activity, exercise.id) }
            val exerciseImageView = view!!.findViewById<ImageView>(R.id.imageExercise)
            if (exerciseImageView != null) {
                if (exercise.imageUrl.isNotEmpty()) {
                    exerciseImageView.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(exercise.imageUrl.replace("https", "http"))
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(exerciseImageView)
                } else {
                    exerciseImageView.visibility = View.GONE
                }
            }
            val weightUnit = AppUtils.weightUnitLabel
            val distanceUnit = AppUtils.distanceUnitLabel
            // Picks the two column labels by category. CARDIO shows duration and the distance
            // unit, DURATION shows duration and not-available, and REPS shows reps and
            // not-available. BODYWEIGHT shows reps and the weight unit in brackets with a plus, so
            // a unit label of kg becomes (+kg). Any other category shows reps and the plain weight
            // unit.
            when (exercise.getCategory()) {

                ExerciseCategory.CARDIO -> {
                    view!!.findViewById<TextView>(R.id.txtFirstMeasure)?.setText(R.string.duration_unit)
                    view!!.findViewById<TextView>(R.id.txtSecondMeasure)?.text = distanceUnit
                }

                ExerciseCategory.DURATION -> {
                    view!!.findViewById<TextView>(R.id.txtFirstMeasure)?.setText(R.string.duration_unit)
                    view!!.findViewById<TextView>(R.id.txtSecondMeasure)?.setText(R.string.not_available_abbr)
                }

                ExerciseCategory.REPS -> {
                    view!!.findViewById<TextView>(R.id.txtFirstMeasure)?.setText(R.string.reps_abbr)
                    view!!.findViewById<TextView>(R.id.txtSecondMeasure)?.setText(R.string.not_available_abbr)
                }

                ExerciseCategory.BODYWEIGHT -> {
                    view!!.findViewById<TextView>(R.id.txtFirstMeasure)?.setText(R.string.reps_abbr)
                    view!!.findViewById<TextView>(R.id.txtSecondMeasure)?.text = "(+$weightUnit)"
                }

                else -> {
                    view!!.findViewById<TextView>(R.id.txtSecondMeasure)?.text = weightUnit
                    view!!.findViewById<TextView>(R.id.txtFirstMeasure)?.setText(R.string.reps_abbr)
                }
            }
        }
    }

    override fun showMeasureData(items: List<MeasureDataItem>) {
        // Replaces the whole list rather than merging, so row positions used by click handlers
        // refer to the new list.
        measuresAdapter.setNewList(items)
    }

    private fun setupRecycler() {
        measuresAdapter = ItemAdapter()
        fastAdapter = FastAdapter.with(measuresAdapter)
        // Only finished rows open the editor on tap; returning true marks the click as handled for
        // every row.
        fastAdapter.withOnClickListener { _, _, measureItem, position ->
            if (measureItem.isFinished) {
                showPickerDialog(measureItem, position)
            }
            true
        }
        // The options menu depends on the row state: finished rows get the exercise-log menu with
        // edit and delete, and other rows get the training-set menu. Both delete actions call the
        // same presenter method with the row position.
        fastAdapter.withEventHook(MeasureDataItem.OptionsClickEvent { view, position, measureItem ->
            val popupMenu = PopupMenu(requireContext(), view)
            if (measureItem.isFinished) {
                popupMenu.inflate(R.menu.menu_exercise_log)
            } else {
                popupMenu.inflate(R.menu.menu_training_set)
            }
            popupMenu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_delete_log ->{
                        presenter.deleteExerciseLogOrTrainingSet(position)
                    }
                    R.id.action_delete_training_set ->  {
                        presenter.deleteExerciseLogOrTrainingSet(position)
                    }
                    R.id.action_edit_log -> showPickerDialog(measureItem, position)
                }
                true
            }
            popupMenu.show()
        })

        // Runs from onViewCreated, so view is non-null here.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerMeasures)
        recyclerView.adapter = fastAdapter
        // Disables item animations, so notifyAdapterItemChanged redraws the edited row in place.
        view!!.findViewById<RecyclerView>(R.id.recyclerMeasures).itemAnimator = null
    }

    /**
     * For CARDIO rows nothing opens. Other categories get a reps/weight dialog seeded with the
     * row's current values. On confirm the item is changed in place, persisted and redrawn at the
     * position captured when the dialog opened. Nothing happens while detached from an activity.
     */
    fun showPickerDialog(measureItem: MeasureDataItem, position: Int) {
            activity?.let {
                when (measureItem.category) {
                    ExerciseCategory.CARDIO -> {
                    }
                    else -> {
                        // show weight picker to update last data
                        RepsWeightPickerDialog.newInstance(measureItem.firstMeasure, measureItem.secondMeasure, { reps, weight ->
                            measureItem.firstMeasure = reps
                            measureItem.secondMeasure = weight
                            presenter.saveOrUpdate(measureItem)
                            fastAdapter.notifyAdapterItemChanged(position)
                        }).show(it.fragmentManager, "RepsWeightPickerDialog")
                    }
                }
            }
    }

    override fun setPresenter(presenter: SessionExerciseContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Binds only when both the picker and the add button are found in the activity; if either is
     * missing, the previous binding stays in place.
     */
    private fun setupDataPicker() {
            activity?.let {
                val dataPicker = it.findViewById<RepsWeightPicker>(R.id.repsWeightPicker)
                if (dataPicker != null) {
                    activity?.let { hostActivity ->
                        val addButton = hostActivity.findViewById<FloatingActionButton>(R.id.addExerciseLogFab)
                        if (addButton != null) {
                            addButton.setOnClickListener {
                                // Reps are passed as a Float because the presenter takes the first
                                // measure in that form. The host is told after the presenter has
                                // received the new log.
                                presenter.addExerciseLog(dataPicker.getSelectedReps().toFloat(), dataPicker.getSelectedWeight())
                                sessionExerciseCallback?.exerciseLogAdded()
                            }
                            // Blocks until the presenter emits its first value or completes
                            // empty; no value resets the picker to 0 reps and 0 weight.
                            val lastMeasureData = presenter.getLastMeasureData().blockingIterable().firstOrNull()
                            if (lastMeasureData != null) {
                                dataPicker.setInitialValues(lastMeasureData.reps, lastMeasureData.weight)
                            } else {
                                dataPicker.setInitialValues(0, 0f)
                            }
                        }
                    }
            }
        }
    }

    /**
     * True only while the fragment is added to an activity.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    companion object {
        const val TAG = "SessionExerciseFragment"

        /**
         * These keys are shared by newInstance and onCreate; the debug log in setUserVisibleHint
         * spells the workout-exercise key out literally.
         */
        private val ARG_SESSION_ID = "workout_session_id"
        private val ARG_WORKOUT_EXERCISE_ID = "workout_exercise_id"

        /**
         * Builds the fragment with both ids in its arguments, which onCreate needs in order to
         * create the presenter.
         */
        fun newInstance(sessionId: Long, workoutExerciseId: Long): SessionExerciseFragment {
            val args = Bundle()
            args.putLong(ARG_WORKOUT_EXERCISE_ID, workoutExerciseId)
            args.putLong(ARG_SESSION_ID, sessionId)
            val fragment = SessionExerciseFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
