/*
 * Holds one RSA key in a provider-backed crypto key object (FCryptoKey) and converts it between
 * formats: raw DER, PEM, PKCS#8 and an RSAKeyValue XML element set. PSS and OAEP parameter
 * structures are kept as properties on that same key. Loading routines parse or decode their
 * input, then call importPublic or importSecret on FCryptoKey. Saving routines export from it and
 * optionally wrap the result, with the shared fields FPEMEncode, FPassphrase, FKeyFormat and
 * FStoreFormat choosing the wrapping. Nearly every buffer exchange uses two passes: a call with an
 * empty buffer reports the size, the buffer is sized, then a second call fills it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElRSAKeyMaterial extends TElPublicKeyMaterial
{
    /**
     * When true, savePublic and saveSecret return PEM text instead of the binary blob; loadSecret
     * and reset set it back to false.
     */
    protected boolean FPEMEncode;
    /**
     * Serves as the PEM passphrase on load and save, and as the PKCS#8 password in loadSecret and
     * saveSecret; a null or empty value makes saveSecret write unencrypted PEM. After construction
     * only setPassphrase, when not busy, and assign change it.
     */
    protected String FPassphrase;
    /**
     * Records which RSA scheme the key belongs to. loadSecret derives it from the PKCS#8 algorithm
     * and loadParameters from the identifier class. saveSecret reads its ordinal to pick the
     * PKCS#8 algorithm OID and parameters.
     */
    protected TSBRSAKeyFormat FKeyFormat;

    public TElRSAKeyMaterial(TElCustomCryptoProvider AProvider)

    {
        super(AProvider);
        this.reset();
        // A new empty key object is created through FProvider as set by the base constructor; the
        // argument 29697 is passed to createKey as given. reset has already run, so the format
        // flags are defined before any load call.
        this.FCryptoKey = FProvider.createKey(29697, 0, null);
        this.FPassphrase = "";
        this.FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    /**
     * Same as the provider-only constructor, except that a provider manager is also handed to the
     * base class.
     */
    public TElRSAKeyMaterial(TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)

    {
        super(AProviderManager, AProvider);
        this.reset();
        this.FCryptoKey = FProvider.createKey(29697, 0, null);
        this.FPassphrase = "";
        this.FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    /**
     * Wraps an existing key object instead of creating one, so no createKey call happens here.
     */
    public TElRSAKeyMaterial(TElCustomCryptoKey ACustomCryptoKey, TElCustomCryptoProvider AProvider)

    {
        super();

        TElCustomCryptoProvider LProvider;
        this.reset();
        // With a null AProvider the provider is taken from the key itself, so ACustomCryptoKey
        // must not be null in that case; FProvider then names the provider that owns the key,
        // which assign later uses to release it.
        LProvider = AProvider == null? ACustomCryptoKey.getCryptoProvider() : AProvider;
        this.FCryptoKey = ACustomCryptoKey;
        this.FProvider = LProvider;
        this.FPassphrase = "";
        this.FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    /**
     * createKey is called on FProvider right after super(null), so the base constructor must leave
     * FProvider set even when given a null provider.
     */
    public TElRSAKeyMaterial()

    {
        super(null);
        this.reset();
        this.FCryptoKey = FProvider.createKey(29697, 0, null);
        this.FPassphrase = "";
        this.FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public void Destroy()

    {
        super.Destroy();
    }

    /**
     * Generates a new key of ABits bits inside FCryptoKey. When a working thread is attached,
     * progress goes to that thread's progressHandler, looked up by name with a (long, long,
     * TObject, TSBBoolean) parameter list, and that Class array must change if the handler's
     * signature does. Without a thread an unbound progress function is passed instead. Either way
     * the crypto key's generate receives the callback.
     */
    @Override
    protected void internalGenerate(int ABits)

    {
        TSBProgressFunc func1 = new TSBProgressFunc();
        if (this.FWorkingThread == null)
        {
            func1 = new TSBProgressFunc();
        }
        else
        {
            func1 = new TSBProgressFunc(
                (TElPublicKeyMaterialWorkingThread)this.FWorkingThread,
                    "progressHandler",
                    new Class[] {long.class, long.class, TObject.class, TSBBoolean.class});
        };
        this.FCryptoKey.generate(ABits, null, func1, null);
    }

    /**
     * Replaces the key with one read from an RSAKeyValue XML element. parseXmlString returns one
     * byte array per requested child, in the order of the names given, so Results[0] is Modulus
     * and Results[7] is InverseQ. Missing children come back null or empty and count as length 0.
     * Modulus and Exponent are required. The set of private parts present selects one of four
     * encodings, and the encoded blob is imported as a secret or a public key.
     */
    @Override
    public void loadFromXML(String AXML)

    {
        TSBInteger Res = new TSBInteger();
        byte[][] Results;
        byte[] NRaw = new byte[0];
        byte[] Blob;

        this.clear();
        Results = SBPublicKeyCrypto.parseXmlString(
            AXML, 
            "RSAKeyValue", 
            new String[] {
                "Modulus", 
                "Exponent", 
                "D", 
                "P", 
                "Q", 
                "DP", 
                "DQ", 
                "InverseQ"});

        // Any result other than exactly eight entries means the parse did not match the requested
        // element list.
        if ((Results == null) || (Results.length != 8))
            throw new EElPublicKeyCryptoError("Invalid XML string");

        int NLen = Results[0] != null ? Results[0].length : 0;
        int ELen = Results[1] != null ? Results[1].length : 0;
        if ((NLen == 0) || (ELen == 0))
            throw new EElPublicKeyCryptoError("Invalid XML string");

        // Res is the size holder for the prime-based branch; starting it at 0 makes the first
        // encodePrivateKey call a pure size query.
        TSBInteger.assign(0).fpcDeepCopy(Res);

        int DLen = Results[2] != null ? Results[2].length : 0;
        int PLen = Results[3] != null ? Results[3].length : 0;
        int QLen = Results[4] != null ? Results[4].length : 0;
        int DPLen = Results[5] != null ? Results[5].length : 0;
        int DQLen = Results[6] != null ? Results[6].length : 0;
        int QInverseLen = Results[7] != null ? Results[7].length : 0;

        // Branch choice, traced: with Modulus, Exponent, D, P and Q but no DP, DQ or InverseQ, the
        // three CRT lengths are 0 and PLen is not, so the prime branch derives the CRT values.
        // With only Modulus, Exponent and D, the D branch runs. With only Modulus and Exponent,
        // the public branch imports a public key.
        if ((DPLen > 0) || (DQLen > 0) || (QInverseLen > 0))
        {
            byte[][] KeyBlob = { NRaw };
            int[] KeyBlobSize = { 0 };
            // This first call, with an empty blob, only fills KeyBlobSize with the needed length
            // and its return value is ignored. The second call, made after the blob is sized, is
            // the one whose failure raises the error.
            SBRSA.encodePrivateKey(Results[0], Results[1], Results[2], Results[3], Results[4], Results[5], Results[6], Results[7], KeyBlob, KeyBlobSize);
            KeyBlob[0] = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob[0], new byte[KeyBlobSize[0]], false, true);
            if (!SBRSA.encodePrivateKey(Results[0], Results[1], Results[2], Results[3], Results[4], Results[5], Results[6], Results[7], KeyBlob, KeyBlobSize))
                throw new EElPublicKeyCryptoError("Invalid secret key");
            Blob = KeyBlob[0];
            this.FCryptoKey.importSecret(Blob, 0, KeyBlobSize[0], null);
        }

        else if ((PLen > 0) || (QLen > 0))
        {
            // the CRT components are computed from the primes
            this.encodePrivateKey(
                Results[0], 0, NLen, 
                Results[1], 0, ELen, 
                Results[2], 0, DLen, 
                Results[3], 0, PLen, 
                Results[4], 0, QLen, 
                NRaw, 0, Res);
            // The call above ran with an empty NRaw and Res at 0 and left the needed size in Res.
            // Blob is sized from Res, and the second call writes into it; its result decides the
            // error.
            Blob = (byte[])system.fpc_setlength_dynarr_generic(NRaw, new byte[TSBInteger.assign(Res)], false, true);
            if (!this.encodePrivateKey(
                Results[0], 0, NLen, 
                Results[1], 0, ELen, 
                Results[2], 0, DLen, 
                Results[3], 0, PLen, 
                Results[4], 0, QLen, 
                Blob, 0, Res))
                throw new EElPublicKeyCryptoError("Invalid secret key");
            this.FCryptoKey.importSecret(Blob, 0, TSBInteger.assign(Res), null);
        }

        else if (DLen > 0)
        {
            // Only the private exponent is present, so the three-part SBRSA.encodePrivateKey
            // overload builds the blob from modulus, public exponent and D without any prime
            // values.
            byte[][] KeyBlob = { NRaw };
            int[] KeyBlobSize = { 0 };
            SBRSA.encodePrivateKey(Results[0], Results[1], Results[2], KeyBlob, KeyBlobSize);
            KeyBlob[0] = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob[0], new byte[KeyBlobSize[0]], false, true);
            if (!SBRSA.encodePrivateKey(Results[0], Results[1], Results[2], KeyBlob, KeyBlobSize))
                throw new EElPublicKeyCryptoError("Invalid secret key");
            Blob = KeyBlob[0];
            this.FCryptoKey.importSecret(Blob, 0, KeyBlobSize[0], null);
        }

        else
        {
            byte[][] KeyBlob = { NRaw };
            int[] KeyBlobSize = { 0 };
            // With no private parts, the pair is encoded as a public key under the rsaEncryption
            // OID. The final false fills the same slot that encodePublicKey below names ACRaw.
            SBRSA.encodePublicKey(Results[0], Results[1], TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), KeyBlob, KeyBlobSize, false);
            KeyBlob[0] = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob[0], new byte[KeyBlobSize[0]], false, true);
            if (!SBRSA.encodePublicKey(Results[0], Results[1], TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), KeyBlob, KeyBlobSize, false))
                throw new EElPublicKeyCryptoError("Invalid public key");
            Blob = KeyBlob[0];
            this.FCryptoKey.importPublic(Blob, 0, KeyBlobSize[0], null);
        }

        // Each of the four branches either assigns Blob or throws, so Blob is defined here; the
        // encoded buffer is released only after the import.
        SBUtils.releaseArray(new byte[][] { Blob });
    }

    /**
     * Loads a public key from DER or PEM bytes, with isPEM choosing the path. The PEM path decodes
     * with FPassphrase in two passes and replaces ASize with the decoded length, so importPublic
     * gets the decoded byte count, not the input length. reset clears the PEM, key format and
     * store format flags but keeps the passphrase.
     */
    @Override
    public void loadPublic(byte[] ABuffer, int AOffset, int ASize)

    {
        byte[] Raw;
        byte[] Raw2;

        Raw = new byte[0];
        Raw2 = new byte[0];
        this.reset();
        if (!this.isPEM(ABuffer, AOffset, ASize))
        {
            // Non-PEM input is copied into its own array so the import always starts at offset 0.
            Raw = (byte[])system.fpc_setlength_dynarr_generic(Raw, new byte[ASize], false, true);
            SBBufferUtils.sbMove(ABuffer, AOffset, Raw, 0, ASize);
        }

        else
        {
            Raw2 = (byte[])system.fpc_setlength_dynarr_generic(Raw2, new byte[ASize], false, true);
            SBBufferUtils.sbMove(ABuffer, AOffset, Raw2, 0, ASize);
            byte[][] RawRef = { Raw };
            int[] RawSize = { 0 };
            String[] Header = { "" };
            SBPEM.decode(Raw2, RawRef, this.FPassphrase, RawSize, Header);
            RawRef[0] = (byte[])system.fpc_setlength_dynarr_generic(RawRef[0], new byte[RawSize[0]], false, true);
            int Res = SBPEM.decode(Raw2, RawRef, this.FPassphrase, RawSize, Header);
            Raw = RawRef[0];
            ASize = RawSize[0];

            // The copied PEM text is released before the result code is checked, so it is freed on
            // the error path as well.
            SBUtils.releaseArray(new byte[][] { Raw2 });

            // Any non-zero code from the second decode becomes a generic PEM error; unlike
            // loadSecret, no code is mapped to a passphrase message here.
            if (Res != 0)
                throw new EElPublicKeyCryptoError("Invalid PEM data");
        }

        this.FCryptoKey.importPublic(Raw, 0, ASize, null);
    }

    /**
     * Builds a public key from separate modulus and exponent byte ranges. The two are encoded as a
     * DER public key with the rsaEncryption OID in two passes. The result goes to the buffer
     * overload of loadPublic, which sees non-PEM data and imports it directly. The ranges are
     * cloned before each pass, so AModulus and AExponent are only read.
     */
    public final void loadPublic(byte[] AModulus, int AModulusOffset, int AModulusSize, byte[] AExponent, int AExponentOffset, int AExponentSize)

    {
        byte[] Modulus;
        byte[] Exponent;

        Modulus = SBBufferUtils.cloneArray(AModulus, AModulusOffset, AModulusSize);
        Exponent = SBBufferUtils.cloneArray(AExponent, AExponentOffset, AExponentSize);
        byte[][] Raw = { new byte[0] };
        int[] RawLen = { 0 };
        SBRSA.encodePublicKey(
            Modulus, 
            Exponent, 
            TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
            Raw, 
            RawLen, 
            false);

        // RawLen holds the size reported by the first encode; the blob is sized to it before the
        // second encode fills it.
        Raw[0] = (byte[])system.fpc_setlength_dynarr_generic(Raw[0], new byte[RawLen[0]], false, true);
        Modulus = SBBufferUtils.cloneArray(AModulus, AModulusOffset, AModulusSize);
        Exponent = SBBufferUtils.cloneArray(AExponent, AExponentOffset, AExponentSize);
        SBRSA.encodePublicKey(
            Modulus, 
            Exponent, 
            TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
            Raw, 
            RawLen, 
            false);

        // The buffer overload calls reset before importing, so a key loaded from parts always ends
        // up with the raw store format and the PKCS#1 key format.
        this.loadPublic(Raw[0], 0, RawLen[0]);
        SBUtils.releaseArray(new byte[][] { Raw[0] });
    }

    /**
     * Loads a private key from PEM, PKCS#8 or raw DER bytes. After optional PEM decoding, the
     * bytes are parsed as PKCS#8 with FPassphrase. On success the inner key material is imported,
     * and FKeyFormat and FStoreFormat record the wrapped algorithm so saveSecret can rebuild the
     * same wrapping. If parsing fails for any reason other than a wrong passphrase, the bytes are
     * imported unchanged as a raw key once the PKCS#8 object is freed.
     */
    @Override
    public void loadSecret(byte[] ABuffer, int AOffset, int ASize)

    {
        byte[] Raw;
        byte[] Raw2;
        TSBInteger OIDAlgorithm = new TSBInteger();
        TSBInteger MGFAlgorithm = new TSBInteger();
        TSBInteger OIDParams = new TSBInteger();
        TSBInteger SaltSize = new TSBInteger();
        TSBInteger TrailerField = new TSBInteger();
        TSBString StrLabel = new TSBString();
        TElPKCS8PrivateKey AKey;
        boolean ImportRaw;

        Raw = new byte[0];
        Raw2 = new byte[0];
        // The five parameter holders start at 0 so they hold defined values even when neither PSS
        // nor OAEP parameters are read.
        TSBInteger.assign(0).fpcDeepCopy(OIDAlgorithm);
        TSBInteger.assign(0).fpcDeepCopy(MGFAlgorithm);
        TSBInteger.assign(0).fpcDeepCopy(OIDParams);
        TSBInteger.assign(0).fpcDeepCopy(SaltSize);
        TSBInteger.assign(0).fpcDeepCopy(TrailerField);
        // These three assignments match what reset does; only the PKCS#8 success path below
        // changes them again.
        this.FPEMEncode = false;
        this.FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
        if (!this.isPEM(ABuffer, AOffset, ASize))
        {
            Raw = (byte[])system.fpc_setlength_dynarr_generic(Raw, new byte[ASize], false, true);
            SBBufferUtils.sbMove(ABuffer, AOffset, Raw, 0, ASize);
        }

        else
        {
            Raw2 = (byte[])system.fpc_setlength_dynarr_generic(Raw2, new byte[ASize], false, true);
            SBBufferUtils.sbMove(ABuffer, AOffset, Raw2, 0, ASize);
            byte[][] RawRef = { Raw };
            int[] RawSize = { 0 };
            String[] Header = { "" };
            SBPEM.decode(Raw2, RawRef, this.FPassphrase, RawSize, Header);
            RawRef[0] = (byte[])system.fpc_setlength_dynarr_generic(RawRef[0], new byte[RawSize[0]], false, true);
            int Res = SBPEM.decode(Raw2, RawRef, this.FPassphrase, RawSize, Header);
            Raw = RawRef[0];
            ASize = RawSize[0];

            SBUtils.releaseArray(new byte[][] { Raw2 }, true);

            if (Res != 0)
            {
                // PEM error code for a wrong passphrase
                if (Res == 7426)
                    throw new EElPublicKeyCryptoError("Invalid passphrase");
                throw new EElPublicKeyCryptoError("Invalid PEM data");
            }
        }

        AKey = new TElPKCS8PrivateKey();

        // The try only guards freeing AKey; the raw fallback import runs after the finally, once
        // AKey has been released.
        try
        {
            int Res = AKey.loadFromBuffer(Raw, 0, ASize, this.FPassphrase);

            if (Res != 0)
            {
                // PKCS#8 error code for a wrong passphrase
                if (Res == 8964)
                    throw new EElPublicKeyCryptoError("Invalid passphrase");
                // Any other PKCS#8 error is taken to mean the bytes are not PKCS#8, and ImportRaw
                // selects the raw import after the finally.
                ImportRaw = true;
            }

            else
            {
                // getPKAlgorithmByOID maps the PKCS#8 algorithm OID to an id. Only 0, 11 and 12
                // are accepted: 11 then reads PSS parameters, 12 reads OAEP parameters, and any
                // other id aborts with an exception.
                int Algorithm = SBConstants.getPKAlgorithmByOID(AKey.getKeyAlgorithm());

                if ((Algorithm != 0) && (Algorithm != 11) && (Algorithm != 12))
                    throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

                // The key material is fetched once for its length and again for the copy, so both
                // calls must return arrays of the same length.
                byte[] KeyMaterial = AKey.getKeyMaterial();
                ASize = KeyMaterial != null ? KeyMaterial.length : 0;
                Raw = (byte[])system.fpc_setlength_dynarr_generic(Raw, new byte[ASize], false, true);
                SBBufferUtils.sbMove(AKey.getKeyMaterial(), 0, Raw, 0, ASize);
                this.FCryptoKey.importSecret(Raw, 0, ASize, null);

                if (Algorithm == 11)
                {
                    byte[] Params = AKey.getKeyAlgorithmParams();
                    // Argument order matters here. readPSSParams puts the [0] hash into its
                    // Algorithm slot, which is OIDAlgorithm, and the MGF1 hash into its
                    // HashAlgorithm slot, which is OIDParams; only OIDAlgorithm and SaltSize are
                    // kept. The boolean result is ignored, so malformed parameters leave the
                    // defaults, or any values set before the mismatch.
                    readPSSParams(
                        this.getClass(), 
                        AKey.getKeyAlgorithmParams(), 
                        0, 
                        Params != null ? Params.length : 0, 
                        OIDAlgorithm, 
                        SaltSize, 
                        MGFAlgorithm, 
                        OIDParams, 
                        TrailerField);

                    this.setSaltSize(TSBInteger.assign(SaltSize));
                    this.setHashAlgorithm(TSBInteger.assign(OIDAlgorithm));
                    this.FKeyFormat = TSBRSAKeyFormat.rsaPSS;
                }

                else if (Algorithm == 12)
                {
                    byte[] Params = AKey.getKeyAlgorithmParams();
                    // readOAEPParams fills OIDAlgorithm from the [0] field through its MGF slot,
                    // OIDParams from the MGF1 hash, and StrLabel from the [2] label. Only the
                    // label and OIDAlgorithm become key properties.
                    readOAEPParams(
                        this.getClass(), 
                        AKey.getKeyAlgorithmParams(), 
                        0, 
                        Params != null ? Params.length : 0, 
                        OIDAlgorithm, 
                        OIDParams, 
                        StrLabel);

                    this.setStrLabel(TSBString.assign(StrLabel));
                    this.setHashAlgorithm(TSBInteger.assign(OIDAlgorithm));
                    this.FKeyFormat = TSBRSAKeyFormat.rsaOAEP;
                }

                // Marking the key as PKCS#8 makes saveSecret wrap it again instead of writing the
                // bare exported blob.
                this.FStoreFormat = TSBKeyStoreFormat.ksfPKCS8;
                ImportRaw = false;
            }
        }

        finally
        {
            SBUtils.freeAndNil(new Object[] { AKey });
        }

        // ASize here is either the input length or the PEM-decoded length, so the exact bytes that
        // failed PKCS#8 parsing are imported as they are.
        if (ImportRaw)
            this.FCryptoKey.importSecret(Raw, 0, ASize, null);
    }

    /**
     * Writes the public key into ABuffer and reports the size through ASize. ASize 0 only returns
     * the needed size; a non-zero ASize smaller than needed raises an error; otherwise the bytes
     * are copied at AOffset and ASize becomes the written length. With FPEMEncode set, the same
     * rules apply to PEM text labelled PUBLIC KEY. Example: for a 294-byte blob, ASize 0 becomes
     * 294 and nothing is written; a second call with ASize 294 copies the 294 bytes.
     */
    @Override
    public void savePublic(byte[] ABuffer, int AOffset, TSBInteger ASize)

    {
        byte[] Blob;
        byte[] FirstExport;
        TSBInteger BlobSize = new TSBInteger();

        TSBInteger.assign(0).fpcDeepCopy(BlobSize);
        byte[][] BlobRef = { new byte[0] };
        int[] BlobSizeRef = { BlobSize.value };
        // The first export, with an empty buffer, only yields the size. FirstExport keeps that
        // first buffer reference, and it is reused below as the starting PEM buffer.
        this.FCryptoKey.exportPublic(BlobRef, 0, BlobSizeRef, null);
        FirstExport = BlobRef[0];
        BlobSize.value = BlobSizeRef[0];
        BlobRef[0] = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[TSBInteger.assign(BlobSize)], false, true);
        BlobSizeRef[0] = BlobSize.value;
        this.FCryptoKey.exportPublic(BlobRef, 0, BlobSizeRef, null);
        BlobSize.value = BlobSizeRef[0];
        // Trims Blob to the size reported by the second export, so BlobLength below is the exact
        // DER length.
        Blob = (byte[])system.fpc_setlength_dynarr_generic(BlobRef[0], new byte[TSBInteger.assign(BlobSize)], false, true);
        if (!this.getPEMEncode())
        {
            int BlobLength = Blob != null ? Blob.length : 0;
            // In binary output, ASize 0 is the size query and any other value is the caller's
            // capacity.
            if (!TSBInteger.equal(ASize, 0))
            {
                if (TSBInteger.lower(ASize, BlobLength))
                    throw new EElPublicKeyCryptoError("Output buffer is too small");
                TSBInteger.assign(BlobLength).fpcDeepCopy(ASize);
                SBBufferUtils.sbMove(
                    Blob, 
                    0, 
                    ABuffer, 
                    AOffset, 
                    TSBInteger.assign(ASize));

            }

            else
            TSBInteger.assign(BlobLength).fpcDeepCopy(ASize);
        }

        else
        {
            // PEM output needs its own size query, because the PEM text is longer than the blob it
            // encodes.
            TSBInteger.assign(0).fpcDeepCopy(BlobSize);
            byte[][] PemRef = { FirstExport };
            int[] PemSizeRef = { BlobSize.value };
            SBPEM.encode(
                Blob, 
                PemRef, 
                PemSizeRef, 
                "PUBLIC KEY", 
                false, 
                "");

            BlobSize.value = PemSizeRef[0];
            // The PEM buffer is sized to the caller's capacity ASize, not to the reported length.
            // The encoder then sets PemSizeRef to the actual length, and that is what gets copied
            // and returned.
            if (TSBInteger.lower_or_equal(BlobSize, ASize))
            {
                PemRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PemRef[0], new byte[TSBInteger.assign(ASize)], false, true);
                PemSizeRef[0] = ASize.value;
                boolean ReturnValue;
                ReturnValue = SBPEM.encode(
                    Blob, 
                    PemRef, 
                    PemSizeRef, 
                    "PUBLIC KEY", 
                    false, 
                    "");

                ASize.value = PemSizeRef[0];
                if (!ReturnValue)
                    throw new EElPublicKeyCryptoError("PEM write error");
                SBBufferUtils.sbMove(
                    PemRef[0], 
                    0, 
                    ABuffer, 
                    AOffset, 
                    TSBInteger.assign(ASize));

                SBUtils.releaseArray(PemRef);
            }

            else
            {
                // Reached when the PEM text does not fit: ASize 0 is a query and receives the
                // needed length, while any other too-small value is an error.
                if (!TSBInteger.equal(ASize, 0))
                    throw new EElPublicKeyCryptoError("Output buffer is too small");
                BlobSize.fpcDeepCopy(ASize);
            }
        }
    }

    /**
     * Writes the private key using the same ASize protocol as savePublic. The exported blob is
     * first wrapped in PKCS#8 when FStoreFormat says so, with the algorithm OID and parameters
     * taken from FKeyFormat. It is then optionally PEM-encoded with the label RSA PRIVATE KEY,
     * encrypted under FPassphrase when that is non-empty. The PKCS#8 step also runs on size
     * queries, so the reported size already includes the wrapping.
     */
    @Override
    public void saveSecret(byte[] ABuffer, int AOffset, TSBInteger ASize)

    {
        TElPKCS8PrivateKey key;
        byte[] Blob;
        byte[] FirstExport;
        TSBInteger BlobSize = new TSBInteger();

        TSBInteger.assign(0).fpcDeepCopy(BlobSize);
        byte[][] BlobRef = { new byte[0] };
        int[] BlobSizeRef = { BlobSize.value };
        this.FCryptoKey.exportSecret(BlobRef, 0, BlobSizeRef, null);
        FirstExport = BlobRef[0];
        BlobSize.value = BlobSizeRef[0];
        BlobRef[0] = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[TSBInteger.assign(BlobSize)], false, true);
        BlobSizeRef[0] = BlobSize.value;
        this.FCryptoKey.exportSecret(BlobRef, 0, BlobSizeRef, null);
        BlobSize.value = BlobSizeRef[0];
        Blob = (byte[])system.fpc_setlength_dynarr_generic(BlobRef[0], new byte[TSBInteger.assign(BlobSize)], false, true);
        // ordinal 1 of the store format is PKCS#8
        if (this.FStoreFormat.fpcOrdinal() == 1)
        {
            // The PKCS#8 container receives the exported blob as its inner key material, with
            // setUseNewFeatures and setSymmetricAlgorithm (given 28675 as is) configured before
            // the algorithm is chosen.
            key = new TElPKCS8PrivateKey();
            key.setUseNewFeatures(true);
            key.setSymmetricAlgorithm(28675);
            key.setKeyMaterial(Blob);
            // FKeyFormat ordinal 1 takes the OAEP branch and ordinal 2 the PSS branch; any other
            // ordinal writes rsaEncryption with NULL parameters.
            if (this.FKeyFormat.fpcOrdinal() == 1)
            {
                key.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP));
                // The hash algorithm fills both the hash slot and the MGF slot of writeOAEPParams,
                // and the label comes from the key property.
                key.setKeyAlgorithmParams(
                    writeOAEPParams(
                        this.getClass(), 
                        this.getHashAlgorithm(), 
                        this.getHashAlgorithm(), 
                        this.getStrLabel()));

            }

            else if (this.FKeyFormat.fpcOrdinal() == 2)
            {
                key.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
                // 513 and 1 are the MGF and trailer values readPSSParams assumes when those fields
                // are absent. writePSSParams builds nothing unless the MGF is 513, and it omits
                // the trailer field when the trailer is 1.
                key.setKeyAlgorithmParams(
                    writePSSParams(
                        this.getClass(), 
                        this.getHashAlgorithm(), 
                        this.getSaltSize(), 
                        513, 
                        1));

            }

            else
            {
                key.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
                key.setKeyAlgorithmParams(SBASN1.writeNULL());
            }

            TSBInteger.assign(0).fpcDeepCopy(BlobSize);
            int[] SaveSizeRef = { BlobSize.value };
            // saveToBuffer first runs with BlobSize 0 to report the encoded size; Blob is then
            // resized and the second run writes the PKCS#8 encoding into it.
            key.saveToBuffer(Blob, 0, SaveSizeRef, this.FPassphrase, false);
            BlobSize.value = SaveSizeRef[0];
            Blob = (byte[])system.fpc_setlength_dynarr_generic(Blob, new byte[TSBInteger.assign(BlobSize)], false, true);
            SaveSizeRef = new int[] { BlobSize.value };
            key.saveToBuffer(Blob, 0, SaveSizeRef, this.FPassphrase, false);
            BlobSize.value = SaveSizeRef[0];
            // Trims Blob to the final PKCS#8 length, so BlobLength and the PEM encoder see only
            // the encoded bytes.
            Blob = (byte[])system.fpc_setlength_dynarr_generic(Blob, new byte[TSBInteger.assign(BlobSize)], false, true);
        }

        if (!this.getPEMEncode())
        {
            int BlobLength = Blob != null ? Blob.length : 0;
            if (!TSBInteger.equal(ASize, 0))
            {
                if (TSBInteger.lower(ASize, BlobLength))
                    throw new EElPublicKeyCryptoError("Output buffer is too small");
                TSBInteger.assign(BlobLength).fpcDeepCopy(ASize);
                SBBufferUtils.sbMove(
                    Blob, 
                    0, 
                    ABuffer, 
                    AOffset, 
                    TSBInteger.assign(ASize));

            }

            else
            TSBInteger.assign(BlobLength).fpcDeepCopy(ASize);
        }

        else
        {
            TSBInteger.assign(0).fpcDeepCopy(BlobSize);
            // Encryption depends only on the passphrase: a null or empty FPassphrase gives plain
            // PEM, and any other value encrypts with it.
            boolean Encrypt = (this.FPassphrase == null ? 0 : this.FPassphrase.length()) > 0;
            byte[][] PemRef = { FirstExport };
            int[] PemSizeRef = { BlobSize.value };
            SBPEM.encode(
                Blob, 
                PemRef, 
                PemSizeRef, 
                "RSA PRIVATE KEY", 
                Encrypt, 
                this.FPassphrase);

            BlobSize.value = PemSizeRef[0];
            // Same capacity rule as in savePublic: the PEM buffer is sized to ASize, and the
            // encoder reports the real length that is copied.
            if (TSBInteger.lower_or_equal(BlobSize, ASize))
            {
                PemRef[0] = (byte[])system.fpc_setlength_dynarr_generic(PemRef[0], new byte[TSBInteger.assign(ASize)], false, true);
                PemSizeRef[0] = ASize.value;
                boolean ReturnValue;
                ReturnValue = SBPEM.encode(
                    Blob, 
                    PemRef, 
                    PemSizeRef, 
                    "RSA PRIVATE KEY", 
                    Encrypt, 
                    this.FPassphrase);

                ASize.value = PemSizeRef[0];
                if (!ReturnValue)
                    throw new EElPublicKeyCryptoError("PEM write error");
                SBBufferUtils.sbMove(
                    PemRef[0], 
                    0, 
                    ABuffer, 
                    AOffset, 
                    TSBInteger.assign(ASize));

                SBUtils.releaseArray(PemRef);
            }

            else
            {
                if (!TSBInteger.equal(ASize, 0))
                    throw new EElPublicKeyCryptoError("Output buffer is too small");
                BlobSize.fpcDeepCopy(ASize);
            }
        }
    }

    /**
     * Produces an RSAKeyValue XML string with base64 element values. Without AExportPrivate, or
     * when the key has no secret part, only Modulus and Exponent are written, and the result is
     * empty if there is no public part either. Otherwise the secret blob is exported and decoded
     * into all eight parts. They are written in the element order loadFromXML requests, so that
     * method can read the output back.
     */
    @Override
    public String saveToXML(boolean AExportPrivate)

    {
        String Result;

        if (!AExportPrivate || !this.getSecretKey())
        {
            if (!this.getPublicKey())
                Result = "";
            else
                Result = SBStrUtils.format(
                    "<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent></RSAKeyValue>", 
                    new Object[] {
                        SBPublicKeyCrypto.convertToBase64String(this.getPublicModulus()), 
                        SBPublicKeyCrypto.convertToBase64String(this.getPublicExponent())});
        }

        else
        {
            byte[][] KeyBlob = { new byte[0] };
            int[] KeyBlobSize = { 0 };
            // Two-pass export of the secret blob; a size of 0 or less after the second pass means
            // nothing was exported, and that is an error.
            this.FCryptoKey.exportSecret(KeyBlob, 0, KeyBlobSize, null);
            KeyBlob[0] = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob[0], new byte[KeyBlobSize[0]], false, true);
            this.FCryptoKey.exportSecret(KeyBlob, 0, KeyBlobSize, null);
            byte[] SecretBlob = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob[0], new byte[KeyBlobSize[0]], false, true);
            if (KeyBlobSize[0] <= 0)
                throw new EElPublicKeyCryptoError("Invalid secret key");

            byte[][] Modulus = { new byte[0] };
            int[] ModulusSize = { 0 };
            byte[][] Exponent = { new byte[0] };
            int[] ExponentSize = { 0 };
            byte[][] D = { new byte[0] };
            int[] DSize = { 0 };
            byte[][] P = { new byte[0] };
            int[] PSize = { 0 };
            byte[][] Q = { new byte[0] };
            int[] QSize = { 0 };
            byte[][] DP = { new byte[0] };
            int[] DPSize = { 0 };
            byte[][] DQ = { new byte[0] };
            int[] DQSize = { 0 };
            byte[][] QInverse = { new byte[0] };
            int[] QInverseSize = { 0 };
            // The first decode runs with all eight sizes at 0 to learn each part's length; every
            // part is then sized before the decode whose result selects the output form.
            SBRSA.decodePrivateKey(SecretBlob, Modulus, ModulusSize, Exponent, ExponentSize, D, DSize, P, PSize, Q, QSize, DP, DPSize, DQ, DQSize, QInverse, QInverseSize);

            Modulus[0] = (byte[])system.fpc_setlength_dynarr_generic(Modulus[0], new byte[ModulusSize[0]], false, true);
            Exponent[0] = (byte[])system.fpc_setlength_dynarr_generic(Exponent[0], new byte[ExponentSize[0]], false, true);
            D[0] = (byte[])system.fpc_setlength_dynarr_generic(D[0], new byte[DSize[0]], false, true);
            P[0] = (byte[])system.fpc_setlength_dynarr_generic(P[0], new byte[PSize[0]], false, true);
            Q[0] = (byte[])system.fpc_setlength_dynarr_generic(Q[0], new byte[QSize[0]], false, true);
            DP[0] = (byte[])system.fpc_setlength_dynarr_generic(DP[0], new byte[DPSize[0]], false, true);
            DQ[0] = (byte[])system.fpc_setlength_dynarr_generic(DQ[0], new byte[DQSize[0]], false, true);
            QInverse[0] = (byte[])system.fpc_setlength_dynarr_generic(QInverse[0], new byte[QInverseSize[0]], false, true);
            // When the full decode fails, the fallback writes only Modulus, Exponent and D, taken
            // from the key properties rather than from the decoded parts.
            if (!SBRSA.decodePrivateKey(SecretBlob, Modulus, ModulusSize, Exponent, ExponentSize, D, DSize, P, PSize, Q, QSize, DP, DPSize, DQ, DQSize, QInverse, QInverseSize))
                Result = SBStrUtils.format(
                    "<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D></RSAKeyValue>", 
                    new Object[] {
                        SBPublicKeyCrypto.convertToBase64String(this.getPublicModulus()), 
                        SBPublicKeyCrypto.convertToBase64String(this.getPublicExponent()), 
                        SBPublicKeyCrypto.convertToBase64String(this.getPrivateExponent())});

            else
            {
                // The parts are trimmed again to the sizes from the second decode, so base64
                // encoding sees no unused trailing bytes.
                Modulus[0] = (byte[])system.fpc_setlength_dynarr_generic(Modulus[0], new byte[ModulusSize[0]], false, true);
                Exponent[0] = (byte[])system.fpc_setlength_dynarr_generic(Exponent[0], new byte[ExponentSize[0]], false, true);
                D[0] = (byte[])system.fpc_setlength_dynarr_generic(D[0], new byte[DSize[0]], false, true);
                P[0] = (byte[])system.fpc_setlength_dynarr_generic(P[0], new byte[PSize[0]], false, true);
                Q[0] = (byte[])system.fpc_setlength_dynarr_generic(Q[0], new byte[QSize[0]], false, true);
                DP[0] = (byte[])system.fpc_setlength_dynarr_generic(DP[0], new byte[DPSize[0]], false, true);
                DQ[0] = (byte[])system.fpc_setlength_dynarr_generic(DQ[0], new byte[DQSize[0]], false, true);
                QInverse[0] = (byte[])system.fpc_setlength_dynarr_generic(QInverse[0], new byte[QInverseSize[0]], false, true);
                Result = SBStrUtils.format(
                    "<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D><P>%s</P><Q>%s</Q><DP>%s</DP><DQ>%s</DQ><InverseQ>%s</InverseQ></RSAKeyValue>", 
                    new Object[] {
                        SBPublicKeyCrypto.convertToBase64String(Modulus[0]), 
                        SBPublicKeyCrypto.convertToBase64String(Exponent[0]), 
                        SBPublicKeyCrypto.convertToBase64String(D[0]), 
                        SBPublicKeyCrypto.convertToBase64String(P[0]), 
                        SBPublicKeyCrypto.convertToBase64String(Q[0]), 
                        SBPublicKeyCrypto.convertToBase64String(DP[0]), 
                        SBPublicKeyCrypto.convertToBase64String(DQ[0]), 
                        SBPublicKeyCrypto.convertToBase64String(QInverse[0])});
            }
        }

        return Result;
    }

    /**
     * Copies scheme settings from an algorithm identifier into this key. The identifier's class
     * picks the key format. For PSS and OAEP, the hash, MGF, and either the salt size and trailer
     * field or the label are stored through the property setters, which do nothing while FBusy is
     * set. setKeyFormat has no such guard, so the format still changes. Any other identifier class
     * raises an error.
     */
    @Override
    public void loadParameters(TElAlgorithmIdentifier AIdentifier)

    {
        TElRSAOAEPAlgorithmIdentifier AOAEP;
        TElRSAPSSAlgorithmIdentifier APSS;

        if (AIdentifier instanceof TElRSAAlgorithmIdentifier)
        this.setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);

        else if (AIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
        {
            this.setKeyFormat(TSBRSAKeyFormat.rsaPSS);
            APSS = (TElRSAPSSAlgorithmIdentifier)(AIdentifier);
            this.setHashAlgorithm(APSS.getHashAlgorithm());
            this.setMGFAlgorithm(APSS.getMGF());
            this.setSaltSize(APSS.getSaltSize());
            this.setTrailerField(APSS.getTrailerField());
        }

        else if (AIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)
        {
            this.setKeyFormat(TSBRSAKeyFormat.rsaOAEP);
            AOAEP = (TElRSAOAEPAlgorithmIdentifier)(AIdentifier);
            this.setHashAlgorithm(AOAEP.getHashAlgorithm());
            this.setMGFAlgorithm(AOAEP.getMGF());
            this.setStrLabel(AOAEP.getStrLabel());
        }

        else
        throw new EElPublicKeyCryptoError("Invalid key parameters");
    }

    /**
     * Reverse of loadParameters: writes this key's settings into a PSS or OAEP identifier. A plain
     * RSA identifier gets nothing written, and any other class raises an error. The MGF hash
     * algorithm is set equal to the main hash algorithm, because no separate property for it is
     * read here.
     */
    @Override
    public void saveParameters(TElAlgorithmIdentifier AIdentifier)

    {
        TElRSAOAEPAlgorithmIdentifier AOAEP;
        TElRSAPSSAlgorithmIdentifier APSS;

        if (AIdentifier instanceof TElRSAAlgorithmIdentifier)
        {
        }

        else if (AIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
        {
            APSS = (TElRSAPSSAlgorithmIdentifier)(AIdentifier);
            APSS.setHashAlgorithm(this.getHashAlgorithm());
            APSS.setMGF(this.getMGFAlgorithm());
            APSS.setMGFHashAlgorithm(this.getHashAlgorithm());
            APSS.setSaltSize(this.getSaltSize());
            APSS.setTrailerField(this.getTrailerField());
        }

        else if (AIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)
        {
            AOAEP = (TElRSAOAEPAlgorithmIdentifier)(AIdentifier);
            AOAEP.setHashAlgorithm(this.getHashAlgorithm());
            AOAEP.setMGF(this.getMGFAlgorithm());
            AOAEP.setMGFHashAlgorithm(this.getHashAlgorithm());
            AOAEP.setStrLabel(this.getStrLabel());
        }

        else
        throw new EElPublicKeyCryptoError("Invalid key parameters");
    }

    /**
     * Validity is whatever the crypto key reports; the material adds no checks of its own.
     */
    @Override
    public boolean getValid()

    {
        boolean ReturnValue;
        ReturnValue = this.FCryptoKey.getIsValid();
        return ReturnValue;
    }

    /**
     * Ignored without error while FBusy is set, so a passphrase change during a busy operation is
     * dropped, not deferred.
     */
    public final void setPassphrase(String Value)

    {
        if (!this.FBusy)
            this.FPassphrase = Value;
    }

    public final void setPEMEncode(boolean Value)

    {
        if (!this.FBusy)
            this.FPEMEncode = Value;
    }

    /**
     * The label is stored as the bytes of the string under the STRLABEL key property; getStrLabel
     * turns them back with stringOfBytes.
     */
    public final void setStrLabel(String Value)

    {
        if (!this.FBusy)
            this.FCryptoKey.setKeyProp(
                TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), 
                SBUtils.bytesOfString(Value));

    }

    /**
     * Salt size is stored as an integer buffer property; getSaltSize reads it back with 0 given as
     * the fallback value.
     */
    public final void setSaltSize(int Value)

    {
        if (!this.FBusy)
            this.FCryptoKey.setKeyProp(
                TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), 
                SBCryptoProvUtils.getBufferFromInteger(Value));

    }

    /**
     * The id is stored as the OID from getOIDByHashAlgorithm and mapped back by getHashAlgorithm,
     * so a round trip works only for ids both lookups agree on.
     */
    public final void setHashAlgorithm(int Value)

    {
        if (!this.FBusy)
            this.FCryptoKey.setKeyProp(
                TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), 
                SBConstants.getOIDByHashAlgorithm(Value));

    }

    /**
     * The MGF uses the general algorithm OID table, and getMGFAlgorithm reads it back with
     * getAlgorithmByOID rather than the hash lookup.
     */
    public final void setMGFAlgorithm(int Value)

    {
        if (!this.FBusy)
            this.FCryptoKey.setKeyProp(
                TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), 
                SBConstants.getOIDByAlgorithm(Value));

    }

    public final void setTrailerField(int Value)

    {
        if (!this.FBusy)
            this.FCryptoKey.setKeyProp(
                TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), 
                SBCryptoProvUtils.getBufferFromInteger(Value));

    }

    /**
     * Stored as a boolean buffer under the RSA raw-key property; getRawPublicKey reads it back
     * with false as the fallback.
     */
    public final void setRawPublicKey(boolean Value)

    {
        if (!this.FBusy)
            this.FCryptoKey.setKeyProp(
                TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), 
                SBCryptoProvUtils.getBufferFromBool(Value));

    }

    /**
     * The property getters read FCryptoKey on every call with no caching, so values set by
     * loadSecret, loadParameters or assign show up at once.
     */
    public final String getStrLabel()

    {
        String ReturnValue;
        ReturnValue = SBUtils.stringOfBytes(
            this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), null));
        return ReturnValue;
    }

    public final int getSaltSize()

    {
        int ReturnValue;
        ReturnValue = SBCryptoProvUtils.getIntegerPropFromBuffer(
            this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), null), 0);
        return ReturnValue;
    }

    public final int getHashAlgorithm()

    {
        int ReturnValue;
        ReturnValue = SBConstants.getHashAlgorithmByOID(
            this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null));
        return ReturnValue;
    }

    public final int getMGFAlgorithm()

    {
        int ReturnValue;
        ReturnValue = SBConstants.getAlgorithmByOID(
            this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), false);
        return ReturnValue;
    }

    public final int getTrailerField()

    {
        int ReturnValue;
        ReturnValue = SBCryptoProvUtils.getIntegerPropFromBuffer(
            this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null), 0);
        return ReturnValue;
    }

    public final boolean getRawPublicKey()

    {
        boolean ReturnValue;
        ReturnValue = SBCryptoProvUtils.getBoolFromBuffer(
            this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), null), false);
        return ReturnValue;
    }

    /**
     * getM, getE and getD return the raw property bytes; equals compares them byte for byte, and
     * the public modulus and exponent getters expose them.
     */
    protected final byte[] getM()

    {
        byte[] ReturnValue;
        ReturnValue = this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
        return ReturnValue;
    }

    protected final byte[] getE()

    {
        byte[] ReturnValue;
        ReturnValue = this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
        return ReturnValue;
    }

    protected final byte[] getD()

    {
        byte[] ReturnValue;
        ReturnValue = this.FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
        return ReturnValue;
    }

    /**
     * Resets only the output and format flags; the passphrase and the key are left alone, so a
     * passphrase set before loadPublic is still used by it.
     */
    protected final void reset()

    {
        this.FPEMEncode = false;
        this.FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
        this.FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public int getBits()

    {
        int ReturnValue;
        ReturnValue = this.FCryptoKey.getBits();
        return ReturnValue;
    }

    /**
     * Makes this object a copy of another RSA key material. Plain fields are copied, this object's
     * current key is released through its own provider, and the source key is cloned by the
     * provider that owns it. The provider and manager references are then taken from the source.
     * The old key object is released here, so nothing else should keep using it.
     */
    @Override
    public void assign(TElKeyMaterial Source)

    {
        TElRSAKeyMaterial SourceKeyMaterial;

        // The type check comes before the cast, so any other material class raises the library's
        // error instead of a ClassCastException.
        if (Source instanceof TElRSAKeyMaterial)
        {
        }

        else
        throw new EElPublicKeyCryptoError("Invalid key material type");
        SourceKeyMaterial = (TElRSAKeyMaterial)(Source);
        this.FPassphrase = SourceKeyMaterial.FPassphrase;
        this.FPEMEncode = SourceKeyMaterial.FPEMEncode;
        this.FKeyFormat = SourceKeyMaterial.FKeyFormat;
        this.FStoreFormat = SourceKeyMaterial.FStoreFormat;
        TElCustomCryptoKey[] KeyRef = { this.FCryptoKey };
        // releaseKey receives the key through a one-element holder and may replace it; the
        // holder's value is stored back, then overwritten by the clone.
        this.FProvider.releaseKey(KeyRef);
        this.FCryptoKey = KeyRef[0];
        this.FCryptoKey = SourceKeyMaterial.FCryptoKey.getCryptoProvider().cloneKey(SourceKeyMaterial.FCryptoKey);
        this.FProvider = SourceKeyMaterial.FProvider;
        this.FProviderManager = SourceKeyMaterial.FProviderManager;
    }

    /**
     * Creates a new material on the same provider, which allocates its own empty key; assign then
     * releases that key and clones this one's key into it.
     */
    @Override
    public Object clone()

    {
        Object ReturnValue;
        TElKeyMaterial Result = null;
        Result = new TElRSAKeyMaterial(this.FProvider);
        Result.assign(this);
        ReturnValue = Result;
        return ReturnValue;
    }

    /**
     * Compares two RSA materials, which must also agree on whether they hold a public part. If
     * either lacks a secret part, or APrivate is set, equality needs the same MGF algorithm, key
     * format ordinal, modulus bytes and public exponent bytes. When both hold secrets and APrivate
     * is false, the crypto key's own equals decides, called with false.
     */
    @Override
    public boolean equals(TElKeyMaterial AKeyMaterial, boolean APrivate)

    {
        boolean ReturnValue;
        TElRSAKeyMaterial OMaterial;
        byte[] M;
        byte[] E;
        byte[] M1;
        byte[] E1;

        ReturnValue = false;
        if ((AKeyMaterial instanceof TElRSAKeyMaterial)
            && (AKeyMaterial.getCryptoKey().getIsPublic() == this.getCryptoKey().getIsPublic()))
        {
            if (!this.getCryptoKey().getIsSecret() || !AKeyMaterial.getCryptoKey().getIsSecret() || APrivate)
            {
                OMaterial = (TElRSAKeyMaterial)(AKeyMaterial);
                // MGF and key format are checked first; a mismatch here makes the result false,
                // and the byte comparisons below then keep it false.
                ReturnValue = ((OMaterial.getMGFAlgorithm() == this.getMGFAlgorithm()) && (OMaterial.getKeyFormat().fpcOrdinal() == this.getKeyFormat().fpcOrdinal()));

                M1 = OMaterial.getM();
                M = this.getM();

                // Example: two 256-byte moduli pass the length test, then compareMem checks all
                // 256 bytes; if one side has 255 bytes the length test fails and no memory is
                // compared.
                int MLength = M != null ? M.length : 0;
                if (ReturnValue)
                    ReturnValue = (((M1 != null ? M1.length : 0) == MLength) && SBBufferUtils.compareMem(M, 0, M1, 0, MLength));
                else
                    ReturnValue = false;
                E1 = OMaterial.getE();
                E = this.getE();
                int ELength = E != null ? E.length : 0;
                if (ReturnValue)
                    ReturnValue = (((E1 != null ? E1.length : 0) == ELength) && SBBufferUtils.compareMem(E, 0, E1, 0, ELength));
                else
                    ReturnValue = false;
                SBUtils.releaseArrays(new byte[][] { E1 }, new byte[][] { E });
            }

            else
            ReturnValue = this.getCryptoKey().equals(AKeyMaterial.getCryptoKey(), false, null);

        }

        return ReturnValue;
    }

    /**
     * For RSA materials the crypto key's matches decides; any other class gives false.
     */
    @Override
    public boolean matches(TElKeyMaterial AKeyMaterial)

    {
        boolean ReturnValue;
        ReturnValue = false;
        if (
            !(AKeyMaterial instanceof TElRSAKeyMaterial))
            return ReturnValue;
        ReturnValue = this.getCryptoKey().matches(AKeyMaterial.getCryptoKey(), null);
        return ReturnValue;
    }

    @Override
    public void clearSecret()
    {
        this.FCryptoKey.clearSecret();
    }

    @Override
    public void clearPublic()
    {
        this.FCryptoKey.clearPublic();
    }

    /**
     * Adapts the TSBInteger size holder to the int[] holder SBRSA expects. The size SBRSA reports
     * is copied back into ACPublicBlobSize whether or not encoding succeeded, which is what the
     * two-pass callers rely on.
     */
    public final boolean encodePublicKey(byte[] ACModulus, byte[] ACExponent, byte[] Algorithm, byte[] ACPublicBlob, TSBInteger ACPublicBlobSize, boolean ACRaw)

    {
        boolean rv;
        byte[][] BlobRef = { ACPublicBlob };
        int[] BlobSizeRef = { ACPublicBlobSize.value };
        rv = SBRSA.encodePublicKey(
            ACModulus, 
            ACExponent, 
            Algorithm, 
            BlobRef, 
            BlobSizeRef, 
            ACRaw);

        ACPublicBlobSize.value = BlobSizeRef[0];
        return rv;
    }

    /**
     * Same adapter for the three-part private key form: modulus, public exponent and private
     * exponent only.
     */
    public final boolean encodePrivateKey(byte[] ACModulus, byte[] ACExponent, byte[] ACPrivateExponent, byte[] ACPrivateBlob, TSBInteger ACPrivateBlobSize)

    {
        boolean rv;
        byte[][] BlobRef = { ACPrivateBlob };
        int[] BlobSizeRef = { ACPrivateBlobSize.value };
        rv = SBRSA.encodePrivateKey(
            ACModulus, 
            ACExponent, 
            ACPrivateExponent, 
            BlobRef, 
            BlobSizeRef);

        ACPrivateBlobSize.value = BlobSizeRef[0];
        return rv;
    }

    /**
     * Builds a full private key blob from the modulus, the exponent, an optional private exponent
     * and the two primes, computing the missing CRT parts first. The big numbers live in TLInt
     * holders that are created up front and destroyed in the finally, even on exceptions. The
     * computed D, the two reduced exponents and the coefficient are turned into byte arrays. The
     * 27-argument overload then encodes them and copies the blob into ACPrivateBlob.
     */
    public final boolean encodePrivateKey(byte[] ACModulus, int ACModulusOffset, int ACModulusSize, byte[] ACExponent, int ACExponentOffset, int ACExponentSize, byte[] ACPrivateExponent, int ACPrivateExponentOffset, int ACPrivateExponentSize, byte[] ACPrime1, int ACPrime1Offset, int ACPrime1Size, byte[] ACPrime2, int ACPrime2Offset, int ACPrime2Size, byte[] ACPrivateBlob, int ACPrivateBlobOffset, TSBInteger ACPrivateBlobSize)

    {
        boolean Result;
        byte[] A1 = new byte[0];
        byte[] A2 = new byte[0];
        byte[] A3 = new byte[0];
        byte[] A4 = new byte[0];
        TLInt[] D = new TLInt[1];
        TLInt[] P1 = new TLInt[1];
        TLInt[] P2 = new TLInt[1];
        TLInt[] T1 = new TLInt[1];
        TLInt[] T2 = new TLInt[1];
        TLInt[] Coefficient = new TLInt[1];
        TLInt[] Phi = new TLInt[1];

        SBMath.lCreate(D);
        SBMath.lCreate(P1);
        SBMath.lCreate(P2);
        SBMath.lCreate(T1);
        SBMath.lCreate(T2);
        SBMath.lCreate(Coefficient);
        SBMath.lCreate(Phi);
        try
        {
            SBMath.pointerToLInt(P1, ACPrime1, ACPrime1Offset, ACPrime1Size);
            SBMath.pointerToLInt(P2, ACPrime2, ACPrime2Offset, ACPrime2Size);

            // A non-zero ACPrivateExponentSize means D is supplied. loadFromXML passes DLen here,
            // so an XML key with primes but no D gets D computed.
            if (ACPrivateExponentSize != 0)
                SBMath.pointerToLInt(D, ACPrivateExponent, ACPrivateExponentOffset, ACPrivateExponentSize);

            else
            {
                // compute D from E and (P1 - 1) * (P2 - 1)
                SBMath.lCopy(T1, P1[0]);
                // T1 and T2 are copies, so P1 and P2 stay intact for the coefficient step; Phi
                // receives the product of the decremented copies, and T1 is then reused to hold E.
                SBMath.lCopy(T2, P2[0]);
                SBMath.lDec(T1);
                SBMath.lDec(T2);
                SBMath.lMult(T1[0], T2[0], Phi);
                SBMath.pointerToLInt(T1, ACExponent, ACExponentOffset, ACExponentSize);
                // D is taken from the last output of lgcd over E and Phi; T2 only receives the
                // other output.
                SBMath.lgcd(T1[0], Phi[0], T2, D);
            }

            // The coefficient is taken from the last output of lgcd over P2 and P1; Phi is no
            // longer needed and serves as the other output.
            SBMath.lgcd(P2[0], P1[0], Phi, Coefficient);
            // P1 and P2 are decremented only now, after the coefficient step, which needs the
            // primes themselves; doing this earlier would change the coefficient.
            SBMath.lDec(P1);
            SBMath.lDec(P2);
            // T1 and T2 receive lModEx of D with P1 - 1 and P2 - 1 and are later passed as the
            // first and second exponent.
            SBMath.lModEx(D[0], P1[0], T1);
            SBMath.lModEx(D[0], P2[0], T2);

            // Each byte size is lLength shifted left by 2, that is multiplied by four; for example
            // an lLength of 32 gives a 128-byte buffer. lIntToPointer then updates each size
            // holder, and those updated sizes are what the encoder receives.
            int Exponent1Size = SBMath.lLength(T1[0]) << 2;
            int Exponent2Size = SBMath.lLength(T2[0]) << 2;
            int CoefficientSize = SBMath.lLength(Coefficient[0]) << 2;
            int DSize = SBMath.lLength(D[0]) << 2;
            A1 = (byte[])system.fpc_setlength_dynarr_generic(A1, new byte[Exponent1Size], false, true);
            A2 = (byte[])system.fpc_setlength_dynarr_generic(A2, new byte[Exponent2Size], false, true);
            A3 = (byte[])system.fpc_setlength_dynarr_generic(A3, new byte[CoefficientSize], false, true);
            A4 = (byte[])system.fpc_setlength_dynarr_generic(A4, new byte[DSize], false, true);

            byte[][] A1Ref = { A1 };
            int[] A1Size = { Exponent1Size };
            SBMath.lIntToPointer(T1[0], A1Ref, A1Size);
            byte[][] A2Ref = { A2 };
            int[] A2Size = { Exponent2Size };
            SBMath.lIntToPointer(T2[0], A2Ref, A2Size);
            byte[][] A3Ref = { A3 };
            int[] A3Size = { CoefficientSize };
            SBMath.lIntToPointer(Coefficient[0], A3Ref, A3Size);
            byte[][] A4Ref = { A4 };
            int[] A4Size = { DSize };
            SBMath.lIntToPointer(D[0], A4Ref, A4Size);

            // This calls the 27-argument overload below, not this method again, since the argument
            // list is longer.
            Result = encodePrivateKey(
                ACModulus, 
                ACModulusOffset, 
                ACModulusSize, 
                ACExponent, 
                ACExponentOffset, 
                ACExponentSize, 
                A4Ref[0], 
                0, 
                A4Size[0], 
                ACPrime1, 
                ACPrime1Offset, 
                ACPrime1Size, 
                ACPrime2, 
                ACPrime2Offset, 
                ACPrime2Size, 
                A1Ref[0], 
                0, 
                A1Size[0], 
                A2Ref[0], 
                0, 
                A2Size[0], 
                A3Ref[0], 
                0, 
                A3Size[0], 
                ACPrivateBlob, 
                ACPrivateBlobOffset, 
                ACPrivateBlobSize);

        }

        finally
        {
            SBMath.lDestroy(D);
            SBMath.lDestroy(P1);
            SBMath.lDestroy(P2);
            SBMath.lDestroy(T1);
            SBMath.lDestroy(T2);
            SBMath.lDestroy(Coefficient);
            SBMath.lDestroy(Phi);
        }

        return Result;
    }

    /**
     * Encodes all eight RSA parts as a private key blob. Each input range is cloned into its own
     * array, and a temporary blob is sized to the caller's ACPrivateBlobSize.
     * SBRSA.encodePrivateKey fills the blob and reports a size back into the holder. The caller's
     * buffer is written only on success, but the size is always returned, which the prime branch
     * of loadFromXML uses as the required length. All temporaries are released in the finally.
     */
    public final boolean encodePrivateKey(byte[] ACModulus, int ACModulusOffset, int ACModulusSize, byte[] ACExponent, int ACExponentOffset, int ACExponentSize, byte[] ACPrivateExponent, int ACPrivateExponentOffset, int ACPrivateExponentSize, byte[] ACPrime1, int ACPrime1Offset, int ACPrime1Size, byte[] ACPrime2, int ACPrime2Offset, int ACPrime2Size, byte[] ACExponent1, int ACExponent1Offset, int ACExponent1Size, byte[] ACExponent2, int ACExponent2Offset, int ACExponent2Size, byte[] ACCoefficient, int ACCoefficientOffset, int ACCoefficientSize, byte[] ACPrivateBlob, int ACPrivateBlobOffset, TSBInteger ACPrivateBlobSize)

    {
        boolean Result;
        byte[] M = new byte[0];
        byte[] E = new byte[0];
        byte[] D = new byte[0];
        byte[] Prime1 = new byte[0];
        byte[] Prime2 = new byte[0];
        byte[] Exponent1 = new byte[0];
        byte[] Exponent2 = new byte[0];
        byte[] Coefficient = new byte[0];
        byte[] Blob = new byte[0];

        try
        {
            M = SBBufferUtils.cloneArray(ACModulus, ACModulusOffset, ACModulusSize);
            E = SBBufferUtils.cloneArray(ACExponent, ACExponentOffset, ACExponentSize);
            D = SBBufferUtils.cloneArray(ACPrivateExponent, ACPrivateExponentOffset, ACPrivateExponentSize);
            Prime1 = SBBufferUtils.cloneArray(ACPrime1, ACPrime1Offset, ACPrime1Size);
            Prime2 = SBBufferUtils.cloneArray(ACPrime2, ACPrime2Offset, ACPrime2Size);
            Exponent1 = SBBufferUtils.cloneArray(ACExponent1, ACExponent1Offset, ACExponent1Size);
            Exponent2 = SBBufferUtils.cloneArray(ACExponent2, ACExponent2Offset, ACExponent2Size);
            Coefficient = SBBufferUtils.cloneArray(ACCoefficient, ACCoefficientOffset, ACCoefficientSize);
            Blob = (byte[])system.fpc_setlength_dynarr_generic(Blob, new byte[TSBInteger.assign(ACPrivateBlobSize)], false, true);
            byte[][] BlobRef = { Blob };
            int[] BlobSizeRef = { ACPrivateBlobSize.value };
            Result = SBRSA.encodePrivateKey(
                M, 
                E, 
                D, 
                Prime1, 
                Prime2, 
                Exponent1, 
                Exponent2, 
                Coefficient, 
                BlobRef, 
                BlobSizeRef);

            Blob = BlobRef[0];
            ACPrivateBlobSize.value = BlobSizeRef[0];
            if (Result)
                SBBufferUtils.sbMove(
                    Blob, 
                    0, 
                    ACPrivateBlob, 
                    ACPrivateBlobOffset, 
                    TSBInteger.assign(ACPrivateBlobSize));

        }

        finally
        {
            SBUtils.releaseArrays(
                new byte[][] { M }, 
                new byte[][] { E }, 
                new byte[][] { D }, 
                new byte[][] { Prime1 }, 
                new byte[][] { Prime2 }, 
                new byte[][] { Exponent1 }, 
                new byte[][] { Exponent2 }, 
                new byte[][] { Coefficient }, 
                new byte[][] { Blob });
        }

        return Result;
    }

    /**
     * Decodes modulus, public exponent and private exponent from a private key blob into the
     * caller's arrays at the given offsets. The caller's size holders act as capacities:
     * temporaries are sized to them, SBRSA reports actual sizes back into them, and bytes are
     * copied only when decoding succeeds.
     */
    public final boolean decodePrivateKey(byte[] ACPrivateKey, int ACPrivateKeyOffset, int ACPrivateKeySize, byte[][] ACModulus, int ACModulusOffset, int[] ACModulusSize, byte[][] ACExponent, int ACExponentOffset, int[] ACExponentSize, byte[][] ACPrivateExponent, int ACPrivateExponentOffset, int[] ACPrivateExponentSize)

    {
        boolean Result;
        byte[] RawKey = new byte[0];
        byte[] M = new byte[0];
        byte[] E = new byte[0];
        byte[] D = new byte[0];

        try
        {
            RawKey = SBBufferUtils.cloneArray(ACPrivateKey, ACPrivateKeyOffset, ACPrivateKeySize);
            M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[ACModulusSize[0]], false, true);
            E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ACExponentSize[0]], false, true);
            D = (byte[])system.fpc_setlength_dynarr_generic(D, new byte[ACPrivateExponentSize[0]], false, true);
            byte[][] MRef = { M };
            int[] MSize = { ACModulusSize[0] };
            byte[][] ERef = { E };
            int[] ESize = { ACExponentSize[0] };
            byte[][] DRef = { D };
            int[] DSize = { ACPrivateExponentSize[0] };
            Result = SBRSA.decodePrivateKey(
                RawKey, 
                MRef, 
                MSize, 
                ERef, 
                ESize, 
                DRef, 
                DSize);

            M = MRef[0];
            ACModulusSize[0] = MSize[0];
            E = ERef[0];
            ACExponentSize[0] = ESize[0];
            D = DRef[0];
            ACPrivateExponentSize[0] = DSize[0];
            if (Result)
            {
                // The copies use the updated sizes, so each caller array must hold at least that
                // many bytes past its offset.
                SBBufferUtils.sbMove(M, 0, ACModulus[0], ACModulusOffset, ACModulusSize[0]);
                SBBufferUtils.sbMove(E, 0, ACExponent[0], ACExponentOffset, ACExponentSize[0]);
                SBBufferUtils.sbMove(D, 0, ACPrivateExponent[0], ACPrivateExponentOffset, ACPrivateExponentSize[0]);
            }

        }

        finally
        {
            SBUtils.releaseArrays(
                new byte[][] { M }, 
                new byte[][] { E }, 
                new byte[][] { D }, 
                new byte[][] { RawKey });
        }

        return Result;
    }

    /**
     * Same contract as the three-part overload, extended to the primes, the two CRT exponents and
     * the coefficient; all nine temporaries, including the cloned input, are released in the
     * finally.
     */
    public final boolean decodePrivateKey(byte[] ACPrivateKey, int ACPrivateKeyOffset, int ACPrivateKeySize, byte[][] ACModulus, int ACModulusOffset, int[] ACModulusSize, byte[][] ACExponent, int ACExponentOffset, int[] ACExponentSize, byte[][] ACPrivateExponent, int ACPrivateExponentOffset, int[] ACPrivateExponentSize, byte[][] ACPrime1, int ACPrime1Offset, int[] ACPrime1Size, byte[][] ACPrime2, int ACPrime2Offset, int[] ACPrime2Size, byte[][] ACExponent1, int ACExponent1Offset, int[] ACExponent1Size, byte[][] ACExponent2, int ACExponent2Offset, int[] ACExponent2Size, byte[][] ACCoefficient, int ACCoefficientOffset, int[] ACCoefficientSize)

    {
        boolean Result;
        byte[] RawKey = new byte[0];
        byte[] M = new byte[0];
        byte[] E = new byte[0];
        byte[] D = new byte[0];
        byte[] Prime1 = new byte[0];
        byte[] Prime2 = new byte[0];
        byte[] Exponent1 = new byte[0];
        byte[] Exponent2 = new byte[0];
        byte[] Coefficient = new byte[0];

        try
        {
            RawKey = SBBufferUtils.cloneArray(ACPrivateKey, ACPrivateKeyOffset, ACPrivateKeySize);
            M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[ACModulusSize[0]], false, true);
            E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ACExponentSize[0]], false, true);
            D = (byte[])system.fpc_setlength_dynarr_generic(D, new byte[ACPrivateExponentSize[0]], false, true);
            Prime1 = (byte[])system.fpc_setlength_dynarr_generic(Prime1, new byte[ACPrime1Size[0]], false, true);
            Prime2 = (byte[])system.fpc_setlength_dynarr_generic(Prime2, new byte[ACPrime2Size[0]], false, true);
            Exponent1 = (byte[])system.fpc_setlength_dynarr_generic(Exponent1, new byte[ACExponent1Size[0]], false, true);
            Exponent2 = (byte[])system.fpc_setlength_dynarr_generic(Exponent2, new byte[ACExponent2Size[0]], false, true);
            Coefficient = (byte[])system.fpc_setlength_dynarr_generic(Coefficient, new byte[ACCoefficientSize[0]], false, true);
            byte[][] MRef = { M };
            int[] MSize = { ACModulusSize[0] };
            byte[][] ERef = { E };
            int[] ESize = { ACExponentSize[0] };
            byte[][] DRef = { D };
            int[] DSize = { ACPrivateExponentSize[0] };
            byte[][] Prime1Ref = { Prime1 };
            int[] Prime1Size = { ACPrime1Size[0] };
            byte[][] Prime2Ref = { Prime2 };
            int[] Prime2Size = { ACPrime2Size[0] };
            byte[][] Exponent1Ref = { Exponent1 };
            int[] Exponent1Size = { ACExponent1Size[0] };
            byte[][] Exponent2Ref = { Exponent2 };
            int[] Exponent2Size = { ACExponent2Size[0] };
            byte[][] CoefficientRef = { Coefficient };
            int[] CoefficientSize = { ACCoefficientSize[0] };
            Result = SBRSA.decodePrivateKey(
                RawKey, 
                MRef, 
                MSize, 
                ERef, 
                ESize, 
                DRef, 
                DSize, 
                Prime1Ref, 
                Prime1Size, 
                Prime2Ref, 
                Prime2Size, 
                Exponent1Ref, 
                Exponent1Size, 
                Exponent2Ref, 
                Exponent2Size, 
                CoefficientRef, 
                CoefficientSize);

            M = MRef[0];
            ACModulusSize[0] = MSize[0];
            E = ERef[0];
            ACExponentSize[0] = ESize[0];
            D = DRef[0];
            ACPrivateExponentSize[0] = DSize[0];
            Prime1 = Prime1Ref[0];
            ACPrime1Size[0] = Prime1Size[0];
            Prime2 = Prime2Ref[0];
            ACPrime2Size[0] = Prime2Size[0];
            Exponent1 = Exponent1Ref[0];
            ACExponent1Size[0] = Exponent1Size[0];
            Exponent2 = Exponent2Ref[0];
            ACExponent2Size[0] = Exponent2Size[0];
            Coefficient = CoefficientRef[0];
            ACCoefficientSize[0] = CoefficientSize[0];
            if (Result)
            {
                SBBufferUtils.sbMove(M, 0, ACModulus[0], ACModulusOffset, ACModulusSize[0]);
                SBBufferUtils.sbMove(E, 0, ACExponent[0], ACExponentOffset, ACExponentSize[0]);
                SBBufferUtils.sbMove(D, 0, ACPrivateExponent[0], ACPrivateExponentOffset, ACPrivateExponentSize[0]);
                SBBufferUtils.sbMove(Prime1, 0, ACPrime1[0], ACPrime1Offset, ACPrime1Size[0]);
                SBBufferUtils.sbMove(Prime2, 0, ACPrime2[0], ACPrime2Offset, ACPrime2Size[0]);
                SBBufferUtils.sbMove(Exponent1, 0, ACExponent1[0], ACExponent1Offset, ACExponent1Size[0]);
                SBBufferUtils.sbMove(Exponent2, 0, ACExponent2[0], ACExponent2Offset, ACExponent2Size[0]);
                SBBufferUtils.sbMove(Coefficient, 0, ACCoefficient[0], ACCoefficientOffset, ACCoefficientSize[0]);
            }

        }

        finally
        {
            SBUtils.releaseArrays(
                new byte[][] { M }, 
                new byte[][] { E }, 
                new byte[][] { D }, 
                new byte[][] { Prime1 }, 
                new byte[][] { Prime2 }, 
                new byte[][] { Exponent1 }, 
                new byte[][] { Exponent2 }, 
                new byte[][] { Coefficient }, 
                new byte[][] { RawKey });
        }

        return Result;
    }

    /**
     * Returns all eight parts in a TElRSADecodedPrivateKey. It calls the nine-part overload twice:
     * first with empty arrays and zero sizes to learn each length, then with arrays sized to those
     * lengths. Every field is finally trimmed to the size from the second call. The boolean result
     * of either call is not used.
     */
    public final TElRSADecodedPrivateKey decodePrivateKey(byte[] ACPrivateKey, int ACPrivateKeyOffset, int ACPrivateKeySize)

    {
        TElRSADecodedPrivateKey Result;

        Result = new TElRSADecodedPrivateKey();
        Result.N = SBUtils.emptyArray();
        Result.E = SBUtils.emptyArray();
        Result.D = SBUtils.emptyArray();
        Result.P = SBUtils.emptyArray();
        Result.Q = SBUtils.emptyArray();
        Result.DP = SBUtils.emptyArray();
        Result.DQ = SBUtils.emptyArray();
        Result.QInv = SBUtils.emptyArray();
        byte[][] NRef = { Result.N };
        int[] NSize = { 0 };
        byte[][] ERef = { Result.E };
        int[] ESize = { 0 };
        byte[][] DRef = { Result.D };
        int[] DSize = { 0 };
        byte[][] PRef = { Result.P };
        int[] PSize = { 0 };
        byte[][] QRef = { Result.Q };
        int[] QSize = { 0 };
        byte[][] DPRef = { Result.DP };
        int[] DPSize = { 0 };
        byte[][] DQRef = { Result.DQ };
        int[] DQSize = { 0 };
        byte[][] QInvRef = { Result.QInv };
        int[] QInvSize = { 0 };
        this.decodePrivateKey(
            ACPrivateKey, 
            ACPrivateKeyOffset, 
            ACPrivateKeySize, 
            NRef, 0, NSize, 
            ERef, 0, ESize, 
            DRef, 0, DSize, 
            PRef, 0, PSize, 
            QRef, 0, QSize, 
            DPRef, 0, DPSize, 
            DQRef, 0, DQSize, 
            QInvRef, 0, QInvSize);

        Result.N = (byte[])system.fpc_setlength_dynarr_generic(NRef[0], new byte[NSize[0]], false, true);
        Result.E = (byte[])system.fpc_setlength_dynarr_generic(ERef[0], new byte[ESize[0]], false, true);
        Result.D = (byte[])system.fpc_setlength_dynarr_generic(DRef[0], new byte[DSize[0]], false, true);
        Result.P = (byte[])system.fpc_setlength_dynarr_generic(PRef[0], new byte[PSize[0]], false, true);
        Result.Q = (byte[])system.fpc_setlength_dynarr_generic(QRef[0], new byte[QSize[0]], false, true);
        Result.DP = (byte[])system.fpc_setlength_dynarr_generic(DPRef[0], new byte[DPSize[0]], false, true);
        Result.DQ = (byte[])system.fpc_setlength_dynarr_generic(DQRef[0], new byte[DQSize[0]], false, true);
        Result.QInv = (byte[])system.fpc_setlength_dynarr_generic(QInvRef[0], new byte[QInvSize[0]], false, true);
        // The holders must point at the resized arrays before the second call, because that call
        // copies into the holder contents, not into Result's fields.
        NRef[0] = Result.N;
        ERef[0] = Result.E;
        DRef[0] = Result.D;
        PRef[0] = Result.P;
        QRef[0] = Result.Q;
        DPRef[0] = Result.DP;
        DQRef[0] = Result.DQ;
        QInvRef[0] = Result.QInv;
        this.decodePrivateKey(
            ACPrivateKey, 
            ACPrivateKeyOffset, 
            ACPrivateKeySize, 
            NRef, 0, NSize, 
            ERef, 0, ESize, 
            DRef, 0, DSize, 
            PRef, 0, PSize, 
            QRef, 0, QSize, 
            DPRef, 0, DPSize, 
            DQRef, 0, DQSize, 
            QInvRef, 0, QInvSize);

        Result.N = (byte[])system.fpc_setlength_dynarr_generic(NRef[0], new byte[NSize[0]], false, true);
        Result.E = (byte[])system.fpc_setlength_dynarr_generic(ERef[0], new byte[ESize[0]], false, true);
        Result.D = (byte[])system.fpc_setlength_dynarr_generic(DRef[0], new byte[DSize[0]], false, true);
        Result.P = (byte[])system.fpc_setlength_dynarr_generic(PRef[0], new byte[PSize[0]], false, true);
        Result.Q = (byte[])system.fpc_setlength_dynarr_generic(QRef[0], new byte[QSize[0]], false, true);
        Result.DP = (byte[])system.fpc_setlength_dynarr_generic(DPRef[0], new byte[DPSize[0]], false, true);
        Result.DQ = (byte[])system.fpc_setlength_dynarr_generic(DQRef[0], new byte[DQSize[0]], false, true);
        Result.QInv = (byte[])system.fpc_setlength_dynarr_generic(QInvRef[0], new byte[QInvSize[0]], false, true);
        return Result;
    }

    /**
     * Builds DER RSASSA-PSS parameters as a SEQUENCE (tag 48) of context-tagged fields, and only
     * when MGFAlgorithm is 513; for any other value an empty array is returned. The hash and MGF1
     * fields are left out when HashAlgorithm is 28929, and the trailer field when TrailerField is
     * 1, matching the defaults readPSSParams assumes for absent fields. The salt size is always
     * written.
     */
    public static byte[] writePSSParams(Class<? extends TElRSAKeyMaterial> Self, int HashAlgorithm, int SaltSize, int MGFAlgorithm, int TrailerField)

    {
        byte[] ReturnValue;
        TElASN1ConstrainedTag Mask;
        TElASN1ConstrainedTag U;
        TElASN1ConstrainedTag Alg;
        TElASN1ConstrainedTag Param;
        TElASN1SimpleTag Simple;

        ReturnValue = SBUtils.emptyArray();
        if (MGFAlgorithm == 513)
        {
            Mask = TElASN1ConstrainedTag.createInstance();
            try
            {
                Mask.setTagId((byte)48);
                if (HashAlgorithm != 28929)
                {
                    // [0] hash algorithm
                    U = (TElASN1ConstrainedTag)Mask.getField(Mask.addField(true));
                    // As a signed byte, -96 is 0xA0, which readPSSParams sees as tag 160 after
                    // masking with 0xff; likewise -95, -94 and -93 become 161, 162 and 163.
                    U.setTagId((byte)-96);
                    Alg = (TElASN1ConstrainedTag)U.getField(U.addField(true));
                    Alg.setTagId((byte)48);
                    // Inside the algorithm SEQUENCE come an OID (tag 6) naming the hash and an
                    // empty NULL (tag 5) as its parameters.
                    Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                    Simple.setTagId((byte)6);
                    Simple.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
                    Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                    Simple.setTagId((byte)5);
                }

                if (HashAlgorithm != 28929)
                {
                    // [1] MGF1 with the hash algorithm
                    U = (TElASN1ConstrainedTag)Mask.getField(Mask.addField(true));
                    U.setTagId((byte)-95);
                    Alg = (TElASN1ConstrainedTag)U.getField(U.addField(true));
                    Alg.setTagId((byte)48);
                    Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                    Simple.setTagId((byte)6);
                    Simple.setContent(TByteArrayConst.assign(SBConstants.SB_OID_MGF1));
                    // MGF1 takes its own algorithm SEQUENCE as parameter, naming the same hash as
                    // the [0] field.
                    Param = (TElASN1ConstrainedTag)Alg.getField(Alg.addField(true));
                    Param.setTagId((byte)48);
                    Simple = (TElASN1SimpleTag)Param.getField(Param.addField(false));
                    Simple.setTagId((byte)6);
                    Simple.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
                    Simple = (TElASN1SimpleTag)Param.getField(Param.addField(false));
                    Simple.setTagId((byte)5);
                }

                // [2] salt size
                U = (TElASN1ConstrainedTag)Mask.getField(Mask.addField(true));
                U.setTagId((byte)-94);
                Simple = (TElASN1SimpleTag)U.getField(U.addField(false));
                Simple.setTagId((byte)2);
                // The salt size is written as an INTEGER (tag 2) in every structure built, even
                // when it equals the reader's default of 20.
                SBASN1Tree.asn1WriteInteger(Simple, SaltSize);
                if (TrailerField != 1)
                {
                    // [3] trailer field
                    U = (TElASN1ConstrainedTag)Mask.getField(Mask.addField(true));
                    U.setTagId((byte)-93);
                    Simple = (TElASN1SimpleTag)U.getField(U.addField(false));
                    Simple.setTagId((byte)2);
                    SBASN1Tree.asn1WriteInteger(Simple, TrailerField);
                }

                // saveToBuffer runs once with an empty buffer to learn the size and again into the
                // sized buffer; if the second run fails, the result is an empty array rather than
                // partial output.
                byte[][] BufferRef = { ReturnValue };
                int[] BufferSize = { 0 };
                Mask.saveToBuffer(BufferRef, BufferSize);
                BufferRef[0] = (byte[])system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true);
                if (!Mask.saveToBuffer(BufferRef, BufferSize))
                    ReturnValue = SBUtils.emptyArray();
                else
                    ReturnValue = (byte[])system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true);
            }

            finally
            {
                // Mask is freed in the finally, so an exception while building does not leave the
                // tree allocated.
                SBUtils.freeAndNil(new Object[] { Mask });
            }
        }

        return ReturnValue;
    }

    /**
     * Parses PSS parameters into five holders, which first get the defaults: 28929 for both hash
     * slots, 20 for the salt, 513 for the MGF and 1 for the trailer; absent fields keep them.
     * Input must be one top-level element, either NULL or a SEQUENCE of at most four context
     * fields [0] to [3], each at most once and in ascending order. Any structural mismatch returns
     * false, and holders set before it keep their new values. The MGF holder never leaves its
     * default.
     */
    public static boolean readPSSParams(Class<? extends TElRSAKeyMaterial> Self, byte[] ABuffer, int AOffset, int ASize, TSBInteger Algorithm, TSBInteger SaltSize, TSBInteger MGF, TSBInteger HashAlgorithm, TSBInteger TrailerField)

    {
        TElASN1ConstrainedTag Mask;
        TElASN1ConstrainedTag U;
        TElASN1ConstrainedTag U2;
        TElASN1ConstrainedTag Inner;
        int i;
        int j;

        TSBInteger.assign(28929).fpcDeepCopy(Algorithm);
        TSBInteger.assign(20).fpcDeepCopy(SaltSize);
        TSBInteger.assign(513).fpcDeepCopy(MGF);
        TSBInteger.assign(28929).fpcDeepCopy(HashAlgorithm);
        TSBInteger.assign(1).fpcDeepCopy(TrailerField);
        Mask = TElASN1ConstrainedTag.createInstance();
        try
        {
            Mask.loadFromBuffer(ABuffer, AOffset, ASize);
            // Any top-level element count other than one is rejected.
            if (Mask.getCount() != 1)
                return false;

            // NULL parameters keep the defaults
            if (Mask.getField(0).checkType((byte)5, false))
                return true;

            if (!Mask.getField(0).checkType((byte)48, true))
                return false;

            U = (TElASN1ConstrainedTag)Mask.getField(0);
            if (U.getCount() > 4)
                return false;

            // i tracks the highest field position reached and j the next child index. A field is
            // accepted only if i does not exceed its position, and reading it moves i past that
            // position. Trace: children [0] then [2] move i from 0 to 1, then 1 to 3. Children [2]
            // then [0] fail, because [0] needs i at 0 but finds 3. A repeated [1] fails because i
            // is already 2.
            i = 0;
            j = 0;
            while ((i < 4) && (U.getCount() > j))
            {
                U2 = (TElASN1ConstrainedTag)U.getField(j);
                j += 1;
                if (!U2.getIsConstrained() || (U2.getCount() != 1))
                    return false;
                int TagId = U2.getTagId() & 0xff;
                if (TagId == 160)
                {
                    if ((i > 0) || !U2.getField(0).getIsConstrained())
                        return false;
                    Inner = (TElASN1ConstrainedTag)U2.getField(0);
                    // The hash algorithm SEQUENCE must hold an OID and may add one NULL, but
                    // nothing else.
                    if ((Inner.getCount() > 2) || (Inner.getCount() < 1)
                        || !Inner.getField(0).checkType((byte)6, false)
                        || ((Inner.getCount() > 1) && !Inner.getField(1).checkType((byte)5, false)))
                        return false;
                    TSBInteger.assign(
                        SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)Inner.getField(0)).getContent())).fpcDeepCopy(Algorithm);
                    i = 1;
                }

                else if (TagId == 161)
                {
                    if ((i > 1) || !U2.getField(0).getIsConstrained())
                        return false;
                    Inner = (TElASN1ConstrainedTag)U2.getField(0);
                    // [1] must name MGF1 by OID and carry a SEQUENCE naming the hash, in the same
                    // one-or-two element shape as [0].
                    if ((Inner.getCount() != 2)
                        || !Inner.getField(0).checkType((byte)6, false)
                        || !Inner.getField(1).checkType((byte)48, true)
                        || !SBBufferUtils.compareContent(((TElASN1SimpleTag)Inner.getField(0)).getContent(), SBConstants.SB_OID_MGF1))
                        return false;
                    Inner = (TElASN1ConstrainedTag)Inner.getField(1);
                    if ((Inner.getCount() > 2) || (Inner.getCount() < 1)
                        || !Inner.getField(0).checkType((byte)6, false)
                        || ((Inner.getCount() > 1) && !Inner.getField(1).checkType((byte)5, false)))
                        return false;
                    TSBInteger.assign(
                        SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)Inner.getField(0)).getContent())).fpcDeepCopy(HashAlgorithm);
                    i = 2;
                }

                else if (TagId == 162)
                {
                    if ((i > 2) || !U2.getField(0).checkType((byte)2, false))
                        return false;
                    TSBInteger.assign(
                        SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)U2.getField(0))).fpcDeepCopy(SaltSize);
                    i = 3;
                }

                else if (TagId == 163)
                {
                    if ((i > 3) || !U2.getField(0).checkType((byte)2, false))
                        return false;
                    TSBInteger.assign(
                        SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)U2.getField(0))).fpcDeepCopy(TrailerField);
                    // A trailer value other than 1 is stored in the holder and then rejected, so
                    // the caller gets false with that value left in place.
                    if (TSBInteger.not_equal(TrailerField, 1))
                        return false;
                    i = 4;
                }

                else
                return false;
            }

            return true;
        }

        finally
        {
            SBUtils.freeAndNil(new Object[] { Mask });
        }
    }

    /**
     * Builds DER RSAES-OAEP parameters. The SEQUENCE gets [0] hash and [1] MGF1 fields when
     * HashAlgorithm is not 28929, and a [2] field when Label is non-empty; [2] holds the label as
     * an OCTET STRING under the specified-source OID. If no field is added, the DER NULL from
     * SBASN1.writeNULL is returned instead of an empty SEQUENCE. Example: hash 28929 with an empty
     * label adds nothing and yields NULL, which readOAEPParams accepts as all defaults.
     */
    public static byte[] writeOAEPParams(Class<? extends TElRSAKeyMaterial> Self, int HashAlgorithm, int MGFAlgorithm, String Label)

    {
        byte[] ReturnValue;
        byte[] Buffer;
        TElASN1ConstrainedTag Mask;
        TElASN1ConstrainedTag U;
        TElASN1ConstrainedTag Alg;
        TElASN1ConstrainedTag Param;
        TElASN1SimpleTag Simple;

        Buffer = SBUtils.emptyArray();
        Mask = TElASN1ConstrainedTag.createInstance();
        try
        {
            Mask.setTagId((byte)48);
            if (HashAlgorithm != 28929)
            {
                // [0] hash algorithm
                U = (TElASN1ConstrainedTag)Mask.getField(Mask.addField(true));
                U.setTagId((byte)-96);
                Alg = (TElASN1ConstrainedTag)U.getField(U.addField(true));
                Alg.setTagId((byte)48);
                Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                Simple.setTagId((byte)6);
                Simple.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
                Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                Simple.setTagId((byte)5);
            }

            if (HashAlgorithm != 28929)
            {
                // [1] MGF1 with the hash algorithm
                U = (TElASN1ConstrainedTag)Mask.getField(Mask.addField(true));
                U.setTagId((byte)-95);
                Alg = (TElASN1ConstrainedTag)U.getField(U.addField(true));
                Alg.setTagId((byte)48);
                Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                Simple.setTagId((byte)6);
                Simple.setContent(TByteArrayConst.assign(SBConstants.SB_OID_MGF1));
                Param = (TElASN1ConstrainedTag)Alg.getField(Alg.addField(true));
                Param.setTagId((byte)48);
                Simple = (TElASN1SimpleTag)Param.getField(Param.addField(false));
                Simple.setTagId((byte)6);
                Simple.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
                Simple = (TElASN1SimpleTag)Param.getField(Param.addField(false));
                Simple.setTagId((byte)5);
            }

            if (!SBStrUtils.stringIsEmpty(Label))
            {
                // [2] label source
                U = (TElASN1ConstrainedTag)Mask.getField(Mask.addField(true));
                U.setTagId((byte)-94);
                Alg = (TElASN1ConstrainedTag)U.getField(U.addField(true));
                Alg.setTagId((byte)48);
                Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                Simple.setTagId((byte)6);
                Simple.setContent(TByteArrayConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));
                Simple = (TElASN1SimpleTag)Alg.getField(Alg.addField(false));
                Simple.setTagId((byte)4);
                // The label becomes bytes through bytesOfString, the conversion setStrLabel also
                // uses and stringOfBytes reverses in the reader.
                Simple.setContent(SBUtils.bytesOfString(Label));
            }

            if (Mask.getCount() != 0)
            {
                byte[][] BufferRef = { Buffer };
                int[] BufferSize = { 0 };
                Mask.saveToBuffer(BufferRef, BufferSize);
                BufferRef[0] = (byte[])system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true);
                if (!Mask.saveToBuffer(BufferRef, BufferSize))
                    ReturnValue = SBUtils.emptyArray();
                else
                    ReturnValue = (byte[])system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[BufferSize[0]], false, true);
            }

            else
            ReturnValue = SBASN1.writeNULL();
        }

        finally
        {
            SBUtils.freeAndNil(new Object[] { Mask });
        }

        return ReturnValue;
    }

    /**
     * Parses OAEP parameters into MGF, HashAlgorithm and Label, defaulting both integers to 28929
     * and the label to empty. Input must be one element, either NULL or a SEQUENCE of at most
     * three fields [0] to [2] in ascending order without repeats, checked with the same i and j
     * scheme as readPSSParams. The [0] hash goes into the MGF holder and the MGF1 hash into
     * HashAlgorithm. Here a failed loadFromBuffer also returns false.
     */
    public static boolean readOAEPParams(Class<? extends TElRSAKeyMaterial> Self, byte[] ABuffer, int AOffset, int ASize, TSBInteger MGF, TSBInteger HashAlgorithm, TSBString Label)

    {
        TElASN1ConstrainedTag Mask;
        TElASN1ConstrainedTag U;
        TElASN1ConstrainedTag U2;
        TElASN1ConstrainedTag Inner;
        int i;
        int j;

        TSBInteger.assign(28929).fpcDeepCopy(MGF);
        TSBInteger.assign(28929).fpcDeepCopy(HashAlgorithm);
        TSBString.assign("").fpcDeepCopy(Label);
        Mask = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!Mask.loadFromBuffer(ABuffer, AOffset, ASize) || (Mask.getCount() != 1))
                return false;

            // NULL parameters keep the defaults
            if (Mask.getField(0).checkType((byte)5, false))
                return true;

            if (!Mask.getField(0).checkType((byte)48, true))
                return false;

            U = (TElASN1ConstrainedTag)Mask.getField(0);
            if (U.getCount() > 3)
                return false;

            i = 0;
            j = 0;
            while ((i < 3) && (U.getCount() > j))
            {
                U2 = (TElASN1ConstrainedTag)U.getField(j);
                j += 1;
                if (!U2.getIsConstrained() || (U2.getCount() != 1))
                    return false;
                int TagId = U2.getTagId() & 0xff;
                if (TagId == 160)
                {
                    if ((i > 0) || !U2.getField(0).getIsConstrained())
                        return false;
                    Inner = (TElASN1ConstrainedTag)U2.getField(0);
                    if ((Inner.getCount() > 2) || (Inner.getCount() < 1)
                        || !Inner.getField(0).checkType((byte)6, false)
                        || ((Inner.getCount() > 1) && !Inner.getField(1).checkType((byte)5, false)))
                        return false;
                    TSBInteger.assign(
                        SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)Inner.getField(0)).getContent())).fpcDeepCopy(MGF);
                    i = 1;
                }

                else if (TagId == 161)
                {
                    if ((i > 1) || !U2.getField(0).getIsConstrained())
                        return false;
                    Inner = (TElASN1ConstrainedTag)U2.getField(0);
                    if ((Inner.getCount() != 2)
                        || !Inner.getField(0).checkType((byte)6, false)
                        || !Inner.getField(1).checkType((byte)48, true)
                        || !SBBufferUtils.compareContent(((TElASN1SimpleTag)Inner.getField(0)).getContent(), SBConstants.SB_OID_MGF1))
                        return false;
                    Inner = (TElASN1ConstrainedTag)Inner.getField(1);
                    if ((Inner.getCount() > 2) || (Inner.getCount() < 1)
                        || !Inner.getField(0).checkType((byte)6, false)
                        || ((Inner.getCount() > 1) && !Inner.getField(1).checkType((byte)5, false)))
                        return false;
                    TSBInteger.assign(
                        SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)Inner.getField(0)).getContent())).fpcDeepCopy(HashAlgorithm);
                    i = 2;
                }

                else if (TagId == 162)
                {
                    // [2] must be a SEQUENCE holding exactly the specified-source OID and an OCTET
                    // STRING; the string's bytes become the label.
                    if ((i > 2) || !U2.getField(0).checkType((byte)48, true))
                        return false;
                    Inner = (TElASN1ConstrainedTag)U2.getField(0);
                    if ((Inner.getCount() != 2)
                        || !Inner.getField(0).checkType((byte)6, false)
                        || !SBBufferUtils.compareContent(((TElASN1SimpleTag)Inner.getField(0)).getContent(), SBConstants.SB_OID_OAEP_SRC_SPECIFIED)
                        || !Inner.getField(1).checkType((byte)4, false))
                        return false;
                    TSBString.assign(
                        SBUtils.stringOfBytes(((TElASN1SimpleTag)Inner.getField(1)).getContent())).fpcDeepCopy(Label);
                    i = 3;
                }

                else
                return false;
            }

            return true;
        }

        finally
        {
            SBUtils.freeAndNil(new Object[] { Mask });
        }
    }

    /**
     * The three create overloads below each build a proc-var from Self, the name
     * create__fpcvirtualclassmethod__ and a parameter type list matching one of these bodies, then
     * return what invoking it yields.
     */
    public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> Self)
    {
        TElRSAKeyMaterial Result;
        Result = new TElRSAKeyMaterial();
        return Result;
    }

    public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> Self, TElCustomCryptoProvider AProvider)

    {
        TElRSAKeyMaterial Result;
        Result = new TElRSAKeyMaterial(AProvider);
        return Result;
    }

    public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> Self, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)

    {
        TElRSAKeyMaterial Result;
        Result = new TElRSAKeyMaterial(AProviderManager, AProvider);
        return Result;
    }

    /**
     * Proc-var wrapper for the no-argument factory; invoke casts the returned object to
     * TElRSAKeyMaterial, so the method it reaches must return that type or a subclass.
     */
    private static final class ClassMethodProc572 extends FpcBaseProcVarType
    {
        public ClassMethodProc572(){}
        ;
        public ClassMethodProc572(Object aself, String aprocname, Class[] atypes)
        {
            super(aself, aprocname, atypes);
        }

        ;
        public ClassMethodProc572(TMethod amethod)
        {
            super(amethod);
        }

        ;
        public final TElRSAKeyMaterial invoke()
        {
            return (TElRSAKeyMaterial)invokeObjectFunc(new Object[] {});
        }

    }

    public static TElRSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> Self)

    {
        // The Class array lists only the Class parameter, matching the first
        // create__fpcvirtualclassmethod__ overload; it must follow that method's parameter list
        // exactly.
        ClassMethodProc572 invoker = new ClassMethodProc572(
            Self, 
            "create__fpcvirtualclassmethod__", 
            new Class[] {Class.class});

        return invoker.invoke();
    }

    private static final class ClassMethodProc552 extends FpcBaseProcVarType
    {
        public ClassMethodProc552(){}
        ;
        public ClassMethodProc552(Object aself, String aprocname, Class[] atypes)
        {
            super(aself, aprocname, atypes);
        }

        ;
        public ClassMethodProc552(TMethod amethod)
        {
            super(amethod);
        }

        ;
        public final TElRSAKeyMaterial invoke(TElCustomCryptoProvider AProvider)

        {
            return (TElRSAKeyMaterial)invokeObjectFunc(new Object[] {AProvider});
        }

    }

    public static TElRSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> Self, TElCustomCryptoProvider AProvider)

    {
        // The type list adds TElCustomCryptoProvider to match the provider-only factory overload.
        ClassMethodProc552 invoker = new ClassMethodProc552(
            Self, 
            "create__fpcvirtualclassmethod__", 
            new Class[] {Class.class, TElCustomCryptoProvider.class});

        return invoker.invoke(AProvider);
    }

    private static final class ClassMethodProc562 extends FpcBaseProcVarType
    {
        public ClassMethodProc562(){}
        ;
        public ClassMethodProc562(Object aself, String aprocname, Class[] atypes)
        {
            super(aself, aprocname, atypes);
        }

        ;
        public ClassMethodProc562(TMethod amethod)
        {
            super(amethod);
        }

        ;
        public final TElRSAKeyMaterial invoke(TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)

        {
            return (TElRSAKeyMaterial)invokeObjectFunc(new Object[] {AProviderManager, AProvider});
        }

    }

    public static TElRSAKeyMaterial create(Class<? extends TElPublicKeyMaterial> Self, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider)

    {
        // The type list names the manager and then the provider, in the same order as the third
        // factory overload and as invoke's arguments.
        ClassMethodProc562 invoker = new ClassMethodProc562(
            Self, 
            "create__fpcvirtualclassmethod__", 
            new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});

        return invoker.invoke(AProviderManager, AProvider);
    }

    /**
     * The static initializer only calls a helper whose body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The first assignment is replaced at once, so the result is always FKeyFormat.
     */
    public TSBRSAKeyFormat getKeyFormat()
    {
        TSBRSAKeyFormat ReturnValue;;
        ReturnValue = TSBRSAKeyFormat.rsaPKCS1;
        ReturnValue = this.FKeyFormat;
        return ReturnValue;
    }

    public boolean getPEMEncode()
    {
        boolean ReturnValue;;
        ReturnValue = this.FPEMEncode;
        return ReturnValue;
    }

    public String getPassphrase()
    {
        String ReturnValue;;
        ReturnValue = this.FPassphrase;
        return ReturnValue;
    }

    /**
     * The public accessors for D, E and the modulus return the key property bytes; saveToXML's
     * fallback path and the public-only XML form rely on them.
     */
    public final byte[] getPrivateExponent()
    {
        byte[] ReturnValue;;
        ReturnValue = this.getD();
        return ReturnValue;
    }

    public final byte[] getPublicExponent()
    {
        byte[] ReturnValue;;
        ReturnValue = this.getE();
        return ReturnValue;
    }

    public final byte[] getPublicModulus()
    {
        byte[] ReturnValue;;
        ReturnValue = this.getM();
        return ReturnValue;
    }

    /**
     * Unlike the property setters, this one has no FBusy guard, so loadParameters always changes
     * the key format.
     */
    public void setKeyFormat(TSBRSAKeyFormat Value)
    {
        this.FKeyFormat = Value;
    }

}
