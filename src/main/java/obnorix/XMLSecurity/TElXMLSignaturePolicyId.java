/*
 * Models the XAdES SignaturePolicyId element as four owned parts: a policy object identifier, a
 * policy digest algorithm and value, a list of policy qualifiers, and a transform chain. The
 * versioned constructors create all four parts, but the parameterless one creates none, so only
 * versioned instances can be cleared, tested, copied, loaded or saved. loadFromXML finds each part
 * by local name in FNamespaceURI and delegates to it. saveToXML lets the base class build the
 * element and then appends the parts in a fixed order. Destroy frees every part.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignaturePolicyId extends TElXMLAdESElement
{

protected TElXMLObjectIdentifier FSigPolicyId;
protected TElXMLDigestAlgAndValue FSigPolicyHash;
protected TElXMLAnyTypeList FSigPolicyQualifiers;
protected TElXMLTransformChain FTransformChain;

static
{
	fpc_init_typed_consts_helper();
}

public void assign(TElXMLAdESElement value) 
{
	// Any other type, including null, is rejected here before anything is changed.
	if (!(value instanceof TElXMLSignaturePolicyId))
		throw new EElXMLAdESError(726275, "Invalid type cast");
	super.assign(value);

	// The identifier, hash and qualifiers are copied into the existing parts, with the qualifiers
	// taking this element's version. The transform chain is instead freed and replaced by a clone
	// of the source's chain, made with this element's namespace URI.
	FSigPolicyId.assign(((TElXMLSignaturePolicyId)value).FSigPolicyId);
	FSigPolicyHash.assign(((TElXMLSignaturePolicyId)value).FSigPolicyHash);
	FSigPolicyQualifiers.assign(((TElXMLSignaturePolicyId)value).FSigPolicyQualifiers, this.FVersion);
	Object[] os = {FTransformChain};
	SBUtils.freeAndNil(os);
	FTransformChain = (TElXMLTransformChain) os[0];
	FTransformChain = ((TElXMLSignaturePolicyId)value).FTransformChain.cloneTransforms(FNamespaceURI);
}

public void clear() 
{
	super.clear();
	FSigPolicyId.clear();
	FSigPolicyHash.clear();
	FSigPolicyQualifiers.clear();
	FTransformChain.clear();
}

public TElXMLSignaturePolicyId() 
{
	super();
}

public TElXMLSignaturePolicyId(short version, String baseName, boolean fingerprint)
{
	super(version, baseName, fingerprint);
	FSigPolicyId = new TElXMLObjectIdentifier(version, "SigPolicyId");
	FSigPolicyHash = new TElXMLDigestAlgAndValue(version, "SigPolicyHash");
	FSigPolicyQualifiers = new TElXMLAnyTypeList();
	// FNamespaceURI is read only after the base constructor has run.
	FTransformChain = new TElXMLTransformChain(FNamespaceURI);
}

public TElXMLSignaturePolicyId(short version,  String baseName)
{
	super(version, baseName, false);
	FSigPolicyId = new TElXMLObjectIdentifier(version, "SigPolicyId");
	FSigPolicyHash = new TElXMLDigestAlgAndValue(version, "SigPolicyHash");
	FSigPolicyQualifiers = new TElXMLAnyTypeList();
	FTransformChain = new TElXMLTransformChain(FNamespaceURI);
}

public TElXMLSignaturePolicyId(short version) 
{
	// The base name defaults to SignaturePolicyId and fingerprint to false.
	super(version, "SignaturePolicyId", false);
	FSigPolicyId = new TElXMLObjectIdentifier(version, "SigPolicyId");
	FSigPolicyHash = new TElXMLDigestAlgAndValue(version, "SigPolicyHash");
	FSigPolicyQualifiers = new TElXMLAnyTypeList();
	FTransformChain = new TElXMLTransformChain(FNamespaceURI);
}

protected TElXMLAdESElement createInstance(short version)
{
	// Returns an instance with the default base name, whatever base name this one has.
	return new TElXMLSignaturePolicyId(version);
}

public void Destroy()
{
	// Parts are freed in the reverse of the order the constructors create them, all before the
	// base class is destroyed.
	Object[] os = {FTransformChain};
	SBUtils.freeAndNil(os);
	FTransformChain = (TElXMLTransformChain) os[0];
	Object[] os1 = {FSigPolicyQualifiers};
	SBUtils.freeAndNil(os1);
	FSigPolicyQualifiers = (TElXMLAnyTypeList) os1[0];
	Object[] os2 = {FSigPolicyHash};
	SBUtils.freeAndNil(os2);
	FSigPolicyHash = (TElXMLDigestAlgAndValue) os2[0];
	Object[] os3 = {FSigPolicyId};
	SBUtils.freeAndNil(os3);
	FSigPolicyId = (TElXMLObjectIdentifier) os3[0];
	super.Destroy();
}

public boolean isEmpty() 
{
	// Empty only when all four parts are empty; a single qualifier or transform makes it
	// non-empty.
	return FSigPolicyId.isEmpty() && FSigPolicyHash.isEmpty() && 
		(FSigPolicyQualifiers.getCount() == 0) && (FTransformChain.getCount() == 0);
}

public void loadFromXML(TElXMLDOMElement elem) 
{
	super.loadFromXML(elem);

	// Each part is looked up on its own, so child order in the input does not matter, and a
	// missing child leaves that part untouched by this method.
	TElXMLDOMElement child = SBXMLSec.findChildElementXAdES(elem, "SigPolicyId", FNamespaceURI);
	if (child != null)
	{
		FSigPolicyId.loadFromXML(child);
	}

	child = SBXMLSec.findChildElementXAdES(elem, "SigPolicyHash", FNamespaceURI);
	if (child != null)
	{		
		FSigPolicyHash.loadFromXML(child);
	}

	child = SBXMLSec.findChildElementXAdES(elem, "Transforms", FNamespaceURI);
	if (child != null)
	{
		FTransformChain.loadFromXML(child);
	}

	child = SBXMLSec.findChildElementXAdES(elem, "SigPolicyQualifiers", FNamespaceURI);
	if (child != null)
	{
		// Text, comment and other non-element nodes are skipped. The name test lowercases the
		// local name, so SigPolicyQualifier matches in any letter case.
		for (TElXMLDOMNode n = child.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// node type 1 is an element node
			if ((n.getNodeType() == 1) && system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(n.getLocalName()),  
				"sigpolicyqualifier") == 0)
			{
				TElXMLSigPolicyQualifier qual = new TElXMLSigPolicyQualifier(FVersion);
				// If loading or adding throws, the new qualifier is freed and the error rethrown;
				// qualifiers added from earlier siblings stay in the list.
				try {
					qual.loadFromXML((TElXMLDOMElement)n);
					FSigPolicyQualifiers.add(qual);
				} catch (Throwable e) {
					Object[] os = {qual};
					SBUtils.freeAndNil(os);
					throw e;
				}
			}
		}
	}
}

public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) 
{
	TElXMLDOMElement result = super.saveToXML(doc, formatter);
	// Output order is SigPolicyId, then Transforms when the chain is non-empty, then
	// SigPolicyHash, then SigPolicyQualifiers when the list is non-empty; the identifier and hash
	// are always appended.
	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigPolicyId, doc);

	if (FTransformChain.getCount() > 0)
	{
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FTransformChain, doc);
	}
	
	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigPolicyHash, doc);

	if (FSigPolicyQualifiers.getCount() > 0)
	{
		TElXMLDOMElement tempOpt = doc.createElementNS(FNamespaceURI, "SigPolicyQualifiers");
		// push and pop bracket the qualifier appends into tempOpt and must stay paired; tempOpt is
		// attached to result only after pop.
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
		int _tempVar_1 = FSigPolicyQualifiers.getCount() - 1;
		for( int i = 0; i <= _tempVar_1; i++)
		{
			// Each item is renamed before it is appended, so every qualifier is written as a
			// SigPolicyQualifier element.
			FSigPolicyQualifiers.getItem(i).FName = "SigPolicyQualifier";
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, tempOpt, FSigPolicyQualifiers.getItem(i), doc);
		}
		TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, tempOpt);
	}
	return result;
}

// Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class.
public static TElXMLSignaturePolicyId create(Class<? extends TElXMLAdESElement> c, short version, String baseName,
		boolean fingerprint)
{
	// A procedure variable bound by name to create__fpcvirtualclassmethod__ on class c is copied
	// into createProc and invoked, so the class passed in picks which factory runs; for this class
	// it builds a TElXMLSignaturePolicyId from the three arguments.
	VirtualCreateProcVar createProc = new VirtualCreateProcVar();
	FpcBaseProcVarType method = new VirtualCreateProcVar(c, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, short.class, String.class, boolean.class});
	method.fpcDeepCopy(createProc);
	return createProc.invoke(version, baseName, fingerprint);
}

public static TElXMLSignaturePolicyId create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> c,
		short version, String baseName, boolean fingerprint)
{
	return new TElXMLSignaturePolicyId(version, baseName, fingerprint);
}

public static void fpc_init_typed_consts_helper()
{
}

public TElXMLDigestAlgAndValue getSigPolicyHash()
{
	return FSigPolicyHash;
}

public TElXMLObjectIdentifier getSigPolicyId()
{
	return FSigPolicyId;
}
public TElXMLAnyTypeList getSigPolicyQualifiers()
{
	return FSigPolicyQualifiers;
}
public TElXMLTransformChain getTransformChain()
{
	return FTransformChain;
}

private static final class VirtualCreateProcVar extends FpcBaseProcVarType
{
	public VirtualCreateProcVar()
	{
	}

	public VirtualCreateProcVar(Object o, String methodName, Class[] paramTypes)
	{
		super(o, methodName, paramTypes);
	}

	public VirtualCreateProcVar(TMethod method)
	{
		super(method);
	}

	public final TElXMLSignaturePolicyId invoke(short version, String baseName, boolean fingerprint)
	{
		// The arguments are boxed into an array for the reflective call, and the untyped result is
		// cast back.
		return (TElXMLSignaturePolicyId) invokeObjectFunc(new Object[]{version, baseName, fingerprint});
	}
}

}
