/*
 * Shows one exercise's details and sends the user's edits to a presenter, acting as the view half
 * of ExerciseDetailContract. The exercise id goes from newInstance through the fragment arguments
 * to onCreate, where the presenter is built. onResume starts the presenter and onStop stops it; in
 * between, the presenter calls showExerciseInfo and the showEdit methods. Click listeners pass
 * taps to presenter methods, and each edit dialog hands the user's choice back through a presenter
 * update call. A Handler loop alternates the two position images while animation is on, and the
 * busy dialog is shared between showYouTubeSearch and onStop.
 */
package com.torterex.android.exercises.details

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.torterex.android.Prefs
import com.torterex.android.R
import com.torterex.android.application.ImagePickerActivity
import com.torterex.android.model.Equipment
import com.torterex.android.model.Exercise
import com.torterex.android.model.Muscle
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.utils.DialogFactory
import com.torterex.android.utils.NavigationUtils
import com.torterex.android.utils.ThemeManager
import com.torterex.android.utils.hasImages
import kotlinx.android.synthetic.main.fragment_exercise_detail.*
import org.jetbrains.anko.support.v4.indeterminateProgressDialog

/**
 * View to display exercise information
 */

class ExerciseDetailFragment : Fragment(), ExerciseDetailContract.View {

    companion object {
        val TAG: String = ExerciseDetailFragment::class.java.simpleName!!
        /**
         * Used both as the fragment argument key and as the intent extra key for
         * ImagePickerActivity in showEditImage.
         */
        const val ARG_EXERCISE_ID = "exercise_id"

        /**
         * Shown in place of an empty title, description, equipment list or muscle list.
         */
        private const val EMPTY_SYMBOL = "—"


        /**
         * The id reaches onCreate only through these arguments; a fragment built without them gets
         * id 0L.
         */
        fun newInstance(exerciseId: Long): ExerciseDetailFragment {
            val args = Bundle()
            args.putLong(ARG_EXERCISE_ID, exerciseId)

            val fragment = ExerciseDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onCreate before any menu, view or lifecycle callback reads it; setPresenter can
     * replace it later.
     */
    private lateinit var presenter: ExerciseDetailContract.Presenter

    /**
     * Created by showYouTubeSearch and dismissed there on failure, or in onStop.
     */
    private var busy: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked.
        setHasOptionsMenu(true)

        val exerciseId = arguments?.getLong(ARG_EXERCISE_ID) ?: 0L
        presenter = ExerciseDetailPresenter(exerciseId, this)
    }


    override fun onResume() {
        super.onResume()
        // Paired with presenter.stop() in onStop, so the presenter starts again each time the
        // fragment resumes, for example after returning from the image picker.
        presenter.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_exercise_detail, menu)
        // Default exercises cannot be deleted, so the item is hidden for them. The presenter
        // already exists here because it is created in onCreate.
        menu?.findItem(R.id.action_delete)?.isVisible = !presenter.isDefaultExercise()
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId ?: 0) {
            R.id.action_delete -> {
                activity?.let {
                    // deleteExercise runs only when the user confirms; the presenter is then
                    // expected to answer through showExerciseDeleted.
                    DialogFactory.showConfirmDialog(it, R.string.action_delete, R.string.message_delete_exercise) {
                        presenter.deleteExercise()
                    }
                }
                // The item counts as handled even when there is no activity to show the dialog.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * These listeners apply to every exercise, while the editing listeners are added only for
     * non-default exercises in showExerciseInfo.
     */
    private fun setupViews() {
        buttonFavorite.setOnClickListener { presenter.onFavoriteClick() }

        btnFlip.setOnClickListener { muscularSystemView.flipImage() }
        buttonYoutube.setOnClickListener { presenter.onYouTubeClicked() }
    }

    private fun showMuscleSelectionDialog() {
        val activity = activity ?: return
        val builder = AlertDialog.Builder(activity)
        val items = arrayOf(resources.getString(R.string.muscle_primary),resources.getString(R.string.muscle_secondary))
        // which follows the order of items: 0 is primary and any other index is secondary.
        builder.setItems(items,{_,which ->
            if (which == 0)
            {  presenter.onPrimaryMusclesClicked()}
            else
            {  presenter.onSecondaryMusclesClicked()}

        })
        builder.show()
    }

    /**
     * Chooses among three cases. An empty imageUrl only tints both views gray. When hasImages() is
     * true, both images are shown, animated or together depending on the preference. Otherwise
     * only imageUrl is loaded into imgStartPosition.
     */
    private fun loadExerciseImages(exercise: Exercise) {
        // isActive is isAdded; Glide.with(this) and the activity lookup need an attached fragment.
        if (!isActive) return

        val activity = activity ?: return
        if (exercise.imageUrl.isEmpty()) {
            imgStartPosition.setColorFilter(ContextCompat.getColor(activity, android.R.color.darker_gray))
            imgEndPosition.setColorFilter(ContextCompat.getColor(activity, android.R.color.darker_gray))
        } else if (exercise.hasImages()) {
            // If the preference was never set, it defaults to false, so both images are shown
            // together.
            if (Prefs.getBoolean("pref_image_animation", false)) {
                giphyExerciseImages(exercise)
            } else {
                showBothImages(exercise)
            }
        } else {
            Glide.with(this)
                    .load(exercise.imageUrl)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .fitCenter()
                    .into(imgStartPosition)
        }

    }

    /**
     * Tints both views with the theme's primary text color before loading. A name containing
     * "reverse" in any case swaps the targets: for "Reverse Curl", imageUrl goes to imgEndPosition
     * and imageUrl2 to imgStartPosition.
     */
    private fun showBothImages(exercise: Exercise) {
        val activity = activity ?: return
        imgStartPosition.setColorFilter(ThemeManager.getTextColorPrimary(activity))
        imgEndPosition.setColorFilter(ThemeManager.getTextColorPrimary(activity))
        val nameLowerCase = exercise.name.toLowerCase()
        val isReverse = nameLowerCase.contains("reverse")

        Glide.with(this)
                .load(exercise.imageUrl)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .fitCenter()
                .into(if (!isReverse) imgStartPosition else imgEndPosition)

        Glide.with(this)
                .load(exercise.imageUrl2)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .fitCenter()
                .into(if (!isReverse) imgEndPosition else imgStartPosition)

    }

    /**
     * Shared by giphyExerciseImages, which creates them, and by onStop and onDetach, which remove
     * the pending callbacks.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    private fun giphyExerciseImages(exercise: Exercise) {
        if (!isAdded) return

        Glide.with(this)
                .load(exercise.imageUrl)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .fitCenter()
                .into(imgStartPosition)
        Glide.with(this)
                .load(exercise.imageUrl2)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .fitCenter()
                .into(imgEndPosition)

        // Handler() binds to the Looper of the calling thread. post runs the first toggle at once,
        // and each run schedules the next one 1500 ms later.
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                toggleImagesVisibility()
                // Reposting this object keeps the loop going until removeCallbacks(runnable) is
                // called.
                handler?.postDelayed(this, 1500)
            }
        }
        handler?.post(runnable)
    }

    /**
     * Swaps which position image is visible. If start is visible, it becomes GONE and end becomes
     * VISIBLE; in every other state, start is shown and end is hidden. The null check skips the
     * swap when the views cannot be found.
     */
    private fun toggleImagesVisibility() {
        if (imgStartPosition != null && imgEndPosition != null) {
            if (imgStartPosition.visibility == View.VISIBLE) {
                imgStartPosition.visibility = View.GONE
                imgEndPosition.visibility = View.VISIBLE
            } else {
                imgStartPosition.visibility = View.VISIBLE
                imgEndPosition.visibility = View.GONE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the image animation loop while the fragment is not visible.
        handler?.removeCallbacks(runnable)

        // Closes a progress dialog left open by showYouTubeSearch once the YouTube app covers this
        // screen.
        busy?.let {
            if (it.isShowing) it.dismiss()
        }

        presenter.stop()
    }

    override fun onDetach() {
        super.onDetach()
        // Removed again here for the case where the fragment is detached.
        handler?.removeCallbacks(runnable)
    }

    // Presenter callbacks
    override fun showExerciseInfo(exercise: Exercise) {
        // Images load first, and that step returns early if the fragment is not added.
        loadExerciseImages(exercise)

        // Editing entry points are wired only for user exercises; default exercises allow only
        // favorite, flip and YouTube.
        if (!exercise.isDefault) {
            containerCategory.setOnClickListener { presenter.onCategoryClicked() }
            containerEquipments.setOnClickListener { presenter.onEquipmentsClicked() }
            containerDescription.setOnClickListener { presenter.onDescriptionClicked() }

            containerMuscles.setOnClickListener { showMuscleSelectionDialog() }

            imgStartPosition.setOnClickListener {
                presenter.onImageClicked()
            }
            imgEndPosition.setOnClickListener {
                presenter.onImageClicked()
            }
            // Tapping the activity's toolbar opens name editing; if the view cannot be found,
            // nothing is wired.
            val toolbar : Toolbar? = activity?.findViewById(com.ctran.progressive.overload.lite.R.id.toolbar)
            toolbar?.setOnClickListener{presenter.onNameClicked()}
        }

        // Clears the previous muscle highlights before the new primary and secondary sets are
        // applied.
        muscularSystemView.invalidateImages()

        muscularSystemView.setPrimaryMuscles(exercise.muscles)
        muscularSystemView.setSecondaryMuscles(exercise.musclesSecondary)

        (activity as AppCompatActivity).supportActionBar?.let {
            // An empty or null name shows EMPTY_SYMBOL as the title.
            it.title = if (TextUtils.isEmpty(exercise.name)) EMPTY_SYMBOL else exercise.name
        }

        textCategory.text = exercise.getCategory().getLabel(activity)
        textEquipments.text = buildEquipmentsText(exercise.equipments)
        textMusclesPrimary.text = buildMusclesText(exercise.muscles)
        textMusclesSecondary.text = buildMusclesText(exercise.musclesSecondary)
        // The description is rendered as HTML, and trim() removes leading and trailing whitespace
        // from the rendered text.
        textDescription.text = if (TextUtils.isEmpty(exercise.description)) EMPTY_SYMBOL else Html.fromHtml(exercise.description).trim()

        // A filled star means the exercise is a favorite; an outlined star means it is not.
        buttonFavorite.setImageResource(if (exercise.isFavorite)
            R.drawable.ic_star
        else
            R.drawable.ic_star_outline)

    }

    override fun showExerciseStatistics(exerciseId: Long) {

    }

    /**
     * Joins the labels with ", " and adds no separator after the last one: [A, B, C] gives "A, B,
     * C" and [A] gives "A". A null or empty list gives EMPTY_SYMBOL.
     */
    private fun buildEquipmentsText(equipments: List<Equipment>?): String {
        if (equipments.isNullOrEmpty()) {
            return EMPTY_SYMBOL
        }

        val builder = StringBuilder()
        equipments?.forEachIndexed { index, equipment ->
            builder.append(equipment.getLabel(requireContext()))
            if (index < equipments.size - 1) {
                builder.append(", ")
            }
        }

        return builder.toString()
    }

    /**
     * Same joining as buildEquipmentsText, but uses each muscle's localized text.
     */
    private fun buildMusclesText(muscles: List<Muscle>?): String {
        if (muscles.isNullOrEmpty()) {
            return EMPTY_SYMBOL
        }

        val builder = StringBuilder()
        muscles?.forEachIndexed { index, muscle ->
            builder.append(muscle.getLocalizedText(requireContext()))
            if (index < muscles.size - 1) {
                builder.append(", ")
            }
        }

        return builder.toString()
    }

    override fun showEditName(currentName: String) {
        activity?.let {
            // The entered text goes back to the presenter through updateName.
            DialogFactory.showInputDialog(it, currentName, R.string.name) { input -> presenter.updateName(input) }
        }
    }

    override fun showEditCategory() {
        val activity = activity ?: return
        val builder = DialogFactory.createDialogBuilder(activity, R.string.category)
        // Relies on getLabelArray listing labels in the same order as enums(), so that which picks
        // the matching category.
        builder.setItems(ExerciseCategory.getLabelArray(activity)) { dialog, which ->
            presenter.updateCategory(ExerciseCategory.enums()[which])
            dialog.dismiss()
        }
        builder.show()
    }

    override fun showEditEquipments(currentEquipments: List<Equipment>, allEquipments: List<Equipment>) {
        val activity = activity ?: return

        val builder = DialogFactory.createDialogBuilder(activity, R.string.equipment)

        // items and currentState are indexed in parallel with allEquipments. A row starts checked
        // when currentEquipments contains an equal equipment.
        val items: Array<CharSequence?> = arrayOfNulls(allEquipments.size)
        val currentState = BooleanArray(items.size)
        allEquipments.forEachIndexed { index, equipment ->
            items[index] = equipment.getLabel(requireContext())
            if (currentEquipments.contains(equipment)) {
                currentState[index] = true
            }
        }

        // Records each toggle. If the dialog closes without OK, the changes are dropped.
        builder.setMultiChoiceItems(items, currentState) { _, which, isChecked ->
            currentState[which] = isChecked
        }

        // Collects the checked equipment in allEquipments order and passes the list to the
        // presenter.
        builder.setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
            val newEquipments = ArrayList<Equipment>()
            currentState.forEachIndexed { index, isChecked ->
                if (isChecked) {
                    newEquipments.add(allEquipments[index])
                }
            }
            presenter.updateEquipments(newEquipments)
        }

        builder.show()
    }

    /**
     * Shared by the primary and secondary editors; only the title and the callback differ. Rows
     * are pre-checked by matching id, so with current ids {2} and all ids [1, 2, 3] the initial
     * state is [false, true, false].
     */
    private fun showEditMuscles(currentMuscles: List<Muscle>, allMuscles: List<Muscle>, primary: Boolean, callback : (List<Muscle>) -> Unit) {
        val activity = activity ?: return

        val builder = DialogFactory.createDialogBuilder(activity, if (primary) R.string.muscle_primary else R.string.muscle_secondary)

        val items: Array<CharSequence?> = arrayOfNulls(allMuscles.size)
        val currentState = BooleanArray(items.size)
        allMuscles.forEachIndexed { index, muscle ->
            items[index] = muscle.getLocalizedText(requireContext())
            currentMuscles.forEach {
                if (it.id == muscle.id ) { currentState[index] = true}
            }
        }

        builder.setMultiChoiceItems(items, currentState) { _, which, isChecked ->
            currentState[which] = isChecked
        }

        builder.setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
            val newMuscles = ArrayList<Muscle>()
            currentState.forEachIndexed { index, isChecked ->
                if (isChecked) {
                    newMuscles.add(allMuscles[index])
                }
            }
            // The list keeps allMuscles order and is empty when nothing is checked.
            callback(newMuscles)
        }

        builder.show()
    }


    override fun showEditPrimaryMuscles(currentMuscles: List<Muscle>, allMuscles: List<Muscle>) {
        showEditMuscles(currentMuscles, allMuscles, true) {
            newMuscles -> presenter.updateMusclesPrimary(newMuscles)
        }
    }

    override fun showEditSecondaryMuscles(currentMuscles: List<Muscle>, allMuscles: List<Muscle>) {
        showEditMuscles(currentMuscles, allMuscles, false) {
            newMuscles -> presenter.updateMusclesSecondary(newMuscles)
        }
    }


    override fun showEditDescription(currentDescription: String) {
        activity?.let {
            // Uses the HTML input dialog because the description is stored as HTML (see
            // showExerciseInfo).
            DialogFactory.showHtmlInputDialog(it, currentDescription, R.string.description) { input -> presenter.updateDescription(input) }
        }

    }

    override fun showYouTubeSearch(query: String) {
        // The query is the message of the progress dialog, which stays up until onStop or a failed
        // search dismisses it.
        busy = indeterminateProgressDialog(query, getString(R.string.youtube_search))
        // When the search cannot be opened, a toast tells the user and the dialog is closed at
        // once.
        if (!NavigationUtils.searchOnYoutube(activity, query)) {
            Toast.makeText(activity, R.string.msg_youtube_not_installed, Toast.LENGTH_SHORT).show()
            busy?.dismiss()
        }
    }


    /**
     * Tells the presenter and loadExerciseImages whether the fragment is still attached.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun showEditImage(exerciseId: Long) {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        // The picker receives the id under the same key used for the fragment arguments.
        intent.putExtra(ARG_EXERCISE_ID, exerciseId)
        startActivity(intent)
    }

    override fun showExerciseDeleted(name: String) {
        // Uses the application context so the toast can outlive the activity that onBackPressed
        // leaves.
        Toast.makeText(activity?.applicationContext, name + " " + getString(R.string.msg_deleted), Toast.LENGTH_SHORT).show()
        activity?.onBackPressed()
    }

    /**
     * Replaces the presenter created in onCreate.
     */
    override fun setPresenter(presenter: ExerciseDetailContract.Presenter) {
        this.presenter = presenter
    }

}
