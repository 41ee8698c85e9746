/*
 * Builds a CMS signature over a hash supplied by a distributed-signing request. The same handler
 * is also asked which incoming operations it accepts. For each accepted request, sign creates a
 * TElSignedCMSMessage whose content is the hash itself and copies the request's PKCS7 settings
 * onto it unless told to ignore them. It then lets the OnCMSPrepared handler adjust the message
 * and signs either locally or through remoteSignCallback. It optionally adds a timestamp from a
 * client supplied by OnTSPClientNeeded and returns the saved message bytes. The chosen signing
 * certificate and any extra certificates are written into the keys RDN. A CMSSignNestedVars object
 * carries the request parameters and the signature being built between sign and the static
 * helpers. A certificate storage must be set before sign is called.
 */
package obnorix.DC;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCOperation;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.PKI.SBCMS;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCMSRemoteSignCallback;

public class TElDCCMSSignOperationHandler extends TElDCSignOperationHandler
{
	/**
	 * Invoked with the fully configured message just before it is signed, so changes made by the
	 * handler end up in the signature.
	 */
	protected TSBDCCMSPreparedEvent FOnCMSPrepared;
	
	/**
	 * Asked for a timestamping client whenever a timestamp is required; it may report failure
	 * through Success or return no client.
	 */
	protected TSBDCCMSTSPClientNeededEvent FOnTSPClientNeeded;
	
	/**
	 * Searched for the signing certificate and also passed to the signing call; while it is null,
	 * sign throws "No signing certificate".
	 */
	protected TElCustomCertStorage FCertStorage;
	
	protected int FTspHashAlgorithm;
	
	/**
	 * Consulted only when FIgnoreRequestSigningTime is true; the empty date makes sign use the
	 * current UTC time instead.
	 */
	protected Date FSigningTime;
	
	protected boolean FIgnoreRequestSigningTime;
	
	/**
	 * When true, the request's option flags, custom attributes, content type, structure version
	 * and undefined-size setting are all skipped, leaving the message defaults.
	 */
	protected boolean FIgnoreRequestPKCS7Settings;
	
	/**
	 * Forces a timestamp even when the request parameters do not ask for one.
	 */
	protected boolean FAlwaysTimestampSigs;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElDCCMSSignOperationHandler()
	{
		super();
		FOnCMSPrepared = new TSBDCCMSPreparedEvent();
		FOnTSPClientNeeded = new TSBDCCMSTSPClientNeededEvent();
		FCertStorage = null;
		// 32767 means "take the hash algorithm from the request parameters"
		FTspHashAlgorithm = 32767;
		FSigningTime = SBDateUtils.emptyDateTime();
		FIgnoreRequestSigningTime = false;
		FIgnoreRequestPKCS7Settings = false;
		FAlwaysTimestampSigs = false;
	}
	
	@Override
	public void Destroy()
	{
		// Only the reference is cleared; the storage object is not freed here.
		FCertStorage = null;
		super.Destroy();
	}
	
	@Override
	protected boolean isOperationSupported(TSBDCOperation operation, String operationID) 
	{
		boolean result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "IsOperationSupported", "Operation: " + SBStrUtils.intToStr(operation.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "IsOperationSupported", "OperationID: " + operationID);
		}
		// Only the operation whose ordinal is 2 is accepted. A non-empty ID must appear in
		// FAcceptedOperationIDs. An empty ID passes when that list is empty, and otherwise only
		// when the lookup finds it. For example, with the list {"x"} and ID "", the result is
		// false.
		result = (operation.fpcOrdinal() == 2);
		if (result)
		{
			if (((operationID == null ? 0 : operationID.length())) > 0)
			{
				result = (FAcceptedOperationIDs.indexOf(operationID) >= 0);
			}
			else
			{
				result = (FAcceptedOperationIDs.getCount() == 0);
				if (!result)
				{
					result = ((FAcceptedOperationIDs.indexOf(operationID) >= 0));
				}
			}
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "IsOperationSupported", "Result: " + SBUtils.sbBoolToStr(result));
		}
		return result;
	}
	
	/**
	 * Scans InputPars linearly and compares OIDs by content; the first match wins, and a copy of
	 * its value is returned. With no match or an empty list, a copy of defValue is returned
	 * instead.
	 */
	public static final byte[] readParameter(final CMSSignNestedVars state, final byte[] id, final byte[] defValue) 
	{
		byte[] result;
		int i;
		i = 0;
		int stop;
		stop = state.InputPars.getCount() - 1;
		// The guard is needed because the do-while body always runs once; with an empty list, stop
		// is -1 and the scan is skipped.
		if (i <= stop)
		do
		{
			if (SBBufferUtils.compareContent(id, state.InputPars.getOID(i)))
			{
				result = SBBufferUtils.cloneArray(state.InputPars.getValue(i));
				return result;
			}
			i++;
		}
		while (!(i > stop));
		result = SBBufferUtils.cloneArray(defValue);
		return result;
	}
	
	/**
	 * Sets or clears one bit of the signing options. For example, options 0101 with flag 0010 and
	 * value true give 0111; with flag 0100 and value false they give 0001.
	 */
	public static final void checkSigningOption(final CMSSignNestedVars state, int flag, boolean value) 
	{
		if (!value)
		{
			state.Sig.setSigningOptions(state.Sig.getSigningOptions() & (~flag));
		}
		else
		{
			state.Sig.setSigningOptions(state.Sig.getSigningOptions() | flag);
		}
	}
	
	/**
	 * Produces the encoded CMS bytes for the given hash and fills keys with certificates. It
	 * throws when there is no storage, no matching certificate, or the timestamp handler reports
	 * failure.
	 */
	@Override
	protected byte[] sign(byte[] hash, byte[] hashAlg, TSBDCRequestedCertificatesOption requestCerts, TElRelativeDistinguishedName signingCertInfo, TElRelativeDistinguishedName inputPars, TElRelativeDistinguishedName keys, TElRelativeDistinguishedName outputPars) 
	{
		try
		{
			byte[] result;
			TElX509Certificate cert;
			TElX509Certificate[] certs;
			TElDCPKCS7SignParameters parameters;
			TElSignedCMSMessage outCMS;
			TElMemoryStream ms;
			int i;
			int stop;
			TElMemoryCertStorage cs;
			TSBBoolean tmpBool;
			CMSSignNestedVars state;
			TElCustomTSPClient tspClient;
			Object[] os;
			tmpBool = new TSBBoolean();
			state = new CMSSignNestedVars();
			result = new byte[0];
			state.hiddenSig = null;
			state.InputPars = inputPars;
			// License checks run before any input is touched.
			SBUtils.checkLicenseKey();
			
			if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(26))
				throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
			
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "Data:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", hash, 0, hash != null ? hash.length : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "HashAlg:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", hashAlg, 0, hashAlg != null ? hashAlg.length : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "RequestedCertificates: " + SBStrUtils.intToStr(requestCerts.fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "SigningCertInfo Count: " + SBStrUtils.intToStr(signingCertInfo.getCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "InputPars Count: " + SBStrUtils.intToStr(state.InputPars.getCount()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "Keys Count: " + SBStrUtils.intToStr(keys.getCount()));
			}
			if (FCertStorage == null)
			{
				throw new EElDCCMSSignOperationHandlerError(131078, "No signing certificate");
			}
			// Collects the extra certificates chosen by prepareCertificates; it is freed in the
			// finally block after they have been copied into keys.
			cs = new TElMemoryCertStorage(null);
			try
			{
				cert = null;
				// The one-element array acts as an out parameter through which prepareCertificates
				// returns the selected signing certificate.
				certs = new TElX509Certificate[] { cert };
				prepareCertificates(requestCerts, signingCertInfo, FCertStorage, certs, cs);
				cert = certs[0];
				if (cert == null)
					throw new EElDCCMSSignOperationHandlerError(131078, "No signing certificate");
				parameters = new TElDCPKCS7SignParameters();
				try
				{
					parameters.loadFromRDN(state.InputPars);
					outCMS = new TElSignedCMSMessage();
					try
					{
						// The content is the hash itself and is flagged as such, so the signer
						// uses the supplied digest rather than hashing data again.
						outCMS.createNew(hash, 0, hash != null ? hash.length : 0);
						outCMS.getContent().setContentIsHash(true);
						outCMS.addSignature();
						state.Sig = outCMS.getSignature(0);
						// The digest algorithm must match the OID that the hash was computed with.
						state.Sig.setDigestAlgorithm(SBConstants.getHashAlgorithmByOID(hashAlg));
						
						if (!FIgnoreRequestPKCS7Settings)
						{
							checkSigningOption(state, SBCMS.csoInsertMessageDigests, parameters.getInsertMessageDigests());
							checkSigningOption(state, SBCMS.csoInsertSigningTime, parameters.getInsertSigningTime());
							checkSigningOption(state, SBCMS.csoInsertContentType, parameters.getInsertContentType());
							checkSigningOption(state, SBCMS.csoUseGeneralizedTimeFormat, parameters.getUseGeneralizedTimeFormat());
							checkSigningOption(state, SBCMS.csoIncludeCertToMessage, parameters.getIncludeCertsToSgnData());
							checkSigningOption(state, SBCMS.csoIncludeCertToAttributes, parameters.getInsertSigningCertificateAttr());
							checkSigningOption(state, SBCMS.csoForceSigningCertificateV2Usage, parameters.getForceSigningCertificateV2Usage());
							// A version of 0 keeps the message's default version.
							if (parameters.getSgnDataVersion() != 0)
							{
								outCMS.setContentVersion(parameters.getSgnDataVersion());
							}
							parameters.getCustomSignedAttributes().copy(state.Sig.getCustomSignedAttributes());
							parameters.getCustomUnsignedAttributes().copy(state.Sig.getCustomUnsignedAttributes());
							state.Sig.setContentType(SBBufferUtils.cloneArray(parameters.getContentType()));
							outCMS.setUseUndefSize(parameters.getUseUndefSize());
						}
						// Signing time precedence: the request's value, unless it is ignored; then
						// FSigningTime if it is not empty; otherwise the current UTC time.
						if (!FIgnoreRequestSigningTime)
							state.Sig.setSigningTime(parameters.getSigningTime());
						else
							if (!SBDateUtils.isEmptyDateTime(FSigningTime))
								state.Sig.setSigningTime(FSigningTime);
							else
								state.Sig.setSigningTime(SBDateUtils.dateTimeUtcNow());
						state.Sig.setUsePSS(parameters.getUsePSS());
						if ((FOnCMSPrepared.method.code != null))
							FOnCMSPrepared.invoke(this,outCMS);
						
						// In remote mode, computing the signature value is delegated to
						// remoteSignCallback, which hands the hash to FOnRemoteSign.
						if (!FRemoteSigningMode)
							state.Sig.sign(cert, FCertStorage);
						else
							state.Sig.signRemote(cert, new TSBCMSRemoteSignCallback(this, "remoteSignCallback", new Class[] { TObject.class, TObject.class, Class.forName("[B"), Class.forName("[[B") }), getRemoteSigningParams().getExternalHashCalculation(), this, FCertStorage);
						
						// The timestamp is added only after signing, because it is taken over the
						// finished signature.
						if ((parameters.getTimestamp() || FAlwaysTimestampSigs))
						{
							tspClient = null;
							tmpBool = TSBBoolean.assign(true);
							// Without a handler, tmpBool stays true and tspClient stays null, so
							// no timestamp is added and no error is raised.
							if ((FOnTSPClientNeeded.method.code != null))
							{
								TSBDCCMSTSPClientNeededEventParams TSBDCCMSTSPClientNeededEventParamsTemp = new TSBDCCMSTSPClientNeededEventParams();
								try
								{
									TSBDCCMSTSPClientNeededEventParamsTemp.TSPServiceID = parameters.getTimestampServiceID();
									TSBDCCMSTSPClientNeededEventParamsTemp.TSPClient = null;
									TSBDCCMSTSPClientNeededEventParamsTemp.Success = true;
									FOnTSPClientNeeded.invoke(this,TSBDCCMSTSPClientNeededEventParamsTemp);
									tmpBool = TSBBoolean.assign(TSBDCCMSTSPClientNeededEventParamsTemp.Success);
									tspClient = TSBDCCMSTSPClientNeededEventParamsTemp.TSPClient;
								}
								finally
								{
									os = new Object[] { TSBDCCMSTSPClientNeededEventParamsTemp };
									SBUtils.freeAndNil(os);
									TSBDCCMSTSPClientNeededEventParamsTemp = (TSBDCCMSTSPClientNeededEventParams) os[0];
								}
							}
							// A Success of false throws. A Success of true with a null client
							// skips the timestamp without an error.
							if (!TSBBoolean.not(tmpBool))
							{
								if (tspClient != null)
								{
									// The constructor's default value defers to the request's
									// timestamp hash algorithm; any other value overrides it.
									if (FTspHashAlgorithm == 32767)
										tspClient.setHashAlgorithm(parameters.getTimestampHashAlgorithm());
									else
										tspClient.setHashAlgorithm(FTspHashAlgorithm);
									state.Sig.addTimestamp(tspClient);
								}
							}
							else
								throw new EElDCCMSSignOperationHandlerError("Failed to acquire a TSP client object");
							
						}
						// The message is saved to a memory stream, the result array is sized to
						// the stream length, and the stream is rewound and read in full.
						ms = new TElMemoryStream();
						try
						{
							outCMS.save(ms);
							result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(int) SBStreams.streamSize(ms)], false, true);
							// Rewinding makes the read start at the first saved byte.
							ms.setPosition(0);
							ms.read(result, 0, result != null ? result.length : 0);
						}
						finally
						{
							os = new Object[] { ms };
							SBUtils.freeAndNil(os);
							ms = (TElMemoryStream) os[0];
						}
					}
					finally
					{
						// The message is freed even on failure, and only after its bytes have been
						// copied into result.
						os = new Object[] { outCMS };
						SBUtils.freeAndNil(os);
						outCMS = (TElSignedCMSMessage) os[0];
					}
				}
				finally
				{
					os = new Object[] { parameters };
					SBUtils.freeAndNil(os);
					parameters = (TElDCPKCS7SignParameters) os[0];
				}
				
				// A non-zero request option adds the signing certificate under the
				// signing-certificate OID. Every certificate in cs is then added under the plain
				// certificate OID.
				if ((requestCerts.fpcOrdinal() != 0))
					addCertToRDN(cert, keys, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
				
				// When cs is empty, stop is -1 and no certificates are added.
				stop = cs.getCount() - 1;
				if (0 <= stop)
				{
					i = 0;
					do
					{
						addCertToRDN(cs.getCertificate(i), keys, TByteArrayConst.assign(SBDCPKIConstants.SB_OID_DC_CERTIFICATE));
						i++;
					}
					while (!(i > stop));
				}
			}
			finally
			{
				os = new Object[] { cs };
				SBUtils.freeAndNil(os);
				cs = (TElMemoryCertStorage) os[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", "Result:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "Sign", result, 0, result != null ? result.length : 0);
			}
			return result;
		}
		catch (Throwable thrown)
		{
			// Rethrowing keeps the original exception type without wrapping it.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Writes the handler's signature into signatureBlob[0] and always reports success; without a
	 * handler the slot is left as it was.
	 */
	protected final boolean remoteSignCallback(TObject ts, TObject cms, byte[] hash, byte[][] signatureBlob) 
	{
		boolean result;
		if ((FOnRemoteSign.method.code != null))
			signatureBlob[0] =  FOnRemoteSign.invoke(this,hash);
		result = true;
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public boolean getAlwaysTimestampSigs()
	{
		return FAlwaysTimestampSigs;
	}
	
	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}
	
	public boolean getIgnoreRequestPKCS7Settings()
	{
		return FIgnoreRequestPKCS7Settings;
	}
	
	public boolean getIgnoreRequestSigningTime()
	{
		return FIgnoreRequestSigningTime;
	}
	
	/**
	 * Returns a deep copy, so changes made by the caller do not alter the stored handler.
	 */
	public TSBDCCMSPreparedEvent getOnCMSPrepared()
	{
		TSBDCCMSPreparedEvent temp = new TSBDCCMSPreparedEvent();
		FOnCMSPrepared.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBDCCMSTSPClientNeededEvent getOnTSPClientNeeded()
	{
		TSBDCCMSTSPClientNeededEvent temp = new TSBDCCMSTSPClientNeededEvent();
		FOnTSPClientNeeded.fpcDeepCopy(temp);
		return temp;
	}
	
	public Date getSigningTime()
	{
		return FSigningTime;
	}
	
	public int getTspHashAlgorithm()
	{
		return FTspHashAlgorithm;
	}
	
	public void setAlwaysTimestampSigs(boolean AValue)
	{
		FAlwaysTimestampSigs = AValue;
	}
	
	public void setCertStorage(TElCustomCertStorage AValue)
	{
		FCertStorage = AValue;
	}
	
	public void setIgnoreRequestPKCS7Settings(boolean AValue)
	{
		FIgnoreRequestPKCS7Settings = AValue;
	}
	
	public void setIgnoreRequestSigningTime(boolean AValue)
	{
		FIgnoreRequestSigningTime = AValue;
	}
	
	public void setOnCMSPrepared(TSBDCCMSPreparedEvent AValue)
	{
		// Copies into the existing field object; the passed event object itself is not kept.
		AValue.fpcDeepCopy(FOnCMSPrepared);
	}
	
	public void setOnTSPClientNeeded(TSBDCCMSTSPClientNeededEvent AValue)
	{
		AValue.fpcDeepCopy(FOnTSPClientNeeded);
	}
	
	/**
	 * The empty date restores use of the current time when FIgnoreRequestSigningTime is set.
	 */
	public void setSigningTime(Date AValue)
	{
		FSigningTime = AValue;
	}
	
	/**
	 * Passing 32767 returns to using the request's timestamp hash algorithm.
	 */
	public void setTspHashAlgorithm(int AValue)
	{
		FTspHashAlgorithm = AValue;
	}
	
	// rethrows any throwable unchanged without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
