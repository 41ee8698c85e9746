/*
 * Defines the exception type for FTPS server errors, with constructors in several groups. One
 * group takes an error code, severity and message with up to two int or String arguments. Another
 * takes a code and message with up to four int arguments, up to three mixed int and String ones,
 * or a boolean. Others take a plain message, optionally with an Object array or a Throwable, a
 * Throwable alone, or a code and message with an inner Exception. A static initializer runs
 * fpc_init_typed_consts_helper once, when the class is initialized.
 */
package obnorix.FTPSServer;

import obnorix.Base.EObnoRixError;

/**
 * Exception type for the FTPS server; every constructor passes its arguments straight to
 * EObnoRixError.
 */
public  class EElFTPSServerError extends EObnoRixError
{
public EElFTPSServerError()
{
  super();
}

public EElFTPSServerError(int err, int sev, String msg)
{
  super(err, sev, msg);
}

public EElFTPSServerError(int err, int sev, String msg, int arg)
{
  super(err, sev, msg, arg);
}

public EElFTPSServerError(int err, int sev, String msg, int arg1, int arg2)
{
  super(err, sev, msg, arg1, arg2);
}

public EElFTPSServerError(int err, int sev, String msg, int arg, String arg2)
{
  super(err, sev, msg, arg, arg2);
}

public EElFTPSServerError(int err, int sev, String msg, String arg)
{
  super(err, sev, msg, arg);
}

public EElFTPSServerError(int err, int sev, String msg, String arg1, String arg2)
{
  super(err, sev, msg, arg1, arg2);
}


/**
 * The boolean is handed on unchanged; this overload differs from the two-argument one only by that
 * extra parameter.
 */
public EElFTPSServerError(int err, String msg, boolean dummy)
{
  super(err, msg, dummy);
}

public EElFTPSServerError(int err, String msg)
{
  super(err, msg);
}

public EElFTPSServerError(int err, String msg, int arg)
{
  super(err, msg, arg);
}

public EElFTPSServerError(int err, String msg, int arg1, int arg2)
{
  super(err, msg, arg1, arg2);
}

public EElFTPSServerError(int err, String msg, int arg1, int arg2, int arg3)
{
  super(err, msg, arg1, arg2, arg3);
}

public EElFTPSServerError(int err, String msg, int arg1, int arg2, int arg3, int arg4)
{
  super(err, msg, arg1, arg2, arg3, arg4);
}

public EElFTPSServerError(int err, String msg, int arg, String arg1)
{
  super(err, msg, arg, arg1);
}

public EElFTPSServerError(int err, String msg, String arg)
{
  super(err, msg, arg);
}

public EElFTPSServerError(int err, String msg, String arg1, int arg2)
{
  super(err, msg, arg1, arg2);
}

public EElFTPSServerError(int err, String msg, String arg1, int arg2, int arg3)
{
  super(err, msg, arg1, arg2, arg3);
}

public EElFTPSServerError(int err, String msg, String arg1, String arg2)
{
  super(err, msg, arg1, arg2);
}


public EElFTPSServerError(String message)
{
  super(message);
}

public EElFTPSServerError(String message, Object [] params)
{
  super(message, params);
}

public EElFTPSServerError(String message, Throwable throwable)
{
  super(message, throwable);
}

public EElFTPSServerError(Throwable throwable)
{
  super(throwable);
}

public EElFTPSServerError(int err, String msg, Exception innerException)
{
  super(err, msg, innerException);
}

  static
  {
    fpc_init_typed_consts_helper();
  }
      /**
       * Its body is empty, so the static block above changes no state.
       */
      public static void fpc_init_typed_consts_helper()
      {
      }
  };
