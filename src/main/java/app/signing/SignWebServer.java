/*
 * Runs an HTTPS signing endpoint by wrapping a CustomRequestServer: most public getters and
 * setters pass straight through to that server, while endpoints, storage paths and ports are kept
 * in fields. Settings arrive by name through applySetting and are read back through readSetting.
 * startServer prepares the certificate file storage, pulls options from the listener, adds the TLS
 * certificate and starts the server; stopServer stops it and then saves the storages. Callbacks
 * overridden from SignServiceClient go to the listener captured by captureListener, or, for DC
 * sign requests, to a second local service on port64. The readOnlyMode and persistCerts flags
 * decide which storages exist, so set them before startServer.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileCertStorage;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.DC.TSBDCBeforeSignRequestEvent;
import obnorix.DC.TSBDCServerCertificateValidateEvent;
import obnorix.DC.TSBDCSignRequestCompleteEvent;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.PKI.SBPKCS11Base;
import obnorix.PKI.TElPKCS11CertStorage;
import obnorix.PKI.TElPKCS11SessionInfo;

public class SignWebServer extends SignServiceClient implements TSBCertificateValidateEvent.Callback, TSBDCBeforeSignRequestEvent.Callback, TSBDCServerCertificateValidateEvent.Callback, TSBDCSignRequestCompleteEvent.Callback
{
    /**
     * Singleton converter between setting strings and typed values, used by applySetting and
     * readSetting; the protected constructor leaves INSTANCE as the usual way to reach it.
     */
    public static class ValueConverter extends Settings
    {
        public static final ValueConverter INSTANCE = new ValueConverter();

        protected ValueConverter()
        {
        }

    }

    /**
     * Path and password of the TLS certificate that addServerCertificate loads; both are null
     * until set by applySetting.
     */
    protected String serverCertPath;
    protected String serverCertPassword;
    /**
     * Handle passed to most listener events so the listener can tell which server raised them.
     */
    protected long eventHandle;
    /**
     * Created by startServer only when not in read-only mode and persistCerts is set; saveStorages
     * checks for null before saving.
     */
    protected TElFileCertStorage certFileStorage;
    protected TElFileCertStorage keyFileStorage;
    /**
     * Receives every notify and fire call; while null those calls do nothing.
     */
    private ProtocolEventListener listener;
    protected CustomRequestServer server;
    protected String certStoragePath;
    protected String keyStoragePath;
    protected String defaultCertPassword;
    protected String signEndpoint;
    protected String keysEndpoint;
    protected String settingsEndpoint;
    protected String statusEndpoint;
    protected String allowOrigin;
    protected TElSharedResource certStorageLock;
    protected TElSharedResource keyStorageLock;
    protected TElStringList parameterList;
    /**
     * PKCS#11 storage and its open, logged-in session; closePkcs11Storage clears both together, so
     * a session never outlives its storage.
     */
    protected TElPKCS11CertStorage pkcs11Storage;
    protected TElPKCS11SessionInfo pkcs11Session;
    protected String pkcs11Driver;
    /**
     * A value of -1 means no slot is selected, and openPkcs11Session then returns false without
     * touching the token.
     */
    protected int pkcs11SlotIndex;
    protected String pkcs11Pin;
    /**
     * Set by applyPkcs11Store when the driver's bitness does not match the process; reset to false
     * on each call to that method.
     */
    protected boolean pkcs11Unavailable;
    protected boolean pkcs11Fallback;
    protected boolean usePkcs11Store;
    /**
     * Two candidate listening ports; is64BitProcess picks which one loadOptions and setPort use.
     */
    protected int port;
    protected int port64;
    protected String keyId;
    protected String keySecret;
    protected boolean persistCerts;
    protected boolean use64BitService;
    protected boolean is64BitProcess;
    /**
     * Defaults to true, which skips both the certificate file storage and the combined in-memory
     * storage.
     */
    protected boolean readOnlyMode;

    public SignWebServer(Object AOwner, Object config)
    {
        super(AOwner, config);
        // The server port set here (8888) matches the default of the port field, so the two agree
        // before any setting is applied.
        this.server = new CustomRequestServer(null, null);
        this.server.setPort(8888);
        // Passes a raw option line to the server's own parser rather than a typed setter.
        this.server.parseLine("AllowOptionsResponseWithoutAuth=true");
        this.certStoragePath = "certstorage.p7m";
        this.keyStoragePath = "keystorage.pfx";
        this.defaultCertPassword = "";
        this.signEndpoint = "/sign";
        this.keysEndpoint = "/keys";
        this.settingsEndpoint = "/settings";
        this.statusEndpoint = "/status";
        this.allowOrigin = "";
        this.certStorageLock = new TElSharedResource();
        this.keyStorageLock = new TElSharedResource();
        this.parameterList = new TElStringList();
        this.pkcs11Storage = null;
        this.pkcs11Session = null;
        this.pkcs11Driver = "";
        this.pkcs11SlotIndex = -1;
        this.pkcs11Pin = "";
        this.pkcs11Unavailable = false;
        this.pkcs11Fallback = false;
        this.usePkcs11Store = false;
        this.port = 8888;
        this.port64 = 8889;
        this.keyId = "";
        this.keySecret = "";
        this.persistCerts = true;
        this.use64BitService = false;
        // With read-only mode on by default, startServer creates no file storage and
        // applyCertStorage defers to the base class until ReadOnlyMode=false is applied.
        this.readOnlyMode = true;
        // External crypto starts in DC auth mode (ExternalCrypto.ecmDCAuth).
        this.processingMode.setFlags(3);
        this.is64BitProcess = false;
    }


    protected void saveStorages()
    {
        // Saving is skipped under the same conditions in which startServer skips creating
        // certFileStorage, and whenever that field is null. This keeps the field non-null past
        // this check.
        if ((this.readOnlyMode) || (!this.persistCerts) || (this.certFileStorage == null))
        {
            return;
        }

        // keyFileStorage is saved only when it has been assigned; the certificate file storage is
        // saved first.
        this.certFileStorage.save();
        if (this.keyFileStorage != null)
        {
            this.keyFileStorage.save();
        }
    }


    protected void addServerCertificate()
    {
        // A null path counts as length 0, so both null and "" skip loading a server certificate.
        if (!((serverCertPath != null ? serverCertPath.length() : 0) > 0))
        {
            return;
        }

        // The certificate is added only when the server settings report extended TLS mode;
        // otherwise the configured path is left unused.
        boolean b = this.server.getSettings().isExtendedTlsMode();
        if (!b)
        {
            return;
        }

        CertificateWrapper cert = new CertificateWrapper(this.serverCertPath, (serverCertPassword));
        try
        {
            this.server.getActiveCertificates().add(cert);
        }
        finally
        {
            CoreUtils.ignore(cert);
        }

    }

    protected boolean openPkcs11Session()
    {
        // An existing session is reused as is; its token is not checked again.
        boolean result = this.pkcs11Session != null;
        if (result)
        {
            return result;
        }

        if (this.pkcs11Session == null)
        {
            if (this.pkcs11Storage != null)
            {
                if (this.pkcs11SlotIndex >= 0)
                {
                    try
                    {
                        // Refreshing the slot first makes getTokenPresent reflect a token inserted
                        // or removed since the last check; with no token the method returns false.
                        this.pkcs11Storage.getModule().getSlot(this.pkcs11SlotIndex).refresh();
                        result = this.pkcs11Storage.getModule().getSlot(this.pkcs11SlotIndex).getTokenPresent();
                        if (result)
                        {
                            // The PIN is asked for only when none is configured. The answer is
                            // stored in pkcs11Pin, so later sessions reuse it without asking
                            // again until a login fails.
                            if ((pkcs11Pin != null ? pkcs11Pin.length() : 0) == 0)
                            {
                                this.pkcs11Pin = this.resolveParam("Read PIN for PKCS#11 token", this.pkcs11Storage.getModule().getSlot(this.pkcs11SlotIndex).getSlotDescription());
                            }

                            // The session must be opened before login. A login failure clears
                            // pkcs11Session and the PIN, so the next call retries.
                            this.pkcs11Session = this.pkcs11Storage.openSession(this.pkcs11SlotIndex, true);
                            try
                            {
                                // A login exception is rethrown inside the outer try, so an
                                // EObnoRixError carrying one of the two codes below still ends as
                                // a false result, with the session and PIN already cleared.
                                this.pkcs11Session.login(1, this.pkcs11Pin);
                            }
                            catch (final Exception loginEx)
                            {
                                this.pkcs11Session = null;
                                this.pkcs11Pin = "";
                                throw loginEx;
                            }
                            return true;
                        }
                    }
                    catch (final EObnoRixError ex)
                    {
                        // These two error codes turn into a plain false result; any other library
                        // error and any other exception leave the method unchecked through
                        // sneakyThrow.
                        if ((ex.getErrorCode() == -32) || (ex.getErrorCode() == 50))
                        {
                            result = false;
                        }
                        else
                        {
                            throw sneakyThrow(ex);
                        }
                    }
                    catch (final Exception ex)
                    {
                        throw sneakyThrow(ex);
                    }

                }

            }

        }

        return result;
    }

    protected void closePkcs11Storage()
    {
        if (this.pkcs11Storage != null)
        {
            // The storage is closed before the reference is dropped, and pkcs11Session is cleared
            // with it, so openPkcs11Session must open and log in again afterwards.
            this.pkcs11Storage.close();
            CoreUtils.ignore(this.pkcs11Storage);
            this.pkcs11Storage = null;
            this.pkcs11Session = null;
        }

    }


    public boolean isServerRunning()
    {
        // The remaining getters and setters read or write the wrapped server directly; only
        // signEndpoint and allowOrigin live in this class.
        return this.server.isActive();
    }

    public int getPortRangeFrom()
    {
        return this.server.getPortRangeFrom();
    }

    public int getPortRangeTo()
    {
        return this.server.getPortRangeTo();
    }

    public int getBoundPort()
    {
        return this.server.getBoundPort();
    }

    public int getErrorOrigin()
    {
        return this.server.getErrorOrigin();
    }

    public int getErrorSeverity()
    {
        return this.server.getErrorSeverity();
    }

    public String getHost()
    {
        return this.server.getHost();
    }

    public int getPort()
    {
        return this.server.getPort();
    }

    public String getSignEndpoint()
    {
        return this.signEndpoint;
    }

    public String getAuthRealm()
    {
        return this.server.getAuthRealm();
    }

    public boolean isUseCompression()
    {
        return this.server.getUseCompression();
    }

    public boolean isAuthDigest()
    {
        return this.server.getAuthDigest();
    }

    public int getCompressionLevel()
    {
        return this.server.getCompressionLevel();
    }

    public String getAllowOrigin()
    {
        return this.allowOrigin;
    }

    public String getWebsiteName()
    {
        return this.server.getCommonName();
    }

    public CertificateWrapperList getServerCertificates()
    {
        return this.server.getActiveCertificates();
    }

    public int getSessionTimeout()
    {
        return this.server.getSessionTimeout();
    }

    public int getHandshakeTimeout()
    {
        return this.server.getHandshakeTimeout();
    }

    public SessionInfo getPinnedClient()
    {
        return this.server.getPinnedClient();
    }

    public CertificateWrapperList getPinnedClientChain()
    {
        return this.server.getClientCertificates();
    }

    public UserList getHttpRouter()
    {
        return this.server.getUsers();
    }


    protected void notifyError(int ec, Exception ex)
    {
        if (this.listener != null)
        {
            // Only the exception message reaches the listener; the exception itself and its stack
            // trace are not passed on.
            this.listener.fireError(this.eventHandle, ec, ex.getMessage());
        }

    }


    @Override
    protected void notifySignRequestCompleted(int ec, String signRequest, byte[] _signResult, String signResultExt, String keyID, String keySecret, byte[] tokenData)
    {
        if (this.listener != null)
        {
            this.listener.fireSignRequestCompleted(this.eventHandle, ec, signRequest, _signResult, signResultExt, keyID, keySecret, tokenData);
        }

    }


    @Override
    protected void notifySignRequest(int ec, String keyID, byte[] keySecret, String alias, String keySecretStr, String tokenID, boolean[] handled)
    {
        if (this.listener != null)
        {
            this.listener.fireSignRequest(this.eventHandle, ec, keyID, keySecret, alias, keySecretStr, tokenID, handled);
        }

    }

    public void setHandle(long value)
    {
        // Despite the setter name, the value is registered with the server and is not stored in
        // eventHandle.
        this.server.registerClient(value);
    }


    protected void notifyLog(long eh, int ll, String msg)
    {
        if (this.listener != null)
        {
            this.listener.fireLog(eh, ll, msg);
        }

    }


    @Override
    protected void notifyExternalSign(long eventHandle_, String signRequest, String outputTemp, String dataTemp, String formatTemp, final String[] out)
    {
        if (this.listener != null)
        {
            this.listener.fireExternalSign(eventHandle_, signRequest, outputTemp, dataTemp, formatTemp, out);
        }

    }


    protected void loadOptions(long eh, boolean applyOptions) throws Throwable
    {
        // The key ID and secret from the base class are the starting values, so options the
        // listener does not handle keep them.
        this.keyId = this.getKeyId();
        this.keySecret = this.getKeySecret();
        if (this.listener != null)
        {
            // Each option uses one-element arrays as out-parameters; the listener writes the value
            // and sets handled to true when it supplies the option.
            final String[] value = CoreUtils.singletonStringArray("");
            final boolean[] handled = CoreUtils.singletonBooleanArray(false);
            this.listener.fireReadOption(eh, "Port", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                // A handled but unparsable value falls back to the default, for example "abc"
                // gives 8888 here and 8889 for Port64.
                this.port = SBStrUtils.strToIntDef(CoreUtils.unpackString(value), 8888);
            }


            // value and handled are reset before each option so an unhandled option cannot pick up
            // the previous option's answer.
            value[0] = "";
            handled[0] = false;
            this.listener.fireReadOption(eh, "Port64", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                this.port64 = SBStrUtils.strToIntDef(CoreUtils.unpackString(value), 8889);

            }


            value[0] = "";
            handled[0] = false;
            this.listener.fireReadOption(eh, "KeyID", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                this.keyId = CoreUtils.unpackString(value);
            }


            value[0] = "";
            handled[0] = false;
            this.listener.fireReadOption(eh, "KeySecret", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                this.keySecret = CoreUtils.unpackString(value);
            }


            value[0] = "";
            handled[0] = false;
            this.listener.fireReadOption(eh, "UsePKCS11Store", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                // Only the text "true" in any letter case enables the store; "1" or "yes" gives
                // false.
                this.usePkcs11Store = SBStrUtils.stringEqualsIgnoreCase(CoreUtils.unpackString(value), "true");
            }


            value[0] = "";
            handled[0] = false;
            this.listener.fireReadOption(eh, "PKCS11Driver", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                this.pkcs11Driver = CoreUtils.unpackString(value);
            }


            value[0] = "";
            handled[0] = false;
            this.listener.fireReadOption(eh, "PKCS11SlotSelected", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                // An unparsable slot value gives -1, which means no slot is selected.
                this.pkcs11SlotIndex = SBStrUtils.strToIntDef(CoreUtils.unpackString(value), -1);
            }


            value[0] = "";
            handled[0] = false;
            this.listener.fireReadOption(eh, "PKCS11Pin", value, handled);
            if (CoreUtils.unpackBoolean(handled))
            {
                this.pkcs11Pin = CoreUtils.unpackString(value);
            }

        }


        if (applyOptions)
        {
            // The port is chosen by bitness: with is64BitProcess set, port64 is applied to the
            // server and port is ignored. applyPkcs11Store runs last so it sees the driver, slot
            // and PIN read above.
            this.setPort(this.is64BitProcess ? this.port64 : this.port);
            this.setKeyId(keyId);
            this.setKeySecret(keySecret);
            this.applyPkcs11Store(this.usePkcs11Store);
        }

    }

    public void setHttpRouter(UserList value)
    {
        this.server.setUsers(value);
    }


    @Override
    protected void captureListener(Object Sender, Object args)
    {
        // A sender of any other type is ignored and the previously captured listener stays in
        // place.
        if (((Sender instanceof ProtocolEventListener)))
        {
            this.listener = (ProtocolEventListener)(Sender);
        }

    }


    @Override
    protected void applySetting(String paramName, String strValue)
    {
        if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Host"))
        {
            this.setHost(ValueConverter.INSTANCE.parseString(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "WebsiteName"))
        {
            this.setWebsiteName(ValueConverter.INSTANCE.parseString(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Port"))
        {
            // An unparsable Port value here becomes 443, unlike loadOptions, which uses 8888.
            this.setPort(ValueConverter.INSTANCE.parseIntOrDefault(strValue, 443));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "PortRangeFrom"))
        {
            this.setPortRangeFrom(ValueConverter.INSTANCE.parseInt(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "PortRangeTo"))
        {
            this.setPortRangeTo(ValueConverter.INSTANCE.parseInt(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "SessionTimeout"))
        {
            this.setSessionTimeout(ValueConverter.INSTANCE.parseInt(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "HandshakeTimeout"))
        {
            this.setHandshakeTimeout(ValueConverter.INSTANCE.parseInt(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "TLSExtensions"))
        {
            this.server.setTlsExtensions(ValueConverter.INSTANCE.parseString(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ClientAuth"))
        {
            this.setClientAuth(ValueConverter.INSTANCE.parseInt(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "DualStack"))
        {
            this.server.setDualStack(ValueConverter.INSTANCE.parseBoolean(strValue));
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Port64"))
        {
            // Port64 is only stored here; it reaches the server through loadOptions or setPort
            // when is64BitProcess is set.
            this.port64 = ValueConverter.INSTANCE.parseIntOrDefault(strValue, 8889);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ReadOnlyMode"))
        {
            this.readOnlyMode = ValueConverter.INSTANCE.parseBoolean(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "CertStoragePath"))
        {
            this.certStoragePath = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "KeyStoragePath"))
        {
            this.keyStoragePath = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "CertPassword"))
        {
            this.defaultCertPassword = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "KeysEndpoint"))
        {
            this.keysEndpoint = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "SettingsEndpoint"))
        {
            this.settingsEndpoint = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "StatusEndpoint"))
        {
            this.statusEndpoint = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ServerCertificatePath"))
        {
            // Stored only; addServerCertificate reads these two fields when startServer runs.
            this.serverCertPath = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ServerCertificatePassword"))
        {
            this.serverCertPassword = ValueConverter.INSTANCE.parseString(strValue);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Use64BitService"))
        {
            this.use64BitService = ValueConverter.INSTANCE.parseBooleanOrDefault(strValue, false);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Is64BitProcess"))
        {
            // setPort reads this flag, so setting order matters: Port=9000 followed by
            // Is64BitProcess=true stores 9000 in port, and startServer then applies port64 (8889
            // unless the listener supplies Port64).
            this.is64BitProcess = ValueConverter.INSTANCE.parseBooleanOrDefault(strValue, false);
        }

        else
        {
            // Names not handled here are passed to the base class, and readSetting mirrors this
            // list.
            super.applySetting(paramName, strValue);
        }

    }


    @Override
    protected void onDcSignRequest(String alias, String keySecret, String requestParams, String requestData, final String[] _signResult)
    {
        // With the 64-bit service disabled the result is an empty string and the request is not
        // sent anywhere.
        if (!this.use64BitService)
        {
            _signResult[0] = "";
        }
        else
        {
            this.notifyLog(-1, 0, "" + ("Sending sign request to 64 bit service"));
            TElHTTPSClient client = new TElHTTPSClient();
            TElMemoryStream result = new TElMemoryStream();
            String wsEndpoint = null;
            try
            {
                client.setOutputStream(result);
                client.setSocketTimeout(30000);
                client.setUseCompression(false);
                client.setAutoValidateCertificates(false);
                client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
                // The service is always reached on localhost at port64 under a fixed "/sign" path,
                // not the configurable signEndpoint.
                wsEndpoint = concat("https://localhost:", (CoreUtils.intToString(this.port64)), "/sign");
                String reqBody;

                if ((requestParams != null ? requestParams.length() : 0) > 0)
                {
                    // requestData is inserted into the JSON text exactly as given, while the
                    // parameters are base64 encoded first; with empty parameters and data "abc"
                    // the body is {"data": "abc"}.
                    reqBody = concat("{\"data\": \"", requestData, "\", \"params\": \"", SBEncoding.base64EncodeString(requestParams, false), "\"}");
                }
                else
                {
                    reqBody = concat("{\"data\": \"", requestData, "\"}");
                }

                int res = client.post(wsEndpoint, reqBody);
                this.notifyLog(-1, 0, "" + (concat("Result: ", (CoreUtils.intToString(res)))));
                if (res == 200)
                {
                    // The response was written into the memory stream, so it is rewound to the
                    // start before being read and decoded from UTF-8.
                    SBStreams.streamSetPosition(result, 0);
                    TElJsonEntity strResult = TElJsonEntity.read(SBStrUtils.utf8ToStr(SBStreams.streamReadAll(result)));
                    try
                    {
                        if (strResult instanceof TElJsonObject)
                        {
                            TElJsonObject objResult = ((TElJsonObject)(strResult instanceof TElJsonObject ? (TElJsonObject)strResult : null));
                            TElJsonEntity signResult = objResult.getValueIfExists("sign");
                            if (signResult != null)
                            {
                                // The value of the "sign" member becomes the result; an "error"
                                // member is instead put into the exception message, and a response
                                // with neither counts as an invalid format.
                                _signResult[0] = (signResult instanceof TElJsonValue ? (TElJsonValue)signResult : null).getAsString();
                            }
                            else
                            {
                                TElJsonEntity errorResult = objResult.getValueIfExists("error");
                                if (errorResult == null)
                                {
                                    throw (new XmlSecurityException(17825995, "Invalid response JSON format"));
                                }

                                throw (new XmlSecurityException(17825999, concat("Failed to query 64-bit service: ", wsEndpoint, ", ", ((errorResult instanceof TElJsonValue ? (TElJsonValue)errorResult : null)).getAsString())));
                            }

                        }
                        else
                        {
                            throw (new XmlSecurityException(17825995, "Invalid response JSON format"));
                        }

                    }
                    finally
                    {
                        CoreUtils.ignore(strResult);
                    }

                }
                else
                {
                    throw (new XmlSecurityException(17825999, concat("Failed to query 64-bit service: ", wsEndpoint, ", ", (CoreUtils.intToString(res)))));
                }

            }
            catch (final Exception ex)
            {
                // Exceptions thrown above inside this try are caught here as well, so they reach
                // the caller wrapped a second time with the client's validation log appended. If
                // the failure happens before wsEndpoint is set, concat skips the null and the
                // message reads "Failed to query 64-bit service: , ...".
                throw sneakyThrow(new XmlSecurityException(17825999, concat("Failed to query 64-bit service: ", wsEndpoint, ", ", XmlSecurityException.messageOf(ex), "\r\n", client.getConnectionInfo().getValidationLog())));
            }
            finally
            {
                CoreUtils.ignore(result);
                CoreUtils.ignore(client);
            }

        }

    }


    @Override
    protected void onSignRequestFallback(String signatureAlg, String certACRL, final String[] certID, final boolean[] passIsBase64)
    {
        if (this.listener != null)
        {
            // The listener fills certID and passIsBase64 through the one-element arrays; with no
            // listener they keep the values the caller passed in.
            this.listener.firePasswordNeeded(signatureAlg, certACRL, certID, passIsBase64);
        }

    }


    @Override
    protected void notifyKeySecretNeeded(String keyID, final String[] newKeySecret)
    {
        if (this.listener != null)
        {
            this.listener.fireKeySecretNeeded(this.eventHandle, keyID, newKeySecret);
        }

    }


    protected void applyPkcs11Store(boolean value) throws Throwable
    {
        this.usePkcs11Store = value;
        // Any earlier storage is closed first, so switching drivers or turning the store off never
        // leaves the old module open.
        this.closePkcs11Storage();
        this.pkcs11Unavailable = false;
        if (value)
        {
            if ((pkcs11Driver != null ? pkcs11Driver.length() : 0) > 0)
            {
                int pkcs11Dllbits = this.detectPkcs11Bits(this.pkcs11Driver);
                // The driver is used only when its bitness matches the process: a 32-bit driver in
                // a 64-bit process, a 64-bit driver in a 32-bit process, or an undetected result
                // (0) marks PKCS#11 as unavailable.
                if ((this.is64BitProcess && pkcs11Dllbits != 64) || (!this.is64BitProcess && pkcs11Dllbits != 32) || pkcs11Dllbits == 0)
                {
                    this.pkcs11Unavailable = true;
                    return;
                }

                this.pkcs11Storage = new TElPKCS11CertStorage(null);
                this.pkcs11Storage.setDLLName(this.pkcs11Driver);
                boolean isOpened = false;

                try
                {
                    this.pkcs11Storage.open();
                    isOpened = true;
                }
                catch (final Exception ex)
                {
                    // A failed first open is reported to the listener but not rethrown;
                    // closePkcs11Storage sets pkcs11Storage to null before the retry.
                    this.closePkcs11Storage();
                    this.notifyError(17825998, ex);
                }


                if (!isOpened)
                {
                    try
                    {
                        this.pkcs11Storage = new TElPKCS11CertStorage(null);
                        this.pkcs11Storage.setDLLName(this.pkcs11Driver);
                        // The retry uses a fresh storage with structure-alignment auto-detection
                        // added to its options; if this attempt also fails the storage stays null
                        // and a second error is reported.
                        this.pkcs11Storage.setPKCS11Options(this.pkcs11Storage.getPKCS11Options() | SBPKCS11Base.pcsoAutoDetectStructAlignment);
                        this.pkcs11Storage.open();
                    }
                    catch (final Exception ex)
                    {
                        this.closePkcs11Storage();
                        this.notifyError(17825998, ex);
                    }


                }

                return;
            }

        }

        // Reached when the store is disabled or no driver is configured; the storage was already
        // closed above, so this call finds nothing left to close.
        this.closePkcs11Storage();
    }


    @Override
    protected void onSignedNames(final String[] names, final String[] issuerNames, final String[] subjects, final String[] subjectNames, final String[] thumbprints)
    {
        if (this.listener != null)
        {
            this.listener.fireSelectCert(this.eventHandle, names, issuerNames, subjects, subjectNames, thumbprints);
        }

    }

    public int getClientAuthMode()
    {
        return this.server.getClientAuthMode();
    }

    public void startServer()
    {
        try
        {
            if (this.server.isActive())
            {
                // This exception is thrown outside the inner try, so it reaches the caller through
                // the outer handler instead of being turned into an error event.
                throw (new XmlSecurityException(17825994, "Server is already running"));
            }

            try
            {
                if ((!this.readOnlyMode) && (this.persistCerts))
                {
                    // Existence is checked before the storage object is created: an existing file
                    // is loaded, and a missing one is created by saving the empty storage.
                    boolean isExists = SBUtils.fileExists(this.certStoragePath);

                    this.certFileStorage = new TElFileCertStorage();
                    this.certFileStorage.setFileName(this.certStoragePath);

                    if (isExists)
                    {
                        this.certFileStorage.reload();
                    }
                    else
                    {
                        this.certFileStorage.save();
                    }

                }

                if (!this.readOnlyMode)
                {
                    // The combined storage exists only outside read-only mode, and
                    // applyCertStorage depends on this.
                    this.overrideCertStorage = new TElMemoryCertStorage();
                }


                // Options are loaded after the storages exist because applying them opens the
                // PKCS#11 store; the port they apply is then used by the start call below.
                this.loadOptions(-1, true);
                this.addServerCertificate();
                // The intercept hook sees the fully configured server just before it starts, so
                // changes made by the hook take effect for this run.
                this.fireIntercept(0, "CDCAuthWebServer.BeforeStartServer.RESTServer", this.server);
                this.server.start();
            }
            catch (final Exception ex)
            {
                // Failures while preparing or starting go to the listener as an error event and
                // are not rethrown, so a caller must check isServerRunning afterwards.
                this.notifyError(17825993, ex);
            }

        }
        catch (final Throwable ex)
        {
            throw sneakyThrow(ex);
        }

    }

    public void stopServer()
    {
        if (this.server.isActive())
        {
            // The hook runs while the server is still active; the storages are saved only after it
            // has stopped, and nothing happens if it was not running.
            this.fireIntercept(0, "CDCAuthWebServer.BeforeStopServer.RESTServer", this.server);
            this.server.stop();
            this.saveStorages();
        }

    }

    public String getServerAddress()
    {
        return this.server.getClientList();
    }


    @Override
    protected String readSetting(String paramName)
    {
        String result = null;
        if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Host"))
        {
            result = ValueConverter.INSTANCE.asIs(this.getHost());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "WebsiteName"))
        {
            result = ValueConverter.INSTANCE.asIs(this.getWebsiteName());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Port"))
        {
            // Port is read back from the server, but Port64 below comes from the field, because
            // only one of the two ports is applied to the server at a time.
            result = ValueConverter.INSTANCE.formatInt(this.getPort());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "PortRangeFrom"))
        {
            result = ValueConverter.INSTANCE.formatInt(this.getPortRangeFrom());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "PortRangeTo"))
        {
            result = ValueConverter.INSTANCE.formatInt(this.getPortRangeTo());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "SessionTimeout"))
        {
            result = ValueConverter.INSTANCE.formatInt(this.getSessionTimeout());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "HandshakeTimeout"))
        {
            result = ValueConverter.INSTANCE.formatInt(this.getHandshakeTimeout());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "TLSExtensions"))
        {
            result = ValueConverter.INSTANCE.asIs(this.server.getTlsExtensions());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ClientAuth"))
        {
            result = ValueConverter.INSTANCE.formatInt(this.getClientAuthMode());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "DualStack"))
        {
            result = ValueConverter.INSTANCE.formatBoolean(this.server.isDualStack());
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Port64"))
        {
            result = ValueConverter.INSTANCE.formatInt(this.port64);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ReadOnlyMode"))
        {
            result = ValueConverter.INSTANCE.formatBoolean(this.readOnlyMode);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "CertStoragePath"))
        {
            result = ValueConverter.INSTANCE.asIs(this.certStoragePath);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "KeyStoragePath"))
        {
            result = ValueConverter.INSTANCE.asIs(this.keyStoragePath);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "CertPassword"))
        {
            result = ValueConverter.INSTANCE.asIs(this.defaultCertPassword);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "KeysEndpoint"))
        {
            result = ValueConverter.INSTANCE.asIs(this.keysEndpoint);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "SettingsEndpoint"))
        {
            result = ValueConverter.INSTANCE.asIs(this.settingsEndpoint);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "StatusEndpoint"))
        {
            result = ValueConverter.INSTANCE.asIs(this.statusEndpoint);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ServerCertificatePath"))
        {
            result = ValueConverter.INSTANCE.asIs(this.serverCertPath);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "ServerCertificatePassword"))
        {
            result = ValueConverter.INSTANCE.asIs(this.serverCertPassword);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Use64BitService"))
        {
            result = ValueConverter.INSTANCE.formatBoolean(this.use64BitService);
        }

        else if (CoreUtils.equalsIgnoreCaseNullable(paramName, "Is64BitProcess"))
        {
            result = ValueConverter.INSTANCE.formatBoolean(this.is64BitProcess);
        }

        else
        {
            // Unknown names are resolved by the base class, the same way applySetting forwards
            // them.
            result = super.readSetting(paramName);
        }


        return result;
    }

    public void setUseCompression(boolean value)
    {
        this.server.setUseCompression(value);
    }

    public boolean updateHandle(long value, boolean flag)
    {
        // The result is always true; the server's disconnect gives no outcome back to this method.
        this.server.disconnect(value, flag);
        return true;
    }


    // Rebuilds the combined storage from the configured, key file and PKCS#11 storages
    @Override
    protected void applyCertStorage()
    {
        if (this.readOnlyMode)
        {
            super.applyCertStorage();
            return;
        }

        try
        {
            // The combined storage is rebuilt from scratch on each call: configured certificates
            // first, then key-file certificates when persistCerts is set, then PKCS#11
            // certificates.
            this.overrideCertStorage.clear();
            if (this.certStorage != null)
            {
                int count = this.certStorage.getCount();
                for (int i = 0; i < count; i++)
                {
                    this.overrideCertStorage.add(this.certStorage.getCertificate(i), true);
                }
            }

            if (this.keyFileStorage != null && this.persistCerts)
            {
                int count = this.keyFileStorage.getCount();
                for (int i = 0; i < count; i++)
                {
                    this.overrideCertStorage.add(this.keyFileStorage.getCertificate(i), true);
                }
            }

            // Opening the session may ask for a PIN through resolveParam. Only token certificates
            // that have a private key are copied, and a failed or missing session skips the token
            // entirely.
            if (this.pkcs11Storage != null && this.openPkcs11Session())
            {
                int count = this.pkcs11Storage.getCount();
                for (int i = 0; i < count; i++)
                {
                    if (this.pkcs11Storage.getCertificate(i).getPrivateKeyExists())
                    {
                        this.overrideCertStorage.add(this.pkcs11Storage.getCertificate(i), true);
                    }
                }
            }
        }
        finally
        {
            // The base class runs even when copying throws, so it still gets whatever was added
            // before the failure.
            super.applyCertStorage();
        }

    }

    public void setServerCertificates(CertificateWrapperList value)
    {
        this.server.setActiveCertificates(value);
    }


    @Override
    protected void notifyParameterReceived(String paramName, String value)
    {
        if (this.listener != null)
        {
            this.listener.fireParameterReceived(this.eventHandle, paramName, value);
        }

    }

    public void setAuthDigest(boolean value)
    {
        this.server.setAuthDigest(value);
    }

    public boolean getAuthBasic()
    {
        return this.server.getAuthBasic();
    }

    public void setAuthBasic(boolean value)
    {
        this.server.setAuthBasic(value);
    }

    public int getAuthDigestExpire()
    {
        return this.server.getAuthDigestExpire();
    }

    public void setPortRangeFrom(int value)
    {
        this.server.setPortRangeFrom(value);
    }

    public void setPortRangeTo(int value)
    {
        this.server.setPortRangeTo(value);
    }

    public void setErrorOrigin(int value)
    {
        this.server.setErrorOrigin(value);
    }

    public void setErrorSeverity(int value)
    {
        this.server.setErrorSeverity(value);
    }


    @Override
    protected void notifyCustomParams(String value)
    {
        if (this.listener != null)
        {
            this.listener.fireCustomParametersReceived(this.eventHandle, value);
        }

    }

    public void setPort(int value)
    {
        // startServer re-applies the port field (loadOptions), so the field follows the setting.
        if (this.is64BitProcess) this.port64 = value; else this.port = value;
        this.server.setPort(value);
    }

    public void setAuthDigestExpire(int value)
    {
        this.server.setAuthDigestExpire(value);
    }

    public void setSessionTimeout(int value)
    {
        this.server.setSessionTimeout(value);
    }

    public void setHandshakeTimeout(int value)
    {
        this.server.setHandshakeTimeout(value);
    }

    public void setClientAuth(int value)
    {
        this.server.setClientAuthMode(value);
    }


    // Determines whether the PKCS#11 driver library is 32 or 64 bit
    protected int detectPkcs11Bits(String driverName) throws Throwable
    {
        throw new Exception("Not implemented");
    }

    public void setHost(String value)
    {
        this.server.setHost(value);
    }

    public void setSignEndpoint(String value)
    {
        this.signEndpoint = value;
    }

    public void setAuthRealm(String value)
    {
        this.server.setAuthRealm(value);
    }

    public void setAllowOrigin(String value)
    {
        this.allowOrigin = value;
    }

    public void setWebsiteName(String value)
    {
        this.server.setCommonName(value);
    }

    @Override
    public byte[] tsbdcRemoteSignEventCallback(TObject sender, byte[] data)
    {
        // The stored event handle goes along with the data, so the remote-sign path reports under
        // the same handle as the other events.
        return this.signRemote(this.eventHandle, data);
    }

    @Override
    public ConnectionOptions getValidationContext()
    {
        // Both validation accessors return live objects owned by the wrapped server, so changes
        // made through them affect that server.
        return this.server.getNetworkSettings();
    }

    @Override
    public SslSettings getValidationParams()
    {
        return this.server.getSettings();
    }

    // Concatenates the parts, skipping null ones
    private static String concat(String... parts)
    {
        // Example: concat("a", null, "b") gives "ab"; when every part is null the result is an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (String part : parts)
        {
            if (part != null)
            {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased at run time, so a checked exception leaves unchanged
        // without being declared. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(ex)"; the method never actually returns.
        throw (T) thrown;
    }

}
