package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject {

	int FLastKeyId;
	int FIterations;
	String FPassword;
	int FCertEncryptionAlgorithm;
	int FPBES2EncryptionAlgorithm;
	boolean FEstimatingSize;

	protected final int saveCertBag(byte[] aCertificate, byte[][] aOutBuffer, int[] aOutSize) {
		byte[] lPureCertEncryptionOIDBA = new byte[0], lBufferBA = new byte[0], lCertBagBA = new byte[0], lBagContentBA = new byte[0];
		int lEncryptionResult;
		byte[] lEncryptionKey = SBUtils.emptyArray();
		byte[] lInitVector = SBUtils.emptyArray();
		byte[] lPrivacySalt = SBUtils.emptyArray();
		TElASN1ConstrainedTag lCertBag;
		TElASN1ConstrainedTag lBagAttributesFolder;
		TElPKCS7Attributes lBagAttributes;
		TElASN1ConstrainedTag lCertBagContent;
		TElASN1ConstrainedTag lCertBagContentStruct;
		TElASN1SimpleTag lCertID;
		TElASN1ConstrainedTag lCertBody;
		TElASN1SimpleTag lCertBodyType;
		TElASN1ConstrainedTag lCertBodyContent;
		TElASN1SimpleTag lCertBodyContentValue;
		TElASN1ConstrainedTag lPbeParams;
		TElPKCS7Message lEncBagMessage;
		boolean lEstimatingSize;
		TElPKCS5PBE lPBE = null;

		try {
			// an empty output buffer means that only the size is requested
			lEstimatingSize = (aOutBuffer[0] == null || aOutBuffer[0].length == 0) || FEstimatingSize;
			lPureCertEncryptionOIDBA = SBConstants.getOIDByPBEAlgorithm(FCertEncryptionAlgorithm);
			if (lPureCertEncryptionOIDBA == null || 0 == lPureCertEncryptionOIDBA.length) {
				return 7947;
			}
			lCertBag = TElASN1ConstrainedTag.createInstance();
			try {
				// SEQUENCE
				lCertBag.setTagId((byte) 48);

				lCertBagContentStruct = (TElASN1ConstrainedTag)lCertBag.getField(
					lCertBag.addField(true));
				lCertBagContentStruct.setTagId((byte) 48);

				// OBJECT IDENTIFIER
				lCertID = (TElASN1SimpleTag)lCertBagContentStruct.getField(
					lCertBagContentStruct.addField(false));
				lCertID.setTagId((byte) 6);
				lCertID.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_BAG));

				// [0] context-specific
				lCertBagContent = (TElASN1ConstrainedTag)lCertBagContentStruct.getField(
					lCertBagContentStruct.addField(true));
				lCertBagContent.setTagId((byte) -96);

				lBagAttributesFolder = (TElASN1ConstrainedTag)lCertBagContentStruct.getField(
					lCertBagContentStruct.addField(true));

				lBagAttributes = new TElPKCS7Attributes();
				try {
					lBagAttributes.setCount(1);
					lBagAttributes.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
					lBufferBA = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
					lBagAttributes.getValue(0).add(SBBufferUtils.sbConcatArrays(
						SBUtils.bytesOfString("\u0004\u0004"), lBufferBA));
					// SET
					SBPKCS7Utils.saveAttributes(
						lBagAttributesFolder, lBagAttributes, (byte) 49);
				}
				finally {
					SBUtils.freeAndNil(new Object[]{lBagAttributes});
				}
				lBagAttributesFolder.setTagId((byte) 49);

				lCertBody = (TElASN1ConstrainedTag)lCertBagContent.getField(
					lCertBagContent.addField(true));
				lCertBody.setTagId((byte) 48);

				lCertBodyType = (TElASN1SimpleTag)lCertBody.getField(
					lCertBody.addField(false));
				lCertBodyType.setTagId((byte) 6);
				lCertBodyType.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_CERT_TYPE_X509));

				lCertBodyContent = (TElASN1ConstrainedTag)lCertBody.getField(lCertBody.addField(true));

				lCertBodyContent.setTagId((byte) -96);
				lCertBodyContentValue = (TElASN1SimpleTag)lCertBodyContent.getField(
					lCertBodyContent.addField(false));
				// OCTET STRING
				lCertBodyContentValue.setTagId((byte) 4);

				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[aCertificate != null ? aCertificate.length : 0], false, true);
				if (!lEstimatingSize) {
					SBBufferUtils.sbMove(aCertificate, 0, lBufferBA, 0,
						aCertificate != null ? aCertificate.length : 0);
				}
				lCertBodyContentValue.setContent(SBBufferUtils.cloneArray(lBufferBA));

				// the first call only reports the required size
				lCertBagBA = (byte[]) system.fpc_setlength_dynarr_generic(lCertBagBA,
					new byte[0], false, true);
				byte[][] lBagHolder = {lCertBagBA};
				int[] lBagSize = {0};
				lCertBag.saveToBuffer(lBagHolder, lBagSize);
				lCertBagBA = lBagHolder[0];
				lCertBagBA = (byte[]) system.fpc_setlength_dynarr_generic(lCertBagBA,
					new byte[lBagSize[0]], false, true);
				lBagHolder[0] = lCertBagBA;
				lCertBag.saveToBuffer(lBagHolder, lBagSize);
				lCertBagBA = lBagHolder[0];
				lCertBagBA = (byte[]) system.fpc_setlength_dynarr_generic(lCertBagBA,
					new byte[lBagSize[0]], false, true);
			}
			finally {
				SBUtils.freeAndNil(new Object[]{lCertBag});
			}

			lPbeParams = TElASN1ConstrainedTag.createInstance();
			try {
				lPrivacySalt = (byte[]) system.fpc_setlength_dynarr_generic(lPrivacySalt,
					new byte[8], false, true);
				SBRandom.sbRndGenerate(lPrivacySalt, 0, lPrivacySalt != null ? lPrivacySalt.length : 0);
				// PBES2 parameters are produced by TElPKCS5PBE
				if (FCertEncryptionAlgorithm == 29250) {
					lPBE = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 0, true);
					SBPKCS12.savePBEAlgorithmParams(lPrivacySalt, FIterations, lPbeParams, lPBE);
				}
				else {
					SBPKCS12.savePBEAlgorithmParams(lPrivacySalt, FIterations, lPbeParams, null);
				}
				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[0], false, true);

				byte[][] lParamsHolder = {lBufferBA};
				int[] lParamsSize = {0};
				lPbeParams.saveToBuffer(lParamsHolder, lParamsSize);
				lBufferBA = lParamsHolder[0];
				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[lParamsSize[0]], false, true);
				lParamsHolder[0] = lBufferBA;
				lPbeParams.saveToBuffer(lParamsHolder, lParamsSize);
				lBufferBA = lParamsHolder[0];
				lBufferBA = (byte[]) system.fpc_setlength_dynarr_generic(lBufferBA,
					new byte[lParamsSize[0]], false, true);
			}
			finally {
				SBUtils.freeAndNil(new Object[]{lPbeParams});
			}

			lEncryptionResult = 7948;
			int lContentSize;
			if (FCertEncryptionAlgorithm != 29250) {
				int[] lKeyLength = {0};
				int[] lIVLength = {0};
				if (!getKeyAndIVLengths(FCertEncryptionAlgorithm, lKeyLength, lIVLength)) {
					return 7947;
				}
				if (!lEstimatingSize) {
					lEncryptionKey = deriveKeyFromPassword(FPassword, lPrivacySalt,
						(byte) 1, 28929, FIterations, lKeyLength[0], false);
					lInitVector = deriveKeyFromPassword(FPassword, lPrivacySalt,
						(byte) 2, 28929, FIterations, lIVLength[0], false);
				}
				lContentSize = lIVLength[0] + (lCertBagBA != null ? lCertBagBA.length : 0);
				lBagContentBA = (byte[]) system.fpc_setlength_dynarr_generic(lBagContentBA,
					new byte[lContentSize], false, true);
				if (!lEstimatingSize) {
					byte[][] lContentHolder = {lBagContentBA};
					int[] lContentSizeHolder = {lContentSize};
					boolean lEncrypted = encryptContent(lCertBagBA, lContentHolder, lContentSizeHolder,
						FCertEncryptionAlgorithm, lEncryptionKey, lInitVector);
					lBagContentBA = lContentHolder[0];
					lContentSize = lContentSizeHolder[0];
					if (!lEncrypted) {
						return 7947;
					}
				}
			}
			else {
				lContentSize = (lCertBagBA != null ? lCertBagBA.length : 0) + 32;
				try {
					lBagContentBA = (byte[]) system.fpc_setlength_dynarr_generic(lBagContentBA,
						new byte[lContentSize], false, true);
					if (!lEstimatingSize) {
						int[] lContentSizeHolder = {lContentSize};
						lPBE.encrypt(lCertBagBA, 0, lCertBagBA != null ? lCertBagBA.length : 0, lBagContentBA,
							0, lContentSizeHolder, FPassword);
						lContentSize = lContentSizeHolder[0];
					}
				}
				catch (Throwable e) {
					// a failed PBES2 encryption is reported by the error code
					return 7947;
				}
			}
			lBagContentBA = (byte[]) system.fpc_setlength_dynarr_generic(lBagContentBA,
				new byte[lContentSize], false, true);
			// wrapping the encrypted bag into a PKCS#7 EncryptedData message
			lEncBagMessage = new TElPKCS7Message();
			try {
				lEncBagMessage.setContentType(TSBPKCS7ContentType.ctEncryptedData);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setContentType(
					TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA));
				lEncBagMessage.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithm(lPureCertEncryptionOIDBA);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setContentEncryptionAlgorithmParams(lBufferBA);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setEncryptedContent(lBagContentBA);
				lEncBagMessage.getEncryptedData().getEncryptedContent().setUseImplicitContentEncoding(true);
				lEncBagMessage.setUseUndefSize(false);
				if (lEncBagMessage.saveToBuffer(aOutBuffer, aOutSize)) {
					lEncryptionResult = 0;
				}
			}
			finally {
				SBUtils.freeAndNil(new Object[]{lEncBagMessage});
			}
			if (lEstimatingSize) {
				aOutSize[0] = aOutSize[0] + 64;
			}
			return lEncryptionResult;
		}
		finally {
			SBUtils.freeAndNil(new Object[]{lPBE});
			SBUtils.releaseArrays(new byte[][]{lPureCertEncryptionOIDBA}, new byte[][]{lPrivacySalt},
				new byte[][]{lBufferBA}, new byte[][]{lCertBagBA}, new byte[][]{lBagContentBA});
		}
	}
}
