/*
 * Defines a PKCS#11 manager exception type that adds no state or behavior of its own. Each
 * constructor passes its arguments unchanged to the matching EElPKCS11Error constructor, so
 * building the message and handling the facility and code all stay in that base class. A handler
 * can catch this type apart from other EElPKCS11Error instances. The static initializer only calls
 * an empty helper.
 */
package obnorix.PKI;

public class EPKCS11ManagerError extends EElPKCS11Error 
{

    public EPKCS11ManagerError()
    {
        super();
    }

    /**
     * Facility, code and itemString forms: the numeric and string values after itemString are
     * passed on in the same order, so the base class decides what they mean.
     */
    public EPKCS11ManagerError(int facility, int code, String itemString)
    {
        super(facility, code, itemString);
    }

    public EPKCS11ManagerError(int facility, int code, String itemString, int param)
    {
        super(facility, code, itemString, param);
    }

    public EPKCS11ManagerError(int facility, int code, String itemString, int param1, int param2)
    {
        super(facility, code, itemString, param1, param2);
    }

    public EPKCS11ManagerError(int facility, int code, String itemString, int param, String paramStr)
    {
        super(facility, code, itemString, param, paramStr);
    }

    public EPKCS11ManagerError(int facility, int code, String itemString, String paramStr)
    {
        super(facility, code, itemString, paramStr);
    }

    public EPKCS11ManagerError(int facility, int code, String itemString, String paramStr1, String paramStr2)
    {
        super(facility, code, itemString, paramStr1, paramStr2);
    }

    /**
     * Facility plus literal message forms: the trailing int and String extras go to the base
     * constructor in the order given.
     */
    public EPKCS11ManagerError(int facility, String message)
    {
        super(facility, message);
    }

    public EPKCS11ManagerError(int facility, String message, int extra)
    {
        super(facility, message, extra);
    }

    public EPKCS11ManagerError(int facility, String message, int extra1, int extra2)
    {
        super(facility, message, extra1, extra2);
    }

    public EPKCS11ManagerError(int facility, String message, int extra1, int extra2, int extra3)
    {
        super(facility, message, extra1, extra2, extra3);
    }

    public EPKCS11ManagerError(int facility, String message, int extra1, int extra2, int extra3, int extra4)
    {
        super(facility, message, extra1, extra2, extra3, extra4);
    }

    public EPKCS11ManagerError(int facility, String message, int extra, String extraString)
    {
        super(facility, message, extra, extraString);
    }

    /**
     * Takes an Exception as the cause, while the overload without a facility accepts any
     * Throwable.
     */
    public EPKCS11ManagerError(int facility, String message, Exception innerException)
    {
        super(facility, message, innerException);
    }

    public EPKCS11ManagerError(int facility, String message, String extraString)
    {
        super(facility, message, extraString);
    }

    public EPKCS11ManagerError(int facility, String message, String extraString, int extra)
    {
        super(facility, message, extraString, extra);
    }

    public EPKCS11ManagerError(int facility, String message, String extraString1, int extra1, int extra2)
    {
        super(facility, message, extraString1, extra1, extra2);
    }

    public EPKCS11ManagerError(int facility, String message, String extraString1, String extraString2)
    {
        super(facility, message, extraString1, extraString2);
    }

    /**
     * The boolean is passed through unchanged, and its effect is decided by the base class.
     */
    public EPKCS11ManagerError(int facility, String message, boolean wide)
    {
        super(facility, message, wide);
    }

    public EPKCS11ManagerError(String message)
    {
        super(message);
    }

    public EPKCS11ManagerError(String message, Throwable innerException)
    {
        super(message, innerException);
    }

    /**
     * The format string and argument array are forwarded together and are not formatted here.
     */
    public EPKCS11ManagerError(String format, Object[] args)
    {
        super(format, args);
    }

    public EPKCS11ManagerError(Throwable innerException)
    {
        super(innerException);
    }

    /**
     * Runs once when the class loads; the helper it calls is empty, so loading has no side effect
     * from this class.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
