/*
 * Builds one preview image row for each stored Theme2, ordered by lastUpdateTime descending. A
 * tapped theme goes to ThemeActions tagged with the source store. The list is read once in
 * onCreate, so it shows the rows stored at that moment. The activity finishes only when the click
 * flow reports the theme applied.
 */
package com.ss.berris.themes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import aris.hacker.launcher.ironman2.R
import com.activeandroid.query.Select
import com.ss.common.WrapImageLoader

/**
 * Lists the locally stored themes, newest first; a tap goes through the usual theme click flow
 * and the store closes once a theme is applied.
 */
class ThemeStoreActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_store)

        val list = findViewById<LinearLayout>(R.id.store_list)
        val actions = ThemeActions(this, false)
        // Queries the local database synchronously on the main thread during onCreate.
        val themes = Select().from(Theme2::class.java).orderBy("lastUpdateTime DESC").execute<Theme2>()
        for (theme in themes) {
            val row = layoutInflater.inflate(R.layout.layout_store_theme, list, false) as ImageView
            WrapImageLoader.getInstance().displayImage(theme.getPreview(), row)
            row.setOnClickListener {
                // Passes null as the first argument; only applied == true closes the store, and
                // any other outcome leaves it open.
                actions.onListedThemeClick(null, theme, "store") { applied -> if (applied) finish() }
            }
            list.addView(row)
        }
    }

    companion object {
        fun start(context: Context, targetPackage: String) {
            context.startActivity(Intent(context, ThemeStoreActivity::class.java))
        }
    }
}
