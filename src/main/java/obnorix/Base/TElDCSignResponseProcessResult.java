/*
 * Plain holder with three public byte-array fields (Source, Signature and AdditionalData) and no
 * behaviour.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElDCSignResponseProcessResult extends TObject  
{

	public byte[] AdditionalData;
	
	public byte[] Signature;
	
	public byte[] Source;
	
	public static   void fpc_init_typed_consts_helper() {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}

}
