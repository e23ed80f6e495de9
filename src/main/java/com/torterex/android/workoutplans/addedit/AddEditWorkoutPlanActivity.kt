/*
 * Shows one workout plan loaded from Realm by the id in the launching intent, with a header image,
 * a pager of its workouts and menu actions to edit, delete, duplicate, re-image or start it.
 * onCreate reads the extras, loads the plan, builds the pager over the plan's workout list, and
 * either adds a first workout or jumps to a requested one. The plan's change listener is attached
 * in onStart and detached in onStop, and both it and onResume redraw the header through showPlan.
 * RealmManager.incrementCount in onCreate is paired with decrementCount in onDestroy. The workout
 * fragments call back into onAddWorkoutClicked and onDeleteWorkoutClicked to change the workout
 * list.
 */
package com.torterex.android.workoutplans.addedit

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torterex.android.R
import com.torterex.android.application.ImagePickerActivity
import com.torterex.android.application.RealmManager
import com.torterex.android.base.BaseActivity
import com.torterex.android.model.Workout
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import com.torterex.android.utils.DialogFactory
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.utils.ScreenUtils
import com.torterex.android.utils.duplicate
import com.torterex.android.utils.visible
import com.torterex.android.views.adapter.viewpageradapter.WorkoutPagerAdapter
import com.torterex.android.workouts.details.WorkoutDetailFragment

import io.realm.Realm
import io.realm.RealmChangeListener

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_add_edit_workout_plan.*

import timber.log.Timber

class AddEditWorkoutPlanActivity : BaseActivity(),
    WorkoutDetailFragment.OnWorkoutActionListener {

    /**
     * Makes the first showPlan call a no-op, so the image loaded from the intent by showImage is
     * not replaced right away; later calls reload it from the plan.
     */
    private var firstStart = true
    /**
     * Kept from onCreateOptionsMenu so showOption and hideOption can toggle items; while it is
     * null those calls do nothing.
     */
    private var menu: Menu? = null
    private lateinit var adapter: WorkoutPagerAdapter
    /**
     * Assigned in onCreate only when the plan is found; otherwise the activity finishes before any
     * other lifecycle method reads it.
     */
    private lateinit var plan: WorkoutPlan

    companion object {
        val TAG: String = AddEditWorkoutPlanActivity::class.java.simpleName
        const val ARG_PLAN_ID = "plan_id"
        const val ARG_WORKOUT_ID = "workout_id"
        const val EXTRA_IMAGE = "extra_image"
        const val EXTRA_IMAGE_TRANSITION_NAME = "extra_image_transition_name"
    }

    /**
     * Skips the redraw once the plan is no longer valid, for example after deletePlan has removed
     * it, since reading a deleted Realm object throws.
     */
    private val changeListener = RealmChangeListener<WorkoutPlan> { _ ->
        if (plan.isValid) {
            showPlan(plan)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RealmManager.incrementCount(TAG)

        setContentView(R.layout.activity_add_edit_workout_plan)

        setSupportActionBar(this.toolbar)
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener)

        // Lets the layout draw under a transparent status bar, so the header image fills the top
        // of the screen.
        this.window.decorView.systemUiVisibility = View
            .SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        this.window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)

        val imageUrl = intent?.extras?.getString(EXTRA_IMAGE)
        val transition = intent?.extras?.getString(EXTRA_IMAGE_TRANSITION_NAME)
        Timber.d("Image: $imageUrl")
        Timber.d("Transition: $transition")

        // The transition name must match the calling screen's view for the shared-element
        // transition into imagePlan.
        if (transition != null) {
            ViewCompat.setTransitionName(imagePlan, transition)
        }
        if (imageUrl != null) {
            showImage(imageUrl)
        }

        tabDots.setupWithViewPager(workoutsPager, true)

        // -1 stands for a missing extra; without a plan id there is nothing to show, so the screen
        // closes.
        val planId = intent.getLongExtra(ARG_PLAN_ID, -1)
        val argWorkoutId = intent.getLongExtra(ARG_WORKOUT_ID, -1)
        if (planId == -1L) {
            Timber.d("Something went wrong. PlanId is -1")
            finish()
            return
        }

        val realmPlan = loadPlan(planId)
        if (realmPlan != null) {
            this.plan = realmPlan
        } else {
            finish()
            return
        }
        // Rebuilds the menu now that plan is set, because onCreateOptionsMenu reads
        // plan.isDefault.
        invalidateOptionsMenu()

        setupToolbar()

        // The adapter is built over the plan's managed workouts list, so its pages follow that
        // list's order.
        adapter = WorkoutPagerAdapter(supportFragmentManager,
            this.plan.workouts, true)
        workoutsPager.adapter = adapter

        // create default workout
        if (plan.workouts.isEmpty()) {
            onAddWorkoutClicked()
        } else {
            // With a workout id above 0 the header collapses and the pager selects the page whose
            // workout has that id; if none matches, the first page stays selected.
            if (argWorkoutId > 0) {
                this.appBarLayout.setExpanded(false)
                for ((index, workout) in this.plan.workouts.withIndex()) {
                    if (workout.id == argWorkoutId) {
                        workoutsPager.currentItem = index
                        break
                    }
                }
            }
        }
        fabStartPlan.setOnClickListener { _ ->
            startPlan()
        }
    }

    override fun onStart() {
        super.onStart()
        // Listening only between onStart and onStop means plan changes redraw the header only
        // while the screen is visible.
        plan.addChangeListener(changeListener)
    }

    override fun onResume() {
        showPlan(this.plan)
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        plan.removeChangeListener(changeListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen that found no plan finished in onCreate before building the adapter.
        if (::adapter.isInitialized) adapter.clear()
        RealmManager.decrementCount(TAG)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.menu_workout_plan_detail, menu)
        // Default plans lose the edit, delete and change-image items; duplicate and start remain
        // available.
        if (RealmManager.getRealm().copyFromRealm(this.plan).isDefault) {
            menu.removeItem(R.id.action_edit_plan)
            menu.removeItem(R.id.action_delete_plan)
            menu.removeItem(R.id.action_edit_plan_image)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true; anything else goes to the base class.
        when (item.itemId) {
            R.id.action_edit_plan_image ->
                showImagePicker()
            R.id.action_delete_plan ->
                showDeletePlanDialog()
            R.id.action_start_plan ->
                startPlan()
            R.id.action_edit_plan ->
                showEditPlanDialog()
            R.id.action_duplicate ->
                plan.duplicate(this, true)
            else ->
                return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // Hides the dots before supportFinishAfterTransition plays the return transition.
        tabDots.visible = false
        supportFinishAfterTransition()
    }

    /**
     * Returns null when no plan has this id.
     */
    private fun loadPlan(planId: Long): WorkoutPlan? {
        return RealmManager.getRealm().where(WorkoutPlan::class.java).equalTo("id", planId)
            .findFirst()
    }

    /**
     * The plan id and next workout id are read before the transaction; inside it the plan is
     * re-queried, a workout named from the current count is created (two workouts give "Workout
     * 3") with today as its training day, and the managed copy is added both to the plan and to
     * the adapter before the pager scrolls to it. If the plan no longer exists nothing is added.
     */
    override fun onAddWorkoutClicked() {
        val id = plan.id
        val nextId = RealmManager.getNextId(Workout::class.java)
        RealmManager.getRealm().executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                val managedPlan = realm.where(WorkoutPlan::class.java).equalTo("id", id)
                    .findFirst()
                managedPlan?.let {
                    val newWorkout = Workout(nextId, "Workout ${it.workouts.size + 1}")
                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                    newWorkout.trainingDays.add(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))
                    val managedNewWorkout = realm.copyToRealm(newWorkout)
                    managedPlan.workouts.add(managedNewWorkout)
                    adapter.addItem(managedNewWorkout)
                    workoutsPager.setCurrentItem(adapter.count - 1, true)
                }
            }
        })
    }

    /**
     * The last remaining workout is never deleted.
     */
    override fun onDeleteWorkoutClicked() {
        if (adapter.count == 1) {
            return
        }
        val pos = workoutsPager!!.currentItem
        // A workout whose sorted exercise list is empty is deleted without asking; a null list, or
        // a position past the end, falls through to the confirmation dialog.
        if (pos < plan.workouts.size) {
            val workout = plan.workouts[pos]
            workout?.let {
                if (workout.sortedWorkoutExercises?.isEmpty() == true) {
                    deleteWorkout()
                    return
                }
            }
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.action_delete)
            .setMessage(R.string.message_delete_workout)
            .setPositiveButton(R.string.yes, { dialog, which -> deleteWorkout() })
            .setNegativeButton(R.string.no, { dialog, which -> dialog.dismiss() })
        builder.create().show()
    }

    /**
     * Header height grows by the ratio of the full width to the width minus 32dp; on a 360dp-wide
     * screen the factor is 360/328, about 1.10, so 208dp becomes about 228dp.
     */
    private fun showImage(imageUrl: String?) {
        val displayMetrics = this.resources.displayMetrics
        val deviceWidthInDp = displayMetrics.widthPixels / displayMetrics.density
        val baseHeight = ScreenUtils.dpToPx(this, 208f)
        val horizontalInset = ScreenUtils.dpToPx(this, 32f)
        val deviceWidth = ScreenUtils.dpToPx(this, deviceWidthInDp)
        // grow the 208dp header by the ratio of the full width to the width without the 32dp inset
        val imageHeight = (baseHeight * deviceWidth / (deviceWidth - horizontalInset)).toInt()

        this.appBarLayout.layoutParams.height = imageHeight
        imagePlan.layoutParams.height = imageHeight

        // The enter transition waits until Glide has either loaded or failed, so it does not run
        // over an empty image view.
        supportPostponeEnterTransition()
        Glide
            .with(this)
            .load(imageUrl)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .listener(object : RequestListener<String, GlideDrawable> {
                // Both callbacks restart the postponed transition; returning false leaves Glide to
                // update the target as usual.
                override fun onException(e: Exception?, model: String?,
                                         target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                    supportStartPostponedEnterTransition()
                    return false
                }

                override fun onResourceReady(resource: GlideDrawable, model: String,
                                             target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    supportStartPostponedEnterTransition()
                    return false
                }

            })
            .into(imagePlan)
    }

    private fun hideOption(id: Int) {
        menu?.let {
            val item = it.findItem(id)
            item.isVisible = false
        }
    }

    private fun showOption(id: Int) {
        menu?.let {
            val item = it.findItem(id)
            item.isVisible = true
        }
    }

    private fun showEditPlanDialog() {
        DialogFactory.showEditPlanDialog(this, this.plan, R.string.edit_workout_plan,
            object : DialogFactory.EditPlanDialogCallBack {
                override fun onPositiveButtonClick(name: String, duration: Int,
                                                   level: WorkoutLevel, goal: WorkoutGoal) {
                    // The title changes at once, before the asynchronous write in updatePlan
                    // finishes.
                    collapsingToolbar.title = name
                    updatePlan(plan.id, name, duration, level, goal)
                }
            })
    }

    /**
     * After the first call, a plan with an empty image url shows the bundled stock image;
     * otherwise its stored url is loaded and cached.
     */
    private fun showPlan(plan: WorkoutPlan?) {
        if (this.firstStart) {
            this.firstStart = false
        } else {
            if (plan != null) {
                if (plan.imageUrl.isEmpty()) {
                    Glide
                        .with(this)
                        .load(R.drawable.exercise_stock_3)
                        .into(imagePlan)
                } else {
                    Glide
                        .with(this)
                        // load the image from its stored url
                        .load(plan.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imagePlan)
                }
            }
        }
    }

    private fun showDeletePlanDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.action_delete)
            .setMessage(R.string.message_delete_workout_plan)
            .setPositiveButton(R.string.yes, { dialog, which -> deletePlan(plan.id) })
            .setNegativeButton(R.string.no, { dialog, which -> dialog.dismiss() })
        builder.create().show()
    }

    /**
     * The plan is deleted in a blocking transaction before finish, so it is gone by the time the
     * screen closes.
     */
    private fun deletePlan(id: Long) {
        RealmManager.getRealm().executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                realm.where(WorkoutPlan::class.java).equalTo("id", id)
                    .findFirst()?.deleteFromRealm()
            }
        })
        finish()
    }

    /**
     * Only the id crosses to the background transaction, where the plan is queried again, because
     * a managed Realm object cannot be used on another thread.
     */
    private fun updatePlan(id: Long, name: String, duration: Int,
                           level: WorkoutLevel,
                           goal: WorkoutGoal) {
        RealmManager.getRealm().executeTransactionAsync(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                realm.where(WorkoutPlan::class.java).equalTo("id", id).findFirst()?.let {
                    it.name = name
                    it.duration = duration
                    it.level = level
                    it.goal = goal
                }
            }
        }, object : Realm.Transaction.OnError {
            // On failure the action bar title is set back to the plan's stored name.
            override fun onError(error: Throwable) {
                setupToolbar()
            }
        })
    }

    private fun setupToolbar() {
        supportActionBar!!.apply {
            title = plan.name
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * scrollRange is cached on the first callback. The start action shows only when the bar is
     * fully collapsed (with a range of 400, an offset of -400) and is hidden on the first offset
     * after that, so hideOption is not called on every scroll step.
     */
    private val offsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        var scrollRange = -1
        var isShowing = false

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            if (scrollRange == -1) {
                scrollRange = appBarLayout.totalScrollRange
            }
            if (scrollRange + verticalOffset == 0) {
                isShowing = true
                showOption(R.id.action_start_plan)
            } else if (isShowing) {
                isShowing = false
                hideOption(R.id.action_start_plan)
            }
        }
    }

    /**
     * A different active plan needs confirmation before it is replaced, no active plan is replaced
     * directly, and the plan already active only gets a toast.
     */
    private fun startPlan() {
        val activePlan = RealmManager.getUser().activePlan
        if (activePlan != null && activePlan.id != plan.id) {
            DialogFactory.showConfirmDialog(this, R.string.action_start_plan, R.string.msg_other_plan_not_finished, {
                setCurrentPlan()
            })
        } else if (activePlan == null) {
            setCurrentPlan()
        } else { // already the active plan
            Toast.makeText(this, R.string.msg_is_current_plan, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The active plan and its start time are written together in one blocking transaction before
     * navigating home.
     */
    private fun setCurrentPlan() {

        RealmManager.getRealm().executeTransaction {
            RealmManager.getUser().run {
                this.activePlan = this@AddEditWorkoutPlanActivity.plan
                this.planStart = Date()
            }
        }

        NavigationUtils.navigateHome(this)
    }

    private fun deleteWorkout() {
        // The pager moves to a neighbouring page first, the previous one or the next when the
        // first page is deleted, and then the page at the old position is removed.
        val pos = workoutsPager!!.currentItem
        if (pos > 0) {
            workoutsPager.setCurrentItem(pos - 1, true)
        } else {
            workoutsPager.setCurrentItem(pos + 1, true)
        }
        adapter.deleteItem(pos)
    }

    /**
     * Nothing comes back to this activity as a result; on return onResume calls showPlan, which
     * reloads the header from plan.imageUrl.
     */
    private fun showImagePicker() {
        Intent(this, ImagePickerActivity::class.java).run {
            putExtra(ARG_PLAN_ID, plan.id)
            startActivity(this)
        }
    }
}
