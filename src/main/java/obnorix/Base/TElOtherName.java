/*
 * Holds an OID and a value as byte arrays; setters store what SBBufferUtils.cloneArray returns,
 * getters return the fields directly.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElOtherName extends TObject
{
	byte[] FOID;
	byte[] FValue;
	
	
	public final void setOID(byte[] Value) {
		FOID = SBBufferUtils.cloneArray(Value);
	}
	
	public final void setValue(byte[] Value) {
		FValue = SBBufferUtils.cloneArray(Value);
	}
	
	
	public byte[] getOID() {
		return FOID;
	}
	
	public byte[] getValue() {
		return FValue;
	}
	
}
