/*
 * Reads the device's contact book, matches each contact's phone numbers against a Firebase
 * phone-to-uid index and then against user records, and stores the matched users in Realm. It also
 * turns vCards, picker results and checked list groups into ContactEntry lists, and looks up
 * single numbers in the contact book. On the sync path, ContactsEmitter produces contacts and a
 * chain of small Function objects takes them through flattening, number formatting, uid lookup,
 * user lookup and merging into a User. Each pairer object carries its contact along through the
 * asynchronous database reads, and the object itself keeps no state.
 */
package com.devlomi.fireapp.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.devlomi.fireapp.model.realms.PhoneNumber
import com.devlomi.fireapp.model.realms.User
import com.fireapp.core.model.Contact
import com.fireapp.core.model.ContactEntry
import com.fireapp.core.rx.DatabaseObservables
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.wafflecopter.multicontactpicker.ContactResult
import ezvcard.Ezvcard
import ezvcard.VCard
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

object ContactsHelper {

    /**
     * Each stage consumes the pair type produced by the stage before it, so the chain's order
     * matters. Contacts without numbers, numbers with no uid and uids with no user record drop out
     * quietly. Numbers are deduplicated only as raw strings, so "555-1234" and "5551234" from one
     * contact format to the same key and can yield the same user twice.
     */
    private fun loadContactUsers(): Observable<User> {

        val context = MyApp.context()

        val contactsObservable: Observable<Contact> = getContactsObservable(context)

        // Read once per load; it is the default region for numbers written without a leading plus
        // sign.
        val countryCode = SettingsUtils.getCountryCode()
        return contactsObservable.flatMap(ContactNumbersFlattener)
                .flatMap(ContactNumberPairer.NumberFormatter(countryCode))
                .flatMap<Pair<Contact, DataSnapshot>>(UidByPhoneLookup)
                .map(SnapshotValueExtractor) //the uid of the user
                .flatMap(UserByUidLookup)
                .map(ContactUserMerger)
                .flatMap(UserObservableWrapper)
    }


    /**
     * Emits one Contact per matching row, in display-name order, each with its distinct raw
     * numbers. It runs one extra phone query per contact, on the thread that subscribes.
     */
    private class ContactsEmitter(private val context: Context) : ObservableOnSubscribe<Contact> {

        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<Contact>) {

            val uri = ContactsContract.Contacts.CONTENT_URI
            //Sort Ascending
            val sort_order = "display_name COLLATE LOCALIZED ASC"

            // Only rows whose in_visible_group column is '1' are read.
            val whereClause = "in_visible_group = '1'"
            val SELECT_COLUMNS = arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)

            // SELECT _id,display_name FROM Contacts WHERE in_visible_group = '1' ORDER BY display_name COLLATE LOCALIZED ASC
            var cursor: Cursor? = null
            var phoneNumCursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, SELECT_COLUMNS,
                        whereClause, null, sort_order)
                // A null cursor from the query throws here, and the catch turns that into onError.
                while (cursor!!.moveToNext()) {

                    val id = cursor
                            .getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                    val name = cursor
                            .getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    val contact = Contact()
                    // The _ID string is parsed as an Int. A non-numeric id throws, which the catch
                    // below sends to onError.
                    contact.id = Integer.parseInt(id)
                    contact.name = name
                    //fetch the phones for this id
                    phoneNumCursor?.close()
                    // The previous contact's phone cursor is closed just above, so at most one is
                    // open at a time; the last one is closed in finally.
                    phoneNumCursor = context.contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            arrayOf(id), null)


                    // On an empty cursor this leaves it after the last row, so the loop is skipped
                    // and the contact is emitted with an empty list, which yields no pairs later.
                    phoneNumCursor!!.moveToFirst()
                    val phoneNumbers = ArrayList<String>()
                    while (phoneNumCursor.isAfterLast == false) {
                        val number = phoneNumCursor.getString(phoneNumCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))


                        // The comparison is by exact string, so "555 1234" and "5551234" are both
                        // kept.
                        if (!phoneNumbers.contains(number))
                            phoneNumbers.add(number)

                        phoneNumCursor.moveToNext()
                    }
                    contact.numbers = phoneNumbers
                    emitter.onNext(contact)


                }

            } catch (e: Exception) {
                // Errors are printed and sent to onError, so a failed query doesn't pass for a
                // finished one.
                e.printStackTrace()
                emitter.tryOnError(e)
            } finally {
                cursor?.close()

                phoneNumCursor?.close()

                // Completion is always signalled; after an error the stream has already ended and
                // it is ignored.
                emitter.onComplete()
            }

        }
    }

    /**
     * Turns one contact into one (contact, number) pair per number, in list order.
     */
    private object ContactNumbersFlattener : Function<Contact, ObservableSource<Pair<Contact, String>>> {
        override fun apply(contact: Contact): ObservableSource<Pair<Contact, String>> {
            return Observable.fromIterable<String>(contact.numbers).map(ContactNumberPairer(contact))
        }
    }

    /**
     * Attaches the captured contact to each number. NumberFormatter reuses it to rebuild the pair
     * after formatting.
     */
    private class ContactNumberPairer internal constructor(private val contact: Contact) : Function<String, Pair<Contact, String>> {
        @Throws(Exception::class)
        override fun apply(number: String): Pair<Contact, String> {
            return Pair(contact, number)
        }

        //formats the number of each pair using the country code
        internal class NumberFormatter(private val countryCode: String) : Function<Pair<Contact, String>, ObservableSource<Pair<Contact, String>>> {
            override fun apply(pair: Pair<Contact, String>): ObservableSource<Pair<Contact, String>> {
                val contact = pair.first
                val number = pair.second
                val formattedNumber = ContactsHelper.formatPhoneNumber(countryCode, number)
                // A null result is replaced by "", which UidByPhoneLookup then drops.
                return Observable.just(formattedNumber ?: "").map(ContactNumberPairer(contact))
            }
        }
    }

    //return the UID of the user and which contact it belongs to
    private object UidByPhoneLookup : Function<Pair<Contact, String>, ObservableSource<Pair<Contact, DataSnapshot>>> {
        override fun apply(pair: Pair<Contact, String>): ObservableSource<Pair<Contact, DataSnapshot>> {
            val contact = pair.first
            val number = pair.second

            // Empty numbers end here without a database read.
            if (TextHelper.isEmpty(number)) {
                return Observable.empty()
            }

            // The formatted number is the child key. For example, "(555) 123-4567" with "US"
            // becomes "+15551234567".
            val ref = FireConstants.uidByPhone.child(number)
            // One single-value read per number. Its snapshot is paired with the contact, so the
            // merger later knows which contact name to use.
            return DatabaseObservables.observeSingleValue(ref).toObservable().map(SnapshotPairer(contact))
        }
    }


    private class SnapshotPairer internal constructor(private val contact: Contact) : Function<DataSnapshot, Pair<Contact, DataSnapshot>> {
        @Throws(Exception::class)
        override fun apply(snapshot: DataSnapshot): Pair<Contact, DataSnapshot> {
            return Pair(contact, snapshot)
        }
    }

    /**
     * Extract the UID from DataSnapshot and return it with the Contact it belongs to
     */
    private object SnapshotValueExtractor : Function<Pair<Contact, DataSnapshot>, Pair<Contact, String?>> {
        override fun apply(pair: Pair<Contact, DataSnapshot>): Pair<Contact, String?> {
            val contact = pair.first
            val snapshot = pair.second
            // The cast gives null when the node is missing or its value isn't a String.
            // UserByUidLookup drops those pairs.
            return Pair(contact, snapshot.value as? String)
        }
    }

    /**
     * Reads the user record for a uid. Null uids and records whose value is null are dropped, so
     * ContactUserMerger only sees users that exist.
     */
    private object UserByUidLookup : Function<Pair<Contact, String?>, ObservableSource<Pair<Contact, DataSnapshot>>> {
        override fun apply(pair: Pair<Contact, String?>): ObservableSource<Pair<Contact, DataSnapshot>> {
            val contact = pair.first
            val uid = pair.second

            if (uid != null) {
                val ref = FireConstants.usersRef.child(uid)
                return DatabaseObservables.observeSingleValue(ref).toObservable().filter { it.value != null }.map(UserSnapshotPairer(contact))
            } else {
                return Observable.empty()
            }
        }
    }


    private class UserSnapshotPairer internal constructor(private val contact: Contact) : Function<DataSnapshot, Pair<Contact, DataSnapshot>> {
        @Throws(Exception::class)
        override fun apply(snapshot: DataSnapshot): Pair<Contact, DataSnapshot> {
            return Pair(contact, snapshot)
        }
    }

    //formats the number in international format and strips spaces, dashes and parentheses
    private fun formatPhoneNumber(countryCode: String, number: String): String? {

        val phoneUtil = PhoneNumberUtil.createInstance(MyApp.context())

        var phoneNumber: String? = number
        try {
            val phoneNumberObject = phoneUtil.parse(phoneNumber, countryCode)
            phoneNumber = phoneUtil.format(phoneNumberObject, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        return phoneNumber
                ?.replace(" ", "")
                ?.replace("-", "")
                ?.replace("(", "")
                ?.replace(")", "")


    }

    /**
     * Passed to snapshot.getValue so Firebase can map the snapshot to a User.
     */
    class UserTypeToken : GenericTypeIndicator<User>()



    /**
     * Builds the User from the snapshot, then overwrites userName with the contact's name, or with
     * the user's own phone when the contact name is empty. It also sets isStoredInContacts and
     * takes uid from the snapshot key, i.e. the child name under usersRef. If getValue gives null,
     * every assignment is skipped and null is returned.
     */
    private object ContactUserMerger : Function<Pair<Contact, DataSnapshot>, User> {
        @Throws(Exception::class)
        override fun apply(pair: Pair<Contact, DataSnapshot>): User? {
            val contact = pair.first
            val snapshot = pair.second
            val user = snapshot.getValue(UserTypeToken())

            //set name to phone if no name for this contact
            val name = if (contact.name.isEmpty()) user?.phone else contact.name

            user?.userName = name


            user?.isStoredInContacts = true


            user?.uid = snapshot.key


            return user
        }
    }

    /**
     * Wraps each user in a one-item Observable, so the final flatMap passes users through
     * unchanged.
     */
    private object UserObservableWrapper : Function<User, Observable<User>> {
        @Throws(Exception::class)
        override fun apply(user: User): Observable<User> {
            return Observable.just(user)
        }
    }



    /**
     * The Observable is cold: each subscription runs a fresh query of the contact book.
     */
    fun getContactsObservable(context: Context): Observable<Contact> {
        return Observable.create(ContactsEmitter(context))
    }

    @JvmStatic
    fun parseVCards(context: Context, data: Uri?): List<VCard> {
        val cr = context.contentResolver


        var inputStream: InputStream? = null
        try {
            inputStream = cr.openInputStream(data)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }


        // The text is read as UTF-8. A uri that can't be opened reads as no text.
        val reader = inputStream?.reader()
        val sb = StringBuffer("")
        var n: Int
        try {
            // Reads one char at a time and appends it until end of stream.
            while ((reader?.read() ?: -1).also { n = it } != -1) {
                sb.append(n.toChar())
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            reader?.close()
        }


        // all() returns every vCard in the text, in order.
        return Ezvcard.parse(sb.toString()).all()
    }


    @JvmStatic
    fun convertVCards(vcards: List<VCard>): List<ContactEntry> {
        val entries = ArrayList<ContactEntry>()
        for (vCard in vcards) {

            val name = vCard.formattedName?.value
            val phones = vCard.telephoneNumbers
            val realmNumbers = RealmList<PhoneNumber>()

            for (p in phones) {

                val number = p.text


                realmNumbers.add(PhoneNumber(number))
            }

            entries.add(ContactEntry(name, realmNumbers))


        }
        return entries
    }

    @JvmStatic
    fun isNumberInContacts(context: Context, number: String?): Boolean {
        if (number != null) {
            var cursor: Cursor? = null
            try {
                val nameContentUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
                val projection = arrayOf(ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME)

                cursor = context.contentResolver.query(nameContentUri, projection, null, null, null)

                return cursor!!.moveToFirst()
            } catch (e: Exception) {
                return false
            } finally {
                cursor?.close()
            }

        } else return false

    }


    /**
     * The Completable does its work on subscription: it runs loadContactUsers on the io scheduler
     * and saves each user before the next arrives. realmHelper is taken once, when syncContacts is
     * called, and is used from the io thread.
     */
    @JvmStatic
    fun syncContacts(): Completable {
        val realmHelper = RealmHelper.getInstance()
        return Completable.create(CompletableOnSubscribe { emitter ->

            loadContactUsers()
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { user ->
                        //update existing users, insert new ones
                        val storedUser = realmHelper.getUser(user.uid)

                        if (storedUser == null)
                            realmHelper.saveObjectToRealm(user)
                        else
                            realmHelper.updateUserInfo(user, storedUser, user.userName, user.isStoredInContacts)

                    }, EmitErrorConsumer(emitter), CompleteEmitterAction(emitter))


        })
    }

    /**
     * Passes an error from the contacts stream to the Completable. The synced flag is not set in
     * that case.
     */
    private class EmitErrorConsumer internal constructor(private val emitter: CompletableEmitter) : Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            emitter.onError(throwable)
        }
    }

    /**
     * Sets the synced flag before completing, so anything reacting to completion already sees it
     * set.
     */
    private class CompleteEmitterAction internal constructor(private val emitter: CompletableEmitter) : Action {
        @Throws(Exception::class)
        override fun run() {
            SettingsUtils.setSynced(true)
            emitter.onComplete()
        }
    }


    @JvmStatic
    fun getContactName(context: Context, phone: String): String {
        val context = MyApp.context()



        var name = phone
        try {
            val nameContentUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone))
            val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)

            val cursor = context.contentResolver.query(nameContentUri, projection, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst())
                    // Column 0 is DISPLAY_NAME, the only projected column.
                    name = cursor.getString(0)
                cursor.close()
            }
        } catch (e: Exception) {
        }



        return name
    }

    @JvmStatic
    fun fromPickerResults(results: List<ContactResult>): List<ContactEntry> {
        val contactEntries = ArrayList<ContactEntry>()

        for (result in results) {

            val phoneNumbers = RealmList<PhoneNumber>()

            for (number in result.phoneNumbers) {
                if (!phoneNumbers.contains(PhoneNumber(number.number)))
                    phoneNumbers.add(PhoneNumber(number.number))
            }

            contactEntries.add(ContactEntry(result.displayName, phoneNumbers))

        }

        return contactEntries

    }

    @JvmStatic
    fun fromGroups(groups: List<ExpandableGroup<*>>): List<ContactEntry> {
        val contactEntries = ArrayList<ContactEntry>()

        for (i in groups.indices) {
            val group = groups[i] as MultiCheckExpandableGroup?

            if (group != null) {
                val title = group.title

                val phoneNumbers = RealmList<PhoneNumber>()

                for (j in group.items.indices) {

                    val phoneNumber = group.items[j] as PhoneNumber
                    val selected = group.selectedChildren[j]

                    if (selected && !phoneNumbers.contains(phoneNumber)) {
                        phoneNumbers.add(phoneNumber)
                    }
                }

                //if there is at least one selected add it
                if (!phoneNumbers.isEmpty()) {
                    contactEntries.add(ContactEntry(title, phoneNumbers))
                }
            }

        }

        return contactEntries

    }



}
