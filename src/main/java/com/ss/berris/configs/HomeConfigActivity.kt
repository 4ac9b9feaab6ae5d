/*
 * Shows the home configuration menu as an animated overlay list of entries, all tinted with the
 * stored theme text color. onCreate reads that color, wires the close actions, fills the
 * RecyclerView and then runs the entry animation; the adapter reads the color through textColor2
 * when binding rows. Tapping a regular entry logs it, posts a ValueHolder with the entry position
 * on EventBus for a receiver to act on, and finishes without any transition. The optional exit
 * entry instead asks the user to pick another home app. The close button, a touch outside and the
 * back key all go through dismiss, which plays the exit animation before finishing.
 */
package com.ss.berris.configs

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.TerminalTheme
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.berris.analytics.Analytics
import com.ss.berris.home.BackKeyHandler
import com.ss.common.Logger
import com.ss.common.helper.ActivityHelper
import com.ss.common.base.BaseActivity
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

class HomeConfigActivity: BaseActivity() {
    private var textColor: Int = -1
    /**
     * Read-only view of textColor used by the list adapter when binding rows; it is -1 until
     * onCreate has loaded the theme color.
     */
    val textColor2: Int
        get() {
            return textColor
        }

    /**
     * Sent as the screen name with every analytics event from this screen, and used as the log
     * tag.
     */
    val screenName = "HomeConfig4"

    /**
     * The fixed menu entries; a row's index here is the position posted in ValueHolder, e.g.
     * tapping the keyboard entry posts 4. The list size also marks the index of the exit entry.
     */
    val items : List<HomeConfigItem> = listOf(
            HomeConfigItem(R.drawable.ic_config_wallpaper, R.string.config_wallpaper),
            HomeConfigItem(R.drawable.ic_config_console_style, R.string.title_config_console),
            HomeConfigItem(R.drawable.ic_config_typeface, R.string.title_config_text_appearance),
            HomeConfigItem(R.drawable.ic_config_results, R.string.title_config_result_view_style),
            HomeConfigItem(R.drawable.ic_config_keyboard, R.string.title_config_keyboard_style),
            HomeConfigItem(R.drawable.ic_config_color, R.string.color_templates),
            HomeConfigItem(R.drawable.ic_settings, R.string.all_settings)
    )
    /**
     * Evaluates to 240 ms, shared by the enter, exit and row animations and by the delay before
     * dismiss finishes.
     */
    private val animDuration: Long = 200 + 20 * 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home_config)

        ActivityHelper.init(this)

        Analytics.logEvent(this, screenName, "display")

        // Theme color from InternalConfigs, with TerminalTheme's border color passed as the
        // default; it tints the close button and every row's icon and label.
        textColor = InternalConfigs(this).getTextColor(ITextureAris.ColorType.THEME, TerminalTheme().getBorderColor())
        findViewById<ImageView>(R.id.btn_close).setColorFilter(textColor)
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.touch_outside).setOnClickListener { dismiss() }

        setupRecycler()
        animateIn()
    }

    private fun setupRecycler() {
        // A fresh copy so the exit entry can be appended without changing items.
        val list = ArrayList<HomeConfigItem>()
        list.addAll(items)

        // The exit entry is offered only while this app is the default home; it then sits at index
        // items.size, which is 7 with the seven fixed entries.
        if (BackKeyHandler(this).isDefaultHome)
            list.add(HomeConfigItem(R.drawable.ic_note_exit, R.string.exit))

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.adapter = object : BaseQuickAdapter<HomeConfigItem, BaseViewHolder>(R.layout.layout_item_home_config, list){
            override fun convert(helper: BaseViewHolder, item: HomeConfigItem) {
                Logger.d(screenName, "convert->" + item.label)
                helper.setVisible(R.id.home_config_locked, false)
                helper.setImageResource(R.id.home_config_icon, item.icon)
                helper.getView<ImageView>(R.id.home_config_icon).setColorFilter(textColor2)
                helper.setText(R.id.home_config_label, item.label)
                helper.setTextColor(R.id.home_config_label, textColor2)

                helper.itemView.tag = helper.adapterPosition

                helper.addOnClickListener(View.NO_ID)

                // Slide each item in from the right, staggered by its position
                helper.itemView.translationX = (DisplayUtil.dip2px(helper.itemView.context, 100f)).toFloat()
                helper.itemView.alpha = 0f
                // Rows start shifted right and transparent and animate back over animDuration,
                // e.g. the row at position 3 starts after 150 ms and settles at 390 ms. This runs
                // on every bind, so recycled rows animate again when scrolled into view.
                ViewCompat.animate(helper.itemView)
                        ?.setDuration(animDuration)
                        ?.translationX(0f)
                        ?.alpha(1f)
                        ?.setStartDelay((helper.adapterPosition * 50).toLong())
                        ?.setInterpolator(DecelerateInterpolator())
                        ?.start()
            }

        }
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = ConfigItemAnimator()
        recyclerView.addOnItemTouchListener(object : SimpleClickListener(){
            // Positions match list indices, so position items.size exists only when the exit entry
            // was appended; without it the list has exactly items.size rows.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // The extra item after the regular entries is the "exit" entry
                if (position == items.size) {
                    BackKeyHandler(this@HomeConfigActivity).selectAnotherHome()
                    Toast.makeText(this@HomeConfigActivity, R.string.select_another_home_app, Toast.LENGTH_LONG).show()
                } else {
                    Analytics.logEvent(this@HomeConfigActivity, screenName, "click_$position")
                    // The receiver of ValueHolder decides what to open for the position; this
                    // screen then closes at once, skipping its own exit animation.
                    EventBus.getDefault().post(ValueHolder(position))
                    overridePendingTransition(0, 0)
                    finish()
                }
            }

            // Child clicks and all long presses are ignored.
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

        })
    }

    /**
     * Fades the whole content in while the close button grows from zero scale and spins two full
     * turns back to upright, with a slight overshoot at the end.
     */
    @SuppressLint("WrongViewCast")
    private fun animateIn() {
        val root = findViewById<View>(R.id.root)
        root.alpha = 0f
        root.animate()
                .alpha(1f)
                .setDuration(animDuration)
                .start()

        val fab = findViewById<ImageView>(R.id.btn_close)

        fab.scaleX = 0f
        fab.scaleY = 0f
        fab.alpha = 0f
        fab.rotation = 720f
        fab.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(animDuration)
                .setInterpolator(OvershootInterpolator())
                .rotation(0f)
                .start()
    }

    /**
     * Starts the exit animation and finishes only after animDuration has passed, so the fade-out
     * is seen; overridePendingTransition(0, 0) then suppresses the system close animation.
     */
    @SuppressLint("WrongViewCast")
    private fun dismiss() {
        animateOut()

        Handler().postDelayed({ overridePendingTransition(0, 0);
            finish() }, animDuration)
    }

    /**
     * Mirrors animateIn: fades the content out and shrinks the close button to nothing while it
     * spins two full turns.
     */
    private fun animateOut() {
        val root = findViewById<View>(R.id.root)
        root.animate()
                .alpha(0f)
                .setDuration(animDuration)
                .start()

        val fab = findViewById<ImageView>(R.id.btn_close)
        fab.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(animDuration)
                .setInterpolator(DecelerateInterpolator())
                .rotation(720f)
                .start()
    }

    /**
     * The back key is consumed so it runs the animated dismiss instead of the default immediate
     * finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
