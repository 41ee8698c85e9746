/*
 * Holds shared state and helpers for certificate validation. It provides lazily built,
 * process-wide singletons for a validator template and a CTL manager, string formatters for
 * describing certificates and settings in logs, a routine that merges chain validation results,
 * and numeric error codes grouped by CRL, OCSP and CTL. Both getters use double-checked locking
 * around the SBUtils global lock and register each new object with SBUtils.registerGlobalObject,
 * so later callers get the same instance. The template getter reads G_UseSharedSystemStorages only
 * when it first builds the template.
 */
package obnorix.Base;

import java.util.Date;

public final class SBCertValidator 
{
	/**
	 * PEM text of a root certificate, kept as one constant string with CRLF line ends between the
	 * BEGIN and END markers.
	 */
	static final String SB_CTL_MICROSOFT_ROOT = "-----BEGIN CERTIFICATE-----\r\n" +
                              "MIIF7TCCA9WgAwIBAgIQKMw6Jb+6RKxEmptYa0M5qjANBgkqhkiG9w0BAQsFADCB\r\n" +
                              "iDELMAkGA1UEBhMCVVMxEzARBgNVBAgTCldhc2hpbmd0b24xEDAOBgNVBAcTB1Jl\r\n" +
                              "ZG1vbmQxHjAcBgNVBAoTFU1pY3Jvc29mdCBDb3Jwb3JhdGlvbjEyMDAGA1UEAxMp\r\n" +
                              "TWljcm9zb2Z0IFJvb3QgQ2VydGlmaWNhdGUgQXV0aG9yaXR5IDIwMTAwHhcNMTAw\r\n" +
                              "NjIzMjE1NzI0WhcNMzUwNjIzMjIwNDAxWjCBiDELMAkGA1UEBhMCVVMxEzARBgNV\r\n" +
                              "BAgTCldhc2hpbmd0b24xEDAOBgNVBAcTB1JlZG1vbmQxHjAcBgNVBAoTFU1pY3Jv\r\n" +
                              "c29mdCBDb3Jwb3JhdGlvbjEyMDAGA1UEAxMpTWljcm9zb2Z0IFJvb3QgQ2VydGlm\r\n" +
                              "aWNhdGUgQXV0aG9yaXR5IDIwMTAwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIK\r\n" +
                              "AoICAQC5CJ4o5OTsBk5QaLNBxXvrrraOr4G6IkQfZTRpTL5wQBfyFnvief2G7Q05\r\n" +
                              "9BuorZKQHss9do9a2bWREC48BY2KbSRU5x/tVq2DtFCcFaUXdIhZIPwIxYR202jU\r\n" +
                              "byh4zly481CQRP/jY1++oZoslhUE1gf+HoQh4EIxEcQoNpTPUKRinsnWq3EAslsM\r\n" +
                              "5pbUCiSW9f/G1bcb18u3IWKvEtyhXTfjGvsaRpjAm8DnYx8qCJMCfh5qjvKfGInk\r\n" +
                              "IoWisYRXQP/1DthvnO3iRTEBzRfpf7CBReOqIUAmoXKqp088AQV+7oNYsV4GY5li\r\n" +
                              "kXiCtw2TDCRqtBvbJ+xflQQ/k0ow9ZcYs6f5GaeTMx0ByNsiUlzXJclG+aL7h1lD\r\n" +
                              "vptisY0thkQaRqx4YX4wCfquicRBKiJmA5E5RZzHiwyoyg0v+1LqDPdjMyOd/rAf\r\n" +
                              "rWfWp1ADxgRwY7UssYZaQ7f7rvluKW4hIUEmBozJw+6wwoWTobmF2eYybEtMP9Zd\r\n" +
                              "o+W1nXfDnMBVt3QA47g4q4OXUOGaQiQdxsCjMNEaWshSNPdz8ccYHzOteuzLQWDz\r\n" +
                              "I5QgwkhFrFxRxi6AwuJ3Fb2Fh+02nZaR7gC1o3Dsn+ONgGiDdrqvXXBSIhbiZvu6\r\n" +
                              "s8XC9z4vd6bK3sGmxkhMwzdRI9Mn17hOcJbwoUR2r3jPmuFmEwIDAQABo1EwTzAL\r\n" +
                              "BgNVHQ8EBAMCAYYwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQU1fZWy4/oolxi\r\n" +
                              "aNE9lJBb186aGMQwEAYJKwYBBAGCNxUBBAMCAQAwDQYJKoZIhvcNAQELBQADggIB\r\n" +
                              "AKylloy/u66m9tdxh0MxVoj9HDJxWzW31PCR8q834hTx8wImBT4WFH8UurhP+4my\r\n" +
                              "sufUCcxtuVs7ZGVwZrfysVrfGgLz9VG4Z215879We+SEuSsem0CcJjT5RxiYadgc\r\n" +
                              "17bRv49hwmfEte9gQ44QGzZJ5CDKrafBsSdlCfjN9Vsq0IQz8+8f8vWcC1iTN6B1\r\n" +
                              "oN5y3mx1KmYi9YwGMFafQLkwqkB3FYLXi+zA07K9g8V3DB6urxlToE15cZ8PrzDO\r\n" +
                              "Z/nWLMwiQXoH8pdCGM5ZeRBV3m8Q5Ljag2ZAFgloI1uXLiaaArtXjMW4umliMoCJ\r\n" +
                              "nqH9wJJ8eyszGYQqY8UAaGL6n0eNmXpFOqfp7e5pQrXzgZtHVhB7/HA2hBhz6u/5\r\n" +
                              "l02eMyPdJgu6Krc/RNyDJ/+9YVkrEbfKT9vFiwwcMa4y+Pi5Qvd/3GGadrFaBOER\r\n" +
                              "PWZFtxhxvskkhdbz1LpBNF0SLSW5jaYTSG1LsAd9mZMJYYF0VyaKq2nj5NnHiMwk\r\n" +
                              "2OxSJFwevJEU4pbe6wrant1fs1vb1ILsxiBQhyVAOvvH7s3+M+Vuw4QJVQMlOcDp\r\n" +
                              "NV1lMaj2v6AJzSnHszYyLtyV84PBWs+LjfbqsyH4pO0eMQ62TBGrYAukEiMiF6M2\r\n" +
                              "ZIKRBBLgq28ey1AFYbRA/1mGcdHVM2l8qXOKONdkDPFp\r\n" +
                              "-----END CERTIFICATE-----\r\n";

	final static String SB_CTL_MICROSOFT = "http://ctldl.windowsupdate.com/msdownload/update/v3/static/trustedr/en/";  
	
	static TElCTLManager G_CTLManager;
	static TElCacheCertStorage G_CertCache;
	/**
	 * Declared volatile so that a thread on the unlocked fast path of getCertificateValidatorTpl
	 * sees the template only once it has been fully set up.
	 */
	static volatile TElX509CertificateValidator G_CertValidatorTpl; 

	final static String SFailedToLoadCTL = "Failed to load CTL";


	/**
	 * Builds the shared template once under the global lock. The second null check inside the lock
	 * stops two threads that both saw null from each building a template.
	 */
	public final static TElX509CertificateValidator getCertificateValidatorTpl() {
		if (G_CertValidatorTpl == null) {
			SBUtils.acquireGlobalLock();
			try {
				if (G_CertValidatorTpl == null) {
					// The template is built in a local and stored in the field only at the end, so
					// no caller can get a template whose system storages are still loading.
					final TElX509CertificateValidator tpl = new TElX509CertificateValidator();
					SBUtils.registerGlobalObject(tpl);
                    // This flag is read only on the first build, so changing it later has no
                    // effect on a template that already exists.
                    if (SBCertValidator.G_UseSharedSystemStorages) {
                    	try {
                    		// If this throws, the template is still stored and returned, just
                    		// without the system storages.
                    		tpl.initializeAndroidStorages();
                    	} catch (final Throwable t) {
                    		// failures while loading the system storages are ignored
                    	}
                    }
					G_CertValidatorTpl = tpl;
				}
			} finally {
				// Released in finally so that a failure while building does not leave the global
				// lock held.
				SBUtils.releaseGlobalLock();
			}
		}
		return G_CertValidatorTpl;
	}

	/**
	 * Creates the manager the same lazy, locked way as the template getter, and registers it as a
	 * global object right after construction.
	 */
	public final static TElCTLManager getCTLManager() {
		if (G_CTLManager == null) {
			SBUtils.acquireGlobalLock();
			try {
				if (G_CTLManager == null) {
					G_CTLManager = new TElCTLManager();
					SBUtils.registerGlobalObject(G_CTLManager);
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_CTLManager;
	}

	static final String dateTimeToStr(final Date dateTime) { 
		return dateTime.toString();
	}
	
	/**
	 * Builds a one-line description for logs. A null certificate gives "<NULL>". Otherwise it
	 * gives the subject DN and the SHA-1 hash with bytes separated by ':' (0x3A). With
	 * showValidityDate set, it also appends the issuer DN, the serial number and the validity
	 * range, giving "..., issuer: ..., s/n: ..., valid from X to Y".
	 */
	static final String getCertIdentifierForLogger(final TElX509Certificate certificate, 
																										 final boolean showValidityDate) {
		String result;
		  
		if (certificate == null) {  
			result = "<NULL>";  
		} else {  
			result = "";  
			result = result + certificate.getSubjectRDN().saveToDNString() + 
																		 ", hash: " + SBBufferUtils.beautifyBinaryString(SBBufferUtils.binaryToString(
																				 		SBBufferUtils.digestToByteArray160(certificate.getHashSHA1())
																				 	)
																		 	, (char)0x3A); 
  
			if (showValidityDate) {  
				result = result + 
																			 ", issuer: " + certificate.getIssuerRDN().saveToDNString() +  
																			 ", s/n: " + SBBufferUtils.beautifyBinaryString(
																			 		SBBufferUtils.binaryToString(certificate.getSerialNumber())
																			 	, (char)0x3A) + 
																			 ", valid from " + SBDateUtils.dateToString(certificate.getValidFrom()) +  
																			 " to " + SBDateUtils.dateToString(certificate.getValidTo());  
			}  
		}  
		return result; 
	}

	final static String crossCertificationValidationStrategyToStr(
			TSBX509CrossCertificationValidationStrategy cxcValidationStrategy) 
	{
		// Maps by ordinal, so the labels follow the declaration order of the strategy values: 0 is
		// Optimistic, 1 Pessimistic, 2 Smart and 3 No Cross Certification. Any other ordinal gives
		// "Unknown".
		switch (cxcValidationStrategy.fpcOrdinal()) {
			case 0:
				return "Optimistic";
			case 1:
				return "Pessimistic";
			case 2:
				return "Smart";
			case 3:
				return "No Cross Certification";
			default:
				return "Unknown";
		}
	}

	/**
	 * Gives the display text "True" or "False" for the flag b.
	 */
	static final String boolToStr(final boolean b, final boolean mirror) {
		String result;
		if (b) {
			result = "True";
		} else {
			result = "False"; 
		}
		return result;
	}
	
	public static boolean G_IgnoreExpiredMSCTLSigningCert = false;	

	/**
	 * Each system store value is a distinct single bit: 1, 2, 4 or 8.
	 */
	public static final byte SB_SYSTEMSTORE_APPLE   = 2;  
	public static final byte SB_SYSTEMSTORE_JAVA    = 4;  
	public static final byte SB_SYSTEMSTORE_LINUX   = 8;  
	public static final byte SB_SYSTEMSTORE_WINDOWS = 1;  
    
	/**
	 * Each error code is an offset from its group base: CRL codes 1001 to 1005 from 1000, OCSP
	 * codes 2001 to 2005 from 2000, and the CTL load failure 2101 from 2100.
	 */
	public static final short SB_VALIDATOR_CTL_ERROR_BASE             = 2100;  
	public static final short SB_VALIDATOR_CTL_ERROR_FAILED_TO_LOAD_CTL    = 2101;  
	public static final short SB_VALIDATOR_CRL_ERROR_BASE             = 1000;  
	public static final short SB_VALIDATOR_CRL_ERROR_CERT_REVOKED          = 1005;  
	public static final short SB_VALIDATOR_CRL_ERROR_NO_CRLS_RETRIEVED     = 1004;  
	public static final short SB_VALIDATOR_CRL_ERROR_NO_RETRIEVER          = 1002;  
	public static final short SB_VALIDATOR_CRL_ERROR_RETRIEVER_FAILED      = 1003;  
	public static final short SB_VALIDATOR_CRL_ERROR_VALIDATION_FAILED     = 1001;  
	public static final short SB_VALIDATOR_OCSP_ERROR_BASE            = 2000;  
	public static final short SB_VALIDATOR_OCSP_ERROR_CERT_REVOKED          = 2005;  
	public static final short SB_VALIDATOR_OCSP_ERROR_CLIENT_FAILED         = 2003;  
	public static final short SB_VALIDATOR_OCSP_ERROR_INVALID_RESPONSE      = 2004;  
	public static final short SB_VALIDATOR_OCSP_ERROR_NO_CLIENT             = 2002;  
	public static final short SB_VALIDATOR_OCSP_ERROR_VALIDATION_FAILED     = 2001;  

	public static boolean G_UseSharedSystemStorages = true;
	
	

	/**
	 * Appends copies of the source entries to dest but skips entries with a null certificate, so
	 * dest may grow by fewer than source.getCount() entries.
	 */
	static final void appendResults(final TElX509ChainEntryValidationResultList source, 
																	final TElX509ChainEntryValidationResultList dest) {
		int i, j;
		int m;  
		  
		for (i = 0, m = source.getCount(); i < m; i++) {   
		  if (source.getValidationResults(i).getCertificate() != null) { 
		    // add returns the index j of the new entry, which the loop below needs to reach that
		    // entry's own validation stack.
		    j = dest.add(source.getValidationResults(i).getCertificate(), 
		    						 source.getValidationResults(i).getValidity(), 
		    						 source.getValidationResults(i).getReason(), 
		    						 source.getValidationResults(i).getTrusted(), 
		    						 source.getValidationResults(i).getDoContinue(), 
		    						 true); 
		    									 
		    // Copies the source entry's stack items one by one, in their original order, onto the
		    // new entry's stack.
		    for (int k = 0, n = source.getValidationResults(i).getValidationStack().getCount(); k < n; k++) {  
		    	dest.getValidationResults(j).getValidationStack().add_2(
		    			source.getValidationResults(i).getValidationStack().getItem(k));
		    }  
		  }   
		} 
	}

}
