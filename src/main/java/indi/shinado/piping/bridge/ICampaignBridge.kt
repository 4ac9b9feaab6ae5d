package indi.shinado.piping.bridge

import android.view.View
import android.view.ViewGroup

interface ICampaignBridge {

    fun displayCampaign(parent: ViewGroup, key: String, from: String, flag: Int, onSucceed: () -> Unit, onFailed: () -> Unit, onClicked: () -> Unit)

    /**
     * Lists the themes in view; then tells whether one was picked.
     */
    fun displayThemes(from: String, view: View, then: (Boolean) -> Unit)
}
