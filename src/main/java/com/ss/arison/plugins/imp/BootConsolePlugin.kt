/*
 * Builds a decorative boot-screen panel with two rotating rings, three text areas that type out
 * fixed log text, and tinted background and line images. startAnimations starts both spins and all
 * three typing runs, and applyColor tints every image with MULTIPLY and sets the text color of the
 * typed areas. Both methods look up their views by id in contentView on each call instead of
 * keeping references.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsPlugin

class BootConsolePlugin(context: Context, console: Console, group: ViewGroup) : AbsPlugin(context, console, group) {

    /**
     * Fixed text handed to the first CodingView, where each \n starts a new typed line; idLog and
     * authLog feed the second and third views the same way.
     */
    private val bootLog = "aris console version 3.2\nParsing system variable…\n" +
            "{  :[system.execute()] ()\n>_ color='#C8504A'\nInitializing Protocol Aris..."

    private val idLog = "....__IDESERVICE={}\n" +
            "....__IDECONNECTIONS={}\n" +
            "....__IDETERMINAL={}\n" +
            "....__IDECONSOLE={}\n" +
            "....__IDEPROFILES={}\n" +
            "##############\n" +
            "signal=0"

    private val authLog = "wsp_stp_auth_build.bui\n" +
            "Account:******\n" +
            "Password:***************\n" +
            "Access granted\n" +
            "Loading configurations...\n" +
            "Loading variables..."

    /**
     * attachToRoot is false, so parent only supplies layout params and the view is returned
     * unattached.
     */
    override fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_plugin_41, parent, false)
    }

    override fun startAnimations() {
        super.startAnimations()

        // The first ring turns counter-clockwise (0 to -360 degrees) about its own centre, since
        // both pivots are 0.5 relative to the view itself.
        val animation = RotateAnimation(
            0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        // One full turn every 6 seconds at constant speed; INFINITE with RESTART jumps back to 0
        // degrees, which looks seamless because -360 and 0 coincide.
        animation.duration = 6_000L
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART

        val circle1 = contentView.findViewById<ImageView>(R.id.p41_c1)
        circle1.startAnimation(animation)

        // The second ring turns the other way and more slowly (7.5 s per turn), so the two rings
        // keep drifting against each other.
        val animation2 = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation2.duration = 7_500L
        animation2.interpolator = LinearInterpolator()
        animation2.repeatCount = Animation.INFINITE
        animation2.repeatMode = Animation.RESTART

        val bootLogView = contentView.findViewById<CodingView>(R.id.p41_coding1)
        // All three logs start typing together, each with the same argument 4.
        bootLogView.startCoding(bootLog, 4)

        val idLogView = contentView.findViewById<CodingView>(R.id.p41_coding2)
        idLogView.startCoding(idLog, 4)

        val authLogView = contentView.findViewById<CodingView>(R.id.p41_coding3)
        authLogView.startCoding(authLog, 4)

        val circle2 = contentView.findViewById<ImageView>(R.id.p41_c2)
        circle2.startAnimation(animation2)

    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        val bkgd = contentView.findViewById<ImageView>(R.id.p41_background)
        // MULTIPLY scales each pixel by the color, so white areas take the full color and dark
        // areas stay dark; for example, a white pixel under 0xFF00FF00 becomes pure green.
        bkgd.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val circle1 = contentView.findViewById<ImageView>(R.id.p41_c1)
        circle1.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val circle2 = contentView.findViewById<ImageView>(R.id.p41_c2)
        circle2.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val coding1 = contentView.findViewById<CodingView>(R.id.p41_coding1)
        // The typed areas get the color as plain text color, not as a filter.
        coding1.setTextColor(color)

        val coding2 = contentView.findViewById<CodingView>(R.id.p41_coding2)
        coding2.setTextColor(color)

        val coding3 = contentView.findViewById<CodingView>(R.id.p41_coding3)
        coding3.setTextColor(color)

        val line1 = contentView.findViewById<ImageView>(R.id.p41_line1)
        line1.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val line2 = contentView.findViewById<ImageView>(R.id.p41_line2)
        line2.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val line3 = contentView.findViewById<ImageView>(R.id.p41_line3)
        line3.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

    }
}
