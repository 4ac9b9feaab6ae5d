/*
 * Marker class with no fields; only its type tells it apart.
 */
package com.ss.berris.configs.contacts

class EnableContactEvent
