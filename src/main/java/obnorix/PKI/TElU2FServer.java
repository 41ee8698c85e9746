/*
 * Drives the server side of a two-step challenge and response exchange for U2F registration and
 * authentication. The request builders draw a fresh random challenge through generateChallenge,
 * store it on the user, and encode it with the application ID as JSON through SBU2FCommon. The
 * matching verify methods unpack the JSON reply and check its type, the stored challenge and the
 * origin against the user and the application ID, then check the signatures. A successful
 * registration adds a key to the user's key list, and a successful authentication advances that
 * key's counter, so each request must come before its verify call for the same user.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;

public class TElU2FServer extends TSBBaseObject  
{
	/**
	 * Sent in every request and compared for equality with the origin in client data during both
	 * verifications; in this class only setApplicationID assigns it, so it stays null until that
	 * is called.
	 */
	protected String FApplicationID;
	/**
	 * Consulted by doCertificateValidate for the attestation certificate; with no handler
	 * attached, registration cannot succeed.
	 */
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	/**
	 * Owned by this server and released in Destroy; the verify methods take their user as an
	 * argument rather than looking it up here.
	 */
	protected TElU2FUsers FUsers = new TElU2FUsers();

	static
	{
		// Static hook run when the class loads; its body is empty.
		fpc_init_typed_consts_helper();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void Destroy()
	{
		// freeAndNil takes its target through a one-element array, so the field is read back
		// afterwards to pick up whatever the call left in the slot.
		Object[] usersRef = {FUsers};
		SBUtils.freeAndNil(usersRef);
		FUsers = (TElU2FUsers)usersRef[0];
		// Parent teardown runs only after the owned users are released.
		super.Destroy();
	}
	
	/**
	 * Records the new challenge on the user, replacing any earlier one, so only the latest request
	 * issued for a user can pass verification.
	 */
	protected final String generateChallenge(TElU2FUser user)
	{
		// challenge is made of 16 random bytes
		byte[] bs = new byte[16];

		SBRandom.sbRndGenerate(bs, bs != null ? bs.length : 0);
		// This URL-safe Base64 text is what gets stored and later compared character for character
		// with the challenge echoed back in client data.
		String s = SBU2FCommon.u2FBase64UrlEncodeBytes(bs);
		user.setChallenge(s);
		byte[][] bsRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bsRef, 0);
		bsRef[0] = bs;
		// The raw bytes are released once their encoded form is kept; the returned string does not
		// depend on the array.
		SBUtils.releaseArray(bsRef);
		return s;
	}

	// Generates register challenge prepared for sending over the wire
	public final String generateRegistrationChallenge(TElU2FUser user)
	{
		// A null user yields an empty string instead of throwing, and no challenge is generated or
		// stored in that case.
		return (user != null) ? SBU2FCommon.u2FJSONFormatRegistrationChallenge(generateChallenge(user), getApplicationID(), "U2F_V2") : "";
	}

	// Generates Register request prepared for sending over the wire, including challenge and key handles
	public final String generateRegisterRequest(TElU2FUser user)
	{
		// Defaults the request format version to 2.
		return generateRegisterRequest(user, (short) 2);
	}

	// Generates Register request prepared for sending over the wire, including challenge and key handles
	public final String generateRegisterRequest(TElU2FUser user, short reqVersion)
	{
		String result;
		if (user != null)
		{
			// Builds a single-entry request list; the user's already registered keys are handed to
			// the JSON writer alongside it.
			TElU2FJSRegisterRequests regRequests = new TElU2FJSRegisterRequests();
			try
			{
				TElU2FJSRegisterRequest regRequest = new TElU2FJSRegisterRequest();
				regRequests.add(regRequest);
				regRequest.setApplicationID(getApplicationID());
				regRequest.setChallenge(generateChallenge(user));
				regRequest.setVersion("U2F_V2");
				// The application ID is passed again at top level along with the entry; the two
				// zeros and reqVersion go to the JSON writer unchanged.
				result = SBU2FCommon.u2FJSONSaveU2FRegisterRequest(getApplicationID(), regRequests, user.getKeys(), 0, 0, reqVersion);
			}
			finally
			{
				Object[] regRequestsRef = {regRequests};
				// The request list is freed whether or not serialisation throws.
				SBUtils.freeAndNil(regRequestsRef);
			}
		}
		else
			result = "";

		return result;
	}

	@SuppressWarnings("TypeMayBeWeakened")
	public final int verifyRegistrationResponse(TElU2FUser user, String strVersion, String strClientData, byte[] rawRegistrationData)
	{
		// Filled only by doCertificateValidate and reset to false before that call.
		TSBBoolean lbVerified;
		byte[] publicKey;
		byte[] keyHandle;
		byte[] certificate;
		byte[] signature;
		
		lbVerified = new TSBBoolean();
		publicKey = SBUtils.emptyArray();
		keyHandle = SBUtils.emptyArray();
		certificate = SBUtils.emptyArray();
		signature = SBUtils.emptyArray();
		// A license check runs before any other work; if a key is set but lacks the needed
		// package, an exception is thrown instead of an error code being returned.
		SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
            throw rethrowUnchecked(new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use."));

		int lResult;
		if (user != null)
		{
			String[] regType = {""};
			String[] regChallenge = {""}, regOrigin = {""}, channelID = {""};
			try
			{
				// Splits client data into type, challenge, origin and channel ID; any exception
				// ends with 141580 after optional debug logging.
				SBU2FCommon.u2FJSONParseClientData(strClientData, regType, regChallenge, regOrigin, channelID);
			}
			// cannot parse client data
			catch (Exception e)
			{
				// Logging happens only when a dumper exists and its level ordinal is nonzero.
				if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyRegistrationResponse", e);
				return 141580;
			}
			// The checks run in order: type, then challenge, then origin, with a compare result of
			// 0 taken as a match. A mismatch returns 141570, 141571 or 141572 respectively.
			if (system.fpc_unicodestr_compare_equal(regType[0], "navigator.id.finishEnrollment") == 0)
			{
				if (system.fpc_unicodestr_compare_equal(user.getChallenge(), regChallenge[0]) == 0)
				{
					if (system.fpc_unicodestr_compare_equal(regOrigin[0], getApplicationID()) == 0)
					{
						try
						{
							byte[][] publicKeyOut = new byte[1][];
							system.fpc_initialize_array_dynarr(publicKeyOut, 0);
							publicKeyOut[0] = publicKey;
							byte[][] keyHandleOut = new byte[1][];
							system.fpc_initialize_array_dynarr(keyHandleOut, 0);
							keyHandleOut[0] = keyHandle;
							byte[][] certificateOut = new byte[1][];
							system.fpc_initialize_array_dynarr(certificateOut, 0);
							certificateOut[0] = certificate;
							byte[][] signatureOut = new byte[1][];
							system.fpc_initialize_array_dynarr(signatureOut, 0);
							signatureOut[0] = signature;
							// Splits the raw device message into public key, key handle,
							// certificate bytes and signature; any exception returns 141582.
							SBU2FCommon.u2FParseRegistrationResponseMessage(rawRegistrationData, (rawRegistrationData != null ? rawRegistrationData.length : 0), publicKeyOut, keyHandleOut, certificateOut, signatureOut);
							publicKey = publicKeyOut[0];
							keyHandle = keyHandleOut[0];
							certificate = certificateOut[0];
							signature = signatureOut[0];
						}
					    catch (Exception e)
					    {							        
							if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyRegistrationResponse", e);
							return 141582;
						}

						try
						{
							// Returns 141576 when either the public key or the key handle is
							// already registered for this user, so neither can appear twice in the
							// key list.
							TElU2FUserKey k = user.getKeys().lookup(SBUtils.emptyArray(), publicKey);
							if ((k != null) || (user.getKeys().lookup(keyHandle, SBUtils.emptyArray()) != null))
								return 141576;

							TElX509Certificate cert = new TElX509Certificate(null);
							try {
								// The certificate format is detected automatically; a nonzero load
								// result returns 141574, and the finally below still frees the
								// object.
								if (cert.loadFromBufferAuto(certificate, 0, (certificate != null ? certificate.length : 0), "") != 0)
									return 141574;

								// Because the flag is reset first, a missing or refusing handler
								// leaves it false and the method returns 141575.
								TSBBoolean.assign(false).fpcDeepCopy(lbVerified);
								doCertificateValidate(cert, lbVerified);
								if (TSBBoolean.not(lbVerified))
									return 141575;

								try
								{
									// Signs over the UTF-8 client data and origin together with
									// key handle, public key and certificate; a nonzero result
									// gives 141573, and an exception gives 141581.
									if (SBU2FCommon.u2FVerifyRegistrationSignature(SBStrUtils.strToUTF8(strClientData), SBStrUtils.strToUTF8(regOrigin[0]), keyHandle, publicKey, signature, cert).fpcOrdinal() != 0)
										return 141573;
								}
                                catch (Exception e)
                                {
									if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyRegistrationResponse", e);
                                    return 141581;
                                }                                
								// A null or empty version adds the key without a version string;
								// otherwise the version from the response is stored with it.
								// Either way the counter starts at 0.
								if ((strVersion == null ? 0 : strVersion.length()) <= 0)
									user.getKeys().add(keyHandle, publicKey, 0);
								else
									user.getKeys().add(keyHandle, publicKey, 0, strVersion);
								// Success is reported only after the key is added; both finally
								// blocks still run on the way out.
								return 0;
							}
							finally
							{
								Object[] certRef = {cert};
								SBUtils.freeAndNil(certRef);
							}
						}
						finally
						{
							// Runs on every exit past the parsing step, including the early
							// duplicate and certificate failures.
							byte[][] publicKeyRef = new byte[1][];
							system.fpc_initialize_array_dynarr(publicKeyRef, 0);
							publicKeyRef[0] = publicKey;
							byte[][] keyHandleRef = new byte[1][];
							system.fpc_initialize_array_dynarr(keyHandleRef, 0);
							keyHandleRef[0] = keyHandle;
							byte[][] certificateRef = new byte[1][];
							system.fpc_initialize_array_dynarr(certificateRef, 0);
							certificateRef[0] = certificate;
							byte[][] signatureRef = new byte[1][];
							system.fpc_initialize_array_dynarr(signatureRef, 0);
							signatureRef[0] = signature;
							SBUtils.releaseArrays(publicKeyRef, keyHandleRef, certificateRef, signatureRef);
						}
					}
					return 141572;
				}
				return 141571;
			}
			return 141570;
		}
		else
			lResult = 141569;
		return lResult;
	}

	// does json parsing of the arguments, and decoding of what's needed, then forwards to previous one
	public final int verifyRegistrationResponse(TElU2FUser user, String response)
	{
		int lResult;
		byte[] rawRegistrationData = SBUtils.emptyArray();
		String strVersion, strClientData;
		try
		{
			String[] versionOut = new String[1];
			system.fpc_initialize_array_unicodestring(versionOut, 0);
			versionOut[0] = "";
			String[] clientDataOut = new String[1];
			system.fpc_initialize_array_unicodestring(clientDataOut, 0);
			clientDataOut[0] = "";
			byte[][] registrationDataOut = new byte[1][];
			system.fpc_initialize_array_dynarr(registrationDataOut, 0);
			registrationDataOut[0] = rawRegistrationData;
			int[] errorCodeOut = {0};
			String[] errorMessageOut = new String[1];
			system.fpc_initialize_array_unicodestring(errorMessageOut, 0);
			errorMessageOut[0] = "";
			int[] reqIDOut = {0};
			// An exception from the loader returns 141579; otherwise version, client data, raw
			// registration bytes and the client's error code come back through the one-element
			// arrays.
			SBU2FCommon.u2FJSONLoadU2FRegisterResponse(response, versionOut, clientDataOut, registrationDataOut, errorCodeOut, errorMessageOut, reqIDOut);
			strVersion = versionOut[0];
			strClientData = clientDataOut[0];
			rawRegistrationData = registrationDataOut[0];
			lResult = errorCodeOut[0];
		}
		// cannot parse response
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyRegistrationResponse", e);

			return 141579;
		}
		// A nonzero client error code is translated into a server code through
		// u2FJSAPIErrorToServerError; only 0 goes on to the raw overload.
		if (lResult == 0)
			return verifyRegistrationResponse(user, strVersion, strClientData, rawRegistrationData);
		else
			return SBU2FCommon.u2FJSAPIErrorToServerError(lResult);
	}

	public final String generateAuthChallenge(TElU2FUser user)
	{
		// Same as the registration challenge but formatted as an authentication challenge; a null
		// user gives an empty string.
		return (user != null) ? SBU2FCommon.u2FJSONFormatAuthenticationChallenge(generateChallenge(user), getApplicationID(), "U2F_V2") : "";
	}

	// Generates Authentication request prepared for sending over the wire, including challenge and key handles
	public final String generateAuthRequest(TElU2FUser user)
	{
		return generateAuthRequest(user, (short) 2);
	}

	// Generates Authentication request prepared for sending over the wire, including challenge and key handles
	public final String generateAuthRequest(TElU2FUser user, short reqVersion)
	{
		// The sign request carries the fresh challenge and all of the user's registered keys; the
		// one-argument overload passes reqVersion 2.
		return (user != null) ? SBU2FCommon.u2FJSONSaveU2FSignRequest(generateChallenge(user), getApplicationID(), user.getKeys(), 0, 0, reqVersion) : "";
	}

	// perform raw response verification to check that here is valid signature over client data and device data, and then
	// make sure device data is good
	@SuppressWarnings("TypeMayBeWeakened")
	public final int verifyAuthResponse(TElU2FUser user, String strClientData, byte[] rawSignatureData, byte[] keyHandle)
	{
		int lResult;
		byte[] signature;
		signature = SBUtils.emptyArray();
		if (user != null)
		{
			// The key handle must already be registered; an unknown handle gives 141577 before
			// client data is even parsed.
			TElU2FUserKey pKey = user.getKeys().lookup(keyHandle, SBUtils.emptyArray());
			if (pKey != null)
			{
				String[] regType = {""};
				String[] regChallenge = {""}, regOrigin = {""}, channelID = {""};
				try
				{
					SBU2FCommon.u2FJSONParseClientData(strClientData, regType, regChallenge, regOrigin, channelID);
				}
				// cannot parse client data
				catch (Exception e)
				{
					if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyAuthResponse", e);
					return 141580;
				}
				// Applies the same ordered type, challenge and origin checks as registration,
				// expecting the assertion type and returning the same three codes.
				if (system.fpc_unicodestr_compare_equal(regType[0], "navigator.id.getAssertion") == 0)
				{
					if (system.fpc_unicodestr_compare_equal(user.getChallenge(), regChallenge[0]) == 0)
					{
						if (system.fpc_unicodestr_compare_equal(regOrigin[0], getApplicationID()) == 0)
						{
							byte lFlags = 0;
							int lCounter = 0;
							try
							{
								byte[] flagsOut = new byte[1];
								flagsOut[0] = lFlags;
								int[] counterOut = new int[1];
								counterOut[0] = lCounter;
								byte[][] signatureOut = new byte[1][];
								system.fpc_initialize_array_dynarr(signatureOut, 0);
								signatureOut[0] = signature;
								// Extracts the flags byte, the counter and the signature; a parse
								// exception returns 141583.
								SBU2FCommon.u2FParseAuthResponseMessage(rawSignatureData, (rawSignatureData != null ? rawSignatureData.length : 0), flagsOut, counterOut, signatureOut);
								lFlags = flagsOut[0];
								lCounter = counterOut[0];
								signature = signatureOut[0];
							}
						    catch (Exception e)
						    {
								if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyAuthResponse", e);
						        return 141583;
						    }

							// The new counter must be strictly greater than the stored one, or the
							// method returns 141578. For example, stored 5 with response 6 passes
							// and response 5 fails. A stored -1 counts as 4294967295, so no
							// response can pass.
							try
							{
								// counters are compared as unsigned values
								if (Integer.compareUnsigned(pKey.getCounter(), lCounter) < 0)
								{
									try
									{
										// Verifies with the key's stored public key over client
										// data, origin, flags and counter; a nonzero result gives
										// 141573, and an exception gives 141581.
										if (SBU2FCommon.u2FVerifyAuthenticationSignature(SBStrUtils.strToUTF8(strClientData), SBStrUtils.strToUTF8(regOrigin[0]), pKey.getPublicKey(), signature, lFlags, lCounter).fpcOrdinal() != 0)
											return 141573;
									}
									catch (Exception e)
									{
									    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
										    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyAuthResponse", e);										    
									    return 141581;
									}
									// The counter is stored only after a good signature, so a
									// rejected response cannot advance it.
									pKey.setCounter(lCounter);
									return 0;
								}
								return 141578;
							}
							finally
							{
								// The signature array is released on every exit after parsing.
								byte[][] signatureRef = new byte[1][];
								system.fpc_initialize_array_dynarr(signatureRef, 0);
								signatureRef[0] = signature;
								SBUtils.releaseArray(signatureRef);
							}
						}
						return 141572;
					}
					return 141571;
				}
				return 141570;
			}
			return 141577;
		}
		else
			lResult = 141569;

		return lResult;
	}

	// does json parsing of the arguments, and decoding of what's needed, then forwards to previous one
	public final int verifyAuthResponse(TElU2FUser user, String signResponse)
	{
		byte[] keyHandle = new byte[0];
		byte[] signedData = new byte[0];
		String strClientData;
		int lResError;
		try
		{
			byte[][] keyHandleOut = new byte[1][];
			system.fpc_initialize_array_dynarr(keyHandleOut, 0);
			keyHandleOut[0] = keyHandle;
			byte[][] signedDataOut = new byte[1][];
			system.fpc_initialize_array_dynarr(signedDataOut, 0);
			signedDataOut[0] = signedData;
			String[] clientDataOut = new String[1];
			system.fpc_initialize_array_unicodestring(clientDataOut, 0);
			clientDataOut[0] = "";
			int[] errorCodeOut = {0};
			String[] errorMessageOut = new String[1];
			system.fpc_initialize_array_unicodestring(errorMessageOut, 0);
			errorMessageOut[0] = "";
			int[] reqIDOut = {0};
			// Key handle, signature data, client data and error code come back through the arrays;
			// an exception returns 141579, and a nonzero error code is translated instead of
			// verified.
			SBU2FCommon.u2FJSONLoadU2FSignResponse(signResponse, keyHandleOut, signedDataOut, clientDataOut, errorCodeOut, errorMessageOut, reqIDOut);
			keyHandle = keyHandleOut[0];
			signedData = signedDataOut[0];
			strClientData = clientDataOut[0];
			lResError = errorCodeOut[0];
		}
		// cannot parse response
        catch (Exception e)
        {
			if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBU2FServer", "TElU2FServer", "VerifyAuthResponse", e);
            return 141579;
        }
		if (lResError == 0)
			return verifyAuthResponse(user, strClientData, signedData, keyHandle);
		else
			return SBU2FCommon.u2FJSAPIErrorToServerError(lResError);
	}

	/**
	 * The result defaults to false. When a handler is attached, it receives a result preset to
	 * invalid with reason 0, and valid becomes true only if the handler sets Validity to ordinal
	 * 0.
	 */
	protected void doCertificateValidate(TElX509Certificate certificate, TSBBoolean valid)
	{
		TSBBoolean.assign(false).fpcDeepCopy(valid);
		// A handler counts as attached when its method code is non-null.
		if (FOnCertificateValidate.method.code != null)
		{
			TElX509CertificateValidateResult eventResult = new TElX509CertificateValidateResult();
			eventResult.Validity = TSBCertificateValidity.cvInvalid;
			eventResult.Reason = 0;
			FOnCertificateValidate.invoke(this, certificate, eventResult);
			TSBBoolean.assign((eventResult.Validity.fpcOrdinal() == 0) ? true : false).fpcDeepCopy(valid);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getApplicationID()
	{
		return FApplicationID;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent tempVar = new TSBCertificateValidateEvent();
		// fpcDeepCopy fills a new object from the field, so the caller gets a separate instance
		// rather than the stored one.
		FOnCertificateValidate.fpcDeepCopy(tempVar);
		return tempVar;
	}

	public TElU2FUsers getUsers()
	{
		return FUsers;
	}

	public void setApplicationID(String value)
	{
		FApplicationID = value;
	}

	public void setOnCertificateValidate(TSBCertificateValidateEvent value)
	{
		// Copies into the existing field object instead of keeping the caller's reference.
		value.fpcDeepCopy(FOnCertificateValidate);
	}

	// throws the given exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
