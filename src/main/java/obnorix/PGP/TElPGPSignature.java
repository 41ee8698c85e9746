/*
 * Wraps one PGP signature entity, FSignature, and presents its header values and its subpackets as
 * typed properties, with FTrust holding separate trust data. The FReadOnly flag decides much of
 * the behaviour. Setters and changes to hashed subpackets throw while it is true. Key-ID lookup,
 * saving and the text-signature test only act while it is true. Loading, the entity constructor
 * and assignFromX509 all end by setting it. Typed getters find a subpacket through
 * getExtensionByType, and setters first add one with addExtension when none exists. Output goes
 * through the FOnWrite handler or straight to a stream, and saveOnePassToStream swaps that handler
 * out for the duration of one call.
 */
package obnorix.PGP;

import static obnorix.PGP.TSBPGPSignatureExtension.*;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;

public class TElPGPSignature extends TObject
{
    /**
     * Setting this through setUseOldPackets also pushes the same value into the entity;
     * getUseOldPackets returns this field and does not ask the entity.
     */
    boolean FUseOldPackets;
    /**
     * load, save and saveOnePass act only when the handler's method.code is non-null. The
     * accessors copy handlers in and out with fpcDeepCopy rather than keeping the caller's object.
     */
    TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
    TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
    /**
     * The entity holds every header field, the signature material and the subpacket list that this
     * class reads and writes. It is owned here and freed in Destroy.
     */
    TElPGPSignatureEntity FSignature = new TElPGPSignatureEntity();
    TElPGPTrust FTrust = new TElPGPTrust();
    /**
     * While true, setters throw and hashed subpackets cannot be added or removed. While false,
     * signerKeyID gives zeros, and save, saveToStream and saveOnePass write nothing.
     */
    boolean FReadOnly;
    /**
     * These flags are only set through setValidated, setStrictlyValid and assign, and each
     * constructor resets them to false. Nothing in this class uses them apart from their getters.
     */
    boolean FValidated;
    boolean FStrictlyValid;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * A new signature starts editable, with hash algorithm id 2 set on the entity as its default.
     */
    public TElPGPSignature()
    {
        super();
        FSignature.setHashAlgorithm(2);
        FReadOnly = false;
        FValidated = false;
        FStrictlyValid = false;
    }

    /**
     * Copies the source entity and then, for an editable copy, replaces the signature material
     * with two empty arrays. The copy keeps the source's header and subpackets but carries no
     * signature values, and it can be changed and re-signed. A read-only copy keeps the material
     * as copied. FTrust, the flags and the handlers are not taken from Source.
     */
    public TElPGPSignature(TElPGPSignature Source, boolean asReadOnly)
    {
        super();
        TSBPGPSignatureMaterial sigMaterial = new TSBPGPSignatureMaterial();
        FSignature.setHashAlgorithm(2);
        FReadOnly = false;
        FValidated = false;
        FStrictlyValid = false;
        FSignature.assign(Source.FSignature);
        if (!asReadOnly)
        {
            FReadOnly = false;
            sigMaterial.Value0 = new byte[0];
            sigMaterial.Value1 = new byte[0];
            this.FSignature.setSignatureMaterial(sigMaterial);
        }
        else
        {
            FReadOnly = true;
        }
    }

    /**
     * Wraps a copy of an existing entity and locks it at once. This is the path that
     * create(ClassType, Entity) reaches.
     */
    public TElPGPSignature(TElPGPSignatureEntity Source)
    {
        super();
        FSignature.setHashAlgorithm(2);
        FReadOnly = false;
        FValidated = false;
        FStrictlyValid = false;
        this.FSignature.assign(Source);
        FReadOnly = true;
    }

    /**
     * Frees the owned entity and trust. Each is passed in a one-element array so that freeAndNil
     * can also clear the field, which leaves FSignature and FTrust null after this returns.
     */
    @Override
    public void Destroy()
    {
        {
            Object[] tempVar = {FSignature};
            SBUtils.freeAndNil(tempVar);
            FSignature = (TElPGPSignatureEntity) tempVar[0];
        }
        {
            Object[] tempVar = {FTrust};
            SBUtils.freeAndNil(tempVar);
            FTrust = (TElPGPTrust) tempVar[0];
        }
        super.Destroy();
    }

    /**
     * Because the parameter is already typed TElPGPSignature, the instanceof test fails only for
     * null, so a null Value raises EElPGPInvalidTypeCastException rather than a
     * NullPointerException. Entity, trust and the three flags are copied; FUseOldPackets and the
     * event handlers are not.
     */
    public final void assign(final TElPGPSignature Value)
    {
        if (!(Value instanceof TElPGPSignature))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        this.FSignature.assign(Value.FSignature);
        this.FTrust.assign(Value.FTrust);
        FReadOnly = Value.FReadOnly;
        FValidated = Value.FValidated;
        FStrictlyValid = Value.FStrictlyValid;
    }

    /**
     * Builds a certification signature from an X.509 certificate. setCreationTime,
     * setExpirationTime and the hashed addExtension calls all throw when FReadOnly is set, so this
     * must run on an editable signature. It locks the signature at the end.
     */
    protected final void assignFromX509(TElX509Certificate X509)
    {
        TSBPGPSignatureMaterial sigMaterial = new TSBPGPSignatureMaterial();
        FSignature.setSignatureClass((byte)16);
        this.setVersion((byte)4);
        this.setCreationTime(X509.getValidFrom());
        // Both dates are turned into OLE automation day numbers. Their difference, in days, times
        // 86400 gives the expiration in seconds, rounded to an int. For example, a validity of 365
        // days gives 365 × 86400 = 31,536,000, and a 12-hour validity of 0.5 days gives 43,200.
        double a = SBDateUtils.dateTimeToOADate(X509.getValidFrom());
        double b = SBDateUtils.dateTimeToOADate(X509.getValidTo());
        this.setExpirationTime((int)Math.round((b - a) * 24 * 60 * 60));
        // Only when bit value 4 is set in the certificate's included-extensions mask. The first
        // key-flags subpacket is reused, or a hashed, non-critical one is added, and the
        // key-cert-sign and data-encipherment usage bits are copied into it.
        if ((X509.getExtensions().getIncluded() & 4) == 4)
        {
            int SigSubpktCount = this.getExtensionCount(seKeyFlags);
            if (SigSubpktCount == 0)
            {
                this.addExtension(seKeyFlags, true, false);
            }
            TElPGPKeyFlagsSignatureSubpacket KeyFlags = (TElPGPKeyFlagsSignatureSubpacket) (this.getExtensionByType(seKeyFlags, 0));
            KeyFlags.setCertifyOtherKeys(X509.getExtensions().getKeyUsage().getKeyCertSign());
            KeyFlags.setEncryptData(X509.getExtensions().getKeyUsage().getDataEncipherment());
        }
        {
            // A new hashed X509 subpacket is added on every call, with no count check, and
            // X509.clone is called with that subpacket's certificate object. getX509Certificate
            // later reads only the first such subpacket.
            TElX509Certificate tempObj = ((TElPGPX509SignatureSubpacket) (this.getExtensions(this.addExtension(seX509Certificate, true, false)))).getCertificate();
            X509.clone(tempObj, true);
        }
        FSignature.setHashAlgorithm(2);
        // Public-key algorithm 100 is the value that getIsX509Certificate requires, alongside the
        // X509 subpacket added above.
        FSignature.setPublicKeyAlgorithm(100);
        FSignature.setLeftBits((short)0);
        // Value0 is sized to three bytes and filled with fixed values; Value1 is left as the new
        // material object holds it.
        sigMaterial.Value0 = (byte[]) system.fpc_setlength_dynarr_generic(sigMaterial.Value0, new byte[3], false, true);
        sigMaterial.Value0[0] = (byte)0;
        sigMaterial.Value0[1] = (byte)1;
        sigMaterial.Value0[2] = (byte)1;
        this.FSignature.setSignatureMaterial(sigMaterial);
        FReadOnly = true;
    }

    /**
     * Trust is taken from Value only when the low byte of its trust flags is non-zero. An empty
     * trust record on Value therefore never overwrites the trust already held here.
     */
    protected final void update(TElPGPSignature Value)
    {
        if ((Value.FTrust.FTrust.getFlags() & 0xFF) != 0)
            this.FTrust.assign(Value.FTrust);
    }

    /**
     * A null Dest raises EElPGPInvalidTypeCastException. Otherwise Dest.assign copies this
     * signature's entity, trust and flags into Dest.
     */
    public final void assignTo(TElPGPSignature Dest)
    {
        if (!(Dest instanceof TElPGPSignature))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        Dest.assign(this);
    }

    /**
     * Two signatures match when their public-key algorithm, their signer key ID and the first one
     * or two signature material values are equal. Any failing step returns false straight away.
     */
    protected final boolean compare(TElPGPSignature Value)
    {
        boolean result = false;
        byte[] KeyID = new byte[8];
        byte[] ValueKeyID = new byte[8];
        if (Value.FSignature.getPublicKeyAlgorithm() != FSignature.getPublicKeyAlgorithm())
            return result;
        // Both IDs come from signerKeyID, which gives eight zero bytes for an editable signature.
        // Two editable signatures with the same algorithm therefore always pass this step.
        system.fpc_copy_shallow_array(this.signerKeyID(), KeyID, -1, -1);
        system.fpc_copy_shallow_array(Value.signerKeyID(), ValueKeyID, -1, -1);
        if (!SBPGPUtils.compareKeyID(KeyID, ValueKeyID))
            return result;
        // number of signature material values to compare for the public key algorithm
        int SigMaterialLength;
        // Examples: algorithm 17 compares Value0 and Value1; algorithm 1 compares only Value0. An
        // algorithm outside these lists, such as 2, skips the loop entirely, so algorithm and key
        // ID alone decide the result.
        switch (FSignature.getPublicKeyAlgorithm())
        {
            case 1:
            case 3:
            case 100:
            {
                SigMaterialLength = 1;
                break;
            }
            case 17:
            case 19:
            case 20:
            case 22:
            {
                SigMaterialLength = 2;
                break;
            }
            default:
            {
                SigMaterialLength = 0;
                break;
            }
        }
        for (int I = 0, stop = SigMaterialLength - 1; I <= stop; I++)
        {
            byte[] Left;
            byte[] Right;
            if (I != 0)
            {
                {
                    TSBPGPSignatureMaterial tempVar3 = new TSBPGPSignatureMaterial();
                    FSignature.getSignatureMaterial().fpcDeepCopy(tempVar3);
                    Left = tempVar3.Value1;
                }
                {
                    TSBPGPSignatureMaterial tempVar4 = new TSBPGPSignatureMaterial();
                    Value.FSignature.getSignatureMaterial().fpcDeepCopy(tempVar4);
                    Right = tempVar4.Value1;
                }
            }
            else
            {
                {
                    TSBPGPSignatureMaterial tempVar5 = new TSBPGPSignatureMaterial();
                    FSignature.getSignatureMaterial().fpcDeepCopy(tempVar5);
                    Left = tempVar5.Value0;
                }
                {
                    TSBPGPSignatureMaterial tempVar6 = new TSBPGPSignatureMaterial();
                    Value.FSignature.getSignatureMaterial().fpcDeepCopy(tempVar6);
                    Right = tempVar6.Value0;
                }
            }
            // A null array counts as length 0, so null and empty compare equal. When the lengths
            // differ the result is false without looking at bytes, and when both are 0 compareMem
            // is skipped.
            int LLen = 0;
            if (Left != null)
            {
                LLen = Left.length;
            }
            int RLen = 0;
            if (Right != null)
            {
                RLen = Right.length;
            }
            if ((LLen != RLen) || ((LLen > 0 && !SBBufferUtils.compareMem(Left, 0, Right, 0, LLen))))
                return result;
        }
        result = true;
        return result;
    }

    /**
     * Does nothing without a read handler. The signature is unlocked and its subpacket list
     * emptied before the entity reads through FOnRead, so the list holds only what this read
     * produces. It is locked again afterwards.
     */
    protected final void load()
    {
        if (FOnRead.method.code != null)
        {
            FReadOnly = false;
            FSignature.getSubpackets().clear();
            FSignature.setOnRead(FOnRead);
            FSignature.load(null, null);
            FReadOnly = true;
        }
    }

    /**
     * No try/finally surrounds the read. If loadFromStream throws, FReadOnly stays false and the
     * subpacket list stays cleared.
     */
    public final void loadFromStream(TElStream Stream)
    {
        FReadOnly = false;
        FSignature.getSubpackets().clear();
        FSignature.loadFromStream(Stream);
        FReadOnly = true;
    }

    /**
     * An editable signature, or one without a write handler, returns quietly without writing
     * anything.
     */
    protected final void save()
    {
        if (FOnWrite.method.code != null && FReadOnly)
        {
            FSignature.setOnWrite(FOnWrite);
            FSignature.save(null, null);
        }
    }

    /**
     * Writes only a locked signature; an editable one writes nothing to Stream.
     */
    public final void saveToStream(TElStream Stream)
    {
        if (FReadOnly)
            this.FSignature.saveToStream(Stream);
    }

    /**
     * Writes a version 3 one-pass signature packet built from this signature's class, hash and
     * public-key algorithms and its signer key ID. Nested is set to 1 for every entry except the
     * last, which gets 0.
     */
    public final void saveOnePass(boolean Last)
    {
        if (FOnWrite.method.code != null && FReadOnly)
        {
            TElPGPOnePassSignatureEntity OnePassSig = new TElPGPOnePassSignatureEntity();
            try
            {
                OnePassSig.setVersion((byte)3);
                OnePassSig.setSignatureClass(FSignature.getSignatureClass());
                OnePassSig.setHashAlgorithm(FSignature.getHashAlgorithm());
                OnePassSig.setPublicKeyAlgorithm(FSignature.getPublicKeyAlgorithm());
                OnePassSig.setKeyID(this.signerKeyID());
                if (!Last)
                    OnePassSig.setNested((byte)1);
                else
                    OnePassSig.setNested((byte)0);
                OnePassSig.setOnWrite(FOnWrite);
                OnePassSig.save(null, null);
            }
            finally
            {
                {
                    // The temporary one-pass entity is freed in the finally block, so it is
                    // released even when save throws.
                    Object[] tempVar2 = {OnePassSig};
                    SBUtils.freeAndNil(tempVar2);
                    OnePassSig = (TElPGPOnePassSignatureEntity) tempVar2[0];
                }
            }
        }
    }

    /**
     * The current FOnWrite is saved, replaced by a handler bound to the wrapper's write method,
     * and restored afterwards. saveOnePass therefore writes into Stream without the caller's
     * handler being lost.
     */
    public final void saveOnePassToStream(TElStream Stream, boolean Last)
    throws ClassNotFoundException
    {
        TSBPGPWriteEvent oldHandler = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(oldHandler);
        TElPGPStreamIO wrapper = new TElPGPStreamIO(Stream);
        try
        {
            {
                // The parameter types must match the wrapper's write method: two TObject values, a
                // byte array ("[B" is the JVM name for byte[]) and two ints. Class.forName is why
                // ClassNotFoundException is declared.
                Class[] tempObjArray0 = {TObject.class, TObject.class, Class.forName("[B"), int.class, int.class};
                FpcBaseProcVarType tempVar0 = new TSBPGPWriteEvent(wrapper, "write", tempObjArray0);
                tempVar0.fpcDeepCopy(FOnWrite);
                this.saveOnePass(Last);
            }
        }
        finally
        {
            // Restoring happens in finally, so FOnWrite returns to the caller's handler even if
            // writing throws, and the stream wrapper is freed after that.
            oldHandler.fpcDeepCopy(FOnWrite);
            {
                Object[] tempVar2 = {wrapper};
                SBUtils.freeAndNil(tempVar2);
                wrapper = (TElPGPStreamIO) tempVar2[0];
            }
        }
    }

    /**
     * Requires both public-key algorithm 100 and at least one X509 subpacket, which is the pair
     * that assignFromX509 produces.
     */
    public final boolean getIsX509Certificate()
    {
        return (FSignature.getPublicKeyAlgorithm() == 100) && (this.getExtensionByType(seX509Certificate, 0) != null);
    }

    /**
     * Returns the certificate object held by the first X509 subpacket, not a copy. It returns null
     * when getIsX509Certificate is false.
     */
    public final TElX509Certificate getX509Certificate()
    {
        TElX509Certificate result = null;
        if (this.getIsX509Certificate())
        {
            TElPGPX509SignatureSubpacket X509Subpkt = (TElPGPX509SignatureSubpacket) (this.getExtensionByType(seX509Certificate, 0));
            if (X509Subpkt != null)
                result = X509Subpkt.getCertificate();
        }
        return result;
    }

    public final int getSignatureClass()
    {
        int result = 0;
        result = FSignature.getSignatureClass() & 0xFF;
        return result;
    }

    /**
     * Maps signature classes 16 to 19 onto 0 to 3. Any other class also yields 0, so a result of 0
     * does not prove that the class is 16.
     */
    public final int getCertificationType()
    {
        int result = 0;
        if ((FSignature.getSignatureClass() & 0xFF) == 16)
            result = 0;
        else
            if ((FSignature.getSignatureClass() & 0xFF) == 17)
                result = 1;
            else
                if ((FSignature.getSignatureClass() & 0xFF) == 18)
                    result = 2;
                else
                    if ((FSignature.getSignatureClass() & 0xFF) == 19)
                        result = 3;
        return result;
    }

    /**
     * Allowed only while the class is still 0 or already 16 to 19; anything else throws. For
     * example, class 0 with Value 2 becomes class 18. A Value outside 0 to 3 leaves the class
     * unchanged, and FReadOnly is not checked here.
     */
    public final void setCertificationType(int Value)
    {
        if (((FSignature.getSignatureClass() & 0xFF) != 0) && ((FSignature.getSignatureClass() & 0xFF) != 16) && ((FSignature.getSignatureClass() & 0xFF) != 17) && ((FSignature.getSignatureClass() & 0xFF) != 18) && ((FSignature.getSignatureClass() & 0xFF) != 19))
            throw new EElPGPException("Invalid signature type");
        switch (Value)
        {
            case 0:
                FSignature.setSignatureClass((byte)16);
                break;
            case 1:
                FSignature.setSignatureClass((byte)17);
                break;
            case 2:
                FSignature.setSignatureClass((byte)18);
                break;
            case 3:
                FSignature.setSignatureClass((byte)19);
                break;
        }

    }

    /**
     * Always returns a new eight-byte array. Version 2 or 3 takes the entity's KeyID. Version 4
     * takes the first issuer-key-ID subpacket, or zeros when there is none. Any other version
     * throws.
     */
    public final byte[] signerKeyID()
    {
        byte[] result = new byte[8];
        if (!FReadOnly)
        {
            system.fillchar(result, 8, (byte)0);
        }
        else
            if (((FSignature.getVersion() & 0xFF) == 3) || ((FSignature.getVersion() & 0xFF) == 2))
            {
                system.fpc_copy_shallow_array(FSignature.getKeyID(), result, -1, -1);
            }
            else
                if ((FSignature.getVersion() & 0xFF) == 4)
                {
                    TElPGPIssuerKeyIDSignatureSubpacket issuerKeyIDSubpkt = (TElPGPIssuerKeyIDSignatureSubpacket) (this.getExtensionByType(seIssuerKeyID, 0));
                    if (issuerKeyIDSubpkt == null)
                        system.fillchar(result, 8, (byte)0);
                    else
                    {
                        system.fpc_copy_shallow_array(issuerKeyIDSubpkt.getKeyID(), result, -1, -1);
                    }
                }
                else
                    throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        return result;
    }

    /**
     * Stores the choice here and on the entity, so both getUseOldPackets and the entity's writer
     * see it.
     */
    public final void setUseOldPackets(boolean Value)
    {
        FUseOldPackets = Value;
        FSignature.setOldPacket(Value);
    }

    /**
     * An editable signature reads the creation-time subpacket whatever its version, returning
     * emptyDateTime when there is none. A locked one uses the header time for versions 2 and 3. A
     * locked version 4 signature without the subpacket throws rather than returning an empty date.
     */
    public final Date getCreationTime()
    {
        Date result = null;
        if (!FReadOnly)
        {
            if (this.getExtensionCount(seCreationTime) <= 0)
            {
                result = SBDateUtils.emptyDateTime();
                return result;
            }
            TElPGPCreationTimeSignatureSubpacket ctime = (TElPGPCreationTimeSignatureSubpacket) (this.getExtensionByType(seCreationTime, 0));
            result = ctime.getCreationTime();
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) == 3) || ((FSignature.getVersion() & 0xFF) == 2))
                result = FSignature.getCreationTime();
            else
            {
                if ((FSignature.getVersion() & 0xFF) == 4)
                {
                    TElPGPCreationTimeSignatureSubpacket ctime = (TElPGPCreationTimeSignatureSubpacket) (this.getExtensionByType(seCreationTime, 0));
                    if (ctime == null)
                        throw new EElPGPInvalidSignatureException("Invalid signature subpackets");
                    result = ctime.getCreationTime();
                }
                else
                    throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            }
        }
        return result;
    }

    /**
     * The first call adds a hashed, non-critical creation-time subpacket; later calls overwrite
     * the first one. Casting without a null check relies on the count test just before it.
     */
    public final void setCreationTime(final Date Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seCreationTime) == 0)
            this.addExtension(seCreationTime, true, false);
        ((TElPGPCreationTimeSignatureSubpacket) (this.getExtensionByType(seCreationTime, 0))).setCreationTime(Value);
    }

    /**
     * Returns 0 both when a version 4 signature has no expiration subpacket and for versions 2 and
     * 3. Any other version throws.
     */
    public final int getExpirationTime()
    {
        int result = 0;
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPExpirationTimeSignatureSubpacket et = (TElPGPExpirationTimeSignatureSubpacket) (this.getExtensionByType(seExpirationTime, 0));
            if (et != null)
                result = et.getExpirationTime();
            else
                result = 0;
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = 0;
        }
        return result;
    }

    /**
     * Unlike the other setters, this adds its subpacket as critical, since the third argument to
     * addExtension is true.
     */
    public final void setExpirationTime(int Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seExpirationTime) == 0)
            this.addExtension(seExpirationTime, true, true);
        ((TElPGPExpirationTimeSignatureSubpacket) (this.getExtensionByType(seExpirationTime, 0))).setExpirationTime(Value);
    }

    public final int getHashAlgorithm()
    {
        int result = 0;
        result = FSignature.getHashAlgorithm();
        return result;
    }

    /**
     * The default constructor presets id 2. Once locked, the hash algorithm can no longer change.
     */
    public final void setHashAlgorithm(int Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        else
            FSignature.setHashAlgorithm(Value);
    }

    /**
     * Like getExpirationTime, this returns 0 for a missing subpacket and for versions 2 and 3, and
     * throws for any other version.
     */
    public final int getKeyExpirationTime()
    {
        int result = 0;
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPKeyExpirationTimeSignatureSubpacket kt = (TElPGPKeyExpirationTimeSignatureSubpacket) (this.getExtensionByType(seKeyExpirationTime, 0));
            if (kt != null)
                result = kt.getExpires();
            else
                result = 0;
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = 0;
        }
        return result;
    }

    public final void setKeyExpirationTime(int Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seKeyExpirationTime) == 0)
            this.addExtension(seKeyExpirationTime, true, false);
        ((TElPGPKeyExpirationTimeSignatureSubpacket) (this.getExtensionByType(seKeyExpirationTime, 0))).setExpires(Value);
    }

    public final byte getVersion()
    {
        byte result = 0;
        result = (byte)(FSignature.getVersion() & 0xFF);
        return result;
    }

    /**
     * Version 2 is read by the getters but cannot be set here, so only signatures loaded as
     * version 2 carry it.
     */
    public final void setVersion(byte Value)
    {
        int tempVar = Value & 0xFF;
        // only versions 3 and 4 can be set
        if ((tempVar != 3) && (tempVar != 4))
            throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        else
            FSignature.setVersion((byte)tempVar);
    }

    /**
     * A missing exportable subpacket, or a version 2 or 3 signature, counts as exportable (true).
     */
    public final boolean getExportable()
    {
        boolean result = true;
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPExportableCertificationSignatureSubpacket ec = (TElPGPExportableCertificationSignatureSubpacket) (this.getExtensionByType(seExportable, 0));
            if (ec != null)
                result = ec.getExportable();
            else
                result = true;
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = true;
        }
        return result;
    }

    public final void setExportable(boolean Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seExportable) == 0)
            this.addExtension(seExportable, true, false);
        ((TElPGPExportableCertificationSignatureSubpacket) (this.getExtensionByType(seExportable, 0))).setExportable(Value);
    }

    /**
     * A missing revocable subpacket, or a version 2 or 3 signature, counts as revocable (true).
     */
    public final boolean getRevocable()
    {
        boolean result = true;
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPRevocableSignatureSubpacket rc = (TElPGPRevocableSignatureSubpacket) (this.getExtensionByType(seRevocable, 0));
            if (rc != null)
                result = rc.getRevocable();
            else
                result = true;
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = true;
        }
        return result;
    }

    public final void setRevocable(boolean Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seRevocable) == 0)
            this.addExtension(seRevocable, true, false);
        ((TElPGPRevocableSignatureSubpacket) (this.getExtensionByType(seRevocable, 0))).setRevocable(Value);
    }

    /**
     * Level and amount live in one shared trust subpacket. This reads the level from the first
     * one, or gives 0 when there is none.
     */
    public final byte getTrustLevel()
    {
        byte result = 0;
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPTrustSignatureSubpacket trust = (TElPGPTrustSignatureSubpacket) (this.getExtensionByType(seTrust, 0));
            if (trust != null)
                result = (byte)(trust.getLevel() & 0xFF);
            else
                result = 0;
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = 0;
        }
        return result;
    }

    /**
     * The first call to this or setTrustAmount creates the shared trust subpacket. Each setter
     * changes only its own field of it.
     */
    public final void setTrustLevel(byte Value)
    {
        byte tempVar = (byte)(Value & 0xFF);
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seTrust) == 0)
            this.addExtension(seTrust, true, false);
        ((TElPGPTrustSignatureSubpacket) (this.getExtensionByType(seTrust, 0))).setLevel(tempVar);
    }

    public final byte getTrustAmount()
    {
        byte result = 0;
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPTrustSignatureSubpacket trust = (TElPGPTrustSignatureSubpacket) (this.getExtensionByType(seTrust, 0));
            if (trust != null)
                result = (byte)(trust.getAmount() & 0xFF);
            else
                result = 0;
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = 0;
        }
        return result;
    }

    public final void setTrustAmount(byte Value)
    {
        byte tempVar = (byte)(Value & 0xFF);
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seTrust) == 0)
            this.addExtension(seTrust, true, false);
        ((TElPGPTrustSignatureSubpacket) (this.getExtensionByType(seTrust, 0))).setAmount(tempVar);
    }

    /**
     * Without a primary-user-ID subpacket, or for versions 2 and 3, the result is false.
     */
    public final boolean getPrimaryUserID()
    {
        boolean result = false;
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPPrimaryUserIDSignatureSubpacket puid = (TElPGPPrimaryUserIDSignatureSubpacket) (this.getExtensionByType(sePrimaryUserID, 0));
            if (puid != null)
                result = puid.getPrimary();
            else
                result = false;
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = false;
        }
        return result;
    }

    public final void setPrimaryUserID(boolean Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(sePrimaryUserID) == 0)
            this.addExtension(sePrimaryUserID, true, false);
        ((TElPGPPrimaryUserIDSignatureSubpacket) (this.getExtensionByType(sePrimaryUserID, 0))).setPrimary(Value);
    }

    /**
     * Gives an empty string when there is no policy subpacket and for versions 2 and 3; other
     * versions throw.
     */
    public final String getPolicyURL()
    {
        String result = "";
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPPolicyURLSignatureSubpacket purl = (TElPGPPolicyURLSignatureSubpacket) (this.getExtensionByType(sePolicyURL, 0));
            if (purl != null)
                result = purl.getURL();
            else
                result = "";
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = "";
        }
        return result;
    }

    public final void setPolicyURL(final String Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(sePolicyURL) == 0)
            this.addExtension(sePolicyURL, true, false);
        ((TElPGPPolicyURLSignatureSubpacket) (this.getExtensionByType(sePolicyURL, 0))).setURL(Value);
    }

    public final String getSignerUserID()
    {
        String result = "";
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPSignersUserIDSignatureSubpacket uid = (TElPGPSignersUserIDSignatureSubpacket) (this.getExtensionByType(seSignerUserID, 0));
            if (uid != null)
                result = uid.getUserID();
            else
                result = "";
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = "";
        }
        return result;
    }

    public final void setSignerUserID(final String Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seSignerUserID) == 0)
            this.addExtension(seSignerUserID, true, false);
        ((TElPGPSignersUserIDSignatureSubpacket) (this.getExtensionByType(seSignerUserID, 0))).setUserID(Value);
    }

    /**
     * Returns only the comment text of the first reason-for-revocation subpacket, or an empty
     * string when there is none.
     */
    public final String getReasonForRevocation()
    {
        String result = "";
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPReasonForRevocationSignatureSubpacket rfr = (TElPGPReasonForRevocationSignatureSubpacket) (this.getExtensionByType(seReasonForRevocation, 0));
            if (rfr != null)
                result = rfr.getComment();
            else
                result = "";
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = "";
        }
        return result;
    }

    public final void setReasonForRevocation(final String Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        if (this.getExtensionCount(seReasonForRevocation) == 0)
            this.addExtension(seReasonForRevocation, true, false);
        ((TElPGPReasonForRevocationSignatureSubpacket) (this.getExtensionByType(seReasonForRevocation, 0))).setComment(Value);
    }

    /**
     * Counts regular-expression subpackets whatever the signature version, unlike
     * getRegularExpression, which checks the version.
     */
    public final int getRegularExpressionCount()
    {
        int result = 0;
        result = this.getExtensionCount(seRegExp);
        return result;
    }

    public final String getRegularExpression(int Index)
    {
        String result = "";
        if ((FSignature.getVersion() & 0xFF) == 4)
        {
            TElPGPRegularExpressionSignatureSubpacket re = (TElPGPRegularExpressionSignatureSubpacket) (this.getExtensionByType(seRegExp, Index));
            if (re != null)
                result = re.getExpression();
            else
                result = "";
        }
        else
        {
            if (((FSignature.getVersion() & 0xFF) != 3) && ((FSignature.getVersion() & 0xFF) != 2))
                throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
            else
                result = "";
        }
        return result;
    }

    /**
     * Grows the list until Index exists, then writes that entry. For example, with one expression
     * and Index 3, three empty subpackets are added (indexes 1 to 3) and index 3 gets Value.
     */
    public final void setRegularExpression(int Index, final String Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        while (this.getExtensionCount(seRegExp) <= Index)
        {
            this.addExtension(seRegExp, true, false);
        }
        ((TElPGPRegularExpressionSignatureSubpacket) (this.getExtensionByType(seRegExp, Index))).setExpression(Value);
    }

    /**
     * Adds empty entries or removes entries from the end. For example, going from a count of 4 to
     * 2 removes index 3 and then index 2. A negative Value removes them all.
     */
    public final void setRegularExpressionCount(int Value)
    {
        if (FReadOnly)
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        while (this.getExtensionCount(seRegExp) < Value)
        {
            this.addExtension(seRegExp, true, false);
        }
        while (Value < this.getExtensionCount(seRegExp))
        {
            this.removeExtension(seRegExp, this.getExtensionCount(seRegExp) - 1);
        }
    }

    /**
     * True for signature classes 32, 40 and 48 (0x20, 0x28, 0x30), matching the three tests below.
     */
    public final boolean getRevocation()
    {
        boolean Result = this.isKeyRevocation() || this.isSubkeyRevocation() || this.isUserRevocation();
        return Result;
    }

    public final boolean isKeyRevocation()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) == 32;
        return Result;
    }

    public final boolean isSubkeyRevocation()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) == 40;
        return Result;
    }

    public final boolean isUserRevocation()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) == 48;
        return Result;
    }

    /**
     * Classes 0 and 1 both count as document signatures; getTextSignature separates out class 1.
     */
    public final boolean isDocumentSignature()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) < 2;
        return Result;
    }

    public final boolean isStandalone()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) == 2;
        return Result;
    }

    /**
     * Classes 16 to 19 (0x10 to 0x13), the same range that getCertificationType maps onto 0 to 3.
     */
    public final boolean isUserCertification()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) >= 16 && (FSignature.getSignatureClass() & 0xFF) < 20;
        return Result;
    }

    public final boolean isSubkeyBinding()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) == 24;
        return Result;
    }

    public final boolean isDirectKeySignature()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) == 31;
        return Result;
    }

    public final boolean isTimestampSignature()
    {
        boolean Result = (FSignature.getSignatureClass() & 0xFF) == 64;
        return Result;
    }

    /**
     * Returns true only for a locked signature of class 1, so an editable class 1 signature
     * reports false.
     */
    protected final boolean getTextSignature()
    {
        boolean result = false;
        if ((FSignature != null) && (FReadOnly))
            result = (FSignature.getSignatureClass() & 0xFF) == 1;
        else
            result = false;
        return result;
    }

    /**
     * Index is a position in the whole subpacket list, not within one type. Values out of range
     * give null instead of throwing.
     */
    public final TElPGPSignatureSubpacket getExtensions(int Index)
    {
        TElPGPSignatureSubpacket result = null;
        if ((Index >= 0) && (FSignature.getSubpackets().getCount() > Index))
            result = (TElPGPSignatureSubpacket)FSignature.getSubpackets().getItem(Index);
        else
            result = null;
        return result;
    }

    /**
     * Only hashed subpackets are blocked on a locked signature, so unhashed ones can still be
     * added after loading. The returned value is the new entry's position in the whole list, as
     * given by the list's add method.
     */
    public final int addExtension(TSBPGPSignatureExtension Extension, boolean Hashed, boolean Critical)
    {
        int result = 0;
        if ((FReadOnly) && (Hashed))
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        TElPGPSignatureSubpacket tempVar = null;
        switch (Extension.fpcOrdinal())
        {
            case 1:
                tempVar = new TElPGPCreationTimeSignatureSubpacket();
                break;
            case 2:
                tempVar = new TElPGPExpirationTimeSignatureSubpacket();
                break;
            case 3:
                tempVar = new TElPGPExportableCertificationSignatureSubpacket();
                break;
            case 4:
                tempVar = new TElPGPTrustSignatureSubpacket();
                break;
            case 5:
                tempVar = new TElPGPRegularExpressionSignatureSubpacket();
                break;
            case 6:
                tempVar = new TElPGPRevocableSignatureSubpacket();
                break;
            case 7:
                tempVar = new TElPGPKeyExpirationTimeSignatureSubpacket();
                break;
            case 8:
                tempVar = new TElPGPPreferredSymmetricAlgorithmsSignatureSubpacket();
                break;
            case 9:
                tempVar = new TElPGPRevocationKeySignatureSubpacket();
                break;
            case 10:
                tempVar = new TElPGPIssuerKeyIDSignatureSubpacket();
                break;
            case 11:
                tempVar = new TElPGPNotationDataSignatureSubpacket();
                break;
            case 12:
                tempVar = new TElPGPPreferredHashAlgorithmsSignatureSubpacket();
                break;
            case 13:
                tempVar = new TElPGPPreferredCompressionAlgorithmsSignatureSubpacket();
                break;
            case 14:
                tempVar = new TElPGPKeyServerPreferencesSignatureSubpacket();
                break;
            case 15:
                tempVar = new TElPGPPreferredKeyServerSignatureSubpacket();
                break;
            case 16:
                tempVar = new TElPGPPrimaryUserIDSignatureSubpacket();
                break;
            case 17:
                tempVar = new TElPGPPolicyURLSignatureSubpacket();
                break;
            case 18:
                tempVar = new TElPGPKeyFlagsSignatureSubpacket();
                break;
            case 19:
                tempVar = new TElPGPSignersUserIDSignatureSubpacket();
                break;
            case 20:
                tempVar = new TElPGPReasonForRevocationSignatureSubpacket();
                break;
            case 21:
                tempVar = new TElPGPFeaturesSignatureSubpacket();
                break;
            case 22:
                tempVar = new TElPGPTargetSignatureSubpacket();
                break;
            case 23:
                tempVar = new TElPGPEmbeddedSignatureSignatureSubpacket();
                break;
            case 24:
                tempVar = new TElPGPX509SignatureSubpacket();
                break;
        }

        // An ordinal with no case above, including 0, adds nothing and returns -1.
        if (tempVar == null)
            result = -1;
        else
        {
            tempVar.setHashed(Hashed);
            tempVar.setCritical(Critical);
            result = FSignature.getSubpackets().add(tempVar);
        }
        return result;
    }

    public final boolean removeExtension(TSBPGPSignatureExtension Extension, int Index)
    {
        boolean result = false;
        TElPGPSignatureSubpacket subpacket = this.getExtensionByType(Extension, Index);
        // The read-only check applies only when the subpacket exists and is hashed, so unhashed
        // ones can be removed from a locked signature.
        if ((subpacket != null) && (FReadOnly) && (subpacket.getHashed()))
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        // An extension that maps to no positive subpacket type returns false without touching the
        // list.
        int subpktType = SBPGPUtils.getSigSubpktTypeByExtension(Extension) & 0xFF;
        if (subpktType <= 0)
        {
            result = false;
            return result;
        }
        result = FSignature.getSubpackets().removeSubpacket((byte)subpktType, Index);
        return result;
    }

    /**
     * Index is a position in the whole list, as in getExtensions. A hashed subpacket at that
     * position is protected while FReadOnly is set.
     */
    public final boolean removeExtension(int Index)
    {
        boolean result = false;
        TElPGPSignatureSubpacket subpacket = this.getExtensions(Index);
        if ((subpacket != null) && (FReadOnly) && (subpacket.getHashed()))
            throw new EElPGPInvalidSignatureException("Signature is in read-only state");
        result = FSignature.getSubpackets().removeSubpacketByIndex(Index);
        return result;
    }

    /**
     * Converts the extension to its wire subpacket type and asks the subpacket list for the
     * Index-th entry of that type. There is no version or read-only check.
     */
    public final TElPGPSignatureSubpacket getExtensionByType(TSBPGPSignatureExtension Extension, int Index)
    {
        TElPGPSignatureSubpacket result = null;
        int Index1 = Index;
        int subpktType = SBPGPUtils.getSigSubpktTypeByExtension(Extension) & 0xFF;
        result = FSignature.getSubpackets().getSubpacket((byte)subpktType, Index1);
        return result;
    }

    /**
     * Null entries in the list are skipped while counting, so they never match any type.
     */
    public final int getExtensionCount(TSBPGPSignatureExtension Extension)
    {
        int result = 0;
        // ordinal 0 counts all subpackets
        if (Extension.fpcOrdinal() != 0)
        {
            int subpktType = SBPGPUtils.getSigSubpktTypeByExtension(Extension) & 0xFF;
            for (int I = 0, stop = FSignature.getSubpackets().getCount() - 1; I <= stop; I++)
            {
                if (FSignature.getSubpackets().getItem(I) != null)
                    if ((((TElPGPSignatureSubpacket) FSignature.getSubpackets().getItem(I)).getSubpacketType() & 0xFF) == subpktType)
                        result++;
            }
        }
        else
            result = FSignature.getSubpackets().getCount();
        return result;
    }

    public final void clearExtensions()
    {
        FSignature.getSubpackets().clear();
    }

    /**
     * Binds a procedure variable to ClassType and the static method name
     * create__fpcvirtualclassmethod__ with a Class parameter, then invokes it, so the method found
     * on ClassType creates the instance.
     */
    public static TElPGPSignature create(Class<? extends TElPGPSignature> ClassType)
    {
        TElPGPSignature result;
        CreateDefaultProcVar Method = new CreateDefaultProcVar();
        new CreateDefaultProcVar(ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class}).fpcDeepCopy(Method);
        result = Method.invoke();
        return result;
    }

    /**
     * Does the same as create(ClassType), but looks up the overload that also takes an entity and
     * passes Entity to it.
     */
    public static TElPGPSignature create(Class<? extends TElPGPSignature> ClassType, TElPGPSignatureEntity Entity)
    {
        TElPGPSignature result;
        CreateEntityProcVar Method = new CreateEntityProcVar();
        new CreateEntityProcVar(ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPGPSignatureEntity.class}).fpcDeepCopy(Method);
        result = Method.invoke(Entity);
        return result;
    }

    /**
     * Ignores classType and always builds an editable TElPGPSignature.
     */
    public static TElPGPSignature create__fpcvirtualclassmethod__(Class<? extends TElPGPSignature> classType)
    {
        TElPGPSignature result;
        result = new TElPGPSignature();
        return result;
    }

    /**
     * Ignores classType and builds a locked TElPGPSignature from a copy of Entity.
     */
    public static TElPGPSignature create__fpcvirtualclassmethod__(Class<? extends TElPGPSignature> classType, TElPGPSignatureEntity Entity)
    {
        TElPGPSignature result;
        result = new TElPGPSignature(Entity);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final boolean getIsTextSignature()
    {
        return getTextSignature();
    }

    /**
     * Returns a copy of the stored read handler, so changing the result does not change FOnRead.
     */
    protected TSBPGPReadEvent getOnRead()
    {
        TSBPGPReadEvent result = new TSBPGPReadEvent();
        FOnRead.fpcDeepCopy(result);
        return result;
    }

    protected TSBPGPWriteEvent getOnWrite()
    {
        TSBPGPWriteEvent result = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(result);
        return result;
    }

    public boolean getStrictlyValid()
    {
        return FStrictlyValid;
    }

    public TElPGPTrust getTrust()
    {
        return FTrust;
    }

    public boolean getUseOldPackets()
    {
        return FUseOldPackets;
    }

    public boolean getValidated()
    {
        return FValidated;
    }

    /**
     * Copies value into FOnRead instead of keeping the caller's object; load uses it only when its
     * method.code is set.
     */
    protected void setOnRead(TSBPGPReadEvent value)
    {
        value.fpcDeepCopy(FOnRead);
    }

    protected void setOnWrite(TSBPGPWriteEvent value)
    {
        value.fpcDeepCopy(FOnWrite);
    }

    public void setStrictlyValid(boolean value)
    {
        FStrictlyValid = value;
    }

    public void setValidated(boolean value)
    {
        FValidated = value;
    }

    /**
     * A typed procedure variable for the no-argument factory; invoke casts the reflective result
     * to TElPGPSignature.
     */
    private static final class CreateDefaultProcVar extends FpcBaseProcVarType
    {
        public CreateDefaultProcVar()
        {
            super();
        }

        public CreateDefaultProcVar(Object target0, String methodName, Class[] argumentTypes)
        {
            super(target0, methodName, argumentTypes);
        }

        public CreateDefaultProcVar(TMethod backingFpcMethod0)
        {
            super(backingFpcMethod0);
        }

        public final TElPGPSignature invoke()
        {
            TElPGPSignature result = (TElPGPSignature)invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class CreateEntityProcVar extends FpcBaseProcVarType
    {
        public CreateEntityProcVar()
        {
            super();
        }

        public CreateEntityProcVar(Object target0, String methodName, Class[] argumentTypes)
        {
            super(target0, methodName, argumentTypes);
        }

        public CreateEntityProcVar(TMethod backingFpcMethod0)
        {
            super(backingFpcMethod0);
        }

        public final TElPGPSignature invoke(TElPGPSignatureEntity entity)
        {
            // The entity is passed as the only call argument, and the result is cast to
            // TElPGPSignature.
            TElPGPSignature result = (TElPGPSignature)invokeObjectFunc(new Object[] { entity });
            return result;
        }
    }

}
