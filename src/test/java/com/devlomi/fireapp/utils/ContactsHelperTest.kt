/*
 * Tests ContactsHelper against a contacts provider that records its cursors and can refuse reads,
 * the Firebase database root and the "settings" preferences, all reset in setUp before each test.
 * Contacts go in through addContact and registrations through register. The sync tests then read
 * users back through RealmHelper.
 */
package com.devlomi.fireapp.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.android.providers.contacts.ContactsProvider
import com.devlomi.fireapp.example.addContact
import com.devlomi.fireapp.model.realms.PhoneNumber
import com.devlomi.fireapp.model.realms.User
import com.google.firebase.database.FirebaseDatabase
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup
import com.wafflecopter.multicontactpicker.ContactResult
import ezvcard.VCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The phone's contacts: keeps each cursor that it hands out, and refuses reads when denied. */
class TestContactsProvider : ContactsProvider() {
    /**
     * Every cursor that query has handed out, so a test can check that each one was closed
     * afterwards.
     */
    val cursors = ArrayList<Cursor>()
    var denied = false

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        if (denied) throw SecurityException("Permission Denial: reading contacts")
        return super.query(uri, projection, selection, selectionArgs, sortOrder).also { cursors.add(it) }
    }
}

@RunWith(RobolectricTestRunner::class)
class ContactsHelperTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val root = FirebaseDatabase.getInstance().reference
    private lateinit var provider: TestContactsProvider

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        // Each test gets a new provider, and its onCreate makes a fresh in-memory database, so no
        // contacts carry over between tests.
        provider = Robolectric.setupContentProvider(TestContactsProvider::class.java, ContactsContract.AUTHORITY)
        // FirebaseDatabase.getInstance is one shared instance. Writing null at the root empties
        // it, so registrations from earlier tests are gone.
        root.setValue(null)
        // With country US, the tests expect national numbers such as (201) 555-0123 to match +1
        // keys such as +12015550123.
        settings.edit().putString("country_code", "US").commit()
    }

    /**
     * Maps the number to the uid under uidByPhone and stores a user with the given phone and the
     * name "app name". The sync tests expect the stored name to be the contact's, never this one.
     */
    private fun register(number: String, uid: String, phone: String) {
        root.child("uidByPhone").child(number).setValue(uid)
        root.child("users").child(uid).setValue(mapOf("phone" to phone, "userName" to "app name"))
    }

    private fun numbers(vararg numbers: String) = numbers.map { PhoneNumber(it) }

    @Test
    fun startsMyAppFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        assertSame(context, MyApp.context())
    }

    @Test
    fun readsVisibleContactsInLocalizedNameOrderWithTheirNumbers() {
        // The same number comes twice and once more without a dash. The test expects the exact
        // repeat to be dropped and the other spelling kept.
        addContact(context, "Bob", "555-0101", "555-0101", "5550101")
        addContact(context, "Hidden", "555-0102", visible = false)
        addContact(context, "alice")

        val contacts = ContactsHelper.getContactsObservable(context).toList().blockingGet()

        // The test expects "alice" before "Bob", where plain string order would put "Bob" first.
        // Hidden is left out, and alice, who has no numbers, gets an empty list.
        assertEquals(listOf("alice", "Bob"), contacts.map { it.name })
        assertEquals(listOf<String>(), contacts[0].numbers)
        assertEquals(listOf("555-0101", "5550101"), contacts[1].numbers)
        assertTrue(provider.cursors.all { it.isClosed })
    }

    @Test
    fun syncStoresRegisteredContactsAsUsersAndSetsTheSyncedFlag() {
        addContact(context, "Alice", "(201) 555-0123")
        addContact(context, "Stranger", "201-555-0199")
        register("+12015550123", "uid-alice", "+12015550123")

        ContactsHelper.syncContacts().blockingAwait()

        val user = RealmHelper.getInstance().getUser("uid-alice")!!
        assertEquals("Alice", user.userName)
        assertEquals("+12015550123", user.phone)
        assertTrue(user.isStoredInContacts)
        assertTrue(settings.getBoolean("synced", false))
    }

    @Test
    fun syncUpdatesOnlyNameAndFlagOfAStoredUserAndNamesNamelessContactsByPhone() {
        val stored = User()
        stored.uid = "uid-kept"
        stored.phone = "+12015550150"
        stored.userName = "old name"
        RealmHelper.getInstance().saveObjectToRealm(stored)
        addContact(context, "Kept", "+1 201-555-0150")
        // This contact has an empty name, and the test expects its user to be named by its number.
        addContact(context, "", "+1 201-555-0160")
        // The server's phone for uid-kept differs from the stored one, and the test expects the
        // stored phone to stay.
        register("+12015550150", "uid-kept", "+10000000000")
        register("+12015550160", "uid-nameless", "+12015550160")

        ContactsHelper.syncContacts().blockingAwait()

        val kept = RealmHelper.getInstance().getUser("uid-kept")!!
        // The stored object itself is updated, not replaced by a new one.
        assertSame(stored, kept)
        assertEquals("Kept", kept.userName)
        assertEquals("+12015550150", kept.phone)
        assertTrue(kept.isStoredInContacts)
        assertEquals("+12015550160", RealmHelper.getInstance().getUser("uid-nameless")!!.userName)
    }

    @Test
    fun syncFailsWithoutSettingTheFlagWhenContactsCannotBeRead() {
        addContact(context, "Ann", "201-555-0124")
        register("+12015550124", "uid-ann", "+12015550124")
        // This is set after the contacts are added, since addContact's inserts don't go through
        // query. Only the sync's reads fail.
        provider.denied = true

        // test().await() waits for the sync to end, and the error must be the provider's
        // SecurityException.
        ContactsHelper.syncContacts().test().await().assertError(SecurityException::class.java)

        assertNull(RealmHelper.getInstance().getUser("uid-ann"))
        assertFalse(settings.contains("synced"))
    }

    @Test
    fun findsNumbersAndNamesInContacts() {
        addContact(context, "Carol", "+1 201-555-0188")

        assertTrue(ContactsHelper.isNumberInContacts(context, "+12015550188"))
        assertFalse(ContactsHelper.isNumberInContacts(context, "+12015550189"))
        assertFalse(ContactsHelper.isNumberInContacts(context, null))
        assertEquals("Carol", ContactsHelper.getContactName(context, "+12015550188"))
        // A number in no contact comes back as its own name.
        assertEquals("+12015550189", ContactsHelper.getContactName(context, "+12015550189"))
    }

    @Test
    fun parsesEveryVCardInAFileAndNoneFromOtherText() {
        val file = folder.newFile("contacts.vcf")
        // The file uses CRLF line ends, as vCard files do, and a non-ASCII name that must come
        // through intact.
        file.writeText("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dän Ørsted\r\nTEL:111\r\nEND:VCARD\r\n" +
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Eve\r\nTEL:222\r\nTEL:333\r\nEND:VCARD\r\n")
        val other = folder.newFile("notes.txt")
        other.writeText("no cards here")

        val vcards = ContactsHelper.parseVCards(context, Uri.fromFile(file))

        assertEquals(listOf("Dän Ørsted", "Eve"), vcards.map { it.formattedName.value })
        assertEquals(listOf<VCard>(), ContactsHelper.parseVCards(context, Uri.fromFile(other)))
        // A file that doesn't exist gives an empty list instead of an error.
        assertEquals(listOf<VCard>(), ContactsHelper.parseVCards(context, Uri.fromFile(File(folder.root, "missing.vcf"))))
    }

    @Test
    fun convertsEachVCardToAnEntry() {
        val vcard = VCard()
        vcard.setFormattedName("Eve")
        vcard.addTelephoneNumber("222")
        vcard.addTelephoneNumber("333")

        // Three cards give three entries. None is dropped for lacking a name or numbers, and a
        // card without a formatted name gets a null name.
        val entries = ContactsHelper.convertVCards(listOf(vcard, VCard().apply { setFormattedName("Fay") }, VCard()))

        assertEquals(listOf("Eve", "Fay", null), entries.map { it.name })
        assertEquals(numbers("222", "333"), entries[0].numbers)
        assertEquals(numbers(), entries[1].numbers)
    }

    @Test
    fun convertsPickerResultsAddingARepeatedNumberOnce() {
        // 444 comes twice, and the test expects it once, in its first place.
        val result = ContactResult("Gus", listOf("444", "555", "444").map { ContactResult.PhoneNumber(it) })

        val entries = ContactsHelper.fromPickerResults(listOf(result))

        assertEquals(listOf("Gus"), entries.map { it.name })
        assertEquals(numbers("444", "555"), entries[0].numbers)
    }

    @Test
    fun convertsGroupsWithTheirSelectedNumbersOnly() {
        // Items 0 and 2 are both 666 and checked, but 777 is not. The test expects one 666 and no
        // 777, and no entry at all for Ida, who has nothing checked.
        val picked = MultiCheckExpandableGroup("Hal", numbers("666", "777", "666"))
        picked.selectedChildren[0] = true
        picked.selectedChildren[2] = true
        val unpicked = MultiCheckExpandableGroup("Ida", numbers("888"))

        val entries = ContactsHelper.fromGroups(listOf(picked, unpicked))

        assertEquals(listOf("Hal"), entries.map { it.name })
        assertEquals(numbers("666"), entries[0].numbers)
    }
}
