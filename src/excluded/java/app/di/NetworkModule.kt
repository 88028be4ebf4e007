/*
 * Declares the Koin module that wires the SDK: the HTTP stack under string qualifiers,
 * repositories and stores as singletons, and the screen view models. Koin runs each lambda only
 * when its type is first requested, so declaration order does not matter here. Every scope.get
 * inside a definition still needs a matching entry, or resolution fails at runtime.
 */
package app.di

import app.api.SdkApi
import app.core.ScanDocument
import app.data.LivenessRepository
import app.data.LocalDataSource
import app.data.ScanUiState
import app.db.AndroidContextHolder
import app.db.PreferenceStore
import app.repo.AppConfig
import app.repo.CacheStore
import app.repo.ConfigSource
import app.repo.FrameProcessor
import app.repo.IdCardRepository
import app.repo.ImageRepository
import app.repo.PassportRepository
import app.repo.QatarIdCardRepository
import app.repo.SettingsRepository
import com.google.mlkit.vision.text.TextRecognizer
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val appModules = module {

    // Qualified with named(...), so consumers must ask for the same name; an unqualified
    // get<OkHttpClient>() will not find this entry.
    single<OkHttpClient>(named("sdkHttpClient")) { HttpClientDefinition.invoke(this, it) }

    single<GsonConverterFactory>(named("sdkConverterFactory")) { ConverterFactoryDefinition.invoke(this, it) }

    single<Retrofit>(named("sdkRetrofit")) { RetrofitFactory.INSTANCE.invoke(this, it) }

    single<SdkApi>(named("sdkApiService")) { ApiServiceDefinition.invoke(this, it) }

    single<AppConfig> { AppConfigDefinition.invoke(this, it) }

    // Each single is created once per Koin container and then reused by every definition that
    // resolves its type.
    single<ImageRepository> { ImageRepositoryFactory.INSTANCE.invoke(this, it) }
    single<CacheStore> { CacheStoreFactory.INSTANCE.invoke(this, it) }
    single<FrameProcessor> { FrameProcessorFactory.INSTANCE.invoke(this, it) }
    single<QatarIdCardRepository> { QatarIdCardDefinition.invoke(this, it) }
    single<IdCardRepository> { LocalRepositoryDefinition.invoke(this, it) }
    single<PassportRepository> { PassportRepositoryDefinition.invoke(this, it) }
    single<SettingsRepository> { SettingsRepositoryDefinition.invoke(this, it) }

    // viewModel definitions create a new instance each time they are resolved, so every definition
    // that gets ScanDocumentViewModel receives its own copy.
    viewModel { AuthViewModelDefinition.invoke(this, it) }
    viewModel { ScanViewModelDefinition.invoke(this, it) }
    viewModel { ImageViewModelDefinition.invoke(this, it) }
    viewModel { HomeViewModelDefinition.invoke(this, it) }
    viewModel { IoViewModelDefinition.invoke(this, it) }
    single<TextRecognizer> { TextRecognizerDefinition.invoke(this, it) }
    single<ScanUiState> { ScanUiStateDefinition.invoke(this, it) }
    single<LivenessRepository> { LivenessRepositoryDefinition.invoke(this, it) }
    single<LocalDataSource> { LocalDataSourceFactory.INSTANCE.invoke(this, it) }
    single<AndroidContextHolder> { ContextHolderFactory.INSTANCE.invoke(this, it) }
    // ScanDocument and ScanUiState are shared by IdCardRepository and PassportRepository, so both
    // see the same instances.
    single<ScanDocument> { ScanDocumentFactory.INSTANCE.invoke(this, it) }
    single<PreferenceStore> { PreferencesFactory.INSTANCE.invoke(this, it) }
    single<ConfigSource> { ConfigSourceDefinition.invoke(this, it) }
}
