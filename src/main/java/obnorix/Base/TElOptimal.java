/*
 * Record of public fields with a four-slot backs array allocated by the constructor; it has no
 * behaviour.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TElOptimal extends TObject
{
	public int price;
	public int state;
	public boolean prev1IsChar;
	public int posPrev;
	public int backPrev;
	public int posPrev2;
	public int backPrev2;
	public int prev2;
	public int[] backs;
	
	
	public TElOptimal() 
	{
		backs = new int[4];
	}
}
