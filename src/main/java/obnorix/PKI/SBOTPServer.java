/*
 * Defines three string constants, each equal to its own name.
 */
package obnorix.PKI;

public final class SBOTPServer
{
    public static final String HOTPUser = "HOTPUser";
    public static final String OTPUser = "OTPUser";
    public static final String TOTPUser = "TOTPUser";
}
