/*
 * Builds its own Dialog around a PluginPickerPresenter and never calls showPluginPicker. It
 * borrows only the presenter's adapter, which fills a three-column grid, and its unlock check. A
 * tap closes the dialog, then calls either select with the item's id and true, or onPurchase.
 */
package com.ss.berris.home

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.berris.ads.AdsHelper

/**
 * The slot's plugin list, with the picker's items and unlock rule: an unlocked pick is handed on
 * to `select` as final, a locked one closes the list and calls `onPurchase`.
 */
class WidgetPluginsDialog(private val widgetType: Int, private val home: Home, ads: AdsHelper) {

    fun display(select: (Int, Boolean) -> Unit, onPurchase: () -> Unit) {
        val picker = PluginPickerPresenter(-1, widgetType, home, home.billingManager)
        val dialog = Dialog(home, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_plugin_v3)
        // Forces the plugin section visible and hides the earn-points button, whatever the
        // layout's defaults are.
        dialog.findViewById<View>(R.id.layout_plugins).visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.btn_earn_points).visibility = View.GONE
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(home, 3)
        recyclerView.adapter = picker.adapter
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A position with no item returns before dismiss, so the dialog stays open.
                // Otherwise the dialog is closed before select or onPurchase runs, so either can
                // open new UI on top.
                val item = picker.adapter.getItem(position) ?: return
                dialog.dismiss()
                if (picker.isPluginUnlocked(item)) select(item.id, true) else onPurchase()
            }
        })
        dialog.show()
    }
}
