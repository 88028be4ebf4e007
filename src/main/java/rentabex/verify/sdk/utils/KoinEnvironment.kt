package rentabex.verify.sdk.utils

import android.content.Context
import app.di.SdkModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

object KoinEnvironment {

    /**
     * A new list is built on each access; it holds only SdkModule.
     */
    val modules: List<Module>
        get() = listOf(SdkModule)

    /** The application context, recorded by [SdkInitProvider] when the host app starts. */
    @Volatile
    var appContext: Context? = null

    /** The Koin the SDK's modules are in; another one (after a stop) gets them again. */
    private var loadedInto: Koin? = null

    /**
     * Starts Koin with the SDK's modules and the application context. A host that runs its own
     * Koin keeps it: the SDK's modules (and the context, when the host gave none) are loaded into it.
     */
    @Synchronized
    fun ensureStarted() {
        val running = GlobalContext.getOrNull()
        if (running != null && running === loadedInto) return
        val context = checkNotNull(appContext) { "The SDK's init provider has not run" }
        if (running == null) {
            startKoin {
                androidContext(context)
                modules(modules)
            }
        } else {
            if (running.getOrNull<Context>() == null) {
                loadKoinModules(module { single<Context> { context } })
            }
            loadKoinModules(modules)
        }
        loadedInto = GlobalContext.get()
    }
}
