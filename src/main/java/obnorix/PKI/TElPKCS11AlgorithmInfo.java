/*
 * Holds one row of the converter's mechanism table: capability flags, algorithm code, mechanism
 * and key mechanism numbers, mode, padding flag and signature hash code. The converter in the same
 * package writes the protected fields directly when it builds a row, and the getters return them
 * unchanged, with no setters.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11AlgorithmInfo extends TObject
{
	protected boolean FCanGenerate;
	protected boolean FCanEncrypt;
	protected boolean FCanSign;
	protected boolean FCanSignRecover;
	protected boolean FCanDigest;
	protected boolean FCanWrap;
	protected boolean FCanDerive;
	protected int FAlgorithm;
	protected long FMechanism;
	protected long FKeyMechanism;
	/**
	 * Compared against the requested mode by the converter's find methods; a stored 2 also answers
	 * a request for mode 0.
	 */
	protected int FMode;
	protected boolean FPaddingUsed;
	protected int FSignHashAlgorithm;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public boolean getCanGenerate()
	{
		return FCanGenerate;
	}
	
	public boolean getCanEncrypt()
	{
		return FCanEncrypt;
	}
	
	public boolean getCanSign()
	{
		return FCanSign;
	}
	
	public boolean getCanSignRecover()
	{
		return FCanSignRecover;
	}
	
	public boolean getCanDigest()
	{
		return FCanDigest;
	}
	
	public boolean getCanWrap()
	{
		return FCanWrap;
	}
	
	public boolean getCanDerive()
	{
		return FCanDerive;
	}
	
	public int getAlgorithm()
	{
		return FAlgorithm;
	}
	
	public long getMechanism()
	{
		return FMechanism;
	}
	
	public long getKeyMechanism()
	{
		return FKeyMechanism;
	}
	
	public int getMode()
	{
		return FMode;
	}
	
	public boolean getPaddingUsed()
	{
		return FPaddingUsed;
	}
	
	public int getSignHashAlgorithm()
	{
		return FSignHashAlgorithm;
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
