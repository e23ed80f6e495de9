/*
 * Builds a two-sided muscle diagram from an inflated layout with a front container and a back
 * container. Each muscle passed in becomes a full-size, tinted overlay image added to the
 * container for its side. Primary and secondary muscles get different tint colours. Primaries are
 * counted per side so that, after each batch, the side with more primaries is shown. The flip
 * button swaps the sides through an animation helper and keeps isShowingFront in step, while
 * invalidateImages removes the overlays and zeroes the counts before new muscles are set.
 */
package com.torterex.android.views

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import com.torterex.android.R
import com.torterex.android.model.Muscle
import com.pugrish.android.utils.AnimationHelper

import timber.log.Timber

/**
 * Renders an image of the muscular system based on muscles used
 * Allows flipping between front & back of body, and shows primary/secondary muscles
 */
class MuscularSystemView : FrameLayout {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every shorter constructor passes through this one into the four-argument constructor, which
     * does all the setup.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    private lateinit var containerFront: FrameLayout
    private lateinit var containerBack: FrameLayout
    /**
     * Holds every overlay created here, so invalidateImages can remove them without touching the
     * inflated layout's own views.
     */
    private val addedViews = ArrayList<ImageView>()
    /**
     * Counts primary muscles per side, with true meaning front; the constructor puts in both keys,
     * which the !! reads depend on.
     */
    private val viewToPrimaryCount = HashMap<Boolean, Int>()

    /**
     * Set by both setVisibility and flipImage; it decides which direction the next flip goes.
     */
    private var isShowingFront = false

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        val layout = View.inflate(context, R.layout.layout_muscles_description, null)
        addView(layout)

        containerFront = layout.findViewById(R.id.container_muscular_system_front)
        containerBack = layout.findViewById(R.id.container_muscular_system_back)

        layout.findViewById<ImageButton>(R.id.button_flip_image).setOnClickListener {
            flipImage()
        }

        viewToPrimaryCount[true] = 0
        viewToPrimaryCount[false] = 0
    }

    fun flipImage() {

        // The hidden side is made visible before the animation so it can be flipped into view, and
        // then the flag is switched to match.
        if (isShowingFront) {
            containerBack.visibility = View.VISIBLE
            AnimationHelper.flip(containerFront, containerBack, AnimationHelper.FlipDirection.RIGHT)
            isShowingFront = false
        } else {
            containerFront.visibility = View.VISIBLE
            AnimationHelper.flip(containerBack, containerFront, AnimationHelper.FlipDirection.LEFT)
            isShowingFront = true
        }
    }

    fun setPrimaryMuscles(muscles: List<Muscle>) = setMuscles(muscles, MuscleType.PRIMARY)

    fun setSecondaryMuscles(muscles: List<Muscle>) = setMuscles(muscles, MuscleType.SECONDARY)

    private fun setMuscles(muscles: List<Muscle>, type: MuscleType) {

        for (muscle in muscles)
            // Each muscle's id is turned into a drawable name; for example, id 12 looks up
            // muscle_12.
            createMuscleImage(getImageResForMuscle(muscle.id.toString()), type, muscle.isFront)

        // Runs once per batch, after all the images are added and counted, so the side is chosen
        // from the full totals.
        setVisibility()
    }

    private fun createMuscleImage(@DrawableRes imageRes: Int, type: MuscleType, isFront: Boolean) {
        @ColorRes val color = if (type == MuscleType.PRIMARY) R.color.colorMusclePrimary else R.color.colorMuscleSecondary

        val image = AppCompatImageView(context)
        image.setImageResource(imageRes)
        image.setColorFilter(ContextCompat.getColor(context, color))
        // Matches the container's size, so all overlays on one side stack over the same area.
        image.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        if (isFront)
            containerFront.addView(image)
        else
            containerBack.addView(image)

        // Secondary muscles are drawn but never affect which side is chosen.
        if (type == MuscleType.PRIMARY) {
            val count = viewToPrimaryCount[isFront]!!
            viewToPrimaryCount[isFront] = count + 1
        }

        addedViews.add(image)
    }

    private fun setVisibility() {
        // Ties go to the front: with 2 primaries on each side the front is shown, while 3 on the
        // back and 2 on the front shows the back.
        if (viewToPrimaryCount[false]!! > viewToPrimaryCount[true]!!) { // more primary muscles on the back
            containerBack.visibility = View.VISIBLE
            // Alpha is forced to 1 so the chosen side is fully opaque, whatever value it held
            // before.
            containerBack.alpha = 1.0f
            containerFront.visibility = View.GONE
            containerBack.bringToFront()
            isShowingFront = false
            Timber.d("Showing back")
        } else {
            containerBack.visibility = View.GONE
            containerFront.visibility = View.VISIBLE
            containerFront.alpha = 1.0f
            containerFront.bringToFront()
            isShowingFront = true
            Timber.d("Showing front")
        }
    }

    @DrawableRes
    private fun getImageResForMuscle(id: String): Int = getDrawableRes("muscle_$id")

    fun invalidateImages() {
        // The counts are zeroed so the next setMuscles call starts fresh; visibility is not
        // recomputed here.
        viewToPrimaryCount[true] = 0
        viewToPrimaryCount[false] = 0
        for (view in addedViews){
            // Each view is removed from both containers because only one of them is its parent;
            // removing it from the other has no effect.
            containerBack.removeView(view)
            containerFront.removeView(view)
        }
        addedViews.clear()
    }

    @DrawableRes
    private fun getDrawableRes(name: String): Int {
        Timber.d("Package Name: ${context.packageName}")

        // getIdentifier finds a drawable by name in the app's own package and returns 0 when no
        // such resource exists.
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    private enum class MuscleType {
        PRIMARY, SECONDARY
    }
}
