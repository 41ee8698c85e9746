/*
 * Group attribute that reuses the IETF attribute-syntax handling and only sets its type to the
 * group OID.
 */
package obnorix.Base;

public class TElACGroupAttribute extends TElACIetfAttrSyntaxBasedAttribute
{

	public TElACGroupAttribute()
	{
		super();
		FType = TByteArrayConst.assign(SBAttrCert.SB_OID_AC_GROUP);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElACGroupAttribute.fpc_init_typed_consts_helper();
	}
}
