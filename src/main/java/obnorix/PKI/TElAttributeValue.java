package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * Holds an attribute value.
 *
 */
public class TElAttributeValue extends TObject {
	
	byte[] FValue;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates new AttributeValue.
	 * 
	 */
	public TElAttributeValue() {
		// Starts with an empty array rather than null.
		FValue = SBUtils.emptyArray();
	}

	/**
	 * Creates new Attribute Value from the specified blob.
	 * 
	 * @param value Attribute blob.
	 */
	public TElAttributeValue(byte[] value) {
		// Stores the given array without copying, unlike setValue, which clones.
		FValue = value;
	}

	/**
	 * Releases the value array before the base class destroys itself.
	 */
	public void Destroy() {
		byte[][] Tmp = new byte[1][];
		system.fpc_initialize_array_dynarr(Tmp, 0);
		Tmp[0] = FValue;
		SBUtils.releaseArray(Tmp);
		FValue = Tmp[0];
		super.Destroy();
	}

	public byte[] getValue() {
		return FValue;
	}

	public final void setValue(byte[] value) {
		FValue = SBBufferUtils.cloneArray(value);
	}

	public static void fpc_init_typed_consts_helper() {}

}
