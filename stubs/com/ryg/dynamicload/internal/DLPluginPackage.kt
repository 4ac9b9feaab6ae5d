// Stands for DynamicLoadApk's loaded plugin package: the code, assets and resources of one APK.
package com.ryg.dynamicload.internal

import android.content.res.AssetManager
import android.content.res.Resources

class DLPluginPackage(
    val packageName: String,
    val classLoader: ClassLoader,
    val assets: AssetManager,
    val resources: Resources
)
