package obnorix;

import app.signing.SamlAuthnQueryData;
import app.signing.XmlSecurityException;

/** Represents SAML Authentication Query request object. */
public class SAMLAuthnQuery implements Cloneable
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
     * All properties are stored in this native object; this wrapper holds no state of its own.
     */
    private SamlAuthnQueryData wrapped = null;

    public SAMLAuthnQuery()
    {
        wrapped = new SamlAuthnQueryData();
    }
    
    /**
     * Wraps without copying, so edits through this wrapper reach the owning list.
     */
    SAMLAuthnQuery(SamlAuthnQueryData wrapped)
    {
        this.wrapped = wrapped;
    }

    /** Specifies comparison rule for requested authentication context. When a comparison rule is specified, the request authentication method must match one of the listed authentication contexts. */
    public int getComparison()
    {
        return wrapped.getComparison();
    }

    /** Specifies comparison rule for requested authentication context. When a comparison rule is specified, the request authentication method must match one of the listed authentication contexts. */
    public void setComparison(int value) throws ObnoRixException
    {
        try {
            wrapped.setComparison(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Specifies a list of authentication context class references that must be matched against an authentication contexts. Two or more space-sparated references are allowed. */
    public String getContextClassRefs()
    {
        return wrapped.getRequestedClasses();
    }
    
    /** Specifies a list of authentication context class references that must be matched against an authentication contexts. Two or more space-sparated references are allowed. */
    public void setContextClassRefs(String value) throws ObnoRixException
    {
        try {
            wrapped.setRequestedClasses(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Defines a reference type for specified ContextClassRefs values. */
    public int getRefType()
    {
        return wrapped.getRefType();
    }
    
    /** Defines a reference type for specified ContextClassRefs values. */
    public void setRefType(int value) throws ObnoRixException
    {
        try {
            wrapped.setRefType(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }
    
    /** Session index value describing a set of assertions to be returned in an AssertionsQuery call. Multiple session index values are not allowed in a request. */
    public String getSessionIndex()
    {
        return wrapped.getSessionIndex();
    }

    /** Session index value describing a set of assertions to be returned in an AssertionsQuery call. Multiple session index values are not allowed in a request. */
    public void setSessionIndex(String value) throws ObnoRixException
    {
        try {
            wrapped.setSessionIndex(value);
        }
        catch (XmlSecurityException se) {
            throw new ObnoRixException(se);
        }
    }

    /** Constructs copy of this object. */
    public Object clone() throws CloneNotSupportedException
    {
        return new SAMLAuthnQuery((SamlAuthnQueryData)wrapped.clone());
    }

    SamlAuthnQueryData unwrap()
    {
        return wrapped;
    }
}
