package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Collects private keys from PKCS#12 safe bags; the three key lists are filled together, so index
 * n in each refers to the same key.
 */
public class TElPKCS12Message extends TObject {
    ArrayList FPrivateKeys;
    ArrayList FPrivateKeyParams;
    ArrayList FPrivateKeyAlgorithms;
    String FPassword;
    boolean FUseEmptyPasswordWorkaround;

	protected final int processSafeBag(TElASN1ConstrainedTag tag) {
        // 7945 is returned unless the bag matches the expected layout; a malformed known bag keeps
        // this code.
        int result = 7945;
        byte[] bytes = SBUtils.emptyArray();
        // SEQUENCE of 2..3 fields: bag OID (6) followed by a constructed [0] (160) value
        if (((tag.getTagId() & 0xFF) == 48) && (tag.getCount() >= 2) && (tag.getCount() <= 3))
        {
        	if ((!tag.getField(0).getIsConstrained()) && ((tag.getField(0).getTagId() & 0xFF) == 6)
            		&& tag.getField(1).getIsConstrained() && ((tag.getField(1).getTagId() & 0xFF) == 160))
            {
        		// The bag OID selects the handler; each handler gets the single constructed child
        		// of the [0] wrapper.
        		bytes = ((TElASN1SimpleTag)tag.getField(0)).getContent();

        		if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG))
                {
        			if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
        					(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                    {
        				result = processShroudedKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                    }
                }
                else
        			if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_CERT_BAG))
                {
        				if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
        						(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                        {
        					result = processCertBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                        }
                }
                else
            		if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_KEY_BAG))
                    {
            			if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
                    			(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                        {
            				result = processKeyBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                        }
                    }
                    else
                		if (SBBufferUtils.compareContent(bytes, SBPKCS12.SB_OID_CRL_BAG))
                        {
                			if ((((TElASN1ConstrainedTag)tag.getField(1)).getCount() == 1) &&
                        			(((TElASN1ConstrainedTag)tag.getField(1)).getField(0).getIsConstrained()))
                            {
                				result = processCRLBag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(1)).getField(0));
                            }
                        }
                        else
                            // unknown bag types are skipped
            				result = 0;
            }
        }
        return result;
	}

	/**
	 * Re-encodes the bag content and parses it as PrivateKeyInfo; the key, its params and
	 * algorithm OID are added only on success, so the lists stay in step.
	 */
	protected final int processKeyBag(TElASN1ConstrainedTag tag) {
        int result;

        byte[] buffer = new byte[0];
        byte[] OID = new byte[0];
        byte[] PK = new byte[0];
        byte[] PKParams = new byte[0];

        try
        {
            // the first call only reports the size that is needed
            byte[][] bufferRef = {buffer};
            int[] sizeRef = {0};
            tag.saveToBuffer(bufferRef, sizeRef);
            buffer = bufferRef[0];
            int size = sizeRef[0];
            // Sizes the buffer to the reported length before the second call fills it.
            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);
            bufferRef = new byte[][]{buffer};
            sizeRef = new int[]{size};
            tag.saveToBuffer(bufferRef, sizeRef);
            buffer = bufferRef[0];
            // Trims to the length actually written by the second call.
            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[sizeRef[0]], false, true);

            byte[][] OIDRef = {OID};
            byte[][] PKRef = {PK};
            byte[][] PKParamsRef = {PKParams};
            result = processPrivateKeyInfo(buffer, OIDRef, PKRef, PKParamsRef);
            OID = OIDRef[0];
            PK = PKRef[0];
            PKParams = PKParamsRef[0];

            if (result == 0)
            {
            	// PK, PKParams and OID are stored here and then released in the finally block.
            	FPrivateKeys.add(PK);
            	FPrivateKeyParams.add(PKParams);
            	FPrivateKeyAlgorithms.add(OID);
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{buffer});
            SBUtils.releaseArray(new byte[][]{OID});
            SBUtils.releaseArray(new byte[][]{PK});
            SBUtils.releaseArray(new byte[][]{PKParams});
        }

        return result;
	}

/**
 * Decrypts an EncryptedData safe contents with FPassword and parses the resulting bags; returns 0
 * on success or an error code.
 */
protected final int processEncryptedSafeBags(TElPKCS7Message pkcs7Msg) {
	int result;

	byte[] contentBuffer = new byte[0];
    int contentBufferSize = 0;
    byte[] derivedKey = SBUtils.emptyArray();
    byte[] derivedIV = SBUtils.emptyArray();
    int pbeAlgorithm = 0, keyLength = 0, ivLength = 0, iterationCount = 0;
    byte[] salt = SBUtils.emptyArray();
    boolean[] asos = new boolean[0];
    int i = 0;

    try
    {
        pbeAlgorithm = SBConstants.getPBEAlgorithmByOID(pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm());
        // 32767 means the content encryption OID is not a known PBE algorithm.
        if (pbeAlgorithm == 32767)
        {
            return 7947;
        }

        if (pbeAlgorithm == 29250)
        {
            // PBES2 is handled by TElPKCS5PBE
            try
            {
                TElPKCS5PBE pbe = new TElPKCS5PBE(pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithm(), pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams());
                try
                {
                    byte[] encryptedContent = pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent();
                    // 32 spare bytes beyond the ciphertext length give decrypt room to write; the
                    // real output length comes back through the size reference.
                    contentBufferSize = (encryptedContent == null ? 0 : encryptedContent.length) + 32;
                    contentBuffer = (byte[]) system.fpc_setlength_dynarr_generic(contentBuffer, new byte[contentBufferSize], false, true);
                    int[] contentBufferSizeRef = {contentBufferSize};
                    pbe.decrypt(encryptedContent, 0, (encryptedContent == null ? 0 : encryptedContent.length),
                            contentBuffer, 0, contentBufferSizeRef, FPassword);
                    contentBufferSize = contentBufferSizeRef[0];
                }
                finally
                {
                    Object[] pbeRef = {pbe};
                    SBUtils.freeAndNil(pbeRef);
                }
            }
            catch (EElPKCS5InvalidParameterError | EElPKCS5UnsupportedError e)
            {
                return 7949;
            }
            catch (Exception e)
            {
                return 7955;
            }
        }
        else
        {
            byte[][] saltRef = {salt};
            int[] iterationCountRef = {0};
            boolean v = SBPKCS12.processPBEAlgorithmParams(pkcs7Msg.getEncryptedData().getEncryptedContent().getContentEncryptionAlgorithmParams(), saltRef, iterationCountRef);
            salt = saltRef[0];
            iterationCount = iterationCountRef[0];
            if (!v)
            {
                return 7949;
            }

            int[] keyLengthRef = {0};
            int[] ivLengthRef = {0};
            boolean lengthsKnown = getKeyAndIVLengths(pbeAlgorithm, keyLengthRef, ivLengthRef);
            keyLength = keyLengthRef[0];
            ivLength = ivLengthRef[0];
            // A PBE algorithm whose key and IV lengths are unknown cannot be decrypted here, so it
            // is rejected with 7948.
            if (!lengthsKnown)
            {
                return 7948;
            }

            // with an empty password, the key derived for an empty password is tried as well
            if ((FPassword == null ? 0 : FPassword.length()) != 0 || !FUseEmptyPasswordWorkaround)
            {
                // One attempt when a password is set or the workaround is off; otherwise two,
                // first without and then with the empty-password variant.
                asos = (boolean[]) system.fpc_setlength_dynarr_generic(asos, new boolean[1], false, true);
                asos[0] = false;
            }
            else
            {
                asos = (boolean[]) system.fpc_setlength_dynarr_generic(asos, new boolean[2], false, true);
                asos[0] = false;
                asos[1] = true;
            }

            for (i = 0; i < asos.length; i++)
            {
                // Both key and IV are derived from the same password and salt, with purpose byte 1
                // for the key and 2 for the IV; the last argument selects the empty-password
                // variant for this attempt.
                derivedKey = deriveKeyFromPassword(FPassword, salt, (byte) 1, 28929, iterationCount, keyLength, asos[i]);
                derivedIV = deriveKeyFromPassword(FPassword, salt, (byte) 2, 28929, iterationCount, ivLength, asos[i]);

                byte[] encryptedContent = pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent();
                contentBufferSize = (encryptedContent == null ? 0 : encryptedContent.length);
                contentBuffer = (byte[]) system.fpc_setlength_dynarr_generic(contentBuffer, new byte[contentBufferSize], false, true);

                boolean v2;
                byte[][] contentBufferRef = {contentBuffer};
                int[] contentBufferSizeRef = {contentBufferSize};

                // Only the RC4, 3DES and RC2 PBE variants are decrypted; any other algorithm fails
                // the attempt.
                switch (pbeAlgorithm)
                {
                    case 29185:
                    case 29186:
                        v2 = decryptRC4(pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent(),
                        		contentBufferRef, contentBufferSizeRef, derivedKey);
                        break;
                    case 29187:
                        v2 = decrypt3DES(pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent(),
                        		contentBufferRef, contentBufferSizeRef, derivedKey, derivedIV);
                        break;
                    case 29188:
                    case 29189:
                        v2 = decryptRC2(pkcs7Msg.getEncryptedData().getEncryptedContent().getEncryptedContent(),
                        		contentBufferRef, contentBufferSizeRef, derivedKey, derivedIV);
                        break;
                    default:
                        v2 = false;
                        break;
                }
                contentBuffer = contentBufferRef[0];
                contentBufferSize = contentBufferSizeRef[0];

                // decrypted content must start with a SEQUENCE tag
                if (v2 && contentBufferSize > 0)
                {
                    // A wrong key usually still decrypts to bytes, so a leading byte other than 48
                    // (SEQUENCE) is treated as a failed attempt and the next variant is tried.
                    if ((contentBuffer[0] & 0xff) != 48)
                    {
                        v2 = false;
                    }
                }

                if (v2)
                {
                    break;
                }
                // Only the last attempt turns a failure into 7955; earlier failures fall through
                // to the next variant.
                if (asos.length - 1 <= i)
                {
                    return 7955;
                }
            }
        }

        // Trims the buffer to the decrypted length so processSafeBags does not parse trailing
        // padding space.
        contentBuffer = (byte[]) system.fpc_setlength_dynarr_generic(contentBuffer, new byte[contentBufferSize], false, true);
        result = processSafeBags(contentBuffer);
        // Any failure inside the decrypted bags is reported as 7955, not as the nested code.
        return result == 0 ? result : 7955;
    }
    finally
    {
        SBUtils.releaseArray(new byte[][]{salt});
        SBUtils.releaseArray(new byte[][]{derivedKey});
        SBUtils.releaseArray(new byte[][]{derivedIV});
        // Buffers holding derived keys and plaintext are released on every exit path, including
        // the early returns.
        SBUtils.releaseArray(new byte[][]{contentBuffer});
        SBUtils.releaseArray(new boolean[][]{asos});
    }
}
}
