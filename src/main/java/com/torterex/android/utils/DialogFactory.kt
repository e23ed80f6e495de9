/*
 * Builds and shows the app's AlertDialogs: a weight-increase picker, add/edit forms for exercises
 * and workout plans, a confirmation prompt, plain and HTML text input, and an upgrade list. Each
 * dialog starts from createDialogBuilder, which sets the title and a Cancel button, then inflates
 * a layout and fills its widgets. Results go back through a callback interface or lambda when OK
 * is pressed. The exercise and plan forms call showKeyboard before fetching the OK button, because
 * the button exists only once the dialog is shown. The upgrade dialog lists its features through
 * ProFeaturesAdapter and ProFeaturesViewHolder.
 */
package com.torterex.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.torterex.android.R
import com.torterex.android.model.WorkoutPlan
import com.torterex.android.model.enums.ExerciseCategory
import com.torterex.android.model.enums.WorkoutGoal
import com.torterex.android.model.enums.WorkoutLevel
import com.pugrish.android.widget.ClearableEditText
import com.shawnlin.numberpicker.NumberPicker

object DialogFactory {

    /**
     * Offers five candidate weights, each the current weight plus a fixed increment, and passes
     * the chosen one to callback on OK. For weight 60 the picker shows 61.25, 62.5, 65.0, 67.5 and
     * 70.0.
     */
    fun showIncreaseWeightDialog(context: Context, weight: Float, callback: DialogFactory.IncreaseWeightCallback) {
        val builder = createDialogBuilder(context, R.string.title_should_increase_weight)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_increase_weight, null)
        val picker = view.findViewById<NumberPicker>(R.id.picker_weight)
        val increaseIncrements = floatArrayOf(1.25f, 2.5f, 5f, 7.5f, 10.0f)
        val values = FloatArray(increaseIncrements.size)
        val valuesString = Array(values.size) { "" }
        for (i in values.indices) {
            values[i] = increaseIncrements[i] + weight
            valuesString[i] = values[i].toString()
        }
        // The picker's maximum equals the number of entries, and the OK handler treats
        // picker.value as a 1-based position.
        picker.maxValue = valuesString.size
        picker.displayedValues = valuesString
        picker.wrapSelectorWheel = false
        builder.setView(view)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            val selectedWeight = values[picker.value - 1]
            callback.onPositiveButtonClick(selectedWeight)
        }
        builder.show()

    }

    /**
     * Receives the selected increased weight.
     */
    interface IncreaseWeightCallback {
        fun onPositiveButtonClick(weight: Float)
    }

    @SuppressLint("ResourceType")
    fun showAddEditExerciseDialog(context: Context, currentName: String, currentCategory: ExerciseCategory, callBack: DialogFactory.EditExerciseDialogCallBack) {
        // An empty currentName picks the "new exercise" title; any other name picks the "edit
        // exercise" title.
        val builder = createDialogBuilder(context, if (!TextUtils.isEmpty(currentName)) R.string.edit_exercise else R.string.new_exercise)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_add_exercise, null)
        val editText = view.findViewById<ClearableEditText>(R.id.editText)
        val spinnerCategory = view.findViewById<Spinner>(R.id.spinner_exercise_category)
        // Spinner positions must match the order of ExerciseCategory.enums(), since both the
        // initial selection and the OK handler index that list by position.
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, ExerciseCategory.getLabelArray(context))
        spinnerCategory.adapter = adapter
        editText.setText(currentName)
        editText.setSelection(currentName.length)
        // Counts the categories that come before currentCategory to get its spinner position.
        var selectIndex = 0
        for (category in ExerciseCategory.enums()) {
            if (category == currentCategory) {
                break
            }
            selectIndex++
        }
        spinnerCategory.setSelection(selectIndex)
        if (ThemeManager.isDarkTheme()) {
            // The clear icon is tinted only in the dark theme; otherwise it keeps its default
            // tint.
            editText.setIconTint(R.color.white)
        }
        builder.setView(view)
        // onClick does nothing, but creates the button; the real listener is set after show()
        builder.setPositiveButton(android.R.string.ok) { _, _ ->

        }
        val dialog = builder.create()
        showKeyboard(dialog)

        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Replacing the button's own click listener stops the dialog from closing by itself, so
        // this listener must call dismiss.
        button.setOnClickListener {
            val name = editText.text.toString()
            val category = ExerciseCategory.enums()[spinnerCategory.selectedItemPosition]
            callBack.onPositiveButtonClick(name, category)
            dialog.dismiss()
        }
    }

    @SuppressLint("ResourceType")
    fun showEditPlanDialog(context: Context, plan: WorkoutPlan?, @StringRes title: Int, callBack: DialogFactory.EditPlanDialogCallBack) {
        val builder = createDialogBuilder(context, title)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_edit_plan, null)
        val spinnerDuration: Spinner = view.findViewById(R.id.spinner_plan_duration)
        val spinnerLevel: Spinner = view.findViewById(R.id.spinner_plan_level)
        val spinnerGoal: Spinner = view.findViewById(R.id.spinner_plan_goal)

        val adapterDurations = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, context.resources.getStringArray(R.array.plan_durations))
        val adapterLevels = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, WorkoutLevel.getLabelArray(context))
        val adapterGoals = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, WorkoutGoal.getLabelArray(context))

        spinnerDuration.adapter = adapterDurations
        spinnerLevel.adapter = adapterLevels
        spinnerGoal.adapter = adapterGoals

        // Maps a plan's duration to its spinner position as duration / 2 - 1, so a duration of 8
        // selects position 3, the same position used when there is no plan.
        spinnerDuration.setSelection(if (plan != null) plan.duration / 2 - 1 else 3)
        // Level and goal positions come from each enum's index field, falling back to the first
        // entry when the plan or the field is null.
        spinnerLevel.setSelection(plan?.level?.index ?: 0)
        spinnerGoal.setSelection(plan?.goal?.index ?: 0)

        val editText = view.findViewById<ClearableEditText>(R.id.editText)
        editText.setText(plan?.name ?: "")
        editText.setSelection(editText.text?.length ?: 0)
        // Unlike the exercise dialog, the icon is always tinted, with a different colour for each
        // theme.
        editText.setIconTint(if (ThemeManager.isDarkTheme()) R.color.textColorPrimary else R.color.textColorPrimaryLight)
        builder.setView(view)
        // onClick does nothing, but creates the button; the real listener is set after show()
        builder.setPositiveButton(android.R.string.ok) { _, _ ->

        }
        val dialog = builder.create()
        showKeyboard(dialog)

        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener {
            val name = editText.text.toString()
            // Duration is read from a separate values array at the spinner's position, so that
            // array must stay parallel to plan_durations.
            val duration = context.resources.getStringArray(R.array.plan_durations_values)[spinnerDuration.selectedItemPosition].toInt()
            // Level and goal are read by spinner position from values(), so their label arrays
            // must follow declaration order.
            val level = WorkoutLevel.values()[spinnerLevel.selectedItemPosition]
            val goal = WorkoutGoal.values()[spinnerGoal.selectedItemPosition]
            callBack.onPositiveButtonClick(name, duration, level, goal)
            dialog.dismiss()
        }
    }

    /**
     * Receives the form's name, duration, level and goal from the plan dialog.
     */
    interface EditPlanDialogCallBack {
        fun onPositiveButtonClick(name: String, duration: Int, level: WorkoutLevel, goal: WorkoutGoal)
    }

    /**
     * Receives the entered name and selected category from the exercise dialog.
     */
    interface EditExerciseDialogCallBack {
        fun onPositiveButtonClick(name: String, category: ExerciseCategory)
    }

    /**
     * Sets the soft input mode before showing, so the keyboard is requested as soon as the window
     * appears; it is also the single place these dialogs get shown.
     */
    private fun showKeyboard(dialog: AlertDialog) {
        val window = dialog.window
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
    }

    /**
     * Calls callback only on OK; Cancel just closes the dialog.
     */
    fun showConfirmDialog(context: Context, @StringRes title: Int, @StringRes message: Int, callback: () -> (Unit)) {
        val builder = createDialogBuilder(context, title)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            callback.invoke()
        }
        builder.show()
    }

    /**
     * Passes html = false, so currentText is shown as typed and the entered text is returned as
     * typed.
     */
    fun showInputDialog(context: Context, currentText: String, @StringRes title: Int, callBack: (text: String) -> Unit) {
        val builder = createInputDialog(context, currentText, title, false)
        builder.setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
            val input = (dialogInterface as AlertDialog).findViewById<ClearableEditText>(R.id.editText)
            if (input != null) {
                val text = input.text.toString()
                callBack.invoke(text)
            }
        }
        showDialogWithKeyboard(builder)
    }

    /**
     * Uses the default html = true, so currentText is parsed as HTML on the way in, and the typed
     * text is turned back into HTML with Html.toHtml on the way out.
     */
    fun showHtmlInputDialog(context: Context, currentText: String, @StringRes title: Int, callBack: (text: String) -> Unit) {
        val builder = createInputDialog(context, currentText, title)
        builder.setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
            val input: ClearableEditText? = (dialogInterface as AlertDialog).findViewById(R.id.editText)
            if (input != null) {
                val text = Html.toHtml(input.text)
                callBack.invoke(text)
            }
        }
        showDialogWithKeyboard(builder)
    }

    @SuppressLint("ResourceType")
    private fun createInputDialog(context: Context, currentText: String?, @StringRes title: Int, html: Boolean = true): AlertDialog.Builder {
        val builder = createDialogBuilder(context, title)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_text_input, null)
        val editText = view.findViewById<ClearableEditText>(R.id.editText)
        if (ThemeManager.isDarkTheme()) {
            editText.setIconTint(R.color.textColorPrimary)
        } else {
            editText.setIconTint(R.color.textColorPrimaryLight)
        }
        // currentText is parsed as HTML only for the HTML dialog; plain text is shown as typed.
        if (currentText != null) {
            val spanned = if (html) Html.fromHtml(currentText) else currentText
            editText.setText(spanned)
            // Puts the cursor after the last character of what is displayed, which for HTML input
            // is the parsed text, not the markup.
            editText.setSelection(spanned.length)
        }
        builder.setView(view)
        return builder
    }

    /**
     * Every dialog here starts from this builder, so each one gets a Cancel button unless a caller
     * sets its own negative button.
     */
    fun createDialogBuilder(context: Context, @StringRes title: Int): AlertDialog.Builder {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)

        // Cancelling the dialog closes it, and no callback from this file runs.
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.cancel() }
        return builder
    }

    /**
     * Creates the dialog from the builder and shows it through showKeyboard, so input dialogs open
     * with the keyboard requested.
     */
    private fun showDialogWithKeyboard(builder: AlertDialog.Builder) {
        val dialog = builder.create()

        showKeyboard(dialog)
    }

    /**
     * The dialog offers no positive button.
     */
    fun showUpgradeDialog(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_upgrade, null)
        val featuresRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_features)

        featuresRecyclerView.layoutManager = LinearLayoutManager(context)
        val features = context.resources.getStringArray(R.array.pro_features).toList()
        val adapter = ProFeaturesAdapter(context, features)
        featuresRecyclerView.adapter = adapter

        val builder = createDialogBuilder(context, R.string.upgrade_title)
        builder.setView(view)
        // This call replaces the Cancel button from createDialogBuilder, so the negative slot
        // opens the pro version instead of cancelling.
        builder.setNegativeButton(R.string.text_button_upgrade) { _, _ ->
            NavigationUtils.navigateToProVersion(context)
        }
        builder.show()
    }

    /**
     * Shows one row per string in features, in list order.
     */
    class ProFeaturesAdapter(var context: Context, var features: List<String>)
        : RecyclerView.Adapter<ProFeaturesViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProFeaturesViewHolder {
            // Inflates against parent without attaching, leaving attachment to the RecyclerView.
            val view = LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false)
            return ProFeaturesViewHolder(view)
        }

        override fun onBindViewHolder(holder: ProFeaturesViewHolder, position: Int) {
            holder.bind(features[position])
        }

        override fun getItemCount(): Int {
            return features.size
        }

    }

    /**
     * Looks up the text view each time bind runs instead of keeping a reference to it.
     */
    class ProFeaturesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(feature: String) {
            itemView.findViewById<TextView>(R.id.textFeatureName).text = feature
        }
    }
}
