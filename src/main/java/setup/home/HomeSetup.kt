package setup.home

import android.app.Activity
import com.ss.berris.impl.AppConfigStore
import config.RemoteConfigManager

object HomeSetup {

    /** Starts reading the remote settings and records the app's first start. */
    fun setup(activity: Activity) {
        RemoteConfigManager.getInstance().fetchConfig()
        AppConfigStore(activity).load()
    }
}
