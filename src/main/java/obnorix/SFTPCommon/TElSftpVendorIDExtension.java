/*
 * Holds the vendor-id SFTP extension: vendor name, product name, product version and a 64-bit
 * build number, kept in step with the inherited FExtType and FExtData wire form. saveToBuffer
 * encodes the fields into FExtData, and loadFromBuffer parses them back: three length-prefixed
 * strings followed by the big-endian build number. The constructor fills in built-in defaults,
 * parsing a dotted version literal with readNextIntLex, and serializes them at once, so a new
 * instance already carries its encoded data.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpVendorIDExtension extends TSBSftpExtendedAttribute
{
	String FVendorName;
	String FProductName;
	String FProductVersion;
	/**
	 * Packs four version parts into 16-bit fields, with the major part in the top bits; see the
	 * constructor.
	 */
	long FBuildNumber;

	public String getVendorName(){return FVendorName;}
	
	public String getProductName(){return FProductName;}
	
	public String getProductVersion(){return FProductVersion;}
	
	public long getBuildNumber(){return FBuildNumber;}
	
	public void setVendorName(String value){FVendorName = value;}
	
	public void setProductName(String value){FProductName = value;}
	
	public void setProductVersion(String value){FProductVersion = value;}
	
	public void setBuildNumber(long value){FBuildNumber = value;}
	
	@Override
	public void assign(TSBSftpExtendedAttribute Source)
	{
		// Inherited fields are copied before the type check, so a wrong source type throws only
		// after the inherited part has already been overwritten.
		super.assign(Source);
		if (Source instanceof TElSftpVendorIDExtension)
		{
			FVendorName = ((TElSftpVendorIDExtension)Source).FVendorName;
			FProductName = ((TElSftpVendorIDExtension)Source).FProductName;
			FProductVersion = ((TElSftpVendorIDExtension)Source).FProductVersion;
			FBuildNumber = ((TElSftpVendorIDExtension)Source).FBuildNumber;
		}
		else
			throw new EElSFTPError("Invalid parameter");
	}
	
	
	// Reads the leading dot-separated number from L[0] and removes it from L[0]
	public static final int readNextIntLex(SFTPCommonNestedVarsRecord _V, String[] L)
	{
		int result;
		if ((((L[0] != null)?L[0].length():0) > 0))
		{
			int P = SBStrUtils.stringIndexOf(L[0], '.');
			String S;
			if (P < 1)
			{
				S = L[0];
				L[0] = "";
			}
			else
			{
				S = SBStrUtils.stringSubstring(L[0], 1, P - 1);
				L[0] = SBStrUtils.stringSubstring(L[0], P + 1, (L[0] != null)?L[0].length():0);
			}
			result = SBStrUtils.strToIntDef(S, 0);
		}
		else
			result = 0;
		return result;
	}
	
	public TElSftpVendorIDExtension()
	{
		super();
		SFTPCommonNestedVarsRecord __V = new SFTPCommonNestedVarsRecord();
		FVendorName = "Example Vendor Ltd.";
		FProductName = "ObnoRix";
		String[] S = {"20.0.8385.0"};
		// Reads four parts in order from the same one-element array, each call consuming one part;
		// missing parts come back as 0.
		int Major = readNextIntLex(__V, S);
		int Minor = readNextIntLex(__V, S);
		int Build = readNextIntLex(__V, S);
		int Revision = readNextIntLex(__V, S);
		FProductVersion = SBStrUtils.intToStr(Major) + "." + SBStrUtils.intToStr(Minor);
		FBuildNumber = ((long)Revision) | (((long)Major) << 48) | (((long)Minor) << 32) | (((long)Build)<<16);
		// Encodes the defaults at once, so FExtData is valid right after construction.
		saveToBuffer();
	}
	
	@Override
	public void Destroy()
	{
		// Inherited cleanup runs first; the three strings are then passed through releaseString
		// one by one.
		super.Destroy();
		String[] tempArray_0 = new String[1];
		system.fpc_initialize_array_unicodestring(tempArray_0, 0);
		tempArray_0[0] = FVendorName;
		SBUtils.releaseString(tempArray_0);
		FVendorName = tempArray_0[0];
		system.fpc_initialize_array_unicodestring(tempArray_0, 0);
		tempArray_0[0] = FProductName;
		SBUtils.releaseString(tempArray_0);
		FProductName = tempArray_0[0];
		system.fpc_initialize_array_unicodestring(tempArray_0, 0);
		tempArray_0[0] = FProductVersion;
		SBUtils.releaseString(tempArray_0);
		FProductVersion = tempArray_0[0];
	}

	@Override
	public boolean loadFromBuffer()
	{
		boolean Result = false;
		// 20 bytes is the smallest valid body: three 4-byte length prefixes for empty strings plus
		// the 8-byte build number.
		if (SBBufferUtils.compareContent(FExtType, SBSftpCommon.SSH_EXT_VENDOR_ID))
			if (((FExtData != null)?FExtData.length:0) >= 20)
				try
				{
					int N = 0;
					FVendorName = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, 0, (FExtData != null)?FExtData.length:0), FUseUTF8, FRemoteEncodingToLocal);
					// Each string takes its 4-byte length plus its content, so N advances by both
					// to reach the next field.
					N += SBSSHUtils.readLength(FExtData, N, (FExtData != null)?FExtData.length:0) + 4;
					FProductName = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, N, (FExtData != null)?FExtData.length:0), FUseUTF8, FRemoteEncodingToLocal);
					N += SBSSHUtils.readLength(FExtData, N, (FExtData != null)?FExtData.length:0) + 4;
					FProductVersion = SBSSHCommon.sshDecodeString(SBSSHUtils.readBuffer(FExtData, N, (FExtData != null)?FExtData.length:0), FUseUTF8, FRemoteEncodingToLocal);
					N += SBSSHUtils.readLength(FExtData, N, (FExtData != null)?FExtData.length:0) + 4;
					FBuildNumber = SBSSHUtils.readUINT64(FExtData, N, (FExtData != null)?FExtData.length:0);
					Result = true;
				}
				catch (Exception anError)
				{
					// A parsing failure leaves Result false unless the handler asks for the
					// exception to be rethrown; fields read before the failure keep their new
					// values.
					if (SBBaseClasses.defaultExceptionHandler(anError, ""))
						throw anError;
				}
		return Result;
	}

	@Override
	public void saveToBuffer()
	{
		byte[][] BufArr = new byte[7][];
		FExtType = TByteArrayConst.assign(SBSftpCommon.SSH_EXT_VENDOR_ID);
		// The field order here must match loadFromBuffer: three strings, then the 8-byte
		// big-endian build number.
		BufArr[0] = SBSSHCommon.sshEncodeString(FVendorName, FUseUTF8, FRemoteEncodingFromLocal);
		BufArr[1] = SBSSHUtils.writeString(BufArr[0], false);
		BufArr[2] = SBSSHCommon.sshEncodeString(FProductName, FUseUTF8, FRemoteEncodingFromLocal);
		BufArr[3] = SBSSHUtils.writeString(BufArr[2], false);
		BufArr[4] = SBSSHCommon.sshEncodeString(FProductVersion, FUseUTF8, FRemoteEncodingFromLocal);
		BufArr[5] = SBSSHUtils.writeString(BufArr[4], false);
		BufArr[6] = SBBufferUtils.getByteArrayFromInt64BE(FBuildNumber);
		FExtData = SBBufferUtils.sbConcatArrays(BufArr[1], BufArr[3], BufArr[5], BufArr[6]);
		// The temporary encodings are released after being concatenated into FExtData.
		byte[][] tempArray_0 = new byte[1][];
		for (int I = 0, stop = 6; I <= stop; I++)
		{
			system.fpc_initialize_array_dynarr(tempArray_0, 0);
			tempArray_0[0] = BufArr[I];
			SBUtils.releaseArray(tempArray_0);
			BufArr[I] = tempArray_0[0];
		}
	}
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ by name on aClass and calls it through
	 * VirtualClassMethod, instead of calling a constructor directly.
	 */
	static public TElSftpVendorIDExtension create(Class<? extends TElSftpVendorIDExtension> aClass)
	{
		VirtualClassMethod tempVar_0 = new VirtualClassMethod();
		VirtualClassMethod tempVar_1 = new VirtualClassMethod(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		tempVar_1.fpcDeepCopy(tempVar_0);
		return tempVar_0.invoke();
	}

	static public TElSftpVendorIDExtension create__fpcvirtualclassmethod__(Class<? extends TElSftpVendorIDExtension> aClass)
	{
		// Ignores aClass and builds the base type with its default values.
		return new TElSftpVendorIDExtension();
	}

	static{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
		
	}
	
	
	/**
	 * Wraps a reflective call with no arguments and casts its result to TElSftpVendorIDExtension.
	 */
	static private final class VirtualClassMethod extends FpcBaseProcVarType
	{

		public VirtualClassMethod()
		{
		}

		public VirtualClassMethod(Object aObject, String methodName, Class[] aParams)
		{
			super(aObject, methodName, aParams);
		}

		public VirtualClassMethod(TMethod aMethod)
		{
			super(aMethod);
		}

		public final TElSftpVendorIDExtension invoke()
		{
			return (TElSftpVendorIDExtension)invokeObjectFunc(new Object[0]);
		}

	}


}
