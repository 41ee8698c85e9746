package obnorix.KMIPClient;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECDomainParameters;
import obnorix.Base.TSBBoolean;

/**
 * A key object that refers to a KMIP server object through a private and/or public unique
 * identifier. Attribute reads and writes are sent through the provider's KMIP session.
 */
class TElKMIPCryptoKey extends TElCustomCryptoKey
{
    protected byte[] FDSAP;
    protected byte[] FDSAQ;
    protected byte[] FDSAG;
    protected byte[] FDSAY;
    protected byte[] FECD;
    protected byte[] FECQ;
    protected int FMGFAlgorithm;
    protected String FUniqueIdentifier;
    protected String FPublicUniqueIdentifier;
    protected boolean FRawPublicKey;
    protected boolean FCompressPoints;
    protected boolean FHybridPoints;
    protected TElECDomainParameters FDomainParameters;

    @Override
    public void setKeyProp(byte[] propName, byte[] propValue)
    {
        if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENTIFIER)) {
            // The key is cleared before it is reloaded by the new identifier, so no earlier state
            // carries over to the server object. An empty public identifier is passed to
            // reloadKeys.
            reset();
            reloadKeys(SBUtils.stringOfBytes(propValue), "");
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)) {
            // The flag is parsed with a default of false.
            FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(propValue,
                    false);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_P)) {
            // Byte-array properties are stored as clones, so later changes to the caller's buffer
            // do not alter the key.
            FDSAP = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_Q)) {
            FDSAQ = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_G)) {
            FDSAG = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_DSA_Y)) {
            FDSAY = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_CURVE)) {
            // EC curve and field properties go into the shared domain-parameter object, not into
            // fields of this class. They only take effect once that object is later read.
            FDomainParameters.setCurveOID(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)) {
            // The integer variants take a numeric code instead of an OID. getIntegerPropFromBuffer
            // is called with a default of 0.
            FDomainParameters
                    .setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(
                            propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD)) {
            // Only the custom-field OID is accepted for this property. Any other value is rejected
            // rather than stored.
            if (!SBBufferUtils.compareContent(propValue,
                    SBConstants.SB_OID_FLD_CUSTOM)) {
                throw new EElKMIPCryptoProviderError(
                        88069,
                        "Message contains unknown field(s)");
            }
            FDomainParameters.setField(24832);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)) {
            FDomainParameters
                    .setField(SBCryptoProvUtils.getIntegerPropFromBuffer(
                            propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)) {
            // Only the two field-type OIDs are mapped. Anything else raises the same unknown-field
            // error as the field property.
            if (SBBufferUtils.compareContent(propValue, SBConstants.SB_OID_FLD_TYPE_FP)) {
                FDomainParameters.setFieldType(24577);
            } else if (SBBufferUtils.compareContent(propValue, SBConstants.SB_OID_FLD_TYPE_F2M)) {
                FDomainParameters.setFieldType(24578);
            } else {
                throw new EElKMIPCryptoProviderError(
                        88069,
                        "Message contains unknown field(s)");
            }
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)) {
            FDomainParameters
                    .setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(
                            propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_P)) {
            FDomainParameters.setP(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_M)) {
            FDomainParameters.setM(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_K1)) {
            FDomainParameters.setK1(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_K2)) {
            FDomainParameters.setK2(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_K3)) {
            FDomainParameters.setK3(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_A)) {
            FDomainParameters.setA(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_B)) {
            FDomainParameters.setB(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_N)) {
            FDomainParameters.setN(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_H)) {
            FDomainParameters.setH(SBCryptoProvUtils
                    .getIntegerPropFromBuffer(propValue, 0));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_X)) {
            FDomainParameters.setX(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_Y)) {
            FDomainParameters.setY(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_SEED)) {
            FDomainParameters.setSeed(SBBufferUtils.cloneArray(propValue));
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)) {
            FCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(propValue,
                    false);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)) {
            FHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(propValue,
                    false);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_Q)) {
            FECQ = SBBufferUtils.cloneArray(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_EC_D)) {
            FECD = SBBufferUtils.cloneArray(propValue);
        }

        // This chain is separate from the one above, so the key ID and MGF algorithm are handled
        // even though the first chain has no branch for them. A property name matching neither
        // chain is ignored without error.
        if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_ID)) {
            setKeyID(propValue);
        } else if (SBBufferUtils.compareContent(propName,
                SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)) {
            // getAlgorithmByOID is called with false as its second argument.
            FMGFAlgorithm = SBConstants.getAlgorithmByOID(propValue, false);
        }
    }

    @Override
    public byte[] getKeyAttribute(byte[] attributeName,
            TSBBoolean isPublic,
            byte[] attributeIndex)
    {
        byte[] result = new byte[0];
        // A key with neither identifier has no server object, so an empty array is returned and
        // the session is never consulted.
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) && SBStrUtils
                .stringIsEmpty(FPublicUniqueIdentifier))) {
            // FCryptoProvider is assumed to be a TElKMIPCryptoProvider. Any other provider fails
            // this cast with a ClassCastException.
            TElKMIPSession session =
                    (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            // The private identifier takes precedence. The public one is queried only when the
            // private one is empty. isPublic is not consulted here.
            result =
                    SBStrUtils.stringIsEmpty(FUniqueIdentifier) ? session
                            .getAttributeValue(FPublicUniqueIdentifier,
                                    attributeName, attributeIndex) : session
                            .getAttributeValue(FUniqueIdentifier, attributeName,
                                    attributeIndex);
        }
        return result;
    }

    @Override
    public void setKeyAttribute(byte[] attributeName,
            byte[] attributeValue,
            boolean isPublic)
    {
        // With both identifiers empty the call does nothing. No edit is queued and no error is
        // raised.
        if (!(SBStrUtils.stringIsEmpty(FUniqueIdentifier) && SBStrUtils
                .stringIsEmpty(FPublicUniqueIdentifier))) {
            TElKMIPSession session =
                    (TElKMIPSession) ((TElKMIPCryptoProvider) FCryptoProvider).FKMIPSession;
            // Each identifier that is set gets the same edit, so a key pair's two server objects
            // are kept in step.
            if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier)) {
                session.addEditAttribute(FUniqueIdentifier, attributeName,
                        attributeValue);
            }

            if (!SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier)) {
                session.addEditAttribute(FPublicUniqueIdentifier,
                        attributeName, attributeValue);
            }
        }
    }

    @Override
    public void changeAlgorithm(int newAlgorithm)
    {
        // Algorithm changes are refused unconditionally for KMIP keys.
        throw new EElKMIPCryptoProviderError(
                88066,
                "Feature not available");
    }

    @Override
    public void prepareForEncryption(boolean onProvider)
    {
        // Preparation for encryption is refused whether or not onProvider is set.
        throw new EElKMIPCryptoProviderError(
                88066,
                "Unsupported feature");
    }

    @Override
    public void prepareForSigning(boolean onProvider)
    {
        // Preparation for signing is refused whether or not onProvider is set.
        throw new EElKMIPCryptoProviderError(
                88066,
                "Unsupported feature");
    }
}
