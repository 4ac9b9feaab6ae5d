/*
 * The common AppCompat base activity for the app's screens; it adds no behaviour.
 */
package com.ss.common.base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
