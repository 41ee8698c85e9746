/*
 * Defines the SSH error exception on top of EObnoRixError with no fields or logic of its own: only
 * constructor overloads, which fix the argument shapes callers may use, and an empty static hook
 * run when the class is initialized.
 */
package obnorix.SSHCommon;

import obnorix.Base.EObnoRixError;

/**
 * SSH error type. Every constructor forwards its arguments unchanged to EObnoRixError, so
 * codes, subcodes, messages and format arguments are all handled there. A new overload must match
 * an existing superclass constructor, or this class will not compile.
 */
public class EElSSHError extends EObnoRixError
{
    public EElSSHError() 
    {
        super();
    }
    
    /**
     * new EElSSHError("m", null) does not compile, because null fits both Throwable here and
     * Object[] in the args overload, so a cast is needed.
     */
    public EElSSHError(java.lang.String message, java.lang.Throwable cause) 
    {
        super(message, cause);
    }
    
    public EElSSHError(java.lang.Throwable cause) 
    {
        super(cause);
    }
    
    public EElSSHError(java.lang.String message, java.lang.Object[] args) 
    {
        super(message, args);
    }
    
    /**
     * Likewise, new EElSSHError(null) is ambiguous between this String overload and the Throwable
     * one.
     */
    public EElSSHError(java.lang.String message) 
    {
        super(message);
    }
    
    public EElSSHError(int code, java.lang.String message, boolean flag) 
    {
        super(code, message, flag);
    }
    
    public EElSSHError(int code, java.lang.String message, java.lang.String first, int second) 
    {
        super(code, message, first, second);
    }
    
    public EElSSHError(int code, java.lang.String message, java.lang.String first) 
    {
        super(code, message, first);
    }
    
    /**
     * new EElSSHError(5, "m", 1, 2) picks this int, int overload, whereas (5, "m", "a", 2) picks
     * the String, int one.
     */
    public EElSSHError(int code, java.lang.String message, int first, int second) 
    {
        super(code, message, first, second);
    }
    
    public EElSSHError(int code, java.lang.String message, int first, int second, int third) 
    {
        super(code, message, first, second, third);
    }
    
    public EElSSHError(int code, java.lang.String message, int first, int second, int third, int fourth) 
    {
        super(code, message, first, second, third, fourth);
    }
    
    public EElSSHError(int code, java.lang.String message, int first, java.lang.String second) 
    {
        super(code, message, first, second);
    }
    
    public EElSSHError(int code, java.lang.String message, java.lang.String first, int second, int third) 
    {
        super(code, message, first, second, third);
    }
    
    public EElSSHError(int code, int subCode, java.lang.String message, int first, java.lang.String second) 
    {
        super(code, subCode, message, first, second);
    }
    
    public EElSSHError(int code, java.lang.String message, java.lang.String first, java.lang.String second) 
    {
        super(code, message, first, second);
    }
    
    public EElSSHError(int code, java.lang.String message) 
    {
        super(code, message);
    }
    
    /**
     * The cause here is typed Exception, so an Error cannot be passed with a code; a bare null
     * third argument is ambiguous against the (int, String, String) overload.
     */
    public EElSSHError(int code, java.lang.String message, java.lang.Exception cause) 
    {
        super(code, message, cause);
    }
    
    public EElSSHError(int code, java.lang.String message, int first) 
    {
        super(code, message, first);
    }
    
    public EElSSHError(int code, int subCode, java.lang.String message, java.lang.String first) 
    {
        super(code, subCode, message, first);
    }
    
    public EElSSHError(int code, int subCode, java.lang.String message, java.lang.String first, java.lang.String second) 
    {
        super(code, subCode, message, first, second);
    }
    
    public EElSSHError(int code, int subCode, java.lang.String message, int first) 
    {
        super(code, subCode, message, first);
    }
    
    /**
     * Overloads are told apart by type order: new EElSSHError(1, 2, "m") resolves here to code,
     * subCode, message, while new EElSSHError(1, "m", 2) resolves to code, message, first.
     */
    public EElSSHError(int code, int subCode, java.lang.String message) 
    {
        super(code, subCode, message);
    }
    
    public EElSSHError(int code, int subCode, java.lang.String message, int first, int second) 
    {
        super(code, subCode, message, first, second);
    }
    /**
     * Empty, so the static block below calls it at class initialization to no effect; code added
     * here would run once, when the class is first initialized.
     */
    public static void fpc_init_typed_consts_helper() {}
static{ fpc_init_typed_consts_helper();}
}
