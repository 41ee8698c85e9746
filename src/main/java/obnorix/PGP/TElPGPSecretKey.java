/*
 * Keeps a PGP secret key together with its public counterpart, subkeys, users and signatures, and
 * moves that tree to and from packet streams, X.509 certificates and files. Reading goes through a
 * TElPGPStreamProcessor whose packet callback is swapped from method to method as the packet
 * sequence advances: key, key signatures, users, user signatures, subkeys, subkey signatures.
 * onPacketFinish then files each completed packet into the tree, steered by the FLast* cursor
 * fields. Writing goes either through save(), which emits every packet through the OnWrite event
 * in a fixed order, or through a temporary keyring for stream and file output. Generation builds
 * the primary key, an optional subkey bound by a signature and a primary user ID, and can be split
 * into beginGenerate and endGenerate.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCertificateError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;

public class TElPGPSecretKey extends TElPGPCustomSecretKey
{
    /**
     * The FLast* fields are cursors used while loading. They point at the signature being read,
     * the current subkey, the object a following trust packet fills, and the current user;
     * onPacketFinish moves them as packets complete.
     */
    TElPGPSignature FLastSignature;
    TElPGPSecretSubkey FLastSubkey;
    TElPGPTrust FLastTrust;
    TElPGPCustomUser FLastUser;
    protected TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
    protected TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
    /**
     * Handler that takes over the stream processor when the user or subkey state meets a packet it
     * cannot place; while it is empty, such a packet stops reading instead.
     */
    protected TSBPGPPacketEvent FOnLastPacket = new TSBPGPPacketEvent();
    protected TSBPGPBeforeSignEvent FOnBeforeSign = new TSBPGPBeforeSignEvent();
    /**
     * Owned list of TElPGPSecretSubkey objects: clearLists and removeSubkey free its entries, and
     * addSubkey stores a new instance assigned from the caller's object rather than the object
     * itself.
     */
    protected ArrayList FSubkeys = new ArrayList();
    /**
     * Subkey started by beginGenerate; the subkey-aware generate takes it, sets this field back to
     * null and frees it after use.
     */
    protected TElPGPSecretSubkey FGeneratedSubkey = null;
    protected TElPGPStreamProcessor FProcessor;
    /**
     * Bits read by save(): 0x01 set leaves out every signature packet, and 0x04 set writes a trust
     * packet after each key, user and signature.
     */
    protected byte FWriteFlags;
    protected boolean FWriteOldPrefix;
    protected String FArmorBoundary;
    protected TElStringList FArmorHeaders;

    static 
    {
        fpc_init_typed_consts_helper();
    }

    public TElPGPSecretKey() 
    {
        super();
        // The processor starts in the key state, so every read must begin with the secret key
        // packet.
        TElPGPStreamProcessor processor = FProcessor = new TElPGPStreamProcessor();
        processor.setOnPacket(new TSBPGPPacketEvent(this, "onKeyPacket", 
            new Class[]
            {
                (Class) TObject.class,
                (Class) byte.class,
                (Class) TElPGPEntity[].class,
                (Class) TSBBoolean.class
            }));
        // The public key gets a back-link to this secret key through FSecretKey.
        FPublicKey = new TElPGPPublicKey();
        ((TElPGPPublicKey) FPublicKey).FSecretKey = this;
        // Copies a blank event over FOnLastPacket so that, until a handler is copied in, packets
        // the parser cannot place stop the read.
        new TSBPGPPacketEvent().fpcDeepCopy(FOnLastPacket);
        FWriteFlags = (byte) 0;
        FWriteOldPrefix = false;
        FArmorBoundary = "";
        // Armor boundary and headers are passed to the keyring in saveToStream; the empty boundary
        // here is the default.
        FArmorHeaders = new TElStringList();
    }


    @Override
    public void Destroy()
    {
        // Subkeys are freed by clearLists while the list still exists; the list itself is freed a
        // few lines later.
        clearLists();
        // The one-element arrays let freeAndNil write the cleared reference back, and the result
        // is stored into the field again.
        Object[] processorRef = { FProcessor };
        SBUtils.freeAndNil(processorRef);
        FProcessor = (TElPGPStreamProcessor) processorRef[0];
        Object[] subkeysRef = { FSubkeys };
        SBUtils.freeAndNil(subkeysRef);
        FSubkeys = (ArrayList) subkeysRef[0];
        Object[] headersRef = { FArmorHeaders };
        SBUtils.freeAndNil(headersRef);
        FArmorHeaders = (TElStringList) headersRef[0];
        // A generated subkey is only present when beginGenerate ran and no generate call consumed
        // it.
        if (FGeneratedSubkey != null)
        {
            Object[] generatedRef = { FGeneratedSubkey };
            SBUtils.freeAndNil(generatedRef);
            FGeneratedSubkey = (TElPGPSecretSubkey) generatedRef[0];
        }
        super.Destroy();
    }

    /**
     * Makes this key a copy of source: base state, processor settings, subkeys, write flags and
     * armor settings. The current subkeys are dropped and each source subkey is re-added through
     * addSubkey, which allocates new instances.
     */
    public void assign( TElPGPCustomSecretKey source) 
    {
        int i;

        super.assign( source );

        // The type check runs after super.assign, so a source of another type throws only after
        // the base fields have been copied.
        if (!(source instanceof TElPGPSecretKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");

        FProcessor.assign( ((TElPGPSecretKey) source).FProcessor );

        // Removing at index 0 until the list is empty frees every subkey through removeSubkey.
        while (FSubkeys.getCount() > 0)
            removeSubkey(0);

        // addSubkey checks this key's version as set by super.assign, so a version 2 or 3 source
        // that carries subkeys makes this loop throw.
        for (i = 0; i <= ((TElPGPSecretKey) source).getSubkeyCount() - 1; i++)
            addSubkey(((TElPGPSecretKey) source).getSubkey(i));

        // FWriteOldPrefix is not among the copied settings.
        FWriteFlags = (byte) (((TElPGPSecretKey) source).FWriteFlags & 0xff);
        FArmorBoundary = ((TElPGPSecretKey) source).FArmorBoundary;
        FArmorHeaders.assign( ((TElPGPSecretKey) source).FArmorHeaders );
    }

    /**
     * Copies the other way: the target receives this key through its own assign, and it must be a
     * TElPGPSecretKey.
     */
    public void assignTo( TElPGPCustomSecretKey source) 
    {
        if (!(source instanceof TElPGPSecretKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPSecretKey) source).assign( this );
    }

    /**
     * Builds the secret key from a certificate that holds a private key. The public key is filled
     * from the certificate first, its header fields and public material slots are copied here, and
     * then the private part is taken either from the certificate's key buffer (RSA or DSA layout)
     * or from its key material object.
     */
    public final void assignFromX509(TElX509Certificate certificate) 
    {
        int i;
        int bitsInPrime;
        byte[] buf = new byte[0];
        byte[] buf1 = new byte[0];
        byte[] buf2 = new byte[0];
        byte[] buf3 = new byte[0];
        byte[] buf4 = new byte[0];
        byte[] buf5 = new byte[0];
        byte[] buf6 = new byte[0];
        byte[] buf7 = new byte[0];
        byte[] buf8 = new byte[0];
        byte[] buf9 = new byte[0];
        byte[] buf10 = new byte[0];
        byte[] buf11 = new byte[0];
        byte[] buf12 = new byte[0];
        byte[] buf13 = new byte[0];

        // Only a key that is not yet loaded, generated or imported can be filled; the check runs
        // before the lock is taken.
        if (FReadOnly || getPublicKey().FReadOnly)
            throw new EElPGPKeyException("Cannot modify key");

        if (!certificate.getPrivateKeyExists())
            throw new EElPGPKeyException("Private key is not available");

        // The lock is held for the whole import; the finally block releases it and hands every
        // scratch buffer to releaseArrays, on success and on failure.
        acquireLock();
        try
        {
            buf1 = new byte[0];
            getPublicKey().assignFromX509(certificate);
            // Version, timestamp, expiry and algorithm are copied from the freshly built public
            // key so both halves describe the same key.
            FKey.setVersion(getPublicKey().FKey.getVersion());
            FKey.setTimestamp(getPublicKey().FKey.getTimestamp());
            FKey.setExpires(getPublicKey().FKey.getExpires());
            FKey.setPublicKeyAlgorithm((byte) (getPublicKey().FKey.getPublicKeyAlgorithm() & 0xff));
            // S2K usage and symmetric algorithm are both set to 0 for the imported secret key.
            FKey.setS2KUsage((byte) 0);
            FKey.setSymmetricAlgorithm((byte) 0);
            // Public material slots 0 to 5, six in all, are copied from the public key.
            for (i = 0; i <= 5; i++)
            {
                FKey.setKeyMaterial(i, SBStrUtils.copy(getPublicKey().FKey.getKeyMaterial(i)));
            }

            // The raw key buffer is only used when the certificate allows its private key to be
            // extracted; otherwise the key material object is imported instead.
            if (certificate.getPrivateKeyExtractable())
            {
                // the first call reports the required buffer size
                {
                    byte[][] bufRef = { buf };
                    int[] sizeRef = { 0 };
                    certificate.saveKeyToBuffer(bufRef, sizeRef);
                    buf = bufRef[0];
                    // Despite its name, bitsInPrime holds the byte length of the certificate's key
                    // buffer, not a bit count.
                    bitsInPrime = sizeRef[0];
                }
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bitsInPrime], false, true);
                {
                    byte[][] bufRef = { buf };
                    int[] sizeRef = { bitsInPrime };
                    certificate.saveKeyToBuffer(bufRef, sizeRef);
                    buf = bufRef[0];
                    bitsInPrime = sizeRef[0];
                }
                // The second call may report a smaller length than the first; for example a first
                // answer of 1200 and a written length of 1191 leaves buf trimmed to 1191 bytes.
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bitsInPrime], false, true);
                // Algorithm codes 0 to 3 are decoded as RSA key material, 4 and 5 as DSA, 6 is
                // rejected as not implemented and any other value as unknown.
                switch (certificate.getPublicKeyAlgorithm())
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        {
                            TElRSAKeyMaterial km;

                            km = new TElRSAKeyMaterial();
                            try
                            {
                                // Each component travels in a one-element array, with a
                                // one-element int array for its length, so decodePrivateKey can
                                // hand back both.
                                byte[][] mod = { buf3 };
                                int[] modLen = { 0 };
                                byte[][] pubExp = { buf5 };
                                int[] pubExpLen = { 0 };
                                byte[][] priv = { buf11 };
                                int[] privLen = { 0 };
                                byte[][] prime1 = { buf4 };
                                int[] prime1Len = { 0 };
                                byte[][] prime2 = { buf6 };
                                int[] prime2Len = { 0 };
                                byte[][] exp1 = { buf12 };
                                int[] exp1Len = { 0 };
                                byte[][] exp2 = { buf13 };
                                int[] exp2Len = { 0 };
                                byte[][] coef = { buf7 };
                                int[] coefLen = { 0 };
                                // the first pass only reports the component sizes
                                km.decodePrivateKey(buf, 0, bitsInPrime, mod, 0, modLen, pubExp, 0, pubExpLen, priv, 0, privLen, prime1, 0, prime1Len, prime2, 0, prime2Len, exp1, 0, exp1Len, exp2, 0, exp2Len, coef, 0, coefLen);
                                // After the size-only pass the holders are read back, since
                                // decodePrivateKey may have replaced the arrays.
                                buf3 = mod[0];
                                buf5 = pubExp[0];
                                buf11 = priv[0];
                                buf4 = prime1[0];
                                buf6 = prime2[0];
                                buf12 = exp1[0];
                                buf13 = exp2[0];
                                buf7 = coef[0];
                                // A zero or negative size for any component rejects the
                                // certificate before any buffer is allocated.
                                if (modLen[0] <= 0 || pubExpLen[0] <= 0 || privLen[0] <= 0 || prime1Len[0] <= 0 || prime2Len[0] <= 0 || exp1Len[0] <= 0 || exp2Len[0] <= 0 || coefLen[0] <= 0)
                                    throw new EElCertificateError("Invalid X.509 certificate");
                                buf3 = (byte[]) system.fpc_setlength_dynarr_generic(buf3, new byte[modLen[0]], false, true);
                                buf5 = (byte[]) system.fpc_setlength_dynarr_generic(buf5, new byte[pubExpLen[0]], false, true);
                                buf11 = (byte[]) system.fpc_setlength_dynarr_generic(buf11, new byte[privLen[0]], false, true);
                                buf4 = (byte[]) system.fpc_setlength_dynarr_generic(buf4, new byte[prime1Len[0]], false, true);
                                buf6 = (byte[]) system.fpc_setlength_dynarr_generic(buf6, new byte[prime2Len[0]], false, true);
                                buf12 = (byte[]) system.fpc_setlength_dynarr_generic(buf12, new byte[exp1Len[0]], false, true);
                                buf13 = (byte[]) system.fpc_setlength_dynarr_generic(buf13, new byte[exp2Len[0]], false, true);
                                buf7 = (byte[]) system.fpc_setlength_dynarr_generic(buf7, new byte[coefLen[0]], false, true);
                                // The resized buffers go back into the holders so the second pass
                                // writes into arrays of the reported sizes.
                                mod[0] = buf3;
                                pubExp[0] = buf5;
                                priv[0] = buf11;
                                prime1[0] = buf4;
                                prime2[0] = buf6;
                                exp1[0] = buf12;
                                exp2[0] = buf13;
                                coef[0] = buf7;
                                // Only the result of this second pass is checked; the first one
                                // just reports sizes.
                                boolean decoded = km.decodePrivateKey(buf, 0, bitsInPrime, mod, 0, modLen, pubExp, 0, pubExpLen, priv, 0, privLen, prime1, 0, prime1Len, prime2, 0, prime2Len, exp1, 0, exp1Len, exp2, 0, exp2Len, coef, 0, coefLen);
                                buf3 = mod[0];
                                buf5 = pubExp[0];
                                buf11 = priv[0];
                                buf4 = prime1[0];
                                buf6 = prime2[0];
                                buf12 = exp1[0];
                                buf13 = exp2[0];
                                buf7 = coef[0];
                                if (!decoded)
                                    throw new EElCertificateError("Invalid X.509 certificate");
                                // Only the private exponent, both primes and the coefficient are
                                // trimmed to their written lengths, because only those four go
                                // into the secret data.
                                buf11 = (byte[]) system.fpc_setlength_dynarr_generic(buf11, new byte[privLen[0]], false, true);
                                buf4 = (byte[]) system.fpc_setlength_dynarr_generic(buf4, new byte[prime1Len[0]], false, true);
                                buf6 = (byte[]) system.fpc_setlength_dynarr_generic(buf6, new byte[prime2Len[0]], false, true);
                                buf7 = (byte[]) system.fpc_setlength_dynarr_generic(buf7, new byte[coefLen[0]], false, true);
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] { km });
                            }

                            // secret MPIs are concatenated into buf2
                            int offset = 0;
                            int len;
                            buf1 = SBPGPUtils.writeMPInt2(buf11);
                            len = buf1 != null ? buf1.length : 0;
                            // buf2 grows by each MPI's length before the copy, and the existing
                            // bytes are kept, so earlier MPIs survive.
                            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[offset + len], false, true);
                            SBBufferUtils.sbMove(buf1, 0, buf2, offset, len);
                            offset += len;
                            buf1 = SBPGPUtils.writeMPInt2(buf4);
                            len = buf1 != null ? buf1.length : 0;
                            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[offset + len], false, true);
                            SBBufferUtils.sbMove(buf1, 0, buf2, offset, len);
                            offset += len;
                            buf1 = SBPGPUtils.writeMPInt2(buf6);
                            len = buf1 != null ? buf1.length : 0;
                            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[offset + len], false, true);
                            SBBufferUtils.sbMove(buf1, 0, buf2, offset, len);
                            offset += len;
                            buf1 = SBPGPUtils.writeMPInt2(buf7);
                            len = buf1 != null ? buf1.length : 0;
                            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[offset + len], false, true);
                            SBBufferUtils.sbMove(buf1, 0, buf2, offset, len);
                            // The last MPI does not advance offset because nothing follows it.
                            setSecretData(buf2);
                        }
                        break;
                    case 4:
                    case 5:
                        {
                            TElDSAKeyMaterial km = new TElDSAKeyMaterial();
                            try
                            {
                                // DSA needs the same two-pass decoding; here the holders are p, q,
                                // g, y and the private value.
                                byte[][] p = { buf4 };
                                int[] pLen = { 0 };
                                byte[][] q = { buf6 };
                                int[] qLen = { 0 };
                                byte[][] g = { buf8 };
                                int[] gLen = { 0 };
                                byte[][] y = { buf10 };
                                int[] yLen = { 0 };
                                byte[][] priv = { buf9 };
                                int[] privLen = { 0 };
                                // the first pass only reports the component sizes
                                km.decodePrivateKey(buf, 0, bitsInPrime, p, 0, pLen, q, 0, qLen, g, 0, gLen, y, 0, yLen, priv, 0, privLen);
                                buf4 = p[0];
                                buf6 = q[0];
                                buf8 = g[0];
                                buf10 = y[0];
                                buf9 = priv[0];
                                // As with RSA, any non-positive component size makes the
                                // certificate invalid before allocation.
                                if (pLen[0] <= 0 || qLen[0] <= 0 || gLen[0] <= 0 || yLen[0] <= 0 || privLen[0] <= 0)
                                    throw new EElCertificateError("Invalid X.509 certificate");
                                buf4 = (byte[]) system.fpc_setlength_dynarr_generic(buf4, new byte[pLen[0]], false, true);
                                buf6 = (byte[]) system.fpc_setlength_dynarr_generic(buf6, new byte[qLen[0]], false, true);
                                buf8 = (byte[]) system.fpc_setlength_dynarr_generic(buf8, new byte[gLen[0]], false, true);
                                buf10 = (byte[]) system.fpc_setlength_dynarr_generic(buf10, new byte[yLen[0]], false, true);
                                buf9 = (byte[]) system.fpc_setlength_dynarr_generic(buf9, new byte[privLen[0]], false, true);
                                p[0] = buf4;
                                q[0] = buf6;
                                g[0] = buf8;
                                y[0] = buf10;
                                priv[0] = buf9;
                                // Only this second pass fills the buffers, and only its result is
                                // checked.
                                boolean decoded = km.decodePrivateKey(buf, 0, bitsInPrime, p, 0, pLen, q, 0, qLen, g, 0, gLen, y, 0, yLen, priv, 0, privLen);
                                buf4 = p[0];
                                buf6 = q[0];
                                buf8 = g[0];
                                buf10 = y[0];
                                buf9 = priv[0];
                                if (!decoded)
                                    throw new EElCertificateError("Invalid X.509 certificate");
                                buf9 = (byte[]) system.fpc_setlength_dynarr_generic(buf9, new byte[privLen[0]], false, true);
                                // For DSA the secret data is a single MPI holding only the private
                                // value.
                                buf2 = SBPGPUtils.writeMPInt2(buf9);
                                setSecretData(buf2);
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] { km });
                            }

                        }
                        break;
                    case 6:
                        throw new EElPGPNotImplementedException("Internal exception [%d]");
                    default:
                        throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
                }
            }
            else
            {
                // Without an extractable buffer, the certificate's key material object is imported
                // with the timestamp, version and expiry already copied from the public key, so
                // the header stays in line with the public half.
                importKeyMaterial(certificate.getKeyMaterial(), FKey.getTimestamp(), FKey.getVersion(), FKey.getExpires());
            }
            // Marking the key read-only happens only when the import succeeds, and it is what
            // save() and saveToFile look for as "key data set".
            FReadOnly = true;

        }
        finally
        {
            releaseLock();
            SBUtils.releaseArrays(new byte[][] { buf }, new byte[][] { buf1 }, new byte[][] { buf2 });
            SBUtils.releaseArrays(new byte[][] { buf3 }, new byte[][] { buf4 }, new byte[][] { buf5 }, new byte[][] { buf6 }, new byte[][] { buf7 }, new byte[][] { buf8 });
            SBUtils.releaseArrays(new byte[][] { buf9 }, new byte[][] { buf10 }, new byte[][] { buf11 }, new byte[][] { buf12 }, new byte[][] { buf13 });
        }
    }

    /**
     * Rebuilds the key from packets pulled through the OnRead event. All lists are cleared and
     * both halves made writable first, so a failed read leaves a partly filled key rather than the
     * old one.
     */
    protected void load() throws ClassNotFoundException {
        acquireLock();
        try {
            clearLists();
            getPublicKey().clearLists();
            FReadOnly = false;
            getPublicKey().FReadOnly = false;
            // With no OnRead handler nothing is read, and the key stays cleared and writable.
            if (FOnRead.method.code != null)
                try
                {
                    FProcessor.setOnRead(FOnRead);
                    // The processor may have been left in a later state by an earlier read, so the
                    // entry handler is set again before processing.
                    FProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onKeyPacket", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) byte.class,
                            (Class) TElPGPEntity[].class,
                            (Class) TSBBoolean.class
                        }));
                    // process drives the onKeyPacket family of callbacks and onPacketFinish until
                    // the stream ends or a handler sets Abort.
                    FProcessor.process(null, null);
                }
                finally
                {
                    // The cursors are reset even when processing throws, so a later read does not
                    // attach packets to objects from this one.
                    FLastSignature = null;
                    FLastUser = null;
                    FLastSubkey = null;
                }

        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes the key's packets one by one through the OnWrite event. It needs key data set
     * (read-only) and a non-empty encrypted key; with no OnWrite handler it writes nothing and
     * raises no error.
     */
    protected void save() 
    {
        boolean subkeyTrust;

        if (!FReadOnly)
            throw new EElPGPKeyException("Key data not set");

        byte[] encryptedKey = FKey.getEncryptedKey();
        if ((encryptedKey != null ? encryptedKey.length : 0) == 0)
            throw new EElPGPKeyException("Private key material is not exportable");

        acquireLock();
        try
        {
            // The primary key packet is always written in the old packet format.
            FKey.setOldPacket(true);
            if (FOnWrite.method.code != null)
            {
                FKey.setOnWrite(FOnWrite);
                FKey.save(null, null);

                // Bit 0x04 turns on trust packets for every written item, not only subkeys. With
                // flags 0x05 the output is key, key trust, then each user and user trust, then
                // each subkey and subkey trust, with no signatures.
                subkeyTrust = (((short) FWriteFlags) & 0xFF & ((short) 0x04)) != 0;
                if (subkeyTrust)
                {
                    FPublicKey.FTrust.FTrust.setOnWrite(FOnWrite);
                    FPublicKey.FTrust.FTrust.save(null, null);
                }

                // Bit 0x01 clear writes the direct key signatures, each followed by its trust
                // packet when trust is on.
                if ((((short) FWriteFlags) & 0xFF & ((short) 1)) == 0)
                {
                    for (int i = 0; i <= getPublicKey().getSignatureCount() - 1; i++)
                    {
                        if (getPublicKey().getSignatures(i) != null)
                        {
                            getPublicKey().getSignatures(i).FSignature.setOnWrite(FOnWrite);
                            getPublicKey().getSignatures(i).FSignature.save(null, null);
                            if (subkeyTrust)
                            {
                                getPublicKey().getSignatures(i).FTrust.FTrust.setOnWrite(FOnWrite);
                                getPublicKey().getSignatures(i).FTrust.FTrust.save(null, null);
                            }
                        }
                    }
                }

                // User IDs come after the direct signatures; each is written with its trust packet
                // and then its signatures, skipping null entries.
                for (int i = 0; i <= getPublicKey().getUserIDCount() - 1; i++)
                {
                    if (getPublicKey().getUserID(i) != null)
                    {
                        getPublicKey().getUserID(i).FPacket.setOnWrite(FOnWrite);
                        getPublicKey().getUserID(i).FPacket.save(null, null);
                        if (subkeyTrust)
                        {
                            getPublicKey().getUserID(i).FTrust.FTrust.setOnWrite(FOnWrite);
                            getPublicKey().getUserID(i).FTrust.FTrust.save(null, null);
                        }
                        if ((((short) FWriteFlags) & 0xFF & ((short) 1)) == 0)
                        {
                            for (int j = 0; j <= getPublicKey().getUserID(i).getSignatureCount() - 1; j++)
                            {
                                if (getPublicKey().getUserID(i).getSignature(j) != null)
                                {
                                    {
                                        getPublicKey().getUserID(i).getSignature(j).FSignature.setOnWrite(FOnWrite);
                                        getPublicKey().getUserID(i).getSignature(j).FSignature.save(null, null);
                                        if (subkeyTrust)
                                        {
                                            getPublicKey().getUserID(i).getSignature(j).FTrust.FTrust.setOnWrite(FOnWrite);
                                            getPublicKey().getUserID(i).getSignature(j).FTrust.FTrust.save(null, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // User attributes follow all user IDs in the same packet, trust, signatures
                // pattern.
                for (int i = 0; i <= getPublicKey().getUserAttrCount() - 1; i++)
                {
                    if (getPublicKey().getUserAttr(i) != null)
                    {
                        {
                            getPublicKey().getUserAttr(i).FPacket.setOnWrite(FOnWrite);
                            getPublicKey().getUserAttr(i).FPacket.save(null, null);
                            if (subkeyTrust)
                            {
                                getPublicKey().getUserAttr(i).FTrust.FTrust.setOnWrite(FOnWrite);
                                getPublicKey().getUserAttr(i).FTrust.FTrust.save(null, null);
                            }
                            if ((((short) FWriteFlags) & 0xFF & ((short) 1)) == 0)
                            {
                                for (int j = 0; j <= getPublicKey().getUserAttr(i).getSignatureCount() - 1; j++)
                                {
                                    if (getPublicKey().getUserAttr(i).getSignature(j) != null)
                                    {
                                        getPublicKey().getUserAttr(i).getSignature(j).FSignature.setOnWrite(FOnWrite);
                                        getPublicKey().getUserAttr(i).getSignature(j).FSignature.save(null, null);
                                        if (subkeyTrust)
                                        {
                                            getPublicKey().getUserAttr(i).getSignature(j).FTrust.FTrust.setOnWrite(FOnWrite);
                                            getPublicKey().getUserAttr(i).getSignature(j).FTrust.FTrust.save(null, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Subkeys are written only for a version 4 primary key, last, each in the old
                // packet format and followed by its trust and binding signatures.
                if (FKey.getVersion() == 4)
                {
                    for (int i = 0; i <= getSubkeyCount() - 1; i++)
                    {
                        if (getSubkey(i) != null)
                        {
                            getSubkey(i).FKey.setOnWrite(FOnWrite);
                            getSubkey(i).FKey.setOldPacket(true);
                            getSubkey(i).FKey.save(null, null);
                            if (subkeyTrust)
                            {
                                getSubkey(i).FPublicKey.FTrust.FTrust.setOnWrite(FOnWrite);
                                getSubkey(i).FPublicKey.FTrust.FTrust.save(null, null);
                            }
                            if ((((short) FWriteFlags) & 0xFF & ((short) 1)) == 0)
                            {
                                for (int j = 0; j <= getSubkey(i).getPublicKey().getSignatureCount() - 1; j++)
                                {
                                    if (getSubkey(i).getPublicKey().getSignatures(j) != null)
                                    {
                                        getSubkey(i).getPublicKey().getSignatures(j).FSignature.setOnWrite(FOnWrite);
                                        getSubkey(i).getPublicKey().getSignatures(j).FSignature.save(null, null);
                                        if (subkeyTrust)
                                        {
                                            getSubkey(i).getPublicKey().getSignatures(j).FTrust.FTrust.setOnWrite(FOnWrite);
                                            getSubkey(i).getPublicKey().getSignatures(j).FTrust.FTrust.save(null, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads a whole keyring from the stream and copies its first secret key into this one; further
     * secret keys are ignored, and a stream with none throws.
     */
    public void loadFromStream(TElStream inStream) 
    {
        TElPGPKeyring keyring;

        keyring = new TElPGPKeyring();
        try
        {
            keyring.load(null, inStream, true);
            if (keyring.getSecretCount() > 0)
                assign(keyring.getSecretKeys(0));
            else
                throw new EElPGPInvalidKeyException("Invalid PGP key data");
        }
        finally
        {
            // The temporary keyring is freed in finally, after assign has run or after the error.
            SBUtils.freeAndNil(new Object[] { keyring });
        }

    }

    /**
     * Opens the file read-only and frees the stream whether or not loading succeeds.
     */
    public final void loadFromFile( String inFileName) 
    {
        TElFileStream fs;

        fs = new TElFileStream(inFileName, "r", false);
        try
        {
            loadFromStream(fs);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { fs });
        }

    }

    /**
     * Writes the key through a temporary keyring holding only this key. It needs a non-empty
     * encrypted key and, for old keys, can first write a plain text header line.
     */
    public void saveToStream(TElStream outStream, boolean armored) 
    {
        String dateStr;
        byte[] rawKeyId;
        String idStr;
        String userName;
        TElPGPKeyring keyring;
        int prevflags;

        byte[] encryptedKey = FKey.getEncryptedKey();
        if ((encryptedKey != null ? encryptedKey.length : 0) == 0)
            throw new EElPGPKeyException("Private key material is not exportable");

        // The text header is written only when WriteOldPrefix is set, the key version is below 4
        // and the output is armored.
        if (getWriteOldPrefix() && FKey.getVersion() < 4 && armored)
        {
            idStr = "Type Bits/KeyID    Date       User ID\r\n";
            idStr = idStr + "sec  ";
            // The first user ID's name goes into the header; "Unknown" stands in when there is no
            // user ID.
            if (getPublicKey() == null || getPublicKey().getUserIDCount() <= 0)
                userName = "Unknown";
            else
                userName = getPublicKey().getUserID(0).getName();

            dateStr = SBDateUtils.formatDateTime("yyyy/MM/dd", getTimeStamp());

            // The header line reads "sec  " + key bits + "/" + key ID string + " " + yyyy/MM/dd
            // date + " " + user name, for example "sec  1024/<id> <date> Unknown", followed by a
            // blank line.
            idStr = idStr + Integer.valueOf(getBitsInKey()).toString() + "/" + SBPGPUtils.keyID2Str(keyID(), true);
            idStr = idStr + " " + dateStr + " " + userName + "\r\n\r\n";
            rawKeyId = SBUtils.bytesOfString(idStr);

            outStream.write( rawKeyId, 0, rawKeyId != null ? rawKeyId.length : 0 );
            SBUtils.releaseString(new String[] { idStr });

            SBUtils.releaseString(new String[] { userName });

            SBUtils.releaseString(new String[] { dateStr });

            SBUtils.releaseArray(new byte[][] { rawKeyId });

        }
        keyring = new TElPGPKeyring();
        try
        {
            // The caller's flags are saved and FWriteFlags is 1 during the keyring save, which in
            // save() means no signature packets and no trust packets.
            prevflags = FWriteFlags & 0xFF;
            FWriteFlags = (byte) 1;
            // The keyring is told not to write trust packets, and it gets this key's armor
            // boundary and headers.
            keyring.setWriteTrust(false);
            keyring.addSecretKey(this);
            keyring.setArmorBoundary(FArmorBoundary);
            keyring.getArmorHeaders().assign(FArmorHeaders);
            keyring.save(null, outStream, armored);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { keyring });
        }
        // The saved flags are put back after the keyring is freed.
        FWriteFlags = (byte) prevflags;

    }

    /**
     * Frees every subkey and empties the list; null entries are skipped when freeing.
     */
    protected void clearLists() {
        for (int i = 0; i <= FSubkeys.getCount() - 1; i++)
        {
            if (FSubkeys.getItem(i) != null)
            {
                ((TElPGPSecretSubkey) FSubkeys.getItem(i)).Free();
            }
        }
        FSubkeys.clear();
    }

    /**
     * Adds a user ID or user attribute to the public key and certifies it with this key. Any other
     * kind of user adds nothing, and the unused signature is freed.
     */
    public final void bindUser( TElPGPCustomUser User) 
    {
        int index;
        TElPGPSignature sig;

        sig = new TElPGPSignature();
        try
        {
            if (User instanceof TElPGPUserID)
            {
                index = getPublicKey().addUserID((TElPGPUserID) User);
                // The before-sign hook runs first, and the certification type is read from sig
                // after it, so a type set by the hook is used.
                doBeforeSign(sig, User);
                sign(getPublicKey(), getPublicKey().getUserID(index), sig, sig.getCertificationType());
                // The stored user is marked read-only before its new signature is attached.
                getPublicKey().getUserID(index).FReadOnly = true;
                getPublicKey().getUserID(index).addSignature(sig);
            }
            else if (User instanceof TElPGPUserAttr)
            {
                index = getPublicKey().addUserAttr((TElPGPUserAttr) User);
                doBeforeSign(sig, User);
                sign(getPublicKey(), getPublicKey().getUserAttr(index), sig, sig.getCertificationType());
                getPublicKey().getUserAttr(index).FReadOnly = true;
                getPublicKey().getUserAttr(index).addSignature(sig);
            }
        }
        finally
        {
            // sig is freed in finally, after addSignature, whatever path was taken.
            SBUtils.freeAndNil(new Object[] { sig });
        }

    }

    /**
     * Removes the Occurence-th subkey whose fingerprint matches KeyFP, counting from zero. With
     * matches at indexes 0 and 3 and Occurence 1, the first match lowers Occurence to 0 and index
     * 3 is removed; a negative Occurence behaves like 0, and too few matches return false.
     */
    protected final boolean removeSubkey( byte[] KeyFP,  int Occurence) 
    {
        boolean result;

        for (int i = 0; i <= FSubkeys.getCount() - 1; i++)
        {
            if (SBPGPUtils.compareKeyFP(getSubkey(i).keyFP(), KeyFP))
            {
                if (Occurence <= 0)
                {
                    result = removeSubkey(i);
                    return result;
                }
                else
                {
                    Occurence--;
                }
            }
        }
        result = false;
        return result;
    }

    /**
     * Returns null instead of throwing for an index outside 0 to count - 1.
     */
    public final TElPGPSecretSubkey getSubkey(int index) 
    {
        TElPGPSecretSubkey result;
        if (index < 0 || FSubkeys.getCount() <= index)
        {
            result = null;
            return result;
        }
        else
            result = (TElPGPSecretSubkey) FSubkeys.getItem(index);

        return result;
    }

    public final int getSubkeyCount() 
    {
        int result;
        result = FSubkeys.getCount();
        return result;
    }

    /**
     * FPublicKey is stored under the base type; this cast is how callers reach the public key's
     * own members.
     */
    public final TElPGPPublicKey getPublicKey() 
    {
        TElPGPPublicKey result;
        result = (TElPGPPublicKey) FPublicKey;
        return result;
    }

    /**
     * Adds a copy of Key as a subkey and returns its index. A subkey equal to one already present,
     * by compare, only updates that entry and returns its index, so no duplicates are stored. The
     * caller keeps ownership of Key.
     */
    public final int addSubkey( TElPGPSecretSubkey Key) 
    {
        int result;
        TElPGPSecretSubkey subkey;
        result =  -1;
        // Version 2 and 3 keys cannot carry subkeys, so adding one throws.
        if (FKey.getVersion() == 3 || FKey.getVersion() == 2)
            throw new EElPGPInvalidKeyException("Invalid key version");

        if (!isValidSubkey(Key))
            return result;

        for (int i = 0; i <= getSubkeyCount() - 1; i++)
        {
            if (Key.compare(getSubkey(i)))
            {
                getSubkey(i).update(Key);
                result = i;
                return result;
            }
        }

        subkey = new TElPGPSecretSubkey();
        subkey.assign(Key);
        // The new subkey and its public key are linked back to this key and its public key.
        subkey.FSupkey = this;
        subkey.getPublicKey().FSupkey = getPublicKey();
        // syncImplicitProps runs before the new subkey joins the list, so it reaches only the
        // subkeys already present.
        syncImplicitProps();

        result = FSubkeys.add_2(subkey);
        return result;
    }

    /**
     * Frees the subkey at index and drops it from the list; an out-of-range index returns false
     * and changes nothing.
     */
    public final boolean removeSubkey( int index) 
    {
        boolean result;
        if (index < 0 || FSubkeys.getCount() <= index)
            result = false;
        else
            result = true;

        if (result)
        {
            getSubkey(index).Free();
            FSubkeys.removeAt(index);
        }
        return result;
    }

    /**
     * Looks up Key's position and removes that entry; when the position is outside the list, the
     * index overload returns false.
     */
    public final boolean removeSubkey( TElPGPSecretSubkey Key) 
    {
        boolean result;
        result = removeSubkey(FSubkeys.indexOf(Key));
        return result;
    }

    /**
     * Generates a primary key, a subkey bound to it and a primary user ID. The subkey prepared by
     * beginGenerate is used when there is one, otherwise a new one is made.
     */
    public final void generate( String subject,  int bits,  int algorithm,  int subkeyBits,  int subkeyAlgorithm,  String userName,  int expiresDays) 
    {
        TElPGPSecretSubkey SecSubkey;
        TElPGPSignature sig;
        TElPGPUserID uid;
        TElPGPPrimaryUserIDSignatureSubpacket prim;
        SBUtils.checkLicenseKey();
        // When a license key is set, it must include package 2 for generation to go ahead.
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if (FReadOnly || FPublicKey.FReadOnly)
            throw new EElPGPKeyException("Cannot modify key");

        acquireLock();
        try
        {
            if (FGeneratedSubkey != null)
            {
                SecSubkey = FGeneratedSubkey;
                // Clearing the field hands the prepared subkey to this method, which frees it at
                // the end, so Destroy does not free it a second time.
                FGeneratedSubkey = null;
            }
            else
                SecSubkey = new TElPGPSecretSubkey();

            // The primary key is generated first because it signs the subkey binding below.
            generate(subject, bits, algorithm, false, expiresDays);
            try
            {
                sig = new TElPGPSignature();
                try
                {
                    // The primary key's curve is passed on only for subkey algorithm codes 18, 19
                    // and 22, and only when one is set.
                    if (FCurve != 0 && (subkeyAlgorithm == 18 || subkeyAlgorithm == 19 || subkeyAlgorithm == 22))
                        SecSubkey.setCurve(FCurve);

                    SecSubkey.generate(subject, subkeyBits, subkeyAlgorithm, false, expiresDays);
                    // A key expiration time goes into the binding signature only for version 4
                    // subkeys and a non-zero day count; 0 days means no expiry entry.
                    if (SecSubkey.FKey.getVersion() == 4 && expiresDays != 0)
                        sig.setKeyExpirationTime(SBPGPUtils.convertDaysToSeconds(expiresDays));

                    // The hook sees the subkey's public key as owner and can add subpackets before
                    // signing.
                    doBeforeSign(sig, SecSubkey.getPublicKey());
                    sign(SecSubkey.getPublicKey(), sig, null);
                    SecSubkey.getPublicKey().addSignature(sig);
                    // addSubkey stores its own instance, so the local subkey can be freed in the
                    // finally block below.
                    addSubkey(SecSubkey);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] { sig });
                }

            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { SecSubkey });
            }

            sig = new TElPGPSignature();
            try
            {
                uid = new TElPGPUserID();
                try
                {
                    uid.setName(userName);
                    // The primary user ID flag is added as a hashed, critical subpacket.
                    prim = new TElPGPPrimaryUserIDSignatureSubpacket();
                    prim.setHashed(true);
                    prim.setCritical(true);
                    prim.setPrimary(true);
                    sig.FSignature.getSubpackets().add(prim);
                    // The expiration time is put in the user ID signature only for a version 4 key
                    // and non-zero days.
                    if (getPublicKey().FKey.getVersion() == 4 && expiresDays != 0)
                        sig.setKeyExpirationTime(SBPGPUtils.convertDaysToSeconds(expiresDays));

                    doBeforeSign(sig, uid);
                    sign(getPublicKey(), uid, sig, sig.getCertificationType());
                    uid.addSignature(sig);
                    // The signature is attached to the user ID before the user ID is added to the
                    // public key; the local uid and sig are freed afterwards.
                    getPublicKey().addUserID(uid);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] { uid });
                }

            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { sig });
            }

        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Generates a primary key with one user ID and no subkey. noPrimary chooses between a primary
     * user ID and a user ID written in the old packet format.
     */
    public final void generate( String subject,  int bits,  int algorithm,  String userName,  boolean noPrimary,  int expiresDays) 
    {
        TElPGPSignature sig;
        TElPGPUserID uid;
        TElPGPPrimaryUserIDSignatureSubpacket prim;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if (FReadOnly || FPublicKey.FReadOnly)
            throw new EElPGPKeyException("Cannot modify key");

        generate(subject, bits, algorithm, noPrimary, expiresDays);
        sig = new TElPGPSignature();
        try
        {
            uid = new TElPGPUserID();
            try
            {
                uid.setName(userName);
                // Only the primary branch carries a key expiration time; with noPrimary set,
                // expiresDays has no effect on the user ID signature.
                if (!noPrimary)
                {
                    prim = new TElPGPPrimaryUserIDSignatureSubpacket();
                    prim.setHashed(true);
                    prim.setCritical(true);
                    prim.setPrimary(true);
                    sig.FSignature.getSubpackets().add(prim);

                    if (getPublicKey().FKey.getVersion() == 4 && expiresDays != 0)
                        sig.setKeyExpirationTime(SBPGPUtils.convertDaysToSeconds(expiresDays));
                }
                else
                {
                    // Both the user ID packet and its signature packet are written in the old
                    // packet format.
                    uid.FPacket.setOldPacket(true);
                    sig.FSignature.setOldPacket(true);
                }

                doBeforeSign(sig, uid);
                sign(getPublicKey(), uid, sig, sig.getCertificationType());
                uid.addSignature(sig);
                getPublicKey().addUserID(uid);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { uid });
            }

        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { sig });
        }

    }

    /**
     * Starts generation of the primary key and of a subkey, which endGenerate finishes. Generation
     * already running throws before anything starts.
     */
    public final void beginGenerate( int bits,  int algorithm,  int subkeyBits,  int subkeyAlgorithm) throws InterruptedException 
    {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(2))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

        if (FReadOnly || FPublicKey.FReadOnly)
            throw new EElPGPKeyException("Cannot modify key");

        if (FGenerationKM != null)
            throw new EElPGPInvalidOperationException("Key is already being generated");

        // The primary key starts first; if starting the subkey then fails, both are undone below.
        beginGenerate(bits, algorithm);
        try
        {
            FGeneratedSubkey = new TElPGPSecretSubkey();
            FGeneratedSubkey.beginGenerate(subkeyBits, subkeyAlgorithm);
        }
        catch (Throwable exceptionVariable)
        {
            // The subkey is freed and the error is rethrown, and the finally block cancels the
            // primary generation before the exception leaves.
            try
            {
                Object[] generatedRef = { FGeneratedSubkey };
                SBUtils.freeAndNil(generatedRef);
                FGeneratedSubkey = (TElPGPSecretSubkey) generatedRef[0];
                throw exceptionVariable;
            }
            finally
            {
                cancelGeneration();
            }
        }

    }

    /**
     * Finishes a generation started by beginGenerate, reusing the bits and algorithms stored then.
     * With a prepared subkey the subkey form of generate runs and noPrimary is not used; otherwise
     * the single-key form runs with noPrimary.
     */
    public final void endGenerate( String subject,  String userName,  int expiresDays,  boolean noPrimary) 
    {
        if (FGenerationKM == null)
            throw new EElPGPKeyException("Key is not being generated, use BeginGenerate() method");

        if (FGeneratedSubkey != null)
        {
            generate(subject, FGenerationBits, FGenerationAlgorithm, FGeneratedSubkey.FGenerationBits, FGeneratedSubkey.FGenerationAlgorithm, userName, expiresDays);
        }
        else
            generate(subject, FGenerationBits, FGenerationAlgorithm, userName, noPrimary, expiresDays);

    }

    /**
     * Entry state of the reader. The first real packet must be the secret key packet (type 5),
     * which is read into FKey; type 14 is skipped and any other type throws.
     */
    protected final void onKeyPacket( TObject Sender,  byte PacketType,  TElPGPEntity[] Entity,  TSBBoolean Abort) throws ClassNotFoundException 
    {
        int packetTypeS;
        packetTypeS = PacketType & 0xFF;
        // Every handler ignores packet types 60 to 63 by returning a null entity.
        if ( packetTypeS <  60 ||  packetTypeS >= 64)
        {
            switch ( packetTypeS)
            {
                case 14:
                    Entity[0] = null;
                    break;
                // After the key packet, the reader moves to the key signature state, and
                // onPacketFinish is set to file each completed packet.
                case 5:
                    Entity[0] = FKey;
                    ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onKeySignaturePacket", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) byte.class,
                            (Class) TElPGPEntity[].class,
                            (Class) TSBBoolean.class
                        }));
                    ((TElPGPStreamProcessor) Sender).setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onPacketFinish", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) TElPGPEntity.class,
                            (Class) TSBBoolean.class
                        }));
                    break;
                default:
                    throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
            }

        }
        else
            Entity[0] = null;

    }

    /**
     * Key signature state: accepts signatures (type 2) and trust packets (type 12) for the primary
     * key, and skips type 14.
     */
    protected final void onKeySignaturePacket( TObject Sender,  byte PacketType,  TElPGPEntity[] Entity,  TSBBoolean Abort) throws ClassNotFoundException 
    {
        int packetTypeS;
        packetTypeS = PacketType & 0xFF;
        if ( packetTypeS <  60 ||  packetTypeS >= 64)
        {
            switch ( packetTypeS)
            {
                case 2:
                    // A fresh signature object receives the packet; onPacketFinish attaches it to
                    // its owner once it is read.
                    FLastSignature = new TElPGPSignature();
                    Entity[0] = FLastSignature.FSignature;
                    break;
                case 12:
                    // A trust packet needs a target set by the previous packet; a trust packet
                    // with none throws.
                    if (FLastTrust == null)
                        throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
                    Entity[0] = FLastTrust.FTrust;
                    // Abort is cleared so reading goes on after the trust packet.
                    TSBBoolean.assign(false).fpcDeepCopy(Abort);
                    break;
                case 14:
                    Entity[0] = null;
                    break;
                // Any other type ends this state: the handler becomes onUserPacket and the same
                // packet is passed to it, so it is not lost.
                default:
                    ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserPacket", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) byte.class,
                            (Class) TElPGPEntity[].class,
                            (Class) TSBBoolean.class
                        }));
                    onUserPacket(Sender, (byte) packetTypeS, Entity, Abort);
            }

        }
        else
            Entity[0] = null;

    }

    /**
     * User state: a user ID (type 13) starts a new user; version 4 keys also accept user
     * attributes (17) and move to the subkey state on a secret subkey (7).
     */
    protected final void onUserPacket( TObject Sender,  byte PacketType,  TElPGPEntity[] Entity,  TSBBoolean Abort) throws ClassNotFoundException 
    {
        int packetTypeS;
        packetTypeS = PacketType & 0xFF;

        if ( packetTypeS <  60 ||  packetTypeS >= 64)
        {
            switch ( packetTypeS)
            {
                case 13:
                {
                    TElPGPUserID uid = new TElPGPUserID();
                    FLastUser = uid;
                    // The new user becomes FLastUser, so the signatures that follow attach to it.
                    Entity[0] = uid.FPacket;
                    ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserSignaturePacket", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) byte.class,
                            (Class) TElPGPEntity[].class,
                            (Class) TSBBoolean.class
                        }));
                }
                break;
                case 14:
                    Entity[0] = null;
                    break;
                default:
                    // User attributes are only accepted on version 4 keys; on older keys type 17
                    // falls through to the last-packet handling.
                    if (packetTypeS == 17 && FKey.getVersion() == 4)
                    {
                        TElPGPUserAttr attr = new TElPGPUserAttr();
                        FLastUser = attr;
                        Entity[0] = attr.FPacket;
                        ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserSignaturePacket", 
                            new Class[]
                            {
                                (Class) TObject.class,
                                (Class) byte.class,
                                (Class) TElPGPEntity[].class,
                                (Class) TSBBoolean.class
                            }));
                    }
                    else if (packetTypeS == 7 && FKey.getVersion() == 4)
                    {
                        ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeyPacket", 
                            new Class[]
                            {
                                (Class) TObject.class,
                                (Class) byte.class,
                                (Class) TElPGPEntity[].class,
                                (Class) TSBBoolean.class
                            }));
                        // The subkey packet is passed on to onSubkeyPacket after the switch, so it
                        // is read as the first subkey.
                        onSubkeyPacket(Sender, (byte) packetTypeS, Entity, Abort);
                    }
                    else if (FOnLastPacket.method.code != null)
                    {
                        ((TElPGPStreamProcessor) Sender).setOnPacket(FOnLastPacket);
                        // The last-packet handler takes over the processor for the rest of the
                        // stream and receives this packet too.
                        FOnLastPacket.invoke(Sender, (byte) packetTypeS, Entity, Abort);
                    }
                    else
                    {
                        // With no last-packet handler, the read stops here and the packet is not
                        // read into anything.
                        Entity[0] = null;
                        TSBBoolean.assign(true).fpcDeepCopy(Abort);
                    }
            }

        }
        else
            Entity[0] = null;

    }

    /**
     * User signature state, matching the key signature state, except that any other packet type
     * returns to the user state. Reading can thus alternate between users and their signatures.
     */
    protected final void onUserSignaturePacket( TObject Sender,  byte PacketType,  TElPGPEntity[] Entity,  TSBBoolean Abort) throws ClassNotFoundException 
    {
        int packetTypeS;
        packetTypeS = PacketType & 0xFF;
        if ( packetTypeS <  60 ||  packetTypeS >= 64)
        {
            switch ( packetTypeS)
            {
                case 2:
                    FLastSignature = new TElPGPSignature();
                    Entity[0] = FLastSignature.FSignature;
                    break;
                case 12:
                    if (FLastTrust == null)
                        throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
                    Entity[0] = FLastTrust.FTrust;
                    TSBBoolean.assign(false).fpcDeepCopy(Abort);
                    break;
                case 14:
                    Entity[0] = null;
                    break;
                default:
                    ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onUserPacket", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) byte.class,
                            (Class) TElPGPEntity[].class,
                            (Class) TSBBoolean.class
                        }));
                    onUserPacket(Sender, (byte) packetTypeS, Entity, Abort);
            }

        }
        else
            Entity[0] = null;

    }

    /**
     * Subkey state: only secret subkeys (type 7) are read, and type 14 is skipped. A user packet
     * here is not read as a user; it goes to the last-packet handler, or reading stops.
     */
    protected final void onSubkeyPacket( TObject Sender,  byte PacketType,  TElPGPEntity[] Entity,  TSBBoolean Abort) throws ClassNotFoundException 
    {
        int packetTypeS;
        packetTypeS = PacketType & 0xFF;
        if ( packetTypeS <  60 ||  packetTypeS >= 64)
        {
            switch ( packetTypeS)
            {
                case 14:
                    Entity[0] = null;
                    break;
                case 7:
                    // A new subkey object receives the packet; onPacketFinish adds it to the key.
                    FLastSubkey = new TElPGPSecretSubkey();
                    Entity[0] = FLastSubkey.FKey;
                    ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeySignaturePacket", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) byte.class,
                            (Class) TElPGPEntity[].class,
                            (Class) TSBBoolean.class
                        }));
                    break;
                default:
                    if (FOnLastPacket.method.code != null)
                    {
                        ((TElPGPStreamProcessor) Sender).setOnPacket(FOnLastPacket);
                        FOnLastPacket.invoke(Sender, (byte) packetTypeS, Entity, Abort);
                    }
                    else
                    {
                        Entity[0] = null;
                        TSBBoolean.assign(true).fpcDeepCopy(Abort);
                    }
            }

        }
        else
            Entity[0] = null;

    }

    /**
     * Subkey signature state: binding signatures and trust for the current subkey. Any other
     * packet goes back to the subkey state and is passed on to it.
     */
    protected final void onSubkeySignaturePacket( TObject Sender,  byte PacketType,  TElPGPEntity[] Entity,  TSBBoolean Abort) throws ClassNotFoundException 
    {
        int packetTypeS;
        packetTypeS = PacketType & 0xFF;
        if ( packetTypeS <  60 ||  packetTypeS >= 64)
        {
            switch ( packetTypeS)
            {
                case 2:
                    FLastSignature = new TElPGPSignature();
                    Entity[0] = FLastSignature.FSignature;
                    break;
                case 12:
                    if (FLastTrust == null)
                        throw new EElPGPInvalidPGPSecretKeyPacketSequence("Invalid secret key packet sequence");
                    Entity[0] = FLastTrust.FTrust;
                    TSBBoolean.assign(false).fpcDeepCopy(Abort);
                    break;
                case 14:
                    Entity[0] = null;
                    break;
                default:
                    ((TElPGPStreamProcessor) Sender).setOnPacket(new TSBPGPPacketEvent(this, "onSubkeyPacket", 
                        new Class[]
                        {
                            (Class) TObject.class,
                            (Class) byte.class,
                            (Class) TElPGPEntity[].class,
                            (Class) TSBBoolean.class
                        }));
                    onSubkeyPacket(Sender, (byte) packetTypeS, Entity, Abort);
            }

        }
        else
            Entity[0] = null;

    }

    /**
     * Files each completed packet into the key tree and moves the cursors, so the next signature
     * or trust packet lands on the right owner. Abort is set to true for every non-null entity.
     */
    protected final void onPacketFinish( TObject Sender,  TElPGPEntity Entity,  TSBBoolean Abort) 
    {
        if (Entity != null)
        {
            TSBBoolean.assign(true).fpcDeepCopy(Abort);
            switch (Entity.getPacketType() & 0xFF)
            {
                // A signature belongs to the current user if there is one, else to the current
                // subkey's public key, else to the primary public key. Its trust becomes the
                // target of a following trust packet.
                case 2:
                {
                    int index;
                    FLastSignature.FReadOnly = true;
                    if (FLastUser == null)
                    {
                        if (FLastSubkey == null)
                        {
                            index = FPublicKey.addSignature(FLastSignature);
                            FLastTrust = FPublicKey.getSignatures(index).FTrust;
                        }
                        else
                        {
                            index = FLastSubkey.FPublicKey.addSignature(FLastSignature);
                            FLastTrust = FLastSubkey.FPublicKey.getSignatures(index).FTrust;
                            // A subkey signature can change the subkey's expiration time, so the
                            // subkey re-reads it.
                            FLastSubkey.refreshKeyExpirationTime(FLastSignature);
                        }

                    }
                    else
                    {
                        index = FLastUser.addSignature(FLastSignature);
                        FLastTrust = FLastUser.getSignature(index).FTrust;
                        // A user signature refreshes the primary key's expiration time.
                        refreshKeyExpirationTime(FLastSignature);
                    }

                    // The signature read from the packet is freed after addSignature, and the
                    // cursor is left null.
                    Object[] signatureRef = { FLastSignature };
                    SBUtils.freeAndNil(signatureRef);
                    FLastSignature = (TElPGPSignature) signatureRef[0];
                }
                break;
                case 13:
                case 17:
                {
                    int index;
                    // The user is marked read-only before it is added.
                    FLastUser.FReadOnly = true;
                    if (FLastUser instanceof TElPGPUserID)
                    {
                        index = getPublicKey().addUserID((TElPGPUserID) FLastUser);
                        Object[] userRef = { FLastUser };
                        SBUtils.freeAndNil(userRef);
                        FLastUser = (TElPGPCustomUser) userRef[0];
                        // The parsed user is freed and the cursor is pointed at the entry the
                        // public key holds, so the following signatures attach to that entry.
                        FLastUser = getPublicKey().getUserID(index);

                    }
                    else
                    {
                        ((TElPGPUserAttr) FLastUser).synchronizeImages();
                        // Images are synchronized on the attribute before it is added to the
                        // public key.
                        index = getPublicKey().addUserAttr((TElPGPUserAttr) FLastUser);
                        Object[] userRef = { FLastUser };
                        SBUtils.freeAndNil(userRef);
                        FLastUser = (TElPGPCustomUser) userRef[0];
                        FLastUser = getPublicKey().getUserAttr(index);

                    }

                    // A trust packet after the user fills the stored user's trust.
                    FLastTrust = FLastUser.FTrust;
                    FLastSignature = null;
                }
                break;
                case 12:
                    // Clearing the trust target means a second trust packet in a row throws in the
                    // signature states.
                    FLastTrust = null;
                    break;
                case 7:
                {
                    // The subkey's key material is exported with true and imported back, then the
                    // secret key fields are copied into its public key.
                    TElPublicKeyMaterial km = FLastSubkey.exportKeyMaterial(true);
                    try
                    {
                        FLastSubkey.importKeyMaterial(km);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { km });
                    }
                    FLastSubkey.FReadOnly = true;
                    FLastSubkey.FPublicKey.FReadOnly = true;
                    ((TElPGPPublicKey) FLastSubkey.FPublicKey).FKey.assignFromSecret(FLastSubkey.FKey);
                    int index = addSubkey(FLastSubkey);
                    Object[] subkeyRef = { FLastSubkey };
                    SBUtils.freeAndNil(subkeyRef);
                    FLastSubkey = (TElPGPSecretSubkey) subkeyRef[0];
                    // The cursor moves to the stored subkey, which addSubkey made, so its binding
                    // signatures and trust go to that entry; clearing FLastUser sends signatures
                    // to the subkey.
                    FLastSubkey = getSubkey(index);
                    FLastTrust = FLastSubkey.FPublicKey.FTrust;
                    FLastSignature = null;
                    FLastUser = null;
                }
                break;
                case 5:
                {
                    // The primary key gets the same treatment as a subkey: material exported and
                    // re-imported, both halves marked read-only, and the public key filled from
                    // the secret key.
                    TElPublicKeyMaterial km = exportKeyMaterial(true);
                    try
                    {
                        importKeyMaterial(km);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { km });
                    }
                    FReadOnly = true;
                    getPublicKey().FReadOnly = true;
                    ((TElPGPPublicKey) FPublicKey).FKey.assignFromSecret(FKey);
                    // Cursors reset so the key's own signatures attach to the primary public key
                    // and a trust packet fills its trust.
                    FLastTrust = getPublicKey().FTrust;
                    FLastSignature = null;
                    FLastSubkey = null;
                    FLastUser = null;
                }
                break;
                default:
            }

        }
    }

    /**
     * The base properties are synced first, then each subkey's.
     */
    protected void syncImplicitProps() 
    {
        super.syncImplicitProps();
        for (int i = 0; i <= getSubkeyCount() - 1; i++)
            getSubkey(i).syncImplicitProps();
    }

    /**
     * Merges Source into this key: base state, then its subkeys through addSubkey, which updates
     * equal subkeys and appends new ones, then the public key. Existing subkeys missing from
     * Source are kept.
     */
    protected void update( TElPGPCustomSecretKey Source) 
    {
        int i;
        if (!(Source instanceof TElPGPSecretKey))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        super.update(Source);

        for (i = 0; i <= ((TElPGPSecretKey) Source).getSubkeyCount() - 1; i++)
            addSubkey(((TElPGPSecretKey) Source).getSubkey(i));
        getPublicKey().update(((TElPGPSecretKey) Source).getPublicKey());

        syncImplicitProps();
    }

    public final void saveToFile( String outFileName,  boolean armored) 
    {
        TElFileStream stream;
        // The check comes before the file stream is created, so a key without data never touches
        // the file.
        if ( !FReadOnly )
            throw new EElPGPKeyException("Key data not set");

        // The file is opened with mode "rw" and the stream is freed whether or not saving
        // succeeds.
        stream = new TElFileStream(outFileName, "rw", false);
        try
        {
            saveToStream(stream, armored);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { stream });
        }

    }

    /**
     * Prepares the primary key, then every subkey, with the same priority setting.
     */
    public void prepareForSigning( boolean priorityOnPerformance) 
    {
        super.prepareForSigning(priorityOnPerformance);
        for (int i = 0; i <= getSubkeyCount() - 1; i++)
            getSubkey(i).prepareForSigning(priorityOnPerformance);

    }

    /**
     * Cancels preparation on the primary key, then on every subkey.
     */
    public void cancelPreparation() throws InterruptedException {
        super.cancelPreparation();
        for (int i = 0; i <= getSubkeyCount() - 1; i++)
            getSubkey(i).cancelPreparation();

    }

    /**
     * Finished only when the primary key and every subkey are finished; once result is false, &&
     * stops querying the remaining subkeys.
     */
    public boolean asyncOperationFinished() 
    {
        boolean result;
        result = super.asyncOperationFinished();
        for (int i = 0; i <= getSubkeyCount() - 1; i++)
            result = result && getSubkey(i).asyncOperationFinished();

        return result;
    }

    /**
     * Runs the before-sign hook, if set, with this key, the signature and its owner (a user or a
     * subkey's public key), so it can change the signature before sign is called.
     */
    protected final void doBeforeSign( TElPGPSignature sig,  TObject Owner) 
    {
        if (FOnBeforeSign.method.code != null)
            FOnBeforeSign.invoke(this, sig, Owner);

    }

    /**
     * Class-level factory: calls create__fpcvirtualclassmethod__ by name through VirtualCreateProc
     * and returns its result.
     */
    public static TElPGPSecretKey create(Class<? extends TElPGPSecretKey> _self) 
    {
        return new VirtualCreateProc(_self, "create__fpcvirtualclassmethod__", 
            new Class[]
            {
                (Class) Class.class
            }).invoke();
    }

    /**
     * Returns a plain TElPGPSecretKey whatever class _self names.
     */
    public static TElPGPSecretKey create__fpcvirtualclassmethod__(Class<? extends TElPGPSecretKey> _self) 
    {
        return new TElPGPSecretKey();
    }

    /**
     * Empty; it is called from the static initializer.
     */
    public static void fpc_init_typed_consts_helper() 
    {
    }

    public String getArmorBoundary() {
        return FArmorBoundary;
    }

    public TElStringList getArmorHeaders() {
        return FArmorHeaders;
    }

    /**
     * Returns a copy of the stored event, filled by fpcDeepCopy, instead of the field itself.
     */
    public TSBPGPBeforeSignEvent getOnBeforeSign() {
        TSBPGPBeforeSignEvent event = new TSBPGPBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(event);
        return event;
    }

    protected TSBPGPReadEvent getOnRead() {
        TSBPGPReadEvent event = new TSBPGPReadEvent();
        FOnRead.fpcDeepCopy(event);
        return event;
    }

    protected TSBPGPWriteEvent getOnWrite() {
        TSBPGPWriteEvent event = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(event);
        return event;
    }

    public byte getWriteFlags() {
        return (byte) (FWriteFlags & 0xFF);
    }

    public boolean getWriteOldPrefix() {
        return FWriteOldPrefix;
    }

    /**
     * Accepts every subkey, so addSubkey never takes its early -1 return.
     */
    protected final boolean isValidSubkey( TElPGPSecretSubkey subkey) 
    {
        boolean result;
        result = true;
        return result;
    }

    public void setArmorBoundary( String newValue) {
        FArmorBoundary = newValue;
    }

    /**
     * The setters copy the new event into the existing field instead of replacing the field
     * object.
     */
    public void setOnBeforeSign( TSBPGPBeforeSignEvent newValue) {
        newValue.fpcDeepCopy(FOnBeforeSign);
    }

    protected void setOnRead( TSBPGPReadEvent newValue) {
        newValue.fpcDeepCopy(FOnRead);
    }

    protected void setOnWrite( TSBPGPWriteEvent newValue) {
        newValue.fpcDeepCopy(FOnWrite);
    }

    public void setWriteFlags( byte newValue) {
        FWriteFlags = (byte) (newValue & 0xFF);
    }

    /**
     * WriteOldPrefix is read only by saveToStream, for the text header of armored old-version
     * keys.
     */
    public void setWriteOldPrefix( boolean newValue) {
        FWriteOldPrefix = newValue;
    }

    /**
     * Procedure wrapper for the class factory; invoke calls the wrapped method with no arguments
     * and casts the result to TElPGPSecretKey.
     */
    private static final class VirtualCreateProc extends FpcBaseProcVarType
    {
        public VirtualCreateProc()
        {
            super();
        }

        public VirtualCreateProc(java.lang.Object aSelf, String aMethod, Class[] params)
        {
            super(aSelf, aMethod, params);
        }

        public VirtualCreateProc(TMethod m)
        {
            super(m);
        }

        public final TElPGPSecretKey invoke() 
        {
            return (TElPGPSecretKey) invokeObjectFunc(new Object[0]);
        }

    }

}
