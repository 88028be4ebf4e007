package app.theme

/** The weights FontResolver maps to a bundled font file. */
enum class TypefaceWeight {
    REGULAR,
    MEDIUM,
    BOLD
}
