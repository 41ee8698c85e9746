/*
 * Holds a trust-list node with two collections: TSLPolicy entries kept as URIs and TSLLegalNotice
 * entries kept as strings. loadFromXML walks the element's direct children and fills the lists by
 * local name. saveToXML writes all policies first, then all notices, under the element the base
 * class builds. assign, clear and isEmpty act on both lists together, and Destroy frees them. Both
 * lists therefore exist from construction until Destroy.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLPolicyOrLegalNotice extends TElTSLNode
{
	/**
	 * Created in the constructor and handed out by getTSLPolicies, so edits made through the
	 * getter change what saveToXML writes.
	 */
	protected TElTSLMultiLangURIList FTSLPolicies;
	protected TElTSLMultiLangStringList FTSLLegalNotices;
	
	@Override
	public void assign(TElTSLNode source)
	{
		// Only another TElTSLPolicyOrLegalNotice is accepted; any other TElTSLNode, or null (for
		// which instanceof is false), raises EElTSLError before any state changes.
		if (!(source instanceof TElTSLPolicyOrLegalNotice))
			throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(source);
		// The lists are filled through their own assign instead of taking the source's references,
		// so these fields keep pointing at this object's own lists.
		FTSLPolicies.assign(((TElTSLPolicyOrLegalNotice)source).FTSLPolicies);
		FTSLLegalNotices.assign(((TElTSLPolicyOrLegalNotice)source).FTSLLegalNotices);
	}
	
	public void clear()
	{
		super.clear();
		FTSLPolicies.clear();
		FTSLLegalNotices.clear();
	}
	
	public TElTSLPolicyOrLegalNotice()
	{
		this("PolicyOrLegalNotice");
	}
	
	public TElTSLPolicyOrLegalNotice(String AName)
	{
		super(AName);
		FTSLPolicies = new TElTSLMultiLangURIList();
		FTSLLegalNotices = new TElTSLMultiLangStringList();
	}
	
	public void Destroy()
	{
		Object[] tempRef1 = {FTSLPolicies};
		SBUtils.freeAndNil(tempRef1);
		FTSLPolicies = (TElTSLMultiLangURIList) tempRef1[0];
		Object[] tempRef2 = {FTSLLegalNotices};
		SBUtils.freeAndNil(tempRef2);
		FTSLLegalNotices = (TElTSLMultiLangStringList) tempRef2[0];
		super.Destroy();
	}
	
	public boolean isEmpty()
	{
		// Only the two lists decide emptiness; whatever the base node holds is not checked.
		return FTSLPolicies.isEmpty() && FTSLLegalNotices.isEmpty();
	}
	
	public void loadFromXML(TElXMLDOMElement Node, short Version)
	{
		TElTSLMultiLangString LTSLString = null;
		TElTSLMultiLangURI LTSLURI = null;
		TElXMLDOMNode Child = null;
		super.loadFromXML(Node, Version);
		
		// Only direct children are visited. Non-element nodes, and elements whose local name is
		// neither TSLPolicy nor TSLLegalNotice, are skipped. Only the local name is compared, not
		// the namespace.
		Child = Node.getFirstChild();
		while (Child != null)
		{
			// node type 1 is an element node
			if (Child.getNodeType() == 1)
			{
				if (system.fpc_unicodestr_compare_equal(Child.getLocalName(), "TSLPolicy") == 0)
				{
					LTSLURI = new TElTSLMultiLangURI("TSLPolicy");
					try
					{
						// If loading the item throws, the item is released and the error rethrown,
						// so it is never added; items already added from earlier siblings stay in
						// the list.
						LTSLURI.loadFromXML((TElXMLDOMElement) Child, Version);
						FTSLPolicies.add(LTSLURI);
					}
					catch (Throwable e)
					{
						Object[] tempVar = {LTSLURI};
						SBUtils.freeAndNil(tempVar);
						throw e;
					}
				}
				else
				{
					if (system.fpc_unicodestr_compare_equal(Child.getLocalName(), "TSLLegalNotice") == 0)
					{
						LTSLString = new TElTSLMultiLangString("TSLLegalNotice");
						try
						{
							LTSLString.loadFromXML((TElXMLDOMElement) Child, Version);
							FTSLLegalNotices.add(LTSLString);
						}
						catch (Throwable e)
						{
							Object[] tempVar2 = {LTSLString};
							SBUtils.freeAndNil(tempVar2);
							throw e;
						}
					}
				}
			}
			Child = Child.getNextSibling();
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		TElTSLNode LTSLNode = null;
		int Iterator = 0;
		
		result = super.saveToXML(Doc, formatter);
		
		// Starts at -1 and increments before use, so indexes run from 0 to count-1: with count 2
		// the loop writes items 0 and 1, and with count 0 it writes nothing.
		Iterator = -1;
		while (Iterator < FTSLPolicies.getCount() - 1)
		{
			Iterator++;
			LTSLNode = FTSLPolicies.getURI(Iterator);
			// Each stored item is itself renamed and given this node's version before it is
			// appended, so the list entries keep these values after saving.
			LTSLNode.FXMLName = "TSLPolicy";
			LTSLNode.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, LTSLNode, Doc);
		}
		Iterator = -1;
		while (Iterator < FTSLLegalNotices.getCount() - 1)
		{
			Iterator++;
			LTSLNode = FTSLLegalNotices.getString(Iterator);
			LTSLNode.FXMLName = "TSLLegalNotice";
			LTSLNode.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, LTSLNode, Doc);
		}
		return result;
	}
	
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object aSelf, String aProcName, Class[] parameterTypes)
		{
			super(aSelf, aProcName, parameterTypes);
		}

		public CreateProcVar(TMethod AStaticMethod)
		{
			super(AStaticMethod);
		}

		public CreateProcVar()
		{
		}

		public final TElTSLPolicyOrLegalNotice invoke(String AXMLName)
		{
			return (TElTSLPolicyOrLegalNotice)invokeObjectFunc(new Object[]{AXMLName});
		}
	}

	/**
	 * Builds a procedure wrapper from clsType, the method name create__fpcvirtualclassmethod__ and
	 * its (Class, String) parameter types, then invokes it with AXMLName. The class passed in thus
	 * selects what is constructed; for this class the result is a new TElTSLPolicyOrLegalNotice
	 * named AXMLName.
	 */
	public static TElTSLPolicyOrLegalNotice create(Class<? extends TElTSLNode> clsType, String AXMLName)
	{
		CreateProcVar tmpProc = new CreateProcVar();
		//Creating instance of static methods class encapsulating
		//necessary virtual static method call
		new CreateProcVar(clsType,"create__fpcvirtualclassmethod__",new Class[]{Class.class, String.class}).fpcDeepCopy(tmpProc);
		return tmpProc.invoke(AXMLName);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static TElTSLPolicyOrLegalNotice create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> clsType, String AXMLName)
	{
		return new TElTSLPolicyOrLegalNotice(AXMLName);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElTSLMultiLangStringList getTSLLegalNotices()
	{
		return FTSLLegalNotices;
	}

	public TElTSLMultiLangURIList getTSLPolicies()
	{
		return FTSLPolicies;
	}

}
