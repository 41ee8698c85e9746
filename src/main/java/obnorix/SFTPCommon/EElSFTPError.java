/*
 * Exception type for SFTP failures that adds no state of its own. Its constructors mirror the
 * argument shapes of EObnoRixError: a code with a message and extra values, a message alone, a
 * message with a cause or object array, and a wrapped throwable. A static initializer runs the
 * empty fpc_init_typed_consts_helper once when the class loads.
 */
package obnorix.SFTPCommon;

import obnorix.Base.EObnoRixError;

/**
 * Error type for SFTP operations. Every constructor just forwards its arguments to
 * EObnoRixError unchanged.
 */
public class EElSFTPError extends EObnoRixError
{

  /**
   * Only Code and Message reach the superclass; the byte argument is not used.
   */
  public EElSFTPError(int Code, String Message, byte b)
  {
    super(Code, Message);
  }

  /**
   * Empty hook called by the static initializer below; it does nothing.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  public EElSFTPError()
  {
     super();
  }

  public EElSFTPError(int Code, int a, String Message)
  {
     super(Code, a, Message);
  }

  public EElSFTPError(int Code, int a, String Message, int b)
  {
     super(Code, a, Message, b);
  }

  public EElSFTPError(int Code, int a, String Message, int b, int c)
  {
     super(Code, a, Message, b, c);
  }

  public EElSFTPError(int Code, int a, String Message, int b, String c)
  {
     super(Code, a, Message, b, c);
  }

  public EElSFTPError(int Code, int a, String Message, String b)
  {
     super(Code, a, Message, b);
  }

  public EElSFTPError(int Code, int a, String Message, String b, String c)
  {
     super(Code, a, Message, b, c);
  }

  public EElSFTPError(int Code, String Message)
  {
     super(Code, Message);
  }

  public EElSFTPError(int Code, String Message, int a)
  {
     super(Code, Message, a);
  }

  public EElSFTPError(int Code, String Message, int a, int b)
  {
     super(Code, Message, a, b);
  }

  public EElSFTPError(int Code, String Message, int a, int b, int c)
  {
     super(Code, Message, a, b, c);
  }

  public EElSFTPError(int Code, String Message, int a, int b, int c, int d)
  {
     super(Code, Message, a, b, c, d);
  }

  public EElSFTPError(int Code, String Message, int a, String b)
  {
     super(Code, Message, a, b);
  }

  /**
   * Takes an Exception rather than a Throwable as third argument, which sets it apart from the
   * (String, Throwable) form.
   */
  public EElSFTPError(int Code, String Message, Exception a)
  {
     super(Code, Message, a);
  }

  public EElSFTPError(int Code, String Message, String a)
  {
     super(Code, Message, a);
  }

  public EElSFTPError(int Code, String Message, String a, int b)
  {
     super(Code, Message, a, b);
  }

  public EElSFTPError(int Code, String Message, String a, int b, int c)
  {
     super(Code, Message, a, b, c);
  }

  public EElSFTPError(int Code, String Message, String a, String b)
  {
     super(Code, Message, a, b);
  }

  public EElSFTPError(int Code, String Message, boolean a)
  {
     super(Code, Message, a);
  }

  public EElSFTPError(String Message)
  {
     super(Message);
  }

  public EElSFTPError(String Message, Throwable b)
  {
     super(Message, b);
  }

  /**
   * Message followed by an array of objects, passed on as one array argument.
   */
  public EElSFTPError(String Message, Object a[])
  {
     super(Message, a);
  }

   /**
    * Takes only another throwable and passes it on as is.
    */
   public EElSFTPError(Throwable E)
   {
      super(E);
   }

   static {
 fpc_init_typed_consts_helper();
}
}
