/*
 * True for null or zero-length text; whitespace alone counts as non-empty.
 */
package com.devlomi.fireapp.utils

object TextHelper {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
