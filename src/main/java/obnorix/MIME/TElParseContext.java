/*
 * Holds one parse's mutable state: the current TElParseState, source text with an offset, a
 * working offset and length, a scratch string and the first body index. A new context starts in
 * psMain, and fpcDeepCopy copies every field into another instance.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TElParseContext extends FpcBaseRecordType
{
    public TElParseState State;
    public String Source;
    public int SouceOffset;

    public int Offset;
    public int Length;

    public String tmpStr;
    public int FirstBodyIndex;

	public TElParseContext() {
		super();
		this.State = TElParseState.psMain;
	}

	static {
		fpc_init_typed_consts_helper();
	}
	
	
	public final void fpcDeepCopy(FpcBaseRecordType _target) {
		// The cast throws ClassCastException if _target is another record type.
		TElParseContext _dst = (TElParseContext)_target;
		_dst.State = this.State;
		_dst.Source = this.Source;
		_dst.SouceOffset = this.SouceOffset;
		_dst.Offset = this.Offset;
		_dst.Length = this.Length;
		_dst.tmpStr = this.tmpStr;
		_dst.FirstBodyIndex = this.FirstBodyIndex;
	}
	
	/**
	 * Only the two strings are reset; State and the integer fields keep their values.
	 */
	public final void fpcInitializeRec() {
		this.Source = "";
		this.tmpStr = "";
	}
	
	public static void fpc_init_typed_consts_helper() {
	}	
	
}
