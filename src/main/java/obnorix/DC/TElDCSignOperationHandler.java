/*
 * Handles sign operations for a DC server by turning each request message into either a response
 * carrying a signature or an error message. process logs the request, calls the optional
 * before-sign handler (which can stop the request), passes the data to sign (which calls the sign
 * handler), then calls the optional completion handler. Any failure becomes a TElDCErrorMessage
 * and updates FNoSigningCertificate. prepareCertificates picks a signing certificate from a
 * storage and collects related certificates for the caller. addCertToRDN stores a certificate's
 * saved bytes as one RDN value under a given OID.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCOperation;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCSignOperationHandler extends TElDCOperationHandler 
{
	protected TSBDCSignRequestEvent FOnSignRequest = new TSBDCSignRequestEvent();
	protected TSBDCBeforeSignRequestEvent FOnBeforeSignRequest = new TSBDCBeforeSignRequestEvent();
	protected TSBDCSignRequestCompleteEvent FOnSignRequestComplete = new TSBDCSignRequestCompleteEvent();
	protected TSBDCRemoteSignEvent FOnRemoteSign = new TSBDCRemoteSignEvent();
	protected TSBDCCertificatesFoundEvent FOnCertificatesFound = new TSBDCCertificatesFoundEvent();
	/**
	 * Criteria for the non-remote certificate search in prepareCertificates; when it reports
	 * empty, a certificate is chosen by subject match with SigningCertInfo instead. Destroy frees
	 * whatever object this field holds, including one passed in through setCertSearchCriteria.
	 */
	protected TElDCSignCertificateSearchCriteria FCertSearchCriteria = new TElDCSignCertificateSearchCriteria();
	/**
	 * When true, prepareCertificates takes the certificate by index from FRemoteSigningParams or
	 * by subject match, without the private-key check or search criteria used otherwise.
	 */
	protected boolean FRemoteSigningMode;
	protected TElRemoteSigningParams FRemoteSigningParams = new TElRemoteSigningParams();
	/**
	 * When true and neither search criteria nor SigningCertInfo are given, prepareCertificates
	 * returns with no certificate rather than taking the first certificate that has a private key.
	 */
	protected boolean FRequireDefinedSignCert;
	/**
	 * Cleared at the start of each process call; set only when the request fails with an
	 * EElDCServerError whose code is 0x20006.
	 */
	protected boolean FNoSigningCertificate;
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees the two objects this handler owns, each through a one-element array so that freeAndNil
	 * can also set the field to null, then runs the base cleanup.
	 */
	public void Destroy() {
		Object FreeObjectTmpVar0[] = {
				FRemoteSigningParams
		};
		SBUtils.freeAndNil(FreeObjectTmpVar0);
		FRemoteSigningParams = (TElRemoteSigningParams)FreeObjectTmpVar0[0];
		Object FreeObjectTmpVar1[] = {
				FCertSearchCriteria
		};
		SBUtils.freeAndNil(FreeObjectTmpVar1);
		FCertSearchCriteria = (TElDCSignCertificateSearchCriteria)FreeObjectTmpVar1[0];
		super.Destroy();
	}

	/**
	 * Never returns null. Success yields the response built here; a caught failure yields a
	 * TElDCErrorMessage for the same request. Only a failure the default exception handler asks to
	 * propagate leaves the method, rethrown unchanged.
	 */
	protected TElDCBaseMessage process(TElDCOperationRequestMessage Message) {
		TElDCBaseMessage result = null;
		TElDCOperationResponseMessage res = null;
		TSBBoolean proceed = new TSBBoolean();
		try
		{
			// Request fields are logged only while a dumper is set, its level is not the lowest
			// ordinal, and a message was given. Source bytes go out at trace detail, the rest at
			// debug detail.
			if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Message != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
						"SBDCServer", "TElDCSignOperationHandler", "Process", (new StringBuilder("Msg Operation: ")).
						append(SBStrUtils.intToStr(Message.getOperation().fpcOrdinal())).toString());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
						"SBDCServer", "TElDCSignOperationHandler", "Process", (new StringBuilder("Msg OperationID: ")).
						append(Message.getOperationID()).toString());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", 
						"TElDCSignOperationHandler", "Process", "Msg Source:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCServer", 
						"TElDCSignOperationHandler", "Process", Message.getSource(), 0, Message.getSource() != null ? Message.
						getSource().length : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", 
						"TElDCSignOperationHandler", "Process", "Msg HashAlgorithm:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", 
						"TElDCSignOperationHandler", "Process", Message.getHashAlgorithm(), 0, Message.getHashAlgorithm() != null ? Message.getHashAlgorithm().length : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", 
						"TElDCSignOperationHandler", "Process", (new StringBuilder("Msg TransactionID: ")).append(Message.getTransactionID()).toString());
			}
			// Reset before any work so that a value left by an earlier request cannot be read as
			// this request's outcome.
			FNoSigningCertificate = false;
			try
			{
				res = new TElDCOperationResponseMessage(Message);
				res.setOperation(Message.getOperation());
				// proceed starts as true, so the request continues unless the before-sign handler
				// sets it to false.
				TSBBoolean.assign(true).fpcDeepCopy(proceed);
				if(FOnBeforeSignRequest.method.code != null)
				{
					// The handler sees the request inputs as well as the response's key RDN and
					// parameter RDN, so it can fill them in before signing.
					FOnBeforeSignRequest.invoke(this, Message.getSource(), Message.getHashAlgorithm(), Message.getRequestedCertificates(), Message.getSigningCertInfo(), Message.getPars(), res.getKeysRDN(), res.getPars(), proceed);
				}
				// A veto turns into an EElDCServerError, which the catch below converts into an
				// error message like any other failure.
				if(TSBBoolean.not(proceed))
				{
					throw new EElDCServerError("Operation interrupted by user");
				}
				// Whatever sign returns becomes the operation result; with no sign handler set
				// this is an empty array, not a failure.
				res.setOperationResult(sign(Message.getSource(), Message.getHashAlgorithm(), Message.getRequestedCertificates(), Message.getSigningCertInfo(), Message.getPars(), res.getKeysRDN(), res.getPars()));
				if(FOnSignRequestComplete.method.code != null)
				{
					FOnSignRequestComplete.invoke(this, Message.getSource(), Message.getHashAlgorithm(), Message.getRequestedCertificates(), Message.getSigningCertInfo(), Message.getPars(), res.getKeysRDN(), res.getPars(), res.getOperationResult());
				}
				result = res;
			}
			catch(Exception E)
			{
				{
					// When the shared default handler returns true, the exception leaves process
					// here and no error message is built.
					if(SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					{
						throw E;
					}
					if((E instanceof EElDCServerError) && ((EElDCServerError)E).getErrorCode() == 0x20006)
					{
						FNoSigningCertificate = true;
					}
					else
					{
						FNoSigningCertificate = false;
					}
				}
				// The partly built response is freed and dropped, because an error message is
				// returned in its place.
				Object FreeObjectTmpVar2[] = {
						res
				};
				SBUtils.freeAndNil(FreeObjectTmpVar2);
				res = (TElDCOperationResponseMessage)FreeObjectTmpVar2[0];
				TElDCErrorMessage err = null;
				{
					result = err = new TElDCErrorMessage(Message);
					err.setErrorMessage(E.getMessage());
					// The error code comes from the exception when it is an EObnoRixError; any
					// other exception is reported with code -1.
					if((E instanceof EObnoRixError))
					{
						err.setCode(((EObnoRixError)E).getErrorCode());
					}
					else
					{
						err.setCode(-1);
					}
				}
			}
			// result is already set on every path that reaches this point, either to the response
			// or to the error message.
			if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
						"SBDCServer", "TElDCSignOperationHandler", "Process", (new StringBuilder("Result ID: ")).
						append(result.getID()).toString());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
						"SBDCServer", "TElDCSignOperationHandler", "Process", (new StringBuilder("Result Name: ")).
						append(result.getName()).toString());
			}
			return result;
		}
		catch(Throwable _ex)
		{
			// Routes any throwable, checked or not, through rethrow so it leaves process
			// unwrapped.
			throw rethrow(_ex);
		}
	}

	/**
	 * Accepts only the operation whose ordinal is 1, then checks the ID against
	 * FAcceptedOperationIDs. For example, with accepted IDs {"a"}, ID "a" gives true, "b" gives
	 * false and an empty ID gives false. With no accepted IDs, an empty ID gives true and any
	 * non-empty ID gives false.
	 */
	protected boolean isOperationSupported(TSBDCOperation Operation, String OperationID) {
		boolean result = false;
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "IsOperationSupported", (new StringBuilder("Operation: ")).
					append(SBStrUtils.intToStr(Operation.fpcOrdinal())).toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "IsOperationSupported", (new StringBuilder("OperationID: ")).
					append(OperationID).toString());
		}
		result = Operation.fpcOrdinal() == 1;
		if(result)
		{
			// A null ID counts as length 0 and takes the empty-ID branch.
			if((OperationID == null ? 0 : OperationID.length()) > 0)
			{
				result = FAcceptedOperationIDs.indexOf(OperationID) >= 0;
			}
			else
			{
				result = FAcceptedOperationIDs.getCount() == 0 || FAcceptedOperationIDs.indexOf(OperationID) >= 0;
			}
		}
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "IsOperationSupported", (new StringBuilder("Result: ")).
					append(SBUtils.sbBoolToStr(result)).toString());
		}
		return result;
	}

	/**
	 * Returns an empty array when no sign handler is set; otherwise it returns exactly what the
	 * handler returns, which may be null. While dumping is on, the log lines call getCount on
	 * SigningCertInfo, InputPars and Keys, so these must then be non-null.
	 */
	protected byte[] sign(byte Data[], byte HashAlg[], TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElRelativeDistinguishedName InputPars, TElRelativeDistinguishedName Keys, TElRelativeDistinguishedName Pars) {
		byte result[] = (new byte[0]);
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", Data, 0, Data != null ? Data.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", "HashAlg:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", HashAlg, 0, HashAlg != null ? HashAlg.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", (new StringBuilder("RequestedCertificates: "))
					.append(SBStrUtils.intToStr(RequestedCertificates.fpcOrdinal())).toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", (new StringBuilder("SigningCertInfo Count: "))
					.append(SBStrUtils.intToStr(SigningCertInfo.getCount())).toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", (new StringBuilder("InputPars Count: "))
					.append(SBStrUtils.intToStr(InputPars.getCount())).toString());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", (new StringBuilder("Keys Count: "))
					.append(SBStrUtils.intToStr(Keys.getCount())).toString());
		}
		if(FOnSignRequest.method.code != null)
		{
			result = FOnSignRequest.invoke(this, Data, HashAlg, RequestedCertificates, SigningCertInfo, InputPars, Keys, Pars);
		}
		if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", 
					"SBDCServer", "TElDCSignOperationHandler", "Sign", result, 0, result != null ? result.length : 0);
		}
		return result;
	}

	/**
	 * Writes the chosen certificate to cert[0] (left null if none is found) and refills
	 * OtherCertStorage, which is cleared first. Extra certificates are added, and the
	 * certificates-found handler is called, only when a certificate was found and the requested
	 * option ordinal is 2 or higher.
	 */
	protected final void prepareCertificates(TSBDCRequestedCertificatesOption RequestedCertificates, TElRelativeDistinguishedName SigningCertInfo, TElCustomCertStorage LocalComputerStorage, TElX509Certificate cert[], TElCustomCertStorage OtherCertStorage) {
		cert[0] = null;
		OtherCertStorage.clear();
		int i = -1;
		int certIndex = -1;
		if(FRemoteSigningMode)
		{
			if(LocalComputerStorage != null)
			{
				// A non-negative configured index within the storage wins. For example, index 2
				// with 3 certificates picks certificate 2, while index 3 with 3 certificates falls
				// back to the subject scan below.
				if(FRemoteSigningParams.getCertificateIndex() >= 0 && LocalComputerStorage.getCount() > FRemoteSigningParams.getCertificateIndex())
				{
					cert[0] = LocalComputerStorage.getCertificate(FRemoteSigningParams.getCertificateIndex());
					certIndex = FRemoteSigningParams.getCertificateIndex();
				}
				else
				{
					for(i = 0; i <= LocalComputerStorage.getCount() - 1; i++)
					{
						// An empty SigningCertInfo matches every certificate, so the first one in
						// the storage is taken.
						if(SigningCertInfo.getCount() == 0 || LocalComputerStorage.getCertificate(i).getSubjectRDN().contains(SigningCertInfo, true))
						{
							cert[0] = LocalComputerStorage.getCertificate(i);
							certIndex = i;
							break;
						}
					}
				}
			}
		}
		else
		{
			if(FRequireDefinedSignCert && FCertSearchCriteria.empty() && SigningCertInfo.getCount() == 0)
			{
				return;
			}
			else
			{
				for(i = 0; i <= LocalComputerStorage.getCount() - 1; i++)
				{
					TElX509Certificate cert1 = LocalComputerStorage.getCertificate(i);
					// Outside remote mode, only certificates that have a private key can be
					// chosen.
					if(!cert1.getPrivateKeyExists())
					{
						continue;
					}
					// With no search criteria, the first certificate with a private key whose
					// subject contains SigningCertInfo wins, or simply the first such certificate
					// if SigningCertInfo is empty.
					if(FCertSearchCriteria.empty() && (SigningCertInfo.getCount() == 0 || cert1.getSubjectRDN().contains(SigningCertInfo, true)))
					{
						cert[0] = cert1;
						certIndex = i;
						break;
					}
					TName subjName = new TName();
					cert1.getSubjectName().fpcDeepCopy(subjName);
					// With criteria set, SigningCertInfo is not used. The tests run in order:
					// common name, then fingerprint, then key ID, then key usage. Each later test
					// runs only when the earlier ones failed and its own criterion is not empty.
					boolean result = !SBStrUtils.stringIsEmpty(subjName.CommonName);
					result = result && SBStrUtils.stringEquals(cert1.getSubjectName().CommonName, FCertSearchCriteria.getCommonName());
					if(!result && !SBStrUtils.stringIsEmpty(FCertSearchCriteria.getFingerprint()))
					{
						// The fingerprint criterion is compared with the MD5, SHA-1 and SHA-256
						// digest strings of the certificate; any one of them matching is enough.
						String md5 = SBBufferUtils.digestToStr128(cert1.getHashMD5(), true);
						String sha1 = SBBufferUtils.digestToStr160(cert1.getHashSHA1(), true);
						String sha256 = SBBufferUtils.digestToStr256(cert1.getHashSHA256(), true);
						result = SBStrUtils.stringEquals(md5, FCertSearchCriteria.getFingerprint(), true);
						result = result || SBStrUtils.stringEquals(sha1, FCertSearchCriteria.getFingerprint(), true);
						result = result || SBStrUtils.stringEquals(sha256, FCertSearchCriteria.getFingerprint(), true);
					}
					if(!result && !SBStrUtils.stringIsEmpty(FCertSearchCriteria.getKeyID()))
					{
						// The subject key identifier extension value is turned into a string and
						// compared with the key ID criterion.
						String ski = SBBufferUtils.binaryToString(cert1.getExtensions().getSubjectKeyIdentifier().getValue());
						result = SBStrUtils.stringEquals(ski, FCertSearchCriteria.getKeyID(), true);
					}
					if(!result && !SBStrUtils.stringIsEmpty(FCertSearchCriteria.getKeyUsage()))
					{
						result = SBDCServer.checkKeyUsage(cert1, FCertSearchCriteria.getKeyUsage());
					}
					if(result)
					{
						cert[0] = cert1;
						certIndex = i;
						break;
					}
				}
			}
		}
		if(cert[0] != null && RequestedCertificates.fpcOrdinal() >= 2)
		{
			// Option 2 follows issuers upward, adding each one found in the same storage. It stops
			// when no issuer is found or the added certificate is self-signed. For example, leaf
			// to intermediate to self-signed root adds the intermediate and the root.
			if(RequestedCertificates.fpcOrdinal() == 2)
			{
				TElX509Certificate curcert = cert[0];
				do
				{
					i = LocalComputerStorage.getIssuerCertificate(curcert);
					if(i < 0)
					{
						break;
					}
					else
					{
						curcert = LocalComputerStorage.getCertificate(i);
						OtherCertStorage.add(curcert, false);
					}
				} while(!curcert.getSelfSigned());
			}
			else
			if(RequestedCertificates.fpcOrdinal() == 3)
			{
				// Option 3 adds every other certificate in the storage, skipping only the chosen
				// one by its index.
				for(i = 0; i <= LocalComputerStorage.getCount() - 1; i++)
				{
					if(certIndex != i)
					{
						OtherCertStorage.add(LocalComputerStorage.getCertificate(i), false);
					}
				}

			}
			// The handler gets the chosen certificate and the filled storage, and it may inspect
			// or change them before the caller uses them.
			if(FOnCertificatesFound.method.code != null)
			{
				FOnCertificatesFound.invoke(this, cert[0], OtherCertStorage);
			}
		}
	}

	/**
	 * Saves the certificate twice: the first call fills dataSize, the array is resized to that
	 * size, then the second call writes the bytes. The array is trimmed to the size the second
	 * call reports before it is added to RDN under OID.
	 */
	protected final void addCertToRDN(TElX509Certificate Cert, TElRelativeDistinguishedName RDN, byte OID[]) {
		byte data[] = (new byte[0]);
		int dataSize[] = {0};
		// first call only queries the required buffer size
		byte dataRef[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(dataRef, 0);
		dataRef[0] = data;
		Cert.saveToBuffer(dataRef, dataSize);
		data = (byte[])system.fpc_setlength_dynarr_generic(dataRef[0], new byte[dataSize[0]], false, true);
		byte dataRef1[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(dataRef1, 0);
		dataRef1[0] = data;
		Cert.saveToBuffer(dataRef1, dataSize);
		data = (byte[])system.fpc_setlength_dynarr_generic(dataRef1[0], new byte[dataSize[0]], false, true);
		RDN.add(OID, data, (byte)4);
		// The local array is passed through releaseArray once RDN.add has been given the data.
		byte dataRef2[][] = new byte[1][];
		system.fpc_initialize_array_dynarr(dataRef2, 0);
		dataRef2[0] = data;
		SBUtils.releaseArray(dataRef2);
	}

	/**
	 * Called once from the static initializer; its body is empty, so loading the class has no
	 * further effect.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
	}

	public TElDCSignCertificateSearchCriteria getCertSearchCriteria() {
		return FCertSearchCriteria;
	}

	public boolean getNoSigningCertificate() {
		return FNoSigningCertificate;
	}

	public TSBDCBeforeSignRequestEvent getOnBeforeSignRequest() {
		// Returns a new event object filled from the field through fpcDeepCopy, not the field
		// itself.
		TSBDCBeforeSignRequestEvent temp = new TSBDCBeforeSignRequestEvent();
		FOnBeforeSignRequest.fpcDeepCopy(temp);
		return temp;
	}

	public TSBDCCertificatesFoundEvent getOnCertificatesFound() {
		TSBDCCertificatesFoundEvent temp = new TSBDCCertificatesFoundEvent();
		FOnCertificatesFound.fpcDeepCopy(temp);
		return temp;
	}

	public TSBDCRemoteSignEvent getOnRemoteSign() {
		TSBDCRemoteSignEvent temp = new TSBDCRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(temp);
		return temp;
	}

	public TSBDCSignRequestEvent getOnSignRequest() {
		TSBDCSignRequestEvent temp = new TSBDCSignRequestEvent();
		FOnSignRequest.fpcDeepCopy(temp);
		return temp;
	}

	public TSBDCSignRequestCompleteEvent getOnSignRequestComplete() {
		TSBDCSignRequestCompleteEvent temp = new TSBDCSignRequestCompleteEvent();
		FOnSignRequestComplete.fpcDeepCopy(temp);
		return temp;
	}

	public boolean getRemoteSigningMode() {
		return FRemoteSigningMode;
	}

	public TElRemoteSigningParams getRemoteSigningParams() {
		return FRemoteSigningParams;
	}

	public boolean getRequireDefinedSignCert() {
		return FRequireDefinedSignCert;
	}

	/**
	 * Replaces the reference without freeing the old criteria object. The object passed in becomes
	 * the one Destroy frees.
	 */
	public void setCertSearchCriteria(TElDCSignCertificateSearchCriteria Value) {
		FCertSearchCriteria = Value;
	}

	public void setOnBeforeSignRequest(TSBDCBeforeSignRequestEvent Value) {
		// Fills the existing field through fpcDeepCopy instead of storing Value itself.
		Value.fpcDeepCopy(FOnBeforeSignRequest);
	}

	public void setOnCertificatesFound(TSBDCCertificatesFoundEvent Value) {
		Value.fpcDeepCopy(FOnCertificatesFound);
	}

	public void setOnRemoteSign(TSBDCRemoteSignEvent Value) {
		Value.fpcDeepCopy(FOnRemoteSign);
	}

	public void setOnSignRequest(TSBDCSignRequestEvent Value) {
		Value.fpcDeepCopy(FOnSignRequest);
	}

	public void setOnSignRequestComplete(TSBDCSignRequestCompleteEvent Value) {
		Value.fpcDeepCopy(FOnSignRequestComplete);
	}

	public void setRemoteSigningMode(boolean Value) {
		FRemoteSigningMode = Value;
	}

	public void setRequireDefinedSignCert(boolean Value) {
		FRequireDefinedSignCert = Value;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to the type parameter lets a checked exception be thrown without a
		// throws clause. The RuntimeException return type lets callers write throw rethrow(...),
		// although the method never returns normally.
		throw (T) thrown;
	}
}
