/*
 * Holds a single Int, homeHash, and no other state.
 */
package com.ss.berris.home

class DestroyHomeEvent(val homeHash: Int)
