/*
 * Carries no data; its type alone is the signal for a reset.
 */
package com.ss.berris.themes

class ResetEvent
