// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
// one push as Google's push service hands it to the app. Made from a Bundle of string extras, as
// the real one is; a test builds one and hands it to the app's service the way the push host would.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {
    /** The data payload: every string extra but the push host's own ("google.*", "from"...). */
    val data: Map<String, String>
        get() = bundle.keySet()
            .filter { !it.startsWith("google.") && !it.startsWith("gcm.") && it != "from" && it != "collapse_key" }
            .mapNotNull { k -> bundle.getString(k)?.let { k to it } }
            .toMap()

    val from: String? get() = bundle.getString("from")
}
