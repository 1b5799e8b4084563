/*
 * Keeps the application context in a static field set in onCreate, so context() throws if called
 * before that.
 */
package com.devlomi.fireapp.utils

import android.app.Application
import android.content.Context

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun context(): Context = appContext
    }
}
