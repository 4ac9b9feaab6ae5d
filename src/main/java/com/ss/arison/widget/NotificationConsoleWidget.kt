/*
 * Shows system notifications in a scrolling list, each as a colored HTML block styled like a code
 * comment, below a view that types out a fixed configuration listing. onCreate must run first: it
 * builds the config store, takes the console's typeface and registers for EventBus. getView
 * inflates the layout and wires the list and the permission hint, and enter then sets the hint
 * from the stored flag and starts typing. EventBus handlers append rows to the shared adapter, and
 * lifecycle events also rewrite the stored flag and toggle the hint.
 */
package com.ss.arison.widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R
import com.ss.arison.a3is.EnableNotificationHintActivity
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.views.HtmlUtils
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.feed.NotificationEvent
import indi.shinado.piping.feed.NotificationLifecycleEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationConsoleWidget : ArisWidget() {

    /**
     * Set in getView; enter and the lifecycle handler dereference it with !!, so getView must run
     * before either.
     */
    private var rootView: View? = null
    /**
     * Created in onCreate; holds the notification_plugin_enabled flag that enter reads and the
     * lifecycle handler writes.
     */
    private var configs: InternalConfigs? = null
    /**
     * Taken from the console in onCreate; getView and convert use it with !!, so onCreate must
     * come before both.
     */
    private var typeface: Typeface? = null

    private var codingView: CodingView? = null
    /**
     * Typed out by codingView in enter, ending with the completion line.
     */
    private val bootText = "user www-data;\n" +
            "pid /run/nginx.pid;\n" +
            "worker_processes auto;\n" +
            "worker_rlimit_nofile 65535;\n" +
            "\n" +
            "events {\n" +
            "\tmulti_accept on;\n" +
            "\tworker_connections 65535;\n" +
            "}\n" +
            "\n" +
            "http {\n" +
            "\tcharset utf-8;\n" +
            "\tsendfile on;\n" +
            "\ttcp_nopush on;\n" +
            "\ttcp_nodelay on;\n" +
            "\tserver_tokens off;\n" +
            "\tlog_not_found off;\n" +
            "\ttypes_hash_max_size 2048;\n" +
            "\tclient_max_body_size 16M;\n" +
            "\n" +
            "\tinclude mime.types;\n" +
            "\tdefault_type application/octet-stream;\n" +
            "\n" +
            "\taccess_log /var/log/nginx/access.log;\n" +
            "\terror_log /var/log/nginx/error.log warn;\n" +
            "\n" +
            "\tssl_session_timeout 1d;\n" +
            "\tssl_session_cache shared:SSL:10m;\n" +
            "\tssl_session_tickets off;\n" +
            "\n" +
            "\tssl_dhparam /etc/nginx/dhparam.pem;\n" +
            "\n" +
            "\tssl_protocols TLSv1.2 TLSv1.3;\n" +
            "\tssl_ciphers ECDHE-ECDSA-AES128-GCM-SHA256:\n" +
            "\n" +
            "\tssl_stapling on;\n" +
            "\tssl_stapling_verify on;\n" +
            "\tresolver_timeout 2s;\n" +
            "\n" +
            "\tinclude /etc/nginx/conf.d/*.conf;\n" +
            "\tinclude /etc/nginx/sites-enabled/*;\n" +
            "}\n" +
            "\n" +
            "server {\n" +
            "\tlisten 443 ssl http2;\n" +
            "\tlisten [::]:443 ssl http2;\n" +
            "\n" +
            "\tserver_name example.com;\n" +
            "\tset \$base /var/www/example.com;\n" +
            "\troot \$base/public;\n" +
            "\n" +
            "\treturn 301 https://example.com\$request_uri;\n" +
            "}\n" +
            "\n" +
            "server {\n" +
            "\tlisten 80;\n" +
            "\tlisten [::]:80;\n" +
            "\n" +
            "\tserver_name .example.com;\n" +
            "\n" +
            "\tinclude nginxconfig.io/letsencrypt.conf;\n" +
            "\n" +
            "\tlocation / {\n" +
            "\t\treturn 301 https://example.com\$request_uri;\n" +
            "\t}\n" +
            "}\n\n\nBoot complete. "

    // Placeholders: $p app name, $t time, $T title, $m content
    private val messageTemplate = "<font color='#4dff3d'>/** message from \$p</font>\n" +
            "<font color='#4dff3d'>* </font><font color='#b300ff'>@\$t</font>\n" +
            "<font color='#4dff3d'>*/</font>\n" +
            "<font color='#ff0000'>-</font> <font color='#ffffff'>\$T</font>\n" +
           "<font color='#ff0000'>--</font> <font color='#ffffff'>\$m</font>\n" +
            "<font color='#ffd83d'>---- end of message body ----</font>\n"

    /**
     * Applied to every row when it is bound; setTextColor changes it and rebinds the rows.
     */
    private var textColor: Int = Color.WHITE

    /**
     * One row per NotificationItem; addData appends at the end, so the oldest entries stay at the
     * top.
     */
    private val adapter = object : BaseQuickAdapter<NotificationItem, BaseViewHolder>(R.layout.layout_item_notification) {
        override fun convert(
            helper: BaseViewHolder,
            item: NotificationItem
        ) {
            // Builds a PRI id from the item's package and looks up the matching pipe; if none is
            // found, the app-name slot becomes an empty string.
            val type = PRI("pipe").addId(2)
                .addExecutable(item.pkg).toString()
            val pipe: Pipe? =
                ScriptExecutor.getPipe(console.pipeManager, type)
            helper.setTextColor(R.id.notification, textColor)
            helper.setTypeface(R.id.notification, typeface!!)
            // Title and content are HTML-encoded, so a title like A<b shows as text rather than
            // markup. They are substituted after $t and $p, so a literal $t inside a title or
            // message is left as is.
            val text = messageTemplate
                .replace("\$t", item.time)
                .replace("\$p", pipe?.displayName ?: "")
                .replace("\$T", TextUtils.htmlEncode(item.title))
                .replace("\$m", TextUtils.htmlEncode(item.content))

            helper.setText(R.id.notification,
                HtmlUtils.fromHtml(text))
        }
    }

    /**
     * Each call adds another greeting row while the flag is true. then is invoked right after
     * typing starts, not when typing finishes.
     */
    override fun enter(then: () -> Unit, animate: Boolean) {
        val enabled = configs!!.getBoolean("notification_plugin_enabled", false)
        rootView!!.findViewById<View>(R.id.tap_4_permission).visibility = if (enabled) View.GONE else View.VISIBLE

        if (enabled) {
            // Locale.ENGLISH keeps the digits ASCII, giving text such as 14:05:09.
            val text = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
            adapter.addData(NotificationItem(this.context.packageName, "Notification",
                "System notifications will be displayed here", text))
        }

        codingView?.startTyping(bootText, 5)
        then.invoke()
    }

    /**
     * Must run before enter and the event handlers, since they reach views through rootView.
     */
    override fun getView(group: ViewGroup): View {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.widget_console_notification, group, false)
        codingView = rootView!!.findViewById(R.id.codingView)
        codingView?.setTypeface(typeface!!)

        val recyclerView = rootView!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this.context,
            LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        // Only rows built from a NotificationEvent carry a PendingIntent; greeting and lifecycle
        // rows have none, so tapping them does nothing. A cancelled intent is only logged.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener(){
            override fun onSimpleItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>?,
                                           view: View?, position: Int) {
                val item = adapter.getItem(position)
                try {
                    item?.intent?.send()
                } catch (e: PendingIntent.CanceledException) {
                    e.printStackTrace()
                }
            }
        })

        val tap4Permission = rootView!!.findViewById<View>(R.id.tap_4_permission)
        // Hides the hint right away, opens the notification-listener settings, then starts the
        // hint activity on top. If the flag is still false, the next enter shows the hint again.
        tap4Permission.setOnClickListener {
            it.visibility = View.GONE

            val mContext = this.context
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
            mContext.startActivity(intent)

            EnableNotificationHintActivity.start(mContext)
        }
        return rootView!!
    }

    /**
     * The cast throws ClassCastException if the console is not a DeviceConsole. Registration here
     * pairs with the unregister in onDestroy.
     */
    override fun onCreate(context: Context, console: Console) {
        super.onCreate(context, console)
        configs = InternalConfigs(context)

        this.typeface = (console as DeviceConsole).typeface

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The row is stamped with the time the event arrives here, not a time carried by the event.
     */
    @Subscribe
    fun onNotificationEvent(msg: NotificationEvent) {
        val pkg = msg.pkg
        val title = msg.title
        val content = msg.content
        val intent = msg.intent

        val postTimeText = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
        adapter.addData(NotificationItem(pkg, title, content, postTimeText, intent))
    }


    /**
     * A status of 1 counts as enabled and any other value as disabled. The flag is stored so that
     * a later enter shows or hides the hint to match.
     */
    @Subscribe
    fun onNotificationLifecycleEvent(msg: NotificationLifecycleEvent) {
        if (msg.status == 1) {
            configs!!.set("notification_plugin_enabled", true)

            rootView!!.findViewById<View>(R.id.tap_4_permission).visibility = View.GONE

            val postTimeText = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
            adapter.addData(NotificationItem("", "Notification Lifecycle",
                "Notification has been enabled", postTimeText))
        } else {
            configs!!.set("notification_plugin_enabled", false)

            rootView!!.findViewById<View>(R.id.tap_4_permission).visibility = View.VISIBLE

            val postTimeText = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
            adapter.addData(NotificationItem("", "Notification Lifecycle",
                "Notification has been disabled", postTimeText))
        }
    }

    override fun onPause() {
        super.onPause()
        codingView?.pauseTyping()
    }

    override fun onResume() {
        // Typing is resumed only if the widget had been paused, and this check happens before
        // super.onResume runs.
        if (hasPaused) {
            codingView?.resumeTyping()
        }
        super.onResume()
    }

    override fun setTextColor(color: Int) {
        this.textColor = color
        codingView?.setTextColor(color)
        // Rebinding every row makes convert apply the new textColor to rows that are already
        // shown.
        adapter.notifyDataSetChanged()
    }

    /**
     * intent defaults to null for rows the widget creates itself, such as the greeting and
     * lifecycle messages.
     */
    private class NotificationItem(
        val pkg: String,
        val title: String,
        val content: String,
        val time: String,
        val intent: PendingIntent? = null
    )
}
