/*
 * Defines the key storage error exception over EObnoRixError, adding no fields or behaviour: just
 * the same set of constructor signatures as EElSSHError and an empty static hook called at class
 * initialization.
 */
package obnorix.SSHCommon;

import obnorix.Base.EObnoRixError;

/**
 * Key storage error type, a sibling of EElSSHError rather than a subclass of it, so a catch of
 * EElSSHError will not catch it. Every constructor forwards its arguments unchanged to
 * EObnoRixError.
 */
public class EElSSHKeyStorageError extends EObnoRixError
{
    public EElSSHKeyStorageError() 
    {
        super();
    }
    
    /**
     * code and subCode both lead as ints, so new EElSSHKeyStorageError(1, 2, "m", 3, "s") lands
     * here, not on an overload with the message second.
     */
    public EElSSHKeyStorageError(int code, int subCode, java.lang.String message, int first, java.lang.String second) 
    {
        super(code, subCode, message, first, second);
    }
    
    /**
     * Only an Exception can be attached together with a code; for any other Throwable, use the
     * (String, Throwable) overload, which takes no code.
     */
    public EElSSHKeyStorageError(int code, java.lang.String message, java.lang.Exception cause) 
    {
        super(code, message, cause);
    }
    
    public EElSSHKeyStorageError(java.lang.String message, java.lang.Throwable cause) 
    {
        super(message, cause);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, int first, int second) 
    {
        super(code, message, first, second);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, int first, java.lang.String second) 
    {
        super(code, message, first, second);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, int first, int second, int third, int fourth) 
    {
        super(code, message, first, second, third, fourth);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, int first, int second, int third) 
    {
        super(code, message, first, second, third);
    }
    
    /**
     * A null second argument is ambiguous between this Object[] overload and (String, Throwable),
     * and it needs a cast to compile.
     */
    public EElSSHKeyStorageError(java.lang.String message, java.lang.Object[] args) 
    {
        super(message, args);
    }
    
    public EElSSHKeyStorageError(int code, int subCode, java.lang.String message, java.lang.String first, java.lang.String second) 
    {
        super(code, subCode, message, first, second);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, java.lang.String first, java.lang.String second) 
    {
        super(code, message, first, second);
    }
    
    /**
     * (5, "m", 7) resolves here, while (5, 7, "m") resolves to the code, subCode, message
     * overload; the position of the String decides.
     */
    public EElSSHKeyStorageError(int code, java.lang.String message, int first) 
    {
        super(code, message, first);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, java.lang.String first, int second, int third) 
    {
        super(code, message, first, second, third);
    }
    
    public EElSSHKeyStorageError(int code, int subCode, java.lang.String message, int first) 
    {
        super(code, subCode, message, first);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, java.lang.String first) 
    {
        super(code, message, first);
    }
    
    public EElSSHKeyStorageError(int code, int subCode, java.lang.String message) 
    {
        super(code, subCode, message);
    }
    
    public EElSSHKeyStorageError(int code, int subCode, java.lang.String message, java.lang.String first) 
    {
        super(code, subCode, message, first);
    }
    
    /**
     * A boolean third argument selects this overload and a String third argument selects (int,
     * String, String), while a bare null is ambiguous with the Exception cause overload.
     */
    public EElSSHKeyStorageError(int code, java.lang.String message, boolean flag) 
    {
        super(code, message, flag);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message, java.lang.String first, int second) 
    {
        super(code, message, first, second);
    }
    
    /**
     * new EElSSHKeyStorageError(null) is ambiguous between this and the Throwable constructor, so
     * the argument must be cast.
     */
    public EElSSHKeyStorageError(java.lang.String message) 
    {
        super(message);
    }
    
    public EElSSHKeyStorageError(java.lang.Throwable cause) 
    {
        super(cause);
    }
    
    public EElSSHKeyStorageError(int code, int subCode, java.lang.String message, int first, int second) 
    {
        super(code, subCode, message, first, second);
    }
    
    public EElSSHKeyStorageError(int code, java.lang.String message) 
    {
        super(code, message);
    }
    /**
     * Empty; the static block calls it when the class is initialized, so anything placed here runs
     * once at that point.
     */
    public static void fpc_init_typed_consts_helper() {}
static{ fpc_init_typed_consts_helper();}
}
