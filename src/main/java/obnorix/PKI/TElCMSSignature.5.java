package obnorix.PKI;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBConstants;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TSBInteger;

public class TElCMSSignature extends TObject {

	// Builds the ATS hash index: hash algorithm, certificate hashes,
	// revocation info hashes and unsigned attribute hashes.
	public static final byte[] $calculateValidationTimestampImprint$2472$prepareATSHashIndex(
			$SBCMS$$_fpc_nestedvars$876 NestedVars, TElSignedCMSMessage Message, TElPKCS7Signer Signer) {
		byte[] Result = new byte[0];
		TSBInteger ASize = new TSBInteger();
		byte[] ABytes = new byte[0];
		TElASN1ConstrainedTag Root = TElASN1ConstrainedTag.createInstance();
		try {
			Root.setTagId((byte) 48);
			SBPKCS7Utils
					.saveAlgorithmIdentifier(((TElASN1ConstrainedTag) Root.getField(Root.addField(true))),
							SBConstants
									.getOIDByAlgorithm(NestedVars.HashAlgorithm),
							SBUtils.emptyArray(), (byte) 0, true);
			TElASN1ConstrainedTag Certs = ((TElASN1ConstrainedTag) Root
					.getField(Root.addField(true)));
			Certs.setTagId((byte) 48);
			int stop = Message.getCertificates().getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					// the first call reports the required size, the second fills the resized buffer
					(TSBInteger.assign(0)).fpcDeepCopy(ASize);
					Message.getCertificates().getCertificate(i)
							.saveToBuffer(ABytes, ASize);
					// The buffer is sized to the length reported by the first save call, and the
					// second save fills it; trimming again afterwards keeps only the bytes
					// actually written, so the hash never covers trailing zeros.
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					Message.getCertificates().getCertificate(i)
							.saveToBuffer(ABytes, ASize);
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
							NestedVars, ABytes, 0,
							(TSBInteger.assign(ASize)),
							NestedVars.HashAlgorithm));
					{
						byte[][] tempVar = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar, 0);
						tempVar[0] = ABytes;
						SBUtils.releaseArray(tempVar);
						ABytes = tempVar[0];
					}
					TElASN1SimpleTag Certificate = ((TElASN1SimpleTag) Certs
							.getField(Certs.addField(false)));
					Certificate.setTagId((byte) 4);
					Certificate.setContent(Hash);
					{
						byte[][] tempVar = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar, 0);
						tempVar[0] = Hash;
						SBUtils.releaseArray(tempVar);
						Hash = tempVar[0];
					}
				} while (!(stop == i));
			}
			// A new SEQUENCE is started here and kept in Certs, so CRL hashes and, further down,
			// OCSP response hashes both go into this one revocation list; the certificate list
			// built above is no longer reachable through Certs.
			Certs = ((TElASN1ConstrainedTag) Root.getField(Root.addField(true)));
			Certs.setTagId((byte) 48);
			stop = Message.getCRLs().getCount() - 1;
			if (stop >= 0) {
				int i = -1;
				do {
					i++;
					(TSBInteger.assign(0)).fpcDeepCopy(ASize);
					Message.getCRLs().getCRL(i).saveToBuffer(ABytes, ASize);
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					Message.getCRLs().getCRL(i).saveToBuffer(ABytes, ASize);
					ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
							ABytes,
							new byte[(TSBInteger.assign(ASize))],
							false, true));
					byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
							NestedVars, ABytes, 0,
							(TSBInteger.assign(ASize)),
							NestedVars.HashAlgorithm));
					{
						byte[][] tempVar = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar, 0);
						tempVar[0] = ABytes;
						SBUtils.releaseArray(tempVar);
						ABytes = tempVar[0];
					}
					TElASN1SimpleTag Certificate = ((TElASN1SimpleTag) Certs
							.getField(Certs.addField(false)));
					Certificate.setTagId((byte) 4);
					Certificate.setContent(Hash);
					{
						byte[][] tempVar2 = new byte[1][];
						system.fpc_initialize_array_dynarr(tempVar2, 0);
						tempVar2[0] = Hash;
						SBUtils.releaseArray(tempVar2);
						Hash = tempVar2[0];
					}
				} while (!(stop == i));
			}
			// OCSP responses are wrapped as [1] { OID, response } and hashed into the revocation info list
			TElASN1ConstrainedTag Ocsp = new TElASN1ConstrainedTag();
			try {
				Ocsp.setTagId((byte) 161);
				TElASN1SimpleTag OcspType = ((TElASN1SimpleTag) Ocsp
						.getField(Ocsp.addField(false)));
				OcspType.setTagId((byte) 6);
				OcspType.setContent(TByteArrayConst
						.assign(SBOCSPCommon.SB_OID_OCSP_RESPONSE));
				TElASN1SimpleTag OcspResponse = ((TElASN1SimpleTag) Ocsp
						.getField(Ocsp.addField(false)));
				// The response element writes no header of its own, so the encoded response bytes
				// are placed directly after the OID inside the [1] wrapper.
				OcspResponse.setWriteHeader(false);
				stop = Message.getOCSPResponses().getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						(TSBInteger.assign(0)).fpcDeepCopy(ASize);
						Message.getOCSPResponses().getResponse(i)
								.save(ABytes, 0, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes,
								new byte[(TSBInteger.assign(ASize))],
								false, true));
						Message.getOCSPResponses().getResponse(i)
								.save(ABytes, 0, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes,
								new byte[(TSBInteger.assign(ASize))],
								false, true));
						// The same wrapper is reused for every response: only the content of this
						// element changes, and the whole wrapper is then encoded and hashed.
						OcspResponse.setContent(ABytes);
						{
							byte[][] tempVar3 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar3, 0);
							tempVar3[0] = ABytes;
							SBUtils.releaseArray(tempVar3);
							ABytes = tempVar3[0];
						}
						(TSBInteger.assign(0)).fpcDeepCopy(ASize);
						// The hash covers the complete [1] { OID, response } encoding, not the
						// bare response bytes, so a checker must hash the same wrapped form for
						// the values to match.
						Ocsp.saveToBuffer(ABytes, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes, new byte[(TSBInteger.assign(ASize))],
								false, true));
						Ocsp.saveToBuffer(ABytes, ASize);
						ABytes = ((byte[]) system.fpc_setlength_dynarr_generic(
								ABytes, new byte[(TSBInteger.assign(ASize))],
								false, true));
						byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
								NestedVars, ABytes, 0,
								(TSBInteger.assign(ASize)),
								NestedVars.HashAlgorithm));
						{
							byte[][] tempVar3 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar3, 0);
							tempVar3[0] = ABytes;
							SBUtils.releaseArray(tempVar3);
							ABytes = tempVar3[0];
						}
						TElASN1SimpleTag Certificate = ((TElASN1SimpleTag) Certs
								.getField(Certs.addField(false)));
						Certificate.setTagId((byte) 4);
						Certificate.setContent(Hash);
						{
							byte[][] tempVar4 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar4, 0);
							tempVar4[0] = Hash;
							SBUtils.releaseArray(tempVar4);
							Hash = tempVar4[0];
						}
					} while (!(stop == i));
				}
			} finally {
				// The wrapper is freed even when encoding or hashing throws, so it does not
				// outlive this call.
				Object[] tempVar5 = { Ocsp };
				SBUtils.freeAndNil(tempVar5);
				Ocsp = (TElASN1ConstrainedTag) tempVar5[0];
			}
			TElASN1ConstrainedTag Attrs = ((TElASN1ConstrainedTag) Root
					.getField(Root.addField(true)));
			Attrs.setTagId((byte) 48);
			NestedVars.TmpAttrs = new TElPKCS7Attributes();
			try {
				// When unsigned attributes are not preserved, they are re-encoded from the current
				// signer state; otherwise the signer's existing unauthenticated attributes are
				// copied unchanged, keeping their original encoding.
				if (!NestedVars.$self.FPreserveUnsignedAttributes) {
					NestedVars.$self.saveUnsignedAttributes(NestedVars.TmpAttrs);
				} else {
					NestedVars.$self.FPKCS7Signer.getUnauthenticatedAttributes()
							.copy(NestedVars.TmpAttrs);
				}
				// Raw sequences are rebuilt after filling, so each attribute hash covers its
				// current DER encoding.
				NestedVars.TmpAttrs.recalculateRawAttributeSequences();
				stop = NestedVars.TmpAttrs.getCount() - 1;
				if (stop >= 0) {
					int i = -1;
					do {
						i++;
						byte[] RawSequence = NestedVars.TmpAttrs.getRawAttributeSequence(i);
						byte[] Hash = ($calculateValidationTimestampImprint$2472$hashBuffer(
								NestedVars,
								RawSequence,
								0,
								(RawSequence != null ? (int) RawSequence.length
										: (int) 0),
								NestedVars.HashAlgorithm));
						TElASN1SimpleTag Attribute = ((TElASN1SimpleTag) Attrs
								.getField(Attrs.addField(false)));
						Attribute.setTagId((byte) 4);
						Attribute.setContent(Hash);
						{
							byte[][] tempVar6 = new byte[1][];
							system.fpc_initialize_array_dynarr(tempVar6, 0);
							tempVar6[0] = Hash;
							SBUtils.releaseArray(tempVar6);
							Hash = tempVar6[0];
						}
					} while (!(stop == i));
				}
			} finally {
				Object[] tempVar7 = { NestedVars.TmpAttrs };
				SBUtils.freeAndNil(tempVar7);
				NestedVars.TmpAttrs = (TElPKCS7Attributes) tempVar7[0];
			}
			(TSBInteger.assign(0)).fpcDeepCopy(ASize);
			// Two-pass encoding again: the first call reports the size of the whole index, and the
			// second writes it into the resized buffer.
			Root.saveToBuffer(Result, ASize);
			Result = ((byte[]) system.fpc_setlength_dynarr_generic(Result,
					new byte[(TSBInteger.assign(ASize))], false, true));
			Root.saveToBuffer(Result, ASize);
			// The returned array is trimmed to the final reported size, so its length equals the
			// encoded index length exactly.
			return ((byte[]) system.fpc_setlength_dynarr_generic(Result,
					new byte[(TSBInteger.assign(ASize))], false, true));
		} finally {
			// Root owns every child tag added above, so freeing it releases the whole index tree,
			// including on an exception.
			Object[] tempVar8 = { Root };
			SBUtils.freeAndNil(tempVar8);
			Root = (TElASN1ConstrainedTag) tempVar8[0];
		}
	}

	// Checks that every hash listed in the ATS hash index matches a certificate,
	// revocation item or unsigned attribute of the message.
	public static final boolean $calculateValidationTimestampImprint$2472$checkATSHashIndex(
			$SBCMS$$_fpc_nestedvars$876 NestedVars, TElSignedCMSMessage Message, TElPKCS7Signer Signer,
			byte[] Index) {
		boolean Result = false;
		TElATSHashIndexProcessor Processor;
		TElByteArrayList ActualHashes;
		int I;
		Processor = new TElATSHashIndexProcessor();
		ActualHashes = new TElByteArrayList();
		try {
			// A null index is loaded as an empty buffer of length zero.
			Processor.load(Index, 0, Index != null ? (int) Index.length : (int) 0);
			int stop = Message.getCertificates().getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					// Actual hashes are computed with the algorithm named inside the index, not
					// the caller's algorithm, so hashes made with either algorithm can be
					// compared.
					ActualHashes
							.add(Message.getCertificates()
									.getCertificate(I)
									.getCertificateHash(
											Processor.getHashAlgorithm()));
				} while (!(stop == I));
			}
			stop = Processor.getCertHashesCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					// Every listed hash must be found among the actual values, but extra
					// certificates in the message that the index does not list are accepted.
					if (ActualHashes.indexOf(Processor.getCertHash(I)) < 0) {
						Result = false;
						return Result;
					}
				} while (!(stop == I));
			}
			// The list is cleared between groups, so a hash can only match inside its own
			// category.
			ActualHashes.clear();
			stop = Message.getCRLs().getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					// CRL and OCSP hashes share one list, matching how both kinds are stored in
					// the single revocation list of the index.
					ActualHashes.add(Message.getCRLs().getCRL(I)
							.getCRLHash(Processor.getHashAlgorithm()));
				} while (!(stop == I));
			}
			stop = Message.getOCSPResponses().getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					ActualHashes.add(Message.getOCSPResponses()
							.getResponse(I)
							.getOCSPResponseHash(Processor.getHashAlgorithm()));
				} while (!(stop == I));
			}
			stop = Processor.getRevInfoHashesCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					if (ActualHashes.indexOf(Processor.getRevInfoHash(I)) < 0) {
						Result = false;
						return Result;
					}
				} while (!(stop == I));
			}
			ActualHashes.clear();
			NestedVars.TmpAttrs = new TElPKCS7Attributes();
			try {
				// Attributes are copied from the Signer parameter, not from the instance's signer,
				// so the check covers the signer being verified.
				Signer.getUnauthenticatedAttributes().copy(NestedVars.TmpAttrs);
				NestedVars.TmpAttrs.recalculateRawAttributeSequences();
				stop = NestedVars.TmpAttrs.getCount() - 1;
				if (stop >= 0) {
					I = -1;
					do {
						I++;
						byte[] RawSequence = NestedVars.TmpAttrs.getRawAttributeSequence(I);
						// The length is read from a second fetch of the same raw sequence; the
						// bytes hashed and the length used both come from attribute I.
						byte[] LengthSequence = NestedVars.TmpAttrs.getRawAttributeSequence(I);
						ActualHashes
								.add($calculateValidationTimestampImprint$2472$hashBuffer(
										NestedVars,
										RawSequence,
										0,
										(LengthSequence != null ? LengthSequence.length : 0),
										Processor.getHashAlgorithm()));
					} while (!(stop == I));
				}
			} finally {
				Object[] tempVar = { NestedVars.TmpAttrs };
				SBUtils.freeAndNil(tempVar);
				NestedVars.TmpAttrs = (TElPKCS7Attributes) tempVar[0];
			}
			stop = Processor.getAttributeHashesCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					if (ActualHashes.indexOf(Processor.getAttributeHash(I)) < 0) {
						Result = false;
						return Result;
					}
				} while (!(stop == I));
			}
			// The index is accepted only when every listed hash in all three groups was found; an
			// index with empty lists passes.
			Result = true;
			return Result;
		} finally {
			// Both helper objects are freed on every path, including the early false returns from
			// inside the loops.
			Object[] tempVar3 = { Processor };
			SBUtils.freeAndNil(tempVar3);
			Processor = (TElATSHashIndexProcessor) tempVar3[0];
			Object[] tempVar2 = { ActualHashes };
			SBUtils.freeAndNil(tempVar2);
			ActualHashes = (TElByteArrayList) tempVar2[0];
		}
	}

}
