/*
 * Holds the parts of a parsed URL as a plain record that supports copying its fields into another
 * record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElParseURLResult extends FpcBaseRecordType
{
	public String Protocol;
	public String Username;
	public String Password;
	public String Host;
	public short Port;
	public String Path;
	public String Anchor;
	public String Parameters;
	
	public final void fpcInitializeRec()
	{
		// Only the string fields are set to empty here; Port keeps its current value.
		Protocol = "";
		Username = "";
		Password = "";
		Host = "";
		Path = "";
		Anchor = "";
		Parameters = "";
	}
	
	@Override
	public void fpcDeepCopy(FpcBaseRecordType __dest)
	{
		final TElParseURLResult dest = (TElParseURLResult)__dest; 
		dest.Protocol = Protocol;
		dest.Username = Username;
		dest.Password = Password;
		dest.Host = Host;
		dest.Path = Path;
		dest.Anchor = Anchor;
		dest.Parameters = Parameters;
		// Masking with 0xffff and casting back to short leaves the port unchanged, e.g. -1 stays
		// -1.
		dest.Port = (short)(Port & 0xffff);
	}
}
