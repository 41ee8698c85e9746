/*
 * Holds the shared settings of a SAML server built on an SSL server base: service URLs, cookie
 * names, metadata options, timing limits, three certificate slots and a set of event holders.
 * setURL parses the URL and copies its host and port into the inherited FCommonName and FPort.
 * ensureKeysReady later uses FCommonName to build one self-signed certificate for every
 * certificate slot still null. Subclasses supply saveMetadata(TElStream), and the file-name
 * overload opens a stream and delegates to it. Destroy releases the strings and frees the metadata
 * and the three certificates before calling the base Destroy.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSLServer.TElSimpleSSLServer;

public abstract class TElSimpleSAMLServer extends TElSimpleSSLServer
{
    /**
     * Written only through the setters below, which go through SBXMLSAMLCommon.setCertificate.
     * ensureKeysReady fills any of these three slots left null.
     */
    protected TElX509Certificate FEncryptionCertificate;
    protected TElX509Certificate FSigningCertificate;
    protected TElX509Certificate FMetaSigningCertificate;
    /**
     * Freed in Destroy, so this object owns whatever metadata is stored here.
     */
    protected TElSAMLMetadata FMetadata;
    /**
     * Kept by reference only. Destroy does not free it, so the caller that sets it keeps
     * ownership.
     */
    protected TElCustomSessionManager FSessionMgr;
    /**
     * Kept by reference and not freed in Destroy, unlike the certificate fields above.
     */
    protected TElCustomCertStorage FSigningCertStorage;
    /**
     * Every event holder is allocated here, so each setOn* setter always has an existing object to
     * copy into.
     */
    protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
    protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
    protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
    protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
    /**
     * Starts empty, not null. setURL keeps it together with FCommonName and FPort, since all three
     * come from one parse.
     */
    protected String FURL = "";
    protected String FSLS;
    protected String FARS;
    protected String FSessionCookieName = "SBBSESSION";
    protected String FSAMLSessionCookieName = "SBBSAMLSESSION";
    protected String FMetadataURL = "/sp/metadata";
    protected boolean FSignMetadata = false;
    protected boolean FCacheMetadata = true;
    protected String FServerName = "ObnoRix SAML Server";
    protected int FMaxIssueInstantTimeDiff = 30000;
    protected TSBSAMLAccessLevel FAccessLevel = TSBSAMLAccessLevel.salDomain;
    protected int FSessionTTL = 7200000;
    /**
     * The binding sets are stored as short values. FARSBindings has a getter but no setter here,
     * so it keeps this initial value unless a subclass writes the protected field.
     */
    protected short FSLSBindings = 56;
    protected short FARSBindings = 2;
    protected String FSignatureAlgorithm = "";

    @Override
    public void Destroy()
    {
        String[] urlRef = { this.FURL };
        SBUtils.releaseString(urlRef);
        this.FURL = urlRef[0];
        String[] slsRef = { this.FSLS };
        SBUtils.releaseString(slsRef);
        this.FSLS = slsRef[0];
        String[] sessionCookieRef = { this.FSessionCookieName };
        SBUtils.releaseString(sessionCookieRef);
        this.FSessionCookieName = sessionCookieRef[0];
        String[] samlSessionCookieRef = { this.FSAMLSessionCookieName };
        SBUtils.releaseString(samlSessionCookieRef);
        this.FSAMLSessionCookieName = samlSessionCookieRef[0];
        String[] metadataURLRef = { this.FMetadataURL };
        SBUtils.releaseString(metadataURLRef);
        this.FMetadataURL = metadataURLRef[0];
        String[] serverNameRef = { this.FServerName };
        SBUtils.releaseString(serverNameRef);
        this.FServerName = serverNameRef[0];
        // The array is Object[], so the value the helper leaves in the slot has to be cast back
        // before it is stored in the typed field.
        Object[] metadataRef = { this.FMetadata };
        SBUtils.freeAndNil(metadataRef);
        this.FMetadata = (TElSAMLMetadata) metadataRef[0];
        Object[] signingRef = { this.FSigningCertificate };
        SBUtils.freeAndNil(signingRef);
        this.FSigningCertificate = (TElX509Certificate) signingRef[0];
        Object[] encryptionRef = { this.FEncryptionCertificate };
        SBUtils.freeAndNil(encryptionRef);
        this.FEncryptionCertificate = (TElX509Certificate) encryptionRef[0];
        Object[] metaSigningRef = { this.FMetaSigningCertificate };
        SBUtils.freeAndNil(metaSigningRef);
        this.FMetaSigningCertificate = (TElX509Certificate) metaSigningRef[0];
        // The base teardown runs last, after this class has released everything it owns.
        super.Destroy();
    }

    public TSBSAMLAccessLevel getAccessLevel()
    {
        return FAccessLevel;
    }

    public void setAccessLevel(TSBSAMLAccessLevel Value)
    {
        this.FAccessLevel = Value;
    }

    public String getArtifactResolutionService()
    {
        return FARS;
    }

    public void setArtifactResolutionService(String Value)
    {
        this.FARS = Value;
    }

    /**
     * Read-only here: it returns the field initializer value unless a subclass has changed it.
     */
    public short getArtifactResolutionServiceBindings()
    {
        return FARSBindings;
    }

    public boolean getCacheMetadata()
    {
        return FCacheMetadata;
    }

    public void setCacheMetadata(boolean Value)
    {
        this.FCacheMetadata = Value;
    }

    public TElX509Certificate getEncryptionCertificate()
    {
        return FEncryptionCertificate;
    }

    public int getMaxIssueInstantTimeDiff()
    {
        return FMaxIssueInstantTimeDiff;
    }

    public void setMaxIssueInstantTimeDiff(int Value)
    {
        this.FMaxIssueInstantTimeDiff = Value;
    }

    public TElX509Certificate getMetaSigningCertificate()
    {
        return FMetaSigningCertificate;
    }

    public String getMetadataURL()
    {
        return FMetadataURL;
    }

    public void setMetadataURL(String Value)
    {
        this.FMetadataURL = Value;
    }

    /**
     * Builds a new holder and lets fpcDeepCopy fill it, so the caller receives a separate object
     * instead of the stored field. Every getOn* below follows this same pattern.
     */
    public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
    {
        TSBSAMLBeforeBindingUseEvent tempResult = new TSBSAMLBeforeBindingUseEvent();
        FOnBeforeBindingUse.fpcDeepCopy(tempResult);
        return tempResult;
    }

    /**
     * Copies into the existing field object rather than replacing the reference. Because the
     * method is called on Value, passing null throws NullPointerException. Every setOn* below
     * behaves the same way.
     */
    public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeBindingUse);
    }

    public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
    {
        TSBSAMLBeforeHTTPSClientUseEvent tempResult = new TSBSAMLBeforeHTTPSClientUseEvent();
        FOnBeforeHTTPSClientUse.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeHTTPSClientUse);
    }

    public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
    {
        TSBSAMLBeforeHTTPSServerUseEvent tempResult = new TSBSAMLBeforeHTTPSServerUseEvent();
        FOnBeforeHTTPSServerUse.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeHTTPSServerUse);
    }

    public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
    {
        TSBSAMLBindingXMLPreparedEvent tempResult = new TSBSAMLBindingXMLPreparedEvent();
        FOnBindingXMLPrepared.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBindingXMLPrepared);
    }

    public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived()
    {
        TSBSAMLBindingXMLReceivedEvent tempResult = new TSBSAMLBindingXMLReceivedEvent();
        FOnBindingXMLReceived.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBindingXMLReceived);
    }

    public TSBSAMLLogoutEvent getOnLogout()
    {
        TSBSAMLLogoutEvent tempResult = new TSBSAMLLogoutEvent();
        FOnLogout.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnLogout(TSBSAMLLogoutEvent Value)
    {
        Value.fpcDeepCopy(this.FOnLogout);
    }

    public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared()
    {
        TSBSAMLMetadataPreparedEvent tempResult = new TSBSAMLMetadataPreparedEvent();
        FOnMetadataPrepared.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnMetadataPrepared);
    }

    public TSBSAMLRequestPreparedEvent getOnRequestPrepared()
    {
        TSBSAMLRequestPreparedEvent tempResult = new TSBSAMLRequestPreparedEvent();
        FOnRequestPrepared.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRequestPrepared);
    }

    public TSBSAMLRequestReceivedEvent getOnRequestReceived()
    {
        TSBSAMLRequestReceivedEvent tempResult = new TSBSAMLRequestReceivedEvent();
        FOnRequestReceived.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnRequestReceived(TSBSAMLRequestReceivedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRequestReceived);
    }

    public TSBSAMLResponderErrorEvent getOnResponderError()
    {
        TSBSAMLResponderErrorEvent tempResult = new TSBSAMLResponderErrorEvent();
        FOnResponderError.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnResponderError(TSBSAMLResponderErrorEvent Value)
    {
        Value.fpcDeepCopy(this.FOnResponderError);
    }

    public TSBSAMLResponsePreparedEvent getOnResponsePrepared()
    {
        TSBSAMLResponsePreparedEvent tempResult = new TSBSAMLResponsePreparedEvent();
        FOnResponsePrepared.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnResponsePrepared);
    }

    public TSBSAMLResponseReceivedEvent getOnResponseReceived()
    {
        TSBSAMLResponseReceivedEvent tempResult = new TSBSAMLResponseReceivedEvent();
        FOnResponseReceived.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnResponseReceived(TSBSAMLResponseReceivedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnResponseReceived);
    }

    public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode()
    {
        TSBSAMLResponseStatusCodeEvent tempResult = new TSBSAMLResponseStatusCodeEvent();
        FOnResponseStatusCode.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent Value)
    {
        Value.fpcDeepCopy(this.FOnResponseStatusCode);
    }

    public TSBSAMLSessionEvent getOnSessionCreate()
    {
        TSBSAMLSessionEvent tempResult = new TSBSAMLSessionEvent();
        FOnSessionCreate.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnSessionCreate(TSBSAMLSessionEvent Value)
    {
        Value.fpcDeepCopy(this.FOnSessionCreate);
    }

    public TSBSAMLSessionEvent getOnSessionDestroy()
    {
        TSBSAMLSessionEvent tempResult = new TSBSAMLSessionEvent();
        FOnSessionDestroy.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnSessionDestroy(TSBSAMLSessionEvent Value)
    {
        Value.fpcDeepCopy(this.FOnSessionDestroy);
    }

    public TSBSAMLVerifyCredentialsEvent getOnVerifyCredentials()
    {
        TSBSAMLVerifyCredentialsEvent tempResult = new TSBSAMLVerifyCredentialsEvent();
        FOnVerifyCredentials.fpcDeepCopy(tempResult);
        return tempResult;
    }

    public void setOnVerifyCredentials(TSBSAMLVerifyCredentialsEvent Value)
    {
        Value.fpcDeepCopy(this.FOnVerifyCredentials);
    }

    public String getSAMLSessionCookieName()
    {
        return FSAMLSessionCookieName;
    }

    public void setSAMLSessionCookieName(String Value)
    {
        this.FSAMLSessionCookieName = Value;
    }

    public String getServerName()
    {
        return FServerName;
    }

    public void setServerName(String Value)
    {
        this.FServerName = Value;
    }

    public String getSessionCookieName()
    {
        return FSessionCookieName;
    }

    public void setSessionCookieName(String Value)
    {
        this.FSessionCookieName = Value;
    }

    public TElCustomSessionManager getSessionManager()
    {
        return FSessionMgr;
    }

    /**
     * Only the reference is stored, and no copy is made.
     */
    public void setSessionManager(TElCustomSessionManager Value)
    {
        this.FSessionMgr = Value;
    }

    public int getSessionTTL()
    {
        return FSessionTTL;
    }

    public void setSessionTTL(int Value)
    {
        this.FSessionTTL = Value;
    }

    public boolean getSignMetadata()
    {
        return FSignMetadata;
    }

    public void setSignMetadata(boolean Value)
    {
        this.FSignMetadata = Value;
    }

    public String getSignatureAlgorithm()
    {
        return FSignatureAlgorithm;
    }

    public void setSignatureAlgorithm(String Value)
    {
        this.FSignatureAlgorithm = Value;
    }

    public TElCustomCertStorage getSigningCertStorage()
    {
        return FSigningCertStorage;
    }

    public void setSigningCertStorage(TElCustomCertStorage Value)
    {
        this.FSigningCertStorage = Value;
    }

    public TElX509Certificate getSigningCertificate()
    {
        return FSigningCertificate;
    }

    public String getSingleLogoutService()
    {
        return FSLS;
    }

    public void setSingleLogoutService(String Value)
    {
        this.FSLS = Value;
    }

    public short getSingleLogoutServiceBindings()
    {
        return FSLSBindings;
    }

    public void setSingleLogoutServiceBindings(short Value)
    {
        this.FSLSBindings = Value;
    }

    public String getURL()
    {
        return FURL;
    }

    /**
     * parseURL returns its parts through one-element arrays, which act as out parameters here.
     */
    public void setURL(String Value)
    {
        String ParamStr = Value;

            new TName();
            String[] protocol = { "" };
            String[] username = { "" };
            String[] password = { "" };
            String[] host = { "" };
            short[] port = { (short) 0 };
            String[] path = { "" };
            String[] anchor = { "" };
            String[] parameters = { "" };

            // only the host and port of the parsed URL are used
            SBStrUtils.parseURL( ParamStr, true, protocol, username, password, host, port, path, anchor, parameters );
            // The port comes back as a signed short, and masking with 0xffff maps it into
            // 0..65535. For example, port 50000 is held as the short -15536 and becomes 50000
            // again, while 8443 passes through unchanged.
            int nPort = port[0] & 0xffff;

            // FCommonName becomes the subject name of the self-signed certificate in
            // ensureKeysReady. If setURL has not run before the keys are generated, that
            // certificate carries whatever common name was set earlier.
            this.FCommonName = host[0];
            this.FURL = ParamStr;
            this.FPort = nPort;

    }

    @Override
    protected void ensureKeysReady()
    {
        TElX509CertificateEx selfCert;
        TName cn;

        super.ensureKeysReady();

        if ((FSigningCertificate == null) || (FEncryptionCertificate == null) || (FMetaSigningCertificate == null))
        {
            selfCert = new TElX509CertificateEx(null);
            try
            {
                // The certificate is valid from the current time until one year later, computed
                // from the stored ValidFrom.
                selfCert.setValidFrom(SBDateUtils.dateTimeNow());
                selfCert.setValidTo(SBDateUtils.dateTimeAddYears(selfCert.getValidFrom(),1));

                // Issuer and subject are the same name object, which makes the certificate
                // self-signed. Its common name is the host taken from the last setURL.
                cn = new TName();
                cn.CommonName = this.FCommonName;
		// The country, organization and email are fixed values and do not depend on any setting.
		cn.Country = "US";
		cn.Organization = "Example Vendor";
		cn.EMailAddress = "sales@vendor.example";

                selfCert.setIssuer(cn);
                selfCert.setSubject(cn);
                // The key usage flags cover both signing and encryption, so the single certificate
                // can fill the signing, encryption and metadata-signing slots at once.
                selfCert.getExtensions().getKeyUsage().setKeyAgreement(true);
                selfCert.getExtensions().getKeyUsage().setDigitalSignature(true);
                selfCert.getExtensions().getKeyUsage().setKeyEncipherment(true);
                selfCert.getExtensions().getKeyUsage().setDataEncipherment(true);
                selfCert.getExtensions().getKeyUsage().setNonRepudiation(true);
                selfCert.getExtensions().getKeyUsage().setKeyCertSign(true);
                // ORs one more bit into the included-extensions mask, so any bits already set stay
                // set.
                selfCert.getExtensions().setIncluded(selfCert.getExtensions().getIncluded() | 4);
                selfCert.generate(8, 64);

                // Each slot is filled only if it is still null, so a certificate the caller
                // already supplied is never overwritten.
                if (FSigningCertificate == null)
                    this.setSigningCertificate(selfCert);
                if (FEncryptionCertificate == null)
                    this.setEncryptionCertificate(selfCert);
                if (FMetaSigningCertificate == null)
                    this.setMetaSigningCertificate(selfCert);
            }
            finally
            {
                // The local certificate is freed whether generation succeeds or throws. Afterwards
                // the slots hold only what SBXMLSAMLCommon.setCertificate stored for them.
                Object[] selfCertRef = { selfCert };
                SBUtils.freeAndNil(selfCertRef);
                selfCert = (TElX509CertificateEx) selfCertRef[0];
            }
        }
    }

    /**
     * Passes the current field in a one-element array so setCertificate can replace the stored
     * reference, then writes the result back to the field.
     */
    public final void  setEncryptionCertificate(TElX509Certificate Value)
    {
        TElX509Certificate[] FCPP_FEncryptionCertificate = new TElX509Certificate[]{ this.FEncryptionCertificate };
        SBXMLSAMLCommon.setCertificate( FCPP_FEncryptionCertificate, Value);
        this.FEncryptionCertificate = FCPP_FEncryptionCertificate[0];
    }

    /**
     * Same round trip as setEncryptionCertificate, applied to the signing slot.
     */
    public final void  setSigningCertificate(TElX509Certificate Value)
    {
		TElX509Certificate[] FCPP_FSigningCertificate = new TElX509Certificate[]{ this.FSigningCertificate };
        SBXMLSAMLCommon.setCertificate( FCPP_FSigningCertificate, Value);
		this.FSigningCertificate = FCPP_FSigningCertificate[0];
    }

    /**
     * Same round trip, applied to the metadata-signing slot.
     */
    public final void  setMetaSigningCertificate(TElX509Certificate Value)
    {
		TElX509Certificate[] FCPP_FMetaSigningCertificate = new TElX509Certificate[]{ this.FMetaSigningCertificate };
        SBXMLSAMLCommon.setCertificate( FCPP_FMetaSigningCertificate, Value);
		this.FMetaSigningCertificate = FCPP_FMetaSigningCertificate[0];
    }

    /**
     * Opens the file in "rw" mode and hands the stream to the abstract overload. The finally block
     * frees the stream even if the subclass throws while writing.
     */
    public final void  saveMetadata(String fileName)
    {
        TElFileStream stream = new TElFileStream(fileName, "rw", false);
        try
        {
            this.saveMetadata(stream);
        }
        finally
        {
            Object[] streamRef = { stream };
            SBUtils.freeAndNil(streamRef);
            stream = (TElFileStream) streamRef[0];
        }
    }
    /**
     * Subclasses write the metadata to the given stream. The stream is opened and freed by the
     * caller, as the file-name overload shows.
     */
    public abstract void saveMetadata(TElStream stream);

    /**
     * Runs once when the class loads and calls the static helper below, whose body is empty.
     */
    static
	{
        fpc_init_typed_consts_helper();

	}
	public static void  fpc_init_typed_consts_helper()
	{
	}
}
