/*
 * Keeps a registry of SOAP parameter descriptions in three parallel lists, where index i in the
 * name, namespace URI and class lists describes one entry. The constructor registers eight
 * built-in parameter classes, each with an empty name and namespace URI. add appends to all three
 * lists and ignores a null class, and removeAt removes from all three, so the lists stay the same
 * length. The indexed getters check bounds against their own list and throw error 724995 when out
 * of range.
 */
package obnorix.SOAPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLDefs;

/**
 * This class defines SOAP parameter classes.
 * 
 * <p>Each parameter description has its own name, namespace URI and class.
 * Manager contains the list of names, namespace URIs and classes. For setting name,
 * namespace URI and class of parameter <code>TElXMLSOAPParametersManager</code> uses
 * <code>add</code> method.</p>
 */
public class TElXMLSOAPParametersManager extends TObject
{
    
    
    /**
     * These three lists must grow and shrink together; getCount reads only the class list.
     */
    TElStringList FParamNames;
    TElStringList FParamNamespaceURIs;
    ArrayList FParamClasses;
    
    /**
     * Shortcut that registers a class with an empty name and namespace URI; a null class adds
     * nothing.
     */
    public final void add(Class<? extends TElXMLSOAPCustomParameter> paramClass)
    {
        if (paramClass != null)
            add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, paramClass);
    }
    
    /**
     * Adds an element of parameter description. 
     */
    public final void add(String paramName, String paramNamespaceURI, Class<? extends TElXMLSOAPCustomParameter> paramClass)
    {
        // A null class adds nothing to any list, so the three lists never get out of step.
        if (paramClass != null)
        {
            FParamNames.add(paramName);
            FParamNamespaceURIs.add(paramNamespaceURI);
            FParamClasses.add_2(paramClass);
        }
    }
    
    /**
     * Empties all three lists; Destroy calls it before freeing them.
     */
    final void clearParams()
    {
        FParamNames.clear();
        FParamNamespaceURIs.clear();
        FParamClasses.clear();
    }
    
    public TElXMLSOAPParametersManager()
    {
        super();
        FParamNames = new TElStringList();
        FParamNamespaceURIs = new TElStringList();
        FParamClasses = new ArrayList();
        // The built-ins are registered in a fixed order, from index 0 for the compound parameter
        // to index 7 for base64 binary, all with empty name and namespace URI.
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPCompoundParameter.class);
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPStringParameter.class);
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPBooleanParameter.class);
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPDoubleParameter.class);
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPInt64Parameter.class);
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPIntegerParameter.class);
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPDateTimeParameter.class);
        add(SBXMLDefs.EmptyXMLString, SBXMLDefs.EmptyXMLString, TElXMLSOAPBase64BinaryParameter.class);
    }
    
    @Override public void Destroy()
    {
        // The lists are cleared first and then freed through freeAndNil, which receives each field
        // in a one-element array and stores the result back.
        clearParams();
        {
            Object[] tmpVar = { FParamClasses };
            SBUtils.freeAndNil(tmpVar);
            FParamClasses = (ArrayList)tmpVar[0];
        }
        {
            Object[] tmpVar1 = { FParamNamespaceURIs };
            SBUtils.freeAndNil(tmpVar1);
            FParamNamespaceURIs = (TElStringList)tmpVar1[0];
        }
        {
            Object[] tmpVar2 = { FParamNames };
            SBUtils.freeAndNil(tmpVar2);
            FParamNames = (TElStringList)tmpVar2[0];
        }
        super.Destroy();
    }
    
    /**
     * Count of parameter descriptions contained in the manager.
     */
    public final int getCount()
    {
        return FParamClasses.getCount();
    }
    
    final String getParamName(int index)
    {
        // Valid indexes run from 0 to count minus 1; with the eight built-ins, index 8 or -1
        // throws error 724995 with the index in the message.
        if ((index < 0) || (FParamNames.getCount() <= index))
            throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", index);
        return FParamNames.getString(index);
    }
    
    final String getParamNamespaceURI(int index)
    {
        if ((index < 0) || (FParamNamespaceURIs.getCount() <= index))
            throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", index);
        return FParamNamespaceURIs.getString(index);
    }
    
    final Class getParamClass(int index)
    {
        if ((index < 0) || (FParamClasses.getCount() <= index))
            throw new EElXMLSOAPParameterError(724995, "Index out of bounds (%d).", index);
        return (Class)FParamClasses.getItem(index);
    }
    
    /**
     * Removes parameter description with a particular zero-based index.
     */
    public final void removeAt(int index)
    {
        // A negative index does nothing; any other index goes to each list's removeAt in turn,
        // with no bounds check here.
        if (index >= 0)
        {
            FParamNames.removeAt(index);
            FParamNamespaceURIs.removeAt(index);
            FParamClasses.removeAt(index);
        }
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Class of SOAP parameter.
     */
    public final Class getParamClasses(int i)
    {
        // The public indexed accessors only forward to the checked package-level getters, so they
        // throw the same out-of-bounds error.
        return getParamClass(i);
    }
    
    /**
     * Name of SOAP parameter.
     */
    public final String getParamNames(int i)
    {
        return getParamName(i);
    }
    
    /**
     * Namespace URI of SOAP parameter.
     */
    public final String getParamNamespaceURIs(int i)
    {
        return getParamNamespaceURI(i);
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
}
