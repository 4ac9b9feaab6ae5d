/*
 * Runs an animated console widget whose layout getView inflates once and keeps. enter starts
 * endless image rotations, a pulsing track centre, the coding view's script and the progress rows.
 * Each row scales in with a staggered delay, then loops its progress line to new random targets
 * until hasPaused is true when a run completes. onResume restarts the row loops without the
 * scale-in, onPause only pauses coding, and setTextColor tints the same views. getView must come
 * before enter, onPause or onResume, because they dereference rootView and codingView with !!.
 */
package com.ss.arison.widget

import android.animation.Animator
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.views.ProgressLineView
import java.util.Random

class BatmanWidget : AbsArisWidget() {

    /**
     * Inflated once by getView and then reused; while it is still null, the ?. lookups elsewhere
     * do nothing.
     */
    private var rootView: View? = null
    private var codingView: CodingView? = null

    override fun enter(then:()->Unit, withAnimation: Boolean) {
        // These steps run synchronously and then is invoked at the end, so the caller continues
        // while every animation is still running.
        startCamoRotation()
        startTrackRotation()
        showProgresses(true)
        // initScript is declared further down, but as a property initializer it is already set
        // before any method runs.
        codingView!!.startCoding(initScript, 3)

        // Fades from 0 to 1 over 1 s, then REVERSE plays it back to 0, giving a 2 s pulse that
        // never ends.
        val alphaAnimation = AlphaAnimation(0f,1f)
        alphaAnimation.duration = 1000
        alphaAnimation.repeatCount = Animation.INFINITE
        alphaAnimation.repeatMode = Animation.REVERSE
        alphaAnimation.interpolator = LinearInterpolator()
        rootView!!.findViewById<ImageView>(R.id.p40_track_center).startAnimation(alphaAnimation)


        // 0.5f, 0.5f spins the image about its own centre: one counter-clockwise turn every 6 s,
        // repeated forever.
        val rotation = RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotation.duration = 6000
        rotation.interpolator = LinearInterpolator()
        rotation.repeatCount = Animation.INFINITE
        rotation.repeatMode = Animation.RESTART
        rootView!!.findViewById<ImageView>(R.id.p40_track_c1).startAnimation(rotation)
        then.invoke()
    }

    /**
     * Scales a row from nothing to full size in 400 ms, with each row delayed 200 ms more than the
     * last: row 0 starts at once and row 3 after 600 ms. Alpha is forced to 1 so the row shows,
     * and the progress loop starts only when the scale finishes.
     */
    private fun animateIn(group: ViewGroup, i: Int) {
        group.scaleX = 0f
        group.scaleY = 0f
        group.alpha = 1f
        group.animate().scaleX(1f).scaleY(1f)
            .setDuration(400)
            .setStartDelay(200L * i)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : Animator.AnimatorListener{

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    startProgress(group)
                }

            }).start()
    }

    // Runs the progress line to a random value and starts again until the widget is paused
    private fun startProgress(group: ViewGroup) {
        // Each row must hold a number label, a ProgressLineView and a value label as children 0, 1
        // and 2. Any other layout throws ClassCastException here.
        val progress = group.getChildAt(1) as ProgressLineView
        val textview = group.getChildAt(2) as TextView

        // nextInt(100) yields a target from 0 to 99. ProgressTextSetter writes each Int the view
        // hands it into the label, and the completion callback re-enters this method, so the row
        // keeps picking new targets.
        progress.animateProgress(Math.abs(Random().nextInt(100)), ProgressTextSetter(textview), {
            if (!hasPaused){
                startProgress(group)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Row loops are not cancelled here; each one stops at its next completion if hasPaused is
        // true at that point.
        codingView!!.pauseCoding()
    }

    override fun onResume() {
        super.onResume()
        codingView!!.resumeCoding()
        // false skips the scale-in, so the rows keep full alpha and their loops restart at once.
        showProgresses(false)
    }

    private fun showProgresses(animate: Boolean) {
        rootView?.findViewById<ViewGroup>(R.id.group_progresses)?.let {
            val count = it.childCount
            for (i in 0 until count) {
                val child = it.getChildAt(i) as ViewGroup
                // Overwrites each row's layout id with its index: 0, 1, 2 and so on.
                child.id = i
                if (animate){
                    animateIn(child, i)
                }else{
                    child.alpha = 1f
                    startProgress(child)
                }
            }
        }
    }

    /**
     * Adapts a TextView to the (Int)->Unit callback that animateProgress takes, and shows the
     * value as plain decimal text, so 42 becomes "42".
     */
    private class ProgressTextSetter(private val textView: TextView): (Int)->Unit{
        override fun invoke(p1: Int) {
            showValue(p1)
        }

        private fun showValue(value: Int) {
            textView.text = value.toString()
        }
    }

    /**
     * Two rings turn in opposite directions at different rates: p41_c1 counter-clockwise every 6 s
     * and p41_c2 clockwise every 7.5 s, each with its own Animation instance.
     */
    private fun startTrackRotation() {
        var animate = RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animate.duration = 6000
        animate.interpolator = LinearInterpolator()
        animate.repeatCount = Animation.INFINITE
        animate.repeatMode = Animation.RESTART

        rootView?.findViewById<ImageView>(R.id.p41_c1)?.startAnimation(animate)

        animate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animate.duration = 7500
        animate.interpolator = LinearInterpolator()
        animate.repeatCount = Animation.INFINITE
        animate.repeatMode = Animation.RESTART

        rootView?.findViewById<ImageView>(R.id.p41_c2)?.startAnimation(animate)
    }

    /**
     * Only the foreground camo images spin, both clockwise: camo1 every 8 s and camo2 every 6.5 s.
     * The background images stay still.
     */
    private fun startCamoRotation() {
        var camo2Rotation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        camo2Rotation.duration = 6500
        camo2Rotation.interpolator = LinearInterpolator()
        camo2Rotation.repeatCount = Animation.INFINITE
        camo2Rotation.repeatMode = Animation.RESTART

        var camo1Rotation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        camo1Rotation.duration = 8000
        camo1Rotation.interpolator = LinearInterpolator()
        camo1Rotation.repeatCount = Animation.INFINITE
        camo1Rotation.repeatMode = Animation.RESTART

        rootView?.findViewById<ImageView>(R.id.camo1_foreground)?.startAnimation(camo1Rotation)
        rootView?.findViewById<ImageView>(R.id.camo2_foreground)?.startAnimation(camo2Rotation)
    }

    override fun getView(group: ViewGroup): View {
        if (rootView == null){
            // attachToRoot is false, so the caller adds the view. Later calls return the same view
            // whatever group they pass.
            val view = LayoutInflater.from(context).inflate(R.layout.widget_console_batman, group, false)
            rootView = view
            codingView = view.findViewById(R.id.codingView1)
        }

        return rootView!!
    }

    private val initScript = "....__IDESERVICE={}\n....__UPVARIANT={}\n....__LDVARIANT={}\n....__TCPPROTOCAL={}\n....__IDECONNECTIONS={}\n....__IDETERMINAL={}\n....__IDECONSOLE={}\n....__IDEPROFILES={}"

    override fun setTextColor(it: Int) {
        // The single-argument setColorFilter uses SRC_ATOP, so these two images take the full
        // colour.
        rootView?.findViewById<ImageView>(R.id.p40_track_bcg)?.setColorFilter(it)
        rootView?.findViewById<ImageView>(R.id.p40_track_c1)?.setColorFilter(it)

        // Alpha 204 of 255 is 80% opacity, so 0xFF00FF00 becomes 0xCC00FF00. This colour is
        // applied with MULTIPLY to the camo and ring images and to all three parts of every
        // progress row.
        val transColor = ColorUtils.setAlphaComponent(it, 204)

        rootView?.findViewById<ImageView>(R.id.camo1_background)?.setColorFilter(transColor, PorterDuff.Mode.MULTIPLY)
        rootView?.findViewById<ImageView>(R.id.camo1_foreground)?.setColorFilter(transColor, PorterDuff.Mode.MULTIPLY)

        rootView?.findViewById<ImageView>(R.id.p41_c1)?.setColorFilter(transColor, PorterDuff.Mode.MULTIPLY)
        rootView?.findViewById<ImageView>(R.id.p41_c2)?.setColorFilter(transColor, PorterDuff.Mode.MULTIPLY)

        rootView?.findViewById<ViewGroup>(R.id.group_progresses)?.let {
            val count = it.childCount
            for (i in 0 until count) {
                val child = it.getChildAt(i) as ViewGroup
                val num = child.getChildAt(0) as TextView
                num.setTextColor(transColor)
                (child.getChildAt(1) as ProgressLineView).setColor(transColor)
                (child.getChildAt(2) as TextView).setTextColor(transColor)
            }
        }
    }

}
