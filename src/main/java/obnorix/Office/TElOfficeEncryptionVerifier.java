/*
 * Holds the password verifier of an encryption header: a salt, an encrypted verifier, an encrypted
 * hash of it and the stated hash size. loadFromStream reads a 32-bit salt length that must be 16,
 * then the 16 salt bytes, 16 encrypted verifier bytes, the 32-bit hash size and finally the hash
 * bytes; saveToStream writes the same sequence. FExpectedEncryptedVerifierHashSize sets how many
 * hash bytes are read. It has to be set before loading whenever the hash is not the last thing in
 * the stream.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionVerifier
    extends TElOfficeBinaryObject
{

    byte[] FSalt;
    byte[] FEncryptedVerifier;
    byte[] FEncryptedVerifierHash;
    int FVerifierHashSize;
    /**
     * Not part of the stream format: it only steers how many hash bytes loadFromStream reads, and
     * saveToStream ignores it.
     */
    int FExpectedEncryptedVerifierHashSize;

    @Override
    public void Destroy()
    {
        byte[][] bs = new byte[1][];
        system.fpc_initialize_array_dynarr(bs, 0);
        bs[0] = FSalt;
        SBUtils.releaseArray(bs);
        FSalt = bs[0];
        byte[][] bs1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bs1, 0);
        bs1[0] = FEncryptedVerifier;
        SBUtils.releaseArray(bs1);
        FEncryptedVerifier = bs1[0];
        byte[][] bs2 = new byte[1][];
        system.fpc_initialize_array_dynarr(bs2, 0);
        bs2[0] = FEncryptedVerifierHash;
        SBUtils.releaseArray(bs2);
        FEncryptedVerifierHash = bs2[0];
        super.Destroy();
    }

    @Override
    public void loadFromStream(TElStream AStream)
    {
        if (AStream != null)
        {
            int lSize = this.readUInt32(AStream);
            if (lSize == 16)
            {
                FSalt = (byte[])system.fpc_setlength_dynarr_generic(FSalt, new byte[lSize], false, true);
                // Each read must deliver exactly the requested count. A short read raises the same
                // error whether it happens on the salt, the verifier or the hash.
                if ((lSize & 0xFFFFFFFFL) == AStream.read(FSalt, 0, lSize))
                {
                    FEncryptedVerifier = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedVerifier, new byte[16], false, true);
                    if (AStream.read(FEncryptedVerifier, 0, 16) == 16)
                    {
                        // The stored hash size is kept as read, but it does not decide the length
                        // of the hash array.
                        FVerifierHashSize = this.readUInt32(AStream);
                        // without an expected size the hash takes the rest of the stream
                        int lRemaining = FExpectedEncryptedVerifierHashSize;
                        // Example: with the expected size left at 0 and 32 bytes remaining after
                        // the hash size, the hash array gets 32 bytes. With an expected size of
                        // 20, exactly 20 bytes are read and anything after them stays in the
                        // stream.
                        if (lRemaining <= 0)
                        {
                            lRemaining = (int)SBStreams.streamBytesRemaining(AStream);
                        }

                        FEncryptedVerifierHash = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedVerifierHash, new byte[lRemaining], false, true);
                        if ((FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0) != AStream.read(FEncryptedVerifierHash, 0, FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0))
                        {
                            throw new EElOfficeReadError(733954, "Failed to read value");
                        }

                    }
                    else
                    {
                        throw new EElOfficeReadError(733954, "Failed to read value");
                    }

                }
                else
                {
                    throw new EElOfficeReadError(733954, "Failed to read value");
                }

            }
            else
            {
                throw new EElOfficeReadError(733965, "Invalid EncryptionVerifier salt size");
            }

        }
        else
        {
            throw new EElOfficeReadError(733956, "No Stream Available");
        }

    }

    @Override
    public void saveToStream(TElStream AStream)
    {
        if (AStream != null)
        {
            // The salt length is written from the actual array, but loadFromStream accepts only
            // 16, so a salt of any other length will not read back.
            this.getBytes32(AStream, FSalt != null ? FSalt.length : 0);
            AStream.write(FSalt, 0, FSalt != null ? FSalt.length : 0);
            // The verifier has no length prefix because loadFromStream always reads 16 bytes for
            // it. A verifier of any other length shifts every later field on reload.
            AStream.write(FEncryptedVerifier, 0, FEncryptedVerifier != null ? FEncryptedVerifier.length : 0);
            this.getBytes32(AStream, FVerifierHashSize);
            AStream.write(FEncryptedVerifierHash, 0, FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0);
        }
        else
        {
            throw new EElOfficeWriteError(733956, "No Stream Available");
        }

    }

    public final void setSalt(byte[] AValue)
    {
        FSalt = SBBufferUtils.cloneArray(AValue);
    }

    public final void setEncryptedVerifier(byte[] AValue)
    {
        FEncryptedVerifier = SBBufferUtils.cloneArray(AValue);
    }

    public final void setEncryptedVerifierHash(byte[] AValue)
    {
        FEncryptedVerifierHash = SBBufferUtils.cloneArray(AValue);
    }

    public byte[] getEncryptedVerifier()
    {
        return FEncryptedVerifier;
    }

    public byte[] getEncryptedVerifierHash()
    {
        return FEncryptedVerifierHash;
    }

    public int getExpectedEncryptedVerifierHashSize()
    {
        return FExpectedEncryptedVerifierHashSize;
    }

    public byte[] getSalt()
    {
        return FSalt;
    }

    public int getVerifierHashSize()
    {
        return FVerifierHashSize;
    }

    public void setExpectedEncryptedVerifierHashSize(int value)
    {
        FExpectedEncryptedVerifierHashSize = value;
    }

    public void setVerifierHashSize(int value)
    {
        FVerifierHashSize = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElOfficeEncryptionVerifier()
    {
        super();
        // All arrays start empty, so saveToStream on a fresh object writes a zero salt length and
        // a zero hash size with no data bytes.
        FSalt = new byte[0];
        FEncryptedVerifier = new byte[0];
        FEncryptedVerifierHash = new byte[0];
        FVerifierHashSize = 0;
        FExpectedEncryptedVerifierHashSize = 0;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
