// Stand-in for Firebase's FirebaseOptions (com.google.firebase:firebase-common): the project's
// ids as util/Push.kt builds them from the server's config; nothing is checked against Google.
package com.google.firebase

class FirebaseOptions private constructor(
    val projectId: String,
    val applicationId: String,
    val apiKey: String,
    val gcmSenderId: String,
) {
    class Builder {
        private var projectId = ""
        private var applicationId = ""
        private var apiKey = ""
        private var gcmSenderId = ""
        fun setProjectId(v: String) = apply { projectId = v }
        fun setApplicationId(v: String) = apply { applicationId = v }
        fun setApiKey(v: String) = apply { apiKey = v }
        fun setGcmSenderId(v: String) = apply { gcmSenderId = v }
        fun build(): FirebaseOptions {
            require(applicationId.isNotBlank()) { "ApplicationId must be set." }
            return FirebaseOptions(projectId, applicationId, apiKey, gcmSenderId)
        }
    }
}
