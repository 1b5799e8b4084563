/*
 * A name, which may be null, with its phone numbers in a RealmList.
 */
package com.fireapp.core.model

import com.devlomi.fireapp.model.realms.PhoneNumber
import io.realm.RealmList

class ContactEntry(val name: String?, val numbers: RealmList<PhoneNumber>)
