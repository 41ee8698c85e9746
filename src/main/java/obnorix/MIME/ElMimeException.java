/*
 * Base MIME exception type derived from EObnoRixError. ElMimePartHandlerException extends it, so
 * catching this class also catches part handler failures, but not the encoding exceptions, which
 * descend from ElStreamException. Every constructor passes its arguments unchanged to the
 * EObnoRixError constructor with the same parameter list, and each subclass constructor with a
 * matching signature reaches that constructor in turn. The static block calls an empty helper when
 * the class loads.
 */
package obnorix.MIME;

import obnorix.Base.EObnoRixError;

@SuppressWarnings("unused")
public class ElMimeException extends EObnoRixError {
   
   public ElMimeException() {
      super();
   }
   
   public ElMimeException(String msg) {
      super(msg);
   }
   
   /**
    * A literal null for args is ambiguous against the (String, Throwable) overload, so a cast is
    * needed.
    */
   public ElMimeException(String msg, Object[] args) {
      super(msg, args);
   }
   
   public ElMimeException(int code, int extendedCode, String message) {
      super(code, extendedCode, message);
   }
   
   public ElMimeException(int code, int extendedCode, String message, int category) {
      super(code, extendedCode, message, category);
   }
   
   public ElMimeException(int code, int extendedCode, String message, String arg1) {
      super(code, extendedCode, message, arg1);
   }
   
   public ElMimeException(int code, int extendedCode, String message, int locationCode, int category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElMimeException(int code, int extendedCode, String message, int locationCode, String category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public ElMimeException(int code, int extendedCode, String message, String arg1, String arg2) {
      super(code, extendedCode, message, arg1, arg2);
   }
   
   /**
    * The four ints are handed on in the order they follow the symbolic name.
    */
   public ElMimeException(int code, String symbolicName, int p3, int p4, int p5, int p6) {
      super(code, symbolicName, p3, p4, p5, p6);
   }
   
   public ElMimeException(String msg, Throwable cause) {
      super(msg, cause);
   }
   
   /**
    * Written as a literal null, e also fits the (int, String, String) overload, so the call needs
    * a cast.
    */
   public ElMimeException(int code, String symbolicName, Exception e) {
      super(code, symbolicName, e);
   }
   
   public ElMimeException(int code, String symbolicName, String arg1) {
      super(code, symbolicName, arg1);
   }
   
   public ElMimeException(int code, String symbolicName, String arg1, int param) {
      super(code, symbolicName, arg1, param);
   }
   
   public ElMimeException(int code, String symbolicName, String arg1, int param1, int param2) {
      super(code, symbolicName, arg1, param1, param2);
   }
   
   public ElMimeException(int code, String symbolicName, String arg1, String arg2) {
      super(code, symbolicName, arg1, arg2);
   }
   
   /**
    * Wraps another throwable; message handling is left to EObnoRixError.
    */
   public ElMimeException(Throwable arg0) {
      super(arg0);
   }
   
   /**
    * The boolean is passed through as the third argument, and EObnoRixError sets its meaning.
    */
   public ElMimeException(int code, String symbolicName, boolean p3) {
      super(code, symbolicName, p3);
   }
   
   public ElMimeException(int code, String symbolicName, int p3) {
      super(code, symbolicName, p3);
   }
   
   public ElMimeException(int code, String symbolicName) {
      super(code, symbolicName);
   }
   
   public ElMimeException(int code, String symbolicName, int p3, int p4) {
      super(code, symbolicName, p3, p4);
   }
   
   public ElMimeException(int code, String symbolicName, int p3, int p4, int p5) {
      super(code, symbolicName, p3, p4, p5);
   }
   
   public ElMimeException(int code, String symbolicName, int p3, String arg1) {
      super(code, symbolicName, p3, arg1);
   }
   
   static {
      // variable init
      fpc_init_typed_consts_helper();
   }
   
   /**
    * Has an empty body; the static block above calls it when the class loads, and that call
    * changes nothing.
    */
   public static void fpc_init_typed_consts_helper() {
   
   }
}
