/*
 * Shows the home configuration menu as a dialog with two parts: a vertical list of setting entries
 * and a themes list filled in by Home. The result goes back through onItemSelected: picking an
 * entry passes its position, and any other dismissal passes -1. A pick or a theme choice replaces
 * the -1 dismiss listener with a no-op listener just before it dismisses, so only one result is
 * reported. An extra exit entry is added when the launcher is the default home app.
 */
package com.ss.berris.configs

import android.app.Dialog
import android.view.View
import android.widget.Toast
import aris.hacker.launcher.ironman2.R
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.ss.berris.home.Home
import com.ss.berris.home.BackKeyHandler

class HomeConfigDialog constructor(private val home: Home, val onItemSelected: (Int) -> Unit) : Dialog(home, indi.shinado.piping.pipes.R.style.MGDialog) {

    /**
     * The order here sets the positions reported to onItemSelected: 0 is wallpaper and 6 is all
     * settings.
     */
    val items = listOf(
        HomeConfigItem(R.drawable.ic_config_wallpaper, R.string.config_wallpaper),
        HomeConfigItem(R.drawable.ic_config_console_style, R.string.title_config_console),
        HomeConfigItem(R.drawable.ic_config_typeface, R.string.title_config_text_appearance),
        HomeConfigItem(R.drawable.ic_config_results, R.string.title_config_result_view_style),
        HomeConfigItem(R.drawable.ic_config_keyboard, R.string.title_config_keyboard_style),
        HomeConfigItem(R.drawable.ic_config_color, R.string.color_templates),
        HomeConfigItem(R.drawable.ic_settings, R.string.all_settings)
    )

    init {
        setContentView(R.layout.dialog_home_config)
        // This local copy shadows the field. Only the copy may get the exit entry, so the field's
        // size still marks where that entry sits.
        val items = ArrayList<HomeConfigItem>()
        items.addAll(this.items)
        if (BackKeyHandler(context).isDefaultLauncher()) {
            items.add(HomeConfigItem(R.drawable.ic_note_exit, R.string.exit))
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = ConfigItemAdapter(items, R.layout.layout_item_home_config_small, items)
            layoutManager = LinearLayoutManager(this@HomeConfigDialog.context, LinearLayoutManager.VERTICAL, false)

            addOnItemTouchListener(object : SimpleClickListener() {
                override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                }

                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                }

                override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                }

                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                    // Replace the default listener so dismissing here doesn't report -1
                    setOnDismissListener(ItemClickDismissListener.instance)

                    // The exit entry is appended right after the fixed items
                    if (position == this@HomeConfigDialog.items.size) {
                        // With seven fixed entries, the exit row is at position 7. It clears the
                        // default-launcher setting and asks the user to choose another home app,
                        // and it does not call onItemSelected.
                        BackKeyHandler(this@HomeConfigDialog.context).clearDefaultLauncher()
                        Toast.makeText(this@HomeConfigDialog.context, R.string.select_another_home_app, Toast.LENGTH_LONG).show()
                    } else {
                        onItemSelected.invoke(position)
                    }

                    // The dismiss listener has already been swapped at this point, so dismissing
                    // here does not also report -1.
                    dismiss()
                }
            })
        }

        // When Home invokes this callback, the dialog closes under the theme listener, and
        // onItemSelected is not called.
        home.displayThemes("config", findViewById(R.id.themeRv)) {
            setOnDismissListener(ThemeDismissListener.instance)
            dismiss()
        }
        // This is set after the themes are wired, but the swaps happen later at click time and
        // override it. So it runs only for back presses, outside taps or other plain dismissals.
        setOnDismissListener {
            onItemSelected.invoke(-1)
        }
    }
}
