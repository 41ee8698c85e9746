/*
 * Exception type derived from EElXMLError that gives callers a separate catch target. It declares
 * no fields. Each constructor only forwards its arguments, in the same order, to the EElXMLError
 * constructor with the identical signature, and that constructor builds the message and keeps the
 * code and cause.
 */
package obnorix.XML;

public  class EElXMLDecryptionError extends EElXMLError
{

   /**
    * There is no explicit super call, so only the parent's no-argument constructor runs and no
    * code or text is supplied.
    */
   public  EElXMLDecryptionError()
   {
   }

   public  EElXMLDecryptionError(int ACode, String AText)
   {
      super(ACode, AText);
   }

   /**
    * An untyped null is ambiguous between this overload and the String one and will not compile
    * without a cast.
    */
   public  EElXMLDecryptionError(Throwable t)
   {
      super(t);
   }

   public  EElXMLDecryptionError(String t, Throwable cause)
   {
      super(t, cause);
   }

   /**
    * After a String, a bare null also fits the Throwable-cause overload; cast it to Object[] or
    * Throwable.
    */
   public  EElXMLDecryptionError(String Functionname, Object[] Args)
   {
      super(Functionname, Args);
   }

   /**
    * The overload is chosen by the third argument's type: an int here, a boolean in the next
    * constructor, a String in the Param0 form.
    */
   public  EElXMLDecryptionError(int ACode, String AText, int backtraceStrip)
   {
      super(ACode, AText, backtraceStrip);
   }

   public  EElXMLDecryptionError(int ACode, String AText, boolean Dummy)
   {
      super(ACode, AText, Dummy);
   }

   public  EElXMLDecryptionError(int e_xml_external_error, String msg, Exception E)
   {
      super(e_xml_external_error, msg, E);
   }

   /**
    * A second int is read as ASubCode, so the text moves to third place. Swapping the order
    * silently selects the Param overloads instead.
    */
   public  EElXMLDecryptionError(int ACode, int ASubCode, String AText)
   {
      super(ACode, ASubCode, AText);
   }

   public  EElXMLDecryptionError(int ACode, int ASubCode, String AText, String Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLDecryptionError(int ACode, int ASubCode, String AText, int Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLDecryptionError(int ACode, int ASubCode, String AText, int Param0, int Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   /**
    * A single String after the text goes to Param0. A second String or an int after it picks the
    * wider overloads.
    */
   public  EElXMLDecryptionError(int ACode, String AText, String Param0)
   {
      super(ACode, AText, Param0);
   }

   public  EElXMLDecryptionError(int ACode, String AText, int Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLDecryptionError(int ACode, String AText, int Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLDecryptionError(int ACode, String AText, int Param0, int Param1, int Param2, int Param3)
   {
      super(ACode, AText, Param0, Param1, Param2, Param3);
   }

   public  EElXMLDecryptionError(int ACode, String AText, int Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLDecryptionError(int ACode, String AText, String Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLDecryptionError(int ACode, String AText, String Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLDecryptionError(int ACode, String AText, String Param0, String Param1, String Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLDecryptionError(int ACode, int ASubCode, String AText, String Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLDecryptionError(int ACode, int ASubCode, String AText, int Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLDecryptionError(String t)
   {
      super(t);
   }

   /**
    * Runs once on first use of the class and calls a helper whose body is empty, so nothing else
    * happens.
    */
   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

}
