package app.di

import app.api.ApiService
import app.passport.AuthRepository
import app.passport.IdCardRepository
import app.passport.MrzScanParser
import app.passport.MrzScanner
import app.passport.MrzTextAnalyzer
import app.passport.NfcDataMapper
import app.passport.NfcPassportReader
import app.passport.QatarIdChecker
import app.passport.VerificationRepository
import app.scan.LocalePreferences
import app.scan.SystemBarStyler
import app.scan.model.ScanDocument
import app.scan2.CameraScanViewModel
import app.scan2.NfcViewModel
import app.scan2.ScanDocumentViewModel
import app.scan2.ScanState
import app.scan2.VerificationState
import app.scan2.ScanViewModel
import app.scan2.NfcReadState
import app.scan2.HomeViewModel
import com.google.mlkit.vision.text.TextRecognizer
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Koin definitions of the SDK: network stack, repositories, view models and scanning state.
object SdkModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        val qualifier = named("sdkHttpClient")
        val instance = OkHttpClientDefinition
        // The four network definitions carry named qualifiers, so a lookup must pass the same
        // name; an unqualified get of these types finds none of them.
        module.single<OkHttpClient>(qualifier, definition = instance)
        val qualifier2 = named("sdkConverterFactory")
        val instance2 = GsonConverterDefinition
        module.single<GsonConverterFactory>(qualifier2, definition = instance2)
        val qualifier3 = named("sdkRetrofit")
        val instance3 = RetrofitDefinition
        module.single<Retrofit>(qualifier3, definition = instance3)
        val qualifier4 = named("sdkApiService")
        val instance4 = ApiServiceDefinition
        module.single<ApiService>(qualifier4, definition = instance4)
        val instance5 = RemoteRepositoryDefinition
        // The definitions below have no qualifier, so each is keyed by its declared type alone,
        // which is what the plain get calls in the factories resolve.
        module.single<AuthRepository>(definition = instance5)
        val instance6 = AuthRepositoryDefinition
        module.single<NfcPassportReader>(definition = instance6)
        val instance7 = MrzScanParserDefinition
        module.single<MrzScanParser>(definition = instance7)
        val instance8 = CacheRepositoryDefinition
        module.single<MrzTextAnalyzer>(definition = instance8)
        val instance9 = DatabaseRepositoryDefinition
        module.single<QatarIdChecker>(definition = instance9)
        val instance10 = IdCardRepositoryDefinition
        module.single<IdCardRepository>(definition = instance10)
        val instance11 = ContextRepositoryFactory
        module.single<MrzScanner>(definition = instance11)
        val instance12 = ContextStoreFactory
        module.single<NfcDataMapper>(definition = instance12)

        // View models are created anew on each request
        val instance13 = ViewModelFactory
        module.factory<HomeViewModel>(definition = instance13)
        val instance14 = ScanViewModelFactory
        module.factory<CameraScanViewModel>(definition = instance14)
        val instance15 = NfcViewModelFactory
        module.factory<NfcViewModel>(definition = instance15)
        val instance16 = DocumentViewModelDefinition
        module.factory<ScanViewModel>(definition = instance16)
        // One ScanDocumentViewModel for the manager and every screen, so results and file keys
        // posted by the screens reach the manager's observers.
        val instance17 = DocumentRepositoryDefinition
        module.single<ScanDocumentViewModel>(definition = instance17)

        // This single TextRecognizer is shared by every CameraScanViewModel the factory above
        // creates.
        val instance18 = TextRecognizerDefinition
        module.single<TextRecognizer>(definition = instance18)
        val instance19 = DatabaseDefinition
        // A single ScanState is handed to IdCardRepository, MrzScanner and each
        // CameraScanViewModel, so all of them see the same instance.
        module.single<ScanState>(definition = instance19)
        val instance20 = SessionStoreDefinition
        module.single<NfcReadState>(definition = instance20)
        val instance21 = DocumentStoreDefinition
        // VerificationState is a separate single from ScanState; NfcDataMapper reads this one.
        module.single<VerificationState>(definition = instance21)
        val instance22 = FileStoreDefinition
        module.single<LocalePreferences>(definition = instance22)
        val instance23 = ScannerProviderDefinition
        module.single<ScanDocument>(definition = instance23)
        val instance24 = PreferencesStoreDefinition
        module.single<SystemBarStyler>(definition = instance24)
        val instance25 = RemoteDataSourceDefinition
        module.single<VerificationRepository>(definition = instance25)
    }
}
