/*
 * Reads and writes single PKCS#11 object attributes through a module's loaded library, and
 * converts their raw bytes to and from booleans, 32-bit unsigned integers, dates and byte arrays.
 * getObjectAttribute and setObjectAttribute are the only methods that build a TPKCS11Attribute and
 * call into the library. They lay the struct out with the module's alignment, pointer size, long
 * size and padding mode. The buffer, boolean, integer and date getters and the buffer, boolean and
 * integer setters all route through one of these two. The typed getters catch failures and return
 * the caller's default, unless the default exception handler asks for a rethrow.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.JNI;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPKCS11Utils extends TObject
{
	static { fpc_init_typed_consts_helper(); }

	/**
	 * Fetches one attribute with the two-call C_GetAttributeValue pattern. The first call passes a
	 * null value pointer and zero length, so the library reports the needed size in ulValueLen;
	 * the second passes a buffer of that size. A nonzero code from the first call goes to
	 * pkcs11CheckError, and the empty array is returned if that does not throw. A reported size of
	 * zero skips the second call and also returns an empty array.
	 */
	public static byte[] getObjectAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType)
	{	
		byte[] value = new byte[0];
		Object[] attrObj = new Object[1];
		
		long retCode;
		long valSize;
		// The struct is built with the module's platform layout so its field offsets and widths
		// match what the loaded library expects.
		TPKCS11Attribute attrArray = new TPKCS11Attribute(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		
		try
		{
			attrArray._type = attributeType;
			attrArray.ulValueLen = 0;
			attrArray.pValue = SBDynStruct.nullPtr();

			JNI.Pointer attrArrayPtr = attrArray.getPointer();
			// The count of 1 means a single attribute template is passed.
			retCode = SBPKCS11Base.c_GetAttributeValue(module.getHLib(), hSession, hObject, attrArrayPtr, 1);	
			// deserialize refreshes the Java fields from the struct after the call, so ulValueLen
			// can be read as the size the library reported.
			attrArray.deserialize();
			valSize = attrArray.ulValueLen;
		}
		finally
		{
			// freeAndNil takes the object in a one-element holder, and attrArray is reassigned
			// from that slot. Doing this in finally releases the struct even when the call throws.
			attrObj[0] = attrArray; SBUtils.freeAndNil(attrObj); attrArray = (TPKCS11Attribute)attrObj[0];
		}
		
		if (retCode != 0L)
		{
			SBPKCS11Base.pkcs11CheckError(module.getHLib(), 24, retCode);
		}
		else
		{
			// Sizes value to the reported length, cast to int.
			value = (byte[]) system.fpc_setlength_dynarr_generic(value, new byte[(int)valSize], false, true);
			
			if ((value != null ? value.length : 0) > 0)
			{
				try
				{
					// A fresh struct is needed because the first one was released in the finally
					// block above.
					attrArray = new TPKCS11Attribute(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
					
					attrArray._type = attributeType;
					attrArray.ulValueLen = (int)valSize;
					// The native buffer is made from value's bytes and is freed in the inner
					// finally whatever the outcome of the call.
					JNI.Pointer ptr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(value));
					try
					{
						attrArray.pValue = ptr;
						JNI.Pointer attrArrayPtr = attrArray.getPointer();
						retCode = SBPKCS11Base.c_GetAttributeValue(module.getHLib(), hSession, hObject, attrArrayPtr, 1);					
						// Unlike the first call, the result code here goes straight to
						// pkcs11CheckError before the struct is read back.
						SBPKCS11Base.pkcs11CheckError(module.getHLib(), 24, retCode);
						attrArray.deserialize();
					}
					finally
					{
						ptr.free();
					}
				}
				finally
				{
					attrObj[0] = attrArray; SBUtils.freeAndNil(attrObj); attrArray = (TPKCS11Attribute)attrObj[0];
				}				
			}
		}
		
		return value;
	}

	/**
	 * Returns the attribute bytes. If the read throws and defaultExceptionHandler returns false,
	 * defaultValue comes back unchanged; a true result rethrows.
	 */
	public static byte[] getBufferTypeAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, byte[] defaultValue)
	{
		try
		{
			defaultValue = TElPKCS11Utils.getObjectAttribute(cls, module, hSession, hObject, attributeType);
		}
		catch (Exception E)
		{
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
			{
				throw E;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Only a first byte equal to 1 gives true; 0 or any other value gives false. The fetched array
	 * is handed to releaseArray in finally through a one-element holder, as in the other typed
	 * getters.
	 */
	public static boolean getBooleanAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, boolean defaultValue)
	{
		byte[] bboolValue_loc1 = new byte[0];
		try
		{
			bboolValue_loc1 = TElPKCS11Utils.getObjectAttribute(cls, module, hSession, hObject, attributeType);

			if (bboolValue_loc1[0] != 1)
				defaultValue = false;
			else
				defaultValue = true;
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			throw e;
		}
		finally
		{
			byte[][] bboolValueRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bboolValueRef, 0);
			bboolValueRef[0] = bboolValue_loc1;
			SBUtils.releaseArray(bboolValueRef);
			bboolValue_loc1 = bboolValueRef[0];
		}
		return defaultValue;
	}
	
	/**
	 * A 4-byte value is decoded little-endian into an int and then widened as unsigned. Bytes
	 * {0x01, 0x02, 0x00, 0x00} give 513, and {0xFF, 0xFF, 0xFF, 0xFF} give -1 as an int, which the
	 * mask turns into 4294967295.
	 */
	public static long getULongAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, long defaultValue)
	{
		byte[] bulIntValue_loc1 = new byte[0];
		try
		{
			bulIntValue_loc1 = TElPKCS11Utils.getObjectAttribute(cls, module, hSession, hObject, attributeType);
			
			int tmp;
			
			if (bulIntValue_loc1 != null && bulIntValue_loc1.length == 4)
				tmp = ((bulIntValue_loc1[0] & 0xff) | 
						(bulIntValue_loc1[1] & 0xff) << 8 | 
						(bulIntValue_loc1[2] & 0xff) << 16 | 
						(bulIntValue_loc1[3] & 0xff) << 24 );  
			else
				tmp = ((bulIntValue_loc1[0] & 0xff) | 
						(bulIntValue_loc1[1] & 0xff) << 8 | 
						(bulIntValue_loc1[2] & 0xff) << 16 | 
						(bulIntValue_loc1[3] & 0xff) << 24 | 
						(bulIntValue_loc1[4] & 0xff) | 
						(bulIntValue_loc1[5] & 0xff) << 40 | 
						(bulIntValue_loc1[6] & 0xff) << 48 | 
						(bulIntValue_loc1[7] & 0xff) << 56);  
			// Masking keeps only the low 32 bits so a negative int is not sign-extended into the
			// long.
			defaultValue = (tmp & 0x00000000FFFFFFFFL);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			throw e;
		}
		finally
		{
			byte[][] bulIntValueRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bulIntValueRef, 0);
			bulIntValueRef[0] = bulIntValue_loc1;
			SBUtils.releaseArray(bulIntValueRef);
			bulIntValue_loc1 = bulIntValueRef[0];
		}
		return defaultValue;
	}
	
	
	/**
	 * Accepts only an 8-byte value, read as text: four year digits, two month digits and two day
	 * digits. Any other length leaves defaultValue unchanged.
	 */
	public static Date getDateAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, Date defaultValue)
	{
		byte[] bdateValue_loc1 = new byte[0];
		try
		{
			bdateValue_loc1 = TElPKCS11Utils.getObjectAttribute(cls, module, hSession, hObject, attributeType);
			if (bdateValue_loc1 != null && bdateValue_loc1.length == 8)
			{
				try
				{
					int year = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBBufferUtils.cloneArray(bdateValue_loc1, 0, 4)));  
					int month = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBBufferUtils.cloneArray(bdateValue_loc1, 4, 2)));  
					int day = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBBufferUtils.cloneArray(bdateValue_loc1, 6, 2)));  
					// java.util.Date counts years from 1900 and months from 0, so year 1900
					// becomes 0 and month 1 becomes 0.
					defaultValue = new Date(year - 1900, month - 1, day);
				}
				catch (Exception E)
				{
					// A parse failure is handled here, so a malformed value keeps the default
					// unless the handler asks for a rethrow.
					if (SBBaseClasses.defaultExceptionHandler(E, ""))
						throw E;
				}
			}
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			throw e;
		}
		finally
		{
			byte[][] bdateValueRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bdateValueRef, 0);
			bdateValueRef[0] = bdateValue_loc1;
			SBUtils.releaseArray(bdateValueRef);
			bdateValue_loc1 = bdateValueRef[0];
		}
		return defaultValue;
	}
	
	/**
	 * Writes one attribute with a single C_SetAttributeValue call over a native buffer made from
	 * value; ulValueLen is 0 when value is null.
	 */
	public static void setObjectAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, byte[] value)
	{
		Object[] attrObj = new Object[1];
		JNI.Pointer ptr = null;
		JNI.Pointer attrArrayPtr;
		long retCode; 
		TPKCS11Attribute attrArray = new TPKCS11Attribute(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		
		try
		{
			attrArray._type = attributeType;
			ptr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(value));
			attrArray.pValue = ptr;
			attrArray.ulValueLen = value != null ? value.length : 0;
			attrArrayPtr = attrArray.getPointer();
			
			retCode = SBPKCS11Base.c_SetAttributeValue(module.getHLib(), hSession, hObject, attrArrayPtr, 1);
		}
		finally
		{
			// The buffer and struct are released before the result code is checked, so
			// pkcs11CheckError runs only after cleanup.
			ptr.free();
			attrObj[0] = attrArray; SBUtils.freeAndNil(attrObj); attrArray = (TPKCS11Attribute)attrObj[0];
		}
		SBPKCS11Base.pkcs11CheckError(module.getHLib(), 25, retCode);
	}
	
	public static void setBufferTypeAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, byte[] value)
	{
		TElPKCS11Utils.setObjectAttribute(cls, module, hSession, hObject, attributeType, value);
	}
	
	
	/**
	 * Encodes the flag as one byte, 1 for true and 0 for false, matching what getBooleanAttribute
	 * treats as true.
	 */
	public static void setBooleanAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, boolean value)
	{
		byte[] bboolValue_loc1 = new byte[0];
		bboolValue_loc1 = (byte[]) system.fpc_setlength_dynarr_generic(bboolValue_loc1, new byte[1], false, true);
		if (value == false)
			bboolValue_loc1[0] = 0;
		else
			bboolValue_loc1[0] = 1;
		TElPKCS11Utils.setObjectAttribute(cls, module, hSession, hObject, attributeType, bboolValue_loc1);
	}
	
	/**
	 * Writes the low 32 bits little-endian in four bytes, matching the 4-byte case of
	 * getULongAttribute. For example, 513 becomes {0x01, 0x02, 0x00, 0x00}, and any higher bits
	 * are dropped.
	 */
	public static void setULongAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, long value)
	{
		byte[] bulIntValue_loc1 = new byte[0];
		bulIntValue_loc1 = (byte[]) system.fpc_setlength_dynarr_generic(bulIntValue_loc1, new byte[4], false, true);
		bulIntValue_loc1[0] = (byte)value;
		bulIntValue_loc1[1] = (byte) (value >>> 8);
		bulIntValue_loc1[2] = (byte) (value >>> 16);
		bulIntValue_loc1[3] = (byte) (value >>> 24);
		TElPKCS11Utils.setObjectAttribute(cls, module, hSession, hObject, attributeType, bulIntValue_loc1);
		// The temporary array is released through a one-element holder after the write.
		byte[][] bulIntValueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(bulIntValueRef, 0);
		bulIntValueRef[0] = bulIntValue_loc1;
		SBUtils.releaseArray(bulIntValueRef);
		bulIntValue_loc1 = bulIntValueRef[0];
	}
	
	public static void setDateAttribute(Class<? extends TElPKCS11Utils> cls, TElPKCS11Module module, long hSession, long hObject, long attributeType, Date value)
	{
		
	}

	
	// Maps a PKCS#11 key type to the library's key type code; 32767 when unknown
	public static int convertPKCS11KeyTypeToSBBKeyType(Class<? extends TElPKCS11Utils> cls, int keyType)
	{
		int retVal;
		int tmp = keyType;
		
	    // Key types 2 and 4 both map to 29703. Every unlisted type, negatives included, falls
	    // through to 32767.
	    if (tmp == 0)
	      retVal = 29697;
	    else if (tmp == 1)
	      retVal = 29698;
	    else if ((tmp == 2)||(tmp == 4))
	      retVal = 29703;
	    else if (tmp == 3)
	      retVal = 29702;
	    else if (tmp == 16)
	      retVal = 28706;
	    else if (tmp == 17)
	      retVal = 28676;
	    else if (tmp == 18)
	      retVal = 28673;
	    else if (tmp == 19)
	      retVal = 28674;
	    else if (tmp == 21)
	      retVal = 28675;
	    else if (tmp == 24)
	      retVal = 28691;
	    else if (tmp == 26)
	      retVal = 28692;
	    else if (tmp == 31)
	      retVal = 28677;
	    else if (tmp == 32)
	      retVal = 28688;
	    else if (tmp == 33)
	      retVal = 28689;
	    else
	      retVal = 32767;
	    
	    return retVal;
	}

	public static void fpc_init_typed_consts_helper() { }
}
