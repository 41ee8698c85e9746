/*
 * Exception type derived from EElXMLError that callers can throw or catch without catching every
 * EElXMLError. It adds no fields or logic. Each constructor hands its exact arguments, in order,
 * to the EElXMLError constructor with the matching signature, and the parent stores the numeric
 * code, optional sub-code, message text, formatting parameters or wrapped cause.
 */
package obnorix.XML;

public  class EElXMLEncryptedDataStructureError extends EElXMLError
{

   /**
    * Makes no explicit super call, so the parent's no-argument constructor runs and neither code
    * nor text is given.
    */
   public  EElXMLEncryptedDataStructureError()
   {
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText)
   {
      super(ACode, AText);
   }

   /**
    * Calling with a plain null does not compile, because this overload and the String one both
    * accept it; add a cast.
    */
   public  EElXMLEncryptedDataStructureError(Throwable t)
   {
      super(t);
   }

   public  EElXMLEncryptedDataStructureError(String t, Throwable cause)
   {
      super(t, cause);
   }

   /**
    * After a String, a null second argument is also accepted by the Throwable-cause overload, so
    * it needs a cast to compile.
    */
   public  EElXMLEncryptedDataStructureError(String Functionname, Object[] Args)
   {
      super(Functionname, Args);
   }

   /**
    * Overload choice rests on the third argument's type: an int comes here, a boolean goes to the
    * next constructor, a String to the Param0 form.
    */
   public  EElXMLEncryptedDataStructureError(int ACode, String AText, int backtraceStrip)
   {
      super(ACode, AText, backtraceStrip);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, boolean Dummy)
   {
      super(ACode, AText, Dummy);
   }

   public  EElXMLEncryptedDataStructureError(int e_xml_external_error, String msg, Exception E)
   {
      super(e_xml_external_error, msg, E);
   }

   /**
    * When two ints lead, the first is the code and the second is ASubCode, with the text third.
    */
   public  EElXMLEncryptedDataStructureError(int ACode, int ASubCode, String AText)
   {
      super(ACode, ASubCode, AText);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, int ASubCode, String AText, String Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, int ASubCode, String AText, int Param0)
   {
      super(ACode, ASubCode, AText, Param0);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, int ASubCode, String AText, int Param0, int Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, String Param0)
   {
      super(ACode, AText, Param0);
   }

   /**
    * Exactly two String parameters after the text select this constructor. Three Strings, or an
    * int in either slot, select another overload.
    */
   public  EElXMLEncryptedDataStructureError(int ACode, String AText, String Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, int Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, int Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, int Param0, int Param1, int Param2, int Param3)
   {
      super(ACode, AText, Param0, Param1, Param2, Param3);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, int Param0, String Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, String Param0, int Param1)
   {
      super(ACode, AText, Param0, Param1);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, String Param0, int Param1, int Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, String AText, String Param0, String Param1, String Param2)
   {
      super(ACode, AText, Param0, Param1, Param2);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, int ASubCode, String AText, String Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncryptedDataStructureError(int ACode, int ASubCode, String AText, int Param0, String Param1)
   {
      super(ACode, ASubCode, AText, Param0, Param1);
   }

   public  EElXMLEncryptedDataStructureError(String t)
   {
      super(t);
   }

   /**
    * Executes once during class initialization and calls a helper with an empty body.
    */
   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper()
   {
   }

}
