/*
 * Wraps a SAML identity provider server so it can be configured through typed setters and
 * name-based settings, started and stopped, and watched through an optional event listener.
 * Setters either pass values straight to the wrapped server or store them in fields that only take
 * effect later: certificate lists and certificates are applied when the server starts or metadata
 * is saved, and organization, contact and signature options are applied when metadata is prepared.
 * Each server event comes back through one of the callback methods, which forwards it to the
 * listener and copies any changed value back into the server's out-parameter. Certificate storages
 * are filled on start and cleared on stop, so stopServer must follow startServer before the next
 * start.
 */
package app.signing;

import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElMemoryArtifactStorage;
import obnorix.SAMLCommon.TElMemorySessionManager;
import obnorix.SAMLCommon.TElSAMLContactPersonElement;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLLocalizedNameType;
import obnorix.SAMLCommon.TElSAMLLocalizedURIType;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLOrganizationDisplayNameElement;
import obnorix.SAMLCommon.TElSAMLOrganizationElement;
import obnorix.SAMLCommon.TElSAMLOrganizationNameElement;
import obnorix.SAMLCommon.TElSAMLOrganizationURLElement;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSimpleValueElement;
import obnorix.SAMLCommon.TElSimpleSAMLServerSessionThread;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLContactType;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SAMLCommon.TSBSAMLVerifyCredentialsEvent;
import obnorix.SAMLIDP.TElSAMLIDPCustomAuthSource;
import obnorix.SAMLIDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAMLIDP.TElSAMLIDPSession;
import obnorix.SAMLIDP.TElSAMLIdPSSOLink;
import obnorix.SAMLIDP.TElSAMLServiceProviderInfo;
import obnorix.SAMLIDP.TElSimpleSAMLIdPServer;
import obnorix.SAMLIDP.TElSimpleSAMLIdPServerSessionThread;
import obnorix.SAMLIDP.TSBSAMLIDPStage;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XMLSecurity.SBXMLSec;

public class SamlIdpServer extends BaseSigner implements TSBErrorEvent.Callback, TSBTCPServerAcceptEvent.Callback, TSBTCPServerConnectEvent.Callback,
 TSBTCPServerDisconnectEvent.Callback, TSBTCPServerInternalExceptionEvent.Callback, TSBTCPServerListeningStartedEvent.Callback, TSBTCPServerListeningStoppedEvent.Callback, TSBSAMLBindingXMLPreparedEvent.Callback, TSBSAMLBindingXMLReceivedEvent.Callback, TSBSAMLMetadataPreparedEvent.Callback, TSBSAMLSessionEvent.Callback, TSBSAMLVerifyCredentialsEvent.Callback {
	/**
	 * Shared converter used by applySetting and readSetting to turn setting strings into booleans,
	 * strings and ints and back; it has no state of its own, so one instance serves every server.
	 */
	public static class Holder extends BaseSigner.ValueConverter {
		public static final Holder INSTANCE = new Holder();
		protected Holder()
		{}
	}

	protected String organizationName;
	protected String organizationDisplayName;
	protected String organizationUrl;
	protected String organizationLang;
	protected String contactPerson;
	/**
	 * Set by the error callback to 1 for a remote error and 0 for a local one, or directly through
	 * setErrorCode.
	 */
	protected int errorCode;
	/**
	 * 0 turns client certificates off, 1 asks the client for one, and any other value demands one;
	 * read only by startServer.
	 */
	protected int clientAuthMode;
	/**
	 * Receives every forwarded event; stays null when the owner is not an SshTunnelEvents, and
	 * then most callbacks do nothing.
	 */
	protected SshTunnelEvents listener;
	/**
	 * When true, startServer does all its configuration but does not activate the server.
	 */
	protected boolean suppressStart;
	/**
	 * An empty value makes metadata saving buffer in memory; otherwise it goes through a temporary
	 * file at this path.
	 */
	protected String tempPath;
	protected boolean dualStack;
	/**
	 * 2 after a fatal error and 1 otherwise; starts at 1.
	 */
	protected int errorSeverity;
	protected TElCustomSessionManager sessionManager;
	protected TElSAMLIDPCustomAuthSource authSource;
	protected TElCustomArtifactStorage artifactStorage;
	protected CertificateWrapperList certificateList;
	/**
	 * Each ...Ref field points to the owned object next to it while a value is set, and becomes
	 * null once the caller sets null; the getters return the Ref, while the server keeps getting
	 * the owned object.
	 */
	protected CertificateWrapperList certificateListRef;
	/**
	 * Filled from certificateList only at start and cleared at stop.
	 */
	protected TElMemoryCertStorage certStorage;
	protected CertificateWrapperList signingCertList;
	protected CertificateWrapperList signingCertListRef;
	protected TElMemoryCertStorage signingCertStorage;
	protected CertificateWrapper signingCertificate;
	protected CertificateWrapper signingCertificateRef;
	protected CertificateWrapper encryptionCertificate;
	protected CertificateWrapper encryptionCertificateRef;
	protected CertificateWrapper metaSigningCertificate;
	protected CertificateWrapper metaSigningCertificateRef;
	protected CertificateWrapper confirmationCertificate;
	protected CertificateWrapper confirmationCertificateRef;
	protected String canonicalizationMethod;
	protected boolean signAfterIssuer;
	protected String signatureMethod;
	protected String digestMethod;
	protected TElSimpleSAMLIdPServer server;
	protected ConnectionOptions revocationData;
	protected ServerConfigurator dtlsRoleConfig;
	protected FileEntry attributeList;
	/**
	 * Builds the wrapped server with in-memory session, user and artifact stores and registers
	 * this object for every server event; session create and destroy share one callback, which
	 * tells them apart by the session's stage.
	 */
	public SamlIdpServer(Object owner, Object config)
	{
		super(owner, config);
		// the owner receives the server's events
		if (owner instanceof SshTunnelEvents)
			listener = (SshTunnelEvents) owner;
		SBXMLSAMLCore.initialize();
		suppressStart = false;
		tempPath = "";
		dualStack = false;
		errorSeverity = 1;
		sessionManager = new TElMemorySessionManager();
		authSource = new TElSAMLIDPPasswordMemoryAuthSource();
		artifactStorage = new TElMemoryArtifactStorage();
		certificateListRef = certificateList = new CertificateWrapperList();
		certStorage = new TElMemoryCertStorage(null);
		signingCertListRef = signingCertList = new CertificateWrapperList();
		signingCertStorage = new TElMemoryCertStorage(null);
		signingCertificateRef = signingCertificate = new CertificateWrapper();
		encryptionCertificateRef = encryptionCertificate = new CertificateWrapper();
		metaSigningCertificateRef = metaSigningCertificate = new CertificateWrapper();
		confirmationCertificateRef = confirmationCertificate = new CertificateWrapper();
		canonicalizationMethod = "";
		signAfterIssuer = true;
		signatureMethod = "";
		digestMethod = "";
		server = new TElSimpleSAMLIdPServer();
		server.setSessionManager(sessionManager);
		server.setAuthSource(authSource);
		server.setArtifactStorage(artifactStorage);
		server.setOnAccept(new TSBTCPServerAcceptEvent(this));
		server.setOnConnect(new TSBTCPServerConnectEvent(this));
		server.setOnDisconnect(new TSBTCPServerDisconnectEvent(this));
		server.setOnSSLError(new TSBErrorEvent(this));
		server.setOnSessionCreate(new TSBSAMLSessionEvent(this));
		server.setOnSessionDestroy(new TSBSAMLSessionEvent(this));
		server.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this));
		server.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this));
		server.setOnBindingXMLReceived(new TSBSAMLBindingXMLReceivedEvent(this));
		server.setOnVerifyCredentials(new TSBSAMLVerifyCredentialsEvent(this));
		server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
		server.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
		server.setOnException(new TSBTCPServerInternalExceptionEvent(this));
		revocationData = new ConnectionOptions();
		dtlsRoleConfig = new ServerConfigurator();
		attributeList = new FileEntry();
		Registry.getInstance().initialize();
	}

	public String getIdpSsoPage()
	{
		return server.getIDPSSOPage();
	}

	public String getAuthFormTemplate()
	{
		return server.getAuthFormTemplate();
	}

	public int getLoginAttemptsLimit()
	{
		return server.getLoginAttemptsLimit();
	}

	public int getClientAuthMode()
	{
		return clientAuthMode;
	}

	public String getCanonicalizationMethod()
	{
		return canonicalizationMethod;
	}

	public String getDigestMethod()
	{
		return digestMethod;
	}

	public String getSignatureMethod()
	{
		return signatureMethod;
	}

	public String getIdpSsoPageContent()
	{
		return server.getIDPSSOPageContent();
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public int getErrorSeverity()
	{
		return errorSeverity;
	}

	public ConnectionOptions getRevocationData()
	{
		return revocationData;
	}

	public SslSettings getDtlsRoleConfig()
	{
		return dtlsRoleConfig;
	}

	public FileEntry getAttributeList()
	{
		return attributeList;
	}

	public void clearAuthSource()
	{
		authSource.clear();
	}

	/**
	 * Configures and activates the server. Nothing set through the certificate setters reaches the
	 * server before this call or a metadata save.
	 */
	public void startServer()
	{
		// Starting twice is rejected with an error instead of reconfiguring a running server.
		if (server.getActive())
		{
			CoreUtils.throwIntError(1048579, "The server is already in active state");
		}

		dtlsRoleConfig.configureSimpleServer(server);
		server.setUseIPv6(revocationData.isUseIPv6());
		server.getSocketSettings().setDualStack(dualStack);
		// An empty list leaves the server's storage unset, so the previous storage is kept rather
		// than replaced with an empty one.
		if ((certificateList != null) && (certificateList.count() > 0))
		{
			// The lists are copied into the storages here, so changes to a list after start take
			// effect only on the next start.
			PgpStorageUtils.loadCertList(certificateList, certStorage, true);
			server.setCertStorage(certStorage);
		}

		if ((signingCertList != null) && (signingCertList.count() > 0))
		{
			PgpStorageUtils.loadCertList(signingCertList, signingCertStorage, true);
			server.setSigningCertStorage(signingCertStorage);
		}

		applyCertificates();
		// For example, a mode of 2 turns client authentication on with alRequireCert, while 1 uses
		// alRequestCert.
		if (clientAuthMode == 0)
		{
			server.setClientAuthentication(false);
		}
		else
		{
			server.setClientAuthentication(true);
			if (clientAuthMode == 1)
			{
				server.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			}
			else
			{
				server.setAuthenticationLevel(TSBAuthenticationLevel.alRequireCert);
			}

		}

		// The intercept hook runs after all settings are applied, so it sees and can adjust the
		// final server object.
		fireIntercept(0, "SAMLIdPServer.BeforeStartServer.SAMLIdPServer", server);
		if (!suppressStart)
		{
			try
			{
				server.setActive(true);
			}
			catch (Exception exc)
			{
				// A failed activation is rethrown with a message, and the storages filled above
				// are not cleared here.
				StreamUtils.throwWithMessage(exc, "Failed to start the server");
			}

		}

	}

	/**
	 * Deactivates the server if it is running and always empties both certificate storages, even
	 * when deactivation throws, so the next start reloads them from the lists.
	 */
	public void stopServer()
	{
		try
		{
			if (server.getActive())
			{
				try
				{
					server.setActive(false);
				}
				catch (Exception exc)
				{
					StreamUtils.throwWithMessage(exc, "Failed to stop the server");
				}

			}

		}
		finally
		{
			certStorage.clear();
			signingCertStorage.clear();
		}
	}

	/**
	 * Builds an IdP-initiated sign-on link for the service provider at spIndex and returns the
	 * index the server assigns to it.
	 */
	public int addIdpSsoLink(int spIndex, String url, String relayState)
	{
		TElSAMLIdPSSOLink link = new TElSAMLIdPSSOLink();
		try
		{
			link.setURL(url);
			link.setRelayState(relayState);
			link.setSPIndex(spIndex);
			return server.addIdPSSOLink(link);
		}
		catch (Throwable exc)
		{
			// On failure the link was never added, so it is passed to CoreUtils.ignore before the
			// exception is rethrown.
			CoreUtils.ignore(link);
			throw exc;
		}
	}

	/**
	 * Pushes the four held certificates to the server; a wrapper that was cleared by setting null
	 * still passes its invalidated certificate, since only the Ref field becomes null.
	 */
	protected void applyCertificates()
	{
		if (signingCertificate != null)
			server.setSigningCertificate(signingCertificate.getCertificate());
		if (encryptionCertificate != null)
			server.setEncryptionCertificate(encryptionCertificate.getCertificate());
		if (metaSigningCertificate != null)
			server.setMetaSigningCertificate(metaSigningCertificate.getCertificate());
		if (confirmationCertificate != null)
			server.setConfirmationCertificate(confirmationCertificate.getCertificate());
	}

	public void setPort(int value)
	{
		server.setPort(value);
	}

	/**
	 * Copies the caller's wrapper into the owned one instead of keeping the caller's object;
	 * passing back the object the getter returned changes nothing, which avoids copying a wrapper
	 * onto itself.
	 */
	public void setSigningCertificate(CertificateWrapper value)
	{
		if (value != signingCertificateRef)
		{
			if (value != null)
			{
				signingCertificate.copyFrom(value);
			}
			else
			{
				// With null, the owned wrapper stays in place and only its certificate, if any, is
				// invalidated.
				if (signingCertificate.getCertificate() != null)
					signingCertificate.getCertificate().invalidate();
			}

			signingCertificateRef = (value != null) ? signingCertificate : null;
		}

	}

	/**
	 * Same copy-into-owned pattern as the certificate setters; the extra check against
	 * certificateList also skips the call when the owned list itself is passed in after being
	 * cleared to null.
	 */
	public void setCertificateList(CertificateWrapperList value)
	{
		if ((value != certificateListRef) && (value != certificateList))
		{
			if (value != null)
			{
				certificateList.copyFrom(value);
			}
			else
			{
				certificateList.clear();
			}

			certificateListRef = (value != null) ? certificateList : null;
		}

	}

	/**
	 * Saves SAML Identity Provider metadata to stream.
	 */
	public void saveMetadataToStream(final OutputStream outputStream)
	{
		// The target stream is chosen from tempPath: empty means an in-memory buffer, anything
		// else a temporary file at that path, both writing on to outputStream.
		TElStream metaStream = null;
		if (SBStrUtils.stringIsEmpty(tempPath))
		{
			metaStream = new TElMemoryStream(null, outputStream);
		}
		else
		{
			metaStream = new TElTempFileStream(tempPath, outputStream);
		}

		try
		{
			try
			{
				// Certificates are pushed first so the metadata carries the current signing and
				// encryption keys even when the server was never started.
				applyCertificates();
				server.saveMetadata(metaStream);
			}
			catch (Exception exc)
			{
				StreamUtils.throwWithMessage(exc, "Failed to save the SAMP SP metadata to a file");
			}

		}
		finally
		{
			// Closing in finally makes sure the buffered metadata is passed on and the stream
			// released even when saving fails.
			metaStream.close();
			CoreUtils.ignore(metaStream);
		}
	}

	public void setHost(String value)
	{
		server.setHost(value);
	}

	/**
	 * Setting names match without regard to case; names not listed here go on to the base class.
	 * TempPath, DualStack, the organization fields, ContactPerson and SigAfterIssuer are only
	 * stored here and take effect at the next start or metadata save, while the rest go straight
	 * to the server.
	 */
	@Override
	protected void applySetting(String param, String value)
	{
		if (CoreUtils.equalsIgnoreCaseNullable(param, "AssertionsOneTimeUse"))
		{
			server.setAssertionsOneTimeUse(Holder.INSTANCE.parseBoolean(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "ServerName"))
		{
			server.setServerName(Holder.INSTANCE.parseString(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "MaxIssueInstantTimeDiff"))
		{
			server.setMaxIssueInstantTimeDiff(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "AssertionsTTL"))
		{
			server.setAssertionsTTL(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "DefaultPassiveAuthnContextClassRef"))
		{
			server.setDefaultPassiveAuthnContextClassRef(Holder.INSTANCE.parseString(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SubjectConfirmationMethod"))
		{
			server.setSubjectConfirmationMethod(Holder.INSTANCE.parseString(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "DefaultNameIDPolicyFormat"))
		{
			server.setDefaultNameIDPolicyFormat(Holder.INSTANCE.parseString(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "NotBeforeTimeout"))
		{
			server.setNotBeforeTimeout(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "PortRangeFrom"))
		{
			server.setPortRangeFrom(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "PortRangeTo"))
		{
			server.setPortRangeTo(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SessionTTL"))
		{
			server.setSessionTTL(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SessionTimeout"))
		{
			server.setSessionTimeout(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "HandshakeTimeout"))
		{
			server.setHandshakeTimeout(Holder.INSTANCE.parseInt(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "TempPath"))
		{
			tempPath = Holder.INSTANCE.parseString(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "DualStack"))
		{
			dualStack = Holder.INSTANCE.parseBoolean(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationName"))
		{
			organizationName = Holder.INSTANCE.parseString(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationDisplayName"))
		{
			organizationDisplayName = Holder.INSTANCE.parseString(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationURL"))
		{
			organizationUrl = Holder.INSTANCE.parseString(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationLang"))
		{
			organizationLang = Holder.INSTANCE.parseString(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "ContactPerson"))
		{
			contactPerson = Holder.INSTANCE.parseString(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SigAfterIssuer"))
		{
			signAfterIssuer = Holder.INSTANCE.parseBoolean(value);
		}
		else
			super.applySetting(param, value);
	}

	/**
	 * Registers a user for the password check; the email is stored as the user's email-format name
	 * identifier only when it is non-empty.
	 */
	public void addUser(String name, String email, String password)
	{
		authSource.add(name, password);
		if ((((email != null) ? email.length() : 0) > 0))
		{
			authSource.setIdentifier(name, "urn:oasis:names:tc:SAML:2.0:nameid-format:email", email);
		}

	}

	public void setSuppressStart(boolean value)
	{
		suppressStart = value;
	}

	/**
	 * Feeds one raw request through the server outside its own listener and returns the response
	 * bytes.
	 */
	public byte[] processGenericRequest(byte[] data)
	{
		fireIntercept(0, "SAMLSPServer.BeforeProcessGenericRequest.SAMLSPServer", server);
		// A one-slot array serves as the out-parameter that the server fills with its response.
		byte[][] resp = CoreUtils.resizeByteArrays((byte[][]) null, 1);
		server.processGenericRequest(data, resp);
		// Returns a copy of the slot's contents rather than the array the server filled.
		return CoreUtils.copyOfBytes(resp[0]);
	}

	/**
	 * Mirrors applySetting for reading; BoundPort appears only here, so it can be read but not
	 * set.
	 */
	@Override
	protected String readSetting(String param)
	{
		if (CoreUtils.equalsIgnoreCaseNullable(param, "AssertionsOneTimeUse"))
		{
			return Holder.INSTANCE.formatBoolean(server.getAssertionsOneTimeUse());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "ServerName"))
		{
			return Holder.INSTANCE.formatString(server.getServerName());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "MaxIssueInstantTimeDiff"))
		{
			return Holder.INSTANCE.formatInt(server.getMaxIssueInstantTimeDiff());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "AssertionsTTL"))
		{
			return Holder.INSTANCE.formatInt(server.getAssertionsTTL());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "DefaultPassiveAuthnContextClassRef"))
		{
			return Holder.INSTANCE.formatString(server.getDefaultPassiveAuthnContextClassRef());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SubjectConfirmationMethod"))
		{
			return Holder.INSTANCE.formatString(server.getSubjectConfirmationMethod());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "DefaultNameIDPolicyFormat"))
		{
			return Holder.INSTANCE.formatString(server.getDefaultNameIDPolicyFormat());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "NotBeforeTimeout"))
		{
			return Holder.INSTANCE.formatInt(server.getNotBeforeTimeout());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "PortRangeFrom"))
		{
			return Holder.INSTANCE.formatInt(server.getPortRangeFrom());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "PortRangeTo"))
		{
			return Holder.INSTANCE.formatInt(server.getPortRangeTo());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "BoundPort"))
		{
			return Holder.INSTANCE.formatInt(server.getBoundPort());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SessionTTL"))
		{
			return Holder.INSTANCE.formatInt(server.getSessionTTL());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SessionTimeout"))
		{
			return Holder.INSTANCE.formatInt(server.getSessionTimeout());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "HandshakeTimeout"))
		{
			return Holder.INSTANCE.formatInt(server.getHandshakeTimeout());
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "TempPath"))
		{
			return Holder.INSTANCE.formatString(tempPath);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "DualStack"))
		{
			return Holder.INSTANCE.formatBoolean(dualStack);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationName"))
		{
			return Holder.INSTANCE.formatString(organizationName);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationDisplayName"))
		{
			return Holder.INSTANCE.formatString(organizationDisplayName);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationURL"))
		{
			return Holder.INSTANCE.formatString(organizationUrl);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "OrganizationLang"))
		{
			return Holder.INSTANCE.formatString(organizationLang);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "ContactPerson"))
		{
			return Holder.INSTANCE.formatString(contactPerson);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(param, "SigAfterIssuer"))
		{
			return Holder.INSTANCE.formatBoolean(signAfterIssuer);
		}
		else
		{
			return super.readSetting(param);
		}

	}

	public void setPreferredSingleSignOnBinding(int value)
	{
		server.setPreferredSingleSignOnResponseBinding(SamlBindings.indexToBinding(value));
	}

	/**
	 * Same copy-into-owned pattern as setSigningCertificate, for the encryption certificate.
	 */
	public void setEncryptionCertificate(CertificateWrapper value)
	{
		if (value != encryptionCertificateRef)
		{
			if (value != null)
			{
				encryptionCertificate.copyFrom(value);
			}
			else
			{
				if (encryptionCertificate.getCertificate() != null)
					encryptionCertificate.getCertificate().invalidate();
			}

			encryptionCertificateRef = (value != null) ? encryptionCertificate : null;
		}

	}

	/**
	 * Same pattern as setCertificateList, for the list loaded into the signing storage at start.
	 */
	public void setSigningCertificateList(CertificateWrapperList value)
	{
		if ((value != signingCertListRef) && (value != signingCertList))
		{
			if (value != null)
			{
				signingCertList.copyFrom(value);
			}
			else
			{
				signingCertList.clear();
			}

			signingCertListRef = (value != null) ? signingCertList : null;
		}

	}

	/**
	 * Passes an empty email, so addUser stores no email identifier for the user.
	 */
	public void addUserWithoutEmail(String name, String password)
	{
		addUser(name, "", password);
	}

	public void setSignMetadata(boolean value)
	{
		server.setSignMetadata(value);
	}

	public boolean isActive()
	{
		return server.getActive();
	}

	public String getHost()
	{
		return server.getHost();
	}

	public void setPreferredSingleLogoutBinding(int value)
	{
		server.setPreferredSingleLogoutResponseBinding(SamlBindings.indexToBinding(value));
	}

	/**
	 * Same copy-into-owned pattern as setSigningCertificate, for the certificate that signs
	 * metadata.
	 */
	public void setMetaSigningCertificate(CertificateWrapper value)
	{
		if (value != metaSigningCertificateRef)
		{
			if (value != null)
			{
				metaSigningCertificate.copyFrom(value);
			}
			else
			{
				if (metaSigningCertificate.getCertificate() != null)
					metaSigningCertificate.getCertificate().invalidate();
			}

			metaSigningCertificateRef = (value != null) ? metaSigningCertificate : null;
		}

	}

	/**
	 * Stores the raw value without the parsing applySetting does; names are matched without regard
	 * to case, and unknown names are ignored.
	 */
	public void applyOrganizationSetting(String param, String value)
	{
		if (SBStrUtils.stringEquals(param, "ContactPerson", true))
		{
			contactPerson = value;
		}
		else if (SBStrUtils.stringEquals(param, "OrganizationName", true))
		{
			organizationName = value;
		}
		else if (SBStrUtils.stringEquals(param, "OrganizationDisplayName", true))
		{
			organizationDisplayName = value;
		}
		else if (SBStrUtils.stringEquals(param, "OrganizationURL", true))
		{
			organizationUrl = value;
		}
		else if (SBStrUtils.stringEquals(param, "OrganizationLang", true))
		{
			organizationLang = value;
		}
	}

	public void setSignResponse(boolean value)
	{
		server.setSignResponse(value);
	}

	public String getUrl()
	{
		return server.getURL();
	}

	public void setLoginAttemptsLimit(int value)
	{
		server.setLoginAttemptsLimit(value);
	}

	public void setUrl(String value)
	{
		server.setURL(value);
	}

	public void setSignAssertions(boolean value)
	{
		server.setSignAssertions(value);
	}

	public int getPort()
	{
		return server.getPort();
	}

	public void setClientAuthMode(int value)
	{
		clientAuthMode = value;
	}

	public void setMetadataUrl(String value)
	{
		server.setMetadataURL(value);
	}

	public void setEncryptAssertions(boolean value)
	{
		server.setEncryptAssertions(value);
	}

	public void setErrorCode(int value)
	{
		errorCode = value;
	}

	public void setSingleSignOnService(String value)
	{
		server.setSingleSignOnService(value);
	}

	public void setAllowIdpSso(boolean value)
	{
		server.setAllowIDPSSO(value);
	}

	public boolean isSuppressStart()
	{
		return suppressStart;
	}

	/**
	 * Returns null after the list was set to null, even though the owned list still exists and is
	 * empty.
	 */
	public CertificateWrapperList getCertificateList()
	{
		return certificateListRef;
	}

	public void setErrorSeverity(int value)
	{
		errorSeverity = value;
	}

	public void setSingleLogoutService(String value)
	{
		server.setSingleLogoutService(value);
	}

	public void removeServiceProvider(int index)
	{
		server.removeServiceProvider(index);
	}

	public void setArtifactResolutionService(String value)
	{
		server.setArtifactResolutionService(value);
	}

	public CertificateWrapperList getSigningCertificateList()
	{
		return signingCertListRef;
	}

	public void removeIdpSsoLink(int index)
	{
		server.removeIdPSSOLink(index);
	}

	public void setAttributeQueryService(String value)
	{
		server.setAttributeQueryService(value);
	}

	/**
	 * Returns the signing certificate wrapper, or null once it has been cleared.
	 */
	public CertificateWrapper getCertificateStoreSp()
	{
		return signingCertificateRef;
	}

	public void setSingleLogoutBindings(String value)
	{
		server.setSingleLogoutServiceBindings(SamlBindings.parseBindings(value));
	}

	/**
	 * Returns the encryption certificate wrapper, or null once it has been cleared.
	 */
	public CertificateWrapper getCertificateStoreIdp()
	{
		return encryptionCertificateRef;
	}

	public void setSingleSignOnBindings(String value)
	{
		server.setSingleSignOnServiceBindings(SamlBindings.parseBindings(value));
	}

	public CertificateWrapper getMetaCertificateStore()
	{
		return metaSigningCertificateRef;
	}

	public void setIdpSsoPage(String value)
	{
		server.setIDPSSOPage(value);
	}

	public String getMetadataUrl()
	{
		return server.getMetadataURL();
	}

	public void setAuthFormTemplate(String value)
	{
		server.setAuthFormTemplate(value);
	}

	public void setCanonicalizationMethod(String value)
	{
		canonicalizationMethod = value;
	}

	public boolean isSignMetadata()
	{
		return server.getSignMetadata();
	}

	public String getSingleSignOnService()
	{
		return server.getSingleSignOnService();
	}

	public void setDigestMethod(String value)
	{
		digestMethod = value;
	}

	public String getSingleLogoutService()
	{
		return server.getSingleLogoutService();
	}

	public void setSignatureMethod(String value)
	{
		signatureMethod = value;
	}

	public String getArtifactResolutionService()
	{
		return server.getArtifactResolutionService();
	}

	public void setIdpSsoPageContent(String value)
	{
		server.setIDPSSOPageContent(value);
	}

	public String getAttributeQueryService()
	{
		return server.getAttributeQueryService();
	}

	/**
	 * Same as saveMetadataToStream, but the server writes the file at path directly.
	 */
	public void saveMetadataToFile(String path)
	{
		try
		{
			applyCertificates();
			server.saveMetadata(path);
		}
		catch (Exception exc)
		{
			StreamUtils.throwWithMessage(exc, "Failed to save the SAMP SP metadata to a file");
		}

	}

	/**
	 * Loads a service provider's metadata from the file, registers it with the server and returns
	 * its index; on failure the unregistered info object is passed to CoreUtils.ignore and the
	 * exception rethrown.
	 */
	public int addServiceProvider(String filename)
	{
		TElSAMLServiceProviderInfo info = new TElSAMLServiceProviderInfo();
		try
		{
			info.loadMetadata(filename);
			return server.addServiceProvider(info);
		}
		catch (Throwable exc)
		{
			CoreUtils.ignore(info);
			throw exc;
		}
	}

	public boolean isSignResponse()
	{
		return server.getSignResponse();
	}

	public void removeSessionUser(String username)
	{
		authSource.remove(username);
	}

	public boolean isSignAssertions()
	{
		return server.getSignAssertions();
	}

	/**
	 * The errorCode field records only whether the error came from the remote side, while the
	 * numeric code of the event goes to the listener with an empty message.
	 */
	@Override
	public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote)
	{
		if (fatal)
			errorSeverity = 2;
		else
			errorSeverity = 1;
		this.errorCode = remote ? 1 : 0;
		if (listener != null)
			listener.fireError(errorCode, "");
	}

	/**
	 * Lets the listener inspect or replace outgoing binding XML before it is sent; the kind passed
	 * is 1 for encrypted and 2 for plain.
	 */
	@Override
	public final void tsbsamlBindingXMLPreparedEventCallback(TObject sender, boolean isEnc, String relayState, TSBString outXML)
	{
		if (listener != null)
		{
			// -1 stands for a sender that is not a session thread and so has no connection id.
			long connectionId = -1;
			if (sender instanceof TElSimpleSAMLServerSessionThread)
				connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
			boolean isEncrypted = isEnc;
			// The XML travels in a one-element array so the listener can replace it; the contents
			// are written back to outXML afterwards.
			String[] xmlData = CoreUtils.packString(outXML.value);
			listener.fireAssertionCreated(connectionId, isEncrypted ? 1 : 2, relayState, xmlData);
			outXML.value = CoreUtils.unpackString(xmlData);
		}

	}

	/**
	 * Same round trip as the prepared callback, for XML received from a peer; the listener may
	 * rewrite it before the server processes it.
	 */
	@Override
	public final void tsbsamlBindingXMLReceivedEventCallback(TObject sender, boolean isEnc, TSBString xml)
	{
		if (listener != null)
		{
			long connectionId = -1;
			if (sender instanceof TElSimpleSAMLServerSessionThread)
				connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
			boolean isEncrypted = isEnc;
			String[] xmlData = CoreUtils.packString(xml.value);
			listener.fireAssertionReceived(connectionId, isEncrypted ? 1 : 2, xmlData);
			xml.value = CoreUtils.unpackString(xmlData);
		}

	}

	/**
	 * Adds organization and contact data and signature options to metadata the server has built,
	 * then lets the listener see or replace the final document. Roots other than an entity
	 * descriptor are left untouched.
	 */
	@Override
	public final void tsbsamlMetadataPreparedEventCallback(TObject sender, TElSAMLMetadata meta, TSBBoolean cancel)
	{
		if (!(meta.getRootElement() instanceof TElSAMLEntityDescriptorElement))
			return ;
		TElSAMLEntityDescriptorElement ed = (TElSAMLEntityDescriptorElement) meta.getRootElement();
		// The organization element is added only when a name is set, so a display name or URL
		// without a name never appears; all three share organizationLang.
		if ((((organizationName != null) ? organizationName.length() : 0) > 0))
		{
			ed.setOrganization(new TElSAMLOrganizationElement());
			TElSAMLLocalizedNameType name = new TElSAMLOrganizationNameElement();
			name.setValue(organizationName);
			name.setLang(organizationLang);
			ed.getOrganization().getOrganizationNames().add_2(name);
			if ((((organizationDisplayName != null) ? organizationDisplayName.length() : 0) > 0))
			{
				name = new TElSAMLOrganizationDisplayNameElement();
				name.setValue(organizationDisplayName);
				name.setLang(organizationLang);
				ed.getOrganization().getOrganizationDisplayNames().add_2(name);
			}

			if ((((organizationUrl != null) ? organizationUrl.length() : 0) > 0))
			{
				TElSAMLLocalizedURIType uri = new TElSAMLOrganizationURLElement();
				uri.setValue(organizationUrl);
				uri.setLang(organizationLang);
				ed.getOrganization().getOrganizationURLs().add_2(uri);
			}

		}

		if ((((contactPerson != null) ? contactPerson.length() : 0) > 0))
		{
			TElSAMLContactPersonElement person = new TElSAMLContactPersonElement();
			// Other is the type used when no type pair is given or its value is not one of the
			// five known names.
			person.setContactType(TSBSAMLContactType.sctOther);
			String[] s = CoreUtils.splitChar(contactPerson, ';', true);
			{
				int s_high = (((s) != null) ? (s).length : 0) - 1;
				if (s_high >= 0)
					for (int i = 0; i <= s_high; i++)
					{
						if ((((s[i] != null) ? s[i].length() : 0) != 0))
						{
							int splitIdx = CoreUtils.indexOf(s[i], "=");
							String key = CoreUtils.trimString(CoreUtils.substring(s[i], CoreUtils.baseIndex(), splitIdx - CoreUtils.unitOffset()- 1));
							String keyLC = CoreUtils.toLowerCaseSafe(key);
							String value = CoreUtils.substringFrom(s[i], splitIdx + 1);
							if (SBStrUtils.stringEquals(keyLC, "type"))
							{
								String typeName = CoreUtils.trimString(CoreUtils.toLowerCaseSafe(value));
								if (SBStrUtils.stringEquals(typeName, "technical"))
								{
									person.setContactType(TSBSAMLContactType.sctTechnical);
								}
								else if (SBStrUtils.stringEquals(typeName, "support"))
								{
									person.setContactType(TSBSAMLContactType.sctSupport);
								}
								else if (SBStrUtils.stringEquals(typeName, "administrative"))
								{
									person.setContactType(TSBSAMLContactType.sctAdministrative);
								}
								else if (SBStrUtils.stringEquals(typeName, "billing"))
								{
									person.setContactType(TSBSAMLContactType.sctBilling);
								}
								else if (SBStrUtils.stringEquals(typeName, "other"))
								{
									person.setContactType(TSBSAMLContactType.sctOther);
								}

							}
							else if (SBStrUtils.stringEquals(keyLC, "company"))
							{
								person.setCompany(value);
							}
							else if (SBStrUtils.stringEquals(keyLC, "email"))
							{
								// Email and telephone pairs add to lists, so repeating them gives
								// several entries, while company and name pairs replace any
								// earlier value.
								person.getEmailAddresses().add(value);
							}
							else if (SBStrUtils.stringEquals(keyLC, "telephone"))
							{
								person.getTelephoneNumbers().add(value);
							}
							else if (SBStrUtils.stringEquals(keyLC, "givenname"))
							{
								person.setGivenName(value);
							}
							else if (SBStrUtils.stringEquals(keyLC, "surname"))
							{
								person.setSurName(value);
							}
							else
							{
								// Any other key becomes an extension element; an extension. prefix
								// is removed and, when a dot remains after the first character,
								// the part before the last dot is used as the namespace and the
								// rest as the tag name.
								String ns = "";
								if (SBStrUtils.stringStartsWith(keyLC, "extension."))
								{
									key = CoreUtils.substringFrom(key, CoreUtils.baseIndex()+ 10);
								}

								int prefIdx = SBStrUtils.stringLastIndexOf(key, '.');
								if (prefIdx >= 1)
								{
									ns = SBStrUtils.stringSubstring(key, 1, prefIdx -1);
									key = SBStrUtils.stringSubstring(key, prefIdx+ 1);
								}

								TElSAMLSimpleValueElement elem = new TElSAMLSimpleValueElement();
								elem.setTagName(key);
								elem.setTagContent(value);
								elem.setTagNamespace(ns);
								person.getExtensions().add_2(elem);
							}

						}

					}

			}

			ed.getContactPersons().add_2(person);
		}

		if (meta.getHandler() instanceof TElSAMLSignatureHandler)
		{
			// Each signature option is applied only when set; empty strings leave the handler's
			// own choice, while signAfterIssuer is always applied.
			if ((((canonicalizationMethod != null) ? canonicalizationMethod.length() : 0) > 0))
			{
				((TElSAMLSignatureHandler)meta.getHandler()).setCanonicalizationMethod(SBXMLUtils.uriToCanonicalizationMethod(canonicalizationMethod));
			}

			((TElSAMLSignatureHandler)meta.getHandler()).setSignatureAfterIssuer(signAfterIssuer);
			if ((((signatureMethod != null) ? signatureMethod.length() : 0) > 0))
			{
				((TElSAMLSignatureHandler)meta.getHandler()).setSignatureMethod(SBXMLSec.uriToSignatureMethod(signatureMethod));
			}

			if ((((digestMethod != null) ? digestMethod.length() : 0) > 0))
			{
				((TElSAMLSignatureHandler)meta.getHandler()).setDigestMethod(SBXMLSec.uriToDigestMethod(digestMethod));
			}

		}

		if (listener != null)
		{
			// retrieve the generated metadata, as it is already prepared.
			byte[] data = null;
			{
				// The metadata is serialized to bytes so the listener can receive it as text.
				TElMemoryStream tmpStream = new TElMemoryStream();
				try
				{
					meta.saveToStream(tmpStream);
					data = SBStreams.streamReadAll(tmpStream);
				}
				finally
				{
					CoreUtils.ignore(tmpStream);
				}
			}

			long connectionId = -1;
			if (sender instanceof TElSimpleSAMLServerSessionThread)
				connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
			// let the listener inspect or replace the metadata
			String[] metaData = CoreUtils.packString(SBStrUtils.utf8ToStr(data));
			listener.fireMetadataRequest(connectionId, metaData);
			// load the returned metadata back into the metadata object
			data = SBStrUtils.strToUTF8(CoreUtils.unpackString(metaData));
			// An empty result from the listener cancels the metadata response rather than sending
			// an empty document.
			if (((data != null) ? data.length : 0) > 0)
			{
				{
					TElMemoryStream tmpStream = new TElMemoryStream();
					try
					{
						SBStreams.streamWrite(tmpStream, data);
						SBStreams.setStreamPosition(tmpStream, 0);
						// The listener's text is parsed back into the metadata object; text that
						// fails to parse cancels the response instead of raising an error.
						meta.loadFromStream(tmpStream);
						cancel.value = false;
					}
					catch (Throwable exc)
					{
						cancel.value = true;
					}
					finally
					{
						CoreUtils.ignore(tmpStream);
					}
				}

			}
			else
				cancel.value = true;
		}

	}

	/**
	 * Serves both session creation and destruction: a session at the start stage reports the
	 * established login, one at the finish stage reports the closed connection, and other stages
	 * report nothing.
	 */
	@Override
	public final void tsbsamlSessionEventCallback(TObject sender, TElSAMLSession session)
	{
		TElSAMLIDPSession sess = (session instanceof TElSAMLIDPSession) ? (TElSAMLIDPSession) session : null;
		TElTCPServerClientThread thread = null;
		if (sender instanceof TElSimpleSAMLServerSessionThread)
			thread = (TElSimpleSAMLServerSessionThread) sender;
		if (sess.getStage() == TSBSAMLIDPStage.idpsStart)
		{
			listener.fireSessionEstablished(thread.getConnectionId(), sess.getLogin());
		}
		else if (sess.getStage() == TSBSAMLIDPStage.idpsFinish)
		{
			listener.fireSessionClosed(thread.getConnectionId());
		}

	}

	/**
	 * The server's current accept flag is handed to the listener in a one-element array, and
	 * whatever the listener leaves there decides whether the credentials are accepted.
	 */
	@Override
	public final void tsbsamlVerifyCredentialsEventCallback(TObject sender, String login, String password, String metaRequest, TSBBoolean accepted)
	{
		if (listener != null)
		{
			long connectionId = -1;
			if (sender instanceof TElSimpleSAMLServerSessionThread)
				connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
			boolean[] usr = CoreUtils.packBoolean(accepted.value);
			listener.fireVerifyCredentials(connectionId, login, password, metaRequest, usr);
			accepted.value = CoreUtils.unpackBoolean(usr);
		}

	}

	/**
	 * Lets the listener veto an incoming socket by address and port, using the same one-element
	 * array round trip for the accept flag.
	 */
	@Override
	public final void tsbtcpServerAcceptEventCallback(TObject sender, TElSocket socket, TSBBoolean accptd)
	{
		if (listener != null)
		{
			boolean[] accepted = CoreUtils.packBoolean(accptd.value);
			listener.fireAccept(socket.getRemoteIPAddress(), socket.getPort(), accepted);
			accptd.value = CoreUtils.unpackBoolean(accepted);
		}

	}

	@Override
	public final void tsbtcpServerConnectEventCallback(TObject sender, long connectionId, TElSocket socket)
	{
		if (listener != null)
			listener.fireConnect(connectionId, socket.getRemoteIPAddress(), socket.getPort());
	}

	/**
	 * Unlike the other callbacks, the connection id is read only when the sender is an IdP session
	 * thread; otherwise -1 is reported.
	 */
	@Override
	public final void tsbtcpServerDisconnectEventCallback(TObject sender)
	{
		if (listener != null)
		{
			long connectionId = -1;
			if (sender instanceof TElSimpleSAMLIdPServerSessionThread)
				connectionId = ((TElSimpleSAMLIdPServerSessionThread) sender).getConnectionId();
			listener.fireDisconnect(connectionId);
		}

	}

	/**
	 * Reports the exception's code to the listener and then rethrows it in every case, even
	 * without a listener.
	 */
	@Override
	public final void tsbtcpServerInternalExceptionEventCallback(TObject sender, Exception exception)
	{
		if (listener != null)
		{
			int errorCode = 0;
			// A TCP server error keeps its own code, any other library error keeps its code, and
			// an exception from elsewhere gets the generic listener code used for the rethrow
			// below.
			if (exception instanceof EElTCPServerError)
				errorCode = ((EElTCPServerError)exception).getErrorCode();
			else if (!(exception instanceof EObnoRixError))
				errorCode = 425721857;
			else
				errorCode = ((EObnoRixError)exception).getErrorCode();
			listener.fireError(errorCode, exception.getMessage());
		}

		StreamUtils.throwCoded(exception, 425721857, "Server listener error");
	}

	@Override
	public final void tsbtcpServerListeningStartedEventCallback(TObject sender, String localAddress, int localPort)
	{
		if (listener != null)
		{
			String address = ":";
			if (localAddress != null)
				address = localAddress.concat(":");
			String portText = CoreUtils.intToString(localPort);
			if (address == null)
				address = portText;
			else if (portText != null)
				address += portText;
			listener.fireNotification("ListeningStarted", address);
		}

	}

	/**
	 * Builds the same address:port text as the started callback, under the ListeningStopped name.
	 */
	@Override
	public final void tsbtcpServerListeningStoppedEventCallback(TObject sender, String localAddress, int localPort)
	{
		if (listener != null)
		{
			String address = ":";
			if (localAddress != null)
				address = localAddress.concat(":");
			String portText = CoreUtils.intToString(localPort);
			if (address == null)
				address = portText;
			else if (portText != null)
				address += portText;
			listener.fireNotification("ListeningStopped", address);
		}

	}

	public boolean isEncryptAssertions()
	{
		return server.getEncryptAssertions();
	}

	public boolean isAllowIdpSso()
	{
		return server.getAllowIDPSSO();
	}

	public String getSingleLogoutBindings()
	{
		return SamlBindings.bindingsToString(server.getSingleLogoutServiceBindings());
	}

	/**
	 * Reads back what applySetting or applyOrganizationSetting stored; unknown names give an empty
	 * string rather than null.
	 */
	public String getOrganizationField(String param)
	{
		if (SBStrUtils.stringEquals(param, "ContactPerson", true))
			return contactPerson;
		else if (SBStrUtils.stringEquals(param, "OrganizationName", true))
		{
			return organizationName;
		}
		else if (SBStrUtils.stringEquals(param, "OrganizationDisplayName", true))
		{
			return organizationDisplayName;
		}
		else if (SBStrUtils.stringEquals(param, "OrganizationURL", true))
		{
			return organizationUrl;
		}
		else if (SBStrUtils.stringEquals(param, "OrganizationLang", true))
		{
			return organizationLang;
		}
		else
			return "";
	}

	public String getSingleSignOnBindings()
	{
		return SamlBindings.bindingsToString(server.getSingleSignOnServiceBindings());
	}

	/**
	 * Converts the server's preferred binding to the index form taken by
	 * setPreferredSingleSignOnBinding.
	 */
	public int getPreferredSingleSignOnBinding()
	{
		return SamlBindings.bindingToIndex(server.getPreferredSingleSignOnResponseBinding());
	}

	public int getPreferredSingleLogoutBinding()
	{
		return SamlBindings.bindingToIndex(server.getPreferredSingleLogoutResponseBinding());
	}

}
