/*
 * Turns a one-time read of a Firebase reference into an RxJava Single that succeeds with the
 * snapshot or fails with the cancellation error as an exception. Single.create runs its body once
 * per subscriber, so each subscription adds its own listener and reads again.
 */
package com.fireapp.core.rx

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import io.reactivex.Single

object DatabaseObservables {

    //one snapshot of the reference; a missing node gives a snapshot whose value is null
    @JvmStatic
    fun observeSingleValue(ref: DatabaseReference): Single<DataSnapshot> {
        return Single.create { emitter ->
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    emitter.onSuccess(snapshot)
                }

                override fun onCancelled(error: DatabaseError) {
                    emitter.onError(error.toException())
                }
            })
        }
    }
}
