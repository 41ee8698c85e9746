/*
 * Reads and writes a four-byte header made of a 16-bit type code followed by a 16-bit size.
 * loadFromStream and saveToStream handle the two fields in the same order, so saving a loaded
 * header reproduces its byte layout.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeWorkbookRecordInfo extends TElOfficeBinaryObject
{
	short FRecordType;
	short FRecordSize;

	public short getRecordType()
	{
		return (short)(FRecordType & 0xFFFF);
	}

	public void setRecordType(short value)
	{
		FRecordType = (short)(value & 0xFFFF);
	}

	public short getRecordSize()
	{
		return (short)(FRecordSize & 0xFFFF);
	}

	public void setRecordSize(short value)
	{
		FRecordSize = (short)(value & 0xFFFF);
	}


	@Override
	public void loadFromStream(TElStream stream)
	{
		// A null stream fails before any read, leaving both fields unchanged.
		if (stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");
		FRecordType = readUInt16(stream);
		FRecordSize = readUInt16(stream);
	}

	@Override
	public void saveToStream(TElStream stream)
	{
		if (stream == null)
			throw new EElOfficeWriteError(733956, "No Stream Available");
		getBytes16(stream, FRecordType);
		getBytes16(stream, FRecordSize);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
