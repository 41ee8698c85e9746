/*
 * Holds a CMS timestamp token together with the certificates, CRLs, OCSP responses, signer objects
 * and parsed TSTInfo taken from it, and checks its message imprint against the data it covers.
 * Parsing happens in load, which the byte-array constructor calls: it fills the storages and the
 * signature list from the SignedData. updateCMS goes the other way, writing the storages and each
 * signature's signer back into a fresh encoding kept in FCMS. validate derives a digest from
 * whatever FSubject holds (a signature, another timestamp or a signed message), compares it with
 * the imprint digest and records in FDigestCalcType which variant matched. The signature list and
 * the storages are owned here and released by Destroy.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBPKCS7ContentType;

public class TElCMSTimestamp extends TObject {
	/**
	 * Encoded token. getCMS returns this array itself, while save returns a copy; updateCMS
	 * replaces it.
	 */
	protected byte[] FCMS;

	/**
	 * Object the timestamp covers. validate chooses how to compute the expected digest from its
	 * runtime type; Destroy only drops the reference and never frees it.
	 */
	protected TObject FSubject;

	protected TElCustomCertStorage FCertificates;

	protected TElMemoryCRLStorage FCRLs;

	protected TElOCSPResponseStorage FOCSPResponses;

	/**
	 * TElCMSSignature objects built from the SignedData signers, in signer order. updateCMS pairs
	 * them with the signers by index, and clearSignatures frees them.
	 */
	protected ArrayList FSignatures;

	/**
	 * Parsed TSTInfo; validate reads the message imprint and the time from it.
	 */
	protected TElClientTSPInfo FInfo;

	protected TSBCMSTimestampType FTimestampType;

	/**
	 * Set by validate: empty when the imprint matched the main digest or matched nothing,
	 * otherwise a label naming which legacy digest matched.
	 */
	protected String FDigestCalcType;

	/**
	 * Encapsulated content of the SignedData; when another timestamp has this one as its subject,
	 * that timestamp's validate hashes these bytes.
	 */
	protected byte[] FTSTInfo;

	/**
	 * Only affects a signed-message subject in validate: when true, a hash already cached on the
	 * message for the same algorithm is used instead of hashing its content again.
	 */
	protected boolean FUseCachedDigests;

	protected boolean FNew;

	/**
	 * False after load, true after a successful updateCMS.
	 */
	protected boolean FUpdated;

	/**
	 * Changed only through the setters; validate does not write it.
	 */
	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;

	protected TSBCertificateValidity FValLastValidity;

	protected int FValLastReason;

	protected String FValLastLog;

	static {
		fpc_init_typed_consts_helper();
	}

	protected final void beforeSave() {
	}

	public byte[] getCMS() {
		return FCMS;
	}

	public TElMemoryCRLStorage getCRLs() {
		return FCRLs;
	}

	public TElCustomCertStorage getCertificates() {
		return FCertificates;
	}

	public String getDigestCalcType() {
		return FDigestCalcType;
	}

	public TElClientTSPInfo getInfo() {
		return FInfo;
	}

	public TSBCMSAdvancedSignatureValidity getLastValidationResult() {
		return FLastValidationResult;
	}

	public String getLastValidatorLog() {
		return FValLastLog;
	}

	public int getLastValidatorReason() {
		return FValLastReason;
	}

	public TSBCertificateValidity getLastValidatorValidity() {
		return FValLastValidity;
	}

	public TElOCSPResponseStorage getOCSPResponses() {
		return FOCSPResponses;
	}

	public TSBCMSTimestampType getTimestampType() {
		return FTimestampType;
	}

	public boolean getUseCachedDigests() {
		return FUseCachedDigests;
	}

	public void setLastValidationResult(TSBCMSAdvancedSignatureValidity value) {
		FLastValidationResult = value;
	}

	public void setLastValidatorLog(String value) {
		FValLastLog = value;
	}

	public void setLastValidatorReason(int value) {
		FValLastReason = value;
	}

	public void setLastValidatorValidity(TSBCertificateValidity value) {
		FValLastValidity = value;
	}

	public void setUseCachedDigests(boolean value) {
		FUseCachedDigests = value;
	}

	/**
	 * Builds an empty timestamp with empty storages, no signatures and an empty encoding.
	 */
	public TElCMSTimestamp(TObject subject) {
		super();
		FCMS = SBUtils.emptyArray();
		FSubject = subject;
		FCertificates = new TElMemoryCertStorage(null);
		FCRLs = new TElMemoryCRLStorage();
		FOCSPResponses = new TElOCSPResponseStorage();
		FSignatures = new ArrayList();
		FInfo = new TElClientTSPInfo();
		FTimestampType = TSBCMSTimestampType.cvtGeneric;
		FUseCachedDigests = false;
		FNew = false;
		FUpdated = false;
		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
		FValLastValidity = TSBCertificateValidity.cvChainUnvalidated;
		FValLastReason = 0;
		FValLastLog = "";
	}

	/**
	 * The storages, signature list and info must exist before load runs, since load clears and
	 * refills them. FCMS is stored only after load succeeds, and a parse failure leaves the
	 * constructor as EElCMSError.
	 */
	public TElCMSTimestamp(TObject subject, byte[] cms) {
		super();
		FCertificates = new TElMemoryCertStorage(null);
		FCRLs = new TElMemoryCRLStorage();
		FOCSPResponses = new TElOCSPResponseStorage();
		FSignatures = new ArrayList();
		FInfo = new TElClientTSPInfo();
		this.load(cms);
		FCMS = SBBufferUtils.cloneArray(cms);
		FSubject = subject;
		FTimestampType = TSBCMSTimestampType.cvtGeneric;
		FUseCachedDigests = false;
		FNew = false;
		FUpdated = false;
		FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvUnknown;
		FValLastValidity = TSBCertificateValidity.cvChainUnvalidated;
		FValLastReason = 0;
		FValLastLog = "";
	}

	/**
	 * Signatures are freed by clearSignatures before the list that holds them is released; the
	 * subject is only dropped, not freed.
	 */
	@Override
	public void Destroy() {
		this.clearSignatures();
		{
			Object[] __temp_Obj = new Object[1];
			__temp_Obj[0] = FInfo;
			SBUtils.freeAndNil(__temp_Obj);
			FInfo = (TElClientTSPInfo) (__temp_Obj[0]);
		}
		;
		{
			Object[] __temp_Obj = new Object[1];
			__temp_Obj[0] = FSignatures;
			SBUtils.freeAndNil(__temp_Obj);
			FSignatures = (ArrayList) (__temp_Obj[0]);
		}
		;
		{
			Object[] __temp_Obj = new Object[1];
			__temp_Obj[0] = FCertificates;
			SBUtils.freeAndNil(__temp_Obj);
			FCertificates = (TElCustomCertStorage) (__temp_Obj[0]);
		}
		;
		{
			Object[] __temp_Obj = new Object[1];
			__temp_Obj[0] = FCRLs;
			SBUtils.freeAndNil(__temp_Obj);
			FCRLs = (TElMemoryCRLStorage) (__temp_Obj[0]);
		}
		;
		{
			Object[] __temp_Obj = new Object[1];
			__temp_Obj[0] = FOCSPResponses;
			SBUtils.freeAndNil(__temp_Obj);
			FOCSPResponses = (TElOCSPResponseStorage) (__temp_Obj[0]);
		}
		;
		{
			byte[][] __temp_Obj = new byte[1][];
			system.fpc_initialize_array_dynarr(__temp_Obj, 0);
			__temp_Obj[0] = FCMS;
			byte[][] __temp_Obj2 = new byte[1][];
			system.fpc_initialize_array_dynarr(__temp_Obj2, 0);
			__temp_Obj2[0] = FTSTInfo;
			SBUtils.releaseArrays(__temp_Obj, __temp_Obj2);
			FCMS = __temp_Obj[0];
			FTSTInfo = __temp_Obj2[0];
		}
		;
		FSubject = null;
		FCertificates = null;
		super.Destroy();
	}

	/**
	 * Parses a SignedData, either directly or, if that fails, from the second element of a
	 * two-element wrapper. It then copies out the certificates, CRLs, OCSP responses, one
	 * TElCMSSignature per signer, the content and the TSTInfo. The signature list is not cleared
	 * here, so new signatures are appended to any already present.
	 */
	protected final void load(byte[] cms) {
		byte[] plainCMS = SBUtils.emptyArray();
		TElPKCS7Message msg = new TElPKCS7Message();
		try {
			msg.setNoOuterContentInfo(false);
			msg.setContentType(TSBPKCS7ContentType.ctSignedData);
			int err = msg.loadFromBuffer(cms);
			// Fallback layout: the buffer must hold exactly one SEQUENCE (ASN.1 tag 0x30,
			// constructed) whose two children are both SEQUENCEs. The second child is re-encoded
			// on its own and parsed as the message.
			if (err != 0) {
				{
					TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
					try {
						if (seq.loadFromBuffer(cms) && seq.getCount() == 1
								&& seq.getField(0).checkType(((byte) 48), true)) {
							TElASN1ConstrainedTag seq2 = (TElASN1ConstrainedTag) seq.getField(0);
							if (seq2.getCount() == 2 && seq2.getField(0).checkType(((byte) 48), true)
									&& seq2.getField(1).checkType(((byte) 48), true)) {
								// The first save, with a size of zero, leaves in the holder the
								// length the buffer is then resized to. The second save fills that
								// buffer, and the array is trimmed to the length it reports.
								TElASN1CustomTag tag2 = seq2.getField(1);
								{
									byte[][] __temp_Obj3 = new byte[1][];
									system.fpc_initialize_array_dynarr(__temp_Obj3, 0);
									__temp_Obj3[0] = plainCMS;
									int[] __temp_Obj4 = new int[1];
									__temp_Obj4[0] = 0;
									tag2.saveToBuffer(__temp_Obj3, 0, __temp_Obj4);
									plainCMS = __temp_Obj3[0];
									;
									plainCMS = (byte[]) (system.fpc_setlength_dynarr_generic(plainCMS,
											new byte[__temp_Obj4[0]], false, true));
								}
								;
								tag2 = seq2.getField(1);
								{
									byte[][] __temp_Obj5 = new byte[1][];
									system.fpc_initialize_array_dynarr(__temp_Obj5, 0);
									__temp_Obj5[0] = plainCMS;
									int[] __temp_Obj6 = new int[1];
									__temp_Obj6[0] = (plainCMS != null) ? plainCMS.length : 0;
									tag2.saveToBuffer(__temp_Obj5, 0, __temp_Obj6);
									plainCMS = __temp_Obj5[0];
									;
									plainCMS = (byte[]) (system.fpc_setlength_dynarr_generic(plainCMS,
											new byte[__temp_Obj6[0]], false, true));
								}
								;
								err = msg.loadFromBuffer(plainCMS);
							}
						}
					} finally {
						{
							Object[] __temp_Obj7 = new Object[1];
							__temp_Obj7[0] = seq;
							SBUtils.freeAndNil(__temp_Obj7);
							seq = (TElASN1ConstrainedTag) (__temp_Obj7[0]);
						}
						;
					}
				}
				;
				// Code 9230 when neither the direct nor the wrapped form parses; msg and plainCMS
				// are still released by the outer finally.
				if (err != 0)
					throw new EElCMSError(9230, err, "Invalid TSP CMS (error %d)", err);
			}
			else
				plainCMS = SBBufferUtils.cloneArray(cms, 0, (cms != null) ? cms.length : 0);
			// Each storage is emptied before the export, so entries from an earlier load do not
			// remain mixed in.
			FCertificates.clear();
			msg.getSignedData().getCertificates().exportTo(FCertificates);
			FCRLs.clear();
			msg.getSignedData().getCRLs().exportTo(FCRLs);
			FOCSPResponses.clear();
			msg.getSignedData().getOCSPs().exportTo(FOCSPResponses);
			{
				// Signer indices run from 0 to count minus 1; with no signers tmp is -1 and the
				// loop is skipped. Each new signature receives this timestamp and its signer.
				int tmp = msg.getSignedData().getSignerCount() - 1;
				if (tmp >= 0) {
					int i = -1;
					do {
						i++;
						TElCMSSignature signature = new TElCMSSignature(this,
								msg.getSignedData().getSigner(i));
						FSignatures.add_2(signature);
					} while (!(i == tmp));
				}
			}
			;
			// The TSTInfo is parsed from plainCMS (the whole input in the direct case, the
			// unwrapped part otherwise), not from FTSTInfo; a parse error surfaces as code 9230.
			FTSTInfo = msg.getSignedData().getContent();
			readTSTInfo(plainCMS, false);
			FUpdated = false;
		} finally {
			{
				Object[] __temp_Obj8 = new Object[1];
				__temp_Obj8[0] = msg;
				SBUtils.freeAndNil(__temp_Obj8);
				msg = (TElPKCS7Message) (__temp_Obj8[0]);
			}
			;
			{
				byte[][] __temp_Obj9 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj9, 0);
				__temp_Obj9[0] = plainCMS;
				SBUtils.releaseArray(__temp_Obj9);
				plainCMS = __temp_Obj9[0];
			}
			;
		}
		;
	}

	protected final byte[] save() {
		return SBBufferUtils.cloneArray(FCMS);
	}

	/**
	 * Rebuilds FCMS from the current state. The stored encoding is parsed again with the same
	 * fallback as load, its certificates, CRLs and OCSP responses are replaced by this object's
	 * storages, and each signer is replaced by the matching signature's signer. Because the parsed
	 * message is what gets saved, a wrapped input is written back as the inner SignedData alone.
	 */
	public final void updateCMS() {
		byte[] signInfos = new byte[0];
		byte[] rms2 = SBBufferUtils.cloneArray(FCMS);
		TElPKCS7Message msg = new TElPKCS7Message();
		try {
			msg.setNoOuterContentInfo(false);
			msg.setContentType(TSBPKCS7ContentType.ctSignedData);
			int err = msg.loadFromBuffer(rms2);
			if (err != 0) {
				{
					TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
					try {
						if (seq.loadFromBuffer(rms2) && seq.getCount() == 1
								&& seq.getField(0).checkType(((byte) 48), true)) {
							TElASN1ConstrainedTag seq2 = (TElASN1ConstrainedTag) seq.getField(0);
							if (seq2.getCount() == 2 && seq2.getField(0).checkType(((byte) 48), true)
									&& seq2.getField(1).checkType(((byte) 48), true)) {
								TElASN1CustomTag tag2 = seq2.getField(1);
								{
									byte[][] __temp_Obj10 = new byte[1][];
									system.fpc_initialize_array_dynarr(__temp_Obj10, 0);
									__temp_Obj10[0] = signInfos;
									int[] __temp_Obj11 = new int[1];
									__temp_Obj11[0] = 0;
									tag2.saveToBuffer(__temp_Obj10, 0, __temp_Obj11);
									signInfos = __temp_Obj10[0];
									;
									signInfos = (byte[]) (system.fpc_setlength_dynarr_generic(signInfos,
											new byte[__temp_Obj11[0]], false, true));
								}
								;
								tag2 = seq2.getField(1);
								{
									byte[][] __temp_Obj12 = new byte[1][];
									system.fpc_initialize_array_dynarr(__temp_Obj12, 0);
									__temp_Obj12[0] = signInfos;
									int[] __temp_Obj13 = new int[1];
									__temp_Obj13[0] = (signInfos != null) ? signInfos.length : 0;
									tag2.saveToBuffer(__temp_Obj12, 0, __temp_Obj13);
									signInfos = __temp_Obj12[0];
									;
									signInfos = (byte[]) (system.fpc_setlength_dynarr_generic(signInfos,
											new byte[__temp_Obj13[0]], false, true));
								}
								;
								err = msg.loadFromBuffer(signInfos);
							}
						}
					} finally {
						{
							Object[] __temp_Obj14 = new Object[1];
							__temp_Obj14[0] = seq;
							SBUtils.freeAndNil(__temp_Obj14);
							seq = (TElASN1ConstrainedTag) (__temp_Obj14[0]);
						}
						;
					}
				}
				;
				if (err != 0)
					throw new EElCMSError(9230, err, "Invalid TSP CMS (error %d)", err);
			}
			// Signatures are matched to signers by position, so the counts must agree; otherwise
			// code 9285 is raised and FCMS stays as it was.
			if (FSignatures.getCount() != msg.getSignedData().getSignerCount()) {
				throw new EElCMSError(9285, "Inconsistent timestamp state");
			}
			// The parsed message's lists are emptied first so that, after the export, they hold
			// exactly the entries of this object's storages.
			msg.getSignedData().getCertificates().clear();
			msg.getSignedData().getCRLs().clear();
			msg.getSignedData().getOCSPs().clear();
			FCertificates.exportTo(msg.getSignedData().getCertificates());
			FCRLs.exportTo(msg.getSignedData().getCRLs());
			FOCSPResponses.exportTo(msg.getSignedData().getOCSPs());
			{
				int tmp = msg.getSignedData().getSignerCount() - 1;
				if (tmp >= 0) {
					int i = -1;
					do {
						i++;
						TElCMSSignature signature = (TElCMSSignature) FSignatures.getItem(i);
						// beforeSave runs on each signature before its FPKCS7Signer is copied in,
						// and the target signer's attribute lists are emptied before assign.
						signature.beforeSave();
						msg.getSignedData().getSigner(i).getAuthenticatedAttributes().setCount(0);
						msg.getSignedData().getSigner(i).getUnauthenticatedAttributes().setCount(0);
						msg.getSignedData().getSigner(i).assign(signature.FPKCS7Signer);
					} while (!(i == tmp));
				}
			}
			;
			{
				// rms2 still holds the old encoding; it is released before being reused as the
				// output buffer.
				byte[][] __temp_Obj15 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj15, 0);
				__temp_Obj15[0] = rms2;
				SBUtils.releaseArray(__temp_Obj15);
				rms2 = __temp_Obj15[0];
			}
			;
			{
				byte[][] __temp_Obj16 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj16, 0);
				__temp_Obj16[0] = rms2;
				int[] __temp_Obj17 = new int[1];
				__temp_Obj17[0] = 0;
				// Same two-pass save as for the tags: a zero-size call gives the length, then a
				// sized call whose failure raises code 9286.
				msg.saveToBuffer(__temp_Obj16, __temp_Obj17);
				rms2 = __temp_Obj16[0];
				;
				rms2 = (byte[]) (system.fpc_setlength_dynarr_generic(rms2, new byte[__temp_Obj17[0]], false, true));
			}
			;
			{
				byte[][] __temp_Obj18 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj18, 0);
				__temp_Obj18[0] = rms2;
				int[] __temp_Obj19 = new int[1];
				__temp_Obj19[0] = (rms2 != null) ? rms2.length : 0;
				if (!msg.saveToBuffer(__temp_Obj18, __temp_Obj19))
					throw new EElCMSError(9286, "Internal error");
				rms2 = __temp_Obj18[0];
				;
				rms2 = (byte[]) (system.fpc_setlength_dynarr_generic(rms2,
						new byte[__temp_Obj19[0]], false, true));
			}
			;
			// FCMS gets a copy because rms2 is released in the finally block.
			FCMS = SBBufferUtils.cloneArray(rms2);
			FUpdated = true;
		} finally {
			{
				Object[] __temp_Obj20 = new Object[1];
				__temp_Obj20[0] = msg;
				SBUtils.freeAndNil(__temp_Obj20);
				msg = (TElPKCS7Message) (__temp_Obj20[0]);
			}
			;
			{
				byte[][] __temp_Obj21 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj21, 0);
				__temp_Obj21[0] = rms2;
				SBUtils.releaseArray(__temp_Obj21);
				rms2 = __temp_Obj21[0];
			}
			;
			{
				byte[][] __temp_Obj22 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj22, 0);
				__temp_Obj22[0] = signInfos;
				SBUtils.releaseArray(__temp_Obj22);
				signInfos = __temp_Obj22[0];
			}
			;
		}
		;
	}

	/**
	 * Returns true when the digest inside the message imprint equals a digest derived from
	 * FSubject, or one of the two legacy digests a signature subject may supply. A malformed
	 * imprint or an algorithm identifier that fails to process raises code 9231.
	 */
	public final boolean validate() {
		boolean result;
		byte[] imp = new byte[0];
		// hash algorithm OID and parameters of the message imprint
		byte[] t1 = new byte[0];
		byte[] t2 = new byte[0];
		// imprint digest and the digest computed over the timestamped data
		byte[] t3 = new byte[0];
		byte[] t4 = new byte[0];
		// legacy digest variants
		byte[] t5 = new byte[0];
		byte[] t6 = new byte[0];
		// ATS hash index value
		byte[] t7 = new byte[0];
		int t8 = 0;
		try {
			t5 = SBUtils.emptyArray();
			imp = SBBufferUtils.cloneArray(FInfo.getMessageImprint());
			{
				TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
				try {
					// The imprint must be one SEQUENCE holding an AlgorithmIdentifier SEQUENCE and
					// a primitive OCTET STRING (tag 0x04) that carries the digest.
					if (!seq.loadFromBuffer(imp) || seq.getCount() != 1
							|| !seq.getField(0).checkType(((byte) 48), true)) {
						throw new EElCMSError(9231, "Invalid message imprint");
					}
					TElASN1ConstrainedTag seq2 = (TElASN1ConstrainedTag) seq.getField(0);
					boolean valid = seq2.getCount() == 2 && seq2.getField(0).checkType(((byte) 48), true)
							&& seq2.getField(1).checkType(((byte) 4), false);
					if (!valid)
						throw new EElCMSError(9231, "Invalid message imprint");
					{
						byte[][] __temp_Obj36 = new byte[1][];
						system.fpc_initialize_array_dynarr(__temp_Obj36, 0);
						__temp_Obj36[0] = t1;
						byte[][] __temp_Obj37 = new byte[1][];
						system.fpc_initialize_array_dynarr(__temp_Obj37, 0);
						__temp_Obj37[0] = t2;
						t8 = SBPKCS7Utils.processAlgorithmIdentifier(seq2.getField(0), __temp_Obj36,
								__temp_Obj37, false);
						t1 = __temp_Obj36[0];
						t2 = __temp_Obj37[0];
					}
					;
					if (t8 != 0)
						throw new EElCMSError(9231, "Invalid message imprint");
					t3 = ((TElASN1SimpleTag) seq2.getField(1)).getContent();
					// For a signature subject the expected digest depends on the timestamp type's
					// ordinal. Ordinal 0 hashes the signer's encrypted digest, 6 hashes the
					// content of the enclosing signed message, and any other value is handed to
					// the signature's own imprint calculation.
					if (FSubject instanceof TElCMSSignature) {
						if (getTimestampType().fpcOrdinal() == 0) {
							t4 = calculateDigest(t1, ((TElCMSSignature) FSubject).FPKCS7Signer.getEncryptedDigest());
						} else if (getTimestampType().fpcOrdinal() == 6) {
							// walk up the subject chain to the signed message
							TObject obj = FSubject;
							// Follows FSubject links through nested signatures up to the message;
							// a subject of any other type ends the loop through the null check.
							while (!(obj instanceof TElSignedCMSMessage)) {
								if (obj instanceof TElCMSSignature)
									obj = ((TElCMSSignature) obj).FSubject;
								else
									obj = null;
								if (obj == null)
									break;
							}
							if (obj == null)
								throw new EElCMSError(9251, "No signed data found");
							t4 = calculateDigest(t1, ((TElSignedCMSMessage) obj).FContent);
						} else {
							TElCMSSignature sig = (TElCMSSignature) FSubject;
							// index stays -1 when this timestamp is not among the signature's
							// validation timestamps, and it is passed on unchanged.
							int index = -1;
							{
								int tmp = sig.getValidationTimestampCount() - 1;
								if (tmp >= 0) {
									int i = -1;
									do {
										i++;
										if (sig.getValidationTimestamp(i) == this) {
											index = i;
											break;
										}
									} while (!(i == tmp));
								}
							}
							;
							// For ordinal 5, the unsigned attributes of this timestamp's first
							// signature are searched for an ATS hash index in either OID form; the
							// first value of the first match is passed on in t7.
							if (getTimestampType().fpcOrdinal() == 5 && index >= 0
									&& sig.getValidationTimestamp(index).getSignatureCount() > 0) {
								TElCMSSignature tsSig = sig.getValidationTimestamp(index).getSignature(0);
								int tmp = tsSig.FCustomUnsignedAttributes.getCount() - 1;
								if (tmp >= 0) {
									int i = -1;
									do {
										i++;
										if (SBBufferUtils.compareContent(tsSig.FCustomUnsignedAttributes.getAttribute(i),
												SBConstants.SB_OID_ATSHASHINDEX)
												|| SBBufferUtils.compareContent(
														tsSig.FCustomUnsignedAttributes.getAttribute(i),
														SBConstants.SB_OID_ATSHASHINDEXV2)) {
											t7 = SBBufferUtils
													.cloneArray(tsSig.FCustomUnsignedAttributes.getValue(i).getItem(0));
											break;
										}
									} while (!(i == tmp));
								}
							}
							{
								byte[][] __temp_Obj38 = new byte[1][];
								system.fpc_initialize_array_dynarr(__temp_Obj38, 0);
								__temp_Obj38[0] = t5;
								byte[][] __temp_Obj39 = new byte[1][];
								system.fpc_initialize_array_dynarr(__temp_Obj39, 0);
								__temp_Obj39[0] = t6;
								Date time = getInfo().getTime();
								byte[][] __temp_Obj40 = new byte[1][];
								system.fpc_initialize_array_dynarr(__temp_Obj40, 0);
								__temp_Obj40[0] = t7;
								// Besides the main digest, this call may fill t5 and t6, which are
								// tried below when the main digest does not match. It uses the
								// signature's liberal mode and the time from the TSTInfo.
								t4 = sig.calculateValidationTimestampImprint(getTimestampType(),
										SBConstants.getAlgorithmByOID(t1, false), index, sig.FLiberalMode, __temp_Obj38,
										__temp_Obj39, time, __temp_Obj40);
								t5 = __temp_Obj38[0];
								t6 = __temp_Obj39[0];
								t7 = __temp_Obj40[0];
							}
							;
						}
					} else if (FSubject instanceof TElCMSTimestamp) {
						// A timestamp over a timestamp hashes the subject's encapsulated TSTInfo
						// bytes.
						t4 = calculateDigest(t1, ((TElCMSTimestamp) FSubject).FTSTInfo);
					} else if (FSubject instanceof TElSignedCMSMessage) {
						// A computed hash is stored in the message's cache whenever it is
						// non-empty, even when FUseCachedDigests is false, so a later call with
						// caching on can reuse it.
						if (FUseCachedDigests)
							t4 = ((TElSignedCMSMessage) FSubject).FContentHash
									.getHash(SBConstants.getAlgorithmByOID(t1, false));
						else
							t4 = new byte[0];
						if (((t4 != null) ? t4.length : 0) == 0) {
							t4 = calculateDigest(t1, ((TElSignedCMSMessage) FSubject).FContent);
							if (((t4 != null) ? t4.length : 0) > 0)
								((TElSignedCMSMessage) FSubject).FContentHash
										.setHash(SBConstants.getAlgorithmByOID(t1, false), t4);
						}
					}
					// Reset before comparing, so it is also empty after a failed match; a subject
					// of any other type leaves t4 empty.
					FDigestCalcType = "";
					// Each comparison checks lengths first. The main digest is tried first, then
					// legacy variant t5, then t6, and only a legacy match writes a label.
					result = ((t3 != null) ? t3.length : 0) == ((t4 != null) ? t4.length : 0)
							&& SBBufferUtils.compareContent(t3, t4);
					if (!result && ((t5 != null) ? t5.length : 0) > 0) {
						result = ((t3 != null) ? t3.length : 0) == ((t5 != null) ? t5.length : 0)
								&& SBBufferUtils.compareContent(t3, t5);
						if (result)
							FDigestCalcType = "Legacy (RFC5126, P6), T1";
					}
					if (!result && ((t6 != null) ? t6.length : 0) > 0) {
						result = ((t3 != null) ? t3.length : 0) == ((t6 != null) ? t6.length : 0)
								&& SBBufferUtils.compareContent(t3, t6);
						if (result)
							FDigestCalcType = "Legacy (RFC5126, P6), T2";
					}
				} finally {
					{
						Object[] __temp_Obj23 = new Object[1];
						__temp_Obj23[0] = seq;
						SBUtils.freeAndNil(__temp_Obj23);
						seq = (TElASN1ConstrainedTag) (__temp_Obj23[0]);
					}
					;
				}
			}
			;
		} finally {
			{
				byte[][] __temp_Obj24 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj24, 0);
				__temp_Obj24[0] = t1;
				byte[][] __temp_Obj25 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj25, 0);
				__temp_Obj25[0] = t2;
				byte[][] __temp_Obj26 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj26, 0);
				__temp_Obj26[0] = t3;
				byte[][] __temp_Obj27 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj27, 0);
				__temp_Obj27[0] = t4;
				byte[][] __temp_Obj28 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj28, 0);
				__temp_Obj28[0] = t5;
				byte[][] __temp_Obj29 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj29, 0);
				__temp_Obj29[0] = t6;
				byte[][] __temp_Obj30 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj30, 0);
				__temp_Obj30[0] = t7;
				SBUtils.releaseArrays(__temp_Obj24, __temp_Obj25, __temp_Obj26, __temp_Obj27, __temp_Obj28, __temp_Obj29,
						__temp_Obj30);
				t1 = __temp_Obj24[0];
				t2 = __temp_Obj25[0];
				t3 = __temp_Obj26[0];
				t4 = __temp_Obj27[0];
				t5 = __temp_Obj28[0];
				t6 = __temp_Obj29[0];
				t7 = __temp_Obj30[0];
			}
			;
			{
				byte[][] __temp_Obj31 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj31, 0);
				__temp_Obj31[0] = imp;
				SBUtils.releaseArray(__temp_Obj31);
				imp = __temp_Obj31[0];
			}
			;
		}
		;
		return result;
	}

	/**
	 * Hashes the whole array in one update with the algorithm named by hashOID; a null array is
	 * hashed as zero bytes.
	 */
	protected final byte[] calculateDigest(byte[] hashOID, byte[] data) {
		byte[] result;
		TElHashFunction hashFunc = new TElHashFunction(hashOID, (TElCustomCryptoProvider) null);
		try {
			hashFunc.update(data, 0, (data != null) ? data.length : 0);
			result = hashFunc.finish();
		} finally {
			{
				Object[] __temp_Obj32 = new Object[1];
				__temp_Obj32[0] = hashFunc;
				SBUtils.freeAndNil(__temp_Obj32);
				hashFunc = (TElHashFunction) (__temp_Obj32[0]);
			}
			;
		}
		;
		return result;
	}

	/**
	 * Streams the content through the hash in 64 KiB chunks, read at increasing offsets until
	 * getSize is reached. For a size of 150000, with each read filling as much as it may, the
	 * reads return 65536, 65536 and 18928 bytes and pos ends at 150000.
	 */
	protected final byte[] calculateDigest(byte[] hashOID, TElCMSContent data) {
		byte[] buf = (byte[]) (system.fpc_setlength_dynarr_generic(new byte[0], new byte[65536], false, true));
		TElHashFunction hashFunc = new TElHashFunction(hashOID, (TElCustomCryptoProvider) null);
		try {
			long pos = 0;
			do {
				if (!(data.getSize() > pos))
					break;
				{
					int count = data.read(buf, 0, (buf != null) ? buf.length : 0, pos);
					hashFunc.update(buf, 0, count);
					pos += count;
					// Checked after the update, so the zero-length update adds nothing; without
					// this check a read that stalls before the end would loop forever.
					if (count == 0) {
						throw new EElCMSError(9281, "Unexpected end of data");
					}
				}
				;
			} while (true);
			return hashFunc.finish();
		} finally {
			{
				Object[] __temp_Obj34 = new Object[1];
				__temp_Obj34[0] = hashFunc;
				SBUtils.freeAndNil(__temp_Obj34);
				hashFunc = (TElHashFunction) (__temp_Obj34[0]);
			}
			;
			{
				byte[][] __temp_Obj35 = new byte[1][];
				system.fpc_initialize_array_dynarr(__temp_Obj35, 0);
				__temp_Obj35[0] = buf;
				SBUtils.releaseArray(__temp_Obj35);
				buf = __temp_Obj35[0];
			}
			;
		}
	}

	public final TElCMSSignature getSignature(int index) {
		return (TElCMSSignature) FSignatures.getItem(index);
	}

	public final int getSignatureCount() {
		return FSignatures.getCount();
	}

	/**
	 * Frees each signature object and then empties the list; Destroy relies on this before
	 * releasing the list itself.
	 */
	protected final void clearSignatures() {
		int tmp = FSignatures.getCount() - 1;
		if (tmp >= 0) {
			int i = -1;
			do {
				i++;
				((TElCMSSignature) FSignatures.getItem(i)).Free();
			} while (!(i == tmp));
		}
		FSignatures.clear();
	}

	/**
	 * Wraps FInfo.parseCMS, turning a non-zero result into code 9230 with that result in the
	 * message; noClear is passed through unchanged.
	 */
	protected final void readTSTInfo(byte[] data, boolean noClear) {
		int err = FInfo.parseCMS(data, noClear);
		if (err != 0)
			throw new EElCMSError(9230, err, "Invalid TSP CMS (error %d)", err);
	}

	/**
	 * Leaves every field at its Java default, with no storages, list or info created.
	 */
	public TElCMSTimestamp() {
	}

	/**
	 * Does nothing; the static initializer calls it.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
