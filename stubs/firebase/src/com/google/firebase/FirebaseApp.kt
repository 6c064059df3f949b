// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common): the push service is
// Google's server and can't be had here. Only what util/Push.kt calls: the apps made so far and
// initializeApp with the options the server's config gave.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val options: FirebaseOptions) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        /** The default app; throws before initializeApp, as the real one does. */
        @JvmStatic
        fun getInstance(): FirebaseApp = synchronized(apps) { apps.firstOrNull() }
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process.")

        @JvmStatic
        fun initializeApp(context: Context, options: FirebaseOptions): FirebaseApp = synchronized(apps) {
            check(apps.isEmpty()) { "FirebaseApp [DEFAULT] already exists!" }
            FirebaseApp(options).also { apps += it }
        }
    }
}
