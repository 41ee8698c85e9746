/*
 * Extends EObnoRixError directly rather than EElASN1Error, so a handler for EElASN1Error does not
 * catch it and must name this type or EObnoRixError. No fields or checks are added. Each
 * constructor forwards its arguments, unchanged and in order, to the superclass constructor with
 * the same parameter list, so the meaning of every int, String and boolean is set there.
 */
package obnorix.Base;

public class EElASN1ReadError extends obnorix.Base.EObnoRixError 
{
   static 
  {
    // Runs the empty static helper once, when the class is first initialised.
    fpc_init_typed_consts_helper();
  }

public EElASN1ReadError()
{
};

  public EElASN1ReadError(int newidentifier, int newdata, java.lang.String saveMsg)
{
  super(newidentifier,newdata,saveMsg);
};

  /**
   * The parameter names differ from those in the sibling exception classes, but only the types and
   * their order decide which EObnoRixError constructor runs.
   */
  public EElASN1ReadError(int newidentifier, int newdata, java.lang.String saveMsg, int pos)
{
  super(newidentifier,newdata, saveMsg,pos);
};

  public EElASN1ReadError(int newidentifier, int newdata, java.lang.String saveMsg, int data, int position)
{
  super(newidentifier,newdata, saveMsg,data,position);
};

  public EElASN1ReadError(int newidentifier, int newdata, java.lang.String saveMsg, int startpos, java.lang.String q)
{
  super(newidentifier,newdata, saveMsg,startpos,q);
};

  public EElASN1ReadError(int newidentifier, int newdata, java.lang.String saveMsg, java.lang.String src)
{
  super(newidentifier,newdata,saveMsg,src);
};

  public EElASN1ReadError(int newidentifier, int newdata, java.lang.String saveMsg, java.lang.String qsm, java.lang.String qe)
{
  super(newidentifier,newdata,saveMsg, qsm,qe);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg)
{
  super(newidentifier,saveMsg);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, int coursestartpos)
{
  super(newidentifier,saveMsg, coursestartpos);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, int coursestartpos, int ab)
{
  super(newidentifier, saveMsg,coursestartpos, ab);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, int coursestartpos, int coursestartposa1, int coursestartposa2)
{
  super(newidentifier, saveMsg,coursestartpos, coursestartposa1, coursestartposa2);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, int startpos, int coursestartpos, int rvbb, int rvb2)
{
  super(newidentifier,saveMsg,startpos, coursestartpos, rvbb, rvb2);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, int startpos, java.lang.String q)
{
  super(newidentifier,saveMsg,startpos,q);
};

  /**
   * Accepts an Exception, not any Throwable; wrap an Error through the (String, Throwable)
   * constructor instead.
   */
  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, java.lang.Exception e)
{
  super(newidentifier,saveMsg,e);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, java.lang.String q)
{
  super(newidentifier,saveMsg,q);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, java.lang.String qsm, int pos)
{
  super(newidentifier,saveMsg,qsm, pos);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, java.lang.String qsm, int startpos, int rvb2)
{
  // Needs EObnoRixError to provide an (int, String, String, int, int) constructor; changing that
  // signature breaks this overload.
  super(newidentifier,saveMsg,qsm, startpos, rvb2);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, java.lang.String qsm, java.lang.String qe)
{
  super(newidentifier,saveMsg,qsm,qe);
};

  public EElASN1ReadError(int newidentifier, java.lang.String saveMsg, boolean b)
{
  super(newidentifier,saveMsg,b);
};

  public EElASN1ReadError(java.lang.String msg)
{
  super(msg);
};

  public EElASN1ReadError(java.lang.String msg, java.lang.Throwable e)
{
  super(msg, e);
};

  public EElASN1ReadError(java.lang.String msg, Object[] args)
{
  // The args array is handed to the superclass unchanged.
  super(msg, args);
};

  public EElASN1ReadError(java.lang.Throwable r)
{
  // Only a cause is supplied, so identifier and message come from the superclass.
  super(r);
};

public static void fpc_init_typed_consts_helper()
{
};
};
