/*
 * Shows the exercise list screen and sends every user action to an ExercisesContract.Presenter,
 * which calls back into the View methods here to show results, dialogs and toasts. Four inputs
 * narrow the list: a category or favorites popup menu, a muscle filter bar, a search box that
 * filters the adapter text, and the presenter's own loading. The search text lives in
 * searchFilterText. It is re-applied in onStart and onViewCreated, saved in onSaveInstanceState,
 * and passed to the detail screen. Row taps and long presses go through an adapter callback, and
 * long presses open a bottom sheet with edit, favorite and delete actions.
 */
package com.torterex.android.exercises

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.ButterKnife

import com.torterex.android.R
import com.torterex.android.application.RealmManager
import com.torterex.android.exercises.details.ExerciseDetailActivity
import com.torterex.android.model.Exercise
import com.torterex.android.model.Muscle
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.DialogFactory
import com.torterex.android.utils.ThemeManager
import com.torterex.android.utils.WrapContentLinearLayoutManager
import com.torterex.android.views.adapter.itemadapter.ExercisesAdapter
import com.yalantis.filter.adapter.FilterAdapter
import com.yalantis.filter.listener.FilterListener
import com.yalantis.filter.widget.Filter
import com.yalantis.filter.widget.FilterItem

import io.realm.RealmResults

import kotlinx.android.synthetic.main.fragment_exercises.*

import java.util.ArrayList

/**
 * Acts as the View of the exercises contract and also listens to SearchView queries and Muscle
 * filter-bar events, so one instance handles all three sources.
 */
class ExercisesFragment : Fragment(), ExercisesContract.View,
        SearchView.OnQueryTextListener, FilterListener<Muscle> {

    private var imageDropdownButton: ImageView? = null
    private var buttonExerciseTypeFilter: LinearLayout? = null
    private var searchFilterText: String = ""
    private var filterTitle: CharSequence? = null
    /**
     * Created in setupRecycler, so anything touching adapter must run after onViewCreated has
     * reached that call.
     */
    private lateinit var adapter: ExercisesAdapter
    private lateinit var muscleFilter: Filter<Muscle>

    private lateinit var presenter: ExercisesContract.Presenter

    init {
        // A retained instance is kept across configuration changes, so onCreate does not run again
        // and the presenter, searchFilterText and filterTitle survive while the views are rebuilt.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creates the presenter here; setPresenter can later replace it with another instance.
        presenter = ExercisesPresenter(this)

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exercises, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isActive is isAdded, so the title is set only while the fragment is attached to an
        // activity.
        if (isActive) {
            //set title
            activity?.setTitle(R.string.exercises)
        }
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Passes -1 instead of a row id; the bottom sheet's edit entry passes the real
                // exercise id to the same method.
                presenter.addEditExercise(-1)
            }
        })
        // Must come before the query restore below, because that uses adapter, which is only set
        // here.
        setupRecycler()

        // Init Filter
        muscleFilter = muscle_filter as Filter<Muscle>
        // The filter gets an adapter only when an activity is attached; the listener and
        // empty-selection text are still set, and build() runs last in either case.
        activity?.let {
            muscleFilter.adapter = MuscleFilterAdapter(it, RealmManager.getAllMuscles())
        }

        muscleFilter.setListener(this)
        muscleFilter.setNoSelectedItemText(getString(R.string.all_muscle_groups))

        muscleFilter.build()

        // Waits 200 ms before raising the filter bar above its sibling views.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                muscleFilter.bringToFront()
            }
        }, 200)

        // This will rethrow the searchview query submit
        savedInstanceState?.getString(SEARCH_QUERY)?.let {
            // Restores the saved query and filters again, so a rebuilt view shows the same
            // narrowed list.
            searchFilterText = it
            adapter.filter.filter(searchFilterText)
        }
    }

    /**
     * Anchors a category popup to the given view. Each entry sets the activity title and the
     * presenter filter, then reloads.
     */
    private fun showExerciseFilterMenu(v: View) {
        activity?.let {
            val popup = PopupMenu(it, v)
            popup.inflate(R.menu.menu_exercise_filter)
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.filter_all_exercises -> {
                            it.title = getText(R.string.all_categories)
                            presenter.setFiltering(ExerciseCategory.ALL)
                        }
                        R.id.filter_weight_lifting_exercises -> {
                            it.title = getText(R.string.category_weight_lifting)
                            presenter.setFiltering(ExerciseCategory.WEIGHT_LIFTING)
                        }
                        R.id.filter_bodyweight_exercises -> {
                            it.title = getText(R.string.category_bodyweight)
                            presenter.setFiltering(ExerciseCategory.BODYWEIGHT)
                        }
                        R.id.filter_cardio_exercises -> {
                            it.title = getText(R.string.category_cardio)
                            presenter.setFiltering(ExerciseCategory.CARDIO)
                        }
                        R.id.filter_favorites -> {
                            it.title = getText(R.string.FAVORITES)
                            // Favorites are switched on through filterFavorites(true), not
                            // setFiltering, so this entry works apart from the category value.
                            presenter.filterFavorites(true)
                        }
                    }

                    // Runs after the when block even if no listed id matched, so the current title
                    // is stored either way and the list is reloaded.
                    filterTitle = it.title
                    presenter.loadExercises()
                    return true
                }
            })

            popup.show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Starts the presenter before filtering again, so the list it produces is narrowed by the
        // current search text.
        presenter.start()
        adapter.filter.filter(searchFilterText)

        // The presenter keeps the chosen filter, so its title comes back with it.
        activity?.title = filterTitle ?: getText(R.string.all_categories)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        // The search menu is built only when both the inflater and the menu are non-null.
        inflater?.let {
            menu?.let {
                inflater.inflate(R.menu.menu_exercises, menu)

                val searchItem = menu.findItem(R.id.action_search)
                val searchView = searchItem.actionView as SearchView
                // Routes typing and submits from the action bar SearchView to the two query
                // methods below.
                searchView.setOnQueryTextListener(this)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_filter -> {
                // Finds the toolbar view of the filter action to anchor the popup. If none is
                // found, no popup opens, but the item still counts as handled.
                activity?.findViewById<View>(R.id.action_filter)?.let {
                    showExerciseFilterMenu(it)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        // Detaches the scroll listener from the recycler that is being destroyed; setupRecycler
        // adds it again to the next one.
        recycler.removeOnScrollListener(recyclerScrollListener)
        imageDropdownButton?.visibility = View.GONE
        buttonExerciseTypeFilter?.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with presenter.start() in onStart.
        presenter.stop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the query under SEARCH_QUERY; onViewCreated reads it back when there is saved
        // state.
        outState.putString(SEARCH_QUERY, searchFilterText)
    }

    // BEGIN RECYCLER_VIEW STUFF

    private val recyclerScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Positive dy means content moved up (scrolling down), so the button hides; negative dy
        // shows it again, and zero leaves it as it is.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0)
            //Scrolled downwards
                fab.hide()
            else if (dy < 0)
            //Scrolled upwards
                fab.show()
        }
    }

    private fun setupRecycler() {
        recycler.setHasFixedSize(true)
        recycler.layoutManager = WrapContentLinearLayoutManager(activity)

        recycler.addOnScrollListener(recyclerScrollListener)

        val cb = object : ExercisesAdapter.ExerciseCallBack {
            override fun onExerciseClick(exerciseId: Long) {
                presenter.onItemClick(exerciseId)
            }

            override fun onExerciseFavorite(exerciseId: Long) {
                presenter.onFavoriteClick(exerciseId)
            }

            override fun onExerciseLongClick(name: String, exerciseId: Long) {
                presenter.onItemLongClick(name, exerciseId)
            }
        }
        // Starts with no list; rows arrive later through showExercises.
        adapter = ExercisesAdapter(activity, null, cb)
        // Row change animations are turned off next, so rows updated in place, such as after a
        // favorite toggle, are not cross-faded.
        recycler.adapter = adapter
        (recycler.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    override fun setPresenter(presenter: ExercisesContract.Presenter) {
        this.presenter = presenter
    }

    override fun showExercises(exercises: RealmResults<Exercise>) {
        // Hands the results to the adapter and makes the recycler visible again after a previous
        // showNoExercises.
        adapter.setExerciseList(exercises)
        recycler.visibility = View.VISIBLE
    }

    override fun showNoExercises() {
        recycler.visibility = View.GONE
    }

    override fun showExerciseDeleted(name: String) {
        Toast.makeText(activity, name + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show()
    }

    override fun showExerciseDetailsUI(exerciseId: Long) {
        val intent = Intent(activity, ExerciseDetailActivity::class.java)
        // The detail screen gets the exercise id and the current search text as extras.
        intent.putExtra("exercise_id", exerciseId)
        intent.putExtra("search_query", searchFilterText)

        startActivity(intent)
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun showEmptyExerciseNameMsg() {
        Toast.makeText(activity, R.string.name_cannot_be_empty, Toast.LENGTH_SHORT).show()
    }

    override fun showAddEditExerciseDialog(id: Long, currentName: String, currentCategory: ExerciseCategory) {
        activity?.let {
            DialogFactory.showAddEditExerciseDialog(it, currentName, currentCategory,
                    object : DialogFactory.EditExerciseDialogCallBack {
                        override fun onPositiveButtonClick(name: String, category: ExerciseCategory) {
                            // The id given to the dialog goes back unchanged, so the presenter
                            // decides between add and update from it, for example -1 from the
                            // button.
                            presenter.addOrUpdateExercise(id, name, category)
                        }
                    })
        }
    }

    // END RECYCLER_VIEW STUFF

    // BEGIN SEARCHVIEW STUFF

    override fun onQueryTextSubmit(query: String): Boolean {
        searchFilterText = query
        adapter.filter.filter(query)
        // Returning false lets SearchView run its default submit action after the list is
        // filtered.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        searchFilterText = newText
        adapter.filter.filter(newText)
        // Returning true marks each text change as handled; every keystroke filters the adapter
        // again.
        return true
    }

    // END SEARCHVIEW STUFF

    // BEGIN FILTER STUFF

    override fun onFiltersSelected(filters: ArrayList<Muscle>) {
        // Passes the selected muscles to the presenter; the second argument is false in both
        // filter callbacks.
        presenter.filterByMuscles(filters, false)
    }

    override fun onNothingSelected() {
        // Clearing every choice becomes an empty muscle list, handled by the same presenter call
        // as a selection.
        presenter.filterByMuscles(emptyList(), false)
    }

    override fun onFilterDeselected(item: Muscle) {

    }

    override fun onFilterSelected(item: Muscle) {
        //If "All Muscle Groups" filter selected, then deselectAll()
        if (0L == item.id) {
            // Clearing and collapsing leads to the no-selection state, which the filter bar labels
            // with the all-muscle-groups text.
            muscleFilter.deselectAll()
            muscleFilter.collapse()
        }
    }

    // END FILTER STUFF

    @SuppressLint("InflateParams")
    override fun showBottomSheetMenu(name: String, id: Long, isFavorite: Boolean) {
        activity?.let {
            val dialog = BottomSheetDialog(it)
            val view = it.layoutInflater.inflate(R.layout.bottom_sheet_exercise_menu, null)

            val textTitle = ButterKnife.findById<TextView>(view, R.id.textTitle)
            val linearLayoutEdit = ButterKnife.findById<LinearLayout>(view, R.id.bs_exercise_edit)
            val linearLayoutFavorite = ButterKnife.findById<LinearLayout>(view, R.id.bs_exercise_favorite)
            val favoriteLabelTxt = ButterKnife.findById<TextView>(view, R.id.txt_action_favorite)
            val linearLayoutDelete = ButterKnife.findById<LinearLayout>(view, R.id.bs_exercise_delete)

            textTitle.text = name

            // The label shows the opposite of the current state: unfavorite for a favorite and
            // favorite otherwise.
            val favLabel = if (isFavorite) R.string.action_unfavorite else  R.string.action_favorite
            favoriteLabelTxt.setText(favLabel)

            linearLayoutEdit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Each action closes the sheet first and then does its work, so a dialog or
                    // refresh does not open over it.
                    dialog.dismiss()
                    presenter.addEditExercise(id)
                }
            })

            linearLayoutFavorite.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.dismiss()
                    presenter.onFavoriteClick(id)
                }
            })

            linearLayoutDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dialog.dismiss()
                    // Deletion goes through a confirmation dialog instead of calling the presenter
                    // directly.
                    showDeleteDialog(id)
                }
            })

            dialog.setContentView(view)
            dialog.show()
        }
    }

    private fun showDeleteDialog(exerciseId: Long) {
        activity?.let {
            DialogFactory.showConfirmDialog(it, R.string.action_delete, R.string.message_delete_exercise) {
                // Runs in the block given to showConfirmDialog, with the id captured when the
                // bottom sheet was built.
                presenter.deleteExercise(exerciseId)
            }
        }
    }

    /**
     * Builds one chip for each Muscle in the filter bar, colored by list position.
     */
    class MuscleFilterAdapter(private val context: Context, items: List<Muscle>)
        : FilterAdapter<Muscle>(items) {

        //TODO: Refactor colors
        private val mColors: IntArray = context.resources.getIntArray(R.array.filtercolors)

        override fun createView(position: Int, item: Muscle): FilterItem {
            val strokeColor = ContextCompat.getColor(context, R.color.filterStrokeColor)

            return FilterItem(context).apply {
                this.strokeColor = strokeColor
                this.setCheckedTextColor(ContextCompat.getColor(context, android.R.color.white))
                this.setColor(ThemeManager.getBackgroundColorPrimary(context))
                // Indexes the color array by position, so filtercolors needs at least as many
                // entries as there are muscles, or this throws.
                this.setCheckedColor(mColors[position])
                this.text = item.getLocalizedText(context)
                this.setTextColor(ThemeManager.getTextColorPrimary(context))

                // Every chip starts unchecked, whatever its earlier state was.
                this.deselect()
            }
        }
    }

    companion object {
        const val TAG = "ExercisesFragment"
        /**
         * Bundle key for the search text in onSaveInstanceState and onViewCreated.
         */
        const val SEARCH_QUERY = "searchQuery"

        fun newInstance(): ExercisesFragment {
            return ExercisesFragment()
        }
    }
}
