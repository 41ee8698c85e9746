package obnorix.MIME;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElSimpleMIMEAttachment extends TSBBaseObject
{

	/**
	 * <summary> Simplified file attachment to the MIME message. Use this class to
	 * manipulate with simple (non-MIME) file or embedded MIME attachments.</summary>
	 * <seealso cref="TElSimpleMIMEAttachmentList"></seealso>
	 */
	public TElSimpleMIMEAttachment()
	{
		super();
	}

	protected String FContentDisposition = "attachment";
	protected String FContentId = SBStrUtils.EmptyString;
	protected String FContentType = "application/octet-stream";
	protected TElStream FContentStream = null;
	protected boolean FDisposeStream = true;
	protected String FName = SBStrUtils.EmptyString;

	@Override
	public void Destroy()
	{
		// Going through the setter frees the current stream only when FDisposeStream is set.
		setContentStream(null);

		String[] refcnt_str_arr;

		refcnt_str_arr = new String[1];
		system.fpc_initialize_array_unicodestring(refcnt_str_arr, 0);
	
		refcnt_str_arr[0] = FContentDisposition;
		SBUtils.releaseString(refcnt_str_arr);
		FContentDisposition = refcnt_str_arr[0];
		refcnt_str_arr[0] = FContentId;
		SBUtils.releaseString(refcnt_str_arr);
		FContentId = refcnt_str_arr[0];
		refcnt_str_arr[0] = FContentType;
		SBUtils.releaseString(refcnt_str_arr);
		FContentType = refcnt_str_arr[0];
		refcnt_str_arr[0] = FName;
		SBUtils.releaseString(refcnt_str_arr);
		FName = refcnt_str_arr[0];
		super.Destroy();
	}

	/**
	 * <summary> Attaches the file specified by <i>fileName</i> to the parent message part.</summary>
	 * <remarks> <p>This method may be used for attaching the external file to the message part.</p>
	 * </remarks>
	 * <param name="fileName">Path of the file which should be attached.</param>
	 */
	public final void attachFile(String fileName)
	{
		// The file is opened immediately, so a missing or unreadable file fails here before any
		// field changes.
		setContentStream(new TElFileStream(fileName, "r", false));
		// Set after the stream is assigned: a stream opened here is always owned and freed by this
		// attachment, even if the caller had turned disposal off earlier.
		FDisposeStream = true;
		// Only the file name part is kept, so the directory path is not carried into the
		// attachment name.
		setName(SBStrUtils.sbExtractFileName(fileName));
	}

	public final void setContentStream(TElStream value)
	{
		// Frees the previous stream only if this object owns it. Passing the current stream back
		// in while owned frees it and then stores the freed reference.
		if (FContentStream != null && FDisposeStream)
		{
			Object[] arr2 = { FContentStream };
			SBUtils.freeAndNil(arr2);
			FContentStream = (TElStream) (arr2[0]);
		}
		// Ownership of the new stream follows the current FDisposeStream flag, which is not
		// changed here.
		FContentStream = value;
	}

	/**
	 * <summary> Specifies the 'Content-Disposition:' header field. </summary>
	 * <remarks> <p>Once the <see cref="ContentStream"/> property has explicitly been specified with
	 * a stream that must be saved to a file, set the Content-Disposition to <b>attachment</b> value
	 * and specify the output file name in the <see cref="Name"/> property.</p>
	 * <p>In another case, set the Content-Disposition header to <b>inline</b>.</p>
	 * <seealso cref="ContentType"></seealso>
	 * </remarks>
	 */
	public String getContentDisposition()
	{
		return FContentDisposition;
	}

	/**
	 * <summary> Specifies the 'Content-ID:' header field. </summary>
	 * <remarks> <p>This field can be used to specify a certain logical ID for the attachment inside a
	 * multipart message. It can be later used in links, e.g. <c>&lt;img src='cid:ID'/&gt;</c> where
	 * <b>ID</b> is the Content-ID string without enclosing angle brackets.</p>
	 * <p>Once the Content-ID field is not empty, the MIME message will include the respective header on writing.</p>
	 * <p>To parse a Content-ID field of a received attachment, use the <see cref="TElSimpleMIMEAttachment.ContentId"/> property.</p>
	 * <seealso cref="ContentType"></seealso>
	 * </remarks>
	 */
	public String getContentId()
	{
		return FContentId;
	}

	/**
	 * <summary> Allows application-specific processing on the data in the stream that represents the MIME part,
	 * depending on the value of the Content-Type header, if present. </summary>
	 */
	public TElStream getContentStream()
	{
		return FContentStream;
	}

	/**
	 * <summary> Specifies the 'Content-Type:' header field. </summary>
	 * <remarks> <p>Once the <see cref="TElSimpleMIMEAttachment.ContentStream"/> property has explicitly been specified with
	 * a stream, set the Content-Type and possibly Content-Transfer-Encoding fields correspondingly.</p>
	 * <seealso cref="ContentDisposition"></seealso>
	 * </remarks>
	 */
	public String getContentType()
	{
		return FContentType;
	}

	/**
	 * <summary> Specifies whether to dispose the <see cref="TElSimpleMIMEAttachment.ContentStream"/> once done. </summary>
	 */
	public boolean getDisposeStream()
	{
		return FDisposeStream;
	}

	/**
	 * <summary> User-friendly name of the file which is being attached. </summary>
	 */
	public String getName()
	{
		return FName;
	}

	/**
	 * <summary> Specifies the 'Content-Disposition:' header field. </summary>
	 * <remarks> <p>Once the <see cref="ContentStream"/> property has explicitly been specified with
	 * a stream that must be saved to a file, set the Content-Disposition to <b>attachment</b> type
	 * and specify the output file name in the <see cref="Name"/> property.</p>
	 * <p>In another case, set the Content-Disposition header to <b>inline</b>.</p>
	 * <seealso cref="ContentType"></seealso>
	 * </remarks>
	 */
	public void setContentDisposition(String Value)
	{
		FContentDisposition = Value;
	}
	/**
	 * <summary> Specifies the 'Content-ID:' header field. </summary>
	 * <remarks> <p>This field can be used to specify a certain logical ID for the attachment inside a
	 * multipart message. It can be later used in links, e.g. <c>&lt;img src='cid:ID'/&gt;</c> where
	 * <b>ID</b> is the Content-ID string without enclosing angle brackets.</p>
	 * <p>Once the Content-ID field is not empty, the MIME message will include the respective header on writing.</p>
	 * <p>To parse a Content-ID field of a received attachment, use the <see cref="TElSimpleMIMEAttachment.ContentId"/> property.</p>
	 * <seealso cref="ContentType"></seealso>
	 * </remarks>
	 */
	public void setContentId(String Value)
	{
		FContentId = Value;
	}
	/**
	 * <summary> Specifies the 'Content-Type:' header field. </summary>
	 * <remarks> <p>Once the <see cref="TElSimpleMIMEAttachment.ContentStream"/> property has explicitly been specified with
	 * a stream, set the Content-Type and possibly Content-Transfer-Encoding fields correspondingly.</p>
	 * <seealso cref="ContentDisposition"></seealso>
	 * </remarks>
	 */
	public void setContentType(String Value)
	{
		FContentType = Value;
	}
	/**
	 * <summary> Specifies whether to dispose the <see cref="TElSimpleMIMEAttachment.ContentStream"/> once done. </summary>
	 */
	public void setDisposeStream(boolean Value)
	{
		FDisposeStream = Value;
	}
	/**
	 * <summary> User-friendly name of the file which is being attached. </summary>
	 */
	public void setName(String Value)
	{
		FName = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}
}
