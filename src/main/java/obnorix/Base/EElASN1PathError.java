/*
 * Specialises EElASN1Error without adding state, so handlers that catch EElASN1Error or
 * EObnoRixError also receive it. Every constructor passes its arguments unchanged and in order to
 * the EElASN1Error constructor of the same shape, which forwards them on to EObnoRixError. No
 * argument is checked or changed on the way.
 */
package obnorix.Base;

public class EElASN1PathError extends obnorix.Base.EElASN1Error 
{
   static 
  {
    // Runs the empty static helper once, when the class is first initialised.
    fpc_init_typed_consts_helper();
  }

public EElASN1PathError()
{
};

  /**
   * Argument order selects the overload, so (id, data, msg) and (id, msg, pos) reach different
   * superclass constructors.
   */
  public EElASN1PathError(int newidentifier, int newdata, java.lang.String saveMsg)
{
  super(newidentifier,newdata,saveMsg);
};

  public EElASN1PathError(int newidentifier, int newdata, java.lang.String saveMsg, int s)
{
  super(newidentifier,newdata, saveMsg,s);
};

  public EElASN1PathError(int newidentifier, int newdata, java.lang.String saveMsg, int i, int j)
{
  super(newidentifier,newdata, saveMsg,i,j);
};

  public EElASN1PathError(int newidentifier, int newdata, java.lang.String saveMsg, int startpos, java.lang.String q)
{
  super(newidentifier,newdata, saveMsg,startpos,q);
};

  public EElASN1PathError(int newidentifier, int newdata, java.lang.String saveMsg, java.lang.String s)
{
  super(newidentifier,newdata,saveMsg,s);
};

  public EElASN1PathError(int newidentifier, int newdata, java.lang.String saveMsg, java.lang.String qsm, java.lang.String qe)
{
  super(newidentifier,newdata,saveMsg, qsm,qe);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg)
{
  super(newidentifier,saveMsg);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, int coursestartpos)
{
  super(newidentifier,saveMsg, coursestartpos);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, int coursestartpos, int ab)
{
  super(newidentifier, saveMsg,coursestartpos, ab);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, int coursestartpos, int coursestartposa1, int coursestartposa2)
{
  super(newidentifier, saveMsg,coursestartpos, coursestartposa1, coursestartposa2);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, int startpos, int coursestartpos, int rvbb, int rvb2)
{
  super(newidentifier,saveMsg,startpos, coursestartpos, rvbb, rvb2);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, int startpos, java.lang.String qsm)
{
  super(newidentifier,saveMsg,startpos,qsm);
};

  /**
   * Takes an Exception rather than a Throwable; an Error cause needs the (String, Throwable) form.
   */
  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, java.lang.Exception e)
{
  super(newidentifier,saveMsg,e);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, java.lang.String qsm)
{
  super(newidentifier,saveMsg,qsm);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, java.lang.String qsm, int startpos)
{
  super(newidentifier,saveMsg,qsm,startpos);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, java.lang.String qsm, int startpos, int rvb2)
{
  // This relies on EElASN1Error declaring an (int, String, String, int, int) constructor. A new
  // overload here needs a matching one at every level up the chain.
  super(newidentifier,saveMsg,qsm, startpos, rvb2);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, java.lang.String qsm, java.lang.String src)
{
  super(newidentifier,saveMsg,qsm, src);
};

  public EElASN1PathError(int newidentifier, java.lang.String saveMsg, boolean b)
{
  super(newidentifier,saveMsg,b);
};

  public EElASN1PathError(java.lang.String msg)
{
  super(msg);
};

  public EElASN1PathError(java.lang.String msg, java.lang.Throwable e)
{
  super(msg, e);
};

  public EElASN1PathError(java.lang.String msg, Object[] args)
{
  // The args array is forwarded as given, and its use is left to the superclass.
  super(msg, args);
};

  public EElASN1PathError(java.lang.Throwable r)
{
  // Carries only a cause, with no identifier or message of its own.
  super(r);
};

public static void fpc_init_typed_consts_helper()
{
};
};
