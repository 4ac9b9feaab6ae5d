// Stands for ActiveAndroid's @Table: names the SQLite table a Model subclass is stored in.
package com.activeandroid.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(val name: String)
