// Stands for DynamicLoadApk's plugin activity contract: a launcher run inside a host (proxy) activity.
package com.ryg.dynamicload

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.WindowManager
import com.ryg.dynamicload.internal.DLPluginPackage

interface DLPlugin {
    fun attach(proxyActivity: Activity, pluginPackage: DLPluginPackage)
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onRestart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onNewIntent(intent: Intent)
    fun onSaveInstanceState(outState: Bundle)
    fun onRestoreInstanceState(savedInstanceState: Bundle)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    fun onBackPressed()
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean
    fun onTouchEvent(event: MotionEvent): Boolean
    fun onWindowAttributesChanged(params: WindowManager.LayoutParams)
    fun onWindowFocusChanged(hasFocus: Boolean)
    fun onCreateOptionsMenu(menu: Menu): Boolean
    fun onOptionsItemSelected(item: MenuItem): Boolean
}
