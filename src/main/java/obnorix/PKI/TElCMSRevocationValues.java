/*
 * Holds revocation data as a CMS property: a list of CRLs, a list of OCSP responses, and an
 * optional other-type identifier with its value. It converts this data to and from an ASN.1 byte
 * encoding. Every mutator sets FRecalculateValue, so the next getValue rebuilds an outer SEQUENCE
 * with context-tagged [0], [1] and [2] parts and caches the bytes in FValue; otherwise it returns
 * a clone of the cache. setValue clears everything, parses the same layout and drops elements that
 * fail to load.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;

public class TElCMSRevocationValues extends TElCMSProperty {
	/**
	 * Object identifier content of the other revocation type, stored without its header under tag
	 * 6; null or empty means no [2] part is written.
	 */
	protected byte[]				FOtherRevType;
	/**
	 * Encoded other revocation value, written as-is after the type with no added header.
	 */
	protected byte[]				FOtherRevValues;
	/**
	 * Holds TElAbstractCRL instances; getCRL casts on read.
	 */
	protected ArrayList				FCRLs = new ArrayList();
	/**
	 * Holds TElOCSPResponse instances; getOCSPResponse casts on read.
	 */
	protected ArrayList				FOCSPResponses = new ArrayList();

    static { fpc_init_typed_consts_helper(); }

	/**
	 * Frees every list element before the lists themselves, then releases the byte fields. The
	 * one-element holders let the helpers replace the references, and the results are written back
	 * before the base destructor runs.
	 */
	@Override
	public void Destroy() {
		Object[] tmpCRL = null;
		Object[] tmpOCSPResponse = null;

		clearCRLs();
		clearOCSPResponses();

		tmpCRL = new Object[]{FCRLs};
		SBUtils.freeAndNil(tmpCRL);
        FCRLs = (ArrayList)tmpCRL[0];
		tmpOCSPResponse = new Object[]{FOCSPResponses};
		SBUtils.freeAndNil(tmpOCSPResponse);
        FOCSPResponses = (ArrayList)tmpOCSPResponse[0];
		byte[][] tmpRevType = {FOtherRevType};
		byte[][] tmpRevValues = {FOtherRevValues};
		SBUtils.releaseArrays(tmpRevType, tmpRevValues);
		FOtherRevType = tmpRevType[0];
		FOtherRevValues = tmpRevValues[0];
		super.Destroy();
	}
	
	/**
	 * With all data gone, the next getValue produces just an empty outer SEQUENCE.
	 */
	public final void clear() {
		clearCRLs();
		clearOCSPResponses();
		FOtherRevType = null;
		FOtherRevValues = null;
		
		FRecalculateValue = true;
	}
	
	/**
	 * Appends a new empty CRL and returns its index; setValue uses that index to load the CRL and,
	 * on failure, remove it.
	 */
	public final int addCRL() {
		TElCertificateRevocationList crl = new TElCertificateRevocationList(null);
		int index = FCRLs.add_2(crl);
		FRecalculateValue = true;
		return index;
	}

	public final int addOCSPResponse() {
		TElOCSPResponse tmpResponse = null;
		tmpResponse = new TElOCSPResponse();
		int index = FOCSPResponses.add_2(tmpResponse);
		FRecalculateValue = true;
		return index;
	}

	/**
	 * Frees the CRL before its slot is removed.
	 */
	public final void removeCRL(int index) {
		((TElAbstractCRL)FCRLs.getItem(index)).Free();
		FCRLs.removeAt(index);
		FRecalculateValue = true;
	}

	public final void removeOCSPResponse(int index) {
		FOCSPResponses.removeAt(index);
		FRecalculateValue = true;
	}

	/**
	 * Frees each CRL from index 0 up to last. The count check skips the do-while on an empty list,
	 * because the loop body would otherwise run once with index 0.
	 */
	public final void clearCRLs() {
		int last = (FCRLs.getCount() - 1);
		if (last >= 0) {
			int index = -1;
			do {
			    index++;
				((TElAbstractCRL)FCRLs.getItem(index)).Free();
			} while (last > index);
		}
		// Slots are emptied only after every element has been freed.
		FCRLs.clear();
		FRecalculateValue = true;
	}

	public final void clearOCSPResponses() {
		int last = (FOCSPResponses.getCount() - 1);
		if (last >= 0) {
			int index = -1;
			do {
			    index++;
				((TElOCSPResponse)FOCSPResponses.getItem(index)).Free();
			} while (last > index);
		}
		FOCSPResponses.clear();
		FRecalculateValue = true;
	}

	public final TElAbstractCRL getCRL(int idx) {
		return (TElAbstractCRL)FCRLs.getItem(idx);
	}

	public final int getCRLCount() {
		return FCRLs.getCount();
	}

	public final TElOCSPResponse getOCSPResponse(int idx) {
		return (TElOCSPResponse)FOCSPResponses.getItem(idx);
	}

	public final int getOCSPResponseCount() {
		return FOCSPResponses.getCount();
	}

	@Override
	protected byte[] getObjectID() {
		return TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_VALUES);
	}

	/**
	 * Stores a copy, so later changes to the caller's array do not reach the encoding.
	 */
	public final void setOtherRevType(byte[] value) {
		FOtherRevType = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}

	public final void setOtherRevValues(byte[] value) {
		FOtherRevValues = SBBufferUtils.cloneArray(value);
		FRecalculateValue = true;
	}

	@Override
	protected byte[] getValue() {
		byte[] result = {};
		TElASN1ConstrainedTag tmpProperty = null;
		TElASN1ConstrainedTag tmpList = null;
		TElASN1SimpleTag tmpCMSSignerInfo = null;
		TElASN1SimpleTag tmpAttrs = null;
		int i = 0;
		int last = 0;
		TSBInteger v = new TSBInteger();
		byte[] b = SBUtils.emptyArray();

		byte[] tmp = null;
		int tmpLen = 0;
		int otherRevTypeLen = 0;
		try {
			// Rebuilds only when a mutator or clear has marked the data stale.
			if (FRecalculateValue) {
				tmpProperty = TElASN1ConstrainedTag.createInstance();
				try {
					tmpProperty.setTagId((byte)48);
					if (getCRLCount() > 0) {
						// The CRL list is wrapped as an explicit [0] (0xA0) constructed tag
						// holding a SEQUENCE (48); an empty CRL list omits the whole [0] part.
						tmpList = (TElASN1ConstrainedTag)tmpProperty.getField(tmpProperty.addField(true));
						tmpList.setTagId((byte)0xA0);
						tmpList = (TElASN1ConstrainedTag)tmpList.getField(tmpList.addField(true));
						tmpList.setTagId((byte)48);
						i = 0;
						last = getCRLCount() - 1;
						if (last >= i) {
							do {
								tmpCMSSignerInfo = (TElASN1SimpleTag)tmpList.getField(tmpList.addField(false));
								// With the header turned off, the content bytes are emitted
								// verbatim, so each CRL's own encoding becomes the element.
								tmpCMSSignerInfo.setWriteHeader(false);
								// Two-pass save: v is reset to zero and the first call is used to
								// learn the size, which sizes tmp for the second call; the last
								// copy trims b to the length the second call left in v.
								TSBInteger.assign(0).fpcDeepCopy(v);
								getCRL(i).saveToBuffer(b, v);
								tmpLen = TSBInteger.assign(v);
								tmp = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[tmpLen], false, true);
								b = tmp;
								getCRL(i).saveToBuffer(tmp, v);
								b = new byte[TSBInteger.assign(v)];
								b = (byte[])system.fpc_setlength_dynarr_generic(tmp, b, false, true);
								tmpCMSSignerInfo.setContent(b);
							} while (last >= ++i);
						}
					}
					// OCSP responses go under [1] (0xA1) the same way, each written by saveBasic
					// from offset 0.
					if (getOCSPResponseCount() > 0) {
						tmpList = (TElASN1ConstrainedTag)tmpProperty.getField(tmpProperty.addField(true));
						tmpList.setTagId((byte)0xA1);
						tmpList = (TElASN1ConstrainedTag)tmpList.getField(tmpList.addField(true));
						tmpList.setTagId((byte)48);
						i = 0;
						last = getOCSPResponseCount() - 1;
						if (last >= i) {
							do {
								tmpCMSSignerInfo = (TElASN1SimpleTag)tmpList.getField(tmpList.addField(false));
								tmpCMSSignerInfo.setWriteHeader(false);
								TSBInteger.assign(0).fpcDeepCopy(v);
								getOCSPResponse(i).saveBasic(b, 0, v);
								tmpLen = TSBInteger.assign(v);
								tmp = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[tmpLen], false, true);
								b = tmp;
								getOCSPResponse(i).saveBasic(tmp, 0, v);
								b = new byte[TSBInteger.assign(v)];
								b = (byte[])system.fpc_setlength_dynarr_generic(tmp, b, false, true);
								tmpCMSSignerInfo.setContent(b);
							} while (last >= ++i);
						}
					}
					// A null type counts as length zero, so the [2] part appears only when a
					// non-empty type was set; the value is then written with whatever
					// FOtherRevValues holds.
					otherRevTypeLen = (FOtherRevType != null) ? FOtherRevType.length : 0;
					if (otherRevTypeLen > 0) {
						tmpList = (TElASN1ConstrainedTag)tmpProperty.getField(tmpProperty.addField(true));
						tmpList.setTagId((byte)0xA2);
						tmpList = (TElASN1ConstrainedTag)tmpList.getField(tmpList.addField(true));
						tmpList.setTagId((byte)48);
						tmpAttrs = (TElASN1SimpleTag)tmpList.getField(tmpList.addField(false));
						tmpAttrs.setTagId((byte)6);
						tmpAttrs.setContent(FOtherRevType);
						tmpAttrs = (TElASN1SimpleTag)tmpList.getField(tmpList.addField(false));
						tmpAttrs.setWriteHeader(false);
						tmpAttrs.setContent(FOtherRevValues);
					}
					// The whole tree is saved with the same size-then-fill sequence used for each
					// element.
					TSBInteger.assign(0).fpcDeepCopy(v);
					tmpProperty.saveToBuffer(result, v);
					tmpLen = TSBInteger.assign(v);
					tmp = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[tmpLen], false, true);
					tmpProperty.saveToBuffer(tmp, v);
					result = new byte[TSBInteger.assign(v)];
					result = (byte[])system.fpc_setlength_dynarr_generic(tmp, result, false, true);
				}
				finally {
					// The tag tree is freed even if encoding throws, before the cache is touched.
					SBUtils.freeAndNil(new Object[]{tmpProperty});
				}
				// The old cached bytes are released and FValue keeps its own copy, so a caller can
				// alter the returned array without changing the cache.
				byte[][] tmpOldValue = {FValue};
				SBUtils.releaseArray(tmpOldValue);
				FValue = tmpOldValue[0];
				FValue = SBBufferUtils.cloneArray(result);
			}
			else {
				result = SBBufferUtils.cloneArray(FValue);
			}
		}
		finally {
			// b served as the scratch buffer for every element and is released on every path.
			byte[][] tmpRelease = {b};
			SBUtils.releaseArray(tmpRelease);
		}
		return result;
	}

	/**
	 * Expects an outer tag holding exactly one SEQUENCE, followed by optional [0], [1] and [2]
	 * fields in that order.
	 */
	@Override
	protected void setValue(byte[] value) {
		TElASN1ConstrainedTag tmpProperty = null;
		TElASN1ConstrainedTag tmpSequence = null;
		TElASN1ConstrainedTag tmpList = null;
		byte[] tmpAttr = {};
		int tmpLen = 0;
		TElASN1CustomTag tmpItem = null;
		byte[][] tmpBuf = null;
		int[] tmpSize = null;
		int numOps = 0;
		int j = 0;
		int i = 0;
		int last = 0;
		boolean failed = false;
		// becomes 0 only when the parsing reaches the other revocation info position
		int status = 2;
		// clear() runs first, so a parse that throws part-way leaves only the elements loaded
		// before the error.
		clear();
		super.setValue(value);
		tmpAttr = SBUtils.emptyArray();
		tmpProperty = TElASN1ConstrainedTag.createInstance();
		try {
			// A buffer that does not load, or whose top level is not exactly one SEQUENCE, raises
			// error 9219.
			if (!tmpProperty.loadFromBuffer(value)) throw new EElCMSError(9219, "Invalid revocation values");
			if ((tmpProperty.getCount() != 1) || !tmpProperty.getField(0).checkType((byte)48, true)) throw new EElCMSError(9219, "Invalid revocation values");
			tmpSequence = (TElASN1ConstrainedTag)tmpProperty.getField(0);
			if (tmpSequence.getCount() > 0) {
				// j is the index of the next outer field to examine: 0 if [0] is absent, 1 once
				// [0] is consumed. A SEQUENCE holding only [1] keeps j at 0; field 0 then matches
				// 0xA1, and j becomes 1.
				if (!tmpSequence.getField(0).checkType((byte)0xA0, true)) {
					j = 0;
				}
				else {
					tmpList = (TElASN1ConstrainedTag)tmpSequence.getField(0);
					// A [0] whose content is not a single SEQUENCE is skipped without error but
					// still counts as consumed.
					if ((tmpList.getCount() == 1) && tmpList.getField(0).checkType((byte)48, true)) {
						tmpList = (TElASN1ConstrainedTag)tmpList.getField(0);
						i = 0;
						last = tmpList.getCount() - 1;
						if (last >= i) {
							do {
								tmpItem = tmpList.getField(i);
								tmpBuf = new byte[][]{tmpAttr};
								tmpSize = new int[]{0};
								// Each item is re-encoded with the same size-then-fill calls so
								// its bytes can be handed to the CRL loader.
								tmpItem.saveToBuffer(tmpBuf, tmpSize);
								tmpAttr = tmpBuf[0];
								tmpLen = tmpSize[0];
								tmpAttr = (byte[])system.fpc_setlength_dynarr_generic(tmpAttr, new byte[tmpLen], false, true);
								tmpBuf = new byte[][]{tmpAttr};
								tmpSize = new int[]{tmpLen};
								tmpItem.saveToBuffer(tmpBuf, tmpSize);
								tmpAttr = tmpBuf[0];
								tmpLen = tmpSize[0];
								tmpAttr = (byte[])system.fpc_setlength_dynarr_generic(tmpAttr, new byte[tmpLen], false, true);
								numOps = addCRL();
								try {
									// A nonzero return marks failure. A failed CRL is removed, so
									// the next one takes its index and the list keeps only entries
									// that loaded.
									failed = getCRL(numOps).loadFromBuffer(tmpAttr, 0, tmpLen) != 0;
								}
								catch (java.lang.Exception ex) {
									// When the default handler returns true the exception
									// propagates; otherwise it counts as a failed load.
									if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
									failed = true;
								}
								if (failed) {
									removeCRL(numOps);
								}
							} while (last >= ++i);
						}
					}
					j = 1;
				}
				if (tmpSequence.getCount() > j) {
					if (tmpSequence.getField(j).checkType((byte)0xA1, true)) {
						tmpList = (TElASN1ConstrainedTag)tmpSequence.getField(j);
						if ((tmpList.getCount() == 1) && tmpList.getField(0).checkType((byte)48, true)) {
							tmpList = (TElASN1ConstrainedTag)tmpList.getField(0);
							i = 0;
							last = tmpList.getCount() - 1;
							if (last >= i) {
								do {
									tmpItem = tmpList.getField(i);
									tmpBuf = new byte[][]{tmpAttr};
									tmpSize = new int[]{0};
									tmpItem.saveToBuffer(tmpBuf, tmpSize);
									tmpAttr = tmpBuf[0];
									tmpLen = tmpSize[0];
									tmpAttr = (byte[])system.fpc_setlength_dynarr_generic(tmpAttr, new byte[tmpLen], false, true);
									tmpBuf = new byte[][]{tmpAttr};
									tmpSize = new int[]{tmpLen};
									tmpItem.saveToBuffer(tmpBuf, tmpSize);
									tmpAttr = tmpBuf[0];
									tmpLen = tmpSize[0];
									tmpAttr = (byte[])system.fpc_setlength_dynarr_generic(tmpAttr, new byte[tmpLen], false, true);
									numOps = addOCSPResponse();
									try {
										// Only an exception signals a failed OCSP load; the
										// response is then removed unless the handler asks for a
										// rethrow.
										getOCSPResponse(numOps).load(tmpAttr, 0, tmpLen);
									}
									catch (java.lang.Exception ex) {
										if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
										removeOCSPResponse(numOps);
									}
								} while (last >= ++i);
							}
						}
						j = j + 1;
					}
					if (tmpSequence.getCount() > j) {
						if (tmpSequence.getField(j).checkType((byte)0xA2, true)) {
							tmpList = (TElASN1ConstrainedTag)tmpSequence.getField(j);
							if ((tmpList.getCount() == 1) && tmpList.getField(0).checkType((byte)48, true)) {
								tmpList = (TElASN1ConstrainedTag)tmpList.getField(0);
								// The [2] content must hold exactly two items with an OID first;
								// the second item is re-encoded and kept as the raw value.
								if ((tmpList.getCount() == 2) && tmpList.getField(0).checkType((byte)6, false)) {
									FOtherRevType = ((TElASN1SimpleTag)tmpList.getField(0)).getContent();
									tmpItem = tmpList.getField(1);
									tmpBuf = new byte[][]{tmpAttr};
									tmpSize = new int[]{0};
									tmpItem.saveToBuffer(tmpBuf, tmpSize);
									tmpAttr = tmpBuf[0];
									tmpLen = tmpSize[0];
									tmpAttr = (byte[])system.fpc_setlength_dynarr_generic(tmpAttr, new byte[tmpLen], false, true);
									tmpBuf = new byte[][]{tmpAttr};
									tmpSize = new int[]{tmpLen};
									tmpItem.saveToBuffer(tmpBuf, tmpSize);
									tmpAttr = tmpBuf[0];
									tmpAttr = (byte[])system.fpc_setlength_dynarr_generic(tmpAttr, new byte[tmpSize[0]], false, true);
									FOtherRevValues = SBBufferUtils.cloneArray(tmpAttr);
								}
							}
						}
						// status reaches 0 when the SEQUENCE still has a field at index j after
						// the [1] step, whether or not that field was a valid [2]. With only [0]
						// and [1], j ends at 2, the count is 2, and status stays 2. In that case
						// FRecalculateValue keeps the true set by clear(), and getValue re-encodes
						// from the parsed objects.
						status = 0;
					}
				}
			}
		}
		finally {
			SBUtils.freeAndNil(new Object[]{tmpProperty});
			byte[][] tmpRelease = {tmpAttr};
			SBUtils.releaseArray(tmpRelease);
		}
		if (status == 0) {
			FRecalculateValue = false;
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getOtherRevType() {
		return FOtherRevType;
	}

	public byte[] getOtherRevValues() {
		return FOtherRevValues;
	}
}
