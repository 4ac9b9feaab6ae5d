// Stands for ActiveAndroid's @Column: a Model field stored in the table column of this name (Int, Long, Boolean or String).
package com.activeandroid.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val name: String)
