/*
 * Holds one node of a tree of calendar components parsed from CalDAV XML. Each node keeps its
 * name, the allprop and allcomp flags, the requested property names and its child nodes.
 * loadFromXML fills a node and recurses into its "comp" children, giving each child this node as
 * its parent. getFullPath walks those parent links upward, and Destroy frees the children, which
 * each node owns.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVComp extends TSBBaseObject
{
/**
 * Back-reference to the enclosing component, or null at the root. getFullPath follows it upward,
 * and Destroy never frees it.
 */
TElWebDAVComp FParent;
String FName;
boolean FAllProp;
boolean FAllComp;
TElStringList FProps;
/**
 * Child components owned by this node. Each one is freed in Destroy before the list itself is
 * freed.
 */
ArrayList FComps;

public TElWebDAVComp(TElWebDAVComp parent)
{
	super();
	this.FParent = parent;
	this.FName = SBStrUtils.EmptyString;
	this.FAllProp = false;
	this.FAllComp = false;
	this.FProps = new TElStringList();
	this.FComps = new ArrayList();
}

@Override
public void Destroy()
{
	int i;
	int stop_5;
	// The loop runs i from 0 to count-1. When the list is empty, stop_5 is -1 and the body is
	// skipped entirely.
	stop_5 = this.FComps.getCount() - 1;
	i = -1;
	if (stop_5 >= 0)
		while (true)
		{
			i++;
			((TElWebDAVComp)(this.FComps.getItem(i))).Free();
			if (stop_5 <= i)
				break;
		};
	Object[] TempObj = {this.FProps};
	SBUtils.freeAndNil(TempObj);
	this.FProps = (TElStringList)(TempObj[0]);
	TempObj = new Object[]{this.FComps};
	SBUtils.freeAndNil(TempObj);
	this.FComps = (ArrayList)(TempObj[0]);
	{
		String[] par_1 = new String[1];
		system.fpc_initialize_array_unicodestring(par_1,0);
		par_1[0] = this.FName;
		SBUtils.releaseString(par_1);
		this.FName = par_1[0];
	}
	super.Destroy();
}

public final String getFullPath()
{
	String result = SBStrUtils.EmptyString;
	TElWebDAVComp item = null;
	item = this;
	// builds the path from this component up to the root, skipping unnamed levels
	while (item != null)
	{
		String name = item.getName();
		// Unnamed levels add nothing to the path. For example, with an unnamed root, parent
		// "VCALENDAR" and this node "VEVENT", the first pass gives "/VEVENT" and the second gives
		// "/VCALENDAR/VEVENT". If every name is empty, the result is the empty string.
		if ((name == null ? 0 : name.length()) > 0)
		{
			{
				String[] par_1 = new String[1];
				system.fpc_initialize_array_unicodestring(par_1,0);
				par_1[0] = result;
				String[] par_2 = new String[3];
				system.fpc_initialize_array_unicodestring(par_2,0);
				par_2[0] = "/";
				par_2[1] = item.getName();
				par_2[2] = result;
				system.fpc_unicodestr_concat_multi(par_1, par_2);
				result = par_1[0];
			}
		}
		item = item.getParent();
	}
	return result;
}

public final boolean loadFromXML(TElXMLDOMElement elem)
{
	boolean result;
	TElWebDAVComp comp = null;
	TElXMLNodeSet set = null;
	TElXMLDOMElement item = null;
	TElXMLDOMAttr attr = null;
	TElXMLNamespaceMap nsmap = null;
	result = false;
	set = null;
	comp = null;
	// A trace record is written only when a dumper exists, its level ordinal is non-zero, and elem
	// is non-null.
	if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && elem != null)
	{
		String[] par_1 = new String[1];
		system.fpc_initialize_array_unicodestring(par_1,0);
		par_1[0] = "";
		system.fpc_unicodestr_concat(par_1, "Element: ", elem.getInnerXML());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVComp", "LoadFromXML", par_1[0]);
	}
	// The name attribute is required. Without it, loading stops with false before either flag is
	// set.
	attr = elem.getAttributeNode("name");
	if (attr != null)
	{
		this.FName = attr.getValue();
	}
	else
	{
		return false;
	}
	if (SBXMLUtils.findChildElement(elem, "allprop", "urn:ietf:params:xml:ns:caldav", "") == null)
	{
		this.FAllProp = false;
	}
	else
	{
		this.FAllProp = true;
	}
	// Property names are collected only when no allprop child exists. The "C" prefix is bound to
	// the CalDAV namespace so that selectNodes can match "C:prop".
	if (!this.FAllProp)
	{
		nsmap = null;
		try
		{
			int i;
			nsmap = new TElXMLNamespaceMap();
			nsmap.addNamespace("C", "urn:ietf:params:xml:ns:caldav");
			set = elem.selectNodes("C:prop", nsmap);
			if (set != null)
			{
				int stop_15;
				stop_15 = set.getCount() - 1;
				i = -1;
				if (stop_15 >= 0)
				{
					while (true)
					{
						i++;
						item = (TElXMLDOMElement)(set.getNode(i));
						attr = item.getAttributeNode("name");
						if (attr == null)
						{
							// A prop without a name fails the whole load. The finally block still
							// frees set and nsmap, and any names added earlier stay in FProps.
							return false;
						}
						this.FProps.add(attr.getValue());
						if (stop_15 <= i)
							break;
					};
				}
			}
		}
		finally
		{
			Object[] TempObj = {set};
			SBUtils.freeAndNil(TempObj);
			set = (TElXMLNodeSet)(TempObj[0]);
			TempObj = new Object[]{nsmap};
			SBUtils.freeAndNil(TempObj);
			nsmap = (TElXMLNamespaceMap)(TempObj[0]);
		}
	}
	if (SBXMLUtils.findChildElement(elem, "allcomp", "urn:ietf:params:xml:ns:caldav", "") == null)
	{
		this.FAllComp = false;
	}
	else
	{
		this.FAllComp = true;
	}
	// With allcomp present, child components are not parsed and the load succeeds immediately.
	if (this.FAllComp)
	{
		return true;
	}
	nsmap = null;
	try
	{
		int i;
		nsmap = new TElXMLNamespaceMap();
		nsmap.addNamespace("C", "urn:ietf:params:xml:ns:caldav");
		set = elem.selectNodes("C:comp", nsmap);
		if (set != null)
		{
			int stop_35;
			stop_35 = set.getCount() - 1;
			i = -1;
			if (stop_35 >= 0)
			{
				while (true)
				{
					i++;
					// The child is created with this node as parent before it loads, so its own
					// children and its getFullPath see the correct chain. Loading recurses through
					// nested comp elements.
					comp = new TElWebDAVComp(this);
					try
					{
						if (comp.loadFromXML((TElXMLDOMElement)(set.getNode(i))))
						{
							this.FComps.add_2(comp);
						}
						else
						{
							return false;
						}
					}
					catch (java.lang.Exception e)
					{
						// An exception from a child's load is logged at debug level, the child is
						// freed and false is returned. Exceptions raised while collecting props
						// are not caught here.
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVComp", "LoadFromXML", e);
						}
						{
							Object[] TempObj = {comp};
							SBUtils.freeAndNil(TempObj);
							comp = (TElWebDAVComp)(TempObj[0]);
						}
						return false;
					}
					if (stop_35 <= i)
						break;
				};
			}
		}
		// result becomes true only after every child has loaded and been added. An empty or null
		// set also counts as success.
		result = true;
	}
	finally
	{
		Object[] TempObj = {set};
		SBUtils.freeAndNil(TempObj);
		set = (TElXMLNodeSet)(TempObj[0]);
		TempObj = new Object[]{nsmap};
		SBUtils.freeAndNil(TempObj);
		nsmap = (TElXMLNamespaceMap)(TempObj[0]);
	}
	return result;
}

public TElWebDAVComp()
{
	super();
}

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

public boolean getAllComp()
{
	return this.FAllComp;
}

public boolean getAllProp()
{
	return this.FAllProp;
}

/**
 * Returns the live list that this node owns. Items in it are freed when this node is destroyed.
 */
public ArrayList getComps()
{
	return this.FComps;
}

public String getName()
{
	return this.FName;
}

public TElWebDAVComp getParent()
{
	return this.FParent;
}

public TElStringList getProps()
{
	return this.FProps;
}

public void setAllComp(boolean newValue)
{
	this.FAllComp = newValue;
}

public void setAllProp(boolean newValue)
{
	this.FAllProp = newValue;
}

public void setName(String newValue)
{
	this.FName = newValue;
}

}
