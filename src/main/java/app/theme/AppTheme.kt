/*
 * Holds theme colours as strings; the Int getters parse them on every access through ColorParser,
 * so an unparsable string yields black instead of throwing.
 */
package app.theme

data class AppTheme(
    val primaryColor: String,
    val secondaryColor: String,
    val backgroundColor: String,
    val primaryTextColor: String = "#000000",
    val buttonTextColor: String = "#FFFFFF",
    val overlayColor: String = "#000000",
    val headerColor: String = "#000000"
) {
    val primaryColorInt get() = ColorParser.parseColorOrDefault(primaryColor)
    val backgroundColorInt get() = ColorParser.parseColorOrDefault(backgroundColor)
    val headerColorInt get() = ColorParser.parseColorOrDefault(headerColor)
}
