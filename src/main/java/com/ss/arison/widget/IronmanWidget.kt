/*
 * Builds a red-themed console dashboard view and drives its readouts and animations. getView
 * inflates the layout once, caches the views that later callbacks write to, and wraps three column
 * views in ColumnChartHelper. enter then plays the staggered entrance of rings, charts, a pulsing
 * image, a rotating image and the bars. Each bar scales in and then loops through random values,
 * one short ValueAnimator after another. onPause and onResume forward to the charts, and battery,
 * memory and time callbacks update the cached text and progress views.
 */
package com.ss.arison.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.arison.chart.ColumnChartHelper
import com.ss.arison.plugins.imp.MatrixEffect
import com.ss.views.ProgressLineView
import com.ss.views.RadiusHorizontalProgressLineView
import com.ss.views.RingProgressView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import kotlin.math.abs

class IronmanWidget : AbsArisWidget() {

	/**
	 * Formats 24-hour time with seconds; refreshTime writes the current time with it into
	 * timeText.
	 */
	private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
	/**
	 * Inflated once in getView and reused on later calls; its isInitialized check guards the
	 * first-time setup.
	 */
	private lateinit var rootView: View

	private lateinit var timeText: TextView
	private lateinit var batteryText: TextView
	private lateinit var batteryRing: RingProgressView


	private lateinit var storageText: TextView
	private lateinit var storageBar: ProgressLineView

	/**
	 * The charts are paused and resumed with the widget, and enter starts them one after another.
	 */
	private lateinit var columnChart1: ColumnChartHelper
	private lateinit var columnChart2: ColumnChartHelper
	private lateinit var columnChart3: ColumnChartHelper

	override fun onResume() {
		super.onResume()
		// The first resume is skipped: enter() starts the bars with the scale-in animation.
		if (firstResume) {
			firstResume = false
		} else {
			animateBars(false)
		}
		// Charts resume on every resume, including the first.
		columnChart1.resume()
		columnChart2.resume()
		columnChart3.resume()
	}

	override fun onPause() {
		super.onPause()
		columnChart1.pause()
		columnChart2.pause()
		columnChart3.pause()
	}


	/**
	 * Repeated calls return the same cached view, but start() runs on each call.
	 */
	override fun getView(parent: ViewGroup) : View{
		if(!this::rootView.isInitialized) {
			rootView = LayoutInflater.from(context).inflate(R.layout.widget_console_ironman2, parent, false)

			// Fixed fill values for three static progress lines; nothing else in this class
			// changes them.
			rootView.findViewById<ProgressLineView>(R.id.progressLineView1).setProgress(20)
			rootView.findViewById<ProgressLineView>(R.id.progressLineView2).setProgress(12)
			rootView.findViewById<ProgressLineView>(R.id.progressLineView3).setProgress(36)

			rootView.findViewById<ImageView>(R.id.square).setColorFilter(Color.RED)

			val progressGroup = rootView.findViewById<ViewGroup>(R.id.progress_group)
			// Each child of progress_group holds a RadiusHorizontalProgressLineView and a
			// progressTv label, and animateBarProgress later reads them by position as child 0 and
			// child 1.
			for (i in 0 until progressGroup.childCount) {
				val group = progressGroup.getChildAt(i)

				val progressView = group.findViewById<RadiusHorizontalProgressLineView>(R.id.progressLineView)

				progressView.setBarColor(Color.RED)

				group.findViewById<TextView>(R.id.progressTv).setTextColor(Color.RED)
			}

			// The ?. calls skip these images when the layout lacks them.
			rootView.findViewById<ImageView>(R.id.p40_track_bcg)?.setColorFilter(Color.RED)
			rootView.findViewById<ImageView>(R.id.p40_track_c1)?.setColorFilter(Color.RED)

			timeText = rootView.findViewById(R.id.timeTv)
			batteryRing = rootView.findViewById(R.id.batteryProgressView)
			batteryText = rootView.findViewById(R.id.batteryTv)
			storageText = rootView.findViewById(R.id.storageTv)
			storageBar = rootView.findViewById(R.id.storageProgressView)




			columnChart1 = ColumnChartHelper(context, rootView.findViewById(R.id.column1))
			columnChart2 = ColumnChartHelper(context, rootView.findViewById(R.id.column2))
			columnChart3 = ColumnChartHelper(context, rootView.findViewById(R.id.column3))

		}


		start()



		return rootView
	}

	override fun onBatteryStatusChanged(status: String) {
	}

	/**
	 * Shows the percent as text, e.g. 75 becomes "75%", and passes the same value to the ring.
	 */
	override fun onBatteryPercentChanged(percent: Int) {
		batteryText.text = "$percent%"
		batteryRing.setPercent(percent)
	}

	override fun refreshDate() {
	}

	override fun refreshMemory(percent: Int) {
		storageBar.setProgress(percent)
		storageText.text = "$percent%"
	}

	override fun refreshTime() {
		timeText.text = timeFormat.format(Date())
	}

	override fun onWiFiStatusChanged(enabled: Int) {
	}

	override fun onWiFiSignalChanged(signal: Int) {
	}

	override fun onBluetoothStatusChanged(enabledCode: Int) {
	}

	override fun onBluetoothSignalChanged(enabledCode: Int) {
	}


	/**
	 * Cleared by the first onResume, so only later resumes restart the bar loop there.
	 */
	private var firstResume = true

	/**
	 * With useScaling true each bar scales in before its loop starts; with false it is made fully
	 * visible and its loop starts at once. Each group's id is set to its index.
	 */
	private fun animateBars(useScaling: Boolean) {
		val progressGroup = rootView.findViewById<ViewGroup>(R.id.progress_group)

		for (i in 0 until progressGroup.childCount) {
			val group = progressGroup.getChildAt(i) as ViewGroup

			group.id = i
			if (useScaling) {
				animateScaleIn(group, i)
			} else {
				group.alpha = 1f
				animateBarProgress(group)
			}
		}
	}

	private fun animateScaleIn(group: ViewGroup, index: Int) {
		group.scaleX = 0f
		group.scaleY = 0f
		group.alpha = 1f

		// The delay grows 200 ms per index, so the third bar (index 2) starts at 400 ms, finishes
		// scaling at 1200 ms and then begins its random progress loop.
		group.animate()
			.scaleX(1f)
			.scaleY(1f)
			.setDuration(800)
			.setStartDelay(index * 200L)
			.setInterpolator(DecelerateInterpolator())
			.setListener(object : Animator.AnimatorListener {
				override fun onAnimationStart(animation: Animator) {
				}

				override fun onAnimationEnd(animation: Animator) {
					animateBarProgress(group)
				}

				override fun onAnimationCancel(animation: Animator) {
				}

				override fun onAnimationRepeat(animation: Animator) {
				}

			}).start()
	}

	// Moves the bar to a random value and repeats until the widget is paused.
	private fun animateBarProgress(group: ViewGroup) {
		val progressView = group.getChildAt(0) as RadiusHorizontalProgressLineView
		val progressTv = group.getChildAt(1) as TextView

		// nextInt(100) gives 0 to 99, so the target stays in that range.
		val progress = abs(Random().nextInt(100))

		// Animates from the bar's current value, e.g. 40 to 73 over 200 ms, so each step continues
		// where the last one ended.
		val valueAnimator = ValueAnimator.ofInt(progressView.getProgress(), progress)
			.setDuration(200)
		valueAnimator.addUpdateListener(ProgressUpdateListener(progressView, progressTv))
		valueAnimator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationStart(animation: Animator) {
			}

			override fun onAnimationEnd(animation: Animator) {
				// hasPaused is checked only when a step ends, so a running step finishes before
				// the loop stops; onResume starts the loop again.
				if (!hasPaused)
					animateBarProgress(group)
			}

			override fun onAnimationCancel(animation: Animator) {
			}

			override fun onAnimationRepeat(animation: Animator) {
			}

		})
		valueAnimator.start()
	}


	/**
	 * then runs first, before any entrance animation is scheduled.
	 */
	override fun enter(then: () -> Unit, animate: Boolean) {
		then()
		val ringGroup = rootView.findViewById<ViewGroup>(R.id.ringGroup)
		for (i in 0 until ringGroup.childCount) {
			val child = ringGroup.getChildAt(i) as RingProgressView
			// Rings start 200 ms apart, ring i at i*200 ms.
			child.animateIn(i * 200)
		}



		// Handler() binds to the calling thread's looper, so the delayed chart entries run on that
		// thread.
		val handler = Handler()

		// The charts enter at 0, 200 and 500 ms.
		columnChart1.enter()
		handler.postDelayed({
			columnChart2.enter()
		}, 200)
		handler.postDelayed({
			columnChart3.enter()
		}, 500)

		// Fades from 0 to 1 over 1000 ms and back again, one full pulse every 2 seconds, without
		// end.
		val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
		alphaAnimation.duration = 1000
		alphaAnimation.repeatCount = Animation.INFINITE
		alphaAnimation.repeatMode = Animation.REVERSE
		alphaAnimation.interpolator = LinearInterpolator()
		rootView.findViewById<ImageView>(R.id.p40_track_center).startAnimation(alphaAnimation)

		// The pivot is the image centre, and -360 degrees turns it counterclockwise once every 6
		// seconds.
		val rotateAnimation = RotateAnimation(
			0.0f, -360.0f,
			Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f
		)

		rotateAnimation.duration = 6000
		rotateAnimation.interpolator = LinearInterpolator()
		rotateAnimation.repeatCount = Animation.INFINITE
		rotateAnimation.repeatMode = Animation.RESTART
		rootView.findViewById<ImageView>(R.id.p40_track_c1).startAnimation(rotateAnimation)

		animateBars(true)
	}

	/**
	 * Only the matrix effect takes the passed color. batteryText, batteryRing, storageText and
	 * storageBar are lateinit and assigned in getView, so this relies on getView having run.
	 */
	override fun setTextColor(color: Int) {
		if (this::rootView.isInitialized) {
			rootView.findViewById<MatrixEffect>(R.id.matrix)?.setColor(color)
		}

		// The rest of the widget keeps a fixed translucent red theme.
		val themeColor = ColorUtils.setAlphaComponent(Color.RED, (255*.8).toInt())
		batteryText.setTextColor(themeColor)

		batteryRing.setThemeColor(themeColor)
		storageText.setTextColor(themeColor)
		storageBar.setColor(themeColor)

		if (this::rootView.isInitialized) {
			// MULTIPLY tints the images with the red while keeping their own dark areas.
			rootView.findViewById<ImageView>(R.id.painting_battery_left)
				?.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY)
			rootView.findViewById<ImageView>(R.id.painting_battery_right)
				?.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY)
			rootView.findViewById<ImageView>(R.id.painting_battery_bottom)
				?.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY)

			rootView.findViewById<TextView>(R.id.batteryTextTv)?.setTextColor(themeColor)
			rootView.findViewById<TextView>(R.id.storageTextTv)?.setTextColor(themeColor)


			rootView.findViewById<ViewGroup>(R.id.ringGroup)?.apply {
				for (i in 0 until childCount) {
					(getChildAt(i) as RingProgressView).setThemeColor(themeColor)
				}
			}
		}
	}


	/**
	 * Pushes each animated integer to the bar and its label, e.g. 57 sets progress 57 and text
	 * "57". The cast to Int holds because the animator is built with ofInt.
	 */
	class ProgressUpdateListener(
		private val progressView: RadiusHorizontalProgressLineView, private val label: TextView,
	) : ValueAnimator.AnimatorUpdateListener {
		override fun onAnimationUpdate(va: ValueAnimator) {
			val progress = va.animatedValue as Int
			progressView.setProgress(progress)
			label.text = "$progress"
		}
	}

}
