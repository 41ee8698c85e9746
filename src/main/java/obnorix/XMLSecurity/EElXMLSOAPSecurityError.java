/*
 * Defines an exception type that sits under EElXMLSOAPError, so handlers that catch the parent
 * type also catch it. Each constructor passes its arguments, in the same order and unchanged, to
 * the superclass constructor with the matching parameter list, and holds no state of its own. The
 * static block runs once when the class is initialised, before any constructor is used.
 */
package obnorix.XMLSecurity;

public class EElXMLSOAPSecurityError extends EElXMLSOAPError
{
  /**
   * Runs once at class initialisation, before the first constructor call; the hook it calls has an
   * empty body, so loading the class changes no state.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Has no explicit super call, so it relies on EElXMLSOAPError having an accessible no-argument
   * constructor.
   */
  public EElXMLSOAPSecurityError()
  {
  }
  
  /**
   * The overloads with a subCode take it as a second int ahead of the message. Java picks the
   * overload from the static argument types, so (code, sub, msg, 5, "x") reaches the int,String
   * variant and (code, sub, msg, "x", "y") the String,String one.
   */
  public EElXMLSOAPSecurityError(int errorCode, int subCode, String errorMessage)
  {
    super(errorCode,subCode,errorMessage);
  }
  public EElXMLSOAPSecurityError(int errorCode, int subCode, String errorMessage,int arg0)
  {
    super(errorCode,subCode,errorMessage,arg0);
  }
  public EElXMLSOAPSecurityError(int errorCode, int subCode, String errorMessage,int arg0,int arg1)
  {
    super(errorCode,subCode,errorMessage,arg0,arg1);
  }
  public EElXMLSOAPSecurityError(int errorCode, int subCode, String errorMessage,int arg0,String arg1)
  {
    super(errorCode,subCode,errorMessage,arg0,arg1);
  }
  public EElXMLSOAPSecurityError(int errorCode, int subCode, String errorMessage,String arg0)
  {
    super(errorCode,subCode,errorMessage,arg0);
  }
  public EElXMLSOAPSecurityError(int errorCode, int subCode, String errorMessage,String arg0,String arg1)
  {
    super(errorCode,subCode,errorMessage,arg0,arg1);
  }
  
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage)
  {
    super(errorCode,errorMessage);
    
  }
  
  public EElXMLSOAPSecurityError(String errorMessage)
  {
    super(errorMessage);
  }
  
  public EElXMLSOAPSecurityError(String errorMessage, Throwable cause)
  {
    super(errorMessage, cause);
    
  }
  
  /**
   * The Object[] is not varargs, so callers must build the array themselves; it is handed to the
   * superclass as the same reference.
   */
  public EElXMLSOAPSecurityError(String ExceptionMsg,Object[] argsArray)
  {
    super(ExceptionMsg,argsArray);
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,String arg0)
  {
    super(errorCode,errorMessage,arg0);
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,int arg0)
  {
    super(errorCode,errorMessage,arg0);
    
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,int arg0,String arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,int arg0,int arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
    
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,String arg0,String arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
    
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,String arg0,int arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
    
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,String arg0,int arg1,int arg2)
  {
    super(errorCode,errorMessage,arg0,arg1,arg2);
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,boolean arg0)
  {
    super(errorCode,errorMessage,arg0);
  }
  /**
   * Unlike the (String, Throwable) form, this overload also carries an error code and accepts only
   * Exception, so an Error cannot be passed here.
   */
  public EElXMLSOAPSecurityError(int errorCode,String errorMessage,Exception arg0)
  {
    super(errorCode,errorMessage,arg0);
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,int arg0,int arg1,int arg2)
  {
    super(errorCode,errorMessage,arg0,arg1,arg2);
    
  }
  public EElXMLSOAPSecurityError(int errorCode, String errorMessage,int arg0,int arg1,int arg2,int arg3)
  {
    super(errorCode,errorMessage,arg0,arg1,arg2,arg3);
  }
  /**
   * Wraps another throwable with no code or message of its own.
   */
  public EElXMLSOAPSecurityError(Throwable cause)
  {
    super(cause);
  }
  
  // Typed-constant initialisation hook; nothing to initialise here.
  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
