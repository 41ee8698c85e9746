package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBPEM   {
    static TByteArrayConst PEM_BUFFER_DEK_INFO = new TByteArrayConst();
    public static TByteArrayConst PEM_BEGIN_CERTIFICATE_LINE = new TByteArrayConst();
    public static TByteArrayConst PEM_END_CERTIFICATE_LINE = new TByteArrayConst();
    static  String pemBeginString = "-----BEGIN ";
    public static final int PEM_DECODE_RESULT_OK = 0;
    public static final int PEM_DECODE_RESULT_INVALID_FORMAT = 7425;
    public static final int PEM_DECODE_RESULT_INVALID_PASSPHRASE = 7426;
    public static final int PEM_DECODE_RESULT_NOT_ENOUGH_SPACE = 7427;
    public static final int PEM_DECODE_RESULT_UNKNOWN_CIPHER = 7428;
    static final  String sInvalidPEMFormat = "Invalid file format (possibly not a PEM?)";
    static final  String sIncorrectPassphrase = "Incorrect password";
    static final  String sNotEnoughBufferSpace = "Not enough buffer space";
    static final  String sUnknownCipher = "Unsupported data encryption method";
    static final  String PEM_BEGIN_CERTIFICATE_LINE_STR = "-----BEGIN CERTIFICATE-----";
    static final  String PEM_END_CERTIFICATE_LINE_STR = "-----END CERTIFICATE-----";

    static {
        internalInitialize();
    }

    public static final void raisePEMError(int code){
            if(code == SBPEM.PEM_DECODE_RESULT_INVALID_FORMAT)
                throw new EElPEMError(code, SBPEM.sInvalidPEMFormat);
            else if(code == SBPEM.PEM_DECODE_RESULT_INVALID_PASSPHRASE)
                throw new EElPEMError(code, SBPEM.sIncorrectPassphrase);
            else if(code == SBPEM.PEM_DECODE_RESULT_NOT_ENOUGH_SPACE)
                throw new EElPEMError(code, SBPEM.sNotEnoughBufferSpace);
            else if(code == SBPEM.PEM_DECODE_RESULT_UNKNOWN_CIPHER)
                throw new EElPEMError(code, SBPEM.sUnknownCipher);
    }

    static final void internalInitialize(){
            TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("DEK-Info:",
                    (short) 0))).fpcDeepCopy(PEM_BUFFER_DEK_INFO);
            TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("-----BEGIN CERTIFICATE-----",
                    (short) 0))).fpcDeepCopy(PEM_BEGIN_CERTIFICATE_LINE);
            TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("-----END CERTIFICATE-----",
                    (short) 0))).fpcDeepCopy(PEM_END_CERTIFICATE_LINE);
    }

    static final void internalFinalize(){
            TByteArrayConst.assign((byte[]) null).fpcDeepCopy(PEM_BUFFER_DEK_INFO);
            TByteArrayConst.assign((byte[]) null).fpcDeepCopy(PEM_BEGIN_CERTIFICATE_LINE);
            TByteArrayConst.assign((byte[]) null).fpcDeepCopy(PEM_END_CERTIFICATE_LINE);
    }

    private static byte[] releaseBuffer(byte[] buffer){
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = buffer;
            SBUtils.releaseArray(ref);
            return ref[0];
    }

    static final byte[] deriveKey(byte[] psw, byte[] keyData, int keySize){
            TElHashFunction hf = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
            byte[] result = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[keySize], false, true);
            byte[] buf = new byte[0];
            try {
                int i = 0;
                // each round hashes the previous digest, the password and the 8-byte salt
                while(keySize > i) {
                    if((buf != null?buf.length:0) > 0)
                        hf.update(buf, 0, buf != null?buf.length:0);
                    hf.update(psw, 0, psw != null?psw.length:0);
                    if((keyData != null?keyData.length:0) > 0)
                        hf.update(keyData, 0, 8);
                    buf = hf.finish();
                    hf.reset();
                    for(int i0 = 0; keySize > i && (buf != null?buf.length:0) > i0; i++, i0++)
                        result[i] = (byte)((int)buf[i0] & 255);
                }
                Object[] hfRef = {hf};
                SBUtils.freeAndNil(hfRef);
                return result;
            } finally {
                releaseBuffer(buf);
            }
    }

    public static final boolean encodeEx(byte[] data, byte[][] out, int[] outLength, String label, int cipher, String password){
      return encodeEx(data, out, outLength, label, cipher, TSBSymmetricCryptoMode.cmCBC, password);
    }

    public static final boolean encodeEx(byte[] data, byte[][] out, int[] outLength, String label, int cipher, TSBSymmetricCryptoMode CryptoMode, String password){
            byte[] encodedData = new byte[0];
            byte[] Base64Buf = new byte[0];
            byte[] iv = new byte[0];
            byte[] derivedKey = SBUtils.emptyArray();
            try {
                TSBSymmetricCryptoMode CryptoModeI;
                byte[] header;
                if(CryptoMode.fpcOrdinal() != 0)
                    CryptoModeI = CryptoMode;
                else
                    CryptoModeI = TSBSymmetricCryptoMode.cmCBC;
                if(cipher == 28682) {
                    // no encryption, the data is stored as is
                    encodedData = (byte[])system.fpc_setlength_dynarr_generic(encodedData , new byte[data != null?data.length:0], false, true);
                    SBBufferUtils.sbMove(data, 0, encodedData, 0, encodedData != null?encodedData.length:0);
                    header = new byte[0];
                }
                else {
                    String dekInfo;
                    switch (CryptoModeI.fpcOrdinal()) {
                        case 2:
                            switch (cipher) {
                                case 28674:
                                    dekInfo = "DEK-Info: DES-CBC,";
                                    break;
                                case 28675:
                                    dekInfo = "DEK-Info: DES-EDE3-CBC,";
                                    break;
                                case 28677:
                                    dekInfo = "DEK-Info: AES-128-CBC,";
                                    break;
                                case 28678:
                                    dekInfo = "DEK-Info: AES-192-CBC,";
                                    break;
                                case 28679:
                                    dekInfo = "DEK-Info: AES-256-CBC,";
                                    break;
                                default:
                                    outLength[0] = 0;
                                    return false;
                            }
                            break;
                        case 4:
                            if(cipher != 28675) {
                                outLength[0] = 0;
                                return false;
                            }
                            dekInfo = "DEK-Info: DES-EDE3-CFB,";
                            break;
                        default:
                            outLength[0] = 0;
                            return false;
                    }

                    TElSymmetricCrypto symmetricCrypto;
                    TElSymmetricCryptoFactory crypt_factory = new TElSymmetricCryptoFactory();
                    try {
                        symmetricCrypto = crypt_factory.createInstance(cipher, CryptoModeI);
                    } catch (Exception e) {
                        if(SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;

                        outLength[0] = 0;
                        return false;
                    } finally {
                        Object[] factoryRef = {crypt_factory};
                        SBUtils.freeAndNil(factoryRef);
                    }
                    iv = (byte[])system.fpc_setlength_dynarr_generic(iv , new byte[symmetricCrypto.getBlockSize()], false, true);
                    SBRandom.sbRndGenerate(iv, 0, iv != null?iv.length:0);
                    derivedKey = deriveKey(SBUtils.bytesOfString(password), iv, symmetricCrypto.getKeySize());
                    TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
                    keyMaterial.setKey(derivedKey);
                    keyMaterial.setIV(iv);
                    symmetricCrypto.setKeyMaterial(keyMaterial);
                    if(CryptoModeI.fpcOrdinal() == 2)
                        symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
                    else
                        symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                    try {
                        int dataLen = data != null?data.length:0;
                        // the first call only reports the required output size
                        byte[][] refEncodedData = new byte[1][];
                        system.fpc_initialize_array_dynarr(refEncodedData, 0);
                        refEncodedData[0] = encodedData;
                        int encLen = symmetricCrypto.encrypt(data, 0, dataLen, refEncodedData, 0, 0);
                        encodedData = refEncodedData[0];
                        encodedData = (byte[])system.fpc_setlength_dynarr_generic(encodedData , new byte[encLen], false, true);
                        byte[][] refEncodedData2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(refEncodedData2, 0);
                        refEncodedData2[0] = encodedData;
                        encLen = symmetricCrypto.encrypt(data, 0, data != null?data.length:0, refEncodedData2, 0, encLen);
                        encodedData = refEncodedData2[0];
                        encodedData = (byte[])system.fpc_setlength_dynarr_generic(encodedData , new byte[encLen], false, true);
                    } finally {
                        Object[] cryptoRef = {symmetricCrypto};
                        SBUtils.freeAndNil(cryptoRef);
                        Object[] materialRef = {keyMaterial};
                        SBUtils.freeAndNil(materialRef);
                    }
                    byte[] procType = SBUtils.bytesOfString("Proc-Type: 4,ENCRYPTED\r\n");
                    byte[] dekInfoBytes = SBUtils.bytesOfString(dekInfo);
                    byte[] headerBuf = SBBufferUtils.sbConcatArrays(procType, dekInfoBytes);
                    releaseBuffer(procType);
                    releaseBuffer(dekInfoBytes);
                    // the IV is appended as hex digits
                    for(int i = 0; (iv != null?iv.length:0) - 1 >= i; i++) {
                        byte[] hex = SBUtils.bytesOfString(SBUtils.intToHex((int)iv[i] & 255, 2));
                        byte[] joined = SBBufferUtils.sbConcatArrays(headerBuf, hex);
                        releaseBuffer(headerBuf);
                        releaseBuffer(hex);
                        headerBuf = joined;
                    }
                    header = SBBufferUtils.sbConcatArrays(headerBuf, TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray));
                    releaseBuffer(headerBuf);
                }
                // the first call only reports the required Base64 size
                byte[][] refBase64Buf = new byte[1][];
                system.fpc_initialize_array_dynarr(refBase64Buf, 0);
                refBase64Buf[0] = Base64Buf;
                int[] refPEMLen = {0};
                SBEncoding.base64Encode(encodedData, refBase64Buf, refPEMLen, true);
                Base64Buf = refBase64Buf[0];
                int PEMLen = refPEMLen[0];
                Base64Buf = (byte[])system.fpc_setlength_dynarr_generic(Base64Buf , new byte[PEMLen], false, true);
                byte[][] refBase64Buf2 = new byte[1][];
                system.fpc_initialize_array_dynarr(refBase64Buf2, 0);
                refBase64Buf2[0] = Base64Buf;
                int[] refPEMLen2 = {PEMLen};
                boolean encoded = SBEncoding.base64Encode(encodedData, refBase64Buf2, refPEMLen2, true);
                Base64Buf = refBase64Buf2[0];
                PEMLen = refPEMLen2[0];
                if(!encoded)
                    return false;
                Base64Buf = (byte[])system.fpc_setlength_dynarr_generic(Base64Buf , new byte[PEMLen], false, true);
                byte[] labelBytes = SBUtils.bytesOfString(label);
                byte[] beginLine = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.BeginLineByteArray),
                    labelBytes,
                    TByteArrayConst.assign(SBConstants.FiveDashesByteArray),
                    TByteArrayConst.assign(SBConstants.CRLFByteArray),
                    header);
                releaseBuffer(labelBytes);
                byte[] labelBytes2 = SBUtils.bytesOfString(label);
                byte[] endLine = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.CRByteArray),
                    TByteArrayConst.assign(SBConstants.LFEndLineByteArray),
                    labelBytes2,
                    TByteArrayConst.assign(SBConstants.FiveDashesByteArray),
                    TByteArrayConst.assign(SBConstants.CRLFByteArray));
                releaseBuffer(labelBytes2);
                int totalLen = PEMLen + ((beginLine != null?beginLine.length:0) + (endLine != null?endLine.length:0));
                // -1 asks for the output buffer to be allocated here
                if(outLength[0] >= totalLen || outLength[0] == -1) {
                    if(outLength[0] == -1)
                        out[0] = (byte[])system.fpc_setlength_dynarr_generic(out[0] , new byte[totalLen], false, true);
                    SBBufferUtils.sbMove(beginLine, 0, out[0], 0, beginLine != null?beginLine.length:0);
                    SBBufferUtils.sbMove(Base64Buf, 0, out[0], beginLine != null?beginLine.length:0, Base64Buf != null?Base64Buf.length:0);
                    int len = Base64Buf != null?Base64Buf.length:0;
                    SBBufferUtils.sbMove(endLine, 0, out[0], (beginLine != null?beginLine.length:0) + len, endLine != null?endLine.length:0);
                    outLength[0] = totalLen;
                    return true;
                }
                outLength[0] = totalLen;
                return false;
            } finally {
                releaseBuffer(encodedData);
                releaseBuffer(Base64Buf);
                releaseBuffer(derivedKey);
                releaseBuffer(iv);
            }
    }

    public static final boolean encode(byte[] data, byte[][] out, int[] outLength, String label, boolean encrypt, String password){
            int Cipher = 0;
            if(!encrypt)
                Cipher = 28682;
            else
                Cipher = 28675;
            return encodeEx(data, out, outLength, label, Cipher, password);
    }

    static final byte[] hexBufferToBuffer(byte[] data){
            byte[] result = SBUtils.emptyArray();
            if((data != null?data.length:0) % 2 == 0) {
                result = (byte[])system.fpc_setlength_dynarr_generic(result , new byte[(data != null?data.length:0) >>> 1], false, true);
                int i = 0;
                while(true) {
                    if((result != null?result.length:0) - 1 < i) break;
                    int i0 = i << 1;
                    result[i] = (byte)((int)hexBytesToSym((byte)((int)data[i0] & 255), (byte)((int)data[i0 + 1] & 255)) & 255);
                    i++;
                }
            }
            return result;
    }

    public static final int decode(byte[] data, byte[][] out, String password, int[] outLength, String[] header){
            byte[] sourceData = new byte[0];
            byte[] iv = new byte[0];
            byte[] derivedKey = new byte[0];
            byte[] s = new byte[0];
            byte[] headerBuf = new byte[0];
            byte[] bufTmp = new byte[0];
            byte[] cryptData = new byte[0];
            byte[] encProc = new byte[0];
            try {
                int dataLen = data != null?data.length:0;
                sourceData = (byte[])system.fpc_setlength_dynarr_generic(sourceData , new byte[dataLen], false, true);
                SBBufferUtils.sbMove(data, 0, sourceData, 0, dataLen);
                int infoStartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray), sourceData, 0);
                if(infoStartPos < 0)
                    return 7425;
                int posEndOfHeader = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), sourceData, infoStartPos + SBUtils.constLength(SBConstants.BeginLineByteArray));
                if(posEndOfHeader < 0)
                    return 7425;
                // count the whitespace following the header line
                int skipped = 0;
                int j = sourceData != null?sourceData.length:0;
                for(int i = posEndOfHeader + SBUtils.constLength(SBConstants.FiveDashesByteArray); j > i; i++) {
                    int symbol = (int)sourceData[i] & 255;
                    if(symbol != 9 && symbol != 10 && symbol != 13 && symbol != 32)
                        break;
                    skipped++;
                }
                header[0] = SBUtils.stringOfBytes(SBStrUtils.sbCopy(sourceData, infoStartPos + SBUtils.constLength(SBConstants.BeginLineByteArray), posEndOfHeader - infoStartPos - SBUtils.constLength(SBConstants.BeginLineByteArray)));
                s = SBStrUtils.sbCopy(sourceData, skipped + (posEndOfHeader + SBUtils.constLength(SBConstants.FiveDashesByteArray)), sourceData != null?sourceData.length:0);
                if(SBStrUtils.sbPos(SBUtils.bytesOfString("Proc-Type"), s, 0) != 0) {
                    // unencrypted content
                    int i = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), s, 0);
                    if(i < 0)
                        i = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CREndLineByteArray), s, 0);
                    if(i >= 0) {
                        encProc = (byte[])system.fpc_setlength_dynarr_generic(encProc , new byte[i], false, true);
                        SBBufferUtils.sbMove(s, 0, encProc, 0, i);
                    }
                    byte[][] refOut = new byte[1][];
                    system.fpc_initialize_array_dynarr(refOut, 0);
                    refOut[0] = out[0];
                    int[] refLen = {outLength[0]};
                    int decodeResult = SBEncoding.base64Decode(encProc, refOut, refLen, true);
                    out[0] = refOut[0];
                    outLength[0] = refLen[0];
                    out[0] = (byte[])system.fpc_setlength_dynarr_generic(out[0] , new byte[outLength[0]], false, true);
                    if(decodeResult == 0)
                        return 0;
                    else if(decodeResult == 3)
                        return 7427;
                    else
                        return 7425;
                }
                int hdrEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRCRLFCRCRLFByteArray), s, 0);
                if(hdrEnd < 0) {
                    hdrEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFLFByteArray), s, 0);
                    if(hdrEnd < 0) {
                        hdrEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), s, 0);
                    }
                }
                headerBuf = SBBufferUtils.cloneArray(s, 0, hdrEnd);
                // drop the header lines preceding the DEK-Info line
                while(true) {
                    int dekInfoPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(PEM_BUFFER_DEK_INFO), headerBuf, 0);
                    if(dekInfoPos == 0)
                        break;
                    if(dekInfoPos < 0)
                        return 7425;
                    int lineStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFByteArray), headerBuf, 0) + 1;
                    bufTmp = SBBufferUtils.cloneArray(headerBuf, lineStart, headerBuf != null?headerBuf.length:0);
                    byte[] released = releaseBuffer(headerBuf);
                    headerBuf = bufTmp;
                    bufTmp = released;
                }
                int lineEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFByteArray), headerBuf, 0);
                if(lineEnd >= 0) {
                    bufTmp = SBBufferUtils.cloneArray(headerBuf, 0, lineEnd);
                    byte[] released = releaseBuffer(headerBuf);
                    headerBuf = bufTmp;
                    bufTmp = released;
                }
                int valueStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), headerBuf, 0) + 1;
                bufTmp = SBBufferUtils.cloneArray(headerBuf, valueStart);
                headerBuf = releaseBuffer(headerBuf);
                int commaPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CommaByteArray), bufTmp, 0);
                headerBuf = SBBufferUtils.cloneArray(bufTmp, 0, commaPos);
                TSBSymmetricCryptoMode symmetricCryptMode = TSBSymmetricCryptoMode.cmCBC;
                int cipher;
                if(SBBufferUtils.compareContent(SBUtils.bytesOfString("DES-CBC"), headerBuf))
                    cipher = 28674;
                else if(SBBufferUtils.compareContent(SBUtils.bytesOfString("DES-EDE3-CBC"), headerBuf))
                    cipher = 28675;
                else if(SBBufferUtils.compareContent(SBUtils.bytesOfString("DES-EDE3-CFB"), headerBuf)) {
                    symmetricCryptMode = TSBSymmetricCryptoMode.cmCFB8;
                    cipher = 28675;
                }
                else if(SBBufferUtils.compareContent(SBUtils.bytesOfString("AES-128-CBC"), headerBuf))
                    cipher = 28677;
                else if(SBBufferUtils.compareContent(SBUtils.bytesOfString("AES-192-CBC"), headerBuf))
                    cipher = 28678;
                else if(SBBufferUtils.compareContent(SBUtils.bytesOfString("AES-256-CBC"), headerBuf))
                    cipher = 28679;
                else
                    return 7428;

                headerBuf = SBBufferUtils.cloneArray(bufTmp, commaPos + 1);
                iv = hexBufferToBuffer(headerBuf);
                headerBuf = releaseBuffer(headerBuf);
                cryptData = (byte[])system.fpc_setlength_dynarr_generic(cryptData , new byte[outLength[0]], false, true);
                int bodyEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), s, 0);
                if(bodyEnd < 0)
                    bodyEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CREndLineByteArray), s, 0);
                if(bodyEnd >= 0) {
                    int bodyLen = bodyEnd - hdrEnd - 2;
                    encProc = (byte[])system.fpc_setlength_dynarr_generic(encProc , new byte[bodyLen], false, true);
                    SBBufferUtils.sbMove(s, hdrEnd + 2, encProc, 0, bodyLen);
                }
                byte[][] refCryptData = new byte[1][];
                system.fpc_initialize_array_dynarr(refCryptData, 0);
                refCryptData[0] = cryptData;
                int[] refOutLength = {outLength[0]};
                int decodeResult = SBEncoding.base64Decode(encProc, refCryptData, refOutLength);
                cryptData = refCryptData[0];
                outLength[0] = refOutLength[0];
                if(decodeResult == 0) {
                    out[0] = (byte[])system.fpc_setlength_dynarr_generic(out[0] , new byte[outLength[0]], false, true);
                    int olen = outLength[0];
                    TElSymmetricCrypto symmetricCrypto;
                    TElSymmetricCryptoFactory crypt_factory = new TElSymmetricCryptoFactory();
                    try {
                        symmetricCrypto = crypt_factory.createInstance(cipher, symmetricCryptMode);
                    } catch (Exception e) {
                        if(SBBaseClasses.defaultExceptionHandler(e, ""))
                            throw e;

                        return 7428;
                    } finally {
                        Object[] factoryRef = {crypt_factory};
                        SBUtils.freeAndNil(factoryRef);
                    }
                    TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
                    int blockSize;
                    try {
                        derivedKey = deriveKey(SBUtils.bytesOfString(password), iv, symmetricCrypto.getKeySize());
                        blockSize = symmetricCrypto.getBlockSize();
                        if((iv != null?iv.length:0) != blockSize)
                            return 7425;
                        keyMaterial.setKey(derivedKey);
                        keyMaterial.setIV(iv);
                        symmetricCrypto.setKeyMaterial(keyMaterial);
                        symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                        int inLen = outLength[0];
                        byte[][] refOut = new byte[1][];
                        system.fpc_initialize_array_dynarr(refOut, 0);
                        refOut[0] = out[0];
                        olen = symmetricCrypto.decrypt(cryptData, 0, inLen, refOut, 0, olen);
                        out[0] = refOut[0];
                    } finally {
                        Object[] cryptoRef = {symmetricCrypto};
                        SBUtils.freeAndNil(cryptoRef);
                        Object[] materialRef = {keyMaterial};
                        SBUtils.freeAndNil(materialRef);
                    }
                    if(symmetricCryptMode.fpcOrdinal() != 2)
                        outLength[0] = olen;
                    else {
                        // strip the PKCS#5 padding; an impossible pad length means a wrong password
                        byte[] outBuf = out[0];
                        byte padLen = outBuf[olen - 1];
                        if(((int)padLen & 255) > blockSize)
                            return 7426;
                        out[0] = (byte[])system.fpc_setlength_dynarr_generic(outBuf , new byte[outLength[0] = olen - ((int)padLen & 255)], false, true);
                    }
                    if(outLength[0] < 0)
                        return 7426;
                }
                else if(decodeResult == 3)
                    return 7427;
                else if(decodeResult == 1)
                    return 7425;
                return 0;
            } finally {
                releaseBuffer(iv);
                releaseBuffer(derivedKey);
                releaseBuffer(s);
                releaseBuffer(headerBuf);
                releaseBuffer(bufTmp);
                releaseBuffer(cryptData);
                releaseBuffer(encProc);
                releaseBuffer(sourceData);
            }
    }

    public static final boolean isBase64UnicodeSequence(byte[] data, int offset, int length){
            int padCount = 0;
            for(int position = 0; length > position; position += 2) {
                int index = offset + position;
                // every character must have a zero high byte
                if(((int)data[index + 1] & 255) != 0)
                    return false;
                char symbol = (char)((int)data[index] & 255);
                if(symbol == '\u0000') {
                    if(padCount <= 0)
                        return false;
                }
                else if(symbol == '\n' || symbol == '\r') {
                    continue;
                }
                else if(symbol == '=') {
                    if(padCount >= 2)
                        return false;
                    padCount++;
                }
                else if(symbol == '+' || symbol == '/' || (symbol >= '0' && symbol <= '9') || (symbol >= 'A' && symbol <= 'Z') || (symbol >= 'a' && symbol <= 'z')) {
                    if(padCount != 0)
                        return false;
                }
                else
                    return false;
            }
            return true;
    }

    public static final boolean isBase64Sequence(byte[] data, int offset, int length){
            int padCount = 0;
            for(int position = 0; length > position; position++) {
                char symbol = (char)((int)data[offset + position] & 255);
                if(symbol == '\u0000') {
                    if(padCount <= 0)
                        return false;
                }
                else if(symbol == '\n' || symbol == '\r') {
                    continue;
                }
                else if(symbol == '=') {
                    if(padCount >= 2)
                        return false;
                    padCount++;
                }
                else if(symbol == '+' || symbol == '/' || (symbol >= '0' && symbol <= '9') || (symbol >= 'A' && symbol <= 'Z') || (symbol >= 'a' && symbol <= 'z')) {
                    if(padCount != 0)
                        return false;
                }
                else
                    return false;
            }
            return true;
    }

    public static final boolean isPEMSequence(byte[] data){
            boolean result = false;
            byte[] tempBuf = SBUtils.emptyArray();
            try {
                if((data != null?data.length:0) >= 11) {
                    tempBuf = SBUtils.bytesOfString(pemBeginString);
                    result = SBBufferUtils.compareMem(tempBuf, 0, data, 0, 11);
                }
            } finally {
                releaseBuffer(tempBuf);
            }
            return result;
    }

    public static final boolean encode(byte[] data, byte[] out, TSBInteger outLength, String label, boolean encrypt, String password){
            byte[][] outRef = new byte[1][];
            system.fpc_initialize_array_dynarr(outRef, 0);
            outRef[0] = out;
            int[] lengthRef = {outLength.value};
            boolean result = encode(data, outRef, lengthRef, label, encrypt, password);
            outLength.value = lengthRef[0];
            return result;
    }

    public static final int decode(byte[] data, byte[] out, String password, TSBInteger outLength, TSBString header){
            byte[][] outRef = new byte[1][];
            system.fpc_initialize_array_dynarr(outRef, 0);
            outRef[0] = out;
            int[] lengthRef = {outLength.value};
            String[] headerRef = new String[1];
            system.fpc_initialize_array_unicodestring(headerRef, 0);
            headerRef[0] = header.value;
            int result = decode(data, outRef, password, lengthRef, headerRef);
            if(result == 0 && out != null && outRef[0] != null && outRef[0] != out)
                SBBufferUtils.sbMove(outRef[0], 0, out, 0, Math.min(Math.min(lengthRef[0], outRef[0].length), out.length));
            outLength.value = lengthRef[0];
            header.value = headerRef[0];
            return result;
    }

    public static final byte hexBytesToSym(byte high, byte low){
            int hi = (int)high & 255;
            int lo = (int)low & 255;
            int hiValue;
            int loValue = 0;
            // only uppercase hex digits are recognised, anything else counts as 0
            if(hi >= 'A' && hi <= 'F')
                hiValue = hi - 55;
            else if(hi >= '0' && hi <= '9')
                hiValue = hi - 48;
            else
                hiValue = 0;
            if(lo >= 'A' && lo <= 'F')
                loValue = lo - 55;
            else if(lo >= '0' && lo <= '9')
                loValue = lo - 48;
            return (byte)((hiValue << 4 | loValue) & 255);
    }
}
