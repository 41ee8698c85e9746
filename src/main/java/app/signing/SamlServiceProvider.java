package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSimpleValueElement;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSimpleSAMLServerSessionThread;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLContactType;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SAMLSP.TElSAMLSPSession;
import obnorix.SAMLSP.TElSimpleSAMLSPServerSessionThread;
import obnorix.SAMLSP.TSBSAMLChangeSPSessionStageEvent;
import obnorix.SAMLSP.TSBSAMLSPStage;
import obnorix.SSLServer.TSBAuthenticationLevel;

/**
 * Implements every server event callback interface, so the one instance handles all events the
 * constructor registers on the server.
 */
public class SamlServiceProvider extends BaseSigner implements TSBErrorEvent.Callback, TSBTCPServerAcceptEvent.Callback,
		TSBTCPServerConnectEvent.Callback, TSBTCPServerDisconnectEvent.Callback,
		TSBTCPServerInternalExceptionEvent.Callback, TSBTCPServerListeningStartedEvent.Callback,
		TSBTCPServerListeningStoppedEvent.Callback, TSBSAMLBeforeBindingUseEvent.Callback,
		TSBSAMLBindingXMLPreparedEvent.Callback, TSBSAMLBindingXMLReceivedEvent.Callback, TSBSAMLLogoutEvent.Callback,
		TSBSAMLMetadataPreparedEvent.Callback, TSBSAMLRequestPreparedEvent.Callback,
		TSBSAMLRequestReceivedEvent.Callback, TSBSAMLResourceCloseEvent.Callback, TSBSAMLResourceOpenEvent.Callback,
		TSBSAMLResourceReadEvent.Callback, TSBSAMLResponderErrorEvent.Callback, TSBSAMLResponsePreparedEvent.Callback,
		TSBSAMLResponseReceivedEvent.Callback, TSBSAMLResponseStatusCodeEvent.Callback, TSBSAMLSessionEvent.Callback,
		TSBSAMLChangeSPSessionStageEvent.Callback
{
	protected String organizationName;
	protected String organizationDisplayName;
	protected String organizationUrl;
	protected String organizationLang;
	protected String contactPerson;
	protected String attributeConsumingService;
	/**
	 * Client certificate policy read by start(): 0 turns client authentication off, 1 requests a
	 * certificate, and any other value requires one.
	 */
	protected int clientCertMode;
	/**
	 * Set by the SSL error callback to 0 for a local error and 1 for a remote one; its setter only
	 * overwrites the value until the next error.
	 */
	protected int errorOrigin;
	/**
	 * Set only when the constructor's owner is an SftpEvents; when it is null, most callbacks
	 * return without notifying and the resource callbacks fall back to the disk adapter.
	 */
	protected SftpEvents eventListener;
	/**
	 * When true, start() still applies all configuration to the server but leaves it inactive.
	 */
	protected boolean suppressStart;
	/**
	 * Empty means metadata streams are buffered in memory; otherwise temp-file streams under this
	 * path are used.
	 */
	protected String tempPath;
	protected boolean dualStack;
	/**
	 * 1 for a non-fatal error and 2 for a fatal one, as set by the SSL error callback; the
	 * constructor starts it at 1.
	 */
	protected int errorSeverity;
	protected TElCustomSessionManager sessionManager;
	protected obnorix.SAMLSP.TElSAMLCustomOneTimeUseCache oneTimeUseCache;
	protected TElDiskFileSystemAdapter diskAdapter;
	/**
	 * Byte buffers keyed by connection id with an empty sub-key; setConnectionBuffer fills them
	 * and the resource read callback consumes them for custom responses.
	 */
	protected app.signing.EntryCache connectionBuffers;
	/**
	 * Owned list whose contents are replaced by setIdpCertList; start() loads it into
	 * idpCertStorage when it has entries.
	 */
	protected app.signing.CertificateWrapperList idpCertList;
	/**
	 * Value reported by getIdpCertList: the owned list after a non-null set or after construction,
	 * and null after setIdpCertList(null).
	 */
	protected app.signing.CertificateWrapperList idpCertListValue;
	/**
	 * Filled from idpCertList in start() and cleared in stop(), so it holds certificates only
	 * while a start has run.
	 */
	protected obnorix.Base.TElMemoryCertStorage idpCertStorage;
	/**
	 * Owned signing list with the same copy-in rules as idpCertList, loaded into
	 * signingCertStorage at start.
	 */
	protected app.signing.CertificateWrapperList signingCertList;
	protected app.signing.CertificateWrapperList signingCertListValue;
	protected obnorix.Base.TElMemoryCertStorage signingCertStorage;
	protected obnorix.SAMLSP.TElSimpleSAMLSPServer server;
	/**
	 * Owned slot that setSigningCertificate copies into; applyCertificates reads the certificate
	 * from this slot, not from signingCertValue.
	 */
	protected app.signing.CertificateWrapper signingCertSlot;
	/**
	 * Value returned by getSigningCertificate: the slot after a non-null set, or null after
	 * setSigningCertificate(null).
	 */
	protected app.signing.CertificateWrapper signingCertValue;
	/**
	 * Owned slot for the metadata-signing certificate; it follows the same slot and value pattern
	 * as the signing certificate.
	 */
	protected app.signing.CertificateWrapper metaSigningCertSlot;
	protected app.signing.CertificateWrapper metaSigningCertValue;
	/**
	 * Owned slot for the encryption certificate; it follows the same slot and value pattern as the
	 * signing certificate.
	 */
	protected app.signing.CertificateWrapper encryptionCertSlot;
	protected app.signing.CertificateWrapper encryptionCertValue;
	/**
	 * Only its IPv6 flag is read here, and that flag is copied into the server in start().
	 */
	protected app.signing.ConnectionOptions networkSettings;
	/**
	 * Applies its own settings to the server through configureSimpleServer at the start of each
	 * start() call.
	 */
	protected app.signing.ServerConfigurator endpointConfigurator;
	protected app.signing.FileEntry bindingOptions;
	/**
	 * The five signature options below are applied to the metadata signature handler in the
	 * metadata-prepared callback; empty strings keep the handler's own defaults.
	 */
	protected String sigCanonicalizationMethod;
	protected boolean sigAfterIssuer;
	protected boolean sigBeforeDescriptor;
	protected String sigMethod;
	protected String sigDigestMethod;
	/**
	 * IdP endpoint URLs, possibly carrying a binding format prefix; registerIdpEndpoints turns
	 * each non-empty URL into an endpoint at start.
	 */
	protected String idpSsoUrl;
	protected String idpSlsUrl;
	protected String idpArsUrl;
	protected String idpAqsUrl;
	/**
	 * The listener's verdict during a notification. The callbacks reset it to "auto" before
	 * notifying and read it afterwards, and the listener changes it through the SAMLAction
	 * setting.
	 */
	protected String samlAction;
	protected boolean samlResourceProtected;
	protected boolean samlResourceSpecial;
	/**
	 * Content the listener supplies during a SAMLResourceRead notification, through either the
	 * SAMLBuffer (hex) or the SAMLString (UTF-8) setting.
	 */
	protected byte[] samlBuffer;
	/**
	 * Write lock held around every notification that resets and then reads samlAction or
	 * samlBuffer, so concurrent session threads do not mix up each other's answers.
	 */
	protected obnorix.Base.TElSharedResource resourceLock;
	/**
	 * Switches the callbacks from typed listener events to generic fireNotification calls, with
	 * samlAction and samlBuffer used as the listener's reply channel.
	 */
	protected boolean notifyOnOperations;
	
	/**
	 * The server's binding value is converted to an integer index by SamlBindings;
	 * setSPToIdpBinding applies the reverse mapping.
	 */
	public int getSpToIdpBinding() {
		return app.signing.SamlBindings.bindingToIndex(server.getSPToIDPBinding());
	}
	
	public int getPreferredIdpToSpBinding() {
		return app.signing.SamlBindings.bindingToIndex(server.getPreferredIDPToSPBinding());
	}
	
	/**
	 * The server's binding set is rendered as a string by SamlBindings;
	 * setSingleLogoutServiceBindings parses that form back with parseBindings.
	 */
	public String getSingleLogoutServiceBindings() {
		return app.signing.SamlBindings.bindingsToString(server.getSingleLogoutServiceBindings());
	}
	
	public String getAssertionConsumerServiceBindings() {
		return app.signing.SamlBindings.bindingsToString(server.getAssertionConsumerServiceBindings());
	}
	
	public int getErrorOrigin() {
		return errorOrigin;
	}
	
	public int getErrorSeverity() {
		return errorSeverity;
	}
	
	public ConnectionOptions getNetworkSettings() {
		return networkSettings;
	}
	
	public SslSettings getEndpointConfigurator() {
		return endpointConfigurator;
	}
	
	public FileEntry getBindingOptions() {
		return bindingOptions;
	}
	
	public int getClientCertMode() {
		return clientCertMode;
	}
	
	public String getSigCanonicalizationMethod() {
		return sigCanonicalizationMethod;
	}
	
	public String getSigDigestMethod() {
		return sigDigestMethod;
	}
	
	public String getSigMethod() {
		return sigMethod;
	}
	
	/**
	 * Builds every helper object before wiring events, so no callback can run against a null field
	 * once the server exists.
	 */
	public SamlServiceProvider(Object AOwner, Object eventListener) {
		super(AOwner, eventListener);
		// Initializing
		if (AOwner instanceof SftpEvents) {
			// Callbacks use the listener taken from AOwner; the eventListener argument is passed
			// only to the base class.
			this.eventListener = (SftpEvents)AOwner;
		}
		// Initializes the SAML core before any SAML objects are created below.
		obnorix.SAMLCommon.SBXMLSAMLCore.initialize();
		// Initializing default settings
		suppressStart = false;
		tempPath = "";
		dualStack = false;
		errorSeverity = 1;
		// Creating the data structures
		sessionManager = new obnorix.SAMLCommon.TElMemorySessionManager();
		oneTimeUseCache = new obnorix.SAMLSP.TElSAMLMemoryOneTimeUseCache();
		diskAdapter = new TElDiskFileSystemAdapter();
		connectionBuffers = new app.signing.EntryCache();
		// Creating cert lists
		idpCertList = new app.signing.CertificateWrapperList();
		// Starts the reported value aliased to the owned list, so getIdpCertList returns a live,
		// non-null list until it is set to null.
		idpCertListValue = idpCertList;
		idpCertStorage = new obnorix.Base.TElMemoryCertStorage();
		signingCertList = new app.signing.CertificateWrapperList();
		signingCertListValue = signingCertList;
		signingCertStorage = new obnorix.Base.TElMemoryCertStorage();
		// Creating the TCP server
		server = new obnorix.SAMLSP.TElSimpleSAMLSPServer();
		// start() later locks this same session manager to reset its cached metadata.
		server.setSessionManager(this.sessionManager);
		server.setAssertionsOneTimeUseCache(this.oneTimeUseCache);
		// Creating slots for certificates
		signingCertSlot = new app.signing.CertificateWrapper();
		// Aliasing the value to the slot makes getSigningCertificate return the owned slot until a
		// setter replaces it.
		signingCertValue = signingCertSlot;
		metaSigningCertSlot = new app.signing.CertificateWrapper();
		metaSigningCertValue = metaSigningCertSlot;
		encryptionCertSlot = new app.signing.CertificateWrapper();
		encryptionCertValue = encryptionCertSlot;
		// Linking up event handlers
		server.setOnAccept(new TSBTCPServerAcceptEvent(this));
		server.setOnConnect(new TSBTCPServerConnectEvent(this));
		server.setOnDisconnect(new TSBTCPServerDisconnectEvent(this));
		server.setOnResourceOpen(new TSBSAMLResourceOpenEvent(this));
		server.setOnResourceRead(new TSBSAMLResourceReadEvent(this));
		server.setOnResourceClose(new TSBSAMLResourceCloseEvent(this));
		server.setOnSSLError(new TSBErrorEvent(this));
		// Session creation and destruction share one callback, which tells them apart by the
		// session's stage.
		server.setOnSessionCreate(new TSBSAMLSessionEvent(this));
		server.setOnSessionDestroy(new TSBSAMLSessionEvent(this));
		server.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this));
		server.setOnChangeSessionStage(new TSBSAMLChangeSPSessionStageEvent(this));
		server.setOnResponderError(new TSBSAMLResponderErrorEvent(this));
		server.setOnLogout(new TSBSAMLLogoutEvent(this));
		server.setOnRequestPrepared(new TSBSAMLRequestPreparedEvent(this));
		server.setOnRequestReceived(new TSBSAMLRequestReceivedEvent(this));
		server.setOnResponseReceived(new TSBSAMLResponseReceivedEvent(this));
		server.setOnResponsePrepared(new TSBSAMLResponsePreparedEvent(this));
		server.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this));
		server.setOnBindingXMLReceived(new TSBSAMLBindingXMLReceivedEvent(this));
		server.setOnBeforeBindingUse(new TSBSAMLBeforeBindingUseEvent(this));
		server.setOnResponseStatusCode(new TSBSAMLResponseStatusCodeEvent(this));
		server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
		server.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
		server.setOnException(new TSBTCPServerInternalExceptionEvent(this));
		// Creating settings storage objects
		networkSettings = new app.signing.ConnectionOptions();
		endpointConfigurator = new app.signing.ServerConfigurator();
		bindingOptions = new app.signing.FileEntry();
		this.sigCanonicalizationMethod = "";
		// Default signature placement: the signature goes after the issuer and not before the
		// descriptor, unless the settings change it.
		this.sigAfterIssuer = true;
		this.sigBeforeDescriptor = false;
		this.sigMethod = "";
		this.sigDigestMethod = "";
		resourceLock = new obnorix.Base.TElSharedResource();
		notifyOnOperations = false;
		idpSsoUrl = "";
		idpSlsUrl = "";
		idpArsUrl = "";
		idpAqsUrl = "";
		samlAction = "";
		samlResourceProtected = false;
		samlResourceSpecial = false;
		// Starts with an empty buffer rather than null, so the length checks in the resource read
		// path work from the first call.
		samlBuffer = CoreUtils.emptyBytes();
		// Default delimiter for protected-resource lists is CRLF; setProtectedResources and
		// getProtectedResources use it for both splitting and joining.
		this.listDelimiter = "\r\n";
		app.signing.Registry.getInstance().initialize();
	}
	
	/**
	 * Order matters: preconditions are checked first, then the cached metadata is reset, then
	 * configuration, certificates and IdP endpoints are pushed into the server, then resources are
	 * listed, and activation comes last.
	 */
	public void start() {
		java.lang.String resourceName = "";
		obnorix.Base.TElVFSEntryInformationList entries = null;
		int status = 0;
		obnorix.Base.TElVFSEntryInformation entry = null;
		String basePath = diskAdapter.getBasePath();
		// A null or empty base directory stops start() with an error before anything is
		// configured.
		if (((basePath != null) ? basePath.length() : 0) == 0) {
			CoreUtils.throwIntError(30408707, "Base directory property is not set");
		}
		// Calling start() on a running server throws rather than reconfiguring it.
		if (this.server.getActive()) {
			CoreUtils.throwIntError(1048579, "The server is already in active state");
		}
		// The lock is released on the failure path before rethrowing and on the normal path after
		// the reset, so it is never left held.
		sessionManager.lock();
		try {
			sessionManager.resetCachedMetadata();
		} catch (java.lang.Throwable error) {
			sessionManager.unlock();
			throw rethrow(error);
		}
		sessionManager.unlock();
		endpointConfigurator.configureSimpleServer(server);
		this.server.setUseIPv6(this.networkSettings.isUseIPv6());
		this.server.getSocketSettings().setDualStack(dualStack);
		// A list is loaded into its storage, and that storage handed to the server, only when the
		// list has entries; an empty list leaves the server's storage setting untouched.
		if ((this.idpCertList != null) && (this.idpCertList.count() > 0)) {
			app.signing.PgpStorageUtils.loadCertList(this.idpCertList, this.idpCertStorage, true);
			this.server.setCertStorage(this.idpCertStorage);
		}
		if ((this.signingCertList != null) && (this.signingCertList.count() > 0)) {
			app.signing.PgpStorageUtils.loadCertList(this.signingCertList, this.signingCertStorage, true);
			this.server.setSigningCertStorage(this.signingCertStorage);
		}
		// Pushes the certificates from the three slots into the server before activation.
		applyCertificates();
		/* IdP re-addressing */ registerIdpEndpoints();
		// Gives intercept hooks a chance to adjust the disk adapter before it is enumerated and
		// used for serving files.
		this.fireIntercept(0, "SAMLSPServer.BeforeDiskAdapterUse.DiskAdapter", this.diskAdapter);
		// Only when no resources were listed are all files under the base directory made
		// protected. For example, an entry named "docs\a.txt" becomes "/docs/a.txt" after the
		// backslash replacement and the leading-slash prefix.
		if (this.server.getProtectedResources().getCount() == 0) {
			entries = new obnorix.Base.TElVFSEntryInformationList();
			status = this.diskAdapter.enumDirectoryEntries("/", "*.*", true, entries);
			// A non-zero enumeration status is used as the error code of the thrown error.
			if (status != 0) {
				CoreUtils.throwIntError(status, "Failed to list the base directory");
			}
			for (int index = 0, high = entries.getCount() - 1; index <= high; index++) {
				entry = entries.getItem(index);
				// Directories and other entry types are skipped; only regular files become
				// protected resources.
				if (entry.getFileType() == TSBFileType.sftFile) {
					resourceName = SBStrUtils.stringReplace(entry.getFullName(), "\\", "/");
					if (!SBStrUtils.stringStartsWith(resourceName, "/")) {
						resourceName = concatStrings("/", resourceName);
					}
					this.server.getProtectedResources().add(resourceName);
				}
			}
		}
		// Maps clientCertMode onto the server's client-authentication flag and authentication
		// level: 0 means off, 1 means request a certificate, and anything else means require one.
		if (this.clientCertMode == 0) {
			this.server.setClientAuthentication(false);
		} else {
			this.server.setClientAuthentication(true);
			if (this.clientCertMode == 1) {
				this.server.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			} else {
				this.server.setAuthenticationLevel(TSBAuthenticationLevel.alRequireCert);
			}
		}
		// Gives intercept hooks a last chance to adjust the fully configured server before it is
		// activated.
		this.fireIntercept(0, "SAMLSPServer.BeforeStartServer.SAMLSPServer", this.server);
		if (!suppressStart) {
			try {
				this.server.setActive(true);
			} catch (java.lang.Exception error) {
				// Activation failures are rethrown wrapped with a start-failure message.
				StreamUtils.throwWithMessage(error, "Failed to start the server");
			}
		}
	}
	
	/**
	 * A failure to deactivate is held back so that both certificate storages are still cleared; it
	 * is rethrown afterwards.
	 */
	public void stop() {
		java.lang.Throwable pendingError = null;
		try {
			if (this.server.getActive()) {
				try {
					this.server.setActive(false);
				} catch (java.lang.Exception error) {
					StreamUtils.throwWithMessage(error, "Failed to stop the server");
				}
			}
		} catch (java.lang.Throwable error) {
			pendingError = error ;
		}
		this.idpCertStorage.clear();
		this.signingCertStorage.clear();
		if (pendingError != null) {
			throw rethrow(pendingError);
		}
	}
	
	/**
	 * Reads from the owned slots, which the constructor always creates, so the non-null checks
	 * pass unless a subclass clears a slot. It runs before start and before each metadata save so
	 * that the server uses the current certificates.
	 */
	protected void applyCertificates() {
		if (this.signingCertSlot != null) {
			server.setSigningCertificate(this.signingCertSlot.getCertificate());
		}
		if (this.encryptionCertSlot != null) {
			server.setEncryptionCertificate(this.encryptionCertSlot.getCertificate());
		}
		if (this.metaSigningCertSlot != null) {
			server.setMetaSigningCertificate(this.metaSigningCertSlot.getCertificate());
		}
	}
	
	public void setListenPort(int value) {
		server.setPort(value);
	}
	
	/**
	 * Stores the bytes under the connection id; the next custom-response resource read on that
	 * connection copies from this entry and then removes it.
	 */
	public void setConnectionBuffer(long socketId, byte[] value) {
		connectionBuffers.putBytes(socketId, "", value);
	}
	
	/**
	 * A non-null value is copied into the owned slot, so later changes to the caller's object are
	 * not seen. A null value invalidates the slot's current certificate and makes the getter
	 * return null. Passing the value already held does nothing.
	 */
	public void setSigningCertificate(CertificateWrapper value) {
		if (value != this.signingCertValue) {
			app.signing.CertificateWrapper newValue = value;
			if (value != null) {
				this.signingCertSlot.copyFrom(newValue);
				newValue = this.signingCertSlot;
			} else if (this.signingCertSlot.getCertificate() != null) {
				this.signingCertSlot.getCertificate().invalidate();
			}
			this.signingCertValue = newValue;
		}
	}
	
	public void setIdpCertList(CertificateWrapperList value) {
		// Skips the copy when given the current value or the owned list itself, since copying a
		// list onto itself is not needed.
		if ((value != this.idpCertListValue) && (value != this.idpCertList)) {
			app.signing.CertificateWrapperList newValue = value;
			if (value != null) {
				this.idpCertList.copyFrom(newValue);
				newValue = this.idpCertList;
			} else {
				// A null value empties the owned list, so start() will not load IdP certificates
				// and the getter returns null.
				this.idpCertList.clear();
			}
			this.idpCertListValue = newValue;
		}
	}
	
	/**
	 * Wraps the caller's stream in a memory stream, or in a temp-file stream when tempPath is set.
	 * The wrapper is closed whether or not loading succeeds, and any error is rethrown only after
	 * closing.
	 */
	public void loadIdpMetadata(java.io.InputStream stream) {
		TElStream inputStream = null;
		java.lang.Throwable pendingError = null;
		if (SBStrUtils.stringIsEmpty(tempPath)) {
			inputStream = new obnorix.Base.TElMemoryStream(stream);
		} else {
			inputStream = new obnorix.Base.TElTempFileStream(tempPath, stream);
		}
		try {
			try {
				server.loadIDPMetadata(inputStream);
			} catch (java.lang.Exception error) {
				// Load failures are rethrown with an added message.
				StreamUtils.throwWithMessage(error, "Failed to load the SAMP IdP metadata from a file");
			}
		} catch (java.lang.Throwable error) {
			pendingError = error ;
		}
		inputStream.close();
		CoreUtils.ignore(inputStream);
		if (pendingError != null) {
			throw rethrow(pendingError);
		}
	}
	
	/**
	 * The certificates are applied first so that the saved metadata reflects the current slot
	 * contents. The wrapper stream is closed on both paths before any error is rethrown.
	 */
	public void saveMetadata(java.io.OutputStream stream) {
		TElStream outputStream = null;
		java.lang.Throwable pendingError = null;
		if (SBStrUtils.stringIsEmpty(tempPath)) {
			outputStream = new obnorix.Base.TElMemoryStream(null, stream);
		} else {
			outputStream = new obnorix.Base.TElTempFileStream(tempPath, stream);
		}
		try {
			try {
				applyCertificates();
				server.saveMetadata(outputStream);
			} catch (java.lang.Exception error) {
				StreamUtils.throwWithMessage(error, "Failed to save the SAMP SP metadata to a file");
			}
		} catch (java.lang.Throwable error) {
			pendingError = error ;
		}
		// Clean up while preserving error information
		outputStream.close();
		CoreUtils.ignore(outputStream);
		if (pendingError != null) {
			throw rethrow(pendingError);
		}
	}
	
	public void setBasePath(String value) {
		diskAdapter.setBasePath(value);
	}
	
	/**
	 * Matches keys case-insensitively. Server-backed keys take effect on the server at once, while
	 * the locally stored ones are read at start(), in the metadata callback or by the resource
	 * callbacks. Unknown keys go to the base class.
	 */
	@Override
	protected void applySetting(String key, String value) {
		if (CoreUtils.equalsIgnoreCaseNullable(key, "SendBufferSize")) {
			this.server.setSendBufferSize(SamlServiceProvider.ValueConverter.instance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ServerName")) {
			this.server.setServerName(SamlServiceProvider.ValueConverter.instance.parseString(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxIssueInstantTimeDiff")) {
			this.server.setMaxIssueInstantTimeDiff(SamlServiceProvider.ValueConverter.instance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeFrom")) {
			this.server.setPortRangeFrom(SamlServiceProvider.ValueConverter.instance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeTo")) {
			this.server.setPortRangeTo(SamlServiceProvider.ValueConverter.instance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SessionTTL")) {
			this.server.setSessionTTL(SamlServiceProvider.ValueConverter.instance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SessionTimeout")) {
			this.server.setSessionTimeout(SamlServiceProvider.ValueConverter.instance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "HandshakeTimeout")) {
			this.server.setHandshakeTimeout(SamlServiceProvider.ValueConverter.instance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
			// An empty value here makes the metadata load and save methods use memory streams
			// instead of temp files.
			this.tempPath = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack")) {
			this.dualStack = SamlServiceProvider.ValueConverter.instance.parseBool(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationName")) {
			this.organizationName = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationDisplayName")) {
			this.organizationDisplayName = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationURL")) {
			this.organizationUrl = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationLang")) {
			this.organizationLang = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseZeroIndexForDefaultServices")) {
			this.server.setUseZeroIndexForDefaultServices(SamlServiceProvider.ValueConverter.instance.parseBool(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ContactPerson")) {
			this.contactPerson = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "AttributeConsumingService")) {
			this.attributeConsumingService = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigCanonicalizationMethod")) {
			this.sigCanonicalizationMethod = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigAfterIssuer")) {
			this.sigAfterIssuer = SamlServiceProvider.ValueConverter.instance.parseBool(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigBeforeDescriptor")) {
			this.sigBeforeDescriptor = SamlServiceProvider.ValueConverter.instance.parseBool(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigMethod")) {
			this.sigMethod = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigDigestMethod")) {
			this.sigDigestMethod = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "WantAssertionsSigned")) {
			this.server.setWantAssertionsSigned(SamlServiceProvider.ValueConverter.instance.parseBool(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureAlgorithm")) {
			this.server.setSignatureAlgorithm(SamlServiceProvider.ValueConverter.instance.parseString(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPSSO")) {
			// Stored only as a string; the IdP endpoints are added to the server when start()
			// calls registerIdpEndpoints.
			this.idpSsoUrl = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPSLS")) {
			this.idpSlsUrl = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPARS")) {
			this.idpArsUrl = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPAQS")) {
			this.idpAqsUrl = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLAction")) {
			// The listener sets this during a notification to answer it, for example "accept",
			// "reject" or "override", as the callbacks below interpret it.
			this.samlAction = SamlServiceProvider.ValueConverter.instance.parseString(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLResourceProtected")) {
			this.samlResourceProtected = SamlServiceProvider.ValueConverter.instance.parseBool(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLResourceSpecial")) {
			this.samlResourceSpecial = SamlServiceProvider.ValueConverter.instance.parseBool(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLBuffer")) {
			// SAMLBuffer and SAMLString both write samlBuffer, one decoding hex and the other
			// UTF-8. For example, SAMLString "hi" stores two bytes, and reading SAMLBuffer
			// afterwards returns the hex form of those two bytes.
			this.samlBuffer = CoreUtils.hexToBytes(SamlServiceProvider.ValueConverter.instance.parseString(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLString")) {
			this.samlBuffer = SBStrUtils.strToUTF8(SamlServiceProvider.ValueConverter.instance.parseString(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "NotifyOnOperations")) {
			this.notifyOnOperations = SamlServiceProvider.ValueConverter.instance.parseBool(value);
		} else {
			super.applySetting(key, value);
		}
	}
	
	public void setSuppressStart(boolean value) {
		this.suppressStart = value;
	}
	
	public byte[] getConnectionBuffer(long socketId) {
		return connectionBuffers.getBytes(socketId, "");
	}
	
	/**
	 * The server writes its answer into the single slot of the array; the method returns a copy of
	 * that slot's bytes.
	 */
	public byte[] processRequest(byte[] request) {
		byte[][] response = CoreUtils.resizeByteArrays((byte[][])(null), 1);
		server.processGenericRequest(request, response);
		return CoreUtils.copyOfBytes(response[0]);
	}
	
	/**
	 * Mirrors applySetting key by key and also offers BoundPort, which can only be read. Unknown
	 * keys go to the base class.
	 */
	@Override
	protected String readSetting(String key) {
		if (CoreUtils.equalsIgnoreCaseNullable(key, "SendBufferSize")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getSendBufferSize());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ServerName")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(server.getServerName());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxIssueInstantTimeDiff")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getMaxIssueInstantTimeDiff());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeFrom")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getPortRangeFrom());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "PortRangeTo")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getPortRangeTo());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "BoundPort")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getBoundPort());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SessionTTL")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getSessionTTL());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SessionTimeout")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getSessionTimeout());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "HandshakeTimeout")) {
			return SamlServiceProvider.ValueConverter.instance.formatInt(server.getHandshakeTimeout());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.tempPath);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(this.dualStack);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationName")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.organizationName);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationDisplayName")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.organizationDisplayName);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationURL")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.organizationUrl);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "OrganizationLang")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.organizationLang);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseZeroIndexForDefaultServices")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(server.getUseZeroIndexForDefaultServices());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "ContactPerson")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.contactPerson);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "AttributeConsumingService")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.attributeConsumingService);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigCanonicalizationMethod")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.sigCanonicalizationMethod);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigAfterIssuer")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(this.sigAfterIssuer);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigBeforeDescriptor")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(this.sigBeforeDescriptor);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigMethod")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.sigMethod);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SigDigestMethod")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.sigDigestMethod);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "WantAssertionsSigned")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(server.getWantAssertionsSigned());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SignatureAlgorithm")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(server.getSignatureAlgorithm());
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPSSO")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.idpSsoUrl);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPSLS")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.idpSlsUrl);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPARS")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.idpArsUrl);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "IDPAQS")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.idpAqsUrl);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLAction")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(this.samlAction);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLResourceProtected")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(this.samlResourceProtected);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLResourceSpecial")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(this.samlResourceSpecial);
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLBuffer")) {
			// A null buffer is treated as zero length, so the hex conversion is given a length of
			// 0 rather than failing.
			return SamlServiceProvider.ValueConverter.instance.formatString(CoreUtils.bytesToHex(this.samlBuffer, 0, (((this.samlBuffer != null)) ? (this.samlBuffer.length) : (0))));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "SAMLString")) {
			return SamlServiceProvider.ValueConverter.instance.formatString(SBStrUtils.utf8ToStr(this.samlBuffer));
		} else if (CoreUtils.equalsIgnoreCaseNullable(key, "NotifyOnOperations")) {
			return SamlServiceProvider.ValueConverter.instance.formatBool(this.notifyOnOperations);
		} else {
			return super.readSetting(key);
		}
	}
	
	/**
	 * One FormatPrefix instance is reused. Each stripFormatPrefix call both returns the bare URL
	 * and sets parser.format, which must be read right after as that endpoint's binding. URLs that
	 * are null or empty are skipped.
	 */
	protected void registerIdpEndpoints() {
		app.signing.FormatPrefix parser = new app.signing.FormatPrefix();
		if (((this.idpSsoUrl != null) ? this.idpSsoUrl.length() : 0) > 0) {
			java.lang.String url = parser.stripFormatPrefix(this.idpSsoUrl);
			obnorix.SAMLCommon.TElSAMLEndpoint endpoint = new obnorix.SAMLCommon.TElSAMLEndpoint();
			endpoint.setLocation(url);
			endpoint.setBinding((short)parser.format);
			server.addIDPSingleSignOnService(endpoint);
		}
		if (((this.idpSlsUrl != null) ? this.idpSlsUrl.length() : 0) > 0) {
			java.lang.String url = parser.stripFormatPrefix(this.idpSlsUrl);
			obnorix.SAMLCommon.TElSAMLEndpoint endpoint = new obnorix.SAMLCommon.TElSAMLEndpoint();
			endpoint.setLocation(url);
			endpoint.setBinding((short)parser.format);
			server.addIDPSingleLogoutService(endpoint);
		}
		if (((this.idpArsUrl != null) ? this.idpArsUrl.length() : 0) > 0) {
			java.lang.String url = parser.stripFormatPrefix(this.idpArsUrl);
			obnorix.SAMLCommon.TElSAMLEndpoint endpoint = new obnorix.SAMLCommon.TElSAMLEndpoint();
			endpoint.setLocation(url);
			endpoint.setBinding((short)parser.format);
			server.addIDPArtifactResolutionService(endpoint);
		}
		if (((this.idpAqsUrl != null) ? this.idpAqsUrl.length() : 0) > 0) {
			java.lang.String url = parser.stripFormatPrefix(this.idpAqsUrl);
			obnorix.SAMLCommon.TElSAMLEndpoint endpoint = new obnorix.SAMLCommon.TElSAMLEndpoint();
			endpoint.setLocation(url);
			endpoint.setBinding((short)parser.format);
			server.addIDPAttributeQueryService(endpoint);
		}
	}
	
	/**
	 * Converts the integer index into a binding through SamlBindings before passing it to the
	 * server.
	 */
	public void setSPToIdpBinding(int value) {
		server.setSPToIDPBinding(app.signing.SamlBindings.indexToBinding(value));
	}
	
	/**
	 * Follows the same copy-into-slot rules as setSigningCertificate, applied to the encryption
	 * slot.
	 */
	public void setEncryptionCertificate(CertificateWrapper value) {
		if (value != this.encryptionCertValue) {
			app.signing.CertificateWrapper newValue = value;
			if (value != null) {
				this.encryptionCertSlot.copyFrom(newValue);
				newValue = this.encryptionCertSlot;
			} else if (this.encryptionCertSlot.getCertificate() != null) {
				this.encryptionCertSlot.getCertificate().invalidate();
			}
			this.encryptionCertValue = newValue;
		}
	}
	
	/**
	 * Follows the same copy and clear rules as setIdpCertList, applied to the signing certificate
	 * list loaded at start.
	 */
	public void setSigningCertList(CertificateWrapperList value) {
		if ((value != this.signingCertListValue) && (value != this.signingCertList)) {
			app.signing.CertificateWrapperList newValue = value;
			if (value != null) {
				this.signingCertList.copyFrom(newValue);
				newValue = this.signingCertList;
			} else {
				this.signingCertList.clear();
			}
			this.signingCertListValue = newValue;
		}
	}
	
	/**
	 * Keys match case-insensitively, and any key other than these five is silently ignored. The
	 * values end up in the metadata through the metadata-prepared callback.
	 */
	public void setMetadataProperty(java.lang.String key, java.lang.String value) {
		if (SBStrUtils.stringEquals(key, "ContactPerson", true)) {
			contactPerson = value;
		} else if (SBStrUtils.stringEquals(key, "OrganizationName", true)) {
			organizationName = value;
		} else if (SBStrUtils.stringEquals(key, "OrganizationDisplayName", true)) {
			organizationDisplayName = value;
		} else if (SBStrUtils.stringEquals(key, "OrganizationURL", true)) {
			organizationUrl = value;
		} else if (SBStrUtils.stringEquals(key, "OrganizationLang", true)) {
			organizationLang = value;
		}
	}
	
	public void setSignMetadata(boolean value) {
		server.setSignMetadata(value);
	}
	
	public void setPreferredIdpToSpBinding(int value) {
		server.setPreferredIDPToSPBinding(app.signing.SamlBindings.indexToBinding(value));
	}
	
	/**
	 * Follows the same copy-into-slot rules as setSigningCertificate, applied to the
	 * metadata-signing slot.
	 */
	public void setMetaSigningCertificate(CertificateWrapper value) {
		if (value != this.metaSigningCertValue) {
			app.signing.CertificateWrapper newValue = value;
			if (value != null) {
				this.metaSigningCertSlot.copyFrom(newValue);
				newValue = this.metaSigningCertSlot;
			} else if (this.metaSigningCertSlot.getCertificate() != null) {
				this.metaSigningCertSlot.getCertificate().invalidate();
			}
			this.metaSigningCertValue = newValue;
		}
	}
	
	public void setSignAuthnRequests(boolean value) {
		server.setSignAuthnRequests(value);
	}
	
	public boolean isActive() {
		return server.getActive();
	}
	
	public String getBasePath() {
		return diskAdapter.getBasePath();
	}
	
	public void setErrorOrigin(int value) {
		this.errorOrigin = value;
	}
	
	public void setHost(String value) {
		server.setHost(value);
	}
	
	public void setSignLogoutRequests(boolean value) {
		server.setSignLogoutRequests(value);
	}
	
	public String getHost() {
		return server.getHost();
	}
	
	public void setErrorSeverity(int value) {
		this.errorSeverity = value;
	}
	
	public void setUrl(String value) {
		server.setURL(value);
	}
	
	public void setSignArtifactResolveRequests(boolean value) {
		server.setSignArtifactResolveRequests(value);
	}
	
	public String getUrl() {
		return server.getURL();
	}
	
	public void setClientCertMode(int value) {
		this.clientCertMode = value;
	}
	
	/**
	 * With ";" as the delimiter, commas also separate names, so "a.txt,b.txt;c.txt" gives three
	 * resources. Any other delimiter, CRLF by default, is used as given. The existing list is
	 * replaced, not extended.
	 */
	public void setProtectedResources(String value) {
		String[] paramNames = null;
		if ((this.listDelimiter != null) && (this.listDelimiter.equals(Character.toString(';')))) {
			paramNames = SBStrUtils.stringSplit(SBStrUtils.stringReplace(value, ",", ";"), ';', true);
		} else {
			paramNames = CoreUtils.splitString(value, this.listDelimiter, true);
		}
		server.getProtectedResources().clear();
		for (int index = 0, high = ((paramNames != null) ? paramNames.length : 0) - 1; index <= high; index++) {
			server.getProtectedResources().add(paramNames[index]);
		}
	}
	
	/**
	 * Appends each resource name followed by the delimiter, then passes the total length to
	 * stringRemove before returning the result.
	 */
	public String getProtectedResources() {
		String delimiter = null;
		java.lang.String res = "";
		int i = 0;
		int max = server.getProtectedResources().getCount();
		i = 0;
		while (i < max) {
			// Appending the resource name
			res = concatStrings(res, ((server.getProtectedResources().get(i)!=null)?(server.getProtectedResources().get(i).toString()):((String)(null))));
			// Appending delimiter
			delimiter = this.listDelimiter;
			res = concatStrings(res, delimiter);
			i++;
		}
		i = ((res != null) ? res.length() : 0);
		res = SBStrUtils.stringRemove(res, i);
		return res;
	}
	
	public void setMetadataUrl(String value) {
		server.setMetadataURL(value);
	}
	
	public void setAssertionConsumerService(String value) {
		server.setAssertionConsumerService(value);
	}
	
	public int getListenPort() {
		return server.getPort();
	}
	
	public void setSingleLogoutService(String value) {
		server.setSingleLogoutService(value);
	}
	
	public void setArtifactResolutionService(String value) {
		server.setArtifactResolutionService(value);
	}
	
	public boolean isSuppressStart() {
		return suppressStart;
	}
	
	public CertificateWrapperList getIdpCertList() {
		return idpCertListValue;
	}
	
	public void setLogoutPage(String value) {
		server.setLogoutPage(value);
	}
	
	public CertificateWrapperList getSigningCertList() {
		return signingCertListValue;
	}
	
	public void setIssuer(String value) {
		server.setIssuer(value);
	}
	
	public CertificateWrapper getSigningCertificate() {
		return signingCertValue;
	}
	
	public void setRedirectOnLogoutPage(String value) {
		server.setRedirectOnLogoutPage(value);
	}
	
	public CertificateWrapper getEncryptionCertificate() {
		return encryptionCertValue;
	}
	
	public void setSingleLogoutServiceBindings(String value) {
		server.setSingleLogoutServiceBindings(app.signing.SamlBindings.parseBindings(value));
	}
	
	public CertificateWrapper getMetaSigningCertificate() {
		return metaSigningCertValue;
	}
	
	public void setAssertionConsumerServiceBindings(String value) {
		server.setAssertionConsumerServiceBindings(app.signing.SamlBindings.parseBindings(value));
	}
	
	public String getMetadataUrl() {
		return server.getMetadataURL();
	}
	
	public void setSigCanonicalizationMethod(String value) {
		this.sigCanonicalizationMethod = value;
	}
	
	public void setSigDigestMethod(String value) {
		this.sigDigestMethod = value;
	}
	
	public boolean isSignMetadata() {
		return server.getSignMetadata();
	}
	
	public String getAssertionConsumerService() {
		return server.getAssertionConsumerService();
	}
	
	public void setSigMethod(String value) {
		this.sigMethod = value;
	}
	
	public String getSingleLogoutService() {
		return server.getSingleLogoutService();
	}
	
	/**
	 * Unlike the stream overload, this one writes straight to the file path, with no tempPath
	 * handling.
	 */
	public void saveMetadata(String metadataPath) {
		try {
			applyCertificates();
			server.saveMetadata(metadataPath);
		} catch (java.lang.Exception error) {
			StreamUtils.throwWithMessage(error, "Failed to save the SAMP SP metadata to a file");
		}
	}
	
	public String getArtifactResolutionService() {
		return server.getArtifactResolutionService();
	}
	
	/**
	 * Loads directly from the path; failures are rethrown with an added message.
	 */
	public void loadIdpMetadata(String metadataPath) {
		try {
			server.loadIDPMetadata(metadataPath);
		} catch (java.lang.Exception error) {
			StreamUtils.throwWithMessage(error, "Failed to load the SAMP IdP metadata from a file");
		}
	}
	
	/**
	 * Records severity and origin before notifying. The reported message is empty, so only the
	 * error code describes the problem.
	 */
	@Override
	public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote) {
		errorSeverity = 1;
		if (fatal) {
			errorSeverity = 2;
		}
		errorOrigin = 0;
		if (remote) {
			errorOrigin = 1;
		}
		if (this.eventListener != null) {
			this.eventListener.fireError(errorCode, "");
		}
	}
	
	@Override
	public final void tsbsamlBeforeBindingUseEventCallback(TObject object, TElSAMLBinding binding, TSBSAMLBindingMode transmission) {
	}
	
	/**
	 * The connection id is -1 when the event does not come from a session thread. In notify mode
	 * only outgoing XML is reported, as a SAMLRequestPrepared notification. Otherwise the listener
	 * receives the XML in a one-element array and can replace it, with direction 1 for sending and
	 * 2 for receiving.
	 */
	@Override
	public final void tsbsamlBindingXMLPreparedEventCallback(TObject object, boolean sending, java.lang.String bindingName, TSBString next) {
		if (this.eventListener != null) {
			long socketId = -1L;
			if (object instanceof TElSimpleSAMLServerSessionThread) {
				socketId = (((TElSimpleSAMLServerSessionThread)((object instanceof TElSimpleSAMLServerSessionThread) ? object : null))).getConnectionId();
			}
			if (notifyOnOperations) {
				if (sending) {
					this.eventListener.fireNotification("SAMLRequestPrepared", next.value);
				}
			} else {
				int direction = (sending)?(1):(2);
				String[] nextS = CoreUtils.singletonStringArray(next.value);
				this.eventListener.fireAssertionCreated(socketId, direction, bindingName, nextS);
				// Writes back whatever the listener left in the array, so the server goes on with
				// the edited XML.
				next.value = CoreUtils.unpackString(nextS);
			}
		}
	}
	
	/**
	 * Runs only in typed-event mode. The listener may rewrite the received XML through the
	 * one-element array, which is then copied back into next.
	 */
	@Override
	public final void tsbsamlBindingXMLReceivedEventCallback(TObject object, boolean sending, TSBString next) {
		if ((this.eventListener != null) && (!notifyOnOperations)) {
			long socketId = -1L;
			if (object instanceof TElSimpleSAMLServerSessionThread) {
				socketId = (((TElSimpleSAMLServerSessionThread)((object instanceof TElSimpleSAMLServerSessionThread) ? object : null))).getConnectionId();
			}
			int direction = (sending)?(1):(2);
			String[] nextS = CoreUtils.singletonStringArray(next.value);
			this.eventListener.fireAssertionReceived(socketId, direction, nextS);
			next.value = CoreUtils.unpackString(nextS);
		}
	}
	
	/**
	 * Raises both the typed stage event and a notification. For example, a session "abc" produces
	 * the text "Session=abc;Stage=" followed by the stage name from SamlBindings.
	 */
	@Override
	public final void tsbsamlChangeSPSessionStageEventCallback(TObject object, TElSAMLSPSession session, TSBSAMLSPStage stage) {
		if (this.eventListener != null) {
			long socketId = -1L;
			if (object instanceof TElSimpleSAMLServerSessionThread) {
				socketId = (((TElSimpleSAMLServerSessionThread)((object instanceof TElSimpleSAMLServerSessionThread) ? object : null))).getConnectionId();
			}
			this.eventListener.fireSessionStageChanged(socketId, session.getSession(), app.signing.SamlBindings.stageName(stage));
			this.eventListener.fireNotification("SAMLSessionStageChanged", concatStrings(concatStrings(concatStrings("Session=", session.getSession()), ";Stage="), app.signing.SamlBindings.stageName(stage)));
		}
	}
	
	/**
	 * Reports the logout as a notification that carries only the session identifier.
	 */
	@Override
	public final void tsbsamlLogoutEventCallback(TObject sender, TElSAMLSession session, TElHTTPServerResponseParams responseParams) {
		TElSAMLSPSession sp = null;
		sp = ((session instanceof TElSAMLSPSession) ? ((TElSAMLSPSession)session) : null);
		if (this.eventListener != null) {
			this.eventListener.fireNotification("SAMLSessionLogout", concatStrings("Session=", sp.getSession()));
		}
	}
	
	/**
	 * Edits the metadata only when its root is an entity descriptor. Organization,
	 * attribute-consuming-service and contact elements are each added only when their setting is
	 * non-empty. If a listener is attached, it then gets the serialized XML to review or replace.
	 */
	@Override
	public final void tsbsamlMetadataPreparedEventCallback(TObject object, obnorix.SAMLCommon.TElSAMLMetadata metadata, TSBBoolean cancel) {
		java.lang.Throwable pendingError = null;
		if (!(metadata.getRootElement() instanceof obnorix.SAMLCommon.TElSAMLEntityDescriptorElement)) {
			return;
		}
		obnorix.SAMLCommon.TElSAMLEntityDescriptorElement desc = (metadata.getRootElement() instanceof obnorix.SAMLCommon.TElSAMLEntityDescriptorElement) ? ((TElSAMLEntityDescriptorElement)metadata.getRootElement()) : null;
		// An organization element is created only when a name is set. The display name and URL are
		// optional, and all three share organizationLang.
		if (((this.organizationName != null) ? this.organizationName.length() : 0) > 0) {
			desc.setOrganization(new obnorix.SAMLCommon.TElSAMLOrganizationElement());
			obnorix.SAMLCommon.TElSAMLLocalizedNameType name = new obnorix.SAMLCommon.TElSAMLOrganizationNameElement();
			name.setValue(this.organizationName);
			name.setLang(this.organizationLang);
			desc.getOrganization().getOrganizationNames().add_2(name);
			if (((this.organizationDisplayName != null) ? this.organizationDisplayName.length() : 0) > 0) {
				obnorix.SAMLCommon.TElSAMLLocalizedNameType dispName = new obnorix.SAMLCommon.TElSAMLOrganizationDisplayNameElement();
				dispName.setValue(this.organizationDisplayName);
				dispName.setLang(this.organizationLang);
				desc.getOrganization().getOrganizationDisplayNames().add_2(dispName);
			}
			if (((this.organizationUrl != null) ? this.organizationUrl.length() : 0) > 0) {
				obnorix.SAMLCommon.TElSAMLLocalizedURIType urlName = new obnorix.SAMLCommon.TElSAMLOrganizationURLElement();
				urlName.setValue(this.organizationUrl);
				urlName.setLang(this.organizationLang);
				desc.getOrganization().getOrganizationURLs().add_2(urlName);
			}
		}
		// The setting is a list of key=value pairs separated by semicolons, for example
		// "name=Svc;lang=en;attr=mail|fmt|Email". It is added only when the descriptor has at
		// least one child descriptor.
		if ((((this.attributeConsumingService != null) ? this.attributeConsumingService.length() : 0) > 0) && (desc.getDescriptors().getCount() > 0)) {
			obnorix.SAMLCommon.TElSAMLAttributeConsumingServiceElement service = new obnorix.SAMLCommon.TElSAMLAttributeConsumingServiceElement();
			obnorix.SAMLCommon.TElSAMLLocalizedNameType name = new obnorix.SAMLCommon.TElSAMLLocalizedNameType();
			name.setElementName("ServiceName");
			obnorix.SAMLCommon.TElSAMLLocalizedNameType descText = new obnorix.SAMLCommon.TElSAMLLocalizedNameType();
			descText.setElementName("ServiceDescription");
			String[] valuePairs = null;
			java.lang.String itemName = "";
			java.lang.String itemValue = "";
			char delimiterChar = (';');
			valuePairs = CoreUtils.splitChar(this.attributeConsumingService, delimiterChar, true);
			for (int index = 0, high = ((valuePairs != null) ? valuePairs.length : 0) - 1; index <= high; index++) {
				// Empty items, such as those left by a trailing semicolon, are skipped.
				if (((valuePairs[index] != null) ? valuePairs[index].length() : 0) == 0) {
					continue;
				}
				int eq = CoreUtils.indexOf(valuePairs[index], "=");
				itemName = CoreUtils.substring(valuePairs[index], CoreUtils.baseIndex(), eq - CoreUtils.indexOfBase() - 1);
				// Keys are trimmed and lower-cased before matching, while values are kept exactly
				// as written.
				itemName = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(itemName));
				itemValue = CoreUtils.substringFrom(valuePairs[index], eq + 1);
				if (SBStrUtils.stringEquals(itemName, "name")) {
					name.setValue(itemValue);
				} else if (SBStrUtils.stringEquals(itemName, "desc")) {
					descText.setValue(itemValue);
				} else if (SBStrUtils.stringEquals(itemName, "lang")) {
					// One language value is applied to both the service name and the description.
					name.setLang(itemValue);
					descText.setLang(itemValue);
				} else if (SBStrUtils.stringEquals(itemName, "attr")) {
					obnorix.SAMLCommon.TElSAMLRequestedAttributeElement attr = new obnorix.SAMLCommon.TElSAMLRequestedAttributeElement();
					attr.setUseIsRequired(false);
					attr.setName(itemValue);
					// An attr value is split on "|" into name, name format and friendly name. With
					// "mail|fmt|Email", the name is "mail", the format is "fmt" and the friendly
					// name is "Email"; parts that are left out are not set.
					String[] arrayAttr = CoreUtils.splitChar(itemValue, ('|'), false);
					if (((arrayAttr != null) ? arrayAttr.length : 0) > 0) {
						attr.setName(arrayAttr[0]);
					}
					if ((arrayAttr != null) && (arrayAttr.length > 1)) {
						attr.setNameFormat(arrayAttr[1]);
					}
					if ((arrayAttr != null) && (arrayAttr.length > 2)) {
						attr.setFriendlyName(arrayAttr[2]);
					}
					service.getRequestedAttributes().add_2(attr);
				}
			}
			// The name and description elements are attached only if they received a value.
			if (((name.getValue() != null) ? name.getValue().length() : 0) > 0) {
				service.getServiceNames().add_2(name);
			}
			if (((descText.getValue() != null) ? descText.getValue().length() : 0) > 0) {
				service.getServiceDescriptions().add_2(descText);
			}
			service.setIndex(0);
			// The service is added with index 0, and only to the first child descriptor, and only
			// when that descriptor is an SP SSO descriptor.
			if (desc.getDescriptors().get(0) instanceof obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement) {
				(desc.getDescriptors().get(0) instanceof obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement ? ((TElSAMLSPSSODescriptorElement)desc.getDescriptors().get(0)) : null).getAttributeConsumingServices().add_2(service);
			}
		}
		// Uses the same semicolon-separated key=value format as above. The contact type defaults
		// to "other" unless a type key names technical, support, administrative, billing or other.
		if (((this.contactPerson != null) ? this.contactPerson.length() : 0) > 0) {
			obnorix.SAMLCommon.TElSAMLContactPersonElement person = new obnorix.SAMLCommon.TElSAMLContactPersonElement();
			person.setContactType(TSBSAMLContactType.sctOther);
			java.lang.String[] vLines = null;
			java.lang.String itemName = "";
			java.lang.String nameLc = "";
			java.lang.String itemValue = "";
			char delimiterChar = (';');
			vLines = CoreUtils.splitChar(this.contactPerson, delimiterChar, true);
			for (int index = 0, high = ((vLines != null) ? vLines.length : 0) - 1; index <= high; index++) {
				if (((vLines[index] != null) ? vLines[index].length() : 0) == 0) {
					continue;
				}
				int eq = CoreUtils.indexOf(vLines[index], "=");
				itemName = CoreUtils.substring(vLines[index], CoreUtils.baseIndex(), eq - CoreUtils.indexOfBase() - 1);
				itemName = CoreUtils.trimString(itemName);
				nameLc = CoreUtils.toLowerCaseSafe(itemName);
				itemValue = CoreUtils.substringFrom(vLines[index], eq + 1);
				if (SBStrUtils.stringEquals(nameLc, "type")) {
					itemName = CoreUtils.trimString(CoreUtils.toLowerCaseSafe(itemValue));
					if (SBStrUtils.stringEquals(itemName, "technical")) {
						person.setContactType(TSBSAMLContactType.sctTechnical);
					} else if (SBStrUtils.stringEquals(itemName, "support")) {
						person.setContactType(TSBSAMLContactType.sctSupport);
					} else if (SBStrUtils.stringEquals(itemName, "administrative")) {
						person.setContactType(TSBSAMLContactType.sctAdministrative);
					} else if (SBStrUtils.stringEquals(itemName, "billing")) {
						person.setContactType(TSBSAMLContactType.sctBilling);
					} else if (SBStrUtils.stringEquals(itemName, "other")) {
						person.setContactType(TSBSAMLContactType.sctOther);
					}
				} else if (SBStrUtils.stringEquals(nameLc, "company")) {
					person.setCompany(itemValue);
				} else if (SBStrUtils.stringEquals(nameLc, "email")) {
					// Email and telephone keys may repeat; each occurrence adds another entry.
					person.getEmailAddresses().add(itemValue);
				} else if (SBStrUtils.stringEquals(nameLc, "telephone")) {
					person.getTelephoneNumbers().add(itemValue);
				} else if (SBStrUtils.stringEquals(nameLc, "givenname")) {
					person.setGivenName(itemValue);
				} else if (SBStrUtils.stringEquals(nameLc, "surname")) {
					person.setSurName(itemValue);
				} else {
					/* extension.namespace.tag */
					if (SBStrUtils.stringStartsWith(nameLc, "extension.")) {
						// The "extension." prefix is matched in lower case but cut from the
						// original-case key, so the tag keeps its casing.
						itemName = CoreUtils.substringFrom(itemName, CoreUtils.baseIndex() + (("extension.".length())));
					}
					java.lang.String nsp = "";
					java.lang.String tagName = itemName;
					// Text before the last dot becomes the namespace and text after it the tag
					// name when stringLastIndexOf reports a position of 1 or more; otherwise the
					// whole key is the tag, with an empty namespace.
					int lpos = SBStrUtils.stringLastIndexOf(itemName, '.');
					if (lpos >= 1) {
						nsp = SBStrUtils.stringSubstring(itemName, 1, lpos - 1);
						tagName = SBStrUtils.stringSubstring(itemName, lpos + 1);
					}
					TElSAMLSimpleValueElement extension = new TElSAMLSimpleValueElement();
					extension.setTagName(tagName);
					extension.setTagContent(itemValue);
					extension.setTagNamespace(nsp);
					person.getExtensions().add_2(extension);
				}
			}
			desc.getContactPersons().add_2(person);
		}
		// Signature options apply only when the metadata handler is a signature handler. The two
		// placement flags are always set, while the three method URIs are set only when they are
		// non-empty.
		if (metadata.getHandler() instanceof obnorix.SAMLCommon.TElSAMLSignatureHandler) {
			if (((this.sigCanonicalizationMethod != null) ? this.sigCanonicalizationMethod.length() : 0) > 0) {
				(metadata.getHandler() instanceof obnorix.SAMLCommon.TElSAMLSignatureHandler ? ((TElSAMLSignatureHandler)metadata.getHandler()) : null).setCanonicalizationMethod(obnorix.XML.SBXMLUtils.uriToCanonicalizationMethod(this.sigCanonicalizationMethod));
			}
			(metadata.getHandler() instanceof obnorix.SAMLCommon.TElSAMLSignatureHandler ? ((TElSAMLSignatureHandler)metadata.getHandler()) : null).setSignatureAfterIssuer(this.sigAfterIssuer);
			(metadata.getHandler() instanceof obnorix.SAMLCommon.TElSAMLSignatureHandler ? ((TElSAMLSignatureHandler)metadata.getHandler()) : null).setSignatureBeforeDescriptor(this.sigBeforeDescriptor);
			if (((this.sigMethod != null) ? this.sigMethod.length() : 0) > 0) {
				(metadata.getHandler() instanceof obnorix.SAMLCommon.TElSAMLSignatureHandler ? ((TElSAMLSignatureHandler)metadata.getHandler()) : null).setSignatureMethod(obnorix.XMLSecurity.SBXMLSec.uriToSignatureMethod(this.sigMethod));
			}
			if (((this.sigDigestMethod != null) ? this.sigDigestMethod.length() : 0) > 0) {
				(metadata.getHandler() instanceof obnorix.SAMLCommon.TElSAMLSignatureHandler ? ((TElSAMLSignatureHandler)metadata.getHandler()) : null).setDigestMethod(obnorix.XMLSecurity.SBXMLSec.uriToDigestMethod(this.sigDigestMethod));
			}
		}
		// The metadata is serialized to memory and handed to the listener as a UTF-8 string.
		// Whatever the listener returns is parsed back into the metadata.
		if (this.eventListener != null) {
			TElStream stream = null;
			stream = new obnorix.Base.TElMemoryStream();
			// Serializing the metadata to the memory stream
			byte[] input = null;
			try {
				metadata.saveToStream(stream);
				input = obnorix.Base.SBStreams.streamReadAll(stream);
			} catch (java.lang.Throwable error) {
				pendingError = error ;
			}
			CoreUtils.ignore(stream);
			// A serialization failure is rethrown before the listener is called.
			if (pendingError != null) {
				throw rethrow(pendingError);
			}
			long socketId = -1L;
			if (object instanceof TElSimpleSAMLServerSessionThread) {
				socketId = (((TElSimpleSAMLServerSessionThread)((object instanceof TElSimpleSAMLServerSessionThread) ? object : null))).getConnectionId();
			}
			String[] inputS = CoreUtils.singletonStringArray(SBStrUtils.utf8ToStr(input));
			this.eventListener.fireMetadataRequest(socketId, inputS);
			java.lang.String output = CoreUtils.unpackString(inputS);
			input = SBStrUtils.strToUTF8(output);
			// Empty output from the listener, or output that fails to load back, sets cancel to
			// true; a successful reload sets it to false. Without a listener, cancel is left
			// untouched.
			if (((input != null) ? input.length : 0) > 0) {
				TElStream loadStream = new obnorix.Base.TElMemoryStream();
				try {
					// Loading back the data
					obnorix.Base.SBStreams.streamWrite(loadStream, input);
					// The stream is rewound after writing so that loadFromStream reads from the
					// first byte.
					obnorix.Base.SBStreams.setStreamPosition(loadStream, 0L);
					metadata.loadFromStream(loadStream);
					cancel.value = false;
				} catch (java.lang.Throwable error) {
					cancel.value = true;
				}
				CoreUtils.ignore(loadStream);
			} else {
				cancel.value = true;
			}
		}
	}
	
	@Override
	public final void tsbsamlRequestPreparedEventCallback(TObject sender, obnorix.SAMLCommon.TElSAMLRequestAbstractType request) {
	}
	
	/**
	 * Active only in notify mode with a listener. samlAction is reset to "auto" under the write
	 * lock, the listener is notified with the request XML, and the verdict is read back. "accept"
	 * sets cancel to true, "reject" sets it to false, and any other value leaves cancel unchanged.
	 */
	@Override
	public final void tsbsamlRequestReceivedEventCallback(TObject sender, obnorix.SAMLCommon.TElSAMLRequestAbstractType request, TSBBoolean cancel) {
		java.lang.Throwable pendingError = null;
		if (!(notifyOnOperations && (this.eventListener != null))) {
			return;
		}
		java.lang.String outerXml = "";
		if ((request != null) && (request.getXMLElement() != null)) {
			outerXml = request.getXMLElement().getOuterXML();
		}
		// The lock is released on both paths before any listener error is rethrown.
		this.resourceLock.waitToWrite();
		try {
			this.samlAction = "auto";
			this.eventListener.fireNotification("SAMLRequestReceived", outerXml);
			if (SBStrUtils.stringEqualsIgnoreCase(this.samlAction, "accept")) {
				cancel.value = true;
			} else if (SBStrUtils.stringEqualsIgnoreCase(this.samlAction, "reject")) {
				cancel.value = false;
			}
		} catch (java.lang.Throwable error) {
			pendingError = error ;
		}
		this.resourceLock.done();
		if (pendingError != null) {
			throw rethrow(pendingError);
		}
	}
	
	/**
	 * In typed-event mode, a connection producing a custom response is closed through the listener
	 * only. In notify mode, a RawPayload handle is reported as a SAMLResourceClose notification
	 * carrying its URL. Every other handle is closed by the disk adapter.
	 */
	@Override
	public final void tsbsamlResourceCloseEventCallback(TObject object, java.lang.Object resource) {
		java.lang.Throwable pendingError = null;
		if (!(notifyOnOperations || (this.eventListener == null))) {
			if (object instanceof TElSimpleSAMLSPServerSessionThread) {
				long socketId = (((TElSimpleSAMLSPServerSessionThread)((object instanceof TElSimpleSAMLSPServerSessionThread) ? object : null))).getConnectionId();
				if ((((TElSimpleSAMLSPServerSessionThread)((object instanceof TElSimpleSAMLSPServerSessionThread) ? object : null))).getCustomResponse()) {
					this.eventListener.fireResourceClose(socketId);
					return;
				}
			}
		}
		if (notifyOnOperations && (resource instanceof RawPayload)) {
			java.lang.String fileName = "";
			fileName = (resource instanceof RawPayload ? ((RawPayload)resource) : null).text;
			if (this.eventListener != null) {
				this.resourceLock.waitToWrite();
				try {
					this.eventListener.fireNotification("SAMLResourceClose", fileName);
				} catch (java.lang.Throwable error) {
					pendingError = error ;
				}
				this.resourceLock.done();
				if (pendingError != null) {
					throw rethrow(pendingError);
				}
			}
			CoreUtils.ignore((resource instanceof RawPayload ? ((RawPayload)resource) : null));
		} else {
			diskAdapter.fileClose((resource instanceof TObject ? ((TObject)resource) : null));
		}
	}
	
	/**
	 * Picks the resource source. A custom response in typed-event mode asks the listener directly.
	 * Notify mode takes the verdict left in samlAction after a SAMLResourceOpen notification.
	 * Otherwise the disk adapter opens the file.
	 */
	@Override
	public final void tsbsamlResourceOpenEventCallback(TObject object, java.lang.String resourceUrl, TSBObject resourceHandle) {
		java.lang.Throwable pendingError = null;
		java.lang.String countryName = "";
		if (this.eventListener != null) {
			if (notifyOnOperations) {
				// The verdict defaults to "auto", which falls through to opening the file from
				// disk unless the listener changes samlAction.
				countryName = "auto";
				this.resourceLock.waitToWrite();
				try {
					this.samlAction = "auto";
					this.eventListener.fireNotification("SAMLResourceOpen", resourceUrl);
					countryName = this.samlAction;
				} catch (java.lang.Throwable error) {
					pendingError = error ;
				}
				this.resourceLock.done();
				if (pendingError != null) {
					throw rethrow(pendingError);
				}
			} else if (object instanceof TElSimpleSAMLSPServerSessionThread) {
				long socketId = (((TElSimpleSAMLSPServerSessionThread)((object instanceof TElSimpleSAMLSPServerSessionThread) ? object : null))).getConnectionId();
				if ((((TElSimpleSAMLSPServerSessionThread)((object instanceof TElSimpleSAMLSPServerSessionThread) ? object : null))).getCustomResponse()) {
					// The listener answers through a one-element array that starts at 1. An answer
					// of 1 gives the server a new output handle, and any other value gives a null
					// handle.
					int[] countryNameI = CoreUtils.singletonIntArray(1);
					this.eventListener.fireResourceOpen(socketId, resourceUrl, countryNameI);
					if (CoreUtils.unpackInt(countryNameI) == 1) {
						resourceHandle.value = new obnorix.Base.TElVFSOutputFileHandle().Handle;
					} else {
						resourceHandle.value = null;
					}
					return;
				}
			}
		}
		// With no listener the verdict stays empty and the file is opened from disk. "reject"
		// gives a null handle, and "override" returns a RawPayload so that reads are served by the
		// listener instead of the disk.
		if (SBStrUtils.stringEqualsIgnoreCase(countryName, "reject") == false) {
			if (SBStrUtils.stringEqualsIgnoreCase(countryName, "override") == true) {
				RawPayload raw = new RawPayload();
				raw.text = resourceUrl;
				// enabled starts false so that the first read asks the listener for content; the
				// read callback sets it to true once the listener supplies nothing more.
				raw.enabled = false;
				resourceHandle.value = raw;
				return;
			}
			TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();
			// The file is opened with mode 1 and a deny-write share mode. A non-zero status yields
			// a null handle instead of an error.
			int status = diskAdapter.fileOpen(resourceUrl, 1, TSBFileShareMode.ssmDenyWrite, fileHandle);
			if (status == 0) {
				resourceHandle.value = fileHandle.Handle;
			} else {
				resourceHandle.value = null;
			}
		} else {
			resourceHandle.value = null;
		}
	}
	
	/**
	 * Fills buffer with up to size.value bytes and sets size.value to the count actually written;
	 * a count of 0 ends the resource.
	 */
	@Override
	public final void tsbsamlResourceReadEventCallback(TObject object, java.lang.Object resourceHandle, byte[] buffer, TSBInteger size) {
		java.lang.Throwable pendingError = null;
		byte[] payload = null;
		if (!(notifyOnOperations || (this.eventListener == null))) {
			if (object instanceof TElSimpleSAMLSPServerSessionThread) {
				long socketId = (((TElSimpleSAMLSPServerSessionThread)((object instanceof TElSimpleSAMLSPServerSessionThread) ? object : null))).getConnectionId();
				if ((((TElSimpleSAMLSPServerSessionThread)((object instanceof TElSimpleSAMLSPServerSessionThread) ? object : null))).getCustomResponse()) {
					pendingError = null;
					int[] payloadI = null;
					try {
						payloadI = CoreUtils.singletonIntArray(1);
						// The listener answers through a one-element array that starts at 1. On 1,
						// up to size bytes are copied from the connection's buffer; otherwise the
						// read returns 0 bytes.
						this.eventListener.fireResourceRead(socketId, size.value, payloadI);
						if (CoreUtils.unpackInt(payloadI) == 1) {
							payload = this.connectionBuffers.getBytes(socketId, "");
							size.value = obnorix.Base.SBUtils.min((((payload != null)) ? (payload.length) : (0)), size.value);
							obnorix.Base.SBBufferUtils.sbMove(payload, 0, buffer, 0, size.value);
						} else {
							size.value = 0;
						}
					} catch (java.lang.Throwable error) {
						pendingError = error ;
					}
					// The connection's entry is removed after each such read, whether or not all
					// of it fit into the buffer.
					this.connectionBuffers.removeEntry(socketId, "");
					if (pendingError != null) {
						throw rethrow(pendingError);
					}
					return;
				}
			}
		}
		// Notify mode with a RawPayload first drains leftovers from earlier reads. For example, a
		// 10-byte samlBuffer with size 4 returns 4 bytes and keeps 6, and the next reads return 4
		// and then 2.
		if (notifyOnOperations && (resourceHandle instanceof RawPayload)) {
			payload = (resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).bytes;
			if (((payload != null) ? payload.length : 0) > 0) {
				int toCopy = obnorix.Base.SBUtils.min((((((resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null)).bytes != null)) ? ((resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).bytes.length) : (0)), size.value);
				size.value = toCopy;
				CoreUtils.copyBytes((resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).bytes, 0, buffer, 0, toCopy);
				(resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).bytes = CoreUtils.sliceBytes(payload, toCopy, (((payload != null)) ? (payload.length) : (0)) - toCopy);
				return;
			}
			// Once the listener has returned nothing, every further read reports 0 without
			// notifying the listener again.
			if ((resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).enabled) {
				size.value = 0;
				return;
			}
			pendingError = null;
			this.resourceLock.waitToWrite();
			try {
				java.lang.String readEvent = "SAMLResourceRead";
				java.lang.String what = "";
				// samlBuffer is cleared before notifying, so an empty buffer afterwards means the
				// listener has no more data for this resource.
				this.samlBuffer = CoreUtils.emptyBytes();
				what = (resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).text;
				this.eventListener.fireNotification(readEvent, what);
				if (((this.samlBuffer != null) ? this.samlBuffer.length : 0) == 0) {
					(resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).enabled = true;
					size.value = 0;
				} else {
					int toCopy = obnorix.Base.SBUtils.min((((this.samlBuffer != null)) ? (this.samlBuffer.length) : (0)), size.value);
					size.value = toCopy;
					CoreUtils.copyBytes(this.samlBuffer, 0, buffer, 0, toCopy);
					(resourceHandle instanceof RawPayload ? ((RawPayload)resourceHandle) : null).bytes = CoreUtils.sliceBytes(this.samlBuffer, toCopy, (((this.samlBuffer != null)) ? (this.samlBuffer.length) : (0)) - toCopy);
				}
			} catch (java.lang.Throwable error) {
				pendingError = error ;
			}
			this.resourceLock.done();
			if (pendingError != null) {
				throw rethrow(pendingError);
			}
		} else {
			// Disk read path: any non-zero read status is reported as 0 bytes read, which ends the
			// resource.
			TSBInteger readStatus = new TSBInteger();
			size.value = diskAdapter.fileRead((resourceHandle instanceof TObject ? ((TObject)resourceHandle) : null), buffer, 0, size.value, readStatus);
			if (readStatus.value != 0) {
				size.value = 0;
			}
		}
	}
	
	/**
	 * Reports the status text, the numeric code and the redirect location in one
	 * "Status=...;StatusCode=...;RedirectLocation=..." notification.
	 */
	@Override
	public final void tsbsamlResponderErrorEventCallback(TObject object, TElSAMLStatusElement status, TSBInteger statusCode, TSBString redirectLocation) {
		if (this.eventListener != null) {
			this.eventListener.fireNotification("SAMLResponderError", concatStrings(concatStrings(concatStrings(concatStrings(concatStrings("Status=", status.getTextValue()), ";StatusCode="), CoreUtils.intToString(statusCode.value)), ";RedirectLocation="), ((redirectLocation != null) ? redirectLocation.toString() : null)));
		}
	}
	
	/**
	 * Sends the response's text value only in notify mode.
	 */
	@Override
	public final void tsbsamlResponsePreparedEventCallback(TObject sender, obnorix.SAMLCommon.TElSAMLStatusResponseType response) {
		if (notifyOnOperations && (this.eventListener != null)) {
			this.eventListener.fireNotification("SAMLResponsePrepared", response.getTextValue());
		}
	}
	
	/**
	 * Follows the same verdict protocol as the request-received callback: samlAction is reset to
	 * "auto", "accept" sets cancel to true, "reject" sets it to false, and any other value leaves
	 * cancel as it was.
	 */
	@Override
	public final void tsbsamlResponseReceivedEventCallback(TObject sender, obnorix.SAMLCommon.TElSAMLStatusResponseType response, TSBBoolean cancel) {
		java.lang.Throwable pendingError = null;
		if (!(notifyOnOperations && (this.eventListener != null))) {
			return;
		}
		java.lang.String outerXml = "";
		if ((response != null) && (response.getXMLElement() != null)) {
			outerXml = response.getXMLElement().getOuterXML();
		}
		this.resourceLock.waitToWrite();
		try {
			this.samlAction = "auto";
			this.eventListener.fireNotification("SAMLResponseReceived", outerXml);
			if (SBStrUtils.stringEqualsIgnoreCase(this.samlAction, "accept")) {
				cancel.value = true;
			} else if (SBStrUtils.stringEqualsIgnoreCase(this.samlAction, "reject")) {
				cancel.value = false;
			}
		} catch (java.lang.Throwable error) {
			pendingError = error ;
		}
		this.resourceLock.done();
		if (pendingError != null) {
			throw rethrow(pendingError);
		}
	}
	
	@Override
	public final void tsbsamlResponseStatusCodeEventCallback(TObject sender, TSBInteger statusCode, TSBString statusMessage, TSBBoolean cancel) {
	}
	
	/**
	 * Registered for both session creation and destruction. The start stage reports an established
	 * session with its identifier, the finish stage reports a closed connection, and other stages
	 * do nothing.
	 */
	@Override
	public final void tsbsamlSessionEventCallback(TObject object, obnorix.SAMLCommon.TElSAMLSession session) {
		obnorix.SAMLSP.TElSAMLSPSession s = null;
		s = ((session instanceof TElSAMLSPSession) ? ((TElSAMLSPSession)session) : null);
		obnorix.Base.TElTCPServerClientThread tr = null;
		tr = ((object instanceof TElSimpleSAMLServerSessionThread) ? ((TElSimpleSAMLServerSessionThread)object) : null);
		if (s.getStage() == TSBSAMLSPStage.spsStart) {
			eventListener.fireSessionEstablished(tr.getConnectionId(), s.getSession());
		} else if (s.getStage() == TSBSAMLSPStage.spsFinish) {
			eventListener.fireSessionClosed(tr.getConnectionId());
		}
	}
	
	/**
	 * The listener can veto or allow the connection through a one-element array that starts with
	 * the server's own decision; without a listener, that decision stands.
	 */
	@Override
	public final void tsbtcpServerAcceptEventCallback(TObject sender, obnorix.Base.TElSocket socket, TSBBoolean accept) {
		if (eventListener != null) {
			boolean[] acceptX = CoreUtils.singletonBooleanArray(accept.value);
			eventListener.fireAccept(socket.getRemoteIPAddress(), socket.getPort(), acceptX);
			accept.value = CoreUtils.unpackBoolean(acceptX);
		}
	}
	
	/**
	 * Passes the connection id together with the peer's address and port on each new connection.
	 */
	@Override
	public final void tsbtcpServerConnectEventCallback(TObject sender, long socketId, obnorix.Base.TElSocket socket) {
		if (this.eventListener != null) {
			this.eventListener.fireConnect(socketId, socket.getRemoteIPAddress(), socket.getPort());
		}
	}
	
	/**
	 * Reports -1 as the connection id when the disconnecting object is not an SP session thread.
	 */
	@Override
	public final void tsbtcpServerDisconnectEventCallback(TObject object) {
		if (this.eventListener != null) {
			long socketId = -1L;
			if (object instanceof TElSimpleSAMLSPServerSessionThread) {
				socketId = (((TElSimpleSAMLSPServerSessionThread)((object instanceof TElSimpleSAMLSPServerSessionThread) ? object : null))).getConnectionId();
			}
			this.eventListener.fireDisconnect(socketId);
		}
	}
	
	/**
	 * Takes the error code from a TCP server error or a library error when available and otherwise
	 * uses a fixed fallback code. The error is always rethrown, with or without a listener.
	 */
	@Override
	public final void tsbtcpServerInternalExceptionEventCallback(TObject sender, java.lang.Exception error) {
		int errorCode = 0;
		if (this.eventListener != null) {
			if (error instanceof obnorix.Base.EElTCPServerError) {
				errorCode = (error instanceof obnorix.Base.EElTCPServerError ? ((obnorix.Base.EElTCPServerError)error) : null).getErrorCode();
			} else if (error instanceof obnorix.Base.EObnoRixError) {
				errorCode = (error instanceof obnorix.Base.EObnoRixError ? ((obnorix.Base.EObnoRixError)error) : null).getErrorCode();
			} else {
				errorCode = 425721857;
			}
			this.eventListener.fireError(errorCode, error.getMessage());
		}
		StreamUtils.throwCoded(error, 425721857, "Server listener error");
	}
	
	@Override
	public final void tsbtcpServerListeningStartedEventCallback(TObject sender, java.lang.String address, int port) {
		if (this.eventListener != null) {
			this.eventListener.fireNotification("ListeningStarted", concatStrings(concatStrings(address, ":"), CoreUtils.intToString(port)));
		}
	}
	
	@Override
	public final void tsbtcpServerListeningStoppedEventCallback(TObject sender, java.lang.String address, int port) {
		if (this.eventListener != null) {
			this.eventListener.fireNotification("ListeningStopped", concatStrings(concatStrings(address, ":"), CoreUtils.intToString(port)));
		}
	}
	
	public java.lang.String getLogoutPage() {
		return server.getLogoutPage();
	}
	
	public java.lang.String getIssuer() {
		return server.getIssuer();
	}
	
	/**
	 * Matches keys case-insensitively, like setMetadataProperty; unknown keys return an empty
	 * string rather than null.
	 */
	public java.lang.String getMetadataProperty(java.lang.String key) {
		if (SBStrUtils.stringEquals(key, "ContactPerson", true)) {
			return contactPerson;
		} else if (SBStrUtils.stringEquals(key, "OrganizationName", true)) {
			return organizationName;
		} else if (SBStrUtils.stringEquals(key, "OrganizationDisplayName", true)) {
			return organizationDisplayName;
		} else if (SBStrUtils.stringEquals(key, "OrganizationURL", true)) {
			return organizationUrl;
		} else if (SBStrUtils.stringEquals(key, "OrganizationLang", true)) {
			return organizationLang;
		}
		return "";
	}
	
	public boolean isSignAuthnRequests() {
		return server.getSignAuthnRequests();
	}
	
	public boolean isSignLogoutRequests() {
		return server.getSignLogoutRequests();
	}
	
	public boolean isSignArtifactResolveRequests() {
		return server.getSignArtifactResolveRequests();
	}
	
	public java.lang.String getRedirectOnLogoutPage() {
		return server.getRedirectOnLogoutPage();
	}
	
	// Null-tolerant concatenation: a null operand counts as empty, two nulls give null
	private static java.lang.String concatStrings(java.lang.String first, java.lang.String second) {
		if (first == null) {
			return second;
		}
		if (second != null) {
			return first.concat(second);
		}
		return first;
	}
	
	// Rethrows any throwable unchanged, without wrapping checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Reuses the base class's parsing and formatting through a single shared instance, which both
	 * settings methods use.
	 */
	static public class ValueConverter extends BaseSigner.ValueConverter
	{
		public final static SamlServiceProvider.ValueConverter instance = new SamlServiceProvider.ValueConverter();
		
		protected ValueConverter() {
			super();
		}
	}
}
