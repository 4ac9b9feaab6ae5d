/*
 * Holds the Activity it is given and declares no behavior.
 */
package com.ss.berris.impl

import android.app.Activity

class HomePresenter(val activity: Activity)
