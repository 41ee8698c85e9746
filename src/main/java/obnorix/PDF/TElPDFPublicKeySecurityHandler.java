/*
 * Implements a PDF security handler that encrypts documents for certificate holders and signs or
 * verifies them with RSA keys. For encryption, it reads or writes the SubFilter, V, Length and
 * Recipients entries. When generating, it encrypts a random 20-byte seed plus four permission
 * bytes to each recipient group as a PKCS#7 message and derives the stream key by hashing the seed
 * with all recipient blobs. For signing, it produces either a raw PKCS#1 RSA signature wrapped in
 * an OCTET STRING or a PKCS#7 signed message, either at once or through an initiate/complete
 * asynchronous pair. Verification parses the stored Contents bytes, checks them against the
 * computed hash, and collects timestamps, revocation data and signer certificate IDs. FCalcHash
 * decides whether the hash hooks stream data into a hash function or buffer the raw bytes in
 * FHashInput.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBRDN;
import obnorix.Base.SBRSA;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

/**
 * Keeps encryption state (recipient groups, seed, stream key) and signature state (signature
 * bytes, hash algorithm, certificates, timestamps) side by side, so reset and finalizeHandler must
 * clear both halves.
 */
public class TElPDFPublicKeySecurityHandler extends TElPDFSecurityHandler 
{
	/**
	 * Value of the V entry read from the encryption dictionary; loadCustomCipherInfo reads
	 * EncryptMetadata only when it is 4 or 5.
	 */
	protected int FAlgorithm;
	protected String FSubfilter;
	/**
	 * Key length in bits; produceStreamKey sizes FStreamKey to FLength >>> 3 bytes, so 128 gives a
	 * 16-byte key and the dictionary default of 40 gives 5 bytes.
	 */
	protected int FLength;
	/**
	 * 3, 4 or 5 for the adbe.pkcs7.s3/s4/s5 subfilters; values below 5 keep the Recipients array
	 * in the encryption dictionary itself, while 5 keeps it inside the crypt filter.
	 */
	protected int FSubfilterInt;
	protected ArrayList FRecipientGroups;
	/**
	 * Concatenation of every recipient entry's bytes in array order; it is hashed into the stream
	 * key, so reordering or dropping an entry changes the key.
	 */
	protected byte[] FRecipientBlob;
	/**
	 * Cached key returned by generateEncryptionKey; it is valid only while FKeyCalculated is true.
	 */
	protected byte[] FStreamKey;
	protected boolean FKeyCalculated;
	/**
	 * Set once a recipient group holding a decryption seed has been found or decrypted, so the
	 * certificate search in decryptSessionKey runs at most once per document.
	 */
	protected boolean FKeyDecrypted;
	/**
	 * Twenty random bytes created by initializeEncryption; they are the key source only while
	 * FGenerating is true.
	 */
	protected byte[] FSeed;
	protected ArrayList FCertIDs;
	/**
	 * Raw Contents bytes from the signature dictionary; readers parse only the first DER element,
	 * so any bytes after it are ignored.
	 */
	protected byte[] FSignature;
	protected TSBPDFPublicKeySignatureType FSignatureType;
	protected boolean FDetached;
	protected boolean FUsePSS;
	protected ArrayList FTimestamps;
	protected boolean FIgnoreTimestampFailure;
	/**
	 * True after initializeSigning or initializeVerifying; when false, hashBlock collects the raw
	 * input in FHashInput instead of hashing it.
	 */
	protected boolean FCalcHash;
	protected byte[] FHashInput;
	protected TElHashFunction FHashFunction;
	/**
	 * Numeric hash algorithm id; 28929 is both the default and the id that SHA-1 digest OIDs map
	 * to in loadCustomSignatureProps, and 32767 is what extractPKCS1HashAlgorithm returns when it
	 * cannot tell.
	 */
	protected int FHashAlgorithm;
	protected TElCustomTSPClient FTSPClient;
	protected TElDCAsyncState FAsyncState;
	protected TElCustomCertStorage FCertStorage;
	protected TElMemoryCertStorage FCertificates;
	protected TElPDFPublicKeyRevocationInfo FRevocationInfo;
	protected TElPDFFile FPDFFile;
	/**
	 * Last verifier result code; validateHashPKCS7Detached sets it to 8205 when a messageDigest
	 * attribute exists but none of its values match the hash.
	 */
	protected int FLastValidationResult;
	/**
	 * True once initializeEncryption has run; produceStreamKey then takes FSeed as the key source
	 * and skips session-key decryption.
	 */
	protected boolean FGenerating;
	
	/**
	 * Cast to int this is -1; produceStreamKey writes it as four 0xFF bytes after the recipient
	 * blob when metadata stays unencrypted.
	 */
	static int streamKeyTrailer = 0xFFFFFFFF;
	/**
	 * Evaluates to 1,310,720 / 10 = 131,072 bytes of extra space given to the PKCS#7 signer.
	 */
	static int DEFAULT_SIGNER_EXTRA_SPACE = (5*1024*256)/10;

	@Override
	protected void finalizeHandler()
	{
		clearTimestamps();
		clearRecipientGroups();
		clearCertIDs();
		Object[] ref = {FRecipientGroups};
		SBUtils.freeAndNil(ref);
		FRecipientGroups = (ArrayList) ref[0];
		ref = new Object[]{FCertificates};
		SBUtils.freeAndNil(ref);
		FCertificates = (TElMemoryCertStorage) ref[0];
		ref = new Object[]{FCertIDs};
		SBUtils.freeAndNil(ref);
		FCertIDs = (ArrayList) ref[0];
		ref = new Object[]{FTimestamps};
		SBUtils.freeAndNil(ref);
		FTimestamps = (ArrayList) ref[0];
		ref = new Object[]{FRevocationInfo};
		SBUtils.freeAndNil(ref);
		FRevocationInfo = (TElPDFPublicKeyRevocationInfo) ref[0];
		ref = new Object[]{FHashFunction};
		SBUtils.freeAndNil(ref);
		FHashFunction = (TElHashFunction) ref[0];
		byte[][] arrRef = {FRecipientBlob};
		SBUtils.releaseArray(arrRef);
		FRecipientBlob = arrRef[0];
		arrRef = new byte[][]{FStreamKey};
		SBUtils.releaseArray(arrRef);
		FStreamKey = arrRef[0];
		arrRef = new byte[][]{FSeed};
		SBUtils.releaseArray(arrRef);
		FSeed = arrRef[0];
		arrRef = new byte[][]{FSignature};
		SBUtils.releaseArray(arrRef);
		FSignature = arrRef[0];
		arrRef = new byte[][]{FHashInput};
		SBUtils.releaseArray(arrRef);
		FHashInput = arrRef[0];
		String[] strRef = {FSubfilter};
		SBUtils.releaseString(strRef);
		FSubfilter = strRef[0];
		FPDFFile = null;
		FAsyncState = null;
		// Only drops the reference; the TSP client object itself is not freed here.
		this.setTSPClient(null);

		super.finalizeHandler();
	}

	@Override
	protected void initialize()
	{
		// The base class initializes first, then every field gets its starting value, so a fresh
		// handler signs with the PKCS#1 type, the 28929 hash and detached mode.
		super.initialize();
		FRecipientGroups = new ArrayList();
		FCertificates = new TElMemoryCertStorage(null);
		FKeyDecrypted = false;
		FKeyCalculated = false;
		FRecipientBlob = new byte[]{};
		FStreamKey = new byte[]{};
		FSeed = new byte[]{};
	    FSignature = new byte[]{};
	    FHashInput = new byte[]{};
	    FSignatureType = TSBPDFPublicKeySignatureType.pstX509RSASHA1;
	    FGenerating = false;
		FHashAlgorithm = 28929;
		this.setTSPClient(null);
		FTimestamps = new ArrayList();
		FIgnoreTimestampFailure = false;
		FDetached = true;
		FRevocationInfo = new TElPDFPublicKeyRevocationInfo();
		FCertIDs = new ArrayList();
		FLastValidationResult = 0;
		FAsyncState = null;
		FCertStorage = null;
	    FHashFunction = null;
	    FPDFFile = null;
	    FSubfilter = SBStrUtils.EmptyString;
	    FAlgorithm = 0;
	    FLength = 0;
	    FSubfilterInt = 0;
	    FCalcHash = false;
	}

	@Override
	protected void preInitializeSigning(TElPDFFile aFile)
	{
		// Signing needs the file before initializeSigning because saveCustomSignatureProps creates
		// its PDF objects against FPDFFile.
		FPDFFile = aFile;
	}
	@Override
	protected void initializeSigning(TElPDFFile aFile)
	{
		// From here on, beginHashCalculation creates a real hash function and hashBlock streams
		// into it instead of buffering.
		FCalcHash = true;
	}
	@Override
	protected void initializeVerifying(TElPDFFile aFile)
	{
		FCalcHash = true;
		// Timestamps from a previous validation are dropped so FTimestamps reflects only the
		// signature about to be checked.
		clearTimestamps();
	}
	@Override
	protected void loadCustomDocumentInfo(TElPDFFile aFile)
	  {
	    FPDFFile = aFile;
	  }

	@Override
	protected void loadCustomEncryptionProps(TElPDFDictionary aDictionary)
	{
		try
		{
			// SubFilter defaults to empty and Length to 40; V defaults to 0 when absent.
			FSubfilter = SBPDFCore.getNameObjectFromDictionary(aDictionary, "SubFilter", "", false);
			FAlgorithm = SBPDFCore.getIntObjectFromDictionary(aDictionary, "V", 0, false);
			FLength = SBPDFCore.getIntObjectFromDictionary(aDictionary, "Length", 40, false);

			// An unknown subfilter throws inside the try, so it passes through the catch below
			// like any other load error.
			if (system.fpc_unicodestr_compare_equal(FSubfilter, "adbe.pkcs7.s3") == 0)
			    FSubfilterInt = 3;
			else if (system.fpc_unicodestr_compare_equal(FSubfilter, "adbe.pkcs7.s4") == 0)
				FSubfilterInt = 4;
			else if (system.fpc_unicodestr_compare_equal(FSubfilter, "adbe.pkcs7.s5") == 0)
			    FSubfilterInt = 5;
			else
			    throw new EElPDFPublicKeySecurityHandlerError(721197, "Unsupported security handler subfilter (%s)", FSubfilter);

			// For s3 and s4 the Recipients array must be present here, and extractRecipients
			// rebuilds the groups and FRecipientBlob from it.
			if (FSubfilterInt < 5)
			{
				TElPDFObject recipientsObj = aDictionary.getItemByName("Recipients");
				if (!(recipientsObj instanceof TElPDFArray))
					throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			    // A non-array Recipients value has already thrown by this point, so the cast is
			    // only reached with an array.
			    extractRecipients((TElPDFArray)recipientsObj);
			}
			else
			    SBPDFCore.getDictionaryObjectFromDictionary(aDictionary, "CF", true);
		}
		catch(Exception E)
		{
			// When defaultExceptionHandler returns false, the original error is replaced with a
			// generic invalid-information error; otherwise it is rethrown unchanged.
			if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			else
				throw E;
		}
	}

	/**
	 * Decodes one binary PDF string into a temporary certificate and passes it to FCertificates
	 * with the flag true; the temporary object and the raw buffer are freed even when loading
	 * throws.
	 */
	public static final void loadSingleCertificate(PublicKeyFrame1 vars, TElPDFString certString)
	{
		TElX509Certificate dstCert = new TElX509Certificate(null);
		try
		{
			byte[] buf = certString.getBinaryValue();
			try
			{
				dstCert.loadFromBuffer(buf);
			}
			finally
			{
				byte[][] bufRef = {buf};
				SBUtils.releaseArray(bufRef);
			}
			vars.handler.FCertificates.add(dstCert, true);
		}
		finally
		{
			Object[] certRef = {dstCert};
			SBUtils.freeAndNil(certRef);
		}
	}

	@Override
	protected void loadCustomSignatureProps(TElPDFDictionary aDictionary, short aObjID)
	{
		// The frame object only carries a reference to this handler so the static helper can reach
		// FCertificates.
		PublicKeyFrame1 lsv = new PublicKeyFrame1();
		lsv.handler = this;
		try
		{
		    lsv.handler.FSignature = SBPDFCore.getStringObjectFromDictionary(aDictionary, "Contents", true);
		    lsv.handler.FSubfilter = SBPDFCore.getNameObjectFromDictionary(aDictionary, "SubFilter", "", false);
		    TElPDFObject certObj = aDictionary.getItemByName("Cert");
		    // Certificates from an earlier signature are discarded, so after loading FCertificates
		    // holds only this dictionary's Cert entries plus any embedded in the PKCS#7 data.
		    lsv.handler.FCertificates.clear();
		    if (certObj != null)
		    {
		      // Cert may be one string or an array; array items that are not strings are skipped
		      // silently.
		      if (certObj instanceof TElPDFString)
		        loadSingleCertificate(lsv, (TElPDFString)certObj);
		      else if (certObj instanceof TElPDFArray)
		      {
		        for (int i = 0; i <= ((TElPDFArray)certObj).getCount() - 1; i++)
		        {
		          TElPDFObject item = ((TElPDFArray)certObj).getItems(i);
		          if (item instanceof TElPDFString)
		            loadSingleCertificate(lsv, (TElPDFString)item);
		        }
		      }
		    }
		    // Both PKCS#7 subfilters select the PKCS#7 type; only adbe.pkcs7.detached sets
		    // FDetached, so adbe.pkcs7.sha1 gives FDetached false.
		    if ((SBStrUtils.compareStr(lsv.handler.FSubfilter, "adbe.pkcs7.detached") == 0) || (SBStrUtils.compareStr(lsv.handler.FSubfilter, "adbe.pkcs7.sha1") == 0))
		    {
		      lsv.handler.FSignatureType = TSBPDFPublicKeySignatureType.pstPKCS7SHA1;
		      lsv.handler.FDetached = SBStrUtils.compareStr(lsv.handler.FSubfilter, "adbe.pkcs7.detached") == 0;
			  TElASN1ConstrainedTag pkcs7DataTree = TElASN1ConstrainedTag.createInstance();
			  int len;
		      try
		      {
		        // loadFromBufferSingle returns the byte length of the first encoded element, or -1
		        // when none can be parsed; that length then limits the bytes handed to the PKCS#7
		        // parser.
		        len = pkcs7DataTree.loadFromBufferSingle(lsv.handler.FSignature);
		        if (len == -1)
		            throw new EElPDFPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
		      }
		      finally
		      {
		        Object[] treeRef = {pkcs7DataTree};
		        SBUtils.freeAndNil(treeRef);
		      }
		      TElPKCS7Message msg = new TElPKCS7Message();
		      try {
		          // A nonzero load result or a content type whose ordinal is not 1 rejects the
		          // data; the error carries the load result.
		          int result = msg.loadFromBuffer(SBBufferUtils.cloneArray(lsv.handler.FSignature, 0, len));
		          if ((result != 0) || (msg.getContentType().fpcOrdinal() != 1))
		              throw new EElPDFPublicKeySecurityHandlerError(721199, result, "Invalid PKCS#7 data (error %d)", result);
		          // Certificates embedded in the signed data are added to FCertificates so
		          // getSignerCertificate can find the signer among them.
		          for (int i = 0; i <= msg.getSignedData().getCertificates().getCount() - 1; i++)
		            lsv.handler.FCertificates.add(msg.getSignedData().getCertificates().getCertificate(i), true);
		          // The hash algorithm comes from the first signer's digest algorithm; plain
		          // digest OIDs and the matching RSA-with-digest OIDs map to the same id, and an
		          // unknown OID or no signer falls back to 28929.
		          if (msg.getSignedData().getSignerCount() > 0)
		          {
		            if ((SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA1))
		            || (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA1_RSAENCRYPTION))
		            || (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA1_RSAENCRYPTION2)))
		              lsv.handler.FHashAlgorithm = 28929;
		            else if ((SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA256))
		            || (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA256_RSAENCRYPTION)))
		              lsv.handler.FHashAlgorithm = 28932;
		            else if ((SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA384))
		            || (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA384_RSAENCRYPTION)))
		              lsv.handler.FHashAlgorithm = 28933;
		            else if ((SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA512))
		            || (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_SHA512_RSAENCRYPTION)))
		              lsv.handler.FHashAlgorithm = 28934;
		            else if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_MD5))
		              lsv.handler.FHashAlgorithm = 28930;
		            else if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_MD2))
		              lsv.handler.FHashAlgorithm = 28931;
		            else if (SBBufferUtils.compareContent(msg.getSignedData().getSigner(0).getDigestAlgorithm(), SBConstants.SB_OID_RIPEMD160))
		              lsv.handler.FHashAlgorithm = 28937;
		            else
		              lsv.handler.FHashAlgorithm = 28929;
		          }
		          else
		            lsv.handler.FHashAlgorithm = 28929;
		      }
		      finally
		      {
		          Object[] msgRef = {msg};
		          SBUtils.freeAndNil(msgRef);
		      }
		    }
		    else if (SBStrUtils.compareStr(lsv.handler.FSubfilter, "adbe.x509.rsa_sha1") == 0)
		    {
		      lsv.handler.FSignatureType = TSBPDFPublicKeySignatureType.pstX509RSASHA1;
		      lsv.handler.FHashAlgorithm = lsv.handler.extractPKCS1HashAlgorithm();
		    }
		}
		catch(Exception E)
		{
			if (!SBBaseClasses.defaultExceptionHandler(E, lsv.handler.getInternalObjectID()))
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			else
				throw E;
		}
	}

	@Override
	protected void saveCustomEncryptionProps(TElPDFDictionary aDictionary)
	{
		String subfilter;
		int v;
		
		// Only s4 and s5 can be written; a handler whose FSubfilterInt is still 3 (read from a
		// file) or 0 reaches the internal-error branch.
		switch (FSubfilterInt)
		{
			case 4:
				v = 2;
				subfilter = "adbe.pkcs7.s4";
				break;
			case 5:
				// For s5, V is 5 when the stream algorithm is 28679 and 4 otherwise; s4 always
				// writes V = 2.
				if (FStreamEncryptionAlgorithm == 28679)
				    v = 5;
				else
				    v = 4;
				subfilter = "adbe.pkcs7.s5";
				break;
			default:
				throw new EElPDFPublicKeySecurityHandlerError(720897, "Internal error %s", "ElPDFPublicKeySecurityHandler.SaveCustomEncryptionProps.1");
		}
		try
		{
			SBPDFCore.addNameObjectToDictionary(aDictionary, "SubFilter", subfilter);
		}
		finally
		{
			String[] subfilterRef = {subfilter};
			SBUtils.releaseString(subfilterRef);
		}
		SBPDFCore.addIntObjectToDictionary(aDictionary, "V", v);
		SBPDFCore.addIntObjectToDictionary(aDictionary, "Length", FLength);
		// Filter is the custom name when one is set and non-empty, otherwise the handler's fixed
		// name.
		String customName = this.getCustomName();
		int lenCustomName = customName != null ? customName.length() : 0;
		if (lenCustomName != 0)
		    SBPDFCore.addNameObjectToDictionary(aDictionary, "Filter", this.getCustomName());
		else
		    SBPDFCore.addNameObjectToDictionary(aDictionary, "Filter", this.getName());
		// Only s4 writes Recipients into this dictionary; for s5 saveCustomCipherInfo writes them
		// into the crypt filter instead.
		if (FSubfilterInt == 4)
		{
			TElPDFArray recipients = new TElPDFArray(FPDFFile);
		    recipients.setRender(true);
			for (int i = 0; i <= this.getRecipientGroupCount() - 1; i++)
			{
				TElPDFString item = new TElPDFString(FPDFFile);
				// Each group's own blob is written, in group order, which is the same order in
				// which initializeEncryption appended them to FRecipientBlob.
				item.setBinaryValue(this.getRecipientGroup(i).FRecipientBlob);
		        recipients.add(item);
			}

			aDictionary.add(SBUtils.bytesOfString("Recipients"), recipients);
		}
	}

	@Override
	protected void saveCustomSignatureProps(TElPDFDictionary aDictionary)
	{
		byte[] buf = new byte[0];
		String subfilter;
		// An unknown signature type writes an empty SubFilter name rather than failing.
		if (FSignatureType.fpcOrdinal()  == 0 /*pstX509RSASHA1*/)
			subfilter = "adbe.x509.rsa_sha1";
		else if (FSignatureType.fpcOrdinal()  == 1 /*pstPKCS7SHA1*/)
		{
			if (!this.getDetached())
				subfilter = "adbe.pkcs7.sha1";
			else
				subfilter = "adbe.pkcs7.detached";
		}
		else
			subfilter = "";
		try
		{
			SBPDFCore.addNameObjectToDictionary(aDictionary, "SubFilter", subfilter);
		}
		finally
		{
			String[] subfilterRef = {subfilter};
			SBUtils.releaseString(subfilterRef);
		}
		// Only the raw RSA type writes a Cert entry; the PKCS#7 type carries its certificates
		// inside the signed message.
		if (FSignatureType.fpcOrdinal()  == 0 /*pstX509RSASHA1*/)
		{
			if (FCertStorage == null || FCertStorage.getCount() == 0)
				throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
			// With several certificates, the chain starts at the first one that has a private key
			// and follows getIssuerCertificate until it returns a negative index.
			if (FCertStorage.getCount() != 1)
			{
				int keyCertIdx = -1;
				for (int i = 0; i <= FCertStorage.getCount() - 1; i++)
					if (FCertStorage.getCertificate(i).getPrivateKeyExists())
					{
						keyCertIdx = i;
						break;
					}
				// When no stored certificate has a private key, no Cert entry is written at all.
				if (keyCertIdx >= 0)
				{
					TElPDFArray certArray = new TElPDFArray(FPDFFile);
					ArrayList processedCerts = new ArrayList();
					try
					{
						// walk the chain from the signing certificate up through its issuers
						while (keyCertIdx >= 0)
						{
							TElX509Certificate cert = FCertStorage.getCertificate(keyCertIdx);
							// A certificate met twice means the issuer links form a loop, which
							// would otherwise walk forever, so it throws instead.
							if (processedCerts.indexOf(cert) >= 0)
								throw new EElPDFPublicKeySecurityHandlerError(721198, "Invalid signing certificate chain");
							processedCerts.add_2(cert);
							byte[][] bufRef = {buf};
							int[] s = new int[]{0};
							// Two-pass save: the first call only reports the needed size in s, the
							// buffer is resized to it, and the second call writes the encoded
							// certificate.
							cert.saveToBuffer(bufRef, s);
							buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[s[0]], false, true);
							bufRef[0] = buf;
							cert.saveToBuffer(bufRef, s);
							buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[s[0]], false, true);
							SBPDFCore.addStringObjectToArray(certArray, buf, TPDFStringEncoding.seBinary);
							// A negative result ends the walk; otherwise the next pass appends the
							// issuer after the certificate it signed.
							keyCertIdx = FCertStorage.getIssuerCertificate(cert);
						}
					}
					finally
					{
						Object[] certsRef = {processedCerts};
						SBUtils.freeAndNil(certsRef);
						byte[][] bufRef = {buf};
						SBUtils.releaseArray(bufRef);
					}
					certArray.setRender(true);
					aDictionary.add(SBUtils.bytesOfString("Cert"), certArray);
				}
			}
			else
				try
				{
				  TElX509Certificate cert = FCertStorage.getCertificate(0);
				  byte[][] bufRef = {buf};
				  int[] s = new int[]{0};
				  cert.saveToBuffer(bufRef, s);
				  buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[s[0]], false, true);
				  bufRef[0] = buf;
				  FCertStorage.getCertificate(0).saveToBuffer(bufRef, s);
				  buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[s[0]], false, true);
				  SBPDFCore.addStringObjectToDictionary(aDictionary, "Cert", buf, TPDFStringEncoding.seBinary);
				}
				finally
				{
					byte[][] bufRef = {buf};
					SBUtils.releaseArray(bufRef);
				}
		}
	}

	@Override
	protected void loadCustomCipherInfo(TElPDFDictionary aDictionary, String cryptFilterName, String defFilterName)
	{
		// Only the case where the stream crypt filter is the default filter is handled; a
		// different name throws before anything is read.
		if (SBStrUtils.compareStr(cryptFilterName, defFilterName) != 0)
			throw new EElPDFPublicKeySecurityHandlerError(721203, "Unsupported feature");
		try
		{
			// Recipients for s5 live inside the named crypt filter dictionary, and a non-array
			// value there is rejected.
			TElPDFDictionary d = SBPDFCore.getDictionaryObjectFromDictionary(aDictionary, cryptFilterName, true);
			TElPDFObject obj = d.getItemByName("Recipients");
			if (!(obj instanceof TElPDFArray))
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			this.extractRecipients((TElPDFArray)obj);
			String cfm = SBPDFCore.getNameObjectFromDictionary(d, "CFM", "None", false);
					
			// CFM sets the key length: AESV2 and V2 give 128 bits and AESV3 gives 256; any other
			// value keeps the Length read earlier.
			if (SBStrUtils.compareStr(cfm, "AESV2") == 0)
				FLength = 128;
			else if (SBStrUtils.compareStr(cfm, "AESV3") == 0)
				FLength = 256;
			else if (SBStrUtils.compareStr(cfm, "V2") == 0)
				FLength = 128;
			String[] cfmRef = {cfm};
			SBUtils.releaseString(cfmRef);

			// EncryptMetadata defaults to true when the filter omits it, and it is read only for V
			// 4 or 5.
			if (FAlgorithm == 4 || FAlgorithm == 5)
				FEncryptMetadata = SBPDFCore.getBooleanObjectFromDictionary(d, "EncryptMetadata", true, false);
		}
		catch(Exception E)
		{
			if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
			else
				throw E;
		}
	}

	@Override
	protected void saveCustomCipherInfo(TElPDFDictionary aDictionary, TSBPDFEncryptionSubject aEncryptionMode, String[] aDefFilterName)
	{
		// The crypt filter is always named DefaultCryptFilter and returned through the one-element
		// array.
		aDefFilterName[0] = "DefaultCryptFilter";
		TElPDFArray recipients = new TElPDFArray(FPDFFile);
	    recipients.setRender(true);
		for (int i = 0; i <= this.getRecipientGroupCount() - 1; i++)
		{
			TElPDFString item = new TElPDFString(FPDFFile);
			item.setBinaryValue(this.getRecipientGroup(i).FRecipientBlob);
			recipients.add(item);
		}

		aDictionary.add(SBUtils.bytesOfString("Recipients"), recipients);
		TElPDFBoolean encryptMetadata = new TElPDFBoolean(FPDFFile);
		encryptMetadata.setBool(FEncryptMetadata);
		aDictionary.add(SBUtils.bytesOfString("EncryptMetadata"), encryptMetadata);
		// Length is written only when it differs from 128, for example a 256-bit key.
		if (FLength != 128)
			SBPDFCore.addIntObjectToDictionary(aDictionary, "Length", FLength, true);
	}

	@Override
	protected void initializeEncryption(TElPDFFile aFile)
	{
		// Sets up a new encryption: chooses the subfilter, creates the seed, builds one PKCS#7
		// envelope per recipient group, and fixes FLength from the stream algorithm. At least one
		// group must have a recipient.
		TSBInteger sz = new TSBInteger();
		byte[] enc = new byte[0];
		super.initializeEncryption(aFile);
		FPDFFile = aFile;
		
		FGenerating = true;
		// Any stream algorithm other than 28673, or metadata that exists but stays unencrypted,
		// forces the s5 crypt-filter layout; otherwise s4 is used.
		if ((this.getStreamEncryptionAlgorithm() != 28673) || (!FEncryptMetadata && FMetadata != null))
			FSubfilterInt = 5;
		else
            FSubfilterInt = 4;

		FSeed = new byte[20];
		try
		{
			SBRandom.sbRndGenerate(FSeed,0,FSeed.length);
			int totalRecipients = 0;
			// The loop stops at the first group that has recipients, so it only proves that at
			// least one group has one.
			for (int i = 0; i <= this.getRecipientGroupCount() - 1; i++)
			{
				totalRecipients += this.getRecipientGroup(i).getRecipientCount();
				if (totalRecipients > 0)
					break;
			}
			if (totalRecipients == 0)
				throw new EElPDFPublicKeySecurityHandlerError(721206, "No proper certificate for encryption found");
			// The blob is rebuilt from scratch, and groups are appended in index order because the
			// stream key hash depends on that order.
			FRecipientBlob = new byte[0];
			TElMessageEncryptor encryptor = new TElMessageEncryptor(null);
			TElMemoryCertStorage recipientStorage = new TElMemoryCertStorage(null);
			try
			{
				encryptor.setCryptoProviderManager(FCryptoProviderManager);
				for (int i = 0; i <= this.getRecipientGroupCount() - 1; i++)
				{
					// The storage is reused per group, so only that group's certificates become
					// recipients of its envelope.
					recipientStorage.clear();
					for (int j = 0; j <= this.getRecipientGroup(i).getRecipientCount() - 1; j++)
						recipientStorage.add(this.getRecipientGroup(i).getRecipient(j), true);
					encryptor.setCertStorage(recipientStorage);
					encryptor.setAlgorithm(this.getRecipientGroup(i).getKeyEncryptionAlgorithm());
					// Any group key-encryption algorithm outside this fixed set of seven ids is
					// rejected.
					if ((encryptor.getAlgorithm() != 28676) && (encryptor.getAlgorithm() != 28673)
					&& (encryptor.getAlgorithm() != 28674) && (encryptor.getAlgorithm() != 28675)
					&& (encryptor.getAlgorithm() != 28677) && (encryptor.getAlgorithm() != 28678)
					&& (encryptor.getAlgorithm() != 28679))
						throw new EElPDFPublicKeySecurityHandlerError(721207, "Unsupported key encryption algorithm: %d", encryptor.getAlgorithm());
					encryptor.setUseUndefSize(false);
					//extend seed by permissions
					byte[] permData = (byte[]) system.fpc_setlength_dynarr_generic(FSeed, new byte[(FSeed != null ? FSeed.length : 0) + 4], false, true);
					// The saved permission value is converted to four bytes and placed at offsets
					// 20 to 23, so groups with different permissions get different envelope
					// contents.
					SBBufferUtils.sbMove(SBPDFUtils.intToByteArray(this.getRecipientGroup(i).getPermissions().save(3, true), true), 0, permData, permData.length - 4, 4);
					// Implicit content encoding is used only for the s5 layout.
					if (FSubfilterInt != 5)
						encryptor.setUseImplicitContentEncoding(false);
					else
						encryptor.setUseImplicitContentEncoding(true);

					// Two-pass encrypt: the first call with a zero size reports the needed length
					// in sz, the buffer is resized, and the second call produces the envelope and
					// its result code.
					TSBInteger.assign(0).fpcDeepCopy(sz);
					encryptor.encrypt(permData, enc, sz);
					enc = (byte[]) system.fpc_setlength_dynarr_generic(enc, new byte[TSBInteger.assign(sz)], false, true);
					int result = encryptor.encrypt(permData, enc, sz);
					if (result != 0)
						throw new EElPDFPublicKeySecurityHandlerError(721208, result, "Encryption failed (error %d)", result);
			
					// Resize the buffer
					enc = (byte[]) system.fpc_setlength_dynarr_generic(enc, new byte[TSBInteger.assign(sz)], false, true);
					this.getRecipientGroup(i).setRecipientBlob(enc);

					// Appends this envelope after the previous ones; for example, envelopes of 300
					// and 280 bytes give a 580-byte blob with the second starting at offset 300.
					int oldExtRcpBlobLen = FRecipientBlob != null? FRecipientBlob.length : 0;
					FRecipientBlob = (byte[]) system.fpc_setlength_dynarr_generic(FRecipientBlob, new byte[TSBInteger.assign(TSBInteger.plus(oldExtRcpBlobLen, sz))], false, true);
					SBBufferUtils.sbMove(enc, 0, FRecipientBlob, oldExtRcpBlobLen, TSBInteger.assign(sz));
				}
			}
			finally
			{
				Object[] encryptorRef = {encryptor};
				SBUtils.freeAndNil(encryptorRef);
				Object[] storageRef = {recipientStorage};
				SBUtils.freeAndNil(storageRef);
			}
		}
		finally
		{
			byte[][] encRef = {enc};
			SBUtils.releaseArray(encRef);
		}

		// Strings and streams must use the same algorithm, because one stream key serves both.
		if (this.getStringEncryptionAlgorithm() != this.getStreamEncryptionAlgorithm())
			throw new EElPDFPublicKeySecurityHandlerError(721203, "Unsupported feature");

		// FLength becomes 128 for algorithms 28673 and 28677 and 256 for 28679; any other stream
		// algorithm throws after the envelopes are already built.
		if ((this.getStreamEncryptionAlgorithm() == 28673) || (this.getStreamEncryptionAlgorithm() == 28677)
			|| (this.getStreamEncryptionAlgorithm() == 28679))
		{
			if (this.getStreamEncryptionAlgorithm() != 28679)
				FLength = 128;
			else
				FLength = 256;
		}
		else
			throw new EElPDFPublicKeySecurityHandlerError(721159, "Unsupported algorithm: %d", this.getStreamEncryptionAlgorithm());
	}

	@Override
	protected byte[] generateEncryptionKey()
	{
		// The key is derived lazily on first use, and a second FKeyCalculated check turns a failed
		// derivation into an explicit error.
		if (!FKeyCalculated)
			produceStreamKey();
		if (!FKeyCalculated)
			throw new EElPDFPublicKeySecurityHandlerError(721209, "Failed to generate encryption key");
		// Returns a fresh copy, so callers cannot change the cached FStreamKey through the result.
		byte[] result = new byte[FStreamKey != null ? FStreamKey.length : 0];
		SBBufferUtils.sbMove(FStreamKey, 0, result, 0, result.length);
		return result;
	}

	@Override
	protected void beginHashCalculation()
	{
		// Without FCalcHash the raw input buffer is reset; otherwise any leftover hash function is
		// freed before a new one is made.
		if (!FCalcHash)
			FHashInput = new byte[0];
		else
		{
			Object[] hashRef = {FHashFunction};
			SBUtils.freeAndNil(hashRef);
			FHashFunction = (TElHashFunction) hashRef[0];
			// Only when a signature was loaded and its algorithm is still the 32767 unknown marker
			// does the raw RSA type retry extraction, falling back to 28929.
			if ((FSignature != null ? FSignature.length : 0) > 0)
			{
				if (FHashAlgorithm == 32767)
				    if (this.getSignatureType().fpcOrdinal() == 0 /* pstX509RSASHA1 */)
				    {
					FHashAlgorithm = extractPKCS1HashAlgorithm();
					if (FHashAlgorithm == 32767)
					    FHashAlgorithm = 28929;
				    }
			}

			// Non-detached PKCS#7 (adbe.pkcs7.sha1) always hashes the document with 28929, because
			// that digest becomes the signed content; every other case uses FHashAlgorithm.
			if ((this.getSignatureType().fpcOrdinal() != 1 /* pstPKCS7SHA1 */) || (this.getDetached()))
			    FHashFunction = new TElHashFunction(FHashAlgorithm, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
			else
			    FHashFunction = new TElHashFunction(28929, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
		}
	}

	@Override
	protected boolean hashBlock(byte[] buffer, int offset, int size)
	{
		// The buffer grows by the block size each call; for example, blocks of 100 and then 50
		// bytes give a 150-byte FHashInput with the second block at offset 100. The method always
		// reports success.
		if (!FCalcHash)
		{
			int oldInputLen = FHashInput != null? FHashInput.length : 0;
			FHashInput = (byte[]) system.fpc_setlength_dynarr_generic(FHashInput, new byte[oldInputLen + size], false, true);
			SBBufferUtils.sbMove(buffer, offset, FHashInput, oldInputLen, size);
		}
		else
			FHashFunction.update(buffer, offset, size);
		return true;
	}

	@Override
	protected byte[] endHashCalculation()
	{
		byte[] hash;
		// Returns an empty hash in buffering mode; otherwise it finishes and frees the hash
		// function, so beginHashCalculation must run before the next hashing pass.
		if (!FCalcHash)
			hash = SBUtils.emptyArray();
		else
		{
			hash = FHashFunction.finish();
			Object[] hashRef = {FHashFunction};
			SBUtils.freeAndNil(hashRef);
			FHashFunction = (TElHashFunction) hashRef[0];
		}
		return hash;
	}

	@Override
	protected byte[] signHash(byte[] buffer, int offset, int size)
	{
		// Throws a license error when a key is set but does not include the package this feature
		// needs.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// The signature type chooses the producer; both run synchronously here with no extra
		// parameters.
		if (FSignatureType.fpcOrdinal() == 0 /* pstX509RSASHA1 */)
			return this.signHashPKCS1(buffer, offset, size, false, (TElDCParameters) null, SBUtils.emptyArray());
		else if (FSignatureType.fpcOrdinal()  == 1 /* pstPKCS7SHA1 */)
			return this.signHashPKCS7(buffer, offset, size, false, TSBDCAsyncSignMethod.asmPKCS1, (TElDCParameters)null, SBUtils.emptyArray());
		else
			throw new EElPDFSecurityHandlerError(721204, "Unsupported signature type");
	}

	/**
	 * The buffer holds an already-computed hash. The synchronous path signs it with the first
	 * certificate that has a private key; the asynchronous path only records a request and returns
	 * a placeholder.
	 */
	protected final byte[] signHashPKCS1(byte[] buffer, int offset, int size, boolean async, TElDCParameters Parameters, byte[] additionalData)
	{
		byte[] result;
		TSBString aAlgorithmURI = new TSBString();
		byte[] unencryptedSignature = new byte[0];
		byte[] derSignature = new byte[0];
		if (!async)
		{
			if (FCertStorage == null || FCertStorage.getCount() == 0)
				throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");

			// The first certificate with a private key is the signer; the same rule is used by
			// signHashPKCS7, getEstimatedSignatureSize and the Cert entry writer, so they agree.
			int keyCertIdx = -1;
			for (int i = 0; i <= FCertStorage.getCount() - 1; i++)
				if (FCertStorage.getCertificate(i).getPrivateKeyExists())
				{
					keyCertIdx = i;
					break;
				}
			if (keyCertIdx == -1)
				throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
			
			try
			{
				TElX509Certificate cert = FCertStorage.getCertificate(keyCertIdx);
				TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
				try
				{
					// The key is copied into separate key material so the crypto object can be
					// freed without touching the certificate.
					keyMaterial.assign(cert.getKeyMaterial());
					TElRSAPublicKeyCrypto crypto;

					// RSA signature algorithm matching the hash algorithm
					switch (FHashAlgorithm)
					{
						case 28929:
							// Each accepted hash id selects its own RSA signature variant; any
							// other id, including 32767, throws before signing.
							crypto = new TElRSAPublicKeyCrypto(3,FCryptoProviderManager,null);
							break;
						case 28932:
							crypto = new TElRSAPublicKeyCrypto(8,FCryptoProviderManager,null);
							break;
						case 28933:
							crypto = new TElRSAPublicKeyCrypto(9,FCryptoProviderManager,null);
							break;
						case 28934:
							crypto = new TElRSAPublicKeyCrypto(10,FCryptoProviderManager,null);
							break;
						case 28930:
							crypto = new TElRSAPublicKeyCrypto(2,FCryptoProviderManager,null);
							break;
						case 28931:
							crypto = new TElRSAPublicKeyCrypto(1,FCryptoProviderManager,null);
							break;
						case 28937:
							crypto = new TElRSAPublicKeyCrypto(13,FCryptoProviderManager,null);
							break;
						default:
							throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");
					}
					try
					{
						crypto.setKeyMaterial(keyMaterial);
						// The input is treated as a finished hash, and the algorithm prefix makes
						// the signer add the DigestInfo structure before the RSA operation.
						crypto.setInputIsHash(true);
						crypto.setHashAlgorithm(FHashAlgorithm);
						crypto.setUseAlgorithmPrefix(true);
						crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);

			    		// Two-pass sign: the first call with a zero-length output reports the
			    		// required size, and the second fills the resized buffer.
			    		int buflen = crypto.signDetached(buffer, offset, size, unencryptedSignature, 0, 0);
			    		byte[] tmp = (byte[]) system.fpc_setlength_dynarr_generic(unencryptedSignature, new byte[buflen], false, true);
						buflen = crypto.signDetached(buffer, offset, size, tmp, 0, buflen);
						unencryptedSignature = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[buflen], false, true);
					}
					finally
					{
						Object[] cryptoRef = {crypto};
						SBUtils.freeAndNil(cryptoRef);
					}
				}
				finally
				{
					Object[] keyRef = {keyMaterial};
					SBUtils.freeAndNil(keyRef);
				}
			    // The raw RSA signature is wrapped in a DER OCTET STRING (tag 4);
			    // extractPKCS1PlainSignature unwraps exactly this form when verifying.
			    TElASN1SimpleTag contentsTag = TElASN1SimpleTag.createInstance();
			    try
			    {
					contentsTag.setTagId((byte) 4);
					contentsTag.setContent(unencryptedSignature);
					byte[][] derRef = {derSignature};
					int[] s = {0};
					contentsTag.saveToBuffer(derRef, s);
					derSignature = (byte[]) system.fpc_setlength_dynarr_generic(derRef[0], new byte[s[0]], false, true);
					derRef[0] = derSignature;
					contentsTag.saveToBuffer(derRef, s);
					result = (byte[]) system.fpc_setlength_dynarr_generic(derRef[0], new byte[s[0]], false, true);
			    }
			    finally
			    {
			    	Object[] tagRef = {contentsTag};
			    	SBUtils.freeAndNil(tagRef);
			    }
			}
			finally
			{
				byte[][] sigRef = {unencryptedSignature};
				SBUtils.releaseArray(sigRef);
			}
		}
		else
		{
			//Async setting code
			FAsyncState = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest
			(
					"MainOperation",
					SBBufferUtils.cloneArray(buffer, offset, size),
					FHashAlgorithm,
					false,
					additionalData,
					Parameters,
					aAlgorithmURI
			);
		    result = (byte[]) system.fpc_setlength_dynarr_generic(derSignature, new byte[261], false, true);
		    SBBufferUtils.fillChar(result, 0, (byte) ((result != null ? result.length : 0) & 0xff), 0);
		}
		return result;
	}

	/**
	 * Adds a revocation-information attribute to the signer only when at least one CRL, OCSP
	 * response or other item exists. It builds a SEQUENCE holding [0] CRLs, [1] OCSP responses and
	 * [2] OID/value pairs, each wrapped in an inner SEQUENCE.
	 */
	public static final void addRevocationInfoAttributes(SignerFrame vars)
	{
		byte[] buf = new byte[0];
		byte[] seqbuf = new byte[0];
					  
		if ((vars.handler.FRevocationInfo.getCRLCount() > 0) || (vars.handler.FRevocationInfo.getOCSPResponseCount() > 0) || (vars.handler.FRevocationInfo.getOtherInfo().getCount() > 0))
		{
			try
			{
		        TElASN1ConstrainedTag asn1Tree = TElASN1ConstrainedTag.createInstance();
				try
				{
					asn1Tree.setTagId((byte) 0x30);
					if (vars.handler.FRevocationInfo.getCRLCount() > 0)
					{
				        TElASN1ConstrainedTag crls = (TElASN1ConstrainedTag) asn1Tree.getField(asn1Tree.addField(true));
						crls.setTagId((byte) 0xA0);
			
						TElASN1ConstrainedTag crlsSeq = (TElASN1ConstrainedTag) crls.getField(crls.addField(true));
						crlsSeq.setTagId((byte) 0x30);
			
						for (int i = 0; i <= vars.handler.FRevocationInfo.getCRLCount() - 1; i++)
						{
							int[] s = {0};
							// Two-pass CRL save; a CRL whose second save returns nonzero is left
							// out instead of aborting the whole attribute.
							vars.handler.FRevocationInfo.getCRL(i).saveToBuffer(buf, s);
							buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[s[0]], false, true);
							if (vars.handler.FRevocationInfo.getCRL(i).saveToBuffer(buf, s) != 0)
								continue;
							buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[s[0]], false, true);
							TElASN1SimpleTag crlTag = (TElASN1SimpleTag) crlsSeq.getField(crlsSeq.addField(false));
							// These elements are written without an added header because their
							// content is already a complete DER encoding.
							crlTag.setWriteHeader(false);
							crlTag.setContent(SBBufferUtils.cloneArray(buf));
						}
					}
					if (vars.handler.FRevocationInfo.getOCSPResponseCount() > 0)
					{
						TElASN1ConstrainedTag resps = (TElASN1ConstrainedTag) asn1Tree.getField(asn1Tree.addField(true));
						resps.setTagId((byte) 0xA1);
			
						TElASN1ConstrainedTag respsSeq = (TElASN1ConstrainedTag) resps.getField(resps.addField(true));
						respsSeq.setTagId((byte) 0x30);
			
						for (int i = 0; i <= vars.handler.FRevocationInfo.getOCSPResponseCount() - 1; i++)
						{
							TElASN1SimpleTag respTag = (TElASN1SimpleTag) respsSeq.getField(respsSeq.addField(false));
							respTag.setWriteHeader(false);
							respTag.setContent(vars.handler.FRevocationInfo.getOCSPResponse(i));
						}
					}
					if (vars.handler.FRevocationInfo.getOtherInfo().getCount() > 0)
					{
						TElASN1ConstrainedTag otherInfos = (TElASN1ConstrainedTag) asn1Tree.getField(asn1Tree.addField(true));
						otherInfos.setTagId((byte) 0xA2);
			
						TElASN1ConstrainedTag otherInfosSeq = (TElASN1ConstrainedTag) otherInfos.getField(otherInfos.addField(true));
						otherInfosSeq.setTagId((byte) 0x30);
			
						for (int i = 0; i <= vars.handler.FRevocationInfo.getOtherInfo().getCount() - 1; i++)
						{
							// Each other item becomes SEQUENCE { OBJECT IDENTIFIER, OCTET STRING
							// }, which decodeRevocationInfo checks for when reading back.
							TElASN1ConstrainedTag otherInfoSeq = (TElASN1ConstrainedTag) otherInfosSeq.getField(otherInfosSeq.addField(true));
							otherInfoSeq.setTagId((byte) 0x30);
			
							TElASN1SimpleTag oidTag = (TElASN1SimpleTag) otherInfoSeq.getField(otherInfoSeq.addField(false));
							oidTag.setTagId((byte) 6);
							oidTag.setContent(vars.handler.FRevocationInfo.getOtherInfo().getOID(i));
			
							TElASN1SimpleTag infoTag = (TElASN1SimpleTag) otherInfoSeq.getField(otherInfoSeq.addField(false));
							infoTag.setTagId((byte) 4);
							infoTag.setContent(vars.handler.FRevocationInfo.getOtherInfo().getValue(i));
						}
					}
					byte[][] seqRef = {seqbuf};
					int[] s = {0};
					asn1Tree.saveToBuffer(seqRef, s);
					seqbuf = (byte[]) system.fpc_setlength_dynarr_generic(seqRef[0], new byte[s[0]], false, true);
					seqRef[0] = seqbuf;
					asn1Tree.saveToBuffer(seqRef, s);
					seqbuf = (byte[]) system.fpc_setlength_dynarr_generic(seqRef[0], new byte[s[0]], false, true);
					// The attribute is appended after any attributes already present, so callers
					// set messageDigest and contentType first.
					vars.Signer.getAuthenticatedAttributes().setCount(vars.Signer.getAuthenticatedAttributes().getCount() + 1);
					vars.Signer.getAuthenticatedAttributes().setAttribute(vars.Signer.getAuthenticatedAttributes().getCount() - 1, TByteArrayConst.assign(SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL));
					vars.Signer.getAuthenticatedAttributes().getValue(vars.Signer.getAuthenticatedAttributes().getCount() - 1).add(seqbuf);
				}
				finally
				{
					Object[] treeRef = {asn1Tree};
					SBUtils.freeAndNil(treeRef);
				}
			}
			finally
			{
				byte[][] seqRef = {seqbuf};
				SBUtils.releaseArray(seqRef);
			}
		}
	}

	/**
	 * Builds a PKCS#7 signed message over either the buffered raw input or the given hash,
	 * optionally as an asynchronous request. The certificate check applies only to the synchronous
	 * case.
	 */
	protected final byte[] signHashPKCS7(byte[] buffer, int offset, int size, boolean async, TSBDCAsyncSignMethod asyncMethod, TElDCParameters Parameters, byte[] additionalData)
	{
		TSBObject aObject = new TSBObject();
		byte[] initialSig = new byte[0];
		TSBInteger s = new TSBInteger();
		byte[] digestAttributeBuf = new byte[0];
		byte[] buffer2 = new byte[0];
		byte[] buffer3 = new byte[0];
		
		SignerFrame vars = new SignerFrame();
		vars.hiddenSigner = null;
		vars.handler = this;
		if (!async)
		{
			if (vars.handler.FCertStorage == null || vars.handler.FCertStorage.getCount() == 0)
				throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
			int keyCertIdx = -1;
			for (int i = 0; i <= vars.handler.FCertStorage.getCount() - 1; i++)
				if (vars.handler.FCertStorage.getCertificate(i).getPrivateKeyExists())
				{
					keyCertIdx = i;
					break;
				}
			if (keyCertIdx == -1)
				throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
		}
		
		// Only these eight hash ids are accepted; 32767 or any other value throws before the
		// signer is created.
		if ((vars.handler.FHashAlgorithm != 28931) && (vars.handler.FHashAlgorithm != 28930)
		&& (vars.handler.FHashAlgorithm != 28929) && (vars.handler.FHashAlgorithm != 28932)
		&& (vars.handler.FHashAlgorithm != 28933) && (vars.handler.FHashAlgorithm != 28934)
		&& (vars.handler.FHashAlgorithm != 28937) && (vars.handler.FHashAlgorithm != 28940))
			throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");

		vars.Signer = new TElMessageSigner(null);
		try
		{
        	vars.Signer.setCryptoProviderManager(vars.handler.FCryptoProviderManager);
			vars.Signer.setUseUndefSize(false);
			vars.Signer.setCertStorage(vars.handler.FCertStorage);
			vars.Signer.setIncludeCertificates(true);
			vars.Signer.setHashAlgorithm(vars.handler.FHashAlgorithm);
			vars.Signer.setUsePSS(vars.handler.FUsePSS);
			vars.Signer.setSigningOptions((short) 0);
			// The default extra space is reserved in every case except an asynchronous request
			// whose method ordinal is 1, which gets none.
			if (!async || asyncMethod.fpcOrdinal() != 1)
				vars.Signer.setExtraSpace(DEFAULT_SIGNER_EXTRA_SPACE);
			else
				vars.Signer.setExtraSpace(0);
			// This replaces the options value set above with 2 instead of combining the two.
			if (vars.handler.FIgnoreTimestampFailure)
				vars.Signer.setSigningOptions((short) 2);
			vars.Signer.setTSPClient(vars.handler.FTSPClient);
			int result;
			TSBInteger.assign(0).fpcDeepCopy(s);
			// In buffering mode the whole raw input is the content, and revocation info is the
			// only authenticated attribute added here.
			if (!vars.handler.FCalcHash)
			{
				addRevocationInfoAttributes(vars);
				if (!async)
				{
					// Two-pass sign: the first call writes nothing and reports the size in s, then
					// the buffer is allocated and the second call produces the message and its
					// result.
					vars.Signer.sign(vars.handler.FHashInput, initialSig, s, vars.handler.getDetached());
					buffer2 = new byte[TSBInteger.assign(s)];
					result = vars.Signer.sign(vars.handler.FHashInput, buffer2, s, vars.handler.getDetached());
				}
				else
				{
					aObject.value = vars.handler.FAsyncState;
					// The asynchronous state is passed in and out through aObject, and FAsyncState
					// is refreshed after each call because the signer may replace it.
					vars.Signer.initiateAsyncSign(vars.handler.FHashInput, 0, vars.handler.FHashInput != null? vars.handler.FHashInput.length : 0, initialSig, 0, s, true, Parameters, asyncMethod, additionalData, aObject);
					vars.handler.FAsyncState = (TElDCAsyncState)aObject.value; 
					buffer2 = new byte[TSBInteger.assign(s)];
					aObject.value = vars.handler.FAsyncState;
					result = vars.Signer.initiateAsyncSign(vars.handler.FHashInput, 0, vars.handler.FHashInput != null? vars.handler.FHashInput.length : 0, buffer2, 0, s, true, Parameters, asyncMethod, additionalData, aObject);
					vars.handler.FAsyncState = (TElDCAsyncState)aObject.value; 
				}
			}
			else
			{
				// In detached mode the given hash is placed in a messageDigest attribute next to a
				// contentType of data, so the signature covers the attributes and not the document
				// bytes directly.
				if (vars.handler.getDetached())
				{
					vars.Signer.getAuthenticatedAttributes().setCount(2);
					vars.Signer.getAuthenticatedAttributes().setAttribute(0, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
					digestAttributeBuf = new byte[size];
					SBBufferUtils.sbMove(buffer, offset, digestAttributeBuf, 0, size);
					vars.Signer.getAuthenticatedAttributes().getValue(0).add(SBASN1Tree.formatAttributeValue(4, digestAttributeBuf));
					vars.Signer.getAuthenticatedAttributes().setAttribute(1, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE));
					digestAttributeBuf = TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA);
					vars.Signer.getAuthenticatedAttributes().getValue(1).add(SBASN1Tree.formatAttributeValue(6, digestAttributeBuf));
				}
				else
				{
					// The non-detached form sets option bit 1 and carries only a contentType
					// attribute, because the hash bytes themselves become the signed content.
					vars.Signer.setSigningOptions((short)(vars.Signer.getSigningOptions() | 1));
					vars.Signer.getAuthenticatedAttributes().setCount(1);
					vars.Signer.getAuthenticatedAttributes().setAttribute(0, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE));
					digestAttributeBuf = TByteArrayConst.assign(SBConstants.SB_OID_PKCS7_DATA);
					vars.Signer.getAuthenticatedAttributes().getValue(0).add(SBASN1Tree.formatAttributeValue(6, digestAttributeBuf));
				}
				addRevocationInfoAttributes(vars);
				if (async)
				{
					aObject.value = vars.handler.FAsyncState;
					vars.Signer.initiateAsyncSign(buffer, offset, size, initialSig, 0, s, vars.handler.getDetached(), Parameters, asyncMethod, additionalData, aObject);
					vars.handler.FAsyncState = (TElDCAsyncState)aObject.value; 
					buffer2 = new byte[TSBInteger.assign(s)];
					aObject.value = vars.handler.FAsyncState;
					result = vars.Signer.initiateAsyncSign(buffer, offset, size, buffer2, 0, s, vars.handler.getDetached(), Parameters, asyncMethod, additionalData, aObject);
					vars.handler.FAsyncState = (TElDCAsyncState)aObject.value; 
				}
				else
				{
					buffer3 = new byte[size];
					SBBufferUtils.sbMove(buffer, offset, buffer3, 0, size);
					vars.Signer.sign(buffer3, initialSig, s, vars.handler.getDetached());
					buffer2 = new byte[TSBInteger.assign(s)];
					result = vars.Signer.sign(buffer3, buffer2, s, vars.handler.getDetached());
				}
			}
			// A failure reports both the numeric code and the signer's error text.
			if (result != 0)
				throw new EElPDFPublicKeySecurityHandlerPKCS7Error("Signing failed (error %d %s)", result, vars.Signer.getErrorInfo());

			// Trims the buffer to the size the last sign call reported.
			buffer2 = (byte[]) system.fpc_setlength_dynarr_generic(buffer2, new byte[TSBInteger.assign(s)], false, true);
		}
		finally
		{
			Object[] signerRef = {vars.Signer};
			SBUtils.freeAndNil(signerRef);
			vars.Signer = (TElMessageSigner) signerRef[0];
			byte[][] digestRef = {digestAttributeBuf};
			SBUtils.releaseArray(digestRef);
			byte[][] buffer3Ref = {buffer3};
			SBUtils.releaseArray(buffer3Ref);
		}
		return buffer2;
	}

	/**
	 * Same dispatch as signHash but in asynchronous mode; the state stored in FAsyncState is
	 * handed back through the one-element array.
	 */
	@Override
	protected byte[] initiateAsyncSign(byte[] buffer, int offset, int size, TSBDCAsyncSignMethod asyncMethod, TElDCParameters Parameters, byte[] additionalData, TElDCAsyncState[] aAsyncState)
	{
		byte[] result;
		if (FSignatureType.fpcOrdinal()  == 0 /* pstX509RSASHA1 */)
			result = signHashPKCS1(buffer, offset, size, true, Parameters, additionalData);
		else if (FSignatureType.fpcOrdinal()  == 1 /* pstPKCS7SHA1 */)
			result = signHashPKCS7(buffer, offset, size, true, asyncMethod, Parameters, additionalData);
		else
			throw new EElPDFSecurityHandlerError(721204, "Unsupported signature type");
		aAsyncState[0] = FAsyncState;
		return result;
	}
	/**
	 * Finishes an asynchronous signature. PKCS#7 completes through a fresh signer, and raw RSA
	 * wraps the remote operation result in an OCTET STRING the same way the synchronous path does.
	 */
	@Override
	protected byte[] completeAsyncSign(byte[] buffer, TElDCAsyncState aAsyncState)
	{
		TSBInteger s = new TSBInteger();
		byte[] result;
		byte[] unencryptedSignature = new byte[0];
		if (FSignatureType.fpcOrdinal()  != 0 /* pstX509RSASHA1 */)
		{
			if (FSignatureType.fpcOrdinal()  == 1 /* pstPKCS7SHA1 */)
			{
		        TElMessageSigner signer = new TElMessageSigner(null);
				try
				{
					signer.setTSPClient(this.getTSPClient());
					TSBInteger.assign(0).fpcDeepCopy(s);
					// Two-pass completion: the size comes from the first call, and the second
					// call's result code decides success.
					signer.completeAsyncSign(buffer, 0, buffer != null ? buffer.length : 0, unencryptedSignature, 0, s, aAsyncState);
					unencryptedSignature = (byte[]) system.fpc_setlength_dynarr_generic(unencryptedSignature, new byte[TSBInteger.assign(s)], false, true);
					int signResult = signer.completeAsyncSign(buffer, 0, buffer != null ? buffer.length : 0, unencryptedSignature, 0, s, aAsyncState);
					int signatureLength = TSBInteger.assign(s);
					if (signResult != 0)
						throw new EElPDFPublicKeySecurityHandlerPKCS7Error("Signing failed (error %d %s)", signResult, signer.getErrorInfo());
					result = (byte[]) system.fpc_setlength_dynarr_generic(unencryptedSignature, new byte[signatureLength], false, true);
				}
				finally
				{
					Object[] signerRef = {signer};
					SBUtils.freeAndNil(signerRef);
				}
			}
			else
				throw new EElPDFSecurityHandlerError(721204, "Unsupported signature type");
		}
		else
		{
			// The raw RSA signature is read from the operation response message in the state;
			// without such a message the state is rejected.
			TElDCBaseMessage m = aAsyncState.findMessageByType(TElDCOperationResponseMessage.class);
			if (m == null)
				throw new EElPDFPublicKeySecurityHandlerError(721211, "Bad asynchronous operation state");
			
			byte[] signature = ((TElDCOperationResponseMessage)m).getOperationResult();
			try
			{
				TElASN1SimpleTag contentsTag = TElASN1SimpleTag.createInstance();
				try
				{
					contentsTag.setTagId((byte) 4);
					contentsTag.setContent(signature);
					byte[][] derRef = {unencryptedSignature};
					int[] si = {0};
					contentsTag.saveToBuffer(derRef, si);
					byte[] derSignature = (byte[]) system.fpc_setlength_dynarr_generic(derRef[0], new byte[si[0]], false, true);
					derRef[0] = derSignature;
					contentsTag.saveToBuffer(derRef, si);
					result = (byte[]) system.fpc_setlength_dynarr_generic(derRef[0], new byte[si[0]], false, true);
				}
				finally
				{
					Object[] tagRef = {contentsTag};
					SBUtils.freeAndNil(tagRef);
				}
			}
			finally
			{
				byte[][] signatureRef = {signature};
				SBUtils.releaseArray(signatureRef);
			}
		}
		return result;
	}

	@Override
	protected byte[] extractAsyncData(TElDCAsyncState aAsyncState)
	{
		return TElMessageSigner.extractAdditionalDataFromAsyncState(TElMessageSigner.class, aAsyncState);
	}
		
	/**
	 * Takes count bytes starting at index, parses one DER element, and returns its content only
	 * when the first field is a primitive OCTET STRING; anything else yields an empty array.
	 */
	protected final byte[] extractPKCS1PlainSignature(byte[] buffer, int index, int count)
	{
		byte[] result = new byte[0];
		TElASN1ConstrainedTag contentsTag = TElASN1ConstrainedTag.createInstance();
		try
		{
	        byte[] localBuf;
	        // A copy is taken when the range is not the whole buffer, so the parser never sees
	        // bytes outside index..index+count.
	        if ((index != 0) || ((buffer != null ? buffer.length : 0) != count))
	        {
	            localBuf = new byte[count];
	            SBBufferUtils.sbMove(buffer, index, localBuf, 0, localBuf.length);
	        }
	        else
	        	localBuf = SBBufferUtils.cloneArray(buffer);
	        if (((contentsTag.loadFromBufferSingle(localBuf) > 0) && (contentsTag.getCount() >= 1)) || (contentsTag.getCount() > 1))
	        	if ((!contentsTag.getField(0).getIsConstrained()) && ((contentsTag.getField(0).getTagId() & 0xFF) == 4))
	        	{
	        		TElASN1SimpleTag st = (TElASN1SimpleTag) contentsTag.getField(0);
	        		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[st.getContent() != null? st.getContent().length : 0], false, true);
	        		result = st.getContent();
	        	}
		}
		finally
		{
			Object[] tagRef = {contentsTag};
			SBUtils.freeAndNil(tagRef);
		}
		return result;
	}

	/**
	 * Recovers the hash id from a raw RSA signature by decrypting it with the first loaded
	 * certificate's public key and reading the DigestInfo OID. It returns 32767 when there is no
	 * signature, no certificate, or an unexpected layout.
	 */
	protected final int extractPKCS1HashAlgorithm()
	{
		int result;
		byte[] plainData = extractPKCS1PlainSignature(FSignature, 0, FSignature != null ? FSignature.length : 0);
		byte[] decryptedData = new byte[0];
		try
		{
			// If the full Contents does not parse, the attempt is repeated with the last byte
			// dropped.
			if ((plainData != null ? plainData.length : 0) == 0)
				plainData = extractPKCS1PlainSignature(FSignature, 0, (FSignature != null ? FSignature.length : 0) - 1);
			if (((plainData != null ? plainData.length : 0) != 0) && (FCertificates.getCount() > 0))
			{
				TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
				try
				{
					keyMaterial.assign(FCertificates.getCertificate(0).getKeyMaterial());
					decryptedData = SBRSA.extractSignedData(keyMaterial.getPublicModulus(), keyMaterial.getPublicExponent(), plainData);
					// DigestInfo: SEQUENCE { SEQUENCE { OID, ... }, ... }
					if ((decryptedData != null) && (decryptedData.length > 5) && ((decryptedData[0] & 0xFF) == 0x30) 
							&& ((decryptedData[1] & 0xFF) == (decryptedData != null ? decryptedData.length : 0) - 2) && ((decryptedData[2] & 0xFF) == 0x30) 
							&& ((decryptedData[3] & 0xFF) == (decryptedData[5] & 0xFF) + 4) 
							&& ((decryptedData[4] & 0xFF) == 6) 
							&& ((decryptedData != null ? decryptedData.length : 0) >= (decryptedData[5] & 0xFF) + 6))
						result = SBConstants.getHashAlgorithmByOID(SBBufferUtils.cloneArray(decryptedData, 6, decryptedData[5] & 0xFF )); 
					else 
						result = 32767;
				}
				finally
				{
					Object[] keyRef = {keyMaterial};
					SBUtils.freeAndNil(keyRef);
				}
			}
			else
				result = 32767;
		}
		finally
		{
			byte[][] plainRef = {plainData};
			SBUtils.releaseArray(plainRef);
			byte[][] decryptedRef = {decryptedData};
			SBUtils.releaseArray(decryptedRef);
		}
		return result;
	}
	/**
	 * Dispatches verification by the SubFilter read from the signature dictionary. An unrecognized
	 * subfilter returns false rather than throwing.
	 */
	@Override
	protected boolean validateHash(byte[] buffer, int offset, int size)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(5))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		boolean result = false;
		if (SBBufferUtils.compareContent(FSubfilter, "adbe.x509.rsa_sha1"))
			result = validateHashPKCS1(buffer, offset, size);
		else if (SBBufferUtils.compareContent(FSubfilter, "adbe.pkcs7.detached"))
			result = validateHashPKCS7Detached(buffer, offset, size, true);
		else if (SBBufferUtils.compareContent(FSubfilter, "adbe.pkcs7.sha1"))
			result = validateHashPKCS7Detached(buffer, offset, size, false);
		return result;
	}
	/**
	 * Verifies a raw RSA signature against the given hash with the first loaded certificate.
	 * Unparseable Contents gives false, while a missing certificate or an unsupported hash id
	 * throws.
	 */
	protected final boolean validateHashPKCS1(byte[] buffer, int offset, int size)
	{
		boolean result = false;
		byte[] plainData = extractPKCS1PlainSignature(FSignature, 0, FSignature != null ? FSignature.length : 0);
		try
		{
			if ((plainData != null ? plainData.length : 0) == 0)
				plainData = extractPKCS1PlainSignature(FSignature, 0, (FSignature != null ? FSignature.length : 0) - 1);
			if ((plainData != null ? plainData.length : 0) != 0)
			{
				if (FCertificates.getCount() > 0)
				{
					TElRSAKeyMaterial keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager,null);
					try
					{
						keyMaterial.assign(FCertificates.getCertificate(0).getKeyMaterial());
						TElRSAPublicKeyCrypto crypto;
						// RSA signature algorithm matching the hash algorithm
						switch (FHashAlgorithm)
						{
							case 28929:
								crypto = new TElRSAPublicKeyCrypto(3,FCryptoProviderManager,null);
								break;
							case 28932:
								crypto = new TElRSAPublicKeyCrypto(8,FCryptoProviderManager,null);
								break;
							case 28933:
								crypto = new TElRSAPublicKeyCrypto(9,FCryptoProviderManager,null);
								break;
							case 28934:
								crypto = new TElRSAPublicKeyCrypto(10,FCryptoProviderManager,null);
								break;
							case 28930:
								crypto = new TElRSAPublicKeyCrypto(2,FCryptoProviderManager,null);
								break;
							case 28931:
								crypto = new TElRSAPublicKeyCrypto(1,FCryptoProviderManager,null);
								break;
							case 28937:
								crypto = new TElRSAPublicKeyCrypto(13,FCryptoProviderManager,null);
								break;
							default:
								throw new EElPDFPublicKeySecurityHandlerError(721158, "Hash algorithm not supported");
						}
						try
						{
							crypto.setKeyMaterial(keyMaterial);
							crypto.setInputIsHash(true);
							crypto.setHashAlgorithm(FHashAlgorithm);
							crypto.setUseAlgorithmPrefix(true);
							// Only the verify result with ordinal 0 counts as a match; every other
							// outcome returns false.
							result = crypto.verifyDetached(buffer, offset, size, plainData, 0, plainData != null ? plainData.length : 0).fpcOrdinal() == 0; 
						}
						finally
						{
							Object[] cryptoRef = {crypto};
							SBUtils.freeAndNil(cryptoRef);
						}
					}
					finally
					{
						Object[] keyRef = {keyMaterial};
						SBUtils.freeAndNil(keyRef);
					}
				}
				else
					throw new EElPDFPublicKeySecurityHandlerError(721202, "Signer certificate not found");
			}
		}
		finally
		{
			byte[][] plainRef = {plainData};
			SBUtils.releaseArray(plainRef);
		}
		return result;
	}

	/**
	 * Parses a revocation-information SEQUENCE and adds its CRLs, OCSP responses and OID/value
	 * pairs to FRevocationInfo. Unknown tagged fields and malformed parts are skipped rather than
	 * rejected.
	 */
	protected final void decodeRevocationInfo(byte[] encodedRevocationInfo)
	{
		byte[] seqbuf = new byte[0];
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
	    try
	    {
			// RevocationInfoArchival
			if (tag.loadFromBuffer(encodedRevocationInfo, 0, encodedRevocationInfo != null ? encodedRevocationInfo.length : 0)
					&& tag.getField(0).checkType((byte)0x30, true))
			{
				for (int i = 0; i <= ((TElASN1ConstrainedTag)tag.getField(0)).getCount() - 1; i++)
				{
					if (((TElASN1ConstrainedTag)tag.getField(0)).getField(i).checkType((byte)0xA0, true))
					{
						// CRLs
						TElASN1ConstrainedTag crls = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i);
						if ((crls.getCount() == 1) && crls.getField(0).checkType((byte)0x30, true))
							for (int k = 0; k <= ((TElASN1ConstrainedTag)crls.getField(0)).getCount() - 1; k++)
							{
								TElASN1CustomTag crlTag = ((TElASN1ConstrainedTag)crls.getField(0)).getField(k);
								byte[][] seqRef = {seqbuf};
								int[] s = {0};
								// Each element is re-encoded with the two-pass save so the CRL
								// parser gets a standalone DER buffer.
								crlTag.saveToBuffer(seqRef, s);
								seqbuf = (byte[]) system.fpc_setlength_dynarr_generic(seqRef[0], new byte[s[0]], false, true);
								seqRef[0] = seqbuf;
								crlTag.saveToBuffer(seqRef, s);
								seqbuf = (byte[]) system.fpc_setlength_dynarr_generic(seqRef[0], new byte[s[0]], false, true);
								// A slot is added before parsing and removed again if the CRL
								// fails to load, so FRevocationInfo only keeps CRLs that parsed.
								int ai = FRevocationInfo.addCRL();
								boolean parsed;
								try 
								{
									parsed = (FRevocationInfo.getCRL(ai).loadFromBuffer(seqbuf, 0, seqbuf != null ? seqbuf.length : 0) == 0); 
								}
					            catch(Exception E)
					            {
					            	if (!SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
					            		parsed = false;
					            	else
					            		throw E;
					            }
								if (!parsed)
									FRevocationInfo.removeCRL(ai);
							}
					}
					else if (((TElASN1ConstrainedTag)tag.getField(0)).getField(i).checkType((byte)0xA1, true))
					{
						// OCSP responses
						TElASN1ConstrainedTag resps = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i);
						if ((resps.getCount() == 1) && resps.getField(0).checkType((byte)0x30, true))
							for (int k = 0; k <= ((TElASN1ConstrainedTag)resps.getField(0)).getCount() - 1; k++)
							{
								TElASN1CustomTag respTag = ((TElASN1ConstrainedTag)resps.getField(0)).getField(k);
								byte[][] seqRef = {seqbuf};
								int[] s = {0};
								respTag.saveToBuffer(seqRef, s);
								seqbuf = (byte[]) system.fpc_setlength_dynarr_generic(seqRef[0], new byte[s[0]], false, true);
								seqRef[0] = seqbuf;
								respTag.saveToBuffer(seqRef, s);
								seqbuf = (byte[]) system.fpc_setlength_dynarr_generic(seqRef[0], new byte[s[0]], false, true);
								// OCSP responses are stored as raw DER without being parsed.
								int ai = FRevocationInfo.addOCSPResponse();
								FRevocationInfo.setOCSPResponse(ai, seqbuf);
							}
					}
					else if (((TElASN1ConstrainedTag)tag.getField(0)).getField(i).checkType((byte)0xA2, true))
					{
						// OtherRevInfos
						TElASN1ConstrainedTag otherinfos = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(i);
						if ((otherinfos.getCount() == 1) && otherinfos.getField(0).checkType((byte)0x30, true))
							for (int k = 0; k <= ((TElASN1ConstrainedTag)otherinfos.getField(0)).getCount() - 1; k++)
							{
								// OtherRevInfo
								TElASN1CustomTag otherinfo = ((TElASN1ConstrainedTag)otherinfos.getField(0)).getField(k);
								// Only an element shaped as SEQUENCE { OID, OCTET STRING } with
								// exactly two fields is kept.
								if (otherinfo.checkType((byte)0x30, true) && (((TElASN1ConstrainedTag)otherinfo).getCount() == 2) 
										&& ((TElASN1ConstrainedTag)otherinfo).getField(0).checkType((byte)6, false) 
										&& ((TElASN1ConstrainedTag)otherinfo).getField(1).checkType((byte)4, false))
									FRevocationInfo.getOtherInfo().add(((TElASN1SimpleTag)((TElASN1ConstrainedTag)otherinfo).getField(0)).getContent(),
										((TElASN1SimpleTag)((TElASN1ConstrainedTag)otherinfo).getField(1)).getContent(),(byte)0);
							}
					}
				}
			}
	    }
		finally
		{
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
			byte[][] seqRef = {seqbuf};
			SBUtils.releaseArray(seqRef);
		}
	}

	  /**
	   * Only the first revocation-information attribute that has a value is decoded, and only its
	   * first value is used.
	   */
	  public static final void extractRevocationInfo(VerifierFrame vars)
	  {
	    byte[] infobuf;
	    for (int i = 0; i <= vars.Verifier.getAttributes().getCount() - 1; i++)
	      if (SBBufferUtils.compareContent(vars.Verifier.getAttributes().getAttribute(i), SBPDFSecurity.SB_OID_ADBE_REVOCATION_INFO_ARCHIVAL)
	          && (vars.Verifier.getAttributes().getValue(i).getCount() > 0))
	      {
	        infobuf = vars.Verifier.getAttributes().getValue(i).getItem(0);
	        vars.handler.decodeRevocationInfo(infobuf);
	        break;
	      }
	  }

	  /**
	   * Replaces FCertIDs with copies of the verifier's certificate IDs. A copy that fails with an
	   * exception the default handler does not rethrow is freed and left out.
	   */
	  public static final void extractSigningCertsInfo(VerifierFrame vars)
	  {
	    vars.handler.clearCertIDs();

	    for(int i = 0; i <= vars.Verifier.getCertIDCount() - 1; i++)
	    {
	      TElPKCS7Issuer dstCertID = new TElPKCS7Issuer();
	 		try
			{
		        dstCertID.assign(vars.Verifier.getCertID(i));
		        vars.handler.FCertIDs.add_2(dstCertID);
			}
	        catch(Exception E)
	        {
	        	if (!SBBaseClasses.defaultExceptionHandler(E, vars.handler.getInternalObjectID()))
	        	{
	        		Object[] certIDRef = {dstCertID};
	        		SBUtils.freeAndNil(certIDRef);
	        	}
	        	else
	        		throw E;
	        }
	    }
	  }

	  /**
	   * Verifies a PKCS#7 signature against the computed hash and, whatever the outcome, records
	   * timestamps, revocation info and certificate IDs. detachedMode is true for
	   * adbe.pkcs7.detached and false for adbe.pkcs7.sha1.
	   */
	  protected final boolean validateHashPKCS7Detached(byte[] buffer, int offset, int size, boolean detachedMode)
	{
		byte[] recalculatedDigestBuf = new byte[0];
		byte[] binInputDigest = new byte[0];
		byte[] sigBuf = new byte[0];
		byte[] unsignedAttributes = new byte[0];
		
		VerifierFrame vars = new VerifierFrame();
		vars.hiddenVerifier = null;
		vars.handler = this;
		boolean result = false;
		vars.handler.FRevocationInfo.clear();
	    vars.handler.FDetached = detachedMode;
		try
		{
		    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			try
			{
		    	// Only the first DER element of Contents is verified, so any bytes after it are
		    	// excluded.
		    	int len = tag.loadFromBufferSingle(vars.handler.FSignature);

		        if (len == -1)
		        	throw new EElPDFPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
		        unsignedAttributes = new byte[len];
		        SBBufferUtils.sbMove(vars.handler.FSignature, 0, unsignedAttributes, 0, unsignedAttributes.length);
		    }
		    finally
			{
				Object[] tagRef = {tag};
				SBUtils.freeAndNil(tagRef);
			}
	    	vars.Verifier = new TElMessageVerifier(null);
	    	vars.Verifier.setVerificationOptions((short)(vars.Verifier.getVerificationOptions() | 0x20));
	    	try
	    	{
	    		vars.Verifier.setCryptoProviderManager(vars.handler.FCryptoProviderManager);
	            // In the non-detached form the verifier returns the embedded content (a hash),
	            // which must match the given hash in both length and bytes.
	            if (!detachedMode)
	            {
	    			vars.Verifier.setInputIsDigest(false);

	            	TSBInteger s = new TSBInteger();
	            	TSBInteger.assign(0).fpcDeepCopy(s);
	                // Two-pass verify: the first call reports the content size, and the second
	                // extracts the content and returns the result code.
	                vars.Verifier.verify(unsignedAttributes, sigBuf, s);
	                sigBuf = (byte[]) system.fpc_setlength_dynarr_generic(sigBuf, new byte[TSBInteger.assign(s)], false, true);
	
	                int verifyResult = vars.Verifier.verify(unsignedAttributes, sigBuf, s);
	                vars.handler.FUsePSS = vars.Verifier.getUsePSS();
	                vars.handler.FLastValidationResult = verifyResult;
	                result = (verifyResult == 0) && 
	                    TSBInteger.equal(s, size) &&
	                    SBBufferUtils.compareMem(buffer, offset, sigBuf, 0, TSBInteger.assign(s));
	            }
	            else
	            {
	            	vars.Verifier.setInputIsDigest(true);
	            	binInputDigest = SBBufferUtils.cloneArray(buffer, offset, size);
	                // In detached form the verifier checks the signature over its attributes using
	                // the given digest; the messageDigest attribute is then compared separately
	                // below.
	                vars.handler.FLastValidationResult = vars.Verifier.verifyDetached(binInputDigest, unsignedAttributes);
	                vars.handler.FUsePSS = vars.Verifier.getUsePSS();
	                if (vars.handler.FLastValidationResult == 0)
	                { 
	                  boolean haveDigestAttribute = false;
		
	                  for (int idx = 0; idx <= vars.Verifier.getAttributes().getCount() - 1; idx++)
	                    if (SBBufferUtils.compareContent(vars.Verifier.getAttributes().getAttribute(idx), SBConstants.SB_OID_MESSAGE_DIGEST))
	                    {
	                      haveDigestAttribute = true;
	                      if (vars.Verifier.getAttributes().getValue(idx).getCount() > 0)
	                        recalculatedDigestBuf = vars.Verifier.getAttributes().getValue(idx).getItem(0);
	                      else 
	                        recalculatedDigestBuf = SBUtils.emptyArray();
	                      // OCTET STRING holding the digest
	                      if ((recalculatedDigestBuf != null) && (recalculatedDigestBuf.length >= 2) && ((recalculatedDigestBuf[0] & 0xff) == 4))
	                      {
	                        if ((recalculatedDigestBuf != null ? recalculatedDigestBuf.length : 0) - 2 == (recalculatedDigestBuf[1] & 0xff))
	                        {
	                          recalculatedDigestBuf = SBBufferUtils.cloneArray(recalculatedDigestBuf, 2, (recalculatedDigestBuf != null ? recalculatedDigestBuf.length : 0) - 2 );
	                          if (((recalculatedDigestBuf != null ? recalculatedDigestBuf.length : 0) == size)
	                              && SBBufferUtils.compareMem(recalculatedDigestBuf, 0, buffer, offset, size))
	                          {
	                            result = true;
	                            break;
	                          }
	                        }
	                      }
	                    }
	                  // A signature without a messageDigest attribute is accepted once the
	                  // verifier succeeds, while a present but non-matching one fails with code
	                  // 8205.
	                  if (!haveDigestAttribute)
	                    result = true;
	                  else if (!result)
	                    vars.handler.FLastValidationResult = 8205;
	                }
	            }
	            
	            // Each timestamp is parsed from its CMS data and appended to FTimestamps.
	            int idx = 0;
	            while(idx <= vars.Verifier.getTimestampCount() - 1)
	            {
                    TElClientTSPInfo dstTSInfo = new TElClientTSPInfo();
            		dstTSInfo.parseCMS(vars.Verifier.getTimestamps(idx).getCMS());
                    vars.handler.FTimestamps.add_2(dstTSInfo);
	            	idx++;
	            }

	            extractRevocationInfo(vars);

	            extractSigningCertsInfo(vars);
	    	}
	    	finally
	    	{
	    		Object[] verifierRef = {vars.Verifier};
	    		SBUtils.freeAndNil(verifierRef);
	    		vars.Verifier = (TElMessageVerifier) verifierRef[0];
	    	}
		}
		finally
		{
			byte[][] arrRef = {sigBuf};
			SBUtils.releaseArray(arrRef);
			arrRef = new byte[][]{unsignedAttributes};
			SBUtils.releaseArray(arrRef);
			arrRef = new byte[][]{recalculatedDigestBuf};
			SBUtils.releaseArray(arrRef);
			arrRef = new byte[][]{binInputDigest};
			SBUtils.releaseArray(arrRef);
		}
		return result;
	}

	/**
	 * Estimates, without encoding, how many bytes the revocation attribute will add: each item's
	 * length plus 8, and 32 more overall when anything is present. For example, a 1000-byte CRL
	 * and a 1500-byte OCSP response give 1008 + 1508 + 32 = 2548; with nothing present the
	 * estimate is 0.
	 */
	public static final void addRevocationInfoAttributes(PublicKeyFrame2 vars, int[] aEstimatedSize)
	{
	    byte[] unencryptedSignature = new byte[0];
	    int totalRevocationLen = 0;    
	
	    if ((vars.handler.FRevocationInfo.getCRLCount() > 0) || (vars.handler.FRevocationInfo.getOCSPResponseCount() > 0) || (vars.handler.FRevocationInfo.getOtherInfo().getCount() > 0))
	    {
	      // calculate strings lengths, etc.
	
	      for (int i = 0; i <= vars.handler.FRevocationInfo.getCRLCount() - 1; i++)
	      {
	    	int[] s = new int[]{0};
	        // Saving into the empty buffer serves only to get the CRL's encoded size in s.
	        vars.handler.FRevocationInfo.getCRL(i).saveToBuffer(unencryptedSignature, s);
	        totalRevocationLen += s[0] + 8;
	      }
	
	      for (int i = 0; i <= vars.handler.FRevocationInfo.getOCSPResponseCount() - 1; i++)
	        totalRevocationLen += (vars.handler.FRevocationInfo.getOCSPResponse(i) != null ? vars.handler.FRevocationInfo.getOCSPResponse(i).length : 0 ) + 8;
	
	      for (int i = 0; i <= vars.handler.FRevocationInfo.getOtherInfo().getCount() - 1; i++)
	        totalRevocationLen += (vars.handler.FRevocationInfo.getOtherInfo().getValue(i) != null ? vars.handler.FRevocationInfo.getOtherInfo().getValue(i).length : 0) + 
	        (vars.handler.FRevocationInfo.getOtherInfo().getOID(i) != null ? vars.handler.FRevocationInfo.getOtherInfo().getOID(i).length : 0) + 8;
	      
	      totalRevocationLen += 32;
	    }    
	    
	    aEstimatedSize[0] = totalRevocationLen;
  	}

	/**
	 * Predicts how many bytes to reserve for the signature before it exists. Raw RSA is sized from
	 * the key length; PKCS#7 is sized with a trial signature plus fixed and revocation allowances.
	 */
	@Override
	protected int getEstimatedSignatureSize(boolean async)
	{
		byte[] dummyBuffer = new byte[0];
		byte[] digestPlaceholder = new byte[0];
		PublicKeyFrame2 vars = new PublicKeyFrame2();
		vars.handler = this;
		int result = 0;
		if (!async && (vars.handler.FCertStorage == null || vars.handler.FCertStorage.getCount() == 0))
			throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");

		TSBObject aObject = new TSBObject();
		aObject.value = null;

		int keyCertIdx = -1;
		
		if (!async)
		{
			for (int i = 0; i <= vars.handler.FCertStorage.getCount() - 1; i++)
				if (vars.handler.FCertStorage.getCertificate(i).getPrivateKeyExists())
				{
					keyCertIdx = i;
					break;
				}
			if (keyCertIdx == -1)
				throw new EElPDFPublicKeySecurityHandlerError(721201, "No signing certificate found");
		}
		
		try
		{
			if (vars.handler.getSignatureType().fpcOrdinal()  == 0 /*pstX509RSASHA1*/)
			{
				// RSA always produce signatures of keysizeInBits length, so we may calculate length exactly in this case
				if (!async)
				    dummyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(dummyBuffer, new byte[(vars.handler.FCertStorage.getCertificate(keyCertIdx).getPublicKeySize() >>> 3) + 1], false, true);
				else
				    dummyBuffer = (byte[]) system.fpc_setlength_dynarr_generic(dummyBuffer, new byte[(2048 >>>3) + 1], false, true);
				// one octet tag id, 1 or 3 octets length and content
				TElASN1SimpleTag contentsTag = TElASN1SimpleTag.createInstance();
				try
				{
				    contentsTag.setContent(dummyBuffer);
					byte[][] bufRef = {dummyBuffer};
					int[] size2 = {0};
					// The encoded size reported by saveToBuffer is taken as the estimate.
					contentsTag.saveToBuffer(bufRef, size2);
					dummyBuffer = bufRef[0];
					result = size2[0];
				}
				finally
				{
					Object[] tagRef = {contentsTag};
					SBUtils.freeAndNil(tagRef);
				}
			}
			else if (vars.handler.getSignatureType().fpcOrdinal()  == 1 /*pstPKCS7SHA1*/)
			{
			    TElMessageSigner signer = new TElMessageSigner(null);
				try
				{
	        		signer.setCryptoProviderManager(vars.handler.FCryptoProviderManager);
					signer.setCertStorage(vars.handler.FCertStorage);
					signer.setIncludeCertificates(true);
					signer.setHashAlgorithm(vars.handler.FHashAlgorithm);
					signer.setUsePSS(vars.handler.FUsePSS);
					signer.setTSPClient(vars.handler.FTSPClient);
					signer.getAuthenticatedAttributes().setCount(1);
					signer.getAuthenticatedAttributes().setAttribute(0, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
					// A 64-byte placeholder digest inside a messageDigest attribute makes the
					// trial message at least as large as any supported real digest.
					digestPlaceholder = (byte[]) system.fpc_setlength_dynarr_generic(digestPlaceholder, new byte[64], false, true);
					signer.getAuthenticatedAttributes().getValue(0).add(SBASN1Tree.formatAttributeValue(4, digestPlaceholder));
					TSBInteger size2 = new TSBInteger();
					TSBInteger.assign(0).fpcDeepCopy(size2);
	
					if (async)
			    		signer.initiateAsyncSign(dummyBuffer, 0, 0, dummyBuffer, 0, size2, vars.handler.getDetached(), aObject);
					else
					{
			    		dummyBuffer = new byte[0];
						signer.sign(dummyBuffer, dummyBuffer, size2, vars.handler.getDetached());
					}
	
					// approximately calculate and add revocation information size
					result = TSBInteger.assign(TSBInteger.plus(size2, 256)); //approximately certchain + attr length
					int[] aEstimatedSize = new int[]{0};
					addRevocationInfoAttributes(vars, aEstimatedSize);
					result += aEstimatedSize[0];
			    }
			    finally
				{
					Object[] signerRef = {signer};
					SBUtils.freeAndNil(signerRef);
			    }
			}
			else
				result = 0;
	
	    }
	    finally
		{
			byte[][] arrRef = {dummyBuffer};
			SBUtils.releaseArray(arrRef);
			arrRef = new byte[][]{digestPlaceholder};
			SBUtils.releaseArray(arrRef);
		}
		return result;
	}

	    /**
	     * Timestamps the signature already in FSignature: the Contents are trimmed to their first
	     * DER element, and the signer's two-pass timestamp call produces the updated message. A
	     * TSP client must be set first.
	     */
	    @Override
	    protected byte[] addSignatureTimestamp()
  		{
  			byte[] result = new byte[0];
		    byte[] unencryptedSignature = new byte[0];
			TSBInteger s = new TSBInteger();
			if (FTSPClient == null)
			  throw new EElPDFPublicKeySecurityHandlerError(721205, "TSP client component not found");

			try
			{
				TElASN1ConstrainedTag asn1Tree = TElASN1ConstrainedTag.createInstance();
				try
				{
					int len = asn1Tree.loadFromBufferSingle(FSignature);
		
					if (len == -1)
						throw new EElPDFPublicKeySecurityHandlerError(721199, "Invalid PKCS#7 data");
					unencryptedSignature = new byte[len];
					
					SBBufferUtils.sbMove(FSignature, 0, unencryptedSignature, 0, unencryptedSignature.length);
				}
				finally
				{
				    Object[] treeRef = {asn1Tree};
				    SBUtils.freeAndNil(treeRef);
				}
			    TElMessageSigner signer = new TElMessageSigner(null);
				try
				{
					signer.setTSPClient(FTSPClient);
					TSBInteger.assign(0).fpcDeepCopy(s);

					signer.timestamp(unencryptedSignature, 0, unencryptedSignature != null? unencryptedSignature.length : 0, result, 0, s);
					result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[TSBInteger.assign(s)], false, true);
					int ec = signer.timestamp(unencryptedSignature, 0, unencryptedSignature != null? unencryptedSignature.length : 0, result, 0, s);
					if (ec != 0)
						throw new EElPDFPublicKeySecurityHandlerPKCS7Error("Signing failed (error %d %s)", ec, signer.getErrorInfo());
					result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[TSBInteger.assign(s)], false, true);
				}
				finally
				{
					Object[] signerRef = {signer};
					SBUtils.freeAndNil(signerRef);
				}
			}
			finally
			{
				byte[][] arrRef = {unencryptedSignature};
				SBUtils.releaseArray(arrRef);
				arrRef = new byte[][]{result};
				SBUtils.releaseArray(arrRef);
			}

			return result;
	  }


	@Override
	protected boolean getSignatureInfo(String[] aSigner, String[] aComments, String[] aDigestAlgorithmInfo)
	{
		// The reported signer is the first certificate with a private key, or else the first
		// stored certificate.
		TElX509Certificate signerCert = null;
		if (FCertStorage != null)
			for (int i = 0; i <= FCertStorage.getCount() - 1; i++)
		        if (FCertStorage.getCertificate(i).getPrivateKeyExists())
		        {
		        	signerCert = FCertStorage.getCertificate(i);
		            break;
		        }

		if (signerCert == null && FCertStorage != null && FCertStorage.getCount() > 0)
		    signerCert = FCertStorage.getCertificate(0);
		if (signerCert != null)
		{
			TName name = new TName();
		    signerCert.getSubjectName().fpcDeepCopy(name);
		    // The signer name is the common name, else the organization, else the e-mail address;
		    // when all are empty, aSigner keeps its previous value.
		    String s = name.CommonName;
		    if ((s == null ? 0 : s.length()) > 0)
		    {
			    TName name3 = new TName();
			    signerCert.getSubjectName().fpcDeepCopy(name3);
			    aSigner[0] = name3.CommonName;
		    }
		    else 
		    {
			    TName name4 = new TName();
			    signerCert.getSubjectName().fpcDeepCopy(name4);
			    s = name4.Organization;
			    if ((s == null ? 0 : s.length()) > 0)
			    {
				    TName name6 = new TName();
				    signerCert.getSubjectName().fpcDeepCopy(name6);
				    aSigner[0] = name6.Organization;
			    }
			    else
			    {
				    TName name7 = new TName();
				    signerCert.getSubjectName().fpcDeepCopy(name7);
				    s = name7.EMailAddress;
				    if ((s == null ? 0 : s.length()) > 0)
				    {
					    TName name9 = new TName();
					    signerCert.getSubjectName().fpcDeepCopy(name9);
					    aSigner[0] = name9.EMailAddress;
				    }
			    }
		    }
	
		    // Comments list CN, C, O and E in that order on lines joined by CR LF, and l counts
		    // how many were written.
		    aComments[0] = "";
			int l = 0;
			TName name10 = new TName();
		    signerCert.getSubjectName().fpcDeepCopy(name10);
			if((name10.CommonName == null ? 0 : name10.CommonName.length()) > 0)
			{
				aComments[0] = aComments[0] + "CN=" + name10.CommonName;
			    l++;
			}
			TName name11 = new TName();
		    signerCert.getSubjectName().fpcDeepCopy(name11);
			if((name11.Country == null ? 0 : name11.Country.length()) > 0)
			{
			    if ((aComments[0] == null ? 0 : aComments[0].length()) > 0)
			    	aComments[0] = aComments[0] + "\r\n";
			    TName name12 = new TName();
			    signerCert.getSubjectName().fpcDeepCopy(name12);
			    aComments[0] = aComments[0] + "C=" + name12.Country;
			    l++;
			}
			TName name13 = new TName();
		    signerCert.getSubjectName().fpcDeepCopy(name13);
			if((name13.Organization == null ? 0 : name13.Organization.length()) > 0)
			{
			    if ((aComments[0] == null ? 0 : aComments[0].length()) > 0)
			    	aComments[0] = aComments[0] + "\r\n";
			    TName name15 = new TName();
			    signerCert.getSubjectName().fpcDeepCopy(name15);
			    aComments[0] = aComments[0] + "O=" + name15.Organization;
			    l++;
			}
			TName name16 = new TName();
		    signerCert.getSubjectName().fpcDeepCopy(name16);
			if((name16.EMailAddress == null ? 0 : name16.EMailAddress.length()) > 0)
			{
			    if ((aComments[0] == null ? 0 : aComments[0].length()) > 0)
			    	aComments[0] = aComments[0] + "\r\n";
				TName name18 = new TName();
			    signerCert.getSubjectName().fpcDeepCopy(name18);
			    aComments[0] = aComments[0] + "E=" + name18.EMailAddress;
			    l++;
			}
		    // Other subject entries are added as OID=value lines until four entries in total
		    // exist; for example, with CN and O present, at most two more are added.
		    for (int i = 0; i <= signerCert.getSubjectRDN().getCount() - 1; i++)
		        if (l >= 4)
		        	break;
		        else if (SBBufferUtils.compareContent(signerCert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_COMMON_NAME) || 
		                 SBBufferUtils.compareContent(signerCert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_COUNTRY) || 
		                 SBBufferUtils.compareContent(signerCert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_ORGANIZATION) || 
		                 SBBufferUtils.compareContent(signerCert.getSubjectRDN().getOID(i), SBConstants.SB_CERT_OID_EMAIL))
		            ;
		        else
		        {
		            String rdnTxt = SBRDN.getRDNStringValue(signerCert.getSubjectRDN(), i);
		            if ((rdnTxt == null ? 0 : rdnTxt.length()) != 0)
		            {
		                if ((aComments[0] == null ? 0 : aComments[0].length()) > 0)
		                	aComments[0] = aComments[0] + "\r\n";
		                aComments[0] = aComments[0] + SBStrUtils.oidToStr(signerCert.getSubjectRDN().getOID(i)) + "=";
		                aComments[0] = aComments[0] + rdnTxt;
		                l++;
		            }
		        }
	
		    // Always reports RSA and the key size, for example "RSA/2048 bits", whatever key the
		    // certificate actually holds.
		    aDigestAlgorithmInfo[0] = "RSA/" + SBStrUtils.intToStr(signerCert.getPublicKeySize()) + " bits";
		}
		else
		{
			// With no certificate storage or an empty one, fixed placeholder texts are returned,
			// and the method still returns true.
			aSigner[0] = "Unknown Signer";
		    aComments[0] = "Unknown Signer";
		    aDigestAlgorithmInfo[0] = "Unknown Algorithm";
		}
		return true;
	}

	@Override
	protected byte[] updateSignature(TSBBoolean aReadyForSigning, TSBBoolean aModified)
	{
	    // Updating an existing signature is not supported by this handler and always throws.
	    throw new EElPDFPublicKeySecurityHandlerError(721203, "Unsupported feature");
	} 

	@Override
	protected void beginDecryption(TElPDFObject aObject)
	{
		// The session key is recovered only once per document, before the first object is
		// decrypted.
		if (!FKeyDecrypted)
			decryptSessionKey();
	}

	@Override
	protected boolean decryptBlock(byte[] buffer, int index, int offset, byte[][] aDecryptBuf, int aSzHint, int[] aDecryptBufSize)
	{
		// Returns false without touching the output buffers.
		return false; 
	}

	@Override
	protected boolean endDecryption(byte[][] aDecryptBuf, int aSzHint, int[] aDecryptBufSize)
	{
		return false;
	}
	@Override
	protected void beginEncryption(TElPDFObject aObject)
	{
	}

	@Override
	protected boolean encryptBlock(byte[] b, int offset, int size, byte[][] aDecryptBuf, int aSzHint, int[] aDecryptBufSize)
	{
		return false;
	}
	@Override
	protected boolean endEncryption(byte[][] aDecryptBuf, int aSzHint, int[] aDecryptBufSize)
	{
		return false;
	}
	@Override
	protected boolean isEncryptionHandler()
	{
		// This handler reports itself as an encryption handler, a signature handler and a
		// public-key handler alike.
		return true; 
	}
	@Override
	protected boolean isSignatureHandler()
	{
		return true; 
	}
	@Override
	protected boolean isPublicKeyHandler()
	{
		return true; 
	}
	@Override
	protected boolean isEncryptionFormatSupported(String encryptionFormat)
	{
		// Accepts exactly the three adbe.pkcs7.s3, s4 and s5 encryption formats.
		return (system.fpc_unicodestr_compare_equal(encryptionFormat, "adbe.pkcs7.s3") == 0) || (system.fpc_unicodestr_compare_equal(encryptionFormat, "adbe.pkcs7.s4") == 0)
			|| (system.fpc_unicodestr_compare_equal(encryptionFormat, "adbe.pkcs7.s5") == 0);
	}

	@Override
	protected boolean isSignatureFormatSupported(String signatureFormat)
	{
		// Accepts exactly the three signature subfilters that validateHash can dispatch.
		return (system.fpc_unicodestr_compare_equal(signatureFormat, "adbe.x509.rsa_sha1") == 0) || (system.fpc_unicodestr_compare_equal(signatureFormat, "adbe.pkcs7.detached") == 0)
			|| (system.fpc_unicodestr_compare_equal(signatureFormat, "adbe.pkcs7.sha1") == 0);
	}
	/**
	 * Derives the stream key once: the hash of the key source, then FRecipientBlob, then four 0xFF
	 * bytes when metadata is not encrypted, truncated to FLength / 8 bytes.
	 */
	protected final void produceStreamKey() 
	{
	    if (!FKeyDecrypted && !FGenerating)
	        decryptSessionKey();

	    byte[] keySource = SBUtils.emptyArray();
	    if (!FKeyCalculated)
	    {
	        FStreamKey = new byte[0];

	        if (!FGenerating)
	        {
	            // When reading, the key source is the first recipient group that already holds a
	            // decryption seed.
	            for (int i = 0; i <= this.getRecipientGroupCount() - 1; i++)
	                if ((this.getRecipientGroup(i).getDecryptionSeed() != null ? this.getRecipientGroup(i).getDecryptionSeed().length : 0) > 0)
	                {
	                    keySource = this.getRecipientGroup(i).getDecryptionSeed();
	                    break;
	                }
	        }
	        else
	            keySource = FSeed;

	        // The key buffer is sized and zero-filled first, so a hash shorter than the key leaves
	        // the trailing bytes zero.
	        FStreamKey = (byte[]) system.fpc_setlength_dynarr_generic(FStreamKey, new byte[FLength >>> 3], false, true);
	        SBBufferUtils.fillChar(FStreamKey, FStreamKey != null ? FStreamKey.length : 0, (byte)0, 0);

	        TElHashFunction generatingHash;
	        // A 256-bit key uses 28932, the id that SHA-256 OIDs map to; every other length uses
	        // 28929, the SHA-1 id.
	        if (FLength != 256)
	            generatingHash = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
	        else
	            generatingHash = new TElHashFunction(28932, (TElCustomCryptoProvider)null);

	        byte[] h;
	        try
	        {
	            generatingHash.update(keySource);
	            generatingHash.update(FRecipientBlob);
	            if (!FEncryptMetadata)
	                generatingHash.update(SBPDFUtils.uIntToByteArray(streamKeyTrailer, true), 0, 4);

				h = generatingHash.finish();
	        }
	        finally
	        {
	            Object[] hashRef = {generatingHash};
	            SBUtils.freeAndNil(hashRef);
	        }

	        // Copies only as many bytes as both buffers hold; a 20-byte SHA-1 result fills 16
	        // bytes of a 128-bit key, and a 40-bit key takes just 5 bytes.
	        SBBufferUtils.sbMove(h, 0, FStreamKey, 0, 
	            SBUtils.min(FStreamKey != null? FStreamKey.length : 0, h != null ? h.length : 0));
	        byte[][] hRef = {h};
	        SBUtils.releaseArray(hRef);

	        FKeyCalculated = true;
	    }
	}
	/**
	 * Finds a recipient group that can yield the seed. It prefers a group that already holds one,
	 * then tries each group whose recipient certificate is in FCertStorage until decryption
	 * succeeds; if none succeeds, it throws.
	 */
	protected final void decryptSessionKey()
	{
	    if (!FKeyDecrypted)
	    {
	        TElPDFPublicKeyRecipientGroup recipientGroup = null;

	        for (int i = 0; i <= getRecipientGroupCount() - 1; i++)
	            if ((getRecipientGroup(i).getDecryptionSeed() != null ? getRecipientGroup(i).getDecryptionSeed().length : 0) > 0)
	            {
	                recipientGroup = getRecipientGroup(i);
	                break;
	            }
	        
	        if (recipientGroup == null)
	            for (int i = 0; i <= getRecipientGroupCount() - 1; i++)
					if (getRecipientGroup(i).recipientCertificatePresent(FCertStorage) && 
						getRecipientGroup(i).decryptSessionKey(FCertStorage))
					{
						recipientGroup = getRecipientGroup(i);
						break;
					}
	        if (recipientGroup == null)
	            throw new EElPDFPublicKeySecurityHandlerError(721210, "No decryption key found");
		    FKeyDecrypted = true;
	    }
	}

	/**
	 * Rebuilds the recipient groups from a Recipients array. Every entry's bytes are appended to
	 * FRecipientBlob in order, even when the entry does not become a group.
	 */
	protected final void extractRecipients(TElPDFArray aRecipients)
	{
		byte[] recipientData = new byte[0];
		clearRecipientGroups();
		FRecipientBlob = new byte[0];
		try
		{
			for (int i = 0; i <= aRecipients.getCount() - 1; i++)
			{
				if (!(aRecipients.getItems(i) instanceof TElPDFString))
					throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
				recipientData = ((TElPDFString) aRecipients.getItems(i)).getBinaryValue();
				int oldBlobLen = FRecipientBlob != null ? FRecipientBlob.length : 0;
				// The blob grows by each entry's length, so the stream key covers all entries in
				// array order.
				FRecipientBlob = (byte[]) system.fpc_setlength_dynarr_generic(FRecipientBlob, new byte[(recipientData != null ? recipientData.length : 0) + oldBlobLen], false, true);
				SBBufferUtils.sbMove(recipientData, 0, FRecipientBlob, oldBlobLen, recipientData != null ? recipientData.length : 0);
				TElPKCS7Message msg = new TElPKCS7Message();
				if (msg.loadFromBuffer(recipientData) != 0)
					throw new EElPDFPublicKeySecurityHandlerError(721187, "Invalid security handler information");
				// Only messages whose content type ordinal is 2 become recipient groups, and the
				// group keeps the message; any other message is freed right away.
				if (msg.getContentType().fpcOrdinal() != 2)
				{
					Object[] msgRef = {msg};
					SBUtils.freeAndNil(msgRef);
				}
				else
				{
					TElPDFPublicKeyRecipientGroup group = new TElPDFPublicKeyRecipientGroup(msg, this);
					FRecipientGroups.add_2(group);
				}
			}
		}
		finally
		{
			byte[][] dataRef = {recipientData};
			SBUtils.releaseArray(dataRef);
		}
	}

	/**
	 * Frees each group before clearing the list, since the list does not free its items.
	 */
	public final void clearRecipientGroups()
	{
	    int i;
	    for (i = 0; i <= FRecipientGroups.getCount() - 1; i++)
	    {
	        ((TElPDFPublicKeyRecipientGroup)FRecipientGroups.getItem(i)).Free();
	        FRecipientGroups.setItem(i, (TElPDFPublicKeyRecipientGroup)null);
	    }
	    FRecipientGroups.clear();
	}

	public final TElPDFPublicKeyRecipientGroup getRecipientGroup(int i)
	{
    	return (TElPDFPublicKeyRecipientGroup)FRecipientGroups.getItem(i);
	}

	public final int getRecipientGroupCount()
	{
    	return FRecipientGroups.getCount();
	}

	/**
	 * Creates an empty group and returns its index in the list.
	 */
	public final int addRecipientGroup()
	{
		int result;
		TElPDFPublicKeyRecipientGroup newGroup = new TElPDFPublicKeyRecipientGroup();
		result = FRecipientGroups.add_2(newGroup);
		return result;
	}

	/**
	 * Rejects indexes outside 0..count-1, then frees the group before removing it so later groups
	 * shift down by one.
	 */
	public final void removeRecipientGroup(int aIndex)
	{
	    if ((aIndex < 0) || (FRecipientGroups.getCount() <= aIndex))
	        throw new EElPDFPublicKeySecurityHandlerError(720899, "Index out of bounds (%d)", aIndex);
	    ((TElPDFPublicKeyRecipientGroup)FRecipientGroups.getItem(aIndex)).Free();
	    FRecipientGroups.removeAt(aIndex);
	}
	/**
	 * For raw RSA the signer is the first loaded certificate. For PKCS#7 each recorded certificate
	 * ID is looked up in FCertificates, by issuer and serial number or by subject key identifier,
	 * and the first match is returned, or null when none matches.
	 */
	public TElX509Certificate getSignerCertificate()
  	{
  		int i=0,lookupresult = 0;
		TElX509Certificate result = null;
		if (this.getSignatureType().fpcOrdinal()  == 0 /* pstX509RSASHA1 */)
		{
			if (FCertificates.getCount() > 0)
				result = FCertificates.getCertificate(0);
		}
		else
		{
	        TElCertificateLookup lookup = new TElCertificateLookup(null);
			try
			{
				for (i = 0 ; i <= FCertIDs.getCount() - 1 ; i++)
				{
					TElPKCS7Issuer certID = (TElPKCS7Issuer)FCertIDs.getItem(i);
					lookup.setOptions((short) 3);
					// A certificate ID with issuer type ordinal 1 is matched by subject key
					// identifier with criteria 128; all others are matched by issuer name and
					// serial number with criteria 1025.
					if (certID.getIssuerType().fpcOrdinal()  != 1)
					{
						lookup.getIssuerRDN().assign(certID.getIssuer());
						lookup.setSerialNumber(certID.getSerialNumber());
	    				lookup.setCriteria(1025);
					}
					else
					{
						lookup.setSubjectKeyIdentifier(certID.getSubjectKeyIdentifier());
	    				lookup.setCriteria(128);
					}
					lookupresult = FCertificates.findFirst(lookup);
					if (lookupresult >= 0)
					{
						result = FCertificates.getCertificate(lookupresult);
						break;
					}
				}
	        }
	        finally
	    	{
	    		Object[] lookupRef = {lookup};
	    		SBUtils.freeAndNil(lookupRef);
	    	}
	    }
	    return result;
  	}
	
	  /**
	   * Frees every timestamp object before emptying the list.
	   */
	  protected final void clearTimestamps()
	  {
	    for (int i = 0; i <= FTimestamps.getCount() - 1; i++)
	    {
	      ((TElClientTSPInfo)FTimestamps.getItem(i)).Free();
	      FTimestamps.setItem(i, (TElClientTSPInfo)null);
	    }
	    FTimestamps.clear();
	  }

	  public final TElClientTSPInfo getTimestamp(int aIndex)
	  {
		  return (TElClientTSPInfo)FTimestamps.getItem(aIndex);
	  }

	  public final int getTimestampCount()
	  {
		  return FTimestamps.getCount();
	  }
	  public final TElPKCS7Issuer getCertIDs(int aIndex)
	  {
        return (TElPKCS7Issuer)FCertIDs.getItem(aIndex);
	  }

	  public final int getCertIDCount()
	  {
		  return FCertIDs.getCount();
	  }

	  /**
	   * Frees every stored certificate ID before emptying the list.
	   */
	  protected final void clearCertIDs()
	  {
	    for (int i = 0; i <= FCertIDs.getCount() - 1; i++)
	    {
	      ((TElPKCS7Issuer)FCertIDs.getItem(i)).Free();
	      FCertIDs.setItem(i, (TElPKCS7Issuer)null);
	    }
	    FCertIDs.clear();
	  }
	    /**
	     * Caller-supplied storage used for signing keys and for finding decryption certificates;
	     * the handler never creates or frees it.
	     */
	    public TElCustomCertStorage getCertStorage()
	  	{
	         return FCertStorage;
	  	}
	    /**
	     * Certificates collected while loading a signature, from the Cert entry or the embedded
	     * PKCS#7 certificates.
	     */
	    public TElMemoryCertStorage getCertificates()
	  	{
	         return FCertificates;
	  	}
		@Override
		public String getDescription() 
		{ 
			String aim = "Adobe PKCS#7 encryption";
			return aim; 
		}
	    public boolean getDetached()
	  	{
	         return FDetached;
	  	}
	    public int getHashAlgorithm()
	  	{
	         return FHashAlgorithm;
	  	}
	    public boolean getIgnoreTimestampFailure()
	  	{
	         return FIgnoreTimestampFailure;
	  	}
	    public int getLastValidationResult()
	  	{
	         return FLastValidationResult;
	  	}
		@Override
		public String getName() 
		{ 
			String aim = "EldoS.ObnoRix";
			return aim; 
		}
	    public TElPDFPublicKeyRevocationInfo getRevocationInfo()
	  	{
	         return FRevocationInfo;
	  	}
	    /**
	     * Returns the internal array itself, so changes made by the caller affect later
	     * validation.
	     */
	    public byte[] getSignatureContents()
	  	{
	         return FSignature;
	  	}
	    public TSBPDFPublicKeySignatureType getSignatureType()
	  	{
	         return FSignatureType;
	  	}
	    public TElCustomTSPClient getTSPClient()
	  	{
	         return FTSPClient;
	  	}
	    public boolean getUsePSS()
	  	{
	         return FUsePSS;
	  	}
	    public void setCertStorage(TElCustomCertStorage newValue)
	  	{
	      FCertStorage = newValue;
	  	}
	    public void setDetached(boolean newValue)
	  	{
	      FDetached = newValue;
	  	}
	    public void setHashAlgorithm(int newValue)
	  	{
	      FHashAlgorithm = newValue;
	  	}
	    public void setIgnoreTimestampFailure(boolean newValue)
	  	{
	      FIgnoreTimestampFailure = newValue;
	  	}
	    public void setSignatureType(TSBPDFPublicKeySignatureType newValue)
	  	{
	      FSignatureType = newValue;
	  	}
	   public final void setTSPClient(TElCustomTSPClient newValue)
	  	{
	         FTSPClient = newValue;
	  	}
	   public void setUsePSS(boolean newValue)
	  	{
	      FUsePSS = newValue;
	  	}
	   /**
	    * Returns the handler to its starting signature and key state; FDetached, FUsePSS,
	    * FCertificates, FRevocationInfo, FSubfilter and FLength keep their values.
	    */
	   @Override
	   public void reset()
	  	{
	      super.reset();
	      clearTimestamps();
	      clearRecipientGroups();
	      clearCertIDs();
	      FKeyDecrypted = false;
	      FKeyCalculated = false;
	      FRecipientBlob = new byte[0];
	      FStreamKey = new byte[0];
	      FSeed = new byte[0];
	      FSignature = new byte[0];
	      FHashInput = new byte[0];
	      FSignatureType = TSBPDFPublicKeySignatureType.pstX509RSASHA1;
	      FGenerating = false;
	      FHashAlgorithm = 28929;
	      Object[] hashRef = {FHashFunction};
	      SBUtils.freeAndNil(hashRef);
	      FHashFunction = (TElHashFunction) hashRef[0];
	      FLastValidationResult = 0;
	  	}
	   
	   /**
	    * Resolves the method named create__fpcvirtualclassmethod__ on the given class through a
	    * procedure variable and invokes it, so a subclass can supply its own factory.
	    */
	   public static TElPDFPublicKeySecurityHandler create(Class<? extends TElPDFSecurityHandler> aIsaClass)
	   {
	    	TElPDFPublicKeySecurityHandler.CreateProcVarType procedureVariable = new TElPDFPublicKeySecurityHandler.CreateProcVarType();
			TElPDFPublicKeySecurityHandler.CreateProcVarType v = new TElPDFPublicKeySecurityHandler.CreateProcVarType(aIsaClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
			v.fpcDeepCopy(procedureVariable);
			return procedureVariable.invoke();
	    }
	   
	   /**
	    * Builds a plain handler whatever class is passed.
	    */
	   public static TElPDFPublicKeySecurityHandler create__fpcvirtualclassmethod__(Class<? extends TElPDFSecurityHandler> aIsaClass)
		{
			return new TElPDFPublicKeySecurityHandler();
		}
	    public static void fpc_init_typed_consts_helper()
	    {
	    }
	    
	    static {
	    	// The static initializer runs the empty constant helper once, when the class loads.
	    	fpc_init_typed_consts_helper();
	    }	   

	    /**
	     * Typed procedure-variable wrapper whose invoke casts the called function's result to this
	     * handler type.
	     */
	    private static final class CreateProcVarType extends FpcBaseProcVarType
		{
			public CreateProcVarType()
			{
				super();
			}
			
			public CreateProcVarType(Object target, String name, Class[] parameters)
			{
				super(target, name, parameters);
			}

			public CreateProcVarType(TMethod fromMethod)
			{
				super(fromMethod);
			}
			
			public final TElPDFPublicKeySecurityHandler invoke()
			{
				return (TElPDFPublicKeySecurityHandler)this.invokeObjectFunc(new Object[0]);
			}
		}
		
}
