package com.ss.arison.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R

/** The suit outline inside a turning ring, both in the theme colour. */
class IronmanWidget2 : ArisWidget() {

    private var rootView: View? = null

    override fun getView(parent: ViewGroup): View {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.widget_console_ironman, parent, false)
        }
        return rootView!!
    }

    override fun enter(then: () -> Unit, animated: Boolean) {
        val rotation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotation.duration = 8000L
        rotation.interpolator = LinearInterpolator()
        rotation.repeatCount = Animation.INFINITE
        rootView!!.findViewById<ImageView>(R.id.ironman_ring).startAnimation(rotation)
        then()
    }

    override fun setTextColor(color: Int) {
        rootView?.findViewById<ImageView>(R.id.ironman_suit)?.setColorFilter(color)
        rootView?.findViewById<ImageView>(R.id.ironman_ring)?.setColorFilter(color)
    }
}
