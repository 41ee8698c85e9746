/*
 * Exception type for MIME encoding failures that extends ElStreamException. Any handler for
 * ElStreamException or EObnoRixError also catches it, while a handler for ElMimeException does
 * not. Each constructor passes its arguments unchanged to the matching ElStreamException
 * constructor, which forwards them to EObnoRixError, so codes, messages and causes are stored
 * there. The static block runs an empty helper once when the class loads.
 */
package obnorix.MIME;

@SuppressWarnings("unused")
public class ElMimeEncodingException extends ElStreamException {
   
   public ElMimeEncodingException() {
      super();
   }
   
   public ElMimeEncodingException(String msg) {
      super(msg);
   }
   
   /**
    * With a literal null as args the call is ambiguous against the (String, Throwable) overload
    * and needs a cast.
    */
   public ElMimeEncodingException(String msg, Object[] args) {
      super(msg, args);
   }
   
   public ElMimeEncodingException(int code, int extendedCode, String message) {
      super(code, extendedCode, message);
   }
   
   public ElMimeEncodingException(int code, int extendedCode, String message, int category) {
      super(code, extendedCode, message, category);
   }
   
   public ElMimeEncodingException(int code, int extendedCode, String message, String arg1) {
      super(code, extendedCode, message, arg1);
   }
   
   public ElMimeEncodingException(int code, int extendedCode, String message, int locationCode, int category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElMimeEncodingException(int code, int extendedCode, String message, int locationCode, String category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElMimeEncodingException(int code, int extendedCode, String message, String arg1, String arg2) {
      super(code, extendedCode, message, arg1, arg2);
   }
   
   /**
    * The four ints follow the symbolic name in order and reach EObnoRixError through
    * ElStreamException without change.
    */
   public ElMimeEncodingException(int code, String symbolicName, int p3, int p4, int p5, int p6) {
      super(code, symbolicName, p3, p4, p5, p6);
   }
   
   public ElMimeEncodingException(String msg, Throwable cause) {
      super(msg, cause);
   }
   
   /**
    * A literal null e also matches the (int, String, String) overload, so it needs a cast.
    */
   public ElMimeEncodingException(int code, String symbolicName, Exception e) {
      super(code, symbolicName, e);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, String arg1) {
      super(code, symbolicName, arg1);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, String arg1, int param) {
      super(code, symbolicName, arg1, param);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, String arg1, int param1, int param2) {
      super(code, symbolicName, arg1, param1, param2);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, String arg1, String arg2) {
      super(code, symbolicName, arg1, arg2);
   }
   
   /**
    * A literal null argument fits both this and the String constructor, so it must be cast to pick
    * one.
    */
   public ElMimeEncodingException(Throwable arg0) {
      super(arg0);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, boolean p3) {
      super(code, symbolicName, p3);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, int p3) {
      super(code, symbolicName, p3);
   }
   
   public ElMimeEncodingException(int code, String symbolicName) {
      super(code, symbolicName);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, int p3, int p4) {
      super(code, symbolicName, p3, p4);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, int p3, int p4, int p5) {
      super(code, symbolicName, p3, p4, p5);
   }
   
   public ElMimeEncodingException(int code, String symbolicName, int p3, String arg1) {
      super(code, symbolicName, p3, arg1);
   }
   
   static {
      // variable init
      fpc_init_typed_consts_helper();
   }
   
   /**
    * Has an empty body, so calling it, as the static block does on class load, changes no state.
    */
   public static void fpc_init_typed_consts_helper() {
   
   }
}
