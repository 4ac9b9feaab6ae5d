/*
 * Holds an icon and a label, each as an int.
 */
package com.ss.berris.configs

class HomeConfigItem(val icon: Int, val label: Int)
