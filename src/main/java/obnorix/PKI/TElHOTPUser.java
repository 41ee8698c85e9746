/*
 * Holds one HOTP user's record: the user ID, key secret and password length from the base class,
 * plus the counter in FCounter. assign, clear and createInstance keep the counter in step with the
 * base fields. saveToXML and loadFromXML write and read a USER element whose Type attribute is
 * getName of this class, the same name the server's lookup compares against HOTPUser. The counter
 * is only stored here; changing it after a check is up to the caller through setCounter.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.EElCertificateError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElHOTPUser extends TElOTPUser
{
    /**
     * -1 marks an unset counter: it is the initial value, clear restores it, and loadFromXML falls
     * back to it when the COUNTER text is not an integer.
     */
    protected int FCounter = -1;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    @Override
    public void assign(TElOTPUser Obj)
    {
        // Only another TElHOTPUser is accepted, because the counter must be copied; anything else
        // raises EElCertificateError before any field changes.
        if (!(Obj instanceof TElHOTPUser))
            throw new EElCertificateError("Invalid type cast");
        super.assign(Obj);
        FCounter = ((TElHOTPUser)Obj).FCounter;
    }
    @Override
    public void clear()
    {
        // Resets the base fields first, then sets the counter back to -1.
        super.clear();
        FCounter = -1;
    }
    @Override
    public TElOTPUser createInstance()
    {
        // Returns a fresh, unfilled TElHOTPUser, so copies made through createInstance keep the
        // HOTP type.
        return new TElHOTPUser();

    }
    @Override
    protected void loadFromXML(TElXMLDOMNode Node)
    {
        // Debug output runs only when a dumper is installed and its level ordinal is nonzero. It
        // writes one line each for the node's name, type, value and whether it has children.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] nameLine;
            nameLine = new String[1];
            system.fpc_initialize_array_unicodestring(nameLine,0);
            nameLine[0] = "";
            system.fpc_unicodestr_concat(nameLine, "NodeName : ", Node.getNodeName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", nameLine[0]);
            String[] typeLine;
            typeLine = new String[1];
            system.fpc_initialize_array_unicodestring(typeLine,0);
            typeLine[0] = "";
            system.fpc_unicodestr_concat(typeLine, "NodeType : ", SBStrUtils.intToStr(Node.getNodeType()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", typeLine[0]);
            String[] valueLine;
            valueLine = new String[1];
            system.fpc_initialize_array_unicodestring(valueLine,0);
            valueLine[0] = "";
            system.fpc_unicodestr_concat(valueLine, "NodeValue : ", Node.getNodeValue());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", valueLine[0]);
            String[] childrenLine;
            childrenLine = new String[1];
            system.fpc_initialize_array_unicodestring(childrenLine,0);
            childrenLine[0] = "";
            system.fpc_unicodestr_concat(childrenLine, "HasChildNodes : ", SBUtils.sbBoolToStr(Node.hasChildNodes()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", childrenLine[0]);
        }
        // Parses only an element named USER, in any letter case, whose Type attribute matches this
        // class's name and which has children. For any other node the call returns with every
        // field unchanged.
        if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getNodeName()), "USER") && system.fpc_unicodestr_compare_equal(((TElXMLDOMElement)Node).getAttribute("Type"), this.getName(this.getClass())) == 0 && Node.hasChildNodes())
        {
            Integer J = 0;
            {
                // Visits children 0 to Length-1. Names compare case-insensitively, unknown
                // children are ignored, and a repeated child overwrites the earlier value. For
                // example, a PasswordLen child holding "abc" sets FPasswordLen to 0, and a Counter
                // child holding "12" sets FCounter to 12.
                int J_to = Node.getChildNodes().getLength() - 1;
                if (0 <= J_to)
                	do
                	{
                		try
                		{
                			if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getChildNodes().getItem(J.intValue()).getNodeName()), "USERID"))
                				FUserID = ((TElXMLDOMElement)Node.getChildNodes().getItem(J.intValue())).getTextContent();
                			// KeySecret is read with bytesOfString, the counterpart of the
                			// stringOfBytes call in saveToXML.
                			if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getChildNodes().getItem(J.intValue()).getNodeName()), "KEYSECRET"))
                				FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement)Node.getChildNodes().getItem(J.intValue())).getTextContent());
                			if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getChildNodes().getItem(J.intValue()).getNodeName()), "PASSWORDLEN"))
                				FPasswordLen = SBStrUtils.strToIntDef(((TElXMLDOMElement)Node.getChildNodes().getItem(J.intValue())).getTextContent(), 0);
                			if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getChildNodes().getItem(J.intValue()).getNodeName()), "COUNTER"))
                				FCounter = SBStrUtils.strToIntDef(((TElXMLDOMElement)Node.getChildNodes().getItem(J.intValue())).getTextContent(), -1);
                		}
                		catch (Exception e)
                		{
                			// An exception in one child is rethrown only when
                			// defaultExceptionHandler returns true; otherwise that child is
                			// skipped and the loop moves on.
                			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                				throw e;
                		}
                	}
                	while (!(J_to == J++));
            }
        }
    }

    /**
     * Sets Type to this class's name, then appends UserID, KeySecret, PasswordLen and Counter
     * children in that order; loadFromXML reads the same names back.
     */
    @Override
    protected void saveToXML(TElXMLDOMNode Node)
    {
        ((TElXMLDOMElement)Node).setAttribute("Type", this.getName(this.getClass()));
        ((TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("UserID"))).setTextContent(FUserID);
        ((TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("KeySecret"))).setTextContent(SBUtils.stringOfBytes(FKeySecret));
        ((TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("PasswordLen"))).setTextContent(SBStrUtils.intToStr(FPasswordLen));
        ((TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("Counter"))).setTextContent(SBStrUtils.intToStr(FCounter));
    }



    /**
     * Builds a CreateProc bound to cls and to the static create__fpcvirtualclassmethod__, invokes
     * it with no arguments and casts the result.
     */
    public static TElHOTPUser create(Class<? extends TElOTPUser> cls)
    {
        TElHOTPUser result;
        result = ((new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).invoke();
        return result;
    }

    public static TElHOTPUser create__fpcvirtualclassmethod__(Class<? extends TElOTPUser> cls)
    {
        return new TElHOTPUser();
    }
    /**
     * Delegates to TElOTPUser.getName; the Type attribute in both XML methods is taken through
     * this call.
     */
    protected static String getName(Class<? extends TElOTPUser> cls)
    {
        return TElOTPUser.getName(cls);
    }

    /**
     * Returns HOTPUser, the string the server's lookup compares user class names against.
     */
    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElOTPUser> cls)
    {
        return "HOTPUser";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public int getCounter()
    {
        return FCounter;
    }
    /**
     * Stores the value as is, with no range check; the server uses it as the counter it tries
     * first.
     */
    public void setCounter(int value)
    {
        FCounter = value;
    }

    private static final class CreateProc extends FpcBaseProcVarType
    {
        public CreateProc()
        {
        }

        public CreateProc(Object aObjectReference, String aFunctionName, Class[] aParamTypes)
        {
            super(aObjectReference, aFunctionName, aParamTypes);
        }

        public CreateProc(TMethod method)
        {
            super(method);
        }

        public final TElHOTPUser invoke()
        {
            return (TElHOTPUser) invokeObjectFunc(new Object [] {});
        }
    }
}
