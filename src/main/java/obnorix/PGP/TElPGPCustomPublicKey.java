/*
 * Keeps one OpenPGP public key packet with its signatures, trust record and a lazily computed key
 * ID and fingerprint, and encrypts to or verifies signatures with that key. FKey stores the public
 * values as MPIs with a two-byte length prefix. exportKeyMaterial strips those prefixes into a new
 * crypto key-material object for each operation, and the four-argument importKeyMaterial with
 * adjustKeyMaterialValues writes material back into the packet. Each verify variant checks the
 * signature class and that the issuer ID matches keyID(). It then serializes the relevant packets
 * by pointing their OnWrite handler at writePacketData, which appends to the shared FPacketData
 * buffer, and hashes that buffer before the core verify(hash, signature) finishes the check. FLock
 * guards that buffer, the stored material and the signature list, and FReadOnly must be true
 * before any verify call.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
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
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

/**
 * Base for primary keys and subkeys. isSigningKey and isEncryptingKey only look at subkeys when
 * the runtime object is a TElPGPPublicKey, and revocationVerify picks the required signature class
 * from whether the signer is a TElPGPPublicKey or a TElPGPPublicSubkey.
 */
public class TElPGPCustomPublicKey extends TObject
{
    /**
     * When true, the next ElGamal encrypt frees FPreparedKM after using it. prepareForEncryption
     * sets this to the inverse of forceRefresh, so material prepared with forceRefresh survives
     * across encrypt calls.
     */
    protected boolean FDestroyPreparedKM;
    /**
     * Fingerprint digest filled by calculateKeyID. It is empty for key versions other than 2, 3
     * and 4, and assign shares the array by reference instead of duplicating it.
     */
    protected byte[] FKeyFP;
    /**
     * Scratch buffer that writePacketData appends serialized packet bytes to. Every hashing path
     * resets it to empty before redirecting a packet's OnWrite here, so its content only means
     * something between that reset and the hash update that follows.
     */
    byte[] FPacketData;
    protected TObject FTag;
    /**
     * Local copy of the old-packet setting; setUseOldPackets keeps it in step with the packet's
     * own flag, and assign does not copy it.
     */
    boolean FUseOldPackets;
    /**
     * Eight-byte key ID cache, valid only while FKeyIDCalculated is true; calculateKeyID
     * zero-fills it for unrecognized key versions.
     */
    protected byte[] FKeyID = new byte[8];
    /**
     * The key packet itself: version, timestamp, expiry, algorithm and the public values as
     * length-prefixed MPIs. Every reader in this class skips two bytes before the magnitude.
     */
    protected TElPGPPublicKeyEntity FKey = new TElPGPPublicKeyEntity();
    /**
     * Owns its TElPGPSignature objects: addSignature stores copies, and clearSignatures and
     * Destroy call Free on each entry before dropping it.
     */
    protected ArrayList FSignatures = new ArrayList();
    protected TElPGPTrust FTrust = new TElPGPTrust();
    /**
     * Lazy-cache flag for FKeyID and FKeyFP. Only a successful calculateKeyID sets it and assign
     * copies it; nothing in this class resets it, so the cached ID and fingerprint stay as first
     * computed even if FKey values change later.
     */
    protected boolean FKeyIDCalculated = false;
    /**
     * Must be true before any verify method runs. The four-argument importKeyMaterial sets it once
     * it has written a packet header, and assign copies it from the source.
     */
    protected boolean FReadOnly = false;
    TElPGPCustomSecretKey FSecretKey = null;
    /**
     * ElGamal material built in advance by prepareForEncryption. encrypt uses it instead of
     * exporting fresh material, and encrypt, cancelPreparation or Destroy free it depending on
     * FDestroyPreparedKM.
     */
    protected TElPublicKeyMaterial FPreparedKM = null;
    boolean FEnabled = true;
    /**
     * -1 means automatic: getKeyHashAlgorithm then derives a value from the key. Any other value
     * is a PGP hash ID that overrides it, and exportKeyMaterial also passes it to DSA material.
     */
    int FKeyHashAlgorithm = -1;
    /**
     * A private clone of the material given to importKeyMaterial or copied by assign.
     * adjustKeyMaterialValues tests its type when writing MPIs, while encryption and verification
     * rebuild material from FKey through exportKeyMaterial.
     */
    protected TElPublicKeyMaterial FKeyMaterial = null;
    /**
     * Write lock around FPacketData, FKeyMaterial and the signature list. writePacketData takes it
     * again while callers such as calculateKeyID and the verify methods already hold it.
     */
    protected TElSharedResource FLock = new TElSharedResource();
    /**
     * Creation time of the newest signature whose key expiration refreshKeyExpirationTime has
     * applied; null until the first one is applied.
     */
    protected Date FLastCreationTime = null;
    
    /**
     * Overridable hook for emptying owned lists; the base version only empties the signature list
     * and frees each signature on the way.
     */
    protected void clearLists()
    {
        clearSignatures();
    }
    
    /**
     * Every acquireLock in this class is paired with releaseLock in a finally block, so an
     * exception in the locked part cannot leave the lock held.
     */
    public final void acquireLock()
    {
        FLock.waitToWrite();
    }
    
    public final void releaseLock()
    {
        FLock.done();
    }
    
    /**
     * Equality test for the same key. It requires the same runtime class name, the same algorithm,
     * matching key IDs and fingerprints, the same curve OID for EC keys, and byte-equal public
     * MPIs. Calling keyID() and keyFP() on both sides may run calculateKeyID and take each key's
     * lock.
     */
    protected final boolean compare(TElPGPCustomPublicKey key)
    {
        boolean result = false;
        byte[] myKeyID = new byte[8];
        byte[] hisKeyID = new byte[8];
        // A null key, or one of a different concrete class, is never equal, even when its packet
        // bytes match.
        if ((key == null) || !(key.getClass().getName().equals(getClass().getName())) || (key.getPublicKeyAlgorithm() != getPublicKeyAlgorithm()))
        {
			return result;
        }
        // keyID() already returns a fresh copy, so filling the local arrays leaves both caches
        // untouched.
        system.fpc_copy_shallow_array(keyID(), myKeyID, -1, -1);
        system.fpc_copy_shallow_array(key.keyID(), hisKeyID, -1, -1);
        if (SBPGPUtils.compareKeyID(myKeyID, hisKeyID) && SBPGPUtils.compareKeyFP(keyFP(), key.keyFP()))
        {
            // Algorithms 18 and 19 hold a curve point, so keys on different curve OIDs are unequal
            // even when the point bytes agree.
            if ((getPublicKeyAlgorithm() == 18) || (getPublicKeyAlgorithm() == 19))
            {
                if (!SBBufferUtils.compareMem(FKey.getCurveOID(), key.FKey.getCurveOID()))
                {
                    return false;
                }
            }
            // Compares as many MPIs as algorithmMPIntsPublic reports for the algorithm. With a
            // count of zero the loop is skipped, and the keys are equal on ID and fingerprint
            // alone.
            int count = obnorix.PGP.SBPGPUtils.algorithmMPIntsPublic(getPublicKeyAlgorithm()) - 1;
            if (count >= 0)
            {
                int i = -1;
                do 
                {
                    i++;
                    // A missing MPI counts as length 0. Two MPIs match when their lengths agree
                    // and, for a non-zero length, every byte agrees. Example: two 258-byte MPIs
                    // that differ in one byte return false at that index.
                    if (!((((FKey.getKeyMaterial(i) != null) ? FKey.getKeyMaterial(i).length : 0) == ((key.FKey.getKeyMaterial(i) != null) ? key.FKey.getKeyMaterial(i).length : 0)) && ((((FKey.getKeyMaterial(i) != null) ? FKey.getKeyMaterial(i).length : 0) <= 0) || SBBufferUtils.compareMem(FKey.getKeyMaterial(i), 0, key.FKey.getKeyMaterial(i), 0, ((FKey.getKeyMaterial(i) != null) ? FKey.getKeyMaterial(i).length : 0)))))
                    {
                        return result;
                    }
                }
                while (!(count <= i));
            }
            result = true;
        }
        return result;
    }
    
    /**
     * Merges another copy of the same key into this one. A non-zero expiry overrides ours, and
     * each signature is added or merged through addSignature. Trust is copied only when the low
     * byte of its flags is non-zero, so an empty trust record never erases ours.
     */
    protected void update(TElPGPCustomPublicKey key)
    {
        if (key.getExpires() != 0)
        {
            setExpires(key.getExpires());
        }
        int count = key.getSignatureCount() - 1;
        if (count >= 0)
        {
            int i = -1;
            do 
            {
                i++;
                // addSignature stores a copy, so key keeps ownership of the objects in its own
                // list.
                addSignature(key.getSignatures(i));
            }
            while (!(count <= i));
        }
        if ((key.FTrust.FTrust.getFlags() & 255) != 0)
        {
            FTrust.assign(key.FTrust);
        }
    }
    
    /**
     * Builds a new key-material object from FKey's MPIs on each call; the caller owns it and must
     * free it, as encrypt and verify do. Each MPI is copied without its two-byte prefix: for a
     * 258-byte modulus MPI, sz is 256 and bytes 2 to 257 are moved. Algorithms with no case return
     * null.
     */
    public final obnorix.Base.TElPublicKeyMaterial exportKeyMaterial()
    {
        TElPublicKeyMaterial res = null;
        byte[] modulus = new byte[0];
        byte[] exponent = new byte[0];
        byte[] prime = new byte[0];
        byte[] groupOrder = new byte[0];
        byte[] generator = new byte[0];
        byte[] priv = new byte[0];
        try
        {
            // Masking with 255 keeps the algorithm ID in 0..255 so it matches the case labels.
            int algoId = FKey.getPublicKeyAlgorithm() & 255;
            switch (algoId)
            {
                // Algorithms 1, 2 and 3 all load the same two values, modulus then exponent, into
                // RSA material.
                case 1:
                case 2:
                case 3:
                    {
                        byte[] mod = FKey.getRSAPublicModulus();
                        int sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, modulus, 0, sz);
                        mod = FKey.getRSAPublicExponent();
                        sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        exponent = (byte[])system.fpc_setlength_dynarr_generic(exponent, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, exponent, 0, sz);
                        TElRSAKeyMaterial rsa = new TElRSAKeyMaterial();
                        res = rsa;
                        rsa.loadPublic(modulus, 0, (modulus != null) ? modulus.length : 0, exponent, 0, (exponent != null) ? exponent.length : 0);
                        break;
                    }
                // Algorithms 16 and 20 share ElGamal material built from prime, generator and
                // public value; here the local named priv holds the public value.
                case 16:
                case 20:
                    {
                        byte[] mod = FKey.getElGamalPrime();
                        int sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        prime = (byte[])system.fpc_setlength_dynarr_generic(prime, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, prime, 0, sz);
                        mod = FKey.getElGamalGroupGenerator();
                        sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        generator = (byte[])system.fpc_setlength_dynarr_generic(generator, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, generator, 0, sz);
                        mod = FKey.getElGamalPublicKeyValue();
                        sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        priv = (byte[])system.fpc_setlength_dynarr_generic(priv, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, priv, 0, sz);
                        TElElGamalKeyMaterial elg = new TElElGamalKeyMaterial();
                        res = elg;
                        elg.loadPublic(prime, 0, (prime != null) ? prime.length : 0, generator, 0, (generator != null) ? generator.length : 0, priv, 0, (priv != null) ? priv.length : 0);
                        break;
                    }
                // DSA material receives four MPIs in packet order: prime, group order, generator
                // and public value.
                case 17:
                    {
                        byte[] mod = FKey.getDSAPublicPrime();
                        int sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        prime = (byte[])system.fpc_setlength_dynarr_generic(prime, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, prime, 0, sz);
                        mod = FKey.getDSAPublicGroupOrder();
                        sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        groupOrder = (byte[])system.fpc_setlength_dynarr_generic(groupOrder, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, groupOrder, 0, sz);
                        mod = FKey.getDSAPublicGroupGenerator();
                        sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        generator = (byte[])system.fpc_setlength_dynarr_generic(generator, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, generator, 0, sz);
                        mod = FKey.getDSAPublicKeyValue();
                        sz = SBPGPUtils.mpIntSize(mod, 0, (mod != null) ? mod.length : 0) - 2;
                        priv = (byte[])system.fpc_setlength_dynarr_generic(priv, new byte[sz], false, true);
                        obnorix.Base.SBBufferUtils.sbMove(mod, 2, priv, 0, sz);
                        TElDSAKeyMaterial dsa = new TElDSAKeyMaterial();
                        res = dsa;
                        dsa.importPublicKey(prime, 0, (prime != null) ? prime.length : 0, groupOrder, 0, (groupOrder != null) ? groupOrder.length : 0, generator, 0, (generator != null) ? generator.length : 0, priv, 0, (priv != null) ? priv.length : 0);
                        // An explicit key hash algorithm is translated from its PGP ID to the
                        // library's own ID. With -1 the material keeps whatever hash it defaults
                        // to.
                        if (FKeyHashAlgorithm != -1)
                        {
                            dsa.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmFromPGP(FKeyHashAlgorithm));
                        }
                        break;
                    }
                // Both EC algorithms read the point from the first MPI. For curve code 5 the
                // material is switched to raw points before setQ receives the extracted point.
                case 18:
                case 19:
                    {
                        TElECKeyMaterial ec = new TElECKeyMaterial();
                        res = ec;
                        ec.setCurveOID(FKey.getCurveOID());
                        byte[] keyData = FKey.getKeyMaterial(0);
                        if (getCurve() == 5)
                        {
                            ec.setRawPoints(true);
                        }
                        ec.setQ(obnorix.PGP.SBPGPUtils.extractPoint(keyData, false));
                        break;
                    }
                // EdDSA material gets only the extracted public point; no curve OID is set in this
                // branch.
                case 22:
                    {
                        TElEdDSAKeyMaterial eddsa = new TElEdDSAKeyMaterial();
                        res = eddsa;
                        byte[] keyData = FKey.getKeyMaterial(0);
                        eddsa.setPublicShare(obnorix.PGP.SBPGPUtils.extractPoint(keyData, false));
                        break;
                    }
                default:
                    {
						res = null;
						break;
                    }
            }
        }
        finally
        {
            // The one-element holders let releaseArrays wipe each temporary copy of the key
            // values, whether the switch completed or threw.
            byte[][] modulusHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(modulusHolder, 0);
            modulusHolder[0] = modulus;
            byte[][] exponentHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(exponentHolder, 0);
            exponentHolder[0] = exponent;
            byte[][] primeHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(primeHolder, 0);
            primeHolder[0] = prime;
            byte[][] groupOrderHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(groupOrderHolder, 0);
            groupOrderHolder[0] = groupOrder;
            byte[][] generatorHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(generatorHolder, 0);
            generatorHolder[0] = generator;
            byte[][] privHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(privHolder, 0);
            privHolder[0] = priv;
            obnorix.Base.SBUtils.releaseArrays(modulusHolder, exponentHolder, primeHolder, groupOrderHolder, generatorHolder, privHolder);
        }
        return res;
    }
    
    /**
     * Replaces the stored material with a clone of keyMaterial after checking that it is one of
     * the five supported types. Unlike the four-argument overload it takes no lock and leaves
     * FKey, FReadOnly and the cached key ID unchanged.
     */
    public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial)
    {
        if (!(keyMaterial instanceof TElRSAKeyMaterial) && !(keyMaterial instanceof TElDSAKeyMaterial) && !(keyMaterial instanceof TElElGamalKeyMaterial) && !(keyMaterial instanceof TElECKeyMaterial) && !(keyMaterial instanceof TElEdDSAKeyMaterial))
        {
            throw new EElPGPKeyException("Unsupported key material");
        }
        // The previous clone is freed first; freeAndNil returns null through the holder, and that
        // null is stored back.
        if (FKeyMaterial != null)
        {
            Object[] materialHolder = new Object[] {FKeyMaterial};
            obnorix.Base.SBUtils.freeAndNil(materialHolder);
            FKeyMaterial = (TElPublicKeyMaterial)(materialHolder[0]);
        }
        Object obj = keyMaterial.clone();
        {
            FKeyMaterial = (TElPublicKeyMaterial)obj;
        }
    }
    
    /**
     * Writes the stored material's values back into FKey as MPIs through writeMPInt2, one setter
     * per component. The type tests use the stored clone, but the EC and EdDSA branches read Q,
     * the curve OID and the public share from frame.KeyMaterial, the object the caller passed in.
     */
    public static final void adjustKeyMaterialValues(PublicKeyFrame frame)
    {
        if (frame.self.FKeyMaterial instanceof TElRSAKeyMaterial)
        {
            frame.self.FKey.setRSAPublicModulus(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElRSAKeyMaterial)(frame.self.FKeyMaterial)).getPublicModulus()));
            frame.self.FKey.setRSAPublicExponent(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElRSAKeyMaterial)(frame.self.FKeyMaterial)).getPublicExponent()));
        }
        else if (frame.self.FKeyMaterial instanceof TElDSAKeyMaterial)
        {
            frame.self.FKey.setDSAPublicPrime(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial)(frame.self.FKeyMaterial)).getP()));
            frame.self.FKey.setDSAPublicGroupOrder(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial)(frame.self.FKeyMaterial)).getQ()));
            frame.self.FKey.setDSAPublicGroupGenerator(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial)(frame.self.FKeyMaterial)).getG()));
            frame.self.FKey.setDSAPublicKeyValue(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial)(frame.self.FKeyMaterial)).getY()));
        }
        else if (frame.self.FKeyMaterial instanceof TElElGamalKeyMaterial)
        {
            frame.self.FKey.setElGamalPrime(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElElGamalKeyMaterial)(frame.self.FKeyMaterial)).getP()));
            frame.self.FKey.setElGamalGroupGenerator(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElElGamalKeyMaterial)(frame.self.FKeyMaterial)).getG()));
            frame.self.FKey.setElGamalPublicKeyValue(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElElGamalKeyMaterial)(frame.self.FKeyMaterial)).getY()));
        }
        else if (frame.self.FKeyMaterial instanceof TElECKeyMaterial)
        {
            frame.self.FKey.setECPublicKey(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElECKeyMaterial)(frame.KeyMaterial)).getQ()));
            frame.self.FKey.setCurveOID(((TElECKeyMaterial)(frame.KeyMaterial)).getCurveOID());
        }
        else if (frame.self.FKeyMaterial instanceof TElEdDSAKeyMaterial)
        {
            frame.self.FKey.setEDDSAPublicKey(obnorix.PGP.SBPGPUtils.writeMPInt2(((TElEdDSAKeyMaterial)(frame.KeyMaterial)).getPublicShare()));
        }
    }
    
    /**
     * Maps the material type to a PGP algorithm ID (RSA 1, DSA 17, ElGamal 20, EC 19, EdDSA 22)
     * and stores a clone. Unless version is -2, it also rebuilds the packet header and MPIs and
     * marks the key read-only so the verify methods accept it. Version -1 selects version 4, and a
     * creationTime equal to the zero OLE date means the current UTC time.
     */
    public final void importKeyMaterial(TElPublicKeyMaterial keyMaterial, Date creationTime, int version, int expires)
    {
        final PublicKeyFrame frame = new PublicKeyFrame();
        frame.KeyMaterial = keyMaterial;
        frame.self = this;
        int algoId = 0;
        boolean addHeader = false;
        if (frame.KeyMaterial instanceof TElRSAKeyMaterial)
        {
            algoId = 1;
        }
        else if (frame.KeyMaterial instanceof TElDSAKeyMaterial)
        {
            algoId = 17;
        }
        else if (frame.KeyMaterial instanceof TElElGamalKeyMaterial)
        {
            algoId = 20;
        }
        else if (frame.KeyMaterial instanceof TElECKeyMaterial)
        {
            algoId = 19;
        }
        else if (frame.KeyMaterial instanceof TElEdDSAKeyMaterial)
        {
            algoId = 22;
        }
        else
        {
            throw new EElPGPKeyException("Unsupported key material");
        }
        // Version -2 stores the material only, leaving header, MPIs and FReadOnly as they were.
        if (version == -2)
        {
            addHeader = false;
        }
        else
        {
            addHeader = true;
        }
        // The lock is taken only after the type check, so an unsupported type throws without
        // locking anything.
        frame.self.acquireLock();
        try
        {
            if (frame.self.FKeyMaterial != null)
            {
                Object[] materialHolder = new Object[] {frame.self.FKeyMaterial};
                obnorix.Base.SBUtils.freeAndNil(materialHolder);
                frame.self.FKeyMaterial = (TElPublicKeyMaterial)(materialHolder[0]);
            }
            Object obj = frame.KeyMaterial.clone();
            {
                frame.self.FKeyMaterial = (TElPublicKeyMaterial)obj;
            }
            if (addHeader)
            {
                if (version == -1)
                {
                    frame.self.FKey.setVersion((byte)(4) & 255);
                }
                else
                {
                    frame.self.FKey.setVersion(version);
                }
                // The date for OLE value 0.0 acts as the "not given" marker. A null creationTime
                // does not equal it and is passed to setTimestamp unchanged.
                if (obnorix.Base.SBDateUtils.dateTimeFromOADate(0.0).equals(creationTime))
                {
                    frame.self.FKey.setTimestamp(SBDateUtils.utcNow());
                }
                else
                {
                    frame.self.FKey.setTimestamp(creationTime);
                }
                frame.self.FKey.setExpires(expires);
                // The algorithm must agree with the MPIs written next, because compare,
                // exportKeyMaterial, getBitsInKey and verify all choose how to read the packet
                // from this value.
                frame.self.FKey.setPublicKeyAlgorithm((byte)(algoId & 255));
                adjustKeyMaterialValues(frame);
                frame.self.FReadOnly = true;
            }
        }
        finally
        {
            frame.self.releaseLock();
        }
    }
    
    /**
     * Adds signature under the lock and returns its index. If an existing entry compares equal,
     * that entry absorbs the new one through update and its index is returned; otherwise a copy is
     * appended. The caller keeps ownership of the argument, and -1 only results when
     * isValidSignature rejects it.
     */
    public final int addSignature(TElPGPSignature signature)
    {
        int result = -1;
        acquireLock();
        try
        {
            if (isValidSignature(signature))
            {
                {
                    int ids = FSignatures.getCount() - 1;
                    if (ids >= 0)
                    {
                        int i = -1;
                        do 
                        {
                            i++;
                            if (signature.compare(getSignatures(i)))
                            {
								getSignatures(i).update(signature);
								result = i;
								return result;
                            }
                        }
                        while (!(ids <= i));
                    }
                    
                }
                TElPGPSignature copy = new TElPGPSignature();
                copy.assign(signature);
                result = FSignatures.add_2(copy);
            }
        }
        finally
        {
            releaseLock();
        }
        return result;
    }
    
    /**
     * Filter hook for addSignature; the base version accepts every signature, including ones never
     * verified.
     */
    protected final boolean isValidSignature(TElPGPSignature signature)
    {
        return true;
    }
    
    /**
     * Removes the entry without calling Free on it and without taking the lock. An index below 0,
     * or at or beyond the count, returns false and changes nothing.
     */
    public final boolean removeSignature(int index)
    {
        boolean result = ((index >= 0) && (FSignatures.getCount() > index));
        if (result)
        {
            FSignatures.removeAt(index);
        }
        return result;
    }
    
    /**
     * Looks the signature up with indexOf and removes it under the lock; the result is false when
     * indexOf yields no valid index.
     */
    public final boolean removeSignature(TElPGPSignature signature)
    {
        acquireLock();
        try
        {
            return removeSignature(FSignatures.indexOf(signature));
        }
        finally
        {
            releaseLock();
        }
    }
    
    public boolean getEnabled()
    {
        return FEnabled;
    }
    
    public void setEnabled(boolean value)
    {
        FEnabled = value;
    }
    
    public final int getSignatureCount()
    {
        return FSignatures.getCount();
    }
    
    /**
     * Returns the stored object itself, so changes made through it affect this key. Out-of-range
     * indexes give null rather than an exception.
     */
    public final TElPGPSignature getSignature(int index)
    {
        TElPGPSignature result = null;
        if ((FSignatures.getCount() <= index) || (index < 0))
        {
            return result;
        }
        result = (TElPGPSignature)(FSignatures.getItem(index));
        return result;
    }
    
    /**
     * Indexed alias of getSignature, with the same null result for bad indexes.
     */
    public final TElPGPSignature getSignatures(int index)
    {
        return getSignature(index);
    }
    
    /**
     * Returns the explicit override when one is set. Otherwise DSA keys pick a PGP hash ID from
     * the byte length of q: 20 gives 2, up to 28 gives 11, up to 32 gives 8, up to 48 gives 9, and
     * up to 64 gives 10. Algorithm 19 uses the curve's hash and 22 gives 10. Example: a 34-byte
     * MPI for q has sz 32 and yields 8.
     */
    public final int getKeyHashAlgorithm()
    {
        int result = -1;
        if (FKeyHashAlgorithm != -1)
        {
            result = FKeyHashAlgorithm;
            return result;
        }
        if ((FKey.getPublicKeyAlgorithm() & 255) == 17)
        {
            byte[] q = FKey.getDSAPublicGroupOrder();
            int sz = SBPGPUtils.mpIntSize(FKey.getDSAPublicGroupOrder(), 0, (q != null) ? q.length : 0) - 2;
            if (sz == 20)
            {
                result = 2;
            }
            else if (sz <= 28)
            {
                result = 11;
            }
            else if (sz <= 32)
            {
                result = 8;
            }
            else if (sz <= 48)
            {
                result = 9;
            }
            else if (sz <= 64)
            {
                result = 10;
            }
            else
            {
                // A q longer than 64 bytes keeps the initial -1, as does any algorithm not handled
                // below.
                return result;
            }
        }
        else if ((FKey.getPublicKeyAlgorithm() & 255) == 19)
        {
            // The curve OID is first turned into a PGP curve code, and that code selects the hash
            // ID.
            result = SBPGPUtils.hashAlgorithmByPGPCurve(SBPGPUtils.pgpCurveByOID(FKey.getCurveOID()));
        }
        else if ((FKey.getPublicKeyAlgorithm() & 255) == 22)
        {
            result = 10;
        }
        return result;
    }
    
    /**
     * Bit length of DSA's q; every non-DSA key reports 0.
     */
    public final int getQBits()
    {
        int result = 0;
        if (getPublicKeyAlgorithm() != 17)
        {
            return result;
        }
        result = SBPGPUtils.mpIntBitCount(FKey.getDSAPublicGroupOrder());
        return result;
    }
    
    /**
     * Returns the PGP curve code: looked up from the OID for algorithms 18 and 19, fixed at 4 for
     * algorithm 22, and 0 otherwise. exportKeyMaterial and encrypt compare it with 5 to choose
     * their raw-point paths.
     */
    public int getCurve()
    {
        int result;
        if ((getPublicKeyAlgorithm() == 19) || (getPublicKeyAlgorithm() == 18))
        {
            result = obnorix.PGP.SBPGPUtils.pgpCurveByOID(FKey.getCurveOID());
        }
        else if (getPublicKeyAlgorithm() == 22)
        {
            result = 4;
        }
        else
        {
            result = 0;
        }
        return result;
    }
    
    /**
     * Computes the ID on first use and returns an eight-byte copy that callers may change freely.
     * For unrecognized versions calculateKeyID leaves the flag false and the ID zero, so the
     * computation repeats on every call.
     */
    public final byte[] keyID()
    {
        byte[] result = new byte[8];
        if (!FKeyIDCalculated)
        {
            calculateKeyID();
        }
        obnorix.Base.SBBufferUtils.sbMove(FKeyID, 0, result, 0, 8);
        return result;
    }
    
    public final int getVersion()
    {
        return FKey.getVersion();
    }
    
    public final int getExpires()
    {
        return FKey.getExpires();
    }
    
    public final int getPublicKeyAlgorithm()
    {
        // The mask keeps the result in 0..255 whatever the sign of the stored byte.
        return FKey.getPublicKeyAlgorithm() & 255;
    }
    
    public final Date getTimeStamp()
    {
        return FKey.getTimestamp();
    }
    
    /**
     * Sets both the local flag and the packet's own setting, so getUseOldPackets and FKey agree.
     */
    public final void setUseOldPackets(boolean value)
    {
        FUseOldPackets = value;
        FKey.setOldPacket(value);
    }
    
    public final void setExpires(int value)
    {
        FKey.setExpires(value);
    }
    
    public final void setTimeStamp(Date value)
    {
        FKey.setTimestamp(value);
    }
    
    /**
     * Returns a copy sized to the cached fingerprint, computing it first if needed. The result is
     * empty when the key version is not 2, 3 or 4.
     */
    public final byte[] keyFP()
    {
        byte[] result = new byte[0];
        if (!FKeyIDCalculated)
        {
            calculateKeyID();
        }
        result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[((FKeyFP != null) ? FKeyFP.length : 0)], false, true);
        obnorix.Base.SBBufferUtils.sbMove(FKeyFP, 0, result, 0, (result != null) ? result.length : 0);
        return result;
    }
    
    /**
     * Fills FKeyID and FKeyFP from the packet and sets FKeyIDCalculated. Versions 2 and 3 take the
     * ID from the first MPI and hash the magnitudes of the first two MPIs with hash ID 1. Version
     * 4 serializes the packet through writePacketData, hashes it with hash ID 2, and takes the ID
     * from bytes 12 to 19 of the digest. Other versions zero the ID and empty the fingerprint
     * without setting the flag.
     */
    protected final void calculateKeyID()
    {
        TSBPGPWriteEvent onwrite = new TSBPGPWriteEvent();
        byte[] mpi = new byte[0];
        TElHashFunction[] md = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            mpi = obnorix.Base.SBUtils.emptyArray();
            if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2))
            {
                byte[] keyData = FKey.getKeyMaterial(0);
                // pos is the full MPI size including its two-byte prefix, so pos minus 8 is where
                // its last eight bytes start.
                int pos = SBPGPUtils.mpIntSize(keyData, 0, (keyData != null) ? keyData.length : 0);
                // the key ID is taken from the last eight octets of the first MPI,
                // so there must be enough data
                if (pos < 64)
                {
                    throw new EElPGPInvalidKeyException("Invalid PGP key data");
                }
                obnorix.Base.SBBufferUtils.sbMove(FKey.getKeyMaterial(0), pos - 8, FKeyID, 0, 8);
                SBPGPMD.mdInitialize(md, 1);
                // The loop runs exactly twice, for MPIs 0 and 1, skipping the two-byte prefix of
                // each.
                int i = -1;
                do 
                {
                    i++;
                    md[0].update(FKey.getKeyMaterial(i), 2, SBPGPUtils.mpIntSize(FKey.getKeyMaterial(i), 0, (FKey.getKeyMaterial(i) != null) ? FKey.getKeyMaterial(i).length : 0) - 2);
                }
                while (!(i >= 1));
                mpi = SBPGPMD.mdFinalize(md);
                FKeyFP = (byte[])system.fpc_setlength_dynarr_generic(FKeyFP, new byte[((mpi != null) ? mpi.length : 0)], false, true);
                obnorix.Base.SBBufferUtils.sbMove(mpi, 0, FKeyFP, 0, (mpi != null) ? mpi.length : 0);
                FKeyIDCalculated = true;
            }
            else if (FKey.getVersion() == 4)
            {
                // The buffer must start empty because writePacketData only appends to it.
                FPacketData = new byte[0];
                // The packet's current OnWrite handler is copied aside and restored after save, so
                // its normal output path is unchanged afterwards.
                FKey.getOnWrite().fpcDeepCopy(onwrite);
                TSBPGPWriteEvent event = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                FKey.setOnWrite(event);
                // Write flags are 3 during this save and reset to 0 right after; the verify paths
                // use the same set-save-reset pattern.
                FKey.setWriteFlags(3);
                FKey.save(null, null);
                FKey.setWriteFlags(0);
                FKey.setOnWrite(onwrite);
                SBPGPMD.mdInitialize(md, 2);
                md[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
                mpi = SBPGPMD.mdFinalize(md);
                FKeyFP = (byte[])system.fpc_setlength_dynarr_generic(FKeyFP, new byte[((mpi != null) ? mpi.length : 0)], false, true);
                obnorix.Base.SBBufferUtils.sbMove(mpi, 0, FKeyFP, 0, (mpi != null) ? mpi.length : 0);
                // Bytes 12 to 19 of the fingerprint become the key ID; for a 20-byte digest these
                // are its last eight bytes.
                obnorix.Base.SBBufferUtils.sbMove(FKeyFP, 12, FKeyID, 0, 8);
                FKeyIDCalculated = true;
            }
            else
            {
                system.fillchar(FKeyID, 8, (byte)(0));
                FKeyFP = new byte[0];
            }
        }
        finally
        {
            // The lock is released before the digest buffer is wiped. FKeyFP received its own copy
            // through sbMove, so wiping mpi leaves the fingerprint intact.
            releaseLock();
            byte[][] mpiHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(mpiHolder, 0);
            mpiHolder[0] = mpi;
            obnorix.Base.SBUtils.releaseArray(mpiHolder);
            mpi = mpiHolder[0];
        }
    }
    
    /**
     * Encrypts data to this key and returns the results as MPIs in Value0 and, for ElGamal and
     * ECDH, raw or MPI data in Value1. RSA 1 and 2 use PKCS#1 encryption, and ElGamal 16 and 20
     * encrypt a PKCS#1 type-2 block. ECDH 18 derives a key-encryption key from a shared value and
     * wraps data with AES key wrap. Algorithms 3, 17, 19 and 22 throw as invalid for encryption,
     * and unknown IDs throw too.
     */
    public final TSBPGPEncryptedSymmetricKey encrypt(byte[] data)
    {
        TSBPGPEncryptedSymmetricKey key = new TSBPGPEncryptedSymmetricKey();
        byte[] buf = new byte[0];
        byte[] part1 = new byte[0];
        byte[] part2 = new byte[0];
        byte[] aesOut = new byte[0];
        byte[] aesIn = new byte[0];
        // block starts empty so that the first RSA encrypt call has no output room and only
        // reports the size it needs.
        byte[] block = obnorix.Base.SBUtils.emptyArray();
        try
        {
            switch (getPublicKeyAlgorithm())
            {
                case 1:
                case 2:
                    {
                        TElPublicKeyMaterial km = exportKeyMaterial();
                        TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(0, null);
                        rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                        rsa.setUseAlgorithmPrefix(true);
                        rsa.setKeyMaterial(km);
                        try
                        {
                            int len = (data != null) ? data.length : 0;
                            // The first call, with output length 0, returns the required size. The
                            // second writes the ciphertext, and its return value trims block to
                            // the real length.
                            int size = rsa.encrypt(data, 0, len, block, 0, 0);
                            block = (byte[])system.fpc_setlength_dynarr_generic(block, new byte[size], false, true);
                            block = (byte[])system.fpc_setlength_dynarr_generic(block, new byte[rsa.encrypt(data, 0, len, block, 0, size)], false, true);
                            key.Value0 = SBPGPUtils.writeMPInt2(block);
                        }
                        finally
                        {
                            Object[] cryptoHolder = new Object[] {rsa};
                            obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                            Object[] materialHolder = new Object[] {km};
                            obnorix.Base.SBUtils.freeAndNil(materialHolder);
                        }
                        break;
                    }
                case 16:
                case 20:
                    {
                        byte[] elgPrime = FKey.getElGamalPrime();
                        // buf receives the prime's magnitude without its prefix; formatPKCS1 gets
                        // it together with data and block type 2.
                        buf = SBStrUtils.copy(elgPrime, 2, SBPGPUtils.mpIntSize(elgPrime, 0, (elgPrime != null) ? elgPrime.length : 0) - 2);
                        block = SBPGPUtils.formatPKCS1(buf, data, (byte) 2);
                        // A key prepared by prepareForEncryption is used as it is; otherwise fresh
                        // material is exported and freed in the finally block below.
                        TElPublicKeyMaterial km = FPreparedKM;
                        if (km == null)
                        {
                            km = exportKeyMaterial();
                        }
                        TElElGamalPublicKeyCrypto elg = new TElElGamalPublicKeyCrypto(14, null);
                        elg.setKeyMaterial(km);
                        try
                        {
                            int len = (block != null) ? block.length : 0;
                            // Same two-step pattern as RSA: probe the size with zero output room,
                            // size buf, then encrypt for real and trim to encSize.
                            int size = elg.encrypt(block, 0, len, buf, 0, 0);
                            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
                            int encSize = elg.encrypt(block, 0, len, buf, 0, size);
                            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[encSize], false, true);
                            byte[][] part1Holder = new byte[1][];
                            system.fpc_initialize_array_dynarr(part1Holder, 0);
                            part1Holder[0] = part1;
                            int[] part1Size = {0};
                            byte[][] part2Holder = new byte[1][];
                            system.fpc_initialize_array_dynarr(part2Holder, 0);
                            part2Holder[0] = part2;
                            int[] part2Size = {0};
                            // decodeResult runs once to learn the sizes of the two ciphertext
                            // halves. The arrays are then sized and it runs again to fill them;
                            // the halves become Value0 and Value1.
                            elg.decodeResult(buf, 0, encSize, part1Holder, 0, part1Size, part2Holder, 0, part2Size);
                            part1 = part1Holder[0];
                            part2 = part2Holder[0];
                            part1 = (byte[])system.fpc_setlength_dynarr_generic(part1, new byte[part1Size[0]], false, true);
                            part2 = (byte[])system.fpc_setlength_dynarr_generic(part2, new byte[part2Size[0]], false, true);
                            part1Holder = new byte[1][];
                            system.fpc_initialize_array_dynarr(part1Holder, 0);
                            part1Holder[0] = part1;
                            part2Holder = new byte[1][];
                            system.fpc_initialize_array_dynarr(part2Holder, 0);
                            part2Holder[0] = part2;
                            elg.decodeResult(buf, 0, encSize, part1Holder, 0, part1Size, part2Holder, 0, part2Size);
                            part1 = part1Holder[0];
                            part2 = part2Holder[0];
                            key.Value0 = SBPGPUtils.writeMPInt2(part1);
                            key.Value1 = SBPGPUtils.writeMPInt2(part2);
                        }
                        finally
                        {
                            Object[] cryptoHolder = new Object[] {elg};
                            obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                            // Prepared material made without forceRefresh is freed after this one
                            // use, and material made with forceRefresh is kept for later calls.
                            // Exported material is always freed, because FPreparedKM is null in
                            // that case.
                            if ((FPreparedKM != null) && FDestroyPreparedKM)
                            {
                                Object[] preparedHolder = new Object[] {FPreparedKM};
                                obnorix.Base.SBUtils.freeAndNil(preparedHolder);
                                FPreparedKM = (TElPublicKeyMaterial)(preparedHolder[0]);
                            }
                            else if (FPreparedKM == null)
                            {
                                Object[] materialHolder = new Object[] {km};
                                obnorix.Base.SBUtils.freeAndNil(materialHolder);
                            }
                        }
                        break;
                    }
                case 18:
                    {
                        TElPublicKeyMaterial km = exportKeyMaterial();
                        try
                        {
                            // Curve code 5 takes the pgpc25519Encrypt path. It fills buf, which
                            // becomes Value0, and block, which feeds the KDF below.
                            if (getCurve() == 5)
                            {
                                byte[][] bufHolder = new byte[1][];
                                system.fpc_initialize_array_dynarr(bufHolder, 0);
                                bufHolder[0] = buf;
                                byte[][] blockHolder = new byte[1][];
                                system.fpc_initialize_array_dynarr(blockHolder, 0);
                                blockHolder[0] = block;
                                SBPGPKeys.pgpc25519Encrypt((TElECKeyMaterial) km, bufHolder, blockHolder);
                                buf = bufHolder[0];
                                block = blockHolder[0];
                                key.Value0 = SBPGPUtils.writeMPInt2(buf);
                            }
                            else
                            {
                                // ephemeral key pair on the recipient's curve
                                TElECKeyMaterial ephemeral = new TElECKeyMaterial();
                                ephemeral.setCurveOID(FKey.getCurveOID());
                                ephemeral.generate();
                                // buf is the recipient's point. decrypt runs it against the fresh
                                // ephemeral key, first to size block and then to fill it with the
                                // value the KDF hashes, and the ephemeral public point goes out in
                                // Value0.
                                buf = ((TElECKeyMaterial) km).getQ();
                                TElPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto(29705, null);
                                ecdh.setKeyMaterial(ephemeral);
                                try
                                {
                                    int len = (buf != null) ? buf.length : 0;
                                    int size = ecdh.decrypt(buf, 0, len, block, 0, 0);
                                    block = (byte[])system.fpc_setlength_dynarr_generic(block, new byte[size], false, true);
                                    block = (byte[])system.fpc_setlength_dynarr_generic(block, new byte[ecdh.decrypt(buf, 0, len, block, 0, size)], false, true);
                                    key.Value0 = SBPGPUtils.writeMPInt2(ephemeral.getQ());
                                }
                                finally
                                {
                                    Object[] cryptoHolder = new Object[] {ecdh};
                                    obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                                    Object[] ephemeralHolder = new Object[] {ephemeral};
                                    obnorix.Base.SBUtils.freeAndNil(ephemeralHolder);
                                }
                            }
                        }
                        finally
                        {
                            Object[] materialHolder = new Object[] {km};
                            obnorix.Base.SBUtils.freeAndNil(materialHolder);
                        }
                        // KDF parameters: curve OID, algorithm, KDF hash and KEK algorithm, sender label, fingerprint
                        byte[] curveOID = FKey.getCurveOID();
                        int oidLen = (curveOID != null) ? curveOID.length : 0;
                        // The parameter block is oidLen + 46 bytes: a length byte, the OID, the
                        // algorithm, the bytes 3 and 1, the KDF hash and the KEK algorithm, a
                        // 20-byte sender label and 20 fingerprint bytes. Example: an 8-byte OID
                        // gives 54 bytes, with the label at 14 and the fingerprint at 34.
                        part1 = (byte[])system.fpc_setlength_dynarr_generic(part1, new byte[oidLen + 46], false, true);
                        part1[0] = (byte)(oidLen & 255);
                        obnorix.Base.SBBufferUtils.sbMove(FKey.getCurveOID(), 0, part1, 1, oidLen);
                        part1[oidLen + 1] = (byte)(FKey.getPublicKeyAlgorithm() & 255);
                        part1[oidLen + 2] = 3;
                        part1[oidLen + 3] = 1;
                        part1[oidLen + 4] = (byte)(FKey.getKDFHashAlgorithm() & 255);
                        part1[oidLen + 5] = (byte)(FKey.getKEKSymmetricAlgorithm() & 255);
                        part2 = SBUtils.bytesOfString("Anonymous Sender    ");
                        obnorix.Base.SBBufferUtils.sbMove(part2, 0, part1, oidLen + 6, 20);
                        // Only the first 20 fingerprint bytes are copied, filling the 20-byte slot
                        // at the end of the block.
                        byte[] fingerprint = keyFP();
                        obnorix.Base.SBBufferUtils.sbMove(fingerprint, 0, part1, oidLen + 26, 20);
                        // part2 is reused as the four-byte big-endian counter value 1, which the
                        // KDF hashes first.
                        part2 = (byte[])system.fpc_setlength_dynarr_generic(part2, new byte[4], false, true);
                        part2[0] = 0;
                        part2[1] = 0;
                        part2[2] = 0;
                        part2[3] = 1;
                        // A single hash pass over counter, shared value and parameters is
                        // truncated to the KEK key size from skGetKeySize; for a 16-byte key only
                        // the first 16 digest bytes are kept.
                        TElHashFunction[] kdf = new TElHashFunction[]{ null };
                        SBPGPMD.mdInitialize(kdf, FKey.getKDFHashAlgorithm() & 255);
                        kdf[0].update(part2, 0, 4);
                        kdf[0].update(block, 0, (block != null) ? block.length : 0);
                        kdf[0].update(part1, 0, (part1 != null) ? part1.length : 0);
                        part1 = SBPGPMD.mdFinalize(kdf);
                        part1 = (byte[])system.fpc_setlength_dynarr_generic(part1, new byte[SBPGPUtils.skGetKeySize(FKey.getKEKSymmetricAlgorithm() & 255)], false, true);
                        TElSymmetricKeyMaterial kek = new TElSymmetricKeyMaterial(null);
                        // ECB mode without padding makes each aes.encrypt call a single raw
                        // 16-byte block operation, which is what the wrap loop needs.
                        TElSymmetricCrypto aes = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(FKey.getKEKSymmetricAlgorithm() & 255), TSBSymmetricCryptoMode.cmECB, null);
                        aes.setPadding(TSBSymmetricCipherPadding.cpNone);
                        try
                        {
                            kek.setKey(part1);
                            aes.setKeyMaterial(kek);
                            aes.initializeEncryption();
                            // AES key wrap of the padded session key
                            int dataLen = (data != null) ? data.length : 0;
                            // padLen is always 1 to 8. A 19-byte input gives padLen 5, 3 blocks
                            // and a 32-byte buffer: the initial value at 0 to 7, the data at 8 to
                            // 26, and five bytes of value 5 at 27 to 31. A 16-byte input gets a
                            // full 8-byte pad.
                            int padLen = 8 - (dataLen & 7);
                            int blocks = (dataLen + padLen) >>> 3;
                            part1 = (byte[])system.fpc_setlength_dynarr_generic(part1, new byte[(blocks + 1) << 3], false, true);
                            for (int i = 1; i <= padLen; i++)
                            {
                                part1[((part1 != null) ? part1.length : 0) - i] = (byte)(padLen & 255);
                            }
                            for (int i = 0; i <= 7; i++)
                            {
                                // The first eight bytes start as 0xA6 repeated, the register that
                                // the wrap loop updates.
                                part1[i] = (byte) 0xA6;
                            }
                            obnorix.Base.SBBufferUtils.sbMove(data, 0, part1, 8, dataLen);
                            aesOut = (byte[])system.fpc_setlength_dynarr_generic(aesOut, new byte[16], false, true);
                            aesIn = (byte[])system.fpc_setlength_dynarr_generic(aesIn, new byte[16], false, true);
                            // Six rounds over all data blocks. Each step encrypts the register
                            // joined with block i, XORs the step counter t = blocks * j + i into
                            // bytes 4 to 7 of the result, and writes the two halves back to the
                            // register and block i. Example: with 3 blocks, round 2 step 1 uses t
                            // = 7.
                            for (int j = 0; j <= 5; j++)
                            {
                                for (int i = 1; i <= blocks; i++)
                                {
                                    obnorix.Base.SBBufferUtils.sbMove(part1, 0, aesIn, 0, 8);
                                    int pos = i << 3;
                                    obnorix.Base.SBBufferUtils.sbMove(part1, pos, aesIn, 8, 8);
                                    byte[][] outHolder = new byte[1][];
                                    system.fpc_initialize_array_dynarr(outHolder, 0);
                                    outHolder[0] = aesOut;
                                    aes.encrypt(aesIn, 0, 16, outHolder, 0, 16);
                                    aesOut = outHolder[0];
                                    int t = blocks * j + i;
                                    aesOut[4] = (byte)(((aesOut[4] & 255) ^ ((t >>> 24) & 255)) & 255);
                                    aesOut[5] = (byte)((((t >>> 16) & 255) ^ (aesOut[5] & 255)) & 255);
                                    aesOut[6] = (byte)((((t >>> 8) & 255) ^ (aesOut[6] & 255)) & 255);
                                    aesOut[7] = (byte)(((t & 255) ^ (aesOut[7] & 255)) & 255);
                                    obnorix.Base.SBBufferUtils.sbMove(aesOut, 0, part1, 0, 8);
                                    obnorix.Base.SBBufferUtils.sbMove(aesOut, 8, part1, pos, 8);
                                }
                            }
                            // finalizeEncryption is called with zero length to close the cipher;
                            // nothing it writes is used.
                            byte[][] finalHolder = new byte[1][];
                            system.fpc_initialize_array_dynarr(finalHolder, 0);
                            finalHolder[0] = aesOut;
                            aes.finalizeEncryption(finalHolder, 0, 0);
                        }
                        finally
                        {
                            Object[] kekHolder = new Object[] {kek};
                            obnorix.Base.SBUtils.freeAndNil(kekHolder);
                            Object[] aesHolder = new Object[] {aes};
                            obnorix.Base.SBUtils.freeAndNil(aesHolder);
                        }
                        // part1 now holds the register plus the wrapped blocks, (blocks + 1) * 8
                        // bytes, and a copy of it becomes Value1.
                        key.Value1 = SBBufferUtils.cloneArray(part1);
                        break;
                    }
                case 3:
                case 17:
                case 19:
                case 22:
                    throw new EElPGPUnsupportedAlgorithmException("Invalid encryption algorithm");
                default:
                    throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
            }
        }
        finally
        {
            // The temporary buffers are wiped on every exit, including the cases that throw.
            byte[][] blockHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(blockHolder, 0);
            blockHolder[0] = block;
            byte[][] bufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufHolder, 0);
            bufHolder[0] = buf;
            byte[][] part1Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(part1Holder, 0);
            part1Holder[0] = part1;
            byte[][] part2Holder = new byte[1][];
            system.fpc_initialize_array_dynarr(part2Holder, 0);
            part2Holder[0] = part2;
            obnorix.Base.SBUtils.releaseArrays(blockHolder, bufHolder, part1Holder, part2Holder);
        }
        return key;
    }
    
    /**
     * RSA, DSA and ElGamal keys report the bit count of their first MPI, the modulus or prime. EC
     * and EdDSA keys report the nominal size of their curve, and any other algorithm throws.
     */
    public final int getBitsInKey()
    {
        switch (FKey.getPublicKeyAlgorithm() & 255)
        {
            case 1:
            case 2:
            case 3:
            case 16:
            case 17:
            case 20:
                return SBPGPUtils.mpIntBitCount(FKey.getKeyMaterial(0));
            case 18:
            case 19:
            case 22:
                return SBPGPUtils.bitsInPGPCurve(getCurve());
            default:
                throw new EElPGPNotImplementedException("Not implemented");
        }
    }
    
    /**
     * OnWrite target installed by every hashing path: appends count bytes of buffer, starting at
     * index, to FPacketData, reallocating the array on each call. It takes the lock again while
     * the caller that installed it already holds it.
     */
    final void writePacketData(TObject sender, TObject entity, byte[] buffer, int index, int count)
    {
        acquireLock();
        try
        {
            int len = (FPacketData != null) ? FPacketData.length : 0;
            FPacketData = (byte[])system.fpc_setlength_dynarr_generic(FPacketData, new byte[len + count], false, true);
            obnorix.Base.SBBufferUtils.sbMove(buffer, index, FPacketData, len, count);
        }
        finally
        {
            releaseLock();
        }
    }
    
    /**
     * Frees every signature before emptying the list, so objects previously returned by
     * getSignature must not be used afterwards.
     */
    public final void clearSignatures()
    {
        acquireLock();
        try
        {
            {
                int ids = FSignatures.getCount() - 1;
                if (ids >= 0)
                {
                    int i = -1;
                    do 
                    {
                        i++;
                        if (FSignatures.getItem(i) != null)
                        {
                            ((TElPGPSignature)(FSignatures.getItem(i))).Free();
                        }
                    }
                    while (!(ids <= i));
                }
                
            }
            FSignatures.clear();
        }
        finally
        {
            releaseLock();
        }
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
     * True when this key's algorithm can sign. If subKeys is true and this is a TElPGPPublicKey,
     * it is also true when any of its subkeys can sign; the scan stops at the first match.
     */
    public final boolean isSigningKey(boolean subKeys)
    {
        boolean result = false;
        result = SBPGPUtils.isPublicKeySigningAlgorithm(getPublicKeyAlgorithm());
        if (result)
        {
            return result;
        }
        if ((this instanceof TElPGPPublicKey) && subKeys)
        {
            TElPGPPublicKey key = (TElPGPPublicKey)(this);
            {
                int ids = key.getSubkeyCount() - 1;
                if (ids >= 0)
                {
                    int i = -1;
                    do 
                    {
                        i++;
                        if (SBPGPUtils.isPublicKeySigningAlgorithm(key.getSubkey(i).getPublicKeyAlgorithm()))
                        {
							result = true;
							return result;
                        }
                    }
                    while (!(ids <= i));
                }
                
            }
        }
        return result;
    }
    
    /**
     * Same scheme as isSigningKey, but for encryption-capable algorithms; prepareForEncryption
     * calls it with false so that only this key's own algorithm counts.
     */
    public final boolean isEncryptingKey(boolean subKeys)
    {
        boolean result = false;
        result = SBPGPUtils.isPublicKeyEncryptionAlgorithm(getPublicKeyAlgorithm());
        if (result)
        {
            return result;
        }
        if ((this instanceof TElPGPPublicKey) && subKeys)
        {
            TElPGPPublicKey key = (TElPGPPublicKey)(this);
            {
                int ids = key.getSubkeyCount() - 1;
                if (ids >= 0)
                {
                    int i = -1;
                    do 
                    {
                        i++;
                        if (SBPGPUtils.isPublicKeyEncryptionAlgorithm(key.getSubkey(i).getPublicKeyAlgorithm()))
                        {
							result = true;
							return result;
                        }
                    }
                    while (!(ids <= i));
                }
                
            }
        }
        return result;
    }
    
    /**
     * Applies a signature's key expiration only when the signature is newer than the last one
     * applied, or none was applied yet, and only when its expiration is non-zero. The seconds
     * value is converted to days for setExpires. A newer signature without an expiration changes
     * neither the expiry nor FLastCreationTime.
     */
    protected final void refreshKeyExpirationTime(TElPGPSignature signature)
    {
        if ((FLastCreationTime == null) || (obnorix.Base.SBDateUtils.dateTimeCompare(FLastCreationTime, signature.getCreationTime()) < 0))
        {
            if (signature.getKeyExpirationTime() != 0)
            {
                setExpires(SBPGPUtils.convertSecondsToDays(signature.getKeyExpirationTime()));
                FLastCreationTime = signature.getCreationTime();
            }
        }
    }
    
    /**
     * Prepares ElGamal material before encrypt is called; other algorithms and non-encrypting keys
     * return with no effect. With forceRefresh false the first encrypt frees the material; with
     * true it stays until cancelPreparation or Destroy. A second call while material is still held
     * throws.
     */
    public void prepareForEncryption(boolean forceRefresh)
    {
        if (isEncryptingKey(false))
        {
            int algorithm = getPublicKeyAlgorithm();
            if ((algorithm != 16) && (algorithm != 20))
            {
                return;
            }
            if (FPreparedKM != null)
            {
                throw new EElPGPInvalidOperationException("Key is already prepared for the cryptographic operation");
            }
            FPreparedKM = exportKeyMaterial();
            FPreparedKM.prepareForEncryption(forceRefresh);
            if (!forceRefresh)
            {
                FDestroyPreparedKM = true;
            }
            else
            {
                FDestroyPreparedKM = false;
            }
        }
    }
    
    /**
     * Stops any asynchronous preparation still running and frees the prepared material; when
     * nothing was prepared it does nothing.
     */
    public void cancelPreparation() throws InterruptedException
    {
        if (FPreparedKM != null)
        {
            FPreparedKM.cancelAsyncOperation();
            Object[] preparedHolder = new Object[] {FPreparedKM};
            obnorix.Base.SBUtils.freeAndNil(preparedHolder);
            FPreparedKM = (TElPublicKeyMaterial)(preparedHolder[0]);
        }
    }
    
    /**
     * False both while preparation is still running and when nothing was prepared.
     */
    public boolean asyncOperationFinished()
    {
        return (FPreparedKM != null) && (FPreparedKM.getAsyncOperationFinished());
    }
    
    /**
     * Class-virtual factory: it looks up the static create__fpcvirtualclassmethod__ on classRef by
     * reflection and calls it, so a subclass that declares its own version of that method is
     * instantiated instead of this class.
     */
    public static TElPGPCustomPublicKey create(Class<? extends TElPGPCustomPublicKey> classRef)
    {
        VirtualClassMethodProcVar virtualMethod = new VirtualClassMethodProcVar();
        new VirtualClassMethodProcVar(classRef, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(virtualMethod);
        return virtualMethod.invoke();
    }
    
    /**
     * Factory target for this class; it ignores classRef and always returns a plain
     * TElPGPCustomPublicKey.
     */
    public static TElPGPCustomPublicKey create__fpcvirtualclassmethod__(Class<? extends TElPGPCustomPublicKey> classRef)
    {
        return new TElPGPCustomPublicKey();
    }
    
    public TElPGPCustomPublicKey()
    {
        super();
    }
    
    /**
     * Frees the owned signatures, then the list, packet, trust record and any prepared or stored
     * material, and wipes the packet scratch buffer. The lock is freed last, after everything it
     * guarded; the object must not be used afterwards.
     */
    @Override
    public void Destroy()
    {
        {
            int ics = FSignatures.getCount() - 1;
            if (ics >= 0)
            {
                int i = -1;
                do 
                {
                    i++;
                    if (FSignatures.getItem(i) != null)
                    {
                        ((TElPGPSignature)(FSignatures.getItem(i))).Free();
                    }
                }
                while (!(ics <= i));
            }
            
        }
        Object[] signaturesHolder = new Object[] {FSignatures};
        obnorix.Base.SBUtils.freeAndNil(signaturesHolder);
        FSignatures = (ArrayList)(signaturesHolder[0]);
        Object[] keyHolder = new Object[] {FKey};
        obnorix.Base.SBUtils.freeAndNil(keyHolder);
        FKey = (TElPGPPublicKeyEntity)(keyHolder[0]);
        Object[] trustHolder = new Object[] {FTrust};
        obnorix.Base.SBUtils.freeAndNil(trustHolder);
        FTrust = (TElPGPTrust)(trustHolder[0]);
        if (FPreparedKM != null)
        {
            Object[] preparedHolder = new Object[] {FPreparedKM};
            obnorix.Base.SBUtils.freeAndNil(preparedHolder);
            FPreparedKM = (TElPublicKeyMaterial)(preparedHolder[0]);
        }
        if (FKeyMaterial != null)
        {
            Object[] materialHolder = new Object[] {FKeyMaterial};
            obnorix.Base.SBUtils.freeAndNil(materialHolder);
            FKeyMaterial = (TElPublicKeyMaterial)(materialHolder[0]);
        }
        byte[][] packetHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(packetHolder, 0);
        packetHolder[0] = FPacketData;
        obnorix.Base.SBUtils.releaseArray(packetHolder);
        FPacketData = packetHolder[0];
        Object[] lockHolder = new Object[] {FLock};
        obnorix.Base.SBUtils.freeAndNil(lockHolder);
        FLock = (TElSharedResource)(lockHolder[0]);
        super.Destroy();
    }
    
    /**
     * Copies the packet, cached ID state, trust record, flags and hash override from source, and
     * replaces the stored material with a clone of source's. Signatures, tag, FUseOldPackets and
     * prepared material are not copied, and the fingerprint array is shared with source. A null
     * source fails the instanceof test and throws.
     */
    public void assign(TElPGPCustomPublicKey source)
    {
        if (source instanceof TElPGPCustomPublicKey == false)
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        FKey.assign(source.FKey);
        FKeyIDCalculated = source.FKeyIDCalculated;
        system.fpc_copy_shallow_array(source.FKeyID, FKeyID, -1, -1);
        FKeyFP = source.FKeyFP;
        FTrust.assign(source.FTrust);
        FReadOnly = source.FReadOnly;
        FKeyHashAlgorithm = source.FKeyHashAlgorithm;
        FEnabled = source.FEnabled;
        if (FKeyMaterial != null)
        {
            Object[] materialHolder = new Object[] {FKeyMaterial};
            obnorix.Base.SBUtils.freeAndNil(materialHolder);
            FKeyMaterial = (TElPublicKeyMaterial)(materialHolder[0]);
        }
        if (source.FKeyMaterial != null)
        {
            FKeyMaterial = ((TElPublicKeyMaterial)(source.FKeyMaterial.clone()));
        }
    }
    
    /**
     * Reverse direction of assign; a null destination throws before assign runs.
     */
    public void assignTo(TElPGPCustomPublicKey destination)
    {
        if (((destination instanceof TElPGPCustomPublicKey) == false))
        {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        destination.assign(this);
    }
    
    public boolean getUseOldPackets()
    {
        return FUseOldPackets;
    }
    
    /**
     * Checks a class 48 signature issued by this key over signer's key packet. Both objects must
     * be read-only, the issuer ID must match and the signature must be version 4. signer's packet
     * is hashed into a fresh hash of the signature's algorithm, and verify(hash, signature) adds
     * the signature part and the trailer.
     */
    public final boolean directRevocationVerify(TElPGPCustomPublicKey signer, TElPGPSignature signature) throws ClassNotFoundException
    {
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] requiredKeyID = new byte[8];
        byte[] keyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (signature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if ((signature.FSignature.getSignatureClass() & 255) != 48)
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        TElHashFunction[] hash = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            system.fpc_copy_shallow_array(signature.signerKeyID(), requiredKeyID, -1, -1);
            // keyID() runs here under the lock and may call calculateKeyID, which takes the same
            // lock again.
            system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
            if (SBPGPUtils.compareKeyID(requiredKeyID, keyID) == false)
            {
                throw new EElPGPUserException("Key does not match signature");
            }
            if ((signature.FSignature.getVersion() & 255) != 4)
            {
                throw new EElPGPInvalidArgException("Invalid parameter");
            }
            obnorix.PGP.SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
            // Reset because writePacketData appends; without it, bytes left from an earlier save
            // would be hashed too.
            FPacketData = new byte[0];
            TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
            // signer's handler is saved before being redirected and restored right after save, so
            // signer's packet keeps its normal output path.
            signer.FKey.getOnWrite().fpcDeepCopy(event);
            signer.FKey.setOnWrite(event2);
            signer.FKey.setWriteFlags(3);
            signer.FKey.save(null, null);
            signer.FKey.setWriteFlags(0);
            signer.FKey.setOnWrite(event);
            hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
        }
        finally
        {
            releaseLock();
        }
        // The lock is released before verify(hash, signature), which takes it again for its own
        // use of FPacketData.
        return verify(hash[0], signature);
    }
    
    /**
     * Same procedure as directRevocationVerify but for signature class 31: signer's key packet is
     * hashed and the signature is checked against this key.
     */
    public final boolean directVerify(TElPGPCustomPublicKey signer, TElPGPSignature signature) throws ClassNotFoundException
    {
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] requiredKeyID = new byte[8];
        byte[] keyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (signature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if ((signature.FSignature.getSignatureClass() & 255) != 31)
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        TElHashFunction[] hash = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            system.fpc_copy_shallow_array(signature.signerKeyID(), requiredKeyID, -1, -1);
            system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
            if (SBPGPUtils.compareKeyID(requiredKeyID, keyID) == false)
            {
                throw new EElPGPUserException("Key does not match signature");
            }
            if ((signature.FSignature.getVersion() & 255) != 4)
            {
                throw new EElPGPInvalidArgException("Invalid parameter");
            }
            obnorix.PGP.SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
            FPacketData = new byte[0];
            TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
            signer.FKey.getOnWrite().fpcDeepCopy(event);
            signer.FKey.setOnWrite(event2);
            signer.FKey.setWriteFlags(3);
            signer.FKey.save(null, null);
            signer.FKey.setWriteFlags(0);
            signer.FKey.setOnWrite(event);
            hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
        }
        finally
        {
            releaseLock();
        }
        return verify(hash[0], signature);
    }
    
    /**
     * Checks a revocation issued by this key. A TElPGPPublicKey signer requires class 32, a
     * TElPGPPublicSubkey signer class 40, and any other signer type throws. For version 4, a
     * subkey's primary key packet is hashed before the subkey packet; versions 2 and 3 hash only
     * the signer's packet.
     */
    public final boolean revocationVerify(TElPGPCustomPublicKey signer, TElPGPSignature signature)
    {
        int minSigType = 0;
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] hfn = new byte[8];
        // signerKeyID
        byte[] keyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (signature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if (signer instanceof TElPGPPublicKey)
        {
            minSigType = 32;
        }
        else if (signer instanceof TElPGPPublicSubkey)
        {
            minSigType = 40;
        }
        else
        {
            throw new EElPGPUserException("Invalid parameter");
        }
        if ((signature.FSignature.getSignatureClass() & 255) != minSigType)
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        TElHashFunction[] hash = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            system.fpc_copy_shallow_array(signature.signerKeyID(), hfn, -1, -1);
            system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
            if (SBPGPUtils.compareKeyID(hfn, keyID) == false)
            {
                throw new EElPGPUserException("Key does not match signature");
            }
            if ((signature.FSignature.getVersion() & 255) == 4)
            {
                SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
                FPacketData = new byte[0];
                // a subkey revocation also covers the primary key packet
                if (signer instanceof TElPGPPublicSubkey)
                {
                    // The primary key's packet is serialized into the same buffer ahead of the
                    // subkey packet, so a single update hashes both in that order.
                    TElPGPEntity supkeyPacket = ((TElPGPPublicSubkey)(signer)).getSupkey().FKey;
                    supkeyPacket.getOnWrite().fpcDeepCopy(event);
                    TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                    supkeyPacket.setOnWrite(event2);
                    supkeyPacket.setWriteFlags(3);
                    supkeyPacket.save(null, null);
                    supkeyPacket.setWriteFlags(0);
                    supkeyPacket.setOnWrite(event);
                }
                signer.FKey.getOnWrite().fpcDeepCopy(event);
                TSBPGPWriteEvent event3 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                signer.FKey.setOnWrite(event3);
                signer.FKey.setWriteFlags(3);
                signer.FKey.save(null, null);
                signer.FKey.setWriteFlags(0);
                signer.FKey.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else if (((signature.FSignature.getVersion() & 255) == 3) || ((signature.FSignature.getVersion() & 255) == 2))
            {
                SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
                FPacketData = new byte[0];
                signer.FKey.getOnWrite().fpcDeepCopy(event);
                TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                signer.FKey.setOnWrite(event2);
                signer.FKey.setWriteFlags(3);
                signer.FKey.save(null, null);
                signer.FKey.setWriteFlags(0);
                signer.FKey.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else
            {
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            }
        }
        finally
        {
            releaseLock();
        }
        return verify(hash[0], signature);
    }
    
    /**
     * Checks a class 48 revocation of a user ID or attribute by hashing signer's key packet
     * followed by the user's packet. The issuer ID check runs before the lock is taken. Version 4
     * saves the user packet with write flags 3 and versions 2 and 3 with flags 1; any other user
     * type or version throws.
     */
    public final boolean revocationVerify(TElPGPCustomPublicKey signer, TElPGPCustomUser user, TElPGPSignature signature) throws ClassNotFoundException
    {
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] hfn = new byte[8];
        // signerKeyID
        byte[] keyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (signature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if ((signature.FSignature.getSignatureClass() & 255) != 48)
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        system.fpc_copy_shallow_array(signature.signerKeyID(), hfn, -1, -1);
        system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
        if (SBPGPUtils.compareKeyID(hfn, keyID) == false)
        {
            throw new EElPGPUserException("Key does not match signature");
        }
        TElHashFunction[] hash = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            if ((signature.FSignature.getVersion() & 255) == 4)
            {
                SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
                FPacketData = new byte[0];
                TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                signer.FKey.getOnWrite().fpcDeepCopy(event);
                signer.FKey.setOnWrite(event2);
                signer.FKey.setWriteFlags(3);
                signer.FKey.save(null, null);
                signer.FKey.setWriteFlags(0);
                signer.FKey.setOnWrite(event);
                // Both packets accumulate in FPacketData and are hashed together in one update
                // after the user packet is saved.
                TElPGPEntity pack = null;
                if (user instanceof TElPGPUserID)
                {
                    pack = ((TElPGPUserID)(user)).FPacket;
                }
                else if (user instanceof TElPGPUserAttr)
                {
                    pack = ((TElPGPUserAttr)(user)).FPacket;
                }
                else
                {
                    throw new EElPGPUserException("Invalid parameter");
                }
                pack.getOnWrite().fpcDeepCopy(event);
                event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                pack.setOnWrite(event2);
                pack.setWriteFlags(3);
                pack.save(null, null);
                pack.setWriteFlags(0);
                pack.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else if (((signature.FSignature.getVersion() & 255) == 3) || ((signature.FSignature.getVersion() & 255) == 2))
            {
                obnorix.PGP.SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
                FPacketData = new byte[0];
                TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                signer.FKey.getOnWrite().fpcDeepCopy(event);
                signer.FKey.setOnWrite(event2);
                signer.FKey.setWriteFlags(3);
                signer.FKey.save(null, null);
                signer.FKey.setWriteFlags(0);
                signer.FKey.setOnWrite(event);
                TElPGPEntity pack = null;
                if (user instanceof TElPGPUserID)
                {
                    pack = ((TElPGPUserID)(user)).FPacket;
                }
                else if (user instanceof TElPGPUserAttr)
                {
                    pack = ((TElPGPUserAttr)(user)).FPacket;
                }
                else
                {
                    throw new EElPGPUserException("Invalid parameter");
                }
                pack.getOnWrite().fpcDeepCopy(event);
                event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                pack.setOnWrite(event2);
                pack.setWriteFlags(1);
                pack.save(null, null);
                pack.setWriteFlags(0);
                pack.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else
            {
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            }
        }
        finally
        {
            releaseLock();
        }
        return verify(hash[0], signature);
    }
    
    /**
     * Checks a certification of class 16 to 19 issued by this key over key's packet and user's
     * packet, for versions 4, 3 and 2. The version 4 branch hashes after each save and resets the
     * buffer between them, which feeds the hash the same bytes in the same order as one combined
     * update would.
     */
    public final boolean verify(TElPGPCustomPublicKey key, TElPGPCustomUser user, TElPGPSignature signature) throws ClassNotFoundException
    {
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] hfn = new byte[8];
        // signerKeyID
        byte[] keyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (signature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if (((signature.FSignature.getSignatureClass() & 255) < 16) || ((signature.FSignature.getSignatureClass() & 255) > 19))
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        system.fpc_copy_shallow_array(signature.signerKeyID(), hfn, -1, -1);
        system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
        if (SBPGPUtils.compareKeyID(hfn, keyID) == false)
        {
            throw new EElPGPUserException("Key does not match signature");
        }
        TElHashFunction[] hash = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            if ((signature.FSignature.getVersion() & 255) == 4)
            {
                SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
                FPacketData = new byte[0];
                TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                key.FKey.getOnWrite().fpcDeepCopy(event);
                key.FKey.setOnWrite(event2);
                key.FKey.setWriteFlags(3);
                key.FKey.save(null, null);
                key.FKey.setWriteFlags(0);
                key.FKey.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
                // Reset after the first update so the key packet is not hashed a second time
                // together with the user packet.
                FPacketData = new byte[0];
                TElPGPEntity pack = null;
                if (user instanceof TElPGPUserID)
                {
                    pack = ((TElPGPUserID)(user)).FPacket;
                }
                else if (user instanceof TElPGPUserAttr)
                {
                    pack = ((TElPGPUserAttr)(user)).FPacket;
                }
                else
                {
                    throw new EElPGPUserException("Invalid parameter");
                }
                pack.getOnWrite().fpcDeepCopy(event);
                event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                pack.setOnWrite(event2);
                pack.setWriteFlags(3);
                pack.save(null, null);
                pack.setWriteFlags(0);
                pack.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else if (((signature.FSignature.getVersion() & 255) == 3) || ((signature.FSignature.getVersion() & 255) == 2))
            {
                SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
                FPacketData = new byte[0];
                TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                key.FKey.getOnWrite().fpcDeepCopy(event);
                key.FKey.setOnWrite(event2);
                key.FKey.setWriteFlags(3);
                key.FKey.save(null, null);
                key.FKey.setWriteFlags(0);
                key.FKey.setOnWrite(event);
                TElPGPEntity pack = null;
                if (user instanceof TElPGPUserID)
                {
                    pack = ((TElPGPUserID)(user)).FPacket;
                }
                else if (user instanceof TElPGPUserAttr)
                {
                    pack = ((TElPGPUserAttr)(user)).FPacket;
                }
                else
                {
                    throw new EElPGPUserException("Invalid parameter");
                }
                pack.getOnWrite().fpcDeepCopy(event);
                event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                pack.setOnWrite(event2);
                // Versions 2 and 3 save the user packet with write flags 1 instead of the 3 used
                // for version 4.
                pack.setWriteFlags(1);
                pack.save(null, null);
                pack.setWriteFlags(0);
                pack.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else
            {
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            }
        }
        finally
        {
            releaseLock();
        }
        return verify(hash[0], signature);
    }
    
    /**
     * Core check that every other verify overload ends in. It appends the signature's serialized
     * hashed part, saved with write flags 9, and for version 4 a six-byte trailer, then finalizes
     * the digest. The first two digest bytes must equal the signature's stored left 16 bits before
     * any public-key operation runs. The algorithm's verifier then decides, and the result is
     * stored with setValidated.
     */
    public final boolean verify(TElHashFunction hash, TElPGPSignature signature)
    {
        boolean result = false;
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] mpi1 = new byte[0];
        byte[] mpi2 = new byte[0];
        byte[] newdata = new byte[0];
        byte[] sigData = new byte[0];
        TSBPGPSignatureMaterial sm = null;
        TSBPublicKeyVerificationResult res = TSBPublicKeyVerificationResult.pkvrSuccess;
        acquireLock();
        try
        {
            FPacketData = new byte[0];
            signature.FSignature.getOnWrite().fpcDeepCopy(event);
            TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
            signature.FSignature.setOnWrite(event2);
            signature.FSignature.setWriteFlags(9);
            signature.FSignature.save(null, null);
            signature.FSignature.setWriteFlags(0);
            signature.FSignature.setOnWrite(event);
            hash.update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            if ((signature.FSignature.getVersion() & 255) == 4)
            {
                // version 4 trailer: 0x04, 0xFF and the hashed length
                mpi1 = (byte[])system.fpc_setlength_dynarr_generic(mpi1, new byte[6], false, true);
                // sz is the length of the signature part just hashed. Example: 300 bytes gives the
                // trailer 04 FF 00 00 01 2C.
                int sz = (FPacketData != null) ? FPacketData.length : 0;
                FPacketData = new byte[0];
                mpi1[0] = 4;
                mpi1[1] = (byte) 255;
                mpi1[2] = (byte)((byte)(sz >>> 24) & 255);
                mpi1[3] = (byte)((byte)(sz >>> 16) & 255);
                mpi1[4] = (byte)((byte)(sz >>> 8) & 255);
                mpi1[5] = (byte)(sz & 255);
                hash.update(mpi1, 0, 6);
                byte[][] trailerHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(trailerHolder, 0);
                trailerHolder[0] = mpi1;
                obnorix.Base.SBUtils.releaseArray(trailerHolder);
                mpi1 = trailerHolder[0];
            }
            FPacketData = new byte[0];
            // mpi1 now holds the digest of everything fed to hash; the trailer array was wiped
            // before mpi1 was reused here.
            mpi1 = obnorix.PGP.SBPGPMD.mdFinalize(new TElHashFunction[]{ hash });
            try
            {
                // The signature material is copied twice just to read its two values: Value0 goes
                // to mpi2 and Value1 to newdata.
                sm = new TSBPGPSignatureMaterial();
                signature.FSignature.getSignatureMaterial().fpcDeepCopy(sm);
                mpi2 = sm.Value0;
                sm = new TSBPGPSignatureMaterial();
                signature.FSignature.getSignatureMaterial().fpcDeepCopy(sm);
                newdata = sm.Value1;
                // Quick reject: if the digest's first two bytes differ from the stored left bits,
                // the result is false without touching the key. Example: a digest starting 3A 7F
                // matches only the stored value 0x3A7F.
                if ((signature.FSignature.getLeftBits() & 65535) != (((mpi1[0] & 255) << 8) + (mpi1[1] & 255)))
                {
                    result = false;
                }
                else
                {
                    // Only the RSA cases get the PKCS#1 prefix for the signature's hash algorithm,
                    // because the RSA verifier below is told not to add one itself.
                    if (((FKey.getPublicKeyAlgorithm() & 255) == 1) || ((FKey.getPublicKeyAlgorithm() & 255) == 3))
                    {
                        mpi1 = SBPGPUtils.addPKCS1Prefix(mpi1, signature.getHashAlgorithm());
                    }
                    switch (getPublicKeyAlgorithm())
                    {
                        case 1:
                        case 3:
                            {
                                TElPublicKeyMaterial km = exportKeyMaterial();
                                TElRSAPublicKeyCrypto rsa = new TElRSAPublicKeyCrypto(0, null);
                                rsa.setCryptoType(obnorix.Base.TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                rsa.setUseAlgorithmPrefix(false);
                                rsa.setInputIsHash(true);
                                rsa.setKeyMaterial(km);
                                try
                                {
                                    // The signature value starts after the MPI's two-byte prefix,
                                    // so sz3 is its magnitude length.
                                    int sz3 = SBPGPUtils.mpIntSize(mpi2, 0, (mpi2 != null) ? mpi2.length : 0) - 2;
                                    res = rsa.verifyDetached(mpi1, 0, (mpi1 != null) ? mpi1.length : 0, mpi2, 2, sz3);
                                }
                                finally
                                {
                                    Object[] cryptoHolder = new Object[] {rsa};
                                    obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                                    Object[] materialHolder = new Object[] {km};
                                    obnorix.Base.SBUtils.freeAndNil(materialHolder);
                                }
                                result = (res.fpcOrdinal() == 0);
                                break;
                            }
                        case 17:
                            {
                                TElPublicKeyMaterial km = exportKeyMaterial();
                                TElDSAPublicKeyCrypto dsa = new TElDSAPublicKeyCrypto(4, null);
                                dsa.setInputIsHash(true);
                                dsa.setKeyMaterial(km);
                                try
                                {
                                    int sz3 = SBPGPUtils.mpIntSize(mpi2, 0, (mpi2 != null) ? mpi2.length : 0) - 2;
                                    int sz4 = SBPGPUtils.mpIntSize(newdata, 0, (newdata != null) ? newdata.length : 0) - 2;
                                    byte[][] sigHolder = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sigHolder, 0);
                                    sigHolder[0] = sigData;
                                    int[] sigSize = {0};
                                    // encodeSignature runs once to size the output and again to
                                    // fill it, turning the two MPI magnitudes into the single
                                    // encoding that verifyDetached expects.
                                    dsa.encodeSignature(mpi2, 2, sz3, newdata, 2, sz4, sigHolder, 0, sigSize);
                                    sigData = sigHolder[0];
                                    sigData = (byte[])system.fpc_setlength_dynarr_generic(sigData, new byte[sigSize[0]], false, true);
                                    sigHolder = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sigHolder, 0);
                                    sigHolder[0] = sigData;
                                    dsa.encodeSignature(mpi2, 2, sz3, newdata, 2, sz4, sigHolder, 0, sigSize);
                                    sigData = sigHolder[0];
                                    res = dsa.verifyDetached(mpi1, 0, (mpi1 != null) ? mpi1.length : 0, sigData, 0, sigSize[0]);
                                }
                                finally
                                {
                                    Object[] cryptoHolder = new Object[] {dsa};
                                    obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                                    Object[] materialHolder = new Object[] {km};
                                    obnorix.Base.SBUtils.freeAndNil(materialHolder);
                                }
                                result = (res.fpcOrdinal() == 0);
                                break;
                            }
                        case 19:
                            {
                                TElPublicKeyMaterial km = exportKeyMaterial();
                                TElECDSAPublicKeyCrypto ecdsa = new TElECDSAPublicKeyCrypto(15, null);
                                ecdsa.setInputIsHash(true);
                                ecdsa.setKeyMaterial(km);
                                try
                                {
                                    int sz3 = SBPGPUtils.mpIntSize(mpi2, 0, (mpi2 != null) ? mpi2.length : 0) - 2;
                                    int sz4 = SBPGPUtils.mpIntSize(newdata, 0, (newdata != null) ? newdata.length : 0) - 2;
                                    byte[][] sigHolder = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sigHolder, 0);
                                    sigHolder[0] = sigData;
                                    int[] sigSize = {0};
                                    ecdsa.encodeSignature(mpi2, 2, sz3, newdata, 2, sz4, sigHolder, 0, sigSize);
                                    sigData = sigHolder[0];
                                    sigData = (byte[])system.fpc_setlength_dynarr_generic(sigData, new byte[sigSize[0]], false, true);
                                    sigHolder = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sigHolder, 0);
                                    sigHolder[0] = sigData;
                                    ecdsa.encodeSignature(mpi2, 2, sz3, newdata, 2, sz4, sigHolder, 0, sigSize);
                                    sigData = sigHolder[0];
                                    res = ecdsa.verifyDetached(mpi1, 0, (mpi1 != null) ? mpi1.length : 0, sigData, 0, sigSize[0]);
                                }
                                finally
                                {
                                    Object[] cryptoHolder = new Object[] {ecdsa};
                                    obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                                    Object[] materialHolder = new Object[] {km};
                                    obnorix.Base.SBUtils.freeAndNil(materialHolder);
                                }
                                result = (res.fpcOrdinal() == 0);
                                break;
                            }
                        case 20:
                            {
                                TElPublicKeyMaterial km = exportKeyMaterial();
                                TElElGamalPublicKeyCrypto elg = new TElElGamalPublicKeyCrypto(14, null);
                                elg.setInputIsHash(true);
                                elg.setKeyMaterial(km);
                                try
                                {
                                    int sz3 = SBPGPUtils.mpIntSize(mpi2, 0, (mpi2 != null) ? mpi2.length : 0) - 2;
                                    int sz4 = SBPGPUtils.mpIntSize(newdata, 0, (newdata != null) ? newdata.length : 0) - 2;
                                    byte[][] sigHolder = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sigHolder, 0);
                                    sigHolder[0] = sigData;
                                    int[] sigSize = {0};
                                    // ElGamal uses the same size-then-fill pattern, through
                                    // encodeResult.
                                    elg.encodeResult(mpi2, 2, sz3, newdata, 2, sz4, sigHolder, 0, sigSize);
                                    sigData = sigHolder[0];
                                    sigData = (byte[])system.fpc_setlength_dynarr_generic(sigData, new byte[sigSize[0]], false, true);
                                    sigHolder = new byte[1][];
                                    system.fpc_initialize_array_dynarr(sigHolder, 0);
                                    sigHolder[0] = sigData;
                                    elg.encodeResult(mpi2, 2, sz3, newdata, 2, sz4, sigHolder, 0, sigSize);
                                    sigData = sigHolder[0];
                                    res = elg.verifyDetached(mpi1, 0, (mpi1 != null) ? mpi1.length : 0, sigData, 0, sigSize[0]);
                                }
                                finally
                                {
                                    Object[] cryptoHolder = new Object[] {elg};
                                    obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                                    Object[] materialHolder = new Object[] {km};
                                    obnorix.Base.SBUtils.freeAndNil(materialHolder);
                                }
                                result = (res.fpcOrdinal() == 0);
                                break;
                            }
                        case 22:
                            {
                                TElPublicKeyMaterial km = exportKeyMaterial();
                                TElPublicKeyCrypto eddsa = new TElEdDSAPublicKeyCrypto();
                                eddsa.setKeyMaterial(km);
                                try
                                {
                                    int sz1 = obnorix.PGP.SBPGPUtils.mpIntSize(mpi2, 0, (mpi2 != null) ? mpi2.length : 0) - 2;
                                    int sz2 = obnorix.PGP.SBPGPUtils.mpIntSize(newdata, 0, (newdata != null) ? newdata.length : 0) - 2;
                                    // An Edwards signature needs 64 bytes in total, so any other
                                    // sum returns false at once. That return skips setValidated,
                                    // while the finally blocks still free the objects and release
                                    // the lock.
                                    if (sz1 + sz2 != 64)
                                    {
                                        result = false;
                                        return result;
                                    }
                                    // The first value is placed at offset 0 and the second at
                                    // offset 32; for example, two 32-byte values fill the buffer
                                    // exactly.
                                    sigData = (byte[])system.fpc_setlength_dynarr_generic(sigData, new byte[64], false, true);
                                    obnorix.Base.SBBufferUtils.sbMove(mpi2, 2, sigData, 0, sz1);
                                    obnorix.Base.SBBufferUtils.sbMove(newdata, 2, sigData, 32, sz2);
                                    res = eddsa.verifyDetached(mpi1, 0, (mpi1 != null) ? mpi1.length : 0, sigData, 0, (sigData != null) ? sigData.length : 0);
                                }
                                finally
                                {
                                    Object[] cryptoHolder = new Object[] {eddsa};
                                    obnorix.Base.SBUtils.freeAndNil(cryptoHolder);
                                    Object[] materialHolder = new Object[] {km};
                                    obnorix.Base.SBUtils.freeAndNil(materialHolder);
                                }
                                result = (res.fpcOrdinal() == 0);
                                break;
                            }
                        case 2:
                        case 16:
                        case 18:
                            throw new EElPGPUnsupportedAlgorithmException("Invalid signing algorithm");
                        default:
                            throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
                    }
                }
                // Every path that reaches here writes the validation flag, so a failed check
                // clears an earlier success.
                if (result)
                {
                    signature.setValidated(true);
                }
                else
                {
                    signature.setValidated(false);
                }
            }
            finally
            {
                // The digest and the encoded signature are wiped even when a case throws.
                byte[][] hashHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(hashHolder, 0);
                hashHolder[0] = mpi1;
                byte[][] sigHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(sigHolder, 0);
                sigHolder[0] = sigData;
                obnorix.Base.SBUtils.releaseArrays(hashHolder, sigHolder);
            }
        }
        finally
        {
            releaseLock();
        }
        return result;
    }
    
    /**
     * Checks a class 24 or 25 signature issued by this key. This key's packet is serialized first
     * and key's packet second, both are hashed in one update, and verify(hash, signature) adds the
     * signature part.
     */
    public final boolean verify(TElPGPCustomPublicKey key, TElPGPSignature signature) throws ClassNotFoundException
    {
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] hfn = new byte[8];
        // signerKeyID
        byte[] keyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (signature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if (((signature.FSignature.getSignatureClass() & 255) != 24) && ((signature.FSignature.getSignatureClass() & 255) != 25))
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        system.fpc_copy_shallow_array(signature.signerKeyID(), hfn, -1, -1);
        system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
        if (SBPGPUtils.compareKeyID(hfn, keyID) == false)
        {
            throw new EElPGPUserException("Key does not match signature");
        }
        TElHashFunction[] hash = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
            FPacketData = new byte[0];
            FKey.getOnWrite().fpcDeepCopy(event);
            TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
            FKey.setOnWrite(event2);
            FKey.setWriteFlags(3);
            FKey.save(null, null);
            FKey.setWriteFlags(0);
            FKey.setOnWrite(event);
            key.FKey.getOnWrite().fpcDeepCopy(event);
            event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
            key.FKey.setOnWrite(event2);
            key.FKey.setWriteFlags(3);
            key.FKey.save(null, null);
            key.FKey.setWriteFlags(0);
            key.FKey.setOnWrite(event);
            hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
        }
        finally
        {
            releaseLock();
        }
        return verify(hash[0], signature);
    }
    
    /**
     * Checks oldSignature, which must be class 80 and issued by this key, over the serialized form
     * of another signature. Version 4 saves signature with write flags 7, and versions 2 and 3
     * with flags 3. The hash algorithm and version come from oldSignature, and only oldSignature
     * has to be read-only.
     */
    public final boolean verify(TElPGPSignature signature, TElPGPSignature oldSignature) throws ClassNotFoundException
    {
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        byte[] keyID = new byte[8];
        byte[] compareKeyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (oldSignature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if ((oldSignature.FSignature.getSignatureClass() & 255) != 80)
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        system.fpc_copy_shallow_array(oldSignature.signerKeyID(), compareKeyID, -1, -1);
        system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
        if (SBPGPUtils.compareKeyID(compareKeyID, keyID) == false)
        {
            throw new EElPGPUserException("Key does not match signature");
        }
        TElHashFunction[] hash = new TElHashFunction[]{ null };
        acquireLock();
        try
        {
            if ((oldSignature.FSignature.getVersion() & 255) == 4)
            {
                SBPGPMD.mdInitialize(hash, oldSignature.getHashAlgorithm());
                FPacketData = new byte[0];
                TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                signature.FSignature.getOnWrite().fpcDeepCopy(event);
                signature.FSignature.setOnWrite(event2);
                signature.FSignature.setWriteFlags(7);
                signature.FSignature.save(null, null);
                signature.FSignature.setWriteFlags(0);
                signature.FSignature.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else if (((oldSignature.FSignature.getVersion() & 255) == 3) || ((oldSignature.FSignature.getVersion() & 255) == 2))
            {
                SBPGPMD.mdInitialize(hash, oldSignature.getHashAlgorithm());
                FPacketData = new byte[0];
                TSBPGPWriteEvent event2 = new TSBPGPWriteEvent(this, "writePacketData", new Class[]{TObject.class, TObject.class, byte[].class, int.class, int.class});
                signature.FSignature.getOnWrite().fpcDeepCopy(event);
                signature.FSignature.setOnWrite(event2);
                signature.FSignature.setWriteFlags(3);
                signature.FSignature.save(null, null);
                signature.FSignature.setWriteFlags(0);
                signature.FSignature.setOnWrite(event);
                hash[0].update(FPacketData, 0, (FPacketData != null) ? FPacketData.length : 0);
            }
            else
            {
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            }
        }
        finally
        {
            releaseLock();
        }
        return verify(hash[0], oldSignature);
    }
    
    /**
     * Checks a class 64 signature that covers only its own hashed part. A fresh hash of its
     * algorithm goes straight to verify(hash, signature) with no packet data, for versions 2, 3
     * and 4; this overload takes no lock of its own.
     */
    public final boolean verify(TElPGPSignature signature)
    {
        byte[] keyID = new byte[8];
        byte[] compareKeyID = new byte[8];
        if (FReadOnly == false)
        {
            throw new EElPGPKeyException("Key data not set");
        }
        if (signature.FReadOnly == false)
        {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if ((signature.FSignature.getSignatureClass() & 255) != 64)
        {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        system.fpc_copy_shallow_array(signature.signerKeyID(), compareKeyID, -1, -1);
        system.fpc_copy_shallow_array(keyID(), keyID, -1, -1);
        if (SBPGPUtils.compareKeyID(compareKeyID, keyID) == false)
        {
            throw new EElPGPUserException("Key does not match signature");
        }
        if (((signature.FSignature.getVersion() & 255) == 4) || ((signature.FSignature.getVersion() & 255) == 3) || ((signature.FSignature.getVersion() & 255) == 2))
        {
            TElHashFunction[] hash = new TElHashFunction[]{ null };
            SBPGPMD.mdInitialize(hash, signature.getHashAlgorithm());
            return verify(hash[0], signature);
        }
        else
        {
            throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        }
    }
    
    /**
     * True as soon as any stored signature is a key or subkey revocation. The signatures are not
     * verified here, and an empty list gives false.
     */
    public boolean getRevoked()
    {
        int ics = getSignatureCount() - 1;
        if (ics >= 0)
        {
            int i = -1;
            do 
            {
                i++;
                if ((getSignatures(i).isKeyRevocation() == false) && (getSignatures(i).isSubkeyRevocation() == false))
                {
                    // In a do-while, continue jumps to the loop test, so the scan moves on to the
                    // next index.
                    continue;
                }
                return true;
            }
            while (!(ics <= i));
        }
        return false;
    }
    
    /**
     * Setting -1 returns getKeyHashAlgorithm and exportKeyMaterial to their automatic choice.
     */
    public void setKeyHashAlgorithm(int value)
    {
        FKeyHashAlgorithm = value;
    }
    
    /**
     * Runs the empty initTypedConsts once, when the class is loaded.
     */
    static
    {
        initTypedConsts();
    }
    
    public static void initTypedConsts()
    {
    }
    
    /**
     * Reflective procedure wrapper that create uses to call a static method chosen at run time.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar()
        {
            super();
        }
        
        public VirtualClassMethodProcVar(Object scope, String methodName, Class[] args)
        {
            super(scope, methodName, args);
        }
        
        public VirtualClassMethodProcVar(TMethod method)
        {
            super(method);
        }
        
        /**
         * Casts whatever invokeObjectFunc returns; a target that returns another type fails here
         * with a ClassCastException.
         */
        public final TElPGPCustomPublicKey invoke()
        {
            return (TElPGPCustomPublicKey)invokeObjectFunc(new Object[0]);
        }
    }
}
