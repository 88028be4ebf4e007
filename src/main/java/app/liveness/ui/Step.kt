/*
 * Holds one step's title, image resource and description; hashCode mixes all three with multiplier
 * 31, matching data-class equality.
 */
package app.liveness.ui

data class Step(
    val title: String,
    val imageRes: Int,
    val description: String
) {
    override fun toString(): String =
        "Step(title=$title, description=$description, imageRes=$imageRes)"

    override fun hashCode(): Int =
        (title.hashCode() * 31 + description.hashCode()) * 31 + imageRes.hashCode()
}
