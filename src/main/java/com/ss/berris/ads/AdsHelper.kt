/*
 * Keeps the name AdsHelper usable as another name for AdManager.
 */
package com.ss.berris.ads

typealias AdsHelper = AdManager
