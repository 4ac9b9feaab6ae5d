// Stands for the QuadFlask colour picker's listener: told the colour under the finger as it changes.
package com.flask.colorpicker

interface OnColorChangedListener {
    fun onColorChanged(selectedColor: Int)
}
