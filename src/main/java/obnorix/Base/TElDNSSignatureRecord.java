package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Resource record containing a DNSSEC signature covering an asset.
 * 
 * This resource record contains a digital signature of a zone asset, such as
 * some RR set records.
 *
 */
public class TElDNSSignatureRecord extends TElDNSResourceRecord {
	protected byte FAlgorithm;
	protected short FCoveredCode;
	protected TSBDNSResourceType FCoveredType;
	protected Date FExpiration;
	protected Date FInception;
	protected short FKeyTag;
	protected byte FLabels;
	protected int FOriginalTTL;
	protected byte[] FSignature;
	protected String FSigner;

	/**
	 * Algorithm numbers that validate() accepts. It is filled once in the static block and shared
	 * by all instances.
	 */
	static FpcBitSet supportedAlgorithms;

	/**
	 * Returns the signature's algorithm.
	 * 
	 * This method returns the signature's algorithm.
	 * 
	 * @return Returns the signature's algorithm.
	 */
	public byte getAlgorithm() {
		return FAlgorithm;
	}

	/**
	 * Returns the code of the record type the signature covers.
	 * 
	 * This method returns the code of the record type the signature covers.
	 * 
	 * @return Returns the code of the record type the signature covers.
	 */
	public short getCoveredCode() {
		return FCoveredCode;
	}

	/**
	 * Returns the type of DNS record the signature covers.
	 * 
	 * This method returns the type of DNS record the signature covers.
	 * 
	 * @return Returns the type of DNS record the signature covers.
	 */
	public TSBDNSResourceType getCoveredType() {
		return FCoveredType;
	}

	/**
	 * Returns the date after which the signature is not valid anymore.
	 * 
	 * This method returns the date after which the signature is not valid
	 * anymore.
	 * 
	 * @return Returns the date after which the signature is not valid anymore.
	 */
	public Date getExpiration() {
		return FExpiration;
	}

	/**
	 * Returns the date when the signature creation timestamp.
	 * 
	 * This method returns the date when the signature creation timestamp.
	 * 
	 * @return Returns the date when the signature creation timestamp.
	 */
	public Date getInception() {
		return FInception;
	}

	/**
	 * Returns the key tag of the key that created the signature.
	 * 
	 * This method returns the key tag of the key that created the signature.
	 * 
	 * @return Returns the key tag of the key that created the signature.
	 */
	public short getKeyTag() {
		return FKeyTag;
	}

	/**
	 * Returns the number of labels in the original DNS entry being signed.
	 * 
	 * This method returns the number of labels in the original DNS entry being
	 * signed.
	 * 
	 * @return Returns the number of labels in the original DNS entry being
	 *         signed.
	 */
	public byte getLabels() {
		return FLabels;
	}

	/** Returns the record's original TTL. */
	public int getOriginalTTL() {
		return FOriginalTTL;
	}

	/**
	 * Digital signature of the covered records.
	 * 
	 * This property holds the digital signature of the entire signed set of
	 * records.
	 * 
	 * @return Returns the signature binary content.
	 */
	public byte[] getSignature() {
		return FSignature;
	}

	/**
	 * Returns name of the entity that signed the asset.
	 * 
	 * This method returns name of the entity that signed the asset.
	 * 
	 * @return Returns the name of the entity that signed the asset.
	 */
	public String getSigner() {
		return FSigner;
	}

	/**
	 * Sets the signature's algorithm.
	 * 
	 * This method sets the signature's algorithm.
	 * 
	 * @param newAlgorithm
	 *            New value of the signature's algorithm.
	 */
	public void setAlgorithm(byte newAlgorithm) {
		// Masking a byte with 0xFF changes nothing in Java. Callers read the field back with &
		// 0xFF to get the unsigned value 0..255.
		FAlgorithm = (byte) (newAlgorithm & 0xFF);
	}

	/**
	 * Sets the code of the record type the signature covers.
	 * 
	 * This method sets the code of the record type the signature covers and
	 * updates the covered type accordingly.
	 * 
	 * @param value
	 *            New code of the record type the signature covers.
	 */
	public final void setCoveredCode(short value) {
		value = (short) (value & 0xFFFF);
		// The covered type is looked up only when the code actually changes, so the code and the
		// type always describe the same record type.
		if (FCoveredCode != value) {
			FCoveredType = SBDNSSECUtils.resourceCodeToType(value);
			FCoveredCode = value;
		}
	}

	/**
	 * Sets the type of DNS record the signature covers.
	 * 
	 * This method sets the type of DNS record the signature covers and updates
	 * the covered code accordingly.
	 * 
	 * @param value
	 *            New type of DNS record the signature covers.
	 */
	public final void setCoveredType(TSBDNSResourceType value) {
		// Compares by ordinal. FCoveredType is never null after construction because the
		// constructor sets it, but a null value here throws.
		if (value.fpcOrdinal() != FCoveredType.fpcOrdinal()) {
			FCoveredCode = (short) (SBDNSSECUtils.resourceTypeToCode(value)
					& 0xFFFF);
			FCoveredType = value;
		}
	}

	/**
	 * Sets the date after which the signature is not valid anymore.
	 * 
	 * This method sets the date after which the signature is not valid
	 * anymore.
	 * 
	 * @param newExpiration
	 *            New value of the date after which the signature is not valid
	 *            anymore.
	 */
	public void setExpiration(Date newExpiration) {
		FExpiration = newExpiration;
	}

	/**
	 * Sets the date when the signature creation timestamp.
	 * 
	 * This method sets the date when the signature creation timestamp.
	 * 
	 * @param newInception
	 *            New value of the date when the signature creation timestamp.
	 */
	public void setInception(Date newInception) {
		FInception = newInception;
	}

	/**
	 * Sets the key tag of the key that created the signature.
	 * 
	 * This method sets the key tag of the key that created the signature.
	 * 
	 * @param newKeyTag
	 *            New value of the key tag of the key that created the
	 *            signature.
	 */
	public void setKeyTag(short newKeyTag) {
		FKeyTag = (short) (newKeyTag & 0xFFFF);
	}

	/**
	 * Sets the number of labels in the original DNS entry being signed.
	 * 
	 * This method sets the number of labels in the original DNS entry being
	 * signed.
	 * 
	 * @param newLabels
	 *            New value of the number of labels in the original DNS entry
	 *            being signed.
	 */
	public void setLabels(byte newLabels) {
		FLabels = (byte) (newLabels & 0xFF);
	}

	/** Sets the record's original TTL. */
	public void setOriginalTTL(int newOriginalTTL) {
		FOriginalTTL = newOriginalTTL;
	}

	/**
	 * Digital signature of the covered records.
	 * 
	 * This property holds the digital signature of the entire signed set of
	 * records.
	 * 
	 * @param newSignature
	 *            New value of the signature binary content.
	 */
	public final void setSignature(byte[] newSignature) {
		// Stores a copy, so later changes to the caller's array do not alter this record.
		FSignature = SBBufferUtils.cloneArray(newSignature);
	}

	/**
	 * Sets the name of the entity that signed the asset.
	 * 
	 * This method sets the name of the entity that signed the asset.
	 * 
	 * @param newSigner
	 *            New value of the name of the entity that signed the asset.
	 */
	public void setSigner(String newSigner) {
		FSigner = newSigner;
	}

	/**
	 * Validates the signature parameters.
	 * 
	 * This method verifies that the signature record parameters are set
	 * correctly.
	 * 
	 * @return 0 if the parameters are valid, otherwise an error code.
	 */
	public final int validate() {
		// The algorithm is treated as unsigned before the lookup, so values 128..255 are not read
		// as negative.
		if (!supportedAlgorithms.contains(getAlgorithm() & 0xFF)) {
			return 42773;
		}
		// The record name must pass isSubdomain against the signer. The Labels field may not
		// exceed the number of labels in the name.
		if (!SBDNSSECUtils.isSubdomain(getName(), getSigner())
				|| ((getLabels() & 0xFF) > SBDNSSECUtils.labelCount(getName()))) {
			return 42770;
		}

		// One "now" is taken for both time checks so they agree with each other.
		Date now = SBDateUtils.utcNow();
		// Compared as OLE automation dates. An expiration equal to now still passes, because the
		// test is strict.
		if (SBDateUtils.dateTimeToOADate(getExpiration()) < SBDateUtils
				.dateTimeToOADate(now)) {
			return 42771;
		}
		// An inception equal to now passes. Only a start time in the future is rejected.
		if (SBDateUtils.dateTimeToOADate(getInception()) > SBDateUtils
				.dateTimeToOADate(now)) {
			return 42772;
		}

		// Checks run in the order algorithm, name, expiration, inception, and the first failure's
		// code is returned.
		return 0;
	}

	@Override
	public void assign(TElDNSResourceRecord source) {
		super.assign(source);

		if (source instanceof TElDNSSignatureRecord) {
			TElDNSSignatureRecord rec = (TElDNSSignatureRecord) source;

			// Date objects are shared with the source, not copied. Only the signature array is
			// cloned.
			FAlgorithm = (byte) (rec.FAlgorithm & 0xFF);
			FCoveredCode = (short) (rec.FCoveredCode & 0xFFFF);
			FCoveredType = rec.FCoveredType;
			FExpiration = rec.FExpiration;
			FInception = rec.FInception;
			FKeyTag = (short) (rec.FKeyTag & 0xFFFF);
			FLabels = (byte) (rec.FLabels & 0xFF);
			FOriginalTTL = rec.FOriginalTTL;
			FSignature = SBBufferUtils.cloneArray(rec.FSignature);
			FSigner = rec.FSigner;
		}
	}

	@Override
	public void prepare(String name, int ttl) {
		// The buffer holds 18 fixed bytes (2+1+1+4+4+4+2) plus the signer length plus 2 for the
		// encoded name. For example, signer "example.com" gives 11+20 = 31 bytes. The signature
		// bytes are not written here.
		FData = (byte[]) system.fpc_setlength_dynarr_generic(FData,
				new byte[((FSigner != null) ? FSigner.length() : 0) + 20], false, true);
		// The one-element array lets the swap and write helpers replace the buffer and advance the
		// position. FData is refreshed from it after each call.
		byte[][] swapUInt16_buf = new byte[1][];
		system.fpc_initialize_array_dynarr(swapUInt16_buf, 0);

		swapUInt16_buf[0] = FData;
		int[] swapUInt32_pos = { 0 };

		SBUtils.swapUInt16((short) (FCoveredCode & 0xFFFF), swapUInt16_buf,
				swapUInt32_pos);
		FData = swapUInt16_buf[0];
		// Algorithm goes at byte 2 and labels at byte 3. The position is advanced by hand because
		// no helper writes these.
		FData[swapUInt32_pos[0]] = (byte) (FAlgorithm & 0xFF);
		FData[swapUInt32_pos[0] + 1] = (byte) (FLabels & 0xFF);
		swapUInt32_pos[0] += 2;

		SBUtils.swapUInt32(FOriginalTTL, swapUInt16_buf, swapUInt32_pos);
		FData = swapUInt16_buf[0];
		// Expiration and inception are written as 32-bit Unix seconds.
		SBUtils.swapUInt32((int) SBDateUtils.dateTimeToUnixTime(FExpiration),
				swapUInt16_buf, swapUInt32_pos);
		FData = swapUInt16_buf[0];
		SBUtils.swapUInt32((int) SBDateUtils.dateTimeToUnixTime(FInception),
				swapUInt16_buf, swapUInt32_pos);
		FData = swapUInt16_buf[0];

		SBUtils
				.swapUInt16((short) (FKeyTag & 0xFFFF), swapUInt16_buf, swapUInt32_pos);
		FData = swapUInt16_buf[0];

		SBDNSSECUtils.writeDomainName(FSigner, swapUInt16_buf, swapUInt32_pos);

		FData = swapUInt16_buf[0];
	}

	@Override
	public void read(byte[] data, short[] offset) {
		super.read(data, offset);
		// 19 bytes is the 18 fixed bytes plus at least one byte of signer name.
		if ((FData == null) || (FData.length < 19)) {
			throw new EElDNSSECError(
					42811,
					"Invalid Signature (RRSIG) record data size: %d (expected at least 19 bytes)",
					(FData != null) ? FData.length : 0);
		}

		int i;
		short buffshort[] = new short[1];
		// Goes through the setter so that FCoveredType is derived from the code as well.
		setCoveredCode((short) (SBUtils.swapUInt16(FData, 0) & 0xFFFF));
		FAlgorithm = FData[2];
		FLabels = FData[3];
		FOriginalTTL = SBUtils.swapUInt32(FData, 4);
		// Masking keeps the seconds unsigned, so timestamps at or above 2^31 do not become
		// negative.
		FExpiration = SBDateUtils.unixTimeToDateTime(SBUtils.swapUInt32(FData,
				8) & 0xffffffffL);
		FInception = SBDateUtils
				.unixTimeToDateTime(SBUtils.swapUInt32(FData, 12) & 0xffffffffL);
		FKeyTag = (short) (SBUtils.swapUInt16(FData, 16) & 0xFFFF);

		// The signer name starts right after the 18 fixed bytes. readDomainName moves buffshort to
		// the end of the name.
		buffshort[0] = 18;
		String s = SBDNSSECUtils.readDomainName(FData, buffshort);
		i = buffshort[0] & 0xFFFF;
		FSigner = s;
		// Everything after the name is the signature. For example, 100 bytes of data with the name
		// ending at 31 gives a 69-byte signature.
		FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature,
				new byte[((FData != null) ? FData.length : 0) - i], false, true);
		SBBufferUtils.sbMove(FData, i, FSignature, 0,
				(FSignature != null) ? FSignature.length : 0);
	}

	/**
	 * Creates new TElDNSSignatureRecord.
	 * 
	 * This is the constructor of an instance of the signatures resource record
	 * class.
	 */
	public TElDNSSignatureRecord() {
		super();
		setResourceType(TSBDNSResourceType.dnsSignature);
		FAlgorithm = 0;
		FCoveredCode = 0;
		FCoveredType = TSBDNSResourceType.dnsUnknownResource;
		FExpiration = new Date(0);
		FInception = new Date(0);
		FKeyTag = 0;
		FLabels = 0;
		FOriginalTTL = 0;
		FSignature = new byte[0];
		FSigner = "";
	}

	static {
		supportedAlgorithms = new FpcBitSet();
		system.fpc_bitset_copy(system.fpc_bitset_from_string("\u57A4"), supportedAlgorithms);
		fpc_init_typed_consts_helper();
	}

	public static TElDNSSignatureRecord create__fpcvirtualclassmethod__(
			Class<? extends TElDNSResourceRecord> cls) {
		return new TElDNSSignatureRecord();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public static TElDNSSignatureRecord create(
			Class<? extends TElDNSResourceRecord> cls) {
		CreateProcVar create = new CreateProcVar();
		CreateProcVar casttmp = new CreateProcVar(cls,
				"create__fpcvirtualclassmethod__", new Class[] { Class.class });
		casttmp.fpcDeepCopy(create);
		return create.invoke();
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public final TElDNSSignatureRecord invoke() {
			return (TElDNSSignatureRecord) invokeObjectFunc(
					new Object[] {});
		}

		public CreateProcVar() {
			super();
		}

		public CreateProcVar(Object instance,
				String methodName, Class<?>[] argTypes) {
			super(instance, methodName, argTypes);
		}

		public CreateProcVar(TMethod m) {
			super(m);
		}
	}

}
