/*
 * Holds a time-stamp response as seen by the client. parseCMS takes the encoded response and may
 * first verify its signature through the owned TElMessageVerifier; it then decodes the signed
 * token info into this object and into fields inherited from TElTSPInfo. Verification runs in two
 * passes: the first learns the content size and the second fills a buffer of that size. The signer
 * accessors and getCertificates all read the verifier's state, so they reflect the last
 * verification done by parseCMS. assign and reset copy or clear the parsed values but leave the
 * verifier and owner alone, and Destroy frees the verifier and buffers.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElClientTSPInfo extends TElTSPInfo
{
	/**
	 * DER encoding of the message imprint sequence, re-serialized from the parsed token in
	 * parseCMS; empty until a response is parsed.
	 */
	protected byte[] FMessageImprint = SBUtils.emptyArray();

	/**
	 * Content bytes of the nonce integer found in the response; left empty when the token carries
	 * none.
	 */
	protected byte[] FResponseNonce = SBUtils.emptyArray();

	/**
	 * Copy of the whole input last passed to parseCMS, stored before any check, so it is kept even
	 * when parsing fails.
	 */
	protected byte[] FCMS = SBUtils.emptyArray();

	/**
	 * Owned by this object and freed in Destroy; its last verify call also supplies the signer
	 * identifiers and certificates read by the accessors below.
	 */
	protected TObject/*TElMessageVerifier*/ FVerifier = new TElMessageVerifier(null);

	/**
	 * When true, parseCMS goes on parsing after any nonzero verification result.
	 */
	protected boolean FIgnoreBadSignature = false;

	protected int FLastValidationResult = 0;

	/**
	 * Read only in parseCMS, where it is cast to TElCustomTSPClient to ask whether certificates
	 * were requested; it may be null.
	 */
	protected TObject FOwner; // TElCustomTSPClient

	/**
	 * Initial value, also restored by reset and at the start of processMessageImprint; it is
	 * replaced only by the algorithm looked up from the imprint OID.
	 */
	protected int FHashAlgorithm = 32767;

	/**
	 * Content of the imprint's octet string, cloned so it does not alias the parse tree that
	 * parseCMS frees.
	 */
	protected byte[] FHashedData = SBUtils.emptyArray();

	@Override
	public void Destroy()
	{
		// freeAndNil and releaseArrays take one-element arrays as by-reference slots, so each
		// result is copied back into its field.
		Object[] verifierRef = {FVerifier};
		SBUtils.freeAndNil(verifierRef);
		FVerifier = (TObject) verifierRef[0];
		byte[][] messageImprintRef = {FMessageImprint};
		byte[][] responseNonceRef = {FResponseNonce};
		byte[][] cmsRef = {FCMS};
		byte[][] hashedDataRef = {FHashedData};
		SBUtils.releaseArrays(messageImprintRef, responseNonceRef, cmsRef, hashedDataRef);
		FMessageImprint = messageImprintRef[0];
		FResponseNonce = responseNonceRef[0];
		FCMS = cmsRef[0];
		FHashedData = hashedDataRef[0];
		FOwner = null;
		FVerifier = null;
		super.Destroy();
	}

	/**
	 * Looks up the certificate used for signing the response among the
	 * certificates included in the response.
	 * 
	 * Returns null when the response contains no certificates, no signer
	 * identifier, or no certificate matching the signer identifier.
	 */
	public final TElX509Certificate getSignerCertificate()
	{
		TElX509Certificate result = null;
		TElPKCS7Issuer ID;
		TElCertificateLookup lookup;
		int i;
		result = null;
		if (((TElMessageVerifier) FVerifier).getCertificates().getCount() == 0 || ((TElMessageVerifier) FVerifier).getCertIDCount() == 0)
			return result;
		// Only the first signer identifier is used, even when the response lists several.
		ID = ((TElMessageVerifier) FVerifier).getCertID(0);
		lookup = new TElCertificateLookup();
		try
		{
			lookup.setCriteria(0);
			lookup.setOptions((short) 0x0);
			// An issuer-type ordinal of 1 selects matching by subject key identifier; any other
			// ordinal matches by issuer name plus serial number, with the corresponding criteria
			// and options set.
			if (ID.getIssuerType().fpcOrdinal() != 1)
			{
				lookup.getIssuerRDN().assign(ID.getIssuer());
				lookup.setSerialNumber(ID.getSerialNumber());
				lookup.setCriteria(1025);
				lookup.setOptions((short) (((short) 0x1) | ((short) 0x2)));
			}
			else
			{
				lookup.setSubjectKeyIdentifier(ID.getSubjectKeyIdentifier());
				lookup.setCriteria(128);
			}
			i = ((TElMessageVerifier) FVerifier).getCertificates().findFirst(lookup);
			if (i != -1)
				result = ((TElMessageVerifier) FVerifier).getCertificates().getCertificate(i);
		}
		finally
		{
			// The lookup is freed whether or not findFirst throws.
			Object[] lookupRef = {lookup};
			SBUtils.freeAndNil(lookupRef);
		}
		return result;
	}

	/**
	 * Builds the same lookup as the overload above but searches OtherStorage. The early return
	 * still tests the response's own certificate storage, so null comes back when the response
	 * carried no certificates, even if OtherStorage holds the signer.
	 */
	public final TElX509Certificate getSignerCertificate(TElCustomCertStorage OtherStorage)
	{
		TElX509Certificate result = null;
		TElPKCS7Issuer ID;
		TElCertificateLookup lookup;
		int i;
		result = null;
		if (((TElMessageVerifier) FVerifier).getCertificates().getCount() == 0 || ((TElMessageVerifier) FVerifier).getCertIDCount() == 0)
			return result;
		ID = ((TElMessageVerifier) FVerifier).getCertID(0);
		lookup = new TElCertificateLookup();
		try
		{
			lookup.setCriteria(0);
			lookup.setOptions((short) 0x0);
			if (ID.getIssuerType().fpcOrdinal() != 1)
			{
				lookup.getIssuerRDN().assign(ID.getIssuer());
				lookup.setSerialNumber(ID.getSerialNumber());
				lookup.setCriteria(1025);
				lookup.setOptions((short) (((short) 0x1) | ((short) 0x2)));
			}
			else
			{
				lookup.setSubjectKeyIdentifier(ID.getSubjectKeyIdentifier());
				lookup.setCriteria(128);
			}
			i = OtherStorage.findFirst(lookup);
			if (i != -1)
				result = OtherStorage.getCertificate(i);
		}
		finally
		{
			Object[] lookupRef = {lookup};
			SBUtils.freeAndNil(lookupRef);
		}
		return result;
	}

	/**
	 * Returns the first signer identifier's subject key identifier, or an empty array when the
	 * verifier holds no signer identifiers.
	 */
	public final byte[] getSignerSubjectKeyIdentifier()
	{
		byte[] result = SBUtils.emptyArray();
		result = SBUtils.emptyArray();
		if (((TElMessageVerifier) FVerifier).getCertIDCount() > 0)
			result = ((TElMessageVerifier) FVerifier).getCertID(0).getSubjectKeyIdentifier();
		return result;
	}

	public final byte[] getSignerSerialNumber()
	{
		byte[] result = SBUtils.emptyArray();
		result = SBUtils.emptyArray();
		if (((TElMessageVerifier) FVerifier).getCertIDCount() > 0)
			result = ((TElMessageVerifier) FVerifier).getCertID(0).getSerialNumber();
		return result;
	}

	/**
	 * Issuer name as a DN string, or an empty string when there is no signer identifier.
	 */
	public final String getSignerIssuerRDN()
	{
		String result = "";
		result = "";
		if (((TElMessageVerifier) FVerifier).getCertIDCount() > 0)
			result = ((TElMessageVerifier) FVerifier).getCertID(0).getIssuer().saveToDNString();
		return result;
	}

	/**
	 * Returns the verifier's first signer identifier object itself, or null.
	 */
	public final TElPKCS7Issuer getSignerID()
	{
		TElPKCS7Issuer result = null;
		result = null;
		if (((TElMessageVerifier) FVerifier).getCertIDCount() > 0)
			result = ((TElMessageVerifier) FVerifier).getCertID(0);
		return result;
	}

	/**
	 * Exposes the verifier's own storage, filled by the last verification, rather than a copy.
	 */
	public final TElCustomCertStorage getCertificates()
	{
		TElCustomCertStorage result = null;
		result = ((TElMessageVerifier) FVerifier).getCertificates();
		return result;
	}

	/**
	 * Expects a sequence whose first field is an AlgorithmIdentifier sequence of one or two fields
	 * starting with an OID, and whose second field is an octet string holding the hash.
	 */
	protected final void processMessageImprint(TElASN1ConstrainedTag Tag)
	{
		TElASN1ConstrainedTag AlgorithmIdentifier;
		// Clearing first means any early return leaves the initial algorithm value and an empty
		// hash, not the values from an earlier response.
		FHashAlgorithm = 32767;
		FHashedData = SBUtils.emptyArray();
		if ((Tag.getCount() < 2) || (!Tag.getField(0).checkType((byte) 0x30, true)))
			return;
		AlgorithmIdentifier = (TElASN1ConstrainedTag) Tag.getField(0);
		if (((AlgorithmIdentifier.getCount() != 1) && (AlgorithmIdentifier.getCount() != 2)) || (!AlgorithmIdentifier.getField(0).checkType((byte) 0x06, false)))
			return;
		FHashAlgorithm = SBConstants.getAlgorithmByOID(((TElASN1SimpleTag) (AlgorithmIdentifier.getField(0))).getContent(), false);
		// If the second field is not an octet string, the algorithm is still set but the hash
		// stays empty.
		if (Tag.getField(1).checkType((byte) 0x04, false))
			FHashedData = SBBufferUtils.cloneArray(((TElASN1SimpleTag) (Tag.getField(1))).getContent());
	}

	/**
	 * Parses and validates the TSP Response.
	 * 
	 * Returns 0 on success, the verifier's result code if signature
	 * validation fails, or -1 if the response is in incorrect format.
	 */
	public final int parseCMS(byte[] Input)
	{
		// Passes false, so the signature is always verified.
		return parseCMS(Input, false);
	}

	public final int parseCMS(byte[] Input, boolean ClientTrustsTSA)
	{
		int result = 0;
		TElASN1ConstrainedTag tst;
		TElASN1ConstrainedTag info;
		TSBInteger vallen = new TSBInteger();
		byte[] val = new byte[0];
		int vr;

		try
		{
			FCMS = SBBufferUtils.cloneArray(Input);
			// Stays as the recorded result when ClientTrustsTSA is true, since no verify call then
			// replaces it.
			FLastValidationResult = 0x14001;
			// When the caller trusts the TSA, Input itself is parsed as the token info and no
			// signature check runs.
			if (!ClientTrustsTSA)
			{
				// the first pass only reports the size of the signed content
				TSBInteger.assign(0).fpcDeepCopy(vallen);
				val = new byte[0];
				vr = ((TElMessageVerifier) FVerifier).verify(Input, val, vallen);
				// Any first-pass result other than 0x2004 ends parsing and is returned as the
				// result.
				if (vr != 0x2004)
				{
					FLastValidationResult = vr;
					return vr;
				}
				// Sizes the buffer to the length reported by the first pass; the second pass then
				// writes the signed content into it.
				val = (byte[]) system.fpc_setlength_dynarr_generic(val, new byte[TSBInteger.assign(vallen)], false, true);
				vr = ((TElMessageVerifier) FVerifier).verify(Input, val, vallen);
				FLastValidationResult = vr;
				// Without FIgnoreBadSignature, a nonzero result other than 0x2002 is returned at
				// once, and 0x2002 also stops parsing when the owner asked for certificates.
				if (!(FIgnoreBadSignature || vr == 0))
				{
					// a missing certificate is tolerated unless certificates were requested
					if (((FOwner != null) && (((TElCustomTSPClient) FOwner).getIncludeCertificates())) || (vr != 0x2002))
						return vr;
				}
				// Trims the buffer to the length the second pass stored in vallen.
				val = (byte[]) system.fpc_setlength_dynarr_generic(val, new byte[TSBInteger.assign(vallen)], false, true);
			}
			else
			{
				val = SBBufferUtils.cloneArray(Input);
			}

			result = 2;
			try
			{
				tst = TElASN1ConstrainedTag.createInstance();
				try
				{
					boolean loaded;
					try
					{
						loaded = tst.loadFromBuffer(val);
					}
					catch (Exception E)
					{
						// The handler decides whether the exception propagates; otherwise a load
						// failure counts as a format error, -1.
						if (SBBaseClasses.defaultExceptionHandler(E, ""))
							throw E;
						return -1;
					}
					if (!loaded)
						return -1;
					if ((tst.getCount() == 0) || (!tst.getField(0).checkType((byte) 0x30, true)))
						return -1;
					info = (TElASN1ConstrainedTag) (tst.getField(0));
					// At least five fields are required: a version integer, a policy OID, an
					// imprint sequence, a serial integer and a time. The version must also equal
					// 1.
					if ((info.getCount() < 5) || (!info.getField(0).checkType((byte) 0x02, false)))
						return -1;
					if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (info.getField(0))) != 1)
						return -1;
					if (!info.getField(1).checkType((byte) 0x06, false))
						return -1;
					if (!info.getField(2).checkType((byte) 0x30, true))
						return -1;
					// Three resizes follow a size-then-fill pattern. The zero-length buffer makes
					// saveToBuffer report the size, the second call writes the encoding, and the
					// last resize trims the buffer to the written length.
					TSBInteger.assign(0).fpcDeepCopy(vallen);
					FMessageImprint = (byte[]) system.fpc_setlength_dynarr_generic(FMessageImprint, new byte[TSBInteger.assign(vallen)], false, true);
					((TElASN1ConstrainedTag) (info.getField(2))).saveToBuffer(FMessageImprint, vallen);
					FMessageImprint = (byte[]) system.fpc_setlength_dynarr_generic(FMessageImprint, new byte[TSBInteger.assign(vallen)], false, true);
					((TElASN1ConstrainedTag) (info.getField(2))).saveToBuffer(FMessageImprint, vallen);
					FMessageImprint = (byte[]) system.fpc_setlength_dynarr_generic(FMessageImprint, new byte[TSBInteger.assign(vallen)], false, true);
					processMessageImprint((TElASN1ConstrainedTag) (info.getField(2)));
					if (!info.getField(3).checkType((byte) 0x02, false))
						return -1;
					// Serial number and time are written to fields inherited from TElTSPInfo.
					FSerialNumber = ((TElASN1SimpleTag) (info.getField(3))).getContent();
					if (!info.getField(4).checkType((byte) 0x18, false))
						return -1;
					FTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) (info.getField(4))).getContent()));
					// Optional fields are cleared so values from a previously parsed response do
					// not survive.
					FResponseNonce = SBUtils.emptyArray();
					FAccuracySet = false;
					FAccuracySec = 0;
					FAccuracyMilli = 0;
					FAccuracyMicro = 0;
					int idx;
					idx = 5;
					// Accuracy sits at index 5 when present, in which case later optional fields
					// start at 6; otherwise they start at 5.
					if ((info.getCount() > 5) && (info.getField(5).checkType((byte) 0x30, true)))
					{
						int jdx;
						jdx = 0;
						int i;
						i = 0;
						TElASN1ConstrainedTag accuracy;
						accuracy = (TElASN1ConstrainedTag) (info.getField(5));
						FAccuracySet = true;
						// Seconds is a plain integer, while milliseconds and microseconds use
						// context tags 0x80 and 0x81. Fields are consumed in order through i, so
						// any of them may be absent. For example, an accuracy holding only a 0x80
						// field leaves i at 0, so milliseconds are read from field 0 and seconds
						// stay 0.
						if ((accuracy.getCount() > jdx) && (accuracy.getField(jdx).checkType((byte) 0x02, false)))
						{
							FAccuracySec = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (accuracy.getField(jdx)));
							i++;
						}
						if ((accuracy.getCount() > i) && (accuracy.getField(i).checkType((byte) 0x80, false)))
						{
							FAccuracyMilli = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (accuracy.getField(i)));
							i++;
						}
						if ((accuracy.getCount() > i) && (accuracy.getField(i).checkType((byte) 0x81, false)))
						{
							FAccuracyMicro = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (accuracy.getField(i)));
						}
						idx = 6;
					}

					// A boolean at this position is skipped without being stored.
					if ((info.getCount() > idx) && (info.getField(idx).checkType((byte) 0x01, false)))
						idx++;

					if ((info.getCount() > idx) && (info.getField(idx).checkType((byte) 0x02, false)))
					{
						FResponseNonce = ((TElASN1SimpleTag) (info.getField(idx))).getContent();
						idx++;
					}

					// The context [0] wrapper holds the TSA name in its first field; any earlier
					// name is freed before it is replaced.
					if ((info.getCount() > idx) && (info.getField(idx).checkType((byte) 0xa0, true)))
					{
						TElASN1ConstrainedTag ctag;
						ctag = (TElASN1ConstrainedTag) (info.getField(idx));
						if (FTSAName != null)
						{
							Object[] tsaNameRef = {FTSAName};
							SBUtils.freeAndNil(tsaNameRef);
							FTSAName = (TElGeneralName) tsaNameRef[0];
						}
						FTSAName = new TElGeneralName();
						FTSAName.loadFromTag(ctag.getField(0));
						FTSANameSet = true;
					}

					// Reached only when every required field matched, since each failed check
					// returns -1 before this point.
					result = 0;
				}
				finally
				{
					Object[] tstRef = {tst};
					SBUtils.freeAndNil(tstRef);
				}
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, ""))
					throw E;
				return -1;
			}
			return result;
		}
		finally
		{
			// val is released on every exit, including early returns and rethrown exceptions.
			byte[][] valRef = {val};
			SBUtils.releaseArray(valRef);
		}
	}


	/**
	 * Rejects any source that is not a TElClientTSPInfo. The verifier and owner are not copied, so
	 * signer lookups on the copy do not see the source's response.
	 */
	@Override
	public void assign(TElTSPInfo src) {
		try {
			if(!(src instanceof TElClientTSPInfo))
				throw new EConvertError("Invalid object type");
			super.assign(src);
			TElClientTSPInfo srcClientTSPInfo = (TElClientTSPInfo)src;

			FMessageImprint = SBBufferUtils.cloneArray(srcClientTSPInfo.FMessageImprint);
			FResponseNonce = SBBufferUtils.cloneArray(srcClientTSPInfo.FResponseNonce);
			FCMS = SBBufferUtils.cloneArray(srcClientTSPInfo.FCMS);
			FIgnoreBadSignature = srcClientTSPInfo.FIgnoreBadSignature;
			FLastValidationResult = srcClientTSPInfo.FLastValidationResult;
			FHashAlgorithm = srcClientTSPInfo.FHashAlgorithm;
			FHashedData = SBBufferUtils.cloneArray(srcClientTSPInfo.FHashedData);
		} catch (Throwable thrown) {
			// rethrow lets the checked exception escape without a throws clause.
			throw rethrow(thrown);
		}
	}

	/**
	 * Restores the fields' initial values but keeps the verifier and its contents.
	 */
	@Override
	public void reset()
	{
		super.reset();
		FMessageImprint = SBUtils.emptyArray();
		FResponseNonce = SBUtils.emptyArray();
		FCMS = SBUtils.emptyArray();
		FIgnoreBadSignature = false;
		FLastValidationResult = 0x0;
		FHashAlgorithm = 0x7FFF;
		FHashedData = SBUtils.emptyArray();
	}

	/**
	 * Dispatches through a procedure variable bound to cl, so the virtual class method resolved
	 * for cl creates the instance; this class's version always constructs a TElClientTSPInfo.
	 */
	public static TElClientTSPInfo create(Class<? extends TElTSPInfo> cl) {
		CreateProcVar procVar = new CreateProcVar();
		new CreateProcVar(cl, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(procVar);
		return procVar.invoke();
	}

	public static TElClientTSPInfo create__fpcvirtualclassmethod__(Class<? extends TElTSPInfo> cl) {
		return new TElClientTSPInfo();
	}

	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper() {}

	/**
	 * These getters return the stored arrays themselves, not copies.
	 */
	public byte[] getCMS() {
		return FCMS;
	}

	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}

	public byte[] getHashedData() {
		return FHashedData;
	}

	public boolean getIgnoreBadSignature() {
		return FIgnoreBadSignature;
	}

	public int getLastValidationResult() {
		return FLastValidationResult;
	}

	public byte[] getMessageImprint() {
		return FMessageImprint;
	}

	@Override
	public byte[] getNonce() {
		return super.getNonce();
	}

	public byte[] getResponseNonce() {
		return FResponseNonce;
	}

	public void setIgnoreBadSignature(boolean value) {
		FIgnoreBadSignature = value;
	}

	/**
	 * Casts to the generic T so the compiler treats the throwable as unchecked. It never returns,
	 * and its return type lets callers write throw rethrow(...).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Typed wrapper around a method reference whose invoke casts the object returned by the bound
	 * class method.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
			super();
		}

		public CreateProcVar(Object Self, String methodName, Class[] prototype) {
			super(Self, methodName, prototype);

		}

		public CreateProcVar(TMethod m) {
			super(m);
		}

		public final TElClientTSPInfo invoke() {
			return (TElClientTSPInfo) invokeObjectFunc(new Object[]{});
		}
	}

}
