/*
 * Keeps an ordered list of service supply points, each stored as an owned TElTSLAttributedURI node
 * in FPoints. add and insert wrap a URI string, with an optional URI type, in a new node, while
 * delete, clear and Destroy free the nodes they remove. loadFromXML appends one node for each
 * direct child element named ServiceSupplyPoint. saveToXML writes full attributed URI nodes when
 * FTSLVersion is 5; for any other version it writes plain text elements that carry only the URI.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLServiceSupplyPoints extends TElTSLNode
{
	/**
	 * Holds only TElTSLAttributedURI nodes; every cast in this class depends on that.
	 */
	protected ArrayList FPoints;
	protected final void clearPoints()
	{
		TElTSLAttributedURI _point;
		
		int i2 = 0;
		// Indices run from 0 to count-1. For an empty list stop is -1, so the guard skips the loop
		// and only clear runs.
		int stop = FPoints.getCount() - 1;
		if (i2 <= stop)
		{
			do
			{
				_point = (TElTSLAttributedURI)(FPoints.getItem(i2));
				_point.Free();
				// Each slot is set to null after its node is freed, before the list itself is
				// cleared.
				FPoints.setItem(i2, null);
				i2 = i2 + 1;
			}
			while (!(i2 > stop));
		}
		FPoints.clear();
	}

	
	public void assign(TElTSLNode source)
	{
		int i2;
		TElTSLAttributedURI _point = null;
		
		if (!(source instanceof TElTSLServiceSupplyPoints))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(source);
		// Existing points are freed first. Each source point is then re-added as a new node from
		// its URI and URI type only, so the two lists share no nodes.
		clearPoints();
		i2 = 0;
		int stop = ((TElTSLServiceSupplyPoints)(source)).getCount() - 1;
		if (i2 <= stop)
		{
			do
			{
				_point = ((TElTSLServiceSupplyPoints)(source)).getAttrPoint(i2);
				add(_point.getURI(), _point.getURIType());
				i2 = i2 + 1;
			}
			while (!(i2 > stop));
		}
	}
	
	public void clear()
	{
		super.clear();
		clearPoints();
	}
	
	public TElTSLServiceSupplyPoints(final String ANodeName)
	{
		super(ANodeName);
		FPoints = new ArrayList();
	}
	
	public void Destroy()
	{
		// The points are freed before the list that holds them.
		clearPoints();
		{
			Object[] tempObject = { FPoints }; SBUtils.freeAndNil(tempObject); FPoints = (ArrayList) tempObject[0]; }
		super.Destroy();
	}
	
	public final void delete(int index)
	{
		// Valid indices are 0 to count-1. For example, with 3 points, index 3 throws error 741379.
		if ((index < 0) || (getCount() <= index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		((TElTSLAttributedURI)(FPoints.getItem(index))).Free();
		FPoints.removeAt(index);
	}
	
	public final int getCount()
	{
		return FPoints.getCount();
	}
	
	public final String getPoint(int index)
	{
		String result;
		if ((index < 0) || (getCount() <= index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		result = ((TElTSLAttributedURI)(FPoints.getItem(index))).getURI();
		return result;
	}
	
	/**
	 * Returns the stored node itself, not a copy, so it must not be freed by the caller while it
	 * is still in the list.
	 */
	public final TElTSLAttributedURI getAttrPoint(int index)
	{
		TElTSLAttributedURI result;
		if ((index < 0) || (getCount() <= index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		result = (TElTSLAttributedURI)(FPoints.getItem(index));
		return result;
	}
	
	public final void insert(int index, final String Point)
	{
		// There is no bounds check here; the index range is left to ArrayList.insert.
		TElTSLAttributedURI temp = new TElTSLAttributedURI("ServiceSupplyPoint");
		temp.setURI(Point);
		FPoints.insert(index, temp);
	}
	
	public final void insert(int index, final String Point, final String URIType)
	{
		TElTSLAttributedURI temp = new TElTSLAttributedURI("ServiceSupplyPoint");
		temp.setURI(Point);
		temp.setURIType(URIType);
		FPoints.insert(index, temp);
	}
	
	public final int add(final String Point)
	{
		int result;
		TElTSLAttributedURI temp = new TElTSLAttributedURI("ServiceSupplyPoint");
		temp.setURI(Point);
		// Returns the position reported by add_2.
		result = FPoints.add_2(temp);
		return result;
	}
	
	public final int add(final String Point, final String URIType)
	{
		int result;
		TElTSLAttributedURI temp = new TElTSLAttributedURI("ServiceSupplyPoint");
		temp.setURI(Point);
		temp.setURIType(URIType);
		result = FPoints.add_2(temp);
		return result;
	}
	
	public boolean isEmpty()
	{
		// Only the point count is tested; base node state is not considered.
		return FPoints.getCount() == 0;
	}
	
	public void loadFromXML(TElXMLDOMElement Element, short version)
	{
		TElXMLDOMNode node;
		TElTSLAttributedURI temp;
		
		super.loadFromXML(Element, version);
		// Existing points are kept and new ones are appended. Only direct children are visited,
		// and they are matched by local name alone, without a namespace check.
		node = Element.getFirstChild();
		while (node != null)
		{
			// node type 1 is an element node
			if (node.getNodeType() == 1)
			{
				// A result of 0 from the compare means the names are equal.
				if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "ServiceSupplyPoint") == 0)
				{
					temp = new TElTSLAttributedURI("ServiceSupplyPoint");
					// If a point fails to load, that point is freed and the error is rethrown.
					// Points added before it stay in the list.
					try
					{
						temp.loadFromXML((TElXMLDOMElement)(node), version);
						FPoints.add_2(temp);
					} catch (Throwable e) { 
							{
								Object[] tempObject = { temp }; SBUtils.freeAndNil(tempObject); }
							throw e;
					 }
				}
			}
			node = node.getNextSibling();
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement el;
		int i2;
		
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// version 5 writes each point as a full attributed URI node
		if (FTSLVersion == 5)
		{
			i2 = 0;
			int stop = FPoints.getCount() - 1;
			if (i2 <= stop)
			{
				do
				{
					((TElTSLAttributedURI)(FPoints.getItem(i2))).FTSLVersion = FTSLVersion;
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, ((TElTSLAttributedURI)(FPoints.getItem(i2))), doc);
					i2 = i2 + 1;
				}
				while (!(i2 > stop));
			}
		}
		else
		{
			// In this branch each point becomes a bare element holding its URI text, so any URI
			// type is not written.
			final String NS = obnorix.XMLSecurity.SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
			i2 = 0;
			int stop = FPoints.getCount() - 1;
			if (i2 <= stop)
			{
				do
				{
					el = doc.createElementNS(NS, "ServiceSupplyPoint");
					TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, el, obnorix.XML.SBXMLUtils.stringToXMLString(((TElTSLAttributedURI)(FPoints.getItem(i2))).getURI()), (short) 0);
					i2 = i2 + 1;
				}
				while (!(i2 > stop));
			}
		}
		return result;
	}
	
	// Dispatches to the virtual class constructor of the given class
	public static TElTSLServiceSupplyPoints create(Class<? extends TElTSLNode> cls, final String ANodeName)
	{
		// Same dispatch as in the history instance class: the create method of cls is invoked with
		// the node name and the result is cast to this class.
		CreateProcVar procVar = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(procVar);
		return procVar.invoke(ANodeName);
	}
	
	public static TElTSLServiceSupplyPoints create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, final String ANodeName)
	{
		return new TElTSLServiceSupplyPoints(ANodeName);
	}
	
	public TElTSLServiceSupplyPoints() { this("ServiceSupplyPoints"); }
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { }
		public CreateProcVar(Object aself, String aprocname, Class[] aprocsig) { super(aself, aprocname, aprocsig); }
		public CreateProcVar(TMethod method) { super(method); }
		public final TElTSLServiceSupplyPoints invoke(final String ANodeName)
		{
			return (TElTSLServiceSupplyPoints) invokeObjectFunc(new Object[] { ANodeName });
		}
	}
	
	static { fpc_init_typed_consts_helper(); }
	
	/**
	 * This static hook is empty; it runs once when the class is initialised.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
}
