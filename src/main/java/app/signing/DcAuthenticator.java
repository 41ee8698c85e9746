/*
 * Runs multi-step user authentication in which each user has an ordered list of methods, among
 * them password, counter-based and time-based one-time codes, a remote "dcauth" exchange, and
 * custom methods answered by a listener. beginAuthentication builds the method list for a user and
 * starts the first step. Each processAuthRequest call then checks one answer against the first
 * method, drops that method and starts the next, carrying progress in an XML log that the caller
 * hands back. Both calls return 1 when authentication is complete, 0 while more steps are needed
 * and 2 on failure. Shared state lives in state, users and the certificate settings held by
 * config, which also validates the server chain after a dcauth step.
 */
package app.signing;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBoolean;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElBasicDCAuthenticator;
import obnorix.DC.TElDCAuthenticatorProcessResult;
import obnorix.DC.TSBAuthResult;
import obnorix.DC.TSBDCAuthStartEvent;

public class DcAuthenticator extends BaseSigner
	implements TSBDCAuthStartEvent.Callback
{
	protected Date baseTime;
	/**
	 * Set only when the owner implements AuthEventListener; every listener hook is skipped when it
	 * is null.
	 */
	protected AuthEventListener listener;
	protected AuthState state;
	protected UserList users;
	/**
	 * Starts as the same object as users; setUsers either keeps it pointing at users or sets it to
	 * null, while the verify methods always search users.
	 */
	protected UserList activeUsers;
	protected String authMethod;
	/**
	 * Holds the dcauth key ID (name) and key secret (path); flags value 4 selects JSON encoding of
	 * the exchanged state, any other value selects XML; owner carries the payload passed between
	 * the auth-start callback and createAuthRequest.
	 */
	protected FileEntry credentials;
	protected CertificateWrapper signingCert;
	protected ChainValidator config;
	/**
	 * The time used to validate the server chain after a dcauth step; a null or zero value means
	 * the current UTC time is used.
	 */
	protected Date authDate;
	protected CertificateWrapperList authPolicy;
	/**
	 * Receives the server certificates gathered during continueAuthentication.
	 */
	protected int delta;
	
	public DcAuthenticator(Object owner, Object target)
	{
		super(owner, target);
		this.listener = (!(owner instanceof AuthEventListener) ? (AuthEventListener)null : (AuthEventListener)owner);
		this.state = new AuthState();
		this.users = new UserList();
		this.activeUsers = this.users;
		this.authMethod = "password";
		this.credentials = new FileEntry();
		this.signingCert = (CertificateWrapper)null;
		this.config = new ChainValidator();
		this.authDate = CoreUtils.defaultDate();
		this.authPolicy = new CertificateWrapperList();
		this.delta = 0;
	}
	
	/**
	 * A method this class does not know can only pass through the listener: the result starts at 2
	 * and becomes 1 only if the listener sets the one-element out array to true.
	 */
	protected int verifyWithListener(String userId, String method, String secret, String extra)
	{
		int output = 2;
		if (this.listener != null)
		{
			boolean[] success = CoreUtils.singletonBooleanArray(false);
			this.listener.fireAuthVerify(userId, method, secret, extra, success);
			if (CoreUtils.unpackBoolean(success))
				output = 1;
		}
		return output;
	}
	
	/**
	 * Maps the library result onto this class's codes: arSuccess gives 1, arFurtherAuthNeeded
	 * gives 0, and anything else, including null, gives 2.
	 */
	protected int mapAuthResult(TSBAuthResult value)
	{
		if (value != null)
		{
			if (value == TSBAuthResult.arSuccess)
				return 1;
			else if (value == TSBAuthResult.arFurtherAuthNeeded)
				return 0;
		}
		return 2;
	}
	
	public AuthState getState()
	{
		return this.state;
	}
	
	public void setRevocationCheck(int value)
	{
		this.config.setRevocationCheck(value);
	}
	
	public void setKnownCRLs(CrlList value)
	{
		this.config.setCrlList(value);
	}
	
	/**
	 * Keeps its own clone of the given certificate rather than the caller's object; passing null
	 * leaves no signing certificate, and then the dcauth exchange runs with an empty certificate
	 * storage.
	 */
	public void setSigningCert(CertificateWrapper value)
	{
		CoreUtils.ignore(this.signingCert);
		this.signingCert = (CertificateWrapper)null;
		if (value != null)
		{
			this.signingCert = new CertificateWrapper();
			value.getCertificate().clone(this.signingCert.getCertificate(), true);
		}
	}
	
	public void setTrustedCertificates(CertificateWrapperList value)
	{
		this.config.setCertificates(value);
	}
	
	public void setKnownOCSPs(OcspResponseList value)
	{
		this.config.setOcspResponses(value);
	}
	
	/**
	 * The list is copied into the internal users list, so later changes to the caller's list have
	 * no effect; passing null empties users and makes getActiveUsers return null. Passing the list
	 * already active does nothing.
	 */
	public void setUsers(UserList value)
	{
		if (value != this.activeUsers)
		{
			UserList val;
			if (value != null)
			{
				this.users.copyFrom(value);
				val = this.users;
			}
			else
			{
				this.users.clear();
				val = (UserList)null;
			}
			this.activeUsers = val;
		}
	}
	
	@Override
	protected void applySetting(String name, String value)
	{
		// Config properties take precedence, so a config property named Delta or BaseTime would
		// shadow this class's own fields; readSetting checks names in the same order.
		if (this.config.isKnownProperty(name))
			this.config.setConfigProperty(name, value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "Delta"))
			this.delta = SessionHolder.INSTANCE.toInt(value);
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "BaseTime"))
			this.baseTime = CoreUtils.parseDate(SessionHolder.INSTANCE.asText(value));
		else
			super.applySetting(name, value);
	}
	
	public void setOfflineMode(boolean value)
	{
		this.config.setOfflineMode(value);
	}
	
	/**
	 * Anything other than the four built-in method names counts as custom and is handed to the
	 * listener.
	 */
	protected boolean isCustomMethod(String name)
	{
		return (!SBStrUtils.stringEquals(name, "password", true) && !SBStrUtils.stringEquals(name, "otp-h", true) && !SBStrUtils.stringEquals(name, "otp-t", true) && !SBStrUtils.stringEquals(name, "dcauth", true));
	}
	
	public UserList getActiveUsers()
	{
		return this.activeUsers;
	}
	
	@Override
	protected String readSetting(String name)
	{
		return (this.config.isKnownProperty(name) ? this.config.getConfigProperty(name) : (CoreUtils.equalsIgnoreCaseNullable(name, "Delta") ? SessionHolder.INSTANCE.formatInt(this.delta) : (CoreUtils.equalsIgnoreCaseNullable(name, "BaseTime") ? SessionHolder.INSTANCE.asIs(CoreUtils.dateToString(this.baseTime)) : super.readSetting(name))));
	}
	
	/**
	 * Works on state.authMethods, the method about to run, which callers must set first; the
	 * authMethods argument only goes to the listener as extra information. It returns the
	 * next-methods text a custom handler supplies, or an empty string for built-in methods.
	 */
	protected String runCustomAuthStart(String userId, String authMethods)
	{
		String val = "";
		this.state.authMethodData = "";
		if (this.listener != null)
			this.listener.fireAuthAttemptStart(userId, this.state.authMethods, authMethods);
		// For dcauth the request text is created here and kept in authMethodData so the caller can
		// send it; the compare uses String.equals, so only the exact text "dcauth" takes this
		// branch.
		if ((this.state.authMethods != null) && this.state.authMethods.equals("dcauth"))
			this.state.authMethodData = createAuthRequest(this.credentials.getOwner());
		else if (isCustomMethod(this.state.authMethods) && (this.listener != null))
		{
			String[] authData = CoreUtils.singletonStringArray("");
			String[] nextAuthMethods = CoreUtils.singletonStringArray("");
			this.listener.fireCustomAuthStart(userId, this.state.authMethods, authData, nextAuthMethods);
			this.state.authMethodData = CoreUtils.unpackString(authData);
			val = CoreUtils.unpackString(nextAuthMethods);
		}
		return val;
	}
	
	public void setLenientMode(boolean value)
	{
		this.config.setLenientMode(value);
	}
	
	public void setKnownCertificates(CertificateWrapperList value)
	{
		this.config.setKnownCertificates(value);
	}
	
	public void setBlockedCertificates(CertificateWrapperList value)
	{
		this.config.setBlockedCertificates(value);
	}
	
	/**
	 * The first user whose name matches decides the result; the listener is asked only when no
	 * user matches, so a known user with a wrong password gets 2 without any listener call.
	 */
	protected int verifyPassword(String userId, String password)
	{
		int output = 2;
		boolean found = false;
		int userCount = this.users.count();
		for(int i = 0; i <=userCount - 1; i++) {
			if (SBStrUtils.stringEquals(userId, this.users.getUser(i).getUsername(), false))
			{
				if (this.users.getUser(i).getAccount().isValidPassword(password))
					output = 1;
				found = true;
				break;
			}
		}
		if (!found && (this.listener != null))
		{
			boolean[] success = CoreUtils.singletonBooleanArray(false);
			this.listener.fireAuthVerify(userId, "password", password, "", success);
			if (CoreUtils.unpackBoolean(success))
				output = 1;
		}
		return output;
	}
	
	public String getAuthMethod()
	{
		return this.authMethod;
	}
	
	/**
	 * Commas and semicolons both count as separators; with no separator the whole text is the
	 * first field. For "password,otp-t" this returns "password".
	 */
	protected String extractFirstField(String line)
	{
		String output = SBStrUtils.stringReplace(line, ",", ";");
		int p = SBStrUtils.stringIndexOf(output, ';');
		if (p >= 1)
			output = SBStrUtils.stringSubstring(output, 1, p - 1);
		return output;
	}
	
	/**
	 * Returns the text after the first separator, or an empty string when there is only one field:
	 * "password,otp-t" gives "otp-t", and "otp-h" gives "".
	 */
	protected String dropFirstField(String line)
	{
		String output = SBStrUtils.stringReplace(line, ",", ";");
		int p = SBStrUtils.stringIndexOf(output, ';');
		if (p >= 1)
			output = SBStrUtils.stringRemove(output, 1, p);
		else
			output = "";
		return output;
	}
	
	/**
	 * Checks a counter-based code with a temporary OtpAuthenticator configured with this
	 * instance's Delta setting, using the matching user's key secret, password length and OTP
	 * value.
	 */
	protected int verifyOtpHash(String userId, String hash)
	{
		int output = 2;
		boolean found = false;
		int userCount = this.users.count();
		for(int i = 0; i <=userCount - 1; i++) {
			if (SBStrUtils.stringEquals(userId, this.users.getUser(i).getUsername(), false))
			{
				Throwable e = null;
				OtpAuthenticator otp = new OtpAuthenticator((Object)null, (Object)null);
				try
				{
					String name = String.class.cast("Delta");
					String value = CoreUtils.intToString(this.delta);
					otp.parseLine((value != null ? name + "=" + value : name + "="));
					boolean res = otp.verifyHotp(this.users.getUser(i).getKeySecret(), this.users.getUser(i).getPasswordLength(), this.users.getUser(i).getOTPValue(), hash);
					if (res)
						output = 1;
				}
				catch (java.lang.Throwable ex)
				{
					e = ex;
				}
				
				// The authenticator is released before any captured error is rethrown, so cleanup
				// runs on every path.
				CoreUtils.ignore(otp);
				if (e != null)
					throw rethrowUnchecked(e);
				found = true;
				break;
			}
		}
		if (!found && (this.listener != null))
		{
			boolean[] success = CoreUtils.singletonBooleanArray(false);
			this.listener.fireAuthVerify(userId, "otp-h", hash, "", success);
			if (CoreUtils.unpackBoolean(success))
				output = 1;
		}
		return output;
	}
	
	/**
	 * Like verifyOtpHash, but it also passes BaseTime and the user's hash algorithm for a
	 * time-based check.
	 */
	protected int verifyOtpTime(String userId, String password)
	{
		int output = 2;
		boolean found = false;
		int userCount = this.users.count();
		for(int i = 0; i <=userCount - 1; i++) {
			if (SBStrUtils.stringEquals(userId, this.users.getUser(i).getUsername(), false))
			{
				Throwable e = null;
				OtpAuthenticator otp = new OtpAuthenticator((Object)null, (Object)null);
				try
				{
					String deltaValue = CoreUtils.intToString(this.delta);
					otp.parseLine((deltaValue != null ? "Delta=" + deltaValue : "Delta="));
					String baseTimeValue = CoreUtils.dateToString(this.baseTime);
					otp.parseLine((baseTimeValue != null ? "BaseTime=" + baseTimeValue : "BaseTime="));
					boolean res = otp.verifyTotp(this.users.getUser(i).getKeySecret(), this.users.getUser(i).getPasswordLength(), this.users.getUser(i).getOTPValue(), this.users.getUser(i).getHashAlgorithm(), password);
					if (res)
						output = 1;
				}
				catch (java.lang.Throwable ex)
				{
					e = ex;
				}
				
				CoreUtils.ignore(otp);
				if (e != null)
					throw rethrowUnchecked(e);
				found = true;
				break;
			}
		}
		if (!found && (this.listener != null))
		{
			boolean[] success = CoreUtils.singletonBooleanArray(false);
			this.listener.fireAuthVerify(userId, "otp-t", password, "", success);
			if (CoreUtils.unpackBoolean(success))
				output = 1;
		}
		return output;
	}
	
	public CertificateWrapper getSigningCert()
	{
		return this.signingCert;
	}
	
	public FileEntry getCredentials()
	{
		return this.credentials;
	}
	
	/**
	 * Starts a dcauth exchange with a throwaway authenticator keyed from credentials and signs
	 * with the single certificate at index 0 of a local storage. It returns the serialized async
	 * state as UTF-8 text for the client; the auth-start callback may set credentials owner during
	 * this call.
	 */
	protected String createAuthRequest(String request)
	{
		String output = null;
		TElMemoryCertStorage localCerts = new TElMemoryCertStorage(null);
		TElBasicDCAuthenticator optAuthenticator = new TElBasicDCAuthenticator();
		Throwable e = null;
		try
		{
			optAuthenticator.setKeyID(this.credentials.getName());
			optAuthenticator.setKeySecret(this.credentials.getPath());
			optAuthenticator.setOnAuthStart(new TSBDCAuthStartEvent(this));
			if (this.signingCert != null)
			{
				localCerts.add(this.signingCert.getCertificate(), false);
			}
			optAuthenticator.setCertStorage(localCerts);
			optAuthenticator.setSigningCertIndex(0);
			TElDCAsyncState authState = null;
			try
			{
				byte[] req = SBStrUtils.strToUTF8(request);
				authState = optAuthenticator.startAuthentication(req);
				TElMemoryStream m = new TElMemoryStream();
				Throwable e1 = null;
				try
				{
					// The encoding must match the one continueAuthentication uses to read the
					// reply; both choose it from the same credentials flag.
					authState.saveToStream(m, ((this.credentials.getFlags() == 4) ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding()));
					m.setPosition(0L);
					byte[] temp = null;
					// The buffer is sized to the whole stream after rewinding to 0, so one read
					// takes the full serialized state.
					temp = CoreUtils.resizeBytes(temp, (int)m.getLength());
					m.read(temp, 0, (temp != null ? temp.length : 0));
					output = SBStrUtils.utf8ToStr(temp);
				}
				catch (java.lang.Throwable ex)
				{
					e1 = ex;
				}
				
				// Stream and state are released even when serialization failed, and the first
				// error is then rethrown.
				try
				{
					CoreUtils.ignore(m);
					CoreUtils.ignore(authState);
					if (e1 != null)
						throw e1;
				}
				catch (java.lang.Throwable ex)
				{
					e1 = ex;
				}
				
				if (e1 != null)
					throw e1;
			}
			catch (java.lang.Exception ex)
			{
				// Any Exception from the exchange is handed to throwWithMessage with a fixed text;
				// the outer catch still releases the storage and authenticator.
				StreamUtils.throwWithMessage(ex, "Failed to process the request");
			}
			
		}
		catch (java.lang.Throwable ex)
		{
			e = ex;
		}
		
		CoreUtils.ignore(localCerts);
		CoreUtils.ignore(optAuthenticator);
		if (e != null)
			throw rethrowUnchecked(e);
		return output;
	}
	
	/**
	 * Rebuilds the async state from the client's reply, finishes the exchange and maps the outcome
	 * to 0, 1 or 2. It then copies the server certificates into authPolicy and validates their
	 * chain at authDate or at the current UTC time.
	 */
	protected int continueAuthentication(String response)
	{
		int output = 0;
		TElMemoryCertStorage localCerts = new TElMemoryCertStorage(null);
		TElBasicDCAuthenticator optAuthenticator = new TElBasicDCAuthenticator();
		Throwable e = null;
		try
		{
			optAuthenticator.setKeyID(this.credentials.getName());
			optAuthenticator.setKeySecret(this.credentials.getPath());
			optAuthenticator.setOnAuthStart(new TSBDCAuthStartEvent(this));
			if (this.signingCert != null)
			{
				localCerts.add(this.signingCert.getCertificate(), false);
			}
			optAuthenticator.setCertStorage(localCerts);
			optAuthenticator.setSigningCertIndex(0);
			try
			{
				byte[] resp = SBStrUtils.strToUTF8(response);
				TElDCAsyncState authState = new TElDCAsyncState();
				Throwable e1 = null;
				TElMemoryStream m = new TElMemoryStream();
				try
				{
					m.write(resp, 0, (resp != null ? resp.length : 0));
					m.setPosition(0L);
					authState.loadFromStream(m, ((this.credentials.getFlags() == 4) ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding()));
					TElDCAuthenticatorProcessResult processResult = new TElDCAuthenticatorProcessResult();
					TSBAuthResult res = optAuthenticator.continueAuthentication(authState, processResult);
					output = mapAuthResult(res);
					PgpStorageUtils.saveCertList(optAuthenticator.getServerCertStorage(), this.authPolicy, true);
				}
				catch (java.lang.Throwable ex)
				{
					e1 = ex;
				}
				
				try
				{
					CoreUtils.ignore(m);
					CoreUtils.ignore(authState);
					if (e1 != null)
						throw e1;
				}
				catch (java.lang.Throwable ex)
				{
					e1 = ex;
				}
				
				if (e1 != null)
					throw e1;
				// Chain validation runs only after the stream and state have been released without
				// error.
				Date valDate = (!CoreUtils.isNullOrZero(this.authDate) ? this.authDate : SBDateUtils.dateTimeUtcNow());
				this.config.validateChain(optAuthenticator.getServerCertStorage(), valDate);
			}
			catch (java.lang.Exception ex)
			{
				output = 2;
				StreamUtils.throwWithMessage(ex, "Failed to process the request");
			}
			
		}
		catch (java.lang.Throwable ex)
		{
			e = ex;
		}
		
		CoreUtils.ignore(localCerts);
		CoreUtils.ignore(optAuthenticator);
		if (e != null)
			throw rethrowUnchecked(e);
		return output;
	}
	
	/**
	 * Needs both the client's answer and the state XML returned by the previous step. The first
	 * method listed in the log decides how the answer is checked. Example: methods
	 * "password;otp-t" with a correct password give 1, "otp-t" remains, so the result becomes 0
	 * and the otp-t step is started.
	 */
	public int processAuthRequest(String authState, String data)
	{
		if (SBStrUtils.stringIsEmpty(data))
			CoreUtils.throwIntError(50331649, "No input data");
		if (SBStrUtils.stringIsEmpty(authState))
			CoreUtils.throwIntError(1048580, "Authentication state is not set");
		int output = 0;
		String authMethod = null;
		String override = null;
		AuthLog log = new AuthLog();
		Throwable e = null;
		try
		{
			log.parseXml(authState);
			override = log.getAuthMethods();
			authMethod = this.extractFirstField(override);
			int lastResult = 2;
			if (SBStrUtils.stringEquals(authMethod, "password", true))
				lastResult = this.verifyPassword(log.getUserId(), data);
			else if (SBStrUtils.stringEquals(authMethod, "otp-h", true))
				lastResult = this.verifyOtpHash(log.getUserId(), data);
			else if (SBStrUtils.stringEquals(authMethod, "otp-t", true))
				lastResult = this.verifyOtpTime(log.getUserId(), data);
			else if (SBStrUtils.stringEquals(authMethod, "dcauth", true))
				lastResult = this.continueAuthentication(data);
			else
				lastResult = this.verifyWithListener(log.getUserId(), authMethod, data, log.getAuthMethodData());
			log.completeLastRecord(data, lastResult);
			// Both a pass and a failure consume the method, and only a pass is turned into 0 when
			// methods remain, so a failure still reports 2.
			if (lastResult != 0)
				override = this.dropFirstField(override);
			// a passed step still needs further authentication while methods remain
			if (!SBStrUtils.stringIsEmpty(override) && (lastResult == 1))
				lastResult = 0;
			// The listener can override both the result and the remaining methods, but asking for
			// more steps with an empty list is rejected.
			if (this.listener != null)
			{
				int[] success = CoreUtils.singletonIntArray(lastResult);
				String[] credentials = CoreUtils.singletonStringArray(override);
				this.listener.fireAuthAttemptResult(log.getUserId(), authMethod, success, credentials);
				lastResult = CoreUtils.unpackInt(success);
				override = CoreUtils.unpackString(credentials);
				if ((lastResult == 0) && SBStrUtils.stringIsEmpty(override))
					CoreUtils.throwIntError(1048578, "Can\'t continue authentication with empty authentication methods list");
			}
			// Must be set before runCustomAuthStart, which reads the method to start from
			// state.authMethods.
			this.state.authMethods = this.extractFirstField(override);
			log.setAuthMethods(override);
			if (lastResult == 0)
			{
				log.setAuthMethodData(this.runCustomAuthStart(log.getUserId(), override));
				log.addRecord(this.state.authMethods, this.state.authMethodData, log.getAuthMethodData());
			}
			this.state.authTime = log.toInnerXml();
			output = lastResult;
		}
		catch (java.lang.Throwable ex)
		{
			e = ex;
		}
		
		CoreUtils.ignore(log);
		if (e != null)
			throw rethrowUnchecked(e);
		// Appends the method just checked to a running ";"-separated trail: starting from null it
		// becomes ";password", then ";password;otp-t".
		String prevLog = ";";
		if (this.state.authLogXml != null)
			prevLog = this.state.authLogXml + ";";
		this.state.authLogXml = prevLog + ((authMethod != null) ? authMethod : "");
		this.state.authContext = override;
		this.state.authLogIndex = output;
		this.state.rawXml = "";
		return output;
	}
	
	public String getAuthDate()
	{
		return CoreUtils.dateToString(this.authDate);
	}
	
	public void setAuthMethod(String value)
	{
		this.authMethod = value;
	}
	
	public boolean isOfflineMode()
	{
		return this.config.isOfflineMode();
	}
	
	public int getRevocationCheck()
	{
		return this.config.getRevocationCheck();
	}
	
	public void setAuthDate(String value)
	{
		this.authDate = CoreUtils.parseDate(value);
	}
	
	public boolean isLenientMode()
	{
		return this.config.isLenientMode();
	}
	
	/**
	 * Builds the user's method list from the stored account: "password" if a password is set, then
	 * "otp-h" for OTP algorithm 1 or "otp-t" for algorithm 2. For example, a user with both gives
	 * "password;otp-t", result 0 and first method "password". An unknown user gets authMethod,
	 * which starts as "password".
	 */
	public int beginAuthentication(String userId)
	{
		if (SBStrUtils.stringIsEmpty(userId))
			CoreUtils.throwIntError(50331649, "The user ID is not set");
		boolean userFound = false;
		String methodInfo = "";
		int userCount = this.users.count();
		for(int i = 0; i <=userCount - 1; i++) {
			if (SBStrUtils.stringEquals(userId, this.users.getUser(i).getUsername(), false))
			{
				if (!SBStrUtils.stringIsEmpty(this.users.getUser(i).getPassword()))
					methodInfo = "password";
				if (this.users.getUser(i).getOTPAlgorithm() == 1)
				{
					if (!SBStrUtils.stringIsEmpty(methodInfo))
						methodInfo += ";";
					methodInfo += "otp-h";
				}
				else if (this.users.getUser(i).getOTPAlgorithm() == 2)
				{
					if (!SBStrUtils.stringIsEmpty(methodInfo))
						methodInfo += ";";
					methodInfo += "otp-t";
				}
				userFound = true;
				break;
			}
		}
		// A known user with no methods keeps an empty list and, unless the listener adds some,
		// succeeds at once with 1.
		if (SBStrUtils.stringIsEmpty(methodInfo) && !userFound)
			methodInfo = this.authMethod;
		if (this.listener != null)
		{
			String[] credentials = CoreUtils.singletonStringArray(methodInfo);
			this.listener.fireAuthStart(userId, credentials);
			methodInfo = CoreUtils.unpackString(credentials);
		}
		// An empty list means nothing is left to check, so the result is 1; otherwise the first
		// method is started and the result is 0.
		int lastResult = (SBStrUtils.stringIsEmpty(methodInfo) ? 1 : 0);
		this.state.authMethods = this.extractFirstField(methodInfo);
		AuthLog log = new AuthLog(userId, SBDateUtils.dateTimeUtcNow());
		Throwable e = null;
		try
		{
			log.setAuthMethods(methodInfo);
			if (lastResult == 0)
			{
				String remainingMethods = this.dropFirstField(methodInfo);
				log.setAuthMethodData(this.runCustomAuthStart(userId, remainingMethods));
				log.addRecord(this.state.authMethods, this.state.authMethodData, log.getAuthMethodData());
			}
			this.state.authTime = log.toInnerXml();
		}
		catch (java.lang.Throwable ex)
		{
			e = ex;
		}
		
		CoreUtils.ignore(log);
		if (e != null)
			throw rethrowUnchecked(e);
		// The state is overwritten, which discards any earlier session; the log trail starts empty
		// here, while processAuthRequest starts it with a ";".
		this.state.userId = userId;
		this.state.authLogXml = "";
		this.state.authContext = methodInfo;
		this.state.authLogIndex = lastResult;
		this.state.rawXml = "";
		return lastResult;
	}
	
	public CertificateWrapperList getTrustedCertificates()
	{
		return this.config.getCertificates();
	}
	
	public CertificateWrapperList getKnownCertificates()
	{
		return this.config.getKnownCertificates();
	}
	
	public CertificateWrapperList getBlockedCertificates()
	{
		return this.config.getBlockedCertificates();
	}
	
	public CrlList getKnownCRLs()
	{
		return this.config.getCrlList();
	}
	
	public OcspResponseList getKnownOCSPs()
	{
		return this.config.getOcspResponses();
	}
	
	public String getValidationLog()
	{
		return this.config.getValidationLog();
	}
	
	public int getChainValidationResult()
	{
		return this.config.getChainValidationResult();
	}
	
	public int getChainValidationDetails()
	{
		return this.config.getChainValidationDetails();
	}
	
	public AuthSettings getProxy()
	{
		return this.config.getProxySettings();
	}
	
	public ConnectionOptions getSocketSettings()
	{
		return this.config.getSocketSettings();
	}
	
	public SslSettings getTLSSettings()
	{
		return this.config.getTLSSettings();
	}
	
	/**
	 * Stores the UTF-8-decoded owner bytes in credentials and sets the out flag to true.
	 */
	@Override
	public final void tsbdcAuthStartEventCallback(TObject sender, byte[] ownerBytes, Date totalSize, TSBBoolean isAborted)
	{
		String owner = SBStrUtils.utf8ToStr(ownerBytes);
		this.credentials.setOwner(owner);
		
		isAborted.value = true;
	}
	
	public CertificateWrapperList getAuthPolicy()
	{
		return this.authPolicy;
	}
	
	/**
	 * Exploits type erasure: the unchecked cast to T is never checked at run time, so checked
	 * throwables leave a method that does not declare them. The RuntimeException return type only
	 * lets callers write throw before the call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends java.lang.Throwable> RuntimeException rethrowUnchecked(java.lang.Throwable e) throws T
	{
		throw (T)e;
	}
	
	/**
	 * A shared converter, reached only through INSTANCE, that turns Delta and BaseTime values
	 * between their stored types and setting text.
	 */
	public static class SessionHolder extends ValueConverter
	{
		protected SessionHolder()
		{
			
		}
		public static final SessionHolder INSTANCE = new SessionHolder();
	}
}
