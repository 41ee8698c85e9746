/*
 * Holds arbitrary XML content as the child nodes of a container element that lives in a private
 * document of its own. assign and loadFromXML deep-clone incoming child nodes into that private
 * document, and saveToXML deep-clones them again into the output element's owner document, so no
 * node is ever shared across documents. clear and assign first empty the container through
 * clearXMLValue. Destroy frees the element and then the document that owns it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLAnyType extends TElTSLNode 
{
	/**
	 * This initializer also sets FXMLDocument; FXMLDocument has no initializer of its own, so
	 * declaring it afterwards does not reset it.
	 */
	protected TElXMLDOMElement FXMLValue = (FXMLDocument = new TElXMLDOMDocument()).createElement("dummy");

	protected TElXMLDOMDocument FXMLDocument;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void assign(TElTSLNode source)
	{

		if (!(source instanceof TElTSLAnyType))
		{
			throw new EElTSLError(741381, "Invalid type cast");
		}

		super.assign(source);
		clearXMLValue();

		TElXMLDOMNode local_node;
		// Reads the children of the source container, not the source container itself, so this
		// node keeps its own container and receives cloned copies.
		local_node = ((TElTSLAnyType) source).FXMLValue.getFirstChild();
		while (local_node != null)
		{
			FXMLValue.appendChild(local_node.cloneNode(true, FXMLDocument));
			local_node = local_node.getNextSibling();
		}
	}

	public void clear()
	{
		super.clear();
		clearXMLValue();
	}

	protected final void clearXMLValue()
	{
		// Always removes the current first child, so the loop ends once the container has no
		// children left.
		while (FXMLValue.getFirstChild() != null)
		{
			FXMLValue.removeChild(FXMLValue.getFirstChild());
		}
	}

	public TElTSLAnyType()
	{
		super();
	}

	public TElTSLAnyType(String defNamespace)
	{
		super(defNamespace);
	}

	public void Destroy()
	{
		{
			// freeAndNil takes a one-element array so it can replace the reference, and the new
			// value is written back to the field. The element is freed before the document that
			// owns it.
			Object[] stackTemp = {FXMLValue};
			SBUtils.freeAndNil(stackTemp);
			FXMLValue = (TElXMLDOMElement) stackTemp[0];
		}

		{
			Object[] stackTemp = {FXMLDocument};
			SBUtils.freeAndNil(stackTemp);
			FXMLDocument = (TElXMLDOMDocument) stackTemp[0];
		}

		super.Destroy();
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ with a (Class, String) signature on the class
	 * passed as Self, then invokes it with defNamespace.
	 */
	public static TElTSLAnyType create(Class<? extends TElTSLNode> Self, String defNamespace)
	{
		CreateProcVar procVar = new CreateProcVar();
		// bind the virtual class method of the given class and copy it into procVar
		new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(procVar);
		return procVar.invoke(defNamespace);
	}

	public static TElTSLAnyType create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> Self, String defNamespace)
	{
		return new TElTSLAnyType(defNamespace);
	}

	public boolean isEmpty()
	{
		// Only the XML content counts here, so the node is empty exactly when its container has no
		// child.
		return FXMLValue.getFirstChild() == null;
	}

	public void loadFromXML(TElXMLDOMElement elem, short state)
	{
		
		TElXMLDOMNode local_node;
		super.loadFromXML(elem, state);
		local_node = elem.getFirstChild();
		while (local_node != null)
		{
			FXMLValue.appendChild(local_node.cloneNode(true, FXMLDocument));
			local_node = local_node.getNextSibling();
		}

	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		
		TElXMLDOMElement result;
		TElXMLDOMNode local_node;
		result = super.saveToXML(doc, formatter);
		local_node = FXMLValue.getFirstChild();
		while (local_node != null)
		{
			// Clones into the result's owner document rather than FXMLDocument, so the copies can
			// live under result.
			result.appendChild(local_node.cloneNode(true, result.getOwnerDocument()));
			local_node = local_node.getNextSibling();
		}

		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}

	/**
	 * Returns the live container, so changes made to it change this node's content directly.
	 */
	public TElXMLDOMElement getXMLValue()
	{
		return FXMLValue;
	}

	/**
	 * Wraps a bound method; invoke passes defNamespace as the only argument and casts the result.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElTSLAnyType invoke(String defNamespace)
		{
			return (TElTSLAnyType) invokeObjectFunc(new Object[] {defNamespace});
		}
	}

}
