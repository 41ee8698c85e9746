/*
 * Holds an input stream, its byte buffer, long sizes, offsets and InCount, plus int InSize and
 * InStartIndex.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class MessagesFrame364 extends FpcBaseRecordType
{
	public long DataSize;
	public long outerDataSize;
	public int InSize;
	public long outerDataOffset;
	public long InCount;
	public TElStream InStream;
	public int InStartIndex;
	public long DataOffset;
	public byte[] InBuffer;
}
