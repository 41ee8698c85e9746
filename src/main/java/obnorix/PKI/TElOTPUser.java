package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * OTP user record: user ID, password length and key secret, which can be written to and read from
 * XML with a USER root element.
 */
public class TElOTPUser extends TSBBaseObject {
    protected String FUserID = SBStrUtils.EmptyString;

    protected int FPasswordLen = 0;

    protected byte[] FKeySecret = new byte[0];

    static {
        fpc_init_typed_consts_helper();
    }

    //QUESTION: Destructor
    //INPUTS: None
    @Override
    public void Destroy() {
        byte[][] v = new byte[1][];
        system.fpc_initialize_array_dynarr(v, 0);
        // Passes the secret through a holder to releaseArray and keeps whatever the holder
        // contains afterwards.
        v[0] = FKeySecret;
        SBUtils.releaseArray(v);
        FKeySecret = v[0];

        super.Destroy();
    }

    public final void setKeySecret(byte[] value) {
        // Stores a copy of the input.
        FKeySecret = SBBufferUtils.cloneArray(value);
    }

    //QUESTION: Assigns one user to another
    //INPUTS: src - user to assign current user
    public void assign(TElOTPUser src) {
        // The string is shared and the secret is copied, so the two users do not share a byte
        // array.
        FUserID = src.FUserID;
        FPasswordLen = src.FPasswordLen;
        FKeySecret = SBBufferUtils.cloneArray(src.FKeySecret);
    }

    //QUESTION: Creates a copy of OTP user object
    //INPUTS: None
    public TElOTPUser clone_2() {
        TElOTPUser result = null;
        // createInstance always throws in this class, so clone_2 only works on a subclass that
        // overrides it.
        result = createInstance();
        result.assign(this);
        return result;
    }

    //QUESTION: Sets all properties to default values
    //INPUTS: None
    public void clear() {
        FUserID = SBStrUtils.EmptyString;
        FKeySecret = SBUtils.emptyArray();
        FPasswordLen = 0;
    }

    //QUESTION: Creates same-type user object
    //INPUTS: None
    public TElOTPUser createInstance() {
        // Subclasses must override this for clone_2 to work.
        throw new EElOTPError("Not implemented");
    }

    //QUESTION: Loads user from stream
    //INPUTS: Source - data source stream
    public final void loadFromStream(TElStream Source) {
        TElXMLDOMDocument doc = null;
        // Clears first, so any element missing from the XML is left at its default rather than
        // keeping its old value.
        clear();
        doc = new TElXMLDOMDocument();
        try {
            doc.loadFromStream(Source);
            // Only the document's first child node is read as the user root.
            loadFromXML(doc.getChildNodes().getItem(0));
        } finally {
            Object[] docRef = new Object[]{doc};
            SBUtils.freeAndNil(docRef);
            doc = (TElXMLDOMDocument) docRef[0];
        }
    }

    //QUESTION: Saves user to stream
    //INPUTS: Target - target stream
    public final void saveToStream(TElStream Target) {
        TElXMLDOMDocument doc = null;
        doc = new TElXMLDOMDocument();
        try {
            saveToXML(doc.appendChild(doc.createElement("USER")));
            doc.saveToStream(Target);
        } finally {
            Object[] docRef = new Object[]{doc};
            SBUtils.freeAndNil(docRef);
            doc = (TElXMLDOMDocument) docRef[0];
        }
    }

    //QUESTION: Loads user object from an XML node
    //INPUTS: RootNode - user object root node
    protected void loadFromXML(TElXMLDOMNode RootNode) {
        TElXMLDOMNode rootnode = null;
        // The element-name match ignores case. A root that is not USER leaves the object cleared
        // and raises no error.
        if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(RootNode.getNodeName()), "USER")) {
            if (RootNode.hasChildNodes()) {
                // Matching children are applied in document order, so a repeated element
                // overwrites the earlier value.
                for (int i = 0, stop = RootNode.getChildNodes().getLength() - 1; i <= stop; i++) {
                    rootnode = RootNode.getChildNodes().getItem(i);
                    try {
                        if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(rootnode.getNodeName()), "USERID"))
                            FUserID = ((TElXMLDOMElement) rootnode).getTextContent();
                        if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(rootnode.getNodeName()), "KEYSECRET"))
                            FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement) rootnode).getTextContent());
                        if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(rootnode.getNodeName()), "PASSWORDLEN"))
                            FPasswordLen = SBStrUtils.strToInt(((TElXMLDOMElement) rootnode).getTextContent());
                    } catch (Exception E) {
                        // Failures from a single child are passed to the default handler. The
                        // exception is rethrown only if the handler returns true; otherwise the
                        // loop continues with the next child.
                        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                            throw E;
                    }
                }
            }
        }
    }

    //QUESTION: Save user object to an XML node
    //INPUTS: Node - user object node
    protected void saveToXML(TElXMLDOMNode Node) {
        ((TElXMLDOMElement) Node).setAttribute("Type", getName(this.getClass()));
        ((TElXMLDOMElement) Node.appendChild(Node.getOwnerDocument().createElement("UserID"))).setTextContent(FUserID);
        ((TElXMLDOMElement) Node.appendChild(Node.getOwnerDocument().createElement("KeySecret"))).setTextContent(SBUtils.stringOfBytes(FKeySecret));
        ((TElXMLDOMElement) Node.appendChild(Node.getOwnerDocument().createElement("PasswordLen"))).setTextContent(SBStrUtils.intToStr(FPasswordLen));
    }

    //QUESTION: Creates an OTP user instance
    //INPUTS: cls - class of the instance to create
    public static TElOTPUser create(Class<? extends TElOTPUser> cls) {
        // dispatch to the virtual class method of cls
        __fpc_virtualclassmethod_pv_t41 procVar = new __fpc_virtualclassmethod_pv_t41();
        new __fpc_virtualclassmethod_pv_t41(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    public static TElOTPUser create__fpcvirtualclassmethod__(Class<? extends TElOTPUser> cls) {
        // Always builds the base TElOTPUser, whatever cls is passed in.
        return new TElOTPUser();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    //QUESTION: Returns a name of current OTP user class
    //INPUTS: cls - class to get name of
    protected static String getName(Class<? extends TElOTPUser> cls) {
        // dispatch to the virtual class method of cls
        __fpc_virtualclassmethod_pv_t31 procVar = new __fpc_virtualclassmethod_pv_t31();
        new __fpc_virtualclassmethod_pv_t31(cls, "getName__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(procVar);
        return procVar.invoke();
    }

    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElOTPUser> cls) {
        // This name is written into the Type attribute on save.
        return "OTPUser";
    }

    //QUESTION: getter for KeySecret
    //INPUTS: None
    public final byte[] getKeySecret() {
        return FKeySecret;
    }

    //QUESTION: getter for PasswordLen
    //INPUTS: None
    public int getPasswordLen() {
        return FPasswordLen;
    }

    //QUESTION: getter for UserID
    //INPUTS: None
    public String getUserID() {
        return FUserID;
    }

    //QUESTION: setter for PasswordLen
    //INPUTS: value - new setting for the property
    public void setPasswordLen(int value) {
        FPasswordLen = value;
    }

    //QUESTION: setter for UserID
    //INPUTS: value - new setting for the property
    public void setUserID(String value) {
        FUserID = value;
    }

    private static final class __fpc_virtualclassmethod_pv_t31 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t31() {
        }

        public __fpc_virtualclassmethod_pv_t31(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t31(TMethod method) {
            super(method);
        }

        public final String invoke() {
            return (String) invokeObjectFunc(new Object[0]);
        }
    }

    private static final class __fpc_virtualclassmethod_pv_t41 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t41() {
        }

        public __fpc_virtualclassmethod_pv_t41(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t41(TMethod method) {
            super(method);
        }

        public final TElOTPUser invoke() {
            return (TElOTPUser) invokeObjectFunc(new Object[0]);
        }
    }
}
