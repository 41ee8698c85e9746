package obnorix.SSHCommon;

import obnorix.Base.TByteArrayConst;

// SSH protocol constants: algorithm identifiers, identifier strings, error codes and lookup tables.
public final class SBSSHConstants {
	
	public static final int SSH_TUNNEL_ERROR_ALREADY_CONNECTED = 700;
	public static final int SSH_TUNNEL_ERROR_NOT_BOUND_TO_SSH_CLASS = 701;
	public static final int SSH_TUNNEL_ERROR_SSH_NOT_CONNECTED = 702;
	public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_BY_SSH_VERSION = 703;
	public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_ACTION = 704;
	public static final int SSH_TUNNEL_ERROR_OPEN_FAILED = 705;
	
	// Disconnect codes
	public static final byte SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1;
	public static final byte SSH_DISCONNECT_PROTOCOL_ERROR = 2;
	public static final byte SSH_DISCONNECT_KEY_EXCHANGE_FAILED = 3;
	public static final byte SSH_DISCONNECT_RESERVED = 4;
	public static final byte SSH_DISCONNECT_MAC_ERROR = 5;
	public static final byte SSH_DISCONNECT_COMPRESSION_ERROR = 6;
	public static final byte SSH_DISCONNECT_SERVICE_NOT_AVAILABLE = 7;
	public static final byte SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8;
	public static final byte SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9;
	public static final byte SSH_DISCONNECT_CONNECTION_LOST = 10;
	public static final byte SSH_DISCONNECT_BY_APPLICATION = 11;
	public static final byte SSH_DISCONNECT_TOO_MANY_CONNECTIONS = 12;
      public static final byte SSH_DISCONNECT_AUTH_CANCELLED_BY_USER = 13;
      public static final byte SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14;
      public static final byte SSH_DISCONNECT_ILLEGAL_USER_NAME = 15;
      
    // SSH special identifiers
    static final String SSH_IDENTIFIER_STR = "SSH-";
    
    static final String SSH_CONST_BUF_KEYBOARD_INTERACTIVE_STR = "keyboard-interactive";
    
    static final String SSH_CONST_BUF_PASSWORD_STR = "password";   
    static final String SSH_CONST_BUF_PUBLICKEY_STR = "publickey";
    static final String SSH_CONST_BUF_SHELL_STR = "shell";
    
    static final String SSH_CONST_BUF_SSH_USERAUTH_STR = "ssh-userauth";
    
    // Extended data flags
    public static final byte SSH_EXTENDED_DATA_STDERR = 1;
    
	
	/**
     * First ECDH key exchange identifier.
     */
    public static final short SSH_KEX_ECDH_FIRST = 6;
    /**
     * Specifies ECDH with 256-bit curve over integers Mod (2^256-2^224+2^192+2^96-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P256 = 6;
    /**
     * Specifies ECDH with 384-bit curve over integers Mod (2^384-2^128-2^96+2^32-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P384 = 7;
    /**
     * Specifies ECDH with 521-bit curve over integers Mod (2^521-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P521 = 8;
    /**
     * Specifies ECDH with binary 163-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K163 = 9;
    /**
     * Specifies ECDH with 192-bit curve over integers Mod (2^192-2^64-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P192 = 10;
    /**
     * Specifies ECDH with 224-bit curve over integers Mod 2^224-2^96+1.
     */
    public static final short SSH_KEX_ECDH_NIST_P224 = 11;
    /**
     * Specifies ECDH with binary 233-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K233 = 12;
    /**
     * Specifies ECDH with binary 233-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_B233 = 13;
    /**
     * Specifies ECDH with binary 283-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K283 = 14;
    /**
     * Specifies ECDH with binary 409-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K409 = 15;
    /**
     * Specifies ECDH with binary 409-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_B409 = 16;
    /**
     * Specifies ECDH with binary 571-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K571 = 17;
    /**
     * Specifies ECDH with curve25519.
     */
    public static final short SSH_KEX_ECDH_CURVE25519 = 18;
      /**
       * Last ECDH key exchange identifier.
       */
      public static final short SSH_KEX_ECDH_LAST = 18; 
      
      /**
       * Specifies curve25519 key exchange algorithm.
       */
      public static final short SSH_KEX_CURVE25519 = 19;
      /**
       * Specifies curve448 key exchange algorithm.
       */
      public static final short SSH_KEX_CURVE448 = 20;
    /**
     * GSSAPI group exchange key exchange.
     */
    public static final short SSH_KEX_GSS_GROUP_EXCHANGE = 21;
      
    /**
     * GSSAPI group key exchange.
     */
    public static final short SSH_KEX_GSS_GROUP = 22;
    /**
     * GSSAPI group 14 key exchange.
     */
    public static final short SSH_KEX_GSS_GROUP_14 = 23;
    /**
     * Diffie-Hellman 2048 bit modulus group using SHA256 hash
     */
    public static final short SSH_KEX_DH_GROUP_14_SHA256 = 24;
    /**
     * Diffie-Hellman 3072 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_15_SHA512 = 25;
    /**
     * Diffie-Hellman 4096 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_16_SHA512 = 26;
    /**
     * Diffie-Hellman 6144 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_17_SHA512 = 27;
    /**
     * Diffie-Hellman 8192 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_18_SHA512 = 28;
      
    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher.
     */
    public static final short SSH_EA_AES128_GCM = 31;
    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher.
     */
    public static final short SSH_EA_AES256_GCM = 32;
    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher in OpenSSH implementation.
     */
    public static final short SSH_EA_AES128_GCM_OPENSSH = 33;
    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher in OpenSSH implementation.
     */
    public static final short SSH_EA_AES256_GCM_OPENSSH = 34;
    /**
     * Specifies the algorithm identifier that reflects use of ChaCha20 cipher.
     */
    public static final short SSH_EA_CHACHA20 = 35;
    /**
     * Specifies the algorithm identifier that reflects use of ChaCha20 cipher in OpenSSH implementation.
     */
    public static final short SSH_EA_CHACHA20_OPENSSH = 36;
    
 
    /**
     * Specifies that no MAC algorithm is used.
     */
    public static final short SSH_MA_NONE = 4;

    /**
     * Specifies the algorithm identifier of AES-128 operating in Galois/Counter Mode.
     */
    public static final short SSH_MA_AES128_GCM = 16;
    /**
     * Specifies the algorithm identifier of AES-256 operating in Galois/Counter Mode.
     */
    public static final short SSH_MA_AES256_GCM = 17;
    /**
     * Specifies the algorithm identifier of Poly1305 MAC.
     */
    public static final short SSH_MA_POLY1305 = 18;
    /**
     * Specifies the algorithm identifier of hmac-sha2-256 Message Authentication Code with Encrypt-then-MAC extension applied.
     */
    public static final short SSH_MA_HMAC_SHA2_256_ETM = 19;
    /**
     * Specifies the algorithm identifier of hmac-sha2-512 Message Authentication Code with Encrypt-then-MAC extension applied.
     */
    public static final short SSH_MA_HMAC_SHA2_512_ETM = 20;
    
    
	public static final short SSH_PK_ECDSA_NIST_P521 = 10;
    public static final short SSH_PK_ECDSA_NIST_K163 = 11;
    /**
     * Specifies the id-ecPublicKey-P-192 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P192 = 12;
    /**
     * Specifies the id-ecPublicKey-P-224 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P224 = 13;
    /**
     * Specifies the id-ec-characteristic-two-K-233 field identified by sect233k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K233 = 14;
    /**
     * Specifies the id-ec-characteristic-two-B-233 field identified by sect233r1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_B233 = 15;
    /**
     * Specifies the id-ec-characteristic-two-K-283 field identified by sect283k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K283 = 16;
    /**
     * Specifies the id-ec-characteristic-two-K-409 field identified by sect409k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K409 = 17;
    /**
     * Specifies the id-ec-characteristic-two-B-409 field identified by sect409r1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_B409 = 18;
    /**
     * Specifies the id-ec-characteristic-two-K-571 field identified by sect571k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K571 = 19;
    /**
     * Specifies ECDSA with curve25519.
     */
    public static final short SSH_PK_ECDSA_CURVE25519 = 20;
    
    /**
     * Ed25519 public key signature algorithm.
     */
    public static final short SSH_PK_ED25519 = 37;
    /**
     * Ed448 public key signature algorithm.
     */
    public static final short SSH_PK_ED448 = 38;
    /**
     * ssh-rsa key signature algorithm with SHA-256 hash.
     */
    public static final short SSH_PK_RSA_SHA256 = 39;
	/**
     * ssh-rsa key signature algorithm with SHA-512 hash.
     */
    public static final short SSH_PK_RSA_SHA512 = 40;
      
    // SSH versions
    static final String SSH_CONST_BUF_VERSION_STR_150_STR = "1.5";
    static final String SSH_CONST_BUF_VERSION_STR_199_STR = "1.99";
    static final String SSH_CONST_BUF_VERSION_STR_200_STR = "2.0";
    static final String SSH_CONST_BUF_VERSION_STR_299_STR = "2.99";

    static final String SSH_NULL_STR = "";
    
    // Well-known SSH algorithm ids
    static final String SSH_DSS_ID_STR = "";
    static final String SSH_ECDSA_ID_STR = "";
    
    static final String SSH_RSA_ID_STR = "ssh-rsa";
    
    static final String SSH_X509_SIGN_RSA_ID_STR = "x509v3-sign-rsa";
    static final String SSH_X509_SIGN_DSS_ID_STR = "";
    static final String SSH_X509V3_ECDSA_SHA2_ID_STR = "";
    static final String SSH_X509V3_RSA2048_SHA2_ID_STR = "x509v3-rsa2048-sha256";
    static final String SSH_CONST_BUF_X509V3_SIGN_DSS_STR = "";
    static final String SSH_CONST_BUF_X509V3_SIGN_RSA_STR = "x509v3-sign-rsa";

    
    public static byte[] SSH_DSS_ID;
    public static byte[] SSH_ECDSA_ID;
    
    public static byte[] SSH_X509V3_RSA2048_SHA2_ID;
    
    // Error messages
    public static final String SUnsupportedCurve = "Unsupported ECDSA curve";
    
    // Key exchange methods
    public static final short SSH_KEX_FIRST = 0;
    // Algorithm based on working with multiple groups
    public static final short SSH_KEX_DH_GROUP_EXCHANGE = 0;
    /**
     * diffie-hellman-group1-sha1.
     */
    public static final short SSH_KEX_DH_GROUP = 1;
    public static final short SSH_KEX_DH_GROUP_14 = 2;
    /**
     * diffie-hellman-group-exchange-sha256.
     */
    public static final short SSH_KEX_DH_GROUP_EXCHANGE256 = 3;
    public static final short SSH_KEX_COMMON_LAST = 3;
    public static final short SSH_KEX_RSA1024_SHA1 = 4;
    public static final short SSH_KEX_RSA2048_SHA256 = 5;
    public static final short SSH_KEX_LAST = 28;
    
    
    // OAEP padding prefixes
    static final String SSH_CONST_BUF_OAEP_PREFIX_STR = "";
    static final String SSH_CONST_BUF_OAEP_PREFIX_SHA256_STR = "";
    static final String SSH_CONST_BUF_OAEP_PREFIX_SHA512_STR = "";
    
    
    
    // SSH algorithm strings
    public static String[] SSH2KexStrings;
    static final String SSH_CONST_BUF_NONE_STR = "none";
    
    /**
     * Defines the algorithm identifiers for public key algorithms used in ssh transport.
     */
    public static final short SSH_PK_FIRST = 0;
    
    public static final short SSH_PK_DSS = 0;
    public static final short SSH_PK_RSA = 1;
    public static final short SSH_PK_X509_SIGN_RSA = 2;
    public static final short SSH_PK_X509_SIGN_DSS = 3;
    public static final short SSH_PK_SPKI_SIGN_RSA = 4;
    public static final short SSH_PK_SPKI_SIGN_DSS = 5;
    public static final short SSH_PK_PGP_SIGN_RSA = 6;
    public static final short SSH_PK_PGP_SIGN_DSS = 7;

    public static final short SSH_PK_ECDSA_FIRST = 8;
    
    /**
     * Specifies the id-ecPublicKey-P-256 EC (Elliptic Curve) curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P256 = 8;
    /**
     * Specifies the id-ecPublicKey-P-384 EC (Elliptic Curve) curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P384 = 9;
    /**
     * Last ECDSA public key algorithm identifier.
     */
    public static final short SSH_PK_ECDSA_LAST = 20;
    
    public static final short SSH_PK_X509_ECDSA_SHA2_FIRST = 24;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P256 = 24;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P384 = 25;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P521 = 26;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K163 = 27;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P192 = 28;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P224 = 29;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K233 = 30;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_B233 = 31;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K283 = 32;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K409 = 33;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_B409 = 34;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K571 = 35;
    /**
     * Specifies curve25519 signature algorithm of ssh-x509v3-ssh transport protocols.
     */
    public static final short SSH_PK_X509_ECDSA_SHA2_CURVE25519 = 36;
    public static final short SSH_PK_X509_ECDSA_SHA2_LAST = 36;

    public static final short SSH_PK_X509_SSH_RSA = 21;
    public static final short SSH_PK_X509_SSH_DSS = 22;
    public static final short SSH_PK_X509_RSA2048_SHA256 = 23;

    
    public static final short SSH_PK_LAST = 40;
    
    public static final short SSH_PK_NULL = 0xFF;
    
    // Elliptic curve identifiers
    public static final short SSH_EC_FIRST = 0;
    public static final short SSH_EC_NIST_P256 = 0;
    public static final short SSH_EC_NIST_P384 = 1;
    public static final short SSH_EC_NIST_P521 = 2;
    public static final short SSH_EC_NIST_K163 = 3;
    public static final short SSH_EC_NIST_P192 = 4;
    public static final short SSH_EC_NIST_P224 = 5;
    public static final short SSH_EC_NIST_K233 = 6;
    public static final short SSH_EC_NIST_B233 = 7;
    public static final short SSH_EC_NIST_K283 = 8;
    public static final short SSH_EC_NIST_K409 = 9;
    public static final short SSH_EC_NIST_B409 = 10;
    public static final short SSH_EC_NIST_K571 = 11;
    public static final short SSH_EC_CURVE25519 = 12;
    public static final short SSH_EC_CURVE448 = 13;
    public static final short SSH_EC_LAST = 13;
    
   
    public static final String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.";
          
       
	/**
     * Specifies the algorithm identifier that reflects use of AES_CTR cipher.
     */
    public static final short SSH_EA_AES128_CTR = 16;
    
    
    public static byte[] SSH_RSA2048_ID;
    static final String SSH_RSA2048_ID_STR = "rsa2048-sha256";
    
    public static byte[] SSH_RSA_ID;
    static final String SSH_RSA_SHA256_ID_STR = "rsa-sha2-256";
    public static byte[] SSH_RSA_SHA256_ID;
    static final String SSH_RSA_SHA512_ID_STR = "rsa-sha2-512";
    public static byte[] SSH_RSA_SHA512_ID;
    public static byte[] SSH_EDDSA_ID;
    static final String SSH_EDDSA_ID_STR = "ssh-ed25519";
    
    
    public static byte[] SSH_X509V3_SSH_RSA_ID;
    static final String SSH_X509V3_SSH_RSA_ID_STR = "x509v3-ssh-rsa";
   
    
    public static byte[] SSH_X509V3_ECDSA_SHA2_ID;
    
    public static byte[] SSH_X509V3_SSH_DSS_ID;
    static final String SSH_X509V3_SSH_DSS_ID_STR = "";
    
      
      /**
       * Specifies the identification string for Ed25519 public key signature algorithm.
       */
      static final String SSH_ED25519_ID_STR = "ssh-ed25519";

      static final String SSH_ED448_ID_STR = "ssh-ed448";
 

      public static final short SSH_EA_FIRST = 0;
      
      /**
       * Specifies the algorithm identifier that reflects use of 3DES_CBC cipher.
       */
      public static final short SSH_EA_3DES = 0;
	
	  public static final short SSH_EA_BLOWFISH = 1;
      public static final short SSH_EA_TWOFISH256 = 2;
      public static final short SSH_EA_TWOFISH192 = 3;
      public static final short SSH_EA_TWOFISH128 = 4;
	  public static final short SSH_EA_AES256 = 5;
	  public static final short SSH_EA_AES192 = 6;
	  public static final short SSH_EA_AES128 = 7;
	  public static final short SSH_EA_SERPENT256 = 8;
	  public static final short SSH_EA_SERPENT192 = 9;
	  public static final short SSH_EA_SERPENT128 = 10;
	  public static final short SSH_EA_ARCFOUR = 11;
      public static final short SSH_EA_IDEA = 12;
      public static final short SSH_EA_CAST128 = 13;
      public static final short SSH_EA_NONE = 14;
    public static final short SSH_EA_DES = 15;
      
      
    /**
     * Last encryption algorithm identifier.
     */
    public static final short SSH_EA_LAST = 36;
	
    /**
     * Specifies the algorithm identifier that reflects use of AES_CTR cipher.
     */
    public static final short SSH_EA_AES192_CTR = 17;
    /**
     * Specifies the algorithm identifier that reflects use of AES_CTR cipher.
     */
    public static final short SSH_EA_AES256_CTR = 18;
    /**
     * Specifies the algorithm identifier that reflects use of 3DES cipher in CTR mode.
     */
    public static final short SSH_EA_3DES_CTR = 19;
    /**
     * Specifies the algorithm identifier that reflects use of Blowfish cipher in CTR mode.
     */
    public static final short SSH_EA_BLOWFISH_CTR = 20;
    /**
     * Specifies the algorithm identifier that reflects use of Twofish-128 cipher in CTR mode.
     */
    public static final short SSH_EA_TWOFISH128_CTR = 21;
    /**
     * Specifies the algorithm identifier that reflects use of Twofish-192 cipher in CTR mode.
     */
    public static final short SSH_EA_TWOFISH192_CTR = 22;
    /**
     * Specifies the algorithm identifier that reflects use of Twofish-256 cipher in CTR mode.
     */
    public static final short SSH_EA_TWOFISH256_CTR = 23;
    /**
     * Specifies the algorithm identifier that reflects use of Serpent-128 cipher in CTR mode.
     */
    public static final short SSH_EA_SERPENT128_CTR = 24;
    /**
     * Specifies the algorithm identifier that reflects use of Serpent-192 cipher in CTR mode.
     */
    public static final short SSH_EA_SERPENT192_CTR = 25;
    /**
     * Specifies the algorithm identifier that reflects use of Serpent-256 cipher in CTR mode.
     */
    public static final short SSH_EA_SERPENT256_CTR = 26;
    /**
     * Specifies the algorithm identifier that reflects use of IDEA cipher in CTR mode.
     */
    public static final short SSH_EA_IDEA_CTR = 27;
    /**
     * Specifies the algorithm identifier that reflects use of CAST-128 cipher in CTR mode.
     */
    public static final short SSH_EA_CAST128_CTR = 28;
    public static final short SSH_EA_ARCFOUR128 = 29;
    public static final short SSH_EA_ARCFOUR256 = 30;

    
    public static final short SSH_MA_FIRST = 0;
    
    /**
     * Specifies the algorithm identifier of HMAC-SHA1 Message Authentication Code.
     */
    public static final short SSH_MA_HMAC_SHA1 = 0;
    /**
     * Specifies the algorithm identifier of HMAC-SHA1-96 Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_SHA1_96 = 1;
    /**
     * Specifies the algorithm identifier of HMAC-MD5 Message Authentication Code.
     */
    public static final short SSH_MA_HMAC_MD5 = 2;
    /**
     * Specifies the algorithm identifier of HMAC-MD5-96 Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_MD5_96 = 3;
    /**
     * Specifies the algorithm identifier of HMAC-RIPEMD160 Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_RIPEMD160 = 5;
    
    /**
     * Specifies the algorithm identifier of hmac-ripemd Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_RIPEMD = 6;
    /**
     * Specifies the algorithm identifier of hmac-ripemd Message Authentication Code, used in OpenSSH. 
     */
    public static final short SSH_MA_HMAC_RIPEMD_OPENSSH = 7;
      /**
       * Specifies the algorithm identifier of HMAC-SHA256 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA256 = 8;
      /**
       * Specifies the algorithm identifier of HMAC-SHA256-96 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA256_96 = 9;
      /**
       * Specifies the algorithm identifier of UMAC-32 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC32 = 10;
      /**
       * Specifies the algorithm identifier of UMAC-64 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC64 = 11;
      /**
       * Specifies the algorithm identifier of UMAC-96 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC96 = 12;
      /**
       * Specifies the algorithm identifier of UMAC-128 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC128 = 13;
     /**
       * Specifies the algorithm identifier of hmac-sha2-256 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA2_256 = 14;
      /**
       * Specifies the algorithm identifier of hmac-sha2-512 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA2_512 = 15;
    public static final short SSH_MA_LAST = 20;

    // Service strings
    static final String SSH_CONST_BUF_SSH_CONNECTION_STR = "ssh-connection";
    static final String SSH_CONST_BUF_SESSION_STR = "session";
    static final String SSH_CONST_BUF_PTY_REQ_STR = "";
    static final String SSH_CONST_BUF_SUBSYSTEM_STR = "subsystem";
    static final String SSH_CONST_BUF_TCPIP_FORWARD_STR = "";
    static final String SSH_CONST_BUF_WINDOW_CHANGE_STR = "window-change";
    static final String SSH_CONST_BUF_X11_STR = "";
    static final String SSH_CONST_BUF_X11_REQ_STR = "x11-req";
    static final String SSH_CONST_BUF_SIGNAL_STR = "signal";
	
    public static final int SSH_TUNNEL_ERROR_FORWARD_DISALLOWED = 1;
    public static final int SSH_TUNNEL_ERROR_ADMINISTRATIVELY_PROHIBITED = 1;
    public static final int SSH_TUNNEL_ERROR_SERVER_ERROR = 2;
    public static final int SSH_TUNNEL_ERROR_CONNECT_FAILED = 2;
    public static final int SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE = 3;
    public static final int SSH_TUNNEL_ERROR_RESOURCE_SHORTAGE = 4;
      
      // Debugging levels
      public static final int SSH_DEBUG_LEVEL_GLOBAL_EVENTS = 1;
      public static final int SSH_DEBUG_LEVEL_ALL_EVENTS = 2;
      public static final int SSH_DEBUG_LEVEL_PACKET_DATA = 3;
      public static final int SSH_DEBUG_LEVEL_BUGSEARCH = 4;
      
    public static int[] SSH2CipherKeyLengths;
	
    public static int[] SSH2CipherBlockSizes;
    
    public static int[] SSH2MacKeySizes;
    
    public static int[] SSH2MacDigestSizes;
       
    /**
     * Defines the names (string codes) for public key algorithms.
     */
    public static String[] SSH2PublicStrings;
    
    /**
     * Defines the names (string codes) for encryption algorithms, as requested in SSH connection.
     */
    public static String[] SSH2CipherStrings;
    
    /**
     * Defines the names (string codes) for hash (aka Message Authentication Code) algorithms, as requested in SSH connection.
     */
      public static String[] SSH2MacStrings;
    
    /** Defines several compression algorithm strings
     */
    public static String[] SSH2CompStrings;
    
    public static String[] SSH2CurveIdentifierStrings;
    
      public static int[] SSH2PublicKeyConversionTable;
        
      public static int[] SSH2EllipticCurvesKexTable;
      
      public static int[] SSH2KexConversionTable;
      
      public static int[] SSH2CipherConversionTable;
      
      public static int[] SSH2MacConversionTable;
      
      public static int[] SSH2CipherModeConversionTable;
      
      public static int[] SSH2EllipticCurvesPublickKeyTable;
      
      public static int[] SSH2EllipticCurvesConversionTable;
      
    public static byte[] PtyCodesFirsts;

    public static byte[] PtyCodesSeconds;

    public static String[] SSH_MODULI;

    public static String[] SSH_LEGACY_SERVERS;

    public static TByteArrayConst SSH_NULL;
    public static TByteArrayConst SSH_CONST_BUF_SSH_CONNECTION;
    public static TByteArrayConst SSH_CONST_BUF_SSH_USERAUTH;
	  public static TByteArrayConst SSH_CONST_BUF_GSSAPI_KEYEX;
	  public static TByteArrayConst SSH_CONST_BUF_GSSAPI_WITH_MIC;
    public static TByteArrayConst SSH_CONST_BUF_PUBLICKEY;
      public static TByteArrayConst SSH_CONST_BUF_HOSTBASED;
    public static TByteArrayConst SSH_CONST_BUF_PASSWORD;
    public static TByteArrayConst SSH_CONST_BUF_KEYBOARD_INTERACTIVE;
    public static TByteArrayConst SSH_CONST_BUF_SESSION;
    public static TByteArrayConst SSH_CONST_BUF_DIRECT_TCPIP;
    public static TByteArrayConst SSH_CONST_BUF_PTY_REQ;
    public static TByteArrayConst SSH_CONST_BUF_SHELL;
      public static TByteArrayConst SSH_CONST_BUF_EXEC;
      public static TByteArrayConst SSH_CONST_BUF_KEEPALIVE;
    public static TByteArrayConst SSH_CONST_BUF_SUBSYSTEM;
    public static TByteArrayConst SSH_CONST_BUF_X11_REQ;
    public static TByteArrayConst SSH_CONST_BUF_SIGNAL;
      public static TByteArrayConst SSH_CONST_BUF_ENV;
}
