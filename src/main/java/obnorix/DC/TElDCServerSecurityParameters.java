/*
 * Holds one server security setting, the require-signature flag, through plain accessors; it
 * starts false, Java's boolean default, until setRequireSignature changes it.
 */
package obnorix.DC;

import obnorix.Base.TSBBaseObject;

public class TElDCServerSecurityParameters extends TSBBaseObject
{
	protected boolean FRequireSignature;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public boolean getRequireSignature() 
	{ return FRequireSignature; }
	public void setRequireSignature(boolean value) 
	{ FRequireSignature = value; }

	public TElDCServerSecurityParameters() 
	{
		super();
	}

	@Override
	public void Destroy() 
	{
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
