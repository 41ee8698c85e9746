/*
 * Defines client flags: the tso values are separate bits (1, 2, 4) that can be ORed together, and
 * the tsf values are 1 and 2.
 */
package obnorix.Base;

public final class  SBTSPClient
{
public static int tsoIncludeReqPolicy = 1;
public static int tsoIgnoreBadSignature = 2;
public static int tsoIgnoreBadNonce = 4;
public static int tsfRFC3161 = 1;
public static int tsfCMS = 2;

} // SBTSPClient
