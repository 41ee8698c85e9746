package obnorix.DAVCommon;

/**
 * Only waeNone exists, so fpcOrdinal always returns 0 here.
 */
public enum TSBWebDAVACLError {
	waeNone;

	/**
	 * Equal to ordinal(); append new constants after waeNone to keep it at 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
