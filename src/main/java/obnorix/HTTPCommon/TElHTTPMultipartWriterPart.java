/*
 * Holds the settings for one outgoing part of a multipart body: a form field name and value, or a
 * file name, content type and stream, plus a content ID, description, disposition, transfer
 * encoding and custom header lines. Every setter stores its value as given, with no checking or
 * encoding. Destroy releases what the part owns: it always frees the custom header list, and frees
 * the stream only when CloseStream is true.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;

public class TElHTTPMultipartWriterPart extends TObject
{
	/**
	 * Owned by the part and freed in Destroy; getCustomHeaders returns this live list, so callers
	 * must not use it after the part is destroyed.
	 */
	protected TElStringList FCustomHeaders = new TElStringList();
	protected String FContentType = SBStrUtils.EmptyString;
	protected String FContentTransferEncoding = SBStrUtils.EmptyString;
	/**
	 * Borrowed unless FCloseStream is true; setStream stores the reference without reading or
	 * repositioning the stream.
	 */
	protected TElStream FStream = null;
	/**
	 * Set from autoDispose in TElHTTPMultipartWriterList. Destroy frees the stream when it is set.
	 */
	protected boolean FCloseStream = false;
	/**
	 * Together with FFieldValue this describes a plain form field; with FFilename and FStream it
	 * describes an uploaded file, as addFormField and addFormFile in TElHTTPMultipartWriterList
	 * set them.
	 */
	protected String FFieldName = SBStrUtils.EmptyString;
	protected String FFieldValue = SBStrUtils.EmptyString;
	protected String FFilename = SBStrUtils.EmptyString;
	/**
	 * Set by addContentStream for a stream part identified by content ID rather than by field
	 * name.
	 */
	protected String FContentID = SBStrUtils.EmptyString;
	protected String FContentDescription = SBStrUtils.EmptyString;
	protected String FContentDisposition = SBStrUtils.EmptyString;

	public TElStringList getCustomHeaders()
	{
		return FCustomHeaders;
	}

	public String getContentType()
	{
		return FContentType;
	}

	public void setContentType(String value)
	{
		FContentType = value;
	}

	public String getContentTransferEncoding()
	{
		return FContentTransferEncoding;
	}

	public void setContentTransferEncoding(String value)
	{
		FContentTransferEncoding = value;
	}

	public TElStream getStream()
	{
		return FStream;
	}

	public void setStream(TElStream value)
	{
		FStream = value;
	}

	public boolean getCloseStream()
	{
		return FCloseStream;
	}

	public void setCloseStream(boolean value)
	{
		FCloseStream = value;
	}

	public String getFieldName()
	{
		return FFieldName;
	}

	public void setFieldName(String value)
	{
		FFieldName = value;
	}

	public String getFieldValue()
	{
		return FFieldValue;
	}

	public void setFieldValue(String value)
	{
		FFieldValue = value;
	}

	public String getFilename()
	{
		return FFilename;
	}

	public void setFilename(String value)
	{
		FFilename = value;
	}

	public String getContentID()
	{
		return FContentID;
	}

	public void setContentID(String value)
	{
		FContentID = value;
	}

	public String getContentDescription()
	{
		return FContentDescription;
	}

	public void setContentDescription(String value)
	{
		FContentDescription = value;
	}

	public String getContentDisposition()
	{
		return FContentDisposition;
	}

	public void setContentDisposition(String value)
	{
		FContentDisposition = value;
	}

	/**
	 * Frees the custom header list first and then handles the stream. It then releases each string
	 * through SBUtils.releaseString and stores back whatever that call leaves in the slot, before
	 * the inherited cleanup runs.
	 */
	@Override
	public void Destroy()
	{
		/*FreeAndNil*/
		Object[] PcustomHeadersRef = {FCustomHeaders};
		SBUtils.freeAndNil(PcustomHeadersRef);
		FCustomHeaders = (TElStringList)PcustomHeadersRef[0];

		// The stream is freed here when CloseStream is set; otherwise only the reference is dropped.
		if (FCloseStream)
		{
			Object[] PstreamRef = {FStream};
			SBUtils.freeAndNil(PstreamRef);
			FStream = (TElStream)PstreamRef[0];
		}
		FStream = null;

		String[] PcontentTypeRef = new String[1];
		system.fpc_initialize_array_unicodestring(PcontentTypeRef, 0);
		PcontentTypeRef[0] = FContentType;
		SBUtils.releaseString(PcontentTypeRef);
		FContentType = PcontentTypeRef[0];

		String[] PcontentTransferEncodingRef = new String[1];
		system.fpc_initialize_array_unicodestring(PcontentTransferEncodingRef, 0);
		PcontentTransferEncodingRef[0] = FContentTransferEncoding;
		SBUtils.releaseString(PcontentTransferEncodingRef);
		FContentTransferEncoding = PcontentTransferEncodingRef[0];

		String[] PfieldNameRef = new String[1];
		system.fpc_initialize_array_unicodestring(PfieldNameRef, 0);
		PfieldNameRef[0] = FFieldName;
		SBUtils.releaseString(PfieldNameRef);
		FFieldName = PfieldNameRef[0];

		String[] PfieldValueRef = new String[1];
		system.fpc_initialize_array_unicodestring(PfieldValueRef, 0);
		PfieldValueRef[0] = FFieldValue;
		SBUtils.releaseString(PfieldValueRef);
		FFieldValue = PfieldValueRef[0];

		String[] PfilenameRef = new String[1];
		system.fpc_initialize_array_unicodestring(PfilenameRef, 0);
		PfilenameRef[0] = FFilename;
		SBUtils.releaseString(PfilenameRef);
		FFilename = PfilenameRef[0];

		String[] PcontentIDRef = new String[1];
		system.fpc_initialize_array_unicodestring(PcontentIDRef, 0);
		PcontentIDRef[0] = FContentID;
		SBUtils.releaseString(PcontentIDRef);
		FContentID = PcontentIDRef[0];

		String[] PcontentDescriptionRef = new String[1];
		system.fpc_initialize_array_unicodestring(PcontentDescriptionRef, 0);
		PcontentDescriptionRef[0] = FContentDescription;
		SBUtils.releaseString(PcontentDescriptionRef);
		FContentDescription = PcontentDescriptionRef[0];

		String[] PcontentDispositionRef = new String[1];
		system.fpc_initialize_array_unicodestring(PcontentDispositionRef, 0);
		PcontentDispositionRef[0] = FContentDisposition;
		SBUtils.releaseString(PcontentDispositionRef);
		FContentDisposition = PcontentDispositionRef[0];

		super.Destroy();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
