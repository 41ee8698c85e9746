/*
 * Holds the extension fields of a DNS message: an enabled switch, 16-bit flags, payload size and
 * response code, and an 8-bit version. Values arrive through the setters, through clear, or
 * through assign. assign copies from another instance, or from a TElDNSExtensionsRecord, which
 * also turns the extensions on. The DNSSECOK accessors work on the top bit of the flags word and
 * leave the other 15 bits as they are.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElDNSMessageExtensions extends TSBBaseObject
{
	protected boolean FEnabled;
	protected short FFlags;
	protected short FPayloadSize;
	protected short FResponseCode;
	protected byte FVersion;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * A source of any other type leaves every field unchanged. A TElDNSExtensionsRecord source is
	 * read through its getters and always sets the enabled switch to true.
	 */
	public void assign(TObject Source)
	{
		if (Source instanceof TElDNSMessageExtensions)
		{
			TElDNSMessageExtensions DestAsDNSMessageExtensions = (TElDNSMessageExtensions) (Source);
			this.FEnabled = DestAsDNSMessageExtensions.FEnabled;
			this.FFlags = (short) (DestAsDNSMessageExtensions.FFlags & 65535);
			this.FPayloadSize = (short) (DestAsDNSMessageExtensions.FPayloadSize & 65535);
			this.FResponseCode = (short) (DestAsDNSMessageExtensions.FResponseCode & 65535);
			this.FVersion = (byte) (DestAsDNSMessageExtensions.FVersion & 255);
		}
		else if (Source instanceof TElDNSExtensionsRecord)
		{
			this.FEnabled = true;
			TElDNSExtensionsRecord DestAsPLELDNSExtensionsRecord = (TElDNSExtensionsRecord) (Source);
			this.FFlags = (short) (DestAsPLELDNSExtensionsRecord.getFlags() & 65535);
			this.FPayloadSize = (short) (DestAsPLELDNSExtensionsRecord.getPayloadSize() & 65535);
			this.FResponseCode = (short) (DestAsPLELDNSExtensionsRecord.getResponseCode() & 65535);
			this.FVersion = (byte) (DestAsPLELDNSExtensionsRecord.getVersion() & 255);
		}
	}

	public TElDNSMessageExtensions()
	{
		super();
	}

	/**
	 * Binds a procedure variable to the static create__fpcvirtualclassmethod__ on Self,
	 * deep-copies that binding into Creator and invokes it with no arguments, so the instance
	 * comes from that class's own factory.
	 */
	public static TElDNSMessageExtensions create(Class<? extends TElDNSMessageExtensions> Self)
	{
		// dispatches to the create__fpcvirtualclassmethod__ of the given class
		VirtualCreateProcVar Creator = new VirtualCreateProcVar();
		FpcBaseProcVarType Binding = new VirtualCreateProcVar(Self, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class});
		Binding.fpcDeepCopy(Creator);
		return Creator.invoke();
	}

	public static TElDNSMessageExtensions create__fpcvirtualclassmethod__(Class<? extends TElDNSMessageExtensions> Self)
	{
		return new TElDNSMessageExtensions();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void clear()
	{
		this.FEnabled = false;
		this.FFlags = (short) (0);
		this.FPayloadSize = (short) (0);
		this.FResponseCode = (short) (0);
		this.FVersion = (byte) (0);
	}

	public final boolean getDNSSECOK()
	{
		// Tests bit 15 (mask 32768) of the flags, so flags 0x8001 give true and 0x0001 give false.
		return ((short) ((short) (this.FFlags & 65535) & 32768)) != 0;
	}

	public boolean getEnabled()
	{
		return this.FEnabled;
	}

	public short getFlags()
	{
		// The 16-bit fields are kept in signed Java shorts, so a value of 32768 or more comes back
		// negative; a payload size of 40000 reads as -25536, and callers need & 0xFFFF to get it
		// back.
		return (short) (this.FFlags & 65535);
	}

	public short getPayloadSize()
	{
		return (short) (this.FPayloadSize & 65535);
	}

	public short getResponseCode()
	{
		return (short) (this.FResponseCode & 65535);
	}

	public byte getVersion()
	{
		return (byte) (this.FVersion & 255);
	}

	public final void setDNSSECOK(boolean Value)
	{
		// Clearing ANDs with 32767 and setting ORs with 32768, so 0x8001 cleared becomes 0x0001
		// and the low 15 bits are kept either way.
		if (!Value)
			this.FFlags = (short) (this.FFlags & 32767);
		else
			this.FFlags = (short) ((this.FFlags & 65535 | 32768) & 65535);
	}

	public void setEnabled(boolean Value)
	{
		this.FEnabled = Value;
	}

	public void setFlags(short Value)
	{
		this.FFlags = (short) (Value & 65535);
	}

	public void setPayloadSize(short Value)
	{
		this.FPayloadSize = (short) (Value & 65535);
	}

	public void setResponseCode(short Value)
	{
		this.FResponseCode = (short) (Value & 65535);
	}

	public void setVersion(byte Value)
	{
		this.FVersion = (byte) (Value & 255);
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

		public final TElDNSMessageExtensions invoke()
		{
			return (TElDNSMessageExtensions) invokeObjectFunc(new Object[0]);
		}
	}
}
