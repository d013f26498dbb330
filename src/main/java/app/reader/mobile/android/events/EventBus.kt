package app.reader.mobile.android.events

object EventBus {
    @JvmField
    val subject = s1.c.j0.c<Any>()
}
