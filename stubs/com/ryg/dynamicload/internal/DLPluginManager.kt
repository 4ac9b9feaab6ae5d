// Stands for DynamicLoadApk's plugin manager: loads plugin APKs by path and keeps them by package name.
package com.ryg.dynamicload.internal

import android.annotation.SuppressLint
import android.content.Context

class DLPluginManager private constructor(private val context: Context) {

    private val packages = HashMap<String, DLPluginPackage>()

    /**
     * The APK must be an installed package; its launcher classes ship in this app, so they load with
     * the app's class loader. Returns null when no installed package lives at [path].
     */
    fun loadApk(path: String): DLPluginPackage? {
        val pm = context.packageManager
        val info = pm.getInstalledApplications(0).firstOrNull { it.publicSourceDir == path || it.sourceDir == path }
                ?: return null
        val resources = pm.getResourcesForApplication(info)
        val pluginPackage = DLPluginPackage(info.packageName, context.classLoader, resources.assets, resources)
        packages[info.packageName] = pluginPackage
        return pluginPackage
    }

    fun getPackage(packageName: String): DLPluginPackage? = packages[packageName]

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: DLPluginManager? = null

        /** One manager per application (made again when the application changes). */
        @JvmStatic
        fun getInstance(context: Context): DLPluginManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: DLPluginManager(app).also { instance = it }
        }
    }
}
