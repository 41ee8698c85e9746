/*
 * Exception type extending EElXMLError that callers can throw or catch on its own. It defines no
 * state. Each constructor forwards its arguments, in unchanged order, to the EElXMLError
 * constructor with the same parameter list, and that constructor does all of the storing and
 * message formatting.
 */
package obnorix.XML;

public  class EElXMLEncryptionError extends EElXMLError
{

   /**
    * There is no explicit super call, so the parent's no-argument constructor runs and no code or
    * message is set.
    */
   public  EElXMLEncryptionError()
   {
   }

   public  EElXMLEncryptionError(int ACode, String AText)
   {
      super(ACode, AText);
   }

   /**
    * An uncast null matches both this and the String overload, so the call will not compile.
    */
   public  EElXMLEncryptionError(Throwable t)
   {
      super(t);
   }

   public  EElXMLEncryptionError(String t, Throwable cause)
   {
      super(t, cause);
   }

   /**
    * A null second argument after a String is ambiguous with the Throwable-cause overload and has
    * to be cast.
    */
   public  EElXMLEncryptionError(String Functionname, Object[] Args)
   {
      super(Functionname, Args);
   }

   /**
    * The third argument's type picks the overload: an int arrives here, a boolean in the following
    * constructor, a String in the Param0 form.
    */
   public  EElXMLEncryptionError(int ACode, String AText, int backtraceStrip)
   {
      super(ACode, AText, backtraceStrip);
   }

   public  EElXMLEncryptionError(int ACode, String AText, boolean Dummy)
   {
      super(ACode, AText, Dummy);
   }

   public  EElXMLEncryptionError(int e_xml_external_error, String msg, Exception E)
   {
      super(e_xml_external_error, msg, E);
   }

   /**
    * Leading with two ints means code then ASubCode, followed by the text. Putting the text second
    * chooses the Param overloads.
    */
   public  EElXMLEncryptionError(int ACode, int ASubCode, String AText)
   {
      super(ACode, ASubCode, AText);
   }

   public  EElXMLEncryptionError(int ACode, int ASubCode, String AText, String Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLEncryptionError(int ACode, int ASubCode, String AText, int Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLEncryptionError(int ACode, int ASubCode, String AText, int Param0, int Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncryptionError(int ACode, String AText, String Param0)
   {
      super(ACode, AText, Param0);
   }

   public  EElXMLEncryptionError(int ACode, String AText, int Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncryptionError(int ACode, String AText, int Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncryptionError(int ACode, String AText, int Param0, int Param1, int Param2, int Param3)
   {
      super(ACode, AText, Param0, Param1, Param2, Param3);
   }

   public  EElXMLEncryptionError(int ACode, String AText, int Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncryptionError(int ACode, String AText, String Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncryptionError(int ACode, String AText, String Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncryptionError(int ACode, String AText, String Param0, String Param1, String Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncryptionError(int ACode, int ASubCode, String AText, String Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncryptionError(int ACode, int ASubCode, String AText, int Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncryptionError(String t)
   {
      super(t);
   }

   /**
    * Runs once, at class initialization, by calling a helper whose body is empty.
    */
   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

}
