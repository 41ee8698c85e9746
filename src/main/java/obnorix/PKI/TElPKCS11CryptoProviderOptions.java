/*
 * Holds the settings for a PKCS#11 crypto provider: a set of boolean switches, an operation PIN
 * string and a default RSA public exponent buffer. init sets the defaults after the base class has
 * set its own. assign copies every setting from another instance of this class. The remaining
 * methods are plain getters and setters with no validation.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElCustomCryptoProviderOptions;

public class TElPKCS11CryptoProviderOptions extends TElCustomCryptoProviderOptions
{
    /**
     * Each of these flags is set only by init, assign or its own setter.
     */
    protected boolean FUseForPublicKeyOperations;
    protected boolean FUseForSymmetricKeyOperations;
    protected boolean FUseForHashingOperations;
    protected boolean FUseForNonPrivateOperations;
    protected boolean FForceUseForIndirectHashingOperations;
    protected boolean FDelayedPublicKeyImport;
    protected boolean FThreadSafe;
    protected boolean FIgnoreReportedSupportedAlgorithms;
    protected boolean FNormalizeSourceLength;
    protected String FOperationPIN;
    protected byte[] FDefRSAPublicExponent;
    protected boolean FAutoDetectStructAlignment;
    protected boolean FCreatePublicKeyObjects;
    protected boolean FSmartKeyImport;

    @Override
    protected void init()
    {
        super.init();

        // Of the UseFor switches only public-key use starts on. Delayed public key import, source
        // length normalization, public key object creation and smart key import also start true;
        // every other flag starts false, and the PIN starts empty.
        FUseForPublicKeyOperations = true;
        FUseForSymmetricKeyOperations = false;
        FUseForHashingOperations = false;
        FUseForNonPrivateOperations = false;
        FForceUseForIndirectHashingOperations = false;
        FDelayedPublicKeyImport = true;
        FThreadSafe = false;
        FIgnoreReportedSupportedAlgorithms = false;
        FNormalizeSourceLength = true;
        FOperationPIN = "";
        // The exponent array is resized to three bytes before the writes below, so indexes 0 to 2
        // are in range.
        FDefRSAPublicExponent = (byte[]) system.fpc_setlength_dynarr_generic(FDefRSAPublicExponent, new byte[3], false, true);
        FDefRSAPublicExponent[0] = 1;
        FDefRSAPublicExponent[1] = 0;
        FDefRSAPublicExponent[2] = 1;
        FAutoDetectStructAlignment = false;
        FCreatePublicKeyObjects = true;
        FSmartKeyImport = true;

    }


    @Override
    public void assign(TElCustomCryptoProviderOptions source)
    {
        // Base settings are copied first. The PKCS#11 fields are copied only when source is this
        // class or a subclass; otherwise they keep their current values.
        super.assign(source);

        if (source instanceof TElPKCS11CryptoProviderOptions)
        {
            TElPKCS11CryptoProviderOptions src = (TElPKCS11CryptoProviderOptions) source;

            FUseForPublicKeyOperations = src.FUseForPublicKeyOperations;
            FUseForSymmetricKeyOperations = src.FUseForSymmetricKeyOperations;
            FUseForHashingOperations = src.FUseForHashingOperations;
            FUseForNonPrivateOperations = src.FUseForNonPrivateOperations;
            FForceUseForIndirectHashingOperations = src.FForceUseForIndirectHashingOperations;
            FDelayedPublicKeyImport = src.FDelayedPublicKeyImport;
            FThreadSafe = src.FThreadSafe;
            FIgnoreReportedSupportedAlgorithms = src.FIgnoreReportedSupportedAlgorithms;
            FNormalizeSourceLength = src.FNormalizeSourceLength;
            FOperationPIN = src.FOperationPIN;
            // The exponent goes through cloneArray, the same way the setter stores it.
            FDefRSAPublicExponent = SBBufferUtils.cloneArray(src.FDefRSAPublicExponent);
            FAutoDetectStructAlignment = src.FAutoDetectStructAlignment;
            FCreatePublicKeyObjects = src.FCreatePublicKeyObjects;
            FSmartKeyImport = src.FSmartKeyImport;
        }
    }

    /**
     * Stores the result of cloneArray on the given value. Nothing checks its length or content.
     */
    public final void setDefaultRSAPublicExponent(byte[] value)
    {
        FDefRSAPublicExponent = SBBufferUtils.cloneArray(value);
    }

    public boolean getAutoDetectStructAlignment()
    {
        return FAutoDetectStructAlignment;
    }

    public boolean getCreatePublicKeyObjects()
    {
        return FCreatePublicKeyObjects;
    }

    /**
     * Returns the stored array itself, so writing into it changes the option.
     */
    public byte[] getDefaultRSAPublicExponent()
    {
        return FDefRSAPublicExponent;
    }

    public boolean getDelayedPublicKeyImport()
    {
        return FDelayedPublicKeyImport;
    }

    public boolean getForceUseForIndirectHashingOperations()
    {
        return FForceUseForIndirectHashingOperations;
    }

    public boolean getIgnoreReportedSupportedAlgorithms()
    {
        return FIgnoreReportedSupportedAlgorithms;
    }

    public boolean getNormalizeSourceLength()
    {
        return FNormalizeSourceLength;
    }

    public String getOperationPIN()
    {
        return FOperationPIN;
    }

    public boolean getSmartKeyImport()
    {
        return FSmartKeyImport;
    }

    public boolean getThreadSafe()
    {
        return FThreadSafe;
    }

    public boolean getUseForHashingOperations()
    {
        return FUseForHashingOperations;
    }

    public boolean getUseForNonPrivateOperations()
    {
        return FUseForNonPrivateOperations;
    }

    public boolean getUseForPublicKeyOperations()
    {
        return FUseForPublicKeyOperations;
    }

    public boolean getUseForSymmetricKeyOperations()
    {
        return FUseForSymmetricKeyOperations;
    }

    public void setAutoDetectStructAlignment(boolean value)
    {
        FAutoDetectStructAlignment = value;
    }

    public void setCreatePublicKeyObjects(boolean value)
    {
        FCreatePublicKeyObjects = value;
    }

    public void setDelayedPublicKeyImport(boolean value)
    {
        FDelayedPublicKeyImport = value;
    }

    public void setForceUseForIndirectHashingOperations(boolean value)
    {
        FForceUseForIndirectHashingOperations = value;
    }

    public void setIgnoreReportedSupportedAlgorithms(boolean value)
    {
        FIgnoreReportedSupportedAlgorithms = value;
    }

    public void setNormalizeSourceLength(boolean value)
    {
        FNormalizeSourceLength = value;
    }

    /**
     * Any string is stored as given, including null.
     */
    public void setOperationPIN(String value)
    {
        FOperationPIN = value;
    }

    public void setSmartKeyImport(boolean value)
    {
        FSmartKeyImport = value;
    }

    public void setThreadSafe(boolean value)
    {
        FThreadSafe = value;
    }

    public void setUseForHashingOperations(boolean value)
    {
        FUseForHashingOperations = value;
    }

    public void setUseForNonPrivateOperations(boolean value)
    {
        FUseForNonPrivateOperations = value;
    }

    public void setUseForPublicKeyOperations(boolean value)
    {
        FUseForPublicKeyOperations = value;
    }

    public void setUseForSymmetricKeyOperations(boolean value)
    {
        FUseForSymmetricKeyOperations = value;
    }

    static
    {
        // Calls an empty hook, so loading the class has no further effect.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
