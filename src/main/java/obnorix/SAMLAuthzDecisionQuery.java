package obnorix;

import app.signing.AuthzDecisionQuery;
import app.signing.XmlSecurityException;

/** Represents generic decision query used in the SAML query exchange. */
public class SAMLAuthzDecisionQuery implements Cloneable
{
    /**
     * Holds the native query; both properties live there.
     */
    private AuthzDecisionQuery wrapped = null;

    public SAMLAuthzDecisionQuery()
    {
        wrapped = new AuthzDecisionQuery();
    }
    
    /**
     * Wraps without copying, so the owning list sees changes.
     */
    SAMLAuthzDecisionQuery(AuthzDecisionQuery wrapped)
    {
        this.wrapped = wrapped;
    }
    
    /** Actions for which authorization is requested. */
    public String getActions()
    {
        return wrapped.getActions();
    }

    /** Actions for which authorization is requested. */
    public void setActions(String value) throws ObnoRixException
    {
        try {
            wrapped.setActions(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies target resource for which authorization is requested. */
    public String getResource()
    {
        return wrapped.getResource();
    }

    /** Specifies target resource for which authorization is requested. */
    public void setResource(String value) throws ObnoRixException
    {
        try {
            wrapped.setResource(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
        return new SAMLAuthzDecisionQuery((AuthzDecisionQuery)wrapped.clone());
    }

    AuthzDecisionQuery unwrap()
    {
        return wrapped;
    }
}
