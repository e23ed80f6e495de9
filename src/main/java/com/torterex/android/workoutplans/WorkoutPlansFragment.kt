/*
 * Lists workout plans in a RecyclerView and forwards user actions to a WorkoutPlansPresenter
 * created in onCreate. The presenter is started at the end of onViewCreated and pushes results
 * back through showPlans, which builds the adapter on its first call and afterwards only swaps the
 * adapter's data. Tapping a row opens AddEditWorkoutPlanActivity with a shared-element transition.
 * The row menu and the FAB lead to dialogs whose confirmations call presenter methods, and the
 * toolbar filter menu sets both the activity title and the presenter's filter. The adapter lives
 * on the fragment rather than the view, so a rebuilt view reattaches it.
 */
package com.torterex.android.workoutplans

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.torterex.android.R
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import com.torterex.android.utils.AppUtils
import com.torterex.android.utils.DialogFactory
import com.torterex.android.utils.duplicate
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.views.adapter.itemadapter.WorkoutPlansAdapter
import com.torterex.android.workoutplans.addedit.AddEditWorkoutPlanActivity

import io.realm.RealmResults

class WorkoutPlansFragment : Fragment(), WorkoutPlanContract.View {

    /**
     * Set in onCreate, and setPresenter can replace it later; every callback below uses it, so
     * none of them may run before onCreate.
     */
    private lateinit var presenter: WorkoutPlanContract.Presenter

    /**
     * Created by the first showPlans call and kept across view rebuilds; the isInitialized checks
     * decide between creating it and updating it.
     */
    private lateinit var adapter: WorkoutPlansAdapter

    /**
     * Points at a view in the host activity's toolbar, not in this fragment's layout;
     * onDestroyView clears only its click listener.
     */
    private var buttonPlanFilter: LinearLayout? = null

    private var imageDropdownButton: ImageView? = null

    // Hides the FAB while scrolling down and shows it again when scrolling up
    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0) {
                // The view!! assumes the listener fires only while the view exists; onDestroyView
                // removes the listener before the view is torn down.
                view!!.findViewById<FloatingActionButton>(R.id.fab).hide()
            } else if (dy < 0) {
                view!!.findViewById<FloatingActionButton>(R.id.fab).show()
            }
        }
    }

    /**
     * Receives row events from the adapter; option is the id of the picked popup-menu item, and
     * ids other than the four handled here are ignored.
     */
    private val itemCallback = object: WorkoutPlansAdapter.PlanItemCallback {
        override fun onItemClick(plan: WorkoutPlan, sharedView: android.view.View) {
            showWorkoutPlanDetailsUI(plan, sharedView)
        }

        override fun onOptionsItemSelected(plan: WorkoutPlan, option: Int) {
            when (option) {
                R.id.action_delete_plan -> {
                    showDeleteDialog(plan.id)
                }
                R.id.action_edit_plan -> {
                    showEditPlanDialog(plan)
                }
                R.id.action_duplicate -> {
                    // Duplicating needs the activity, so it is skipped while the fragment is
                    // detached.
                    activity?.let { plan.duplicate(it) }
                }
                R.id.action_start_plan -> {
                    presenter.startPlan(plan.id)
                }
            }
        }
    }

    companion object {
        val TAG: String = "WorkoutPlansFragment"
        fun newInstance() = WorkoutPlansFragment()
    }

    /**
     * Runs in the constructor, so the options menu is requested before any lifecycle callback.
     */
    init {
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than in onCreateView, so the presenter stays with the fragment when
        // the view is destroyed and rebuilt.
        presenter = WorkoutPlansPresenter(requireContext(), this@WorkoutPlansFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_workout_plans, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()

        this.view!!.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            showAddPlanDialog()
        }

        buttonPlanFilter = activity?.findViewById(R.id.toolbarTitleContainer)

        activity?.setTitle(R.string.all_plans)

        // Started only after setupRecycler, so the RecyclerView is configured before showPlans can
        // attach an adapter to it.
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onDestroyView() {
        // The listener calls view!!, so it is detached while the view still exists, before
        // super.onDestroyView.
        view!!.findViewById<RecyclerView>(R.id.recycler).removeOnScrollListener(recyclerScrollListener)
        imageDropdownButton?.visibility = android.view.View.GONE
        buttonPlanFilter?.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_workout_plans, menu)
    }

    /**
     * Returns true for every item, handled or not, so each one counts as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_filter -> {
                // Looks up the toolbar action view in the activity so the popup anchors to the
                // filter icon; if that view is not found, no menu appears.
                activity
                        ?.findViewById<android.view.View>(R.id.action_filter)
                        ?.let { showPlanFilterMenu(it) }
            }
        }
        return true
    }

    override fun showAddPlanDialog() {
        activity?.also {
            // The callback gets a nullable id; null means there is no plan to open, so navigation
            // is skipped.
            AppUtils.createPlan(it) { id, photo ->
                if (id != null) {
                    NavigationUtils.navigateToPlan(it, id, photo)
                }
            }
        }
    }

    override fun showPlans(plans: RealmResults<WorkoutPlan>) {
        // On the first call the adapter is created around these results and attached. Later calls,
        // such as one after a filter change, keep the same adapter and only hand it the new
        // results.
        if (!::adapter.isInitialized) {
            adapter = WorkoutPlansAdapter(plans, itemCallback)
            view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        } else {
            adapter.updateData(plans)
        }
    }

    /**
     * Passes the image URL, the shared view's transition name and the plan id as extras. When the
     * row view has a transition name, the activity opens with a shared-element animation keyed by
     * that name; otherwise it opens plainly.
     */
    fun showWorkoutPlanDetailsUI(plan: WorkoutPlan, sharedView: android.view.View) {
        val intent = Intent(requireContext(), AddEditWorkoutPlanActivity::class.java)
        intent.putExtra("extra_image", plan.imageUrl)
        intent.putExtra("extra_image_transition_name", ViewCompat.getTransitionName(sharedView))
        intent.putExtra("plan_id", plan.id)

        val transitionName = ViewCompat.getTransitionName(sharedView)

        if (transitionName != null) {
            ActivityOptionsCompat
                    .makeSceneTransitionAnimation(requireActivity(), sharedView, transitionName)
                    .apply {
                        startActivity(intent, toBundle())
                    }
        } else {
            startActivity(intent)
        }
    }

    override fun isActive(): Boolean = isAdded

    override fun setPresenter(presenter: WorkoutPlanContract.Presenter) {
        this.presenter = presenter
    }

    private fun setupRecycler() {
        view!!.findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(activity)

        view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.recycler).addOnScrollListener(recyclerScrollListener)
        (view!!.findViewById<RecyclerView>(R.id.recycler).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // A view built again after the first plans arrived gets the adapter those plans built.
        if (::adapter.isInitialized) view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * The view parameter is the popup anchor and shadows the fragment's own view. Each choice sets
     * the activity title to match and passes the filter type to the presenter.
     */
    private fun showPlanFilterMenu(view: android.view.View) {
        activity?.also {
            PopupMenu(it, view).apply {
                menuInflater.inflate(R.menu.menu_plan_filter, menu)

                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.filter_your_plans -> {
                            it.setTitle(getText(R.string.your_plans))
                            presenter.setFiltering(PlanFilterType.YOUR_PLANS)
                        }
                        R.id.filter_default_plans -> {
                            it.setTitle(getText(R.string.default_plans))
                            presenter.setFiltering(PlanFilterType.DEFAULT_PLANS)
                        }
                        R.id.filter_all_plans -> {
                            it.setTitle(getText(R.string.all_plans))
                            presenter.setFiltering(PlanFilterType.ALL_PLANS)
                        }
                    }
                    true
                }

                show()
            }
        }
    }

    /**
     * Only the edited values come back from the dialog; updatePlan gets the plan id captured here,
     * not the plan object.
     */
    override fun showEditPlanDialog(plan: WorkoutPlan) {
        activity?.also {
            DialogFactory.showEditPlanDialog(it, plan, R.string.edit_workout_plan, object : DialogFactory.EditPlanDialogCallBack {
                override fun onPositiveButtonClick(name: String, duration: Int, level: WorkoutLevel, goal: WorkoutGoal) {
                    presenter.updatePlan(plan.id, name, duration, level, goal)
                }
            })
        }

    }

    /**
     * The dialog warns that another plan is not finished; only a positive answer makes this id the
     * current plan.
     */
    override fun showStartPlanConfirmDialog(id: Long) {
        activity?.also {
            DialogFactory.showConfirmDialog(it, R.string.action_start_plan, R.string.msg_other_plan_not_finished) {
                presenter.setCurrentPlan(id)
            }
        }
    }

    override fun showMsgIsCurrentPlan() {
        Toast.makeText(activity, R.string.msg_is_current_plan, Toast.LENGTH_SHORT).show()
    }

    override fun showHome() {
        NavigationUtils.navigateHome(activity)
    }

    override fun showEmptyPlanNameMsg() {
        Toast.makeText(activity, R.string.name_cannot_be_empty, Toast.LENGTH_SHORT).show()
    }

    /**
     * Deletes the plan only after the user confirms in the dialog.
     */
    private fun showDeleteDialog(id: Long) {
        activity?.also {
            DialogFactory.showConfirmDialog(it, R.string.action_delete, R.string.message_delete_workout_plan) {
                presenter.deletePlan(id)
            }
        }
    }

}
