package obnorix.Base;

import org.freepascal.rtl.system;

//class TElOCSPNoCheckExtension
public class TElOCSPNoCheckExtension extends TElCustomExtension
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Expected encoded value of this extension; setValue rejects any value that differs from it.
	 */
	protected byte[] FNull = SBASN1.writeNULL();

//destructor  Destroy; override;
	public void Destroy()
	{
// The field goes through a one-element array so releaseArray can replace the reference it was
// given.
byte[][] tmp = new byte[1][];
system.fpc_initialize_array_dynarr(tmp, 0);
tmp[0] = FNull;
SBUtils.releaseArray(tmp);
FNull = tmp[0];
		super.Destroy();
	}

//procedure  setValue( const Value: ByteArray); override;
	public void setValue(byte[] Value)
	{
		super.setValue(Value);
		// Runs after the base setValue, so the value is already stored when the error is raised.
		if (SBBufferUtils.compareArrays(Value, FNull) != 0)
			raiseInvalidExtensionError();
	}

//procedure  Clear; override;
	protected void clear()
	{
		super.clear();
	}

//function  getOID: ByteArray; override;
	public byte[] getOID()
	{
		byte[] result = null;
	
		result = SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_OCSP_NO_CHECK);
	
		return result;
	}

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		return SBBufferUtils.cloneArray(FNull);
	}
}
