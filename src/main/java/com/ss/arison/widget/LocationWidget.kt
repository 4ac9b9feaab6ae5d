/*
 * Wraps a MyLocationView as a widget: getView creates it with the console and context, sets its
 * user info, and returns the view loaded from the drawable id. onDestroy destroys it, so getView
 * must run first because the field is lateinit.
 */
package com.ss.arison.widget

import android.view.View
import android.view.ViewGroup

import com.ss.aris.open.widget.ArisWidget

import indi.shinado.piping.pipes.impl.action.mylocation.MyLocationView

class LocationWidget(private val imageId: Int): ArisWidget() {

    lateinit var locationView: MyLocationView

    override fun setTextColor(color: Int) {

    }

    override fun enter(then: () -> Unit, animated: Boolean) {
        then.invoke()
    }

    override fun getView(parent: ViewGroup): View {
        locationView = MyLocationView(console, context, parent, "plugin")
        locationView.withUserInfo("CODE X", "", "")
        return locationView.load("drawable://${imageId}")
    }

    override fun onDestroy() {
        super.onDestroy()
        locationView.destroy()
    }
}
