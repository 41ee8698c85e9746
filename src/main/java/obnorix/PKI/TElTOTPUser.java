/*
 * Holds the settings of one time-based one-time-password user on top of the shared OTP user
 * fields, adding a hash algorithm code and a time interval. The constructor and clear set the same
 * defaults, and assign copies them. saveToXML writes the settings to an XML element and
 * loadFromXML reads them back; the two agree on the "Type" attribute and the child element names.
 * The static create path builds an instance through a procedure-variable call on a class
 * reference.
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

/// <summary>
/// Represents a Time-based One Time Password user.
/// </summary>
public class TElTOTPUser extends TElOTPUser
{

    /**
     * Both settings are plain ints: the hash algorithm code defaults to 29441 and the time
     * interval to 30, and loadFromXML parses each from decimal text.
     */
    protected int FHashAlgorithm;
    protected int FTimeInterval;
    public TElTOTPUser()
    {
        super();
        // These values must stay equal to the ones in clear, so a new object and a cleared one
        // hold the same settings.
        FHashAlgorithm = 29441;
        FTimeInterval = 30;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    @Override
    public void assign(TElOTPUser source)
    {
        // The type check runs before super.assign, so a source of another OTP user type raises
        // EElCertificateError and leaves every field of this object unchanged.
        if (!(source instanceof TElTOTPUser))
            throw new EElCertificateError("Invalid type cast");

        super.assign(source);

        TElTOTPUser totpsource = (TElTOTPUser)source;
        FHashAlgorithm = totpsource.FHashAlgorithm;
        FTimeInterval = totpsource.FTimeInterval;
    }

    @Override
    public void clear()
    {
        super.clear();
        FHashAlgorithm = 29441;
        FTimeInterval = 30;
    }

    @Override
    public TElOTPUser createInstance()
    {
        return new TElTOTPUser();
    }

    @Override
    protected void loadFromXML(TElXMLDOMNode node)
    {
        // Debug lines are written only when a dumper exists and its level ordinal is non-zero;
        // parsing below does not depend on them.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI",
                "SBOTPServer", "TElTOTPUser", "LoadFromXML", "NodeName : " + node.getNodeName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI",
                "SBOTPServer", "TElTOTPUser", "LoadFromXML", "NodeType : " + SBStrUtils.intToStr(node.getNodeType()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI",
                "SBOTPServer", "TElTOTPUser", "LoadFromXML", "NodeValue : " + node.getNodeValue());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI",
                "SBOTPServer", "TElTOTPUser", "LoadFromXML", "HasChildNodes : " + SBUtils.sbBoolToStr(node.hasChildNodes()));
        }

        int i;
        // The node is used only when its upper-cased name is "USER", its "Type" attribute equals
        // the name saveToXML writes for this class, and it has children; otherwise the call
        // returns without changing anything.
        if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(node.getNodeName()), "USER"))
        {
            String attr = ((TElXMLDOMElement)node).getAttribute("Type");
            if (system.fpc_unicodestr_compare_equal(attr, getName(this.getClass())) == 0 && node.hasChildNodes())
            {
                int lastIndex = 0;
                lastIndex = node.getChildNodes().getLength() - 1;
                i = 0;
                if (lastIndex >= 0)
                {
                    // Walks child indices 0 to lastIndex inclusive. Each child name is
                    // upper-cased, so matching ignores case; children with other names are
                    // skipped, and a repeated name overwrites the value set by an earlier child.
                    while (true)
                    {
                        TElXMLDOMNode childNode = node.getChildNodes().getItem(i);
                        try
                        {
                            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(childNode.getNodeName()), "USERID"))
                                FUserID = ((TElXMLDOMElement)childNode).getTextContent();

                            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(childNode.getNodeName()), "KEYSECRET"))
                                FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement)childNode).getTextContent());

                            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(childNode.getNodeName()), "PASSWORDLEN"))
                                FPasswordLen = SBStrUtils.strToInt(((TElXMLDOMElement)childNode).getTextContent());

                            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(childNode.getNodeName()), "TIMEINTERVAL"))
                                FTimeInterval = SBStrUtils.strToInt(((TElXMLDOMElement)childNode).getTextContent());

                            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(childNode.getNodeName()), "HASHALGORITHM"))
                                FHashAlgorithm = SBStrUtils.strToInt(((TElXMLDOMElement)childNode).getTextContent());
                        }
                        catch (Exception e)
                        {
                            // A failure while reading one child goes to the default handler and is
                            // rethrown only when the handler returns true. Otherwise the loop goes
                            // on with the next child, and the fields already read stay set.
                            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            {
                                throw e;
                            }
                        }

                        // The exit test sits after the body so the child at lastIndex is still
                        // processed; for three children lastIndex is 2 and the loop runs for i =
                        // 0, 1, 2.
                        if (lastIndex <= i)
                            break;

                        i++;
                    }
                }
            }
        }
    }

    /**
     * Writes the "Type" attribute and five child elements whose names match, ignoring case, those
     * loadFromXML looks for. The key secret goes through stringOfBytes here and bytesOfString on
     * load, and the integers are written as decimal text. Children are created through the node's
     * owner document.
     */
    @Override
    protected void saveToXML(TElXMLDOMNode node)
    {
        ((TElXMLDOMElement)node).setAttribute("Type", getName(this.getClass()));
        ((TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("UserID"))).setTextContent(FUserID);
        ((TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("KeySecret"))).setTextContent(SBUtils.stringOfBytes(FKeySecret));
        ((TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("PasswordLen"))).setTextContent(SBStrUtils.intToStr(FPasswordLen));
        ((TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("TimeInterval"))).setTextContent(SBStrUtils.intToStr(FTimeInterval));
        ((TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("HashAlgorithm"))).setTextContent(SBStrUtils.intToStr(FHashAlgorithm));
    }

    public static TElTOTPUser create(Class<? extends TElOTPUser> classRef)
    {
        // The procedure variable names create__fpcvirtualclassmethod__ with one Class parameter on
        // classRef; invoke calls it with an empty argument array and casts the result to
        // TElTOTPUser.
        VirtualClassMethodVar createProc = new VirtualClassMethodVar(classRef, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        return createProc.invoke();
    }

    public static TElTOTPUser create__fpcvirtualclassmethod__(Class<? extends TElOTPUser> classRef)
    {
        return new TElTOTPUser();
    }
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }

    public int getTimeInterval()
    {
        return FTimeInterval;
    }

    public void setTimeInterval(int value)
    {
        FTimeInterval = value;
    }

    private static final class VirtualClassMethodVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodVar()
        {
            super();
        }
        public VirtualClassMethodVar(Object aobject, String amethodname, java.lang.Class[] acalltype)
        {
            super(aobject, amethodname, acalltype);
        }
        public VirtualClassMethodVar(TMethod amethod)
        {
            super(amethod);
        }
        public final TElTOTPUser invoke()
        {
            return (TElTOTPUser)invokeObjectFunc(new Object[]{});
        }
    }
    /**
     * Supplies the string written to the "Type" attribute and compared on load, by passing the
     * class reference to TElOTPUser.getName.
     */
    protected static String getName(Class<? extends TElOTPUser> classRef)
    {
        return TElOTPUser.getName(classRef);
    }
    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElOTPUser> classRef)
    {
        return "TOTPUser";
    }
}
