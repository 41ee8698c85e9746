/*
 * Keeps an ordered, owned list of TElTSLTSPService items in an ArrayList and maps it to repeated
 * TSPService elements. add, insert, delete and getTSPService manage the list by index;
 * clearServices and delete call Free on the items they remove, and Destroy clears the list before
 * freeing the ArrayList itself. loadFromXML appends one item per matching child element, saveToXML
 * writes every item after giving it this node's version, and assign rebuilds the list from deep
 * copies of another list's items.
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

public class TElTSLTSPServices extends TElTSLNode
{
	protected  ArrayList FServices;

	public final int add()
	{
		
		// Appends a default-constructed service, which this list then owns and frees on delete or
		// clear.
		return FServices.add_2(new TElTSLTSPService());
	}

	public final int add(TElTSLTSPService ATSPService)
	{
		int result;
		// A null argument adds nothing and returns -1; otherwise the item's XML name is forced to
		// TSPService, the local name loadFromXML looks for.
		result = -1;
		if (ATSPService != null )
		{
			ATSPService.FXMLName = "TSPService";
			result = FServices.add_2(ATSPService);
		}
		return result;
	}

	@Override
	public void assign(TElTSLNode Source)
	{
		int i;
		TElTSLTSPService tsps;
		
		
		if (! (Source instanceof  TElTSLTSPServices))
			throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(Source);
		// Existing items are freed before copying; each source item is copied into a new instance,
		// so the two lists share no items.
		clearServices();
		for (i = 0; i <= ((TElTSLTSPServices)Source).getCount() - 1; i++)
		{
			tsps = new TElTSLTSPService();
			tsps.assign(((TElTSLTSPServices)Source).getTSPService(i));
			FServices.add_2(tsps);
		}
	}

	protected final void clearServices()
	{
		for (int i = 0; i <= FServices.getCount() - 1; i++)
		{
			((TElTSLTSPService) FServices.getItem(i)).Free();
			// Slots are nulled after Free and the list is cleared only once the loop ends, so the
			// count stays fixed while the indices are walked.
			FServices.setItem(i, null);
		}
		FServices.clear();
	}

	@Override
	public void clear()
	{
		super.clear();
		clearServices();
	}

	public TElTSLTSPServices()
	{
		this("TSPServices");
	}

	public TElTSLTSPServices(String FXMLName)
	{
		super(FXMLName);
		FServices = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		clearServices();
		{
			Object[] tempVar = new Object[] {FServices};
			SBUtils.freeAndNil(tempVar);
			FServices = (ArrayList) tempVar[0];
		}
		super.Destroy();
	}

	public final void delete(int AIndex)
	{
		// Valid indices run from 0 to getCount()-1; with three items, index 3 or -1 throws
		// EElTSLError with the index in the message.
		if ((AIndex < 0) || (getCount() <= AIndex))
			throw new EElTSLError(741379, "Index out of bounds (%d).", AIndex );
		((TElTSLTSPService) FServices.getItem(AIndex)).Free();
		FServices.removeAt(AIndex);
	}

	public final int getCount()
	{
		return FServices.getCount();
	}

	public final TElTSLTSPService getTSPService(int AIndex)
	{
		if ((AIndex < 0) || (getCount() <= AIndex))
			throw new EElTSLError(741379, "Index out of bounds (%d).", AIndex );
		return (TElTSLTSPService) FServices.getItem(AIndex);
	}

	public final void insert(int AIndex, TElTSLTSPService ATSPService)
	{
		
		// Unlike add, there is no index or null check here and the item's XML name is left
		// unchanged.
		FServices.insert(AIndex, ATSPService);
	}

	@Override
	public  boolean isEmpty()
	{
		return FServices.getCount() == 0;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Node, short Version)
	{
		TElXMLDOMNode n;
		TElTSLTSPService tsps;


		super.loadFromXML(Node, Version);
		n = Node.getFirstChild();
		// Only direct children are scanned, matched by local name alone; text, comments and
		// elements with other names are skipped.
		while (n != null )
		{
			// node type 1 is an element node
			if ((n.getNodeType() == 1) && (0 == system.fpc_unicodestr_compare_equal((n.getLocalName()), "TSPService")))
			{
				tsps = new TElTSLTSPService();
				// If loading fails, the half-built item is freed and the error rethrown; items
				// added from earlier siblings stay in the list.
				try 
				{
					tsps.loadFromXML((TElXMLDOMElement)n,Version);
					FServices.add_2(tsps);
				}
				catch (Throwable e)
				{
					{
						Object[] tempVar = new Object[] {tsps};
						SBUtils.freeAndNil(tempVar);
						tsps = (TElTSLTSPService) tempVar[0];
					}
					throw e;
				}
			}
			n = n.getNextSibling();
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result;
		int i;
		
		
		result = super.saveToXML(Document, Formatter);
		// Each item gets this node's FTSLVersion before it is appended, so items are written for
		// the same version as this node.
		for (i = 0; i <= FServices.getCount() - 1; i++)
		{
			
			((TElTSLTSPService) FServices.getItem(i)).FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, ((TElTSLTSPService) FServices.getItem(i)), Document);
		}
		return result;
	}

	public static TElTSLTSPServices create(Class<? extends TElTSLNode> c, String AXMLName)
	{
		// Routes through the nested proc-var with class c and the create__fpcvirtualclassmethod__
		// name; that method ignores c and returns a new list with the given XML name.
		return ((new TElTSLTSPServices.VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}))).invoke( AXMLName);
	}

	public static TElTSLTSPServices create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c, String AXMLName)
	{
		return new TElTSLTSPServices(AXMLName);
	}

	static
	{
		// The static initializer calls a helper whose body is empty.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}



	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar()
		{
			super();
		}
		public VirtualClassMethodProcVar(Object host, String methodName, Class[] args)
		{
			super(host, methodName, args);
		}
		public VirtualClassMethodProcVar(TMethod m)
		{
			super(m);
		}
		public final TElTSLTSPServices  invoke(String AXMLName)
		{
			return (TElTSLTSPServices) this.invokeObjectFunc(new Object[] { AXMLName});
		}
	}
}
