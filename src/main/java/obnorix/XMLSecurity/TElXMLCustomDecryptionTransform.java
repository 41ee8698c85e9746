/*
 * Base for decryption transforms that keep a list of Except entries, each an Id and a URI, and use
 * it to filter which EncryptedData elements are returned. loadFromXML reads Except children into
 * the list and saveToXML writes them back. getEncryptedDataElements selects every
 * xenc:EncryptedData element and drops those whose Id matches an Except URI. The list owns its
 * entries and frees them on delete, clear and Destroy. Key data is held by reference, and the
 * key-data event is copied in and out with fpcDeepCopy.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public abstract class TElXMLCustomDecryptionTransform extends TElXMLTransform
{
    static   {
    fpc_init_typed_consts_helper();}

    /**
     * Stored by reference through setKeyData; nothing in this class frees it.
     */
    protected TElXMLKeyInfoData FKeyData;
    protected TSBXMLDecryptKeyDataEvent FOnKeyData = new TSBXMLDecryptKeyDataEvent();
    /**
     * Created in the constructor, so add, delete and the loops assume it is non-null. It owns its
     * TElXMLDecryptionExcept entries.
     */
    protected ArrayList FExcepts;

    public final int add(TElXMLDecryptionExcept Except)
    {
        int Result;
        if (Except == null)
            Result = -1;
        else
            Result = FExcepts.add_2(Except);
        return Result;
    }

    /**
     * Wraps the pair in a new entry. Because that entry is never null, the result is always the
     * index from add_2.
     */
    public final int add(String Id, String URI)
    {
        int Result;
        TElXMLDecryptionExcept NewExcept;
        NewExcept = new TElXMLDecryptionExcept();
        NewExcept.setID(Id);
        NewExcept.setURI(URI);
        Result = add(NewExcept);
        return Result;
    }

    /**
     * Clears the base state and then frees every except, so a cleared transform has a count of
     * zero.
     */
    @Override public void clear()
    {
        super.clear();
        clearDecryptionExcept();
    }

    protected final void clearDecryptionExcept()
    {
        int LoopEnd;
        int I;
        LoopEnd = FExcepts.getCount() - 1;
        I = -1;
        // Each entry is freed and its slot set to null before the list is emptied; an empty list
        // skips the loop.
        if (LoopEnd >= 0)                do            {
            I++;
            ((TElXMLDecryptionExcept) FExcepts.getItem(I)).Free();
            FExcepts.setItem(I, null);
        } while (!(LoopEnd == I));
        FExcepts.clear();
    }

    public TElXMLCustomDecryptionTransform()
    {
        super();
        // Starts with an empty transform property set, and only then creates the except list.
        system.fpc_enumset_copy(EnumSet.noneOf(TransformProperty.class), FTransformProperties);
        FExcepts = new ArrayList();
    }

    @Override public void Destroy()
    {
        clearDecryptionExcept();
        Object stackTempFpcTryFin0[] = new Object[1];
        stackTempFpcTryFin0[0] = FExcepts;
        SBUtils.freeAndNil(stackTempFpcTryFin0);
        FExcepts = (ArrayList) stackTempFpcTryFin0[0];
        super.Destroy();
    }

    public final void delete(int Index)
    {
        if ((Index < 0) || (FExcepts.getCount() <= Index))
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", Index);
        ((TElXMLDecryptionExcept) FExcepts.getItem(Index)).Free();
        FExcepts.removeAt(Index);
    }

    public final int getCount()
    {
        return FExcepts.getCount();
    }

    protected final TElXMLNodeSet getEncryptedDataElements(TElXMLDOMNode Node)
    {
        TElXMLNodeSet Result;
        Result = null;
        String Pattern;
        Pattern = "";
        boolean b;
        TElXMLNamespaceMap namespaces;
        namespaces = new TElXMLNamespaceMap();
        TElXMLNodeSet l;
        TElXMLDOMElement enc;
        int k;
        try        {
        // The xenc prefix is bound only for this query. The leading // searches the whole document
        // that contains Node, not just its subtree.
        namespaces.addNamespace("xenc", "http://www.w3.org/2001/04/xmlenc#");
        l = Node.selectNodes("//xenc:EncryptedData",namespaces);
        if (l != null)        {
            int LoopEnd;
            int I;
            LoopEnd = FExcepts.getCount() - 1;
            I = -1;
            // Only excepts whose URI starts with character code 35 take part; all others are
            // skipped. extractIdFromLocalURI must succeed and give a non-empty id before any node
            // is compared.
            if (LoopEnd >= 0)                        do                {
                I++;
                Pattern = ((TElXMLDecryptionExcept) FExcepts.getItem(I)).getURI();
                if ((Pattern == null ? 0 : Pattern.length()) != 0)                {
                    if ((int) Pattern.charAt(0) == (int) (char) 35)                    {
                        String[] local0;
                        local0 = new String[1];
                        system.fpc_initialize_array_unicodestring(local0, 0);
                        b = SBXMLUtils.extractIdFromLocalURI(Pattern, local0);
                        Pattern = local0[0];
                        if (b && ((Pattern == null ? 0 : Pattern.length()) > 0))                        {
                            k = l.getCount();
                            // Walks from the last node down to index 0, so l.delete(k) never
                            // shifts a node that has not been visited yet. Example: with three
                            // nodes where index 1 matches, k goes 2, then 1 (deleted, and the old
                            // index 2 moves to 1 but was already checked), then 0. An empty set
                            // skips the loop.
                            if (k - 1 >= 0)                            do                            {
                                k--;
                                // Only element nodes are compared. A match on any of the Id, id or
                                // ID attributes removes the node, and several excepts can each
                                // remove nodes from the same set.
                                if (l.getNode(k).getNodeType() == 1)                                {
                                    enc = (TElXMLDOMElement) l.getNode(k);
                                    if ((system.fpc_unicodestr_compare_equal(enc.getAttribStrings("Id"),Pattern) == 0) || (system.fpc_unicodestr_compare_equal(enc.getAttribStrings("id"),Pattern) == 0) || (system.fpc_unicodestr_compare_equal(enc.getAttribStrings("ID"),Pattern) == 0))
                                        l.delete(k);
                                }
                            } while (!(k == 0));
                        }
                    }
                }
            } while (!(LoopEnd == I));
        }
        // The result is null when selectNodes returns null, so callers must check it.
        Result = l;
        }
      finally        {
        // The namespace map is freed and the pattern string released on every exit, including when
        // selectNodes or a comparison raises.
        Object stackTempFpcTryFin0[] = new Object[1];
        stackTempFpcTryFin0[0] = namespaces;
        SBUtils.freeAndNil(stackTempFpcTryFin0);
        namespaces = (TElXMLNamespaceMap) stackTempFpcTryFin0[0];
        String[] local0;
        local0 = new String[1];
        system.fpc_initialize_array_unicodestring(local0, 0);
        local0[0] = Pattern;
        SBUtils.releaseString(local0);
        Pattern = local0[0];
    }
return Result;
    }

    public final TElXMLDecryptionExcept getExcept(int Index)
    {
        if ((Index < 0) || (FExcepts.getCount() <= Index))
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", Index);
        return (TElXMLDecryptionExcept) FExcepts.getItem(Index);
    }

    public final void insert(int Index, TElXMLDecryptionExcept Except)
    {
        FExcepts.insert(Index, Except);
    }

    /**
     * Matches Except by local name only and appends to any excepts already held, without clearing
     * them first. Node types 3 and 8 are skipped, and any other non-Except child raises an error,
     * so a stray element aborts the load after earlier excepts were already added.
     */
    @Override public void loadFromXML(TElXMLDOMElement transformNode)
    {
        super.loadFromXML(transformNode);
        TElXMLDOMNode Child;
        TElXMLDOMElement exceptNode;
        Child = transformNode.getFirstChild();
        if (Child != null)        do        {
            if ((Child.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(Child.getLocalName(), "Except") == 0))            {
                exceptNode = (TElXMLDOMElement) Child;
                add(exceptNode.getAttribStrings("Id"), exceptNode.getAttribStrings("URI"));
            }
            else        if ((Child.getNodeType() != 3) && (Child.getNodeType() != 8))
                throw new EElXMLTransformError(725009, "Invalid XML element.");
            Child = Child.getNextSibling();
        } while (!(Child == null));
    }

    @Override public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement Result;
        Result = super.saveToXML(doc,formatter);
        int LoopEnd;
        int I;
        TElXMLDOMElement exceptNode;
        TElXMLDecryptionExcept currentExcept;
        LoopEnd = getCount() - 1;
        I = -1;
        if (LoopEnd >= 0)                do            {
            I++;
            exceptNode = doc.createElementNS("http://www.w3.org/2002/07/decrypt#", "Except");
            currentExcept = getExcept(I);
            // Id is written only when it is non-empty, while URI is always written, even when
            // empty. Each Except is created in the decrypt namespace and appended through the
            // formatter.
            if ((currentExcept.getID() == null ? 0 : currentExcept.getID().length()) > 0)            exceptNode.setAttribStrings("Id", currentExcept.getID());
            exceptNode.setAttribStrings("URI", currentExcept.getURI());
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,formatter,Result,exceptNode);
        } while (!(LoopEnd == I));
        return Result;
    }

    /**
     * Dispatches through the factory of the given class type by name; in this class that factory
     * yields null.
     */
    public static TElXMLCustomDecryptionTransform create(Class<? extends TElXMLTransform> TClassType)
    {
        VirtualClassMethodProcVar m;
        m = new VirtualClassMethodProcVar();
        new VirtualClassMethodProcVar(TClassType,"create__fpcvirtualclassmethod__",new Class[] { Class.class}).fpcDeepCopy(m);
        return m.invoke();
    }

    public static TElXMLCustomDecryptionTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> TClassType)
    {
        TElXMLCustomDecryptionTransform Result;
        Result = null;
        return Result;
    }

    public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> TClassType)
    {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(TClassType);
    }

    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> TClassType)
    {
        return TElXMLTransform.getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(TClassType);
    }

    public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> TClassType, String algorithmURI)
    {
        return TElXMLTransform.isTransformAlgorithmSupported(TClassType,algorithmURI);
    }

    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> TClassType, String algorithmURI)
    {
        return TElXMLTransform.isTransformAlgorithmSupported__fpcvirtualclassmethod__(TClassType,algorithmURI);
    }

    public TElXMLKeyInfoData getKeyData()
    {
        return FKeyData; 
    }

    /**
     * Returns a separate event object filled by fpcDeepCopy, so changing the result does not
     * change the stored handler.
     */
    public TSBXMLDecryptKeyDataEvent getOnKeyData()
    {
        TSBXMLDecryptKeyDataEvent result = null;
        result = new TSBXMLDecryptKeyDataEvent();
        FOnKeyData.fpcDeepCopy(result);
        return result;
    }

    public void setKeyData(TElXMLKeyInfoData p)
    {
        FKeyData = p; 
    }

    /**
     * Copies p into the event object already held instead of keeping p itself; p must not be null
     * because fpcDeepCopy is called on it.
     */
    public void setOnKeyData(TSBXMLDecryptKeyDataEvent p)
    {
        p.fpcDeepCopy(FOnKeyData);
    }

    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar() {}
        public VirtualClassMethodProcVar(Object aMethodCodePointer, String aMethodName, Class[] aParameterTypes) {		super(aMethodCodePointer, aMethodName, aParameterTypes);	}
        public VirtualClassMethodProcVar(TMethod rawMethod) {		super(rawMethod);	}
        public final TElXMLCustomDecryptionTransform invoke()
        {
            return (TElXMLCustomDecryptionTransform) super.invokeObjectFunc(new Object[] {});
        }

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
