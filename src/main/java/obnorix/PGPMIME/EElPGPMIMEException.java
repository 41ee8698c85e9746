/*
 * Exception type for PGP/MIME errors, built on ElMimePartHandlerException. Each constructor except
 * the no-argument one forwards its arguments in the same order to the parent constructor with the
 * same parameter list, covering error codes, format strings, int, string and boolean parameters,
 * inner exceptions, causes and argument arrays. The static block calls
 * fpc_init_typed_consts_helper once at class load, and that helper has an empty body.
 */
package obnorix.PGPMIME;

import obnorix.MIME.ElMimePartHandlerException;

public class EElPGPMIMEException extends ElMimePartHandlerException {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * No explicit super call, so the parent's no-argument constructor runs and no error code or
     * message is set here.
     */
    public EElPGPMIMEException() {

    }

    /**
     * These overloads take an int in place of a format string as the second argument; the parent
     * decides how it is used.
     */
    public EElPGPMIMEException(int ErrorCode, int Param1, String Param2) {
        super(ErrorCode, Param1, Param2);
    }

    public EElPGPMIMEException(int ErrorCode, int Param1, String Param2, int Param3) {
        super(ErrorCode, Param1, Param2, Param3);
    }

    public EElPGPMIMEException(int ErrorCode, int Param1, String Param2, int Param3, int Param4) {
        super(ErrorCode, Param1, Param2, Param3, Param4);
    }

    public EElPGPMIMEException(int ErrorCode, int Param1, String Param2, int Param3, String Param4) {
        super(ErrorCode, Param1, Param2, Param3, Param4);
    }

    public EElPGPMIMEException(int ErrorCode, int Param1, String Param2, String Param3) {
        super(ErrorCode, Param1, Param2, Param3);
    }

    public EElPGPMIMEException(int ErrorCode, int Param1, String Param2, String Param3, String Param4) {
        super(ErrorCode, Param1, Param2, Param3, Param4);
    }

    public EElPGPMIMEException(int ErrorCode, String Format) {
        super(ErrorCode, Format);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, int Param1) {
        super(ErrorCode, Format, Param1);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, int Param1, int Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, int Param1, int Param2, int Param3) {
        super(ErrorCode, Format, Param1, Param2, Param3);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, int Param1, int Param2, int Param3, int Param4) {
        super(ErrorCode, Format, Param1, Param2, Param3, Param4);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, int Param1, String Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    /**
     * The inner error must be an Exception here, while the Throwable overloads below accept any
     * Throwable.
     */
    public EElPGPMIMEException(int ErrorCode, String Format, Exception InnerException) {
        super(ErrorCode, Format, InnerException);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, String Param1) {
        super(ErrorCode, Format, Param1);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, String Param1, int Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, String Param1, int Param2, int Param3) {
        super(ErrorCode, Format, Param1, Param2, Param3);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, String Param1, String Param2) {
        super(ErrorCode, Format, Param1, Param2);
    }

    public EElPGPMIMEException(int ErrorCode, String Format, boolean Param1) {
        super(ErrorCode, Format, Param1);
    }

    public EElPGPMIMEException(String Format) {
        super(Format);
    }

    public EElPGPMIMEException(String Format, Throwable Cause) {
        super(Format, Cause);
    }

    /**
     * The array is forwarded as one value, not spread into separate arguments.
     */
    public EElPGPMIMEException(String Format, Object[] Args) {
        super(Format, Args);
    }

    public EElPGPMIMEException(Throwable Cause) {
        super(Cause);
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
