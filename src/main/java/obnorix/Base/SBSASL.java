package obnorix.Base;

public final class SBSASL {

	public static final TElSASLClient createSASLClient(String mechanism)
	{
		if (!SBStrUtils.stringIsEmpty(mechanism))
		{
			if (SBStrUtils.stringEquals(mechanism, SB_SASL_MECHANISM_PLAIN, true))
				return new TElSASLPlainClient();
			else if (SBStrUtils.stringEquals(mechanism, SB_SASL_MECHANISM_LOGIN, true))
				return new TElSASLLoginClient();
			else if (SBStrUtils.stringEquals(mechanism, SB_SASL_MECHANISM_CRAM_MD5, true))
				return new TElSASLCRAMMD5Client();
			else if (SBStrUtils.stringEquals(mechanism, SB_SASL_MECHANISM_DIGEST_MD5, true))
				return new TElSASLDigestMD5Client();
			else if (SBStrUtils.stringEquals(mechanism, SB_SASL_MECHANISM_XOAUTH2, true))
				return new TElSASLXOAuth2Client();
		}

		return null;
	} 

	public static final TElSASLClient createSASLClient(String[] mechArray)
	{
		int i = (mechArray != null ? mechArray.length : 0) - 1;    
    	TElSASLClient client = null;    
    	if (i >= 0)
    	{
    		int j = -1;
        	do 
        	{
        		j++;
        		client = createSASLClient(mechArray[j]);   
        	} 
        	while ((client == null) && (i > j));
    	}
		return client;    
	}

	/**
	 * The SBSASL unit error base.
	 */
	public static final short SB_SASL_ERROR_BASE = -17840;

	/**
	 * Invalid challenge error message from the server.
	 */
	public static final short SB_SASL_DIGEST_ERROR_INVALID_CHALLENGE = -17837;

	/**
	 * Invalid realm error constant.
	 */
	public static final short SB_SASL_DIGEST_ERROR_INVALID_REALM = -17836;

	/**
	 * The parameter was not specified error constant.
	 */
	public static final short SB_SASL_DIGEST_ERROR_PARAMETER_NOT_SPECIFIED = -17835;

	/**
	 * Unknown response error. Server response cannot be parsed.
	 */
	public static final short SB_SASL_XOAUTH2_ERROR_UNKNOWN_RESPONSE = -17834;

	/**
	 * Authentication failed error.
	 */
	public static final short SB_SASL_XOAUTH2_ERROR_AUTHENTICATION_FAILED = -17833;
	
	/**
	 * Empty challenge error.
	 */
	public static final short SB_SASL_CRAM_ERROR_EMPTY_CHALLENGE = -17839;    

	public static final short SB_SASL_CRAM_ERROR_INVALID_CHALLENGE = -17838;    

	/**
	 * Plain password-based authentication. This mechanism is widely supported, however, it
	 * offers no security. Please note that it transmits potentially sensitive password 
	 * data without encryption of any sort. 
	 */
	public static final String SB_SASL_MECHANISM_PLAIN = "PLAIN";

    /**
     * An obsolete mechanism, just like PLAIN. Use PLAIN for new developments.
     */
    public static final String SB_SASL_MECHANISM_LOGIN = "LOGIN";

   /**
    * This mechanism uses multiple challenge-response messages and supports binding
    * to various other protocols (like SMTP, POP3, and the like).
    */
    public static final String SB_SASL_MECHANISM_CRAM_MD5 = "CRAM-MD5";

	   /**
	    * This mechanism is both more advanced than CRAM-MD5 and more resistant to most of
	    * the attacks currently known to apply to CRAM-MD5.  
	    */
    public static final String SB_SASL_MECHANISM_DIGEST_MD5 = "DIGEST-MD5";

    public static final String SB_SASL_MECHANISM_XOAUTH2 = "";

    public static final String SB_SASL_MECHANISM_ANONYMOUS = "ANONYMOUS";
    public static final String SB_SASL_MECHANISM_EXTERNAL = "EXTERNAL";
   public static final String SB_SASL_MECHANISM_GSSAPI = "GSSAPI";

   public static final String SB_SASL_MECHANISM_NTLM = "";


   static final String SB_SASL_DIGEST_MD5_AUTH_PARAM = "auth-param";
   static final String SB_SASL_DIGEST_MD5_DIGEST_URI = "digest-uri";
   static final String SB_SASL_DIGEST_MD5_REALM = "realm";
   static final String SB_SASL_DIGEST_MD5_NONCE = "nonce";
   static final String SB_SASL_DIGEST_MD5_USERNAME = "username";
   static final String SB_SASL_DIGEST_MD5_CNONCE = "cnonce";
   static final String SB_SASL_DIGEST_MD5_NC = "";
   static final String SB_SASL_DIGEST_MD5_ALGORITHM = "algorithm";
   static final String SB_SASL_DIGEST_MD5_HOST = "host";
   static final String SB_SASL_DIGEST_MD5_MAXBUF = "maxbuf";
   static final String SB_SASL_DIGEST_MD5_QOP = "";
   static final String SB_SASL_DIGEST_MD5_QOP_AUTH = "auth";
   static final String SB_SASL_DIGEST_MD5_QOP_AUTH_CONF = "auth-conf";
   static final String SB_SASL_DIGEST_MD5_QOP_AUTH_INT = "auth-int";
   static final String SB_SASL_DIGEST_MD5_AUTHZID = "authzid";
   static final String SB_SASL_DIGEST_MD5_RESPONSE = "response";
   static final String SB_SASL_DIGEST_MD5_CIPHER = "cipher";
   static final String SB_SASL_DIGEST_MD5_SERV_TYPE = "serv-type";
   static final String SB_SASL_DIGEST_MD5_SERV_NAME = "serv-name";
   static final String SB_SASL_DIGEST_MD5_STALE = "stale";
   static final String SB_SASL_DIGEST_MD5_CHARSET = "charset";
   static final String SB_SASL_DIGEST_MD5_CHARSET_UTF8 = "utf-8";
   static final String SB_SASL_DIGEST_MD5_PASSWORD = "password";
   static final String SB_SASL_DIGEST_MD5_RESPONSE_AUTH = "rspauth";

   static final String SB_SASL_DIGEST_MD5_CIPHER_DES = "des";
   static final String SB_SASL_DIGEST_MD5_CIPHER_3DES = "";
   static final String SB_SASL_DIGEST_MD5_CIPHER_RC4 = "";
   static final String SB_SASL_DIGEST_MD5_CIPHER_RC4_40 = "";
   static final String SB_SASL_DIGEST_MD5_CIPHER_RC4_56 = "";
   static final String SB_SASL_DIGEST_MD5_ALGORITHM_MD5_SESS = "md5-sess";

		static final String SDigestMD5NoRequiredParameter = "Required parameter not specified: %s";
		static final String SDigestMD5InvalidServerParameter = "Invalid server parameter: %s";
		static final String SDigestMD5RealmError = "Server not contain user specified realm";
		static final String SDuplicateName = "Duplicate name: %s";
		static final String SInvalidChallenge = "Server challenge is invalid";
		static final String SRepeatedQuotation = "Repeated quotations not allowed";
		static final String SEmptyValueName = "Value name cannot be empty";
		static final String SXOAuth2UnknownResponse = "Failed to parse server response";
		static final String SXOAuth2AuthenticationFailed = "Authentication failed with status %d";
		static final String SEmptyChallenge = "Server challenge cannot be empty";    


}
