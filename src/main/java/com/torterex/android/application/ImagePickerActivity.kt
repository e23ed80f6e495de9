/*
 * Lets the user pick a picture for either an exercise or a workout plan, depending on which id
 * extra the starting intent carries. onCreate loads that one Realm object, then builds the
 * toolbar, the layout manager and the adapter, all of which branch on whether the exercise is set.
 * Exercise mode shows bundled asset images in a four-column grid with search. Plan mode shows a
 * reversed string-array resource in a vertical list with search hidden. A tap goes through an
 * ImagesAdapter.CallBack into a Realm write transaction on the held object and then closes the
 * screen.
 */
package com.torterex.android.application

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.percent.PercentFrameLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torterex.android.R
import com.torterex.android.base.BaseActivity
import com.torterex.android.utils.ThemeManager

import io.realm.Realm

import java.io.IOException

import timber.log.Timber

class ImagePickerActivity : BaseActivity(), android.support.v7.widget.SearchView.OnQueryTextListener {

    /**
     * Only one of exercise and plan is looked up. Every branch in this class tests exercise for
     * null, so plan mode is simply "exercise is null".
     */
    private var exercise: com.torterex.android.model.Exercise? = null
    private var plan: com.torterex.android.model.WorkoutPlan? = null
    private var imagesAdapter: ImagesAdapter? = null


    /**
     * Used in exercise mode: stores the tapped asset path plus its paired frame on the exercise,
     * then finishes.
     */
    private val exerciseImageCallBack = object :ImagesAdapter.CallBack{
        override fun onClick(imageFile: String) {
            updateExerciseImage(imageFile)
            finish()
        }
    }


    /**
     * Used in plan mode: stores the tapped entry unchanged as the plan image, then finishes.
     */
    private val planImageCallBack  = object :ImagesAdapter.CallBack{
        override fun onClick(imageFile: String) {
            updatePlanImage(imageFile)
           finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with decrementCount in onDestroy under the same TAG.
        RealmManager.incrementCount(TAG)

        setContentView(R.layout.activity_exercise_image_picker)

        // Zero is the default when the extra is absent, and it selects plan mode.
        var exerciseId = intent.getLongExtra(ARGS_EXERCISE_ID, 0)

        if (exerciseId == 0L) {
            var planId = intent.getLongExtra(ARGS_PLAN_ID, 0)
            this.plan = RealmManager.findById(com.torterex.android.model.WorkoutPlan::class.java, planId)
        } else {
            this.exercise = RealmManager.findById(com.torterex.android.model.Exercise::class.java, exerciseId)
        }

        // Runs after the Realm lookup because setupRecycler and showImages branch on which object
        // was loaded.
        setupToolbar()
        setupRecycler()
        showImages()
    }


    private fun showImages() {

        if (this.exercise != null) {

            var files = listAssetFiles(EXERCISE_IMAGES_FOLDER)
            var data = ArrayList<String>()
            if (files != null) {
                files.forEach {
                    file ->
                    if (!file.contains(SECOND_IMG_PATTERN)) {
                        data.add(file)
                    }
                }
            }
            this.imagesAdapter = ImagesAdapter(data,this,exerciseImageCallBack)
            findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerImages).adapter = imagesAdapter
        } else {
            // Plan entries come from a string-array resource and are shown in reverse order.
            this.imagesAdapter = ImagesAdapter(resources.getStringArray(R.array.stock_plan_fotos).toList().reversed(),this,planImageCallBack)
            findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerImages).adapter = imagesAdapter
        }
    }

    private fun updateExerciseImage(imageUrl: String) {
        var imageUrl1 = ""
        var imageUrl2 = ""

        // For example, ".../squat-1.png" gives imageUrl2 ".../squat-2.png", and ".../squat-2.png"
        // gives imageUrl1 ".../squat-1.png". A path with neither suffix writes both fields as
        // empty strings.
        if (imageUrl.contains(FIRST_IMG_PATTERN)) {
            imageUrl1 = imageUrl
            imageUrl2 = imageUrl.replace(FIRST_IMG_PATTERN, SECOND_IMG_PATTERN)
        } else if (imageUrl.contains(SECOND_IMG_PATTERN)) {
            imageUrl2 = imageUrl
            imageUrl1 = imageUrl.replace(SECOND_IMG_PATTERN, FIRST_IMG_PATTERN)
        }

        // Realm objects can only be changed inside a write transaction, so both fields are set
        // together in one.
        RealmManager.getRealm().executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {

                exercise?.apply {
                    this.imageUrl = imageUrl1
                    this.imageUrl2 = imageUrl2
                }

            }
        });
    }

    private fun updatePlanImage(imageUrl: String) {

        RealmManager.getRealm().executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                plan?.apply { this.imageUrl = imageUrl }
            }
        });
    }

    private fun setupRecycler() {

        if (this.exercise != null) {
            // Four columns, so the square exercise tiles form a grid. Plan mode gets a
            // single-column list instead.
            var layoutManager = WrapContentStaggeredGridLayoutManager(4, android.support.v7.widget.StaggeredGridLayoutManager.VERTICAL)
            layoutManager.orientation = android.support.v7.widget.StaggeredGridLayoutManager.VERTICAL
            findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerImages).layoutManager = layoutManager
        } else {
            findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerImages).layoutManager = android.support.v7.widget.LinearLayoutManager(this, android.support.v7.widget.LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Returns null both when listing throws and when the folder is empty. showImages treats either
     * case as an empty adapter.
     */
    private fun listAssetFiles(path: String): Array<String>? {

        try {
            var list = assets.list(path)
            if (list != null && !list.isEmpty()) {
                return list
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_image_picker, menu)

        var item = menu.findItem(R.id.action_search)
        var searchView = MenuItemCompat.getActionView(item) as android.support.v7.widget.SearchView
        // Search is offered only in exercise mode. In plan mode both the item and its view are
        // hidden and no listener is attached.
        if (this.exercise == null) {
            searchView.visibility = View.GONE
            item.isVisible = false
        } else {
            searchView.setOnQueryTextListener(this)
        }
        return true
    }

    override fun onQueryTextChange(query: String): Boolean {
        // Filters on every keystroke. Returning false leaves the SearchView's default handling in
        // place.
        this.imagesAdapter?.filter(query)
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar Up arrow behave like the back button.
        super.onBackPressed()
        return true
    }

    // Swallows the IndexOutOfBoundsException RecyclerView may throw while laying out children
    class WrapContentStaggeredGridLayoutManager : StaggeredGridLayoutManager {

        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

        constructor(spanCount: Int, orientation: Int) : super(spanCount, orientation)


        /**
         * The exception is logged and not rethrown, so that layout pass ends early instead of
         * crashing.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Timber.e("meet an IndexOutOfBound in RecyclerView");
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the increment from onCreate.
        RealmManager.decrementCount(TAG)
    }


    private fun setupToolbar() {
        var toolbar = findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Get the support action bar
        var actionBar = supportActionBar

        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setTitle(R.string.title_choose_image)
        }
    }


    /**
     * imageFiles is the full, fixed source list. filterList is the copy actually shown, and every
     * count, view-type and bind lookup reads filterList.
     */
    class ImagesAdapter(val imageFiles: List<String>, val context: Context, private val callback:CallBack) : android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>() {

        var filterList: MutableList<String>? = null

        init {
            filterList = mutableListOf()
            filterList?.addAll(imageFiles)
        }


        companion object {
            const val EXERCISE_IMAGE_VIEW_TYPE = 1
            const val PLAN_IMAGE_VIEW_TYPE = 2
        }


       interface CallBack {
            fun onClick(imageFile: String)
        }

        /**
         * Empty text restores the full list. Otherwise a file is kept when its name contains the
         * text as a case-sensitive substring.
         */
        fun filter(text: String) {

            if (filterList != null) {
                // Filters into a new list on a background thread, then swaps it in and refreshes
                // the list on the main thread
                var thread = Thread(Runnable {
                    val filtered = mutableListOf<String>()
                    if (!text.isEmpty()) {
                        for (file in imageFiles) {
                            // Case-sensitive: "squat" matches "squat-1.png" but not "Squat-1.png".
                            if (file.contains(text)) {
                                filtered.add(file)
                            }
                        }
                    } else {
                        filtered.addAll(imageFiles)
                    }

                    // The list is replaced and the adapter notified on the main thread, which
                    // reads the list during layout.
                    Handler(Looper.getMainLooper()).post { filterList = filtered; notifyDataSetChanged() }
                })
                thread.start()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): android.support.v7.widget.RecyclerView.ViewHolder {


            var holder: android.support.v7.widget.RecyclerView.ViewHolder


            // The type from getItemViewType picks the square exercise tile or the plan row layout.
            if (viewType == EXERCISE_IMAGE_VIEW_TYPE) {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
                holder = ExerciseImageViewHolder(view)
            } else {
                var view = LayoutInflater.from(parent.context).inflate(R.layout.item_plan_image, parent, false)
                holder = PlanImageViewHolder(view)
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {

            var item = this.filterList?.get(position)

            // Entries containing "stock-images" get the plan layout, and all others the exercise
            // layout.
            return if (item != null && item.contains("stock-images")) PLAN_IMAGE_VIEW_TYPE else EXERCISE_IMAGE_VIEW_TYPE
        }

        override fun onBindViewHolder(holder: android.support.v7.widget.RecyclerView.ViewHolder, position: Int) {

            if (this.filterList != null) {
                var item = this.filterList!![position]
                if (holder is ExerciseImageViewHolder) {
                    holder.bind(item,this.callback)
                } else if (holder is PlanImageViewHolder) {
                    holder.bind(item,this.callback)
                }
            }
        }

        override fun getItemCount(): Int {

            return if (this.filterList != null) this.filterList!!.size else 0
        }
    }

    /**
     * Created once per recycled tile. It tints the image white under the dark theme and forces a
     * 1:1 aspect ratio through the percent layout info.
     */
    class ExerciseImageViewHolder(itemView: View) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {

        init {

           if (ThemeManager.isDarkTheme()) {
                var imageView = itemView.findViewById<ImageView>(R.id.imageView)
                imageView.setColorFilter(ContextCompat.getColor(itemView.context,R.color.white))
            }

            var imageView = itemView.findViewById<ImageView>(R.id.imageView)
            // The cast requires the ImageView's parent in item_image to be a PercentFrameLayout.
            val params = imageView.layoutParams as PercentFrameLayout.LayoutParams
            val info = params.percentLayoutInfo
            info.aspectRatio = 1f
            itemView.findViewById<ImageView>(R.id.imageView).layoutParams = params
        }

        fun bind(imageFile: String, callBack:ImagesAdapter.CallBack) {

            var path = "file:///android_asset/" + EXERCISE_IMAGES_FOLDER + "/" + imageFile

            var textName = itemView.findViewById<TextView>(R.id.textName)

            // Label shown under the tile, for example "squat-1.png" becomes "squat".
            textName.text = imageFile.replace(".png","").replace("-1","")

            // Load the asset image into the ImageView
            var request = Glide.with(itemView.context)
                    .load(Uri.parse(path))
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
            request.into(itemView.findViewById<ImageView>(R.id.imageView))


            itemView.setOnClickListener {
                // The callback receives the full asset URL rather than the bare file name, so
                // updateExerciseImage swaps the suffix on the whole path.
                callBack.onClick(path)
            }
        }
    }

    class PlanImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Shows a spinner and keeps the row unclickable until Glide reports the image is ready, so
         * a plan cannot be chosen before its picture appears.
         */
        fun bind(imageUrl: String,callBack:ImagesAdapter.CallBack) {

            itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            itemView.setOnClickListener {
                callBack.onClick(imageUrl)
            }
            // After setOnClickListener, which makes the view clickable again.
            itemView.isClickable = false

            // Load the plan image into the ImageView, hiding the progress bar when done
            var request = Glide.with(itemView.context)
                    .load(imageUrl)
                    .listener(object : RequestListener<String, GlideDrawable> {
                        // On failure the spinner is hidden but the row stays unclickable.
                        // Returning false lets Glide carry on with its normal error handling.
                        override fun onException(e: Exception, model: String, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {
                            itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            return false
                        }

                        // Returning false lets Glide still place the drawable into the ImageView.
                        override fun onResourceReady(resource: GlideDrawable, model: String, target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {

                            itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            itemView.isClickable = true
                            return false
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            request.into(itemView.findViewById<ImageView>(R.id.imagePlan))
        }
    }

    companion object {

        const val TAG = "ImagePickerActivity"

        const val ARGS_EXERCISE_ID = "exercise_id"
        const val ARGS_PLAN_ID = "plan_id"
        /**
         * First and second frame suffixes of an exercise's image pair in the asset folder.
         */
        private val FIRST_IMG_PATTERN = "-1.png"
        private val SECOND_IMG_PATTERN = "-2.png"

        private val EXERCISE_IMAGES_FOLDER = "exercise-images"

    }
}
