package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCMSSignatureValidity;

public class TElCMSSignature extends TObject {
	protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
	protected TElPKCS7Signer FPKCS7Signer;
	protected ArrayList FCountersignatures;
	protected ArrayList FTimestamps;
	protected ArrayList FContentTimestamps;
	protected ArrayList FValidationTimestamps;
	protected boolean FPreserveUnsignedAttributes;
	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;

	public final int addValidationTimestamp(final TElCustomTSPClient client, final TSBCMSTimestampType type) {
		try {
			int result = -1;
			TElTSPReply reply = new TElTSPReply();
			byte[] sigDigest = new byte[0];
			byte[] sigAndCerts = new byte[0];
			byte[] prevSigDigest = new byte[0];
			byte[] encAdditionalTimestampInfo = new byte[0];
			if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
				SBCMS.tickCounter();
			}
			// Only state 0 (signed data present) allows timestamping.
			if (getState().fpcOrdinal() != 0) {
				throw new EElCMSError(9251, "No signed data found");
			}
			// Type ordinal 0 is never valid here.
			if (type.fpcOrdinal() == 0) {
				throw new EElCMSError(9228, "Invalid timestamp type");
			}
			// Any type other than 4 or 5 is refused once the signature holds a loaded (not newly
			// added) type 4 validation timestamp. Timestamps added in this session do not block
			// it.
			if (type.fpcOrdinal() != 4 && type.fpcOrdinal() != 5) {
				for (int i = 0, last = getValidationTimestampCount() - 1; i <= last; i++) {
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4 && !getValidationTimestamp(i).FNew) {
						throw new EElCMSError(9228, "Only validation timestamps of archival timestamp V2 type can be added to a signature that already contains archival timestamp(s) V2");
					}
				}
			}

			try {
				// For types 4 and 5 the signature and message are recalculated and pre-serialized
				// before the imprint is computed, so the imprint covers the bytes as they will be
				// saved.
				if (type.fpcOrdinal() == 4 || type.fpcOrdinal() == 5) {
					beforeSave();
					FPKCS7Signer.recalculate();
					getMessage().beforeSave();
					boolean messageIsNew = getMessage().FNew;
					boolean noArchiveTimestamps = true;
					// Existing validation timestamps of type 3 or 4 count as archive timestamps
					// for preSerialize.
					for (int i = 0, last = getValidationTimestampCount() - 1; i <= last; i++) {
						if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3 || getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4) {
							noArchiveTimestamps = false;
							break;
						}
					}
					IElPKCS7SignedDataCommon signedData = getSignedData();
					if (signedData != null) {
						signedData.preSerialize(messageIsNew, noArchiveTimestamps);
					}
				}
				int hashAlgorithm = client.getHashAlgorithm();
				boolean typeInEnumSet = system.fpc_enumset_from_string(TSBCMSTimestampType.cvtGeneric, "\u6800").contains(type);
				final byte[][] sigDigestRef = {sigDigest};
				final byte[][] sigAndCertsRef = {sigAndCerts};
				Date imprintTime = SBDateUtils.dateTimeFromOADate(0.0);
				final byte[][] additionalInfoRef = {encAdditionalTimestampInfo};
				prevSigDigest = calculateValidationTimestampImprint(type, hashAlgorithm, -1, typeInEnumSet, sigDigestRef, sigAndCertsRef, imprintTime, additionalInfoRef);
				sigDigest = sigDigestRef[0];
				sigAndCerts = sigAndCertsRef[0];
				encAdditionalTimestampInfo = additionalInfoRef[0];
				int typeIndex = type.fpcOrdinal();
				// Without csoAnnexKArchiveTimestampV2Mode, types 1, 2 and 4 timestamp the
				// signature digest instead of the value the imprint calculation returned.
				if ((typeIndex == 1 || typeIndex == 2 || typeIndex == 4) && (getSigningOptions() & SBCMS.csoAnnexKArchiveTimestampV2Mode) == 0) {
					prevSigDigest = SBBufferUtils.cloneArray(sigDigest);
				}
				// This check runs after the one above. For type 4 with
				// csoIgnoreDERReqInArchiveTimestamps set, the signature-and-certificates data is
				// what gets sent, even if the previous branch already replaced the imprint.
				if (type.fpcOrdinal() == 4 && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
					prevSigDigest = SBBufferUtils.cloneArray(sigAndCerts);
				}
				int timestampResult = client.timestamp(prevSigDigest, reply);
				if (timestampResult != 0) {
					throw new EElCMSError(9265, timestampResult, "Failed to timestamp signature (error %d)", timestampResult);
				}
				// An empty reply adds nothing and returns -1, and the temporary buffers are still
				// released.
				if ((reply.ReplyCMS != null ? reply.ReplyCMS.length : 0) <= 0) {
					return result;
				}
				// For type 5, the hash index attribute goes into the first signer of the timestamp
				// token itself, and the token is then re-encoded. The attribute is ATS hash index
				// v2 unless csoUseATSHashIndexV1 is set.
				if (type.fpcOrdinal() == 5) {
					TElPKCS7Message message = new TElPKCS7Message();
					try {
						int loadResult = message.loadFromBuffer(reply.ReplyCMS);
						if (loadResult != 0) {
							throw new EElCMSError(9229, loadResult, "Invalid timestamp");
						}
						byte[] atsHashIndexOID;
						if ((getSigningOptions() & SBCMS.csoUseATSHashIndexV1) != SBCMS.csoUseATSHashIndexV1) {
							atsHashIndexOID = TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEXV2);
						}
						else
						{
							atsHashIndexOID = TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEX);
						}
						if (message.getContentType().fpcOrdinal() == 1 && message.getSignedData().getSignerCount() > 0) {
							// The current count is the index of the slot appended by setCount.
							int attrIndex = message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getCount();
							message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setCount(attrIndex + 1);
							message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(attrIndex, atsHashIndexOID);
							message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getValue(attrIndex).add(encAdditionalTimestampInfo);
							// Query the required size first, then serialize into a buffer of that size
							final byte[][] sizeQueryRef = {reply.ReplyCMS};
							final int[] finalSize = new int[1];
							final int[] requiredSize = {0};
							// The first call only reports the required size in requiredSize. The
							// buffer is then resized to that size, and the second call writes into
							// it and reports the actual length. The buffer is trimmed to that
							// length afterwards.
							message.saveToBuffer(sizeQueryRef, requiredSize);
							reply.ReplyCMS = sizeQueryRef[0];
							finalSize[0] = requiredSize[0];
							reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[requiredSize[0]], false, true);
							final byte[][] replyRef = {reply.ReplyCMS};
							message.saveToBuffer(replyRef, finalSize);
							reply.ReplyCMS = replyRef[0];
							reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[finalSize[0]], false, true);
						}
						else
						{
							// Only SignedData and SignedAndEnvelopedData tokens with at least one
							// signer are accepted. Any other reply is rejected as an invalid
							// timestamp.
							if (message.getContentType().fpcOrdinal() == 3 && message.getSignedAndEnvelopedData().getSignerCount() > 0) {
								int attrIndex = message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getCount();
								message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setCount(attrIndex + 1);
								message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(attrIndex, atsHashIndexOID);
								message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getValue(attrIndex).add(encAdditionalTimestampInfo);
								// Query the required size first, then serialize into a buffer of that size
								final byte[][] sizeQueryRef = {reply.ReplyCMS};
								final int[] finalSize = new int[1];
								final int[] requiredSize = {0};
								message.saveToBuffer(sizeQueryRef, requiredSize);
								reply.ReplyCMS = sizeQueryRef[0];
								finalSize[0] = requiredSize[0];
								reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[requiredSize[0]], false, true);
								final byte[][] replyRef = {reply.ReplyCMS};
								message.saveToBuffer(replyRef, finalSize);
								reply.ReplyCMS = replyRef[0];
								reply.ReplyCMS = (byte[]) system.fpc_setlength_dynarr_generic(reply.ReplyCMS, new byte[finalSize[0]], false, true);
							}
							else
							{
								throw new EElCMSError(9229, "Invalid timestamp");
							}
						}
					} finally {
						// The parsed token is freed on every path, including the error paths
						// above.
						final Object[] messageRef = {message};
						SBUtils.freeAndNil(messageRef);
						message = (TElPKCS7Message) messageRef[0];
					}
				}
				TElCMSTimestamp timestamp = new TElCMSTimestamp(this, reply.ReplyCMS);
				timestamp.FTimestampType = type;
				timestamp.FNew = true;
				// Returns the index of the new entry in the validation timestamp list. It is
				// marked new so later checks do not treat it as a loaded archive timestamp.
				result = FValidationTimestamps.add_2(timestamp);
			} finally {
				// The digest buffers are released whether the method returns or throws.
				final byte[][] prevSigDigestRef = {prevSigDigest};
				SBUtils.releaseArray(prevSigDigestRef);
				prevSigDigest = prevSigDigestRef[0];
				final byte[][] sigDigestRef = {sigDigest};
				SBUtils.releaseArray(sigDigestRef);
				sigDigest = sigDigestRef[0];
				final byte[][] sigAndCertsRef = {sigAndCerts};
				SBUtils.releaseArray(sigAndCertsRef);
				sigAndCerts = sigAndCertsRef[0];
			}

			return result;
		} catch (final Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * The entry is freed before it is removed from the list, and idx must be a valid index.
	 */
	public final void removeCountersignature(final int idx) {
		((TElCMSSignature) FCountersignatures.getItem(idx)).Free();
		FCountersignatures.removeAt(idx);
	}

	public final void removeTimestamp(final int idx) {
		((TElCMSTimestamp) FTimestamps.getItem(idx)).Free();
		FTimestamps.removeAt(idx);
	}

	public final void removeContentTimestamp(final int idx) {
		((TElCMSTimestamp) FContentTimestamps.getItem(idx)).Free();
		FContentTimestamps.removeAt(idx);
	}

	/**
	 * Removing a timestamp that was loaded, rather than one added since, turns off preservation of
	 * the existing unsigned attributes.
	 */
	public final void removeValidationTimestamp(final int idx) {
		if (!((TElCMSTimestamp) FValidationTimestamps.getItem(idx)).FNew) {
			FPreserveUnsignedAttributes = false;
		}
		((TElCMSTimestamp) FValidationTimestamps.getItem(idx)).Free();
		FValidationTimestamps.removeAt(idx);
	}

	public final void clearCountersignatures() {
		for (int i = 0, last = (FCountersignatures.getCount() - 1); (i <= last); i++) {
			((TElCMSSignature) FCountersignatures.getItem(i)).Free();
		}
		FCountersignatures.clear();
	}

	public final void clearTimestamps() {
		for (int i = 0, last = (FTimestamps.getCount() - 1); (i <= last); i++) {
			((TElCMSTimestamp) FTimestamps.getItem(i)).Free();
		}
		FTimestamps.clear();
	}

	public final void clearContentTimestamps() {
		for (int i = 0, last = (FContentTimestamps.getCount() - 1); (i <= last); i++) {
			((TElCMSTimestamp) FContentTimestamps.getItem(i)).Free();
		}
		FContentTimestamps.clear();
	}

	public final void clearValidationTimestamps() {
		// Clearing always turns off preservation of unsigned attributes, even when the list holds
		// only new timestamps.
		FPreserveUnsignedAttributes = false;
		for (int i = 0, last = (FValidationTimestamps.getCount() - 1); (i <= last); i++) {
			((TElCMSTimestamp) FValidationTimestamps.getItem(i)).Free();
		}
		FValidationTimestamps.clear();
	}

	public final TSBCMSSignatureValidity validate() {
		TSBCMSSignatureValidity result;
		result = TSBCMSSignatureValidity.csvValid;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBCMS.tickCounter();
		}
		result = internalValidate(FOnCertificateNeeded);

		// Only ordinals 0 to 3 update FLastValidationResult. Any other result leaves the previous
		// value in place.
		switch (result.fpcOrdinal()) {
		case 0:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
			break;
		case 1:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
			break;
		case 2:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
			break;
		case 3:
			FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
			break;
		}
		return result;
	}

	// Strips a DER OCTET STRING header (tag 4, short length) when the length matches the content
	public static final byte[] decodeDigest(final NestedVars outerVars, final byte[] encodedDigest) {
		byte[] result;
		result = null;
		// An input that fails any of these checks is returned as a copy of the whole input,
		// unchanged.
		if (encodedDigest == null || encodedDigest.length < 2 || (encodedDigest[0] & 0xFF) != 4 || (encodedDigest[1] & 0xFF) + 2 != (encodedDigest != null ? encodedDigest.length : 0)) {
			result = SBBufferUtils.cloneArray(encodedDigest);
			return result;
		}
		result = SBBufferUtils.cloneArray(encodedDigest, 2, (encodedDigest != null ? encodedDigest.length : 0) - 2);
		return result;
	}
}
