package obnorix;

import app.signing.SamlLogoutRequest;
import app.signing.XmlSecurityException;

/** Represents SAMLLogoutRequest data. */
public class SAMLLogoutRequest implements Cloneable
{
    /**
     * Holds the native logout request; all properties live there.
     */
    private SamlLogoutRequest wrapped = null;
    
    public SAMLLogoutRequest()
    {
        wrapped = new SamlLogoutRequest();
    }
    
    /**
     * Wraps without copying, so edits go to the caller's native object.
     */
    SAMLLogoutRequest(SamlLogoutRequest wrapped)
    {
        this.wrapped = wrapped;
    }
    
    /** Specifies an identifier of the principal to be logged out (see SAML Core specification). */
    public String getNameID()
    {
        return wrapped.getNameIdText();
    }
    
    /** Specifies an identifier of the principal to be logged out (see SAML Core specification). */
    public void setNameID(String value) throws ObnoRixException
    {
        // XmlSecurityException from the native setter is rethrown as ObnoRixException.
        try {
            wrapped.setNameId(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Specifies the time instant that specifies the time at which the LogoutRequest expires (see SAML specification). */
    public String getNotOnOrAfter()
    {
        return wrapped.getNotOnOrAfter();
    }

    /** Specifies the time instant that specifies the time at which the LogoutRequest expires (see SAML specification). */
    public void setNotOnOrAfter(String value) throws ObnoRixException
    {
        try {
            wrapped.setNotOnOrAfter(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies an optional indication of the reason for the logout. (see SAML specification). */
    public String getReason()
    {
        return wrapped.getReason();
    }

    /** Specifies an optional indication of the reason for the logout. (see SAML specification). */
    public void setReason(String value) throws ObnoRixException
    {
        try {
            wrapped.setReason(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Specifies the indexes of the session at particular identity provider. */
    public String getSessionIndexes()
    {
        return wrapped.getSessionIndexes();
    }

    /** Specifies the indexes of the session at particular identity provider. */
    public void setSessionIndexes(String value) throws ObnoRixException
    {
        try {
            wrapped.setSessionIndexes(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
        return new SAMLLogoutRequest((SamlLogoutRequest)wrapped.clone());
    }
    
    SamlLogoutRequest unwrap()
    {
        return wrapped;
    }
}
