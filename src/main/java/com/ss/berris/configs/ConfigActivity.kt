/*
 * Forwards the launch intent extras to ConfigRouter.handler for routing, then finishes at once
 * without setting any layout.
 */
package com.ss.berris.configs

import android.os.Bundle
import com.ss.common.base.BaseActivity

class ConfigActivity: BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ConfigRouter.handler.route(this, intent.extras)
        finish()
    }
}
