package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBGOST341194 
{

	private static final void finalizeImplicit() {
		
	};
	
	final static void init_C()
	 {
		 int i = 0;
		 if ((C[0] != null ? C[0].length : 0) == 0)
		 {
			 byte[][] firstLenRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(firstLenRef,0);
			 firstLenRef[0] = C[0];
			 TElGOSTBase.setLength_BA(TElGOSTMD.class, firstLenRef, c_GOST_DigestSize);
			 C[0] = firstLenRef[0];
			 byte[][] secondLenRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(secondLenRef,0);
			 secondLenRef[0] = C[1];
			 TElGOSTBase.setLength_BA(TElGOSTMD.class, secondLenRef, c_GOST_DigestSize);
			 C[1] = secondLenRef[0];
			 byte[][] thirdLenRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(thirdLenRef,0);
			 thirdLenRef[0] = C[2];
			 TElGOSTBase.setLength_BA(TElGOSTMD.class, thirdLenRef, c_GOST_DigestSize);
			 C[2] = thirdLenRef[0];
			 byte[][] firstFillRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(firstFillRef,0);
			 firstFillRef[0] = C[0];
			 TElGOSTBase.fillArray(TElGOSTMD.class, firstFillRef, (byte)0);
			 C[0] = firstFillRef[0];
			 byte[][] thirdFillRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(thirdFillRef,0);
			 thirdFillRef[0] = C[2];
			 TElGOSTBase.fillArray(TElGOSTMD.class, thirdFillRef, (byte)0);
			 C[2] = thirdFillRef[0];
			 i = 0;
			 do
			 {
				 C[1][i] = (byte) (C3[i] & 0xFF);
				 i++;
			}
			 while (!(i > c_GOST_DigestSize_1));
		}
	 }

	 final static void sum_Blocks(byte[][] a, byte[] b, int bOfs)
	 {
		 int i = 0;
		 int carry = 0;
		 i = 0;
		 do
		 {
			 carry += (a[0][i] & 0xFF) + (b[bOfs + i] & 0xFF);
			a[0][i] = (byte) ((byte)(carry & 0xFF) & 0xFF);
			carry >>= 8;
			i++;
		}
		 while (!(i > c_GOST_DigestSize_1));
	 }

	 final static void xor_Blocks(byte[][] a, byte[] b, byte[] c)
	 {
		 int i = 0;
		i = 0;
		do
		{
			a[0][i] = (byte) (((b[i] & 0xFF ^ c[i] & 0xFF)) & 0xFF);
			i++;
		}
		 while (!(i > c_GOST_DigestSize_1));
	 }

	 final static short get_Short(byte[] buf, int idx)
	 {
		 return (short) (((buf[idx] & 0xFF) + ((buf[idx + 1] & 0xFF) << 8)) & 0xFFFF);
	 }

	 final static void save_Short(byte[][] buf, int idx, short val)
	 {
		 buf[0][idx] = (byte)(val & 0xff);
		 buf[0][idx + 1] = (byte)((val & 0xffff) >>> 8);
	 }

	
	public final static byte c_GOST_DigestSize = (byte)32;
	static final byte c_GOST_DigestSize_1 = (byte)31;
	static byte[][] C = new byte[3][];
	static byte[] C3 = new byte[c_GOST_DigestSize];

	
	
	static
	{
		system.fpc_initialize_array_dynarr(C, 0);
		system.fpc_tcon_byte_array_from_string("\u00ff\u00ff\u00ff\u00ff\uff00\uff00\uff00\uff00\u00ff\uff00\uff00\u00ff\uff00\u0000\uffff\u00ff", C3, 0, c_GOST_DigestSize);
	}

}
