/*
 * Builds a terminal-style monitor panel once and then keeps updating it. On its first call getView
 * inflates the layout, fills the fixed bar rows and a table of made-up process rows from
 * IndexPicker.random values, applies the console's typeface, and registers updateRows as an
 * interval task. Later calls return the cached view. Each interval run advances a shared counter
 * that decides when row highlights, the time line and the date line are redrawn, while the memory
 * column changes on every run. The WiFi, memory and battery callbacks redraw their bar rows
 * through makeBar, highlightLabel and dimText, and change nothing until the view exists.
 */
package com.ss.arison.widget

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView

import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.common.util.IndexPicker

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Terminal-style system monitor that shows a table of simulated processes with randomized values.
 */
class SystemMonitorWidget : AbsArisWidget() {

    /**
     * Inflated once in getView and then reused. Every refresh path null-checks it or the views
     * found from it, so callbacks that arrive before getView change nothing.
     */
    private var rootView: View? = null

    private var timeView: TextView? = null

    private var dateView: TextView? = null

    private var taskView: TextView? = null

    private var terminalTable: TableLayout? = null

    /**
     * Counts updateRows calls. Its remainders mod 3, 5 and 300 schedule the different refreshes.
     */
    private var tick = 0

    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)

    private val dateFormat = SimpleDateFormat("EEE MMM dd zzz yyyy", Locale.ENGLISH)

    override fun setTextColor(color: Int) {

    }

    override fun enter(then: () -> Unit, animated: Boolean) {

    }

    override fun getView(parent: ViewGroup): View {
        // Only the first call builds the view and registers the interval task, so repeated getView
        // calls neither add duplicate rows nor stack extra tasks.
        if (rootView == null) {
                rootView = LayoutInflater.from(context).inflate(R.layout.layout_widget_terminal, parent, false)

                taskView = rootView!!.findViewById(R.id.system_message1)
                timeView = rootView!!.findViewById(R.id.system_message3)
                dateView = rootView!!.findViewById(R.id.system_message4)

                // Rows 1 and 2 get a value drawn once here that is never redrawn. The run block
                // scopes memory so the next block can reuse the name.
                run {
                    val memory = IndexPicker.random(50, 20)

                    rootView?.findViewById<TextView>(R.id.line1_title)?.let {
                        // The label is padded to seven characters, so highlightLabel colors
                        // exactly the label and leaves the bracket and the bar alone.
                        val spannable = TextUtils.concat("1      [", makeBar(memory.toLong()))
                        it.text = highlightLabel(spannable)
                    }
                    rootView?.findViewById<TextView>(R.id.line1_value)?.let {
                        it.text = TextUtils.concat(dimText("$memory%"), "]")
                    }
                }

                run {
                    val memory = IndexPicker.random(50, 20)

                    rootView?.findViewById<TextView>(R.id.line2_title)?.let {
                        val spannable = TextUtils.concat("2      [", makeBar(memory.toLong()))
                        it.text = highlightLabel(spannable)
                    }
                    rootView?.findViewById<TextView>(R.id.line2_value)?.let {
                        it.text = TextUtils.concat(dimText("$memory%"), "]")
                    }
                }

                run {
                    // The result is shown as a percent, and a result of 0 makes makeBar print NA.
                    val memory = getAvailableExternalMemory()

                    rootView?.findViewById<TextView>(R.id.storage_title)?.let {
                        val spannable = TextUtils.concat("STORAGE[", makeBar(memory.toLong()))
                        it.text = highlightLabel(spannable)
                    }
                    rootView?.findViewById<TextView>(R.id.storage_value)?.let {
                        it.text = TextUtils.concat(dimText("$memory%"), "]")
                    }
                }

                terminalTable = rootView!!.findViewById(R.id.terminal_table)

                // Arguments are pid, name, status, memory text, cpu, network, disk and operation.
                // addRow writes disk into text_row4 and memory into text_row5, which is the column
                // that updateRows later rewrites.
                addRow("3102", "com.android.system", "R (running)", "${IndexPicker.random(1000000, 300000)} kB", IndexPicker.random(10, 10), IndexPicker.random(5, 1), IndexPicker.random(3000, 500), "usr/lib/android/system")
                addRow("2801", "com.android.phone", "I (idle)", "${IndexPicker.random(500000, 100000)} kB", IndexPicker.random(5, 4), IndexPicker.random(3, 1), IndexPicker.random(3000, 500), "usr/lib/android/phone")
                addRow("3011", "and.system.wifi", "I (idle)", "${IndexPicker.random(1000000, 50000)} kB", IndexPicker.random(2, 1), 1, IndexPicker.random(3000, 500), "usr/lib/android/network")
                addRow("3801", "com.aris.monitor", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(5, 5), IndexPicker.random(3, 1), IndexPicker.random(3500, 500), "amnt")
                addRow("1903", "com.aris.battery", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(3, 0), IndexPicker.random(3, 0), IndexPicker.random(3500, 500), "batr")
                addRow("2340", "sys.user.cache", "I (idle)", "${IndexPicker.random(1000000, 150000)} kB", 0, 0, IndexPicker.random(3500, 500), "usr/lib/application/com/aris")
                addRow("1034", "com.aris.intit", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(3, 0), IndexPicker.random(3, 0), IndexPicker.random(3500, 500), "usr/lib/application/com/aris")
                addRow("2089", "com.aris.data", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(3, 0), IndexPicker.random(3, 0), IndexPicker.random(3500, 500), "usr/lib/application/com/aris")
                addRow("2301", "com.aris.usr", "I (dile)", "${IndexPicker.random(1000000, 150000)} kB", 0, IndexPicker.random(3, 1), IndexPicker.random(3500, 500), "usr/lib/application/com/aris")
                addRow("1291", "com.android.bluetooth", "R (running)", "${IndexPicker.random(1000000, 300000)} kB", IndexPicker.random(3, 1), IndexPicker.random(5, 1), IndexPicker.random(3000, 500), "usr/lib/android/system")
                addRow("1920", "com.android.camera", "I (idle)", "${IndexPicker.random(500000, 100000)} kB", IndexPicker.random(3, 1), IndexPicker.random(3, 1), IndexPicker.random(3000, 500), "usr/lib/android/camera")
                addRow("1203", "and.system.bluetooth", "I (idle)", "${IndexPicker.random(1000000, 50000)} kB", IndexPicker.random(2, 1), 1, IndexPicker.random(3000, 500), "usr/lib/android/network")

                addRow("2019", "com.aris.taskmanager", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(3, 1), IndexPicker.random(3, 1), IndexPicker.random(3500, 500), "tmgr")
                addRow("2001", "com.aris.pluginmgr", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(3, 0), IndexPicker.random(3, 0), IndexPicker.random(3500, 500), "pmgr")
                addRow("2140", "com.aris.consoles", "I (idle)", "${IndexPicker.random(1000000, 150000)} kB", 0, 0, IndexPicker.random(3500, 500), "conl")
                addRow("1312", "com.aris.bootstrap", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(1, 0), IndexPicker.random(1, 0), IndexPicker.random(3500, 500), "boot")
                addRow("2189", "com.aris.data", "R (running)", "${IndexPicker.random(1000000, 150000)} kB", IndexPicker.random(3, 0), IndexPicker.random(3, 0), IndexPicker.random(3500, 500), "usr/lib/application/com/aris")
                addRow("2101", "com.aris.usr", "I (dile)", "${IndexPicker.random(1000000, 150000)} kB", 0, IndexPicker.random(3, 1), IndexPicker.random(3500, 500), "usr/lib/application/com/aris")

                // Runs after every addRow call so the typeface also reaches the table rows. The
                // console is cast to DeviceConsole to read its typeface.
                console.let {
                    val typeface = (it as DeviceConsole).typeface
                    setTypeface(typeface)
                }

            // Registered with 200 as its interval. Each run calls updateRows, which advances tick.
            registerIntervalTask(Runnable {
                updateRows()
            }, 200)
        }

        return rootView!!
    }

    private fun addRow(pid: String, name: String, status: String, mem: String, cpu: Int, network: Int, disk: Int, operation: String) {
        // Inflating against the table gives the row its layout params, and false leaves attaching
        // to the addView at the end.
        val rowView = LayoutInflater.from(context).inflate(R.layout.layout_widget_terminal_row, terminalTable, false)

        // A row starts highlighted only when IndexPicker.random(6, 0) is a multiple of 6.
        // updateRows may later clear or reset that background.
        if (IndexPicker.random(6, 0) % 6 == 0) {
            rowView.setBackgroundColor(Color.GREEN)
        }

        rowView.findViewById<TextView>(R.id.text_row1).text = pid
        rowView.findViewById<TextView>(R.id.text_row2).text = name
        rowView.findViewById<TextView>(R.id.text_row3).text = status
        // Statuses beginning with R get the first color and all others get the second.
        rowView.findViewById<TextView>(R.id.text_row3).setTextColor(Color.parseColor(if (status.startsWith("R")) "#215CF3" else "#FFFFFF"))
        rowView.findViewById<TextView>(R.id.text_row4).text = disk.toString()
        rowView.findViewById<TextView>(R.id.text_row5).text = mem
        rowView.findViewById<TextView>(R.id.text_row6).text = "$cpu%"
        rowView.findViewById<TextView>(R.id.text_row7).text = "$network%"
        rowView.findViewById<TextView>(R.id.text_row8).text = operation

        terminalTable?.addView(rowView)
    }

    // One "|" per 5 units: first 5 red, next 5 yellow, the rest green.
    private fun makeBar(value: Long): CharSequence {
        if (value == 0L) {
            return "NA"
        }

        // The bar length is the value divided by 5 and truncated. For example, 37 gives 7.4, so
        // the size is 7, indices 0 to 4 are red and 5 to 6 are yellow. A value of 60 gives 12,
        // which adds green at indices 10 and 11.
        val rate = value / 5f

        var size = rate.toInt()

        // Values 1 to 4 truncate to 0, so one bar is forced to show that the value is nonzero.
        if (size == 0) {
            size = 1
        }

        var bar = ""
        for (i in 0 until size) {
            bar += "|"
        }

        val spannable = SpannableString(bar)

        // Each early return keeps span ends within the bar, because setSpan with an end past the
        // string length throws.
        if (size < 5) {
            spannable.setSpan(ForegroundColorSpan(Color.RED), 0, size, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        spannable.setSpan(ForegroundColorSpan(Color.RED), 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (size < 10) {
            spannable.setSpan(ForegroundColorSpan(Color.YELLOW), 5, size, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }

        spannable.setSpan(ForegroundColorSpan(Color.YELLOW), 5, 10, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(Color.GREEN), 10, size, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    private fun highlightLabel(sequence: CharSequence): CharSequence {
        // SpannableString copies the spans of a Spanned input, so the bar colors from makeBar
        // survive. Indices 0 to 7 cover the seven-character label, such as STORAGE or 1 followed
        // by six spaces.
        val spannable = SpannableString(sequence)
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#7BFBFD")), 0, 7, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun dimText(sequence: CharSequence): CharSequence {
        val spannable = SpannableString(sequence)
        // Only the percent text is greyed, because callers append the closing bracket outside this
        // span.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), 0, sequence.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    // Runs every interval tick; row 0 of the table is the header and is skipped.
    private fun updateRows() {
        terminalTable?.let {
            var i = 0

            // Since tick starts at 0, the first pass does all three. After that, ticks 3, 6 and so
            // on redraw highlights, 5, 10 and so on redraw the time line, and 300, 600 and so on
            // redraw the date line.
            val refreshCpu = tick % 3 == 0
            val timeDue = tick % 5 == 0
            val dateDue = tick % 300 == 0

            if (timeDue) {
                refreshTime()
            }
            if (dateDue) {
                refreshDate()
            }
            // Incremented after the checks, so every decision in this pass uses the value from
            // before the increment.
            tick++

            for (index in 1 until it.childCount) {
                val itemView = it.getChildAt(index)

                if (refreshCpu) {
                    if (IndexPicker.random(6, 0) % 6 == 0) {
                        // i counts rows turned green in this pass, so at most two rows become
                        // green and any further picked rows are cleared.
                        itemView.setBackgroundColor(if (i++ < 2) Color.GREEN else Color.TRANSPARENT)
                    } else {
                        itemView.setBackgroundColor(Color.TRANSPARENT)
                    }
                }

                // The memory column changes on every run, whether or not refreshCpu is set. Inside
                // this let, it refers to the TextView, not the table.
                itemView.findViewById<TextView>(R.id.text_row5)?.let {
                    it.text = "${IndexPicker.random(50000, 100000)} kB"
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun refreshTime() {
        // The task line gets new random counts here, so it changes at the same rate as the clock
        // line.
        taskView?.let {
            it.text = "Task: ${IndexPicker.random(15, 130)}, thr: ${IndexPicker.random(3, 6)} running"
        }

        timeView?.let {
            it.text = "Current time: ${timeFormat.format(Date())}"
        }
    }

    override fun refreshDate() {
        dateView?.let {
            it.text = dateFormat.format(Date())
        }
    }

    /**
     * Before getView has run, rootView is null and nothing happens. A percent of 0 shows NA
     * instead of a bar.
     */
    override fun onWiFiSignalChanged(percent: Int) {
        rootView?.findViewById<TextView>(R.id.wifi_title)?.let {
            val spannable = TextUtils.concat("WIFI   [", makeBar(percent.toLong()))
            it.text = highlightLabel(spannable)
        }
        rootView?.findViewById<TextView>(R.id.wifi_value)?.let {
            it.text = TextUtils.concat(dimText("$percent%"), "]")
        }
    }

    override fun refreshMemory(percent: Int) {
        rootView?.findViewById<TextView>(R.id.memory_title)?.let {
            // The label is padded to seven characters like the other rows, so highlightLabel
            // colors only the word MEMORY.
            val spannable = TextUtils.concat("MEMORY [", makeBar(percent.toLong()))
            it.text = highlightLabel(spannable)
        }
        rootView?.findViewById<TextView>(R.id.memory_value)?.let {
            it.text = TextUtils.concat(dimText("$percent%"), "]")
        }
    }

    override fun onBatteryPercentChanged(percent: Int) {
        rootView?.findViewById<TextView>(R.id.battery_title)?.let {
            // BATTERY fills all seven highlighted characters by itself, so the bracket follows it
            // directly.
            val spannable = TextUtils.concat("BATTERY[", makeBar(percent.toLong()))
            it.text = highlightLabel(spannable)
        }
        rootView?.findViewById<TextView>(R.id.battery_value)?.let {
            it.text = TextUtils.concat(dimText("$percent%"), "]")
        }
    }

    /**
     * Called from getView after the rows are added. With no rootView yet, it does nothing.
     */
    fun setTypeface(typeface: Typeface) {
        rootView?.let {
            applyTypeface(it, typeface)
        }
    }

    /**
     * Walks the view tree depth first. ViewGroup is checked first, any TextView subclass gets the
     * typeface, and other leaf views are left unchanged.
     */
    private fun applyTypeface(view: View, typeface: Typeface) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyTypeface(view.getChildAt(i), typeface)
            }
        } else if (view is TextView) {
            view.typeface = typeface
        }
    }
}
