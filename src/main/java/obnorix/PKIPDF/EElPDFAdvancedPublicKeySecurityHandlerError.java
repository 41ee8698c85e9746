/*
 * Defines an exception type with no fields or logic of its own, under
 * EElPDFPublicKeySecurityHandlerError, so any handler catching that parent also catches it. Every
 * constructor passes its arguments unchanged and in the same order to the matching superclass
 * constructor. A static initializer calls an empty helper once when the class loads.
 */
package obnorix.PKIPDF;

import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;

public class EElPDFAdvancedPublicKeySecurityHandlerError extends EElPDFPublicKeySecurityHandlerError {
   /**
    * Relies on the superclass no-argument constructor, which Java calls implicitly here.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError() {
   }

   /**
    * In this group of constructors, two int arguments come before the message; what they mean is
    * set by the superclass, not here.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int code2, String message) {
      super(code, code2, message);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int code2, String message, int arg) {
      super(code, code2, message, arg);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int code2, String message, int arg1, int arg2) {
      super(code, code2, message, arg1, arg2);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int code2, String message, int arg1, String arg2) {
      super(code, code2, message, arg1, arg2);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int code2, String message, String arg) {
      super(code, code2, message, arg);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int code2, String message, String arg1, String arg2) {
      super(code, code2, message, arg1, arg2);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message) {
      super(code, message);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int arg) {
      super(code, message, arg);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int arg1, int arg2) {
      super(code, message, arg1, arg2);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int arg1, int arg2, int arg3) {
      super(code, message, arg1, arg2, arg3);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int arg1, int arg2, int arg3, int arg4) {
      super(code, message, arg1, arg2, arg3, arg4);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int arg1, String arg2) {
      super(code, message, arg1, arg2);
   }

   /**
    * Of the cause-taking forms, this one accepts an Exception alongside a code, while the forms
    * below take any Throwable without a code.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, Exception cause) {
      super(code, message, cause);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String arg) {
      super(code, message, arg);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String arg1, int arg2) {
      super(code, message, arg1, arg2);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String arg1, int arg2, int arg3) {
      super(code, message, arg1, arg2, arg3);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String arg1, String arg2) {
      super(code, message, arg1, arg2);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, boolean flag) {
      super(code, message, flag);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(String message) {
      super(message);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Takes the message and an Object array; what is done with the array is left entirely to the
    * superclass.
    */
   public EElPDFAdvancedPublicKeySecurityHandlerError(String format, Object[] args) {
      super(format, args);
   }

   public EElPDFAdvancedPublicKeySecurityHandlerError(Throwable cause) {
      super(cause);
   }

   /**
    * Being public and static, it can also be called directly, and each call returns at once.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   static {
      // Runs once per class load, before any constructor of this class can complete.
      fpc_init_typed_consts_helper();
   }
}
