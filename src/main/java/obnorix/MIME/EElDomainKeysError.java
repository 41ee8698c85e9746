/*
 * Exception type for DomainKeys failures that sits directly under EObnoRixError, not under any of
 * the MIME or stream exceptions in this package. As a result, only a handler for this class or for
 * EObnoRixError will catch it. Callers pick an overload by how they describe the failure: a plain
 * or formatted message, a numeric code pair with a message, or a numeric code with a symbolic name
 * plus extra string, integer, boolean or exception values. Loading the class runs the static
 * block, which calls an empty helper.
 */
package obnorix.MIME;

import obnorix.Base.EObnoRixError;

/**
 * DomainKeys error type; each constructor hands its arguments unchanged to EObnoRixError.
 */
@SuppressWarnings("unused")
public class EElDomainKeysError extends EObnoRixError {
   
   public EElDomainKeysError() {
      super();
   }
   
   public EElDomainKeysError(String msg) {
      super(msg);
   }
   
   /**
    * A literal null for args is ambiguous between this overload and the Throwable one, so a cast
    * is needed to pick one.
    */
   public EElDomainKeysError(String msg, Object[] args) {
      super(msg, args);
   }
   
   public EElDomainKeysError(int code, int extendedCode, String message) {
      super(code, extendedCode, message);
   }
   
   public EElDomainKeysError(int code, int extendedCode, String message, int category) {
      super(code, extendedCode, message, category);
   }
   
   public EElDomainKeysError(int code, int extendedCode, String message, String arg1) {
      super(code, extendedCode, message, arg1);
   }
   
   public EElDomainKeysError(int code, int extendedCode, String message, int locationCode, int category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public EElDomainKeysError(int code, int extendedCode, String message, int locationCode, String category) {
      super(code, extendedCode, message, locationCode, category);
   }
   
   public EElDomainKeysError(int code, int extendedCode, String message, String arg1, String arg2) {
      super(code, extendedCode, message, arg1, arg2);
   }
   
   /**
    * The four ints after the symbolic name go to the superclass in the same order, and their
    * meaning is fixed there.
    */
   public EElDomainKeysError(int code, String symbolicName, int p3, int p4, int p5, int p6) {
      super(code, symbolicName, p3, p4, p5, p6);
   }
   
   public EElDomainKeysError(String msg, Throwable cause) {
      super(msg, cause);
   }
   
   /**
    * A literal null for e matches both this overload and the three-argument String one, so it must
    * be cast.
    */
   public EElDomainKeysError(int code, String symbolicName, Exception e) {
      super(code, symbolicName, e);
   }
   
   public EElDomainKeysError(int code, String symbolicName, String arg1) {
      super(code, symbolicName, arg1);
   }
   
   public EElDomainKeysError(int code, String symbolicName, String arg1, int param) {
      super(code, symbolicName, arg1, param);
   }
   
   public EElDomainKeysError(int code, String symbolicName, String arg1, int param1, int param2) {
      super(code, symbolicName, arg1, param1, param2);
   }
   
   public EElDomainKeysError(int code, String symbolicName, String arg1, String arg2) {
      super(code, symbolicName, arg1, arg2);
   }
   
   public EElDomainKeysError(Throwable arg0) {
      super(arg0);
   }
   
   public EElDomainKeysError(int code, String symbolicName, boolean p3) {
      super(code, symbolicName, p3);
   }
   
   public EElDomainKeysError(int code, String symbolicName, int p3) {
      super(code, symbolicName, p3);
   }
   
   public EElDomainKeysError(int code, String symbolicName) {
      super(code, symbolicName);
   }
   
   public EElDomainKeysError(int code, String symbolicName, int p3, int p4) {
      super(code, symbolicName, p3, p4);
   }
   
   public EElDomainKeysError(int code, String symbolicName, int p3, int p4, int p5) {
      super(code, symbolicName, p3, p4, p5);
   }
   
   public EElDomainKeysError(int code, String symbolicName, int p3, String arg1) {
      super(code, symbolicName, p3, arg1);
   }
   
   static {
      // variable init
      fpc_init_typed_consts_helper();
   }
   
   /**
    * Has an empty body, so the static block's call to it once at class load has no effect.
    */
   public static void fpc_init_typed_consts_helper() {
   
   }
}
