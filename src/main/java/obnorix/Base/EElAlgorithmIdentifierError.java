/*
 * Extends EObnoRixError directly, so it sits beside the ASN.1 error types rather than under
 * EElASN1Error, and only a catch of this type or of EObnoRixError receives it. The class adds no
 * fields, checks or logic. Each constructor forwards every argument, in the same order, to the
 * EObnoRixError constructor with the matching parameter list. What the ints, strings and boolean
 * mean is therefore decided by EObnoRixError alone.
 */
package obnorix.Base;

public class EElAlgorithmIdentifierError extends obnorix.Base.EObnoRixError 
{
   static 
  {
    // Runs the empty static helper once, when the class is first initialised.
    fpc_init_typed_consts_helper();
  }

public EElAlgorithmIdentifierError()
{
};

  public EElAlgorithmIdentifierError(int newidentifier, int newdata, java.lang.String saveMsg)
{
  super(newidentifier,newdata,saveMsg);
};

  /**
   * Parameter names such as data, schemaid or val vary between overloads, but only the argument
   * types and their order pick which superclass constructor runs.
   */
  public EElAlgorithmIdentifierError(int newidentifier, int newdata, java.lang.String saveMsg, int data)
{
  super(newidentifier,newdata, saveMsg,data);
};

  public EElAlgorithmIdentifierError(int newidentifier, int newdata, java.lang.String saveMsg, int data, int schemaid)
{
  super(newidentifier,newdata, saveMsg,data,schemaid);
};

  public EElAlgorithmIdentifierError(int newidentifier, int newdata, java.lang.String saveMsg, int schemaid, java.lang.String val)
{
  super(newidentifier,newdata, saveMsg,schemaid,val);
};

  public EElAlgorithmIdentifierError(int newidentifier, int newdata, java.lang.String saveMsg, java.lang.String val)
{
  super(newidentifier,newdata,saveMsg,val);
};

  public EElAlgorithmIdentifierError(int newidentifier, int newdata, java.lang.String saveMsg, java.lang.String val, java.lang.String source)
{
  super(newidentifier,newdata,saveMsg, val,source);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg)
{
  super(newidentifier,saveMsg);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, int coursestartpos)
{
  super(newidentifier,saveMsg, coursestartpos);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, int coursestartpos, int startpos)
{
  super(newidentifier, saveMsg,coursestartpos, startpos);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, int coursestartpos, int coursestartposa1, int coursestartposa2)
{
  super(newidentifier, saveMsg,coursestartpos, coursestartposa1, coursestartposa2);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, int startpos, int coursestartpos, int rvbb, int rvb2)
{
  super(newidentifier,saveMsg,startpos, coursestartpos, rvbb, rvb2);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, int startpos, java.lang.String val)
{
  super(newidentifier,saveMsg,startpos,val);
};

  /**
   * Accepts an Exception, not any Throwable; to pass an Error as the cause, use the (String,
   * Throwable) form.
   */
  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, java.lang.Exception e)
{
  super(newidentifier,saveMsg,e);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, java.lang.String val)
{
  super(newidentifier,saveMsg,val);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, java.lang.String val, int coursestartpos)
{
  super(newidentifier,saveMsg,val,coursestartpos);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, java.lang.String val, int startpos, int rvb2)
{
  // Needs an (int, String, String, int, int) constructor in EObnoRixError; changing that signature
  // breaks this overload.
  super(newidentifier,saveMsg,val, startpos, rvb2);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, java.lang.String val, java.lang.String src)
{
  super(newidentifier,saveMsg,val, src);
};

  public EElAlgorithmIdentifierError(int newidentifier, java.lang.String saveMsg, boolean b)
{
  super(newidentifier,saveMsg,b);
};

  public EElAlgorithmIdentifierError(java.lang.String msg)
{
  super(msg);
};

  public EElAlgorithmIdentifierError(java.lang.String msg, java.lang.Throwable e)
{
  super(msg, e);
};

  public EElAlgorithmIdentifierError(java.lang.String msg, Object[] args)
{
  // The args array is handed on unchanged, and its use is set by EObnoRixError.
  super(msg, args);
};

  public EElAlgorithmIdentifierError(java.lang.Throwable r)
{
  // Supplies only a cause; identifier and message come from the superclass.
  super(r);
};

public static void fpc_init_typed_consts_helper()
{
};
};
