/*
 * Carries the settings for DNS over TLS: a certificate validator and a list of server domain
 * names, both stored as given and returned as stored.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDNSOverTLSParameters extends TObject
{
	TElX509CertificateValidator FCertValidator;
	String[] FServerDomains; // of unicodeString;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Starts with an empty domain list.
	 */
	public TElDNSOverTLSParameters(TElX509CertificateValidator aCertValidator)
	{
		super();
		FCertValidator = aCertValidator;
		system.fpc_initialize_array_unicodestring(FServerDomains = new String[0], 0);
	}

	public TElDNSOverTLSParameters(TElX509CertificateValidator aCertValidator, String[] aServerDomains)
	{
		super();
		FCertValidator = aCertValidator;
		// Keeps the given array itself, so later changes to it show through.
		FServerDomains = aServerDomains;
	}

	/**
	 * Leaves both the validator and the domain list null.
	 */
	public TElDNSOverTLSParameters()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElX509CertificateValidator getCertValidator()
	{
		return this.FCertValidator;
	}

	public String[] getServerDomains()
	{
		String[] Result;
		// The empty array made here is replaced at once. The stored field, which may be null, is
		// what is returned.
		system.fpc_initialize_array_unicodestring(Result = new String[0], 0);
		Result = this.FServerDomains;
		return Result;
	}

	public void setServerDomains(String[] Value)
	{
		this.FServerDomains = Value;
	}

}
