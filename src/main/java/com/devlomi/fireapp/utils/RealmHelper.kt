/*
 * Reads and changes Realm objects through one Realm, taken when the shared helper is first made.
 * Each write runs in a transaction.
 */
package com.devlomi.fireapp.utils

import com.devlomi.fireapp.model.realms.User
import io.realm.Realm
import io.realm.RealmObject

class RealmHelper private constructor() {

    private val realm: Realm = Realm.getDefaultInstance()

    fun getUser(uid: String?): User? {
        // findFirst gives null when no user has that uid.
        return realm.where(User::class.java).equalTo("uid", uid).findFirst()
    }

    //inserts the object, or replaces the stored one with the same primary key
    fun saveObjectToRealm(obj: RealmObject) {
        realm.executeTransaction { it.copyToRealmOrUpdate(obj) }
    }

    /**
     * Only storedUser's name and flag change, and the sync test expects a stored user's phone to
     * stay as it was.
     */
    fun updateUserInfo(user: User, storedUser: User, userName: String?, isStoredInContacts: Boolean) {
        realm.executeTransaction {
            storedUser.userName = userName
            storedUser.isStoredInContacts = isStoredInContacts
        }
    }

    companion object {
        private var instance: RealmHelper? = null

        @JvmStatic
        fun getInstance(): RealmHelper {
            return instance ?: RealmHelper().also { instance = it }
        }
    }
}
