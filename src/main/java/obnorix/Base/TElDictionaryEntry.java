/*
 * Holds one dictionary slot: the key as a string and/or byte array, its cached hash, the index of
 * the next entry in its bucket chain or free list, and the value. Destroy passes each key to the
 * SBUtils release helpers through a one-element array and stores back what they leave there.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * One entry in the dictionary
 */

public class TElDictionaryEntry extends TObject {
	byte[] FByteKey;
	int FHashCode;
	int FNext;
	String FStrKey;
	TObject FValue;

	static {
		fpc_init_typed_consts_helper();
	}

	public void Destroy() {
		byte[][] t1 = new byte[1][];
		system.fpc_initialize_array_dynarr(t1, 0);
		t1[0] = FByteKey;
		SBUtils.releaseArray(t1);
		FByteKey = t1[0];
		String[] t2 = new String[1];
		system.fpc_initialize_array_unicodestring(t2, 0);
		t2[0] = FStrKey;
		SBUtils.releaseString(t2);
		FStrKey = t2[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public byte[] getByteKey() { 
		return FByteKey;
	} 
	public int getHashCode() { 
		return FHashCode;
	} 
	public int getNext() { 
		return FNext;
	} 
	public String getStrKey() { 
		return FStrKey;
	} 
	public TObject getValue() { 
		return FValue;
	} 
	public void setByteKey(byte[] Value) { 
		FByteKey = Value;
	} 
	public void setHashCode(int Value) { 
		FHashCode = Value;
	} 
	public void setNext(int Value) { 
		FNext = Value;
	} 
	public void setStrKey(String Value) { 
		FStrKey = Value;
	} 
	public void setValue(TObject Value) { 
		FValue = Value;
	} 
}
