/*
 * Wraps a SOAP Header element and keeps an owned list of header-block wrappers, one for each
 * direct child element. loadFromXML loads the element through the superclass, then reloadBlocks
 * rebuilds the list; loadBlockFromXML adds one block at a time and releases it again if loading
 * fails. clear, reloadBlocks and Destroy all go through clearBlocks, which frees every block
 * before emptying the list, and Destroy then releases the list itself.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPHeader extends TElXMLSOAPElement
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Owned list of TElXMLSOAPHeaderBlock; each constructor that takes arguments creates it after
     * the superclass constructor returns.
     */
    ArrayList FBlocks;

    @Override
    public void clear()
    {
        super.clear();
        clearBlocks();
    }

    /**
     * Frees the blocks front to back and nulls each slot, then empties the list. With three
     * blocks, i is 2 and j steps through 0, 1 and 2, stopping once j reaches i. An empty list
     * gives i = -1, so the loop is skipped but the list is still cleared.
     */
    final void clearBlocks()
    {
        int i = FBlocks.getCount() - 1;
        if (i >= 0)
        {
            int j = -1;
            do
            {
                j++;
                ((TElXMLSOAPHeaderBlock)FBlocks.getItem(j)).Free();
                FBlocks.setItem(j, null);
            }
            while (i > j);
        }
        FBlocks.clear();
    }

    public  TElXMLSOAPHeader(short version, String namespaceURI)
    {
        super(version, namespaceURI, "Header");
        FBlocks = new ArrayList();
    }

    public  TElXMLSOAPHeader(short version, String namespaceURI, String name)
    {
        super(version, namespaceURI, name);
        FBlocks = new ArrayList();
    }

    public  TElXMLSOAPHeader(TElXMLDOMElement element, short version, String namespaceURI)
    {
        super(element, (TElXMLDOMElement)null, version, namespaceURI, "Header");
        FBlocks = new ArrayList();
    }

    public  TElXMLSOAPHeader(TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
    {
        super(element, element1, version, namespaceURI, name);
        FBlocks = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        // clear needs FBlocks to free the blocks, so it must run before the list itself is
        // released and written back.
        clear();
        Object[] blocksRef = {FBlocks};
        SBUtils.freeAndNil(blocksRef);
        FBlocks = (ArrayList)(blocksRef[0]);
        super.Destroy();
    }

    public final TElXMLSOAPHeaderBlock getBlock(int index)
    {
        // Valid indices run from 0 to count-1; with two blocks, index 2 or -1 throws 724995 with
        // the index in the message.
        if ( (index < 0) || (FBlocks.getCount() <= index) )
        {
            throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);
        }
        return (TElXMLSOAPHeaderBlock)(FBlocks.getItem(index));
    }

    public final int getBlockCount()
    {
        return FBlocks.getCount();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        super.loadFromXML(element);
        // reloadBlocks reads FXMLElement, so it must follow the superclass load.
        reloadBlocks();
    }

    public final TElXMLSOAPHeaderBlock loadBlockFromXML(TElXMLDOMElement element)
    {
        // The block gets this header's SOAP namespace URI, which its attribute accessors use.
        TElXMLSOAPHeaderBlock block = new TElXMLSOAPHeaderBlock(FNamespaceURI);
        try
        {
            block.loadFromXML(element);
            // The block is added only after a successful load, so a block that fails to load never
            // reaches the list.
            FBlocks.add_2(block);

            return block;
        }
        catch (Throwable e)
        {
            // On any failure, including a null element (725003), the block is released and the
            // same throwable is rethrown; the list keeps its earlier entries.
            Object[] blockRef = {block};
            SBUtils.freeAndNil(blockRef);
            block = (TElXMLSOAPHeaderBlock)(blockRef[0]);
            throw e;
        }
    }

    public final void reloadBlocks()
    {
        // Existing blocks are freed before the loaded check, so an unloaded header ends up with an
        // empty list as well as the 729103 error.
        clearBlocks();
        if (FXMLElement == null)
        {
            throw new EElXMLSOAPError(729103, "Header element is not loaded");
        }

        for (TElXMLDOMNode child = FXMLElement.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Node type 1 is the DOM element type, which matches the cast; text, comment and other
            // nodes are skipped, and only direct children are visited. If one child fails, the
            // blocks loaded before it stay in the list.
            if (child.getNodeType() == 1)
                loadBlockFromXML((TElXMLDOMElement)(child));
        }
    }


    /**
     * Binds create__fpcvirtualclassmethod__ on the class object c with the listed parameter types,
     * copies the binding into proc and invokes it; the next overload does the same for the
     * detached form.
     */
    public static TElXMLSOAPHeader create(Class<? extends TElXMLSOAPElement> c, TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
    {
        HeaderCreateElementProc proc = new HeaderCreateElementProc();
        FpcBaseProcVarType method = new HeaderCreateElementProc(c, "create__fpcvirtualclassmethod__", new Class[] {  Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, short.class, String.class, String.class });
        method.fpcDeepCopy(proc);
        return proc.invoke(element, element1, version, namespaceURI, name);
    }

    public static TElXMLSOAPHeader create(Class<? extends TElXMLSOAPElement> c, short version, String namespaceURI, String name)
    {
        HeaderCreateProc proc = new HeaderCreateProc();
        FpcBaseProcVarType method = new HeaderCreateProc(c, "create__fpcvirtualclassmethod__", new Class[] {  Class.class, short.class, String.class, String.class });
        method.fpcDeepCopy(proc);
        return proc.invoke(version, namespaceURI, name);
    }

    /**
     * Bound target; c is not read here, and a TElXMLSOAPHeader is built.
     */
    public static TElXMLSOAPHeader create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> c, TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
    {
        return new TElXMLSOAPHeader(element, element1, version, namespaceURI, name);
    }

    public static TElXMLSOAPHeader create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> c, short version, String namespaceURI, String name)
    {
        return new TElXMLSOAPHeader(version, namespaceURI, name);
    }

    public TElXMLSOAPHeader()
    {
        super();

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private final static class HeaderCreateProc extends FpcBaseProcVarType
    {
        public HeaderCreateProc()
        {
        }

        public HeaderCreateProc(Object o, String s, Class[] cls) {
            super(o, s, cls);
        }

        public HeaderCreateProc(TMethod m) {
            super(m);
        }
        
        public final TElXMLSOAPHeader invoke(short version, String namespaceURI, String name)
        {
            return (TElXMLSOAPHeader) invokeObjectFunc(new Object[] { version, namespaceURI, name });
        }
    }


    private final static class HeaderCreateElementProc extends FpcBaseProcVarType
    {
        public HeaderCreateElementProc()
        {
        }

        public HeaderCreateElementProc(Object o, String s, Class[] cls) {
            super(o, s, cls);
        }

        public HeaderCreateElementProc(TMethod m) {
            super(m);
        }
        
        public final TElXMLSOAPHeader invoke(TElXMLDOMElement element, TElXMLDOMElement element1, short version, String namespaceURI, String name)
        {
            return (TElXMLSOAPHeader) invokeObjectFunc(new Object[] { element, element1, version, namespaceURI, name });
        }
    }

}
