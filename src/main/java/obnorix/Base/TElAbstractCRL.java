/*
 * Holds one certificate revocation list as its stored DER bytes plus the fields parsed from them:
 * issuer, signature algorithm and value, update times, version, extensions and the byte range of
 * the to-be-signed part. Every PEM and stream loader ends in loadFromBuffer, which accepts raw DER
 * or Base64 text, checks the outer SEQUENCE and hands the inner list to parseCertList; that method
 * can pass revoked entries on to parseRevokedCertificates and addItemToList. Saving returns the
 * stored bytes through a two-pass size query. validate checks the issuer against a CA certificate
 * and verifies the signature over the stored range, so a successful load must come first.
 */
package obnorix.Base;

import java.io.InputStream;
import java.util.Date;
import java.util.Objects;

import org.freepascal.rtl.system;

public class TElAbstractCRL extends TSBBaseObject 
{
	protected String FLocation;
	protected TElAlgorithmIdentifier FSignatureAlgorithm = null;
	protected TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();
	/**
	 * Signature value taken from the BIT STRING field, with a leading zero unused-bits byte
	 * removed by loadFromBuffer.
	 */
	protected byte[] FSignature;
	/**
	 * Set to 0 at the start of each load and to 2 by parseCertList when a version INTEGER is
	 * present; extensions are accepted only when it is 2.
	 */
	protected int FVersion;
	/**
	 * The encoded CRL, trimmed to the outer tag's size after a successful load and released again
	 * when a load fails.
	 */
	protected byte[] FCRLBinary = SBUtils.emptyArray();
	/**
	 * FTBSOffset and FTBSLen give the position and length of the to-be-signed SEQUENCE inside
	 * FCRLBinary; getTBS and validate read them, and a length of 0 means no successful load.
	 */
	protected int FTBSOffset;
	protected int FTBSLen;
	protected TElCRLExtensions FExtensions = new TElCRLExtensions();
	protected Date FThisUpdate = SBDateUtils.emptyDateTime();
	protected Date FNextUpdate = SBDateUtils.emptyDateTime();
	protected boolean FUseDelayedLoad = false;
	protected boolean FUseLegacyLoadMode = true;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()
	{
		// Each one-element array lets the helper replace the reference, and the result is written
		// back to the field before super.Destroy runs.
		Object[] ext = new Object[]{FExtensions};
		SBUtils.freeAndNil(ext);
		FExtensions = (TElCRLExtensions) ext[0];
		byte[][] bin = new byte[][]{FCRLBinary};
		SBUtils.releaseArray(bin);
		FCRLBinary = bin[0];
		Object[] issuer = new Object[]{FIssuer};
		SBUtils.freeAndNil(issuer);
		FIssuer = (TElRelativeDistinguishedName) issuer[0];
		if (FSignatureAlgorithm != null) {
			Object[] alg = new Object[]{FSignatureAlgorithm};
			SBUtils.freeAndNil(alg);
			FSignatureAlgorithm = (TElAlgorithmIdentifier) alg[0];
		}
		super.Destroy();
	}
	
	public TElAbstractCRL(TSBBaseObject owner) {
	}
	
	public TElAbstractCRL() {
	}
	
	public Date getNextUpdate() {
		return FNextUpdate;
	}
	
	public void setNextUpdate(Date value) {
		FNextUpdate = value;
	}
	
	public Date getThisUpdate() {
		return FThisUpdate;
	}
	
	public void setThisUpdate(Date value) {
		FThisUpdate = value;
	}
	
	/**
	 * The result tells parseRevokedCertificates whether a list took ownership of the item; false
	 * here means each parsed item is freed unless it is handed back as the match for a
	 * certificate.
	 */
	protected boolean addItemToList(TElRevocationItem item) {
		return false;
	}
	
	public final int getCRLSize() {
		return (FCRLBinary != null) ? FCRLBinary.length : 0;
	}
	
	public final int getSignatureAlgorithm() {
		// 32767 is returned when no algorithm has been parsed or assigned.
		return (FSignatureAlgorithm == null) ? 32767 : FSignatureAlgorithm.getAlgorithm();
	}
	
	public final byte[] getCRLHash(int hashAlgorithm) {
		return TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, FCRLBinary, 0, (FCRLBinary != null) ? FCRLBinary.length : 0);
	}
	
	public final byte[] getCRLBinary() {
		return SBBufferUtils.cloneArray(FCRLBinary);
	}
	
	public byte[] getTBS() {
		byte[] result;
		// An offset of 0 yields an empty result; after a successful load the offset is never 0,
		// because the TBS sits inside the outer SEQUENCE header.
		if ((FTBSOffset > 0) && (FTBSLen > 0) && (((FCRLBinary != null) ? FCRLBinary.length : 0) > 0))
			result = SBBufferUtils.cloneArray(FCRLBinary, FTBSOffset, FTBSLen);
		else
			result = SBUtils.emptyArray();
		return result;
	}
	
	public byte[] getSignature() {
		return FSignature;
	}
	
	public TElRelativeDistinguishedName getIssuer() {
		return FIssuer;
	}
	
	public String getLocation() {
		return FLocation;
	}
	
	public void setLocation(String value) {
		FLocation = value;
	}
	
	/**
	 * In this class no lookup happens: the result is null and isPresent below is false.
	 */
	public TElRevocationItem getCertItem(TElX509Certificate cert) {
		return null;
	}
	
	public boolean isPresent(TElX509Certificate cert) {
		return false;
	}
	
	public TElCRLExtensions getExtensions() {
		return FExtensions;
	}
	
	public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return FSignatureAlgorithm;
	}
	
	/**
	 * The fields are copied first, then the source's saved bytes are parsed into this object, so
	 * everything read from the binary replaces the copied values; a nonzero load result throws,
	 * and the location is set again after the load.
	 */
	public void assign(TElAbstractCRL crl) {
		byte[][] buf;
		FTBSOffset = crl.FTBSOffset;
		FTBSLen = crl.FTBSLen;
		FCRLBinary = SBBufferUtils.cloneArray(crl.FCRLBinary);
		crl.FIssuer.copyTo(FIssuer);
		if (crl.FSignatureAlgorithm == null) {
			Object[] alg = new Object[]{FSignatureAlgorithm};
			SBUtils.freeAndNil(alg);
			FSignatureAlgorithm = (TElAlgorithmIdentifier) alg[0];
		}
		else {
			if (FSignatureAlgorithm == null)
				FSignatureAlgorithm = new TElAlgorithmIdentifier();
			FSignatureAlgorithm.assign(crl.FSignatureAlgorithm);
		}
		FThisUpdate = crl.FThisUpdate;
		FNextUpdate = crl.FNextUpdate;
		FVersion = crl.FVersion;
		FLocation = crl.FLocation;
		FSignature = crl.FSignature;
		FExtensions.assign(crl.FExtensions);
		buf = new byte[][]{null};
		crl.saveToBuffer(buf);
		if (loadFromBuffer(buf[0]) != 0)
			throw new EElCRLError("Invalid CRL");
		setLocation(crl.getLocation());
		SBUtils.releaseArray(buf);
	}
	
	public TElAbstractCRL clone_2() {
		throw new EElCRLError(8720, "Cannot clone abstract CRL object");
	}
	
	/**
	 * Returns 0 only when the issuer matches and the signature verifies; every other outcome is a
	 * nonzero code returned rather than thrown, unless the default exception handler asks for a
	 * rethrow.
	 */
	public final int validate(TElX509Certificate caCert) {
		int result;
		TElPublicKeyCrypto pkcry;
		TElByteArrayList list;
		TElPublicKeyCryptoFactory fc;
		SBUtils.checkLicenseKey();
		if (caCert == null)
			return 8711;
		list = null;
		try {
			list = new TElByteArrayList();
			// Each issuer attribute must appear among the CA subject's values for the same OID, or
			// 8707 is returned; an issuer with no attributes makes last -1 and skips the check.
			int last = FIssuer.getCount() - 1;
			if (last >= 0) {
				int i = -1;
				do {
					i++;
					caCert.getSubjectRDN().getValuesByOID(FIssuer.getOID(i), list);
					if (list.indexOf(FIssuer.getValue(i)) < 0) {
						result = 8707;
						return result;
					}
				} while (!(last <= i));
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[]{list});
		}
		pkcry = null;
		fc = null;
		try {
			try {
				// The factory is needed only to create the crypto instance and is freed at once;
				// if creation fails without a rethrow, pkcry stays null and the result is 8710.
				fc = new TElPublicKeyCryptoFactory(null);
				pkcry = fc.createInstance(FSignatureAlgorithm.getAlgorithm());
			}
			finally {
				SBUtils.freeAndNil(new Object[]{fc});
			}
		}
		catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				throw e;
		}
		if (pkcry != null) {
			try {
				if (pkcry instanceof TElRSAPublicKeyCrypto)
					((TElRSAPublicKeyCrypto)(pkcry)).setUseAlgorithmPrefix(true);
				try {
					TElPublicKeyMaterial keyMaterial = null;
					keyMaterial = caCert.getKeyMaterial();
					if (keyMaterial == null)
						return 8710;
					pkcry.loadParameters(FSignatureAlgorithm);
					pkcry.setKeyMaterial(keyMaterial);
				}
				catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
					result = 8711;
					return result;
				}
				// A zero TBS length means nothing was loaded, so there is no signed range to
				// verify.
				if (FTBSLen == 0) {
					result = 8718;
					return result;
				}
				try {
					// The verifier checks FSignature against FCRLBinary[FTBSOffset ..
					// FTBSOffset+FTBSLen); an ordinal of 0 maps to 0 and any other to 8708.
					result = (pkcry.verifyDetached(FCRLBinary, FTBSOffset, FTBSLen, FSignature, 0, (FSignature != null) ? FSignature.length : 0).fpcOrdinal() == 0) ? 0 : 8708;
				}
				catch (Exception e) {
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
					result = 8716;
				}
			}
			finally {
				SBUtils.freeAndNil(new Object[]{pkcry});
			}
		}
		else
			result = 8710;
		return result;
	}
	
	private boolean compareDPs(TElIssuingDistributionPointCRLExtension dp1, TElIssuingDistributionPointCRLExtension dp2) {
		boolean result;
		// Either side being null gives false; otherwise the reason flags, the four scope booleans
		// and the distribution point must all match.
		result = (dp1 != null) && (dp2 != null) && (dp2.FReasonFlags == dp1.FReasonFlags) && (dp2.FOnlyContainsUserCerts == dp1.FOnlyContainsUserCerts) && (dp2.FOnlyContainsCACerts == dp1.FOnlyContainsCACerts) && (dp2.FOnlyContainsAttributeCerts == dp1.FOnlyContainsAttributeCerts) && (dp2.FIndirectCRL == dp1.FIndirectCRL) && dp1.FDistributionPoint.equals(dp2.FDistributionPoint);
		return result;
	}
	
	/**
	 * Both CRLs need equal issuer names. If exactly one side has bit 0x10 set in its included
	 * extensions, usebothdpsautoreset is false, so the result is false. If both have it, their
	 * issuing distribution points are compared, and with compareTimes the thisUpdate and
	 * nextUpdate values must match as well.
	 */
	public final boolean sameCRL(TElAbstractCRL crl, boolean compareTimes) {
		boolean result;
		result = false;
		if (SBRDN.compareRDN(getIssuer(), crl.getIssuer())) {
			// CRLs without issuing distribution points on either side are considered the same
			boolean usebothdps = ((getExtensions().getIncluded() & 0x10) == 0) && ((crl.getExtensions().getIncluded() & 0x10) == 0);
			boolean usebothdpsautoreset = usebothdps;
			if (!usebothdps) {
				boolean dpequal = ((getExtensions().getIncluded() & 0x10) == 16) && ((crl.getExtensions().getIncluded() & 0x10) == 16);
				if (dpequal) {
					TElIssuingDistributionPointCRLExtension idp1 = null;
					TElIssuingDistributionPointCRLExtension idp2 = null;
					idp1 = getExtensions().getIssuingDistributionPoint();
					idp2 = crl.getExtensions().getIssuingDistributionPoint();
					dpequal = compareDPs(idp1, idp2);
					if (compareTimes && dpequal)
						result = Objects.equals(crl.getThisUpdate(), getThisUpdate()) && Objects.equals(crl.getNextUpdate(), getNextUpdate());
					else
						result = dpequal;
				}
				else{
					result = usebothdpsautoreset;
				}
			}
			else
				result = true;
		}
		return result;
	}
	
	/**
	 * This overload takes a CRL, so it does not override Object.equals. Lengths are compared
	 * first, so a 100-byte and a 120-byte binary give false without any byte comparison.
	 */
	public final boolean equals(TElAbstractCRL crl) {
		boolean result;
		int l1 = (FCRLBinary != null) ? FCRLBinary.length : 0;
		int l2 = (crl.FCRLBinary != null) ? crl.FCRLBinary.length : 0;
		result = (l1 == l2) && SBBufferUtils.compareMem(crl.FCRLBinary, 0, FCRLBinary, 0, (FCRLBinary != null) ? FCRLBinary.length : 0);
		return result;
	}
	
	/**
	 * Copies len into a one-element int array, calls the array-based overload, and writes the
	 * updated length back, so callers can use the same size query with TSBInteger.
	 */
	public final int saveToBuffer(byte[] buf, TSBInteger len) {
		int[] len1 = new int[1];
		int result;
		len1[0] = len.value;
		result = saveToBuffer(buf, len1);
		len.value = len1[0];
		return result;
	}
	
	public final int saveToBufferPEM(byte[] buf, TSBInteger len, String password) {
		int result;
		int[] len1 = new int[1];
		len1[0] = len.value;
		result = saveToBufferPEM(buf, len1, password);
		len.value = len1[0];
		return result;
	}
	
	public final byte[] saveToBuffer() {
		byte[] result;
		result = SBBufferUtils.cloneArray(FCRLBinary);
		return result;
	}
	
	/**
	 * Two passes: the first call with a null buffer and length 0 only reports the needed size, the
	 * buffer is sized to it, the second call fills it, and on success it is cut to the length
	 * actually written; on failure buf[0] becomes an empty array.
	 */
	public final int saveToBufferPEM(byte[][] buf, String password) {
		int result;
		int[] len = new int[]{0};
		buf[0] = null;
		saveToBufferPEM(null, len, password);
		(buf)[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[len[0]], false, true);
		result = saveToBufferPEM(buf[0], len, password);
		if (result != 0)
			(buf)[0] = new byte[0];
		else
			(buf)[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[len[0]], false, true);
		return result;
	}
	
	/**
	 * Takes the DER bytes, then PEM-encodes them under the "X509 CRL" label into buf; len is the
	 * capacity on entry and the encoded size on exit. A failed encode gives 8716, and a failed DER
	 * fetch returns its own code with len unchanged.
	 */
	public final int saveToBufferPEM(byte[] buf, int[] len, String password) {
		int result;
		byte[][] pkcs7 = new byte[][]{null};
		result = saveToBuffer(pkcs7);
		
		if (result == 0) {
			int[] len1 = new int[]{len[0]};
			boolean encoded = SBPEM.encode(pkcs7[0], new byte[][]{buf}, len1, "X509 CRL", false, password);
			len[0] = len1[0];
			if (!encoded)
				result = 8716;
			SBUtils.releaseArray(pkcs7);
		}
		return result;
	}
	
	public final int saveToBuffer(byte[][] buf) {
		int result;
		int[] len = new int[]{0};
		buf[0] = null;
		// With len 0 this call returns 8717 and sets len[0] to the binary's size, and that value
		// sizes the buffer below.
		saveToBuffer(null, len);
		(buf)[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[len[0]], false, true);
		result = saveToBuffer(buf[0], len);
		if (result != 0)
			(buf)[0] = new byte[0];
		else
			(buf)[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[len[0]], false, true);
		return result;
	}
	
	/**
	 * Example: with 120 stored bytes, len 100 sets len to 120 and returns 8717 without copying;
	 * len 200 copies the 120 bytes and sets len to 120. An empty binary gives 8719 and leaves len
	 * unchanged.
	 */
	public final int saveToBuffer(byte[] buf, int[] len) {
		int result;
		result = 0;
		if ((FCRLBinary != null ? FCRLBinary.length : 0) != 0) {
			if ((FCRLBinary != null ? FCRLBinary.length : 0) > len[0]) {
				len[0] = FCRLBinary != null ? FCRLBinary.length : 0;
				result = 8717;
			}
			else {
				len[0] = (FCRLBinary != null ? FCRLBinary.length : 0);
				SBBufferUtils.sbMove(FCRLBinary, 0, buf, 0, len[0]);
			}
		}
		else
			result = 8719;
		return result;
	}
	
	public final int loadFromBuffer(byte[] buf) {
		int result;
		result = loadFromBuffer(buf, 0, buf != null ? buf.length : 0);
		return result;
	}
	
	public int loadFromBuffer(byte[] buf, int offset, int size) {
		int result;
		TElASN1ConstrainedTag tag;
		int ts;
		// Version, TBS range and binary are reset first, so a failed load leaves no values from an
		// earlier load in these fields.
		FVersion = 0;
		FTBSOffset = 0;
		FTBSLen = 0;
		byte[][] bin = new byte[][]{FCRLBinary};
		SBUtils.releaseArray(bin);
		FCRLBinary = bin[0];
		// Base64 input is decoded into a buffer of the input size, which is an upper bound; size
		// then becomes the decoded length, and the buffer is cut to it.
		if (SBPEM.isBase64UnicodeSequence(buf, offset, size)) {
			FCRLBinary = (byte[]) system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
			byte[][] o = new byte[][]{FCRLBinary};
			int[] sz = new int[]{size};
			SBEncoding.base64UnicodeDecode(buf, offset, size, o, 0, sz);
			FCRLBinary = o[0];
			size = sz[0];
			FCRLBinary = (byte[]) system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
		}
		else
			if (SBPEM.isBase64Sequence(buf, offset, size)) {
				FCRLBinary = (byte[]) system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
				byte[][] o = new byte[][]{FCRLBinary};
				int[] sz = new int[]{size};
				SBEncoding.base64Decode(buf, offset, size, o, 0, sz);
				FCRLBinary = o[0];
				size = sz[0];
				FCRLBinary = (byte[]) system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
			}
			else
				FCRLBinary = SBBufferUtils.cloneArray(buf, offset, size);
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		tag = TElASN1ConstrainedTag.createInstance();
		result = 8705;
		try {
			ts = tag.loadFromBufferSingle(FCRLBinary, 0, size);
			// The buffer must hold a single constructed tag whose content is a SEQUENCE with
			// exactly three fields: the TBS list, the signature algorithm and the signature value.
			if ((ts != -1) && (tag.getCount() == 1) && tag.getField(0).getIsConstrained()) {
				TElASN1ConstrainedTag certList = (TElASN1ConstrainedTag.class).cast(tag.getField(0));
				if (((certList.getTagId() & 0xff) == 48) && (certList.getCount() == 3) && certList.getField(0).getIsConstrained()) {
					TElASN1ConstrainedTag ttbs = null;
					ttbs = (TElASN1ConstrainedTag)(certList.getField(0));
					TElRevocationItem[] items = new TElRevocationItem[]{null};
					// With enic false and no certificate, parseCertList reads the header fields
					// but does not parse the revoked entries.
					int pc = parseCertList(ttbs, false, null, items);
					if (pc == 0) {
						FTBSOffset = (int)(certList.getField(0).getTagOffset());
						FTBSLen = (int)(certList.getField(0).getTagSize());
						result = 8708;
						if (certList.getField(1).getIsConstrained()) {
							TElAlgorithmIdentifier ai = null;
							try {
								ai = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(certList.getField(1)));
							}
							catch (Exception e) {
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;
							}
							if (ai != null) {
								// The outer algorithm identifier must equal the one parseCertList
								// read from inside the TBS; a mismatch leaves the result at 8708.
								if (ai.equals(FSignatureAlgorithm)) {
									SBUtils.freeAndNil(new Object[]{ai});
									result = 8705;
									// The signature field must be a primitive BIT STRING (tag 3);
									// otherwise the result stays 8705.
									if (!certList.getField(2).getIsConstrained() && ((certList.getField(2).getTagId() & 0xff) == 3)) {
										FSignature = ((TElASN1SimpleTag)(certList.getField(2))).getContent();
										if (((FSignature != null) ? FSignature.length : 0) > 0) {
											// strip the unused-bits byte of the BIT STRING
											if ((FSignature[0] & 0xff) == 0)
												FSignature = SBBufferUtils.cloneArray(FSignature, 1, ((FSignature != null) ? FSignature.length : 0) - 1);
										}
										// ts is the size of the outer tag, so bytes after it in
										// the input are dropped from the stored binary.
										FCRLBinary = (byte[]) system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[ts], false, true);
										result = 0;
									}
								}
								else
									SBUtils.freeAndNil(new Object[]{ai});
							}
						}
					}
					else
						result = pc;
				}
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[]{tag});
			// Any nonzero result releases the binary, so getCRLSize reports 0 after a failed load.
			if (result != 0) {
				byte[][] released = new byte[][]{FCRLBinary};
				SBUtils.releaseArray(released);
				FCRLBinary = released[0];
			}
		}
		return result;
	}
	
	/**
	 * The first decode call only fills in the needed length l; the buffer is then sized and
	 * decoded again, and only a 0 result goes on to loadFromBuffer.
	 */
	public final int loadFromBufferPEM(byte[] buf, String password) {
		int result;
		byte[][] outBuf = new byte[][]{new byte[0]};
		int[] l = new int[]{0};
		String[] descr = new String[]{""};
		SBPEM.decode(buf, outBuf, password, l, descr);
		outBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[l[0]], false, true);
		result = SBPEM.decode(buf, outBuf, password, l, descr);
		if (result == 0) {
			outBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[l[0]], false, true);
			result = loadFromBuffer(outBuf[0]);
			SBUtils.releaseArray(outBuf);
		}
		return result;
	}
	
	/**
	 * Reads the TBS fields in order: an optional version, the signature algorithm, the issuer,
	 * thisUpdate, an optional nextUpdate, an optional revoked list and optional [0] extensions. v1
	 * counts the optional fields consumed so far. Example: with no version and fields algorithm,
	 * issuer, thisUpdate, nextUpdate, revoked, offset is 0, nextUpdate is at 3, the revoked list
	 * at 4 and extensions would be at 5.
	 */
	protected final int parseCertList(TElASN1ConstrainedTag certList, boolean enic, TElX509Certificate cert, TElRevocationItem[] item) {
		int v1;
		int offset;
		int result;
		result = 8705;
		if (((certList.getTagId() & 0xff) == 48) && (certList.getCount() >= 1)) {
			v1 = 0;
			// A constructed first field means no version is present, so the algorithm identifier
			// is field 0.
			if (certList.getField(0).getIsConstrained()) {
				offset = 0;
			}
			else {
				if (!((certList.getField(0).getTagId() & 0xff) == 2))
					return result;
				else {
					// A version must be a one-byte INTEGER whose value is 1 or 2; both set
					// FVersion to 2 and shift the later fields by one.
					if (((((TElASN1SimpleTag)(certList.getField(0))).getContent() != null) && ((TElASN1SimpleTag)(certList.getField(0))).getContent().length == 1) && (((((TElASN1SimpleTag)(certList.getField(0))).getContent()[0] & 0xff) == 2) || ((((TElASN1SimpleTag)(certList.getField(0))).getContent()[0] & 0xff) == 1))) {
						FVersion = 2;
						offset = 1;
					}
					else
						return result;
				}
			}
			// Any identifier from an earlier load is freed before the new one is created from the
			// tag.
			if (FSignatureAlgorithm != null) {
				Object[] alg = new Object[]{FSignatureAlgorithm};
				SBUtils.freeAndNil(alg);
				FSignatureAlgorithm = (TElAlgorithmIdentifier) alg[0];
			}
			try {
				FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)certList.getField(offset));
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
				result = 8706;
				return result;
			}
			if ((certList.getCount() <= offset + 1) || !certList.getField(offset + 1).getIsConstrained())
				return result;
			if (!FIssuer.loadFromTag((TElASN1ConstrainedTag)certList.getField(offset + 1), false))
				return result;
			if ((certList.getCount() <= offset + 2) || certList.getField(offset + 2).getIsConstrained())
				return result;
			// Tag 23 is UTCTime and tag 24 is GeneralizedTime; any other tag ends parsing with
			// 8705.
			if ((certList.getField(offset + 2).getTagId() & 0xff) == 23)
				FThisUpdate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(certList.getField(offset + 2))).getContent()), false);
			else
				if ((certList.getField(offset + 2).getTagId() & 0xff) == 24)
					FThisUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(certList.getField(offset + 2))).getContent()));
				else
					return result;
			if (certList.getCount() > offset + 3) {
				// nextUpdate is optional; a primitive field here is taken as nextUpdate
				if (!certList.getField(offset + 3).getIsConstrained()) {
					if ((certList.getField(offset + 3).getTagId() & 0xff) == 23)
						FNextUpdate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(certList.getField(offset + 3))).getContent()), false);
					else
						if ((certList.getField(offset + 3).getTagId() & 0xff) == 24)
							FNextUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(certList.getField(offset + 3))).getContent()));
						else
							return 0;
					v1++;
				}
				if (certList.getCount() > offset + 3 + v1) {
					if (certList.getField(offset + 3 + v1).getIsConstrained()
							&& ((certList.getField(offset + 3 + v1).getTagId() & 0xff) == 48)) {
						// The revoked entries are parsed only when enic is set or a certificate is
						// given; otherwise the SEQUENCE is skipped and the result is 0.
						if (enic || (cert != null)) {
							TElASN1ConstrainedTag t = (TElASN1ConstrainedTag)certList.getField(offset + 3 + v1);
							result = parseRevokedCertificates(t, cert, item);
						}
						else
							result = 0;
						v1++;
					}
					else
						result = 0;
					if (certList.getCount() <= offset + 3 + v1)
						return result;
					if (!certList.getField(offset + 3 + v1).getIsConstrained()
							|| !((certList.getField(offset + 3 + v1).getTagId() & 0xff) == 160))
						return result;
					// A [0] extensions field (tag 160) is refused with 8709 unless a version field
					// was present.
					if (FVersion != 2)
						return 8709;
					FExtensions.loadFromTag((TElASN1ConstrainedTag)certList.getField(offset + 3 + v1));
				}
			}
			else
				FNextUpdate = SBDateUtils.emptyDateTime();
			result = 0;
		}
		return result;
	}
	
	/**
	 * Each entry must be a SEQUENCE holding at least a serial INTEGER and a revocation time; any
	 * malformed entry returns errCode at once. With a certificate, entries whose serial does not
	 * correspond are skipped, and the matching entry is returned through item[0].
	 */
	protected final int parseRevokedCertificates(TElASN1ConstrainedTag certList, TElX509Certificate cert, TElRevocationItem[] item) {
		TSBInteger outSize = new TSBInteger();
		byte[] serialNumber;
		int last;
		int i;
		Date revDate;
		TElASN1ConstrainedTag rt = null;
		int result;
		int errCode;
		boolean svEnc;
		boolean skip;
		boolean accept;
		byte[] svSer = new byte[0];
		byte[] tmp = new byte[0];
		result = 0;
		item[0] = null;
		revDate = SBDateUtils.emptyDateTime();
		errCode = 8705;
		if ((certList.getTagId() & 0xff) == 48) {
			last = certList.getCount() - 1;
			if (last >= 0) {
				i = -1;
				svEnc = false;
				do {
					i++;
					if (certList.getField(i).getIsConstrained() && ((certList.getField(i).getTagId() & 0xff) == 48)) {
						rt = (TElASN1ConstrainedTag)certList.getField(i);
						if (rt.getCount() < 2)
							return errCode;
						outSize.value = 0;
						// The first call with a null buffer fills outSize with the encoded size of
						// the entry; the second writes the bytes, which are kept as the item's
						// encoding.
						rt.saveToBuffer(null, 0, outSize);
						tmp = (byte[]) system.fpc_setlength_dynarr_generic(svSer, new byte[outSize.value], false, true);
						rt.saveToBuffer(tmp, 0, outSize);
						svSer = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[outSize.value], false, true);
						if (!rt.getField(0).getIsConstrained()) {
							if ((rt.getField(0).getTagId() & 0xff) == 2) {
								serialNumber = ((TElASN1SimpleTag)(rt.getField(0))).getContent();
								skip = false;
								if (cert != null) {
									svEnc = SBX509.serialNumberCorresponds(cert, serialNumber);
									skip = !svEnc;
								}
								if (!skip) {
									if (!rt.getField(1).getIsConstrained() && ((rt.getField(1).getTagId() & 0xff) == 23))
										revDate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(rt.getField(1))).getContent()), false);
									else
										if (!rt.getField(1).getIsConstrained() && ((rt.getField(1).getTagId() & 0xff) == 24))
											revDate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(rt.getField(1))).getContent()));
										else
											return errCode;
									// An entry with a third field, its extensions, is accepted
									// only when FVersion is 2; otherwise 8709 is returned.
									accept = (rt.getCount() != 3) || (FVersion == 2);
									if (!accept)
										return 8709;
									TElRevocationItem ri = new TElRevocationItem(this);
									
									// A successful extension load replaces errCode, and that value
									// is returned by any later structural failure in this list.
									if (rt.getCount() == 3)
										errCode = ri.getExtensions().loadFromTag((TElASN1ConstrainedTag)(rt.getField(2)));
									
									ri.setSerialNumber(serialNumber);
									ri.setRevocationDate(revDate);
									ri.FEncoded = svSer;
									result = 0;
									if (svEnc)
										item[0] = ri;
									if (!addItemToList(ri) && !svEnc)
										SBUtils.freeAndNil(new Object[]{ri});
								}
							}
							else
								return errCode;
						}
						else
							return errCode;
					}
					else
						return errCode;
				} while (!(last <= i));
			}
		}
		else
			result = 8705;
		return result;
	}
	
	public final int loadFromStreamPEM(TElStream stream, String password, int count) {
		int result;
		byte[] buf = new byte[0];
		result = 0;
		// A count of 0 means all remaining stream bytes; a nonzero count is used as given, and if
		// it ends at 0 the result is 8705 without reading.
		if (count == 0)
			count = (int)(SBStreams.streamBytesRemaining(stream));
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[count], false, true);
		if (count > 0) {
			byte[][] o = new byte[][]{buf};
			SBStreams.streamRead(stream, o, 0, count);
			buf = o[0];
			result = loadFromBufferPEM(buf, password);
		}
		else
			result = 8705;
		SBUtils.releaseArray(new byte[][]{buf});
		return result;
	}
	
	public final int loadFromStreamPEM(InputStream stream, String password, int count) {
		int result;
		byte[] buf;
		buf = SBUtils.streamToBuffer(stream, count);
		result = loadFromBufferPEM(buf, password);
		SBUtils.releaseArray(new byte[][]{buf});
		return result;
	}
	
	public int loadFromStream(TElStream stream, int count) {
		int result;
		byte[] buf = new byte[0];
		int ofs;
		result = 0;
		// A nonzero count is clamped to the bytes left in the stream, and 0 means everything
		// remaining; the number of bytes actually read, not count, is the size passed to
		// loadFromBuffer.
		if (count != 0)
			count = (int)(SBUtils.min(count, SBStreams.streamBytesRemaining(stream)));
		else
			count = (int)(SBStreams.streamBytesRemaining(stream));
		buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[count], false, true);
		if (count <= 0)
			result = 8705;
		else {
			byte[][] o = new byte[][]{buf};
			ofs = SBStreams.streamReadAvailable(stream, o, 0, count);
			buf = o[0];
			result = loadFromBuffer(buf, 0, ofs);
		}
		SBUtils.releaseArray(new byte[][]{buf});
		return result;
	}
	
	/**
	 * The stream is first turned into a buffer by SBUtils.streamToBuffer using size, and that
	 * buffer is parsed through loadFromBuffer and then released.
	 */
	public int loadFromStream(InputStream stream, int size) {
		int result;
		byte[] buf;
		buf = SBUtils.streamToBuffer(stream, size);
		result = loadFromBuffer(buf);
		SBUtils.releaseArray(new byte[][]{buf});
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
}
