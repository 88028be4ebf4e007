package rentabex.verify.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rentabex.verify.sdk.model.AuthCallback;
import rentabex.verify.sdk.model.DocumentType;
import rentabex.verify.sdk.model.DocumentVerification;
import rentabex.verify.sdk.model.ExtraData;
import rentabex.verify.sdk.model.ScanDocumentResult;
import rentabex.verify.sdk.model.VerifySDKCallback;
import rentabex.verify.sdk.model.VerifySdkEnvironment;
import rentabex.verify.sdk.utils.KoinEnvironment;

/**
 * The SDK's entry point for a host app: one shared instance, reached through getInstance().
 */
public interface VerifySDKManager {

    VerifySDKManager instance = new VerifySDKManagerImpl();

    /**
     * The shared manager. Koin is started for the SDK (or its module loaded into the host's Koin)
     * before the manager is handed out.
     */
    static VerifySDKManager getInstance() {
        KoinEnvironment.INSTANCE.ensureStarted();
        return instance;
    }

    void setCallback(VerifySDKCallback callback);

    VerifySDKCallback getCallback();

    void initialize(String sdkKey, String sdkSecret, String languageType, ExtraData extraData,
                    AuthCallback callback);

    void verify(DocumentType documentType, Function1<? super ScanDocumentResult, Unit> callback);

    void getVerificationResult(String verificationId,
                               Function1<? super ScanDocumentResult, Unit> callback);

    void submitVerification(DocumentVerification verification);

    void failedArtifactsVerification(DocumentVerification verification);

    void setEnvironment(VerifySdkEnvironment env);
}
