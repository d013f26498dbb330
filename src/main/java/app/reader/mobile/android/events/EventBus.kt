/*
 * A single app-wide subject that broadcasts events of any type.
 */
package app.reader.mobile.android.events

import io.reactivex.subjects.PublishSubject

object EventBus {
    @JvmField
    val subject = PublishSubject.create<Any>()
}
