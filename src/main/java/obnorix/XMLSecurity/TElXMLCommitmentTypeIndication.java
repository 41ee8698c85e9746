/*
 * Models a XAdES CommitmentTypeIndication, which holds a commitment type identifier, qualifiers,
 * and either object-reference strings or an all-signed-data-objects flag. The constructor creates
 * the identifier, the qualifier list and the string list. clear empties them, assign overwrites
 * them from another instance, and Destroy frees them. loadFromXML lets the base class read the
 * element and then fills each member from child elements. saveToXML builds on the base element and
 * writes the members back in this order: identifier, then references or the flag, then a wrapped
 * qualifier list.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;

public class TElXMLCommitmentTypeIndication extends TElXMLAdESElement
{
	static {
		fpc_init_typed_consts_helper();
	}

	@SuppressWarnings("rawtypes")	
	private final static class IndicationFactory extends org.freepascal.rtl.FpcBaseProcVarType {

		public IndicationFactory() {
		}
		
		@SuppressWarnings("unchecked")
		public IndicationFactory(Object pself, String pprocname, Class[] argclss) {
			super(pself, pprocname, argclss);
		}
		
		public IndicationFactory(org.freepascal.rtl.TMethod method) {
			super(method);
		}
		
		public TElXMLCommitmentTypeIndication invoke(short owner, String localName, boolean exclusiveC14N)
		{
			Object retObj = invokeObjectFunc(new Object[]{Short.valueOf(owner), localName, Boolean.valueOf(exclusiveC14N)});
			return (TElXMLCommitmentTypeIndication)retObj;
		}
	}
	
	// Dispatches to the virtual class constructor of the given class
	public static TElXMLCommitmentTypeIndication create(Class<? extends TElXMLAdESElement> clazz, short owner, String localName, boolean exclusiveC14N)
	{
		IndicationFactory lh = new IndicationFactory();
		IndicationFactory r = new IndicationFactory(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class});
		r.fpcDeepCopy(lh);
		return lh.invoke(owner, localName, exclusiveC14N);
	}
	
	/**
	 * Created in the full constructor and not replaced afterwards. The parameterless constructor
	 * leaves all four members unset.
	 */
	protected TElXMLObjectIdentifier FCommitmentTypeId;
	protected TElXMLAnyTypeList FCommitmentTypeQualifiers;
	protected obnorix.Base.TElStringList FObjectReference;
	/**
	 * When true, saveToXML writes AllSignedDataObjects and skips every object reference.
	 */
	protected boolean FAllSignedDataObjects;
	public TElXMLCommitmentTypeIndication(short owner)
	{
		this(owner, "CommitmentTypeIndication");
	}
	
	public TElXMLCommitmentTypeIndication(short owner, String localName)
	{
		this(owner, localName, false);
	}
	
	public TElXMLCommitmentTypeIndication(short owner, String localName, boolean exclusiveC14N)
	{
		super(owner, localName, exclusiveC14N);
		// Shares the owner and is written as a CommitmentTypeId child.
		FCommitmentTypeId = new TElXMLObjectIdentifier(owner, "CommitmentTypeId");
		FCommitmentTypeQualifiers = new TElXMLAnyTypeList();
		FObjectReference = new obnorix.Base.TElStringList();
		FAllSignedDataObjects = false;
	}
	
	@Override
	protected TElXMLAdESElement createInstance(short owner)
	{
		return new TElXMLCommitmentTypeIndication(owner);
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil works on one-element holders
		Object[] referenceHolder = { FObjectReference };
		SBUtils.freeAndNil(referenceHolder);
		FObjectReference = (obnorix.Base.TElStringList) referenceHolder[0];
		Object[] identifierHolder = { FCommitmentTypeId };
		SBUtils.freeAndNil(identifierHolder);
		FCommitmentTypeId = (TElXMLObjectIdentifier) identifierHolder[0];
		Object[] qualifiersHolder = { FCommitmentTypeQualifiers };
		SBUtils.freeAndNil(qualifiersHolder);
		FCommitmentTypeQualifiers = (TElXMLAnyTypeList) qualifiersHolder[0];
		// This object's own members are freed before the base class destructor runs.
		super.Destroy();
	}
	
	@Override
	public void assign(TElXMLAdESElement source)
	{
		// A null source or an unrelated type fails instanceof and raises error 726275. A subclass
		// instance is accepted.
		if (!(source instanceof TElXMLCommitmentTypeIndication)) {
      throw new EElXMLAdESError(726275, "Invalid type cast");
        }
  super.assign(source);
  FCommitmentTypeId.assign(((TElXMLCommitmentTypeIndication)source).FCommitmentTypeId);
  // Qualifiers are copied using this object's version, not the source's.
  FCommitmentTypeQualifiers.assign(((TElXMLCommitmentTypeIndication)source).FCommitmentTypeQualifiers, FVersion);
  // References are copied through the string list's text form rather than item by item.
  FObjectReference.setText(((TElXMLCommitmentTypeIndication)source).FObjectReference.getText());
  FAllSignedDataObjects = ((TElXMLCommitmentTypeIndication)source).FAllSignedDataObjects;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FCommitmentTypeId.clear();
		FCommitmentTypeQualifiers.clear();
		FObjectReference.clear();
		FAllSignedDataObjects = false;
	}
	
	@Override
	public boolean isEmpty()
	{
		// Ignores base-class state. An indication with only a non-empty identifier, or with a
		// single reference, is not empty.
		return !(FAllSignedDataObjects) && FCommitmentTypeId.isEmpty() && FCommitmentTypeQualifiers.getCount() == 0 && FObjectReference.getCount() == 0;
	}
	
	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		obnorix.XML.TElXMLDOMElement tempElem0 = (obnorix.XML.TElXMLDOMElement)null;
		obnorix.XML.TElXMLDOMNode tempElem1 = (obnorix.XML.TElXMLDOMNode)null;
		TElXMLAnyType tempElem2 = (TElXMLAnyType)null;
		super.loadFromXML(element);
		// The child lookups below use FNamespaceURI, which this method does not set itself.
		tempElem0 = SBXMLSec.findChildElementXAdES(element, "CommitmentTypeId", FNamespaceURI);
		if (tempElem0 != null) {
			FCommitmentTypeId.loadFromXML(tempElem0);
		}
		// Presence alone sets the flag. It is not reset here, and object references are still read
		// when it is found.
		if (SBXMLSec.findChildElementXAdES(element, "AllSignedDataObjects", FNamespaceURI) != null) {
			FAllSignedDataObjects = true;
		}
		tempElem1 = element.getFirstChild();
		while (tempElem1 != null) {
			// Node type 1 is an element node. Matching uses the lowercased local name only, so an
			// ObjectReference in any namespace and any letter case is taken, and its text is
			// trimmed.
			if (tempElem1.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(obnorix.Base.SBStrUtils.stringToLowerInvariant(tempElem1.getLocalName()), "objectreference") == 0)
			{
				FObjectReference.add(obnorix.Base.SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((obnorix.XML.TElXMLDOMElement)tempElem1)));
			}
			tempElem1 = tempElem1.getNextSibling();
		}
		tempElem1 = SBXMLSec.findChildElementXAdES(element, "CommitmentTypeQualifiers", FNamespaceURI);
		if (tempElem1 != null) {
			tempElem1 = tempElem1.getFirstChild();
			while (tempElem1 != null) {
				// Only element children of the wrapper named commitmenttypequalifier, in any case,
				// become qualifiers, and each is parsed with the current version.
				if (tempElem1.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(obnorix.Base.SBStrUtils.stringToLowerInvariant(tempElem1.getLocalName()), "commitmenttypequalifier") == 0)
				{
					tempElem2 = new TElXMLCommitmentTypeQualifier(FVersion);
					try {
						tempElem2.loadFromXML((obnorix.XML.TElXMLDOMElement)tempElem1);
						FCommitmentTypeQualifiers.add(tempElem2);
					}
					catch (Throwable t){
						Object[] qualifierHolder = { tempElem2 };
						SBUtils.freeAndNil(qualifierHolder);
						throw t;
					}
				}
				tempElem1 = tempElem1.getNextSibling();
			}
		}
	}
	
	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter customFormatter)
	{
		obnorix.XML.TElXMLDOMElement tempElem0 = (obnorix.XML.TElXMLDOMElement)null;
		obnorix.XML.TElXMLDOMElement tempElem1 = (obnorix.XML.TElXMLDOMElement)null;
		obnorix.XML.TElXMLDOMElement ret = (obnorix.XML.TElXMLDOMElement)null;
		int i1 = 0;
		int i2 = 0;
		ret = super.saveToXML(document, customFormatter);
		obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, ret, FCommitmentTypeId, document);
		// The reference loop runs from 0 to count - 1. With 2 references i1 takes 0 and 1; with
		// none, i2 is -1 and the guard skips the do-while.
		if (!(FAllSignedDataObjects)) {
			i1 = 0;
			i2 = FObjectReference.getCount() - 1;
			if (i1 <= i2) {
				do {
					tempElem0 = document.createElementNS(FNamespaceURI, "ObjectReference");
					obnorix.XML.TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, customFormatter, ret, tempElem0, FObjectReference.getString(i1), (short)0);
					i1 += 1;
				}
				while (!(i1 > i2));
			}
		}
		else {
			tempElem1 = document.createElementNS(FNamespaceURI, "AllSignedDataObjects");
			obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, ret, tempElem1);
		}
		if (FCommitmentTypeQualifiers.getCount() > 0) {
			tempElem0 = document.createElementNS(FNamespaceURI, "CommitmentTypeQualifiers");
			// Qualifiers are appended to the detached wrapper between push(ret) and pop. Only
			// after pop is the wrapper itself appended to ret.
			obnorix.XML.TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, customFormatter, ret);
			i1 = 0;
			i2 = FCommitmentTypeQualifiers.getCount() - 1;
			if (i1 <= i2) {
				do {
					// Each item is renamed so that it is written as CommitmentTypeQualifier
					// whatever its earlier name was.
					FCommitmentTypeQualifiers.getItem(i1).FName = "CommitmentTypeQualifier";
					obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, tempElem0, FCommitmentTypeQualifiers.getItem(i1), document);
					i1 += 1;
				}
				while (!(i1 > i2));
			}
			obnorix.XML.TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, customFormatter);
			obnorix.XML.TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, ret, tempElem0);
		}
		return ret;
	}
	
	public boolean getAllSignedDataObjects()
	{
		return FAllSignedDataObjects;
	}
	
	public TElXMLObjectIdentifier getCommitmentTypeId()
	{
		return FCommitmentTypeId;
	}
	
	public TElXMLAnyTypeList getCommitmentTypeQualifiers()
	{
		return FCommitmentTypeQualifiers;
	}
	
	public obnorix.Base.TElStringList getObjectReference()
	{
		return FObjectReference;
	}
	
	public void setAllSignedDataObjects(boolean newValue)
	{
		FAllSignedDataObjects = newValue;
	}
	
	public TElXMLCommitmentTypeIndication()
	{

	}
	
	/**
	 * Target of the procedure-variable dispatch in create. The caller class argument is not used.
	 */
	@SuppressWarnings("unused")	
	public static TElXMLCommitmentTypeIndication create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> callerClass, short owner, String localName, boolean exclusiveC14N)
	{
		return new TElXMLCommitmentTypeIndication(owner, localName, exclusiveC14N);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
