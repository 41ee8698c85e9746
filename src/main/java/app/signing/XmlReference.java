/*
 * Keeps one XML signature reference and its transform chain, plus settings for XPath, XPath Filter
 * 2 and canonicalization. Each set...Transform toggle scans the chain, deletes or keeps the
 * matching transforms, and adds new ones through addTransform. addTransform keeps XPath, XPath
 * Filter 2 and enveloped-signature transforms ahead of all other transforms. Getters read from the
 * chain first and fall back to the stored string fields when the chain gives nothing.
 * applyTransforms later fills namespace and filter data into the XPath-based transforms.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXMLBase64Transform;
import obnorix.XMLSecurity.TElXMLC14NTransform;
import obnorix.XMLSecurity.TElXMLEnvelopedSignatureTransform;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLTransform;
import obnorix.XMLSecurity.TElXMLXPathFilter2Transform;
import obnorix.XMLSecurity.TElXMLXPathFilterItem;
import obnorix.XMLSecurity.TElXMLXPathTransform;

public class XmlReference extends Item
{
    /**
     * Owned wrapper for the reference; setReference stores a clone and passes the old object to
     * CoreUtils.ignore.
     */
    protected TElXMLReference reference;
    /**
     * Plain stored value with a getter and setter; no other member of this class reads it.
     */
    protected int index;              
    /**
     * Fallback for getXPath when the chain has no XPath transform, and the seed value for a new
     * one in setXPathTransform.
     */
    protected String xpath;           
    protected String namespacePrefixes;   
    protected String filterXPath;
    protected String filterOperations ;
    protected String filterPrefixes;
    /**
     * Passed through XadesHelper.normalizeId as the exclusive-canonicalization prefix whenever
     * setInclusiveNamespaces configures a C14N transform.
     */
    protected String exclusivePrefix;
    protected String label;            
    protected String uriLabel;          
    protected boolean enabled;         
    /**
     * Starts at -1 and is only stored and returned here.
     */
    protected int position;            
    
    /**
     * Every constructor sets the same digest method code and defaults; only the ID and URI differ
     * between them.
     */
    public XmlReference()
    {
        reference = new TElXMLReference();
        reference.setDigestMethod((short)3);
        index = 0;
        xpath = "";
        namespacePrefixes = "";
        filterXPath = "";
        filterOperations = "";
        filterPrefixes = "";
        exclusivePrefix = "ec";
        label = "";
        uriLabel = "";
        enabled = false;
        position = -1;
    }
    
    public XmlReference(String id)
    {
        reference = new TElXMLReference();
        reference.setID(id);
        reference.setDigestMethod((short)3);
        index = 0;
        xpath = "";
        namespacePrefixes = "";
        filterXPath = "";
        filterOperations = "";
        filterPrefixes = "";
        exclusivePrefix = "ec";
        label = "";
        uriLabel = "";
        enabled = false;
        position = -1;
    }
    
     /**
      * Runs the ID constructor first, then sets the URI on the wrapped reference.
      */
     public XmlReference(String id, String uri)
    {
        this(id);
        reference.setURI(uri);
    }

    public String getId()
    {
        return reference.getID();
    }
    
    public void setIndex(int index) { this.index = index; }
    
    /**
     * Calls CoreUtils.throwInvalidObjectType for any other Item type; the reference goes through
     * setReference, so this object holds a clone of the source's reference, while the string
     * fields are copied by reference.
     */
    @Override
    public void copyFrom(Item li)
    {
        if (!(li instanceof XmlReference))
            CoreUtils.throwInvalidObjectType();
        
        this.setReference(((li instanceof XmlReference) ? (XmlReference)li : null).getReference());
        index = ((li instanceof XmlReference) ? (XmlReference)li : null).index;
        xpath = ((li instanceof XmlReference) ? (XmlReference)li : null).xpath;
        namespacePrefixes = ((li instanceof XmlReference) ? (XmlReference)li : null).namespacePrefixes;
        filterXPath = ((li instanceof XmlReference) ? (XmlReference)li : null).filterXPath;
        filterOperations = ((li instanceof XmlReference) ? (XmlReference)li : null).filterOperations;
        filterPrefixes = ((li instanceof XmlReference) ? (XmlReference)li : null).filterPrefixes;
        exclusivePrefix = ((li instanceof XmlReference) ? (XmlReference)li : null).exclusivePrefix;
        label = ((li instanceof XmlReference) ? (XmlReference)li : null).label;
        uriLabel = ((li instanceof XmlReference) ? (XmlReference)li : null).uriLabel;
        enabled = ((li instanceof XmlReference) ? (XmlReference)li : null).enabled;
        position = ((li instanceof XmlReference) ? (XmlReference)li : null).position;
    }
    
    /**
     * Builds one XPathTransformBuilder that carries nsBindings and this object. Each XPath
     * transform in the chain gets namespaces from namespacePrefixes added to its map, and each
     * XPath Filter 2 transform is handed to buildTransform. Other transform types are skipped.
     */
    public void applyTransforms(NameValueList nsBindings)
    {
        XPathTransformBuilder transformBuilder = new XPathTransformBuilder();
        transformBuilder.nsContext = nsBindings;
        transformBuilder.params = this;
        
        int count = reference.getTransformChain().getCount();
        for (int i = 0; i < count; i++)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLXPathTransform)
            {
                final TElXMLXPathTransform xpathTransform = (transform instanceof TElXMLXPathTransform) ? (TElXMLXPathTransform)transform : null;
                transformBuilder.addNamespaces(xpathTransform.getNamespaceMap(), namespacePrefixes);
            } else if (transform instanceof TElXMLXPathFilter2Transform)
            {
                final TElXMLXPathFilter2Transform filterTransform = (transform instanceof TElXMLXPathFilter2Transform) ? (TElXMLXPathFilter2Transform)transform : null;
                transformBuilder.buildTransform(filterTransform);
            }
        }
    }

    public void setId(String id)
    {
        reference.setID(id);
    }

    /**
     * Stores the result of value.clone_2() rather than value itself, after handing the previous
     * reference to CoreUtils.ignore. value must not be null.
     */
    public void setReference(TElXMLReference value)
    {
        if (reference != null)
        {
            CoreUtils.ignore(reference);
            reference = null;
        }
        
        reference = value.clone_2();
    }
    
    /**
     * XPath, XPath Filter 2 and enveloped-signature transforms go in just before the first
     * transform outside that group, and every other transform goes at the end. For example, with
     * [Enveloped, C14N], adding a Filter2 checks index 0 (in the group) and index 1 (C14N, outside
     * it), then inserts at 1 to give [Enveloped, Filter2, C14N]. With [C14N], adding an XPath
     * transform gives [XPath, C14N].
     */
    public void addTransform(TElXMLTransform value)
    {
        if ((value instanceof TElXMLXPathFilter2Transform) || (value instanceof TElXMLXPathTransform) || (value instanceof TElXMLEnvelopedSignatureTransform))
        {
            int cnt = reference.getTransformChain().getCount();
            for (int i = 0; i < cnt; i++)
            {
                TElXMLTransform xmlTransform = reference.getTransformChain().getTransform(i);
                if (((xmlTransform instanceof TElXMLXPathFilter2Transform) || (xmlTransform instanceof TElXMLXPathTransform) || (xmlTransform instanceof TElXMLEnvelopedSignatureTransform)) == false)
                {
                    reference.getTransformChain().insert(i, value);
                    return;
                }
            }
            reference.getTransformChain().add(value);
        }
        else
            reference.getTransformChain().add(value);
    }

    public void setHasUri(boolean value) { reference.setHasURI(value); }

    public void setDigestValue(byte[] hash) { reference.setDigestValue(SBBufferUtils.cloneArray(hash) ); }

    @Override
    public Item newInstance() { return new XmlReference(); }
    
    /**
     * Scans from the end. If code is not zero, the last C14N transform found has its method
     * replaced and the method returns. If code is zero, every C14N transform is deleted. If code
     * is not zero and no C14N transform exists, a new one is added through addTransform, which
     * puts it at the end of the chain.
     */
    public void setCanonicalization(int code)
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLC14NTransform)
            {
                if (code != 0)
                {
                    int canonicalizationMethod = XadesHelper.toCanonicalizationMethod(code);
                    short cannonicalizationCode = (short)canonicalizationMethod;
                    ((transform instanceof TElXMLC14NTransform) ? (TElXMLC14NTransform)transform : null).setCanonicalizationMethod(cannonicalizationCode);
                    return;
                }
                // Reached only when code is zero; the scan goes backwards, so deleting at i leaves
                // the indexes still to visit unchanged.
                reference.getTransformChain().delete(i);
            }
        }
        if (code != 0)
        {
            int canonicalizationMethod = XadesHelper.toCanonicalizationMethod(code);
            final short cannonicalizationCode = (short)canonicalizationMethod;
            addTransform(new TElXMLC14NTransform(cannonicalizationCode));
        }
    }

    public void setUri(String value) { reference.setURI(value); }

    /**
     * When value is true, finding one enveloped-signature transform is enough and nothing is
     * added. When value is false, every such transform is deleted. A new one is added only when
     * value is true and none was found.
     */
    public void setEnvelopedSignature(boolean value)
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLEnvelopedSignatureTransform)
            {
                if (value)
                    return;
                reference.getTransformChain().delete(i);
            }
        }
        if (!value)
            return;
        addTransform(new TElXMLEnvelopedSignatureTransform());
    }

    public void setUriData(byte[] data) { reference.setURIData(SBBufferUtils.cloneArray(data)); }

    public String getUri() { return reference.getURI(); }

    public void setPosition(int position) { this.position = position; }

    /**
     * A null or empty name restores the default digest code the constructors use. Any Throwable
     * from the name-to-code lookup becomes a single unsupported-algorithm error.
     */
    public void setDigestMethod(String value)
    {
        try
        {
            if (CoreUtils.isNullOrEmpty(value))
                reference.setDigestMethod((short)3);
            else
            {
            int digestAlgorithmCode = HashAlgorithms.digestAlgorithmCode(value);
            final short code = SBXMLSec.hashAlgorithmToDigestMethod(digestAlgorithmCode);
            reference.setDigestMethod(code);
            }
        }
        catch (Throwable e)
        {
            CoreUtils.throwIntError(1048580, "Unsupported hash algorithm");
        }
    }

    /**
     * Same toggle as setEnvelopedSignature, for Base64 transforms. The new transform is outside
     * the grouped types, so addTransform appends it.
     */
    public void setBase64Transform(boolean value)
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLBase64Transform)
            {
                if (value)
                    return;
                reference.getTransformChain().delete(i);
            }
        }
        if (!value)
            return;
        addTransform(new TElXMLBase64Transform());
    }

    public String getDigestMethod()
    {
        return HashAlgorithms.hashAlgorithmName(SBXMLSec.digestMethodToHashAlgorithm(reference.getDigestMethod()));
    }

    public void setRefType(String value) { reference.setRefType(value); }

    /**
     * Same toggle pattern, for XPath transforms. A new transform takes its expression from
     * getXPath, which at this point returns the stored xpath field because the chain holds no
     * XPath transform.
     */
    public void setXPathTransform(boolean value)
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLXPathTransform)
            {
                if (value)
                    return;
                reference.getTransformChain().delete(i);
            }
        }
        if (!value)
            return;
        TElXMLXPathTransform transform = new TElXMLXPathTransform();
        transform.setXPath(getXPath());
        addTransform(transform);

    }

    /**
     * Only the last C14N transform in the chain is examined. If its method is one of the two codes
     * checked below, it gets the prefix list and the normalized exclusive prefix. With any other
     * method, a non-empty list raises an error and an empty one is ignored. If there is no C14N
     * transform and ns is not empty, a new one is created with the first of those two codes and
     * added.
     */
    public void setInclusiveNamespaces(String ns)
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLC14NTransform)
            {
                final TElXMLC14NTransform c14nTransform = (transform instanceof TElXMLC14NTransform) ? (TElXMLC14NTransform)transform : null;
                if ((c14nTransform.getCanonicalizationMethod() == 3) || (c14nTransform.getCanonicalizationMethod() == 4))
                {
                    c14nTransform.setInclusiveNamespacesPrefixList(ns);
                    c14nTransform.setExclusiveCanonicalizationPrefix(XadesHelper.normalizeId(exclusivePrefix));
                } else if (!CoreUtils.isNullOrEmpty(ns))
                {
                    CoreUtils.throwIntError(1048580, "Canonicalization method doesn't support InclusiveNamespaces PrefixList.");
                }
                return;
            }
        }
        if (!CoreUtils.isNullOrEmpty(ns))
        {
            final TElXMLC14NTransform c14nTransform = new TElXMLC14NTransform((short)3);
            c14nTransform.setInclusiveNamespacesPrefixList(ns);
            c14nTransform.setExclusiveCanonicalizationPrefix(XadesHelper.normalizeId(exclusivePrefix));
            addTransform(c14nTransform);
        }
    }

    /**
     * Same toggle pattern, for XPath Filter 2 transforms. A newly added one has no filter items
     * until applyTransforms builds it.
     */
    public void setXPathFilter2(boolean value)
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLXPathFilter2Transform)
            {
                if (value)
                    return;
                reference.getTransformChain().delete(i);
            }
        }
        if (!value)
            return;
        addTransform(new TElXMLXPathFilter2Transform());

    }

    public byte[] getDigestValue() { return reference.getDigestValue(); }

    public String getRefType() { return reference.getRefType(); }

    /**
     * The value is stored even when the chain has no XPath transform, and only the first XPath
     * transform in the chain is updated.
     */
    public void setXPath(String value)
    {
        xpath = value;
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLXPathTransform)
            {
                ((transform instanceof TElXMLXPathTransform) ? (TElXMLXPathTransform)transform : null).setXPath(value);
                return;
            }
        }
    }

    public void setEnabled(boolean value) { enabled = value; }

    public void setNamespacePrefixes(String value) { namespacePrefixes = value; }

    public boolean hasUri() { return reference.getHasURI(); }

    public void setFilterXPath(String value) { filterXPath = value; }

    public byte[] getUriData() { return reference.getURIData(); }

    public int getIndex() { return index; }

    public void setFilterOperations(String value) { filterOperations = value; }

    /**
     * Reads the last C14N transform, matching the one setCanonicalization updates. Returns 0 when
     * there is none, the same value that makes setCanonicalization delete them.
     */
    public int getCanonicalizationCode()
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLC14NTransform)
            {
                final TElXMLC14NTransform c14nTransform = (transform instanceof TElXMLC14NTransform) ? (TElXMLC14NTransform)transform : null;
                int canonicalizationMethod = c14nTransform.getCanonicalizationMethod();
                short combinedCode = (short)canonicalizationMethod;
                return XadesHelper.toInternalCode(combinedCode);
            }
        }
        return 0;
    }

    public void setFilterPrefixes(String value) { filterPrefixes = value; }

    /**
     * Returns the prefix list of the last C14N transform, or an empty string when there is none.
     */
    public String getInclusiveNamespaces()
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLC14NTransform)
            {
                final TElXMLC14NTransform c14nTransform = (transform instanceof TElXMLC14NTransform) ? (TElXMLC14NTransform)transform : null;
                return c14nTransform.getInclusiveNamespacesPrefixList();
            }
        }
        return "";
    }

    public void setLabel(String value) { label = value; }

    public void setUriLabel(String value) { uriLabel = value; }

    public boolean hasEnvelopedSignature()
    {
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLEnvelopedSignatureTransform)
            {
                return true;
            }
        }
        return false;
    }

    public void setExclusivePrefix(String value) { exclusivePrefix = value; }

    public boolean hasBase64Transform()
    {
        for (int i = reference.getTransformChain().getCount() - 1; i >= 0 ; --i)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLBase64Transform)
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasXPathTransform()
    {
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLXPathTransform)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The first XPath transform wins, and its expression is returned even when it is empty; the
     * field is used only when no such transform exists.
     */
    public String getXPath()
    {
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLXPathTransform)
            {
                return ((transform instanceof TElXMLXPathTransform) ? (TElXMLXPathTransform)transform : null).getXPath();
            }
        }
        return xpath;
    }

    /**
     * Joins prefixes from the first XPath transform's namespace map with single spaces, skipping
     * empty prefixes and "xml". commaIndex counts the skipped entries, so a space goes in only
     * after an earlier prefix was kept. For example, ["", "ds", "xml", "xs"] gives no space at j=1
     * (1 > 1 is false) and a space at j=3 (3 > 2), for "ds xs". An empty result falls back to
     * namespacePrefixes.
     */
    public String getNamespacePrefixes()
    {
        String result = "";
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLXPathTransform)
            {
                final TElXMLXPathTransform xpathTransform = (transform instanceof TElXMLXPathTransform) ? (TElXMLXPathTransform)transform : null;
                final TElXMLNamespaceMap nsMap = xpathTransform.getNamespaceMap();
                int commaIndex = 0;
                for (int j = 0, nsCount = nsMap.getCount(); j < nsCount; j++)
                {
                    if (SBStrUtils.stringIsEmpty(nsMap.getPrefix(j)) || (nsMap.getPrefix(j) != null && nsMap.getPrefix(j).equals("xml")))
                        commaIndex++;
                    else
                    {
                        if (j > commaIndex)
                            result = (result == null) ? " " : result.concat(" ");
                        result = (result == null) ? nsMap.getPrefix(j) : ((nsMap.getPrefix(j) == null) ? result : result.concat(nsMap.getPrefix(j)));
                    }
                }
                break;
            }
        }
        return (result != null ? result.length() : 0) == 0 ? namespacePrefixes : result;
    }

    public boolean hasXPathFilter2()
    {
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            if (reference.getTransformChain().getTransform(i) instanceof TElXMLXPathFilter2Transform)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the XPath of each filter item with commas, across every XPath Filter 2 transform in
     * the chain. Falls back to filterXPath when the result is empty.
     */
    public String getFilterXPaths()
    {
        String result = "";
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLXPathFilter2Transform)
            {
                final TElXMLXPathFilter2Transform filter2 = (transform instanceof TElXMLXPathFilter2Transform) ? (TElXMLXPathFilter2Transform)transform : null;
                for (int j = 0, filterCount = filter2.getCount(); j < filterCount; j++)
                {
                    final TElXMLXPathFilterItem filterItem = filter2.getFilter(j);
                    if (j > 0)
                        result = (result == null) ? "," : result.concat(",");
                    result = (result == null) ? filterItem.getXPath() : ((filterItem.getXPath() == null) ? result : result.concat(filterItem.getXPath()));
                }
            }
        }
        return (SBStrUtils.stringIsEmpty(result)) ? filterXPath : result;
    }

    /**
     * Filter code 1 maps to "intersect", 2 to "subtract", and any other value to "union". The
     * names are comma-joined in item order, and an empty result falls back to filterOperations.
     */
    public String getFilterOperations()
    {
        String result = "";
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLXPathFilter2Transform)
            {
                final TElXMLXPathFilter2Transform filter2 = (transform instanceof TElXMLXPathFilter2Transform) ? (TElXMLXPathFilter2Transform)transform : null;
                for (int j = 0, filterCount = filter2.getCount(); j < filterCount; j++)
                {
                    final TElXMLXPathFilterItem filterItem = filter2.getFilter(j);
                    if (j > 0)
                        result = (result == null) ? "," : result.concat(",");
                    if (filterItem.getFilter() == 1)
                        result = (result == null) ? "intersect" : result.concat("intersect");
                    else if (filterItem.getFilter() == 2)
                        result = (result == null) ? "subtract" : result.concat("subtract");
                    else
                        result = (result == null) ? "union" : result.concat("union");
                }
            }
        }
        return (SBStrUtils.stringIsEmpty(result)) ? filterOperations : result;
    }

    /**
     * Reads only the first XPath Filter 2 transform. Items are separated by commas and each item's
     * prefixes by spaces, skipping empty prefixes and "xml" as in getNamespacePrefixes. Two items
     * holding "a","b" and "c" give "a b,c". An empty result falls back to filterPrefixes.
     */
    public String getFilterPrefixes()
    {
        String result = "";
        for (int i = 0, count = reference.getTransformChain().getCount(); i < count; i++)
        {
            final TElXMLTransform transform = reference.getTransformChain().getTransform(i);
            if (transform instanceof TElXMLXPathFilter2Transform)
            {
                final TElXMLXPathFilter2Transform filter2 = (transform instanceof TElXMLXPathFilter2Transform) ? (TElXMLXPathFilter2Transform)transform : null;
                for (int j = 0, filterCount = filter2.getCount(); j < filterCount; j++)
                {
                    if (j > 0)
                        result = (result == null) ? "," : result.concat(",");
                    final TElXMLXPathFilterItem filterItem = filter2.getFilter(j);
                    int commaIndex = 0;
                    for (int n = 0, nsCount = filterItem.getNamespaceMap().getCount(); n < nsCount; n++)
                    {
                        if (SBStrUtils.stringIsEmpty(filterItem.getNamespaceMap().getPrefix(n)) || (filterItem.getNamespaceMap().getPrefix(n) != null && filterItem.getNamespaceMap().getPrefix(n).equals("xml")))
                            commaIndex++;
                        else
                        {
                            if (n > commaIndex)
                                result = (result == null) ? " " : result.concat(" ");
                            result = (result == null) ? filterItem.getNamespaceMap().getPrefix(n) : ((filterItem.getNamespaceMap().getPrefix(n) == null) ? result : result.concat(filterItem.getNamespaceMap().getPrefix(n)));
                        }
                    }
                }
                break;
            }
        }
        return (SBStrUtils.stringIsEmpty(result)) ? filterPrefixes : result;
    }

    public String getLabel() { return label; }

    public String getUriLabel() { return uriLabel; }

    public boolean isEnabled() { return enabled; }

    public int getPosition() { return position; }

    /**
     * Returns the wrapped object itself, so changes made through it alter this reference's chain
     * directly.
     */
    public TElXMLReference getReference() { return reference; }
}
