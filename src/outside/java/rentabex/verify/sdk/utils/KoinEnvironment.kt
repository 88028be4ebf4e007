package rentabex.verify.sdk.utils

import app.di.SdkModule
import org.koin.core.module.Module

object KoinEnvironment {

    /**
     * A new list is built on each access; it holds only SdkModule.module.
     */
    val modules: List<Module>
        get() = listOf(SdkModule.module)
}
