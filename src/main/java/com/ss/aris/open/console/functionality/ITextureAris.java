/*
 * Sets the colour of one kind of console text, chosen by ColorType.
 */
package com.ss.aris.open.console.functionality;

public interface ITextureAris {

    enum ColorType {
        BASE, APP, CONTACT, PIPE, THEME, TERMINAL_BAR, TERMINAL_BACKGROUND
    }

    void setTextColor(ColorType type, int color);
}
