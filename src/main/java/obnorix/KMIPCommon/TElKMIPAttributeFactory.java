/*
 * Creates new, empty KMIP attribute objects of the right concrete class from one of three inputs:
 * an existing attribute (chosen by its runtime type), an attribute name string, or a parsed KMIP
 * node. The node overload checks the node's tag, finds its attribute-name child and passes that
 * name to the string overload, so nodes and strings use the same name table. New instances get
 * constructor defaults or empty placeholders. No data is copied from the prototype, except the
 * name for a generic common attribute. An unknown name falls back to a generic attribute, while an
 * unknown prototype type throws EElKMIPError.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Holds no fields, so one instance can serve any number of calls, and its methods behave the same
 * whatever was called before.
 */
public class TElKMIPAttributeFactory  extends TSBBaseObject 
{
	public TElKMIPAttributeFactory() {
		super();
	}
	
	/**
	 * Releases nothing of its own because the class keeps no state, so it only runs the base-class
	 * teardown.
	 */
	public void Destroy()
	{
		super.Destroy();
	}
	
    /**
     * Walks an instanceof chain in source order and the first matching branch wins. If any listed
     * class derives from another listed class, the subclass must come earlier or it would be built
     * as its parent type. A null prototype fails every instanceof test and reaches the final else,
     * so it throws rather than returning null.
     */
    public final TElKMIPAttribute createInstance(TElKMIPAttribute prototype)
    {      
        // Each branch below either assigns a new object or throws, so the method never returns
        // this initial null.
        TElKMIPAttribute instance = null;
        if (prototype instanceof TElKMIPUniqueIdentifierAttribute)
        {
          // Uses an empty identifier as a placeholder; nothing from the prototype's identifier
          // carries over.
          instance = new TElKMIPUniqueIdentifierAttribute("");
        }      
        else if (prototype instanceof TElKMIPNameAttribute)
        {
          instance = new TElKMIPNameAttribute();
        }      
        else if (prototype instanceof TElKMIPObjectTypeAttribute)
        {
          instance = new TElKMIPObjectTypeAttribute();
        }      
        else if (prototype instanceof TElKMIPCryptographicAlgorithmAttribute)
        {
          instance = new TElKMIPCryptographicAlgorithmAttribute();
        }      
        else if (prototype instanceof TElKMIPCryptographicLengthAttribute)
        {
          instance = new TElKMIPCryptographicLengthAttribute();
        }      
        else if (prototype instanceof TElKMIPCryptographicParametersAttribute)
        {
          instance = new TElKMIPCryptographicParametersAttribute();
        }      
        else if (prototype instanceof TElKMIPCryptographicDomainParametersAttribute)
        {
          instance = new TElKMIPCryptographicDomainParametersAttribute();
        }      
        else if (prototype instanceof TElKMIPCertificateTypeAttribute)
        {
          instance = new TElKMIPCertificateTypeAttribute();
        }      
        else if (prototype instanceof TElKMIPCertificateLengthAttribute)
        {
          instance = new TElKMIPCertificateLengthAttribute();
        }      
        else if (prototype instanceof TElKMIPX509CertificateIdentifierAttribute)
        {
          // Both constructor arguments are null, so the new object starts with no identifier parts
          // set.
          instance = new TElKMIPX509CertificateIdentifierAttribute(null, null);
        }      
        else if (prototype instanceof TElKMIPX509CertificateSubjectAttribute)
        {
          instance = new TElKMIPX509CertificateSubjectAttribute();
        }      
        else if (prototype instanceof TElKMIPX509CertificateIssuerAttribute)
        {
          instance = new TElKMIPX509CertificateIssuerAttribute();
        }      
        else if (prototype instanceof TElKMIPDigitalSignatureAlgorithmAttribute)
        {
          instance = new TElKMIPDigitalSignatureAlgorithmAttribute();
        }      
        else if (prototype instanceof TElKMIPDigestAttribute)
        {
          instance = new TElKMIPDigestAttribute();
        }      
        else if (prototype instanceof TElKMIPCryptographicUsageMaskAttribute)
        {
          instance = new TElKMIPCryptographicUsageMaskAttribute();
        }      
        else if (prototype instanceof TElKMIPLeaseTimeAttribute)
        {
          instance = new TElKMIPLeaseTimeAttribute();
        }      
        else if (prototype instanceof TElKMIPUsageLimitsAttribute)
        {
          instance = new TElKMIPUsageLimitsAttribute();
        }      
        else if (prototype instanceof TElKMIPStateAttribute)
        {
          instance = new TElKMIPStateAttribute();
        }      
        else if (prototype instanceof TElKMIPInitialDateAttribute)
        {
          instance = new TElKMIPInitialDateAttribute();
        }      
        else if (prototype instanceof TElKMIPActivationDateAttribute)
        {
          instance = new TElKMIPActivationDateAttribute();
        }      
        else if (prototype instanceof TElKMIPProcessStartDateAttribute)
        {
          instance = new TElKMIPProcessStartDateAttribute();
        }      
        else if (prototype instanceof TElKMIPProtectStopDateAttribute)
        {
          instance = new TElKMIPProtectStopDateAttribute();
        }      
        else if (prototype instanceof TElKMIPDeactivationDateAttribute)
        {
          instance = new TElKMIPDeactivationDateAttribute();
        }      
        else if (prototype instanceof TElKMIPDestroyDateAttribute)
        {
          instance = new TElKMIPDestroyDateAttribute();
        }      
        else if (prototype instanceof TElKMIPCompromiseOccurrenceDateAttribute)
        {
          instance = new TElKMIPCompromiseOccurrenceDateAttribute();
        }      
        else if (prototype instanceof TElKMIPCompromiseDateAttribute)
        {
          instance = new TElKMIPCompromiseDateAttribute();
        }      
        else if (prototype instanceof TElKMIPRevocationReasonAttribute)
        {
          instance = new TElKMIPRevocationReasonAttribute();
        }      
        else if (prototype instanceof TElKMIPArchiveDateAttribute)
        {
          instance = new TElKMIPArchiveDateAttribute();
        }      
        else if (prototype instanceof TElKMIPObjectGroupAttribute)
        {
          // Built with an empty group name and a zero second argument, only so the constructor can
          // run.
          instance = new TElKMIPObjectGroupAttribute("", 0);
        }      
        else if (prototype instanceof TElKMIPFreshAttribute)
        {
          instance = new TElKMIPFreshAttribute();
        }      
        else if (prototype instanceof TElKMIPLinkAttribute)
        {
          instance = new TElKMIPLinkAttribute();
        }      
        else if (prototype instanceof TElKMIPApplicationSpecificInformationAttribute)
        {
          // All three constructor arguments are empty or zero placeholders, matching the fresh,
          // unfilled state of the other branches.
          instance = new TElKMIPApplicationSpecificInformationAttribute("", "", 0);
        }      
        else if (prototype instanceof TElKMIPContactInformationAttribute)
        {
          instance = new TElKMIPContactInformationAttribute("");
        }      
        else if (prototype instanceof TElKMIPLastChangeDateAttribute)
        {
          instance = new TElKMIPLastChangeDateAttribute();
        }      
        else if (prototype instanceof TElKMIPAlternativeNameAttribute)
        {
          instance = new TElKMIPAlternativeNameAttribute();
        }      
        else if (prototype instanceof TElKMIPKeyValuePresentAttribute)
        {
          instance = new TElKMIPKeyValuePresentAttribute();
        }      
        else if (prototype instanceof TElKMIPKeyValueLocationAttribute)
        {
          instance = new TElKMIPKeyValueLocationAttribute();
        }      
        else if (prototype instanceof TElKMIPOriginalCreationDateAttribute)
        {
          instance = new TElKMIPOriginalCreationDateAttribute();
        }      
        else if (prototype instanceof TElKMIPRNGParametersAttribute)
        {
          instance = new TElKMIPRNGParametersAttribute();
        }      
        else if (prototype instanceof TElKMIPCommonAttribute)
        {
          // This is the only branch that reads the prototype. It copies the prototype's name so
          // the generic attribute keeps its identity, and the value starts empty. Because this
          // test comes after all the specific types, a specific attribute class that derived from
          // this one would already have matched above.
          instance = new TElKMIPCommonAttribute(prototype.getName(), "");
        }      
        else
        {
          // Reached for prototypes of any attribute class not listed above, and for a null
          // prototype.
          throw new EElKMIPError("Unknown Attribute Name");
        }

        return instance;
    }

    /**
     * Compares the given name against a fixed list of attribute names in order and builds the
     * matching class. Unlike the prototype overload, it never throws for an unrecognised name: for
     * example, "Digest" yields a TElKMIPDigestAttribute, while "x-Custom" yields a
     * TElKMIPCommonAttribute named "x-Custom" with an empty value.
     */
    public final TElKMIPAttribute createInstance(String AttributeName)
    {
        TElKMIPAttribute instance = null;

        // Each test passes true as the third argument to SBStrUtils.stringEquals. The same
        // argument is used in every comparison, so all names are matched the same way.
        if (SBStrUtils.stringEquals(AttributeName, "Unique Identifier", true))
        {
          instance = new TElKMIPUniqueIdentifierAttribute("");
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Name", true))
        {
          instance = new TElKMIPNameAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Object Type", true))
        {
          instance = new TElKMIPObjectTypeAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Cryptographic Algorithm", true))
        {
          instance = new TElKMIPCryptographicAlgorithmAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Cryptographic Length", true))
        {
          instance = new TElKMIPCryptographicLengthAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Cryptographic Parameters", true))
        {
          instance = new TElKMIPCryptographicParametersAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Cryptographic Domain Parameters", true))
        {
          instance = new TElKMIPCryptographicDomainParametersAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Certificate Type", true))
        {
          instance = new TElKMIPCertificateTypeAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Certificate Length", true))
        {
          instance = new TElKMIPCertificateLengthAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "X.509 Certificate Identifier", true))
        {
          // Mirrors the prototype overload, so both paths give identical starting objects for the
          // same attribute kind.
          instance = new TElKMIPX509CertificateIdentifierAttribute(null, null);
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "X.509 Certificate Subject", true))
        {
          instance = new TElKMIPX509CertificateSubjectAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "X.509 Certificate Issuer", true))
        {
          instance = new TElKMIPX509CertificateIssuerAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Digital Signature Algorithm", true))
        {
          instance = new TElKMIPDigitalSignatureAlgorithmAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Digest", true))
        {
          instance = new TElKMIPDigestAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Cryptographic Usage Mask", true))
        {
          instance = new TElKMIPCryptographicUsageMaskAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Lease Time", true))
        {
          instance = new TElKMIPLeaseTimeAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Usage Limits", true))
        {
          instance = new TElKMIPUsageLimitsAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "State", true))
        {
          instance = new TElKMIPStateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Initial Date", true))
        {
          instance = new TElKMIPInitialDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Activation Date", true))
        {
          instance = new TElKMIPActivationDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Process Start Date", true))
        {
          instance = new TElKMIPProcessStartDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Protect Stop Date", true))
        {
          instance = new TElKMIPProtectStopDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Deactivation Date", true))
        {
          instance = new TElKMIPDeactivationDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Destroy Date", true))
        {
          instance = new TElKMIPDestroyDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Compromise Occurrence Date", true))
        {
          instance = new TElKMIPCompromiseOccurrenceDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Compromise Date", true))
        {
          instance = new TElKMIPCompromiseDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Revocation Reason", true))
        {
          instance = new TElKMIPRevocationReasonAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Archive Date", true))
        {
          instance = new TElKMIPArchiveDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Object Group", true))
        {
          instance = new TElKMIPObjectGroupAttribute("", 0);
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Fresh", true))
        {
          instance = new TElKMIPFreshAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Link", true))
        {
          instance = new TElKMIPLinkAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Application Specific Information", true))
        {
          instance = new TElKMIPApplicationSpecificInformationAttribute("", "", 0);
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Contact Information", true))
        {
          instance = new TElKMIPContactInformationAttribute("");
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Last Change Date", true))
        {
          instance = new TElKMIPLastChangeDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Alternative Name", true))
        {
          instance = new TElKMIPAlternativeNameAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Key Value Present", true))
        {
          instance = new TElKMIPKeyValuePresentAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Key Value Location", true))
        {
          instance = new TElKMIPKeyValueLocationAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Original Creation Date", true))
        {
          instance = new TElKMIPOriginalCreationDateAttribute();
        }  
        else if (SBStrUtils.stringEquals(AttributeName, "Random Number Generator", true))
        {
          instance = new TElKMIPRNGParametersAttribute();
        }  
        else
        {
          // The fallback keeps the caller's exact string as the attribute name. Unknown or
          // vendor-specific names therefore survive as generic attributes instead of being
          // rejected.
          instance = new TElKMIPCommonAttribute(AttributeName, "");
        }  

        return instance;
    }

    /**
     * Requires a node whose tag matches the KMIP attribute tag, and throws "Wrong Tag Name"
     * otherwise. A null node fails when getTagName is called on it. Only the name child is read,
     * and any other children, such as a value, are not read here.
     */
    public final TElKMIPAttribute createInstance(TElKMIPNode Node)
    {
        int i;
        String AttributeName;

        // Compares tag bytes by content, so a different array holding the same tag bytes still
        // passes.
        if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
        {
          throw new EElKMIPError("Wrong Tag Name");
        }

        // Starts empty so that a node with no name child is caught by the check after the loop.
        AttributeName = "";
        i = 0;
        // Scans children in their stored order. With several name children, only the first counts;
        // for example, children [value, name "State", name "Digest"] give "State".
        while (i < Node.getChildNodesCount())
        {
          if (SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
          {
            AttributeName = Node.getChildNode(i).getValueAsString();
            // Stops at the first match, so later children, including other name children, are
            // never examined.
            break;
          }
          
          i++;
        }

        // Rejects both null and empty names with "Invalid Attribute". This covers a node lacking a
        // name child and a name child whose value is an empty string.
        if ((AttributeName == null || AttributeName.length() == 0))
        {
          throw new EElKMIPError("Invalid Attribute");
        }

        // Hands the name to the string overload. For a well-formed node, an unknown name therefore
        // yields a generic common attribute rather than an error; this path throws only for a
        // wrong tag or a missing name.
        return createInstance(AttributeName);
    }


	/**
	 * Has an empty body, so calling it initialises nothing.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Runs once when the class is first loaded, before any instance exists, and only calls the
	 * empty helper above.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
}
