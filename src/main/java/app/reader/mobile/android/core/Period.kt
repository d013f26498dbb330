package app.reader.mobile.android.core

enum class Period(val value: Int) {
    Day(1),
    Week(7),
    Month(30),
    Year(365);

    companion object {
        /**
         * Null for a value that matches no period.
         */
        fun fromValue(value: Int): Period? = values().firstOrNull { it.value == value }
    }
}
