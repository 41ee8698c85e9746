/*
 * Turns a message part into a PGP/MIME signed, encrypted, or encrypted-and-signed multipart while
 * the message is assembled, and on parsing verifies or decrypts such a multipart into a decoded
 * part. During assembly onAssemble picks the part type and a fresh boundary and steers which
 * header fields are written. Once the inner body is in the destination stream, onAssemble hands it
 * to signInternal, encryptInternal or encryptAndSign, which run a PGP writer and rewrite the
 * stream as outer headers, a preamble, the PGP/MIME subparts and a closing boundary. During
 * parsing onParse calls decodePGPMime, which detects the structure and drives a PGP reader whose
 * callbacks are routed to the handleReader methods. Failures are collected as bits in FErrors,
 * which setError turns into text and which decide the integer results the callbacks return.
 */
package obnorix.PGPMIME;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.MIME.SBMIME;
import obnorix.MIME.SBMIMEStream;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElMultiPartList;
import obnorix.MIME.TElOnAssembleState;
import obnorix.MIME.TElOnParseState;
import obnorix.PGP.TElPGPCreateStreamEventParams;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPReader;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSignature;
import obnorix.PGP.TElPGPWriter;
import obnorix.PGP.TSBPGPCreateOutputStreamEvent;
import obnorix.PGP.TSBPGPEncryptedEvent;
import obnorix.PGP.TSBPGPEncryptionType;
import obnorix.PGP.TSBPGPKeyPassphraseEvent;
import obnorix.PGP.TSBPGPPassphraseEvent;
import obnorix.PGP.TSBPGPProtectionType;
import obnorix.PGP.TSBPGPSignatureType;
import obnorix.PGP.TSBPGPSignatureValidity;
import obnorix.PGP.TSBPGPSignaturesEvent;
import obnorix.PGP.TSBPGPSignedEvent;

// The class that implements the PGP/MIME handling
public class TElMessagePartHandlerPGPMime extends TElMessagePartHandler
{

	/**
	 * Creates the owned stream, keyrings and string lists first, because clear() at the end resets
	 * the reader output stream and both internal keyrings and would fail on null fields. Defaults
	 * are public-key encryption, normal protection, symmetric algorithm 3 and one armor header
	 * line that goes into every armored output.
	 */
	public TElMessagePartHandlerPGPMime(TObject Owner)
	{
		super(Owner);
		this.FReaderOutputStream = new TElMemoryStream();
		FInternalKeyrings[0] = new TElPGPKeyring(null);
		FInternalKeyrings[1] = new TElPGPKeyring(null);
		this.FPassphrases = new TElStringList();
		this.FArmorHeaders = new TElStringList();
		this.FArmorHeaders.add("Version: ObnoRix 20.0.8385.0");
		this.FEncryptionType = TSBPGPEncryptionType.etPublicKey;
		this.FProtection = TSBPGPProtectionType.ptNormal;
		this.FSymmetricKeyAlgorithm = 3;
		clear();
	}

	/**
	 * Resets state before freeing the objects the constructor created. The four keyrings set
	 * through setters are only referenced by this handler, so they are not freed here.
	 */
	@Override
	public void Destroy()
	{
		clear();

		// freeAndNil takes a one-element array so it can free the object and null the slot; the
		// field is then reloaded from that slot.
		Object[] ArgObjStor0 = { FReaderOutputStream };
		SBUtils.freeAndNil(ArgObjStor0);
		FReaderOutputStream = (TElMemoryStream)ArgObjStor0[0];

		Object[] ArgObjStor1 = { FInternalKeyrings[0] };
		SBUtils.freeAndNil(ArgObjStor1);
		FInternalKeyrings[0] = (TElPGPKeyring)ArgObjStor1[0];

		Object[] ArgObjStor2 = { FInternalKeyrings[1] };
		SBUtils.freeAndNil(ArgObjStor2);
		FInternalKeyrings[1] = (TElPGPKeyring)ArgObjStor2[0];

		Object[] ArgObjStor3 = { FPassphrases };
		SBUtils.freeAndNil(ArgObjStor3);
		FPassphrases = (TElStringList)ArgObjStor3[0];

		Object[] ArgObjStor4 = { FArmorHeaders };
		SBUtils.freeAndNil(ArgObjStor4);
		FArmorHeaders = (TElStringList)ArgObjStor4[0];

		super.Destroy();
	}

	/**
	 * Returns the handler to the no-transformation state: FType 1, no error bits, no decode flags
	 * and no requested actions. Both ignore flags are cleared as well, so key lookups go back to
	 * the message header and a caller that set those flags must set them again after each clear.
	 * Keyrings, algorithms, passphrases and events are kept.
	 */
	@Override
	protected void clear()
	{
		super.clear();

		FType = 1;
		FErrors = 0;
		FSigned = false;
		FEncrypted = false;

		FSign = false;
		FEncrypt = false;
		FCompress = false;

		// Empties the decrypted-output buffer and the per-assembly keyrings so nothing carries
		// over from a previous message.
		FReaderOutputStream.setLength(0);
		FInternalKeyrings[0].clear();
		FInternalKeyrings[1].clear();

		FIgnoreHeaderRecipients = false;
		FIgnoreHeaderSigners = false;

	}

	/**
	 * Copies settings and state into a fresh handler. The four keyrings are shared by reference,
	 * so changes to them show in both handlers, and the boundary byte array is shared too.
	 * Passphrases, armor headers, encryption type, protection, algorithms and event handlers are
	 * not copied and keep the new handler's constructor values.
	 */
	@Override
	protected TElMessagePartHandler cloneHandler()
	{
		TElMessagePartHandlerPGPMime Result = new TElMessagePartHandlerPGPMime(null);

		Result.FDecryptingKeys = FDecryptingKeys;
		Result.FVerifyingKeys = FVerifyingKeys;
		Result.FEncryptingKeys = FEncryptingKeys;
		Result.FSigningKeys = FSigningKeys;
		Result.FEncrypt = FEncrypt;
		Result.FSign = FSign;
		Result.FCompress = FCompress;
		Result.FSigned = FSigned;
		Result.FEncrypted = FEncrypted;
		Result.FType = FType;
		Result.FBoundary = FBoundary;
		Result.FBoundaryBuf = FBoundaryBuf;
		Result.FErrors = FErrors;
		Result.FIgnoreHeaderRecipients = FIgnoreHeaderRecipients;
		Result.FIgnoreHeaderSigners = FIgnoreHeaderSigners;
		// Only the decrypted part is duplicated, through clone_2.
		if (FDecryptedPart != null)
			Result.FDecryptedPart = FDecryptedPart.clone_2();

		return Result;
	}

	/**
	 * Returns the first public key for the address that can encrypt, or null. Each search resumes
	 * one past the last hit. For example, if matches sit at indices 2 and 5 and key 2 cannot
	 * encrypt, the second call searches from 3 and returns key 5. A search result of -1 ends the
	 * loop.
	 */
	public static final TElPGPPublicKey findEncryptingKeyByAddress(PGPMimeNestedVars31 ctx, String address)
	{
		TElPGPPublicKey Result;
		int index = -1;
		do
		{
			index = ctx.handler.FEncryptingKeys.findPublicKeyByEmailAddress(address, index + 1);
			if ((index >= 0) && ctx.handler.FEncryptingKeys.getPublicKeys(index).isEncryptingKey(true))
			{
				Result = ctx.handler.FEncryptingKeys.getPublicKeys(index);
				return Result;
			}
		} while (!(index == -1));
		Result = null;
		return Result;
	}

	/**
	 * Same search as findEncryptingKeyByAddress, but over FSigningKeys, accepting only secret keys
	 * that can sign.
	 */
	public static final TElPGPSecretKey findSigningKeyByAddress(PGPMimeNestedVars31 ctx, String address)
	{
		TElPGPSecretKey Result;
		int index = -1;
		do
		{
			index = ctx.handler.FSigningKeys.findSecretKeyByEmailAddress(address, index + 1);
			if ((index >= 0) && ctx.handler.FSigningKeys.getSecretKeys(index).isSigningKey(true))
			{
				Result = ctx.handler.FSigningKeys.getSecretKeys(index);
				return Result;
			}
		} while (!(index == -1));
		Result = null;
		return Result;
	}

	/**
	 * Adds an encrypting key for every address in addrlist to keyring and returns true; an empty
	 * list returns true with nothing added. When an address has no key, FOnEncryptingKeyNotFound
	 * may set the flag to true to skip that address and continue. Without a handler, or when the
	 * handler leaves the flag false, the method returns false at once, and the keys already added
	 * stay in keyring.
	 */
	public static final boolean checkRecipientKeysForAvailability(PGPMimeNestedVars31 ctx, TElMailAddressList addrlist, TElPGPKeyring keyring)
	{
		boolean Result = false;
		TSBBoolean b = new TSBBoolean();

		TElMailAddressList localaddrlist = addrlist;
		int count = localaddrlist.getCount();
		int i = 0;
		TElPGPKeyring localkeyring = keyring;
		while (i <= count - 1)
		{
			TElPGPPublicKey key = findEncryptingKeyByAddress(ctx,localaddrlist.getAddress(i).getAddress());
			if (key != null)
			{
				localkeyring.addPublicKey(key);
			}
			else
			{
				// The flag is reset for each missing address, so an earlier handler answer is not
				// reused.
				TSBBoolean.assign(false).fpcDeepCopy(b);
				if (ctx.handler.FOnEncryptingKeyNotFound.method.code != null)
					ctx.handler.FOnEncryptingKeyNotFound.invoke(ctx.handler,localaddrlist.getAddress(i),b);
				if (TSBBoolean.not(b))
					return false;

			}
			i++;

		}

		Result = true;
		return Result;
	}

	/**
	 * Same rules as checkRecipientKeysForAvailability, but it collects signing secret keys and
	 * consults FOnSigningKeyNotFound when a key is missing.
	 */
	public static final boolean checkSenderKeysForAvailability(PGPMimeNestedVars31 ctx, TElMailAddressList addrlist, TElPGPKeyring keyring)
	{
		boolean Result = false;
		TSBBoolean b = new TSBBoolean();

		TElMailAddressList localaddrlist = addrlist;
		int count = localaddrlist.getCount();
		int i = 0;
		TElPGPKeyring localkeyring = keyring;
		while (i <= count - 1)
		{
			TElPGPSecretKey key = findSigningKeyByAddress(ctx,localaddrlist.getAddress(i).getAddress());
			if (key != null)
			{
				localkeyring.addSecretKey(key);
			}
			else
			{
				TSBBoolean.assign(false).fpcDeepCopy(b);
				if (ctx.handler.FOnSigningKeyNotFound.method.code != null)
					ctx.handler.FOnSigningKeyNotFound.invoke(ctx.handler,localaddrlist.getAddress(i),b);
				if (TSBBoolean.not(b))
					return false;
			}
			i++;
		}

		Result = true;
		return Result;
	}

	/**
	 * Encrypts the assembled inner part held in ctx.Destination and replaces the stream's content
	 * with the full multipart/encrypted part. When a key problem occurs it sets an error bit and
	 * returns before touching the stream.
	 */
	public static final void encryptInternal(PGPMimeNestedVars31 ctx)
	{
		TElStream output = null;
		TElPGPWriter writer = null;
		TElPGPKeyring keyring;


		// For encryption type ordinal 1 the writer gets no encrypting keyring. Any other type
		// needs public keys, taken either from the parent message's To, CC and BCC lists or from
		// FEncryptingKeys as set by the caller.
		if (ctx.handler.FEncryptionType.fpcOrdinal() != 1)
		{
			if (!ctx.handler.FIgnoreHeaderRecipients)
			{

				// use the recipients automatically taken from the message header
				if (ctx.handler.fElMessagePart.getParentMessage() == null)
				{
					// no recipients
					ctx.handler.FErrors = ctx.handler.FErrors | 0x40;
					return;
				}

				// getting the keys for the Recipients
				ctx.handler.FInternalKeyrings[0].clear();
				// The three lists are checked in order with short-circuiting, so once To fails, CC
				// and BCC are not looked up. Keys found before the failure stay in
				// FInternalKeyrings[0] until the next clear.
				if (!checkRecipientKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getTo_(),ctx.handler.FInternalKeyrings[0]) || 
					!checkRecipientKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getCC(),ctx.handler.FInternalKeyrings[0]) || 
					!checkRecipientKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getBCC(),ctx.handler.FInternalKeyrings[0]))
				{

					// recipient's key not found
					ctx.handler.FErrors = ctx.handler.FErrors | 0x10;
					return;
				}

				keyring = ctx.handler.FInternalKeyrings[0];
			}
			else
			{	// ignoring the header
				keyring = ctx.handler.FEncryptingKeys;
			}

		}
		else
			keyring = null;

		try
		{
			writer = new TElPGPWriter(null);

			writer.setEncryptingKeys(keyring);
			writer.setTimestamp(SBDateUtils.utcNow());
			writer.setArmor(true);
			writer.setEncryptionType(ctx.handler.getEncryptionType());
			writer.setProtection(ctx.handler.getProtection());
			// Passphrases and armor headers are taken from the handler's lists at the moment of
			// this write.
			writer.getPassphrases().assign(ctx.handler.getPassphrases());
			writer.setArmorBoundary("PGP MESSAGE");
			writer.getArmorHeaders().assign(ctx.handler.getArmorHeaders());
			writer.setFilename("");
			writer.setCompress(ctx.handler.FCompress);

			// The writer's passphrase requests are bound to handleWriterKeyPassphrase by method
			// name and parameter types through reflection, so renaming that method or changing its
			// signature breaks the binding.
			writer.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(ctx.handler, "handleWriterKeyPassphrase", new Class[]{TObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class}));


			// Rewinds so the writer reads the whole inner part from its start. The PGP output goes
			// to a separate stream because Destination is overwritten next.
			ctx.Destination.setPosition(0);
			output = new TAnsiStringMIMEStream();
			writer.encrypt(ctx.Destination, output, 0);
			// While this flag is set, header assembly calls back into onAssemble, which then
			// writes the multipart Content-Type and boundary instead of the inner content fields.
			// The finally block resets the flag even if assembly throws.
			ctx.handler.FAssemblingOuterHeaders = true;
			AnsistringClass ansstr;
			try
			{
				AnsistringClass[] assembled = new AnsistringClass[1];
				ctx.handler.fElMessagePart.getHeader().assemble(assembled,ctx.Charset,ctx.HeaderEncoding,ctx.handler);
				ansstr = assembled[0];
			}
			finally
			{

				ctx.handler.FAssemblingOuterHeaders = false;
			}

			// The outer headers followed by one CRLF, the blank line that ends the header block.
			byte[] newbuffer = SBBufferUtils.sbConcatArrays(SBUtils.bytesOfAnsiString(ansstr),TByteArrayConst.assign(SBConstants.CRLFByteArray));
			byte[] delimiter;

			SBUtils.releaseString(new AnsistringClass[]{ ansstr });
			// The original inner part is dropped here; from now on it exists only in encrypted
			// form in output.
			ctx.Destination.clear(0);
			// Opening delimiter: for boundary abc it is the bytes --abc followed by CRLF.
			delimiter = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.TwoDashesByteArray), ctx.handler.FBoundaryBuf, TByteArrayConst.assign(SBConstants.CRLFByteArray));

			SBMIMEStream.writeStringToStream(newbuffer,ctx.Destination, 0,-1);

			// Layout written: outer headers, preamble text, delimiter, the
			// application/pgp-encrypted version part, delimiter, the octet-stream part headers,
			// and then the armored ciphertext.
			SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("This is an OpenPGP/MIME encrypted message (RFC 2440 and 3156)\r\n"),ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(delimiter,ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/pgp-encrypted\r\nContent-Description: PGP/MIME version identification\r\n\r\nVersion: 1\r\n\r\n"),ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(delimiter,ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/octet-stream; name=\"encrypted.asc\"\r\nContent-Description: OpenPGP encrypted message\r\nContent-Disposition: inline; filename=\"encrypted.asc\"\r\n\r\n"),ctx.Destination,0,-1);

			output.setPosition(0);

			SBMIMEStream.writeStreamToStream(output,ctx.Destination,-1);

			SBUtils.releaseArray(new byte[][]{ delimiter });
			// Closing delimiter: for boundary abc it is CRLF CRLF, then --abc--, then CRLF.
			delimiter = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign(SBConstants.TwoDashesByteArray), ctx.handler.FBoundaryBuf, TByteArrayConst.assign(SBConstants.TwoDashesByteArray), TByteArrayConst.assign(SBConstants.CRLFByteArray));
			SBMIMEStream.writeStringToStream(delimiter,ctx.Destination,0,-1);

			SBUtils.releaseArray(new byte[][]{ delimiter });
			SBUtils.releaseArray(new byte[][]{ newbuffer });
		}
		finally
		{
			// Frees output and the writer whether or not encryption or writing threw.
			Object[] ArgObjStor5 = { output };
			SBUtils.freeAndNil(ArgObjStor5);
			output = (TElStream)ArgObjStor5[0];

			Object[] ArgObjStor6 = { writer };
			SBUtils.freeAndNil(ArgObjStor6);
			writer = (TElPGPWriter)ArgObjStor6[0];
		}
	}

	/**
	 * Signs the inner part in ctx.Destination and rewrites the stream as a multipart/signed part.
	 * The first subpart is the original content and the second is the armored signature. Signers
	 * come from the parent message's From list or, when header signers are ignored, from
	 * FSigningKeys.
	 */
	public static final void signInternal(PGPMimeNestedVars31 ctx)
	{
		TElPGPWriter writer = null;
		TElStream output = null;
		TElPGPKeyring signkeyring;

		if (!ctx.handler.FIgnoreHeaderSigners)
		{
			// use the signers automatically taken from the message header
			if (ctx.handler.fElMessagePart.getParentMessage() == null)
			{
				// no signers
				ctx.handler.FErrors = ctx.handler.FErrors | 0x80;
				return;
			}

			// getting the keys for the senders
			ctx.handler.FInternalKeyrings[0].clear();
			// Uses slot 0 of the internal keyrings. Bit 0x20 is set when a From address has no
			// usable key and the event does not allow skipping it.
			if (!checkSenderKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getFrom(),ctx.handler.FInternalKeyrings[0]))
			{
				// sender's key not found
				ctx.handler.FErrors = ctx.handler.FErrors | 0x20;
				return;
			}

			signkeyring = ctx.handler.FInternalKeyrings[0];
		}
		else
			signkeyring = ctx.handler.FSigningKeys;

		try
		{
			writer = new TElPGPWriter(null);

			writer.setSigningKeys(signkeyring);
			writer.setTimestamp(SBDateUtils.utcNow());
			writer.setArmor(true);
			writer.setArmorBoundary("PGP SIGNATURE");
			writer.getArmorHeaders().assign(ctx.handler.getArmorHeaders());
			writer.setFilename("");
			writer.setInputIsText(true);

			writer.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(ctx.handler, "handleWriterKeyPassphrase", new Class[]{TObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class}));


			ctx.Destination.setPosition(0);
			output = new TAnsiStringMIMEStream();
			// The signature goes to output while Destination still holds the unchanged content
			// that the signature covers.
			writer.sign(ctx.Destination, output,true, 0);
			ctx.handler.FAssemblingOuterHeaders = true;
			AnsistringClass ansstr;
			try
			{
				AnsistringClass[] assembled = new AnsistringClass[1];
				ctx.handler.fElMessagePart.getHeader().assemble(assembled,ctx.Charset,ctx.HeaderEncoding,ctx.handler);
				ansstr = assembled[0];
			}
			finally
			{
				ctx.handler.FAssemblingOuterHeaders = false;
			}

			byte[] headers = SBUtils.bytesOfAnsiString(ansstr);
			byte[] newbuffer = SBBufferUtils.sbConcatArrays(headers, TByteArrayConst.assign(SBConstants.CRLFByteArray));
			byte[] delim;
			byte[] msgbyte;

			SBUtils.releaseString(new AnsistringClass[]{ ansstr });

			// the signed content is kept aside while the destination is rewritten
			TElStream SourceData = new TAnsiStringMIMEStream();
			try
			{
				ctx.Destination.setPosition(0);
				SBMIMEStream.writeStreamToStream(ctx.Destination,SourceData,-1);
				SourceData.setPosition(0);


				ctx.Destination.clear(0);

				delim = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.TwoDashesByteArray), ctx.handler.FBoundaryBuf, TByteArrayConst.assign(SBConstants.CRLFByteArray));

				SBMIMEStream.writeStringToStream(newbuffer,ctx.Destination,0,-1);
				msgbyte = SBUtils.bytesOfString("This is an OpenPGP/MIME signed message (RFC 2440 and 3156)\r\n");
				SBMIMEStream.writeStringToStream(msgbyte,ctx.Destination,0,-1);
				SBUtils.releaseArray(new byte[][]{ msgbyte });
				SBMIMEStream.writeStringToStream(delim,ctx.Destination,0,-1);

				// The content is written back unchanged right after the first delimiter, so it
				// stays byte-identical to what was signed.
				SBMIMEStream.writeStreamToStream(SourceData,ctx.Destination,-1);
			}
			finally
			{
				Object[] ArgObjStor7 = { SourceData };
				SBUtils.freeAndNil(ArgObjStor7);
				SourceData = (TElStream)ArgObjStor7[0];
			}
			// Puts CRLF in front of the same delimiter, giving CRLF --abc CRLF for boundary abc.
			// The line break before the boundary therefore belongs to the delimiter and not to the
			// signed content.
			delim = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.CRLFByteArray), delim);


			SBMIMEStream.writeStringToStream(delim,ctx.Destination,0,-1);
			SBUtils.releaseArray(new byte[][]{ delim });
			// Headers of the signature subpart; the armored signature from output follows them.
			StringBuilder proto = new StringBuilder();
			proto.append("Content-Type: application/pgp-signature; name=\"signature.asc\"\r\nContent-Description: OpenPGP digital signature\r\nContent-Disposition: attachment; filename=\"signature.asc\"\r\n\r\n");

			msgbyte = SBUtils.bytesOfString(proto.toString());
			SBMIMEStream.writeStringToStream(msgbyte,ctx.Destination,0,-1);
			SBUtils.releaseArray(new byte[][]{ msgbyte });

			output.setPosition(0);

			SBMIMEStream.writeStreamToStream(output,ctx.Destination,-1);
			delim = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign(SBConstants.TwoDashesByteArray), ctx.handler.FBoundaryBuf, TByteArrayConst.assign(SBConstants.TwoDashesByteArray), TByteArrayConst.assign(SBConstants.CRLFByteArray));
			SBMIMEStream.writeStringToStream(delim,ctx.Destination,0,-1);

			SBUtils.releaseArray(new byte[][]{ delim });
			SBUtils.releaseArray(new byte[][]{ newbuffer });
			SBUtils.releaseArray(new byte[][]{ headers });
		}
		finally
		{
			Object[] ArgObjStor8 = { output };
			SBUtils.freeAndNil(ArgObjStor8);
			output = (TElStream)ArgObjStor8[0];

			Object[] ArgObjStor9 = { writer };
			SBUtils.freeAndNil(ArgObjStor9);
			writer = (TElPGPWriter)ArgObjStor9[0];
		}
	}

	/**
	 * Produces one PGP message that is both signed and encrypted, framed in the same
	 * multipart/encrypted layout as encryptInternal. Recipient keys go into FInternalKeyrings[0]
	 * and signer keys into FInternalKeyrings[1], so both sets can be held at once. Each failure
	 * sets its error bit and returns before any writing.
	 */
	public static final void encryptAndSign(PGPMimeNestedVars31 ctx)
	{
		TElStream output = null;
		// Holds the PGP writer for this call.
		TElPGPWriter keyring = null;



		TElPGPKeyring localencryptkeyring;

		if (!ctx.handler.FIgnoreHeaderRecipients)
		{
			// use the recipients automatically taken from the message header
			if (ctx.handler.fElMessagePart.getParentMessage() == null)
			{
				// no recipients
				ctx.handler.FErrors = ctx.handler.FErrors | 0x40;
				return;
			}

			// getting the keys for the Recipients
			ctx.handler.FInternalKeyrings[0].clear();
			if (!checkRecipientKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getTo_(),ctx.handler.FInternalKeyrings[0]) || 
				!checkRecipientKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getCC(),ctx.handler.FInternalKeyrings[0]) || 
				!checkRecipientKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getBCC(),ctx.handler.FInternalKeyrings[0]))
			{
				// recipient's key not found
				ctx.handler.FErrors = ctx.handler.FErrors | 0x10;
				return;
			}

			localencryptkeyring = ctx.handler.FInternalKeyrings[0];
		}
		else
			localencryptkeyring = ctx.handler.FEncryptingKeys;


		TElPGPKeyring localsignkeyring;

		if (!ctx.handler.FIgnoreHeaderSigners)
		{
			// use the signers automatically taken from the message header
			if (ctx.handler.fElMessagePart.getParentMessage() == null)
			{
				// no signers
				ctx.handler.FErrors = ctx.handler.FErrors | 0x80;
				return;
			}

			// getting the keys for the senders
			ctx.handler.FInternalKeyrings[1].clear();
			if (!checkSenderKeysForAvailability(ctx,ctx.handler.fElMessagePart.getParentMessage().getFrom(),ctx.handler.FInternalKeyrings[1]))
			{
				// sender's key not found
				ctx.handler.FErrors = ctx.handler.FErrors | 0x20;
				return;
			}

			localsignkeyring = ctx.handler.FInternalKeyrings[1];
		}
		else
			localsignkeyring = ctx.handler.FSigningKeys;

		try
		{
			keyring = new TElPGPWriter(null);

			keyring.setEncryptingKeys(localencryptkeyring);
			keyring.setSigningKeys(localsignkeyring);
			keyring.setTimestamp(SBDateUtils.utcNow());
			keyring.setArmor(true);
			keyring.setCompress(ctx.handler.FCompress);
			// Here the encryption type is always public-key, and unlike encryptInternal no handler
			// passphrases are given to the writer.
			keyring.setEncryptionType(TSBPGPEncryptionType.etPublicKey);
			keyring.setArmorBoundary("PGP MESSAGE");
			keyring.getArmorHeaders().assign(ctx.handler.getArmorHeaders());
			keyring.setFilename("");

			keyring.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(ctx.handler, "handleWriterKeyPassphrase", new Class[]{TObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class}));


			// Algorithm and packet settings reach the writer only on this path; encryptInternal
			// and signInternal do not set them.
			keyring.setCompressionAlgorithm(ctx.handler.getCompressionAlgorithm());
			keyring.setHashAlgorithm(ctx.handler.getHashAlgorithm());
			keyring.setSymmetricKeyAlgorithm(ctx.handler.getSymmetricKeyAlgorithm());
			keyring.setUseNewFeatures(ctx.handler.getUseNewFeatures());
			keyring.setUseOldPackets(ctx.handler.getUseOldPackets());


			ctx.Destination.setPosition(0);
			output = new TAnsiStringMIMEStream();
			keyring.encryptAndSign(ctx.Destination, output, 0);
			ctx.handler.FAssemblingOuterHeaders = true;
			AnsistringClass ansstr;
			try
			{
				AnsistringClass[] assembled = new AnsistringClass[1];
				ctx.handler.fElMessagePart.getHeader().assemble(assembled,ctx.Charset,ctx.HeaderEncoding,ctx.handler);
				ansstr = assembled[0];
			}
			finally
			{

				ctx.handler.FAssemblingOuterHeaders = false;
			}

			byte[] localHeaders = SBUtils.bytesOfAnsiString(ansstr);
			byte[] newbuffer = SBBufferUtils.sbConcatArrays(localHeaders,TByteArrayConst.assign(SBConstants.CRLFByteArray));


			SBUtils.releaseString(new AnsistringClass[]{ ansstr });


			ctx.Destination.clear(0);
			byte[] delim = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.TwoDashesByteArray), ctx.handler.FBoundaryBuf, TByteArrayConst.assign(SBConstants.CRLFByteArray));

			SBMIMEStream.writeStringToStream(newbuffer,ctx.Destination, 0,-1);

			SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("This is an OpenPGP/MIME encrypted message (RFC 2440 and 3156)\r\n"),ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(delim,ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/pgp-encrypted\r\nContent-Description: PGP/MIME version identification\r\n\r\nVersion: 1\r\n\r\n"),ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(delim,ctx.Destination,0,-1);
			SBMIMEStream.writeStringToStream(SBUtils.bytesOfString("Content-Type: application/octet-stream; name=\"encrypted.asc\"\r\nContent-Description: OpenPGP encrypted message\r\nContent-Disposition: inline; filename=\"encrypted.asc\"\r\n\r\n"),ctx.Destination,0,-1);

			output.setPosition(0);

			SBMIMEStream.writeStreamToStream(output,ctx.Destination,-1);

			SBUtils.releaseArray(new byte[][]{ delim });
			delim = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), TByteArrayConst.assign(SBConstants.TwoDashesByteArray), ctx.handler.FBoundaryBuf, TByteArrayConst.assign(SBConstants.TwoDashesByteArray), TByteArrayConst.assign(SBConstants.CRLFByteArray));
			SBMIMEStream.writeStringToStream(delim,ctx.Destination,0,-1);


			SBUtils.releaseArray(new byte[][]{ delim });
			SBUtils.releaseArray(new byte[][]{ newbuffer });
			SBUtils.releaseArray(new byte[][]{ localHeaders });
		}
		finally
		{
			Object[] ArgObjStor10 = { output };
			SBUtils.freeAndNil(ArgObjStor10);
			output = (TElStream)ArgObjStor10[0];

			Object[] ArgObjStor11 = { keyring };
			SBUtils.freeAndNil(ArgObjStor11);
			keyring = (TElPGPWriter)ArgObjStor11[0];
		}
	}

	/**
	 * Called by the assembler at several stages, told apart by the ordinal of State. Ordinal 0
	 * picks FType and makes the boundary. Ordinal 8 decides, for header field FieldNumber, whether
	 * MarkHeaderAsAlreadyEncoded is set, and writes the multipart Content-Type itself. Ordinal 4
	 * sets that flag unless outer headers are being assembled. Ordinal 1 runs the chosen PGP
	 * operation on the stream.
	 */
	@Override
	protected int onAssemble(TAnsiStringMIMEStream DestStream, String Charset, TElHeaderEncoding HeaderEncoding, String URIPrefix, String AHeader, TElOnAssembleState State, int FieldNumber, String HeaderValue, TSBBoolean MarkHeaderAsAlreadyEncoded, TSBBoolean Halt)
	{
		int Result = 0;
		// ctx carries the stream, charset and encoding to the static helpers, which otherwise only
		// see the handler.
		PGPMimeNestedVars31 ctx = new PGPMimeNestedVars31();

		ctx.HeaderEncoding = HeaderEncoding;
		ctx.Charset = Charset;
		ctx.Destination = DestStream;
		ctx.handler = this;


		byte[] buffer;

		// The flag is cleared on every call, so each branch sets it only where it is needed.
		TSBBoolean.assign(false).fpcDeepCopy(MarkHeaderAsAlreadyEncoded);

		// With Halt set, ordinal 1 does no work.
		if (TSBBoolean.assign(Halt) && (State.fpcOrdinal() == 1))
			return 0;

		// Once FType is 1 (no action requested, or no parent message), every later stage returns 0
		// and the part is assembled untouched.
		if ((State.fpcOrdinal() != 0) && (ctx.handler.FType == 1))
			return 0;

		// part types: 2 - signed, 4 - encrypted, 8 - encrypted and signed
		switch (State.fpcOrdinal())
		{

			case 0 :
			{
				ctx.handler.FAssemblingOuterHeaders = false;
				ctx.handler.FType = 1;
				// Nothing is done without a requested action or without a parent message, which
				// leaves FType at 1.
				if (!((ctx.handler.FSign) || (ctx.handler.FEncrypt)) || (ctx.handler.fElMessagePart.getParentMessage() == null))
					return Result;

				// For example, FSign and FEncrypt both true give 8, only FEncrypt gives 4, and
				// only FSign gives 2.
				if ((ctx.handler.FSign) && (ctx.handler.FEncrypt))
					ctx.handler.FType = 8;
				else if (!(ctx.handler.FSign))
				{
					if (!(ctx.handler.FEncrypt))
					{
						// no action selected
						ctx.handler.FErrors = ctx.handler.FErrors | 0x100;
						return 9;
					}
					else
						ctx.handler.FType = 4;
				}
				else
					ctx.handler.FType = 2;

				// A new boundary is made for each assembly, and its bytes are kept in FBoundaryBuf
				// for the delimiters the helpers write.
				ctx.handler.FBoundary = TElMultiPartList.generateBoundary();
				ctx.handler.FBoundaryBuf = SBUtils.bytesOfString(ctx.handler.FBoundary);
			}
			break;
			case 8 :
			{
				// During inner assembly, every field other than the six Content-* fields listed
				// below gets the flag, and those content fields do not.
				if (!ctx.handler.FAssemblingOuterHeaders)
				{
					TElMessageHeaderField fld = ctx.handler.fElMessagePart.getHeader().getField(FieldNumber);
					if (fld == null)
						return 0;

					boolean b = SBMIME.wideSameText(fld.getName(), "Content-Type") || 
						SBMIME.wideSameText(fld.getName(), "Content-Transfer-Encoding") || 
						SBMIME.wideSameText(fld.getName(), "Content-Disposition") || 
						SBMIME.wideSameText(fld.getName(), "Content-Description") || 
						SBMIME.wideSameText(fld.getName(), "Content-ID") || 
						SBMIME.wideSameText(fld.getName(), "Content-Location");

					TSBBoolean.assign(!b).fpcDeepCopy(MarkHeaderAsAlreadyEncoded);
					return 0;
				}

				TElMessageHeaderField field = ctx.handler.fElMessagePart.getHeader().getField(FieldNumber);
				if (field == null)
					return 0;

				// While outer headers are assembled, Content-Transfer-Encoding and
				// Content-Disposition get the flag and other non-content fields do not.
				// Content-Type is replaced by the multipart type written here.
				boolean isContentType = SBMIME.wideSameText(field.getName(), "Content-Type");
				if (!isContentType)
				{
					boolean isOtherContentField = SBMIME.wideSameText(field.getName(), "Content-Transfer-Encoding");
					if (!isOtherContentField)
						isOtherContentField = SBMIME.wideSameText(field.getName(), "Content-Disposition");
					if ((isOtherContentField))
					{
						TSBBoolean.assign(true).fpcDeepCopy(MarkHeaderAsAlreadyEncoded);
						return 0;
					}
					else
						return 0;
				}


				TSBBoolean.assign(true).fpcDeepCopy(MarkHeaderAsAlreadyEncoded);

				StringBuilder ms = new StringBuilder();
				boolean definedOne;

				// FType 2 gives multipart/signed, 4 and 8 give multipart/encrypted, and any other
				// value writes nothing.
				switch (ctx.handler.FType)
				{

					case 2 :
					{
						ms.append("Content-Type: multipart/signed; micalg=pgp-sha1;\r\n\tprotocol=\"application/pgp-signature\";\r\n\t");
						definedOne = true;
					}
					break;

					case 4 :
					case 8 :
					{
						ms.append("Content-Type: multipart/encrypted;\r\n\tprotocol=\"application/pgp-encrypted\";\r\n\t");
						definedOne = true;
					}
					break;
					default : 
						definedOne = false;
						break;
				}

				if (definedOne == false)
					return 0;



				buffer = SBUtils.bytesOfString(ms.toString());
				SBMIMEStream.writeStringToStream(buffer,ctx.Destination,0, -1);
				SBUtils.releaseArray(new byte[][]{ buffer });

				StringBuilder param;
				// The charset parameter is added only for header encoding ordinal 1; it sits
				// between the protocol and boundary parameters as a folded continuation line.
				if (ctx.HeaderEncoding.fpcOrdinal() == 1)
				{
					param = new StringBuilder();
					param.append("charset=\"");
					param.append(ctx.Charset);
					param.append("\";\r\n\t");
					buffer = SBUtils.bytesOfString(param.toString());

					SBMIMEStream.writeStringToStream(buffer,ctx.Destination,0, -1);
					SBUtils.releaseArray(new byte[][]{ buffer });
				}
				// The header ends with the boundary parameter and CRLF. Its value matches the
				// delimiters the helpers write into the body.
				param = new StringBuilder();
				param.append("boundary=\"");
				param.append(ctx.handler.FBoundary);
				param.append("\"\r\n");
				buffer = SBUtils.bytesOfString(param.toString());
				SBMIMEStream.writeStringToStream(buffer,ctx.Destination,0, -1);
				SBUtils.releaseArray(new byte[][]{ buffer });
			}
			break;

			case 4 :
			{
				if (!ctx.handler.FAssemblingOuterHeaders)
					TSBBoolean.assign(true).fpcDeepCopy(MarkHeaderAsAlreadyEncoded);
			}
			break;

			case 1 :
			{


				// Skips the operation if the flag or Halt is already set.
				if (TSBBoolean.or(MarkHeaderAsAlreadyEncoded,Halt))
					return 0;

				switch (ctx.handler.FType)
				{

					case 4 :
					{
						encryptInternal(ctx);
					}
					break;

					case 2 :
					{

						signInternal(ctx);
					}
					break;

					case 8 :
					{
						encryptAndSign(ctx);
					}
					break;

					default : 
						// no action selected
						ctx.handler.FErrors = ctx.handler.FErrors | 0x100;

				} // .switch (FType)
				// Any error bit makes the result 9, including bits set by earlier calls since the
				// last clear.
				if (ctx.handler.FErrors != 0)
					Result = 9;
			}
			break;
		}

		return Result;
	}

	/**
	 * Acts only at state ordinal 15, and only when Processed and Halt are not both set. A failed
	 * decode gives 9. If FErrors is exactly 8, the unverifiable-signature bit alone, the result is
	 * 1. Any other error set with the invalid-signature bit gives 9; for example, FErrors 12 gives
	 * 9, not 1. All other cases give 0.
	 */
	@Override
	protected int onParse(TElStream Source, String Value, String HeaderCharset, String BodyCharset, short Options, boolean IgnoreHeaderNativeCharset, boolean IgnoreBodyNativeCharset, boolean ActivatePartHandlers, TElOnParseState State, int Index, TSBBoolean Processed, TSBBoolean Halt)
	{
		int Result = 0;
		if ((State.fpcOrdinal() == 15) && !TSBBoolean.and(Processed, Halt))
		{
			if (!decodePGPMime(HeaderCharset, BodyCharset, Options, IgnoreHeaderNativeCharset, IgnoreBodyNativeCharset, ActivatePartHandlers, null))
				Result = 9;
			else if (FErrors == 8)
				Result = 1;
			else if ((FErrors & 4) == 4)
				Result = 9;
		}
		return Result;
	}

	/**
	 * Returns true only for a multipart with exactly two subparts whose Content-Type is
	 * multipart/signed, with a non-empty micalg parameter and protocol application/pgp-signature.
	 * Its second subpart must also have Content-Type application/pgp-signature. Null input returns
	 * false.
	 */
	public static final boolean isSignedInternal(PGPMimeNestedVars34 ctx, TElMessagePart apart)
	{
		boolean Result = false;

		Result = false;
		if (apart == null)
			return Result;

		if (apart.isMultipart())
		{
			if (apart.getPartsCount() == 2)
			{
				TElMessageHeaderField hdr1 = apart.getHeader().getField("Content-Type", 0);
				if (hdr1 != null)
				{
					if (SBMIME.wideSameText(hdr1.getValue(), "multipart/signed"))
					{
						String micalg = hdr1.getParamValue("micalg");
						int micalgLength = micalg == null ? 0 : micalg.length();
						if (micalgLength == 0) return false;
						if (SBMIME.wideSameText(hdr1.getParamValue("protocol"), "application/pgp-signature"))
						{
							TElMessagePart sppart = null;
							sppart = apart.getPart(1);
							TElMessageHeaderField hdr2 = sppart.getHeader().getField("Content-Type", 0);
							if (hdr2 != null)
								Result = SBMIME.wideSameText(hdr2.getValue(), "application/pgp-signature");
						}
					}
				}
			}
		}
		return Result;
	}

	/**
	 * Null parts, non-multipart parts and parts without exactly two subparts return false. For a
	 * multipart/encrypted Content-Type, the result is set from whether the protocol parameter is
	 * application/pgp-encrypted.
	 */
	public static final boolean isEncryptedInternal(PGPMimeNestedVars34 ctx, TElMessagePart apart)
	{
		boolean Result = false;
		TElMessageHeaderField hdr1;

		Result = false;
		if (apart == null)
			return Result;

		if (apart.isMultipart())
		{
			if (apart.getPartsCount() == 2)
			{
				hdr1 = apart.getHeader().getField("Content-Type", 0);
				if (hdr1 != null)
				{
					if (SBMIME.wideSameText(hdr1.getValue(), "multipart/encrypted"))
					{
						// protocol	
						Result = SBMIME.wideSameText(hdr1.getParamValue("protocol"), "application/pgp-encrypted");
						hdr1 = apart.getPart(0).getHeader().getField("Content-Type", 0);
						if (hdr1 != null)
						{
							if (SBMIME.wideSameText(hdr1.getValue(), "application/pgp-encrypted"))
							{
								hdr1 = apart.getPart(1).getHeader().getField("Content-Type", 0);
								if (hdr1 != null)
									SBMIME.wideSameText(hdr1.getValue(), "application/octet-stream");
							}
						}
					}
				}
			}
		}
		return Result;
	}

	/**
	 * Builds fErrorText from FErrors, one sentence per set bit, walking from 256 down to 1, each
	 * sentence with a leading space. For example, FErrors 0x50 (64 and 16) gives " No recipients.
	 * Recipient's key not found.". The text is empty when FErrors is 0.
	 */
	@Override
	protected void setError()
	{
		fErrorText = "";
		// walk the error bits from the highest to the lowest
		int i;
		i = 256;

		String[] s0 = new String[1];
		system.fpc_initialize_array_unicodestring(s0,0);
		while (i > 0)
		{
			if ((FErrors & i) == i)
			{
				switch (i)
				{

					case 1 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " Unknown error.");
				fErrorText = s0[0];
					}
					break;

					case 2 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " PGP part not found.");
				fErrorText = s0[0];
					}
					break;

					case 4 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " Invalid signature.");
				fErrorText = s0[0];
					}
					break;

					case 8 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " Some signatures can not be verified. ");
				fErrorText = s0[0];
					}
					break;

					case 16 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " Recipient's key not found.");
				fErrorText = s0[0];
					}
					break;

					case 32 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " Sender's key not found.");
				fErrorText = s0[0];
					}
					break;

					case 64 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " No recipients.");
				fErrorText = s0[0];
					}
					break;

					case 128 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " No signers.");
				fErrorText = s0[0];
					}
					break;

					case 256 : 
					{
						s0[0] = fErrorText;
						system.fpc_unicodestr_concat(s0, fErrorText, " Action (encryption/signing) not selected.");
				fErrorText = s0[0];
					}
					break;
				}
			}
			// Shifting right visits 256, 128 and so on down to 1, and the loop stops at 0.
			i = i >> 1;
		}

	}

	/**
	 * The owned list object stays in place, and value's content is assigned into it.
	 */
	public final void setArmorHeaders(TElStringList value)
	{
		this.FArmorHeaders.assign(value);
	}

	public final void setPassphrases(TElStringList value)
	{
		this.FPassphrases.assign(value);
	}


	/**
	 * Both PGP/MIME multipart types count as multipart whatever their protocol parameter is.
	 */
	protected static boolean isMultipart__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> ctx, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		boolean Result = false;

		if ((SBMIME.wideSameText(Type, "multipart/encrypted")) || 
			(SBMIME.wideSameText(Type, "multipart/signed")))
			Result = true;
		else
			Result = false;



		return Result;
	}

	/**
	 * The matching protocol is required as well. For example, multipart/signed with protocol
	 * application/pgp-encrypted counts as multipart above but is not supported here. Header is
	 * read only when Type matches one of the two types, and must then be non-null.
	 */
	protected static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> ctx, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		boolean Result = false;
		if ((SBMIME.wideSameText(Type, "multipart/encrypted")) && (SBMIME.wideSameText(Header.getParamValue("protocol"), "application/pgp-encrypted")) || 
			(SBMIME.wideSameText(Type, "multipart/signed")) && (SBMIME.wideSameText(Header.getParamValue("protocol"), "application/pgp-signature")))
			Result = true;
		else
			Result = false;

		return Result;
	}

	/**
	 * Binds the reader's six events to this handler's handleReader methods by name and parameter
	 * types through reflection, so renaming one of those methods or changing its parameters breaks
	 * the binding. The decrypting and verifying keyrings are handed over by reference.
	 */
	public static final void setupReader(PGPMimeNestedVars34 ctx, TElPGPReader reader)
	{
		try
		{

			// [[B is the JVM class name of byte[][], the type of the key identifier parameter.
			reader.setOnEncrypted(new TSBPGPEncryptedEvent(ctx.handler, "handleReaderEncrypted", new Class[]{TObject.class, Class.forName("[[B"), boolean.class, boolean.class}));

			reader.setOnCreateOutputStream(new TSBPGPCreateOutputStreamEvent(ctx.handler, "handleReaderCreateOutputStream", new Class[]{TObject.class, String.class, Date.class, TElPGPCreateStreamEventParams.class}));

			reader.setOnKeyPassphrase(new TSBPGPKeyPassphraseEvent(ctx.handler, "handleReaderKeyPassphrase", new Class[]{TObject.class, TElPGPCustomSecretKey.class, TSBString.class, TSBBoolean.class}));

			reader.setOnPassphrase(new TSBPGPPassphraseEvent(ctx.handler, "handleReaderPassphrase", new Class[]{TObject.class, TSBString.class, TSBBoolean.class}));

			reader.setOnSigned(new TSBPGPSignedEvent(ctx.handler, "handleReaderSigned", new Class[]{TObject.class, Class.forName("[[B"), TSBPGPSignatureType.class}));

			reader.setOnSignatures(new TSBPGPSignaturesEvent(ctx.handler, "handleReaderSignatures", new Class[]{TObject.class, Class.forName("[Lobnorix.PGP.TElPGPSignature;"), Class.forName("[Lobnorix.PGP.TSBPGPSignatureValidity;")}));

			reader.setDecryptingKeys(ctx.handler.FDecryptingKeys);
			reader.setVerifyingKeys(ctx.handler.FVerifyingKeys);
		}
		catch (ClassNotFoundException e)
		{
			throw rethrow(e);
		}

	}

	/**
	 * Decrypts the data of encmsg and parses the plaintext as a new message part, returned in
	 * resultmsg[0]. The reader writes the plaintext into FReaderOutputStream through
	 * handleReaderCreateOutputStream, which is why that stream is read after the reader is freed.
	 * Returns false when parsing the new part fails. Exceptions from the reader propagate after
	 * both streams are freed.
	 */
	public static final boolean decryptPart(PGPMimeNestedVars34 ctx, TElMessagePart encmsg, TElMessagePart[] resultmsg)
	{
		boolean Result = false;

		TElPGPReader reader;
		TAnsiStringMIMEStream instream = new TAnsiStringMIMEStream();
		Result = true;
		try
		{
			instream.write(encmsg.getData(),0,encmsg.getDataSize());
			instream.setPosition(0);

			reader = new TElPGPReader(null);
			try
			{
				setupReader(ctx,reader);
				reader.decryptAndVerify(instream, 0);
			}
			finally
			{
				Object[] ArgObjStor12 = { reader };
				SBUtils.freeAndNil(ArgObjStor12);
				reader = (TElPGPReader)ArgObjStor12[0];
			}
		}
		finally
		{
			Object[] ArgObjStor13 = { instream };
			SBUtils.freeAndNil(ArgObjStor13);
			instream = (TAnsiStringMIMEStream)ArgObjStor13[0];
		}
		// Header lines are read from the start of the plaintext and parsed with the header
		// charset, passed in a one-element array.
		ctx.handler.FReaderOutputStream.setPosition(0);
		AnsistringClass input;
		String[] headerCharset = new String[1];
		system.fpc_initialize_array_unicodestring(headerCharset,0);
		input = SBMIME.getHeaderFromStream(ctx.handler.FReaderOutputStream);
		TElMessageHeader mheader = new TElMessageHeader();
		headerCharset[0] = ctx.HeaderCharset;
		mheader.parse(input,headerCharset,ctx.IgnoreHeaderNativeCharset);
		SBUtils.releaseString(new AnsistringClass[]{ input });
		// With option bit 1, the header is marked as starting at stream offset 0, and the stream
		// position reached after the header read is recorded as its body length.
		if ((short)(ctx.AOptions & 1) == 1)
		{
			mheader.setStreamPosBegin(0);
			mheader.setBodyLen((int)ctx.handler.FReaderOutputStream.getPosition());
		}

		// The new part gets the same parent message and parent as the handled part. It parses the
		// rest of FReaderOutputStream with option bit 2 added to the caller's options.
		resultmsg[0] = TElMessagePart.createPartForHeader(mheader,ctx.handler.fElMessagePart.getParentMessage(),
			ctx.handler.fElMessagePart.getParent());
		if (resultmsg[0].parse(mheader, ctx.handler.FReaderOutputStream, "",ctx.HeaderCharset,ctx.BodyCharset,(short)(ctx.AOptions | 2),ctx.IgnoreHeaderNativeCharset,ctx.IgnoreBodyNativeCharset,ctx.bActivatePartHandlers) != 0)
			return false;


		return Result;
	}

	/**
	 * Checks the detached signature in signmsg against the raw bytes of datamsg. Those bytes are
	 * copied from the start of its header, for the header's length plus the body length, so the
	 * signed content includes the subpart's own headers. Results reach the handler only through
	 * handleReaderSignatures and FErrors; the method itself returns true once the reader finishes
	 * without throwing.
	 */
	public static final boolean verifyPart(PGPMimeNestedVars34 ctx, TElMessagePart datamsg, TElMessagePart signmsg)
	{
		TElPGPReader reader;
		TElStream datastream;

		datastream = new TAnsiStringMIMEStream();
		try
		{
			datamsg.getStream().setPosition(datamsg.getHeader().getStreamPosBegin());


			SBMIMEStream.writeStreamToStream(datamsg.getStream(),datastream,datamsg.getHeader().getBodyLen() + datamsg.getBodyLen());
			datastream.setPosition(0);

			TAnsiStringMIMEStream signstream = new TAnsiStringMIMEStream();
			try
			{
				signstream.write(signmsg.getData(),0,signmsg.getDataSize());
				signstream.setPosition(0);

				reader = new TElPGPReader(null);
				try
				{
					setupReader(ctx,reader);
					reader.verifyDetached(datastream, signstream,0,0);
				}
				finally
				{
					Object[] ArgObjStor14 = { reader };
					SBUtils.freeAndNil(ArgObjStor14);
					reader = (TElPGPReader)ArgObjStor14[0];
				}
			}
			finally
			{
				Object[] ArgObjStor15 = { signstream };
				SBUtils.freeAndNil(ArgObjStor15);
				signstream = (TAnsiStringMIMEStream)ArgObjStor15[0];
			}
		}
		finally
		{
			Object[] ArgObjStor16 = { datastream };
			SBUtils.freeAndNil(ArgObjStor16);
			datastream = (TElStream)ArgObjStor16[0];

		}
		return true;
	}

	/**
	 * Checks the handled part for a signed structure first and an encrypted one second; otherwise
	 * it sets bit 2 and returns false. The parameters are stored in ctx under the names the
	 * helpers read. ACodePage becomes the header charset and a2ndCodePage the body charset. bOnce
	 * and bCanonicalLineEndings become the header and body ignore-native-charset flags.
	 */
	protected final boolean decodePGPMime(String ACodePage, String a2ndCodePage, short AOptions, boolean bOnce, boolean bCanonicalLineEndings, boolean bActivatePartHandlers, TElMessagePartHandlerPGPMime context)
	{

		boolean Result = false;
		PGPMimeNestedVars34 ctx = new PGPMimeNestedVars34();

		ctx.bActivatePartHandlers = bActivatePartHandlers;
		ctx.IgnoreBodyNativeCharset = bCanonicalLineEndings;
		ctx.BodyCharset = a2ndCodePage;
		ctx.AOptions = AOptions;
		ctx.IgnoreHeaderNativeCharset = bOnce;
		ctx.HeaderCharset = ACodePage;
		ctx.handler = this;

		if (isSignedInternal(ctx,ctx.handler.fElMessagePart))
		{
			Result = false;

			ctx.handler.FSigned = true;
			ctx.handler.FEncrypted = false;


			// For signed input, subpart 0 is the content and subpart 1 the signature. The decoded
			// part is a clone of subpart 0, made whatever the verification found.
			Result = verifyPart(ctx, ctx.handler.fElMessagePart.getPart(0), ctx.handler.fElMessagePart.getPart(1));

			ctx.handler.fDecodedPart = ctx.handler.fElMessagePart.getPart(0).clone_2();
		}
		else if (isEncryptedInternal(ctx,ctx.handler.fElMessagePart))
		{
			Result = false;
			ctx.handler.FSigned = false;
			ctx.handler.FEncrypted = true;

			// decryptPart returns the new part through a one-element array, which then replaces
			// fDecodedPart.
			TElMessagePart[] rs1 = {ctx.handler.fDecodedPart};
			Result = decryptPart(ctx,ctx.handler.fElMessagePart.getPart(1),rs1);
			ctx.handler.fDecodedPart = rs1[0];
		}
		else
			// PGP part not found
			ctx.handler.FErrors = ctx.handler.FErrors | 2;

		return Result;

	}

	/**
	 * Passes the reader's report on to FOnEncrypted, with this handler as sender, when a handler
	 * is assigned.
	 */
	protected final void handleReaderEncrypted(TObject Sender, byte[][] PublicKeyIdentifiers, boolean Symmertic, boolean Public)
	{

		if (FOnEncrypted.method.code != null)
			FOnEncrypted.invoke(this,PublicKeyIdentifiers,Symmertic,Public);
	}

	/**
	 * Every output stream the reader asks for is the same owned buffer, emptied first, so only the
	 * last output remains if the reader asks more than once. Setting FreeOnFinish to false keeps
	 * the buffer alive until Destroy.
	 */
	protected final void handleReaderCreateOutputStream(TObject Sender, String Tag, Date Time, TElPGPCreateStreamEventParams Params)
	{
		this.FReaderOutputStream.setLength(0);
		Params.Stream = this.FReaderOutputStream;
		Params.FreeOnFinish = false;
	}

	/**
	 * Without an FOnKeyPassphrase handler, Skip is set to true; otherwise the event decides
	 * Passphrase and Skip.
	 */
	protected final void handleReaderKeyPassphrase(TObject Sender, TElPGPCustomSecretKey Key, TSBString Passphrase, TSBBoolean Skip)
	{

		if (FOnKeyPassphrase.method.code == null)
			TSBBoolean.assign(true).fpcDeepCopy(Skip);
		else
			FOnKeyPassphrase.invoke(this,Key,Passphrase,Skip);
	}

	/**
	 * Same rule for the message passphrase, using FOnPassphrase.
	 */
	protected final void handleReaderPassphrase(TObject Sender, TSBString Passphrase, TSBBoolean Skip)
	{

		if (FOnPassphrase.method.code == null)
			TSBBoolean.assign(true).fpcDeepCopy(Skip);
		else
			FOnPassphrase.invoke(this,Passphrase,Skip);
	}

	protected final void handleReaderSigned(TObject Sender, byte[][] Issuer, TSBPGPSignatureType Type)
	{

		if (FOnSigned.method.code != null)
			FOnSigned.invoke(this,Issuer,Type);
	}

	/**
	 * Sets FSigned, even for an encrypted message, then passes copies of both arrays to
	 * FOnSignatures. Each validity is folded into FErrors: ordinal 1 sets bit 4, ordinals 2 and 3
	 * set bit 8, and the rest add nothing. For example, validities with ordinals 0, 2 and 3 set
	 * only bit 8, which onParse turns into result 1.
	 */
	protected final void handleReaderSignatures(TObject Sender, TElPGPSignature[] Signatures, TSBPGPSignatureValidity[] Validities)
	{
		TElPGPSignature[] a1;

		int i = 0;
		TSBPGPSignatureValidity[] a2;


		a1 = new TElPGPSignature[Signatures!=null? Signatures.length : 0];
		system.fpc_copy_shallow_array(Signatures, a1, -1, -1);

		a2 = new TSBPGPSignatureValidity[Validities!=null? Validities.length : 0];
		system.fpc_initialize_array_object(a2, 0, TSBPGPSignatureValidity.svValid);
		system.fpc_copy_shallow_array(Validities, a2, -1, -1);

		FSigned = true;
		if (FOnSignatures.method.code != null)
			FOnSignatures.invoke(this,a1,a2);

		i = 0;
		while (i <= a2.length - 1)
		{
			switch (a2[i].fpcOrdinal())
			{
				case 1 : 
				{
					// invalid signature
					this.FErrors = this.FErrors | 4;
				}
				break;

				case 2 : case 3 : 
				{
					// signature can not be verified
					this.FErrors = this.FErrors | 8;
				}
				break;
			}
			i++;
		}
	}

	/**
	 * Writer-side twin of handleReaderKeyPassphrase, bound in all three write helpers, with the
	 * same rule when no event is assigned.
	 */
	protected final void handleWriterKeyPassphrase(TObject Sender, TElPGPCustomSecretKey Key, TSBString Passphrase, TSBBoolean Skip)
	{


			if (FOnKeyPassphrase.method.code == null)
				TSBBoolean.assign(true).fpcDeepCopy(Skip);
			else
				FOnKeyPassphrase.invoke(this,Key,Passphrase,Skip);
	}


	/**
	 * Scratch keyrings filled from header addresses. Slot 0 holds recipient keys, or signer keys
	 * in signInternal, and slot 1 holds signer keys in encryptAndSign. They are owned, cleared by
	 * clear() and freed in Destroy.
	 */
	protected TElPGPKeyring[] FInternalKeyrings = new TElPGPKeyring[2];
	/**
	 * Keyrings supplied by the caller and only referenced. The decrypting and verifying keys go to
	 * the reader; the encrypting and signing keys are searched by address or passed to the writer.
	 */
	protected TElPGPKeyring FDecryptingKeys;
	protected TElPGPKeyring FVerifyingKeys;
	protected TElPGPKeyring FEncryptingKeys;
	protected TElPGPKeyring FSigningKeys;
	protected boolean FEncrypt;
	protected boolean FSign;
	protected boolean FCompress;
	/**
	 * Outcome of the last decode: which of the two structures was found, or set by signature
	 * reports.
	 */
	protected boolean FSigned;
	protected boolean FEncrypted;
	/**
	 * Holds 1 for no transformation, 2 for signed, 4 for encrypted and 8 for encrypted and signed;
	 * set at state ordinal 0 of onAssemble.
	 */
	protected int FType;
	protected String FBoundary;
	/**
	 * Bytes of FBoundary, reused for every delimiter so the header parameter and the body
	 * delimiters match.
	 */
	protected byte[] FBoundaryBuf;
	/**
	 * Bit set read by setError: 1 unknown, 2 PGP part not found, 4 invalid signature, 8
	 * unverifiable signatures, 16 recipient key missing, 32 sender key missing, 64 no recipients,
	 * 128 no signers, 256 no action selected. Bits accumulate until clear().
	 */
	protected int FErrors;




	protected boolean FUseOldPackets;
	protected boolean FUseNewFeatures;

	protected boolean FIgnoreHeaderRecipients;
	protected boolean FIgnoreHeaderSigners;
	/**
	 * True only while a write helper reassembles the headers; onAssemble reads it to choose
	 * between inner and outer field handling.
	 */
	protected boolean FAssemblingOuterHeaders;
	/**
	 * Event holders. Setters copy into them and getters return copies, so the same holder objects
	 * stay in place for the handler's life.
	 */
	protected TSBPGPEncryptedEvent FOnEncrypted = new TSBPGPEncryptedEvent();
	protected TSBPGPSignedEvent FOnSigned = new TSBPGPSignedEvent();
	protected TSBPGPKeyPassphraseEvent  FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();
	protected TSBPGPPassphraseEvent FOnPassphrase = new TSBPGPPassphraseEvent();
	protected TSBPGPSignaturesEvent FOnSignatures = new TSBPGPSignaturesEvent();
	protected TSBPGPKeyNotFoundEvent FOnEncryptingKeyNotFound = new TSBPGPKeyNotFoundEvent();
	protected TSBPGPKeyNotFoundEvent FOnSigningKeyNotFound = new TSBPGPKeyNotFoundEvent();
	/**
	 * Duplicated by cloneHandler when set.
	 */
	protected TElMessagePart FDecryptedPart;
	/**
	 * Owned buffer that receives the reader's plaintext; reset by clear() and by
	 * handleReaderCreateOutputStream.
	 */
	protected TElMemoryStream FReaderOutputStream;
	protected TElStringList FPassphrases;
	protected TElStringList FArmorHeaders;
	protected TSBPGPEncryptionType FEncryptionType;
	protected TSBPGPProtectionType FProtection;
	protected int FCompressionLevel;
	protected int FCompressionAlgorithm;
	protected int FHashAlgorithm;
	/**
	 * Set to 3 by the constructor, and passed to the writer only by encryptAndSign.
	 */
	protected int FSymmetricKeyAlgorithm;



	/**
	 * Each static wrapper below forwards to the base class method of the same name. The
	 * __fpcvirtualclassmethod__ variants are the per-class implementations; this class gives its
	 * own for description, create, multipart, supported content type, text and text/plain, and
	 * forwards the rest.
	 */
	protected static boolean isAttachment(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isAttachment(mclass,Type,Header,aheader);
	}
	protected static boolean isAttachment__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(mclass,Type,Header,aheader);
	}



	protected static boolean isAudio(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isAudio(mclass,Type,Header,aheader);
	}
	protected static boolean isAudio__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(mclass,Type,Header,aheader);
	}


	protected static boolean isImage(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isImage(mclass,Type,Header,aheader);
	}
	protected static boolean isImage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isImage__fpcvirtualclassmethod__(mclass,Type,Header,aheader);
	}


	protected static boolean isInline(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isInline(mclass,Type,Header,aheader);
	}
	protected static boolean isInline__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isInline__fpcvirtualclassmethod__(mclass,Type,Header,aheader);
	}


	protected static boolean isMessage(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isMessage(mclass,Type,Header,aheader);
	}
	protected static boolean isMessage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(mclass,Type,Header,aheader);
	}



	protected static boolean isMultipart(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isMultipart(mclass,Type,Header,aheader);
	}

	protected static boolean isSupportedThisBody(Class<? extends TElMessagePartHandler> mclass, TElMessagePart MessagePart, TObject[] Context)
	{
		return TElMessagePartHandler.isSupportedThisBody(mclass,MessagePart,Context);
	}
	protected static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, TElMessagePart MessagePart, TObject[] Context)
	{
		return TElMessagePartHandler.isSupportedThisBody__fpcvirtualclassmethod__(mclass,MessagePart,Context);
	}



	protected static boolean isSupportedThisContentType(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isSupportedThisContentType(mclass,Type,Header,aheader);
	}

	protected static boolean isText(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isText(mclass,Type,Header,aheader);
	}
	/**
	 * This handler never reports its parts as text.
	 */
	protected static boolean isText__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return false;
	}



	protected static boolean isTextPlain(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isTextPlain(mclass,Type,Header,aheader);
	}
	/**
	 * Nor does it report them as text/plain.
	 */
	protected static boolean isTextPlain__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return false;
	}


	protected static boolean isVideo(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isVideo(mclass,Type,Header,aheader);
	}
	protected static boolean isVideo__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, String Type, TElMessageHeaderField Header, TElMessageHeader aheader)
	{
		return TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(mclass,Type,Header,aheader);
	}




	/**
	 * Creates none of the owned objects that the Owner constructor makes, and does not call
	 * clear().
	 */
	public TElMessagePartHandlerPGPMime()
	{
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on mclass through reflection, by that name and the
	 * (Class, TObject) parameter types, and calls it, so the class passed as mclass decides what
	 * is built.
	 */
	public static TElMessagePartHandlerPGPMime create(Class<? extends TElMessagePartHandler> mclass, TObject Owner) {
		// dispatches to the virtual class constructor of mclass
		CreateVirtualClassMethod VCT = new CreateVirtualClassMethod();
		new CreateVirtualClassMethod(mclass,"create__fpcvirtualclassmethod__",new Class[]{Class.class, TObject.class}).fpcDeepCopy(VCT);
		return VCT.invoke(Owner);
	}
	public static TElMessagePartHandlerPGPMime create__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> mclass, TObject Owner)
	{
		return new TElMessagePartHandlerPGPMime(Owner);
	}

	/**
	 * Callable wrapper around the reflected constructor method; invoke casts the returned object
	 * to this handler type.
	 */
	private static final class CreateVirtualClassMethod extends FpcBaseProcVarType
	{
		public CreateVirtualClassMethod()
		{
		}

		public CreateVirtualClassMethod(Object Target, String Name, Class[] ParamTypes)
		{
			super(Target, Name, ParamTypes);
		}

		public CreateVirtualClassMethod(TMethod Method)
		{
			super(Method);
		}

		public final TElMessagePartHandlerPGPMime invoke(TObject Owner)
		{ return (TElMessagePartHandlerPGPMime)invokeObjectFunc(new Object[]{Owner});
		} // invoke
	}


	/**
	 * Called from the static initializer; it sets nothing for this class.
	 */
	public static void initTypedConsts() {
	}


	public static String getDescription(Class<? extends TElMessagePartHandler> ToWhoAsked) {
		return TElMessagePartHandler.getDescription(ToWhoAsked);
	}
	/**
	 * Name reported for this handler type.
	 */
	public static String getDescription__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> ToWhoAsked)
	{
		return "PGP/MIME";
	}



	public TElStringList getArmorHeaders() {
		return FArmorHeaders;
	}
	public boolean getCompress() {
		return FCompress;
	}
	public int getCompressionAlgorithm() {
		return FCompressionAlgorithm;
	}
	public int getCompressionLevel() {
		return FCompressionLevel;
	}
	public TElPGPKeyring getDecryptingKeys() {
		return FDecryptingKeys;
	}
	public boolean getEncrypt() {
		return FEncrypt;
	}
	public TElPGPKeyring getEncryptingKeys() {
		return FEncryptingKeys;
	}
	public TSBPGPEncryptionType getEncryptionType() {
		return FEncryptionType;
	}
	public int getErrors() {
		return FErrors;
	}
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}
	public boolean getIgnoreHeaderRecipients() {
		return FIgnoreHeaderRecipients;
	}
	public boolean getIgnoreHeaderSigners() {
		return FIgnoreHeaderSigners;
	}
	/**
	 * Event getters return a copy of the holder, so changing the returned object does not rebind
	 * the handler's event; use the setter for that.
	 */
	public TSBPGPEncryptedEvent getOnEncrypted() {
		TSBPGPEncryptedEvent temp = new TSBPGPEncryptedEvent();
		FOnEncrypted.fpcDeepCopy(temp);
		return temp;
	}
	public TSBPGPKeyNotFoundEvent getOnEncryptingKeyNotFound() {
		TSBPGPKeyNotFoundEvent temp = new TSBPGPKeyNotFoundEvent();
		FOnEncryptingKeyNotFound.fpcDeepCopy(temp);
		return temp;
	}
	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase() {
		TSBPGPKeyPassphraseEvent temp = new TSBPGPKeyPassphraseEvent();
		FOnKeyPassphrase.fpcDeepCopy(temp);
		return temp;
	}
	public TSBPGPPassphraseEvent getOnPassphrase() {
		TSBPGPPassphraseEvent temp = new TSBPGPPassphraseEvent();
		FOnPassphrase.fpcDeepCopy(temp);
		return temp;
	}
	public TSBPGPSignaturesEvent getOnSignatures() {
		TSBPGPSignaturesEvent temp = new TSBPGPSignaturesEvent();
		FOnSignatures.fpcDeepCopy(temp);
		return temp;
	}
	public TSBPGPSignedEvent getOnSigned() {
		TSBPGPSignedEvent temp = new TSBPGPSignedEvent();
		FOnSigned.fpcDeepCopy(temp);
		return temp;
	}
	public TSBPGPKeyNotFoundEvent getOnSigningKeyNotFound() {
		TSBPGPKeyNotFoundEvent temp = new TSBPGPKeyNotFoundEvent();
		FOnSigningKeyNotFound.fpcDeepCopy(temp);
		return temp;
	}
	public TElStringList getPassphrases() {
		return FPassphrases;
	}
	public TSBPGPProtectionType getProtection() {
		return FProtection;
	}
	public boolean getSign() {
		return FSign;
	}
	public TElPGPKeyring getSigningKeys() {
		return FSigningKeys;
	}
	public int getSymmetricKeyAlgorithm() {
		return FSymmetricKeyAlgorithm;
	}
	public boolean getUseNewFeatures() {
		return FUseNewFeatures;
	}
	public boolean getUseOldPackets() {
		return FUseOldPackets;
	}
	public TElPGPKeyring getVerifyingKeys() {
		return FVerifyingKeys;
	}

	/**
	 * These report the last decode, not the Sign and Encrypt request flags.
	 */
	public final boolean isEncrypted() {
		return FEncrypted;
	}
	public final boolean isSigned() {
		return FSigned;
	}
	public void setCompress(boolean value) {
		FCompress = value;
	}
	public void setCompressionAlgorithm(int value) {
		FCompressionAlgorithm = value;
	}
	public void setCompressionLevel(int value) {
		FCompressionLevel = value;
	}
	public final void setDecryptingKeys(TElPGPKeyring value) {
		FDecryptingKeys = value;
	}
	public void setEncrypt(boolean value) {
		FEncrypt = value;
	}
	public final void setEncryptingKeys(TElPGPKeyring value) {
		FEncryptingKeys = value;
	}
	public void setEncryptionType(TSBPGPEncryptionType value) {
		FEncryptionType = value;
	}
	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}
	public void setIgnoreHeaderRecipients(boolean value) {
		FIgnoreHeaderRecipients = value;
	}
	public void setIgnoreHeaderSigners(boolean value) {
		FIgnoreHeaderSigners = value;
	}
	/**
	 * Event setters copy value into the existing holder, and value itself is not kept.
	 */
	public void setOnEncrypted(TSBPGPEncryptedEvent value) {
		value.fpcDeepCopy(FOnEncrypted);
	}
	public void setOnEncryptingKeyNotFound(TSBPGPKeyNotFoundEvent value) {
		value.fpcDeepCopy(FOnEncryptingKeyNotFound);
	}
	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent value) {
		value.fpcDeepCopy(FOnKeyPassphrase);
	}
	public void setOnPassphrase(TSBPGPPassphraseEvent value) {
		value.fpcDeepCopy(FOnPassphrase);
	}
	public void setOnSignatures(TSBPGPSignaturesEvent value) {
		value.fpcDeepCopy(FOnSignatures);
	}
	public void setOnSigned(TSBPGPSignedEvent value) {
		value.fpcDeepCopy(FOnSigned);
	}
	public void setOnSigningKeyNotFound(TSBPGPKeyNotFoundEvent value) {
		value.fpcDeepCopy(FOnSigningKeyNotFound);
	}
	public void setProtection(TSBPGPProtectionType value) {
		FProtection = value;
	}
	public void setSign(boolean value) {
		FSign = value;
	}
	public final void setSigningKeys(TElPGPKeyring value) {
		FSigningKeys = value;
	}
	public void setSymmetricKeyAlgorithm(int value) {
		FSymmetricKeyAlgorithm = value;
	}
	public void setUseNewFeatures(boolean value) {
		FUseNewFeatures = value;
	}
	public void setUseOldPackets(boolean value) {
		FUseOldPackets = value;
	}
	public final void setVerifyingKeys(TElPGPKeyring value) {
		FVerifyingKeys = value;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		initTypedConsts();
	}
}
