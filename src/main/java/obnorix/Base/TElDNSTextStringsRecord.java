package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Resource record containing text description of an asset.
 * 
 * This record contains short text lines that characterize an asset.
 * 
 */
public class TElDNSTextStringsRecord extends TElDNSResourceRecord {

	protected TElStringList FLines;

	/** Adds a line to text description. */
	public final int add(String line) {
		return FLines.add(line);
	}

	@Override
	public void assign(TElDNSResourceRecord source) {
		super.assign(source);
		if (source instanceof TElDNSTextStringsRecord) {
			// Replaces this record's lines with those of the source, not appending to them.
			FLines.assign(((TElDNSTextStringsRecord) source).FLines);
		}
	}

	@Override
	protected int calcRData() {
		int i;
		int result = 0;
		for (i = 0; i < FLines.getCount(); i++) {
			// Each line takes one length byte plus its characters. For example, lines "ab" and
			// "cde" give 3+4 = 7.
			result = result + 1 + ((FLines.getString(i) != null) ? FLines
					.getString(i).length() : 0);
		}
		return result;
	}

	/** Clears text description. */
	public final void clear() {
		FLines.clear();
	}

	/**
	 * Creates new {@link TElDNSTextStringsRecord}
	 */
	public TElDNSTextStringsRecord() {
		super();
		FLines = new TElStringList();
		setResourceType(TSBDNSResourceType.dnsTextStrings);
	}

	/** Deletes a line from text description. */
	public final void delete(int aIndex) {
		FLines.remove(aIndex);
	}

	@Override
	public void Destroy() {
		// freeAndNil works through an array so that FLines is left null after the free.
		Object[] _object = new Object[] { FLines };
		SBUtils.freeAndNil(_object);
		FLines = (TElStringList) _object[0];
		super.Destroy();
	}

	/** The number of lines making up text description. */
	public final int getCount() {
		return FLines.getCount();
	}

	/**
	 * Line of text making up a text description.
	 * 
	 * This property holds a line of text making up a text description.
	 */
	public final String getLine(int index) {
		return FLines.getString(index);
	}

	@Override
	public void read(byte[] data, short[] offset) {
		int i;
		String[] buffString = new String[1];
		super.read(data, offset);
		i = 0;
		// each line is stored as a length byte followed by that many bytes
		while ((FData != null ? FData.length : 0) > i) {
			// A zero length byte adds no line and is just skipped. The length is clamped to the
			// bytes that remain, so a truncated last string is kept short rather than overrunning.
			if ((FData[i] & 0xFF) > 0) {
				int len = Math.min(FData[i] & 0xFF, FData.length - i - 1);
				String s = SBUtils.stringOfBytes(FData, i + 1, len);
				FLines.add(s);
				system.fpc_initialize_array_unicodestring(buffString, 0);
				buffString[0] = s;
				SBUtils.releaseString(buffString);
				s = buffString[0];
				// Jumps over the string bytes, and the i++ below moves past the length byte
				// itself.
				i += (FData[i] & 0xFF);
			}
			i++;
		}
		// The raw data is dropped once parsed, so FLines is the only copy of the content.
		FData = new byte[0];
	}

	@Override
	protected void saveRData(byte[][] data, int[] bpos) {
		int i;
		for (i = 0; i < FLines.getCount(); i++) {
			SBDNSSECUtils.writeString(FLines.getString(i), data, bpos);
		}
	}

	/** Modifies text line in a text description. */
	public final void setLine(int aIndex, String aValue) {
		FLines.setString(aIndex, aValue);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static TElDNSTextStringsRecord create__fpcvirtualclassmethod__(
			Class<? extends TElDNSResourceRecord> cls) {
		return new TElDNSTextStringsRecord();
	}

	public static void fpc_init_typed_consts_helper() {}

	public static TElDNSTextStringsRecord create(
			Class<? extends TElDNSResourceRecord> cls) {
		CreateProcVar create = new CreateProcVar();
		CreateProcVar casttmp = new CreateProcVar(cls,
				"create__fpcvirtualclassmethod__", new Class[] { Class.class });
		casttmp.fpcDeepCopy(create);
		return create.invoke();
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public final TElDNSTextStringsRecord invoke() {
			return (TElDNSTextStringsRecord) invokeObjectFunc(
					new Object[] {});
		}

		public CreateProcVar() {
			super();
		}

		public CreateProcVar(Object instance,
				String methodName, Class<?>[] argTypes) {
			super(instance, methodName, argTypes);
		}

		public CreateProcVar(TMethod m) {
			super(m);
		}
	}

}
