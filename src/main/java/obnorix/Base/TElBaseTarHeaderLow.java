/*
 * Plain record of nine byte-array fields for a tar header, with the hooks the runtime uses to
 * initialise it and to copy it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElBaseTarHeaderLow extends FpcBaseRecordType
{

    public byte[] CheckSum;

    public byte[] GID;

    public byte[] Link;

    public byte[] LinkName;

    public byte[] MTime;

    public byte[] Mode;

    public byte[] Name;

    public byte[] Size;

    public byte[] UID;

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Assigns references only, so source and target share the same arrays afterwards; a dest of
     * any other record type makes the cast throw ClassCastException.
     */
    public final void fpcDeepCopy(FpcBaseRecordType dest) 
	{
		TElBaseTarHeaderLow target = (TElBaseTarHeaderLow) dest;
		target.Name = Name;
		target.Mode = Mode;
		target.UID = UID;
		target.GID = GID;
		target.Size = Size;
		target.MTime = MTime;
		target.CheckSum = CheckSum;
		target.Link = Link;
		target.LinkName = LinkName;
	}

	/**
	 * Sets every field to an empty array rather than leaving it null.
	 */
	public final void fpcInitializeRec() 
	{
		Name = new byte[0];
		Mode = new byte[0];
		UID = new byte[0];
		GID = new byte[0];
		Size = new byte[0];
		MTime = new byte[0];
		CheckSum = new byte[0];
		Link = new byte[0];
		LinkName = new byte[0];
	}

}
