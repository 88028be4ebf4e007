package app.ui

/**
 * Onboarding step information.
 *
 * Each step includes:
 * - Title/heading
 * - Description/body text
 * - Image resource
 */
data class OnboardingStep(
    val title: String,
    val description: String,
    val imageRes: Int
) {
    /**
     * Replaces the data class default only to label the output Step.
     */
    override fun toString(): String = "Step(title=$title, description=$description, imageRes=$imageRes)"
}
