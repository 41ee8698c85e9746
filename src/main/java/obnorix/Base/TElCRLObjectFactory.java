/*
 * Creates CRL objects: createDefaultCRLObject picks the class from the current factory mode, while
 * the raw and standard methods always build the class they name. The mode starts as cofmDefault
 * and can be changed with setMode at any time; each call reads it afresh.
 */
package obnorix.Base;

public class TElCRLObjectFactory extends TSBBaseObject
{
	protected TSBCRLObjectFactoryMode FMode;

	public final TElAbstractCRL createDefaultCRLObject()
	{
		TElAbstractCRL tempResult = null;
		// Mode ordinals 0 and 2 give a standard CRL, 1 gives a raw CRL, and any other ordinal
		// throws error 8716.
		switch (FMode.fpcOrdinal())
		{
			case 0:
			case 2:
				tempResult = new TElCertificateRevocationList(null);
				break;
			case 1:
				tempResult = new TElRawCRL(null);
				break;
			default:
				throw new EElCRLError(8716, "Inconsistent CRL factory mode");
		}

		return tempResult;
	}

	public final TElRawCRL createRawCRLObject()
	{
		return new TElRawCRL(null);
	}

	public final TElCertificateRevocationList createStandardCRLObject()
	{
		return new TElCertificateRevocationList(null);
	}

	public TElCRLObjectFactory()
	{
		super();
		FMode = TSBCRLObjectFactoryMode.cofmDefault;

	}

	// -------------------------------------------------------------------------------------------------
	// -----                                    Init Object Constants                                    
	// -------------------------------------------------------------------------------------------------

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// -------------------------------------------------------------------------------------------------
	// -----                                 <<Getters and Setters>>                                     
	// -------------------------------------------------------------------------------------------------

	public TSBCRLObjectFactoryMode getMode()
	{
		return FMode;
	}

	public void setMode(TSBCRLObjectFactoryMode value)
	{
		FMode = value;
	}
}
