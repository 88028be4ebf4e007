package app.theme

/** The weights FontResolver maps to a bundled font file. */
enum class FontWeight2 {
    REGULAR,
    MEDIUM,
    BOLD
}
