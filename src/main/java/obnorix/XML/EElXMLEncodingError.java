/*
 * Exception type below EElXMLError that lets callers throw or catch this error kind on its own. It
 * keeps no state. Each constructor passes its arguments straight through, unchanged and in order,
 * to the EElXMLError constructor with the same parameter types, which handles the code, text,
 * extra parameters and cause.
 */
package obnorix.XML;

public  class EElXMLEncodingError extends EElXMLError
{

   /**
    * With no explicit super call, only the parent's no-argument constructor runs, so no code or
    * text is recorded.
    */
   public  EElXMLEncodingError()
   {
   }

   public  EElXMLEncodingError(int ACode, String AText)
   {
      super(ACode, AText);
   }

   /**
    * A bare null argument fits both this and the String overload, so the call is a compile error
    * until it is cast.
    */
   public  EElXMLEncodingError(Throwable t)
   {
      super(t);
   }

   public  EElXMLEncodingError(String t, Throwable cause)
   {
      super(t, cause);
   }

   /**
    * A null second argument also matches the Throwable-cause overload; cast it to choose one.
    */
   public  EElXMLEncodingError(String Functionname, Object[] Args)
   {
      super(Functionname, Args);
   }

   /**
    * An int third argument resolves here. A boolean resolves to the next constructor, and a String
    * to the Param0 variant.
    */
   public  EElXMLEncodingError(int ACode, String AText, int backtraceStrip)
   {
      super(ACode, AText, backtraceStrip);
   }

   public  EElXMLEncodingError(int ACode, String AText, boolean Dummy)
   {
      super(ACode, AText, Dummy);
   }

   public  EElXMLEncodingError(int e_xml_external_error, String msg, Exception E)
   {
      super(e_xml_external_error, msg, E);
   }

   /**
    * The second int is ASubCode, ahead of the text. Writing the text second instead reaches the
    * Param overloads.
    */
   public  EElXMLEncodingError(int ACode, int ASubCode, String AText)
   {
      super(ACode, ASubCode, AText);
   }

   public  EElXMLEncodingError(int ACode, int ASubCode, String AText, String Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLEncodingError(int ACode, int ASubCode, String AText, int Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLEncodingError(int ACode, int ASubCode, String AText, int Param0, int Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncodingError(int ACode, String AText, String Param0)
   {
      super(ACode, AText, Param0);
   }

   public  EElXMLEncodingError(int ACode, String AText, int Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncodingError(int ACode, String AText, int Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncodingError(int ACode, String AText, int Param0, int Param1, int Param2, int Param3)
   {
      super(ACode, AText, Param0, Param1, Param2, Param3);
   }

   public  EElXMLEncodingError(int ACode, String AText, int Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncodingError(int ACode, String AText, String Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncodingError(int ACode, String AText, String Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncodingError(int ACode, String AText, String Param0, String Param1, String Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncodingError(int ACode, int ASubCode, String AText, String Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncodingError(int ACode, int ASubCode, String AText, int Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncodingError(String t)
   {
      super(t);
   }

   /**
    * Runs a single time at class initialization, and the helper it calls does nothing.
    */
   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

}
