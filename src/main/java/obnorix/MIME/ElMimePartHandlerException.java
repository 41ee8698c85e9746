/*
 * Exception type for MIME part handler failures that extends ElMimeException, so handlers for
 * ElMimeException or EObnoRixError catch it too. Every constructor forwards its arguments
 * unchanged to the ElMimeException constructor with the same parameters, which forwards them again
 * to EObnoRixError, where codes, messages and causes end up stored. An overload added here only
 * compiles if ElMimeException offers the matching one. The static block calls an empty helper at
 * class load.
 */
package obnorix.MIME;

@SuppressWarnings("unused")
public class ElMimePartHandlerException extends ElMimeException {
   
   public ElMimePartHandlerException() {
      super();
   }
   
   public ElMimePartHandlerException(String msg) {
      super(msg);
   }
   
   /**
    * Passing null literally as args clashes with the (String, Throwable) overload and needs a
    * cast.
    */
   public ElMimePartHandlerException(String msg, Object[] args) {
      super(msg, args);
   }
   
   public ElMimePartHandlerException(int code, int extendedCode, String message) {
      super(code, extendedCode, message);
   }
   
   public ElMimePartHandlerException(int code, int extendedCode, String message, int category) {
      super(code, extendedCode, message, category);
   }
   
   public ElMimePartHandlerException(int code, int extendedCode, String message, String arg1) {
      super(code, extendedCode, message, arg1);
   }
   
   public ElMimePartHandlerException(int code, int extendedCode, String message, int locationCode, int category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElMimePartHandlerException(int code, int extendedCode, String message, int locationCode, String category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElMimePartHandlerException(int code, int extendedCode, String message, String arg1, String arg2) {
      super(code, extendedCode, message, arg1, arg2);
   }
   
   /**
    * The four ints pass through both superclass levels in the order given.
    */
   public ElMimePartHandlerException(int code, String symbolicName, int p3, int p4, int p5, int p6) {
      super(code, symbolicName, p3, p4, p5, p6);
   }
   
   public ElMimePartHandlerException(String msg, Throwable cause) {
      super(msg, cause);
   }
   
   /**
    * A literal null e also matches the (int, String, String) overload, so cast it to choose.
    */
   public ElMimePartHandlerException(int code, String symbolicName, Exception e) {
      super(code, symbolicName, e);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, String arg1) {
      super(code, symbolicName, arg1);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, String arg1, int param) {
      super(code, symbolicName, arg1, param);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, String arg1, int param1, int param2) {
      super(code, symbolicName, arg1, param1, param2);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, String arg1, String arg2) {
      super(code, symbolicName, arg1, arg2);
   }
   
   /**
    * A literal null here clashes with the String constructor, so cast it to Throwable or String.
    */
   public ElMimePartHandlerException(Throwable arg0) {
      super(arg0);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, boolean p3) {
      super(code, symbolicName, p3);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, int p3) {
      super(code, symbolicName, p3);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName) {
      super(code, symbolicName);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, int p3, int p4) {
      super(code, symbolicName, p3, p4);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, int p3, int p4, int p5) {
      super(code, symbolicName, p3, p4, p5);
   }
   
   public ElMimePartHandlerException(int code, String symbolicName, int p3, String arg1) {
      super(code, symbolicName, p3, arg1);
   }
   
   static {
      // variable init
      fpc_init_typed_consts_helper();
   }
   
   /**
    * Does nothing; the static block calls it on load, so loading has no side effect from it.
    */
   public static void fpc_init_typed_consts_helper() {
   
   }
}
