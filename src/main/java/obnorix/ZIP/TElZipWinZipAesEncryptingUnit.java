/*
 * Encrypts one ZIP entry's data stream with AES and authenticates it with an HMAC, sending a
 * header, the ciphertext and a shortened MAC out through doOutputData. initializeProcessing picks
 * the salt size from the entry's key size. The first processBlock call then asks for a password,
 * derives the keys, writes the salt and verifier, and builds the cipher and HMAC contexts; later
 * calls only encrypt, MAC and write. finalizeProcessing writes the first 10 MAC bytes and frees
 * all four key and context objects, so it must come after initializeProcessing.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

class TElZipWinZipAesEncryptingUnit extends TElZipWinZipAesBaseUnit
{
    /**
     * Set once the header is written and the AES and HMAC contexts exist; it makes key setup in
     * processBlock happen on the first call only.
     */
    protected boolean FHeaderWritten = false;
    /**
     * Salt length in bytes, taken from the key size in bits: 8 for 128, 12 for 192 and 16 for 256.
     */
    protected int FSaltSize = 0;

    public TElZipWinZipAesEncryptingUnit()
    {
        super();
    }

    public void Destroy()
    {
        // An unfinished entry still gets its trailing MAC, and its crypto objects are freed,
        // before base teardown.
        if (FProcessingInProgress)
            finalizeProcessing();
        super.Destroy();
    }

    public void initializeProcessing()
    {
        super.initializeProcessing();

        // Any key size other than 128, 192 or 256 raises EElZipError here, so processBlock never
        // runs with an unset salt length.
        if (FProcessingEntry.getWinZipAesKeySize() == 128)
        {
            FSaltSize = 8;
        }
        else if (FProcessingEntry.getWinZipAesKeySize() == 192)
        {
            FSaltSize = 12;
        }
        else if (FProcessingEntry.getWinZipAesKeySize() == 256)
        {
            FSaltSize = 16;
        }
        else
            throw new EElZipError(124944, "Invalid key size");
        // Cleared so the next processBlock derives fresh keys and writes a new header for this
        // entry.
        FHeaderWritten = false;
    }

    public void processBlock(byte[/*0..*/] buffer, int offset, int[] size)
    {
        int keyLen = 0;
        byte[] counter = new byte[0];
        byte[] aesKey = new byte[0];
        byte[] hmacKey = new byte[0];
        byte[/*0..*/] key_derivation = new byte[0];
        TSBString password = new TSBString();
        TSBBoolean passwordNeeded = new TSBBoolean();
        byte[] header = new byte[0];
        int additionalSize = 0;
        byte[/*0..*/] outputBuffer = new byte[0];
        int outputSize = 0;

        TSBBoolean.assign(false).fpcDeepCopy(passwordNeeded);

        SBUtils.emptyArray();

        // Key setup runs only on the first call after initializeProcessing; later calls skip
        // straight to encryption.
        if (!FHeaderWritten)
        {
            doPasswordNeeded(FProcessingEntry, password, passwordNeeded );

            header = (byte[/*1..*/])system.fpc_setlength_dynarr_generic(header, new byte[FSaltSize], false, true);
            SBRandom.sbRndGenerate(header, 0, FSaltSize );
            // Key size in bits becomes bytes, so 128 gives 16 and PBKDF2 is asked for (16 << 1) +
            // 2 = 34 bytes: AES key, HMAC key and verifier.
            keyLen = FProcessingEntry.getWinZipAesKeySize() >>> 3;
            key_derivation = SBUtils.bytesOfString(TSBString.assign(password));
            // AES key, HMAC key and a 2-byte password verifier
            key_derivation = deriveKeyPBKDF2(key_derivation, header, (keyLen << 1) + 2 );

            // The header becomes salt plus two verifier bytes, for example 8 + 2 = 10 bytes with a
            // 128-bit key.
            header = (byte[/*1..*/])system.fpc_setlength_dynarr_generic(header, new byte[FSaltSize + 2], false, true);

            additionalSize = FSaltSize;

            // The verifier bytes come after both keys in the derived output; with a 128-bit key
            // they are bytes 32 and 33, stored at header offsets 8 and 9.
            header[additionalSize] = (byte)(((int)key_derivation[(keyLen << 1)]) & 255);
            header[additionalSize + 1] = (byte)(((int)key_derivation[(keyLen << 1) + 1]) & 255);

            aesKey = (byte[])system.fpc_setlength_dynarr_generic(aesKey, new byte[keyLen], false, true);

            hmacKey = (byte[])system.fpc_setlength_dynarr_generic(hmacKey, new byte[keyLen], false, true);

            counter = (byte[])system.fpc_setlength_dynarr_generic(counter, new byte[16], false, true);

            // Layout of the derived output: bytes 0 to keyLen-1 form the AES key, and the next
            // keyLen bytes form the HMAC key.
            SBBufferUtils.sbMove(key_derivation, 0, aesKey, 0, keyLen);

            SBBufferUtils.sbMove(key_derivation, keyLen, hmacKey, 0, keyLen);

            {
                byte[][] o = new byte[][] {key_derivation};
                SBUtils.releaseArray(o, true);
                key_derivation = o[0];
            }

            system.fillchar(counter, 16, (byte)(0));

            // The starting counter block holds 1 in byte 0 and zero everywhere else.
            counter[0] = 1;

            // The algorithm constant follows the key size; initializeProcessing has already
            // rejected other sizes, so the else branch stands for 256.
            int lAlgorithm;
            if (FProcessingEntry.getWinZipAesKeySize() == 128)
            {
                lAlgorithm = 28677;
            }
            else if (FProcessingEntry.getWinZipAesKeySize() == 192)
            {
                lAlgorithm = 28678;
            }
            else
                lAlgorithm = 28679;

            FAESKey = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);

            FAESKey.setKey(aesKey);

            {
                byte[][] o = new byte[][] {aesKey};
                SBUtils.releaseArray(o, true);
                aesKey = o[0];
            }

            // Either the library's CTR mode does the counting, or, with FUseOwnCtr set, an ECB
            // cipher is paired with FCounter and transformCTR.
            if (!FUseOwnCtr)
            {
                FAESKey.setIV(counter);

                {
                    byte[][] o = new byte[][] {counter};
                    SBUtils.releaseArray(o);
                    counter = o[0];
                }

                FAESCtx = new TElAESSymmetricCrypto(lAlgorithm, TSBSymmetricCryptoMode.cmCTR, FCryptoProviderManager, null );
                FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);

                FAESCtx.setCTRLittleEndian(true);
            }
            else
            {
                // In this branch the counter array is kept in FCounter instead of being released.
                FCounter = counter;
                FAESCtx = new TElAESSymmetricCrypto(lAlgorithm, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null );
                FAESCtx.setPadding(TSBSymmetricCipherPadding.cpNone);
            }

            FAESCtx.setKeyMaterial(FAESKey);

            FAESCtx.initializeEncryption();

            FHMACKey = new TElHMACKeyMaterial(FCryptoProviderManager, null);

            FHMACKey.setKey(hmacKey);

            {
                byte[][] o = new byte[][] {hmacKey};
                SBUtils.releaseArray(o);
                hmacKey = o[0];
            }

            // This context is fed the ciphertext, not the plaintext, for every block that follows.
            FHMACCtx = new TElHashFunction(29441, FHMACKey, FCryptoProviderManager, null );

            // The header is written before any ciphertext, so the output starts with the salt and
            // then the verifier.
            doOutputData(header, 0, FSaltSize + 2);

            {
                byte[][] o = new byte[][] {header};
                SBUtils.releaseArray(o);
                header = o[0];
            }

            FHeaderWritten = true;
        }

        // A size of zero, as finalizeProcessing sends, only triggers key setup and writes no data.
        if (size[0] > 0)
        {
            outputBuffer = (byte[/*0..*/])system.fpc_setlength_dynarr_generic(outputBuffer, new byte[size[0]], false, true);

            if (!FUseOwnCtr)
            {
                outputSize = size[0];

                byte[][] o = new byte[][] {outputBuffer};
                // outputSize is replaced by the count that encryptUpdate actually produced, and
                // that count is what gets MACed and written.
                outputSize = FAESCtx.encryptUpdate(buffer, offset, size[0], o, 0, outputSize);
                outputBuffer = o[0];
            }
            else
            {
                outputSize = size[0];

                byte[][] o = new byte[][] {outputBuffer};
                transformCTR(buffer, offset, outputSize, o, 0);
                outputBuffer = o[0];
            }

            FHMACCtx.update(outputBuffer, 0, outputSize);

            doOutputData(outputBuffer, 0, outputSize);

            {
                byte[][] o = new byte[][] {outputBuffer};
                SBUtils.releaseArray(o);
                outputBuffer = o[0];
            }
        }
    }

    public void finalizeProcessing()
    {
        byte[/*0..*/] mac = new byte[0];

        // An entry that never received a block still gets its header and contexts through an empty
        // call, so FHMACCtx exists when it is finished below.
        if (!FHeaderWritten)
            processBlock((new byte[0]), 0, new int[] {0});

        mac = FHMACCtx.finish();

        // Only the first 10 bytes of the HMAC are written after the ciphertext.
        doOutputData(mac, 0, 10);

        {
            byte[][] o = new byte[][] {mac};
            SBUtils.releaseArray(o);
            mac = o[0];
        }

        {
            // The contexts and key objects are freed and their fields set to nil; the next entry
            // rebuilds them on its first processBlock.
            Object[] o = new Object[] {FHMACCtx};
            SBUtils.freeAndNil(o);
            FHMACCtx = (TElHashFunction)o[0];
        }

        {
            Object[] o = new Object[] {FHMACKey};
            SBUtils.freeAndNil(o);
            FHMACKey = (TElHMACKeyMaterial)o[0];
        }

        {
            Object[] o = new Object[] {FAESCtx};
            SBUtils.freeAndNil(o);
            FAESCtx = (TElSymmetricCrypto)o[0];
        }

        {
            Object[] o = new Object[] {FAESKey};
            SBUtils.freeAndNil(o);
            FAESKey = (TElSymmetricKeyMaterial)o[0];
        }

        super.finalizeProcessing();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
