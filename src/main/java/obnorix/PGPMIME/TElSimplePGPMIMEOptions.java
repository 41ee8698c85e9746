/*
 * Holds the settings for a PGP/MIME message. These cover whether to sign, encrypt and compress it,
 * and the numeric hash, compression and symmetric cipher identifiers. They also cover the
 * encryption and protection types, packet-format flags, flags for ignoring header signers and
 * recipients, and two string lists, one of passphrases and one of armor headers. The constructor
 * fills in defaults and creates the armor header list, while the passphrase list comes from its
 * field initializer. assign copies another instance's settings into this one, and Destroy releases
 * both lists before the base class teardown.
 */
package obnorix.PGPMIME;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.PGP.TSBPGPEncryptionType;
import obnorix.PGP.TSBPGPProtectionType;

public  class TElSimplePGPMIMEOptions extends TSBBaseObject
{
    protected TElStringList FArmorHeaders;
    protected TSBPGPEncryptionType FEncryptionType;
    protected TSBPGPProtectionType FProtection;
    /**
     * Created by the field initializer, which runs before the constructor body, so both lists
     * exist before any setter or assign can run.
     */
    protected TElStringList FPassphrases = new TElStringList();
    protected int FCompressionAlgorithm;
    protected int FCompressionLevel;
    protected int FHashAlgorithm;
    protected int FSymmetricKeyAlgorithm;
    protected boolean FEncryptMessage;
    protected boolean FSignMessage;
    protected boolean FCompressMessage;
    protected boolean FUseOldPackets;
    protected boolean FUseNewFeatures;
    protected boolean FIgnoreHeaderSigners;
    protected boolean FIgnoreHeaderRecipients;

    /**
     * Runs once when the class loads; the helper it calls has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        // The list is wrapped in a one-element array so freeAndNil can replace the reference, and
        // the array slot is then written back to the field.
        Object[] passphrasesRef = {FPassphrases};
        SBUtils.freeAndNil(passphrasesRef);
        FPassphrases = (TElStringList) passphrasesRef[0];
        Object[] armorHeadersRef = {FArmorHeaders};
        SBUtils.freeAndNil(armorHeadersRef);
        FArmorHeaders = (TElStringList) armorHeadersRef[0];
        // Base teardown runs last, after both owned lists have been handled.
        super.Destroy();
    }

    public final void setArmorHeaders(TElStringList value)
    {
        // Calls assign on the list this object already holds rather than storing value, so the
        // field keeps referring to the same list instance.
        FArmorHeaders.assign(value);
    }

    public final void setPassphrases(TElStringList passphrases)
    {
        // Same pattern as setArmorHeaders: the owned passphrase list stays in place and receives
        // value through assign.
        FPassphrases.assign(passphrases);
    }

    public final void assign(TElSimplePGPMIMEOptions source)
    {
        FSignMessage = source.FSignMessage;
        FEncryptMessage = source.FEncryptMessage;
        FCompressMessage = source.FCompressMessage;
        FHashAlgorithm = source.FHashAlgorithm;
        FCompressionAlgorithm = source.FCompressionAlgorithm;
        FSymmetricKeyAlgorithm = source.FSymmetricKeyAlgorithm;
        FUseOldPackets = source.FUseOldPackets;
        FUseNewFeatures = source.FUseNewFeatures;

        // Both values are read through the source's getters; protection is stored through
        // setProtection while the encryption type is written to the field directly, which differs
        // only if a subclass overrides setProtection.
        FEncryptionType = source.getEncryptionType();
        setProtection(source.getProtection());

        // List contents go through assign into this object's own lists, so afterwards the two
        // instances still hold separate list objects.
        getPassphrases().assign(source.getPassphrases());
        getArmorHeaders().assign(source.getArmorHeaders());
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Message compression algorithm.
     */
    public int getCompressionAlgorithm()
    {
        return FCompressionAlgorithm;
    }

    public void setCompressionAlgorithm(int value)
    {
        FCompressionAlgorithm = value;
    }

    /**
     * Message compression level.
     */
    public int getCompressionLevel()
    {
        return FCompressionLevel;
    }

    public void setCompressionLevel(int value)
    {
        FCompressionLevel = value;
    }

    /**
     * Hash algorithm to use for signing.
     */
    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }

    /**
     * Symmetric cipher algorithm to use during encryption.
     */
    public int getSymmetricKeyAlgorithm()
    {
        return FSymmetricKeyAlgorithm;
    }

    public void setSymmetricKeyAlgorithm(int value)
    {
        FSymmetricKeyAlgorithm = value;
    }

    /**
     * Should the pipeline attempt to encrypt the message?
     */
    public boolean getEncryptMessage()
    {
        return FEncryptMessage;
    }

    public void setEncryptMessage(boolean value)
    {
        FEncryptMessage = value;
    }

    /**
     * Should the pipeline attempt to sign the message?
     */
    public boolean getSignMessage()
    {
        return FSignMessage;
    }

    public void setSignMessage(boolean value)
    {
        FSignMessage = value;
    }

    /**
     * Should the pipeline attempt to compress the message?
     */
    public boolean getCompressMessage()
    {
        return FCompressMessage;
    }

    public void setCompressMessage(boolean value)
    {
        FCompressMessage = value;
    }

    public boolean getIgnoreHeaderSigners()
    {
        return FIgnoreHeaderSigners;
    }

    public void setIgnoreHeaderSigners(boolean value)
    {
        FIgnoreHeaderSigners = value;
    }

    public boolean getIgnoreHeaderRecipients()
    {
        return FIgnoreHeaderRecipients;
    }

    public void setIgnoreHeaderRecipients(boolean value)
    {
        FIgnoreHeaderRecipients = value;
    }

    /**
     * Encryption / Decryption type.
     */
    public TSBPGPEncryptionType getEncryptionType()
    {
        return FEncryptionType;
    }

    public void setEncryptionType(TSBPGPEncryptionType value)
    {
        FEncryptionType = value;
    }

    /**
     * Passphrases to decrypt with.
     */
    public TElStringList getPassphrases()
    {
        // The owned list itself is returned, so edits made by the caller change these options
        // directly.
        return FPassphrases;
    }

    /**
     * Type of public-key operations while session is protected by keypairs.
     */
    public TSBPGPProtectionType getProtection()
    {
        return FProtection;
    }

    public void setProtection(TSBPGPProtectionType value)
    {
        FProtection = value;
    }

    /**
     * Use deprecated OpenPGP packets during encryption, signature or compression.
     */
    public boolean getUseOldPackets()
    {
        return FUseOldPackets;
    }

    public void setUseOldPackets(boolean value)
    {
        FUseOldPackets = value;
    }

    public boolean getUseNewFeatures()
    {
        return FUseNewFeatures;
    }

    public void setUseNewFeatures(boolean value)
    {
        FUseNewFeatures = value;
    }

    public TElStringList getArmorHeaders()
    {
        // Returns the live owned list, so adding or removing headers through it changes what these
        // options hold.
        return FArmorHeaders;
    }

    /**
     * Defaults are public-key encryption, normal protection, symmetric cipher identifier 3 and one
     * Version line in the armor headers; every other numeric field starts at 0 and every flag at
     * false, from Java field defaults.
     */
    public TElSimplePGPMIMEOptions()
    {
        FArmorHeaders = new TElStringList();
        // This entry stays the only armor header until the list is changed through
        // getArmorHeaders, setArmorHeaders or assign.
        FArmorHeaders.add("Version: ObnoRix 20.0.8385.0");
        FEncryptionType = TSBPGPEncryptionType.etPublicKey;
        FProtection = TSBPGPProtectionType.ptNormal;
        FSymmetricKeyAlgorithm = 3;
    }
}
