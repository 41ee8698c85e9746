/*
 * An exception for bad SOAP parameter values, such as text that cannot be read as the parameter's
 * type. Every constructor forwards its arguments unchanged to the EElXMLSOAPError constructor with
 * the same signature. Codes, subcodes, parameter names and values, and positions are therefore
 * held and formatted by that base class. The no-argument form relies on the base no-argument
 * constructor implicitly.
 */
package obnorix.SOAPClient;

import obnorix.XMLSecurity.EElXMLSOAPError;

public class EElXMLSOAPParameterError extends EElXMLSOAPError 
{
    public EElXMLSOAPParameterError(String Msg) {
        super(Msg);
    }

    public EElXMLSOAPParameterError(String Msg, Throwable e) {
        super(Msg, e);
    }

    public EElXMLSOAPParameterError(Throwable e) {
        super(e);
    }

    /**
     * Args is handed on as is; how it is combined with Msg is left to the base class.
     */
    public EElXMLSOAPParameterError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    public EElXMLSOAPParameterError(int code, String msg) {
        super(code, msg);
    }

    public EElXMLSOAPParameterError(int code, String msg, Exception inner) {
        super(code, msg, inner);
    }

    /**
     * This form and the (code, msg, subcode) form take the same types in a different order. Java
     * picks the overload from the static argument types, so moving an int argument selects the
     * other one.
     */
    public EElXMLSOAPParameterError(int code, int subcode, String msg) {
        super(code, subcode, msg);
    }

    public EElXMLSOAPParameterError(int code, String msg, int subcode) {
        super(code, msg, subcode);
    }

    /**
     * The third argument fills the parname slot. TElXMLSOAPBase64BinaryParameter.getValue passes
     * the raw value text here.
     */
    public EElXMLSOAPParameterError(int code, String msg, String parname) {
        super(code, msg, parname);
    }

    public EElXMLSOAPParameterError(int code, String msg, int subcode, String parname) {
        super(code, msg, subcode, parname);
    }

    public EElXMLSOAPParameterError(int code, int subcode, String msg, String parname) {
        super(code, subcode, msg, parname);
    }

    public EElXMLSOAPParameterError(int code, int subcode, String msg, String parname, String parvalue) {
        super(code, subcode, msg, parname, parvalue);
    }

    public EElXMLSOAPParameterError(int code, String msg, String parname, int subCode) {
        super(code, msg, parname, subCode);
    }

    public EElXMLSOAPParameterError(int code, String msg, String parname, String parvalue) {
        super(code, msg, parname, parvalue);
    }

    public EElXMLSOAPParameterError(int code, String msg, String parname, int subCode, int lineNo) {
        super(code, msg, parname, subCode, lineNo);
    }

    public EElXMLSOAPParameterError(int code, String msg, int subCode, int lineNo) {
        super(code, msg, subCode, lineNo);
    }

    public EElXMLSOAPParameterError(int code, int subcode, String msg, int lineNo) {
        super(code, subcode, msg, lineNo);
    }

    public EElXMLSOAPParameterError(int code, int subcode, String msg, int lineNo, String parname) {
        super(code, subcode, msg, lineNo, parname);
    }

    public EElXMLSOAPParameterError(int code, String msg, int subCode, int lineNo, int pos) {
        super(code, msg, subCode, lineNo, pos);
    }

    public EElXMLSOAPParameterError(int code, String msg, int subCode, int lineNo, int pos, int endPos) {
        super(code, msg, subCode, lineNo, pos, endPos);
    }

    public EElXMLSOAPParameterError(int code, int subcode, String msg, int lineNo, int pos) {
        super(code, subcode, msg, lineNo, pos);
    }

    public EElXMLSOAPParameterError(int code, String msg, boolean isSBError) {
        super(code, msg, isSBError);
    }

    public EElXMLSOAPParameterError() {
    }

    
    static {
        // Runs the empty helper once, when the class loads.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

}
