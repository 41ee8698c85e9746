/*
 * Wraps one SignatureSettings object and exposes its fields as properties. Getters return the
 * handle's value directly, and setters forward to it, turning any XmlSecurityException into
 * ObnoRixException. Several properties read a handle member under a different name:
 * getCertificateIndex reads getSignatureCount, and getValidationLog reads getPolicyName. So the
 * mapping here, not the property names, decides what a caller gets. An instance either owns a new
 * handle or shares one passed in by the package, as ASiCSignatureList does when it wraps its
 * stored elements.
 */
package obnorix;

import app.signing.SignatureSettings;
import app.signing.XmlSecurityException;

public class ASiCSignature implements Cloneable
{
    /**
     * The asl constants take every value from 0 (aslUnknown) to 22 (aslA) with no gaps. They are
     * listed by name, not by value, so check the numbers before adding one.
     */
    public static final int aslA = 22;

    public static final int aslBES = 1;

    public static final int aslBaselineB = 9;

    public static final int aslBaselineLT = 11;

    public static final int aslBaselineLTA = 12;

    public static final int aslBaselineT = 10;

    public static final int aslC = 4;

    public static final int aslEPES = 2;

    public static final int aslExtendedA = 21;

    public static final int aslExtendedBES = 13;

    public static final int aslExtendedC = 16;

    public static final int aslExtendedEPES = 14;

    public static final int aslExtendedT = 15;

    public static final int aslExtendedXLType1 = 19;

    public static final int aslExtendedXLType2 = 20;

    public static final int aslExtendedXType1 = 17;

    public static final int aslExtendedXType2 = 18;

    public static final int aslT = 3;

    public static final int aslUnknown = 0;

    public static final int aslXLType1 = 7;

    public static final int aslXLType2 = 8;

    public static final int aslXType1 = 5;

    public static final int aslXType2 = 6;

    /**
     * The cast group uses 0 to 3, cvt uses 0 to 3 and svt uses 0 to 4. In svt the unknown value is
     * 1 and svtValid is 0, unlike aslUnknown and castUnknown, which are 0.
     */
    public static final int castCAdES = 1;

    public static final int castTimestamp = 3;

    public static final int castUnknown = 0;

    public static final int castXAdES = 2;

    public static final int cvtCantBeEstablished = 3;

    public static final int cvtInvalid = 2;

    public static final int cvtValid = 0;

    public static final int cvtValidButUntrusted = 1;

    public static final int svtCorrupted = 2;

    public static final int svtFailure = 4;

    public static final int svtSignerNotFound = 3;

    public static final int svtUnknown = 1;

    public static final int svtValid = 0;

    /**
     * Every property reads or writes through this field and no value is kept in the wrapper. Any
     * change made elsewhere on the same SignatureSettings shows up here at once.
     */
    private SignatureSettings handle;

    /**
     * Creates a standalone signature backed by a fresh SignatureSettings that no list holds yet.
     */
    public ASiCSignature()
    {
        handle = null;
        handle = new SignatureSettings();
    }

    /**
     * Package-only. It keeps the given object by reference without copying it, so a list element
     * and its wrapper are two views of one settings object.
     */
    ASiCSignature(SignatureSettings signaturesettings)
    {
        handle = signaturesettings;
    }



    /**
     * Returns the handle's signature count, not a separate index field.
     */
    public int getCertificateIndex()
    {
        return handle.getSignatureCount();
    }


    /**
     * Reads the handle's time unit value.
     */
    public int getChainValidationDetails()
    {
        return handle.getTimeUnit();
    }


    /**
     * Reads the handle's validity value.
     */
    public int getChainValidationResult()
    {
        return handle.getValidity();
    }


    public String getClaimedSigningTime()
    {
        return handle.getSigningTime();
    }

    /**
     * Setters turn the handle's XmlSecurityException into ObnoRixException with the
     * original as cause, so callers only handle the package's own exception type.
     */
    public void setClaimedSigningTime(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setSigningTime(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getContentType()
    {
        return handle.getContentType();
    }

    /**
     * Writes through the handle's setLabel while getContentType reads the handle's getContentType.
     * A set-then-get round trip only matches if SignatureSettings links the two.
     */
    public void setContentType(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setLabel(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getFileName()
    {
        return handle.getFileName();
    }

    public void setFileName(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setFileName(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getHashAlgorithm()
    {
        return handle.getDigestAlgorithm();
    }

    public void setHashAlgorithm(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setDigestAlgorithm(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getIssuerRDN()
    {
        return handle.getIssuerRDN();
    }


    /**
     * Passes the int through unchanged in both directions. This class does not check it against
     * the asl constants.
     */
    public int getLevel()
    {
        return handle.getLevel();
    }

    public void setLevel(int value)
        throws ObnoRixException
    {
        try
        {
            handle.setLevel(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getPolicyHash()
    {
        return handle.getSigPolicyHash();
    }

    public void setPolicyHash(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setSigPolicyHash(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getPolicyHashAlgorithm()
    {
        return handle.getSigPolicyHashAlgorithm();
    }

    public void setPolicyHashAlgorithm(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setSigPolicyHashAlgorithm(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getPolicyID()
    {
        return handle.getSigPolicyId();
    }

    public void setPolicyID(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setSigPolicyId(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public String getPolicyURI()
    {
        return handle.getSigPolicyUri();
    }

    public void setPolicyURI(String value)
        throws ObnoRixException
    {
        try
        {
            handle.setSigPolicyUri(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    public byte[] getSerialNumber()
    {
        return handle.getSerialNumber();
    }


    public byte[] getSignatureBytes()
    {
        return handle.getSignatureBytes();
    }


    /**
     * Maps to the handle's ASiC signature type property; the int is passed through unchanged both
     * ways.
     */
    public int getSignatureType()
    {
        return handle.getAsicSignatureType();
    }

    public void setSignatureType(int value)
        throws ObnoRixException
    {
        try
        {
            handle.setAsicSignatureType(value);

        }
        catch (XmlSecurityException x)
        {
            throw new ObnoRixException(x);
        }
    }


    /**
     * Reads the handle's validation mode.
     */
    public int getSignatureValidationResult()
    {
        return handle.getValidationMode();
    }


    /**
     * Returns all signed file names as one string taken from the handle. The separator and order
     * are decided by SignatureSettings.
     */
    public String getSignedFiles()
    {
        return handle.getFileNamesText();
    }


    public byte[] getSubjectKeyID()
    {
        return handle.getSubjectKeyID();
    }


    /**
     * The subject name comes from the handle's signer name.
     */
    public String getSubjectRDN()
    {
        return handle.getSignerName();
    }


    public boolean getTimestamped()
    {
        return handle.getTimestamped();
    }


    public String getValidatedSigningTime()
    {
        return handle.getValidatedSigningTime();
    }


    /**
     * Returns the handle's policy name text.
     */
    public String getValidationLog()
    {
        return handle.getPolicyName();
    }


    /**
     * Copies through SignatureSettings.clone and wraps the result in a new instance, so how deep
     * the copy goes depends on that method. ASiCSignatureList.addAll calls this for each inserted
     * element.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return new ASiCSignature((SignatureSettings)handle.clone());
    }


    /**
     * Package-only accessor. ASiCSignatureList's unwrap step returns this object itself rather
     * than a copy.
     */
    SignatureSettings getHandle()
    {
        return handle;
    }
}
