/*
 * Stream exception type derived from EObnoRixError that serves as the parent of
 * ElMimeEncodingException. A handler for this class therefore catches encoding failures as well,
 * but not ElMimeException or its subclass. Every constructor passes its arguments unchanged to the
 * EObnoRixError constructor with the same parameter list. Changing any signature here breaks the
 * ElMimeEncodingException constructor that calls it. The static block runs an empty helper at
 * class load.
 */
package obnorix.MIME;

import obnorix.Base.EObnoRixError;

@SuppressWarnings("unused")
public class ElStreamException extends EObnoRixError {
   
   public ElStreamException() {
      super();
   }
   
   public ElStreamException(String msg) {
      super(msg);
   }
   
   /**
    * A literal null for args is ambiguous against the (String, Throwable) overload and needs a
    * cast.
    */
   public ElStreamException(String msg, Object[] args) {
      super(msg, args);
   }
   
   public ElStreamException(int code, int extendedCode, String message) {
      super(code, extendedCode, message);
   }
   
   public ElStreamException(int code, int extendedCode, String message, int category) {
      super(code, extendedCode, message, category);
   }
   
   public ElStreamException(int code, int extendedCode, String message, String arg1) {
      super(code, extendedCode, message, arg1);
   }
   
   public ElStreamException(int code, int extendedCode, String message, int locationCode, int category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElStreamException(int code, int extendedCode, String message, int locationCode, String category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElStreamException(int code, int extendedCode, String message, String arg1, String arg2) {
      super(code, extendedCode, message, arg1, arg2);
   }
   
   /**
    * The four ints reach EObnoRixError in the order they follow the symbolic name.
    */
   public ElStreamException(int code, String symbolicName, int p3, int p4, int p5, int p6) {
      super(code, symbolicName, p3, p4, p5, p6);
   }
   
   public ElStreamException(String msg, Throwable cause) {
      super(msg, cause);
   }
   
   /**
    * A literal null e also fits the (int, String, String) overload, so a cast is required.
    */
   public ElStreamException(int code, String symbolicName, Exception e) {
      super(code, symbolicName, e);
   }
   
   public ElStreamException(int code, String symbolicName, String arg1) {
      super(code, symbolicName, arg1);
   }
   
   public ElStreamException(int code, String symbolicName, String arg1, int param) {
      super(code, symbolicName, arg1, param);
   }
   
   public ElStreamException(int code, String symbolicName, String arg1, int param1, int param2) {
      super(code, symbolicName, arg1, param1, param2);
   }
   
   public ElStreamException(int code, String symbolicName, String arg1, String arg2) {
      super(code, symbolicName, arg1, arg2);
   }
   
   public ElStreamException(Throwable arg0) {
      super(arg0);
   }
   
   /**
    * The boolean goes to EObnoRixError unchanged as the third argument.
    */
   public ElStreamException(int code, String symbolicName, boolean p3) {
      super(code, symbolicName, p3);
   }
   
   public ElStreamException(int code, String symbolicName, int p3) {
      super(code, symbolicName, p3);
   }
   
   public ElStreamException(int code, String symbolicName) {
      super(code, symbolicName);
   }
   
   public ElStreamException(int code, String symbolicName, int p3, int p4) {
      super(code, symbolicName, p3, p4);
   }
   
   public ElStreamException(int code, String symbolicName, int p3, int p4, int p5) {
      super(code, symbolicName, p3, p4, p5);
   }
   
   public ElStreamException(int code, String symbolicName, int p3, String arg1) {
      super(code, symbolicName, p3, arg1);
   }
   
   static {
      // variable init
      fpc_init_typed_consts_helper();
   }
   
   /**
    * Has an empty body, so the static block's single call to it at class load has no effect.
    */
   public static void fpc_init_typed_consts_helper() {
   
   }
}
