package obnorix.SSLClient;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBSignatureAlgorithm;

/**
 * Client end of the connection. It holds the server's key-exchange parameters and both sets of
 * hello randoms, which are hashed into the checked signature.
 */
public class TElSSLClient extends TElSSLClass 
{
    protected TElDHKeyMaterial FDHParams;
    protected TElDSAKeyMaterial FDSSParams;
    protected TElRSAKeyMaterial FRSAParams;
    protected TElECKeyMaterial FECParams;
    /**
     * Which pair of randoms is hashed depends on FVersion: value 2 uses the SSL3 pair, any other
     * value uses the TLS1 pair.
     */
    protected byte[] FSSL3ClientRandom;
    protected byte[] FSSL3ServerRandom;
    protected byte[] FTLS1ClientRandom;
    protected byte[] FTLS1ServerRandom;
    protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
    protected TSSL3CipherSuite FTLS1CurrentCipherSuite = new TSSL3CipherSuite();
    
    /**
     * Checks the server's signature over a key-exchange block: the client random, then the server
     * random, then szData bytes of Data, hashed in that order. It returns false on a short or
     * malformed signature, or on a verification failure the default exception handler absorbs.
     */
    protected final boolean ssl3ValidateKeyExchangeSignature(byte[] Data, int offsetData, int szData, byte[] Signature, int offsetSignature, int szSignature)
    {
        boolean Result = false;
        TElHashFunction SaltHash;
        TMessageDigest160 SignatureHash = new TMessageDigest160();
        SBSSLClientNestedVars NestedVars = new SBSSLClientNestedVars();
        byte[] SignatureMD5 = new byte[0];
        byte[] SignatureSHA1 = new byte[0];
        TSBSignatureAlgorithm SignatureAlgorithm;
        byte[] Salt = new byte[0];
        int TempHash;
        int PSSMode;
        int SignatureOffset;
        int SignatureSize;
        SignatureAlgorithm = TSBSignatureAlgorithm.saAnonymous;
        try  {
            // 32767 stands for an unknown hash algorithm
            TempHash = 32767;
            PSSMode = 0;
            SignatureOffset = 0;
            if (FVersion == 16)
            {
                // An ordinal of 0 skips hashing and parsing here, and the check below then returns
                // true without looking at Signature.
                if (FTLS1CurrentCipherSuite.SignatureAlgorithm.fpcOrdinal() == 0)
                {
                    SignatureAlgorithm = FTLS1CurrentCipherSuite.SignatureAlgorithm;
                }
                else
                {
                    // This branch needs a two-byte prefix (hash id, then algorithm id) before the
                    // length-prefixed signature. For example "hh aa 01 00" followed by 256
                    // signature bytes gives SignatureOffset 2 and SignatureSize 256, so
                    // szSignature must be at least 260.
                    if (szSignature < 2)
                    {
                        return Result;
                    }
                    
                    // The signature starts with the hash and signature algorithm bytes
                    int HashByte = Signature[offsetSignature] & 0xFF;
                    int AlgByte = Signature[offsetSignature + 1] & 0xFF;
                    // The algorithm always comes from the negotiated suite. AlgByte is used only
                    // to look up a PSS hash.
                    SignatureAlgorithm = FTLS1CurrentCipherSuite.SignatureAlgorithm;
                    TempHash = ((int)HashByte);
                    TempHash = ssl3TranslateHashAlgorithm(NestedVars, ((byte)TempHash));
                    
                    PSSMode = 0;
                    // Only the RSA path retries an unrecognised hash byte as a PSS hash/algorithm
                    // pair. If that lookup also fails, TempHash stays 32767 and PSSMode stays 0.
                    if ((TempHash == 32767) && (SignatureAlgorithm.fpcOrdinal() == 1))
                    {
                        TempHash = ((int)HashByte);
                        TempHash = ssl3TranslatePSSHashAlgorithm(NestedVars, ((byte)TempHash), ((byte)AlgByte));
                        if (TempHash != 32767)
                        {
                            PSSMode = 1;
                        }
                    }
                    
                    SaltHash = new TElHashFunction(TempHash, (TElCustomCryptoProvider) null);
                    try 
                    {
                        SaltHash.update(FTLS1ClientRandom, 0, (FTLS1ClientRandom != null) ? FTLS1ClientRandom.length : 0);
                        SaltHash.update(FTLS1ServerRandom, 0, (FTLS1ServerRandom != null) ? FTLS1ServerRandom.length : 0);
                        SaltHash.update(Data, offsetData, szData);
                        Salt = SaltHash.finish();
                        // For ordinals 2 and 3 the digest is also copied into the 160-bit
                        // SignatureHash, which the DSS path verifies.
                        if ((SignatureAlgorithm.fpcOrdinal() == 2) || (SignatureAlgorithm.fpcOrdinal() == 3))
                        {
                            SBBufferUtils.byteArrayToDigest160(Salt, 0, SignatureHash);
                        }
                    } 
                    finally 
                    {
                        // The one-element array lets freeAndNil clear the reference; reading it
                        // back keeps the local in step.
                        Object[] SaltHashRef = new Object[] {SaltHash
                                };
                        SBUtils.freeAndNil(SaltHashRef);
                        SaltHash = ((TElHashFunction) SaltHashRef[0]);
                    }
                    SignatureOffset = 2;
                }
            }
            else
            {
                // Preparing hash context
                TElHashFunction SaltMD5Hash;
                TElHashFunction SaltSHA1Hash;
                // Two digests are computed over the same input, and their outputs are concatenated
                // into Salt below.
                SaltMD5Hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
                SaltSHA1Hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                try 
                {
                    if (FVersion != 2)
                    {
                        SaltMD5Hash.update(FTLS1ClientRandom, 0, (FTLS1ClientRandom != null) ? FTLS1ClientRandom.length : 0);
                        SaltSHA1Hash.update(FTLS1ClientRandom, 0, (FTLS1ClientRandom != null) ? FTLS1ClientRandom.length : 0);
                        SaltMD5Hash.update(FTLS1ServerRandom, 0, (FTLS1ServerRandom != null) ? FTLS1ServerRandom.length : 0);
                        SaltSHA1Hash.update(FTLS1ServerRandom, 0, (FTLS1ServerRandom != null) ? FTLS1ServerRandom.length : 0);
                        SignatureAlgorithm = FTLS1CurrentCipherSuite.SignatureAlgorithm;
                    }
                    else
                    {
                        SaltMD5Hash.update(FSSL3ClientRandom, 0, (FSSL3ClientRandom != null) ? FSSL3ClientRandom.length : 0);
                        SaltSHA1Hash.update(FSSL3ClientRandom, 0, (FSSL3ClientRandom != null) ? FSSL3ClientRandom.length : 0);
                        SaltMD5Hash.update(FSSL3ServerRandom, 0, (FSSL3ServerRandom != null) ? FSSL3ServerRandom.length : 0);
                        SaltSHA1Hash.update(FSSL3ServerRandom, 0, (FSSL3ServerRandom != null) ? FSSL3ServerRandom.length : 0);
                        SignatureAlgorithm = FSSL3CurrentCipherSuite.SignatureAlgorithm;
                    }
                    
                    SaltMD5Hash.update(Data, offsetData, szData);
                    SaltSHA1Hash.update(Data, offsetData, szData);
                    SignatureMD5 = SaltMD5Hash.finish();
                    SignatureSHA1 = SaltSHA1Hash.finish();
                } 
                finally 
                {
                    Object[] MD5Ref = new Object[] {SaltMD5Hash
                            };
                    SBUtils.freeAndNil(MD5Ref);
                    SaltMD5Hash = ((TElHashFunction) MD5Ref[0]);
                    Object[] SHA1Ref = new Object[] {SaltSHA1Hash
                            };
                    SBUtils.freeAndNil(SHA1Ref);
                    SaltSHA1Hash = ((TElHashFunction) SHA1Ref[0]);
                }
                
                // Salt becomes 16 bytes of the first digest plus 20 bytes of the second, 36 bytes
                // in all. This is the input the SSL3-style RSA check expects.
                Salt = (byte[]) system.fpc_setlength_dynarr_generic(Salt, new byte[36], false, true);
                SBBufferUtils.sbMove(SignatureMD5, 0, Salt, 0, 16);
                SBBufferUtils.sbMove(SignatureSHA1, 0, Salt, 16, 20);
                if ((SignatureAlgorithm.fpcOrdinal() == 2) || (SignatureAlgorithm.fpcOrdinal() == 3))
                {
                    SBBufferUtils.byteArrayToDigest160(SignatureSHA1, 0, SignatureHash);
                }
            }
            
            try 
            {
                if (SignatureAlgorithm.fpcOrdinal() == 0)
                {
                    Result = true;
                }
                else
                {
                    // If the two length bytes are missing, SignatureSize 0 together with the check
                    // below rejects the signature. For example, szSignature - SignatureOffset = 1
                    // gives -1 < 0.
                    if ((szSignature - SignatureOffset) < 2)
                    {
                        SignatureSize = 0;
                    }
                    else
                    {
                        int lenVar1 = offsetSignature + SignatureOffset;
                        SignatureSize = (Signature[(lenVar1)] & 0xFF) << 8 | (Signature[(lenVar1) + 1] & 0xFF);
                    }
                    
                    // The declared length must fit in the bytes that remain. Bytes past it are
                    // ignored rather than rejected.
                    if ((szSignature - 2 - SignatureOffset) < (SignatureSize))
                    {
                        return Result;
                    }
                    
                    if (SignatureAlgorithm.fpcOrdinal() == 1)
                    {
                        TElRSAPublicKeyCrypto RSA = new TElRSAPublicKeyCrypto(null);
                        try 
                        {
                            RSA.setKeyMaterial(FRSAParams);
                            if (FVersion == 16)
                            {
                                if (PSSMode == 0)
                                {
                                    RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                }
                                else
                                {
                                    RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                                    RSA.setMGFAlgorithm(513);
                                    // The PSS salt length equals the digest length in bytes. A
                                    // 256-bit digest gives a 32-byte salt.
                                    RSA.setSaltSize(TElHashFunction.getDigestSizeBits(TElHashFunction.class, TempHash, null) >>> 3);
                                }
                                
                                RSA.setUseAlgorithmPrefix(true);
                                RSA.setHashAlgorithm(TempHash);
                            }
                            else
                            {
                                // Without FVersion 16, the RSA check runs over the raw 36-byte
                                // Salt with no algorithm prefix and no hash id.
                                RSA.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktSSL3);
                                RSA.setUseAlgorithmPrefix(false);
                            }
                            
                            RSA.setInputIsHash(true);
                            Result = RSA.verifyDetached(Salt, 0, (Salt != null) ? Salt.length : 0, Signature, offsetSignature + SignatureOffset + 2, SignatureSize).fpcOrdinal() == 0;
                        } 
                        finally 
                        {
                            Object[] RSARef = new Object[] {RSA
                                    };
                            SBUtils.freeAndNil(RSARef);
                            RSA = ((TElRSAPublicKeyCrypto) RSARef[0]);
                        }
                        
                    }
                    else
                    {
                        if (SignatureAlgorithm.fpcOrdinal() == 3)
                        {
                            TElPublicKeyCrypto ECDSA = new TElECDSAPublicKeyCrypto(null);
                            try 
                            {
                                ECDSA.setKeyMaterial(FECParams);
                                // ECDSA takes its hash algorithm from the key material, not from
                                // the hash byte in the signature.
                                ECDSA.setHashAlgorithm(FECParams.getHashAlgorithm());
                                ECDSA.setInputIsHash(true);
                                Result = ECDSA.verifyDetached(Salt, 0, (Salt != null) ? Salt.length : 0, Signature, offsetSignature + SignatureOffset + 2, SignatureSize).fpcOrdinal() == 0;
                            } 
                            finally 
                            {
                                Object[] ECDSARef = new Object[] {ECDSA
                                        };
                                SBUtils.freeAndNil(ECDSARef);
                                ECDSA = ((TElECDSAPublicKeyCrypto) ECDSARef[0]);
                            }
                            
                        }
                        else
                        {
                            TElPublicKeyCrypto DSS = new TElDSAPublicKeyCrypto(null);
                            try 
                            {
                                DSS.setKeyMaterial(FDSSParams);
                                DSS.setInputIsHash(true);
                                // DSS verifies only the 20-byte SignatureHash, not the full Salt.
                                Result = DSS.verifyDetached(SBBufferUtils.digestToByteArray160(SignatureHash), 0, 20, Signature, offsetSignature + SignatureOffset + 2, SignatureSize).fpcOrdinal() == 0;
                            } 
                            finally 
                            {
                                Object[] DSSRef = new Object[] {DSS
                                        };
                                SBUtils.freeAndNil(DSSRef);
                                DSS = ((TElDSAPublicKeyCrypto) DSSRef[0]);
                            }
                            
                        }
                    }
                }
                
            } 
            catch (Exception E1) 
            {
                // Only exceptions raised during verification land here. When the handler returns
                // true the exception propagates; otherwise the result is false.
                if (SBBaseClasses.defaultExceptionHandler(E1, getInternalObjectID()))
                {
                    throw E1;
                }
                Result = false;
            } 
        } 
        finally 
        {
            // The one-element holders let releaseArray clear each buffer, including on early
            // returns.
            byte[][] MD5Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(MD5Holder, 0);
            MD5Holder[0] = SignatureMD5;
            SBUtils.releaseArray(MD5Holder);
            SignatureMD5 = MD5Holder[0];
            byte[][] SHA1Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(SHA1Holder, 0);
            SHA1Holder[0] = SignatureSHA1;
            SBUtils.releaseArray(SHA1Holder);
            SignatureSHA1 = SHA1Holder[0];
            byte[][] SaltHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(SaltHolder, 0);
            SaltHolder[0] = Salt;
            SBUtils.releaseArray(SaltHolder);
            Salt = SaltHolder[0];
        } 
        return Result;
    }
    
    /**
     * Parses server DH parameters laid out as [len][P][len][G][len][Y] followed by the signature,
     * each len being two bytes, big-endian. For example P 128 bytes, G 1 byte and Y 128 bytes give
     * 6 + 257 = 263 signed bytes, and the signature starts at offset + 263.
     */
    protected final void sslParseDHEKeyExchange(byte[] Buffer, int offset, int Length)
    {
        byte[] P = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];
        int L;
        
        try  {
            if (Length < 2)
            {
                L = 0;
            }
            else
            {
                L = Buffer[offset + 1] & 0xFF;
                L = L | (Buffer[offset] & 0xFF) << 8;
            }
            // A length prefix longer than the remaining bytes leaves that field empty instead of
            // reading past Length.
            if ((Length - 2) < L)
            {
                L = 0;
            }
            else
            {
                P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[L], false, true);
                SBBufferUtils.sbMove(Buffer, offset + 2, P, 0, L);
            }
            
            // At least two bytes must follow P for G's length prefix. L still equals P.length
            // here, or 0 when P was left empty, so the offset below stays consistent.
            if ((Length - 4 - P.length) < 0)
            {
                L = 0;
            }
            else
            {
                int lenVar1 = offset + 2 + L;
                L = (Buffer[(lenVar1)] & 0xFF) << 8 | (Buffer[(lenVar1) + 1] & 0xFF);
            }
            if ((Length - 4 - P.length) < L)
            {
                L = 0;
            }
            else
            {
                G = (byte[]) system.fpc_setlength_dynarr_generic(G, new byte[L], false, true);
                SBBufferUtils.sbMove(Buffer, offset + 4 + P.length, G, 0, L);
            }
            
            // The same rule applies to Y's prefix, which must lie after the 4 + P.length +
            // G.length bytes already consumed.
            if ((Length - 6 - G.length - P.length) < 0)
            {
                L = 0;
            }
            else
            {
                int lenVar2 = offset + 4 + L + P.length;
                L = (Buffer[(lenVar2)] & 0xFF) << 8 | (Buffer[(lenVar2) + 1] & 0xFF);
            }
            if ((Length - 6 - G.length - P.length) < L)
            {
                L = 0;
            }
            else
            {
                Y = (byte[]) system.fpc_setlength_dynarr_generic(Y, new byte[L], false, true);
                SBBufferUtils.sbMove(Buffer, offset + 6 + P.length + G.length, Y, 0, L);
            }
            
            // We have all the parameters, now let's use them
            FDHParams.loadPublic(P, 0, (P != null) ? P.length : 0, G, 0, (G != null) ? G.length : 0, Y, 0, (Y != null) ? Y.length : 0);
            
            // The signed data is everything from offset through Y. The signature block is whatever
            // remains of Length.
            if (!ssl3ValidateKeyExchangeSignature(Buffer, offset, 6 + P.length + G.length + Y.length, Buffer, offset + 6 + P.length + G.length + Y.length, Length - (6 + P.length + G.length + Y.length)))
            {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
            
            // P and Y must each be at least 128 bytes; a 1024-bit value is exactly 128 bytes.
            if ((P.length < 128) || (Y.length < 128))
            {
                sslSendAlert(TSBAlertLevel.alFatal, TSBAlertDescription.adHandshakeFailure);
                doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adHandshakeFailure), true, false);
                doCloseConnection(TSBCloseReason.crError);
            }
        } 
        finally 
        {
            byte[][] PHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(PHolder, 0);
            PHolder[0] = P;
            SBUtils.releaseArray(PHolder);
            P = PHolder[0];
            byte[][] GHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(GHolder, 0);
            GHolder[0] = G;
            SBUtils.releaseArray(GHolder);
            G = GHolder[0];
            byte[][] YHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(YHolder, 0);
            YHolder[0] = Y;
            SBUtils.releaseArray(YHolder);
            Y = YHolder[0];
        } 
    }
}
