/*
 * Defines a second exception type under EElXMLSOAPError, separate from the SOAP security one, so a
 * handler can catch this type without catching its sibling. Every constructor forwards its
 * arguments unchanged to the superclass constructor of the same shape. The class keeps no fields,
 * and its static block calls an empty hook once at class load.
 */
package obnorix.XMLSecurity;

public class EElXMLWSSError extends EElXMLSOAPError
{
  /**
   * Executes once when the class is first initialised; the hook has no body, so this block has no
   * visible effect on state.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public EElXMLWSSError(String arg)
  {
    super(arg);
  }
  
  public EElXMLWSSError(int ecode, String message)
  {
    super(ecode,message);
  }
  
  public EElXMLWSSError(String msg, Throwable cause)
  {
    super(msg,cause);
  }
  /**
   * Has no explicit super call, so EElXMLSOAPError must provide an accessible no-argument
   * constructor.
   */
  public EElXMLWSSError()
  {
  }
  public EElXMLWSSError(Throwable cause)
  {
    super(cause);
  }
  /**
   * The array is not varargs; the caller must allocate it, and the same reference is passed on to
   * the superclass.
   */
  public EElXMLWSSError(String ExceptionMsg,Object[] argsArray)
  {
    super(ExceptionMsg, argsArray);
  }
  /**
   * The subCode forms place a second int before the message. Overloads are resolved at compile
   * time, so a String literal and an int in the same slot select different superclass
   * constructors.
   */
  public EElXMLWSSError(int errorCode, int subCode, String errorMessage)
  {
    super(errorCode,subCode,errorMessage);
  }
  public EElXMLWSSError(int errorCode, int subCode, String errorMessage,int arg0)
  {
    super(errorCode,subCode,errorMessage,arg0);
  }
  public EElXMLWSSError(int errorCode, int subCode, String errorMessage,int arg0,int arg1)
  {
    super(errorCode,subCode,errorMessage,arg0,arg1);
  }
  public EElXMLWSSError(int errorCode, int subCode, String errorMessage,int arg0,String arg1)
  {
    super(errorCode,subCode,errorMessage,arg0,arg1);
  }
  public EElXMLWSSError(int errorCode, int subCode, String errorMessage,String arg0)
  {
    super(errorCode,subCode,errorMessage,arg0);
  }
  public EElXMLWSSError(int errorCode, int subCode, String errorMessage,String arg0,String arg1)
  {
    super(errorCode,subCode,errorMessage,arg0,arg1);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,String arg0)
  {
    super(errorCode,errorMessage,arg0);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,int arg0)
  {
    super(errorCode,errorMessage,arg0);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,int arg0,String arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,int arg0,int arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,String arg0,String arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,String arg0,int arg1)
  {
    super(errorCode,errorMessage,arg0,arg1);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,String arg0,int arg1,int arg2)
  {
    super(errorCode,errorMessage,arg0,arg1,arg2);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,boolean arg0)
  {
    super(errorCode,errorMessage,arg0);
  }
  
  /**
   * Takes only Exception, not Throwable, and pairs it with a code and message, which is different
   * from the two-argument (String, Throwable) form.
   */
  public EElXMLWSSError(int errorCode,String errorMessage,Exception arg0)
  {
    super(errorCode,errorMessage,arg0);
  }
  public EElXMLWSSError(int errorCode, String errorMessage,int arg0,int arg1,int arg2)
  {
    super(errorCode,errorMessage,arg0,arg1,arg2);
  }
  /**
   * This is the widest int-argument form; a call with more ints has no matching overload and will
   * not compile.
   */
  public EElXMLWSSError(int errorCode, String errorMessage,int arg0,int arg1,int arg2,int arg3)
  {
    super(errorCode,errorMessage,arg0,arg1,arg2,arg3);
  }
  
  // Typed-constant initialisation hook; nothing to initialise here.
  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
