// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks): the
// result of FirebaseMessaging.getToken. Here the work is done locally, so a task is complete when
// it is made and a listener runs at once.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T> internal constructor(val result: T?) {
    val isComplete: Boolean get() = true
    val isSuccessful: Boolean get() = true

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    companion object {
        fun <T> done(result: T): Task<T> = Task(result)
    }
}
