/*
 * Fills the contacts provider, the Firebase users and the stored country before any ContactsHelper
 * call, then prints each result without asserting anything. The provider must be registered first,
 * since addContact's inserts go through the ContentResolver and need a provider for
 * ContactsContract.AUTHORITY. After the sync, users are read back through RealmHelper and the
 * synced flag from the settings preferences that SettingsUtils also uses.
 */
package com.devlomi.fireapp.example

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import com.android.providers.contacts.ContactsProvider
import com.devlomi.fireapp.model.realms.PhoneNumber
import com.devlomi.fireapp.utils.ContactsHelper
import com.devlomi.fireapp.utils.RealmHelper
import com.fireapp.core.model.ContactEntry
import com.google.firebase.database.FirebaseDatabase
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup
import com.wafflecopter.multicontactpicker.ContactResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The device's part: a contact with its numbers, put into the phone's contacts. */
fun addContact(context: Context, name: String, vararg numbers: String, visible: Boolean = true) {
    // Inserts one contact row, then one phone row per number, linked by the id that
    // ContentUris.parseId takes from the end of the returned Uri.
    val values = ContentValues()
    values.put(ContactsContract.Contacts.DISPLAY_NAME, name)
    values.put("in_visible_group", if (visible) 1 else 0)
    val id = ContentUris.parseId(context.contentResolver.insert(ContactsContract.Contacts.CONTENT_URI, values)!!)
    for (number in numbers) {
        val phone = ContentValues()
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id)
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
        context.contentResolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone)
    }
}

/**
 * Runs each public call of ContactsHelper once in the app that Robolectric starts from the manifest
 * (MyApp), doing the part of the device (its contacts), of the server (its users) and of the
 * registration (the user's country), and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsExample {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * An entry named Ivy holding +12015550171 prints as "Ivy [+12015550171]", and entries are
     * joined with ", ".
     */
    private fun show(entries: List<ContactEntry>) = entries.joinToString { "${it.name} ${it.numbers.map { n -> n.number }}" }

    @Test
    fun run() {
        println("app: ${context.javaClass.name}")

        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        addContact(context, "Ann", "(201) 555-0101")
        addContact(context, "Ben", "+44 20 7946 0958", "201-555-0199")
        addContact(context, "Dee", "201-555-0177")

        val root = FirebaseDatabase.getInstance().reference
        // With country US, the tests expect a contact written (201) 555-0123 to match the key
        // +12015550123. Ann's number and key here follow that pattern, and Dee gets no entry at
        // all.
        root.child("uidByPhone/+12015550101").setValue("uid-ann")
        root.child("users/uid-ann").setValue(mapOf("phone" to "+12015550101", "userName" to "ann"))
        root.child("uidByPhone/+442079460958").setValue("uid-ben")
        root.child("users/uid-ben").setValue(mapOf("phone" to "+442079460958", "userName" to "ben"))

        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        settings.edit().putString("country_code", "US").commit()

        ContactsHelper.getContactsObservable(context).blockingForEach { println("contact: ${it.id} ${it.name} ${it.numbers}") }

        // blockingAwait waits for the sync to end and rethrows its error, if any.
        ContactsHelper.syncContacts().blockingAwait()
        // Nothing was written for uid-dee, so it shows the unregistered case, and a null user
        // prints "none".
        for (uid in listOf("uid-ann", "uid-ben", "uid-dee")) {
            val user = RealmHelper.getInstance().getUser(uid)
            println("stored user $uid: " + (user?.let { "${it.userName} ${it.phone} inContacts=${it.isStoredInContacts}" } ?: "none"))
        }
        println("synced: ${settings.getBoolean("synced", false)}")

        // The second number is in no contact, and the tests expect getContactName to give such a
        // number back unchanged.
        for (number in listOf("+12015550101", "+12015550100")) {
            println("$number in contacts: ${ContactsHelper.isNumberInContacts(context, number)}, name: ${ContactsHelper.getContactName(context, number)}")
        }

        // The path is resolved against the working directory, and the tests expect a missing file
        // to give an empty list, not an error.
        val vcards = ContactsHelper.parseVCards(context, Uri.fromFile(File("example/contacts.vcf")))
        println("vCards: ${vcards.size}, entries: ${show(ContactsHelper.convertVCards(vcards))}")

        // +12015550160 comes twice, and the tests expect a repeated number to be added once.
        val picked = ContactResult("Hal", listOf("+12015550160", "+12015550160", "+12015550161").map { ContactResult.PhoneNumber(it) })
        println("picker: ${show(ContactsHelper.fromPickerResults(listOf(picked)))}")

        val group = MultiCheckExpandableGroup("Ivy", listOf(PhoneNumber("+12015550170"), PhoneNumber("+12015550171")))
        // Only the second number is checked, and Jo has none checked. The tests expect only
        // checked numbers to be kept and no entry for a group with none.
        group.selectedChildren[1] = true
        println("groups: ${show(ContactsHelper.fromGroups(listOf(group, MultiCheckExpandableGroup("Jo", listOf(PhoneNumber("+12015550180"))))))}")
    }
}
