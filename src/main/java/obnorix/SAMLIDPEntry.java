package obnorix;

import app.signing.SamlIdpEntry;
import app.signing.XmlSecurityException;

/** Represents IDP entry used during SAML message creation and processing. */
public class SAMLIDPEntry implements Cloneable
{
    /**
     * Holds the native entry; every property reads and writes there.
     */
    private SamlIdpEntry wrapped = null;
    
    public SAMLIDPEntry()
    {
        wrapped = new SamlIdpEntry();
    }

    /**
     * Wraps without copying; edits reach the owning list.
     */
    SAMLIDPEntry(SamlIdpEntry wrapped)
    {
        this.wrapped = wrapped;
    }
    
    /** Specifies location of an identity provider. */
    public String getLoc()
    {
        return wrapped.getLoc();
    }
    
    /** Specifies location of an identity provider. */
    public void setLoc(String value) throws ObnoRixException
    {
        try {
            wrapped.setLoc(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Specifies the name of an identity provider. */
    public String getName()
    {
        return wrapped.getName();
    }

    /** Specifies the name of an identity provider. */
    public void setName(String value) throws ObnoRixException
    {
        try {
            wrapped.setName(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Specifies the provider identifier of an identity provider. */
    public String getProviderID()
    {
        return wrapped.getProviderId();
    }

    /** Specifies the provider identifier of an identity provider. */
    public void setProviderID(String value) throws ObnoRixException
    {
        try {
            wrapped.setProviderId(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
        return new SAMLIDPEntry((SamlIdpEntry)wrapped.clone());
    }

    SamlIdpEntry unwrap()
    {
        return wrapped;
    }
}
