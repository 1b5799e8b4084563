/*
 * Holds a contact's id, name and number strings, each non-null.
 */
package com.fireapp.core.model

class Contact {

    var id: Int = 0

    var name: String = ""

    var numbers: List<String> = ArrayList()
}
