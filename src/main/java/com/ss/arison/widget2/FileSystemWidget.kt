/*
 * Browses external storage in a seven-column grid, as a plugin widget that can also launch files
 * and register them as aliases. checkStoragePermission, or a tap on the permission label, leads to
 * loadExternalStorage, which stores the storage root in currentDir and calls loadDirectory.
 * loadDirectory lists the folder on the calling thread, sorts the entries on a single background
 * executor and posts the result back through the Handler, where the adapter is refilled. Tapping a
 * directory calls loadDirectory again with that directory's parent as the back target. The adapter
 * draws labels and icons from the shared textColor, typeface and iconStyle fields.
 */
package com.ss.arison.widget2

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ArisFile
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.util.IntentUtil
import com.ss.aris.open.util.Logger
import com.ss.arison.R
import com.ss.common.WrapImageLoader

import indi.shinado.piping.pipes.core.PipeManager

import java.io.File
import java.util.TreeSet
import java.util.concurrent.Executors

class FileSystemWidget(iconStyle: Int = 0) : PluginWidget() {

    // Selects the folder/file icon set; changing it redraws the list
    var iconStyle: Int = iconStyle
        set(value) {
            // The constructor's initial value goes straight into the backing field, so this setter
            // and its adapter call only run on later assignments.
            field = value
            adapter.notifyDataSetChanged()
        }

    override fun enter(then: () -> Unit, animated: Boolean) {
        then()
    }

    override fun getView(root: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_widget_file_system, root, false)
        permissionTv = view.findViewById(R.id.tap_4_permission)
        progressBar = view.findViewById(R.id.progressBar)

        // This requires the console to be a DeviceConsole; any other console type throws
        // ClassCastException here.
        permissionTv.typeface = (console as DeviceConsole).typeface

        // A tap on the label always asks for permission, while checkStoragePermission asks only
        // when request is true; if access is denied, the label stays visible.
        permissionTv.setOnClickListener {
            console.requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionCallback {
                override fun onPermissionResult(granted: Boolean, fromUser: Boolean) {
                    if (granted){
                        loadExternalStorage()
                    }
                }
            })
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.filesystem_recyclerView)
        setupRecyclerView(recyclerView)

        return view
    }

    /**
     * Loads storage at once if read access is already granted. Otherwise it shows the permission
     * label and prompts the user only when request is true. getView must have run first, because
     * permissionTv is lateinit.
     */
    fun checkStoragePermission(request: Boolean){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadExternalStorage()
        } else {
            permissionTv.visibility = View.VISIBLE
            if (request){
                console.requestPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), object : PermissionCallback {
                    override fun onPermissionResult(granted: Boolean, fromUser: Boolean) {
                        if (granted){
                            loadExternalStorage()
                        }
                    }
                })
            }
        }
    }

    fun loadExternalStorage() {
        permissionTv.visibility = View.GONE

        // currentDir must hold the root before loading, because loadDirectory compares against it
        // to decide whether to add a back entry.
        val dir = Environment.getExternalStorageDirectory()
        currentDir = dir

        if (dir != null) {
            loadDirectory(dir)
        }
    }

    private var typeface: Typeface? = null

    private var textColor = Color.WHITE

    /**
     * The new colour only applies when a row is bound, so every visible row is rebound.
     */
    override fun setTextColor(color: Int) {
        textColor = color

        adapter.notifyDataSetChanged()
    }

    override fun setTypeface(typeface: Typeface) {
        this.typeface = typeface

        adapter.notifyDataSetChanged()
    }

    private lateinit var permissionTv: TextView
    private lateinit var progressBar: View

    /**
     * With one worker thread, sorts run in the order they were submitted, so results from quick
     * successive folder taps are posted in that same order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Handler() binds to the looper of the thread that builds the widget, so the widget must be
     * created on a thread with a Looper, normally the main one, where the adapter updates then
     * run.
     */
    private val handler = Handler()

    private var currentDir: File? = null
    /**
     * previous is the folder the back entry should open, and it is null for the root. listFiles
     * returns null for unreadable paths or non-directories; in that case only a log line is
     * written and the current list stays.
     */
    private fun loadDirectory(dir: File, previous: File? = null) {
        val files = dir.listFiles()
        // The plugin's path display is updated even when the listing then fails.
        plugin?.let { it.updatePath(dir.absolutePath) }
        if (files != null) {
            logMessage("size: ${files.size}")
            // The grid is emptied and the spinner shown before the background sort starts, so old
            // rows are not shown while the new list loads.
            adapter.clear()

            progressBar.visibility = View.VISIBLE
            executor.execute {
                // TreeSet orders entries by ArisFile's own comparison and drops entries that
                // compare as equal, so the sort order and deduplication both come from ArisFile.
                val sortedFiles = TreeSet<ArisFile>()
                sortedFiles.addAll(files.map { ArisFile(it, it.name) }.asIterable())
                val entries = sortedFiles.toMutableList()
                // Entry leading back to the parent folder, except at the storage root
                if (previous != null) {
                    // Example: with currentDir at root R, tapping R/Pictures loads it with
                    // previous = R, so a "/.." entry for R is inserted first. Tapping that entry
                    // reloads R with previous set to R's parent, but dir equals currentDir, so no
                    // back entry appears.
                    if (dir != currentDir) {
                        entries.add(0, ArisFile(previous, "/.."))
                    }
                }
                // The new list is set and the spinner hidden on the handler's thread.
                handler.post {
                    adapter.setNewData(entries)
                    progressBar.visibility = View.GONE
                }
            }
        } else {
            logMessage("files = null; isDirectory=${dir.isDirectory}")
        }
    }

    /**
     * These names have no backing File, so tapping them does nothing and a long press opens no
     * menu.
     */
    fun loadDefaultFolders() {
        adapter.setNewData(
            listOf(
                ArisFile(null, "Pictures"),
                ArisFile(null, "Android"),
                ArisFile(null, "Movies"),
                ArisFile(null, ".UTSystemConfig"),
                ArisFile(null, ".DATAStorage"),
                ArisFile(null, ""),
                ArisFile(null, "Music"),
                ArisFile(null, "Podcast"),
                ArisFile(null, "Alarms"),
                ArisFile(null, "Notifications"),
                ArisFile(null, "classified"),
                ArisFile(null, ""),
                ArisFile(null, "Download"),
                ArisFile(null, "DCIM"),
                ArisFile(null, ".strPermission")
            )
        )
    }

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = GridLayoutManager(context, 7)
        recyclerView.adapter = adapter

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only rows backed by a real File get the menu.
                val file = this@FileSystemWidget.adapter.getItem(position)
                if (file?.file != null) {
                    createItemMenu(position, view)
                }
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val file = this@FileSystemWidget.adapter.getItem(position)?.file
                if (file != null) {
                    // Directories, including the "/.." entry whose File is the parent, reload the
                    // grid in place with their own parent as the back target. Any other file goes
                    // to the console together with the whole current list and its position.
                    if (file.isDirectory) {
                        loadDirectory(file, file.parentFile)
                    } else {
                        (console as AdvanceConsole).execute(this@FileSystemWidget.adapter.data, position)
                    }
                }
            }
        })
    }

    /**
     * The row is read again when an option is chosen, so it must still hold a File at that point
     * or the !! throws.
     */
    private fun createItemMenu(position: Int, view: View): PopupMenu {
        val popupMenu = PopupMenu(context, view)
        popupMenu.menuInflater.inflate(R.menu.menu_file, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val file = adapter.getItem(position)?.file!!

                when (item.itemId) {
                    R.id.add -> {
                        // Copies a default pipe, names it "/" plus the file name and points it at
                        // the absolute path before registering it as an alias; a file named
                        // notes.txt becomes "/notes.txt".
                        val manager = console.pipeManager as PipeManager
                        val pipe = manager.getDefaultPipeById(78)
                        pipe.setDisplayName("/" + file.name)
                        pipe.executable = file.absolutePath
                        manager.addAlias(pipe)
                    }

                    R.id.open_new_window -> {
                        // Only directories open in a separate folder view; choosing this option on
                        // a file does nothing.
                        if (file.isDirectory) {
                            (console as AdvanceConsole).displayFolder(file)
                        }
                    }
                }
                // Returning false reports the menu click as not consumed by this listener.
                return false
            }

        })

        popupMenu.show()
        return popupMenu
    }

    /**
     * Binds each row from the shared textColor, typeface and iconStyle, which is why their setters
     * rebind the list.
     */
    private val adapter = object : BaseQuickAdapter<ArisFile, BaseViewHolder>(R.layout.item_file_system_file) {
        override fun convert(helper: BaseViewHolder, item: ArisFile) {
            helper.setText(R.id.file_label, item.label)
            helper.setTextColor(R.id.file_label, textColor)
            helper.setTypeface(R.id.file_label, typeface)

            val iconIv = helper.getView<ImageView>(R.id.file_icon)

            val type = IntentUtil.getMIMEType(item.file?.name)

            if (type.startsWith("image")) {
                WrapImageLoader.getInstance().displayImage("file://" + item.file!!.path, iconIv)
                iconIv.clearColorFilter()
            } else {
                // A row with an empty label gets the back-arrow icon instead of a file or folder
                // icon.
                if (item.label == "")
                    iconIv.setImageResource(R.drawable.ic_website_back_white)
                else {
                    val isFolder: Boolean = item.file?.isDirectory ?: false
                    // Styles 1 to 3 pick their matching folder and file drawables; any other
                    // value, including the default 0, uses the white set.
                    val res = when (this@FileSystemWidget.iconStyle){
                        1 -> {
                            if (isFolder) R.drawable.ic_folder_1
                            else R.drawable.ic_file_1
                        }

                        2 -> {
                            if (isFolder) R.drawable.ic_folder_2
                            else R.drawable.ic_file_2
                        }

                        3 -> {
                            if (isFolder) R.drawable.ic_folder_3
                            else R.drawable.ic_file_3
                        }

                        else -> {
                            if (isFolder) R.drawable.ic_folder_white
                            else R.drawable.ic_file_white
                        }
                    }
                    try {
                        iconIv.setImageResource(res)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Icons that are not images are tinted with the text colour so they match the
                // labels.
                iconIv.setColorFilter(textColor)
            }
        }
    }


    private fun logMessage(message: String) {
        Logger.d("FileSystem", message)
    }
}
