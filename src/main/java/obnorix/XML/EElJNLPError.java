/*
 * Exception type under EObnoRixError that callers can throw or catch apart from its parent. It
 * adds no fields or behaviour. Each constructor passes its arguments, in the same order, to the
 * EObnoRixError constructor with the matching parameter list, so the code, text and cause are
 * stored there.
 */
package obnorix.XML;

import obnorix.Base.EObnoRixError;

public  class EElJNLPError extends EObnoRixError
{

   /**
    * Has no explicit super call, so only the parent's no-argument constructor runs and no code or
    * text is set here.
    */
   public  EElJNLPError()
   {
   }

   public  EElJNLPError(int ACode, String AText)
   {
      super(ACode, AText);
   }

   /**
    * A bare null argument does not compile, since it fits both this overload and the String one;
    * cast it to choose.
    */
   public  EElJNLPError(Throwable t)
   {
      super(t);
   }

   public  EElJNLPError(String t, Throwable cause)
   {
      super(t, cause);
   }

   /**
    * A null second argument after a String also fits the Throwable-cause overload, so it needs a
    * cast to compile.
    */
   public  EElJNLPError(String Functionname, Object[] Args)
   {
      super(Functionname, Args);
   }

   /**
    * The type of the third argument picks the overload: an int comes here, a boolean goes to the
    * next constructor, and a String goes to the Param0 form.
    */
   public  EElJNLPError(int ACode, String AText, int backtraceStrip)
   {
      super(ACode, AText, backtraceStrip);
   }

   public  EElJNLPError(int ACode, String AText, boolean Dummy)
   {
      super(ACode, AText, Dummy);
   }

   public  EElJNLPError(int e_xml_external_error, String msg, Exception E)
   {
      super(e_xml_external_error, msg, E);
   }

   /**
    * When the second argument is an int, it is taken as ASubCode before the text. Putting the text
    * second selects the Param forms instead.
    */
   public  EElJNLPError(int ACode, int ASubCode, String AText)
   {
      super(ACode, ASubCode, AText);
   }

   public  EElJNLPError(int ACode, int ASubCode, String AText, String Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElJNLPError(int ACode, int ASubCode, String AText, int Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElJNLPError(int ACode, int ASubCode, String AText, int Param0, int Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElJNLPError(int ACode, String AText, String Param0)
   {
      super(ACode, AText, Param0);
   }

   public  EElJNLPError(int ACode, String AText, int Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElJNLPError(int ACode, String AText, int Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElJNLPError(int ACode, String AText, int Param0, int Param1, int Param2, int Param3)
   {
      super(ACode, AText, Param0, Param1, Param2, Param3);
   }

   public  EElJNLPError(int ACode, String AText, int Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElJNLPError(int ACode, String AText, String Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElJNLPError(int ACode, String AText, String Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElJNLPError(int ACode, String AText, String Param0, String Param1, String Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElJNLPError(int ACode, int ASubCode, String AText, String Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElJNLPError(int ACode, int ASubCode, String AText, int Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElJNLPError(String t)
   {
      super(t);
   }

   /**
    * Runs once, when the class is first initialized. The helper it calls has an empty body, so
    * loading the class does nothing else.
    */
   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

}
