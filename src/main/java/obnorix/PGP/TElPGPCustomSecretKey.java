package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSADecodedPrivateKey;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRandom;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

/**
 * Common base for OpenPGP secret keys and subkeys. It owns the secret key packet and the public
 * half (FPublicKey, made by the subclass), which answers every question about the public part.
 * The secret MPIs are kept in the packet as written (encrypted under the passphrase, or in clear
 * with a checksum); setPassphrase decrypts them into FSecretData, which signing, decryption and
 * export of the secret material need.
 */
public class TElPGPCustomSecretKey extends TObject
{
    protected TElPGPSecretKeyEntity FKey = new TElPGPSecretKeyEntity();
    protected TElPGPCustomPublicKey FPublicKey;
    /**
     * Set once the key data is complete (generated, imported or loaded).
     */
    protected boolean FReadOnly = false;
    protected String FPassphrase = "";
    /**
     * The secret MPIs in clear, without checksum; null while the passphrase is not known.
     */
    protected byte[] FSecretData = null;
    /**
     * Secret key material cached by prepareForSigning; freed with the key.
     */
    protected TElPublicKeyMaterial FKeyMaterial = null;
    protected TElPublicKeyMaterial FGenerationKM = null;
    protected int FGenerationBits;
    protected int FGenerationAlgorithm;
    protected int FCurve = 0;
    protected int FQBits = 0;
    protected Date FTimeStamp = null;
    protected TObject FTag;
    protected TElSharedResource FLock = new TElSharedResource();
    /**
     * Scratch buffer that writePacketData() appends to while a packet is captured for hashing.
     */
    byte[] FPacketData;

    public TElPGPCustomSecretKey()
    {
        super();
    }

    @Override
    public void Destroy()
    {
        // Everything the key owns is freed, including the cached signing material and an
        // unfinished generation.
        Object[] ref = { FKey };
        SBUtils.freeAndNil(ref);
        FKey = (TElPGPSecretKeyEntity) ref[0];
        ref = new Object[] { FPublicKey };
        SBUtils.freeAndNil(ref);
        FPublicKey = (TElPGPCustomPublicKey) ref[0];
        ref = new Object[] { FKeyMaterial };
        SBUtils.freeAndNil(ref);
        FKeyMaterial = (TElPublicKeyMaterial) ref[0];
        ref = new Object[] { FGenerationKM };
        SBUtils.freeAndNil(ref);
        FGenerationKM = (TElPublicKeyMaterial) ref[0];
        byte[][] dataRef = { FSecretData };
        SBUtils.releaseArray(dataRef);
        FSecretData = null;
        super.Destroy();
    }

    protected void clearLists()
    {
    }

    public final void acquireLock()
    {
        FLock.waitToWrite();
    }

    public final void releaseLock()
    {
        FLock.done();
    }

    public void assign(TElPGPCustomSecretKey source)
    {
        FKey.assign(source.FKey);
        FPublicKey.assign(source.FPublicKey);
        // The copied public half is pointed back at this key.
        FPublicKey.FSecretKey = this;
        FReadOnly = source.FReadOnly;
        FPassphrase = source.FPassphrase;
        // This key gets its own copy of the secret data. The cached signing material and any
        // pending generation are not taken over.
        FSecretData = SBBufferUtils.cloneArray(source.FSecretData);
        FCurve = source.FCurve;
        FQBits = source.FQBits;
        FTimeStamp = source.FTimeStamp;
        // The tag object is shared, not copied.
        FTag = source.FTag;
    }

    public void assignTo(TElPGPCustomSecretKey dest)
    {
        dest.assign(this);
    }

    /**
     * Keys are equal when their public halves are.
     */
    protected final boolean compare(TElPGPCustomSecretKey key)
    {
        // Exact class names must match, so instances of different subclasses never compare equal,
        // even with the same public data.
        if (key == null || !key.getClass().getName().equals(getClass().getName()))
            return false;
        return FPublicKey.compare(key.FPublicKey);
    }

    /**
     * Merges another copy of the same key: its public half is merged, and its secret packet is
     * taken when this key has no secret MPIs.
     */
    protected void update(TElPGPCustomSecretKey source)
    {
        byte[] own = FKey.getEncryptedKey();
        byte[] other = source.FKey.getEncryptedKey();
        // The secret packet is taken only when this key has no secret bytes and the source has
        // some; an existing secret part is kept.
        if ((own == null || own.length == 0) && other != null && other.length > 0)
        {
            FKey.assign(source.FKey);
            FSecretData = SBBufferUtils.cloneArray(source.FSecretData);
        }
        FPublicKey.update(source.FPublicKey);
    }

    /**
     * The secret packet keeps the expiry that the public half derived from its signatures.
     */
    protected void syncImplicitProps()
    {
        FKey.setExpires(FPublicKey.getExpires());
    }

    protected final void refreshKeyExpirationTime(TElPGPSignature signature)
    {
        FPublicKey.refreshKeyExpirationTime(signature);
    }

    // ---- properties, mostly those of the public half ----

    public final int getPublicKeyAlgorithm()
    {
        return FPublicKey.getPublicKeyAlgorithm();
    }

    public final byte[] keyID()
    {
        return FPublicKey.keyID();
    }

    public final byte[] keyFP()
    {
        return FPublicKey.keyFP();
    }

    public final int getVersion()
    {
        return FKey.getVersion();
    }

    public final Date getTimeStamp()
    {
        return FPublicKey.getTimeStamp();
    }

    /**
     * Sets the creation time of both halves; a key generated later takes it too.
     */
    public final void setTimeStamp(Date value)
    {
        FTimeStamp = value;
        FKey.setTimestamp(value);
        FPublicKey.setTimeStamp(value);
    }

    public final int getExpires()
    {
        return FPublicKey.getExpires();
    }

    public final int getBitsInKey()
    {
        return FPublicKey.getBitsInKey();
    }

    /**
     * Before the key exists this is the value set for generation.
     */
    public final int getQBits()
    {
        return FReadOnly ? FPublicKey.getQBits() : FQBits;
    }

    public final void setQBits(int value)
    {
        FQBits = value;
    }

    public final int getCurve()
    {
        return FReadOnly ? FPublicKey.getCurve() : FCurve;
    }

    public final void setCurve(int value)
    {
        FCurve = value;
    }

    public final boolean getUseOldPackets()
    {
        return FPublicKey.getUseOldPackets();
    }

    public final void setUseOldPackets(boolean value)
    {
        FPublicKey.setUseOldPackets(value);
    }

    public final int getKeyHashAlgorithm()
    {
        return FPublicKey.getKeyHashAlgorithm();
    }

    public final void setKeyHashAlgorithm(int value)
    {
        FPublicKey.setKeyHashAlgorithm(value);
    }

    public boolean getEnabled()
    {
        return FPublicKey.getEnabled();
    }

    public void setEnabled(boolean value)
    {
        FPublicKey.setEnabled(value);
    }

    public final boolean isSigningKey(boolean subKeys)
    {
        return FPublicKey.isSigningKey(subKeys);
    }

    public final boolean isEncryptingKey(boolean subKeys)
    {
        return FPublicKey.isEncryptingKey(subKeys);
    }

    public TObject getTag()
    {
        return FTag;
    }

    public void setTag(TObject value)
    {
        FTag = value;
    }

    /**
     * The symmetric algorithm that protects the secret MPIs (0 when they are in clear).
     */
    public final int getEncryptionAlgorithm()
    {
        // & 255 reads the signed byte as an octet from 0 to 255.
        return FKey.getSymmetricAlgorithm() & 255;
    }

    /**
     * The hash algorithm of the S2K that turns the passphrase into the protecting key.
     */
    public final int getHashAlgorithm()
    {
        return FKey.getS2K().getHashAlgorithm();
    }

    /**
     * ptNone for secret MPIs in clear, ptLow for the legacy or simple S2K, ptNormal for the salted
     * S2K and ptHigh for the iterated and salted one.
     */
    public final TSBPGPProtectionType getProtection()
    {
        if ((FKey.getSymmetricAlgorithm() & 255) == 0)
            return TSBPGPProtectionType.ptNone;
        int usage = FKey.getS2KUsage() & 255;
        if (usage != 254 && usage != 255)
            return TSBPGPProtectionType.ptLow;
        switch (FKey.getS2K().getS2KType() & 255)
        {
            case 1:
                return TSBPGPProtectionType.ptNormal;
            case 3:
                return TSBPGPProtectionType.ptHigh;
            default:
                return TSBPGPProtectionType.ptLow;
        }
    }

    // ---- passphrase and secret data ----

    public final String getPassphrase()
    {
        return FPassphrase;
    }

    /**
     * Keeps the passphrase and decrypts the secret MPIs with it; passphraseValid() tells whether
     * that worked.
     */
    public final void setPassphrase(String value)
    {
        FPassphrase = (value == null) ? "" : value;
        // A wrong passphrase leaves FSecretData null instead of throwing.
        FSecretData = decryptSecretData(FPassphrase);
    }

    public final boolean passphraseValid()
    {
        // Decryption is retried with the stored passphrase, because importKeyMaterial clears
        // FSecretData.
        if (FSecretData == null)
            FSecretData = decryptSecretData(FPassphrase);
        return FSecretData != null;
    }

    /**
     * Stores the given secret MPIs in clear (S2K usage 0, algorithm 0) followed by their 16-bit
     * checksum.
     */
    public final void setSecretData(byte[] value)
    {
        // Setting FSecretData directly means no passphrase is needed afterwards.
        FSecretData = SBBufferUtils.cloneArray(value);
        int len = (value != null) ? value.length : 0;
        byte[] data = new byte[len + 2];
        SBBufferUtils.sbMove(value, 0, data, 0, len);
        short sum = SBPGPUtils.calculateChecksum(value);
        data[len] = (byte) ((sum >>> 8) & 255);
        data[len + 1] = (byte) (sum & 255);
        FKey.setS2KUsage((byte) 0);
        FKey.setSymmetricAlgorithm((byte) 0);
        // With no cipher, the IV is emptied.
        FKey.setIV(new byte[0]);
        FKey.setEncryptedKey(data);
    }

    /**
     * Re-protects the secret MPIs, which must be decrypted, under a new passphrase.
     */
    public final void changeProtection(String newPassphrase, TSBPGPProtectionType protection, int encryptionAlgorithm, int hashAlgorithm)
    {
        if (!passphraseValid())
            throw new EElPGPKeyException("Invalid passphrase");
        protectSecretData(FSecretData, newPassphrase, protection, encryptionAlgorithm, hashAlgorithm);
        // The passphrase is replaced only after protectSecretData returns.
        FPassphrase = newPassphrase;
        // The public half's packet is refreshed from the secret one so both stay in step.
        FPublicKey.FKey.assignFromSecret(FKey);
    }

    /**
     * Like changeProtection, keeping the algorithms in use (CAST5 and SHA-1 for a key in clear).
     */
    public final void changePassphrase(String newPassphrase, TSBPGPProtectionType protection)
    {
        int alg = FKey.getSymmetricAlgorithm() & 255;
        int hash = FKey.getS2K().getHashAlgorithm();
        changeProtection(newPassphrase, protection, (alg == 0) ? 3 : alg, (hash == 0) ? 2 : hash);
    }

    /**
     * The secret MPIs in clear, or null when passphrase does not open them (wrong passphrase,
     * failed check value or MPIs that do not fit the algorithm).
     */
    protected final byte[] decryptSecretData(String passphrase)
    {
        byte[] enc = FKey.getEncryptedKey();
        int encLen = (enc != null) ? enc.length : 0;
        int alg = FKey.getSymmetricAlgorithm() & 255;
        int usage = FKey.getS2KUsage() & 255;
        byte[] plain;
        if (encLen == 0)
            return null;
        if (alg == 0)
            plain = SBBufferUtils.cloneArray(enc);
        else
        {
            byte[] key;
            try
            {
                int keySize = SBPGPUtils.skGetKeySize(alg);
                // Usage 254 or 255 means an S2K specifier is present; any other non-zero usage is
                // the legacy form.
                if (usage == 254 || usage == 255)
                    key = FKey.getS2K().getSymmetricKey(passphrase, keySize);
                else
                {
                    // legacy form: the key is the MD5 hash of the passphrase
                    TElPGPS2K s2k = new TElPGPS2K();
                    try
                    {
                        s2k.setS2KType((byte) 0);
                        s2k.setHashAlgorithm(1);
                        key = s2k.getSymmetricKey(passphrase, keySize);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { s2k });
                    }
                }
                plain = cfb(false, alg, key, FKey.getIV(), enc);
            }
            catch (EElPGPException e)
            {
                // A failing S2K or cipher is treated like a wrong passphrase, so the result is
                // null rather than an exception.
                return null;
            }
        }
        int dataLen;
        // Only usage 254 with a cipher ends in a SHA-1 value. Usage 255, the legacy form and MPIs
        // in clear end in the 2-byte checksum.
        if (alg != 0 && usage == 254)
        {
            // the last 20 bytes are the SHA-1 of the MPIs
            dataLen = plain.length - 20;
            if (dataLen < 0)
                return null;
            byte[] digest = SBPGPMD.mdHash(2, plain, dataLen);
            if (!SBBufferUtils.compareMem(digest, 0, plain, dataLen, 20))
                return null;
        }
        else
        {
            // the last 2 bytes are the sum of the MPI bytes modulo 65536
            dataLen = plain.length - 2;
            if (dataLen < 0)
                return null;
            byte[] data = new byte[dataLen];
            SBBufferUtils.sbMove(plain, 0, data, 0, dataLen);
            int sum = SBPGPUtils.calculateChecksum(data) & 0xFFFF;
            // The checksum is compared high byte first. For example, data 01 02 FF sums to 0x0102,
            // stored as 01 02.
            if (sum != (((plain[dataLen] & 255) << 8) | (plain[dataLen + 1] & 255)))
                return null;
        }
        byte[] result = new byte[dataLen];
        SBBufferUtils.sbMove(plain, 0, result, 0, dataLen);
        // the MPIs must cover the data exactly
        int count = SBPGPUtils.algorithmMPIntsSecret(FKey.getPublicKeyAlgorithm() & 255);
        int offset = 0;
        for (int i = 0; i < count; i++)
        {
            // Each MPI needs at least its 2-byte bit count. A wrong passphrase that passes the
            // 2-byte checksum by chance is caught when the MPI sizes do not add up.
            if (offset + 2 > dataLen)
                return null;
            offset += SBPGPUtils.mpIntSize(result, offset, dataLen - offset);
        }
        // Bytes left over after the last MPI also reject the data.
        if (offset != dataLen)
            return null;
        return result;
    }

    /**
     * Writes data (the secret MPIs) into the packet: in clear with a checksum for ptNone or an
     * empty passphrase, otherwise CFB-encrypted under an S2K-derived key, followed by its SHA-1
     * (S2K usage 254).
     */
    protected final void protectSecretData(byte[] data, String passphrase, TSBPGPProtectionType protection, int encryptionAlgorithm, int hashAlgorithm)
    {
        // With an empty passphrase there is nothing to derive a key from, so the MPIs are stored
        // in clear.
        if (protection == TSBPGPProtectionType.ptNone || passphrase == null || passphrase.length() == 0)
        {
            setSecretData(data);
            return;
        }
        TElRandom rnd = SBPGPUtils.createAndInitRandom();
        try
        {
            // The packet's own S2K is changed in place, so getHashAlgorithm and getProtection
            // report the new settings.
            TElPGPS2K s2k = FKey.getS2K();
            s2k.setHashAlgorithm(hashAlgorithm);
            // ptLow is the simple S2K of type 0 without salt; it still uses usage 254 and the
            // SHA-1 check.
            if (protection == TSBPGPProtectionType.ptLow)
                s2k.setS2KType((byte) 0);
            else
            {
                s2k.setS2KType((protection == TSBPGPProtectionType.ptNormal) ? (byte) 1 : (byte) 3);
                s2k.setSalt(rnd.generate(8));
                // coded count 96: 65536 bytes hashed
                s2k.setCount((byte) 96);
            }
            int len = (data != null) ? data.length : 0;
            // The plaintext is the MPIs followed by their 20-byte SHA-1, so 130 bytes of MPIs
            // encrypt to 150.
            byte[] plain = new byte[len + 20];
            SBBufferUtils.sbMove(data, 0, plain, 0, len);
            byte[] digest = SBPGPMD.mdHash(2, data, len);
            SBBufferUtils.sbMove(digest, 0, plain, len, 20);
            // The IV is one block of the chosen cipher and is freshly random on each protection.
            byte[] iv = rnd.generate(SBPGPUtils.skGetBlockSize(encryptionAlgorithm));
            byte[] key = s2k.getSymmetricKey(passphrase, SBPGPUtils.skGetKeySize(encryptionAlgorithm));
            FKey.setEncryptedKey(cfb(true, encryptionAlgorithm, key, iv, plain));
            FKey.setIV(iv);
            FKey.setS2KUsage((byte) 254);
            FKey.setSymmetricAlgorithm((byte) (encryptionAlgorithm & 255));
            // The cleartext copy is kept, so the key stays usable without entering the new
            // passphrase.
            FSecretData = SBBufferUtils.cloneArray(data);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { rnd });
        }
    }

    static final byte[] cfb(boolean encrypt, int algorithm, byte[] key, byte[] iv, byte[] input)
    {
        TElSymmetricCrypto[] alg = { null };
        SBPGPUtils.symmetricInitialize(algorithm, alg, key, iv);
        try
        {
            int len = (input != null) ? input.length : 0;
            byte[][] out = { new byte[len] };
            if (encrypt)
                alg[0].encrypt(input, 0, len, out, 0, len);
            else
                alg[0].decrypt(input, 0, len, out, 0, len);
            return out[0];
        }
        finally
        {
            SBPGPUtils.symmetricFinalize(alg);
        }
    }

    /**
     * The raw value of the index-th MPI of the secret data.
     */
    protected final byte[] getSecretMPI(int index)
    {
        // FSecretData must be decrypted, and index must be below the algorithm's secret MPI count.
        // The MPIs are walked from the start.
        int len = FSecretData.length;
        int offset = 0;
        for (int i = 0; i < index; i++)
            offset += SBPGPUtils.mpIntSize(FSecretData, offset, len - offset);
        // mpIntSize includes the 2-byte bit count, so the MPI 00 09 01 FF has size 4 and value 01
        // FF.
        int size = SBPGPUtils.mpIntSize(FSecretData, offset, len - offset) - 2;
        byte[] result = new byte[size];
        SBBufferUtils.sbMove(FSecretData, offset + 2, result, 0, size);
        return result;
    }

    static final byte[] rawMPI(byte[] mpi)
    {
        // As in getSecretMPI, the 2-byte bit count is stripped.
        int size = SBPGPUtils.mpIntSize(mpi, 0, (mpi != null) ? mpi.length : 0) - 2;
        byte[] result = new byte[size];
        SBBufferUtils.sbMove(mpi, 2, result, 0, size);
        return result;
    }

    // ---- key material ----

    /**
     * A new key material object (owned by the caller): the public half's material, or with
     * publicOnly false also the secret values, which need the passphrase.
     */
    public final TElPublicKeyMaterial exportKeyMaterial(boolean publicOnly)
    {
        TElPublicKeyMaterial km = FPublicKey.exportKeyMaterial();
        if (publicOnly || km == null)
            return km;
        // The check comes after the public export, so the partly built material is freed before
        // throwing.
        if (!passphraseValid())
        {
            SBUtils.freeAndNil(new Object[] { km });
            throw new EElPGPKeyException("Invalid passphrase");
        }
        if (km instanceof TElRSAKeyMaterial)
        {
            byte[] n = ((TElRSAKeyMaterial) km).getPublicModulus();
            byte[] e = ((TElRSAKeyMaterial) km).getPublicExponent();
            // d, p and q are the first three secret MPIs; u, the fourth, is not used.
            byte[] d = getSecretMPI(0);
            byte[] p = getSecretMPI(1);
            byte[] q = getSecretMPI(2);
            TSBInteger size = new TSBInteger();
            size.value = 0;
            byte[] blob = new byte[0];
            // the first call reports the size, the second one encodes (CRT values are derived)
            ((TElRSAKeyMaterial) km).encodePrivateKey(n, 0, n.length, e, 0, e.length, d, 0, d.length, p, 0, p.length, q, 0, q.length, blob, 0, size);
            blob = new byte[size.value];
            if (!((TElRSAKeyMaterial) km).encodePrivateKey(n, 0, n.length, e, 0, e.length, d, 0, d.length, p, 0, p.length, q, 0, q.length, blob, 0, size))
                throw new EElPGPKeyException("Invalid secret key");
            // RSA and ElGamal materials are rebuilt with the secret values and replace the public
            // one, which is freed. DSA, EC and EdDSA take the secret value in place.
            TElRSAKeyMaterial rsa = new TElRSAKeyMaterial();
            rsa.loadSecret(blob, 0, size.value);
            SBUtils.freeAndNil(new Object[] { km });
            km = rsa;
        }
        else if (km instanceof TElDSAKeyMaterial)
            ((TElDSAKeyMaterial) km).setX(getSecretMPI(0));
        else if (km instanceof TElElGamalKeyMaterial)
        {
            TElElGamalKeyMaterial pub = (TElElGamalKeyMaterial) km;
            byte[] p = pub.getP();
            byte[] g = pub.getG();
            byte[] y = pub.getY();
            byte[] x = getSecretMPI(0);
            TElElGamalKeyMaterial elg = new TElElGamalKeyMaterial();
            elg.loadSecret(p, 0, p.length, g, 0, g.length, y, 0, y.length, x, 0, x.length);
            SBUtils.freeAndNil(new Object[] { km });
            km = elg;
        }
        else if (km instanceof TElECKeyMaterial)
            ((TElECKeyMaterial) km).setD(getSecretMPI(0));
        else if (km instanceof TElEdDSAKeyMaterial)
            ((TElEdDSAKeyMaterial) km).setSecretShare(getSecretMPI(0));
        return km;
    }

    /**
     * Rebuilds the public half's cached material; the secret data is decrypted again on demand.
     */
    public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial)
    {
        FPublicKey.importKeyMaterial(keyMaterial);
        // Cached signing material belongs to the old key, so it is dropped, and prepareForSigning
        // builds it again.
        Object[] ref = { FKeyMaterial };
        SBUtils.freeAndNil(ref);
        FKeyMaterial = (TElPublicKeyMaterial) ref[0];
        FSecretData = null;
    }

    /**
     * Fills both halves from key material that holds the secret values; the secret MPIs are
     * stored in clear.
     */
    public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial, Date creationTime, int version, int expires)
    {
        // The public half is filled first. The secret packet then copies its version, time,
        // expiry, algorithm and six key material slots.
        FPublicKey.importKeyMaterial(keyMaterial, creationTime, version, expires);
        TElPGPPublicKeyEntity pub = FPublicKey.FKey;
        acquireLock();
        try
        {
            FKey.setVersion(pub.getVersion());
            FKey.setTimestamp(pub.getTimestamp());
            FKey.setExpires(pub.getExpires());
            FKey.setPublicKeyAlgorithm((byte) (pub.getPublicKeyAlgorithm() & 255));
            for (int i = 0; i <= 5; i++)
                FKey.setKeyMaterial(i, SBBufferUtils.cloneArray(pub.getKeyMaterial(i)));
            // Only EC keys carry a curve OID, KDF hash and KEK algorithm.
            if (keyMaterial instanceof TElECKeyMaterial)
            {
                FKey.setCurveOID(pub.getCurveOID());
                FKey.setKDFHashAlgorithm((byte) (pub.getKDFHashAlgorithm() & 255));
                FKey.setKEKSymmetricAlgorithm((byte) (pub.getKEKSymmetricAlgorithm() & 255));
            }
            byte[] data;
            if (keyMaterial instanceof TElRSAKeyMaterial)
            {
                TSBInteger size = new TSBInteger();
                size.value = 0;
                byte[] blob = new byte[0];
                // A sizing call comes first, then the call that fills the blob.
                keyMaterial.saveSecret(blob, 0, size);
                blob = new byte[size.value];
                keyMaterial.saveSecret(blob, 0, size);
                TElRSADecodedPrivateKey dk = ((TElRSAKeyMaterial) keyMaterial).decodePrivateKey(blob, 0, size.value);
                // OpenPGP wants p < q and u = p^-1 mod q: PKCS#1's prime2, prime1 and
                // coefficient (prime2^-1 mod prime1) give exactly that.
                data = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBPGPUtils.writeMPInt2(dk.D), SBPGPUtils.writeMPInt2(dk.Q)),
                    SBBufferUtils.sbConcatArrays(SBPGPUtils.writeMPInt2(dk.P), SBPGPUtils.writeMPInt2(dk.QInv)));
            }
            else if (keyMaterial instanceof TElDSAKeyMaterial)
                data = SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial) keyMaterial).getX());
            else if (keyMaterial instanceof TElElGamalKeyMaterial)
                data = SBPGPUtils.writeMPInt2(((TElElGamalKeyMaterial) keyMaterial).getX());
            else if (keyMaterial instanceof TElECKeyMaterial)
                data = SBPGPUtils.writeMPInt2(((TElECKeyMaterial) keyMaterial).getD());
            else
                data = SBPGPUtils.writeMPInt2(((TElEdDSAKeyMaterial) keyMaterial).getSecretShare());
            // The MPIs are stored in clear; generate or changeProtection applies a passphrase
            // later.
            setSecretData(data);
            FPublicKey.FKey.assignFromSecret(FKey);
            // The key ID is recomputed on next use, since the key data has changed.
            FPublicKey.FKeyIDCalculated = false;
        }
        finally
        {
            releaseLock();
        }
    }

    static final TElPublicKeyMaterial createKeyMaterial(int algorithm, int curve)
    {
        // These are OpenPGP public-key algorithm IDs: RSA is 1 to 3, ElGamal 16 and 20, DSA 17,
        // EdDSA 22. ECDH 18 and ECDSA 19 share EC material. curve matters only for 18 and 19.
        switch (algorithm)
        {
            case 1:
            case 2:
            case 3:
                return new TElRSAKeyMaterial();
            case 17:
                return new TElDSAKeyMaterial();
            case 16:
            case 20:
                return new TElElGamalKeyMaterial();
            case 18:
            case 19:
            {
                TElECKeyMaterial ec = new TElECKeyMaterial();
                ec.setCurveOID(SBPGPUtils.oidByPGPCurve(curve));
                return ec;
            }
            case 22:
                return new TElEdDSAKeyMaterial();
            default:
                throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
        }
    }

    /**
     * Starts generating the key material in the background; generate() then completes the key.
     */
    public final void beginGenerate(int bits, int algorithm)
    {
        // Only one generation runs at a time. FCurve and FQBits are read now, so they must be set
        // first.
        if (FGenerationKM != null)
            throw new EElPGPInvalidOperationException("Key is already being generated");
        FGenerationBits = bits;
        FGenerationAlgorithm = algorithm;
        FGenerationKM = createKeyMaterial(algorithm, FCurve);
        // A QBits value is used only for DSA; 0 leaves the size to the material.
        if (FGenerationKM instanceof TElDSAKeyMaterial && FQBits != 0)
            ((TElDSAKeyMaterial) FGenerationKM).beginGenerate(bits, FQBits);
        else
            FGenerationKM.beginGenerate(bits);
    }

    public final void cancelGeneration() throws InterruptedException
    {
        if (FGenerationKM == null)
            return;
        // The running operation is cancelled before the material is freed, after which
        // beginGenerate can run again.
        FGenerationKM.cancelAsyncOperation();
        Object[] ref = { FGenerationKM };
        SBUtils.freeAndNil(ref);
        FGenerationKM = (TElPublicKeyMaterial) ref[0];
    }

    public boolean asyncOperationFinished()
    {
        // The result is also true when no generation was started.
        return FGenerationKM == null || FGenerationKM.getAsyncOperationFinished();
    }

    /**
     * Generates the key (or completes the one begun by beginGenerate) and protects it with
     * passphrase: version 3 packets for useOldPackets (carrying the validity in days), else
     * version 4.
     */
    public final void generate(String passphrase, int bits, int algorithm, boolean useOldPackets, int expires)
    {
        // A key that already holds data is refused.
        if (FReadOnly || FPublicKey.FReadOnly)
            throw new EElPGPKeyException("Cannot modify key");
        TElPublicKeyMaterial km;
        // After beginGenerate the bits argument is unused. The algorithm argument still sets the
        // packet's algorithm below, so it must match the one begun.
        if (FGenerationKM != null)
        {
            km = FGenerationKM;
            // FGenerationKM is cleared before endGenerate, so a new beginGenerate is allowed
            // afterwards.
            FGenerationKM = null;
            km.endGenerate();
        }
        else
        {
            km = createKeyMaterial(algorithm, FCurve);
            if (km instanceof TElDSAKeyMaterial && FQBits != 0)
                ((TElDSAKeyMaterial) km).generate(bits, FQBits);
            else if (km instanceof TElECKeyMaterial)
            {
                // ECDH on curve 5 goes through pgpc25519Generate; other curves use the generic EC
                // generation.
                if (algorithm == 18 && FCurve == 5)
                    SBPGPKeys.pgpc25519Generate((TElECKeyMaterial) km);
                else
                    ((TElECKeyMaterial) km).generate();
            }
            else
                km.generate(bits);
        }
        try
        {
            // A time set through setTimeStamp wins; otherwise the current UTC time is used.
            Date time = (FTimeStamp != null) ? FTimeStamp : SBPGPUtils.utcTime();
            // Version 3 keeps the expiry in the key packet. Version 4 gets 0 here and takes its
            // expiry from signatures.
            importKeyMaterial(km, time, useOldPackets ? 3 : 4, useOldPackets ? expires : 0);
            // the material was imported as the type's default algorithm (1, 17, 20, 19, 22)
            FKey.setPublicKeyAlgorithm((byte) (algorithm & 255));
            if (algorithm == 18)
            {
                // ECDH keys carry their KDF hash and key-wrap algorithms (RFC 6637)
                FKey.setKDFHashAlgorithm((byte) (SBPGPUtils.hashAlgorithmByPGPCurve(FCurve) & 255));
                FKey.setKEKSymmetricAlgorithm((byte) (SBPGPUtils.symmetricAlgorithmByPGPCurve(FCurve) & 255));
            }
            FPublicKey.setUseOldPackets(useOldPackets);
            // New keys are protected as ptHigh with algorithm 3 and hash 2, or stored in clear for
            // an empty passphrase.
            protectSecretData(FSecretData, passphrase, TSBPGPProtectionType.ptHigh, 3, 2);
            FPassphrase = (passphrase == null) ? "" : passphrase;
            FPublicKey.FKey.assignFromSecret(FKey);
            FPublicKey.FKeyIDCalculated = false;
            // The key is marked read-only only after every step has succeeded. From then on,
            // getQBits and getCurve read the public half.
            FReadOnly = true;
            FPublicKey.FReadOnly = true;
        }
        finally
        {
            // km is freed in every case, also on failure.
            SBUtils.freeAndNil(new Object[] { km });
        }
    }

    /**
     * Builds the secret key material once, so that the following signatures reuse it.
     */
    public void prepareForSigning(boolean priorityOnPerformance)
    {
        // exportKeyMaterial throws on a wrong passphrase. The cached material lives until Destroy
        // or importKeyMaterial.
        if (FKeyMaterial == null)
            FKeyMaterial = exportKeyMaterial(false);
        FKeyMaterial.prepareForSigning(priorityOnPerformance);
    }

    public void cancelPreparation() throws InterruptedException
    {
        if (FKeyMaterial != null)
            FKeyMaterial.cancelAsyncOperation();
    }

    // ---- signing ----

    final void writePacketData(TObject sender, TObject entity, byte[] buffer, int index, int count)
    {
        // Each write call appends count bytes and keeps what was already captured, so a packet
        // written in several pieces arrives whole.
        int len = (FPacketData != null) ? FPacketData.length : 0;
        FPacketData = (byte[]) system.fpc_setlength_dynarr_generic(FPacketData, new byte[len + count], false, true);
        SBBufferUtils.sbMove(buffer, index, FPacketData, len, count);
    }

    /**
     * Appends the packet as written with the given flags to FPacketData.
     */
    final void capturePacket(TElPGPEntity packet, int flags)
    {
        // The packet's own write handler is saved and restored in finally. Afterwards the packet
        // writes normally again, with its write flags back at 0.
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        packet.getOnWrite().fpcDeepCopy(event);
        packet.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class}));
        try
        {
            packet.setWriteFlags(flags);
            packet.save(null, null);
        }
        finally
        {
            packet.setWriteFlags(0);
            packet.setOnWrite(event);
        }
    }

    final TElHashFunction startHash(TElPGPSignature signature)
    {
        TElHashFunction[] hash = { null };
        SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
        return hash[0];
    }

    /**
     * Signs the data already fed to hash: the signature gets the class signatureType, this key's
     * algorithm and ID, its hashed part (and for version 4 the trailer) is added to the hash, and
     * the digest is signed with the secret key.
     */
    public final void sign(TElHashFunction hash, TElPGPSignature signature, int signatureType)
    {
        // The check fails before the signature is touched when the secret MPIs cannot be
        // decrypted.
        if (!passphraseValid())
            throw new EElPGPUserException("Invalid passphrase");
        TElPGPSignatureEntity entity = signature.FSignature;
        entity.setSignatureClass((byte) (signatureType & 255));
        entity.setPublicKeyAlgorithm(getPublicKeyAlgorithm());
        entity.setKeyID(keyID());
        if ((entity.getVersion() & 255) == 4)
        {
            // version 4 names its signer in an (unhashed) issuer subpacket
            TElPGPIssuerKeyIDSignatureSubpacket issuer = (TElPGPIssuerKeyIDSignatureSubpacket) signature.getExtensionByType(TSBPGPSignatureExtension.seIssuerKeyID, 0);
            if (issuer == null)
            {
                issuer = new TElPGPIssuerKeyIDSignatureSubpacket();
                issuer.setHashed(false);
                issuer.setCritical(false);
                entity.getSubpackets().add(issuer);
            }
            issuer.setKeyID(keyID());
        }
        byte[] digest;
        acquireLock();
        try
        {
            // FPacketData is shared scratch, so every capture and its hashing happen under the
            // lock, and the buffer is emptied afterwards.
            FPacketData = new byte[0];
            capturePacket(entity, 9);
            int sz = FPacketData.length;
            hash.update(FPacketData, 0, sz);
            if ((entity.getVersion() & 255) == 4)
            {
                // The version 4 trailer is 04 FF and the byte count of the captured hashed part,
                // big-endian. For example, sz = 300 gives 04 FF 00 00 01 2C.
                byte[] trailer = new byte[] { 4, (byte) 255, (byte) (sz >>> 24), (byte) (sz >>> 16), (byte) (sz >>> 8), (byte) sz };
                hash.update(trailer, 0, 6);
            }
            FPacketData = new byte[0];
            digest = SBPGPMD.mdFinalize(new TElHashFunction[]{ hash });
        }
        finally
        {
            releaseLock();
        }
        // The first two digest bytes go into the signature as its left 16 bits, so a digest
        // starting 3A 7F gives 0x3A7F.
        entity.setLeftBits((short) (((digest[0] & 255) << 8) | (digest[1] & 255)));
        TSBPGPSignatureMaterial sm = new TSBPGPSignatureMaterial();
        // Material cached by prepareForSigning is reused and kept. Otherwise a temporary material
        // is exported and freed in the finally block.
        TElPublicKeyMaterial km = (FKeyMaterial != null) ? FKeyMaterial : exportKeyMaterial(false);
        try
        {
            switch (getPublicKeyAlgorithm())
            {
                case 1:
                case 3:
                {
                    // The DigestInfo prefix is added here, so the RSA crypto is told not to add
                    // one and to take the input as a hash.
                    byte[] input = SBPGPUtils.addPKCS1Prefix(digest, signature.getHashAlgorithm());
                    TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(0, null);
                    rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    rsa.setUseAlgorithmPrefix(false);
                    rsa.setInputIsHash(true);
                    rsa.setKeyMaterial(km);
                    try
                    {
                        sm.Value0 = SBPGPUtils.writeMPInt2(signDetached(rsa, input));
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { rsa });
                    }
                    break;
                }
                case 17:
                {
                    TElDSAPublicKeyCrypto dsa = new TElDSAPublicKeyCrypto(4, null);
                    dsa.setInputIsHash(true);
                    dsa.setKeyMaterial(km);
                    try
                    {
                        // The signature is split into r and s with a sizing call and then a
                        // filling call; OpenPGP stores them as two MPIs.
                        byte[] sig = signDetached(dsa, digest);
                        byte[][] r = { new byte[0] };
                        int[] rSize = { 0 };
                        byte[][] s = { new byte[0] };
                        int[] sSize = { 0 };
                        dsa.decodeSignature(sig, 0, sig.length, r, 0, rSize, s, 0, sSize);
                        r[0] = new byte[rSize[0]];
                        s[0] = new byte[sSize[0]];
                        dsa.decodeSignature(sig, 0, sig.length, r, 0, rSize, s, 0, sSize);
                        sm.Value0 = SBPGPUtils.writeMPInt2(r[0]);
                        sm.Value1 = SBPGPUtils.writeMPInt2(s[0]);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { dsa });
                    }
                    break;
                }
                case 19:
                {
                    TElECDSAPublicKeyCrypto ecdsa = new TElECDSAPublicKeyCrypto(15, null);
                    ecdsa.setInputIsHash(true);
                    ecdsa.setKeyMaterial(km);
                    try
                    {
                        // As for DSA, r and s are decoded in two calls and stored as two MPIs.
                        byte[] sig = signDetached(ecdsa, digest);
                        byte[][] r = { new byte[0] };
                        int[] rSize = { 0 };
                        byte[][] s = { new byte[0] };
                        int[] sSize = { 0 };
                        ecdsa.decodeSignature(sig, 0, sig.length, r, 0, rSize, s, 0, sSize);
                        r[0] = new byte[rSize[0]];
                        s[0] = new byte[sSize[0]];
                        ecdsa.decodeSignature(sig, 0, sig.length, r, 0, rSize, s, 0, sSize);
                        sm.Value0 = SBPGPUtils.writeMPInt2(r[0]);
                        sm.Value1 = SBPGPUtils.writeMPInt2(s[0]);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { ecdsa });
                    }
                    break;
                }
                case 22:
                {
                    TElPublicKeyCrypto eddsa = new TElEdDSAPublicKeyCrypto();
                    eddsa.setKeyMaterial(km);
                    try
                    {
                        // An EdDSA signature is R and S of 32 bytes each; any other length is
                        // refused.
                        byte[] sig = signDetached(eddsa, digest);
                        if (sig.length != 64)
                            throw new EElPGPKeyException("Invalid signature");
                        byte[] r = new byte[32];
                        byte[] s = new byte[32];
                        SBBufferUtils.sbMove(sig, 0, r, 0, 32);
                        SBBufferUtils.sbMove(sig, 32, s, 0, 32);
                        sm.Value0 = SBPGPUtils.writeMPInt2(r);
                        sm.Value1 = SBPGPUtils.writeMPInt2(s);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { eddsa });
                    }
                    break;
                }
                // These algorithms only encrypt and cannot sign.
                case 2:
                case 16:
                case 18:
                case 20:
                    throw new EElPGPUnsupportedAlgorithmException("Invalid signing algorithm");
                default:
                    throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
            }
        }
        finally
        {
            if (km != FKeyMaterial)
                SBUtils.freeAndNil(new Object[] { km });
        }
        entity.setSignatureMaterial(sm);
        signature.FReadOnly = true;
    }

    /**
     * The first call with an empty buffer returns the size needed. The second call writes the
     * signature, and the result is trimmed to the bytes actually written.
     */
    static final byte[] signDetached(TElPublicKeyCrypto crypto, byte[] input)
    {
        int size = crypto.signDetached(input, 0, input.length, new byte[0], 0, 0);
        byte[] out = new byte[size];
        size = crypto.signDetached(input, 0, input.length, out, 0, size);
        return (byte[]) system.fpc_setlength_dynarr_generic(out, new byte[size], false, true);
    }

    static final TElPGPEntity userPacket(TElPGPCustomUser user)
    {
        if (user instanceof TElPGPUserID)
            return ((TElPGPUserID) user).FPacket;
        if (user instanceof TElPGPUserAttr)
            return ((TElPGPUserAttr) user).FPacket;
        throw new EElPGPUserException("Invalid parameter");
    }

    /**
     * Certifies user on key (class 16 + certificationType, 0 to 3).
     */
    public final void sign(TElPGPCustomPublicKey key, TElPGPCustomUser user, TElPGPSignature signature, int certificationType)
    {
        TElHashFunction hash = startHash(signature);
        acquireLock();
        try
        {
            FPacketData = new byte[0];
            // The key packet goes into the hash before the user packet.
            capturePacket(key.FKey, 3);
            // version 2 and 3 signatures take the user packet without its v4 header
            capturePacket(userPacket(user), ((signature.FSignature.getVersion() & 255) == 4) ? 3 : 1);
            hash.update(FPacketData, 0, FPacketData.length);
        }
        finally
        {
            releaseLock();
        }
        // sign takes the lock itself and is called only after the lock has been released here.
        sign(hash, signature, 16 + certificationType);
    }

    /**
     * Binds subkey to this (primary) key: class 24 over the primary and the subkey packets. A
     * signing subkey given as subkeySecret adds its primary key binding signature (class 25)
     * as an embedded signature.
     */
    public final void sign(TElPGPCustomPublicKey subkey, TElPGPSignature signature, TElPGPCustomSecretKey subkeySecret)
    {
        if (subkeySecret != null)
        {
            TElPGPSignature back = new TElPGPSignature();
            try
            {
                back.setVersion(signature.getVersion());
                back.setHashAlgorithm(signature.getHashAlgorithm());
                back.setCreationTime(signature.getCreationTime());
                // The subkey makes the class 25 back signature over the same primary-then-subkey
                // data. It uses the outer signature's version, hash algorithm and creation time.
                subkeySecret.sign(subkeySecret.startBindingHash(FPublicKey, subkey, back), back, 25);
                TElPGPEmbeddedSignatureSignatureSubpacket embedded = new TElPGPEmbeddedSignatureSignatureSubpacket();
                embedded.setHashed(true);
                // the subpacket owns its entity, and back is freed below
                TElPGPSignatureEntity copy = new TElPGPSignatureEntity();
                copy.assign(back.FSignature);
                embedded.setSignature(copy);
                // The embedded signature is a hashed subpacket, so it must be in the list before
                // the outer signature is hashed below.
                signature.FSignature.getSubpackets().add(embedded);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { back });
            }
        }
        sign(startBindingHash(FPublicKey, subkey, signature), signature, 24);
    }

    final TElHashFunction startBindingHash(TElPGPCustomPublicKey primary, TElPGPCustomPublicKey subkey, TElPGPSignature signature)
    {
        TElHashFunction hash = startHash(signature);
        acquireLock();
        try
        {
            FPacketData = new byte[0];
            capturePacket(primary.FKey, 3);
            capturePacket(subkey.FKey, 3);
            hash.update(FPacketData, 0, FPacketData.length);
        }
        finally
        {
            releaseLock();
        }
        return hash;
    }

    /**
     * Revokes key: class 32 for a primary key, class 40 (over its primary and itself) for a
     * subkey.
     */
    public final void revoke(TElPGPCustomPublicKey key, TElPGPSignature signature)
    {
        TElHashFunction hash = startHash(signature);
        // Class 32 revokes a key; it becomes 40 for a subkey.
        int signatureClass = 32;
        acquireLock();
        try
        {
            FPacketData = new byte[0];
            if (key instanceof TElPGPPublicSubkey)
            {
                signatureClass = 40;
                // A version 4 subkey revocation covers the primary key packet before the subkey.
                // Older versions cover the subkey packet alone.
                if ((signature.FSignature.getVersion() & 255) == 4)
                    capturePacket(((TElPGPPublicSubkey) key).getSupkey().FKey, 3);
            }
            capturePacket(key.FKey, 3);
            hash.update(FPacketData, 0, FPacketData.length);
        }
        finally
        {
            releaseLock();
        }
        sign(hash, signature, signatureClass);
    }

    /**
     * Revokes the certification of user on key (class 48). A given certification lends its
     * hash algorithm to the revocation.
     */
    public final void revoke(TElPGPCustomPublicKey key, TElPGPCustomUser user, TElPGPSignature signature, TElPGPSignature certification)
    {
        if (certification != null)
            signature.setHashAlgorithm(certification.getHashAlgorithm());
        TElHashFunction hash = startHash(signature);
        acquireLock();
        try
        {
            FPacketData = new byte[0];
            capturePacket(key.FKey, 3);
            capturePacket(userPacket(user), ((signature.FSignature.getVersion() & 255) == 4) ? 3 : 1);
            hash.update(FPacketData, 0, FPacketData.length);
        }
        finally
        {
            releaseLock();
        }
        sign(hash, signature, 48);
    }

    // ---- decryption ----

    /**
     * Decrypts an encrypted session key: the result is the algorithm octet, the key and its
     * 16-bit checksum.
     */
    public final byte[] decrypt(TSBPGPEncryptedSymmetricKey key)
    {
        if (!passphraseValid())
            throw new EElPGPUserException("Invalid passphrase");
        // Each call exports fresh secret material and frees it at the end; FKeyMaterial is not
        // used here.
        TElPublicKeyMaterial km = exportKeyMaterial(false);
        try
        {
            switch (getPublicKeyAlgorithm())
            {
                case 1:
                case 2:
                {
                    TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(0, null);
                    rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    rsa.setUseAlgorithmPrefix(true);
                    rsa.setKeyMaterial(km);
                    try
                    {
                        // Value0 holds the RSA ciphertext as an MPI, and its 2-byte bit count is
                        // stripped.
                        return publicKeyDecrypt(rsa, rawMPI(key.Value0));
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { rsa });
                    }
                }
                case 16:
                case 20:
                {
                    TElElGamalPublicKeyCrypto elg = new TElElGamalPublicKeyCrypto(14, null);
                    elg.setKeyMaterial(km);
                    try
                    {
                        byte[] a = rawMPI(key.Value0);
                        byte[] b = rawMPI(key.Value1);
                        byte[][] enc = { new byte[0] };
                        int[] encSize = { 0 };
                        // a and b are joined into the crypto's input through a sizing call and a
                        // filling call. The decrypted block still carries PKCS#1 padding, which
                        // must be of type 2.
                        elg.encodeResult(a, 0, a.length, b, 0, b.length, enc, 0, encSize);
                        enc[0] = new byte[encSize[0]];
                        elg.encodeResult(a, 0, a.length, b, 0, b.length, enc, 0, encSize);
                        byte[] block = publicKeyDecrypt(elg, (byte[]) system.fpc_setlength_dynarr_generic(enc[0], new byte[encSize[0]], false, true));
                        byte[] type = new byte[1];
                        byte[] result = SBPGPUtils.unformatPKCS1(block, type);
                        if ((type[0] & 255) != 2)
                            throw new EElPGPException("Invalid PKCS1 padding");
                        return result;
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { elg });
                    }
                }
                case 18:
                    // Only algorithm 18 reaches this point with EC material.
                    return ecdhDecrypt((TElECKeyMaterial) km, key);
                default:
                    throw new EElPGPUnsupportedAlgorithmException("Invalid encryption algorithm");
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { km });
        }
    }

    static final byte[] publicKeyDecrypt(TElPublicKeyCrypto crypto, byte[] input)
    {
        int size = crypto.decrypt(input, 0, input.length, new byte[0], 0, 0);
        byte[] out = new byte[size];
        size = crypto.decrypt(input, 0, input.length, out, 0, size);
        return (byte[]) system.fpc_setlength_dynarr_generic(out, new byte[size], false, true);
    }

    /**
     * RFC 6637: the shared secret of this key and the ephemeral point gives, through the KDF, the
     * key that unwraps (RFC 3394) the padded session key.
     */
    final byte[] ecdhDecrypt(TElECKeyMaterial km, TSBPGPEncryptedSymmetricKey key)
    {
        byte[] shared;
        // For curve 5 the shared secret comes from pgpc25519Decrypt on the point taken from
        // Value0. Other curves pass the raw point to the ECDH crypto.
        if (getCurve() == 5)
            shared = SBPGPKeys.pgpc25519Decrypt(SBPGPUtils.extractPoint(key.Value0, false), km);
        else
        {
            byte[] point = rawMPI(key.Value0);
            TElPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto(29705, null);
            ecdh.setKeyMaterial(km);
            try
            {
                shared = publicKeyDecrypt(ecdh, point);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { ecdh });
            }
        }
        TElPGPPublicKeyEntity pub = FPublicKey.FKey;
        byte[] curveOID = pub.getCurveOID();
        int oidLen = (curveOID != null) ? curveOID.length : 0;
        // RFC 6637 KDF parameters are built here. They are one octet of OID length, the OID, the
        // algorithm octet, 03 01, the KDF hash and KEK algorithm octets, the 20 bytes "Anonymous
        // Sender    " and the 20-byte fingerprint. That totals oidLen + 46 bytes, so a 9-byte OID
        // gives 55.
        byte[] param = new byte[oidLen + 46];
        param[0] = (byte) (oidLen & 255);
        SBBufferUtils.sbMove(curveOID, 0, param, 1, oidLen);
        param[oidLen + 1] = (byte) (pub.getPublicKeyAlgorithm() & 255);
        param[oidLen + 2] = 3;
        param[oidLen + 3] = 1;
        param[oidLen + 4] = (byte) (pub.getKDFHashAlgorithm() & 255);
        param[oidLen + 5] = (byte) (pub.getKEKSymmetricAlgorithm() & 255);
        SBBufferUtils.sbMove(SBUtils.bytesOfString("Anonymous Sender    "), 0, param, oidLen + 6, 20);
        SBBufferUtils.sbMove(keyFP(), 0, param, oidLen + 26, 20);
        TElHashFunction[] kdf = { null };
        SBPGPMD.mdInitialize(kdf, pub.getKDFHashAlgorithm() & 255);
        // One KDF round with counter 00 00 00 01 is all that is hashed. The digest is then cut to
        // the KEK key size, so a 32-byte SHA-256 digest becomes 16 bytes for AES-128.
        kdf[0].update(new byte[] { 0, 0, 0, 1 }, 0, 4);
        kdf[0].update(shared, 0, shared.length);
        kdf[0].update(param, 0, param.length);
        byte[] kekKey = (byte[]) system.fpc_setlength_dynarr_generic(SBPGPMD.mdFinalize(kdf), new byte[SBPGPUtils.skGetKeySize(pub.getKEKSymmetricAlgorithm() & 255)], false, true);
        byte[] wrapped = key.Value1;
        // The wrapped key is the 8-byte register A followed by n blocks of 8 bytes. n must be at
        // least 1 and the length a multiple of 8, so a 40-byte value gives n = 4.
        int blocks = (wrapped.length >>> 3) - 1;
        if (blocks < 1 || (wrapped.length & 7) != 0)
            throw new EElPGPDecryptionFailedException("Invalid wrapped key");
        byte[] a = new byte[8];
        SBBufferUtils.sbMove(wrapped, 0, a, 0, 8);
        byte[] r = new byte[blocks << 3];
        SBBufferUtils.sbMove(wrapped, 8, r, 0, blocks << 3);
        TElSymmetricKeyMaterial kek = new TElSymmetricKeyMaterial(null);
        // An AES object is built whatever the KEK algorithm octet says, so that octet must name an
        // AES variant.
        TElSymmetricCrypto aes = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(pub.getKEKSymmetricAlgorithm() & 255), TSBSymmetricCryptoMode.cmECB, null);
        aes.setPadding(TSBSymmetricCipherPadding.cpNone);
        try
        {
            kek.setKey(kekKey);
            aes.setKeyMaterial(kek);
            aes.initializeDecryption();
            byte[] in = new byte[16];
            byte[][] out = { new byte[16] };
            // This is the RFC 3394 unwrap: six rounds run backwards, and each step decrypts A xor
            // t together with one block. t counts down from 6n to 1, so from 24 to 1 for n = 4,
            // and its values fit the low 32 bits that are XORed.
            for (int j = 5; j >= 0; j--)
            {
                for (int i = blocks; i >= 1; i--)
                {
                    int t = blocks * j + i;
                    SBBufferUtils.sbMove(a, 0, in, 0, 8);
                    in[4] ^= (byte) (t >>> 24);
                    in[5] ^= (byte) (t >>> 16);
                    in[6] ^= (byte) (t >>> 8);
                    in[7] ^= (byte) t;
                    SBBufferUtils.sbMove(r, (i - 1) << 3, in, 8, 8);
                    aes.decrypt(in, 0, 16, out, 0, 16);
                    SBBufferUtils.sbMove(out[0], 0, a, 0, 8);
                    SBBufferUtils.sbMove(out[0], 8, r, (i - 1) << 3, 8);
                }
            }
            byte[][] finalHolder = { new byte[0] };
            aes.finalizeDecryption(finalHolder, 0, 0);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { kek });
            SBUtils.freeAndNil(new Object[] { aes });
        }
        // A must end as eight A6 octets. Any other value means the derived KEK does not match, for
        // example because the shared secret or the parameters differ.
        for (int i = 0; i < 8; i++)
            if ((a[i] & 255) != 0xA6)
                throw new EElPGPDecryptionFailedException("Invalid wrapped key");
        // the padding octets each hold the padding length
        int padLen = r[r.length - 1] & 255;
        // The padding length comes from the last octet and must be 1 to 8. For example, 32
        // unwrapped bytes ending in 05 yield a 27-byte result.
        if (padLen < 1 || padLen > 8)
            throw new EElPGPDecryptionFailedException("Invalid wrapped key");
        byte[] result = new byte[r.length - padLen];
        SBBufferUtils.sbMove(r, 0, result, 0, result.length);
        return result;
    }
}
