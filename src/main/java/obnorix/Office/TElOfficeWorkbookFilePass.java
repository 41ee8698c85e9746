/*
 * Holds a single 16-bit encryption type code and moves it to or from a stream as one two-byte
 * field. Load and save use the same width and position, so a value that is saved reads back
 * unchanged.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeWorkbookFilePass extends TElOfficeBinaryObject
{
	short FEncryptionType; // type of encryption


	public short getEncryptionType()
	{
		return (short)(FEncryptionType & 0xFFFF);
	}

	public void setEncryptionType(short value)
	{
		FEncryptionType = (short)(value & 0xFFFF);
	}


	@Override
	public void loadFromStream(TElStream stream)
	{
		if (stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");
		FEncryptionType = readUInt16(stream);
	}

	@Override
	public void saveToStream(TElStream stream)
	{
		if (stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");
		getBytes16(stream, FEncryptionType);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
