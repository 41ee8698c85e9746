/*
 * Models the XAdES SignaturePolicyIdentifier element, which holds either an explicit policy as a
 * TElXMLSignaturePolicyId or an implied-policy flag. The flag starts true only for version 1, both
 * in the constructors and after clear. The policy object is created on demand by
 * getSignaturePolicyId or by setSignaturePolicyImplied(false), and this instance frees it in
 * clear, assign and Destroy. saveToXML writes exactly one of the two children, chosen by the flag.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignaturePolicyIdentifier extends TElXMLAdESElement
{
	protected TElXMLSignaturePolicyId FSignaturePolicyId;

	protected boolean FSignaturePolicyImplied;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void assign(TElXMLAdESElement value)
	{
		if (!(value instanceof TElXMLSignaturePolicyIdentifier))
		{
			throw new EElXMLAdESError(726275, "Invalid type cast");
		}

		super.assign(value);

		FSignaturePolicyImplied = ((TElXMLSignaturePolicyIdentifier) value).FSignaturePolicyImplied;

		Object[] os = {FSignaturePolicyId};
		SBUtils.freeAndNil(os);
		FSignaturePolicyId = (TElXMLSignaturePolicyId) os[0];
		// After the free, a source without a policy leaves this one without a policy too.
		// Otherwise the getter creates a fresh policy with this element's version before copying
		// into it.
		if (((TElXMLSignaturePolicyIdentifier) value).FSignaturePolicyId != null)
		{
			getSignaturePolicyId().assign(((TElXMLSignaturePolicyIdentifier) value).FSignaturePolicyId);
		}
	}

	public void clear()
	{
		super.clear();
		Object[] os = {FSignaturePolicyId};
		SBUtils.freeAndNil(os);
		FSignaturePolicyId = (TElXMLSignaturePolicyId) os[0];
		// Resets the flag to its version default, so clearing a version 1 element leaves it
		// implied and therefore not empty.
		FSignaturePolicyImplied = (FVersion == 1);
	}

	public TElXMLSignaturePolicyIdentifier()
	{
		super();
	}

	public TElXMLSignaturePolicyIdentifier(short version, String baseName, boolean fingerprint)
	{
		super(version, baseName, fingerprint);
		FSignaturePolicyImplied = (version == 1);
	}

	public TElXMLSignaturePolicyIdentifier(short version, String baseName)
	{
		super(version, baseName, false);
		FSignaturePolicyImplied = (version == 1);
	}

	public TElXMLSignaturePolicyIdentifier(short version)
	{
		super(version, "SignaturePolicyIdentifier", false);
		FSignaturePolicyImplied = (version == 1);
	}

	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLSignaturePolicyIdentifier(version);
	}

	public void Destroy()
	{
		Object[] os = {FSignaturePolicyId};
		SBUtils.freeAndNil(os);
		FSignaturePolicyId = (TElXMLSignaturePolicyId) os[0];
		super.Destroy();
	}

	public final TElXMLSignaturePolicyId getSignaturePolicyId()
	{
		if (FSignaturePolicyId == null)
		{
			// Created on first use with this element's version, so callers never receive null
			// here.
			FSignaturePolicyId = new TElXMLSignaturePolicyId(FVersion);
		}

		return FSignaturePolicyId;
	}

	public boolean isEmpty()
	{
		// For example, a fresh version 1 instance is not empty because the flag is set, while a
		// fresh instance of any other version, holding no policy, is empty.
		return ((FSignaturePolicyId == null) || FSignaturePolicyId.isEmpty()) && !FSignaturePolicyImplied;
	}

	public void loadFromXML(TElXMLDOMElement elem)
	{
		super.loadFromXML(elem);
		TElXMLDOMElement child = SBXMLSec.findChildElementXAdES(elem, "SignaturePolicyId", FNamespaceURI);
		if (child != null)
		{
			getSignaturePolicyId().loadFromXML(child);
		}
		child = SBXMLSec.findChildElementXAdES(elem, "SignaturePolicyImplied", FNamespaceURI);
		// The flag follows only the presence of the SignaturePolicyImplied child and overrides the
		// version default; an element with only SignaturePolicyId loads as not implied.
		FSignaturePolicyImplied = (child != null);
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// When implied, an empty SignaturePolicyImplied element is written and any held policy is
		// left out.
		if (!FSignaturePolicyImplied)
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignaturePolicyId, doc);
		}
		else
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS(FNamespaceURI, "SignaturePolicyImplied"));
		}
		return result;
	}

	// Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class.
	public static TElXMLSignaturePolicyIdentifier create(Class<? extends TElXMLAdESElement> c, short version,
			String baseName, boolean fingerprint)
	{
		VirtualCreateProcVar createProc = new VirtualCreateProcVar();
		FpcBaseProcVarType method = new VirtualCreateProcVar(c, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, short.class, String.class, boolean.class});
		method.fpcDeepCopy(createProc);
		return createProc.invoke(version, baseName, fingerprint);
	}

	public static TElXMLSignaturePolicyIdentifier create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> c,
			short version, String baseName, boolean fingerprint)
	{
		return new TElXMLSignaturePolicyIdentifier(version, baseName, fingerprint);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getSignaturePolicyImplied()
	{
		return FSignaturePolicyImplied;
	}

	public final void setSignaturePolicyImplied(boolean value)
	{
		FSignaturePolicyImplied = value;
		// Turning the flag off makes sure a policy object exists for saveToXML to write; turning
		// it on keeps any existing policy.
		if (!FSignaturePolicyImplied)
		{
			if (FSignaturePolicyId == null)
			{
				FSignaturePolicyId = new TElXMLSignaturePolicyId(FVersion);
			}

		}
	}

	public void setSignaturePolicyId(TElXMLSignaturePolicyId value)
	{
		// The given object becomes the held policy, which this instance frees later in clear,
		// assign or Destroy.
		FSignaturePolicyId = value;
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

		public final TElXMLSignaturePolicyIdentifier invoke(short version, String baseName, boolean fingerprint)
		{
			// Boxes the three arguments for the reflective call and casts the result back to this
			// class.
			return (TElXMLSignaturePolicyIdentifier) invokeObjectFunc(new Object[]{version, baseName, fingerprint});
		}
	}
}
