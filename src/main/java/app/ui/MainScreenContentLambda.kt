package app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import rentabex.verify.sdk.ui.MainScreen

class MainScreenContentLambda(private val screen: MainScreen, private val flags: Int) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The captured flags are reused with the lowest bit set, and the incoming changed value is
        // ignored.
        screen.Content(composer, updateChangedFlags(flags or 1))
    }
}
