// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
// (com.google.firebase:firebase-messaging): the Android service the push host delivers new tokens
// and messages to. Google's push service can't be had here, so nothing delivers on its own; a test
// (or the start runner) calls onNewToken / onMessageReceived on the app's subclass as the host would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}
    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
