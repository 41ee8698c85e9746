/*
 * String attribute whose value constructor stores the value and the name "Contact Information";
 * the no-argument constructor sets neither, and isSet defers to the base check.
 */
package obnorix.KMIPCommon;

public class TElKMIPContactInformationAttribute extends TElKMIPStringAttribute {

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	public boolean isSet() {
		return super.isSet();

	}
	
	public TElKMIPContactInformationAttribute(String value) {
		this.FValue = value;
		this.FName = "Contact Information";
	}
	
	public TElKMIPContactInformationAttribute() {}
}
