/*
 * A checked exception, because it extends Exception, so callers must catch or declare it. The
 * constructors pass the message and cause straight to Exception.
 */
package obnorix.Base;

public class EConvertError extends java.lang.Exception 
{
   static 
  {
    fpc_init_typed_consts_helper();
  }

public EConvertError()
{
};

  public EConvertError(java.lang.String savem)
{
  super(savem);
};

  public EConvertError(java.lang.String savem, java.lang.Throwable e)
{
  super(savem, e);
};

  public EConvertError(java.lang.Throwable r)
{
  super(r);
};

public static void fpc_init_typed_consts_helper()
{
};
};
