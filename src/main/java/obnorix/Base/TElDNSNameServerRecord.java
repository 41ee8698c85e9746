/*
 * Represents a name-server resource record whose only payload is a host name. read lets the base
 * record parse the common fields, then decodes the host name from the raw data. saveRData writes
 * the host name back through the shared domain-name writer, and calcRData reports the payload
 * size. assign copies the base fields first and copies the host name only when the source is also
 * a name-server record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNameServerRecord extends TElDNSResourceRecord
{
	protected String FHostName;
	static
	{
		fpc_init_typed_consts_helper();
	}

	public void assign(TElDNSResourceRecord Source)
	{
		super.assign(Source);
		if (Source instanceof TElDNSNameServerRecord)
			this.FHostName = ((TElDNSNameServerRecord) Source).FHostName;
	}

	protected int calcRData()
	{
		int Result;
		// Counts the host name's characters plus 2, so a 10-character name gives 12 and a null
		// name gives 2.
		Result = (this.FHostName == null) ? 0 : this.FHostName.length();
		Result = Result + (2);
		return Result;
	}

	public TElDNSNameServerRecord()
	{
		super();
		this.FHostName = SBStrUtils.EmptyString;
		this.setResourceType(TSBDNSResourceType.dnsNameServer);
	}

	public static TElDNSNameServerRecord create(Class<? extends TElDNSResourceRecord> Self)
	{
		// dispatches to the create__fpcvirtualclassmethod__ of the given class
		VirtualCreateProcVar Creator = new VirtualCreateProcVar();
		FpcBaseProcVarType Binding = new VirtualCreateProcVar(Self, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class});
		Binding.fpcDeepCopy(Creator);
		return Creator.invoke();
	}

	public static TElDNSNameServerRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> Self)
	{
		return new TElDNSNameServerRecord();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getHostName()
	{
		return this.FHostName;
	}

	public void read(byte[] Data, short[] Offset)
	{
		short StartCount;
		// Saves where the record started before the base read moves Offset, then checks bounds and
		// decodes the host name from two bytes past that start; a record starting at 30 has its
		// name read from 32.
		StartCount = Offset[0];
		Offset[0] = (short) (Offset[0] & 65535);
		super.read(Data, Offset);
		Offset[0] = (short) (Offset[0] & 65535);
		StartCount = (short) ((StartCount & 65535) + (2));
		SBDNSSECUtils.checkBufferBounds(Data, StartCount);
		// the host name is read from a separate position; Offset keeps the value set by the base record
		short[] Offset__ref = new short[1];
		Offset__ref[0] = StartCount;
		this.FHostName = SBDNSSECUtils.readDomainName(Data, Offset__ref);
	}

	protected void saveRData(byte[][] Buf, int[] Offset)
	{
		String HostName;
		HostName = this.FHostName;
		// Wraps Buf and Offset in one-element arrays so writeDomainName can replace the buffer and
		// advance the position. Both are copied back so the caller sees the new buffer and the
		// offset after the name.
		byte[][] Buf__ref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf__ref, 0);
		Buf__ref[0] = Buf[0];
		int[] Offset__ref = new int[1];
		Offset__ref[0] = Offset[0];
		SBDNSSECUtils.writeDomainName(HostName, Buf__ref, Offset__ref);
		Buf[0] = Buf__ref[0];
		Offset[0] = Offset__ref[0];
	}

	public void setHostName(String Value)
	{
		this.FHostName = Value;
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar()
		{
		}

		public VirtualCreateProcVar(Object Target, String MethodName, Class[] ParamTypes)
		{
			super(Target, MethodName, ParamTypes);
		}

		public VirtualCreateProcVar(TMethod Method)
		{
			super(Method);
		}

		public final TElDNSNameServerRecord invoke()
		{
			return (TElDNSNameServerRecord) invokeObjectFunc(new Object[0]);
		}
	}
}
