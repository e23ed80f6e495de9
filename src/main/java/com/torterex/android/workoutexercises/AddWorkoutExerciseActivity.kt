/*
 * Lets the user pick and order the exercises of an existing workout using a two-list multi-select
 * screen. The left list holds candidate exercises from Realm. The right list holds the chosen ones
 * in order, and its rows can be dragged to reorder them. The workout id comes from the intent. The
 * workout's current exercises seed the right list and are excluded from the left query. Search
 * text, the category popup and the muscle filter all narrow the left list, and each passes the
 * current selection so chosen exercises stay out. On back or up, a non-empty selection is written
 * to the workout: unselected entries are deleted, kept ones are repositioned and new ones get
 * three sets.
 */
package com.torterex.android.workoutexercises

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.base.BaseActivity
import com.torterex.android.exercises.ExercisesFragment
import com.torterex.android.model.Exercise
import com.torterex.android.model.ExerciseLog
import com.torterex.android.model.Muscle
import com.torterex.android.model.TrainingSet
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutExercise
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.WrapContentLinearLayoutManager
import com.torterex.android.views.adapter.helper.OnStartDragListener
import com.torterex.android.views.adapter.helper.SimpleItemTouchHelperCallback
import com.torterex.android.views.adapter.itemadapter.LeftExercisesAdapter
import com.torterex.android.views.adapter.itemadapter.RightExerciseAdapter
import com.torterex.android.views.adapter.viewholders.ExerciseCallBack
import com.yalantis.filter.listener.FilterListener
import com.yalantis.filter.widget.Filter
import com.yalantis.multiselection.lib.MultiSelect
import com.yalantis.multiselection.lib.MultiSelectBuilder

import io.realm.Realm

class AddWorkoutExerciseActivity : BaseActivity(), SearchView.OnQueryTextListener, FilterListener<Muscle>, OnStartDragListener {

    lateinit private var rightAdapter: RightExerciseAdapter
    lateinit private var leftAdapter: LeftExercisesAdapter
    /**
     * Created in setUpAdapters and attached to the right list. It stays null until then, so
     * onStartDrag does nothing before setup.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    lateinit private var multiSelect: MultiSelect<Exercise>
    private lateinit var muscleFilter: Filter<Muscle>
    /**
     * Null when no workout matches the intent id. In that case the right list starts empty and
     * addExercisesToWorkout writes nothing.
     */
    private var requestedWorkout: Workout? = null


    companion object {
        const val ARGUMENT_EDIT_WORKOUT_ID = "workout_edit_id"
        const val TAG = "AddWorkoutExerciseActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The slide-in animation runs only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        }
        // Paired with decrementCount in onDestroy under the same TAG key.
        RealmManager.incrementCount(TAG)

        setContentView(R.layout.activity_add_workout_exercise)

        // A missing extra yields 0, which is then queried like any other id.
        val workoutEditId = intent.getLongExtra(ARGUMENT_EDIT_WORKOUT_ID, 0)

        muscleFilter = findViewById(R.id.muscle_filter)

        val realmLocal = RealmManager.getRealm()
        requestedWorkout = realmLocal.where(Workout::class.java).equalTo("id", workoutEditId).findFirst()

        setupToolbar()

        findViewById<FloatingActionButton>(R.id.fabDone).setOnClickListener { onBackPressed() }
        val builder = MultiSelectBuilder<Exercise>(Exercise::class.java)
                .withContext(this)

        // This must follow the workout lookup, because setUpAdapters reads requestedWorkout to
        // build both lists. The sidebar width is 68.
        setUpAdapters(builder.mountOn(findViewById(R.id.contentFrame)).withSidebarWidth(68f))
        setupCategoryFilter()
    }

    private fun showExerciseFilterMenu(v: View) {
        //creating a popup menu
        val popup = PopupMenu(this, v)
        //inflating menu from xml resource
        popup.inflate(R.menu.menu_exercise_filter)
        //adding click listener

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.filter_all_exercises ->

                    {
                        title = getText(R.string.all_exercises)
                        leftAdapter.setFiltering(ExerciseCategory.ALL)
                    }
                    R.id.filter_favorites ->

                    {
                        title = getText(R.string.FAVORITES)
                        leftAdapter.filterFavorites(true)
                    }
                    R.id.filter_bodyweight_exercises ->

                    {
                        title = getText(R.string.category_bodyweight)
                        leftAdapter.setFiltering(ExerciseCategory.BODYWEIGHT)
                    }
                    R.id.filter_weight_lifting_exercises ->

                    {
                        title = getText(R.string.category_weight_lifting)
                        leftAdapter.setFiltering(ExerciseCategory.WEIGHT_LIFTING)
                    }
                    R.id.filter_cardio_exercises ->

                    {
                        title = getText(R.string.category_cardio)
                        leftAdapter.setFiltering(ExerciseCategory.CARDIO)
                    }
                }

                // Re-filters with a null muscle list and the current selection after any category
                // change, so already chosen exercises remain hidden on the left.
                leftAdapter.filter(null, multiSelect.selectedItems, false)

                return true
            }
        })
        //displaying the popup
        popup.show()
    }

    override fun setTitle(titleId: Int) {
        title = getText(titleId)
    }

    /**
     * Both setTitle overloads end here, including the title assignments in the popup. The text
     * goes into the custom toolbarTitle view because setupToolbar turns off the action bar's own
     * title.
     */
    override fun setTitle(title: CharSequence) {


        val textView = findViewById<TextView>(R.id.toolbarTitle)
        textView.setText(title)
    }

    private fun setupCategoryFilter() {
        // Raises the filter view 200 ms later on a Handler bound to the current looper, after the
        // rest of the layout has been set up.
        Handler().postDelayed({ muscleFilter.bringToFront() }, 200)
        val adapter = ExercisesFragment.MuscleFilterAdapter(this, RealmManager.getAllMuscles())
        muscleFilter.setAdapter(adapter)
        muscleFilter.setListener(this)
        muscleFilter.setNoSelectedItemText(getString(R.string.all_muscle_groups))
        muscleFilter.build()
    }

    private fun setUpAdapters(multiSelectBuilder: MultiSelectBuilder<Exercise>) {

        // A tap on the left list moves that position into the selection, and a tap on the right
        // list removes it.
        val callBack = object : ExerciseCallBack {
            override fun onClick(position: Int) {
                multiSelect.select(position)
            }
        }
        val rightCallBack = object : ExerciseCallBack {
            override fun onClick(position: Int) {
                multiSelect.deselect(position)
            }
        }

        val workOutExercises = ArrayList<Exercise>()
        // The workout's entries are taken in ascending position order; entries whose exercise is
        // null are skipped.
        requestedWorkout?.sortedWorkoutExercises?.sort("position")?.apply {
            forEach {
                it.exercise?.let {
                    workOutExercises.add(it)
                }
            }
        }

        // Chains one notEqualTo per existing exercise. For example, a workout holding ids 3 and 7
        // gives a query for all exercises where id != 3 and id != 7.
        var exerciseQuery = RealmManager.getAllExerciseQuery()
        workOutExercises.forEach {
            exerciseQuery = exerciseQuery.notEqualTo("id", it.id)
        }

        rightAdapter = RightExerciseAdapter(this, rightCallBack, workOutExercises, this)
        // An exercise created from the left adapter is looked up by id and added straight to the
        // right list.
        val newExerciseCallback = object : LeftExercisesAdapter.NewExerciseCallBack{
            override fun onExerciseCreated(exerciseId: Long) {
                val exercise = RealmManager.findById(Exercise::class.java, exerciseId)
                rightAdapter.add(exercise, false)
            }
        }
        // Left candidates are sorted by name.
        leftAdapter = LeftExercisesAdapter(this, callBack, newExerciseCallback, exerciseQuery.sort("name").findAll())

        // The drag and move callbacks act on the right adapter, which is the only list made
        // reorderable.
        val callback = SimpleItemTouchHelperCallback(rightAdapter)
        itemTouchHelper = ItemTouchHelper(callback)

        multiSelect = multiSelectBuilder.withLeftAdapter(leftAdapter).withRightAdapter(rightAdapter).build()
        multiSelect.recyclerLeft.layoutManager = WrapContentLinearLayoutManager(this)

        multiSelect.recyclerRight.let {
            itemTouchHelper?.attachToRecyclerView(it)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The toolbar title is set only when an action bar exists after setSupportActionBar.
        if (supportActionBar != null) {
            val actionBar = supportActionBar
            actionBar!!.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            setTitle(R.string.all_exercises)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_workout_exercises, menu)
        val menuItem = menu.findItem(R.id.action_search)
        // Every change to the search text is routed to onQueryTextChange.
        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        searchView.setOnQueryTextListener(this)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_filter -> {
                // The popup is anchored to the filter action's view. If that view cannot be found,
                // no popup appears, but the item still counts as handled.
                val view = findViewById<View>(R.id.action_filter)
                view?.let({showExerciseFilterMenu(it)})
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun addExercisesToWorkout(exercisesToAdd: List<Exercise>) {
        requestedWorkout?.sortedWorkoutExercises?.apply {
            val realmLocal = RealmManager.getRealm()
            // Remove workout exercises that are no longer selected
            for (i in this.size - 1 downTo 0) {
                val workExercise = this[i]
                val exercise = workExercise?.exercise
                // Membership is tested with contains on the selection list, so it depends on how
                // Exercise compares for equality.
                if (!exercisesToAdd.contains(exercise)) {
                    realmLocal.executeTransaction(object : Realm.Transaction {
                        override fun execute(realm: Realm) {
                            workExercise?.deleteFromRealm()
                        }
                    })
                }
            }
            // Reorder kept exercises and create new ones with three sets based on the last log
            realmLocal.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // The position counts every selected exercise in selection order, whether kept
                    // or new. For example, a selection of A kept, B new and C kept gives positions
                    // 0, 1 and 2.
                    var position = 0
                    // The next id is read once and then incremented locally for each new
                    // WorkoutExercise, so new entries in this transaction get consecutive ids.
                    var workoutExerciseId = RealmManager.getNextId(WorkoutExercise::class.java)
                    for (exercise in exercisesToAdd) {
                        var existingFromWorkout = requestedWorkout?.getWorkoutExerciseByExerciseId(exercise.id)
                        if(existingFromWorkout != null){
                            existingFromWorkout.position = position
                            position++
                            continue
                        }
                        // The workout is fetched through the transaction's realm so the new entry
                        // can be appended to its workoutExercises list.
                        val workout = realm.where(Workout::class.java).equalTo("id", requestedWorkout?.id).findFirst()
                        val workoutExercise = WorkoutExercise(workoutExerciseId++, exercise)
                        workoutExercise.position = position
                        val workoutExerciseRealm = realm.copyToRealm(workoutExercise)
                        var exerciseLog: ExerciseLog? = null
                        // The last matching ExerciseLog serves as a template. Without one, each
                        // set defaults to 12 reps and weight 0.
                        val exerciseLogs = realmLocal.where(ExerciseLog::class.java).equalTo("exercise.id", workoutExerciseRealm.exercise?.id).findAll()
                        if (!exerciseLogs.isEmpty())
                            exerciseLog = exerciseLogs.last()
                        for (i in 1..3) {
                            // Each of the three sets takes its own id from getNextId and is copied
                            // into Realm before being attached.
                            val trainingSet = TrainingSet(RealmManager.getNextId(TrainingSet::class.java),
                                    exerciseLog?.reps ?: 12, exerciseLog?.weight ?: 0f)
                            workoutExerciseRealm.addTrainingSet(realm.copyToRealm(trainingSet))
                        }
                        workout?.workoutExercises?.add(workoutExerciseRealm)
                        position++
                    }
                }
            })

            // The result is set and the activity finished only when requestedWorkout is non-null,
            // because these calls sit inside the apply block.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // A null or empty selection leaves the stored workout untouched.
        val exercises = multiSelect.selectedItems
        if (exercises != null && !exercises.isEmpty()) {
            addExercisesToWorkout(exercises)
        }
        super.onBackPressed()
        // Plays the reverse of the slide used on opening.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already happens on every text change.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        RealmManager.decrementCount(TAG)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // The search runs over the adapter's last result, so that result is rebuilt without the chosen exercises first.
        leftAdapter.filter(null, multiSelect.selectedItems, true)
        // Applies the typed text through the adapter's Filter on top of the result just rebuilt.
        leftAdapter.filter.filter(newText)
        return true
    }

    override fun onFilterSelected(item: Muscle) {
        // A muscle with id 0 acts as a clear item: it deselects every muscle and collapses the
        // filter.
        if (item.id == 0L) {
            muscleFilter.deselectAll()
            muscleFilter.collapse()
        }
    }

    override fun onFilterDeselected(item: Muscle) {
    }

    override fun onFiltersSelected(filters: ArrayList<Muscle>) {
        applyMusclesFilter(filters)
    }

    override fun onNothingSelected() {
        // With no muscles chosen, an empty list is passed rather than null.
        applyMusclesFilter(ArrayList())
    }

    private fun applyMusclesFilter(muscles: List<Muscle>) {
        leftAdapter.filter(muscles, multiSelect.selectedItems, false)
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Called through OnStartDragListener to start a drag of that row with the helper attached
        // to the right list.
        itemTouchHelper?.startDrag(viewHolder)
    }
}
