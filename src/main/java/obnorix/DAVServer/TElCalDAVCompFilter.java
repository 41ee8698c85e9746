package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.TElWebDAVFilter;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/// <summary>
/// 	Describes CalDAV query filter to be used in queries. 
/// </summary>
public class TElCalDAVCompFilter extends TElWebDAVFilter 
{
		
	static
	{
  		fpc_init_typed_consts_helper();
	}
		
	/** Stored value of the IsNotDefined property. */
	boolean FIsNotDefined;
	/** Stored value of the TimeRange property. */
	TElWebDAVTimeRange FTimeRange;
	/** Stored value of the SubFilters property. */
	ArrayList FSubFilters;

	/// <summary>
	/// 	Set if this property is checked to be not defined and the filter 
	///	passes if it is not found in the component rather than matches the given
	///	value.
	/// </summary>
	public boolean getIsNotDefined()
	{
		return FIsNotDefined;
	}
		
	/// <summary>
	/// 	Optional time range to match.
	/// </summary>
	public TElWebDAVTimeRange getTimeRange()
	{
		return FTimeRange;
	}
	/// <summary>
	/// 	Subfilters of this filter.
	/// </summary>
	public ArrayList getSubFilters()
	{
		return FSubFilters;
	}

	/// <summary>
	///	We must handle the case when the content filter is empty.
	/// </summary>
	protected boolean isEmpty()
	{
		// The filter is empty only when is-not-defined is unset, there are no subfilters and there
		// is no time range.
		return ((!FIsNotDefined) && (FSubFilters.getCount() == 0)) && (FTimeRange == null);
	}

	public boolean loadFromXML(TElXMLDOMElement filter)
	{
		boolean result;
		TElWebDAVFilter currFilter;
		TElXMLDOMNode currChild;
		TElXMLDOMAttr nameAttr;
		TElXMLDOMNode node;
		// Tracing happens only when a dumper exists and its level is non-zero.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (filter != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElCalDAVCompFilter", "LoadFromXML", "Element: " + filter.getInnerXML());
		result = false;
		/* Loading name. */
		if (SBStrUtils.stringEquals(((TElXMLDOMNode)filter).getLocalName(), "comp-filter"))
		{
			nameAttr = filter.getAttributeNode("name");
			if (nameAttr != null)
			{
				FName = nameAttr.getValue();
				node = SBXMLUtils.findChildElement(filter, "is-not-defined", "urn:ietf:params:xml:ns:caldav", "");
				// is-not-defined takes priority; when it is present, the time range and child
				// filters are not read at all.
				if (node != null)
				{
					FIsNotDefined = true;
					result = true;
				}
				else
				{
					node = SBXMLUtils.findChildElement(filter, "time-range", "urn:ietf:params:xml:ns:caldav", "");
					if (node != null)
					{
						// The time range is assigned before it is loaded, so on a load failure a
						// partly filled range stays attached.
						FTimeRange = new TElWebDAVTimeRange();
						if (!FTimeRange.loadFromXML((TElXMLDOMElement)node))
						{
							return result;
						}
					}
					/* Loading filters. */
					currChild = filter.getFirstChild();
					currFilter = null;
					while (currChild != null)
					{
						if (currChild instanceof TElXMLDOMElement)
						{
							// Any child element outside the CalDAV namespace, or an unknown one in
							// it, fails the whole load; subfilters already added are kept.
							if (!SBStrUtils.stringEquals(currChild.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav"))
								return result;
							else
							{
								if (SBStrUtils.stringEquals(currChild.getLocalName(), "prop-filter"))
									currFilter = new TElCalDavPropFilter(((TElWebDAVFilter)this));
								else if (SBStrUtils.stringEquals(currChild.getLocalName(), "comp-filter"))
									currFilter = new TElCalDAVCompFilter(((TElWebDAVFilter)this));
								else if (SBStrUtils.stringEquals(currChild.getLocalName(), "time-range"))
								{
									// The time-range child was already read above, so it is
									// skipped here instead of being parsed again as a subfilter.
									currChild = currChild.getNextSibling();
									continue;
								}
								else
									return result;
								if (!currFilter.loadFromXML((TElXMLDOMElement)currChild))
								{
									return result;
								}
								// Subfilters are added in document order and are owned by this
								// filter, which frees them in Destroy.
								FSubFilters.add_2(currFilter);
							}
						}
						currChild = currChild.getNextSibling();
					}
					result = true;
				}
			}
		}
		return result;
	}


	/**
	 * Only this constructor creates FSubFilters; the no-argument one leaves it null, so isEmpty
	 * and Destroy need this one.
	 */
	public TElCalDAVCompFilter(TElWebDAVFilter aParent) 
	{
		super(aParent);
		FSubFilters = new ArrayList();
		FIsNotDefined = false;		
	}

	public TElCalDAVCompFilter()
	{
	}

	public void Destroy()
	{
		int i;
		int stop;
		// Each subfilter is freed before the list itself is released.
		stop = FSubFilters.getCount() - 1;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				i++;
				((TElWebDAVFilter)FSubFilters.getItem(i)).Free();
			}
			while (!(stop <= i));
		}
		Object[] __tempVar0 = new Object[1];
		__tempVar0[0] = FSubFilters;
		// Goes through an array slot so freeAndNil can set the field to null; the field is read
		// back afterwards.
		SBUtils.freeAndNil(__tempVar0);
		FSubFilters = (ArrayList)(__tempVar0[0]);
		super.Destroy();
	}


	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { }
		public CreateProcVar(Object aSelf, String aInvokeMethodName, Class[] params)
		{
			super(aSelf, aInvokeMethodName, params);
		}
		public CreateProcVar(TMethod method) { super(method); }
		public final TElCalDAVCompFilter invoke(TElWebDAVFilter aParent)
		{
			return (TElCalDAVCompFilter)invokeObjectFunc(new Object[] { aParent });
		}
	}
	
	/**
	 * Creates through the class given in _cl by calling its static
	 * create__fpcvirtualclassmethod__, so a subclass that declares one gets its own instance.
	 */
	public static TElCalDAVCompFilter create(
		Class<? extends TElWebDAVFilter> _cl, 
		TElWebDAVFilter aParent)
	{
		CreateProcVar virtClassMethod = new CreateProcVar();
		/* Dispatch to create__fpcvirtualclassmethod__ of the given class. */
		(new CreateProcVar(_cl, "create__fpcvirtualclassmethod__", 
			new Class[] { Class.class, TElWebDAVFilter.class })).fpcDeepCopy(virtClassMethod);
		return virtClassMethod.invoke(aParent);
	}

	public static TElCalDAVCompFilter create__fpcvirtualclassmethod__(
		Class<? extends TElWebDAVFilter> self, 
		TElWebDAVFilter aParent)
	{
		return new TElCalDAVCompFilter(aParent);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}


}
