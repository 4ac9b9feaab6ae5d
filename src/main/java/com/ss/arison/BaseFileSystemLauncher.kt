/*
 * Browses the device's files inside floating overlay windows on top of the launcher. displayFolder
 * asks for read-storage permission, then builds a four-column grid backed by FileAdapter, loads
 * the folder into it and wraps it in an overlay. loadFolder sorts each listing on one background
 * thread and posts the result back through handler. Clicks go through openFile, which enters
 * folders in the same grid, opens a media previewer with next/prev buttons, shows text in a
 * window, or passes other files to other apps by intent. Four maps keyed by each window's content
 * view track what every window shows, and close callbacks clear them.
 */
package com.ss.arison

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ArisFile
import com.ss.aris.open.console.impl.Overlay
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.util.FileUtil
import com.ss.aris.open.util.IntentUtil
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import indi.shinado.piping.utils.DisplayUtil
import java.io.File
import java.util.TreeSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Adds file browsing to BaseOverlayLauncher by overriding displayFolder and execute and by keeping
 * the open file windows up to date on resume and on theme changes.
 */
abstract class BaseFileSystemLauncher : BaseOverlayLauncher() {

    /**
     * One entry per open window, keyed by its content view, which is a file grid or a preview
     * view. createFileOverlay uses its size to stagger new windows, and onResume and
     * setupThemeColor walk its keys.
     */
    private val overlays = HashMap<View, Overlay>()
    /**
     * Folder each grid was first opened on. loadFolder compares against it so that no "/.." entry
     * is shown at that level.
     */
    private val folders = HashMap<View, File>()
    /**
     * Folder each grid currently shows, updated by every loadFolder call and used by onResume to
     * reload it.
     */
    private val shownFolders = HashMap<View, File>()

    /**
     * A single thread runs the listings one at a time in the order they were submitted, so the
     * list posted last for a grid is the one that stays on screen.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val handler = Handler()

    /**
     * File each preview view currently shows. The share button reads it when clicked, so it
     * follows next/prev navigation.
     */
    private val currentFiles = HashMap<View, File?>()

    private class FileAdapter: BaseQuickAdapter<ArisFile, BaseViewHolder>(R.layout.item_file_system_file) {

        // Used for the label text and as the tint of folder and file icons, and is white until
        // setThemeColor is called.
        private var themeColor: Int = Color.WHITE

        override fun convert(helper: BaseViewHolder, item: ArisFile) {
            helper.setText(R.id.file_label, item.label)
            helper.setTextColor(R.id.file_label, themeColor)

            val icon = helper.getView<ImageView>(R.id.file_icon)

            val type = IntentUtil.getMIMEType(item.file?.name)
            if(type.startsWith("image")){
                WrapImageLoader.getInstance().displayImage("file://${item.file!!.path}", icon)
                // Rows are recycled, so a tint set earlier for a folder or file icon would
                // otherwise stay on the thumbnail.
                icon.clearColorFilter()
            } else {
                // The back entry is recognised by its label; its file is the parent folder set in
                // loadFolder.
                if(item.label == "/.."){
                    icon.setImageResource(R.drawable.ic_website_back_white)
                } else {
                    try {
                        icon.setImageResource(if(item.file?.isDirectory == true) R.drawable.ic_folder_white else R.drawable.ic_file_white)
                        icon.setColorFilter(themeColor)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }

        fun setThemeColor(themeColor: Int) {
            this.themeColor = themeColor
        }
    }

    /**
     * If listFiles returns null, for example because the path is not a readable directory, nothing
     * changes and the grid keeps its old content. Otherwise the grid is cleared and shownFolders
     * is updated at once on the calling thread, and the sorting runs on the executor.
     */
    private fun loadFolder(folder: File, parent: File?, view: RecyclerView){
        var files = folder.listFiles()
        if(files != null) {
            val adapter = view.adapter as FileAdapter
            adapter.clear()
            shownFolders[view] = folder
            executor.execute(object : Runnable {
                override fun run() {
                    // TreeSet orders the entries by ArisFile's natural ordering, and entries that
                    // compare equal collapse into one.
                    val aris = TreeSet<ArisFile>()
                    aris.addAll(files.map { ArisFile(it, it.name) })

                    val list = aris.toMutableList()

                    // entry to go back up, except in the folder the window was opened with
                    if(parent != null && folder != folders[view]){
                        // Example: a grid opened on /sdcard enters /sdcard/DCIM, and openFile
                        // passes /sdcard as parent; DCIM differs from folders[view], so "/.."
                        // pointing to /sdcard goes in at index 0. Back in /sdcard no entry is
                        // added.
                        list.add(0, ArisFile(parent, "/.."))
                    }

                    // The adapter is only touched on the handler's thread, never on the executor.
                    handler.post(object : Runnable {
                        override fun run() {
                            val adapter = view.adapter as FileAdapter
                            adapter.setNewData(list)
                        }
                    })
                }
            })
        }
    }

    /**
     * Close callback for preview windows, which drops the view from both maps that hold it.
     */
    private inner class DefaultViewCallback(private val view: View): AdvanceConsole.ViewEventCallback {
        override fun onViewClosed(): Boolean {
            overlays.remove(view)
            currentFiles.remove(view)
            return true
        }

        override fun onFocusChange(hasFocus: Boolean) {
        }

    }

    /**
     * If old is null, a new view and overlay window are created. Otherwise the existing view is
     * reused in place, which is how next/prev work.
     */
    private fun showImagePreview(pics: List<ArisFile>, pos: Int, old: View?){
        var view = old ?: LayoutInflater.from(that).inflate(R.layout.windwo_image_viewer, null)

        val aris = pics[pos]
        currentFiles[view] = aris.file

        val type = IntentUtil.getMIMEType(aris.file?.name)

        val video = view.findViewById<VideoView>(R.id.display_video)
        val image = view.findViewById<ImageView>(R.id.display_image)

        // Stops any video still playing before the view switches to the new item.
        video.pause()
        video.stopPlayback()

        if(type.startsWith("video")){
            image.visibility = View.GONE
            video.visibility = View.VISIBLE
            video.setVideoPath(aris.file?.absolutePath)
            // Playback starts only once the media has been prepared.
            video.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    log("video prepared")
                    video.start()
                }

            })
        } else {
            image.visibility = View.VISIBLE
            video.visibility = View.GONE
            WrapImageLoader.getInstance().displayImage("file://${aris.file?.absolutePath}", image)
        }

        // The listeners are set again on every call and capture the new pos. Example: pics [a.jpg,
        // b.txt, c.mp4] at pos 0, so next skips b.txt and shows index 2; next again returns -1 and
        // nothing happens.
        view.findViewById<View>(R.id.btn_next).setOnClickListener { findAdjacentMedia(pics, pos, 1).let {
            if(it >= 0){
                showImagePreview(pics, it, view)
            }
        } }
        view.findViewById<View>(R.id.btn_prev).setOnClickListener { findAdjacentMedia(pics, pos, -1).let {
            if(it >= 0){
                showImagePreview(pics, it, view)
            }
        } }

        // On first open the buttons fade out after 1200 ms over 300 ms and stay invisible because
        // of fillAfter. The animation only changes drawing, so they still take clicks.
        if(old == null) {
            val immerse = AlphaAnimation(1f, 0f)
            immerse.startOffset = 1200
            immerse.duration = 300
            immerse.fillAfter = true

            view.findViewById<View>(R.id.btn_next).startAnimation(immerse)
            view.findViewById<View>(R.id.btn_prev).startAnimation(immerse)
        }

        if(old == null){
            // The window is 260×260 dp.
            var overlay = createFileOverlay(view, null, 260, 260, DefaultViewCallback(view))
            overlay.addButton(R.drawable.ic_share_button) {
                val currentFile = currentFiles[view]
                val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The authority must match a FileProvider declared by the app. FileProvider
                // rejects files outside its configured paths.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(that, "${that.packageName}.provider", currentFile!! ))
                shareIntent.type = IntentUtil.getMIMEType(currentFile.name)
                that.startActivity(shareIntent)
            }
            overlays[view] = overlay
        }
    }

    /**
     * Long-press menu for one file. "add" takes a default pipe by a fixed id, renames it to "/"
     * plus the file name, points its executable at the absolute path and registers it as an alias.
     * "open_new_window" opens a directory in its own window and ignores plain files.
     */
    private fun showFileMenu(file: File, from: View): PopupMenu {
        val popup = PopupMenu(that, from)
        popup.menuInflater.inflate(R.menu.menu_file, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when(item.itemId){
                    R.id.add -> {
                        val pipe = pipeManager.getDefaultPipeById(78)
                        pipe.displayName = "/${file.name}"
                        pipe.executable = file.absolutePath
                        pipeManager.addAlias(pipe)
                    }

                    R.id.open_new_window -> {
                        if(file.isDirectory){
                            displayFolder(file)
                        }
                    }
                }
                // Every item click is reported as not handled.
                return false
            }
        })
        popup.show()
        return popup
    }

    /**
     * Positive width and height are dp and are converted to pixels; zero or negative values pass
     * through unchanged. Example at density 3: offset is 90 px, and with two windows open refX =
     * 270 and refY = container top / 2 + 180.
     */
    private fun createFileOverlay(view: View, pipe: Pipe?, width: Int, height: Int, callback: AdvanceConsole.ViewEventCallback): Overlay {
        val offset = DisplayUtil.dip2px(that, 30f).toInt()
        val argWidth = if(width > 0) DisplayUtil.dip2px(that, width.toFloat()).toInt() else width
        val argHeight = if(height > 0) DisplayUtil.dip2px(that, height.toFloat()).toInt() else height

        val placeholder = findViewById<ViewGroup>(R.id.new_window_place_holder)
        val refX = 0 + offset * (overlays.size + 1)
        // If console_container is not found, its top counts as 0.
        val refY = (findViewById<View>(R.id.console_container)?.top?:0)/2 + offset * overlays.size

        Logger.d("OverlayRelative", "display overlay $refX, $refY, $argWidth, $argHeight")
        return createOverlay(view, pipe, argWidth, argHeight, refX, refY, callback)
    }

    /**
     * Opens the file with ACTION_VIEW, using a content URI and the MIME type derived from the
     * path. It grants read permission on the URI, and any failure to start an activity is printed
     * and swallowed.
     */
    private fun openFileWithIntent(path: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val data = FileProvider.getUriForFile(that, "${that.applicationContext.packageName}.provider", path)
        intent.setDataAndType(data, IntentUtil.getMIMEType(path.absolutePath))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            that.startActivity(intent)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * If fileList is given, the click came from a grid and folders open inside that grid. If it is
     * null (from execute), folders get a new window. Entries without a file do nothing.
     */
    private fun openFile(files: List<ArisFile>, pos: Int, fileList: RecyclerView?){
        val type = IntentUtil.getMIMEType(files[pos].file?.name)

        files[pos].file?.let { file ->
            if(file.isDirectory){
                if(fileList != null){
                    loadFolder(file, file.parentFile, fileList)
                } else {
                    displayFolder(file)
                }
            } else {
                if(type.startsWith("image") || type.startsWith("video")) {
                    // The whole list is passed so that next/prev move among the sibling entries.
                    showImagePreview(files, pos, null)
                } else if(type.startsWith("text")) {
                    // The file is read in full on the calling thread before it is shown.
                    val content = FileUtil.readFile(file.path)
                    displayFileInWindowOverlay(content)
                } else {
                    openFileWithIntent(file)
                }
            }
        }
    }

    // skips non-media files; -1 once out of range
    private fun findAdjacentMedia(files: List<ArisFile>, pos: Int, distance: Int): Int{
        val next = pos + distance
        if(next < files.size && next >= 0){
            val type = IntentUtil.getMIMEType(files[next].file?.name)
            return if(type.startsWith("image") || type.startsWith("video")) next else findAdjacentMedia(files, next, distance)
        }

        return -1
    }

    /**
     * Nothing is shown if permission is denied or folder is not a directory.
     */
    override fun displayFolder(folder: File) {
        requestPermission(arrayOf(READ_EXTERNAL_STORAGE), object : PermissionCallback {
            override fun onPermissionResult(result: Boolean, canAskAgain: Boolean) {
                if(result) {

                    if(folder.isDirectory) {
                        val fileList = RecyclerView(that)
                        val adapter = FileAdapter()
                        adapter.setThemeColor(themeTextColor)
                        fileList.adapter = adapter
                        fileList.layoutManager = GridLayoutManager(that, 4)
                        fileList.addOnItemTouchListener(object : OnItemClickListener() {
                            override fun onItemLongClick(
                                quickAdapter: BaseQuickAdapter<*, *>?,
                                view: View,
                                position: Int
                            ) {
                                val item = adapter.getItem(position)
                                val file = item?.file
                                // On the "/.." entry this opens the menu for the parent folder.
                                if(file != null)showFileMenu(file, view)
                            }

                            override fun onSimpleItemClick(
                                quickAdapter: BaseQuickAdapter<*, *>?,
                                view: View?,
                                position: Int
                            ) {
                                // The adapter's current data is read at click time, so position
                                // matches the list shown, including a leading "/.." entry.
                                val files = adapter.data
                                openFile(files, position, fileList)
                            }
                        })

                        // Records the root of this window; later loadFolder calls compare against
                        // it to decide on the back entry.
                        folders.put(fileList, folder)

                        loadFolder(folder, null, fileList)

                        val overlay =
                            createFileOverlay(
                                fileList,
                                null,
                                250,
                                250,
                                object : AdvanceConsole.ViewEventCallback {
                                    // Clearing shownFolders as well keeps onResume from reloading
                                    // a closed grid.
                                    override fun onViewClosed(): Boolean {
                                        overlays.remove(fileList)
                                        folders.remove(fileList)
                                        shownFolders.remove(fileList)
                                        return true
                                    }

                                    override fun onFocusChange(hasFocus: Boolean) {

                                    }

                                })
                        overlays.put(fileList, overlay)
                    }
                }
            }
        })
    }

    override fun execute(files: MutableList<ArisFile>, which: Int) {
        // Entry point for console-chosen files; folders always open in a new window here.
        openFile(files, which, null)
    }

    override fun onResume() {
        super.onResume()
        // Reloads every open grid so changes made while paused show up; preview views are skipped
        // because they are not RecyclerViews. The back entry stays hidden at a window's root,
        // since the folder equals folders[view].
        overlays.keys.forEach { view ->
            if(view is RecyclerView) {
                shownFolders[view]?.let { folder ->
                    loadFolder(folder, folder.parentFile, view)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued listings may still finish, but the executor takes no new tasks after this.
        executor.shutdown()
    }

    override fun setupThemeColor(color: Int) {
        super.setupThemeColor(color)

        // Only the stored color changes here, and rows pick it up when they are next bound.
        overlays.keys.forEach { view ->
            if(view is RecyclerView) {
                (view.adapter as FileAdapter).setThemeColor(color)
            }
        }

    }
}
