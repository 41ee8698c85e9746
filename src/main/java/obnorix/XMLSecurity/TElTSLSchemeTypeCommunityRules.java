/*
 * Serializes a TSL scheme-type community-rules node, choosing its XML form by the TSL version.
 * Versions 4 and 5 use the base multi-language list output. Any other version builds a temporary
 * plain URI list with the same element name, copies only the URI text of each entry into it, saves
 * it, and releases it in a finally block. create locates create__fpcvirtualclassmethod__ on the
 * given class by name and calls it through a method-reference wrapper.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLSchemeTypeCommunityRules extends TElTSLMultiLangURIList
{
	/**
	 * Name goes straight to the base list constructor; the parameterless form below supplies
	 * "SchemeTypeCommunityRules".
	 */
	public TElTSLSchemeTypeCommunityRules(String Name)
	{
		super(Name);
		
	}

	public TElTSLSchemeTypeCommunityRules()
	{
		super("SchemeTypeCommunityRules");
		
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDoc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;

		// For TSL versions 4 and 5 the node is written as a multi-language URI list;
		// for any other version it is written as a plain URI list.
		if ((FTSLVersion == 4) || (FTSLVersion == 5))
		{
			result = super.saveToXML(aDoc, Formatter);
		}
		else
		{
			// The temporary list uses the same element name as this node, so the output element is
			// named alike in both branches.
			final TElTSLURIList obj = new TElTSLURIList("SchemeTypeCommunityRules");
			try
			{
				// The version is copied first so the plain list saves under the same TSL version
				// as this node.
				obj.FTSLVersion = FTSLVersion;
				int count = getCount();
				for (int i = 0; i < count; i++)
					obj.add(getURI(i).getURI());
				// The element is kept in FXMLElement as well as returned; it outlives obj, which
				// the finally block releases.
				FXMLElement = obj.saveToXML(aDoc, Formatter);
				result = FXMLElement;
			}
			finally
			{
				// freeAndNil takes a one-slot array; it runs even when saving throws, so the
				// temporary list is released on every path.
				java.lang.Object[] os = {obj};
				SBUtils.freeAndNil(os);
			}
		}
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}



	/**
	 * objectType is not used; an instance of this class named aName is always built.
	 */
	public static TElTSLSchemeTypeCommunityRules create__fpcvirtualclassmethod__(java.lang.Class<? extends TElTSLNode> objectType, String aName)
	{
		return new TElTSLSchemeTypeCommunityRules(aName);
	}

	// Resolves the virtual constructor of the given class by name and invokes it
	public static TElTSLSchemeTypeCommunityRules create(java.lang.Class<? extends TElTSLNode> clazz, String Name)
	{
		TElTSLSchemeTypeCommunityRules._CreateRef cRefInstance = new _CreateRef();
		TElTSLSchemeTypeCommunityRules._CreateRef createMethod = new _CreateRef(clazz, "create__fpcvirtualclassmethod__",
				new java.lang.Class[]{java.lang.Class.class, String.class});
		createMethod.fpcDeepCopy(cRefInstance);
		return cRefInstance.invoke(Name);
	}


	/**
	 * Wraps a method reference for create; invoke passes one String argument and casts the result
	 * to this class.
	 */
	private static final class _CreateRef extends FpcBaseProcVarType
	{
		public _CreateRef()
		{
			super();
		}

		public _CreateRef(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] argsClasses)
		{
			super(instance, methodName, argsClasses);
		}

		public _CreateRef(TMethod method)
		{
			super(method);
		}

		public final TElTSLSchemeTypeCommunityRules invoke(String p1)
		{
			return (TElTSLSchemeTypeCommunityRules)super.invokeObjectFunc(new java.lang.Object[]{p1});
		}
	};
};
