/*
 * Packs the target package, the running plugin's class name, and the stored keyboard style and
 * button colour into a bundle for the settings screen, passing 0 as each keyboard value's default.
 */
package com.ss.berris

import android.content.Context
import android.os.Bundle
import com.ryg.dynamicload.DLPlugin
import indi.shinado.piping.config.InternalConfigs

/**
 * Collects what the settings screen shows of the running launcher.
 */
class ConfigBundleBuilder {

    fun build(context: Context, plugin: DLPlugin, targetPackage: String): Bundle {
        val configs = InternalConfigs(context)
        val bundle = Bundle()
        bundle.putString("package", targetPackage)
        bundle.putString("launcher", plugin.javaClass.name)
        bundle.putInt("keyboardStyle", configs.getKeyboardStyle(0))
        bundle.putInt("keyboardButtonColor", configs.getKeyboardButtonColor(0))
        return bundle
    }
}
