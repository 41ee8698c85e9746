package obnorix;

import app.signing.SamlAuthnRequest;
import app.signing.XmlSecurityException;

/** Represents SAML AuthnRequest message object. */
public class SAMLAuthnRequest implements Cloneable
{
    // comparison rules for the requested authentication context
    public static final int cacctNone	    = 0;	
    public static final int cacctExact	    = 1;	
    public static final int cacctMinimum	= 2;	
    public static final int cacctMaximum	= 3;	
    public static final int cacctBetter	    = 4;

    // use context class references or declaration references
    public static final int cacrtUnknown	= 0;	
    public static final int cacrtClass	    = 1;	
    public static final int cacrtDecl	    = 2;	

    /**
     * The native request object that holds every property; this wrapper has no fields of its own.
     */
    private SamlAuthnRequest wrapped = null;

    public SAMLAuthnRequest()
    {
        wrapped = new SamlAuthnRequest();
    }
    
    /**
     * Wraps without copying; changes reach whichever list holds the native object.
     */
    SAMLAuthnRequest(SamlAuthnRequest wrapped)
    {
        this.wrapped = wrapped;
    }
    
    /** Defines the index of an assertion consumer service (see SAML specification). */    
    public int getAssertionConsumerServiceIndex()
    {
        return wrapped.getAssertionConsumerServiceIndex();
    }

    /** Defines the index of an assertion consumer service (see SAML specification). */
    public void setAssertionConsumerServiceIndex(int value) throws ObnoRixException
    {
        try {
            wrapped.setAssertionConsumerServiceIndex(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Defines the URL of an assertion consumer that accepts the <AuthnReponse> query results (see SAML specification). */
    public String getAssertionConsumerServiceURL()
    {
        return wrapped.getAssertionConsumerServiceUrl();
    }
    
    /** Defines the URL of an assertion consumer that accepts the <AuthnReponse> query results (see SAML specification). */
    public void setAssertionConsumerServiceURL(String value) throws ObnoRixException
    {
        try {
            wrapped.setAssertionConsumerServiceUrl(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Defines the index of an attribute consumer service (see SAML specification). */
    public int getAttributeConsumingServiceIndex()
    {
        return wrapped.getAttributeConsumingServiceIndex();
    }
    
    /** Defines the index of an attribute consumer service (see SAML specification). */
    public void setAttributeConsumingServiceIndex(int value) throws ObnoRixException
    {
        try {
            wrapped.setAttributeConsumingServiceIndex(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Defines the earliest date at which the assertions are considered valid (see SAML specification). */
    public String getConditionsNotBefore()
    {
        return wrapped.getNotBefore();
    }
    
    /** Defines the earliest date at which the assertions are considered valid (see SAML specification). */
    public void setConditionsNotBefore(String value) throws ObnoRixException
    {
        try {
            wrapped.setNotBefore(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Defines the latest date at which the assertions are considered valid (see SAML specification). */
    public String getConditionsNotOnOrAfter()
    {
        return wrapped.getNotOnOrAfter();
    }

    /** Defines the latest date at which the assertions are considered valid (see SAML specification). */
    public void setConditionsNotOnOrAfter(String value) throws ObnoRixException
    {
        try {
            wrapped.setNotOnOrAfter(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies a list of authentication context class references that must be matched against an authentication contexts. Two or more space-sparated references are allowed. */
    public String getContextClassRefs()
    {
        return wrapped.getAuthnContextClasses();
    }

    /** Specifies a list of authentication context class references that must be matched against an authentication contexts. Two or more space-sparated references are allowed. */
    public void setContextClassRefs(String value) throws ObnoRixException
    {
        try {
            wrapped.setAuthnContextClasses(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies a comparison rule for requested authentication context. When a comparison rule is specified, the request authentication method must match one of the listed authentication contexts. */
    public int getContextComparison()
    {
        return wrapped.getComparison();
    }
    
    /** Specifies a comparison rule for requested authentication context. When a comparison rule is specified, the request authentication method must match one of the listed authentication contexts. */
    public void setContextComparison(int value) throws ObnoRixException
    {
        try {
            wrapped.setComparison(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Specifies the type of authentication context references to any of the previously listed context values. */
    public int getContextRefType()
    {
        return wrapped.getRefType();
    }

    /** Specifies the type of authentication context references to any of the previously listed context values. */
    public void setContextRefType(int value) throws ObnoRixException
    {
        try {
            wrapped.setRefType(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Checks whether the SAML provider must force user authentication. */
    public boolean getForceAuthn()
    {
        return wrapped.getForceAuthn();
    }

    /** Checks whether the SAML provider must force user authentication. */
    public void setForceAuthn(boolean value) throws ObnoRixException
    {
        try {
            wrapped.setForceAuthn(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Checks whether the SAML provider must accept passive user authentication. */
    public boolean getIsPassive()
    {
        return wrapped.getIsPassive();
    }
    
    /** Checks whether the SAML provider must accept passive user authentication. */
    public void setIsPassive(boolean value) throws ObnoRixException
    {
        try {
            wrapped.setIsPassive(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies whether a new federation may be established (see SAML Core specification). */
    public boolean getNameIDPolicyAllowCreate()
    {
        return wrapped.getAllowCreate();
    }
    
    /** Specifies whether a new federation may be established (see SAML Core specification). */
    public void setNameIDPolicyAllowCreate(boolean value) throws ObnoRixException
    {
        try {
            wrapped.setAllowCreate(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies the requested format of a subject identifier (see SAML specification). */
    public String getNameIDPolicyFormat()
    {
        return wrapped.getNameIdFormat();
    }
    
    /** Specifies the requested format of a subject identifier (see SAML specification). */
    public void setNameIDPolicyFormat(String value) throws ObnoRixException
    {
        try {
            wrapped.setNameIdFormat(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Specifies the requested name qualifier for the subject identifier (see SAML specification). */
    public String getNameIDPolicySPNameQualifier()
    {
        return wrapped.getSpNameQualifier();
    }
    
    /** Specifies the requested name qualifier for the subject identifier (see SAML specification). */
    public void setNameIDPolicySPNameQualifier(String value) throws ObnoRixException
    {
        try {
            wrapped.setSpNameQualifier(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Checks whether the Identity Provider may create a new identifier to represent the principal. */
    public boolean getNameIDPolicyUseAllowCreate()
    {
        return wrapped.getUseAllowCreate();
    }
    
    /** Checks whether the Identity Provider may create a new identifier to represent the principal. */
    public void setNameIDPolicyUseAllowCreate(boolean value) throws ObnoRixException
    {
        try {
            wrapped.setUseAllowCreate(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies preferred protocol binding of query. */
    public String getProtocolBinding()
    {
        return wrapped.getProtocolBinding();
    }
    
    /** Specifies preferred protocol binding of query. */
    public void setProtocolBinding(String value) throws ObnoRixException
    {
        try {
            wrapped.setProtocolBinding(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies the name of the Identity Consumer (human-readable). */
    public String getProviderName()
    {
        return wrapped.getProviderName();
    }
    
    /** Specifies the name of the Identity Consumer (human-readable). */
    public void setProviderName(String value) throws ObnoRixException
    {
        try {
            wrapped.setProviderName(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Indicates to the responding provider that a complete list of identity providers are available for use by the responder. */
    public String getScopingIDPListGetComplete()
    {
        return wrapped.getIdpListGetComplete();
    }
    
    /** Indicates to the responding provider that a complete list of identity providers are available for use by the responder. */
    public void setScopingIDPListGetComplete(String value) throws ObnoRixException
    {
        try {
            wrapped.setIdpListGetComplete(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Specifies the number of proxying indirections permitted for this query. */
    public int getScopingProxyCount()
    {
        return wrapped.getProxyCount();
    }

    /** Specifies the number of proxying indirections permitted for this query. */
    public void setScopingProxyCount(int value) throws ObnoRixException
    {
        try {
            wrapped.setProxyCount(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** A comma-separated list of requester identifiers (see SAML specification). */
    public String getScopingRequesterIDs()
    {
        return wrapped.getRequesterIds();
    }
    
    /** A comma-separated list of requester identifiers (see SAML specification). */
    public void setScopingRequesterIDs(String value) throws ObnoRixException
    {
        try {
            wrapped.setRequesterIds(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Determines whether the forceAuthn parameter is explicitly set in a request. */
    public boolean getUseForceAuthn()
    {
        return wrapped.getUseForceAuthn();
    }
    
    /** Determines whether the forceAuthn parameter is explicitly set in a request. */
    public void setUseForceAuthn(boolean value) throws ObnoRixException
    {
        try {
            wrapped.setUseForceAuthn(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Determines whether the isPassive parameter is explicitly set in a request. */
    public boolean getUseIsPassive()
    {
        return wrapped.getUseIsPassive();
    }
    
    /** Determines whether the isPassive parameter is explicitly set in a request. */
    public void setUseIsPassive(boolean value) throws ObnoRixException
    {
        try {
            wrapped.setUseIsPassive(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
        return new SAMLAuthnRequest((SamlAuthnRequest)wrapped.clone());
    }
    
    SamlAuthnRequest unwrap()
    {
        return wrapped;
    }
}
