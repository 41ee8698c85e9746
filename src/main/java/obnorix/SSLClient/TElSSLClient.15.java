package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDHPublicKeyCryptoType;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSSL3HandshakeType;

public class TElSSLClient extends TElSSLClass {
    protected TElRSAKeyMaterial FRSAParams;
    protected TElDHKeyMaterial FDHParams;
    protected byte[] FOutBuffer;
    protected byte[] FDecBuffer;
    protected byte[] FSSL3PreMasterSecret;
    protected byte[] FSSL3DHPreMasterSecret;
    protected TElSymmetricCrypto FOutputCrypto;

    protected boolean FSecureHandshake;
    protected boolean FRenegotiating;

    protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
    protected TSSL3CipherSuite FSSL3PrevCipherSuite = new TSSL3CipherSuite();
    protected TSSL3State FSSL3State;

    protected final void ssl3SendClientKeyExchange() {
        byte[] encrypted = new byte[]{};
        byte[] decrypted = new byte[]{};
        try {
            int enclen = 0;
            int declen = 0;
            TElRSAPublicKeyCrypto RSA;
            TElDHPublicKeyCrypto DH;
            int i = 0;
            if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1) {
                //fill up parmaster secret
                FSSL3PreMasterSecret[0] = (byte) (FClientMaxVersion.Major & 0xff);
                FSSL3PreMasterSecret[1] = (byte) (FClientMaxVersion.Minor & 0xff);
                //fill in remaining random data
                for (i = 2; i <= 47; i++) {
                    // Bytes 2 to 47 are random. Each is the generator result plus one, masked to a
                    // byte. Bytes 0 and 1 keep the client's highest version.
                    FSSL3PreMasterSecret[i] = (byte) (SBRandom.sbRndGenerate(0xff) + 1 & 0xff);
                }
                try {
                    RSA = new TElRSAPublicKeyCrypto();
                    try {
                        RSA.setKeyMaterial(FRSAParams);
                        RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                        // The first encrypt call passes a zero-size output only to learn the
                        // ciphertext length. The buffer is then sized to that length and the
                        // second call does the real encryption.
                        enclen = RSA.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, 0);
                        encrypted = (byte []) system.fpc_setlength_dynarr_generic(encrypted, new byte[enclen], false, true);
                        enclen = RSA.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, enclen);
                        // option bit 4 sends the encrypted value without padding it to the modulus size
                        if ((short)(FOptions & 4) == 0) {
                            //make sure that RSA encrypted value is padded up to the modulus size
                            byte[] pubModulus = FRSAParams.getPublicModulus();
                            int modLength = 0;
                            if (pubModulus != null) {
                                modLength = pubModulus.length;
                            }
                            // The shorter ciphertext is shifted right and the gap in front is
                            // zeroed. For example, a 256-byte modulus with 255 bytes of output
                            // gives i = 1, so one leading zero byte is added and enclen becomes
                            // 256.
                            if (modLength > enclen) {
                                encrypted = (byte[]) system.fpc_setlength_dynarr_generic(encrypted, new byte[modLength], false, true);
                                i = modLength - enclen;
                                SBBufferUtils.sbMove(encrypted, 0, encrypted, i, enclen);
                                SBBufferUtils.fillChar(encrypted, i, (byte) 0, 0);
                                enclen = modLength;
                            }
                        }
                    } finally {
                        Object[] o_RSA = {RSA};
                        SBUtils.freeAndNil(o_RSA);
                         RSA = (TElRSAPublicKeyCrypto) o_RSA[0];
                    }
                } catch (Exception E) {
                    // If the handler does not rethrow, enclen drops to 0 and an empty
                    // ClientKeyExchange body is still sent.
                    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                        throw E;
                    enclen = 0;
                }
                // The RSA body goes straight after the 9 header bytes with no length prefix of its
                // own.
                SBBufferUtils.sbMove(encrypted, 0, FOutBuffer, 9, enclen);
                ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, enclen);
            } else if ((FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3)
                    || (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
                    || (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4)) {
                for (i = 0; i <= 47; i++) {
                    FSSL3PreMasterSecret[i] = (byte) (SBRandom.sbRndGenerate(0xff) + 1 & 0xff);
                }
                try {
                    DH = new TElDHPublicKeyCrypto();
                    try {
                        DH.setKeyMaterial(FDHParams);
                        DH.setCryptoType(TSBDHPublicKeyCryptoType.dhpktRaw);
                        // The encrypted output is the value sent to the server. The decrypted
                        // output becomes FSSL3DHPreMasterSecret and is never transmitted.
                        enclen = DH.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, 0);
                        encrypted = (byte []) system.fpc_setlength_dynarr_generic(encrypted, new byte[enclen], false, true);
                        enclen = DH.encrypt(FSSL3PreMasterSecret, 0, 48, encrypted, 0, enclen);
                        declen = DH.decrypt(FSSL3PreMasterSecret, 0, 48, decrypted, 0, 0);
                        decrypted = (byte []) system.fpc_setlength_dynarr_generic(decrypted, new byte[declen], false, true);
                        declen = DH.decrypt(FSSL3PreMasterSecret, 0, 48, decrypted, 0, declen);
                        //cut leading zeros
                        FSSL3DHPreMasterSecret = (byte []) system.fpc_setlength_dynarr_generic(FSSL3DHPreMasterSecret, new byte[declen], false, true);
                        SBBufferUtils.sbMove(decrypted, 0, FSSL3DHPreMasterSecret, 0, declen);
                        // Leading zero bytes of the DH shared value are stripped, as TLS requires
                        // for a DH premaster secret. Its length can therefore be less than declen.
                        FSSL3DHPreMasterSecret = SBBufferUtils.trimLeadingZeros(FSSL3DHPreMasterSecret);
                     } finally {
                        Object[] o_DH = {DH};
                        SBUtils.freeAndNil(o_DH);
                         DH = (TElDHPublicKeyCrypto) o_DH[0];
                     }
                } catch (Exception E) {
                    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                        throw E;
                    // As in the RSA branch, a handled failure sends only the 2-byte zero length.
                    enclen = 0;
                }
                // The DH value gets a 2-byte big-endian length prefix. For example, enclen 128 is
                // written as 0x00 0x80 with the value at offset 11, and enclen + 2 bytes are sent.
                FOutBuffer[9] = (byte) ((enclen >>> 8) & 0xff);
                FOutBuffer[10] = (byte) (enclen & 0xff);
                SBBufferUtils.sbMove(encrypted, 0, FOutBuffer, 11, enclen);
                ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htClientKeyExchange, FOutBuffer, 9, enclen + 2);
            }
        } finally {
            // Both temporary buffers are released on every path, including after a rethrown
            // exception.
            byte[][] o_encrypted = {encrypted};
            SBUtils.releaseArray(o_encrypted);
            encrypted = o_encrypted[0];
            byte[][] o_decrypted = {decrypted};
            SBUtils.releaseArray(o_decrypted);
            decrypted = o_decrypted[0];
        }
    }

    protected final void ssl3SendChangeCipherSpec() {
        ssl3SendOnChangeCipherSpecLayer();
    }

    protected final void ssl3SendClientFinished() {
        // calculate keys
        if (!FRenegotiating)
            ssl3CalculateKeys();
        byte[][] outBuffer = {FOutBuffer};
        ssl3CalculateFinishedDigest(TSBRole.sClient, outBuffer, 9);
        FOutBuffer = outBuffer[0];
        // send data
        ssl3SendOnHandshakeLayer(TSSL3HandshakeType.htFinished, FOutBuffer, 9, 36);
        FSSL3State = TSSL3State.st3FinishedSent;
        if (FRenegotiating)
            FSSL3State = TSSL3State.st3EncryptedDataTransfer;
    }

    protected final void ssl3SendEncrypted(TSSL3ContentType contentType, int len) {
        int contentLength = len;
        int macOffset = 0;
        int paddingLength = 0;
        int blockPaddingLength = 0;

        // calculate data mac
        TSBDigestAlgorithm digestAlgorithm = TSBDigestAlgorithm.daNULL;
        // During a secure handshake, records still use the previous suite's MAC. The exception is
        // a handshake record whose type byte equals SSL3HandshakeTypes[9], which uses the new
        // suite.
        if (FSecureHandshake) {
            if (contentType.fpcOrdinal() == 2) {
                if ((FOutBuffer[5] & 0xff) == (SBSSLClient.SSL3HandshakeTypes[9] & 0xff))
                    digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
                else
                    digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
            } else
                digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
        } else
            digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
        if (digestAlgorithm != TSBDigestAlgorithm.daNULL) {
            // On input this is the MAC capacity, 20 bytes. On output it is the MAC length actually
            // written. The MAC follows the content at offset 5 + contentLength.
            int[] dammy = {20};
            byte[][] outBuffer = {FOutBuffer};
            ssl3CalculateMACData(FOutBuffer, 5, contentLength, contentType, TSBRole.sClient, outBuffer, contentLength + 5, dammy);
            FOutBuffer = outBuffer[0];
            macOffset = dammy[0];
        }

        // calculate padding
        if (!FOutputCrypto.getIsStreamCipher()) {
            // Block ciphers always get 1 to blockSize padding bytes, each equal to paddingLength -
            // 1. For example, 30 content bytes plus a 20-byte MAC with 16-byte blocks gives 50 %
            // 16 = 2, so 14 bytes of value 13 are added for 64 in total. Aligned input gets a full
            // extra block.
            blockPaddingLength = (contentLength + macOffset) % FOutputCrypto.getBlockSize();
            blockPaddingLength = FOutputCrypto.getBlockSize() - blockPaddingLength;
            paddingLength = blockPaddingLength;
            for (int i = paddingLength - 1; i >= 0; i--)
                FOutBuffer[5 + contentLength + macOffset + i] = (byte) ((paddingLength - 1) & 0xff);
            // From here on macOffset covers both MAC and padding, so the whole record is encrypted
            // in one call.
            macOffset += paddingLength;
        }

        // encrypt
        byte[][] decBuffer = {FDecBuffer};
        int encryptedLength = FOutputCrypto.encryptUpdate(FOutBuffer, 5, contentLength + macOffset, decBuffer, 0, contentLength + macOffset);
        FDecBuffer = decBuffer[0];
        ssl3SendOnRecordLayer(contentType, FDecBuffer, 0, encryptedLength);
    }

    protected final void ssl3SendEncrypted(TSSL3ContentType contentType, byte[] body, int progress, int len) {
        byte[] data = new byte[]{};
        byte[] padding = new byte[]{};

        try {
            int contentLength = len;
            int macOffset = 0;
            int paddingLength = 0;
            int blockPaddingLength = 0;

            int f = 0;
            // calculate data mac
            TSBDigestAlgorithm digestAlgorithm = TSBDigestAlgorithm.daNULL;
            // The MAC goes into this separate 20-byte buffer instead of after the body. The dammy
            // capacity must not exceed its size.
            data = (byte []) system.fpc_setlength_dynarr_generic(data, new byte[20], false, true);
            if (FSecureHandshake) {
                if (contentType.fpcOrdinal() == 2) {
                    if ((FOutBuffer[5] & 0xff) == (SBSSLClient.SSL3HandshakeTypes[9] & 0xff))
                        digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
                    else
                        digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
                } else
                    digestAlgorithm = FSSL3PrevCipherSuite.DigestAlgorithm;
            } else {
                digestAlgorithm = FSSL3CurrentCipherSuite.DigestAlgorithm;
            }

            if (digestAlgorithm != TSBDigestAlgorithm.daNULL) {
                int[] dammy = {20};
                byte[][] macData = {data};
                ssl3CalculateMACData(body, progress, contentLength, contentType, TSBRole.sClient, macData, 0, dammy);
                data = macData[0];
                macOffset = dammy[0];
            }
            // calculate padding
            blockPaddingLength = 0;
            if (!FOutputCrypto.getIsStreamCipher()) {
                blockPaddingLength = (contentLength + macOffset) % FOutputCrypto.getBlockSize();
                blockPaddingLength = FOutputCrypto.getBlockSize() - blockPaddingLength;
                paddingLength = blockPaddingLength;
            }
            // For a stream cipher paddingLength stays 0, so the padding array is empty and the
            // last encryptUpdate adds nothing.
            padding = (byte []) system.fpc_setlength_dynarr_generic(padding, new byte[paddingLength], false, true);
            for (int i = paddingLength - 1; i >= 0; i--) {
                padding[i] = (byte) ((paddingLength - 1) & 0xff);
            }
            // encrypt
            f = 0;
            int rl = 0;
            byte[][] decBuffer = {FDecBuffer};
            // encrypt data
            f = FOutputCrypto.encryptUpdate(body, progress, contentLength, decBuffer, 0, contentLength + FOutputCrypto.getBlockSize());
            FDecBuffer = decBuffer[0];
            // encrypt mac
            rl = FOutputCrypto.encryptUpdate(data, 0, macOffset, decBuffer, f, macOffset + FOutputCrypto.getBlockSize());
            FDecBuffer = decBuffer[0];
            f += rl;
            rl = FOutputCrypto.encryptUpdate(padding, 0, paddingLength, decBuffer, f, FOutputCrypto.getBlockSize() + paddingLength);
            FDecBuffer = decBuffer[0];
            f += rl;
            // send data
            ssl3SendOnRecordLayer(contentType, FDecBuffer, 0, f);
        } finally {
            byte[][] o_data = {data};
            SBUtils.releaseArray(o_data);
            data = o_data[0];
            byte[][] o_padding = {padding};
            SBUtils.releaseArray(o_padding);
            padding = o_padding[0];
        }
    }

    protected final void ssl3SendEncryptedHandshake(byte[] body1, int offset1, int len1, byte[] body2, int offset2, int len2) {
        // The two pieces are joined after the 5-byte record header, so len1 + len2 must fit in
        // FOutBuffer together with the MAC and padding.
        SBBufferUtils.sbMove(body1, offset1, FOutBuffer, 5, len1);
        SBBufferUtils.sbMove(body2, offset2, FOutBuffer, 5 + len1, len2);
        ssl3SendEncrypted(TSSL3ContentType.ctHandshake, len1 + len2);
    }

    protected final void ssl3SendAlert(TSBAlertLevel alertLevel, TSBAlertDescription alertCode) {
        // Level ordinal 0 is sent as 1 (warning). Any other level is sent as 2.
        if (alertLevel.fpcOrdinal() == 0)
            FOutBuffer[5] = 1;
        else
            FOutBuffer[5] = 2; // fatal error
        // alert codes by description ordinal; other descriptions leave the code byte unchanged
        switch (alertCode.fpcOrdinal()) {
            case 0: {
                FOutBuffer[6] = 0;
                break;
            }
            case 1: {
                FOutBuffer[6] = 10;
                break;
            }
            case 2: {
                FOutBuffer[6] = 20;
                break;
            }
            case 5: {
                FOutBuffer[6] = 30;
                break;
            }
            case 6: {
                FOutBuffer[6] = 40;
                break;
            }
            case 7: {
                FOutBuffer[6] = 41;
                break;
            }
            case 8: {
                FOutBuffer[6] = 42;
                break;
            }
            case 9: {
                FOutBuffer[6] = 43;
                break;
            }
            case 10: {
                FOutBuffer[6] = 44;
                break;
            }
            case 11: {
                FOutBuffer[6] = 45;
                break;
            }
            case 12: {
                FOutBuffer[6] = 46;
                break;
            }
            case 13: {
                FOutBuffer[6] = 47;
                break;
            }
            case 20: {
                FOutBuffer[6] = 71;
                break;
            }
        }
        // send the alert, encrypted in states 9 to 12
        int stateOrdinal = FSSL3State.fpcOrdinal();
        // In these states the alert passes through the record MAC and cipher. Otherwise its 2
        // bytes are sent in the clear.
        if (stateOrdinal >= 9 && stateOrdinal <= 12)
            ssl3SendEncrypted(TSSL3ContentType.ctAlert, 2);
        else
            ssl3SendOnRecordLayer(TSSL3ContentType.ctAlert, FOutBuffer, 5, 2);
        // Only a warning with description code 0 (close notify) closes the connection here. Fatal
        // alerts leave closing to the caller.
        if ((alertLevel.fpcOrdinal() == 0) && (alertCode.fpcOrdinal() == 0))
            doCloseConnection(TSBCloseReason.crClose);
    }

}
