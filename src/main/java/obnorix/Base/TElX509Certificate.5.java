package obnorix.Base;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TElX509Certificate extends TSBBaseObject {
    protected boolean FReportErrorOnPartialLoad;
    protected TElPublicKeyMaterial FKeyMaterial;
	protected int FAllSize;
    public final int loadFromBufferPEM(byte[] buffer, int offset, int size, String pass) {
        int Result;
        byte[] S = new byte[0];
        Result = 7425;
        if (size > 0) {
            // The search runs over a clone of the whole buffer; offset and size are not used to
            // narrow the search, only size being zero or negative skips all parsing.
            byte[] Data = SBBufferUtils.cloneArray(buffer);
            int p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE), Data, 0);
            int p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_END_LINE), Data, 0);
            int e_l = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATE_END_LINE);
            // The certificate block is usable only when both markers are present and the begin
            // marker comes first; otherwise the X509 CERTIFICATE marker pair is tried, and if that
            // also fails the error code set above is returned.
            if ((p_begin < 0) || (p_end < 0) || (p_begin > p_end) ) {
                p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE), Data, 0);
                p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_END_LINE), Data, 0);
                e_l = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATEX509_END_LINE);
                if ((p_begin < 0) || (p_end < 0) || (p_begin > p_end) ) {
                    return Result;
                }
            }
            // The copied span runs from the begin marker through the end of the end marker, so its
            // length is end position plus end-marker length minus begin position; any text before
            // or after the block is dropped.
            byte[] der = SBStrUtils.sbCopy(Data, p_begin, e_l + p_end - p_begin);
            int derSz = (der != null) ? der.length : 0;
            S = new byte[derSz];
            int SSize = S.length;
            byte[][] SRef = new byte[][] { S };
            int[] SSizeRef = new int[] { SSize };
            String[] headerRef = new String[] { "" };
            Result = SBPEM.decode(der, SRef, pass, SSizeRef, headerRef);
            S = SRef[0];
            if (Result == 0) {
                try {
                    // A failure to parse the decoded certificate is turned into error 7426, but
                    // key lookup still goes ahead, so a key may be loaded even when the
                    // certificate was rejected.
                    loadFromBuffer(S);
                } catch (Throwable e) {
                    Result = 7426;
                }
                // a private key block may follow the certificate
                p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE), Data, 0);
                // e_res starts as the certificate result so the key branches can report a key
                // error separately; the certificate result is replaced only when
                // FReportErrorOnPartialLoad is set and the key load failed.
                int e_res = Result;
                // Key markers are tried in a fixed order, RSA, DSA, DH, EC, EdDSA, then the
                // generic private key; only the first pair found with begin strictly before end is
                // loaded, so a later key block of another type is ignored.
                if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                    p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                    p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE), Data, 0);
                    if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                        p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                        p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE), Data, 0);
                        if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                            p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                            p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE), Data, 0);
                            if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                                p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                                p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_END_LINE), Data, 0);
                                if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                                    p_begin = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), Data, 0);
                                    p_end = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_END_LINE), Data, 0);
                                    // With no key block at all, the certificate result is returned
                                    // unchanged; a key is optional.
                                    if ((p_begin < 0) || (p_end < 0) || (p_begin >= p_end)) {
                                        return Result;
                                    }
                                    // The copy starts at the begin marker and has length end
                                    // position plus end-marker length, which overshoots the block
                                    // by p_begin bytes; loadKeyFromBufferPEM trims it again at the
                                    // closing dashes.
                                    e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_PRIVATE_KEY_END_LINE)), pass);
                                    // A key that fails to load is ignored unless
                                    // FReportErrorOnPartialLoad is set, so by default the
                                    // certificate result alone decides the outcome.
                                    if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                        return Result;
                                    }
                                    Result = e_res;
                                } else {
                                    e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_END_LINE)), pass);
                                    if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                        return Result;
                                    }
                                    Result = e_res;
                                }

                            } else {
                                e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE)), pass);
                                if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                    return Result;
                                }
                                Result = e_res;
                            }


                        } else {
                            e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE)), pass);
                            if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                                return Result;
                            }
                            Result = e_res;
                        }


                    } else {
                        e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE)), pass);
                        if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                            return Result;
                        }
                        Result = e_res;
                    }


                } else {
                    e_res = loadKeyFromBufferPEM(SBStrUtils.sbCopy(Data, p_begin, p_end + SBUtils.constLength(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE)), pass);
                    if ((e_res == 0) || (!(FReportErrorOnPartialLoad))) {
                        return Result;
                    }
                    Result = e_res;
                }


            }
        }
        return Result;
    }

    public final int loadFromStreamPEM(TElStream stream, String pass, int maxSize) {
        byte[] S = new byte[0];
        // Reads at most maxSize bytes when maxSize is nonzero, otherwise everything left in the
        // stream; an empty stream yields 7425 before anything is read.
        int initial_restriction = maxSize != 0 ? (int) SBUtils.min((long) maxSize, (long) (int) SBStreams.streamBytesRemaining(stream)) : (int) SBStreams.streamBytesRemaining(stream);
        S = new byte[initial_restriction];
        int SSize = S.length;
        if (SSize <= 0) {
            return 7425;
        } else {
            byte[][] SRef = new byte[][] { S };
            try {
                SBStreams.streamRead(stream, SRef, 0, SSize);
                return loadFromBufferPEM(SRef[0], pass);
            } finally {
                SBUtils.releaseArray(SRef);
            }
        }
    }

    public final int loadFromStreamPEM(InputStream stream, String pass, int maxSize) {
        byte[] buf = SBUtils.streamToBuffer(stream,maxSize);
        return loadFromBufferPEM(buf,pass);
    }

    public final int loadKeyFromBufferPEM(byte[] buffer, String password) {
        return loadKeyFromBufferPEM(buffer,0,(buffer != null ? buffer.length : 0),password);
    }

    public final int loadKeyFromBufferPEM(byte[] buffer, int offset, int bufSize, String pass) {
        int Result;
        if (bufSize == 0) {
            return 7427;
        }
        byte[] enkey = SBUtils.emptyArray();
        byte[] str = SBStrUtils.sbCopy(buffer,offset,bufSize);
        int pos1, pos2;
        pos1 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray),  str, 0);
        // The end line is searched first with the LF form and then with the CR form; if neither is
        // found, the input has no closing marker and 7425 is returned.
        pos2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray),  str, 0);
        if ( pos2 < 0) {
            pos2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CREndLineByteArray),  str, 0);
        }
        if ( (pos1 < 0) || (pos2 < 0) )  {
            return 7425;
        }
        // Searching for the closing dashes from past the end line gives the end of the whole END
        // line, so the block runs from the BEGIN line through the last five dashes.
        pos2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), str, pos2 + SBUtils.constLength(SBConstants.LFEndLineByteArray));
        if (pos2 < 0) {
            return 7425;
        }
        byte[] block = SBStrUtils.sbCopy(str, pos1, pos2 + SBUtils.constLength(SBConstants.FiveDashesByteArray) - pos1);
        SBUtils.releaseArray(new byte[][] { str });
        str = block;
        if ((str != null ? str.length : 0) == 0) {
            return 7425;
        }

        // The output buffer is sized to the raw PEM input, which is always at least as large as
        // the decoded payload; the actual length comes back through enkeySzRef.
        enkey = new byte[bufSize]; int enkeySz = enkey.length;
        String empty = SBStrUtils.EmptyString;
        byte[][] enkeyRef = new byte[][] { enkey };
        int[] enkeySzRef = new int[] { enkeySz };
        String[] headerRef = new String[] { empty };
        Result = SBPEM.decode(str, enkeyRef, pass, enkeySzRef, headerRef);
        enkey = enkeyRef[0];
        enkeySz = enkeySzRef[0];
        if (Result != 0) {
            return Result;
        }
        byte[] Secret = (enkey != null) ? java.util.Arrays.copyOf(enkey, enkeySz) : new byte[enkeySz];

        // With no key material attached, or when decoding gives zero bytes, the PEM result is
        // returned and nothing is stored.
        if ( (FKeyMaterial == null) || (enkeySz == 0) ) {
            return Result;
        }
        // The old secret is cleared before loading, so a failed load leaves no key rather than the
        // previous one.
        FKeyMaterial.clearSecret();
        try {
            if (FKeyMaterial instanceof TElRSAKeyMaterial) {
                TElRSAKeyMaterial.class.cast(FKeyMaterial).setPassphrase(pass);
            } else if (FKeyMaterial instanceof TElDSAKeyMaterial) {
                TElDSAKeyMaterial.class.cast(FKeyMaterial).setPassphrase(pass);
            }
            FKeyMaterial.loadSecret(Secret, 0, enkeySz );
        } catch (Exception e) {
            // The default handler decides whether the exception is rethrown; if it is not, the
            // failure becomes error 7426.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }
            Result = 7426;
        }
        SBUtils.releaseArray(new byte[][] { Secret });

        return Result;
    }

    public final int loadKeyFromStreamPEM(TElStream stream, String pass, int maxSize) {
        byte[] S = new byte[0];
        int initial_restriction = maxSize != 0 ? (int) SBUtils.min((long) maxSize, (long) (int) SBStreams.streamBytesRemaining(stream)) : (int) SBStreams.streamBytesRemaining(stream);
        S = new byte[initial_restriction];
        int SSize = S.length;
        if (SSize <= 0) {
            return 7427;
        } else {
            byte[][] SRef = new byte[][] { S };
            try {
                SBStreams.streamRead(stream, SRef, 0, SSize);
                return loadKeyFromBufferPEM(SRef[0], pass);
            } finally {
                SBUtils.releaseArray(SRef);
            }
        }
    }

    public final int loadKeyFromStreamPEM(InputStream stream, String pass, int maxSize) {
        byte[] buf = SBUtils.streamToBuffer(stream,maxSize);
        return loadKeyFromBufferPEM(buf,pass);
    }

    public final boolean saveToBufferPEM(byte[][] buffer, String password) {
        boolean Result;
        // The size slot is -1 here, unlike the key save path that passes 0 to ask only for the
        // required size.
        buffer[0] = null;
        int[] bufferSize = new int[] { -1 };
        Result = saveToBufferPEM(buffer, bufferSize, password);
        return Result;
    }

    public final boolean saveToBufferPEM(byte[][] buffer, int[] bufferSz, String password) {
        boolean Result;
        // FAllSize gives the initial DER buffer size; saveToBuffer may replace the array and
        // update the size through the reference slots.
        byte[] Data = new byte[(FAllSize)];
        byte[][] DataRef = new byte[][] { Data };
        int[] DataSize = new int[] { FAllSize };
        saveToBuffer(DataRef, DataSize);
        Data = DataRef[0];
        // An empty password produces an unencrypted PEM block.
        boolean encrypted = !(SBStrUtils.stringIsEmpty(password));
        Result = SBPEM.encode(Data, buffer, bufferSz, "CERTIFICATE", encrypted, password);
        SBUtils.releaseArray(new byte[][] { Data });
        return Result;
    }

    public final void saveToStreamPEM(TElStream stream, String pass) {
        // The buffer is sized at four times the DER length to leave room for base64 growth, which
        // is about four thirds, plus headers and line breaks.
        byte[] b = new byte[FAllSize * 4];
        int bSz = b.length;
        byte[][] bRef = new byte[][] { b };
        int[] SSize = new int[] { bSz };
        saveToBufferPEM(bRef, SSize, pass);
        b = bRef[0];
        // Only SSize[0] bytes are written, the length the encoder reported, not the whole
        // four-times buffer.
        SBStreams.streamWrite(stream, b, 0, SSize[0]);
        SBUtils.releaseArray(new byte[][] { b });
    }

    public final void saveToStreamPEM(OutputStream stream, String pass) throws IOException {
        byte[] b = new byte[FAllSize * 4];
        int bSz = b.length;
        byte[][] bRef = new byte[][] { b };
        int[] SSize = new int[] { bSz };
        saveToBufferPEM(bRef, SSize, pass);
        b = bRef[0];
        stream.write(SBUtils.byteArrayToJByteArray(b), 0, SSize[0]);
    }

    public final boolean saveKeyToBufferPEM(byte[][] buffer, String password) {
        boolean Result = false;
        buffer[0] = null;
        byte[][] tmpRef = new byte[][] { new byte[0] };
        int[] buffSz = new int[] { 0 };
        // the first call only reports the required size
        Result = saveKeyToBufferPEM(tmpRef, buffSz, password);
        // A size of zero after the first call means there is nothing to save; Result from that
        // first call is then returned and buffer[0] stays null.
        if (buffSz[0] > 0) {
            byte[] tmp = tmpRef[0];
            tmp = (tmp != null) ? java.util.Arrays.copyOf(tmp, buffSz[0]) : new byte[buffSz[0]];
            tmpRef[0] = tmp;
            Result = saveKeyToBufferPEM(tmpRef, buffSz, password);
            if (Result) {
                byte[] tmp1 = tmpRef[0];
                // The result is trimmed to the length the second call reported, so the caller gets
                // an array with no trailing padding.
                tmp1 = (tmp1 != null) ? java.util.Arrays.copyOf(tmp1, buffSz[0]) : new byte[buffSz[0]];
                buffer[0] = tmp1;
            }
        }
        return Result;
    }

    public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufferSz, String password) {
        TSBSymmetricCryptoMode mode = TSBSymmetricCryptoMode.cmCBC;
        int cryptoAlgorithm;
        // algorithm ids for a password-protected and an unprotected key
        if (!(SBStrUtils.stringIsEmpty(password))) {
            cryptoAlgorithm = 28675;
        } else {
            cryptoAlgorithm = 28682;
        }
        return saveKeyToBufferPEM(buffer, bufferSz, cryptoAlgorithm, mode, password);
    }

    public final boolean saveKeyToBufferPEM(byte[][] buffer, int algorithm, TSBSymmetricCryptoMode mode, String password) {
        boolean Result = false;
        byte[][] tmpRef = new byte[][] { new byte[0] };
        int[] buffSz = new int[] { 0 };
        // the first call only reports the required size
        Result = saveKeyToBufferPEM(tmpRef, buffSz, algorithm, mode, password);
        if (buffSz[0] > 0) {
            byte[] tmp = tmpRef[0];
            tmp = (tmp != null) ? java.util.Arrays.copyOf(tmp, buffSz[0]) : new byte[buffSz[0]];
            tmpRef[0] = tmp;
            Result = saveKeyToBufferPEM(tmpRef, buffSz, algorithm, mode, password);
            if (Result) {
                byte[] tmp1 = tmpRef[0];
                tmp1 = (tmp1 != null) ? java.util.Arrays.copyOf(tmp1, buffSz[0]) : new byte[buffSz[0]];
                buffer[0] = tmp1;
            }
        }
        return Result;
    }


}
