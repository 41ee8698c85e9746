/*
 * Holds the body of an SFTP extended reply as raw bytes, together with the settings used to turn
 * strings into bytes: a UTF-8 flag and an optional remote charset with a pair of converters. write
 * calls saveToBuffer and returns FReplyData, so write returns whatever saveToBuffer leaves there.
 * At this level saveToBuffer leaves an empty array and loadFromBuffer reports false.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TPlConverter;

public class TElSftpExtendedReply extends TObject 
{
	boolean FUseUTF8 = false;
	public boolean getUseUTF8()
	{
		return FUseUTF8;
	}

	public void setUseUTF8(boolean value)
	{
		FUseUTF8 = value;
	}


	// Converters between the remote charset and local strings; released when the charset is cleared
	TPlConverter FRemoteEncodingToLocal = null;
	TPlConverter FRemoteEncodingFromLocal = null;
	String FRemoteCharset = "";
	public String getRemoteCharset()
	{
		return FRemoteCharset;
	}

	public final void setRemoteCharset(String value)
	{
		// A null or empty value clears the charset and frees both converters. Any other value
		// creates the converters on first use and points them at the charset.
		if ((value!=null ? value.length() : 0) != 0)
		{
			// Both converters are created together, so testing one of them shows whether the pair
			// exists.
			if (FRemoteEncodingToLocal == null)
			{
				FRemoteEncodingToLocal = new TPlConverter();
				FRemoteEncodingFromLocal = new TPlConverter();
				FRemoteEncodingToLocal.setDstCharsetName("unicode");
				FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
			}
			FRemoteCharset = value;
			FRemoteEncodingToLocal.setSrcCharsetName(value);
			FRemoteEncodingFromLocal.setDstCharsetName(value);
		}
		else
		{
			if (FRemoteEncodingToLocal != null)
			{
				Object[] toLocalRef = {FRemoteEncodingToLocal};
				SBUtils.freeAndNil(toLocalRef);
				FRemoteEncodingToLocal = (TPlConverter)toLocalRef[0];
				Object[] fromLocalRef = {FRemoteEncodingFromLocal};
				SBUtils.freeAndNil(fromLocalRef);
				FRemoteEncodingFromLocal = (TPlConverter)fromLocalRef[0];
			}
			FRemoteCharset = "";
		}
	}


	// Packs the reply data into a byte buffer
	public void saveToBuffer()
	{
		FReplyData = new byte[0];
	}

	byte[] FReplyData;
	public byte[] getReplyData()
	{
		return FReplyData;
	}

	public void setReplyData(byte[] value)
	{
		FReplyData = value;
	}


	public boolean loadFromBuffer()
	{
		return false;
	}

	public void assignTo(TElSftpExtendedReply Dest)
	{
		
	}

	public void assign(TElSftpExtendedReply src)
	{
		// Also rejects a null src with EElSFTPError.
		if (!(src instanceof TElSftpExtendedReply))
		{
			throw new EElSFTPError("Invalid parameter");
		}

		TElSftpExtendedReply intSrc = src;
		FReplyData = SBBufferUtils.cloneArray(intSrc.FReplyData);
		FUseUTF8 = intSrc.FUseUTF8;
		// Going through the setter gives this object its own converters for the copied charset
		// instead of sharing those of src.
		setRemoteCharset(intSrc.getRemoteCharset());
	}

	public final byte[] write()
	{
		byte[] result = null;
		try 
		{
			saveToBuffer();
			result = FReplyData;
		} 
		catch (Exception E)
 		{
			// The handler decides whether the exception is rethrown; if it is not, an empty array
			// is returned.
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
				throw E;
			result = new byte[0];
		}
		return result;
	}

	@Override
	public void Destroy()
	{
		// Converters exist only while a charset is set, so they are freed only when present. The
		// reply bytes and the charset string are then released through one-element arrays and
		// written back.
		if (FRemoteEncodingToLocal != null)
		{
			Object[] toLocalRef = {FRemoteEncodingToLocal};
			SBUtils.freeAndNil(toLocalRef);
			FRemoteEncodingToLocal = (TPlConverter)toLocalRef[0];
			Object[] fromLocalRef = {FRemoteEncodingFromLocal};
			SBUtils.freeAndNil(fromLocalRef);
			FRemoteEncodingFromLocal = (TPlConverter)fromLocalRef[0];
		}

		byte[][] replyDataRef = new byte[1][];
		system.fpc_initialize_array_dynarr(replyDataRef, 0);
		replyDataRef[0] = FReplyData;
		SBUtils.releaseArray(replyDataRef);
		FReplyData = replyDataRef[0];
		String[] charsetRef = new String[1];
		system.fpc_initialize_array_unicodestring(charsetRef, 0);
		charsetRef[0] = FRemoteCharset;
		SBUtils.releaseString(charsetRef);
		FRemoteCharset = charsetRef[0];
		super.Destroy();
	}




}
