/*
 * Holds four byte arrays, KTY, CRV, X and Y, as get/set properties that start empty and are
 * released when the object is destroyed.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElU2FJwkKey extends TObject
{
	byte[] FKTY = new byte[0];
	byte[] FCRV = new byte[0];
	byte[] FX = new byte[0];
	byte[] FY = new byte[0];

	public TElU2FJwkKey()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// Each array goes to releaseArray through a one-element holder so the helper can replace
		// the field. The result is written back before the base destructor runs.
		byte[][] tempVar = new byte[][] { FKTY };
		SBUtils.releaseArray(tempVar);
		FKTY = tempVar[0];
		byte[][] tempVar2 = new byte[][] { FCRV };
		SBUtils.releaseArray(tempVar2);
		FCRV = tempVar2[0];
		byte[][] tempVar3 = new byte[][] { FX };
		SBUtils.releaseArray(tempVar3);
		FX = tempVar3[0];
		byte[][] tempVar4 = new byte[][] { FY };
		SBUtils.releaseArray(tempVar4);
		FY = tempVar4[0];
		super.Destroy();
	}

	public byte[] getCRV()
	{
		return FCRV;
	}

	public byte[] getKTY()
	{
		return FKTY;
	}

	public byte[] getX()
	{
		return FX;
	}

	public byte[] getY()
	{
		return FY;
	}

	/**
	 * All four setters keep the reference passed in, so later changes to that array show through
	 * the getters.
	 */
	public void setCRV(byte[] value)
	{
		FCRV = value;
	}

	public void setKTY(byte[] value)
	{
		FKTY = value;
	}

	public void setX(byte[] value)
	{
		FX = value;
	}

	public void setY(byte[] value)
	{
		FY = value;
	}

}
