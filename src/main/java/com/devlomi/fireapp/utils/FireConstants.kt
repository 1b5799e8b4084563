package com.devlomi.fireapp.utils

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

object FireConstants {

    private val mainRef: DatabaseReference = FirebaseDatabase.getInstance().reference

    @JvmField
    val usersRef: DatabaseReference = mainRef.child("users")

    //the uid of each user under its formatted phone number
    @JvmField
    val uidByPhone: DatabaseReference = mainRef.child("uidByPhone")
}
