/*
 * Stand-in for the phone's Contacts Provider (the device's own; Robolectric has none): contacts and
 * their phone numbers in an in-memory SQLite database. Register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY) and fill it
 * through the ContentResolver: display_name and in_visible_group on Contacts.CONTENT_URI,
 * contact_id and data1 (the number) on Phone.CONTENT_URI.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private static final int PHONE_LOOKUP = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    //each phone row with its contact, under the columns that PhoneLookup answers with
    private static final String LOOKUP = "(SELECT contacts._id AS _id, data1 AS number, display_name"
            + " FROM contacts JOIN phones ON phones.contact_id = contacts._id)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " in_visible_group INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == PHONE_LOOKUP) {
            return db.query(LOOKUP, projection, "PHONE_NUMBERS_EQUAL(number, ?)",
                    new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub inserts rows into either table directly, while the Android contacts provider
        // rejects inserts on Contacts.CONTENT_URI and makes contacts from raw contacts.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return "contacts";
            case PHONES:
                return "phones";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This is always null in this stub, whereas the Android contacts provider gives the uri's
        // MIME type.
        return null;
    }

    /**
     * Update and delete both throw in this stub, whereas the Android contacts provider supports
     * them.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
