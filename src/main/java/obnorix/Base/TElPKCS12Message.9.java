package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS12Message extends TObject
{
    boolean FEstimatingSize;
    int FIterations;
    int FLastKeyId;
    String FPassword;
    int FKeyEncryptionAlgorithm;
    int FPBES2EncryptionAlgorithm;

    protected final int saveShroudedKeyBag(byte[][] dataPointer, int[] lengthPointer, TElX509Certificate certificate) {
        int resource = 0;
        TSBInteger bufferSize = new TSBInteger();
        byte[] pbeAlgorithmOID = new byte[0], resA = new byte[0], eB = new byte[0];
        byte[] tmpBuffer = new byte[0];
        byte[] encKey = SBUtils.emptyArray();
        byte[] encIV = SBUtils.emptyArray();
        byte[] encSalt = SBUtils.emptyArray();
        try {
            int blockSize = 0, keyLength = 0;
            int oidLength;
            boolean noEnc;
            TElPKCS5PBE pbe = null;

            TSBInteger.assign(0).fpcDeepCopy(bufferSize);

            noEnc = ((dataPointer[0] != null ? dataPointer[0].length : 0) == 0) || FEstimatingSize;

            /* Retrieve PBE algorithm OID. */
            pbeAlgorithmOID = SBConstants.getOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);

            oidLength = pbeAlgorithmOID != null ? pbeAlgorithmOID.length : 0;

            if (oidLength != 0)
            {

                TElASN1ConstrainedTag seq2 = TElASN1ConstrainedTag.createInstance();
                try
                {

                    TElASN1ConstrainedTag paramsTag;
                    TElASN1ConstrainedTag mainTag;
                    TElASN1ConstrainedTag safeBag;

                    // SafeBag: bag id followed by the [0] bag value
                    seq2.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_SEQUENCE));

                    safeBag = (TElASN1ConstrainedTag)seq2.getField(seq2.addField(true));
                    safeBag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_SEQUENCE));

                    TElASN1SimpleTag tId = (TElASN1SimpleTag)safeBag.getField(safeBag.addField(false));
                    tId.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_OBJECT));
                    tId.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));

                    TElASN1ConstrainedTag ctag = (TElASN1ConstrainedTag)safeBag.getField(safeBag.addField(true));
                    // [0] context-specific, constructed
                    ctag.setTagId((byte) 0xA0);

                    // EncryptedPrivateKeyInfo
                    ctag = (TElASN1ConstrainedTag)ctag.getField(ctag.addField(true));
                    ctag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_SEQUENCE));

                    mainTag = (TElASN1ConstrainedTag)ctag.getField(ctag.addField(true));
                    mainTag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_SEQUENCE));

                    TElASN1SimpleTag mainSeqOIDTag = (TElASN1SimpleTag)mainTag.getField(mainTag.addField(false));
                    mainSeqOIDTag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_OBJECT));
                    mainSeqOIDTag.setContent(pbeAlgorithmOID);

                    // algorithm parameters.
                    paramsTag = (TElASN1ConstrainedTag)mainTag.getField(mainTag.addField(true));

                    // Write encryption algorithm parameters.
                    encSalt = (byte[]) system.fpc_setlength_dynarr_generic(encSalt, new byte[8], false, true);
                    SBRandom.sbRndGenerate(encSalt, (int)0, (int)(encSalt != null ? encSalt.length : 0));

                    // 29250 selects PBES2
                    if (FKeyEncryptionAlgorithm == 29250)
                    {
                        pbe = new TElPKCS5PBE(FPBES2EncryptionAlgorithm, 0, true);
                        SBPKCS12.savePBEAlgorithmParams(encSalt, FIterations, paramsTag, pbe);
                    }
                    else
                        SBPKCS12.savePBEAlgorithmParams(encSalt, FIterations, paramsTag, null);
                    // Retrieve key length of main algorithm.
                    if (FKeyEncryptionAlgorithm != 29250)
                    {
                        int[] iv = {blockSize};
                        int[] kl = {keyLength};
                        boolean lengthsKnown = getKeyAndIVLengths(FKeyEncryptionAlgorithm, kl, iv);
                        keyLength = kl[0];
                        blockSize = iv[0];
                        if (!lengthsKnown)
                            return 7948;
                    }

                    if ((FKeyEncryptionAlgorithm != 29250) && (!noEnc))
                    {
                        // 28929 is the SHA-1 digest algorithm
                        encKey = deriveKeyFromPassword(FPassword, encSalt, (byte)(int)(byte)(1), 28929, FIterations, keyLength, false);
                        encIV = deriveKeyFromPassword(FPassword, encSalt, (byte)(int)(byte)(2), 28929, FIterations, blockSize, false);
                    }


                    // Write PrivateKeyInfo.
                    TElASN1ConstrainedTag keyInfo = TElASN1ConstrainedTag.createInstance();
                    keyInfo.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_SEQUENCE));

                    // Version.
                    TElASN1SimpleTag simpleTag = (TElASN1SimpleTag)keyInfo.getField(keyInfo.addField(false));
                    simpleTag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_INTEGER));
                    simpleTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)(int)(byte)(0)));

                    // Write key algorithm and parameters.
                    mainTag = (TElASN1ConstrainedTag)keyInfo.getField(keyInfo.addField(true));
                    mainTag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_SEQUENCE));
                    certificate.getPublicKeyAlgorithmIdentifier().saveToTag(mainTag);

                    if (certificate.getKeyMaterial() instanceof TElDSAKeyMaterial)
                    {
                        resA = SBASN1.writeInteger(((TElDSAKeyMaterial)(certificate.getKeyMaterial())).getX(), (byte)(int)(byte)(SBASN1Tree.SB_ASN1_INTEGER));
                    }
                    else if (certificate.getKeyMaterial() instanceof TElDHKeyMaterial)
                    {
                        return 7951;
                    }
                    else
                    {
                        // First call obtains the size, second one writes the key.
                        TSBInteger.assign(0).fpcDeepCopy(bufferSize);
                        certificate.getKeyMaterial().saveSecret(resA, (int)0, bufferSize);
                        resA = (byte[]) system.fpc_setlength_dynarr_generic(resA, new byte[TSBInteger.assign(bufferSize)], false, true);

                        certificate.getKeyMaterial().saveSecret(resA, (int)0, bufferSize);
                        resA = (byte[]) system.fpc_setlength_dynarr_generic(resA, new byte[TSBInteger.assign(bufferSize)], false, true);
                    }

                    // Save private key.
                    simpleTag = (TElASN1SimpleTag)keyInfo.getField(keyInfo.addField(false));

                    simpleTag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_OCTETSTRING));
                    simpleTag.setContent(SBBufferUtils.cloneArray(resA));

                    // Attributes of the private key info.
                    mainTag = (TElASN1ConstrainedTag)keyInfo.getField(keyInfo.addField(true));

                    TElPKCS7Attributes attributes = new TElPKCS7Attributes();
                    try
                    {
                        attributes.setCount(1);
                        attributes.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
                        tmpBuffer = SBBufferUtils.getByteArrayFromDWordBE(FLastKeyId);
                        attributes.getValue(0).add(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), tmpBuffer));

                        SBPKCS7Utils.saveAttributes(mainTag, attributes, (byte)(int)(byte)(SBASN1Tree.SB_ASN1_SET));

                        // Attributes are stored as [0] context-specific, constructed.
                        mainTag.setTagId((byte) 0xA0);

                        // Serialize the private key info: size first, then content.
                        tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[0], false, true);
                        byte[][] buffer = {tmpBuffer};
                        int[] size = {0};
                        keyInfo.saveToBuffer(buffer, size);
                        tmpBuffer = buffer[0];
                        int saveBufSize = size[0];
                        tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[saveBufSize], false, true);

                        buffer = new byte[][]{tmpBuffer};
                        size = new int[]{saveBufSize};
                        keyInfo.saveToBuffer(buffer, size);
                        tmpBuffer = buffer[0];
                        saveBufSize = size[0];
                        tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[saveBufSize], false, true);

                        SBUtils.freeAndNil(new Object[]{keyInfo});

                        // Encrypt bag value.
                        int encryptedLength;
                        if (FKeyEncryptionAlgorithm == 29250)
                        {
                            encryptedLength = (tmpBuffer != null ? tmpBuffer.length : 0) + 32;
                            eB = (byte[]) system.fpc_setlength_dynarr_generic(eB, new byte[encryptedLength], false, true);
                        }
                        else
                        {
                            eB = (byte[]) system.fpc_setlength_dynarr_generic(eB, new byte[saveBufSize + blockSize], false, true);
                            encryptedLength = eB != null ? eB.length : 0;
                        }

                        if (!noEnc)
                        {
                            if (FKeyEncryptionAlgorithm != 29250)
                            {
                                buffer = new byte[][]{eB};
                                size = new int[]{encryptedLength};
                                boolean encrypted = encryptContent(tmpBuffer, buffer, size, FKeyEncryptionAlgorithm, encKey, encIV);
                                eB = buffer[0];
                                encryptedLength = size[0];
                                if (!encrypted)
                                    return 7948;
                            }
                            else
                            {
                                try
                                {
                                    size = new int[]{encryptedLength};
                                    pbe.encrypt(tmpBuffer, (int)0, tmpBuffer != null ? tmpBuffer.length : 0, eB, (int)0, size, FPassword);
                                    encryptedLength = size[0];
                                }
                                catch (Throwable e)
                                {
                                    return 7948;
                                }
                            }
                        }

                        eB = (byte[]) system.fpc_setlength_dynarr_generic(eB, new byte[encryptedLength], false, true);

                        simpleTag = (TElASN1SimpleTag)ctag.getField(ctag.addField(false));
                        simpleTag.setTagId((byte)(int)(byte)(SBASN1Tree.SB_ASN1_OCTETSTRING));
                        simpleTag.setContent(SBBufferUtils.cloneArray(eB));
                        SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag)safeBag.getField(safeBag.addField(true)),
                                attributes, (byte)(int)(byte)(SBASN1Tree.SB_ASN1_SET));
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{attributes});
                    }

                    // Serialize the whole bag: size first, then content.
                    tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[0], false, true);
                    byte[][] buffer = {tmpBuffer};
                    int[] size = {0};
                    seq2.saveToBuffer(buffer, size);
                    tmpBuffer = buffer[0];
                    int bagSize = size[0];
                    tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[bagSize], false, true);

                    buffer = new byte[][]{tmpBuffer};
                    size = new int[]{bagSize};
                    seq2.saveToBuffer(buffer, size);
                    tmpBuffer = buffer[0];
                    tmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuffer, new byte[size[0]], false, true);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{pbe});
                    SBUtils.freeAndNil(new Object[]{seq2});
                }

                // Try to save the tags created.
                TElPKCS7Message msg = new TElPKCS7Message();
                try
                {
                    msg.setContentType(TSBPKCS7ContentType.ctData);

                    msg.setData(tmpBuffer);
                    msg.setUseUndefSize(false);

                    byte[][] buffer = {dataPointer[0]};
                    int[] size = {lengthPointer[0]};
                    boolean saved = msg.saveToBuffer(buffer, size);
                    dataPointer[0] = buffer[0];
                    lengthPointer[0] = size[0];
                    resource = saved ? 0 : 7948;
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{msg});
                }

                if (noEnc)
                {
                    lengthPointer[0] = lengthPointer[0] + 64;
                }

            }
            else
            {
                return 7947;
            }
        }
        finally
        {
            SBUtils.releaseArrays(new byte[][]{pbeAlgorithmOID}, new byte[][]{eB}, new byte[][]{encSalt},
                    new byte[][]{encKey}, new byte[][]{encIV}, new byte[][]{tmpBuffer});
        }
        return resource;
    }

}
