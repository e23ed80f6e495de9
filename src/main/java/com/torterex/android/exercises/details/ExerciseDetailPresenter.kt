/*
 * Shows one exercise on the detail screen. It fetches the exercise by id through the repository,
 * draws it, and registers a Realm change listener so the view is redrawn whenever that managed
 * object changes. The update methods write user edits directly into the loaded object inside
 * synchronous transactions, and the redraw that follows comes from that listener. The click
 * handlers only read fields and ask the view to open the matching editor. start must therefore
 * succeed before any handler or update is called.
 */
package com.torterex.android.exercises.details

import com.torterex.android.application.RealmManager
import com.torterex.android.data.repository.ExercisesRepository
import com.torterex.android.data.source.ExercisesDataSource
import com.torterex.android.model.Equipment
import com.torterex.android.model.Exercise
import com.torterex.android.model.Muscle
import com.torterex.android.model.enums.ExerciseCategory
import io.realm.RealmChangeListener

/**
 * exerciseId is used only to load and to delete. Every other handler works on the object that was
 * loaded.
 */
class ExerciseDetailPresenter(
        private val exerciseId: Long,
        private val view: ExerciseDetailContract.View) : ExerciseDetailContract.Presenter {

    /**
     * Assigned only in onExerciseLoaded, and only when the exercise is valid and the view is
     * active. The handlers below read it, so each one needs a successful load first; stop and
     * isDefaultExercise also run without one.
     */
    private lateinit var requestedExercise: Exercise

    /**
     * Realm calls this after each committed change to the loaded exercise, including the writes
     * below. After the record is deleted the object is invalid and can't be read, so that call is
     * skipped.
     */
    private val changeListener = RealmChangeListener<Exercise> { exercise ->
        if(exercise.isValid){
            view.showExerciseInfo(exercise)
        }
    }

    override fun start() {
        loadExercise()
    }

    override fun loadExercise() {
        ExercisesRepository.getInstance().getExercise(exerciseId,
                object : ExercisesDataSource.GetExerciseCallback {
                    // If the view is already inactive when the callback arrives, nothing is stored
                    // or registered.
                    override fun onExerciseLoaded(exercise: Exercise) {
                        if(exercise.isValid && view.isActive) {
                            requestedExercise = exercise
                            view.showExerciseInfo(requestedExercise)
                            requestedExercise.addChangeListener(changeListener)
                        }
                    }

                    override fun onDataNotAvailable() {

                    }
                })
    }

    override fun onStatisticsClick() {
        this.view.showExerciseStatistics(requestedExercise.id)
    }

    override fun deleteExercise() {
        // This is read before the delete call, because a Realm object whose record has been
        // deleted becomes invalid and throws on access.
        val name = requestedExercise.name

        ExercisesRepository.getInstance().deleteExercise(exerciseId)
        view.showExerciseDeleted(name)
    }

    override fun onYouTubeClicked() {
        view.showYouTubeSearch(requestedExercise.name)
    }

    override fun onDescriptionClicked() {
        view.showEditDescription(requestedExercise.description)
    }

    override fun onEquipmentsClicked() {
        val equipments = requestedExercise.equipments
        val allEquipments = RealmManager.findAll(Equipment::class.java)
        view.showEditEquipments(equipments, allEquipments)
    }

    override fun onCategoryClicked() {
        view.showEditCategory()
    }

    override fun onNameClicked() {
        view.showEditName(requestedExercise.name)
    }

    override fun onImageClicked() {
        view.showEditImage(requestedExercise.id)
    }

    override fun onFavoriteClick() {

        // Only the id is passed into the async transaction. That transaction runs on another
        // thread with its own Realm, where the managed object held here can't be used, so the
        // record is looked up again by id.
        val id = requestedExercise.id

        RealmManager.getRealm().executeTransactionAsync({ realm ->
            val exercise = realm.where(Exercise::class.java)
                    .equalTo("id", id)
                    .findFirst()
            // If the record was deleted in the meantime, no toggle happens, but the success
            // callback below still runs.
            if(exercise != null) {
                exercise.isFavorite = !exercise.isFavorite
            }
        }, {
            // This runs after the commit. The change listener is notified of the same change too,
            // so the view can be drawn twice.
            view.showExerciseInfo(this.requestedExercise)
        })

    }

    override fun isDefaultExercise(): Boolean {
        // With no exercise loaded there is nothing the delete action could remove.
        return !this::requestedExercise.isInitialized || requestedExercise.isDefault
    }

    override fun onPrimaryMusclesClicked() {

        val enabledMuscles = requestedExercise.muscles
        val allMuscles = RealmManager.getAllMuscles()
        view.showEditPrimaryMuscles(enabledMuscles, allMuscles)

    }

    override fun onSecondaryMusclesClicked() {

        val enabledSecondaryMuscles = requestedExercise.musclesSecondary
        val allMuscles = RealmManager.getAllMuscles()
        view.showEditSecondaryMuscles(enabledSecondaryMuscles, allMuscles)
    }

    override fun updateFirstImage(path: String) {
        // Synchronous write on the Realm returned here. The managed exercise has to be used on the
        // thread that owns it, so every update must come from the thread that loaded it.
        RealmManager.getRealm().executeTransaction({
            requestedExercise.imageUrl = path
        })
    }

    override fun updateSecondImage(path: String) {
        RealmManager.getRealm().executeTransaction({
            requestedExercise.imageUrl2 = path
        })
    }

    override fun updateName(name: String) {
        RealmManager.getRealm().executeTransaction {
            requestedExercise.name = name
        }
    }

    override fun updateDescription(description: String) {
        RealmManager.getRealm().executeTransaction {
            requestedExercise.description = description
        }
    }

    override fun updateCategory(category: ExerciseCategory) {
        RealmManager.getRealm().executeTransaction {
            requestedExercise.setCategory(category)
        }
    }

    override fun updateEquipments(equipments: List<Equipment>) {
        RealmManager.getRealm().executeTransaction {

            // Replace old equipments with the new ones
            requestedExercise.equipments.clear()
            requestedExercise.equipments.addAll(equipments)
        }
    }

    override fun updateMusclesPrimary(muscles: List<Muscle>) {
        RealmManager.getRealm().executeTransaction {

            // Clearing first leaves exactly the given muscles. An empty list removes them all, and
            // repeated entries are added as given.
            requestedExercise.muscles.clear()
            requestedExercise.muscles.addAll(muscles)
        }
    }

    override fun updateMusclesSecondary(muscles: List<Muscle>) {
        RealmManager.getRealm().executeTransaction {
            requestedExercise.musclesSecondary.clear()
            requestedExercise.musclesSecondary.addAll(muscles)
        }
    }

    /**
     * Pairs with the addChangeListener call in loadExercise; a load that found nothing added none.
     */
    override fun stop() {
        if (this::requestedExercise.isInitialized) requestedExercise.removeChangeListener(changeListener)
    }

}
