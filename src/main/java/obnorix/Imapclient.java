/*
 * Wraps an ImapClient implementation object behind a public IMAP client API, an event bridge and a
 * runtime key gate. Property getters wrap the implementation's values in this package's list and
 * settings types, and setters unwrap them again. Each operation method runs the key check on its
 * first call, then delegates one call to the implementation and turns XmlSecurityException into
 * the package's own checked exception. The implementation calls back through the MailEventListener
 * and InterceptEvents methods, which build event objects for the single registered listener and
 * copy back any cancel, accept or abort answer. The flag m_bEvalMessageShown and the field
 * RuntimeLicense are state shared between the key gate and every operation.
 */
package obnorix;

import licensing.LicenseChecker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.signing.CrlList;
import app.signing.CertificateWrapperList;
import app.signing.ChannelInfo;
import app.signing.ImapClient;
import app.signing.MailBoxState;
import app.signing.ServerCapabilities;
import app.signing.MailMessageEntry;
import app.signing.OcspResponseList;
import app.signing.AuthSettings;
import app.signing.ConnectionOptions;
import app.signing.SslSettings;
import app.signing.XmlSecurityException;
import app.signing.MailEventListener;
import app.signing.InterceptEvents;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * The class is declared Serializable, but the listener field is transient, so a deserialized
 * instance has no listener and fires no events until one is added again.
 */
public class Imapclient implements MailEventListener, InterceptEvents, Serializable {
	public String getAbout() {
		// Returns fixed text from the editor helper; setAbout further down drops any value it
		// receives, so in effect the property is read-only.
		return AboutPropertyEditor.getAboutText();
	}
	private transient String m_sPendingInBuffer = null;
	/**
	 * The implementation that every getter, setter and operation delegates to. The constructor
	 * builds it with this object as its event sink, and nothing here assigns it again.
	 */
	private ImapClient m_ImapclientImpl = null;
	/**
	 * Created in the constructor and handed to the implementation; this class itself never
	 * synchronizes on it.
	 */
	private Object m_objImapclientLock = null;
	/**
	 * Holds at most one listener. While it is null, each fire method returns without building an
	 * event and leaves any out-parameter array untouched.
	 */
	private transient ImapclientEventListener m_ImapclientEventListener = null;
	
	//Set once the runtime key has been checked.
	private boolean m_bEvalMessageShown = false;
	/**
	 * Holds the key given to a constructor or to setRuntimeLicense, or the machine key found by
	 * getRuntimeLicense. verifyRuntimeKey checks this value when the first operation runs.
	 */
	private String RuntimeLicense;
	/**
	 * Used only to build the evaluation dialog. verifyRuntimeKey nulls it in its finally block, so
	 * the dialog can appear only during the first check.
	 */
	private Context m_context;

	//Creates a new Imapclient.
	public Imapclient() {
		// Passes no context, so a failed key check on the first operation throws instead of
		// showing a dialog.
		this(null, null);
	}

	public Imapclient(Context context) {
		// Passing a context lets a failed key check show the evaluation dialog, except when the
		// failure message carries one of the two code markers, which still rethrow.
		this(context, null);
	}

	//Creates a new Imapclient.
	public Imapclient(String key) {
		// With no context, any key check failure reaches the caller as a RuntimeException from the
		// first operation.
		this(null, key);
	}

	//Creates a new Imapclient.
	public Imapclient(Context context, String key) {
		super();
		RuntimeLicense = key;
		m_context = context;

		// The endpoint is connected and given the key before the implementation is built, so the
		// key is already in place for the setup calls below; a null key is passed on as it is.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(RuntimeLicense); //makes it enabled
		// Any exception from loading the native library is ignored, so construction carries on
		// either way.
		try {JNIExtractor.loadLib();} catch(Exception jie) {} //JNIExtractor provided to extract SBJNI library from AAR bundle
		try {
			// The lock has to exist before the implementation, which receives it together with
			// this object as the callback target.
			m_objImapclientLock = new Object();
			m_ImapclientImpl = new ImapClient(this, m_objImapclientLock);
			// This flag is raised around the initial setup calls and always lowered after them,
			// even when setup throws XmlSecurityException.
			m_ImapclientImpl.legacyFlag = true;
			// The static setting is told whether the constructing thread has a Looper, and only
			// when ImapClient.isDisabled() allows it.
			if(ImapClient.isDisabled()) ImapClient.setDisabled(Looper.myLooper() == null ? false : true);
			// Setup starts with FIPS mode off and empty credentials. An XmlSecurityException from
			// these calls is swallowed by the empty catch, so the constructor does not report it.
			m_ImapclientImpl.setFIPSMode(false);
			m_ImapclientImpl.setPassword("");
			m_ImapclientImpl.setUsername("");
		} catch(XmlSecurityException xse) {
		}
		// If the constructor of ImapClient itself threw, m_ImapclientImpl is still null and this line
		// throws NullPointerException.
		m_ImapclientImpl.legacyFlag = false;
	}

	/*
	* Blocked Certificates
	*/
	//The list of blacklisted certificates.
	public CertificateList getBlockedCertificates() {
		// A new wrapper is built on every call, passing false; getServerChain, getMailboxes and
		// getMessages pass true instead.
		return new CertificateList(m_ImapclientImpl.getBlockedCertificates(), false);
	}

	public void setBlockedCertificates(CertificateList value) {
		// A null argument is passed on as null. Otherwise the wrapper's list is cast to
		// CertificateWrapperList, which throws ClassCastException if the wrapper holds another
		// type.
		m_ImapclientImpl.setBlockedCertificates(value == null ? null : (CertificateWrapperList)value.getList());
	}

	//The client's certificate chain.
	public CertificateList getClientChain() {
		// This getter reads getSelectedCerts, while the setter below writes through
		// setClientCerts.
		return new CertificateList(m_ImapclientImpl.getSelectedCerts(), false);
	}

	public void setClientChain(CertificateList value) {
		m_ImapclientImpl.setClientCerts(value == null ? null : (CertificateWrapperList)value.getList());
	}

	public ConnectionInfo getConnectionInfo() {
		ChannelInfo coConnectionInfoVal = null;
		coConnectionInfoVal = m_ImapclientImpl.getAuthOptions();
		// Returns null rather than an empty wrapper when the implementation has no channel info,
		// so callers must check for null.
		return coConnectionInfoVal == null ? null : new ConnectionInfo(coConnectionInfoVal);
	}

	//The IMAP Mailbox status you're connected to.
	public IMAPMailboxStatus getCurrentMailbox() {
		MailBoxState coCurrentMailboxVal = null;
		coCurrentMailboxVal = m_ImapclientImpl.getMailbox();
		// Follows the same rule: a null status from the implementation gives null, and any other
		// value gets a fresh wrapper on each call.
		return coCurrentMailboxVal == null ? null : new IMAPMailboxStatus(coCurrentMailboxVal);
	}

	//Forces FIPS module use.
	public boolean isFIPSMode() {
		// Property accessors such as this one skip the runtime key gate that every operation
		// method runs.
		return m_ImapclientImpl.isFIPSMode();
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			// The implementation's XmlSecurityException is rethrown wrapped, so callers see only
			// the package's checked exception type.
			m_ImapclientImpl.setFIPSMode(value);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/*
	* Known Certificates
	*/
	//A list of known certificates. 
	public CertificateList getKnownCertificates() {
		return new CertificateList(m_ImapclientImpl.getKnownCertificates(), false);
	}

	public void setKnownCertificates(CertificateList value) {
		// The known-certificates list follows the same null and cast rule as the blocked and
		// trusted lists.
		m_ImapclientImpl.setKnownCertificates(value == null ? null : (CertificateWrapperList)value.getList());
	}

	//A list of known CRLs.
	public CRLList getKnownCRLs() {
		return new CRLList(m_ImapclientImpl.getKnownCRLs(), false);
	}

	public void setKnownCRLs(CRLList value) {
		// CRL wrappers unwrap through getBacking rather than getList, and the result is cast to
		// CrlList.
		m_ImapclientImpl.setKnownCRLs(value == null ? null : (CrlList)value.getBacking());
	}

	//A list of known OCSP Responses.
	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(m_ImapclientImpl.getKnownOCSPs(), false);
	}

	public void setKnownOCSPs(OCSPResponseList value) {
		// OCSP wrappers unwrap through getList and are cast to OcspResponseList; a wrapper of
		// another type throws ClassCastException.
		m_ImapclientImpl.setKnownOCSPs(value == null ? null : (OcspResponseList)value.getList());
	}

	//Retrieved mailboxes.
	public IMAPMailboxInfoList getMailboxes() {
		// Wrapped with true, like getMessages and getServerChain; none of these three has a setter
		// here.
		return new IMAPMailboxInfoList(m_ImapclientImpl.getMailboxes(), true);
	}

	//The current mail message.
	public MailMessage getMessage() {
		MailMessageEntry coMessageVal = null;
		coMessageVal = m_ImapclientImpl.getMailMessage();
		// A null entry gives null; otherwise a new MailMessage wraps the entry on each call.
		return coMessageVal == null ? null : new MailMessage(coMessageVal);
	}

	public void setMessage(MailMessage value) throws ObnoRixException {
		try {
			// The message is unwrapped through getDelegate, and null is passed on unchanged.
			m_ImapclientImpl.setMailMessage(value == null ? null : value.getDelegate());
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	//Messages in the retrieved mailbox.
	public IMAPMessageInfoList getMessages() {
		return new IMAPMessageInfoList(m_ImapclientImpl.getMessages(), true);
	}

	//The password to use for logging in.
	public String getPassword() {
		return m_ImapclientImpl.getPassword();
	}

	public void setPassword(String value) throws ObnoRixException {
		try {
			// A failure in the implementation setter comes back as the package exception, not as
			// XmlSecurityException.
			m_ImapclientImpl.setPassword(value);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	public ProxySettings getProxy() {
		AuthSettings coConnectionProxyVal = null;
		// Proxy settings come from getOptionStore as AuthSettings, and the class offers no setter
		// for them.
		coConnectionProxyVal = m_ImapclientImpl.getOptionStore();
		return coConnectionProxyVal == null ? null : new ProxySettings(coConnectionProxyVal);
	}

	/*
	* Received Certificates
	*/
	//The chain received from the connected host.
	public CertificateList getServerChain() {
		// The chain received from the host can only be read here; it has no setter.
		return new CertificateList(m_ImapclientImpl.getChainCerts(), true);
	}

	//Information about the IMAP server.
	public IMAPServerInfo getServerInfo() {
		ServerCapabilities coInfoVal = null;
		coInfoVal = m_ImapclientImpl.getConnectionHelper();
		// Server capabilities are read from getConnectionHelper; null stays null.
		return coInfoVal == null ? null : new IMAPServerInfo(coInfoVal);
	}

	public SocketSettings getSocketSettings() {
		ConnectionOptions coSocketSettingsVal = null;
		coSocketSettingsVal = m_ImapclientImpl.getNetworkOptions();
		// Socket settings are read from getNetworkOptions and wrapped in a new object on each
		// call.
		return coSocketSettingsVal == null ? null : new SocketSettings(coSocketSettingsVal);
	}

	public TLSSettings getTLSSettings() {
		SslSettings coTLSSettingsVal = null;
		coTLSSettingsVal = m_ImapclientImpl.getPolicy();
		// TLS settings are read from getPolicy, and null is returned when the implementation has
		// none.
		return coTLSSettingsVal == null ? null : new TLSSettings(coTLSSettingsVal);
	}

	/*
	* Trusted Certificates
	*/
	//A list of trusted certificates.
	public CertificateList getTrustedCertificates() {
		return new CertificateList(m_ImapclientImpl.getTrustedCertificates(), false);
	}

	public void setTrustedCertificates(CertificateList value) {
		// Null is passed on as null; any other value is cast to CertificateWrapperList as in the
		// other certificate setters.
		m_ImapclientImpl.setTrustedCertificates(value == null ? null : (CertificateWrapperList)value.getList());
	}

	//The username to use for logging in.
	public String getUsername() {
		return m_ImapclientImpl.getUsername();
	}

	public void setUsername(String value) throws ObnoRixException {
		try {
			// Same wrapping as setPassword, so a rejected username surfaces as the package
			// exception.
			m_ImapclientImpl.setUsername(value);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	//Returns the runtime license; if none is set, looks up the machine key.
	public String getRuntimeLicense() {
		// A key of length zero is treated like null and triggers the lookup below.
		if(RuntimeLicense != null && RuntimeLicense.length() > 0) {
			return RuntimeLicense;
		}
		try {
			// If the lookup throws, RuntimeLicense stays null and the method returns an empty
			// string. If it returns a key, the key is stored, pushed to the endpoint and returned,
			// so calling this getter changes shared state.
			RuntimeLicense = LicenseChecker.checkMachineKey(304, Imapclient.class, (new int[]{0}));
		} catch(Exception exc) {}
		if(RuntimeLicense != null) NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
		return RuntimeLicense == null ? "" : RuntimeLicense;
	}
	
	public void setRuntimeLicense(String RuntimeKey) {
		// Trace for "-": the value is non-empty, so the first block stores and pushes it, and then
		// the second block resets the field to null and clears the endpoint key. Null or empty
		// input changes nothing.
		if(RuntimeKey != null && RuntimeKey.length() > 0) {
			RuntimeLicense = RuntimeKey;
			NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
		}
		if("-".equals(RuntimeKey)) {
			RuntimeLicense = null;
			NeoOuterLayerEndpoint.setRtk(""); //this "removes" the key
		}
	}
	
	/**
	 * Checks RuntimeLicense and logs any failure. Only when a context exists and the message
	 * contains neither code marker does it show the dialog and mark the gate as passed; every
	 * other failure is rethrown to the calling operation.
	 */
	private void verifyRuntimeKey() {
		try {
			LicenseChecker.checkRuntimeKey(304, Imapclient.class, RuntimeLicense);
		} catch(RuntimeException e) {
			android.util.Log.e("ObnoRix 2022", e.getMessage());
			if(m_context != null)
			{
				// A message containing either marker is rethrown even when a context exists, so
				// the dialog cannot stand in for those failures.
				if(! (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))) 
				{
					String sPlatformString = "ObnoRix 2022 (Imapclient component)."
						+ "\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. "
						+ " Further use requires a license. "
				 + " For more information, "
				  
				 + "please visit www.vendor.example."
					;
					// The dialog is shown inside the try, before finally clears m_context, so the
					// builder still has its context here.
					showEvaluationMessage(sPlatformString);
					// Setting the flag here lets operations go on after the dialog; the calling
					// operation sets it again when this method returns.
					m_bEvalMessageShown = true;
				} else { 
				  
				throw e; 
				  
				}
			} else { 
				  
			// A rethrown RuntimeException is not caught by the operations' XmlSecurityException
			// handlers. It escapes the operation and leaves m_bEvalMessageShown false, so the next
			// operation checks again, this time without a context because finally has cleared it.
			throw e; 
				  
			}
		} finally {
			//The context is only needed for the first check.
			m_context = null;
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled. On a thread without a Looper, the calling operation
	 * blocks here until the user presses OK.
	 */
	private void showEvaluationMessage(final String sEvaluationMessage) {
		//If this function is called from a background thread, use a handler and runnable get a looper and use it for the message box.
		boolean bBackgroundThread = (Looper.myLooper() == null ? false : true) ? false : true;

		if(bBackgroundThread) {
			// Looper.prepare must run before new Handler() below, which binds to the current
			// thread's Looper and throws when there is none.
			Looper.prepare();
		}

		// m_context is non-null here, because verifyRuntimeKey calls this method only after
		// checking it.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(m_context);
		final android.os.Handler handler = new Handler();
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//Ends the Looper.loop() started for a background thread.
				if(bBackgroundThread) {
					Looper.myLooper().quit();
				}
			}
		};

		// setCancelable(false) stops the back key and outside taps from closing the dialog, so on
		// a background thread the OK listener is the only path that quits the loop.
		builder.setMessage(sEvaluationMessage).setCancelable(false).setPositiveButton("OK",
			okListener);

		if(bBackgroundThread) {
			// The show is posted rather than called directly, so that it runs once Looper.loop
			// below starts dispatching messages on this thread.
			handler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			// Blocks until okListener calls quit on this thread's Looper.
			Looper.loop();

			android.util.Log.d("SSL", "Out of looper!");
		} else {
			// On a thread that already has a Looper, the dialog is shown and the method returns at
			// once without waiting for OK.
			builder.show();
		}
	}

	public void closeMailbox() throws ObnoRixException {
		try {
			// This gate is shared by every operation. The first call runs verifyRuntimeKey, marks
			// the gate and pushes the current key to the endpoint; later calls go straight to the
			// implementation. If the check throws, the flag stays false and the next operation
			// checks again.
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				// The key is pushed again after the check, so the endpoint holds whatever
				// RuntimeLicense now is, including a machine key found earlier or null.
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.closeMailbox();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * After the gate, the configuration string goes to parseLine and its result is returned
	 * unchanged.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			return m_ImapclientImpl.parseLine(configurationString);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * After the gate, host and port are passed unchanged to the implementation's connect.
	 */
	public void connect(String host, int port) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.connect(host, port);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Passes the message number and target mailbox to copyMessage after the first-call key check.
	 */
	public void copyMessage(int messageNumber, String mailboxTo) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.copyMessage(messageNumber, mailboxTo);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Passes the mailbox name to createMailbox after the first-call key check.
	 */
	public void createMailbox(String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.createMailbox(mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Passes the mailbox name to deleteMailbox after the key gate.
	 */
	public void deleteMailbox(String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.deleteMailbox(mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Disconnecting delegates to the implementation's logout.
	 */
	public void disconnect() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.logout();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * The action id and parameters go to lookup, and its string result is returned as is.
	 */
	public String doAction(String actionId, String actionParams) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			return m_ImapclientImpl.lookup(actionId, actionParams);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Passes the mailbox name to examineMailbox after the key gate.
	 */
	public void examineMailbox(String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.examineMailbox(mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Returns nothing itself; it only calls reportMailboxStatus on the implementation.
	 */
	public void getMailboxStatus(String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.reportMailboxStatus(mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Delegates to refreshAll on the implementation.
	 */
	public void listAllMessages() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.refreshAll();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Delegates to markAllDeleted on the implementation.
	 */
	public void listDeletedMessages() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.markAllDeleted();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Delegates to listMailboxes; getMailboxes reads the implementation's mailbox list afterwards.
	 */
	public void listMailboxes() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.listMailboxes();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Delegates to toggleAllFlags on the implementation.
	 */
	public void listNewMessages() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.toggleAllFlags();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Delegates to markAllFlagged on the implementation.
	 */
	public void listRecentMessages() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.markAllFlagged();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Delegates to unmarkAll on the implementation.
	 */
	public void listUnseenMessages() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.unmarkAll();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Passes the message number to markDeleted after the key gate.
	 */
	public void markMessageDeleted(int messageNumber) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.markDeleted(messageNumber);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Passes the message number to markFlagged on the implementation.
	 */
	public void markMessageSeen(int messageNumber) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.markFlagged(messageNumber);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Pinging delegates to the implementation's noop.
	 */
	public void ping() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.noop();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Content, flags and target mailbox go unchanged to appendBytes.
	 */
	public void postBytes(byte[] content, int flags, String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.appendBytes(content, flags, mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * The file name, flags and mailbox go unchanged to appendFile.
	 */
	public void postFile(String fileName, int flags, String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.appendFile(fileName, flags, mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * The message number and mailbox go to appendMailMessage; no flags argument is taken here.
	 */
	public void postMessage(int messageNumber, String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.appendMailMessage(messageNumber, mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * The stream is handed to appendStream, and this method does not close it.
	 */
	public void postStream(InputStream messageStream, int flags, String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.appendStream(messageStream, flags, mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Purging delegates to the implementation's expunge.
	 */
	public void purgeMessages() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.expunge();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Returns the array from getMessageBytes directly, without copying it here.
	 */
	public byte[] receiveBytes(int messageNumber) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			return m_ImapclientImpl.getMessageBytes(messageNumber);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * The message number and target file name go to downloadMessage.
	 */
	public void receiveFile(int messageNumber, String fileName) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.downloadMessage(messageNumber, fileName);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Delegates to retrieveMessage; getMessage reads the implementation's current message.
	 */
	public void receiveMessage(int messageNumber) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.retrieveMessage(messageNumber);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * The caller's stream is passed to fetchMessageTo, and this method does not close it.
	 */
	public void receiveStream(int messageNumber, OutputStream messageStream) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.fetchMessageTo(messageNumber, messageStream);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Refreshing delegates to refreshStatus on the implementation.
	 */
	public void refreshMailbox() throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.refreshStatus();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Both names go unchanged to renameMailboxOrInbox.
	 */
	public void renameMailbox(String oldMailbox, String newMailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.renameMailboxOrInbox(oldMailbox, newMailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Passes the mailbox name to selectMailbox after the key gate.
	 */
	public void selectMailbox(String mailbox) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.selectMailbox(mailbox);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Both flag masks go unchanged to updateFlags for the given message number.
	 */
	public void updateMessage(int messageNumber, int flagsOn, int flagsOff) throws ObnoRixException {
		try {
			if(!m_bEvalMessageShown) {
				verifyRuntimeKey();
				m_bEvalMessageShown = true;
				NeoOuterLayerEndpoint.setRtk(RuntimeLicense);
			}
			m_ImapclientImpl.updateFlags(messageNumber, flagsOn, flagsOff);
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	/**
	 * Skips the key gate. The null check matters because finalize can run on an instance whose
	 * constructor threw before the implementation was assigned.
	 */
	public void dispose() throws ObnoRixException {
		try	{
			if (m_ImapclientImpl != null) m_ImapclientImpl.doRelease();
		} catch(XmlSecurityException xse) {
			throw new ObnoRixException(xse);
		}
	}

	//Clean up system resources
	@Override
	protected void finalize() throws Throwable {
		try {
			// super.finalize sits in finally, so it still runs when dispose throws.
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Ignores its argument.
	 */
	public void setAbout(String pVal) {}

	/**
	 * Each fire method has this shape: with no listener nothing happens; otherwise the arguments
	 * are copied into a new event and the handler is called. Here pos is passed through unchanged
	 * as e.obj.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String sID, Object pos) {
		if(m_ImapclientEventListener != null) {
			ImapclientSupercoreInterceptEvent e = new ImapclientSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = sID;
			e.obj = pos;
			try {m_ImapclientEventListener.supercoreIntercept(e);}
			catch (Throwable _t) {
				// A handler failure is turned into an XmlSecurityException with code -1, reported to the same
				// listener's error handler, then passed to the implementation.
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the SupercoreIntercept event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * The event carries no fields from the implementation, only this object as its source.
	 */
	@Override
	public void fireBeforeAuth() {
		ImapclientBeforeAuthEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientBeforeAuthEvent(this);
			try {m_ImapclientEventListener.beforeAuth(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the BeforeAuth event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * The command string is copied into e.cmd before the handler runs.
	 */
	@Override
	public void fireCommand(String sCmd) {
		ImapclientCommandEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientCommandEvent(this);
			e.cmd = sCmd;
			try {m_ImapclientEventListener.command(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the Command event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * The command goes into e.cmd and its argument into e.data.
	 */
	@Override
	public void fireCommandData(String sCmd, String sArgument) {
		ImapclientCommandDataEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientCommandDataEvent(this);
			e.cmd = sCmd;
			e.data = sArgument;
			try {m_ImapclientEventListener.commandData(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the CommandData event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * The command and the server reply are copied into e.cmd and e.reply.
	 */
	@Override
	public void fireCommandReply(String sCmd, String sReply) {
		ImapclientCommandReplyEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientCommandReplyEvent(this);
			e.cmd = sCmd;
			e.reply = sReply;
			try {m_ImapclientEventListener.commandReply(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the CommandReply event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * The argument string lands in e.data, as in fireCommandData.
	 */
	@Override
	public void fireCommandReplyData(String sCmd, String sArgument) {
		ImapclientCommandReplyDataEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientCommandReplyDataEvent(this);
			e.cmd = sCmd;
			e.data = sArgument;
			try {m_ImapclientEventListener.commandReplyData(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the CommandReplyData event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * A failure in the error handler is not reported to error() again, which would call the
	 * handler that just failed; it goes only to setException.
	 */
	@Override
	public void fireError(int errorCode, String sDescription) {
		ImapclientErrorEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientErrorEvent(this);
			e.errorCode = errorCode;
			e.description = sDescription;
			try {m_ImapclientEventListener.error(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the Error event handler: "+_t.getMessage());
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * All six status values are copied into the event as received, with no checks or conversion.
	 */
	@Override
	public void fireMailboxStatus(String sName, int nTotalMessages, int nRecentMessages, int nUnseenMessages, int nNextUID, int nUIDValidity) {
		ImapclientMailboxStatusEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientMailboxStatusEvent(this);
			e.name = sName;
			e.totalMessages = nTotalMessages;
			e.recentMessages = nRecentMessages;
			e.unseenMessages = nUnseenMessages;
			e.nextUID = nNextUID;
			e.UIDValidity = nUIDValidity;
			try {m_ImapclientEventListener.mailboxStatus(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the MailboxStatus event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * The event fields are named differently from the parameters: eventType goes into eventID and
	 * eventMessage into eventParam.
	 */
	@Override
	public void fireNotification(String eventType, String eventMessage) {
		ImapclientNotificationEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientNotificationEvent(this);
			e.eventID = eventType;
			e.eventParam = eventMessage;
			try {m_ImapclientEventListener.notification(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the Notification event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * cancel is a one-element in/out array, so it must hold at least one element whenever a
	 * listener is set. For example, with cancel[0] false, a handler that sets e.cancel to true
	 * makes the implementation see true.
	 */
	@Override
	public void fireProgress(long total, long current, boolean[] cancel) {
		ImapclientProgressEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientProgressEvent(this);
			e.total = total;
			e.current = current;
			e.cancel = cancel[0];
			try {m_ImapclientEventListener.progress(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the Progress event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
			// The write-back comes after the try/catch, so a value the handler set before it threw
			// still reaches the implementation.
			cancel[0] = e.cancel;
		}
	}

	/**
	 * Host and CA names are copied into the event; nothing is written back to the caller.
	 */
	public void fireTLSCertNeeded(String host, String caNames) {
		ImapclientTLSCertNeededEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientTLSCertNeededEvent(this);
			e.host = host;
			e.CANames = caNames;
			try {m_ImapclientEventListener.TLSCertNeeded(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the TLSCertNeeded event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * accept[0] seeds e.accept and receives its value after the handler. With accept[0] false and
	 * a handler setting true, the caller sees true; with no listener it keeps false.
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		ImapclientTLSCertValidateEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			e.accept = accept[0];
			try {m_ImapclientEventListener.TLSCertValidate(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the TLSCertValidate event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * connectionId is stored by reference, so the handler sees the same array the implementation
	 * passed. abort works as an in/out flag like accept.
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		ImapclientTLSEstablishedEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			e.abort = abort[0];
			try {m_ImapclientEventListener.TLSEstablished(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the TLSEstablished event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * abort[0] seeds e.abort and receives the handler's value afterwards, even if the handler
	 * threw.
	 */
	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		ImapclientTLSHandshakeEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientTLSHandshakeEvent(this);
			e.host = host;
			e.abort = abort[0];
			try {m_ImapclientEventListener.TLSHandshake(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the TLSHandshake event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * Host and hint are copied in; the event has no out value returned to the caller.
	 */
	@Override
	public void fireTLSPSK(String host, String hint) {
		ImapclientTLSPSKEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientTLSPSKEvent(this);
			e.host = host;
			e.hint = hint;
			try {m_ImapclientEventListener.TLSPSK(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the TLSPSK event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * The server name is stored in e.host, and nothing is written back.
	 */
	@Override
	public void fireTLSShutdown(String sServerName) {
		ImapclientTLSShutdownEvent e = null;
		if(m_ImapclientEventListener != null) {
			e = new ImapclientTLSShutdownEvent(this);
			e.host = sServerName;
			try {m_ImapclientEventListener.TLSShutdown(e);}
			catch (Throwable _t) {
				XmlSecurityException xse_ = new XmlSecurityException(_t, -1, "An unhandled error occurred in the TLSShutdown event handler: "+_t.getMessage());
				ImapclientErrorEvent _e = new ImapclientErrorEvent(this);
				_e.errorCode = xse_.getErrorCode(); _e.description = xse_.getMessage();
				m_ImapclientEventListener.error(_e);
				m_ImapclientImpl.setException(xse_);
			}
		}
	}

	/**
	 * Holds one listener, so a second add replaces the first. TooManyListenersException is
	 * declared but never thrown.
	 */
	public synchronized void addImapclientEventListener(ImapclientEventListener oListener) throws TooManyListenersException {
		m_ImapclientEventListener = oListener;
	}

	/**
	 * Clears the listener whatever argument is passed, even one that was never added.
	 */
	public synchronized void removeImapclientEventListener(ImapclientEventListener oListener) {
		m_ImapclientEventListener = null;
	}
}
