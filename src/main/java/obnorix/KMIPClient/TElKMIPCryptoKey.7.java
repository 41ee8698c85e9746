package obnorix.KMIPClient;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECDomainParameters;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPKeyValue;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPSymmetricKeyObject;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentRSAPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentRSAPublicKeyValue;

class TElKMIPCryptoKey extends TElCustomCryptoKey {
    protected byte[] FDSAG;
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAX;
    protected byte[] FDSAY;
    protected byte[] FECD;
    protected byte[] FECQ;
    protected byte[] FKeyID;
    protected byte[] FRSAC;
    protected byte[] FRSAE;
    protected byte[] FRSAEP;
    protected byte[] FRSAEQ;
    protected byte[] FRSAM;
    protected byte[] FRSAP;
    protected byte[] FRSAPE;
    protected byte[] FRSAQ;
    protected int FAlgorithm;
    protected TElECDomainParameters FDomainParameters;

    @Override
    public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters) {
        boolean result = false;
        SBUtils.emptyArray();

        // Keys of different algorithms never match, so this check comes before any property
        // comparison; afterwards only key.getAlgorithm() equal to ours is examined.
        if (key.getAlgorithm() != getAlgorithm()) {
            return result;
        }

        switch (getAlgorithm()) {
        case 29697: // RSA
            {
                /* Key format and MGF */
                if (!(SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null))
                        && SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null)))) {
                    return result;
                }

                /* Modulus */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
                    // A missing value on either side counts as length zero, so two keys that both
                    // lack a modulus compare equal; the length test comes first so compareMem
                    // never reads past the shorter buffer.
                    if (!((val != null ? val.length : 0) == (FRSAM != null ? FRSAM.length : 0)
                            && SBBufferUtils.compareMem(FRSAM, 0, val, 0, FRSAM != null ? FRSAM.length : 0))) {
                        return result;

                    }

                }

                /* Public exponent */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
                    if (!((val != null ? val.length : 0) == (FRSAE != null ? FRSAE.length : 0)
                            && SBBufferUtils.compareMem(FRSAE, 0, val, 0, FRSAE != null ? FRSAE.length : 0))) {
                        return result;

                    }

                }

            }
            break;
        default:
            {
                // Only elliptic curve keys are compared here; any other algorithm does not match
                if (FAlgorithm != 29701 && FAlgorithm != 29702) {
                    return result;
                }

                /* Curve, equation parameters */
                if (SBBufferUtils.compareContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null))) {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
                    // FDomainParameters must be non-null here; each domain value is compared by
                    // length and then by content, with an absent value treated as empty.
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getP(), 0, val, 0, FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getA(), 0, val, 0, FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getB(), 0, val, 0, FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getN(), 0, val, 0, FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0))) {
                        return result;
                    }

                } else {
                    return result;
                }

                /* Base point */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getX(), 0, val, 0, FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                    if (!((val != null ? val.length : 0) == (FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0)
                            && SBBufferUtils.compareMem(FDomainParameters.getY(), 0, val, 0, FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0))) {
                        return result;
                    }

                }

                /* Public key */
                {
                    // Only the public point is compared, so a private key and its public
                    // counterpart can match even though one side holds a private value the other
                    // lacks.
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
                    if (!((val != null ? val.length : 0) == (FECQ != null ? FECQ.length : 0)
                            && SBBufferUtils.compareMem(FECQ, 0, val, 0, FECQ != null ? FECQ.length : 0))) {
                        return result;
                    }

                }

            }
            break;
        case 29698: // DSA
            {
                /* Group parameters */
                {
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
                    if (!((val != null ? val.length : 0) == (FDSAP != null ? FDSAP.length : 0)
                            && SBBufferUtils.compareMem(FDSAP, 0, val, 0, FDSAP != null ? FDSAP.length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
                    if (!((val != null ? val.length : 0) == (FDSAQ != null ? FDSAQ.length : 0)
                            && SBBufferUtils.compareMem(FDSAQ, 0, val, 0, FDSAQ != null ? FDSAQ.length : 0))) {
                        return result;
                    }

                    val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
                    if (!((val != null ? val.length : 0) == (FDSAG != null ? FDSAG.length : 0)
                            && SBBufferUtils.compareMem(FDSAG, 0, val, 0, FDSAG != null ? FDSAG.length : 0))) {
                        return result;
                    }

                }

                /* Public key */
                {
                    // As with EC, only the public value Y is compared; the private value X plays
                    // no part in matching.
                    byte[] val = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
                    if (!((val != null ? val.length : 0) == (FDSAY != null ? FDSAY.length : 0)
                            && SBBufferUtils.compareMem(FDSAY, 0, val, 0, FDSAY != null ? FDSAY.length : 0))) {
                        return result;
                    }

                }

            }
            break;
        }

        // Reached only when every comparison for the key's algorithm succeeded, or when the
        // algorithm has no comparisons at all in its branch.
        result = true;
        return result;
    }

    protected final int getKeyBits(String keyId, boolean privKey) {
        int keyBits = 0;
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        // The session returns a KMIP object of any kind; only the three key object types carry a
        // key block with a cryptographic length, so anything else is rejected with an error rather
        // than reported as zero bits.
        TElKMIPObject keyObject = session.readKey(keyId, FAlgorithm, privKey);
        if (keyObject instanceof TElKMIPSymmetricKeyObject) {
            keyBits = ((TElKMIPSymmetricKeyObject)keyObject).getKeyBlock().getCryptographicLength();
        } else if (keyObject instanceof TElKMIPPrivateKeyObject) {
            keyBits = ((TElKMIPPrivateKeyObject)keyObject).getKeyBlock().getCryptographicLength();
        } else if (keyObject instanceof TElKMIPPublicKeyObject) {
            keyBits = ((TElKMIPPublicKeyObject)keyObject).getKeyBlock().getCryptographicLength();
        } else {
            throw new EElKMIPCryptoProviderError(88102, "Object is not a key");
        }

        return keyBits;
    }

    protected final void generateSymmetricKey(int keyBits) {
        // Single-element arrays act as output parameters; the session writes the new identifier
        // into slot 0.
        String[] keyId = new String[1];
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        keyId[0] = "";
        session.createKey(FAlgorithm, keyBits, keyId);
        // After the server creates the key, its attributes are read back through reloadKeys so
        // local fields reflect what the server stored; an empty public identifier is passed
        // because a symmetric key has no pair.
        reloadKeys(keyId[0], "");
    }

    protected final void generatePublicKeys(int keyBits) {
        String[] privateKeyId = new String[1];
        String[] publicKeyId = new String[1];
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        privateKeyId[0] = "";
        publicKeyId[0] = "";
        // The curve is passed even for non-EC algorithms, so FDomainParameters must be non-null
        // before calling this.
        session.createKeyPair(FAlgorithm, keyBits, FDomainParameters.getCurve(), privateKeyId, publicKeyId);
        // The private identifier is passed first and the public second, matching the order in
        // which createKeyPair filled them.
        reloadKeys(privateKeyId[0], publicKeyId[0]);
    }

    protected final String registerKey(TElKMIPObject keyObject) {
        String keyId;
        TElKMIPSession session = ((TElKMIPSession)((TElKMIPCryptoProvider)FCryptoProvider).FKMIPSession);
        String[] id = new String[1];
        id[0] = "";
        // FKeyID is passed with the object; the identifier assigned by the server is returned
        // through id[0].
        session.registerObject(keyObject, FKeyID, id);
        keyId = id[0];
        return keyId;
    }

    /**
     * Copies the transparent key material of a private key object into the local fields; key
     * values of any other form leave all fields unchanged.
     */
    protected final void reloadPrivateKeyInfo(TElKMIPPrivateKeyObject keyObject) {
        TElKMIPKeyValue keyValue = null;

        keyValue = keyObject.getKeyBlock().getKeyValue();
        if (keyValue instanceof TElKMIPTransparentRSAPrivateKeyValue) {
            TElKMIPTransparentRSAPrivateKeyValue rsaKey = ((TElKMIPTransparentRSAPrivateKeyValue)keyValue);
            /* Modulus */
            FRSAM = SBCryptoProvKMIP.truncateZeros(rsaKey.getModulus(), (rsaKey.getModulus() != null ? rsaKey.getModulus().length : 0));
            /* Public exponent */
            FRSAE = SBCryptoProvKMIP.truncateZeros(rsaKey.getPublicExponent(), (rsaKey.getPublicExponent() != null ? rsaKey.getPublicExponent().length : 0));
            /* Private exponent */
            FRSAPE = SBCryptoProvKMIP.truncateZeros(rsaKey.getPrivateExponent(), (rsaKey.getPrivateExponent() != null ? rsaKey.getPrivateExponent().length : 0));
            /* Modulus factors */
            FRSAP = SBCryptoProvKMIP.truncateZeros(rsaKey.getP(), (rsaKey.getP() != null ? rsaKey.getP().length : 0));
            FRSAQ = SBCryptoProvKMIP.truncateZeros(rsaKey.getQ(), (rsaKey.getQ() != null ? rsaKey.getQ().length : 0));
            /* Factor CRT exponents */
            FRSAEP = SBCryptoProvKMIP.truncateZeros(rsaKey.getPrimeExponentP(), (rsaKey.getPrimeExponentP() != null ? rsaKey.getPrimeExponentP().length : 0));
            FRSAEQ = SBCryptoProvKMIP.truncateZeros(rsaKey.getPrimeExponentQ(), (rsaKey.getPrimeExponentQ() != null ? rsaKey.getPrimeExponentQ().length : 0));
            /* Factor CRT coefficient */
            FRSAC = SBCryptoProvKMIP.truncateZeros(rsaKey.getCRTCoefficient(), (rsaKey.getCRTCoefficient() != null ? rsaKey.getCRTCoefficient().length : 0));
        } else if (keyValue instanceof TElKMIPTransparentECPrivateKeyValue) {
            TElKMIPTransparentECPrivateKeyValue ecKey = ((TElKMIPTransparentECPrivateKeyValue)keyValue);
            /* Curve */
            FDomainParameters.setCurve(SBKMIPCommon.ellipticCurveFromKMIP(ecKey.getRecommendedCurve()));
            /* Private key */
            FECD = SBBufferUtils.cloneArray(ecKey.getD());
        } else if (keyValue instanceof TElKMIPTransparentDSAPrivateKeyValue) {
            TElKMIPTransparentDSAPrivateKeyValue dsaKey = (TElKMIPTransparentDSAPrivateKeyValue)keyValue;
            FDSAP = SBBufferUtils.cloneArray(dsaKey.getP());
            FDSAQ = SBBufferUtils.cloneArray(dsaKey.getQ());
            FDSAG = SBBufferUtils.cloneArray(dsaKey.getG());
            // Only the private value X is stored; Y stays as it was, so a DSA key loaded only from
            // its private half has no public value for matches() to compare.
            FDSAX = SBBufferUtils.cloneArray(dsaKey.getX());
        }

    }

    /**
     * Public counterpart of reloadPrivateKeyInfo: only public fields are written, so loading a
     * public object after a private one keeps the private values already stored.
     */
    protected final void reloadPublicKeyInfo(TElKMIPPublicKeyObject keyObject) {
        TElKMIPKeyValue keyValue = null;

        keyValue = keyObject.getKeyBlock().getKeyValue();
        if (keyValue instanceof TElKMIPTransparentRSAPublicKeyValue) {
            TElKMIPTransparentRSAPublicKeyValue rsaKey = ((TElKMIPTransparentRSAPublicKeyValue)keyValue);
            /* Modulus */
            FRSAM = SBCryptoProvKMIP.truncateZeros(rsaKey.getModulus(), (rsaKey.getModulus() != null ? rsaKey.getModulus().length : 0));
            /* Public exponent */
            FRSAE = SBCryptoProvKMIP.truncateZeros(rsaKey.getPublicExponent(), (rsaKey.getPublicExponent() != null ? rsaKey.getPublicExponent().length : 0));
        } else if (keyValue instanceof TElKMIPTransparentECPublicKeyValue) {
            TElKMIPTransparentECPublicKeyValue ecKey = ((TElKMIPTransparentECPublicKeyValue)keyValue);
            /* Curve */
            FDomainParameters.setCurve(SBKMIPCommon.ellipticCurveFromKMIP(ecKey.getRecommendedCurve()));
            /* Public key */
            FECQ = SBBufferUtils.cloneArray(ecKey.getQString());
        } else if (keyValue instanceof TElKMIPTransparentDSAPublicKeyValue) {
            TElKMIPTransparentDSAPublicKeyValue dsaKey = (TElKMIPTransparentDSAPublicKeyValue)keyValue;
            FDSAP = SBBufferUtils.cloneArray(dsaKey.getP());
            FDSAQ = SBBufferUtils.cloneArray(dsaKey.getQ());
            FDSAG = SBBufferUtils.cloneArray(dsaKey.getG());
            FDSAY = SBBufferUtils.cloneArray(dsaKey.getY());
        }

    }

}
