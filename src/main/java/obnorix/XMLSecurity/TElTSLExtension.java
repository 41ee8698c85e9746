/*
 * Represents an extension node that adds a Critical flag to the inherited any-type content.
 * loadFromXML lets the superclass read the element and then parses the Critical attribute.
 * saveToXML builds the superclass element and then sets Critical on it. assign and clear first run
 * the superclass step and then copy or reset the flag.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLExtension extends TElTSLAnyType
{
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
	public void assign(TElTSLNode ANode)
    {
        // Only a TElTSLExtension or a subclass is accepted; anything else raises EElTSLError
        // before any state changes.
        if (!(ANode instanceof TElTSLExtension))
            throw new EElTSLError(741381, "Invalid type cast");
        super.assign(ANode);
        // The flag is copied after super.assign, so the superclass copy cannot overwrite it.
        FCritical = ((TElTSLExtension) ANode).FCritical;
    }
	
    @Override
	public void clear()
    {
        super.clear();           
        FCritical = false;
    }

    public TElTSLExtension()
    {
        super("Extension");    	 
    }

    public TElTSLExtension(String AXMLName)
    {
        super(AXMLName);
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement ANode, short ATSLVersion) {
        super.loadFromXML(ANode, ATSLVersion);
        // The value is lower-cased before it is compared, so "TRUE", "True" and "1" all set the
        // flag. Any other value, such as "yes" or "0", clears it.
        String s = SBStrUtils.stringToLowerInvariant(ANode.getAttribStrings("Critical"));
        FCritical = (system.fpc_unicodestr_compare_equal(s, "true") == 0)
                || (system.fpc_unicodestr_compare_equal(s, "1") == 0);
	}
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter) {
        TElXMLDOMElement Result;
        Result = super.saveToXML(ADocument, AFormatter);
        // The attribute is always written, and only as "true" or "false", never as "1".
        Result.setAttribStrings("Critical", FCritical ? "true" : "false");
        return Result;
    }
    
    static public TElTSLExtension create(Class<? extends TElTSLNode> c, String AXMLName) 
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class
        CreateProcVar p = new CreateProcVar();
        new CreateProcVar(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(p);
        return p.invoke(AXMLName);
	}    

    static public TElTSLExtension create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c, String AXMLName)
    {
        return new TElTSLExtension(AXMLName);
    }
    
    static public void fpc_init_typed_consts_helper() {
    }    
    
    /**
     * Starts false, and clear sets it back to false.
     */
    protected boolean FCritical = false;

	public boolean getCritical() {
		return FCritical;
	}

	public void setCritical(boolean value) {
		FCritical = value;
	}  

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object o, String s, Class[] cs) {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElTSLExtension invoke(String AXMLName) {
            return (TElTSLExtension) invokeObjectFunc(new Object[]{AXMLName});
        }
    }
}
