package obnorix;

import app.signing.XmlReference;
import app.signing.XmlSecurityException;

/**
 * Stores information about a reference within an XML signature.
 */
public class XMLReference
	implements Cloneable
{
	// Private

	private XmlReference delegate = null;

	// Public

	/* Canonicalization methods */
	public static final int cxcmCanon = 1;
	/**
	 * Canonicalization codes returned by getCanonicalizationMethod. cxcmNone (0) means no
	 * canonicalization. XMLSignature defines the same values, so keep both sets in step.
	 */
	public static final int cxcmCanonComment = 2;
	public static final int cxcmExclCanon = 3;
	public static final int cxcmExclCanonComment = 4;
	public static final int cxcmMinCanon = 5;
	public static final int cxcmCanon_v1_1 = 6;
	public static final int cxcmCanonComment_v1_1 = 7;
	public static final int cxcmNone = 0;

	/* Reference types */
	public static final int rttAuto = 0;
	/**
	 * Values for TargetType. rttAuto is 0.
	 */
	public static final int rttXMLElement = 1;
	public static final int rttData = 2;
	public static final int rttURI = 3;

	/**
	 * Instantiates a new reference object.
	 */
	public XMLReference()
	{
		super();

		// Each public constructor creates its own delegate, so new references never share state.
		this.delegate = new XmlReference();
	}

	/**
	 * Instantiates a new reference object with URI specified.
	 *
	 * @param uri URI to be specified.
	 */
	public XMLReference(String uri)
	{
		super();

		this.delegate = new XmlReference("", uri);
	}

	/**
	 * Instantiates a new reference object with URI and identifier specified.
	 *
	 * @param uri URI to be specified.
	 * @param id identifier to be used as &quot;Id&quot; attribute value.
	 */
	public XMLReference(String uri, String id)
	{
		super();

		this.delegate = new XmlReference(id, uri);
	}

	/**
	 * Initializes a new instance of XMLReference wrapper.
	 *
	 * @param delegate the XmlReference instance being wrapped.
	 */
	XMLReference(XmlReference delegate)
	{
		super();

		// Wraps the given delegate without copying it. Lists use this so edits through the wrapper
		// change the stored element.
		this.delegate = delegate;
	}

	/**
	 * (getter) Enables or disables automatic generation of element Id attribute.
	 */
	public boolean getAutoGenerateElementId()
	{
		// AutoGenerateElementId is kept as the delegate's enabled flag.
		return delegate.isEnabled();
	}
	/**
	 * (setter) Enables or disables automatic generation of element Id attribute.
	 */
	public void setAutoGenerateElementId(boolean value)
		throws ObnoRixException
	{
		try
		{
			// Every setter rethrows XmlSecurityException as ObnoRixException, so callers
			// handle a single exception type.
			delegate.setEnabled(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Determines whether and how the reference will be canonicalized.
	 */
	public int getCanonicalizationMethod()
	{
		// Returns one of the cxcm codes above.
		return delegate.getCanonicalizationCode();
	}
	/**
	 * (setter) Determines whether and how the reference will be canonicalized.
	 */
	public void setCanonicalizationMethod(int value)
		throws ObnoRixException
	{
		try
		{
			delegate.setCanonicalization(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Value for the Id attribute to be set to if rtXMLElement property specifies that the element is constructed manually.
	 */
	public String getCustomElementId()
	{
		// CustomElementId is stored as the delegate's URI label, which is separate from ID and
		// URI.
		return delegate.getUriLabel();
	}
	/**
	 * (setter) Value for the Id attribute to be set to if rtXMLElement property specifies that the element is constructed manually.
	 */
	public void setCustomElementId(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setUriLabel(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Contains serialized digest value of the reference. 
	 */
	public byte[] getDigestValue()
	{
		return delegate.getDigestValue();
	}

	/**
	 * (setter) Contains serialized digest value of the reference. 
	 */
	public void setDigestValue(byte[] value)
		throws ObnoRixException
	{
		try
		{
			// Stores a copy, so later changes to the caller's array do not alter the stored
			// digest. A null argument is passed on as null.
			delegate.setDigestValue((value != null) ? value.clone() : null);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Defines the hash algorithm which is used to reference&apos;s data.
	 */
	public String getHashAlgorithm()
	{
		return delegate.getDigestMethod();
	}
	/**
	 * (setter) Defines the hash algorithm which is used to reference&apos;s data.
	 */
	public void setHashAlgorithm(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setDigestMethod(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Specifies whether the reference uses URI attribute.
	 */
	public boolean getHasURI()
	{
		// HasURI is a flag of its own, separate from the URI string.
		return delegate.hasUri();
	}
	/**
	 * (setter) Specifies whether the reference uses URI attribute.
	 */
	public void setHasURI(boolean value)
		throws ObnoRixException
	{
		try
		{
			delegate.setHasUri(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Contents of reference&apos;s Id attribute, if available.
	 */
	public String getID()
	{
		return delegate.getId();
	}
	/**
	 * (setter) Contents of reference&apos;s Id attribute, if available.
	 */
	public void setID(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setId(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) List of allowed namespaces (prefixes), in the same format as in InclusiveNamespaces.
	 */
	public String getInclusiveNamespacesPrefixList()
	{
		return delegate.getInclusiveNamespaces();
	}
	/**
	 * (setter) List of allowed namespaces (prefixes), in the same format as in InclusiveNamespaces.
	 */
	public void setInclusiveNamespacesPrefixList(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setInclusiveNamespaces(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) The reference type attribute of the reference (should be a URI).
	 */
	public String getReferenceType()
	{
		return delegate.getRefType();
	}
	/**
	 * (setter) The reference type attribute of the reference (should be a URI).
	 */
	public void setReferenceType(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setRefType(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Index of XML signature which contains this reference. 
	 */
	public int getSignatureIndex()
	{
		// Read-only here. The position is kept by the delegate.
		return delegate.getPosition();
	}

	/**
	 * (getter) The external data that is returned whenever the component requests a remote data specified by an URI, for signing.
	 */
	public byte[] getTargetData()
	{
		return delegate.getUriData();
	}

	/**
	 * (setter) The external data that is returned whenever the component requests a remote data specified by an URI, for signing.
	 */
	public void setTargetData(byte[] value)
		throws ObnoRixException
	{
		try
		{
			// Stores a copy of the caller's bytes, as setDigestValue does. Null is passed on
			// unchanged.
			delegate.setUriData((value != null) ? value.clone() : null);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Defines how reference&apos;s URI should be treated.
	 */
	public int getTargetType()
	{
		// TargetType is stored as the delegate's index and takes the rtt values above.
		return delegate.getIndex();
	}
	/**
	 * (setter) Defines how reference&apos;s URI should be treated.
	 */
	public void setTargetType(int value)
		throws ObnoRixException
	{
		try
		{
			delegate.setIndex(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) XML document element to which the reference refers when rtXMLElement is specified as the reference type.
	 */
	public String getTargetXMLElement()
	{
		// TargetXMLElement is stored as the delegate's label.
		return delegate.getLabel();
	}
	/**
	 * (setter) XML document element to which the reference refers when rtXMLElement is specified as the reference type.
	 */
	public void setTargetXMLElement(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setLabel(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) The URI attribute of the reference. 
	 */
	public String getURI()
	{
		return delegate.getUri();
	}
	/**
	 * (setter) The URI attribute of the reference. 
	 */
	public void setURI(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setUri(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Specifies whether the component should apply Base64 transform when signing or reading signature with this reference.
	 */
	public boolean getUseBase64Transform()
	{
		return delegate.hasBase64Transform();
	}
	/**
	 * (setter) Specifies whether the component should apply Base64 transform when signing or reading signature with this reference.
	 */
	public void setUseBase64Transform(boolean value)
		throws ObnoRixException
	{
		try
		{
			delegate.setBase64Transform(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Specifies whether the Enveloped Signature transform should be added.
	 */
	public boolean getUseEnvelopedSignatureTransform()
	{
		return delegate.hasEnvelopedSignature();
	}
	/**
	 * (setter) Specifies whether the Enveloped Signature transform should be added.
	 */
	public void setUseEnvelopedSignatureTransform(boolean value)
		throws ObnoRixException
	{
		try
		{
			delegate.setEnvelopedSignature(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Specifies whether XPath filter 2 transform should be applied to the data to be signed with this reference.
	 */
	public boolean getUseXPathFilter2Transform()
	{
		return delegate.hasXPathFilter2();
	}
	/**
	 * (setter) Specifies whether XPath filter 2 transform should be applied to the data to be signed with this reference.
	 */
	public void setUseXPathFilter2Transform(boolean value)
		throws ObnoRixException
	{
		try
		{
			delegate.setXPathFilter2(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) Specifies whether XPath transform should be applied to the data to be signed with this reference.
	 */
	public boolean getUseXPathTransform()
	{
		return delegate.hasXPathTransform();
	}
	/**
	 * (setter) Specifies whether XPath transform should be applied to the data to be signed with this reference.
	 */
	public void setUseXPathTransform(boolean value)
		throws ObnoRixException
	{
		try
		{
			delegate.setXPathTransform(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) String containing the XPath filtering expression.
	 */
	public String getXPathExpression()
	{
		// Maps to the delegate's XPath2 field. The XPath filter 2 expressions are stored
		// separately, in getFilterXPaths.
		return delegate.getXPath();
	}
	/**
	 * (setter) String containing the XPath filtering expression.
	 */
	public void setXPathExpression(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setXPath(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) String containing an XPath filter 2 expressions regarding this reference.
	 */
	public String getXPathFilter2Expressions()
	{
		return delegate.getFilterXPaths();
	}
	/**
	 * (setter) String containing an XPath filter 2 expressions regarding this reference.
	 */
	public void setXPathFilter2Expressions(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setFilterXPath(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) String containing an XPath filter 2 filters regarding this reference.
	 */
	public String getXPathFilter2Filters()
	{
		return delegate.getFilterOperations();
	}
	/**
	 * (setter) String containing an XPath filter 2 filters regarding this reference.
	 */
	public void setXPathFilter2Filters(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setFilterOperations(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) String containing an XPath filter 2 prefix definitions regarding this reference.
	 */
	public String getXPathFilter2PrefixList()
	{
		return delegate.getFilterPrefixes();
	}
	/**
	 * (setter) String containing an XPath filter 2 prefix definitions regarding this reference.
	 */
	public void setXPathFilter2PrefixList(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setFilterPrefixes(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * (getter) String containing namespace prefixes necessary to evaluate this reference&apos;s XPath expression.
	 */
	public String getXPathPrefixList()
	{
		return delegate.getNamespacePrefixes();
	}
	/**
	 * (setter) String containing namespace prefixes necessary to evaluate this reference&apos;s XPath expression.
	 */
	public void setXPathPrefixList(String value)
		throws ObnoRixException
	{
		try
		{
			delegate.setNamespacePrefixes(value);
		} catch (XmlSecurityException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Creates and returns a copy of this instance.
	 *
	 * @return instance copy.
	 * @exception CloneNotSupportedException if the wrapped object cannot be cloned.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Wraps a cloned delegate, so the copy and the original change independently.
		return new XMLReference((XmlReference) delegate.clone());
	}

	// Internals

	XmlReference getDelegate()
	{
		// Returns the live delegate that the list uses for wrapping and unwrapping.
		return delegate;
	}
}
