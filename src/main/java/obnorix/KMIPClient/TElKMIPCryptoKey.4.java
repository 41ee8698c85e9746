package obnorix.KMIPClient;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBBoolean;

/**
 * A crypto key held for a KMIP provider. It keeps the server-side unique identifiers alongside
 * local copies of RSA, DSA and EC components, and exposes them by property id through getKeyProp.
 */
class TElKMIPCryptoKey extends TElCustomCryptoKey 
{

    protected String FUniqueIdentifier;
    protected String FPublicUniqueIdentifier;
    /**
     * An algorithm code, turned into an OID on request by SBConstants.getOIDByAlgorithm.
     */
    protected int FMGFAlgorithm = 0;
    protected boolean FRawPublicKey = false;
    protected byte[] FDSAG;
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAX;
    protected byte[] FDSAY;
    protected byte[] FECD;
    protected byte[] FECQ;
    protected byte[] FIV;
    /**
     * The curve mode flags, FImplicitCurve and FSpecifiedCurve, are only copied in this class and
     * never consulted here.
     */
    protected boolean FImplicitCurve = false;
    protected byte[] FRSAC;
    protected byte[] FRSAE;
    protected byte[] FRSAEP;
    protected byte[] FRSAEQ;
    protected byte[] FRSAM;
    protected byte[] FRSAP;
    protected byte[] FRSAPE;
    protected byte[] FRSAQ;
    protected byte[] FValue;
    /**
     * The EC domain parameters. This must be non-null for clone, and every EC property lookup
     * reads from it.
     */
    protected TElECDomainParameters FDomainParameters;
    protected boolean FSpecifiedCurve = false;
    /**
     * The algorithm passed to the provider's createKey when this key is cloned.
     */
    protected int FAlgorithm = 0;
  
    @Override
    public TElCustomCryptoKey clone(TElCPParameters cloneParameters)
    {
        TElCustomCryptoProvider cp = getCryptoProvider();
        // The provider builds the new key from FAlgorithm alone, and the result is cast straight
        // to TElKMIPCryptoKey. A provider that returns any other key type makes this cast throw
        // ClassCastException before any field is copied.
        TElCustomCryptoKey result = cp.createKey(FAlgorithm, 0, cloneParameters);
        TElKMIPCryptoKey newKey = (TElKMIPCryptoKey)result;
        
        // Java strings are immutable, so direct assignment is enough for the identifiers and the
        // scalar fields that follow.
        newKey.FUniqueIdentifier = FUniqueIdentifier;
        newKey.FPublicUniqueIdentifier = FPublicUniqueIdentifier;
        newKey.FMGFAlgorithm = FMGFAlgorithm;
        newKey.FRawPublicKey = FRawPublicKey;
        
        // Each byte buffer goes through SBBufferUtils.cloneArray rather than plain assignment,
        // which is the pattern used for every array field and domain buffer in this method.
        newKey.FValue = SBBufferUtils.cloneArray(FValue);
        newKey.FIV = SBBufferUtils.cloneArray(FIV);
        newKey.FRSAM = SBBufferUtils.cloneArray(FRSAM);
        newKey.FRSAE = SBBufferUtils.cloneArray(FRSAE);
        newKey.FRSAPE = SBBufferUtils.cloneArray(FRSAPE);
        newKey.FRSAP = SBBufferUtils.cloneArray(FRSAP);
        newKey.FRSAQ = SBBufferUtils.cloneArray(FRSAQ);
        newKey.FRSAEP = SBBufferUtils.cloneArray(FRSAEP);
        newKey.FRSAEQ = SBBufferUtils.cloneArray(FRSAEQ);
        newKey.FRSAC = SBBufferUtils.cloneArray(FRSAC);
        newKey.FDSAP = SBBufferUtils.cloneArray(FDSAP);
        newKey.FDSAQ = SBBufferUtils.cloneArray(FDSAQ);
        newKey.FDSAG = SBBufferUtils.cloneArray(FDSAG);
        newKey.FDSAX = SBBufferUtils.cloneArray(FDSAX);
        newKey.FDSAY = SBBufferUtils.cloneArray(FDSAY);
        newKey.FECQ = SBBufferUtils.cloneArray(FECQ);
        newKey.FECD = SBBufferUtils.cloneArray(FECD);
        
        // FDomainParameters is dereferenced here with no null check, so clone requires every key
        // to hold a domain parameters object. The new key built by createKey must have one too,
        // since its setters are called below.
        byte[] curveOID = FDomainParameters.getCurveOID();
        // A null OID and an empty OID are treated the same, so neither is written to the new key.
        if ((curveOID != null ? curveOID.length : 0) > 0)
            newKey.FDomainParameters.setCurveOID(SBBufferUtils.cloneArray(FDomainParameters.getCurveOID()));
        
        // explicitly specified curve without an OID: copy all domain parameters
        byte[] curveOID1 = FDomainParameters.getCurveOID();
        // The full set of domain parameters is copied only when the curve value is 25088 and the
        // source has no curve OID. When an OID is present, only the OID is carried over above, and
        // the other curve fields keep whatever createKey gave the new key.
        if (FDomainParameters.getCurve() == 25088 && 
            (curveOID1 != null ? curveOID1.length : 0) == 0)
        {
            newKey.FDomainParameters.setField(FDomainParameters.getField());
            newKey.FDomainParameters.setFieldType(FDomainParameters.getFieldType());

            // 24577 is the prime field type
            if (FDomainParameters.getFieldType() != 24577) 
            {
                // This is the non-prime branch. It copies only the binary-field values M, K1, K2
                // and K3, and P is left unset. The prime branch below copies only P. Exactly one
                // of the two parameter sets moves with the key.
                newKey.FDomainParameters.setM(FDomainParameters.getM());
                newKey.FDomainParameters.setK1(FDomainParameters.getK1());
                newKey.FDomainParameters.setK2(FDomainParameters.getK2());
                newKey.FDomainParameters.setK3(FDomainParameters.getK3());
            }
            else
                newKey.FDomainParameters.setP(SBBufferUtils.cloneArray(FDomainParameters.getP()));

            // A, B, N, X, Y, H and Seed are shared by both field types, so they are copied
            // whichever branch ran above.
            newKey.FDomainParameters.setA(SBBufferUtils.cloneArray(FDomainParameters.getA()));
            newKey.FDomainParameters.setB(SBBufferUtils.cloneArray(FDomainParameters.getB()));
            newKey.FDomainParameters.setN(SBBufferUtils.cloneArray(FDomainParameters.getN()));
            newKey.FDomainParameters.setX(SBBufferUtils.cloneArray(FDomainParameters.getX()));
            newKey.FDomainParameters.setY(SBBufferUtils.cloneArray(FDomainParameters.getY()));
            newKey.FDomainParameters.setH(FDomainParameters.getH());
            newKey.FDomainParameters.setSeed(SBBufferUtils.cloneArray(FDomainParameters.getSeed()));
        }

        // The curve flags are plain booleans, copied after the domain parameters so the new key
        // ends up with the same curve mode as the source.
        newKey.FImplicitCurve = FImplicitCurve;
        newKey.FSpecifiedCurve = FSpecifiedCurve;
        return result;
    }
  
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters cloneParameters)
    {
        // This returns a full clone, so secret fields such as FRSAP, FDSAX and FECD come with the
        // copy as well. Callers get no public-only subset from this method.
        return clone(cloneParameters);
    }
  
    @Override
    public void clearPublic()
    {
        // Public and secret material are not cleared separately here. Both methods call reset(),
        // so clearing one side also clears the other.
        reset();
    }
  
    @Override
    public void clearSecret()
    {
        // This has the same effect as clearPublic; see the note there.
        reset();
    }
  
    /**
     * This fills FKeyID from the SB_KEYPROP_ID key attribute, with an empty array as the fallback
     * value. The flag in acc is written by the call but never read here.
     */
    public static final void loadKeyId(KeyPropContext ctx) 
    {
        TSBBoolean acc = new TSBBoolean();
        ctx.key.FKeyID = SBBufferUtils.cloneArray(ctx.key.getKeyAttribute(
            TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), acc, SBUtils.emptyArray()));
    }
  
    @Override
    public byte[] getKeyProp(byte[] propID, byte[] defaultValue) 
    {
        byte[] zeroBuf = SBUtils.emptyArray();
        
        KeyPropContext ctx = new KeyPropContext();
        // Every branch reads through ctx.key, which is always this key, so the context only
        // carries this key to loadKeyId.
        ctx.key = this;			
        // A null or empty default is normalised to an empty array, and otherwise a copy of the
        // default is used. Any propID that matches none of the branches below returns this value
        // unchanged.
        byte[] result = ((defaultValue != null ? defaultValue.length : 0) <= 0) ? zeroBuf : SBBufferUtils.cloneArray(defaultValue);
        // Each level compares propID against one known property and descends on a mismatch, so the
        // first equal constant decides the branch. Reordering the checks changes results only if
        // two constants share the same content.
        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER)) 
        {
            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENTIFIER)) 
            {
                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_KEYFORMAT)) 
                {
                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) 
                    {
                        // Only the RSA modulus and public exponent are served. The other RSA
                        // fields held by this class, such as FRSAP and FRSAQ, are never returned
                        // by this method, and their properties fall through to the default.
                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_RSA_M)) 
                        {
                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_RSA_E)) 
                            {
                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_P)) 
                                {
                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_Q)) 
                                    {
                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_G)) 
                                        {
                                            // DSA X and EC D are secret values, yet they are
                                            // returned here whenever they are requested.
                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_X)) 
                                            {
                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_Y)) 
                                                {
                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DSA_QBITS)) 
                                                    {
                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)) 
                                                        {
                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_Q)) 
                                                            {
                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_D)) 
                                                                {
                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_CURVE)) 
                                                                    {
                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)) 
                                                                        {
                                                                            // For the field OID, only the custom field value
                                                                            // produces an OID. Every other field keeps the
                                                                            // caller's default, whereas the integer form below
                                                                            // always returns the raw value.
                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD)) 
                                                                            {
                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)) 
                                                                                {
                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS)) 
                                                                                    {
                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS)) 
                                                                                        {
                                                                                            // For the field type OID, a prime field maps to the
                                                                                            // Fp OID and a binary field to the F2m OID. Any
                                                                                            // other field type leaves the default in place.
                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)) 
                                                                                            {
                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)) 
                                                                                                {
                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_H)) 
                                                                                                    {
                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_K1)) 
                                                                                                        {
                                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_K2)) 
                                                                                                            {
                                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_K3)) 
                                                                                                                {
                                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_M)) 
                                                                                                                    {
                                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_P)) 
                                                                                                                        {
                                                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_A)) 
                                                                                                                            {
                                                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_B)) 
                                                                                                                                {
                                                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_N)) 
                                                                                                                                    {
                                                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_X)) 
                                                                                                                                        {
                                                                                                                                            if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_SEED)) 
                                                                                                                                            {
                                                                                                                                                if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)) 
                                                                                                                                                {
                                                                                                                                                    if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)) 
                                                                                                                                                    {
                                                                                                                                                        if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_ID)) 
                                                                                                                                                        {
                                                                                                                                                            // The MGF algorithm is the last property tested. If
                                                                                                                                                            // propID does not match it either, the method falls
                                                                                                                                                            // through and returns the default computed above.
                                                                                                                                                            if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)) 
                                                                                                                                                            {
                                                                                                                                                                result = SBConstants.getOIDByAlgorithm(ctx.key.FMGFAlgorithm);
                                                                                                                                                            }
                                                                                                                                                        } 
                                                                                                                                                        else 
                                                                                                                                                        {
                                                                                                                                                            // key id
                                                                                                                                                            byte[] keyId = ctx.key.FKeyID;
                                                                                                                                                            // The key id is loaded lazily. A null or empty
                                                                                                                                                            // FKeyID triggers loadKeyId, and any non-empty value
                                                                                                                                                            // is reused on later calls without reading the
                                                                                                                                                            // attribute again.
                                                                                                                                                            if ((keyId != null ? keyId.length : 0) == 0)
                                                                                                                                                                loadKeyId(ctx);
                                                                                                                                                            result = SBBufferUtils.cloneArray(ctx.key.FKeyID);
                                                                                                                                                        }
                                                                                                                                                    } 
                                                                                                                                                    else 
                                                                                                                                                    {
                                                                                                                                                        // The point-format flags FHybridPoints and
                                                                                                                                                        // FCompressPoints are inherited from the base class
                                                                                                                                                        // and encoded as buffers by getBufferFromBool.
                                                                                                                                                        result = SBCryptoProvUtils.getBufferFromBool(ctx.key.FHybridPoints);
                                                                                                                                                    }
                                                                                                                                                } 
                                                                                                                                                    else 
                                                                                                                                                    {
                                                                                                                                                        result = SBCryptoProvUtils.getBufferFromBool(ctx.key.FCompressPoints);
                                                                                                                                                    }
                                                                                                                                            } 
                                                                                                                                            else 
                                                                                                                                            {
                                                                                                                                                // Seed is returned as-is with no length check, so an
                                                                                                                                                // empty or null seed replaces the caller's default.
                                                                                                                                                result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getSeed());
                                                                                                                                            }
                                                                                                                                        } 
                                                                                                                                        else 
                                                                                                                                        {
                                                                                                                                            // The curve parameters X, N, B, A and P fall back to
                                                                                                                                            // the default value when they are null or empty.
                                                                                                                                            // Seed, below, does not get this fallback.
                                                                                                                                            byte[] x = ctx.key.FDomainParameters.getX();
                                                                                                                                            if ((x != null ? x.length : 0) > 0) 
                                                                                                                                                result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getX());
                                                                                                                                        }
                                                                                                                                    } 
                                                                                                                                    else 
                                                                                                                                    {
                                                                                                                                        byte[] n = ctx.key.FDomainParameters.getN();
                                                                                                                                        if ((n != null ? n.length : 0) > 0) 
                                                                                                                                            result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getN());
                                                                                                                                    }
                                                                                                                                } 
                                                                                                                                else 
                                                                                                                                {
                                                                                                                                    byte[] b = ctx.key.FDomainParameters.getB();
                                                                                                                                    if ((b != null ? b.length : 0) > 0) 
                                                                                                                                        result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getB());
                                                                                                                                }
                                                                                                                            } 
                                                                                                                            else 
                                                                                                                            {
                                                                                                                                byte[] a = ctx.key.FDomainParameters.getA();
                                                                                                                                if ((a != null ? a.length : 0) > 0) 
                                                                                                                                    result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getA());
                                                                                                                            }
                                                                                                                        } 
                                                                                                                        else 
                                                                                                                        {
                                                                                                                            byte[] p = ctx.key.FDomainParameters.getP();
                                                                                                                            if ((p != null ? p.length : 0) > 0) 
                                                                                                                                result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getP());
                                                                                                                        }
                                                                                                                    } 
                                                                                                                    else 
                                                                                                                    {
                                                                                                                        result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getM());
                                                                                                                    }
                                                                                                                } 
                                                                                                                else 
                                                                                                                {
                                                                                                                    result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getK3());
                                                                                                                }
                                                                                                            } 
                                                                                                            else 
                                                                                                            {
                                                                                                                result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getK2());
                                                                                                            }
                                                                                                        } 
                                                                                                        else 
                                                                                                        {
                                                                                                            result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getK1());
                                                                                                        }
                                                                                                    } 
                                                                                                    else 
                                                                                                    {
                                                                                                        result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getH());
                                                                                                    }
                                                                                                } 
                                                                                                else 
                                                                                                {
                                                                                                    result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getFieldType());
                                                                                                }
                                                                                            } 
                                                                                            else 
                                                                                            {
                                                                                                // 24577: prime field, 24578: binary (F2m) field
                                                                                                if (ctx.key.FDomainParameters.getFieldType() == 24577)
                                                                                                    result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
                                                                                                else
                                                                                                    if (ctx.key.FDomainParameters.getFieldType() == 24578)
                                                                                                        result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
                                                                                            }
                                                                                        } 
                                                                                        else 
                                                                                        {
                                                                                            result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getSubgroupBits());
                                                                                        }
                                                                                    } 
                                                                                    else 
                                                                                    {
                                                                                        result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getFieldBits());
                                                                                    }
                                                                                } 
                                                                                else 
                                                                                {
                                                                                    result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getField());
                                                                                }
                                                                            } 
                                                                            else 
                                                                            {
                                                                                // 24832: custom field
                                                                                if (ctx.key.FDomainParameters.getField() == 24832)
                                                                                    result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
                                                                            }
                                                                        } 
                                                                        else 
                                                                        {
                                                                            // The integer forms of the curve, field, field type,
                                                                            // H, K1, K2, K3, M and the bit sizes are always
                                                                            // encoded, even when the value is zero. They never
                                                                            // fall back to the default.
                                                                            result = SBCryptoProvUtils.getBufferFromInteger(ctx.key.FDomainParameters.getCurve());
                                                                        }
                                                                    } 
                                                                    else 
                                                                    {
                                                                        // The curve OID is returned even when empty, so a
                                                                        // key defined by explicit parameters reports an
                                                                        // empty OID rather than the default.
                                                                        result = SBBufferUtils.cloneArray(ctx.key.FDomainParameters.getCurveOID());
                                                                    }
                                                                } 
                                                                else 
                                                                {
                                                                    result = SBBufferUtils.cloneArray(ctx.key.FECD);
                                                                }
                                                            } 
                                                            else 
                                                            {
                                                                result = SBBufferUtils.cloneArray(ctx.key.FECQ);
                                                            }
                                                        } 
                                                        else 
                                                        {
                                                            // The hash algorithm is always reported as SHA-1,
                                                            // whatever the key's algorithm or parameters.
                                                            result = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
                                                        }
                                                    } 
                                                    else 
                                                    {
                                                        int blen = ctx.key.FDSAQ != null ? ctx.key.FDSAQ.length : 0;
                                                        // The Q bit size is the byte length of FDSAQ times
                                                        // eight, so a 20-byte Q gives 160 and a 32-byte Q
                                                        // gives 256. A null Q reports 0. Leading zero bytes
                                                        // count toward the length.
                                                        result = SBCryptoProvUtils.getBufferFromInteger(blen << 3);
                                                    }
                                                } 
                                                else 
                                                {
                                                    result = SBBufferUtils.cloneArray(ctx.key.FDSAY);
                                                }
                                            } 
                                            else 
                                            {
                                                result = SBBufferUtils.cloneArray(ctx.key.FDSAX);
                                            }
                                        } 
                                        else 
                                        {
                                            result = SBBufferUtils.cloneArray(ctx.key.FDSAG);
                                        }
                                    } 
                                    else 
                                    {
                                        result = SBBufferUtils.cloneArray(ctx.key.FDSAQ);
                                    }
                                } 
                                else 
                                {
                                    result = SBBufferUtils.cloneArray(ctx.key.FDSAP);
                                }
                            } 
                            else 
                            {
                                result = SBBufferUtils.cloneArray(ctx.key.FRSAE);
                            }
                        } 
                        else 
                        {
                            result = SBBufferUtils.cloneArray(ctx.key.FRSAM);
                        }
                    } 
                    else 
                    {
                        // This reports whether the public key is held in raw form. The flag is
                        // copied by clone but set nowhere in this class.
                        result = SBCryptoProvUtils.getBufferFromBool(ctx.key.FRawPublicKey);
                    }
                } 
                else 
                {
                    // The key format is always reported as PKCS#1, regardless of key type.
                    result = TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
                }
            } 
            else 
            {
                // Identifiers are converted to bytes from the stored strings. Nothing here guards
                // against a null identifier, so the result for an unset identifier depends on
                // SBUtils.bytesOfString.
                result = SBUtils.bytesOfString(ctx.key.FPublicUniqueIdentifier);
            }
        } 
        else 
        {
            result = SBUtils.bytesOfString(ctx.key.FUniqueIdentifier);
        }
        return result;
    }
}
