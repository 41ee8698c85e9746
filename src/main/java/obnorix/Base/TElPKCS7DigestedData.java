package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7DigestedData extends TObject
{
	
	// fields
	/**
	 * Version field of the structure.
	 */
	int FVersion;
	/**
	 * DigestAlgorithm field of the structure.
	 */
	byte []FDigestAlgorithm;
	/**
	 * DigestAlgorithmParams field of the structure.
	 */
	byte []FDigestAlgorithmParams;
	/**
	 * Content field of the structure.
	 */
	byte []FContent;
	/**
	 * Digest field of the structure.
	 */
	byte []FDigest;

	// / <summary>
	// / Releases all resources used by the current <see cref="TElPKCS7DigestedData"/>.
	// / </summary>
	public void Destroy()
	{
		// Each field is wrapped in a one-element array so releaseArrays can replace the reference,
		// and the result is copied back into the field afterwards.
		byte [][]DigestAlgorithm_ = new byte [][] { FDigestAlgorithm };
		byte [][]DigestAlgorithmParams_ = new byte [][] { FDigestAlgorithmParams };
		byte [][]Content_ = new byte [][] { FContent };
		byte [][]Digest_ = new byte [][] { FDigest };
		SBUtils.releaseArrays(DigestAlgorithm_, DigestAlgorithmParams_, Content_, Digest_);
		FDigestAlgorithm = DigestAlgorithm_[0];
		FDigestAlgorithmParams = DigestAlgorithmParams_[0];
		FContent = Content_[0];
		FDigest = Digest_[0];
		// Field arrays are released before the base class is destroyed, so nothing reads them
		// after teardown begins.
		super.Destroy();
	}

	/**
	 * Allows to set version field.
	 * 
	 * @param Value Version.
	 */
	public void setVersion(int Value)
	{
		FVersion = Value;
	}

	/**
	 * Allows to set DigestAlgorithm field.
	 * 
	 * @param Value DigestAlgorithm.
	 */
	public final void setDigestAlgorithm(byte []Value)
	{
		// The setter stores a clone of the caller's array, so later changes to the caller's buffer
		// do not affect this object. The getters return the stored array itself.
		FDigestAlgorithm = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * Allows to set DigestAlgorithmParams field.
	 * 
	 * @param Value DigestAlgorithmParams.
	 */
	public final void setDigestAlgorithmParams(byte []Value)
	{
		FDigestAlgorithmParams = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * Allows to set Content field.
	 * 
	 * @param Value Content.
	 */
	public final void setContent(byte []Value)
	{
		FContent = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * Allows to set Digest field.
	 * 
	 * @param Value Digest.
	 */
	public final void setDigest(byte []Value)
	{
		FDigest = SBBufferUtils.cloneArray( Value);
	}



	/**
	 * Version field of the structure.
	 */
	public int getVersion()
	{
		return FVersion;
	}



	/**
	 * DigestAlgorithm field of the structure.
	 */
	public byte [] getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}

	

	/**
	 * DigestAlgorithmParams field of the structure.
	 */
	public byte [] getDigestAlgorithmParams()
	{
		return FDigestAlgorithmParams;
	}



	/**
	 * Content field of the structure.
	 */
	public byte [] getContent()
	{
		return FContent;
	}


	/**
	 * Digest field of the structure.
	 */
	public byte [] getDigest()
	{
		return FDigest;
	}

	
	public TElPKCS7DigestedData()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
