/*
 * Drives an animated "agent located" card built from one inflated layout. load() hides the
 * permission, loading and send sections and fetches an image asynchronously. When a bitmap
 * arrives, the image slides into place, and 500 ms later the icon blinks, the name and located
 * text are typed out, and the ripple pulse and handler loop start. The hasLocated flag gates
 * pause() and resume(), which stop and restart the pulse, icon and loop. destroy() also
 * unregisters from EventBus and releases the sound pool, and withUserInfo() must run before the
 * bitmap arrives for its name to show.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.kuassivi.component.RipplePulseRelativeLayout
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.berris.PremiumHost
import com.ss.berris.analytics.Analytics
import com.ss.common.WrapImageLoader
import com.ss.common.social.share.ShareBuilder
import com.ss.views.CodingTextView

import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent

import android.animation.AnimatorListenerAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyLocationView(private val console: Console, private val context: Context, group: ViewGroup? = null, val from: String) {

    /**
     * Inflated without attaching, so group only supplies layout params and the caller adds the
     * view returned by load().
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.layout_location, group, false)
    private var shareBm: Bitmap? = null
    /**
     * Set on the first loaded bitmap and never cleared; until then pause() and resume() do
     * nothing.
     */
    private var hasLocated: Boolean = false
    private var sharingText: String? = null
    /**
     * Delay between runnable posts: 500 ms until animateAllOthers replaces it with the ripple's
     * pulse duration.
     */
    private var duration: Long = 500
    /**
     * Nulled by pause(), which turns the runnable's next postDelayed into a no-op and ends the
     * loop; resume() installs a fresh Handler.
     */
    private var handler: Handler? = Handler()
    // Reschedules itself every pulse interval for as long as a handler is set
    val runnable: Runnable = object : Runnable {
        override fun run() {
            handler?.postDelayed(this, duration)
        }
    }

    private var soundPool: SoundPool? = null
    /**
     * Written by the load-complete listener once the beep sample finishes loading, so it stays 0
     * until then.
     */
    private var soundId: Int = 0
    private var userName: String = "UNKNOWN"
    private var level: Int = 1
    private var userProfile: String? = null
    private var invitationCode: String? = null
    /**
     * Invoked with the user of each UserLoginEvent delivered to onUserLogin; the default ignores
     * it.
     */
    private var loginThen: (UserInfo) -> Unit = NoOpLoginCallback

    /**
     * Returns this for chaining. userName is read only when the image callback fires, so a name
     * set after that leaves "UNKNOWN" on screen.
     */
    fun withUserInfo(name: String, userProfile: String? = null, invitationCode: String? = null, level: Int = 1): MyLocationView {
        userName = name
        this.userProfile = userProfile
        this.invitationCode = invitationCode
        this.level = level
        return this
    }

    /**
     * Unregisters only when registered, so this works whether or not the instance was ever
     * subscribed. Stops what pause() stops and releases the sound pool.
     */
    fun destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        pause()
        soundPool?.release()
        soundPool = null
    }

    /**
     * Returns the view at once; the located sequence starts only if the loader delivers a non-null
     * bitmap, otherwise the view stays with those sections hidden.
     */
    fun load(imageUrl: String): View {
        view.findViewById<View>(R.id.layout_grant_permission).visibility = View.GONE
        view.findViewById<View>(R.id.layout_loading).visibility = View.GONE

        (view.findViewById<View>(R.id.location_send)).visibility = View.GONE

        WrapImageLoader.getInstance().loadImage(imageUrl, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bm: Bitmap?) {
                bm?.let {
                    onLocationImageLoaded(userName, it) {
                    }
                }
            }

            override fun onFailed() {
            }

        })

        return view
    }


    /**
     * Types out the texts, copies the ripple's pulse duration into duration, then starts the pulse
     * and the runnable loop; the attach listener restarts the pulse each time the layout is
     * attached to a window again.
     */
    private fun animateAllOthers(name: String) {
        val nameTv = view.findViewById<CodingTextView>(R.id.agent_name_tv)
        val locationTv = view.findViewById<CodingTextView>(R.id.agent_located_tv)
        nameTv.displayText(name)
        locationTv.displayText(context.getString(R.string.agent_located))

        val ripple = view.findViewById<RipplePulseRelativeLayout>(R.id.ripple)
        duration = ripple.pulseDuration
        ripple.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                (v as? RipplePulseRelativeLayout)?.startPulse()
            }

            override fun onViewDetachedFromWindow(v: View?) {
            }

        })
        ripple.startPulse()
        handler?.post(runnable)
    }

    /**
     * Blinks the icon by fading from transparent to opaque every 600 ms, restarting indefinitely
     * until pause() clears the animation.
     */
    private fun animateLocationIcon() {
        val img = view.findViewById<View>(R.id.icon_location)
        img.visibility = View.VISIBLE

        val anim = AlphaAnimation(0f, 1f)
        anim.duration = 600
        anim.repeatCount = Animation.INFINITE
        anim.repeatMode = Animation.RESTART
        anim.interpolator = AccelerateInterpolator()
        img.startAnimation(anim)
    }

    /**
     * Returns the image from the 600 px offset and 2.5x scale to rest over 800 ms; onDelayed fires
     * 500 ms after start, mid-slide, and onEnd when the slide ends.
     */
    private fun animateLocationImage(onDelayed: () -> Unit, onEnd: () -> Unit) {
        view.findViewById<ImageView>(R.id.location_view).animate()
                .setInterpolator(DecelerateInterpolator())
                .setDuration(800)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onEnd()
                    }
                })
                .translationX(0f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .start()

        // Posted on its own Handler rather than the field, so pause() nulling the field cannot
        // drop this callback.
        Handler().postDelayed(RunCallback(onDelayed), 500)
    }

    /**
     * With a PremiumHost context the share runs only after OK is tapped in its dialog; any other
     * context shares immediately.
     */
    private fun displayShareDialog(latitude: Double, longitude: Double) {
        if (context is PremiumHost) {
            context.showDialog(LayoutInflater.from(context).inflate(R.layout.dialog_display_location_in_feed, null), "OK", DialogInterface.OnClickListener { dialog, _ ->
                doShare(latitude, longitude)
                dialog.dismiss()
            })

        } else {
            doShare(latitude, longitude)
        }
    }

    private fun doShare(latitude: Double, longitude: Double) {
        report("do_share")
    }

    /**
     * API 21 and up use SoundPool.Builder with media attributes, older versions the stream-type
     * constructor; both allow 10 simultaneous streams.
     */
    private fun initSoundEffect(): SoundPool {
        val pool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder().setMaxStreams(10)
                    .setAudioAttributes(AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build())
                    .build()
        } else {
            SoundPool(10, AudioManager.STREAM_MUSIC, 1)
        }

        // Loading is asynchronous, so the sample id is known only once this listener fires.
        pool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            soundId = sampleId
        }
        return pool
    }

    /**
     * hasLocated is set before any animation starts, so pause() and resume() take effect from this
     * point on.
     */
    private fun onLocationImageLoaded(name: String, bitmap: Bitmap, onEnd: () -> Unit) {
        hasLocated = true
        report("display")
        // A new SoundPool is built on every image load, in place of the one before.
        soundPool?.release()
        soundPool = initSoundEffect()
        soundPool?.load(context, R.raw.beep, 1)

        // Start zoomed in and off-screen, then animate into place
        view.findViewById<ImageView>(R.id.location_view).apply {
            setImageBitmap(bitmap)
            // These offsets and scales are exactly what animateLocationImage resets to 0 and 1.
            translationX = 600f
            translationY = 600f
            scaleX = 2.5f
            scaleY = 2.5f
        }

        view.findViewById<View>(R.id.layout_loading).animate()
                .alpha(0f)
                .setDuration(250)
                .start()

        showLocationView(name, onEnd)
    }

    /**
     * Removes pending posts and nulls the handler; because the runnable reschedules through the
     * nullable field, the loop stays stopped until resume() installs a new Handler.
     */
    private fun pauseSoundEffect() {
        handler?.removeCallbacks(runnable)
        handler = null
    }

    /**
     * Every event uses the same name with from and the action as parameters, for example "display"
     * on image load or "share_to_" plus the chosen package.
     */
    private fun report(what: String) {
        Analytics.logEvent(context, "Location6_f", from, what)
    }

    private fun share(what: String, bm: Bitmap? = null) {
        report("share_displayed")
        val builder = ShareBuilder(context, what)
        builder.bitmap = bm
        builder.setShareListener { packageName ->
            report("share_to_$packageName")
        }
        builder.share()
    }

    /**
     * Before the first bitmap there is no pulse, blink or loop running, so nothing is stopped.
     */
    fun pause() {
        if (hasLocated) {
            view.findViewById<RipplePulseRelativeLayout>(R.id.ripple).stopPulse()
            val img = view.findViewById<View>(R.id.icon_location)
            img.clearAnimation()
            img.visibility = View.INVISIBLE
            pauseSoundEffect()
        }
    }

    /**
     * Undoes pause(): restarts the pulse, the icon blink and a new handler loop, again only after
     * the first bitmap has loaded.
     */
    fun resume() {
        if (hasLocated) {
            view.findViewById<RipplePulseRelativeLayout>(R.id.ripple).startPulse()
            animateLocationIcon()
            handler = Handler()
            handler?.post(runnable)
        }
    }

    /**
     * Colors the send button's underline and label; the label color defaults to white.
     */
    fun setButtonStyle(color: Int, typeface: Typeface? = null, textColor: Int = Color.WHITE) {
        view.findViewById<View>(R.id.location_send_line).setBackgroundColor(color)
        view.findViewById<TextView>(R.id.location_send_tv).apply {
            setTextColor(textColor)
            setTypeface(typeface)
        }
    }

    /**
     * EventBus delivers this only while the instance is registered on the default bus; destroy()
     * unregisters it.
     */
    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        loginThen.invoke(event.user)
    }

    private fun showLocationView(name: String, onEnd: () -> Unit) {
        animateLocationImage({
            animateLocationIcon()
            animateAllOthers(name)
        }, onEnd)
    }
}
