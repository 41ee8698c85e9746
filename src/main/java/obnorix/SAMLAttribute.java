package obnorix;

import app.signing.SamlAttributeData;
import app.signing.XmlSecurityException;

/** Represents attribute used in SAML queries. */
public class SAMLAttribute implements Cloneable
{
    /**
     * Every property reads and writes through this native object, so two wrappers built on one
     * native object share state.
     */
    private SamlAttributeData wrapped = null;
    
    public SAMLAttribute()
    {
        wrapped = new SamlAttributeData();
    }
    
    /**
     * Wraps an existing native object without copying it, so changes made through this wrapper
     * show in the list or message that owns it.
     */
    SAMLAttribute(SamlAttributeData wrapped)
    {
        this.wrapped = wrapped;
    }
    
    /** Specifies an optional human-readable name of an attribute. */
    public String getFriendlyName()
    {
        return wrapped.getFriendlyName();
    }
    
    /** Specifies an optional human-readable name of an attribute. */
    public void setFriendlyName(String value) throws ObnoRixException
    {
        try {
            wrapped.setFriendlyName(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies an attribute name. */
    public String getName()
    {
        return wrapped.getName();
    }
    
    /** Specifies an attribute name. */
    public void setName(String value) throws ObnoRixException
    {
        try {
            wrapped.setName(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies an attribute name format. */
    public String getNameFormat()
    {
        return wrapped.getNameFormat();
    }
    
    /** Specifies an attribute name format. */
    public void setNameFormat(String value) throws ObnoRixException
    {
        try {
            wrapped.setNameFormat(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies a statement index for which an attribute is requested. */
    public int getStatementIndex()
    {
        return wrapped.getIndex();
    }
    
    /** Specifies a statement index for which an attribute is requested. */
    public void setStatementIndex(int value) throws ObnoRixException
    {
        try {
            wrapped.setIndex(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies attribute values. */
    public String getValues()
    {
        return wrapped.getValues();
    }
    
    /** Specifies attribute values. */
    public void setValues(String value) throws ObnoRixException
    {
        try {
            wrapped.setValues(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
        return new SAMLAttribute((SamlAttributeData)wrapped.clone());
    }
    
    /**
     * Package-private access to the native object for list wrapping; returns the live instance,
     * not a copy.
     */
    SamlAttributeData unwrap()
    {
        return wrapped;
    }
}
