/*
 * Declares an exception type under EElPGPException, so a handler for EElPGPException also catches
 * it. Each constructor passes its arguments unchanged to the matching superclass constructor, and
 * the class adds no fields or methods of its own apart from an empty static helper.
 */
package obnorix.PGP;

public class EElPGPWriterException extends EElPGPException {
    /**
     * No-argument form; any default values come from the superclass no-argument constructor.
     */
    public EElPGPWriterException() {
        super();
    }
    
    /**
     * Code-first overloads start with (int, int, String); the source-second overloads further down
     * start with (int, String). Argument order alone picks the superclass constructor.
     */
    public EElPGPWriterException(int _class_id, int _code, String _source) {
        super(_class_id, _code, _source);
    }
    
    public EElPGPWriterException(int _class_id, int _code, String _source, int _int_val, String _location) {
        super(_class_id, _code, _source, _int_val, _location);
    }
    
    /**
     * Same as the overload above except that the location is an int; the static type of the last
     * argument decides which one runs.
     */
    public EElPGPWriterException(int _class_id, int _code, String _source, int _int_val, int _location) {
        super(_class_id, _code, _source, _int_val, _location);
    }
    
    public EElPGPWriterException(int _class_id, int _code, String _source, int _int_val) {
        super(_class_id, _code, _source, _int_val);
    }
    
    public EElPGPWriterException(int _class_id, int _code, String _source, String _info, String _path) {
        super(_class_id, _code, _source, _info, _path);
    }
    
    public EElPGPWriterException(int _class_id, int _code, String _source, String _info) {
        super(_class_id, _code, _source, _info);
    }
    
    public EElPGPWriterException(int _class_id, String _source) {
        super(_class_id, _source);
    }
    
    public EElPGPWriterException(int _class_id, String _source, int _int_val) {
        super(_class_id, _source, _int_val);
    }
    
    /**
     * The int value comes before the code here, the reverse of the (int, int, String, int)
     * overload, so swapping the two ints calls a different constructor.
     */
    public EElPGPWriterException(int _class_id, String _source, int _int_val, int _code) {
        super(_class_id, _source, _int_val, _code);
    }
    
    public EElPGPWriterException(int _class_id, String _source, int _int_val, int _code, int _location) {
        super(_class_id, _source, _int_val, _code, _location);
    }
    
    public EElPGPWriterException(int _class_id, String _source, int _int_val, int _code, int _location, int code1) {
        super(_class_id, _source, _int_val, _code, _location, code1);
    }
    
    public EElPGPWriterException(int _class_id, String _source, int _int_val, String _info) {
        super(_class_id, _source, _int_val, _info);
    }
    
    /**
     * Accepts an Exception only; wrap other Throwables with the Throwable-taking constructors
     * below.
     */
    public EElPGPWriterException(int _class_id, String _source, Exception _exception) {
        super(_class_id, _source, _exception);
    }
    
    public EElPGPWriterException(int _class_id, String _source, String _info) {
        super(_class_id, _source, _info);
    }
    
    public EElPGPWriterException(int _class_id, String _source, String _info, int _int_val) {
        super(_class_id, _source, _info, _int_val);
    }
    
    public EElPGPWriterException(int _class_id, String _source, String _info, int _int_val, int _code) {
        super(_class_id, _source, _info, _int_val, _code);
    }
    
    public EElPGPWriterException(int _class_id, String _source, String _info, String _path) {
        super(_class_id, _source, _info, _path);
    }
    
    /**
     * Used only when the third argument is a boolean; a String there resolves to the (int, String,
     * String) form.
     */
    public EElPGPWriterException(int _class_id, String _source, boolean islogic) {
        super(_class_id, _source, islogic);
    }
    
    public EElPGPWriterException(String s) {
        super(s);
    }
    
    public EElPGPWriterException(String s, Throwable throwable) {
        super(s, throwable);
    }
    
    /**
     * The parameters are an Object array, not varargs, so callers must build the array themselves.
     */
    public EElPGPWriterException(String _fmt, Object[] _params) {
        super(_fmt, _params);
    }
    
    public EElPGPWriterException(Throwable throwable) {
        super(throwable);
    }
    
    /**
     * Empty body, so the static initializer below calls it with no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
}
