/*
 * Holds one XAdES DataObjectFormat entry (a description, an optional object identifier, a MIME
 * type, an encoding and an object reference) and moves it between fields and XML. loadFromXML
 * reads the ObjectReference attribute and the child elements into the fields, and saveToXML writes
 * them back with children in a fixed order, skipping empty ones. assign copies another instance
 * field by field, clear resets it, and Destroy releases everything it owns. The object identifier
 * is created lazily by getObjectIdentifier and owned by this object. create builds an instance
 * indirectly by calling a static factory looked up by name on a given class.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLDataObjectFormat extends TElXMLAdESElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Rejects any source that is not this type with EElXMLAdESError before touching state. The
	 * strings are copied directly, but the identifier is copied by value into this object's own
	 * instance. A null source identifier clears an existing local one rather than discarding it.
	 */
	public void assign(TElXMLAdESElement sourceElement)
	{
		if (!(sourceElement instanceof TElXMLDataObjectFormat))
		{
			throw new EElXMLAdESError(726275, "Invalid type cast");
		}
		super.assign(sourceElement);
		TElXMLDataObjectFormat source;
		source = (TElXMLDataObjectFormat) sourceElement;
		this.FDescription = source.FDescription;
		this.FObjectReference = source.FObjectReference;
		this.FMimeType = source.FMimeType;
		this.FEncoding = source.FEncoding;
		if (source.FObjectIdentifier == null)
		{
			if (this.FObjectIdentifier != null)
			{
				this.FObjectIdentifier.clear();
			}
		}
		else
		{
			if (this.FObjectIdentifier == null)
			{
				// Created with this element's own version rather than the source's, so the copy
				// keeps its version.
				this.FObjectIdentifier = new TElXMLObjectIdentifier(FVersion);
			}
			this.FObjectIdentifier.assign(source.FObjectIdentifier);
		}
	}


	/**
	 * Keeps any existing identifier instance and only empties it, so references obtained earlier
	 * through getObjectIdentifier stay valid.
	 */
	public void clear()
	{
		super.clear();
		this.FDescription = SBXMLDefs.EmptyXMLString;
		if (this.FObjectIdentifier != null)
		{
			this.FObjectIdentifier.clear();
		}
		this.FObjectReference = SBXMLDefs.EmptyXMLString;
		this.FMimeType = SBXMLDefs.EmptyXMLString;
		this.FEncoding = SBXMLDefs.EmptyXMLString;
	}


	/**
	 * Uses the default element name "DataObjectFormat" and does not add the element to the
	 * parent's children.
	 */
	public TElXMLDataObjectFormat(short version)
	{
		this(version, "DataObjectFormat", false);
	}


	public TElXMLDataObjectFormat(short version, String elementName)
	{
		this(version, elementName, false);
	}


	public TElXMLDataObjectFormat(short version, String elementName, boolean addToChildren)
	{
		super(version, elementName, addToChildren);
		this.FDescription = SBXMLDefs.EmptyXMLString;
		this.FObjectIdentifier = null;
		this.FObjectReference = SBXMLDefs.EmptyXMLString;
		this.FMimeType = SBXMLDefs.EmptyXMLString;
		this.FEncoding = SBXMLDefs.EmptyXMLString;
	}


	/**
	 * Returns a new empty instance of this type for the given version.
	 */
	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLDataObjectFormat(version);
	}


	/**
	 * Frees the owned identifier first, including one stored through setObjectIdentifier, then
	 * releases each string and finally runs the base teardown.
	 */
	public void Destroy()
	{
		// Releases go through one-element arrays that act as var parameters
		Object[] identifierRef = {this.FObjectIdentifier};
		SBUtils.freeAndNil(identifierRef);
		this.FObjectIdentifier = (TElXMLObjectIdentifier) identifierRef[0];
		String[] descriptionRef = new String[1];
		system.fpc_initialize_array_unicodestring(descriptionRef, 0);
		descriptionRef[0] = this.FDescription;
		SBUtils.releaseString(descriptionRef);
		this.FDescription = descriptionRef[0];
		String[] objectReferenceRef = new String[1];
		system.fpc_initialize_array_unicodestring(objectReferenceRef, 0);
		objectReferenceRef[0] = this.FObjectReference;
		SBUtils.releaseString(objectReferenceRef);
		this.FObjectReference = objectReferenceRef[0];
		String[] mimeTypeRef = new String[1];
		system.fpc_initialize_array_unicodestring(mimeTypeRef, 0);
		mimeTypeRef[0] = this.FMimeType;
		SBUtils.releaseString(mimeTypeRef);
		this.FMimeType = mimeTypeRef[0];
		String[] encodingRef = new String[1];
		system.fpc_initialize_array_unicodestring(encodingRef, 0);
		encodingRef[0] = this.FEncoding;
		SBUtils.releaseString(encodingRef);
		this.FEncoding = encodingRef[0];
		super.Destroy();
	}


	/**
	 * Never returns null. The first call allocates an empty identifier, so calling this only to
	 * read can still leave isEmpty true while the field is no longer null.
	 */
	public final TElXMLObjectIdentifier getObjectIdentifier()
	{
		if (FObjectIdentifier == null)
		{
			FObjectIdentifier = new TElXMLObjectIdentifier(FVersion);
		}
		return FObjectIdentifier;
	}


	/**
	 * True only when each string is null or zero-length and the identifier is null or itself
	 * empty. For example, a lone MimeType of "text/xml" makes it false.
	 */
	public boolean isEmpty()
	{
		boolean result;
		result = ((this.FDescription == null) || (this.FDescription.length() == 0)) && ((this.FMimeType == null) || (this.FMimeType.length() == 0)) && ((this.FEncoding == null) || (this.FEncoding.length() == 0)) && ((this.FObjectReference == null) || (this.FObjectReference.length() == 0)) && ((this.FObjectIdentifier == null) || (this.FObjectIdentifier.isEmpty()));
		return result;
	}


	/**
	 * Read fields are overwritten only for children that are present; a missing Description,
	 * MimeType or Encoding keeps its earlier value, so call clear first to load into a blank
	 * state. Text values are trimmed.
	 */
	public void loadFromXML(TElXMLDOMElement xmlElement)
	{
		TElXMLDOMElement el;
		super.loadFromXML(xmlElement);
		// Read unconditionally, so this field is always replaced even when the attribute is
		// absent.
		FObjectReference = xmlElement.getAttribStrings("ObjectReference");
		el = SBXMLSec.findChildElementXAdES(xmlElement, "Description", this.FNamespaceURI);
		if (el != null)
		{
			FDescription = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el));
		}
		el = SBXMLSec.findChildElementXAdES(xmlElement, "ObjectIdentifier", this.FNamespaceURI);
		if (el != null)
		{
			// Goes through the getter so that the identifier is allocated on demand before
			// loading.
			this.getObjectIdentifier().loadFromXML(el);
		}
		el = SBXMLSec.findChildElementXAdES(xmlElement, "MimeType", this.FNamespaceURI);
		if (el != null)
		{
			FMimeType = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el));
		}
		el = SBXMLSec.findChildElementXAdES(xmlElement, "Encoding", this.FNamespaceURI);
		if (el != null)
		{
			FEncoding = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el));
		}
	}


	/**
	 * Children are written as Description, ObjectIdentifier, MimeType and Encoding in that order,
	 * whatever order they were read in. Each one that is null or empty is left out; for example,
	 * with only Encoding set, the element gets the attribute and one Encoding child.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		result = super.saveToXML(xmlDoc, formatter);
		// Written without an emptiness check, unlike the child elements below.
		result.setAttribStrings("ObjectReference", FObjectReference);
		if ((FDescription != null) && (FDescription.length() > 0))
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, xmlDoc.createElementNS(FNamespaceURI, "Description"), FDescription, (short)0);
		}
		if ((FObjectIdentifier != null) && (!FObjectIdentifier.isEmpty()))
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, this.FObjectIdentifier, xmlDoc);
		}
		if ((FMimeType != null) && (FMimeType.length() > 0))
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, xmlDoc.createElementNS(FNamespaceURI, "MimeType"), FMimeType, (short)0);
		}
		if ((FEncoding != null) && (FEncoding.length() > 0))
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, xmlDoc.createElementNS(FNamespaceURI, "Encoding"), FEncoding, (short)0);
		}
		return result;
	}

	/**
	 * Leaves every field null, which is why isEmpty and saveToXML test for null as well as length.
	 */
	public TElXMLDataObjectFormat()
	{
	}
	// Dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElXMLDataObjectFormat create(Class<? extends TElXMLAdESElement> elementClass , short version , String elementName , boolean addToChildren)
	{
		TElXMLDataObjectFormat result;
		CreateProcVar procVar = new CreateProcVar();
		FpcBaseProcVarType classMethod = new CreateProcVar(elementClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, short.class, String.class, boolean.class});
		classMethod.fpcDeepCopy(procVar);
		result = procVar.invoke(version,elementName,addToChildren);
		return result;
	}
	/**
	 * Wraps a reflective method reference and casts its result to this type.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
			super();
		}
		public CreateProcVar(Object object , String methodName , Class[] methodClasses)
		{
			super(object, methodName, methodClasses);
		}
		public CreateProcVar(TMethod tmethod)
		{
			super(tmethod);
		}

		public final TElXMLDataObjectFormat invoke(short version , String elementName , boolean addToChildren)
		{
			TElXMLDataObjectFormat result;
			result = (TElXMLDataObjectFormat)this.invokeObjectFunc(new Object[] {version, elementName, addToChildren});
			return result;
		}
	}
	/**
	 * Ignores elementClass and always builds this exact type.
	 */
	public static TElXMLDataObjectFormat create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> elementClass , short version , String elementName , boolean addToChildren)
	{
		TElXMLDataObjectFormat result;
		result = new TElXMLDataObjectFormat(version, elementName, addToChildren);
		return result;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getDescription()
	{
		return FDescription;
	}


	public String getEncoding()
	{
		return FEncoding;
	}


	public String getMimeType()
	{
		return FMimeType;
	}


	public String getObjectReference()
	{
		return FObjectReference;
	}


	public void setDescription(String value)
	{
		FDescription = value;
	}


	public void setEncoding(String value)
	{
		FEncoding = value;
	}


	public void setMimeType(String value)
	{
		FMimeType = value;
	}


	/**
	 * Stores the reference without copying, so this object then owns the instance and Destroy
	 * frees it; clear only empties it.
	 */
	public void setObjectIdentifier(TElXMLObjectIdentifier value)
	{
		FObjectIdentifier = value;
	}


	public void setObjectReference(String value)
	{
		FObjectReference = value;
	}


    /**
     * Text of the Description child; null only after the no-argument constructor or a null setter
     * call.
     */
    protected String FDescription;
    /**
     * Lazily created and owned by this object; null means no identifier has been needed yet.
     */
    protected TElXMLObjectIdentifier FObjectIdentifier;
    /**
     * Value of the ObjectReference attribute.
     */
    protected String FObjectReference;
    protected String FMimeType;
    protected String FEncoding;
}
