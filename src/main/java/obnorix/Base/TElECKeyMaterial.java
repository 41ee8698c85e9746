/*
 * Exposes an elliptic-curve key held in FCryptoKey as typed properties: most getters and setters
 * read or write one keyed property through getKeyProp and setKeyProp, turning integers and
 * booleans into buffers and back. The key-property setters do nothing while FBusy is set, so such
 * a write during a busy operation is dropped without error. loadParameters copies curve data from
 * an algorithm identifier into the key, and saveParameters writes it back out; FImplicitCurve and
 * FSpecifiedCurve record which curve form applies, and the key does not hold them. Public and
 * secret parts move through the key's import and export calls, while equals, matches and clone
 * compare or copy whole materials. The static create methods reach the
 * create__fpcvirtualclassmethod__ factories through proc wrappers that name the method.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElECKeyMaterial extends TElPublicKeyMaterial
{
    /**
     * Set when loadParameters finds an identifier with explicit curve data (field, A, B, base, N,
     * H, seed) instead of a curve OID; saveParameters copies it back to the identifier, and assign
     * copies it from the source material.
     */
    protected boolean FSpecifiedCurve;
    /**
     * Set when the identifier marks the curve as implicit; loadParameters tests this case before
     * the specified one, and saveParameters gives it precedence when both flags are true.
     */
    protected boolean FImplicitCurve;

    @Override
    public boolean getValid()
    {
        // Validity and size come straight from the underlying key, so they reflect whatever
        // properties were last stored there.
        return FCryptoKey.getIsValid();
    }

    @Override
    public int getBits()
    {
        return FCryptoKey.getBits();
    }

    public final int getFieldBits()
    {
        // The stored buffer is turned into an int, with 0 passed as the fallback argument.
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS), null), 0 );
    }

    public final int getHashAlgorithm()
    {
        // The hash is stored in the key as an OID and mapped back to an algorithm code here;
        // setHashAlgorithm does the reverse mapping, so the two round-trip through the OID form.
        return SBConstants.getAlgorithmByOID(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null), false);
    }

    // The hash algorithm is picked by the bit length of the curve order
    public final int getRecommendedHashAlgorithm()
    {
        byte[] n = getN();
        int nLen = n != null ? n.length : 0;
        // 32767 is the result when N is absent or empty, so callers get that code rather than a
        // size-based choice.
        int res = 32767; 
        if (nLen <= 0)
            return res;

        // nLen is replaced by the bit count that bufferBitCount reports for N, so the thresholds
        // below compare bits, not bytes.
        nLen = SBBufferUtils.bufferBitCount(n, 0, n != null ? n.length : 0);
        // Thresholds are tested in rising order and each match overwrites res, so the highest tier
        // reached wins: a 256-bit order passes 224 and 256 but not 384, ending at 28932, while a
        // 160-bit order keeps 28929.
        res = 28929;
        if (nLen >= 224)
            res = 28935;
        if (nLen >= 256)
            res = 28932;
        if (nLen >= 384)
            res = 28933;
        if (nLen >= 512)
            res = 28934;

        return res;
    }

    public final void setHashAlgorithm(int propValue)
    {
        // Skipped while FBusy is set, like every setter here that writes a key property.
        if (!FBusy) 
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(propValue));
    }

    public final byte[] getA()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
    }

    public final void setA(byte[] propValue)
    {
        if (!FBusy) 
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), propValue);
    }

    public final byte[] getB()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
    }

    public final void setB(byte[] propValue)
    {
        if (!FBusy)        
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), propValue);
    }

    public final byte[] getP()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
    }

    public final void setP(byte[] propValue)
    {
        if (!FBusy)
        {
            // The field type is written before P, with 24577, the same code that loadParameters
            // and saveParameters treat as the branch that carries P; setting P alone therefore
            // switches the key to that branch.
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), SBCryptoProvUtils.getBufferFromInteger(24577));
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), propValue);
        }
    }

    public final byte[] getN()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
    }

    public final void setN(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), propValue);
    }

    public final byte[] getSeed()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_SEED), null);
    }

    public final void setSeed(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_SEED), propValue);
    }

    public final int getH()
    {
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_H), null), 0);
    }

    public final void setH(int propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_H), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final int getFieldType()
    {
        // getFieldType decides which branch loadParameters, saveParameters and equals follow; with
        // no stored property it reads as 0, which matches neither branch.
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
    }

    public final int getField()
    {
        // Reads a different property from getFieldType; none of the methods in this class calls
        // it.
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
    }

    public final void setFieldType(int propValue)
    {
        // Changing the field type leaves P and M, K1 to K4 from any earlier setting in the key.
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final int getM()
    {
        // M and K1 to K4 are copied by loadParameters and saveParameters when the field type is
        // 24578, each stored as an integer buffer.
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_M), null), 0);
    }

    public final void setM(int propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_M), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final int getK1()
    {
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K1), null), 0);
    }

    public final void setK1(int propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K1), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final int getK2()
    {
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K2), null), 0);
    }

    public final void setK2(int propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K2), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final int getK3()
    {
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K3), null), 0);
    }

    public final void setK3(int propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K3), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final int getK4()
    {
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K4), null), 0);
    }

    public final void setK4(int propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K4), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final byte[] getX()
    {
        // X and Y are separate properties from QX and QY: saveParameters writes X and Y into the
        // identifier and equals compares them as parameters, while importPublicKey,
        // exportPublicKey and the point check at the end of equals use QX and QY.
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
    }

    public final byte[] getQX()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
    }

    public final byte[] getQ()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
    }

    public final byte[] getD()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
    }

    public final boolean getCompressPoints()
    {
        // The three point-format flags read as false when the key holds no value, since false is
        // passed as the fallback.
        return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS), null), false);
    }

    public final void setCompressPoints(boolean propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS), SBCryptoProvUtils.getBufferFromBool(propValue));
    }

    public final boolean getHybridPoints()
    {
        return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS), null), false);
    }

    public final void setHybridPoints(boolean propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS), SBCryptoProvUtils.getBufferFromBool(propValue));
    }

    public final boolean getRawPoints()
    {
        return SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT), null), false);
    }

    public final void setRawPoints(boolean propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_RAW_POINT_FORMAT), SBCryptoProvUtils.getBufferFromBool(propValue));
    }

    public final void setX(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), propValue);
    }

    public final void setQX(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), propValue);
    }

    public final void setQ(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), propValue);
    }

    public final void setD(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), propValue);
    }

    public final byte[] getY()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
    }

    public final byte[] getQY()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
    }

    public final void setY(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), propValue);
    }

    public final void setQY(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), propValue);
    }

    public final byte[] getBase()
    {
        // The base point is copied into the key only in the specified-curve branch of
        // loadParameters, but saveParameters writes it to every EC identifier.
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), null);
    }

    public final void setBase(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), propValue);
    }

    public final int getCurve()
    {
        // getCurve is an integer property apart from the byte OID in getCurveOID; loadParameters
        // and equals work only with the OID form.
        return SBCryptoProvUtils.getIntegerPropFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), 0);
    }

    public final void setCurve(int propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), SBCryptoProvUtils.getBufferFromInteger(propValue));
    }

    public final byte[] getCurveOID()
    {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
    }

    public final void setCurveOID(byte[] propValue)
    {
        if (!FBusy)
            FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), propValue);
    }


    @Override
    protected void internalGenerate(int len)
    {
        // len is ignored: generation is driven entirely by curve properties already stored in the
        // key, so they must be set before generate is called.
        FCryptoKey.generate(0, null, new TSBProgressFunc(), null);
    }

    @Override
    public void Destroy()
    {
        // Adds nothing to the base teardown.
        super.Destroy();
    }

    public TElECKeyMaterial(TElCustomCryptoProvider provider)
    {
        super(provider);
        // FProvider is read right after super returns, so the base constructor must leave a
        // provider in it; the no-argument constructor passes null and so depends on the base
        // filling it in.
        FCryptoKey = FProvider.createKey(29701, 0, null);
        FSpecifiedCurve = false;
        FImplicitCurve = false;
    }


    public TElECKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        super(manager, provider);
        FCryptoKey = FProvider.createKey(29701, 0, null);
        FSpecifiedCurve = false;
        FImplicitCurve = false;
    }

    /**
     * Adopts the given key instead of creating one, so this material and the caller hold the same
     * key object; when provider is null the key's own provider is used.
     */
    public TElECKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
    {
        TElCustomCryptoProvider prov;

        prov = provider;
        if (prov == null)
            prov = key.getCryptoProvider();

        FCryptoKey = key;
        FProvider = prov;
        FSpecifiedCurve = false;
    	FImplicitCurve = false;
    }

    public TElECKeyMaterial()
    {
        super(null);
        FCryptoKey = FProvider.createKey(29701, 0, null);
        FSpecifiedCurve = false;
        FImplicitCurve = false;
    }

    /**
     * The two curve-form flags are plain fields, not key properties, and their setters are not
     * guarded by FBusy.
     */
    public boolean getImplicitCurve()
    {
        return FImplicitCurve;
    }

    public boolean getSpecifiedCurve()
    {
        return FSpecifiedCurve;
    }

    public void setImplicitCurve(boolean value)
    {
        FImplicitCurve = value;
    }

    public void setSpecifiedCurve(boolean value)
    {
        FSpecifiedCurve = value;
    }


    /**
     * Accepts only another EC material and throws for anything else; the current key is released
     * and replaced by a clone of the source key, and the curve-form flags, provider and manager
     * are all taken from the source.
     */
    @Override
    public void assign(TElKeyMaterial source)
    {
        TElKeyMaterial localSource;
        localSource = source;

        if (!(localSource instanceof TElECKeyMaterial))
        throw new EElPublicKeyCryptoError("Invalid key material type");
        // releaseKey takes a one-element array, the code's pattern for a by-reference argument,
        // and whatever it leaves there is stored back before the clone overwrites it.
        TElCustomCryptoKey[] ts = new TElCustomCryptoKey[] { FCryptoKey };
        FProvider.releaseKey(ts);
        FCryptoKey = ts[0];
        TElECKeyMaterial localSourceEC;
        localSourceEC = (TElECKeyMaterial) (localSource);

        // The clone comes from the source key's own provider, not from this material's provider.
        FCryptoKey = localSourceEC.FCryptoKey.getCryptoProvider().cloneKey(localSourceEC.FCryptoKey);

        FSpecifiedCurve = localSourceEC.getSpecifiedCurve();
        FImplicitCurve = localSourceEC.getImplicitCurve();

        // After assign this material uses the source's provider and manager, even if it was built
        // with others, as clone does.
        FProvider = localSourceEC.FProvider;
        FProviderManager = localSourceEC.FProviderManager;
    }

    public void generate()
    {
        // Generation is skipped without error while FBusy is set.
        if (!FBusy)
            internalGenerate(0);
    }

    /**
     * An ECDSA identifier only sets the hash; it is tested first, so an object of both identifier
     * types takes that branch. An identifier whose algorithm code is 24 is read as a GOST 3410
     * identifier and only its public key parameter set is stored as the curve OID; any other
     * identifier throws.
     */
    @Override
    public void loadParameters(TElAlgorithmIdentifier aid)
    {
        TElECAlgorithmIdentifier ecaid;

        if (aid instanceof TElECDSAAlgorithmIdentifier)
            setHashAlgorithm(((TElECDSAAlgorithmIdentifier)(aid)).getHashAlgorithm());
        else if (aid instanceof TElECAlgorithmIdentifier)
        {
            ecaid = (TElECAlgorithmIdentifier)(aid);

            // Both flags are cleared first so values left from an earlier load cannot survive into
            // this one.
            setImplicitCurve(false);
            setSpecifiedCurve(false);
            setHashAlgorithm(ecaid.getHashAlgorithm());

            // The implicit case copies no curve data, the specified case copies the explicit
            // parameters, and when neither flag is set only the identifier's curve OID is stored.
            if (ecaid.getImplicitCurve())
                setImplicitCurve(true);
            else if (ecaid.getSpecifiedCurve())
            {
                setSpecifiedCurve(true);
            
                setCompressPoints( ecaid.getCompressPoints());
                setHybridPoints(ecaid.getHybridPoints());
                setFieldType(ecaid.getFieldType());
                // Field type 24577 copies P and 24578 copies M and K1 to K4; any other value
                // throws after the point flags and field type are already written, so the key is
                // left partly updated.
                if (ecaid.getFieldType() == 24577)
                    setP(ecaid.getP());
                else if (ecaid.getFieldType() == 24578)
                {
                    setM(ecaid.getM());
                    setK1(ecaid.getK1());
                    setK2(ecaid.getK2());
                    setK3(ecaid.getK3());
                    setK4(ecaid.getK4());
                }
                else
                    throw new EElPublicKeyCryptoError("Invalid key parameters");
                // These are copied for either field type, after the field-specific values.
                setN(ecaid.getN());
                setH(ecaid.getH());
                setA(ecaid.getA());
                setB(ecaid.getB());
                setBase(ecaid.getBase());
                setSeed(ecaid.getSeed());
            }
            else
                setCurveOID(ecaid.getCurve());

        }
        else if (aid.getAlgorithm() == 24)
            setCurveOID(((TElGOST3410AlgorithmIdentifier)(aid)).getPublicKeyParamSet());
        else
            throw new EElPublicKeyCryptoError("Invalid key parameters");
    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier aidout)
    {
        TElECAlgorithmIdentifier ecaid;

        // An ECDSA identifier gets only a hash, and only when its algorithm code is 16; then the
        // hash is chosen from N's size by getRecommendedHashAlgorithm, not read from the key.
        if (aidout instanceof TElECDSAAlgorithmIdentifier)
        {
            if (aidout.getAlgorithm() == 16)
                ((TElECDSAAlgorithmIdentifier)(aidout)).setHashAlgorithm(getRecommendedHashAlgorithm());
        }
        else if (aidout instanceof TElECAlgorithmIdentifier)
        {
            // Every parameter is written whatever the curve form, so the identifier receives the
            // OID and the explicit values together, and the flags written below tell which form to
            // use.
            ecaid = (TElECAlgorithmIdentifier)(aidout);

            ecaid.setCompressPoints(getCompressPoints());
            ecaid.setHybridPoints(getHybridPoints());

            ecaid.setFieldType(getFieldType());
            // A material whose field type reads as 0, as when it was never set, throws here, so it
            // cannot be saved to an EC identifier.
            if (getFieldType() == 24577)
                ecaid.setP(getP());
            else if (getFieldType() == 24578)
            {
                ecaid.setM(getM());
                ecaid.setK1(getK1());
                ecaid.setK2(getK2());
                ecaid.setK3(getK3());
                ecaid.setK4(getK4());
            }
            else
                throw new EElPublicKeyCryptoError("Invalid key parameters");

            ecaid.setCurve(getCurveOID());
            ecaid.setBase(getBase());
            ecaid.setX(getX());
            ecaid.setY(getY());
            ecaid.setA(getA());
            ecaid.setB(getB());
            ecaid.setN(getN());
            ecaid.setH(getH());
            ecaid.setSeed(getSeed());

            // At most one flag is written true; when both are set on this material the implicit
            // one wins, as in loadParameters.
            if (getImplicitCurve())
            {
                ecaid.setImplicitCurve(true);
                ecaid.setSpecifiedCurve(false);
            }
            else if (getSpecifiedCurve())
            {
                ecaid.setSpecifiedCurve(true);
                ecaid.setImplicitCurve(false);
            }
            else
            {
                ecaid.setImplicitCurve(false);
                ecaid.setSpecifiedCurve(false);
            }

            // Here the hash comes from the stored property, unlike the ECDSA branch above.
            ecaid.setHashAlgorithm(getHashAlgorithm());
        }
        else
            throw new EElPublicKeyCryptoError("Invalid key parameters");
    }

    @Override
    public void loadSecret(byte[] buffer, int offset, int len)
    {
        // Import and export are left entirely to the key; the format of the bytes is whatever it
        // accepts.
        FCryptoKey.importSecret(buffer, offset, len, null);
    }

    @Override
    public void saveSecret(byte[] buffer, int offset, TSBInteger len)
    {
        byte[][] tmpBuf;
        int[] tmpLen;

        tmpBuf = new byte[][]{buffer};
        // len carries the buffer's capacity in, and on return holds the length exportSecret left
        // in tmpLen; the one-element arrays stand in for by-reference arguments.
        tmpLen = new int[] { len.value };

        FCryptoKey.exportSecret(tmpBuf, offset, tmpLen, null);
        len.value = tmpLen[0];
    }

    @Override
    public void loadPublic(byte[] buffer, int offset, int len)
    {
        FCryptoKey.importPublic(buffer, offset, len, null);
    }

    @Override
    public void savePublic(byte[] buffer, int offset, TSBInteger len)
    {
        byte[][] tmpBuf;
        int[] tmpLen;

        tmpBuf = new byte[][]{buffer};
        // Same in/out length handling as saveSecret, for the public part.
        tmpLen = new int[] { len.value };

        FCryptoKey.exportPublic(tmpBuf, offset, tmpLen, null);
        len.value = tmpLen[0];
    }

    /**
     * Copies the psrc range into QX and the xsrc range into QY; unlike setQX and setQY this writes
     * even while FBusy is set, and either length may be 0, giving an empty coordinate.
     */
    public final void importPublicKey(byte[] psrc, int offset, int len, byte[] xsrc, int offset1, int len1)
    {
        byte[] y;
        byte[] x;

        x = new byte[len];
        y = new byte[len1];

        SBBufferUtils.sbMove(psrc, offset, x, 0, len);
        SBBufferUtils.sbMove(xsrc, offset1, y, 0, len1);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), x);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), y);
        SBUtils.releaseArrays(new byte[][]{x}, new byte[][]{y});
    }

    /**
     * len and len1 are capacities in and actual lengths out. When either coordinate is larger than
     * its capacity, both lengths are set to the needed sizes and nothing is copied: with len[0] =
     * 16 and a 32-byte QX, len[0] becomes 32 and the caller can retry with that size.
     */
    public final void exportPublicKey(byte[][] psrc, int offset, int[] len, byte[][] xsrc, int offset1, int[] len1)
    {
        byte[] qx;
        byte[] qy;

        qx = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
        qy = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
        if (((qx != null ? qx.length : 0) > len[0]) || ((qy != null ? qy.length : 0) > len1[0]))
        {
            len[0] = qx != null ? qx.length : 0;
            len1[0] = qy != null ? qy.length : 0;
            return;
        }

        // Capacity suffices, so the real lengths are reported and both coordinates copied to the
        // given offsets.
        len[0] = qx != null ? qx.length : 0;
        len1[0] = qy != null ? qy.length : 0;
        SBBufferUtils.sbMove(qx, 0, psrc[0], offset, len[0]);
        SBBufferUtils.sbMove(qy, 0, xsrc[0], offset1, len1[0]);
        SBUtils.releaseArrays(new byte[][]{qx}, new byte[][]{qy});
    }

    @Override
    public Object clone()
    {
        TElKeyMaterial result;
        // The fresh key made by this constructor is released at once by assign, which installs a
        // clone of this material's key.
        result = new TElECKeyMaterial(FProvider);
        result.assign(this);
        return result;
    }

    @Override
    public boolean equals(TElKeyMaterial source, boolean compareSecret)
	{
        boolean result;
        boolean eqParams;
        byte[] qx;
        byte[] q2x;
        byte[] qy;
        byte[] q2y;
        byte[] p;
        byte[] a;
        byte[] b;
        byte[] n;
        byte[] x;
        byte[] y;

        // Checks run in order and the first to decide returns: type, then the key's public flag,
        // then the whole-key compare for two secret keys, then curve parameters, then the QX and
        // QY point.
        if (!(source instanceof TElECKeyMaterial))
        {
            result = false;
            return result;
        }

        if (source.getCryptoKey().getIsPublic() != getCryptoKey().getIsPublic())
        {
            result = false;
            return result;
        }

        // Two secret keys compared without compareSecret are compared as whole keys
        if (getCryptoKey().getIsSecret() && source.getCryptoKey().getIsSecret() && !compareSecret)
        {
            result = getCryptoKey().equals(source.getCryptoKey(), true, null);
            return result;
        }

        eqParams = true;

        // Only this material's OID decides the branch: if it is empty or null, explicit parameters
        // are compared and the source's OID is never looked at.
        if ((getCurveOID() != null ? getCurveOID().length : 0) <= 0)
        {
            eqParams = true;

            if (((TElECKeyMaterial)(source)).getFieldType() != getFieldType())
                eqParams = false;

            // Field type 24577 compares P; any other type compares M and K1, and K2 to K4 only
            // when this material's K2 is above 0, so with K2 = 0 only M and K1 must agree.
            if (eqParams)
                if (getFieldType() == 24577)
                {
                    p = ((TElECKeyMaterial)(source)).getP();
                    // Lengths are checked first because compareMem reads as many bytes as this
                    // material's P holds; a null buffer counts as length 0, so null and empty are
                    // treated alike.
                    if ((p != null ? p.length : 0) != (getP() != null ? getP().length : 0))
                        eqParams = false;

                    if (eqParams)
                        if (!SBBufferUtils.compareMem(p, 0, getP(), 0, getP() != null ? getP().length : 0))
                            eqParams = false;

                }
                else
                {
                    if (((TElECKeyMaterial)(source)).getM() != getM())
                        eqParams = false;

                    if (eqParams)
                        if (((TElECKeyMaterial)(source)).getK1() != getK1())
                            eqParams = false;

                    if (eqParams)
                        if (getK2() > 0)
                        {

                            if (((TElECKeyMaterial)(source)).getK2() != getK2())
                                eqParams = false;

                            if (eqParams)
                                if (((TElECKeyMaterial)(source)).getK3() != getK3())
                                    eqParams = false;

                            if (eqParams)
                                if (((TElECKeyMaterial)(source)).getK4() != getK4())
                                    eqParams = false;

                        }

                }


            // A, B, N, X and Y each follow the same length-then-bytes test, and each runs only
            // while eqParams is still true.
            if (eqParams)
            {
                a = ((TElECKeyMaterial)(source)).getA();
                if ((a != null ? a.length : 0) != (getA() != null ? getA().length : 0))
                    eqParams = false;

                if (eqParams)
                    if (!SBBufferUtils.compareMem(a, 0, getA(), 0, getA() != null ? getA().length : 0))
                        eqParams = false;

            }

            if (eqParams)
            {
                b = ((TElECKeyMaterial)(source)).getB();
                if ((b != null ? b.length : 0) != (getB() != null ? getB().length : 0))
                    eqParams = false;

                if (eqParams)
                    if (!SBBufferUtils.compareMem(b, 0, getB(), 0, getB() != null ? getB().length : 0))
                        eqParams = false;

            }

            if (eqParams)
            {
                n = ((TElECKeyMaterial)(source)).getN();
                if ((n != null ? n.length : 0) != (getN() != null ? getN().length : 0))
                    eqParams = false;

                if (eqParams)
                    if (!SBBufferUtils.compareMem(n, 0, getN(), 0, getN() != null ? getN().length : 0))
                        eqParams = false;

            }

            if (eqParams)
            {
                x = ((TElECKeyMaterial)(source)).getX();
                if ((x != null ? x.length : 0) != (getX() != null ? getX().length : 0))
                    eqParams = false;

                if (eqParams)
                    if (!SBBufferUtils.compareMem(x, 0, getX(), 0, getX() != null ? getX().length : 0))
                        eqParams = false;

            }

            if (eqParams)
            {
                y = ((TElECKeyMaterial)(source)).getY();
                if ((y != null ? y.length : 0) != (getY() != null ? getY().length : 0))
                    eqParams = false;

                if (eqParams)
                    if (!SBBufferUtils.compareMem(y, 0, getY(), 0, getY() != null ? getY().length : 0))
                        eqParams = false;

            }

            // H is compared last, as an integer.
            if (eqParams)
                if (((TElECKeyMaterial)(source)).getH() != getH())
                    eqParams = false;

            if (!eqParams)
            {
                result = false;
                return result;
            }
        }
        else
        {
            // With an OID present, equal OIDs alone stand for equal parameters; no explicit values
            // are compared.
            if (!SBBufferUtils.compareContent(getCurveOID(), ((TElECKeyMaterial)(source)).getCurveOID()))
            {
                result = false;
                return result;
            }
        }

        // The points are compared only after the parameters agree, or after the OIDs match.
        qx = ((TElECKeyMaterial)(source)).getQX();
        qy = ((TElECKeyMaterial)(source)).getQY();
        q2x = getQX();
        q2y = getQY();
        result = true;

        if (result)
            if ((qx != null ? qx.length : 0) != (q2x != null ? q2x.length : 0))
                result = false;

        if (result)
            if ((qy != null ? qy.length : 0) != (q2y != null ? q2y.length : 0))
                result = false;

        // A length mismatch in either coordinate returns false before any bytes are compared.
        if (!result)
        {
            SBUtils.releaseArrays(new byte[][]{qy}, new byte[][]{q2y});
            return result;
        }

        // Both coordinate comparisons run, and a mismatch in either gives false.
        if (!SBBufferUtils.compareMem(qx, 0, q2x, 0, q2x != null ? q2x.length : 0))
            result = false;


        if (!SBBufferUtils.compareMem(qy, 0, q2y, 0, q2y != null ? q2y.length : 0))
            result = false;

        SBUtils.releaseArrays(new byte[][]{qy}, new byte[][]{q2y});

        return result;
    }

    
	/**
	 * Whether the two keys match is left to the key's own matches call; the only check here is the
	 * material type.
	 */
	@Override
	public boolean matches(TElKeyMaterial source)
	{
		boolean result;

		if (!(source instanceof TElECKeyMaterial))
		{
			result = false;
			return result;
		}

		result = getCryptoKey().matches(source.getCryptoKey(), null);

		return result;
	}

    @Override
    public void clearSecret()
    {
        // Clearing acts on the shared key, so any other holder of the same key object sees it too.
        FCryptoKey.clearSecret();
    }

    @Override
    public void clearPublic()
    {
        FCryptoKey.clearPublic();
    } 

    /**
     * The input ranges are copied into fresh arrays and the output goes into a temporary buffer
     * sized by outLen[0]. outLen[0] always receives the length the encoder reported, but bytes
     * reach outPrivateKey only when encoding succeeds.
     */
    public final boolean encodePrivateKey(byte[] privateKey, int offset, int len, byte[] publicKey, int offset1, int len1, byte[] oid, int offset2, int len2, int format, byte[][] outPrivateKey, int off, int[] outLen)
    {
        boolean result;
        byte[] priv;
        byte[] pub;
        byte[] oid_buf;

        priv = SBBufferUtils.cloneArray(privateKey, offset, len);
        pub = SBBufferUtils.cloneArray(publicKey, offset1, len1);
        oid_buf = SBBufferUtils.cloneArray(oid, offset2, len2); 

        byte[][] tmp_out_buf;
        int[] tmp_out_len;

        tmp_out_buf = new byte[][]{ new byte[outLen[0]] }; 
        tmp_out_len = new int[] { outLen[0]};

        result = SBECDSA.encodePrivateKey(priv, pub, oid_buf, format, tmp_out_buf, tmp_out_len);
        outLen[0] = tmp_out_len[0]; 
        if (result)
            SBBufferUtils.sbMove(tmp_out_buf[0], 0, outPrivateKey[0], off, outLen[0]);

        SBUtils.releaseArrays(new byte[][]{priv}, new byte[][]{pub}, new byte[][]{oid_buf}, true);

        return result;
    }

    /**
     * Each output gets a temporary buffer sized by the caller's capacity; all three lengths and
     * format_obj are written back whatever the result, and bytes are copied to the callers' arrays
     * at their offsets only when decoding succeeds.
     */
    public final boolean decodePrivateKey(byte[] inPrivateKey, int offset, int len, byte[][] privateKey, int off0, int[] privateKeyLen, byte[][] publicKey, int off1, int[] publicKeyLen, byte[][] oid, int off2, int[] oidLen, int[] format_obj)
    {
        boolean result;
        byte[] local_in_priv_buf;

        local_in_priv_buf = SBBufferUtils.cloneArray(inPrivateKey, offset, len);
        byte[][] tmp1;
        int[] tmp2;
        byte[][] tmp3;
        int[] tmp4;
        byte[][] tmp5;
        int[] tmp6;
        int[] tmpInt;

        tmp1 = new byte[][] { new byte[privateKeyLen[0]] };
        tmp2 = new int[] { privateKeyLen[0] };

        tmp3 = new byte[][] { new byte[publicKeyLen[0]] };
        tmp4 = new int[] { publicKeyLen[0] };

        tmp5 = new byte[][] { new byte[oidLen[0]] };
        tmp6 = new int[] { oidLen[0] };

        tmpInt = new int[] { format_obj[0]};

        result = SBECDSA.decodePrivateKey(local_in_priv_buf, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, tmpInt);
        privateKeyLen[0] = tmp2[0];
        publicKeyLen[0] = tmp4[0];
        oidLen[0] = tmp6[0];
        format_obj[0] = tmpInt[0];

        if (result)
        {
            SBBufferUtils.sbMove(tmp1[0], 0, privateKey[0], off0, privateKeyLen[0]);
            SBBufferUtils.sbMove(tmp3[0], 0, publicKey[0], off1, publicKeyLen[0]);
            SBBufferUtils.sbMove(tmp5[0], 0, oid[0], off2, oidLen[0]);
        }

        SBUtils.releaseArrays(tmp1, tmp3, tmp5, true);

        return result;
    }
    
    
    
    
	/**
	 * Wraps a named method with fixed parameter types so it can be called as a function value;
	 * invoke passes the provider and casts the result to TElECKeyMaterial.
	 */
	private static final class CreateWithProviderProc extends FpcBaseProcVarType {
		public CreateWithProviderProc() {
		}
	
		public CreateWithProviderProc(Object o_, String m_, Class[] args_) {
			super(o_, m_, args_);
		}
	
		public CreateWithProviderProc(TMethod m) {
			super(m);
		}
	
		public final TElECKeyMaterial invoke(TElCustomCryptoProvider local_in_Provider) {
			return (TElECKeyMaterial) invokeObjectFunc(new Object[]{local_in_Provider});
		}
	}
	/**
	 * Same wrapper for the factory that takes a manager and a provider.
	 */
	private static final class CreateWithManagerProc extends FpcBaseProcVarType {
		public CreateWithManagerProc() {
		}
	
		public CreateWithManagerProc(Object o_, String m_, Class[] args_) {
			super(o_, m_, args_);
		}
	
		public CreateWithManagerProc(TMethod m) {
			super(m);
		}
	
		public final TElECKeyMaterial invoke(TElCustomCryptoProviderManager local_in_Manager, TElCustomCryptoProvider local_in_Provider) {
			return (TElECKeyMaterial) invokeObjectFunc(new Object[]{local_in_Manager, local_in_Provider});
		}
	}
	
	/**
	 * Same wrapper for the factory that takes no provider.
	 */
	private static final class CreateDefaultProc extends FpcBaseProcVarType {
		public CreateDefaultProc() {
		}
	
		public CreateDefaultProc(Object o_, String m_, Class[] args_) {
			super(o_, m_, args_);
		}
	
		public CreateDefaultProc(TMethod m) {
			super(m);
		}
	
		public final TElECKeyMaterial invoke() {
			return (TElECKeyMaterial) invokeObjectFunc(new Object[]{});
		}
	}
	
	/**
	 * Each create resolves create__fpcvirtualclassmethod__ on class c with the listed parameter
	 * types and calls it through the matching wrapper, so a subclass's factory of that name can be
	 * reached through c.
	 */
	public static TElECKeyMaterial create(Class<? extends TElPublicKeyMaterial> c) {
		return new CreateDefaultProc(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
	}
	
	public static TElECKeyMaterial create(Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProvider local_in_Provider) {
		return new CreateWithProviderProc(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).invoke(local_in_Provider);
	}
	
	public static TElECKeyMaterial create(Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProviderManager local_in_Manager, TElCustomCryptoProvider local_in_Provider) {
		return new CreateWithManagerProc(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(local_in_Manager, local_in_Provider);
	}

    /**
     * These factories ignore c and always build a TElECKeyMaterial with the matching constructor.
     */
    public static TElECKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> c) {
		return new TElECKeyMaterial();
    }
    
    public static TElECKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProvider local_in_Provider) {
		return new TElECKeyMaterial(local_in_Provider);
    }
    
    public static TElECKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> c, TElCustomCryptoProviderManager local_in_Manager, TElCustomCryptoProvider local_in_Provider) {
		return new TElECKeyMaterial(local_in_Manager, local_in_Provider);
    }
    
    static {
        // Runs the empty typed-constant helper once when the class loads.
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }   
}
