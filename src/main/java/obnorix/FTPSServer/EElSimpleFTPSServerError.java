/*
 * Defines the exception type for the simple FTPS server as a subclass of EElFTPSServerError, so a
 * handler that catches EElFTPSServerError or EObnoRixError also catches it. Each constructor hands
 * its arguments unchanged to the EElFTPSServerError constructor with the same signature. The class
 * adds no fields; its only method is an empty static helper run from a static initializer.
 */
package obnorix.FTPSServer;

/**
 * Not final, so further subclasses can be declared. A catch for this type must come before one for
 * EElFTPSServerError, or the compiler rejects it as unreachable.
 */
public  class EElSimpleFTPSServerError extends EElFTPSServerError
{
public EElSimpleFTPSServerError()
{
  super();
}

public EElSimpleFTPSServerError(int err, int sev, String msg)
{
  super(err, sev, msg);
}

public EElSimpleFTPSServerError(int err, int sev, String msg, int arg)
{
  super(err, sev, msg, arg);
}

public EElSimpleFTPSServerError(int err, int sev, String msg, int arg1, int arg2)
{
  super(err, sev, msg, arg1, arg2);
}

public EElSimpleFTPSServerError(int err, int sev, String msg, int arg, String arg2)
{
  super(err, sev, msg, arg, arg2);
}

public EElSimpleFTPSServerError(int err, int sev, String msg, String arg)
{
  super(err, sev, msg, arg);
}

public EElSimpleFTPSServerError(int err, int sev, String msg, String arg1, String arg2)
{
  super(err, sev, msg, arg1, arg2);
}


public EElSimpleFTPSServerError(int err, String msg, boolean dummy)
{
  super(err, msg, dummy);
}

public EElSimpleFTPSServerError(int err, String msg)
{
  super(err, msg);
}

public EElSimpleFTPSServerError(int err, String msg, int arg)
{
  super(err, msg, arg);
}

public EElSimpleFTPSServerError(int err, String msg, int arg1, int arg2)
{
  super(err, msg, arg1, arg2);
}

public EElSimpleFTPSServerError(int err, String msg, int arg1, int arg2, int arg3)
{
  super(err, msg, arg1, arg2, arg3);
}

public EElSimpleFTPSServerError(int err, String msg, int arg1, int arg2, int arg3, int arg4)
{
  super(err, msg, arg1, arg2, arg3, arg4);
}

public EElSimpleFTPSServerError(int err, String msg, int arg, String arg1)
{
  super(err, msg, arg, arg1);
}

public EElSimpleFTPSServerError(int err, String msg, String arg)
{
  super(err, msg, arg);
}

public EElSimpleFTPSServerError(int err, String msg, String arg1, int arg2)
{
  super(err, msg, arg1, arg2);
}

public EElSimpleFTPSServerError(int err, String msg, String arg1, int arg2, int arg3)
{
  super(err, msg, arg1, arg2, arg3);
}

public EElSimpleFTPSServerError(int err, String msg, String arg1, String arg2)
{
  super(err, msg, arg1, arg2);
}


public EElSimpleFTPSServerError(String message)
{
  super(message);
}

public EElSimpleFTPSServerError(String message, Object [] params)
{
  super(message, params);
}

public EElSimpleFTPSServerError(String message, Throwable throwable)
{
  super(message, throwable);
}

public EElSimpleFTPSServerError(Throwable throwable)
{
  super(throwable);
}

public EElSimpleFTPSServerError(int err, String msg, Exception innerException)
{
  super(err, msg, innerException);
}

  /**
   * Runs once, when the JVM initializes this class, after the static initializer of
   * EElFTPSServerError has run.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
      public static void fpc_init_typed_consts_helper()
      {
      }
  };
