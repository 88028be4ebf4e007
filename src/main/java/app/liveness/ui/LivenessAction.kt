package app.liveness.ui

/** The liveness screen's prompts, in the order the active check asks for them (NONE: no prompt). */
enum class LivenessAction {
    NONE,
    FACE_CHECK,
    TURN_HEAD_LEFT,
    TURN_HEAD_RIGHT,
    BLINK,
    SMILE,
}
