package com.ss.arison

import android.app.Activity
import android.os.Bundle
import com.ryg.dynamicload.DLPlugin
import com.ryg.dynamicload.internal.DLPluginManager
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.arison.a3is.A3isTutorialLauncher

/**
 * A host that loads the launcher through the dynamic-load proxy, as the home app does.
 */
class LauncherHostActivity : Activity(), DLProxyImpl.DLProxy {

    var plugin: DLPlugin? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DLPluginManager.getInstance(this).loadApk(applicationInfo.publicSourceDir)
        intent.putExtra("extra.package", packageName)
        intent.putExtra("extra.class", A3isTutorialLauncher::class.java.name)
        check(DLProxyImpl(this).onCreate(intent))
    }

    override fun attach(remoteActivity: DLPlugin, pluginManager: DLPluginManager) {
        plugin = remoteActivity
    }

    override fun getTargetPackageName(): String = packageName

    override fun onResume() {
        super.onResume()
        plugin?.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        plugin?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        plugin?.onDestroy()
        super.onDestroy()
    }
}
