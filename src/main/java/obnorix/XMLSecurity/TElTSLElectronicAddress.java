/*
 * Writes an electronic address element whose XML shape depends on the node's TSL version. For
 * versions 4 and 5 the inherited multi-language URI list output is used unchanged. For any other
 * version each stored URI is copied into a temporary plain URI list, which writes the element and
 * is then freed. The create method finds create__fpcvirtualclassmethod__ on a class passed in at
 * run time, so a subclass can supply its own construction.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLElectronicAddress extends TElTSLMultiLangURIList
{
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter) {
        TElXMLDOMElement Result;
        TElTSLURIList l;
        int i;
        // FTSLVersion is cast to int before the switch, so for example a node at version 3 takes
        // the default branch.
        switch ((int) (FTSLVersion)) {
            case 4:
            case 5:
                Result = super.saveToXML(ADocument, AFormatter);
                return Result;
            default:
                // Older versions store the addresses as a plain URI list
                l = new TElTSLURIList("ElectronicAddress");
                try 
                {
                    // The temporary list gets this node's version so that it writes its element in
                    // the same version's format.
                    l.FTSLVersion = FTSLVersion;
                    for (i = 0; i <= getCount() - 1; i++)
                        l.add(getURI(i).getURI());

                    // The element is also kept in FXMLElement, so this node still refers to the
                    // element written for it after the list that built it is freed.
                    FXMLElement = l.saveToXML(ADocument, AFormatter);
                    Result = FXMLElement;
                }
                finally
                {
                    // freeAndNil takes a one-element array so it can clear the slot, and the
                    // finally block frees l even when saving throws.
                    Object[] objSBUtils_tmp = {l};
                    SBUtils.freeAndNil(objSBUtils_tmp);
                }
                return Result;
        }
    }
    
    public TElTSLElectronicAddress() {        
        super("ElectronicAddress");
    }

    public TElTSLElectronicAddress(String AXMLName) {        
        super(AXMLName);
    }
    
    static public TElTSLElectronicAddress create(Class<? extends TElTSLNode> c, String AXMLName) 
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class
        CreateProcVar p = new CreateProcVar();
        // The proc var is bound to method create__fpcvirtualclassmethod__ of class c with
        // parameters (Class, String), then deep-copied into p and invoked with the name. For this
        // class it returns a new TElTSLElectronicAddress with that name.
        new CreateProcVar(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(p);
        return p.invoke(AXMLName);
	}

    static public TElTSLElectronicAddress create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c,
            String AXMLName)
    {
        return new TElTSLElectronicAddress(AXMLName);
    }

    static public void fpc_init_typed_consts_helper() {
    }

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object o, String s, Class[] cs) {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElTSLElectronicAddress invoke(String AXMLName) {
            // The reflective result is cast, so a class whose method returns another type fails
            // with ClassCastException here.
            return (TElTSLElectronicAddress) invokeObjectFunc(new Object[]{AXMLName});
        }
    }

}
