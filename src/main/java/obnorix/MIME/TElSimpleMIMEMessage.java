/*
 * Builds an email from simple settings (sender, recipients, subject, plain and HTML bodies, custom
 * headers and attachments) and writes it out as MIME. All of these are kept in this object's own
 * fields and lists, except the charset and the header, body and attachment encodings, which live
 * on the inner TElMessage. On each save, prepareForSaving clears that TElMessage and rebuilds its
 * part tree and headers from the fields. doAssemble then serializes it. If a DomainKeys signer is
 * set, the assembled bytes are signed and the signature header is put in front of the message
 * text.
 */
package obnorix.MIME;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElSimpleMIMEMessage extends TSBBaseObject   
{
	/**
	 * Runs the typed-constant helper once when the class loads; the helper's body is empty.
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Inner message that is rebuilt by every save; it also stores the encoding and charset
	 * settings that the accessors below pass through to it.
	 */
	protected TElMessage FMessage = new TElMessage(SBStrUtils.EmptyString);
	/**
	 * Recipient lists hold one address per line; prepareForSaving adds each line as an address
	 * with an empty display name.
	 */
	protected TElStringList FTo = new TElStringList();
	protected TElStringList FCC = new TElStringList();
	protected TElStringList FBCC = new TElStringList();
	/**
	 * Each line is "Name: value" or "Name=value"; lines with neither separator are skipped when
	 * saving.
	 */
	protected TElStringList FCustomHeaders = new TElStringList();
	/**
	 * Holds TElSimpleMIMEAttachment objects; Destroy and deleteAttachment free them, so this list
	 * owns them.
	 */
	protected ArrayList FAttachments = new ArrayList();
	protected TElStringList FBodyHTML = new TElStringList();
	protected TElStringList FBodyPlain = new TElStringList();
	protected String FReplyTo;
	protected String FFrom;
	protected String FInReplyTo;
	protected String FSubject;
	protected String FSender;
	protected boolean FIsHTML;
	protected TElMIMEMessagePriority FPriority;
	protected boolean FRequestReadReceipt;
	protected boolean FRequestDeliveryReceipt;
	protected String FXMailer;
	/**
	 * When null, saving writes the assembled message unsigned.
	 */
	protected TElDomainKeysSigner FDomainKeysSigner;
	
	/**
	 * Defaults to normal priority and an empty X-Mailer, so no X-Mailer header is written unless
	 * one is set.
	 */
	public TElSimpleMIMEMessage()
	{
		FPriority = TElMIMEMessagePriority.mpNormal;
		FXMailer = SBStrUtils.EmptyString;
	}
	
	/**
	 * Frees each attachment first, then the lists and the inner message, and calls super last.
	 * Each one-element array lets freeAndNil write back into the field, which is then read from
	 * ref[0].
	 */
	@Override
	public void Destroy()
	{
		for (int j = 0, jLen = FAttachments.getCount()-1; j <= jLen; j++)
		{
			TElSimpleMIMEAttachment attachment = (TElSimpleMIMEAttachment)( FAttachments.getItem(j) );
			FAttachments.setItem(j, null);
			Object[] attachmentRef = {attachment};
			SBUtils.freeAndNil(attachmentRef);
		}
		Object[] ref = {FAttachments};
		SBUtils.freeAndNil(ref);
		FAttachments = (ArrayList) ref[0];
		ref = new Object[] {FBCC};
		SBUtils.freeAndNil(ref);
		FBCC = (TElStringList) ref[0];
		ref = new Object[] {FBodyHTML};
		SBUtils.freeAndNil(ref);
		FBodyHTML = (TElStringList) ref[0];
		ref = new Object[] {FBodyPlain};
		SBUtils.freeAndNil(ref);
		FBodyPlain = (TElStringList) ref[0];
		ref = new Object[] {FCC};
		SBUtils.freeAndNil(ref);
		FCC = (TElStringList) ref[0];
		ref = new Object[] {FCustomHeaders};
		SBUtils.freeAndNil(ref);
		FCustomHeaders = (TElStringList) ref[0];
		ref = new Object[] {FTo};
		SBUtils.freeAndNil(ref);
		FTo = (TElStringList) ref[0];
		ref = new Object[] {FMessage};
		SBUtils.freeAndNil(ref);
		FMessage = (TElMessage) ref[0];
		super.Destroy();
	}
	
	/**
	 * Appends an empty attachment and returns the index given by add_2; the caller fills it in
	 * through getAttachment.
	 */
	public final int addAttachment()
	{
		int result = 0;
		result = FAttachments.add_2(new TElSimpleMIMEAttachment());
		return result;
	}
	
	/**
	 * Takes the attachment out of the list before freeing it, so the list never holds a freed
	 * object; index runs from 0 to getAttachmentCount()-1.
	 */
	public final void deleteAttachment(int index)
	{
		TElSimpleMIMEAttachment attachment = (TElSimpleMIMEAttachment)FAttachments.getItem(index);

		FAttachments.removeAt(index);
		Object[] attachmentRef = {attachment};
		SBUtils.freeAndNil(attachmentRef);
	}
	
	// prepends the DomainKeys signature header to the message bytes held in dstBytes[0]
	protected final void dkSign(byte[][] dstBytes)
	{
		String str = SBUtils.stringOfBytes(dstBytes[0]);
		try
		{
			int res = FDomainKeysSigner.processMessage(str);
			if (res != 0)
				throw new EElMIMEError(res, "DomainKeys signing failed due to error %d", res);
			
			TElStringList signature = new TElStringList();
			try
			{
				res = FDomainKeysSigner.sign(signature);
				if (res != 0)
					throw new EElMIMEError(res, "DomainKeys signing failed due to error %d", res);
				
				dstBytes[0] = SBUtils.bytesOfString(signature.getText() + str);
			}
			finally
			{
				Object[] signatureRef = {signature};
				SBUtils.freeAndNil(signatureRef);
			}
		}
		finally
		{
			String[] strRef = {str};
			SBUtils.releaseString(strRef);
		}
	}
	
	/**
	 * Returns the error code from assembleMessage, where 0 means success; the save methods turn
	 * any other code into an EElMIMEError.
	 */
	protected int doAssemble(TElStream stream)
	{
		int result = 0;
		result = FMessage.assembleMessage(stream, false);
		return result;
	}
	
	public final String getAttachEncoding()
	{
		String result;
		result = FMessage.getAttachEncoding();
		return result;
	}
	
	public final TElSimpleMIMEAttachment getAttachment(int index)
	{
		TElSimpleMIMEAttachment result;
		result = (TElSimpleMIMEAttachment)FAttachments.getItem(index);
		return result;
	}
	
	public final int getAttachmentCount()
	{
		int result = 0;
		result = FAttachments.getCount();
		return result;
	}
	
	public final String getBodyEncoding()
	{
		String result;
		result = FMessage.getBodyEncoding();
		return result;
	}
	
	public final String getCharset()
	{
		String result;
		result = FMessage.getCharset();
		return result;
	}
	
	public final TElHeaderEncoding getHeaderEncoding()
	{
		TElHeaderEncoding result;
		result = TElHeaderEncoding.heAutoDetect;
		result = FMessage.getHeaderEncoding();
		return result;
	}
	
	public final int indexOfAttachment(TElSimpleMIMEAttachment attachment)
	{
		int result = 0;
		result = FAttachments.indexOf(attachment);
		return result;
	}
	
	/**
	 * Rebuilds the inner message tree from the fields. If only one body is present, that body
	 * becomes a single text part, with HTML winning when its list is non-empty. If both bodies are
	 * present, they go into multipart/alternative with the plain part first. A multipart/mixed
	 * wrapper is added when the attachment list is not empty.
	 */
	protected final void prepareForSaving()
	{
		TElMessagePart mainPart = null;
		TElMessagePart multiPart = null;
		TElMessagePart startPart = null;
		TElMessagePart textPart = null;
		TElMessageHeader header = null;
		String s = "";
		
		// Charset and encodings are read before clear(true) and set again after it, so the values
		// the caller set on FMessage carry over to the rebuilt message.
		TElHeaderEncoding hme = TElHeaderEncoding.heAutoDetect;
		hme = FMessage.getHeaderEncoding();
		String ch = FMessage.getCharset();
		String bme = FMessage.getBodyEncoding();
		String ame = FMessage.getAttachEncoding();
		FMessage.clear(true);
		// With both bodies empty, this branch still makes a plain text part with empty text.
		if ((FBodyPlain.getCount() == 0) || (FBodyHTML.getCount() == 0))
		{
			mainPart = new TElPlainTextPart(FMessage, null);
			if (FBodyHTML.getCount() != 0)
			{
				mainPart.setContentSubtype("html", false);
				mainPart.setText(FBodyHTML.getText());
			}
			else
				mainPart.setText(FBodyPlain.getText());
			startPart = mainPart;
		}
		else
		{
			mainPart = new TElMultiPartList(FMessage, null);
			mainPart.setContentSubtype("alternative", false);
			textPart = new TElPlainTextPart(FMessage, mainPart);
			mainPart.addPart(textPart, false,  -1);
			textPart.setText(FBodyPlain.getText());
			textPart = new TElPlainTextPart(FMessage, mainPart);
			mainPart.addPart(textPart, false,  -1);
			textPart.setContentSubtype("html", false);
			textPart.setText(FBodyHTML.getText());
			startPart = mainPart;
		}
		// if present, embed attachments
		if (FAttachments.getCount() != 0)
		{
			multiPart = new TElMultiPartList(FMessage, null);
			multiPart.addPart(startPart, false,  -1);
			multiPart.setContentSubtype("mixed", false);
			startPart = multiPart;
		}
		FMessage.setMainPart(startPart, false);
		FMessage.setHeaderEncoding(hme);
		FMessage.setCharset(ch);
		FMessage.setBodyEncoding(bme);
		FMessage.setAttachEncoding(ame);
		
		//apply mail as a message properties
		FMessage.getFrom().clear();
		// From is the one required field; if it is empty the save stops with error 161793, after
		// the part tree has already been replaced.
		if (SBStrUtils.stringIsEmpty(FFrom))
			throw new EElMIMEError(161793, "Mandatory field %s is empty", "From");
		FMessage.getFrom().addAddress(SBStrUtils.EmptyString, FFrom);
		FMessage.getSender().clear();
		if (!(SBStrUtils.stringIsEmpty(FSender)))
			FMessage.getSender().addAddress(SBStrUtils.EmptyString,FSender);
		FMessage.getTo_().clear();
		if (FTo.getCount() > 0)
		{
			for (int i1 = 0, i1Len = FTo.getCount()-1; i1 <= i1Len; i1++)
				FMessage.getTo_().addAddress(SBStrUtils.EmptyString, FTo.getString(i1));
		}
		FMessage.getCC().clear();
		if (FCC.getCount() > 0)
		{
			for (int i1 = 0, i1Len = FCC.getCount()-1; i1 <= i1Len; i1++)
				FMessage.getCC().addAddress(SBStrUtils.EmptyString, FCC.getString(i1));
		}
		FMessage.getBCC().clear();
		if (FBCC.getCount() > 0)
		{
			for (int i1 = 0, i1Len = FBCC.getCount()-1; i1 <= i1Len; i1++)
				FMessage.getBCC().addAddress(SBStrUtils.EmptyString, FBCC.getString(i1));
		}
		FMessage.getReplyTo().clear();
		if (!(SBStrUtils.stringIsEmpty(FReplyTo)))
			FMessage.getReplyTo().addAddress(SBStrUtils.EmptyString,FReplyTo);		
		FMessage.setInReplyTo(FInReplyTo);
		FMessage.setSubject(FSubject);
		FMessage.setPriority(FPriority);
		FMessage.setRequestReadReceipt(FRequestReadReceipt);
		FMessage.setRequestDeliveryReceipt(FRequestDeliveryReceipt);
		
		//apply custom headers
		if (!(SBStrUtils.stringIsEmpty(FXMailer)))
			FMessage.getMainPart().setFieldValue("X-Mailer", FXMailer, true);
		// The earlier separator wins. For example, "X-Tag: abc" gives field X-Tag with value abc,
		// while "A=b:c" splits at '=' into A and "b:c". Leading spaces are trimmed from the value
		// only.
		for (int i1 = 0, i1Len = FCustomHeaders.getCount()-1; i1 <= i1Len; i1++)
		{
			s = FCustomHeaders.getString(i1);
			int p = SBStrUtils.stringIndexOf(s, ':');
			int pq = SBStrUtils.stringIndexOf(s, '=');
			if ((p >= 1) && ((pq < 1) || (p < pq)))
			{
				header = startPart.getHeader();
				header.addField(SBStrUtils.stringSubstring(s, 1, p - 1), SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, p + 1)), 
						false);
			}
			else if (pq >= 1 && ((p < 1) || (pq < p)))
			{
				header = startPart.getHeader();
				header.addField(SBStrUtils.stringSubstring(s, 1, pq - 1), SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, pq + 1)), 
						false);
			}
		}
		//append attachments 
		for (int i1 = 0, i1Len = FAttachments.getCount()-1; i1 <= i1Len; i1++)
		{
			TElSimpleMIMEAttachment attachment = (TElSimpleMIMEAttachment)FAttachments.getItem(i1);
			if (attachment.getContentStream() != null)
			{
				TElMessagePart part = new TElMessagePart(FMessage, startPart);
				startPart.addPart(part);
				part.getHeader().addField("Content-Type", attachment.getContentType(), true).addParam("name", attachment.getName());
				part.getHeader().addField("Content-Disposition", attachment.getContentDisposition(), true).addParam("filename", attachment.getName());
				if (!(SBStrUtils.stringIsEmpty(attachment.getContentId())))
					part.getHeader().addField("Content-ID", attachment.getContentId(), true);
				part.getHeader().addField("Content-Transfer-Encoding", getAttachEncoding(), true);
				// Rewinds the stream so setData reads it from the start, using the full stream
				// size as the length.
				attachment.getContentStream().setPosition(0);
				part.setData(attachment.getContentStream(), (int)(SBStreams.streamSize(attachment.getContentStream())), true);
			}
		}
	}
	
	/**
	 * Only drops the attachment from the list; unlike deleteAttachment, it does not pass the
	 * object to freeAndNil.
	 */
	public final void removeAttachment(TElSimpleMIMEAttachment attachment)
	{
		FAttachments.remove(attachment);
	}
	
	/**
	 * Without a signer, the message is assembled straight into the target stream. With a signer,
	 * it is first assembled into a memory stream, then read into a byte array, signed, and
	 * written. The buffer and memory stream are released in finally blocks even if signing throws.
	 */
	public final void saveToStream(TElStream stream)
	{
		int ret = 0;
		byte[] datastr = new byte[0];
		
		prepareForSaving();
		if (getDomainKeysSigner() != null)
		{
			TElMemoryStream memstream = new TElMemoryStream();
			try
			{
				ret = doAssemble(memstream);
				if (ret != 0)
					throw new EElMIMEError(ret, "Message could not be assembled due to error %d", ret);
				memstream.setPosition(0);
				datastr = (byte[]) system.fpc_setlength_dynarr_generic(datastr, new byte[(int) (SBStreams.streamSize(memstream))], false, true);
				memstream.read(datastr, 0, ((datastr != null) ? datastr.length : 0));
				byte[][] datastrRef = {datastr};
				dkSign(datastrRef);
				datastr = datastrRef[0];
				stream.write(datastr, 0, ((datastr != null) ? datastr.length : 0));
			}
			finally
			{
				byte[][] datastrRef = {datastr};
				SBUtils.releaseArray(datastrRef);
				Object[] memstreamRef = {memstream};
				SBUtils.freeAndNil(memstreamRef);
			}
		}
		else
		{
			ret = doAssemble(stream);
			if (ret != 0)
				throw new EElMIMEError(ret, "Message could not be assembled due to error %d", ret);
		}
	}
	
	/**
	 * Always assembles into memory, signs when a signer is set, and replaces the whole content of
	 * strings with the message text.
	 */
	public final void saveToText(TElStringList strings)
	{
		byte[] datastr = new byte[0];
		
		prepareForSaving();
		try
		{
			TElMemoryStream memstream = new TElMemoryStream();
			try
			{
				int ret = doAssemble(memstream);
				if (ret != 0)
					throw new EElMIMEError(ret, "Message could not be assembled due to error %d", ret);
				memstream.setPosition(0);
				datastr = (byte[]) system.fpc_setlength_dynarr_generic(datastr, new byte[(int) (SBStreams.streamSize(memstream))], false, true);
				memstream.read(datastr, 0, ((datastr != null) ? datastr.length : 0));
			}
			finally
			{
				Object[] memstreamRef = {memstream};
				SBUtils.freeAndNil(memstreamRef);
			}
			if (getDomainKeysSigner() != null)
			{
				byte[][] datastrRef = {datastr};
				dkSign(datastrRef);
				datastr = datastrRef[0];
			}
			
			strings.setText(SBUtils.stringOfBytes(datastr));
		}
		finally
		{
			byte[][] datastrRef = {datastr};
			SBUtils.releaseArray(datastrRef);
		}
	}
	
	public final void setAttachEncoding(String value)
	{
		FMessage.setAttachEncoding(value);
	}
	
	/**
	 * Body, recipient and header setters pass the given lines to assign on the list this object
	 * already holds, so the field keeps its own list object.
	 */
	public final void setBodyHTML(TElStringList value)
	{
		FBodyHTML.assign(value);
	}
	
	public final void setBodyPlain(TElStringList value)
	{
		FBodyPlain.assign(value);
	}
	
	/**
	 * Protected; the public entry point is setTo_.
	 */
	protected final void setTo(TElStringList value)
	{
		FTo.assign(value);
	}
	
	public final void setCC(TElStringList value)
	{
		FCC.assign(value);
	}
	
	public final void setBCC(TElStringList value)
	{
		FBCC.assign(value);
	}
	
	/**
	 * Encoding and charset setters write straight to FMessage; prepareForSaving carries these
	 * values across its rebuild.
	 */
	public final void setBodyEncoding(String value)
	{
		FMessage.setBodyEncoding(value);
	}
	
	public final void setCharset(String value)
	{
		FMessage.setCharset(value);
	}
	
	public final void setCustomHeaders(TElStringList value)
	{
		FCustomHeaders.assign(value);
	}
	
	public final void setHeaderEncoding(TElHeaderEncoding value)
	{
		FMessage.setHeaderEncoding(value);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The list getters return the internal lists themselves, so callers can edit lines in place
	 * before saving.
	 */
	public TElStringList getBCC()
	{
		return FBCC;
	}
	
	public TElStringList getBodyHTML()
	{
		return FBodyHTML;
	}
	
	public TElStringList getBodyPlain()
	{
		return FBodyPlain;
	}
	
	public TElStringList getCC()
	{
		return FCC;
	}
	
	public TElStringList getCustomHeaders()
	{
		return FCustomHeaders;
	}
	
	public TElDomainKeysSigner getDomainKeysSigner()
	{
		return FDomainKeysSigner;
	}
	
	public String getFrom()
	{
		return FFrom;
	}
	
	public String getInReplyTo()
	{
		return FInReplyTo;
	}
	
	public boolean getIsHTML()
	{
		return FIsHTML;
	}
	
	/**
	 * Exposes the inner message, but every save clears and rebuilds its parts and address fields
	 * from this object's fields.
	 */
	public final TElMessage getMessage()
	{
		return FMessage;
	}
	
	public TElMIMEMessagePriority getPriority()
	{
		return FPriority;
	}
	
	public String getReplyTo()
	{
		return FReplyTo;
	}
	
	public boolean getRequestDeliveryReceipt()
	{
		return FRequestDeliveryReceipt;
	}
	
	public boolean getRequestReadReceipt()
	{
		return FRequestReadReceipt;
	}
	
	public String getSender()
	{
		return FSender;
	}
	
	public String getSubject()
	{
		return FSubject;
	}
	
	public TElStringList getTo_()
	{
		return FTo;
	}
	
	public String getXMailer()
	{
		return FXMailer;
	}
	
	/**
	 * Kept as the given reference; saveToStream and saveToText use it whenever it is non-null.
	 */
	public final void setDomainKeysSigner(TElDomainKeysSigner value)
	{
		FDomainKeysSigner = value;
	}
	
	/**
	 * Must be non-empty by save time, or prepareForSaving throws.
	 */
	public void setFrom(String value)
	{
		FFrom = value;
	}
	
	public void setInReplyTo(String value)
	{
		FInReplyTo = value;
	}
	
	public void setIsHTML(boolean value)
	{
		FIsHTML = value;
	}
	
	public void setPriority(TElMIMEMessagePriority value)
	{
		FPriority = value;
	}
	
	public void setReplyTo(String value)
	{
		FReplyTo = value;
	}
	
	public void setRequestDeliveryReceipt(boolean value)
	{
		FRequestDeliveryReceipt = value;
	}
	
	public void setRequestReadReceipt(boolean value)
	{
		FRequestReadReceipt = value;
	}
	
	public void setSender(String value)
	{
		FSender = value;
	}
	
	public void setSubject(String value)
	{
		FSubject = value;
	}
	
	public final void setTo_(TElStringList value)
	{
		setTo(value);
	}
	
	/**
	 * An empty value means no X-Mailer field is added to the main part when saving.
	 */
	public void setXMailer(String value)
	{
		FXMailer = value;
	}
	
}
