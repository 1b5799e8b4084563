/*
 * A Realm user stored under its uid, with a phone, a name and a contact flag.
 */
package com.devlomi.fireapp.model.realms

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class User : RealmObject() {

    @PrimaryKey
    var uid: String? = null

    var phone: String? = null

    var userName: String? = null

    var isStoredInContacts: Boolean = false
}
