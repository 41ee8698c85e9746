/*
 * Declares an exception type under EElPGPException, so a handler for EElPGPException also catches
 * it, while callers can still catch this type on its own. Each constructor passes its arguments
 * unchanged to the superclass constructor with the same parameter list, and the class declares no
 * fields. All storing of codes, sources and messages therefore happens in the superclass.
 */
package obnorix.PGP;

public class EElPGPUserException extends EElPGPException {
    /**
     * No-argument form; any default code or message comes from the superclass no-argument
     * constructor.
     */
    public EElPGPUserException() {
        super();
    }
    
    /**
     * Overloads that start with (int, int, String) take the code before the source string, while
     * those that start with (int, String) put the source second. Argument order alone decides
     * which superclass constructor runs.
     */
    public EElPGPUserException(int _class_id, int _code, String _source) {
        super(_class_id, _code, _source);
    }
    
    public EElPGPUserException(int _class_id, int _code, String _source, int _int_val, String _location) {
        super(_class_id, _code, _source, _int_val, _location);
    }
    
    /**
     * Differs from the overload above only in taking the location as an int rather than a String;
     * Java picks between them by the static type of the last argument.
     */
    public EElPGPUserException(int _class_id, int _code, String _source, int _int_val, int _location) {
        super(_class_id, _code, _source, _int_val, _location);
    }
    
    public EElPGPUserException(int _class_id, int _code, String _source, int _int_val) {
        super(_class_id, _code, _source, _int_val);
    }
    
    public EElPGPUserException(int _class_id, int _code, String _source, String _info, String _path) {
        super(_class_id, _code, _source, _info, _path);
    }
    
    public EElPGPUserException(int _class_id, int _code, String _source, String _info) {
        super(_class_id, _code, _source, _info);
    }
    
    public EElPGPUserException(int _class_id, String _source) {
        super(_class_id, _source);
    }
    
    public EElPGPUserException(int _class_id, String _source, int _int_val) {
        super(_class_id, _source, _int_val);
    }
    
    public EElPGPUserException(int _class_id, String _source, int _int_val, int _code) {
        super(_class_id, _source, _int_val, _code);
    }
    
    public EElPGPUserException(int _class_id, String _source, int _int_val, int _code, int _location) {
        super(_class_id, _source, _int_val, _code, _location);
    }
    
    public EElPGPUserException(int _class_id, String _source, int _int_val, int _code, int _location, int code1) {
        super(_class_id, _source, _int_val, _code, _location, code1);
    }
    
    public EElPGPUserException(int _class_id, String _source, int _int_val, String _info) {
        super(_class_id, _source, _int_val, _info);
    }
    
    /**
     * Takes an Exception, not any Throwable; to wrap an Error or another Throwable, use the
     * Throwable-taking constructors further down.
     */
    public EElPGPUserException(int _class_id, String _source, Exception _exception) {
        super(_class_id, _source, _exception);
    }
    
    public EElPGPUserException(int _class_id, String _source, String _info) {
        super(_class_id, _source, _info);
    }
    
    public EElPGPUserException(int _class_id, String _source, String _info, int _int_val) {
        super(_class_id, _source, _info, _int_val);
    }
    
    public EElPGPUserException(int _class_id, String _source, String _info, int _int_val, int _code) {
        super(_class_id, _source, _info, _int_val, _code);
    }
    
    public EElPGPUserException(int _class_id, String _source, String _info, String _path) {
        super(_class_id, _source, _info, _path);
    }
    
    /**
     * Chosen only when the third argument is a boolean; a String third argument goes to the (int,
     * String, String) form instead.
     */
    public EElPGPUserException(int _class_id, String _source, boolean islogic) {
        super(_class_id, _source, islogic);
    }
    
    public EElPGPUserException(String s) {
        super(s);
    }
    
    public EElPGPUserException(String s, Throwable throwable) {
        super(s, throwable);
    }
    
    /**
     * The parameters come as a plain Object array rather than varargs, so callers must build the
     * array themselves.
     */
    public EElPGPUserException(String _fmt, Object[] _params) {
        super(_fmt, _params);
    }
    
    public EElPGPUserException(Throwable throwable) {
        super(throwable);
    }
    
    /**
     * The body is empty, so the call from the static initializer below has no effect when the
     * class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
}
