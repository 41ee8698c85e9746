/*
 * Parses a MIME mail message from a string, a byte array or an InputStream. It fills messageInfo
 * with envelope fields, extra headers, text bodies and attachments, and fills signatureInfo with
 * decryption and signature results. Each entry point wraps its input in a TElStream for
 * parseStream, which calls reset, parses with the configured charsets and header limit, reads the
 * envelope and walks the part tree through the S/MIME and MIME dispatch methods. After a verified
 * signature, validateSignerChain builds a validator from the delegate, records its verdict and
 * used certificates, then releases it.
 */
package app.signing;

import java.io.InputStream;
import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBPKCS7IssuerType;
import obnorix.Base.TSBString;
import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElMultiPartList;
import obnorix.SMIME.TElMessagePartHandlerSMime;

public class MailReader extends BaseSigner
{
	/**
	 * An owner that implements DecryptionListener becomes the event target; otherwise listener
	 * stays null and no events are fired. The result holders are created here, so getters return
	 * objects before any parse, while decryptCert and signerCert stay null until set or found.
	 */
	public MailReader(Object owner, Object config)
	{
		super(owner, config);

		if (owner instanceof DecryptionListener)
		{
			listener = (DecryptionListener)((owner instanceof DecryptionListener) ? owner : null);
		}

		AttributeCodec.reset();
		decryptCert = null;
		settings = new FileEntry();
		headerCharset = CoreUtils.emptyString();
		maxHeaderSize = 0;
		messageInfo = new MailMessageEntry();
		signatureInfo = new TimestampSettings();
		signerCert = null;
		tempPath = CoreUtils.emptyString();
		textCharset = CoreUtils.emptyString();
		usedCertificates = new CertificateWrapperList();
		messageDate = CoreUtils.defaultDate();
		delegate = new ValidationConfig();
		Registry.getInstance().initialize();
	}

	/**
	 * Non-null only between createValidator and releaseValidator inside validateSignerChain; it
	 * starts null because Java leaves unassigned reference fields null.
	 */
	protected TElX509CertificateValidator validator;

	protected String sourceName;

	protected DecryptionListener listener;

	/**
	 * A copy owned by this reader and replaced through setDecryptCert; decryptPart needs it
	 * whenever the message must be decoded.
	 */
	protected CertificateWrapper decryptCert;

	protected FileEntry settings;

	/** 
	Character set used for header processing; UTF-8 is used when it is empty. */
	protected String headerCharset;

	/** 
	Maximum size of a message header in bytes; 0 leaves the limit unset. */
	protected int maxHeaderSize;

	/**
	 * Receives all parse output; reset clears it at the start of every parse, so it describes only
	 * the most recent message.
	 */
	protected MailMessageEntry messageInfo;

	/** 
	Contains decryption and signature status information. */
	protected TimestampSettings signatureInfo;

	/**
	 * Found by verifySignaturePart in the signature's own certificate storage; null when no
	 * certificate matched, which also skips chain validation.
	 */
	protected CertificateWrapper signerCert;

	/** 
	Specifies the temporary files location; when empty, the input is buffered in memory. */
	protected String tempPath;

	/** 
	Character set used for the message body; UTF-8 is used when it is empty. */
	protected String textCharset;

	/**
	 * Filled by validateSignerChain with the certificates the validator used, and emptied by
	 * reset.
	 */
	protected CertificateWrapperList usedCertificates;

	protected Date messageDate;

	/**
	 * Holds trust, revocation, network, lenient and offline settings; most public setters and
	 * getters forward to it, and createValidator configures the validator from it.
	 */
	protected ValidationConfig delegate;

	public MailAttachmentEntryList getAttachments()
	{
		return messageInfo.getAttachments();
	}

	public SslSettings getTLSSettings()
	{
		return delegate.getTLSSettings();
	}

	public CertificateWrapperList getTrustedCertificates()
	{
		return delegate.getCertificates();
	}

	public CertificateWrapperList getUsedCertificates()
	{
		return usedCertificates;
	}

	public String getMessageDateString()
	{
		return CoreUtils.dateToString(messageDate);
	}

	/** 
	Finds an attachment with the specified tag attribute.
	
	@param hdr Attachment tag to search.
	
	@return Index of found attachment; -1 if no attachment found.
	*/
	public int findHeaderIndex(String hdr)
	{
		// Tags are compared with equals, so matching is case-sensitive, the first of duplicate
		// tags wins, and a null hdr matches nothing because equals(null) is false.
		int attachmentCount = messageInfo.attachments.count();
		if (attachmentCount > 0)
		{
			for (int i = 0; i < attachmentCount; ++i)
			{
				String tag = messageInfo.attachments.messageAt(i).getTag();
				if ((tag != null) && tag.equals(hdr))
					return i;
			}
		}
		return -1;
	}

	/**
	 * A certificate matches when the issuer type is issuer-and-serial and both the issuer RDN and
	 * serial bytes equal the certificate's, or when the type is subject key identifier and its
	 * bytes equal the certificate's SubjectKeyIdentifier extension. The first match in storage
	 * order wins; a null storage, an empty storage, a null issuer or no match returns null.
	 */
	protected CertificateWrapper findIssuerCert(TElCustomCertStorage tElCustomCertStorage, TElPKCS7Issuer tElPKCS7Issuer)
	{
		if ((tElCustomCertStorage == null) || ((tElCustomCertStorage.getCount() == 0)) || (tElPKCS7Issuer == null))
			return null;
		int lcount = tElCustomCertStorage.getCount();
		for (int i = 0; i < lcount; ++i)
		{
			TElX509Certificate cert = tElCustomCertStorage.getCertificate(i);
			if (((tElPKCS7Issuer.getIssuerType() == TSBPKCS7IssuerType.itIssuerAndSerialNumber) && SBRDN.compareRDN(tElPKCS7Issuer.getIssuer(), cert.getIssuerRDN()) && SBBufferUtils.compareContent(tElPKCS7Issuer.getSerialNumber(), cert.getSerialNumber())) || ((tElPKCS7Issuer.getIssuerType() == TSBPKCS7IssuerType.itSubjectKeyIdentifier) && SBBufferUtils.compareContent(tElPKCS7Issuer.getSubjectKeyIdentifier(), cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier())))
			{
				CertificateWrapper result = new CertificateWrapper();
				// The returned CertificateWrapper holds a clone, so it stays usable after the message's
				// certificate storage is released.
				cert.clone(result.getCertificate(), false);
				return result;
			}
		}
		return null;
	}

	/**
	 * Runs first in every parseStream so results from an earlier message never mix with the new
	 * one; decryptCert and the configuration fields survive it.
	 */
	protected void reset()
	{
		messageInfo.resetFields();
		signatureInfo.reset();
		usedCertificates.clear();
		messageDate = CoreUtils.defaultDate();
		// The previous signer certificate is released before its reference is dropped.
		CoreUtils.ignore(signerCert);
		signerCert = null;
	}

	public void setRevocationCheck(int value)
	{
		delegate.setRevocationCheck(value);
	}

	public void setKnownCRLs(CrlList value)
	{
		delegate.setCrlList(value);
	}

	/** 
	Sets the decryption certificate that is used to decrypt the message.
	A copy of the given certificate is kept. */
	public void setDecryptCert(CertificateWrapper value)
	{
		// Passing the object already held returns at once, so it is never released and then cloned
		// from its own released copy.
		if (value == decryptCert)
			return;
		CoreUtils.ignore(decryptCert);
		decryptCert = null;
		// A null value leaves the reader with no decryption certificate after the old one is
		// released.
		if (value == null)
			return;
		decryptCert = new CertificateWrapper();
		value.getCertificate().clone(decryptCert.getCertificate(), true);
	}

	public void setBlockedCertificates(CertificateWrapperList value)
	{
		delegate.setBlockedCertificates(value);
	}

	/** 
	Copies the given message information into this reader. */
	public void setMessageInfo(MailMessageEntry value)
	{
		// Passing the held object, or null, changes nothing; null does not clear the current data.
		if (value == messageInfo)
			return;
		if (value == null)
			return;
		messageInfo.copyFrom(value);
	}

	public void setOcspResponses(OcspResponseList value)
	{
		delegate.setOcspResponses(value);
	}

	public void parseInputStream(InputStream stream)
	{
		boolean cleanTemp = CoreUtils.isNullOrEmpty(tempPath);
		// Either wrapper is consumed through parseStream, so the parsing path is the same whether
		// the input is buffered in memory or in a temp file.
		TElStream tempStream = cleanTemp ? new TElMemoryStream(stream, null) : new TElTempFileStream(tempPath, stream);
		Throwable caught = null;
		try
		{
			parseStream(tempStream);
		}
		catch (Throwable ex)
		{
			caught = ex;
		}
		// The wrapper is released whether or not parseStream threw, and only then is the original
		// Throwable rethrown.
		CoreUtils.ignore(tempStream);
		if (caught != null)
			throw rethrow(caught);
	}

	/** 
	Configuration method.
	
	@param key Name of the configuration parameter to set.
	@param value Value for the parameter.
	*/
	@Override
	protected void applySetting(String key, String value)
	{
		// Delegate keys are checked first; the names below match case-insensitively, and any other
		// key falls through to BaseSigner.
		if (delegate.isKnownProperty(key))
		{
			delegate.setConfigProperty(key, value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "HeaderCharset"))
		{
			headerCharset = Holder.INSTANCE.asText(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxHeaderSize"))
		{
			maxHeaderSize = Holder.INSTANCE.validateInt(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TextCharset"))
		{
			textCharset = Holder.INSTANCE.asText(value);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
		{
			tempPath = Holder.INSTANCE.asText(value);
		}
		else
		{
			super.applySetting(key, value);
		}
	}

	protected void parseStream(TElStream stream)
	{
		reset();
		TElMessage msg = new TElMessage(CoreUtils.emptyString());
		Throwable caught = null;
		try
		{
			// Each charset falls back to utf-8 when its setting is empty, and the matching flag
			// passed to parseMessage records whether the value came from the settings.
			boolean customHdrCharset = !CoreUtils.isNullOrEmpty(headerCharset);
			String hcs = customHdrCharset ? headerCharset : "utf-8";
			boolean customTextCharset = !CoreUtils.isNullOrEmpty(textCharset);
			String tcs = customTextCharset ? textCharset : "utf-8";
			// Zero leaves the parser's own header limit in place; only a nonzero maxHeaderSize is
			// applied.
			if (maxHeaderSize != 0)
				msg.setMaxHeaderSize(maxHeaderSize);
			int ret = 0;
			try
			{
				ret = msg.parseMessage(stream, hcs, tcs, (short)2, customHdrCharset, customTextCharset, true);
				fireIntercept(0, "MailReader.Parsed.Message", msg);
			}
			catch (Exception e)
			{
				// Parser exceptions go through StreamUtils.wrapCodedError with the same 22020098
				// code used for rejected return codes below.
				StreamUtils.wrapCodedError(e, 22020098, "Failed to assemble the mail message");
			}
			// Return codes 0, 1 and 9 are accepted; any other, for example 4, raises 22020098 with
			// the text "Failed to parse a message with error code 4".
			if ((ret != 0) && (ret != 1) && (ret != 9))
				CoreUtils.throwFormattedIntError(22020098, "Failed to parse a message with error code %d", new Object[] { ret });
			// Envelope fields are read before the body walk, so they are filled even when a later
			// part fails.
			readEnvelope(msg);
			if (msg.getMainPart() != null)
			{
				// An S/MIME main part goes through decryption or verification first; any other
				// main part is walked as plain MIME.
				if (msg.getMainPart().getMessagePartHandler() instanceof TElMessagePartHandlerSMime)
				{
					processSmimePart(msg.getMainPart());
				}
				else
				{
					processPart(msg.getMainPart());
				}
			}
		}
		catch (Throwable ex)
		{
			caught = ex;
		}
		// The parsed message is released whether or not parsing failed, before any failure is
		// rethrown.
		CoreUtils.ignore(msg);
		if (caught != null)
			throw rethrow(caught);
	}

	/**
	 * Plain addresses are copied first, then the members of each group with the group name stored
	 * as the entry's comment. For a list holding a and b plus group Team with c, target gets a, b,
	 * then c with comment Team. Null entries are skipped, and a null list, an empty list or a null
	 * target leaves target unchanged.
	 */
	protected void copyAddresses(TElMailAddressList addresses, MailAddressEntryList target)
	{
		if ((addresses == null) || (addresses.getCount() == 0) || (target == null))
			return;
		for (int i = 0, i_ub = addresses.getCount() - 1; i <= i_ub; ++i)
		{
			TElMailAddress adr = addresses.getAddress(i);
			if (adr != null)
				target.add(new MailAddressEntry(adr.getAlias(), adr.getAddress()));
		}
		for (int i = 0, i_ub = addresses.getGroupsCount() - 1; i <= i_ub; ++i)
		{
			TElMailAddressGroup grp = addresses.getGroup(i);
			for (int j = 0, j_ub = grp.getAddressesCount() - 1; j <= j_ub; ++j)
			{
				TElMailAddress adr = grp.getAddress(j);
				if (adr != null)
				{
					MailAddressEntry address = new MailAddressEntry(adr.getAlias(), adr.getAddress());
					address.setComment(grp.getName());
					target.add(address);
				}
			}
		}
	}

	protected void readEnvelope(TElMessage msg)
	{
		// Only the first Sender address is used; a missing or empty Sender header leaves the
		// sender unset.
		if ((msg.getSender() != null) && (msg.getSender().getCount() != 0))
		{
			TElMailAddress sa = msg.getSender().getAddress(0);
			if (sa != null)
			{
				MailAddressEntry address = new MailAddressEntry(sa.getAlias(), sa.getAddress());
				messageInfo.setSenderAddress(address);
				CoreUtils.ignore(address);
			}
		}
		copyAddresses(msg.getFrom(), messageInfo.getCc());
		copyAddresses(msg.getTo_(), messageInfo.getReplyTo());
		copyAddresses(msg.getCC(), messageInfo.getTo());
		copyAddresses(msg.getBCC(), messageInfo.getFrom());
		copyAddresses(msg.getReplyTo(), messageInfo.getBcc());
		messageInfo.setSubject(msg.getComments());
		// getDate writes into a one-element array used as an out parameter; the date is stored as
		// a string only when it returns true, so a message without a date keeps the value reset
		// left.
		Date[] dateParam = CoreUtils.singletonDateArray(CoreUtils.defaultDate());
		if (msg.getDate(dateParam))
			messageInfo.setDate(CoreUtils.dateToString(CoreUtils.unpackDate(dateParam)));
		if (msg.getRequestDeliveryReceipt())
			messageInfo.setHtml(true);
		messageInfo.setMessageId(msg.getMessageID());
		messageInfo.setOrganization(msg.getInReplyTo());
		messageInfo.setUserAgent(msg.getKeywords());
		messageInfo.mimeVersion = msg.getHeaderFieldValues("X-Mailer");
		messageInfo.setPriority(AttributeCodec.mapPriority(msg.getPriority()));
		if (msg.getRequestReadReceipt())
			messageInfo.setReadReceipt(true);
		messageInfo.setReturnPath(msg.getReferences());
		messageInfo.setThreadTopic(msg.getReturnPath());
		messageInfo.setInReplyTo(msg.getSubject());
		// Every header field of the main part that AttributeCodec.isIgnoredHeader does not filter
		// is kept in order as a name/body pair, duplicates included.
		int hlc = msg.getMainPart().getHeader().getFieldsCount();
		for (int i = 0, i_ub = hlc - 1; i <= i_ub; ++i)
		{
			TElMessageHeaderField hf = msg.getMainPart().getHeader().getField(i);
			if ((hf == null) || AttributeCodec.isIgnoredHeader(hf.getName()))
				continue;
			HostEntry tmpHdr = new HostEntry(hf.getName(), hf.getBody());
			messageInfo.getHeaders().add(tmpHdr);
		}
	}

	protected void readAttachment(TElMessagePart part)
	{
		MailAttachmentEntry attachment = new MailAttachmentEntry();
		try
		{
			attachment.setMailboxPath(part.getContentType());
			attachment.setMailbox(part.getContentSubtype());
			attachment.setLabel(part.getContentDescription());
			attachment.setTag(part.getContentID());
			// -1 marks the size as unknown until the Content-Disposition size parameter or the
			// data length replaces it.
			attachment.setSize(-1);
			TElMessageHeaderField field = part.getHeaderFields("Content-Disposition");
			if (field != null)
			{
				attachment.setText(field.getParamValue("filename"));
				attachment.setSentDate(AttributeCodec.parseDate(field.getParamValue("creation-date")));
				attachment.setCreatedDate(AttributeCodec.parseDate(field.getParamValue("modification-date")));
				attachment.setModifiedDate(AttributeCodec.parseDate(field.getParamValue("read-date")));
				// An absent or unparsable size parameter leaves -1, which the data length replaces
				// below.
				attachment.setSize(CoreUtils.parseLongOrDefault(field.getParamValue("size"), -1));
			}
			// The Content-Type name parameter is used only when Content-Disposition gave no
			// filename.
			if (CoreUtils.isNullOrEmpty(attachment.getText()))
			{
				field = part.getHeaderFields("Content-Type");
				if (field != null)
				{
					attachment.setText(field.getParamValue("name"));
				}
			}
			attachment.setData(CoreUtils.copyOfBytes(part.getData()));
			// With no size parameter and 1200 bytes of data the size becomes 1200; null data gives
			// 0.
			if (attachment.getSize() == -1)
			{
				byte[] bytes = attachment.getData();
				attachment.setSize((bytes != null) ? bytes.length : 0);
			}
		}
		catch (Throwable ex)
		{
			CoreUtils.ignore(attachment);
			throw rethrow(ex);
		}
		// The attachment is added only after every step succeeded; on failure it is released and
		// the error rethrown.
		messageInfo.getAttachments().add(attachment);
	}

	/**
	 * A plain text part is read only while the plain-text field is still empty, and an HTML part
	 * only while the HTML field is empty, so the first of each kind wins. A second text/plain part
	 * fails that test, is not multipart, and goes to readAttachment; nested multiparts recurse
	 * through processMultiPart.
	 */
	protected void processAlternativeParts(TElMultiPartList part)
	{
		for (int i = 0, i_ub = part.getPartsCount() - 1; i <= i_ub; ++i)
		{
			TElMessagePart subPart = part.getPart(i);
			if (((subPart.isTextPlain() && !subPart.isAttachment()) && CoreUtils.isNullOrEmpty(messageInfo.getContentLanguage())) || ((subPart.isTextHtml() && !subPart.isAttachment()) && CoreUtils.isNullOrEmpty(messageInfo.getSenderName())))
				readTextPart(subPart);
			else if (subPart.isMultipart())
				processMultiPart((((subPart instanceof TElMultiPartList)) ? (TElMultiPartList)subPart : null));
			else
				readAttachment(subPart);
		}
	}

	/**
	 * Does nothing without signerCert. The signature's own certificate storage is passed as extra
	 * certificates for building the chain.
	 */
	protected void validateSignerChain(TElMessagePartHandlerSMime handler)
	{
		if (signerCert == null)
			return;
		createValidator();
		Throwable caught = null;
		try
		{
			fireIntercept(0, "MailReader.BeforeChainValidate.Validator", validator);
			// Uses messageDate when it is neither null nor zero, otherwise the current UTC time.
			Date validationTime = (!CoreUtils.isNullOrZero(messageDate)) ? messageDate : SBDateUtils.dateTimeUtcNow();
			TElX509CertificateValidateResult valResult = new TElX509CertificateValidateResult();
			validator.validate(signerCert.getCertificate(), handler.getDecoderSignCertStorage(), false, validationTime, valResult);
			// The verdict, the reason and the validator log text are stored in signatureInfo
			// before the listener hears about the result.
			signatureInfo.maxRetries = HashAlgorithms.certValidityCode(valResult.Validity);
			signatureInfo.index = HashAlgorithms.sameCode(valResult.Reason);
			signatureInfo.nonce = validator.getInternalLogger().getLog().getText();
			PgpStorageUtils.saveCertList(validator.getUsedCertificates(), usedCertificates, false);
			if (listener != null)
				listener.fireChainValidated(signerCert.getSubjectDn(), signatureInfo.getMaxRetries(), signatureInfo.getIndex());
		}
		catch (Throwable ex)
		{
			caught = ex;
		}
		// The validator is released whether or not validation threw, and only then is the failure
		// rethrown.
		releaseValidator();
		if (caught != null)
			throw rethrow(caught);
	}

	public void setLenientMode(boolean value)
	{
		delegate.setLenientMode(value);
	}

	public void parseBytes(byte[] data)
	{
		TElMemoryStream stream = new TElMemoryStream();
		Throwable caught = null;
		try
		{
			// Null data writes zero bytes, so an empty message is parsed instead of a failure at
			// the write.
			stream.write(data, 0, (data != null) ? data.length : 0);
			// The write leaves the position at the end; without rewinding to 0 the parser would
			// see no input.
			stream.setPosition(0);
			parseStream(stream);
		}
		catch (Throwable ex)
		{
			caught = ex;
		}
		CoreUtils.ignore(stream);
		if (caught != null)
			throw rethrow(caught);
	}

	/** 
	Configuration method.
	
	@param key Name of the configuration parameter to get.
	
	@return Value of the parameter.
	*/
	@Override
	protected String readSetting(String key)
	{
		String value;
		// Mirrors applySetting: delegate keys are checked first, then the same four names
		// case-insensitively, then BaseSigner.
		if (delegate.isKnownProperty(key))
			value = delegate.getConfigProperty(key);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "HeaderCharset"))
			value = Holder.INSTANCE.asIs(headerCharset);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxHeaderSize"))
			value = Holder.INSTANCE.formatInt(maxHeaderSize);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
			value = Holder.INSTANCE.asIs(tempPath);
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "TextCharset"))
			value = Holder.INSTANCE.asIs(textCharset);
		else
			value = super.readSetting(key);
		return value;
	}

	/**
	 * Loads the delegate's stores before the validator is built and attached to the chain builder.
	 * If any step fails, releaseValidator undoes the partial setup before the error is rethrown,
	 * so every successful call must be paired with releaseValidator.
	 */
	protected void createValidator()
	{
		Throwable caught = null;
		try
		{
			delegate.loadStores();
			validator = new TElX509CertificateValidator();
			delegate.configureValidator(validator);
			delegate.getChainBuilder().attachToValidator(validator);
		}
		catch (Throwable ex)
		{
			caught = ex;
		}
		if (caught != null)
		{
			releaseValidator();
			throw rethrow(caught);
		}
	}

	public void setOfflineMode(boolean value)
	{
		delegate.setOfflineMode(value);
	}

	/**
	 * isText is checked before isMultipart, and a text part here is always read, with a later one
	 * overwriting the earlier value, unlike the multipart loops that read only the first of each
	 * kind. A part that is neither text nor multipart becomes an attachment.
	 */
	protected void processPart(TElMessagePart part)
	{
		if (part.isText())
			readTextPart(part);
		else if (part.isMultipart())
			processMultiPart((((part instanceof TElMultiPartList)) ? (TElMultiPartList)part : null));
		else
			readAttachment(part);
	}

	protected void processMixedParts(TElMultiPartList part)
	{
		for (int i = 0, i_ub = part.getPartsCount() - 1; i <= i_ub; ++i)
		{
			TElMessagePart subPart = part.getPart(i);
			if (((subPart.isTextPlain() && !subPart.isAttachment()) && CoreUtils.isNullOrEmpty(messageInfo.getContentLanguage())) || ((subPart.isTextHtml() && !subPart.isAttachment()) && CoreUtils.isNullOrEmpty(messageInfo.getSenderName())))
				readTextPart(subPart);
			else if (subPart.isMultipart())
				processMultiPart((((subPart instanceof TElMultiPartList)) ? (TElMultiPartList)subPart : null));
			else
				readAttachment(subPart);
		}
	}

	public void setKnownCertificates(CertificateWrapperList value)
	{
		delegate.setKnownCertificates(value);
	}

	/**
	 * Handles a null validator: the chain builder's default validator is reattached only when one
	 * exists, while the delegate's stores are cleared in either case.
	 */
	protected void releaseValidator()
	{
		if (validator != null)
			delegate.getChainBuilder().attachDefaultValidator(validator);
		delegate.clearStores();
		CoreUtils.ignore(validator);
		validator = null;
	}

	public void setTrustedCertificates(CertificateWrapperList certs)
	{
		delegate.setCertificates(certs);
	}

	/** 
	Decrypts or verifies a part that has an S/MIME handler; any other part is processed as plain MIME. */
	protected void processSmimePart(TElMessagePart part)
	{
		if (!(part.getMessagePartHandler() instanceof TElMessagePartHandlerSMime))
			processPart(part);
		else
		{
			TElMessagePartHandlerSMime partHandler = null;
			TElMessagePartHandler handler = part.getMessagePartHandler();
			if ((handler instanceof TElMessagePartHandlerSMime))
				partHandler = (TElMessagePartHandlerSMime)handler;
			// Encryption is checked before signing, so a part reporting both is decrypted first
			// and decryptPart forwards the decoded content to verification.
			if (partHandler.decoderIsCrypted())
				decryptPart(part);
			else if (partHandler.decoderIsSigned())
				verifySignaturePart(part);
			else
				processPart(part);
		}
	}

	/**
	 * Subtypes compare case-insensitively; any subtype other than related or alternative uses the
	 * mixed handling.
	 */
	protected void processMultiPart(TElMultiPartList part)
	{
		String subType = part.getContentSubtype();
		if (SBStrUtils.stringEquals(subType, "related", true))
			processRelatedParts(part);
		else if (SBStrUtils.stringEquals(subType, "alternative", true))
			processAlternativeParts(part);
		else
			processMixedParts(part);
	}

	/** 
	  Parses a mail message item from an input.
	  
	  @param eml Input containing the message item.
	 */
	public void parseText(String eml)
	{
		TElStream inputStream = StreamUtils.openStreamRead(eml);
		Throwable caught = null;
		try
		{
			parseStream(inputStream);
		}
		catch (Throwable ex)
		{
			caught = ex;
		}
		// The input stream is released whether or not parsing failed, before any failure is
		// rethrown.
		CoreUtils.ignore(inputStream);
		if (caught != null)
			throw rethrow(caught);
	}

	protected void decryptPart(TElMessagePart part)
	{
		Throwable caught = null;
		try
		{
			// Marks the message as encrypted before any step that can fail.
			signatureInfo.enabled = true;
			TElMessagePartHandlerSMime partHandler = null;
			TElMessagePartHandler handler = part.getMessagePartHandler();
			if ((handler instanceof TElMessagePartHandlerSMime))
				partHandler = (TElMessagePartHandlerSMime)handler;
			// Decoding with decryptCert runs only when the handler reports an error with result
			// code 8194; any other error code is thrown at once, and a handler without an error
			// goes straight to the decoded part.
			if (partHandler.getIsError())
			{
				if (partHandler.getResultCode() != 8194)
					CoreUtils.throwIntError(partHandler.getResultCode(), "Failed to decrypt the message");
				int errCode = 0;
				// Each recipient identifier is sent to the listener only while no decryptCert is
				// set; the null check follows these events, so a listener that calls
				// setDecryptCert can supply the certificate in time.
				if ((decryptCert == null) && (listener != null) && (partHandler.getDecoderCertIDs() != null))
				{
					for (int i = 0, i_ub = partHandler.getDecoderCertIDs().getCount() - 1; i <= i_ub; ++i)
					{
						TElPKCS7Issuer issuer = null;
						Object certId = partHandler.getDecoderCertIDs().getItem(i);
						if ((certId instanceof TElPKCS7Issuer))
							issuer = (TElPKCS7Issuer)certId;
						listener.fireDecryptionInfoNeeded(issuer.getIssuer().saveToDNString(), issuer.getSerialNumber(), issuer.getSubjectKeyIdentifier());
					}
				}
				if (decryptCert == null)
					CoreUtils.throwIntError(22020099, "No decryption certificate found");
				// The temporary storage holds only decryptCert; the handler is detached from it
				// and it is released whether or not decode threw.
				TElMemoryCertStorage tmpStorage = new TElMemoryCertStorage(null);
				Throwable decodeFailure = null;
				try
				{
					tmpStorage.add(decryptCert.getCertificate(), true);
					partHandler.setCertificatesStorage(tmpStorage);
					errCode = partHandler.decode(true);
				}
				catch (Throwable ex)
				{
					decodeFailure = ex;
				}
				partHandler.setCertificatesStorage(null);
				CoreUtils.ignore(tmpStorage);
				if (decodeFailure != null)
					throw rethrow(decodeFailure);
				// When decode returns 9, result code 8194 is raised as 22020099 and any other
				// result code is thrown with its own value.
				if (errCode == 9)
				{
					if (partHandler.getResultCode() == 8194)
						CoreUtils.throwIntError(22020099, "No decryption certificate found");
					CoreUtils.throwIntError(partHandler.getResultCode(), "Failed to decrypt the message");
				}
				// The algorithm name is stored only after a successful decode.
				signatureInfo.server = HashAlgorithms.symmetricAlgorithmName(partHandler.getDecoderCryptAlgorithm());
			}
			if (partHandler.decoderIsSigned() && (partHandler.getDecodedPart() != null))
			{
				// The decoded part is verified when it carries its own handler; otherwise the
				// outer part is passed, so its handler supplies the signature data.
				verifySignaturePart(((partHandler.getDecodedPart().getMessagePartHandler() != null)) ? partHandler.getDecodedPart() : part);
			}
			else
			{
				processPart(partHandler.getDecodedPart());
			}
		}
		catch (Throwable ex)
		{
			caught = ex;
		}
		if (caught != null)
			throw rethrow(caught);
	}

	protected void processRelatedParts(TElMultiPartList part)
	{
		for (int i = 0, i_ub = part.getPartsCount() - 1; i <= i_ub; ++i)
		{
			TElMessagePart subPart = part.getPart(i);
			if (((subPart.isTextPlain() && !subPart.isAttachment()) && CoreUtils.isNullOrEmpty(messageInfo.getContentLanguage())) || ((subPart.isTextHtml() && !subPart.isAttachment()) && CoreUtils.isNullOrEmpty(messageInfo.getSenderName())))
				readTextPart(subPart);
			else if (subPart.isMultipart())
				processMultiPart((((subPart instanceof TElMultiPartList)) ? (TElMultiPartList)subPart : null));
			else
				readAttachment(subPart);
		}
	}

	public MailAddressEntryList getAddresses()
	{
		return messageInfo.getFrom();
	}

	/** 
	Sets date and time of the message for the built-in certificate validation.
	
	@param value Date and time of the message.
	 */
	public void setMessageDate(String value)
	{
		messageDate = CoreUtils.parseDate(value);
	}

	protected void verifySignaturePart(TElMessagePart part)
	{
		// Only the first signer identifier is used to look up signerCert.
		signatureInfo.useNonce = true;
		TElMessagePartHandlerSMime partHandler = null;
		TElMessagePartHandler handler = part.getMessagePartHandler();
		if ((handler instanceof TElMessagePartHandlerSMime))
			partHandler = (TElMessagePartHandlerSMime)handler;
		// One-element arrays act as out parameters that fireSignatureFound can change; both start
		// true.
		boolean[] result = CoreUtils.singletonBooleanArray(true);
		boolean[] cancel = CoreUtils.singletonBooleanArray(true);
		signatureInfo.time = partHandler.getDecoderSignTime();
		signatureInfo.policy = HashAlgorithms.hashAlgorithmName(partHandler.getDecoderHashAlgorithm());
		TElPKCS7Issuer signIssuer = null;
		if ((partHandler.getDecoderCertIDs() != null) && (partHandler.getDecoderCertIDs().getCount() != 0))
		{
			Object certId = partHandler.getDecoderCertIDs().getItem(0);
			if ((certId instanceof TElPKCS7Issuer))
				signIssuer = (TElPKCS7Issuer)certId;
			signerCert = findIssuerCert(partHandler.getDecoderSignCertStorage(), signIssuer);
		}
		if ((listener != null) && (signIssuer != null))
			listener.fireSignatureFound(signIssuer.getIssuer().saveToDNString(), signIssuer.getSerialNumber(), signIssuer.getSubjectKeyIdentifier(), signerCert != null, result, cancel);
		// hashMode is 0 for a correct signature, 2 when error bit 8 or 128 is set, and 4 for any
		// other failure.
		if (partHandler.getDecoderSignIsCorrectly())
			signatureInfo.hashMode = 0;
		else if (((partHandler.getErrors() & 8) != 0x0000) || ((partHandler.getErrors() & 128) != 0x0000))
			signatureInfo.hashMode = 2;
		else
			signatureInfo.hashMode = 4;
		if (listener != null)
		{
			// The found certificate's identity is preferred; the raw identifier is reported only
			// when no certificate matched.
			if (signerCert != null)
				listener.fireSignatureValidated(signerCert.getIssuerDn(), signerCert.getSerialNumber(), signerCert.getSubjectKeyId(), signatureInfo.getHashMode());
			else if (signIssuer != null)
				listener.fireSignatureValidated(signIssuer.getIssuer().saveToDNString(), signIssuer.getSerialNumber(), signIssuer.getSubjectKeyIdentifier(), signatureInfo.getHashMode());
		}
		// Without a decoded part the signature is detached, so the content sits beside it in the
		// multipart; a single part is processed as it is.
		if (partHandler.getDecodedPart() == null)
		{
			if ((part instanceof TElMultiPartList))
			{
				// the first part that is not the detached signature carries the content
				for (int i = 0, i_ub = ((!(part instanceof TElMultiPartList)) ? null : (TElMultiPartList)part).getPartsCount() - 1; i <= i_ub; ++i)
				{
					TElMessagePart subPart = ((!(part instanceof TElMultiPartList)) ? null : (TElMultiPartList)part).getPart(i);
					// Only an application part with subtype pkcs7-signature, compared
					// case-insensitively, is skipped, and the loop stops after the first other
					// part.
					if (!subPart.isApplication() || !SBStrUtils.stringEquals(subPart.getContentSubtype(), "pkcs7-signature", true))
					{
						if (subPart.getMessagePartHandler() == null)
						{
							processPart(subPart);
							break;
						}
						else
						{
							decryptPart(subPart);
							break;
						}
					}
				}
			}
			else
			{
				processPart(part);
			}
		}
		else if ((partHandler.getDecodedPart().getMessagePartHandler() != null) && (partHandler.getDecodedPart().getMessagePartHandler() instanceof TElMessagePartHandlerSMime))
		{
			// A decoded part with its own S/MIME handler goes to decryptPart, which handles both
			// its encrypted and its signed or plain case.
			decryptPart(partHandler.getDecodedPart());
		}
		else
			processPart(partHandler.getDecodedPart());
		// The chain is validated last, only for a correct signature with a found certificate and
		// with the second listener flag still true.
		if ((signatureInfo.getHashMode() == 0) && CoreUtils.unpackBoolean(cancel) && (signerCert != null))
		{
			validateSignerChain(partHandler);
		}
	}

	public CertificateWrapperList getBlockedCertificates()
	{
		return delegate.getBlockedCertificates();
	}

	public void setSourceName(String value)
	{
		sourceName = value;
	}

	protected void readTextPart(TElMessagePart part)
	{
		TSBString partData = new TSBString();
		partData.value = CoreUtils.emptyString();
		// getText fills the holder through its value field and returns a status code.
		int errCode = part.getText(partData);
		// Codes 0 and 1 are accepted; any other, for example 3 on a text/plain part, raises
		// 22020098 naming text/plain and code 3.
		if ((errCode != 0) && (errCode != 1))
			CoreUtils.throwFormattedIntError(22020098, "Failed to get text from part %s/%s with error code %d", new Object[] { part.getContentType(), part.getContentSubtype(), errCode });
		// HTML text is stored through setSenderName and other text through setContentLanguage, the
		// same fields the multipart loops test to pick only the first part of each kind.
		if (part.isTextHtml())
			messageInfo.setSenderName(partData.value);
		else
			messageInfo.setContentLanguage(partData.value);
	}

	public MailAddressEntryList getCcAddresses()
	{
		return messageInfo.getTo();
	}

	public CertificateWrapper getDecryptCert()
	{
		return decryptCert;
	}

	public FileEntry getSettings()
	{
		return settings;
	}

	public MailAddressEntryList getFromAddresses()
	{
		return messageInfo.getCc();
	}

	public boolean isLenientMode()
	{
		return delegate.isLenientMode();
	}

	public CertificateWrapperList getKnownCertificates()
	{
		return delegate.getKnownCertificates();
	}

	public CrlList getKnownCRLs()
	{
		return delegate.getCrlList();
	}

	public OcspResponseList getOcspResponses()
	{
		return delegate.getOcspResponses();
	}

	public MailMessageEntry getMessageInfo()
	{
		return messageInfo;
	}

	public boolean isOfflineMode()
	{
		return delegate.isOfflineMode();
	}

	public HostEntryList getHeaderFields()
	{
		return messageInfo.getHeaders();
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public AuthSettings getProxy()
	{
		return delegate.getProxySettings();
	}

	public int getRevocationCheck()
	{
		return delegate.getRevocationCheck();
	}

	public MailAddressEntryList getReplyToAddresses()
	{
		return messageInfo.getBcc();
	}

	public TimestampSettings getSignatureInfo()
	{
		return signatureInfo;
	}

	public MailAddressEntry getSender()
	{
		return messageInfo.getSenderAddress();
	}

	public MailAddressEntryList getToAddresses()
	{
		return messageInfo.getReplyTo();
	}

	public CertificateWrapper getSignerCert()
	{
		return signerCert;
	}

	public ConnectionOptions getSocketSettings()
	{
		return delegate.getSocketSettings();
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the original Throwable propagates unchanged; at call
		// sites T is inferred as RuntimeException, and the return type lets callers write throw
		// rethrow(x) so the compiler treats that path as ending.
		throw (T)thrown;
	}

	/**
	 * Singleton converter used by applySetting and readSetting; INSTANCE is the only instance
	 * created here.
	 */
	public static class Holder extends BaseSigner.ValueConverter
	{
		public static final Holder INSTANCE = new Holder();

		protected Holder()
		{
		}
	}
}
