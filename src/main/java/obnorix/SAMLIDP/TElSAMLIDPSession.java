/*
 * Keeps the state of one identity-provider SAML session: the login name or client certificate, the
 * name ID, the flow stage, the login attempt count, the binding and the registered service
 * providers. Session indexes are stored per service provider in FSPData, keyed by the provider's
 * unique ID. The session-index accessors pick their entry through FLastSP, so setLastSP must come
 * before either of them. Destroy releases the owned strings, the certificate, the name ID and both
 * dictionaries, then calls the base Destroy.
 */
package obnorix.SAMLIDP;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElX509Certificate;
import obnorix.SAMLCommon.TElSAMLID;
import obnorix.SAMLCommon.TElSAMLSession;

public class TElSAMLIDPSession extends TElSAMLSession {
    short FBinding;
    /**
     * The session owns this certificate: setCertificate and Destroy pass the held instance to
     * freeAndNil before replacing or dropping it.
     */
    TElX509Certificate FCertificate;
    /**
     * Chooses which FSPData entry the session-index accessors read and write; Destroy does not
     * free it.
     */
    TElSAMLServiceProviderInfo FLastSP;
    String FLogin = SBStrUtils.EmptyString;
    TElSAMLID FNameID;
    String FResponseLocation = SBStrUtils.EmptyString;
    String FAuthnContextClassRef = SBStrUtils.EmptyString;
    String FNameIDPolicyFormat = SBStrUtils.EmptyString;
    TSBSAMLIDPStage FStage = TSBSAMLIDPStage.idpsStart;
    boolean FSAMLCookieSet = false;
    int FLoginAttempts = 0;
    boolean FIdPSSO = false; // TRUE if session is established by Identity Provider
    /**
     * Keyed by whatever ID the caller gives addServiceProvider, which need not be the unique ID
     * used as the FSPData key.
     */
    TElDictionary FServiceProviders = new TElDictionary();
    // per service provider data, keyed by the provider's unique ID
    TElDictionary FSPData = new TElDictionary();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Resolves FLastSP to its unique ID and returns that provider's stored index. It throws
     * instead of returning a default when no provider is selected or when setSessionIndex was
     * never called for it.
     */
    public final String getSessionIndex() {
        TElSAMLServiceProviderInfo SP = FLastSP;
        if (SP == null) {
            throw new EElSAMLIDPError("Internal error");
        }
        String SPLocation = SP.getUniqueID();
        TElSAMLSPData Data = (TElSAMLSPData) FSPData.getItem(SPLocation);
        if (Data == null) {
            throw new EElSAMLIDPError("Internal error");
        }
        return Data.getSessionIndex();
    }

    /**
     * Creates the per-provider record on first use. After setLastSP(sp) and setSessionIndex("s1"),
     * getSessionIndex returns "s1" for sp, while for a provider that has no entry yet the getter
     * still throws.
     */
    public final void setSessionIndex(String value) {
        TElSAMLServiceProviderInfo SP = FLastSP;
        if (SP == null) {
            throw new EElSAMLIDPError("Internal error");
        }
        String SPLocation = SP.getUniqueID();
        TElSAMLSPData Data = (TElSAMLSPData) FSPData.getItem(SPLocation);
        if (Data == null) {
            Data = new TElSAMLSPData();
            Data.setSessionIndex(value);
            FSPData.add(SPLocation, Data);
        } else {
            Data.setSessionIndex(value);
        }
    }

    /**
     * A non-empty login or a held certificate counts as logged in. A null login counts as length
     * 0, so a null login with no certificate gives false.
     */
    public final boolean getLoggedIn() {
        String login = getLogin();
        return (login == null ? 0 : login.length()) > 0 || (FCertificate != null);
    }

    /**
     * Frees the certificate already held before storing the new one, so the session keeps
     * ownership of just one instance. The one-element array lets freeAndNil hand back the
     * reference it leaves behind.
     */
    public final void setCertificate(TElX509Certificate value) {
        if (FCertificate != null) {
            Object[] cert = {FCertificate};
            SBUtils.freeAndNil(cert);
            FCertificate = (TElX509Certificate) cert[0];
        }
        FCertificate = value;
    }

    public final void addServiceProvider(String ID, TElSAMLServiceProviderInfo SP) {
        FServiceProviders.add(ID, SP);
    }

    public final void removeServiceProvider(String ID) {
        FServiceProviders.remove(ID);
    }

    @Override
    public void Destroy() {
        // Each string goes through releaseString in a one-element array so the helper can return
        // the value to write back into the field.
        String[] login = {FLogin};
        SBUtils.releaseString(login);
        FLogin = login[0];
        String[] responseLocation = {FResponseLocation};
        SBUtils.releaseString(responseLocation);
        FResponseLocation = responseLocation[0];
        String[] classRef = {FAuthnContextClassRef};
        SBUtils.releaseString(classRef);
        FAuthnContextClassRef = classRef[0];
        String[] policyFormat = {FNameIDPolicyFormat};
        SBUtils.releaseString(policyFormat);
        FNameIDPolicyFormat = policyFormat[0];
        if (FCertificate != null) {
            Object[] cert = {FCertificate};
            SBUtils.freeAndNil(cert);
            FCertificate = (TElX509Certificate) cert[0];
        }
        if (FNameID != null) {
            Object[] nameID = {FNameID};
            SBUtils.freeAndNil(nameID);
            FNameID = (TElSAMLID) nameID[0];
        }
        // The dictionaries are freed after the objects the session owns directly, and
        // super.Destroy runs last.
        Object[] providers = {FServiceProviders};
        SBUtils.freeAndNil(providers);
        FServiceProviders = (TElDictionary) providers[0];
        Object[] spData = {FSPData};
        SBUtils.freeAndNil(spData);
        FSPData = (TElDictionary) spData[0];
        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getAuthnContextClassRef() {
        return FAuthnContextClassRef;
    }

    public short getBinding() {
        return FBinding;
    }

    public TElX509Certificate getCertificate() {
        return FCertificate;
    }

    public boolean getIdPSSO() {
        return FIdPSSO;
    }

    public TElSAMLServiceProviderInfo getLastSP() {
        return FLastSP;
    }

    public String getLogin() {
        return FLogin;
    }

    public int getLoginAttempts() {
        return FLoginAttempts;
    }

    public TElSAMLID getNameID() {
        return FNameID;
    }

    public String getNameIDPolicyFormat() {
        return FNameIDPolicyFormat;
    }

    public String getResponseLocation() {
        return FResponseLocation;
    }

    public boolean getSAMLCookieSet() {
        return FSAMLCookieSet;
    }

    public TElDictionary getServiceProviders() {
        return FServiceProviders;
    }

    public TSBSAMLIDPStage getStage() {
        TSBSAMLIDPStage result = TSBSAMLIDPStage.idpsStart;
        result = FStage;
        return result;
    }

    public void setAuthnContextClassRef(String value) {
        FAuthnContextClassRef = value;
    }

    public void setBinding(short value) {
        FBinding = value;
    }

    public void setIdPSSO(boolean value) {
        FIdPSSO = value;
    }

    public void setLastSP(TElSAMLServiceProviderInfo value) {
        FLastSP = value;
    }

    public void setLogin(String value) {
        FLogin = value;
    }

    public void setLoginAttempts(int value) {
        FLoginAttempts = value;
    }

    public void setNameID(TElSAMLID value) {
        FNameID = value;
    }

    public void setNameIDPolicyFormat(String value) {
        FNameIDPolicyFormat = value;
    }

    public void setResponseLocation(String value) {
        FResponseLocation = value;
    }

    public void setSAMLCookieSet(boolean value) {
        FSAMLCookieSet = value;
    }

    public void setStage(TSBSAMLIDPStage value) {
        FStage = value;
    }
}
