/*
 * Registers the SDK's Koin definitions on a module and hands the construction of each type to its
 * own definition object. The network objects are named singles, so their qualifiers keep them
 * apart from unqualified definitions of the same types. Repositories, scanners, state holders and
 * helpers are unqualified singles. View models are factories, except ScanDocumentViewModel.
 * Registration order does not affect resolution, because Koin resolves dependencies only when an
 * instance is first requested.
 */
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
        // The qualifier strings must match the names used where these types are looked up; a get()
        // with a different name, or with none, finds no definition.
        module.single<OkHttpClient>(named("sdkHttpClient"), definition = OkHttpClientDefinition)
        module.single<GsonConverterFactory>(named("sdkConverterFactory"), definition = GsonConverterDefinition)
        module.single<Retrofit>(named("sdkRetrofit"), definition = RetrofitDefinition)
        module.single<ApiService>(named("sdkApiService"), definition = ApiServiceDefinition)
        // Unqualified singles are each created once, on the first get(), and shared by every
        // dependent for the life of the Koin context.
        module.single<AuthRepository>(definition = AuthRepositoryDefinition)
        module.single<NfcPassportReader>(definition = NfcPassportReaderDefinition)
        module.single<MrzScanParser>(definition = MrzScanParserDefinition)
        module.single<MrzTextAnalyzer>(definition = MrzTextAnalyzerDefinition)
        module.single<QatarIdChecker>(definition = QatarIdCheckerDefinition)
        module.single<IdCardRepository>(definition = IdCardRepositoryDefinition)
        module.single<MrzScanner>(definition = MrzScannerDefinition)
        module.single<NfcDataMapper>(definition = NfcDataMapperDefinition)

        // View models are created anew on each request
        module.factory<HomeViewModel>(definition = HomeViewModelFactory)
        module.factory<CameraScanViewModel>(definition = CameraScanViewModelFactory)
        module.factory<NfcViewModel>(definition = NfcViewModelFactory)
        module.factory<ScanViewModel>(definition = ScanViewModelFactory)
        // One ScanDocumentViewModel for the manager and every screen, so results and file keys
        // posted by the screens reach the manager's observers.
        module.single<ScanDocumentViewModel>(definition = ScanDocumentViewModelDefinition)

        module.single<TextRecognizer>(definition = TextRecognizerDefinition)
        // ScanState and NfcReadState are singles, so every scanner or view model given one shares
        // the same instance and sees the others' updates.
        module.single<ScanState>(definition = ScanStateDefinition)
        module.single<NfcReadState>(definition = NfcReadStateDefinition)
        // VerificationState is a separate single from ScanState; NfcDataMapper reads this one.
        module.single<VerificationState>(definition = VerificationStateDefinition)
        module.single<LocalePreferences>(definition = LocalePreferencesDefinition)
        // ScanDocument is a single as well, so all classes that inject it share one instance.
        module.single<ScanDocument>(definition = ScanDocumentDefinition)
        module.single<SystemBarStyler>(definition = SystemBarStylerDefinition)
        module.single<VerificationRepository>(definition = VerificationRepositoryDefinition)
    }
}
