/*
 * Exception type under EElXMLSecurityError that callers can throw or catch on its own. It holds no
 * state of its own. Each constructor hands its arguments, unchanged and in order, to the
 * EElXMLSecurityError constructor with the same parameter list, and that constructor stores the
 * code, text, parameters and cause.
 */
package obnorix.XML;

public  class EElXMLAdESError extends EElXMLSecurityError
{

   /**
    * No explicit super call is made, so the parent's no-argument constructor runs and leaves the
    * code and text unset.
    */
   public  EElXMLAdESError()
   {
   }

   public  EElXMLAdESError(int ACode, String AText)
   {
      super(ACode, AText);
   }

   /**
    * Passing a plain null fails to compile, because both this and the String overload accept it; a
    * cast resolves it.
    */
   public  EElXMLAdESError(Throwable t)
   {
      super(t);
   }

   public  EElXMLAdESError(String t, Throwable cause)
   {
      super(t, cause);
   }

   /**
    * A null second argument matches both this overload and the Throwable-cause overload, so the
    * caller must cast it.
    */
   public  EElXMLAdESError(String Functionname, Object[] Args)
   {
      super(Functionname, Args);
   }

   public  EElXMLAdESError(int ACode, String AText, int backtraceStrip)
   {
      super(ACode, AText, backtraceStrip);
   }

   /**
    * The third argument's static type decides the overload. A boolean lands here, an int in the
    * backtraceStrip form, and a String in the Param0 form.
    */
   public  EElXMLAdESError(int ACode, String AText, boolean Dummy)
   {
      super(ACode, AText, Dummy);
   }

   public  EElXMLAdESError(int e_xml_external_error, String msg, Exception E)
   {
      super(e_xml_external_error, msg, E);
   }

   /**
    * Two leading ints mean code then ASubCode, with the text third. Order matters, because an int
    * placed after the text selects a different overload.
    */
   public  EElXMLAdESError(int ACode, int ASubCode, String AText)
   {
      super(ACode, ASubCode, AText);
   }

   public  EElXMLAdESError(int ACode, int ASubCode, String AText, String Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLAdESError(int ACode, int ASubCode, String AText, int Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLAdESError(int ACode, int ASubCode, String AText, int Param0, int Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLAdESError(int ACode, String AText, String Param0)
   {
      super(ACode, AText, Param0);
   }

   /**
    * Two String parameters after the text resolve to this constructor. An int in either position
    * picks one of the mixed overloads.
    */
   public  EElXMLAdESError(int ACode, String AText, String Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLAdESError(int ACode, String AText, int Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLAdESError(int ACode, String AText, int Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLAdESError(int ACode, String AText, int Param0, int Param1, int Param2, int Param3)
   {
      super(ACode, AText, Param0, Param1, Param2, Param3);
   }

   public  EElXMLAdESError(int ACode, String AText, int Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLAdESError(int ACode, String AText, String Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLAdESError(int ACode, String AText, String Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLAdESError(int ACode, String AText, String Param0, String Param1, String Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLAdESError(int ACode, int ASubCode, String AText, String Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLAdESError(int ACode, int ASubCode, String AText, int Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLAdESError(String t)
   {
      super(t);
   }

   /**
    * Runs once, at class initialization, and calls a helper whose body is empty.
    */
   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

}
