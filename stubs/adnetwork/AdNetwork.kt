// Stands for the ad network's SDK behind com.ss.common.ads: no ad server is reachable here, so a
// request never fills unless a test's own call sets fill. A filled ad shows as a full-screen page.
package adnetwork

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

object AdNetwork {
    const val NO_FILL = 3
    const val REWARD_AMOUNT = 1
    const val VIDEO_MS = 15000L

    var fill = false

    interface Listener {
        fun onShown()
        fun onClicked()
        fun onCompleted(reward: Int)
        fun onClosed()
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Answers on the main thread, like a network reply: 0 when an ad filled, else NO_FILL.
     */
    fun request(adUnitId: String, then: (Int) -> Unit) {
        val code = if (fill) 0 else NO_FILL
        handler.post { then(code) }
    }

    /**
     * A video completes after VIDEO_MS; closing it earlier completes nothing.
     */
    fun show(activity: Activity, video: Boolean, listener: Listener) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val page = FrameLayout(activity)
        page.addView(TextView(activity).apply {
            text = if (video) "Video ad" else "Ad"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setOnClickListener { listener.onClicked() }
        }, FrameLayout.LayoutParams(-1, -1))
        page.addView(TextView(activity).apply {
            text = "Close"
            setTextColor(Color.WHITE)
            setPadding(32, 32, 32, 32)
            setOnClickListener { dialog.dismiss() }
        }, FrameLayout.LayoutParams(-2, -2, Gravity.END or Gravity.TOP))
        dialog.setContentView(page)

        val complete = Runnable { listener.onCompleted(REWARD_AMOUNT) }
        dialog.setOnDismissListener {
            handler.removeCallbacks(complete)
            listener.onClosed()
        }
        dialog.show()
        listener.onShown()
        if (video) handler.postDelayed(complete, VIDEO_MS)
    }
}
