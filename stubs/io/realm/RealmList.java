/*
 * Stand-in for Realm's RealmList: as in Realm when it is not managed, a plain list.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
