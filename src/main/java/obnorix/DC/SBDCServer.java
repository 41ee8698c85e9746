/*
 * Holds the server-side error messages and checkKeyUsage. That method tests a certificate's key
 * usage and extended key usage flags against a comma-separated list of required or forbidden
 * usages. The list is split into tokens and each token maps to one flag. The first flag whose
 * value differs from what its token asks for ends the check with false. Tokens that are too short,
 * or that name no known usage, raise EElDCServerError.
 */
package obnorix.DC;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElX509Certificate;

/**
* Package-level constants and shared helpers for the server side.
*/
public final class SBDCServer
{
	static final String SUnknownKeyID = "Unknown KeyID";
	static final String SUnknownKeySecret = "Unknown key secret";
	static final String SBadSignatureTarget = "Bad signature target";
	static final String SInvalidSignature = "Invalid originator's signature";
	static final String SRequestUnsigned = "Unsigned request received";
	static final String SUnsupportedRequestType = "Unsupported request type";
	static final String SUnsupportedStateType = "Unsupported state type";
	static final String SUnsupportedHashAlgorithm = "Unsupported hash algorithm";
	static final String SSaltTooShort = "Salt is too short";
	static final String SUnsupportedSignatureForm = "Unsupported signature form";
	static final String SNoSigningCertificate = "No signing certificate";
	static final String SOriginatorCertificateNotFound = "Originator's certificate not found";
	static final String SOriginatorCertificateValidationFailed = "Originator's certificate is not valid";
	static final String SUnsupportedSignatureFormat = "Unsupported signature format ({0})";
	static final String SWrongKeyUsageFormat = "Wrong key usage search criteria format";
	public static final boolean checkKeyUsage(TElX509Certificate Certificate, String KeyUsageStr)
	{
		boolean result = false;
		boolean Include = false;
		String TrueKeyUsageStr = "";
		String[] Splits;
		system.fpc_initialize_array_unicodestring(new String[0], 0);
		result = true;
		// A null or empty criteria string, like a split that yields no tokens, returns true
		// without reading the certificate.
		if ((KeyUsageStr == null ? 0 : KeyUsageStr.length()) == 0)
			return result;
		Splits = SBStrUtils.stringSplit(KeyUsageStr, ',', true);
		if ((Splits == null ? 0 : Splits.length) == 0)
			return result;

		// The guard below skips the loop when stop1 is -1; otherwise the do-while visits indexes 0
		// to stop1 in order.
		int stop1 = ((Splits == null ? 0 : Splits.length)-1);
		int i1 = -1;
		if (i1 < stop1)
			do
			{
				i1++;
				String SplIT = Splits[i1];
				// Tokens shorter than two characters are rejected before any flag is read, so a
				// bare '+' or '-' throws. This method trims nothing itself, so any whitespace left
				// by stringSplit counts toward the name.
				if (SplIT == null || SplIT.length() < 2)
					throw new EElDCServerError("Wrong key usage search criteria format");

				// '+' requires the usage, '-' forbids it, no prefix requires it
				switch (Splits[i1].charAt(0))
				{
					case '+':
						Include = true;
						// The name is taken with stringSubstring(token, 2) and lowercased, so
						// matching against the names below ignores case.
						TrueKeyUsageStr = SBStrUtils.stringToLower(SBStrUtils.stringSubstring(Splits[i1], 2));
						break;
					case '-':
						Include = false;
						TrueKeyUsageStr = SBStrUtils.stringToLower(SBStrUtils.stringSubstring(Splits[i1], 2));
						break;
					default:
						Include = true;
						TrueKeyUsageStr = SBStrUtils.stringToLower(Splits[i1]);
						break;
				}

				// Example: "Signature" takes the default branch and becomes "signature" with
				// Include true, so it passes only if getDigitalSignature() is true. A '-' token
				// passes only when its flag is false.
				if (SBStrUtils.stringEquals("signature", TrueKeyUsageStr))
				{
					// A mismatch returns false at once, so later tokens are never examined, and a
					// malformed token after a failing one does not throw.
					if (!(Certificate.getExtensions().getKeyUsage().getDigitalSignature() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("nonrepudiation", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getNonRepudiation() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("keyencipherment", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getKeyEncipherment() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("dataencipherment", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getDataEncipherment() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("keyagreement", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getKeyAgreement() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("keycertsign", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getKeyCertSign() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("crlsign", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getCRLSign() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("encipheronly", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getEncipherOnly() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("decipheronly", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getKeyUsage().getDecipherOnly() == Include))
						return false;
					continue;
				}
				// From here on the flags come from the extended key usage extension instead of the
				// key usage extension.
				if (SBStrUtils.stringEquals("serverauth", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getServerAuthentication() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("clientauth", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getClientAuthentication() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("codesigning", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getCodeSigning() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("emailprotection", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getEmailProtection() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("timestamping", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getTimeStamping() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("ocspsigning", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getOCSPSigning() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("smartcardlogon", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getSmartCardLogon() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("keypurposeclientauth", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getKeyPurposeClientAuth() == Include))
						return false;
					continue;
				}
				if (SBStrUtils.stringEquals("keypurposekdc", TrueKeyUsageStr))
				{
					if (!(Certificate.getExtensions().getExtendedKeyUsage().getKeyPurposeKDC() == Include))
						return false;
					continue;
				}

				// Reached only when the lowercased name equals none of the usages tested above.
				throw new EElDCServerError("Wrong key usage search criteria format");
			}
			while (!(stop1 <= i1));

		// Every token matched its flag, so result is still true.
		return result;
	}
}
