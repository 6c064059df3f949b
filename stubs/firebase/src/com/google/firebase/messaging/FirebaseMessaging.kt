// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging): the
// registration token comes from Google's push service, which can't be had here, so it is made
// locally, once a process, and only after FirebaseApp.initializeApp (as the real client requires).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(private val app: FirebaseApp) {
    /** The device's registration token (made locally: the sender id and a random part). */
    val token: Task<String>
        get() = Task.done(local ?: (app.options.gcmSenderId + ":" + UUID.randomUUID().toString().replace("-", ""))
            .also { local = it })

    companion object {
        @Volatile private var local: String? = null

        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(FirebaseApp.getInstance())
    }
}
