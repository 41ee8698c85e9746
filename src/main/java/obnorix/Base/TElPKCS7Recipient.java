package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Owns its issuer and frees it in Destroy. It also frees the key encryption algorithm identifier
 * whenever one is set.
 */
public class TElPKCS7Recipient extends TObject
{
	
	// fields
	/**
	 * Version field of the structure.
	 */
	int FVersion;

	TElPKCS7Issuer FIssuer = new TElPKCS7Issuer();
	/**
	 * KeyEncryptionAlgorithm field of the structure.
	 */
	byte []FKeyEncryptionAlgorithm;
	/**
	 * KeyEncryptionAlgorithmParams field of the structure.
	 */
	byte []FKeyEncryptionAlgorithmParams;
	/**
	 * KeyEncryptionAlgorithmIdentifier
	 */
	TElAlgorithmIdentifier FKeyEncryptionAlgorithmIdentifier = null;
	/**
	 * EncryptedKey field of the structure.
	 */
	byte []FEncryptedKey;

	public TElPKCS7Recipient()
	{
		super();
	}
	
	/*
	 *Frees the object. Must be called instead of Free.
	*/
	public void Destroy()
	{
		Object []IssuerObj_ = new Object [] { FIssuer };
		SBUtils.freeAndNil(IssuerObj_);
		FIssuer = (TElPKCS7Issuer)IssuerObj_[0];
		
		// The identifier starts as null and is optional, so it is freed only when present.
		if (FKeyEncryptionAlgorithmIdentifier != null)
		{
			Object []IdentifierObj_ = new Object [] { FKeyEncryptionAlgorithmIdentifier };
			SBUtils.freeAndNil(IdentifierObj_);
			FKeyEncryptionAlgorithmIdentifier = (TElAlgorithmIdentifier)IdentifierObj_[0];
		}
		
		byte [][]KeyEncryptionAlgorithm_ = new byte [][] { FKeyEncryptionAlgorithm };
		byte [][]KeyEncryptionAlgorithmParams_ = new byte [][] { FKeyEncryptionAlgorithmParams };
		byte [][]EncryptedKey_ = new byte [][] { FEncryptedKey };
		SBUtils.releaseArrays(KeyEncryptionAlgorithm_, KeyEncryptionAlgorithmParams_, EncryptedKey_);
		FKeyEncryptionAlgorithm = KeyEncryptionAlgorithm_[0];
		FKeyEncryptionAlgorithmParams = KeyEncryptionAlgorithmParams_[0];
		FEncryptedKey = EncryptedKey_[0];
		super.Destroy();
	}



	/**
	 * Version field of the structure.
	 */
	public void setVersion(int Value)
	{
		FVersion = Value;
	}



	/**
	 * KeyEncryptionAlgorithm field of the structure.
	 */
	public final void setKeyEncryptionAlgorithm(byte []Value)
	{
		FKeyEncryptionAlgorithm = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * KeyEncryptionAlgorithmParams field of the structure.
	 */
	public final void setKeyEncryptionAlgorithmParams(byte []Value)
	{
		FKeyEncryptionAlgorithmParams = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * EncryptedKey field of the structure.
	 */
	public final void setEncryptedKey(byte []Value)
	{
		FEncryptedKey = SBBufferUtils.cloneArray( Value);
	}
	


	/**
	 * Version field of the structure.
	 */
	public int getVersion()
	{
		return FVersion;
	}



	/**
	 * Issuer field of the structure.
	 */
	public TElPKCS7Issuer getIssuer()
	{
		return FIssuer;
	}



	/**
	 * KeyEncryptionAlgorithm field of the structure.
	 */
	public byte [] getKeyEncryptionAlgorithm()
	{
		return FKeyEncryptionAlgorithm;
	}



	/**
	 * KeyEncryptionAlgorithmParams field of the structure.
	 */
	public byte [] getKeyEncryptionAlgorithmParams()
	{
		return FKeyEncryptionAlgorithmParams;
	}


	public TElAlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier() {
		return FKeyEncryptionAlgorithmIdentifier;
	}


	/**
	 * The object stored here is freed by Destroy, so after this call it belongs to the recipient.
	 * A previously set identifier is replaced without being freed.
	 */
	public void setKeyEncryptionAlgorithmIdentifier(TElAlgorithmIdentifier value) {
		FKeyEncryptionAlgorithmIdentifier = value;
	}

	/**
	 * EncryptedKey field of the structure.
	 */
	public byte [] getEncryptedKey()
	{
		return FEncryptedKey;
	}



	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
