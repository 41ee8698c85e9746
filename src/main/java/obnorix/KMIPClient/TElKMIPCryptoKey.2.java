package obnorix.KMIPClient;
import org.freepascal.rtl.system;

import obnorix.Base.EElCryptoKeyError;
import obnorix.Base.EElSymmetricCryptoError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBRSA;
import obnorix.Base.SBSHA2;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDomainParameters;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPPrivateKeyObject;
import obnorix.KMIPCommon.TElKMIPPublicKeyObject;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentDSAPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentECPublicKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentRSAPrivateKeyValue;
import obnorix.KMIPCommon.TElKMIPTransparentRSAPublicKeyValue;

/**
 * KMIP-backed key. Key material is registered with the server through registerKey, and the object
 * keeps only the identifiers it gets back. FUniqueIdentifier names the private or secret key;
 * FPublicUniqueIdentifier names the linked public key. An empty FUniqueIdentifier means nothing
 * has been registered yet.
 */
class TElKMIPCryptoKey extends TElCustomCryptoKey
{
    protected String FPublicUniqueIdentifier;
    protected String FUniqueIdentifier;
    protected int FAlgorithm;
    protected TElECDomainParameters FDomainParameters;

    @Override
    public void importSecret(byte[] buffer, int offset, int size, TElCPParameters parameters)
    {
        try
        {
            final int PBYTEARRAY_LEN = 32;

            boolean AssignPublic;
            byte[] PrivateKey = new byte[0];
            byte[] PublicKey = new byte[0];

            byte[] hash = new byte[0];
            byte[] sbhash = new byte[0];

            TElKMIPPrivateKeyObject Obj1 = null;
            TElKMIPPublicKeyObject Obj2 = null;

            // Import only works on a fresh object. Once a unique identifier exists, a second
            // import would replace it and leave the registered server object unreferenced.
            if (!SBStrUtils.stringIsEmpty(FUniqueIdentifier))
            {
                throw new EElKMIPCryptoProviderError(88079, "Cannot import secret key to an existing key object");
            }

            if (!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm)) {
                // The public half is registered only when the caller allows it (the default is
                // true) and no public identifier is already bound, so an existing public key is
                // never replaced.
                AssignPublic = SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), true) && SBStrUtils.stringIsEmpty(FPublicUniqueIdentifier);

                Obj1 = new TElKMIPPrivateKeyObject();
                Obj2 = new TElKMIPPublicKeyObject();

                try
                {
                    // Both objects use the same KMIP algorithm, so the registered pair stays
                    // consistent.
                    Obj1.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));
                    Obj2.getKeyBlock().setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FAlgorithm));

                    switch (FAlgorithm)
                    {
                        case 0x7401:
                        {
                            byte[] input = SBBufferUtils.cloneArray(buffer, offset, size);
                            byte[][] ModulusRef = new byte[][] { new byte[0] };
                            int[] ModulusLength = new int[] { 0 };
                            byte[][] PublicExponentRef = new byte[][] { new byte[0] };
                            int[] PublicExponentLength = new int[] { 0 };
                            byte[][] PrivateExponentRef = new byte[][] { new byte[0] };
                            int[] PrivateExponentLength = new int[] { 0 };
                            byte[][] PRef = new byte[][] { new byte[0] };
                            int[] PLength = new int[] { 0 };
                            byte[][] QRef = new byte[][] { new byte[0] };
                            int[] QLength = new int[] { 0 };
                            byte[][] PrimeExponentPRef = new byte[][] { new byte[0] };
                            int[] PrimeExponentPLength = new int[] { 0 };
                            byte[][] PrimeExponentQRef = new byte[][] { new byte[0] };
                            int[] PrimeExponentQLength = new int[] { 0 };
                            byte[][] CoefficientRef = new byte[][] { new byte[0] };
                            int[] CoefficientLength = new int[] { 0 };

                            // the first call only reports the component sizes
                            SBRSA.decodePrivateKey(input, ModulusRef, ModulusLength, PublicExponentRef, PublicExponentLength, PrivateExponentRef, PrivateExponentLength, PRef, PLength, QRef, QLength, PrimeExponentPRef, PrimeExponentPLength, PrimeExponentQRef, PrimeExponentQLength, CoefficientRef, CoefficientLength);
                            // Each component buffer is sized to the length reported by the first
                            // call before the second call fills it.
                            ModulusRef[0] = (byte[])system.fpc_setlength_dynarr_generic(ModulusRef[0], new byte[ModulusLength[0]], false, true);
                            PublicExponentRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PublicExponentRef[0], new byte[PublicExponentLength[0]], false, true);
                            PrivateExponentRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PrivateExponentRef[0], new byte[PrivateExponentLength[0]], false, true);
                            PRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PRef[0], new byte[PLength[0]], false, true);
                            QRef[0] = (byte[])system.fpc_setlength_dynarr_generic(QRef[0], new byte[QLength[0]], false, true);
                            PrimeExponentPRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PrimeExponentPRef[0], new byte[PrimeExponentPLength[0]], false, true);
                            PrimeExponentQRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PrimeExponentQRef[0], new byte[PrimeExponentQLength[0]], false, true);
                            CoefficientRef[0] = (byte[])system.fpc_setlength_dynarr_generic(CoefficientRef[0], new byte[CoefficientLength[0]], false, true);
                            SBRSA.decodePrivateKey(input, ModulusRef, ModulusLength, PublicExponentRef, PublicExponentLength, PrivateExponentRef, PrivateExponentLength, PRef, PLength, QRef, QLength, PrimeExponentPRef, PrimeExponentPLength, PrimeExponentQRef, PrimeExponentQLength, CoefficientRef, CoefficientLength);

                            // Leading zero bytes are stripped from each big-endian component, so
                            // the values stored in the KMIP transparent structures carry no
                            // padding.
                            byte[] Modulus = SBCryptoProvKMIP.truncateZeros(ModulusRef[0], ModulusLength[0]);
                            byte[] PublicExponent = SBCryptoProvKMIP.truncateZeros(PublicExponentRef[0], PublicExponentLength[0]);
                            byte[] PrivateExponent = SBCryptoProvKMIP.truncateZeros(PrivateExponentRef[0], PrivateExponentLength[0]);
                            byte[] P = SBCryptoProvKMIP.truncateZeros(PRef[0], PLength[0]);
                            byte[] Q = SBCryptoProvKMIP.truncateZeros(QRef[0], QLength[0]);
                            byte[] PrimeExponentP = SBCryptoProvKMIP.truncateZeros(PrimeExponentPRef[0], PrimeExponentPLength[0]);
                            byte[] PrimeExponentQ = SBCryptoProvKMIP.truncateZeros(PrimeExponentQRef[0], PrimeExponentQLength[0]);
                            byte[] Coefficient = SBCryptoProvKMIP.truncateZeros(CoefficientRef[0], CoefficientLength[0]);

                            Obj1.getKeyBlock().setKeyFormatType(10);
                            Obj1.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPrivateKeyValue(Modulus));
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPublicExponent(PublicExponent);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPrivateExponent(PrivateExponent);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setP(P);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setQ(Q);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPrimeExponentP(PrimeExponentP);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setPrimeExponentQ(PrimeExponentQ);
                            ((TElKMIPTransparentRSAPrivateKeyValue)Obj1.getKeyBlock().getKeyValue()).setCRTCoefficient(Coefficient);
                            // The public object reuses the modulus and public exponent already
                            // extracted, so both registered keys describe the same RSA pair.
                            Obj2.getKeyBlock().setKeyFormatType(11);
                            Obj2.getKeyBlock().setKeyValue(new TElKMIPTransparentRSAPublicKeyValue(Modulus, PublicExponent));
                            break;
                        }

                        case 0x7402:
                        {
                            // Format types are set before the values. The private and public
                            // objects each get their own transparent format.
                            Obj1.getKeyBlock().setKeyFormatType(8);
                            Obj2.getKeyBlock().setKeyFormatType(9);
                            byte[] input = SBBufferUtils.cloneArray(buffer, offset, size);
                            byte[][] PRef = new byte[][] { new byte[0] };
                            int[] PLength = new int[] { 0 };
                            byte[][] QRef = new byte[][] { new byte[0] };
                            int[] QLength = new int[] { 0 };
                            byte[][] GRef = new byte[][] { new byte[0] };
                            int[] GLength = new int[] { 0 };
                            byte[][] YRef = new byte[][] { new byte[0] };
                            int[] YLength = new int[] { 0 };
                            byte[][] XRef = new byte[][] { new byte[0] };
                            int[] XLength = new int[] { 0 };

                            // the first call only reports the component sizes
                            SBDSA.decodePrivateKey(input, PRef, PLength, QRef, QLength, GRef, GLength, YRef, YLength, XRef, XLength);
                            PRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PRef[0], new byte[PLength[0]], false, true);
                            QRef[0] = (byte[])system.fpc_setlength_dynarr_generic(QRef[0], new byte[QLength[0]], false, true);
                            GRef[0] = (byte[])system.fpc_setlength_dynarr_generic(GRef[0], new byte[GLength[0]], false, true);
                            YRef[0] = (byte[])system.fpc_setlength_dynarr_generic(YRef[0], new byte[YLength[0]], false, true);
                            // the private value is left-padded with zeros up to 20 bytes
                            int XPad = XLength[0] >= 20 ? 0 : 20 - XLength[0];
                            XRef[0] = (byte[])system.fpc_setlength_dynarr_generic(XRef[0], new byte[XLength[0] + XPad], false, true);
                            SBDSA.decodePrivateKey(input, PRef, PLength, QRef, QLength, GRef, GLength, YRef, YLength, XRef, XLength);
                            byte[] X = XRef[0];
                            // The move must happen before the fill. Filling first and then moving
                            // would overwrite the padding with key bytes.
                            SBBufferUtils.sbMove(X, 0, X, XPad, XLength[0]);
                            SBBufferUtils.fillChar(X, XPad, (byte)0, 0);
                            // Every component is copied out at its reported length, so the stored
                            // objects never share the scratch arrays.
                            Obj1.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPrivateKeyValue(SBBufferUtils.cloneArray(PRef[0], 0, PLength[0]), SBBufferUtils.cloneArray(QRef[0], 0, QLength[0]), SBBufferUtils.cloneArray(GRef[0], 0, GLength[0]), SBBufferUtils.cloneArray(X, 0, XLength[0] + XPad)));
                            Obj2.getKeyBlock().setKeyValue(new TElKMIPTransparentDSAPublicKeyValue(SBBufferUtils.cloneArray(PRef[0], 0, PLength[0]), SBBufferUtils.cloneArray(QRef[0], 0, QLength[0]), SBBufferUtils.cloneArray(GRef[0], 0, GLength[0]), SBBufferUtils.cloneArray(YRef[0], 0, YLength[0])));
                            break;
                        }

                        case 0x7405:
                        case 0x7406:
                        {
                            // Caller parameters are applied as key properties before parsing. In
                            // the standard format, importECParameters later sets the curve used
                            // for FDomainParameters.
                            if (parameters != null)
                            {
                                for (int I = 0, stop2 = parameters.getCount() - 1; I <= stop2; I++)
                                {
                                    setKeyProp(parameters.getOID(I), parameters.getValue(I));
                                }
                            }
                            TElASN1ConstrainedTag Tag2 = null;
                            // In standard format the input is a SEQUENCE of an algorithm
                            // identifier SEQUENCE and an OCTET STRING. The OCTET STRING holds the
                            // inner EC private key structure, and only that part goes on to the
                            // shared parser below.
                            if (SBCryptoProvUtils.getBoolParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false))
                            {
                                Tag2 = new TElASN1ConstrainedTag();

                                try
                                {
                                    if (!Tag2.loadFromBuffer(buffer, offset, size))
                                    {
                                        throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                                    }
                                    // The input needs exactly one top-level element, and that
                                    // element must have exactly two children. Anything else is
                                    // rejected rather than partly parsed.
                                    if (Tag2.getCount() != 1 || !Tag2.getField(0).checkType((byte)0x30, true) || ((TElASN1ConstrainedTag)Tag2.getField(0)).getCount() != 2 || !((TElASN1ConstrainedTag)Tag2.getField(0)).getField(0).checkType((byte)0x30, true) || !((TElASN1ConstrainedTag)Tag2.getField(0)).getField(1).checkType((byte)0x04, false))
                                    {
                                        throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                                    }
                                    PrivateKey = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag2.getField(0)).getField(1)).getContent();
                                    TElECAlgorithmIdentifier ECAI = new TElECAlgorithmIdentifier();

                                    try
                                    {
                                        // The curve comes from the algorithm identifier, so
                                        // importECParameters must run before FDomainParameters is
                                        // read further down.
                                        ECAI.loadFromTag((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag2.getField(0)).getField(0));
                                        importECParameters(ECAI);
                                    }
                                    finally
                                    {
                                        Object[] ECAIRef = new Object[] { ECAI };
                                        SBUtils.freeAndNil(ECAIRef);
                                        ECAI = (TElECAlgorithmIdentifier)ECAIRef[0];
                                    }
                                }
                                finally
                                {
                                    Object[] Tag2Ref = new Object[] { Tag2 };
                                    SBUtils.freeAndNil(Tag2Ref);
                                    Tag2 = (TElASN1ConstrainedTag)Tag2Ref[0];
                                }
                            }
                            else
                            {
                                // Without the standard-format flag, the whole buffer is taken to
                                // be the inner EC private key structure.
                                PrivateKey = SBBufferUtils.cloneArrayPtr(buffer, offset, size);
                            }

                            // Tag2 was freed above, so a new instance is created for the inner
                            // structure.
                            Tag2 = TElASN1ConstrainedTag.createInstance();

                            try
                            {
                                if (!Tag2.loadFromBuffer(PrivateKey))
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                if (Tag2.getCount() != 1 || !Tag2.getField(0).getIsConstrained())
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }

                                TElASN1CustomTag ContainerTag = Tag2.getField(0);
                                if (!(ContainerTag instanceof TElASN1ConstrainedTag))
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                TElASN1ConstrainedTag Size = (TElASN1ConstrainedTag)ContainerTag;
                                // The inner structure must be a SEQUENCE that starts with an
                                // INTEGER version and an OCTET STRING private value. Any further
                                // fields are optional.
                                if (!Size.checkType((byte)0x30, true) || Size.getCount() < 2 || !Size.getField(0).checkType((byte)0x02, false) || !Size.getField(1).checkType((byte)0x04, false))
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                // Only version 1 is accepted.
                                if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Size.getField(0)) != 1)
                                {
                                    throw new EElCryptoKeyError(88070, "Invalid secret key");
                                }
                                PrivateKey = SBBufferUtils.cloneArray(((TElASN1SimpleTag)Size.getField(1)).getContent());
                                // The optional fields are scanned for the context-specific [1]
                                // element that carries the public point. Only the first match is
                                // used. If there is none, PublicKey stays empty and the public
                                // object may end up unset, so it is not registered.
                                for (int I = 2, stop3 = Size.getCount() - 1; I <= stop3; I++)
                                {
                                    if (Size.getField(I).checkType((byte)0xa1, true))
                                    {
                                        ContainerTag = Size.getField(I);
                                        if (!(ContainerTag instanceof TElASN1ConstrainedTag))
                                        {
                                            throw new EElCryptoKeyError(88070, "Invalid secret key");
                                        }
                                        TElASN1ConstrainedTag DomainParameters = (TElASN1ConstrainedTag)ContainerTag;
                                        if (~DomainParameters.getCount() == 1 || !DomainParameters.getField(0).checkType((byte)0x03, false))
                                        {
                                            throw new EElCryptoKeyError(88070, "Invalid secret key");
                                        }
                                        PublicKey = ((TElASN1SimpleTag)DomainParameters.getField(0)).getContent();
                                        // The BIT STRING content is trimmed of leading zeros
                                        // before it becomes the KMIP public key value.
                                        PublicKey = SBBufferUtils.trimLeadingZeros(PublicKey);
                                        break;
                                    }
                                }
                                Obj1.getKeyBlock().setKeyFormatType(20);
                                // This reads FDomainParameters, which must already have been set
                                // by parameters or importECParameters.
                                Obj1.getKeyBlock().setKeyValue(new TElKMIPTransparentECPrivateKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()), PrivateKey));
                                Obj2.getKeyBlock().setKeyFormatType(21);
                                Obj2.getKeyBlock().setKeyValue(new TElKMIPTransparentECPublicKeyValue(SBKMIPCommon.kmipEllipticCurve(FDomainParameters.getCurve()), PublicKey));
                            }
                            finally
                            {
                                // The temporary tag is freed and both key buffers are released
                                // whether parsing succeeded or threw.
                                Object[] Tag2Ref = new Object[] { Tag2 };
                                SBUtils.freeAndNil(Tag2Ref);
                                Tag2 = (TElASN1ConstrainedTag)Tag2Ref[0];
                                byte[][] PublicKeyRef = new byte[1][];
                                PublicKeyRef[0] = PublicKey;
                                SBUtils.releaseArray(PublicKeyRef);
                                PublicKey = PublicKeyRef[0];
                                byte[][] PrivateKeyRef = new byte[1][];
                                PrivateKeyRef[0] = PrivateKey;
                                SBUtils.releaseArray(PrivateKeyRef);
                                PrivateKey = PrivateKeyRef[0];
                            }
                            break;
                        }

                        default:
                            throw new EElKMIPCryptoProviderError(88146, "Unsupported key type");
                    }
                    // A private object left unset by any branch counts as invalid input, and
                    // nothing is registered on the server.
                    if (!Obj1.isSet())
                    {
                        throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
                    }

                    // The private key is registered first, so its identifier exists before the
                    // public key is linked to it.
                    FUniqueIdentifier = registerKey(Obj1);
                    reloadPrivateKeyInfo(Obj1);

                    // When AssignPublic is false, FPublicUniqueIdentifier keeps whatever value it
                    // had before, which may be empty. That value is then what createKeyLink
                    // receives.
                    if (AssignPublic && Obj2.isSet())
                    {
                        FPublicUniqueIdentifier = registerKey(Obj2);
                        reloadPublicKeyInfo(Obj2);
                    }

                    createKeyLink(FUniqueIdentifier, FPublicUniqueIdentifier);

                    // A key ID is applied only when the parameter is non-empty. An absent or empty
                    // ID leaves the key without one.
                    byte[] KeyID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                    if (((KeyID != null) ? KeyID.length : 0) > 0)
                    {
                        setKeyID(KeyID);
                    }
                }
                finally
                {
                    // The local KMIP objects are freed after registration, or after any exception.
                    Object[] Obj1Ref = new Object[] { Obj1 };
                    SBUtils.freeAndNil(Obj1Ref);
                    Obj1 = (TElKMIPPrivateKeyObject)Obj1Ref[0];
                    Object[] Obj2Ref = new Object[] { Obj2 };
                    SBUtils.freeAndNil(Obj2Ref);
                    Obj2 = (TElKMIPPublicKeyObject)Obj2Ref[0];
                }
            }
            else
            {
                // layout: algorithm (2) | key length (2) | key | IV length (2) | IV | SHA-256 of all preceding bytes (32)
                if (size < (16 + 22))
                {
                    throw new EElSymmetricCryptoError(88070, "Invalid key material");
                }

                try
                {
                    // Bytes are signed in Java, so the high byte is shifted into 0..255 before the
                    // big-endian 16-bit value is assembled.
                    int tempVar = buffer[offset];
                    if (tempVar < 0)
                    {
                        tempVar += 256;
                    }
                    int Algorithm = ((tempVar << 8) + (buffer[offset + 1] & 0xff)) & 0xffff;

                    tempVar = buffer[offset + 2];
                    if (tempVar < 0)
                    {
                        tempVar += 256;
                    }
                    int KeyLength = (tempVar << 8) + (buffer[offset + 3] & 0xff);

                    // Checking the key length against the size guarantees that the IV length field
                    // right after the key lies inside the buffer before it is read.
                    if (KeyLength + (16 + 22) > size)
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    // expected IV length (0 = any) and allowed key length range per algorithm
                    int vIVLen;
                    int vMaxKeyLen;
                    int vMinKeyLen;

                    // The key length range is enforced below. A vIVLen of 0 means any IV length is
                    // accepted. Unlisted algorithms fall back to lengths 1..56 with any IV.
                    switch (Algorithm)
                    {
                        case 0x7001:
                            vIVLen = 0;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 1;
                            break;
                        case 0x7002:
                            vIVLen = 8;
                            vMaxKeyLen = 8;
                            vMinKeyLen = 8;
                            break;
                        case 0x7003:
                            vIVLen = 8;
                            vMaxKeyLen = 24;
                            vMinKeyLen = 24;
                            break;
                        case 0x7004:
                            vIVLen = 8;
                            vMaxKeyLen = 16;
                            vMinKeyLen = 1;
                            break;
                        case 0x7005:
                            vIVLen = 16;
                            vMaxKeyLen = 16;
                            vMinKeyLen = 16;
                            break;
                        case 0x7006:
                            vIVLen = 16;
                            vMaxKeyLen = 24;
                            vMinKeyLen = 24;
                            break;
                        case 0x7007:
                            vIVLen = 16;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 32;
                            break;
                        case 0x7010:
                            vIVLen = 8;
                            vMaxKeyLen = 56;
                            vMinKeyLen = 4;
                            break;
                        case 0x7011:
                        case 0x7012:
                            vIVLen = 16;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 16;
                            break;
                        case 0x7013:
                        case 0x7014:
                            vIVLen = 8;
                            vMaxKeyLen = 16;
                            vMinKeyLen = 16;
                            break;
                        case 0x7015:
                            vIVLen = 16;
                            vMaxKeyLen = 32;
                            vMinKeyLen = 16;
                            break;
                        case 0x7022:
                            vIVLen = 0;
                            vMaxKeyLen = 256;
                            vMinKeyLen = 1;
                            break;
                        default:
                            vIVLen = 0;
                            vMaxKeyLen = 56;
                            vMinKeyLen = 1;
                            break;
                    }

                    if (KeyLength < vMinKeyLen || KeyLength > vMaxKeyLen)
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    // The IV length field sits right after the key, at offset 4 + KeyLength.
                    tempVar = buffer[offset + 4 + KeyLength];
                    if (tempVar < 0)
                    {
                        tempVar += 256;
                    }
                    int val1 = ((tempVar << 8) + (buffer[offset + 5 + KeyLength] & 0xff)) & 0xffff;
                    // When the algorithm fixes an IV length, the stored length must equal it or be
                    // 0 (no IV). The total size must also cover the IV together with the 32-byte
                    // hash.
                    if (((vIVLen != 0) && (val1 != vIVLen) && (val1 != 0)) || (KeyLength + (16 + 22) + val1) > size)
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    hash = new byte[PBYTEARRAY_LEN];
                    // The stored hash follows the IV. With a 16-byte key and a 16-byte IV it
                    // starts at offset + 38.
                    SBBufferUtils.sbMove(buffer, offset + 6 + KeyLength + val1, hash, 0, PBYTEARRAY_LEN);
                    // The hash covers the header, the key, the IV length field and the IV:
                    // KeyLength + 6 + val1 bytes, which is 38 in the example above.
                    sbhash = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer, offset, KeyLength + 6 + val1));
                    if (!(SBBufferUtils.compareMem(hash, 0, sbhash, 0, PBYTEARRAY_LEN)))
                    {
                        throw new EElSymmetricCryptoError(88070, "Invalid key material");
                    }

                    // The algorithm, key and IV are committed only after the hash matches, so a
                    // corrupted container changes no state.
                    FAlgorithm = Algorithm;
                    byte[] val = new byte[KeyLength];
                    byte[] nonce = new byte[val1];
                    SBBufferUtils.sbMove(buffer, offset + 4, val, 0, KeyLength);
                    SBBufferUtils.sbMove(buffer, offset + 6 + KeyLength, nonce, 0, val1);

                    setValue(val);
                    setIV(nonce);
                }
                finally
                {
                    // The hash buffers are released on every exit path.
                    byte[][] HashRef = new byte[1][];
                    HashRef[0] = hash;
                    SBUtils.releaseArray(HashRef);
                    hash = HashRef[0];

                    byte[][] SbHashRef = new byte[1][];
                    SbHashRef[0] = sbhash;
                    SBUtils.releaseArray(SbHashRef);
                    sbhash = SbHashRef[0];
                }
            }
        }
        catch (Throwable thrown)
        {
            // Checked and unchecked failures alike are passed through rethrow$ so the declared
            // signature stays unchanged.
            throw rethrow$(thrown);
        }
    }
}
