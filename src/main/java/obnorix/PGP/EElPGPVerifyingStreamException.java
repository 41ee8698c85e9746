/*
 * Declares an exception type under EElPGPStreamException, so a catch of EElPGPStreamException, or
 * of any of its superclasses, also receives it. Each constructor forwards its arguments unchanged
 * to the superclass constructor with the identical parameter list. The class declares no fields,
 * so all message, code and cause handling lives in the superclass.
 */
package obnorix.PGP;

public class EElPGPVerifyingStreamException extends EElPGPStreamException {
    /**
     * No-argument form; any defaults come from the superclass no-argument constructor.
     */
    public EElPGPVerifyingStreamException() {
        super();
    }
    
    /**
     * In this group the int code comes before the source string. The group that starts with (int,
     * String) below takes the source second, so swapping argument order selects a different
     * superclass constructor.
     */
    public EElPGPVerifyingStreamException(int _class_id, int _code, String _source) {
        super(_class_id, _code, _source);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, int _code, String _source, int _int_val, String _location) {
        super(_class_id, _code, _source, _int_val, _location);
    }
    
    /**
     * Same as the previous overload except that the location is an int; with a String location the
     * overload above is chosen.
     */
    public EElPGPVerifyingStreamException(int _class_id, int _code, String _source, int _int_val, int _location) {
        super(_class_id, _code, _source, _int_val, _location);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, int _code, String _source, int _int_val) {
        super(_class_id, _code, _source, _int_val);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, int _code, String _source, String _info, String _path) {
        super(_class_id, _code, _source, _info, _path);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, int _code, String _source, String _info) {
        super(_class_id, _code, _source, _info);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source) {
        super(_class_id, _source);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source, int _int_val) {
        super(_class_id, _source, _int_val);
    }
    
    /**
     * Here the int value precedes the code, the reverse of the (int, int, String, int) form above,
     * so the two int arguments must not be swapped.
     */
    public EElPGPVerifyingStreamException(int _class_id, String _source, int _int_val, int _code) {
        super(_class_id, _source, _int_val, _code);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source, int _int_val, int _code, int _location) {
        super(_class_id, _source, _int_val, _code, _location);
    }
    
    /**
     * code1 is passed on as the last argument, after the location, without any check here.
     */
    public EElPGPVerifyingStreamException(int _class_id, String _source, int _int_val, int _code, int _location, int code1) {
        super(_class_id, _source, _int_val, _code, _location, code1);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source, int _int_val, String _info) {
        super(_class_id, _source, _int_val, _info);
    }
    
    /**
     * Accepts only an Exception; other Throwables must go through the Throwable-taking
     * constructors below.
     */
    public EElPGPVerifyingStreamException(int _class_id, String _source, Exception _exception) {
        super(_class_id, _source, _exception);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source, String _info) {
        super(_class_id, _source, _info);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source, String _info, int _int_val) {
        super(_class_id, _source, _info, _int_val);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source, String _info, int _int_val, int _code) {
        super(_class_id, _source, _info, _int_val, _code);
    }
    
    public EElPGPVerifyingStreamException(int _class_id, String _source, String _info, String _path) {
        super(_class_id, _source, _info, _path);
    }
    
    /**
     * Selected only when a boolean is the third argument; a String there resolves to the (int,
     * String, String) overload.
     */
    public EElPGPVerifyingStreamException(int _class_id, String _source, boolean islogic) {
        super(_class_id, _source, islogic);
    }
    
    public EElPGPVerifyingStreamException(String s) {
        super(s);
    }
    
    public EElPGPVerifyingStreamException(String s, Throwable throwable) {
        super(s, throwable);
    }
    
    /**
     * The parameters come as an Object array rather than varargs, so a caller has to build the
     * array.
     */
    public EElPGPVerifyingStreamException(String _fmt, Object[] _params) {
        super(_fmt, _params);
    }
    
    public EElPGPVerifyingStreamException(Throwable throwable) {
        super(throwable);
    }
    
    /**
     * Has an empty body, so the static initializer below runs it with no effect and loading the
     * class does nothing else.
     */
    public static void fpc_init_typed_consts_helper() {
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
}
