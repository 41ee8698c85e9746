/*
 * Models a CertificateValues element and moves it between objects and an XML DOM. It holds an
 * optional Id attribute and two ordered collections of certificate entries. loadFromXML reads the
 * Id and walks the child elements, routing each one into one of the two lists. saveToXML writes
 * the Id only when it is non-empty, then appends every encapsulated entry before every
 * other-certificate entry. The constructors that take a version create both lists, and the other
 * methods rely on them being non-null.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLCertificateValues extends TElXMLAdESElement
{
	/**
	 * Owned by this object: clear empties it and Destroy releases it, while the getter keeps
	 * returning the same instance in between.
	 */
	protected TElXMLEncapsulatedX509Certificates FEncapsulatedX509Certificates;
	protected TElXMLAnyTypeList FOtherCertificates;
	protected String FID;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public void assign(TElXMLAdESElement Source)
	{
		// Copying is not supported for this type, and every call raises EElXMLAdESError.
		throw new EElXMLAdESError("Not implemented");
	}
	
	public void clear()
	{
		// The base state is reset first, then the Id and both lists are emptied; the list objects
		// stay in place, so references obtained from the getters remain the same instances.
		super.clear();
		this.FID = SBXMLDefs.EmptyXMLString;
		this.FEncapsulatedX509Certificates.clear();
		this.FOtherCertificates.clear();
	}
	
	public TElXMLCertificateValues(short AVersion)
	{
		super(AVersion,"CertificateValues", false);
		this.FEncapsulatedX509Certificates = new TElXMLEncapsulatedX509Certificates();
		this.FOtherCertificates = new TElXMLAnyTypeList();
		this.FID = SBXMLDefs.EmptyXMLString;
	}
	
	public TElXMLCertificateValues(short AVersion, String AName)
	{
		super(AVersion, AName, false);
		this.FEncapsulatedX509Certificates = new TElXMLEncapsulatedX509Certificates();
		this.FOtherCertificates = new TElXMLAnyTypeList();
		this.FID = SBXMLDefs.EmptyXMLString;
	}
	
	public TElXMLCertificateValues(short AVersion, String AName, boolean ACreateLocalCopy)
	{
		super(AVersion, AName, ACreateLocalCopy);
		this.FEncapsulatedX509Certificates = new TElXMLEncapsulatedX509Certificates();
		this.FOtherCertificates = new TElXMLAnyTypeList();
		this.FID = SBXMLDefs.EmptyXMLString;
	}
	
	protected TElXMLAdESElement createInstance(short AVersion)
	{
		// This is the base-class factory hook; it uses the one-argument constructor, so an
		// instance built here always carries the name CertificateValues.
		return new TElXMLCertificateValues(AVersion);
	}
	
	public void Destroy()
	{
		{
			// Each field is handed to freeAndNil in a one-element holder, and whatever the holder
			// slot then contains is written back into the field.
			Object[] Holder =  { this.FEncapsulatedX509Certificates };
			SBUtils.freeAndNil(Holder);
			this.FEncapsulatedX509Certificates = (TElXMLEncapsulatedX509Certificates)Holder[0];
		}
		{
			Object[] Holder =  { this.FOtherCertificates };
			SBUtils.freeAndNil(Holder);
			this.FOtherCertificates = (TElXMLAnyTypeList)Holder[0];
		}
		{
			// The Id string goes through the same holder pattern with releaseString; the base
			// destructor runs last, after this object's own members.
			String[] Holder = new String[1];
			system.fpc_initialize_array_unicodestring(Holder, 0);
			Holder[0] = this.FID;
			SBUtils.releaseString(Holder);
			this.FID = Holder[0];
		}
		super.Destroy();
	}
	
	public boolean isEmpty()
	{
		boolean Result;
		// A null Id counts as length zero, so an object with no Id and two empty lists reports
		// empty, for example right after construction or clear.
		Result = ((this.FID == null)?0:this.FID.length()) == 0 && this.FEncapsulatedX509Certificates.getCount() == 0 && this.FOtherCertificates.getCount() == 0;
		return Result;
	}
	
	public void loadFromXML(TElXMLDOMElement Node)
	{
		super.loadFromXML(Node);
		// Entries are appended to what the lists already hold, so a fresh or cleared object is
		// needed to mirror just this node.
		this.FID = Node.getAttribStrings("Id");
		TElXMLDOMNode CurrentNode = Node.getFirstChild();
		while (CurrentNode != null)
		{
			// Node type 1 is an element in the DOM numbering, so text, comments and whitespace
			// between children are skipped.
			if (CurrentNode.getNodeType() == 1)
			{
				// Matching uses the lowercased local name, so prefix and case do not matter.
				// encapsulatedx509certificate takes the else branch, othercertificate takes the
				// nested path, and any other element stops the load with error 725012, keeping
				// entries already added.
				if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(CurrentNode.getLocalName()), "encapsulatedx509certificate") != 0)
				{
					if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(CurrentNode.getLocalName()), "othercertificate") != 0)
						throw new EElXMLAdESError(725012, "Unexpected XML element: %s", CurrentNode.getNodeName());
					TElXMLAnyType T1 = new TElXMLAnyType(this.FVersion, "OtherCertificate");
					// If parsing fails, the new entry is freed and the exception rethrown, so only
					// fully loaded entries reach the list.
					try 
					{
						T1.loadFromXML((TElXMLDOMElement)CurrentNode);
						this.FOtherCertificates.add(T1);
					}
					catch (Throwable e)
					{
						Object[] Holder =  { T1 };
						SBUtils.freeAndNil(Holder);
						T1 = (TElXMLAnyType)Holder[0];
						throw e;
					}
				}
				else
				{
					TElXMLEncapsulatedPKIData T = new TElXMLEncapsulatedPKIData(this.FVersion, "EncapsulatedX509Certificate");
					try 
					{
						T.loadFromXML((TElXMLDOMElement)CurrentNode);
						this.FEncapsulatedX509Certificates.add(T);
					}
					catch (Throwable e)
					{
						Object[] Holder =  { T };
						SBUtils.freeAndNil(Holder);
						T = (TElXMLEncapsulatedPKIData)Holder[0];
						throw e;
					}
				}
			}
			CurrentNode = CurrentNode.getNextSibling();
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement Result;
		int I = -1;
		Result = super.saveToXML(Doc, Formatter);
		// The Id attribute is written only when non-empty, and a null Id is skipped like an empty
		// one.
		if (((this.FID == null)?0:this.FID.length()) > 0)
			Result.setAttribStrings("Id", this.FID);
		// The do-while runs only when there is at least one entry; with three entries I1 takes 0,
		// 1 and 2 and stops once it reaches LastIndex.
		if (this.FEncapsulatedX509Certificates.getCount() - 1 >= 0)
		{
			int LastIndex = this.FEncapsulatedX509Certificates.getCount() - 1;
			int I1 = -1;
			do 
			{
				I1++;
				// The element name is forced before each append, so an entry created or loaded
				// under another name is still written as EncapsulatedX509Certificate.
				this.FEncapsulatedX509Certificates.getPKIData(I1).FName = "EncapsulatedX509Certificate";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Result, this.FEncapsulatedX509Certificates.getPKIData(I1), Doc);
			}
			while (!(LastIndex <= I1));
		}
		// This loop uses the counter I, which starts at -1, and its elements always follow the
		// encapsulated ones in the output.
		if (this.FOtherCertificates.getCount() - 1 >= 0)
		{
			int LastOtherIndex = this.FOtherCertificates.getCount() - 1;
			do 
			{
				I++;
				this.FOtherCertificates.getItem(I).FName = "OtherCertificate";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Result, this.FOtherCertificates.getItem(I), Doc);
			}
			while (!(LastOtherIndex <= I));
		}
		return Result;
	}
	
	public TElXMLCertificateValues() {}

	
	// Dispatches to create__fpcvirtualclassmethod__ of the given class at run time
	public static TElXMLCertificateValues create(Class<? extends TElXMLAdESElement> staticClass, short a0, String a1, boolean a2) 
	{
		// Resolves the static create__fpcvirtualclassmethod__ on staticClass and calls it with
		// version, name and local-copy flag. A subclass passed in therefore builds its own
		// instance, and the result is cast to this type.
		VirtualCreateProcVar ProcVar = new VirtualCreateProcVar();
		new VirtualCreateProcVar(staticClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(ProcVar);
		return ProcVar.invoke(a0, a1, a2);
	}
	
	static public TElXMLCertificateValues create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> staticClass, short a0, String a1, boolean a2)
	{ return new TElXMLCertificateValues(a0, a1, a2); }  

	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	public TElXMLEncapsulatedX509Certificates getEncapsulatedX509Certificates(){return this.FEncapsulatedX509Certificates;}
	
	public String getID(){return this.FID;}
	
	public TElXMLAnyTypeList getOtherCertificates(){return this.FOtherCertificates;}
	
	public void setID(String Value){this.FID = Value;}




	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar() {}
		public VirtualCreateProcVar(Object obj, String m_name, Class<?>[] types) {super(obj,m_name,types);}
		public VirtualCreateProcVar(TMethod method) {super(method);}

		public final TElXMLCertificateValues invoke(short a0, String a1, boolean a2) 
		{ return (TElXMLCertificateValues)invokeObjectFunc(new Object[]{(Short)a0 ,a1 ,(Boolean)a2}); }
	}


}
