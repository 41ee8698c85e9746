/*
 * Loads and saves a PKCS#8 private key, plain or password-encrypted, in PEM or unarmored form.
 * Loading runs loadFromStream to loadFromBuffer, which PEM-decodes or falls back to the raw bytes.
 * It then tries the data as a plain FKeyInfo and, failing that, reads FEncryptedKeyInfo and calls
 * processEncryptedInfo to decrypt into FKeyInfo. Saving runs saveToStream to saveToBuffer, which
 * serializes FKeyInfo, encrypts it into FEncryptedKeyInfo through setupEncryption or RC4 when a
 * password is given, and optionally wraps it in PEM. FAlgorithm and FUseNewFeatures are shared
 * state: loading an encrypted key records them and a later save reuses them to pick the scheme,
 * and output-producing calls run twice, first to learn a size, then to fill a buffer of that size.
 */
package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Owns FKeyInfo and FEncryptedKeyInfo for its whole lifetime; Destroy frees both.
 */
public class TElPKCS8PrivateKey extends TObject
{
    /**
     * Symmetric algorithm ID used when saving with a password. loadFromBuffer resets it to 65535
     * and sets 28682 for an unencrypted key, and processEncryptedInfo sets it from the PBE or to
     * 28673 on its RC4 path.
     */
    int FAlgorithm;
    /**
     * Decoded key. The accessors read and write its fields directly, and a decrypted key is parsed
     * into it.
     */
    TElPKCS8PrivateKeyInfo FKeyInfo = new TElPKCS8PrivateKeyInfo();
    /**
     * Encryption algorithm OID, its params and the ciphertext; filled by loading and rewritten by
     * every save that has a password.
     */
    TElPKCS8EncryptedPrivateKeyInfo FEncryptedKeyInfo = new TElPKCS8EncryptedPrivateKeyInfo();
    /**
     * Passed to the PBE constructor in setupEncryption; processEncryptedInfo sets it true only
     * when the loaded PBE reports version ordinal 1.
     */
    boolean FUseNewFeatures = false;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns the stored array itself, with no cloneArray call as the setter has, so a caller
     * changing the returned bytes changes the held key.
     */
    public final byte[] getKeyMaterial()
    {
        return FKeyInfo.FPrivateKey;
    }

    public final void setKeyMaterial(byte[] Value)
    {
        byte[] TMPVal = SBBufferUtils.cloneArray(Value);
        FKeyInfo.FPrivateKey = TMPVal;
    }

    public final byte[] getKeyAlgorithm()
    {
        return FKeyInfo.FPrivateKeyAlgorithm;
    }

    public final void setKeyAlgorithm(byte[] Value)
    {
        byte[] TMPVal = SBBufferUtils.cloneArray(Value);
        FKeyInfo.FPrivateKeyAlgorithm = TMPVal;
    }

    public final byte[] getKeyAlgorithmParams()
    {
        return FKeyInfo.FPrivateKeyAlgorithmParams;
    }

    public final void setKeyAlgorithmParams(byte[] Value)
    {
        byte[] TMPVal = SBBufferUtils.cloneArray(Value);
        FKeyInfo.FPrivateKeyAlgorithmParams = TMPVal;
    }

    /**
     * Decrypts FEncryptedKeyInfo.FEncryptedData with Password and parses the plaintext into
     * FKeyInfo, returning 0 on success or an error code. Algorithms TElPKCS5PBE supports go
     * through it; otherwise only algorithm ID 28673 is accepted and decrypted with RC4, and any
     * other ID returns 8963 at once. It expects FEncryptedKeyInfo to have been loaded first, as
     * loadFromBuffer does.
     */
    final int processEncryptedInfo(String Password)
    {
        int result;
        // Returned only when decryption succeeds and FKeyInfo.loadFromBuffer gives 8961; every
        // other outcome replaces it.
        result = 8964;
        TRC4Context RC4Context = new TRC4Context();
        byte[] DecryptedBuffer;
        byte[] TmpKey;
        int DecryptedBufferSize;
        DecryptedBuffer = new byte[0];
        TmpKey = new byte[0];
        SBUtils.emptyArray();
        TElPKCS5PBE PBE;
        PBE = null;
        int ErrorCode;
        // Default for the PBE path; cleared to 0 only after both decrypt calls finish without
        // throwing.
        ErrorCode = 8963;
        if (TElPKCS5PBE.isAlgorithmSupported(TElPKCS5PBE.class, FEncryptedKeyInfo.FEncryptionAlgorithm))
        {
            try
            {
                PBE = new TElPKCS5PBE(FEncryptedKeyInfo.FEncryptionAlgorithm, FEncryptedKeyInfo.FEncryptionAlgorithmParams);
                try
                {
                    // first call only queries the required output size
                    int[] SizeRef = new int[1];
                    byte[] EncryptedData = FEncryptedKeyInfo.FEncryptedData;
                    int EncryptedSize = EncryptedData != null ? EncryptedData.length : 0;

                    PBE.decrypt(EncryptedData, 0, EncryptedSize, DecryptedBuffer, 0, SizeRef, Password);
                    DecryptedBufferSize = SizeRef[0];
                    // Allocates exactly the size the query reported before the real decryption.
                    DecryptedBuffer = (byte[]) system.fpc_setlength_dynarr_generic(DecryptedBuffer, new byte[DecryptedBufferSize], false, true);

                    int[] DecryptSizeRef = new int[1];
                    EncryptedData = FEncryptedKeyInfo.FEncryptedData;
                    EncryptedSize = EncryptedData != null ? EncryptedData.length : 0;
                    DecryptSizeRef[0] = DecryptedBufferSize;

                    PBE.decrypt(EncryptedData, 0, EncryptedSize, DecryptedBuffer, 0, DecryptSizeRef, Password);
                    DecryptedBufferSize = DecryptSizeRef[0];
                    // Trims the buffer to the count the second call reported, so FKeyInfo parses
                    // only bytes that were written.
                    DecryptedBuffer = (byte[]) system.fpc_setlength_dynarr_generic(DecryptedBuffer, new byte[DecryptedBufferSize], false, true);

                    // Recording the algorithm and version lets setupEncryption re-encrypt with the
                    // same scheme on a later save.
                    FAlgorithm = PBE.getAlgorithm();
                    if (PBE.getVersion().fpcOrdinal() != 1)
                        FUseNewFeatures = false;
                    else
                        FUseNewFeatures = true;
                }
                finally
                {
                    // Runs even when decrypt throws, so the PBE is freed before the catch clauses
                    // below map the exception to a code.
                    Object[] PBERef = new Object[] {PBE};
                    SBUtils.freeAndNil(PBERef);
                    PBE = (TElPKCS5PBE) PBERef[0];
                }
                ErrorCode = 0;
            }
            catch (EElPKCS5UnsupportedError E)
            {
                ErrorCode = 8963;
            }
            catch (EElPKCS5InvalidParameterError E)
            {
                ErrorCode = 8966;
            }
            catch (EElPKCS5InvalidPasswordError E)
            {
                ErrorCode = 8964;
            }
            catch (Exception E)
            {
                // True from defaultExceptionHandler makes the exception propagate unchanged
                // through rethrow; false turns it into 8967.
                if (SBBaseClasses.defaultExceptionHandler(E, ""))
                    throw rethrow(E);

                ErrorCode = 8967;
            }

        }
        else
        {
            // Not a PBE algorithm: the one other scheme handled here is looked up by OID.
            int AlgorithmID = SBConstants.getAlgorithmByOID(FEncryptedKeyInfo.FEncryptionAlgorithm, false);
            if (AlgorithmID != 28673)
                return 8963;

            // The RC4 key is the 16-byte MD5 digest of the password bytes; saveToBuffer derives it
            // the same way, so the two must stay in step.
            byte[] PasswordDigest = SBBufferUtils.digestToBinary128(SBMD.hashMD5(SBUtils.bytesOfString(Password)));
            TmpKey = (byte[]) system.fpc_setlength_dynarr_generic(TmpKey, new byte[16], false, true);
            SBBufferUtils.sbMove(PasswordDigest, 0, TmpKey, 0, 16);
            SBRC4.initialize(RC4Context, TmpKey);

            byte[] EncryptedData = FEncryptedKeyInfo.FEncryptedData;
            // RC4 output is as long as its input, so the buffer takes the ciphertext length.
            DecryptedBuffer = (byte[]) system.fpc_setlength_dynarr_generic(DecryptedBuffer, new byte[EncryptedData != null ? EncryptedData.length : 0], false, true);
            EncryptedData = FEncryptedKeyInfo.FEncryptedData;
            int EncryptedSize = EncryptedData != null ? EncryptedData.length : 0;

            EncryptedData = FEncryptedKeyInfo.FEncryptedData;
            // The one-element array serves as a by-reference parameter; the buffer is read back
            // from it after the call.
            byte[][] DecryptedRef = new byte[1][];
            system.fpc_initialize_array_dynarr(DecryptedRef, 0);
            DecryptedRef[0] = DecryptedBuffer;
            SBRC4.decrypt(RC4Context, EncryptedData, DecryptedRef, EncryptedSize);
            DecryptedBuffer = DecryptedRef[0];
            // Set explicitly because this path has no PBE to report an algorithm; FUseNewFeatures
            // keeps its previous value.
            FAlgorithm = 28673;
            ErrorCode = 0;
        }

        // On a decryption error parsing is skipped, so FKeyInfo keeps its earlier contents.
        if (ErrorCode != 0)
            result = ErrorCode;
        else
        {
            int LoadResult;
            int DecryptedSize = DecryptedBuffer != null ? DecryptedBuffer.length : 0;
            LoadResult = FKeyInfo.loadFromBuffer(DecryptedBuffer, 0, DecryptedSize);
            if (LoadResult != 8961)
                result = LoadResult;
        }

        return result;
    }

    /**
     * Builds an encrypting PBE from FAlgorithm, the fixed value 28929 and FUseNewFeatures. It
     * returns null rather than throwing when defaultExceptionHandler returns false, and
     * saveToBuffer then returns 8963. The caller owns and frees the result.
     */
    public final TElPKCS5PBE setupEncryption()
    {
        TElPKCS5PBE result;
        try
        {
            result = new TElPKCS5PBE(FAlgorithm, 28929, FUseNewFeatures);
        }
        catch (Exception E)
        {
            if (SBBaseClasses.defaultExceptionHandler(E, ""))
                throw rethrow(E);

            result = null;
        }

        return result;
    }

    /**
     * Parses Size bytes of Buffer from Index as a PEM or unarmored key, plain or encrypted, into
     * FKeyInfo, and returns 0 on success. Password is given both to SBPEM.decode and to the key
     * decryption.
     */
    public final int loadFromBuffer(byte[] Buffer, int Index, int Size, String Password)
    {
        int result;
        byte[] TempBuf;
        TempBuf = new byte[0];
        byte[] PEMBuf;
        PEMBuf = new byte[0];
        // Reset first so a failed load does not leave the algorithm of an earlier key.
        FAlgorithm = 65535;

        // Sized to the input length; the decoded bytes are copied into its start below.
        TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[Size], false, true);

        byte[] TempIn;
        TempIn = SBBufferUtils.cloneArray(Buffer, Index, Size);

        boolean UseRawBuffer;

        // first call only queries the decoded size
        byte[][] PEMBufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(PEMBufRef, 0);
        PEMBufRef[0] = PEMBuf;
        int[] PEMSizeRef = new int[1];
        String[] HeaderRef = new String[1];
        system.fpc_initialize_array_unicodestring(HeaderRef, 0);
        HeaderRef[0] = "";
        SBPEM.decode(TempIn, PEMBufRef, Password, PEMSizeRef, HeaderRef);
        int PEMSize = PEMSizeRef[0];
        String Header = HeaderRef[0];

        // Allocates the reported size and decodes again into it, passing on the header the first
        // call found.
        PEMBuf = (byte[]) system.fpc_setlength_dynarr_generic(PEMBufRef[0], new byte[PEMSize], false, true);
        byte[][] DecodeBufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(DecodeBufRef, 0);
        DecodeBufRef[0] = PEMBuf;
        int[] DecodeSizeRef = new int[1];
        DecodeSizeRef[0] = PEMSize;
        String[] DecodeHeaderRef = new String[1];
        system.fpc_initialize_array_unicodestring(DecodeHeaderRef, 0);
        DecodeHeaderRef[0] = Header;
        result = SBPEM.decode(TempIn, DecodeBufRef, Password, DecodeSizeRef, DecodeHeaderRef);
        PEMBuf = DecodeBufRef[0];
        int DecodedSize = DecodeSizeRef[0];

        // Only the first DecodedSize bytes of TempBuf are meaningful; Size is set to that count
        // below unless the raw input is used.
        SBBufferUtils.sbMove(PEMBuf, 0, TempBuf, 0, DecodedSize);

        byte[][] TempInRef = new byte[1][];
        system.fpc_initialize_array_dynarr(TempInRef, 0);
        TempInRef[0] = TempIn;
        byte[][] PEMBufReleaseRef = new byte[1][];
        system.fpc_initialize_array_dynarr(PEMBufReleaseRef, 0);
        PEMBufReleaseRef[0] = PEMBuf;
        // The input copy and the PEM buffer are no longer needed once the data sits in TempBuf.
        SBUtils.releaseArrays(TempInRef, PEMBufReleaseRef);
        TempIn = TempInRef[0];
        PEMBuf = PEMBufReleaseRef[0];

        // Any other decode result is returned as it is and nothing is parsed.
        if ((result == 0) || (result == 7425))
        {
            // on 7425 the input is used as it is instead of the PEM-decoded data
            UseRawBuffer = (result == 7425);
            if (UseRawBuffer)
            {
                // Re-copies the caller's original bytes over TempBuf, and Size stays the caller's
                // length.
                TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[Size], false, true);
                SBBufferUtils.sbMove(Buffer, Index, TempBuf, 0, TempBuf != null ? TempBuf.length : 0);
            }
            else
                Size = DecodedSize;

            try
            {
                // Tries an unencrypted key first; only when that returns nonzero is the same data
                // read as an encrypted structure and then decrypted.
                result = FKeyInfo.loadFromBuffer(TempBuf, 0, Size);
                if (result == 0)
                {
                    // Marks a key that was not encrypted when loaded.
                    FAlgorithm = 28682;
                }
                else
                {
                    result = FEncryptedKeyInfo.loadFromBuffer(TempBuf, 0, Size);
                    if (result == 0)
                        result = processEncryptedInfo(Password);
                }
            }
            finally
            {
                // Releases TempBuf whether parsing returned or threw.
                byte[][] TempBufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(TempBufRef, 0);
                TempBufRef[0] = TempBuf;
                SBUtils.releaseArray(TempBufRef);
                TempBuf = TempBufRef[0];
            }

        }

        return result;
    }

    /**
     * Reads the stream through SBUtils.streamToBuffer and delegates; a null buffer is passed on
     * with length 0.
     */
    public final int loadFromStream(InputStream Stream, String Password, int Size)
    {
        byte[] Buffer = SBUtils.streamToBuffer(Stream, Size);
        return loadFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
    }

    /**
     * Size 0 means read from the current position to the end of the stream; when that remainder is
     * 0, 8962 is returned without reading.
     */
    public final int loadFromStream(TElStream Stream, String Password, int Size)
    {
        byte[] TempBuf;
        TempBuf = new byte[0];
        long Position;
        if (Size == 0)
        {
            Position = Stream.getPosition();
            Size = (int) (Stream.getLength() - Position);
        }

        TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[Size], false, true);
        int result;
        if (Size <= 0)
            result = 8962;
        else
        {
            int TempBufSize = TempBuf != null ? TempBuf.length : 0;

            Stream.read(TempBuf, 0, TempBufSize);
            result = loadFromBuffer(TempBuf, 0, TempBufSize, Password);
        }

        return result;
    }

    /**
     * Writes the key to Buffer at Index. Size[0] carries the capacity in and the required length
     * out; if the capacity is too small nothing is copied and 8968 is returned, so callers pass 0
     * first to learn the size. An empty password gives an unencrypted structure under PRIVATE KEY;
     * otherwise the key is encrypted, FEncryptedKeyInfo is overwritten and the block is ENCRYPTED
     * PRIVATE KEY.
     */
    public final int saveToBuffer(byte[] Buffer, int Index, int[] Size, String Password, boolean UseNewPEMFormat)
    {
        int result;
        TRC4Context RC4Context = new TRC4Context();
        byte[] TempBuf;
        String BlockName;
        TempBuf = new byte[0];
        byte[] TempOutBuf;
        TempOutBuf = new byte[0];
        byte[] TempBuf3;
        int FinalSize;
        SBUtils.emptyArray();
        result = 8963;
        byte[] KeyAlgorithm = FKeyInfo.FPrivateKeyAlgorithm;
        // With no key algorithm set nothing is written, result stays 8963 and Size is left as
        // given.
        if ((KeyAlgorithm != null ? KeyAlgorithm.length : 0) != 0)
        {
            if ((Password == null ? 0 : Password.length()) == 0)
            {
                // first call only queries the required size
                int[] SizeRef = new int[1];
                FKeyInfo.saveToBuffer(TempOutBuf, 0, SizeRef);
                TempOutBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempOutBuf, new byte[SizeRef[0]], false, true);
                FKeyInfo.saveToBuffer(TempOutBuf, 0, SizeRef);
                FinalSize = SizeRef[0];
                // TempBuf3 holds the final bytes in both branches; here it is the plain encoding
                // trimmed to its real length.
                TempBuf3 = (byte[]) system.fpc_setlength_dynarr_generic(TempOutBuf, new byte[FinalSize], false, true);

                BlockName = "PRIVATE KEY";

            }
            else
            {
                byte[] EncryptedBuf;
                // Any algorithm other than 28673 goes through a PBE built from FAlgorithm.
                if (FAlgorithm != 28673)
                {
                    int[] SizeRef = new int[1];
                    FKeyInfo.saveToBuffer(TempBuf, 0, SizeRef);
                    TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[SizeRef[0]], false, true);
                    FKeyInfo.saveToBuffer(TempBuf, 0, SizeRef);
                    int PlainSize = SizeRef[0];
                    TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[PlainSize], false, true);

                    // Null means setup failed without rethrowing, so 8963 is returned.
                    TElPKCS5PBE PBE = setupEncryption();
                    if (PBE == null)
                        return result;

                    try
                    {
                        try
                        {
                            int[] OutSizeRef = new int[1];
                            // With TempOutBuf still empty, this call only fills OutSizeRef with
                            // the needed size.
                            PBE.encrypt(TempBuf, 0, PlainSize, TempOutBuf, 0, OutSizeRef, Password);
                            TempOutBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempOutBuf, new byte[OutSizeRef[0]], false, true);
                            PBE.encrypt(TempBuf, 0, PlainSize, TempOutBuf, 0, OutSizeRef, Password);
                            // Trims to the length the second call reported.
                            EncryptedBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempOutBuf, new byte[OutSizeRef[0]], false, true);
                            // Stores the OID and params the PBE reports, so the saved structure
                            // names the scheme actually used.
                            FEncryptedKeyInfo.FEncryptionAlgorithm = SBBufferUtils.cloneArray(PBE.getEncryptionAlgorithmOID());
                            FEncryptedKeyInfo.FEncryptionAlgorithmParams = SBBufferUtils.cloneArray(PBE.getEncryptionAlgorithmParams());
                            FEncryptedKeyInfo.FEncryptedData = SBBufferUtils.cloneArray(EncryptedBuf);
                        }
                        finally
                        {
                            Object[] PBERef = new Object[] {PBE};
                            SBUtils.freeAndNil(PBERef);
                            PBE = (TElPKCS5PBE) PBERef[0];
                        }
                    }
                    catch (Exception E)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(E, ""))
                            throw rethrow(E);

                        return result;
                    }

                }
                else
                {
                    int[] SizeRef = new int[1];
                    FKeyInfo.saveToBuffer(TempBuf, 0, SizeRef);
                    TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[SizeRef[0]], false, true);
                    FKeyInfo.saveToBuffer(TempBuf, 0, SizeRef);
                    int PlainSize = SizeRef[0];
                    TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[PlainSize], false, true);

                    // Same MD5-of-password key derivation as the RC4 path in processEncryptedInfo.
                    SBRC4.initialize(RC4Context, SBBufferUtils.digestToBinary128(SBMD.hashMD5(SBUtils.bytesOfString(Password))));
                    FEncryptedKeyInfo.FEncryptedData = (byte[]) system.fpc_setlength_dynarr_generic(FEncryptedKeyInfo.FEncryptedData, new byte[PlainSize], false, true);
                    TempOutBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempOutBuf, new byte[PlainSize], false, true);
                    byte[][] OutRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(OutRef, 0);
                    OutRef[0] = TempOutBuf;
                    SBRC4.encrypt(RC4Context, TempBuf, OutRef, PlainSize);
                    TempOutBuf = OutRef[0];
                    SBBufferUtils.sbMove(TempOutBuf, 0, FEncryptedKeyInfo.FEncryptedData, 0, PlainSize);

                    byte[][] ReleaseRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(ReleaseRef, 0);
                    ReleaseRef[0] = TempOutBuf;
                    SBUtils.releaseArray(ReleaseRef, true);
                    EncryptedBuf = ReleaseRef[0];
                    // No params are stored for this path and the OID is set to SB_OID_RC4.
                    FEncryptedKeyInfo.FEncryptionAlgorithmParams = SBUtils.emptyArray();
                    FEncryptedKeyInfo.FEncryptionAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_RC4);
                }

                int[] EncodedSizeRef = new int[1];
                // Size query for the encoded encrypted structure, followed by encoding into a
                // buffer of that size.
                FEncryptedKeyInfo.saveToBuffer(EncryptedBuf, 0, EncodedSizeRef);
                TempBuf3 = (byte[]) system.fpc_setlength_dynarr_generic(EncryptedBuf, new byte[EncodedSizeRef[0]], false, true);
                FEncryptedKeyInfo.saveToBuffer(TempBuf3, 0, EncodedSizeRef);
                FinalSize = EncodedSizeRef[0];

                BlockName = "ENCRYPTED PRIVATE KEY";
            }

            // Without PEM the encoded structure is copied out unchanged.
            if (!UseNewPEMFormat)
            {
                if (Size[0] >= FinalSize)
                {
                    SBBufferUtils.sbMove(TempBuf3, 0, Buffer, Index, FinalSize);
                    byte[][] ReleaseRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(ReleaseRef, 0);
                    ReleaseRef[0] = TempBuf3;
                    SBUtils.releaseArray(ReleaseRef);
                    TempBuf3 = ReleaseRef[0];
                    result = 0;
                }
                else
                    result = 8968;
                // The required size is reported even when the copy was refused, so the caller can
                // retry with a larger buffer.
                Size[0] = FinalSize;
            }
            else
            {
                byte[][] PEMRef = new byte[1][];
                system.fpc_initialize_array_dynarr(PEMRef, 0);
                PEMRef[0] = TempBuf;
                int[] PEMSizeRef = new int[1];
                // The first encode call only measures the PEM text; the second writes it under
                // BlockName.
                SBPEM.encode(TempBuf3, PEMRef, PEMSizeRef, BlockName, false, "");
                TempOutBuf = (byte[]) system.fpc_setlength_dynarr_generic(PEMRef[0], new byte[PEMSizeRef[0]], false, true);
                byte[][] EncodeRef = new byte[1][];
                system.fpc_initialize_array_dynarr(EncodeRef, 0);
                EncodeRef[0] = TempOutBuf;
                SBPEM.encode(TempBuf3, EncodeRef, PEMSizeRef, BlockName, false, "");
                TempOutBuf = EncodeRef[0];
                int PEMSize = PEMSizeRef[0];
                if (Size[0] >= PEMSize)
                {
                    SBBufferUtils.sbMove(TempOutBuf, 0, Buffer, Index, PEMSize);
                    byte[][] ReleaseRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(ReleaseRef, 0);
                    ReleaseRef[0] = TempOutBuf;
                    SBUtils.releaseArray(ReleaseRef);
                    TempOutBuf = ReleaseRef[0];
                    result = 0;
                }
                else
                    result = 8968;
                Size[0] = PEMSize;
            }

        }

        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final int getSymmetricAlgorithm()
    {
        return FAlgorithm;
    }

    public final boolean getUseNewFeatures()
    {
        return FUseNewFeatures;
    }

    /**
     * Changes the scheme setupEncryption uses on the next password-protected save.
     */
    public final void setSymmetricAlgorithm(int Value)
    {
        FAlgorithm = Value;
    }

    public final void setUseNewFeatures(boolean Value)
    {
        FUseNewFeatures = Value;
    }

    /**
     * Frees both owned key structures before the base destructor runs.
     */
    @Override
    public void Destroy()
    {
        Object[] KeyInfoRef = new Object[] {FKeyInfo};
        SBUtils.freeAndNil(KeyInfoRef);
        FKeyInfo = (TElPKCS8PrivateKeyInfo) KeyInfoRef[0];
        Object[] EncryptedKeyInfoRef = new Object[] {FEncryptedKeyInfo};
        SBUtils.freeAndNil(EncryptedKeyInfoRef);
        FEncryptedKeyInfo = (TElPKCS8EncryptedPrivateKeyInfo) EncryptedKeyInfoRef[0];
        super.Destroy();
    }

    /**
     * The first saveToBuffer call, with capacity 0, only yields the size; the second fills a
     * buffer of that size, and its result is returned.
     */
    public final int saveToStream(OutputStream Stream, String Password, boolean UseNewPEMFormat)
    {
        int result;
        byte[] TempBuf;
        int TempBufSize;
        TempBuf = new byte[0];
        // first call only queries the required size
        int[] SizeRef = new int[1];
        saveToBuffer(TempBuf, 0, SizeRef, Password, UseNewPEMFormat);
        TempBufSize = SizeRef[0];
        TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[TempBufSize], false, true);
        result = saveToBuffer(TempBuf, 0, SizeRef, Password, UseNewPEMFormat);
        TempBufSize = SizeRef[0];
        SBStreams.streamWrite(Stream, TempBuf, 0, TempBufSize);

        byte[][] ReleaseRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ReleaseRef, 0);
        ReleaseRef[0] = TempBuf;
        SBUtils.releaseArray(ReleaseRef);
        TempBuf = ReleaseRef[0];
        return result;
    }

    public final int saveToStream(TElStream Stream, String Password, boolean UseNewPEMFormat)
    {
        int result;
        byte[] TempBuf;
        int TempBufSize;
        TempBuf = new byte[0];
        // first call only queries the required size
        int[] SizeRef = new int[1];
        saveToBuffer(TempBuf, 0, SizeRef, Password, UseNewPEMFormat);
        TempBufSize = SizeRef[0];
        TempBuf = (byte[]) system.fpc_setlength_dynarr_generic(TempBuf, new byte[TempBufSize], false, true);
        result = saveToBuffer(TempBuf, 0, SizeRef, Password, UseNewPEMFormat);
        TempBufSize = SizeRef[0];

        Stream.write(TempBuf, 0, TempBufSize);
        return result;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked exception leave without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(E) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

}
