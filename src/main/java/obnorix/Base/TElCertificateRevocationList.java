/*
 * Parses, holds, edits and re-encodes an X.509 certificate revocation list: issuer, thisUpdate and
 * nextUpdate times, signature algorithm and signature, CRL extensions, and a list of revoked
 * entries, each with a serial number, a revocation date and optional extensions. loadFromBuffer
 * decodes base64 input or copies raw bytes into FCRLBinary. It then hands those bytes either to a
 * streaming tag walker, whose handler methods fill fields as matching tags are met, or to a
 * tree-based legacy parser built on parseCertList and parseRevokedCertificates. The handlers share
 * FCRLBinary, FItems and the FAsync* fields, and the entry handlers need the walker to call them
 * in document order. saveCertList writes the fields back as ASN.1 tags, and indexOf, add and
 * remove match certificates by issuer attributes and serial number.
 */
package obnorix.Base;

import java.io.InputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCertificateRevocationList extends TElAbstractCRL
{
	 /**
	  * Result code written by the stream-walk handlers; zero means no error so far.
	  * loadFromBufferStreamWalk resets it before walking and returns it in place of the walker's
	  * own result whenever it is nonzero.
	  */
	 protected int FAsyncLoadResult;
	 /**
	  * Revocation entries, held as TElRevocationItem objects owned by this list: clearList and
	  * both remove methods free each item before taking it out.
	  */
	 protected ArrayList FItems;
	 /**
	  * Scratch buffer for the OID of the entry extension being read. It starts at 32 bytes and
	  * only grows, so FAsyncExtOIDLen, not the array length, gives the part in use.
	  */
	 protected byte[] FAsyncExtOID;
	 protected int FAsyncExtOIDLen;
	 /**
	  * Critical flag of the entry extension being read; reset to false at each extension SEQUENCE,
	  * so an extension with no BOOLEAN counts as non-critical.
	  */
	 protected boolean FAsyncExtCritical;

	 /**
	  * Sets the defaults shared with the no-argument constructor: stream-walk parsing, delayed
	  * loading of entry extensions, an empty item list and a 32-byte OID scratch buffer.
	  */
	 public TElCertificateRevocationList(TSBBaseObject asb_owner) {
		super();
		FSignatureAlgorithm = null;
		FItems = new ArrayList();
		FTBSOffset = 0;
		FTBSLen = 0;
		FUseDelayedLoad = true;
		FUseLegacyLoadMode = false;
		FAsyncExtOID = (byte[])system.fpc_setlength_dynarr_generic(FAsyncExtOID, new byte[32], false, true);
		FAsyncExtOIDLen = 0;
		FAsyncExtCritical = false;
	 }

	 public TElCertificateRevocationList() {
		  super();
		  FSignatureAlgorithm = null;
		  FItems = new ArrayList();
		  FTBSOffset = 0;
		  FTBSLen = 0;
		  FUseDelayedLoad = true;
		  FUseLegacyLoadMode = false;
		  FAsyncExtOID = (byte[])system.fpc_setlength_dynarr_generic(FAsyncExtOID, new byte[32], false, true);
		  FAsyncExtOIDLen = 0;
		  FAsyncExtCritical = false;
	 }

	 @Override
	 public void Destroy() {
			super.Destroy();
	 }

	 /**
	  * Tree-based parse used when legacy mode is on. It requires one top-level SEQUENCE of exactly
	  * three fields (to-be-signed list, signature algorithm, non-constrained BIT STRING), parses
	  * the first through parseCertList, and returns 0 on success, 8705 on structural errors, and
	  * 8708 when the outer algorithm cannot be read or differs from the inner one.
	  */
	 protected final int loadFromBufferLegacy(byte[] buffer, int offset, int size) {
			TElASN1ConstrainedTag outerTag;
			TElASN1ConstrainedTag certListTag;
			int tmpOffset;
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			outerTag = null;
			int result;
			result = 8705;
			try {
				outerTag = TElASN1ConstrainedTag.createInstance();
				// loadFromBufferSingle returns -1 on failure; any other value is later used as the
				// number of bytes copied into FCRLBinary.
				tmpOffset = outerTag.loadFromBufferSingle(buffer, offset, size, FUseDelayedLoad);
				if (tmpOffset == -1) {
					 return result;
				}
				// The parsed buffer must hold exactly one top-level element.
				if (outerTag.getCount() != 1) {
					 return result;
				}
				result = 8705;
				certListTag = (TElASN1ConstrainedTag) outerTag.getField(0);
				if (!certListTag.getIsConstrained() || (certListTag.getTagId() & 0xff) != SBASN1Tree.SB_ASN1_SEQUENCE || certListTag.getCount() != 3) {
					 return result;
				}
				result = 8705;
				if (!certListTag.getField(0).getIsConstrained()) {
					 return result;
				}
				result = 8705;
				result = parseCertList((TElASN1ConstrainedTag) certListTag.getField(0));
				if (result != 0) {
					 return result;
				}
				// The to-be-signed range is recorded only after parseCertList succeeds, so a
				// failed parse leaves the zero values set by loadFromBuffer.
				FTBSOffset = (int) certListTag.getField(0).getTagOffset();
				FTBSLen = (int) certListTag.getField(0).getTagSize();
				if (certListTag.getField(1).getIsConstrained()) {
					 TElAlgorithmIdentifier certSigAlgorithm = null;
					 try {
						  certSigAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class,  (TElASN1ConstrainedTag)certListTag.getField(1));
					 }
					 catch (java.lang.Exception e) {
						  if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
							 throw e;
						  }
						  return 8708;
					 }
					 // FSignatureAlgorithm was set from the inner algorithm by parseCertList; the
					 // outer copy is only compared with it and is freed on both branches.
					 if (certSigAlgorithm.equals(FSignatureAlgorithm)) {
						  Object[] tempVar = new Object[]{certSigAlgorithm};
						  SBUtils.freeAndNil(tempVar);
						  certSigAlgorithm = (TElAlgorithmIdentifier) tempVar[0];
					 }
					 else {
						  Object[] tempVar1 = new Object[]{certSigAlgorithm};
						  SBUtils.freeAndNil(tempVar1);
						  certSigAlgorithm = (TElAlgorithmIdentifier) tempVar1[0];
						  return 8708;
					 }
				}
				else {
					 return 8708;
				}
				result = 8705;
				if (certListTag.getField(2).getIsConstrained() || (certListTag.getField(2).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_BITSTRING) {
					 return result;
				}
				FSignature = ((TElASN1SimpleTag) certListTag.getField(2)).getContent();
				// The first content byte of a BIT STRING counts unused trailing bits; when it is
				// zero it is dropped, so content 00 AB CD leaves the signature AB CD. A nonzero
				// first byte is kept as part of the signature.
				if ((FSignature != null ? FSignature.length : 0) > 0 && (FSignature[0] & 0xff) == 0) {
					 FSignature =  SBBufferUtils.cloneArray(FSignature, 1, (FSignature != null ? FSignature.length : 0) -1);
				}
				// Copies tmpOffset bytes starting at offset; loadFromBuffer always passes offset
				// 0, so the copy starts at the first byte of the decoded CRL.
				FCRLBinary =  SBBufferUtils.cloneArray(buffer, offset, tmpOffset);
				result = 0;
			}
			finally {
				Object[] tempVar2 = new Object[]{outerTag};
				SBUtils.freeAndNil(tempVar2);
				outerTag = (TElASN1ConstrainedTag) tempVar2[0];
			}
			return result;
	 }

	 /**
	  * Called for the to-be-signed SEQUENCE: records its offset and full size within FCRLBinary
	  * and continues into its children.
	  */
	 protected final void handleSPTBSCertList(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		 FTBSOffset = (int) tagInfo.getOffset();
		 FTBSLen = (int) tagInfo.getSize();
		 action[0] = TSBASN1TagPathAction.tpaContinue;
	 }

	 /**
	  * Accepts a one-byte version INTEGER holding 1 or 2 and sets FVersion to 2 for either, so
	  * content 01 yields FVersion 2; any other content stops the walk. It reads straight from
	  * FCRLBinary, so the walker must be processing that same array.
	  */
	 protected final void handleSPTBSVersion(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		 if (tagInfo.getContentSize() == 1 && (((FCRLBinary[(int) tagInfo.getContentOffset()] & 0xff) == 2) || ((FCRLBinary[(int) tagInfo.getContentOffset()] & 0xff) == 1))) {
				FVersion = 2;
				action[0] = TSBASN1TagPathAction.tpaContinue;
		 }
		 else {
				action[0] = TSBASN1TagPathAction.tpaTerminate;
		 }
	 }

	 protected final void handleSPTBSSignatureAlgorithm(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			int i;
			// Index 0 means the optional version INTEGER is absent, so every later field sits one
			// position earlier than registered. Each SEQUENCE:SEQUENCE path whose third element
			// has a minimum index of at least 1 moves down one: issuer 2,2 becomes 1,1, thisUpdate
			// 3,3 becomes 2,2, extensions 5,6 becomes 4,5. Paths at 0,0 stay as they are.
			if (tagInfo.getIndex() == 0) {
				 for (i = 0; i <= ((TElASN1SmartStreamProcessor)(sender)).getPathCount() - 1; i++) {
					  TElASN1TagPath path1 = ((TElASN1SmartStreamProcessor)sender).getPaths(i);
					  if ((path1.getElementCount() >= 3) && (path1.getElements(0).equals(SBASN1Tree.SB_ASN1_SEQUENCE, true, 0,0)) && (path1.getElements(1).equals(SBASN1Tree.SB_ASN1_SEQUENCE, true, 0,0)) && (path1.getElements(2).getMinIndex() >= 1)) {
							 path1.getElements(2).setMinIndex(path1.getElements(2).getMinIndex() - 1);
							 path1.getElements(2).setMaxIndex(path1.getElements(2).getMaxIndex() - 1);
					  }
				 }
			}
			// An algorithm from an earlier load on this object is freed before being replaced.
			if (FSignatureAlgorithm != null) {
				 Object[] tempVar = new Object[]{FSignatureAlgorithm};
				 SBUtils.freeAndNil(tempVar);
				 FSignatureAlgorithm = (TElAlgorithmIdentifier) tempVar[0];
			}
			try {
				// Parses the whole tag from its raw bytes and then skips its children, which that
				// parse already consumed. A failure records 8706 and stops the walk unless the
				// default exception handler rethrows.
				FSignatureAlgorithm = TElAlgorithmIdentifier.createFromBuffer(TElAlgorithmIdentifier.class, FCRLBinary, (int) tagInfo.getOffset(), (int) tagInfo.getSize());
				action[0] = TSBASN1TagPathAction.tpaSkip;
			}
			catch (java.lang.Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
					throw e;
				}
				FAsyncLoadResult = 8706;
				action[0] = TSBASN1TagPathAction.tpaTerminate;
			}
	 }

	 /**
	  * Loads the issuer name from the tag's full raw bytes; success skips the children, failure
	  * stops the walk and leaves FAsyncLoadResult unchanged.
	  */
	 protected final void handleSPTBSIssuer(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		  if (!FIssuer.loadFromBuffer(FCRLBinary, (int) tagInfo.getOffset(), (int) tagInfo.getSize(), false)) {
				action[0] = TSBASN1TagPathAction.tpaTerminate;
		  }
		  else {
				action[0] = TSBASN1TagPathAction.tpaSkip;
		  }
	 }

	 /**
	  * The content bytes become a string that is converted according to the tag: UTCTIME and
	  * GENERALIZEDTIME are parsed, and any other tag ID stops the walk. The paths registered for
	  * this handler name only those two types.
	  */
	 protected final void handleSPTBSThisUpdate(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			String time;
			time = SBUtils.stringOfBytes(FCRLBinary, (int) tagInfo.getContentOffset(), (int) tagInfo.getContentSize());
			action[0] = TSBASN1TagPathAction.tpaContinue;
			if (tagInfo.getTagID() == SBASN1Tree.SB_ASN1_UTCTIME) {
				 FThisUpdate = SBDateUtils.utcTimeToDateTime(time, false);
			}
			else if (tagInfo.getTagID() == SBASN1Tree.SB_ASN1_GENERALIZEDTIME) {
				 FThisUpdate = SBDateUtils.generalizedTimeToDateTime(time);
			}
			else {
				action[0] = TSBASN1TagPathAction.tpaTerminate;
			}
	 }

	 /**
	  * Same conversion as handleSPTBSThisUpdate, applied to the optional field at position 4.
	  */
	 protected final void handleSPTBSNextUpdate(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		 String time;
		 time = SBUtils.stringOfBytes(FCRLBinary, (int) tagInfo.getContentOffset(), (int) tagInfo.getContentSize());
		 action[0] = TSBASN1TagPathAction.tpaContinue;
		 if (tagInfo.getTagID() == SBASN1Tree.SB_ASN1_UTCTIME) {
			 FNextUpdate = SBDateUtils.utcTimeToDateTime(time, false);
		 }
		 else if (tagInfo.getTagID() == SBASN1Tree.SB_ASN1_GENERALIZEDTIME) {
			 FNextUpdate = SBDateUtils.generalizedTimeToDateTime(time);
		 }
		 else {
			 action[0] = TSBASN1TagPathAction.tpaTerminate;
		 }
	 }

	 /**
	  * Called when a SEQUENCE appears where nextUpdate would be, which means nextUpdate is absent
	  * and the revoked list has moved up. nextUpdate is cleared, and each SEQUENCE:SEQUENCE path
	  * whose third element's minimum index is at least this tag's index moves down one. With index
	  * 4, the revoked-list paths at 5,5 become 4,4 so the entries inside the current SEQUENCE
	  * match them, and extensions at 5,6 become 4,5.
	  */
	 protected final void handleSPTBSCertListSeqNoNextUpdate(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		int i;
		FNextUpdate = SBDateUtils.emptyDateTime();
		for (i = 0; i <= ((TElASN1SmartStreamProcessor)(sender)).getPathCount() - 1; i++) {
			 TElASN1TagPath path1 = ((TElASN1SmartStreamProcessor)sender).getPaths(i);
			 if ((path1.getElementCount() >= 3) && (path1.getElements(0).equals(SBASN1Tree.SB_ASN1_SEQUENCE, true, 0,0)) && (path1.getElements(1).equals(SBASN1Tree.SB_ASN1_SEQUENCE, true, 0,0)) && (tagInfo.getIndex() <= path1.getElements(2).getMinIndex())) {
					path1.getElements(2).setMinIndex(path1.getElements(2).getMinIndex() - 1);
					path1.getElements(2).setMaxIndex(path1.getElements(2).getMaxIndex() - 1);
			 }
		}
	 }

	 /**
	  * Starts a new entry for each SEQUENCE inside the revoked list; the serial, date and
	  * extension handlers that follow all write into the last item of FItems, so this must run
	  * first for each entry.
	  */
	 protected final void handleSPTBSEntrySeq(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			FItems.add_2(new TElRevocationItem(this));
	 }

	 /**
	  * Copies only the INTEGER content bytes, not the tag header, as the serial number. With no
	  * entry yet the item list is untouched and action[0] keeps the value the walker passed in.
	  */
	 protected final void handleSPTBSEntrySerial(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			if (FItems.getCount() != 0) {
				 ArrayList tempVar = FItems;
				 ((TElRevocationItem)(tempVar.getItem(FItems.getCount() - 1))).FSerialNumber =  SBBufferUtils.cloneArray(FCRLBinary, (int) tagInfo.getContentOffset(), (int) tagInfo.getContentSize());
				 action[0] = TSBASN1TagPathAction.tpaContinue;
			}
	 }

	 /**
	  * Converts the entry's revocation time by the same rules as thisUpdate; an unsupported tag
	  * stops the walk before the item is changed.
	  */
	 protected final void handleSPTBSEntryRevDate(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			String time;
			Date dt;
			if (FItems.getCount() != 0) {
				time = SBUtils.stringOfBytes(FCRLBinary, (int) tagInfo.getContentOffset(), (int) tagInfo.getContentSize());
				action[0] = TSBASN1TagPathAction.tpaContinue;
				if (tagInfo.getTagID() == SBASN1Tree.SB_ASN1_UTCTIME) {
					 dt = SBDateUtils.utcTimeToDateTime(time, false);
				}
				else if (tagInfo.getTagID() == SBASN1Tree.SB_ASN1_GENERALIZEDTIME) {
					 dt = SBDateUtils.generalizedTimeToDateTime(time);
				}
				else {
					action[0] = TSBASN1TagPathAction.tpaTerminate;
					return;
				}
				ArrayList tempVar = FItems;
				((TElRevocationItem)(tempVar.getItem(FItems.getCount() - 1))).FRevocationDate = dt;
			}
	 }

	 /**
	  * With delayed loading the entry's extensions are not parsed now: their offset and full size
	  * are stored on the last item and the children are skipped. Without it the walk continues
	  * into them, so the per-extension handlers registered only in that mode can fill the item.
	  */
	 protected final void handleSPTBSEntryExtensions(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		 if (FItems.getCount() != 0) {
			 if (!FUseDelayedLoad) {
				action[0] = TSBASN1TagPathAction.tpaContinue;
			 }
			 else {
				  ArrayList tempVar = FItems;
				  ((TElRevocationItem)(tempVar.getItem(FItems.getCount() - 1))).FExtensionsOffset = tagInfo.getOffset();
				  ArrayList tempVar1 = FItems;
				  ((TElRevocationItem)(tempVar1.getItem(FItems.getCount() - 1))).FExtensionsLength = (int) tagInfo.getSize();
				  action[0] = TSBASN1TagPathAction.tpaSkip;
			 }
		 }
	}

	 /**
	  * Resets the per-extension state at the start of each extension SEQUENCE, so the OID and flag
	  * of one extension never carry over into the next.
	  */
	 protected final void handleSPTBSEntryExtensionsExtSeq(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			FAsyncExtOIDLen = 0;
			FAsyncExtCritical = false;
	 }

	 /**
	  * Copies the OID content into the reusable scratch buffer, growing it only when too small: a
	  * 40-byte OID grows the initial 32-byte buffer to 40, and a later 9-byte OID reuses it with
	  * the length set to 9.
	  */
	 protected final void handleSPTBSEntryExtensionsExtOID(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			if ((FAsyncExtOID != null ? FAsyncExtOID.length : 0) < tagInfo.getContentSize() ) {
				FAsyncExtOID = (byte[])system.fpc_setlength_dynarr_generic(FAsyncExtOID, new byte[(int) tagInfo.getContentSize()], false, true);
			}
			FAsyncExtOIDLen = (int) tagInfo.getContentSize();
			SBBufferUtils.sbMove(FCRLBinary, (int) tagInfo.getContentOffset(), FAsyncExtOID, 0, FAsyncExtOIDLen);
	 }

	 /**
	  * True when the BOOLEAN has content and its first byte is nonzero; empty content counts as
	  * false.
	  */
	 protected final void handleSPTBSEntryExtensionsExtCritical(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		     FAsyncExtCritical = (tagInfo.getContentSize() > 0) && ((FCRLBinary[(int) tagInfo.getContentOffset()] & 0xff) != 0);
	 }

	 /**
	  * Adds the extension to the last entry, combining the OID and critical flag gathered since
	  * the extension SEQUENCE began with the OCTET STRING content as value. An entry must already
	  * exist and the OID handler must have run first.
	  */
	 protected final void handleSPTBSEntryExtensionsExtValue(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		    ArrayList tempVar = FItems;
			((TElRevocationItem)(tempVar.getItem(FItems.getCount()-1))).getExtensions().addExtension(FAsyncExtOID, 0, FAsyncExtOIDLen, FAsyncExtCritical, FCRLBinary, (int) tagInfo.getContentOffset(), (int) tagInfo.getContentSize());
	 }

	 /**
	  * CRL-level extensions are accepted only when the version handler set FVersion to 2;
	  * otherwise the result is 8705. The tag is re-parsed from FCRLBinary into a small tree whose
	  * single field must be the constrained 0xA0 tag, which is passed to FExtensions.loadFromTag.
	  * A nonzero result stops the walk, zero skips the children.
	  */
	 protected final void handleSPTBSExtensions(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			TElASN1ConstrainedTag extTag;
			if (FVersion == 2) {
				 extTag = new TElASN1ConstrainedTag();
				 try {
					  if (!extTag.loadFromBuffer(FCRLBinary, (int) tagInfo.getOffset(), (int) tagInfo.getSize())) {
							FAsyncLoadResult = 8705;
					  }
					  else if ((extTag.getCount() != 1) || (!extTag.getField(0).checkType(SBUtils.toByte(0xA0), true))) {
							FAsyncLoadResult = 8705;
					  }
					  else {
							FAsyncLoadResult = FExtensions.loadFromTag((TElASN1ConstrainedTag) extTag.getField(0));
					  }
				 }
				 finally {
					  Object[] tempVar1 = new Object[]{extTag};
					  SBUtils.freeAndNil(tempVar1);
					  extTag = (TElASN1ConstrainedTag) tempVar1[0];
				 }
			}
			else {
				 FAsyncLoadResult = 8705;
			}
			if (FAsyncLoadResult != 0) {
				 action[0] = TSBASN1TagPathAction.tpaTerminate;
			}
			else {
				 action[0] = TSBASN1TagPathAction.tpaSkip;
			}
	 }

	 /**
	  * Checks the outer signature algorithm against the one read inside the to-be-signed list,
	  * recording 8708 on a mismatch or a parse failure. The temporary algorithm is freed in
	  * finally whether or not it matched.
	  */
	 protected final void handleSPSignatureAlgorithm(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
			TElAlgorithmIdentifier certSigAlgorithm;
			certSigAlgorithm = null;
			try {
				certSigAlgorithm = TElAlgorithmIdentifier.createFromBuffer(TElAlgorithmIdentifier.class, FCRLBinary, (int) tagInfo.getOffset(), (int) tagInfo.getSize());
				try {
					 if (!certSigAlgorithm.equals(FSignatureAlgorithm)) {
						  FAsyncLoadResult = 8708;
					 }
				}
				finally
				{
					 Object[] tempVar = new Object[]{certSigAlgorithm};
					 SBUtils.freeAndNil(tempVar);
					 certSigAlgorithm = (TElAlgorithmIdentifier) tempVar[0];
				}
			}
			catch (java.lang.Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
					throw e;
				}
				FAsyncLoadResult = 8708;
			}
			if (FAsyncLoadResult != 0) {
				action[0] = TSBASN1TagPathAction.tpaTerminate;
			}
			else {
				action[0] = TSBASN1TagPathAction.tpaSkip;
			}
	 }

	 /**
	  * Copies the BIT STRING content as the signature and drops a zero unused-bits byte at its
	  * start, as the legacy parser does.
	  */
	 protected final void handleSPSignature(TObject sender, TElASN1TagPath tagPath, TElASN1TagInfo tagInfo, TSBASN1TagPathAction[] action){
		FSignature =  SBBufferUtils.cloneArray(FCRLBinary, (int) tagInfo.getContentOffset(), (int) tagInfo.getContentSize());
		if ((FSignature != null ? FSignature.length : 0) > 0 && (FSignature[0] & 0xff) == 0) {
			 FSignature = SBBufferUtils.cloneArray(FSignature, 1, (FSignature != null ? FSignature.length : 0) -1);
		}
		action[0] = TSBASN1TagPathAction.tpaContinue;
	 }

	 /**
	  * Streaming parse used by default. Each registered path is a chain of nested tags, each
	  * element naming the tag type, whether it is constrained, and the index range it may occupy
	  * among its siblings; when a tag matches, the named handler sets action[0] to continue, skip
	  * or terminate. Returns 8705 when the walker fails, else the FAsyncLoadResult the handlers
	  * left.
	  */
	 protected final int loadFromBufferStreamWalk(byte[] buffer, int offset, int size) {
		int retVal;
		TElASN1SmartStreamProcessor processor;
		Class[] handlerParams;
		retVal = 0;
		FAsyncLoadResult = 0;
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		processor = new TElASN1SmartStreamProcessor();
		// handlers are looked up by method name with this parameter list
		handlerParams = new Class[]{TObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, TSBASN1TagPathAction[].class};
		try {
			// Unknown paths are not tolerated, so bare containers such as the outer SEQUENCE and
			// the revoked-list SEQUENCE are registered without a handler, which is what lets the
			// walker accept them.
			processor.setTolerateUnknownPaths(false);
			processor.addKnownPath("SEQUENCE,true,0,0");
			// Handlers are bound by the method name given as a string, so renaming any handleSP*
			// method without changing its string here breaks the binding with no compile error.
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSCertList", handlerParams));
			// The version INTEGER is expected only at index 0; when it is absent, the algorithm
			// path at 0,0 fires instead and shifts the later indexes.
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:INTEGER,false,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSVersion", handlerParams));
			// Two paths share this handler, covering the algorithm with the version present (index
			// 1) or absent (index 0).
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSSignatureAlgorithm", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSSignatureAlgorithm", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,2,2", new TSBASN1TagPathHandler(this, "handleSPTBSIssuer", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:UTCTIME,false,3,3", new TSBASN1TagPathHandler(this, "handleSPTBSThisUpdate", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:GENERALIZEDTIME,false,3,3", new TSBASN1TagPathHandler(this, "handleSPTBSThisUpdate", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:UTCTIME,false,4,4", new TSBASN1TagPathHandler(this, "handleSPTBSNextUpdate", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:GENERALIZEDTIME,false,4,4", new TSBASN1TagPathHandler(this, "handleSPTBSNextUpdate", handlerParams));
			// A SEQUENCE at position 4 instead of a time value means nextUpdate is missing.
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,4,4", new TSBASN1TagPathHandler(this, "handleSPTBSCertListSeqNoNextUpdate", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5");
			// 2147483647 is Integer.MAX_VALUE, so the range 0 to 2147483647 matches an entry at
			// any position in the revoked list.
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647", new TSBASN1TagPathHandler(this, "handleSPTBSEntrySeq", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:INTEGER,false,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSEntrySerial", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:UTCTIME,false,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSEntryRevDate", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:GENERALIZEDTIME,false,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSEntryRevDate", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensions", handlerParams));
			// The per-extension paths are registered only when delayed loading is off; with it on,
			// handleSPTBSEntryExtensions skips the extension block, so these handlers would never
			// run.
			if (!FUseDelayedLoad) {
				 processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtSeq", handlerParams));
				 processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647:OBJECT,false,0,0", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtOID", handlerParams));
				 // The critical BOOLEAN, when present, sits at index 1, so the value OCTET STRING
				 // sits at index 1 without it or 2 with it.
				 processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647:BOOLEAN,false,1,1", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtCritical", handlerParams));
				 //the following line actually assumes that the OCTET STRING tag is not constrained 
				 processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:SEQUENCE,true,5,5:SEQUENCE,true,0,2147483647:SEQUENCE,true,2,2:SEQUENCE,true,0,2147483647:OCTET STRING,false,1,2", new TSBASN1TagPathHandler(this, "handleSPTBSEntryExtensionsExtValue", handlerParams));
			}
			// 160 is 0xA0, a constrained context tag; index 5 or 6 covers CRLs without or with a
			// revoked list before it.
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,0,0:160,true,5,6", new TSBASN1TagPathHandler(this, "handleSPTBSExtensions", handlerParams));
			// This path and the BIT STRING path sit directly under the outer SEQUENCE, after the
			// to-be-signed list at index 0.
			processor.addKnownPath("SEQUENCE,true,0,0:SEQUENCE,true,1,1", new TSBASN1TagPathHandler(this, "handleSPSignatureAlgorithm", handlerParams));
			processor.addKnownPath("SEQUENCE,true,0,0:BIT STRING,false,2,2", new TSBASN1TagPathHandler(this, "handleSPSignature", handlerParams));
			// processBuffer signals failure with -1, mapped to 8705 here.
			if (processor.processBuffer(buffer, offset, size, true) == -1) {
				 retVal = 8705;
			}
		}
		finally {
			Object[] tempVar = new Object[]{processor};
			SBUtils.freeAndNil(tempVar);
			processor = (TElASN1SmartStreamProcessor) tempVar[0];
		}
		// A handler error overrides the walker's result, even when the walk itself ended without
		// failure.
		if (FAsyncLoadResult != 0) {
			retVal = FAsyncLoadResult;
		}
		return retVal;
	 }

	/**
	 * Resets the version, the stored binary, the to-be-signed range and the item list, then gets
	 * the bytes to parse: base64 text (the Unicode form is checked first) is decoded, and anything
	 * else is copied as is. The handlers read offsets into FCRLBinary, so it must hold the whole
	 * decoded CRL before parsing starts. On a nonzero result or an exception the binary is
	 * released.
	 */
	@Override
	public int loadFromBuffer(byte[] buffer, int offset, int size) {
		int retVal;
		FVersion = 0;
		FCRLBinary = new byte[0];
		FTBSOffset = 0;
		FTBSLen = 0;
		clearList();
		if (SBPEM.isBase64UnicodeSequence(buffer, offset, size)) {
			// The output buffer is sized to the input length, which is enough because base64
			// decodes to fewer bytes than it has characters; _size then receives the decoded
			// length and the array is cut to it, so 8 characters without padding yield a 6-byte
			// array.
			FCRLBinary = (byte[])system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
			byte[][] _FCRLBinary = new byte[][]{FCRLBinary};
			int[] _size = new int[]{size};
			SBEncoding.base64UnicodeDecode(buffer, offset, size, _FCRLBinary, 0, _size);
			FCRLBinary = _FCRLBinary[0];
			size = _size[0];
			FCRLBinary = (byte[])system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
		}
		else if (SBPEM.isBase64Sequence(buffer, offset, size)) {
			FCRLBinary = (byte[])system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
			byte[][] _FCRLBinary = new byte[][]{FCRLBinary};
			int[] _size = new int[]{size};
			SBEncoding.base64Decode(buffer, offset, size, _FCRLBinary, 0, _size);
			FCRLBinary = _FCRLBinary[0];
			size = _size[0];
			FCRLBinary = (byte[])system.fpc_setlength_dynarr_generic(FCRLBinary, new byte[size], false, true);
		}
		else {
			FCRLBinary =  SBBufferUtils.cloneArray(buffer, offset, size);
		}
		try {
			if (FUseLegacyLoadMode == false) {
				 // Both parsers receive offset 0 and the decoded size, since FCRLBinary now begins
				 // at the CRL.
				 retVal = loadFromBufferStreamWalk(FCRLBinary, 0, size);
			}
			else {
				 retVal = loadFromBufferLegacy(FCRLBinary, 0, size);
			}
		}
		catch (java.lang.Throwable __tempExcept1) {
			byte[][] _FCRLBinary = new byte[][]{FCRLBinary};
			SBUtils.releaseArray(_FCRLBinary);
			FCRLBinary = _FCRLBinary[0];
			throw __tempExcept1;
		}
		if (retVal != 0) {
			byte[][] _FCRLBinary = new byte[][]{FCRLBinary};
			SBUtils.releaseArray(_FCRLBinary);
			FCRLBinary = _FCRLBinary[0];
		}
		return retVal;
	}

   /**
    * Writes the to-be-signed list into tag as a SEQUENCE of version INTEGER, signature algorithm,
    * issuer, thisUpdate, then optional nextUpdate, revoked list and 0xA0 extensions, in that
    * order. FSignatureAlgorithm and FIssuer are used without a null check, so both must be set
    * before calling.
    */
   protected final void saveCertList(TElASN1ConstrainedTag tag, TElX509Certificate FSelf){
		byte[] tmp;
		tag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_SEQUENCE));
		tmp = null;
		try {
			TElASN1SimpleTag tmpTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_INTEGER));
			// The version is written as 1 whatever FVersion holds.
			tmp = SBBufferUtils.getByteArrayFromByte(SBUtils.toByte(1)/*CRLVersion*/);
			tmpTag.setContent(tmp);
		}
		finally
		{
			byte[][] _tmp = new byte[][]{tmp};
			SBUtils.releaseArray(_tmp);
			tmp = _tmp[0];
		}
		TElASN1ConstrainedTag sa = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		FSignatureAlgorithm.saveToTag(sa);
		TElASN1ConstrainedTag iss = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		FIssuer.saveToTag(iss);
		TElASN1SimpleTag tmpTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
		// Years from 2050 use GeneralizedTime and earlier years UTCTime, whose two-digit year
		// covers up to 2049 in X.509: a date in 2049 is written as UTCTime, one in 2050 as
		// GeneralizedTime.
		if (SBDateUtils.dateTimeGetYear(FThisUpdate) >= 2050) {
			tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_GENERALIZEDTIME));
			tmp = SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FThisUpdate));
			tmpTag.setContent(tmp);
			byte[][] _tmp = new byte[][]{tmp};
			SBUtils.releaseArray(_tmp);
			tmp = _tmp[0];
		}
		else {
			tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_UTCTIME));
			tmp = SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(FThisUpdate, false));
			tmpTag.setContent(tmp);
			byte[][] _tmp = new byte[][]{tmp};
			SBUtils.releaseArray(_tmp);
			tmp = _tmp[0];
		}
		// nextUpdate is written only when set; an empty date leaves the field out, so the revoked
		// list takes its position, which both parsers expect.
		if (!(SBDateUtils.isEmptyDateTime(FNextUpdate))) {
			 tmpTag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			 if (SBDateUtils.dateTimeGetYear(FNextUpdate) >= 2050) {
				tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_GENERALIZEDTIME));
				tmp = SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FNextUpdate));
				tmpTag.setContent(tmp);
				byte[][] _tmp = new byte[][]{tmp};
				SBUtils.releaseArray(_tmp);
				tmp = _tmp[0];
			 }
			 else {
				tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_UTCTIME));
				tmp = SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(FNextUpdate, false));
				tmpTag.setContent(tmp);
				byte[][] _tmp = new byte[][]{tmp};
				SBUtils.releaseArray(_tmp);
				tmp = _tmp[0];
			 }
		}
		// An empty item list writes no revoked-certificates SEQUENCE at all.
		if (FItems.getCount() > 0) {
			 saveRevokedCertificates((TElASN1ConstrainedTag)tag.getField(tag.addField(true)) );
		}
		// Extensions are wrapped in a constrained 0xA0 tag holding one child that receives them;
		// nothing is written when no extension is included and none other is held.
		if ((FExtensions.getIncluded() != 0) || (FExtensions.getOtherCount() > 0)) {
			 TElASN1ConstrainedTag exts = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			 exts.setTagId(SBUtils.toByte(0xA0));
			 TElASN1ConstrainedTag exts_ = (TElASN1ConstrainedTag)exts.getField(exts.addField(true));
			 FExtensions.saveToTag(exts_);
		}
   }

   /**
    * Writes each entry as a SEQUENCE of serial INTEGER, revocation time (same 2050 rule as
    * saveCertList) and, when any extension is included or held, an extensions element.
    */
   protected final void saveRevokedCertificates(TElASN1ConstrainedTag tag){
	   byte[] tmp;
	   int k;
	   tag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_SEQUENCE));
	   for (k = 0; k <= FItems.getCount() - 1; k++) {
		   TElASN1ConstrainedTag rcNode = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
		   rcNode.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_SEQUENCE));
		   TElASN1SimpleTag tmpTag = (TElASN1SimpleTag)rcNode.getField(rcNode.addField(false));
		   tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_INTEGER));
		   tmpTag.setContent(((TElRevocationItem)(FItems.getItem(k))).getSerialNumber());
		   tmpTag = (TElASN1SimpleTag)rcNode.getField(rcNode.addField(false));
		   if (SBDateUtils.dateTimeGetYear(((TElRevocationItem)(FItems.getItem(k))).getRevocationDate()) >= 2050) {
			  tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_GENERALIZEDTIME));
			  tmp = SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(((TElRevocationItem)FItems.getItem(k)).getRevocationDate()));
			  tmpTag.setContent(tmp);
			  byte[][] _tmp = new byte[][]{tmp};
			  SBUtils.releaseArray(_tmp);
			  tmp = _tmp[0];
		   }
		   else {
			  tmpTag.setTagId(SBUtils.toByte(SBASN1Tree.SB_ASN1_UTCTIME));
			  tmp = SBUtils.bytesOfString(SBDateUtils.dateTimeToUTCTime(((TElRevocationItem)FItems.getItem(k)).getRevocationDate(), false));
			  tmpTag.setContent(tmp);
			  byte[][] _tmp = new byte[][]{tmp};
			  SBUtils.releaseArray(_tmp);
			  tmp = _tmp[0];
		   }
		   if ((((TElRevocationItem)FItems.getItem(k)).getExtensions().getIncluded() != 0) || (((TElRevocationItem)FItems.getItem(k)).getExtensions().getOtherCount() > 0)) {
			  TElASN1ConstrainedTag exts = (TElASN1ConstrainedTag)rcNode.getField(rcNode.addField(true));
			  ((TElRevocationItem)FItems.getItem(k)).getExtensions().saveToTag(exts);
		   }
	   }
   }

   /**
    * Frees and removes items from the end so no element shifts during removal, then clears the
    * stored binary and the to-be-signed range. Null slots are removed without freeing.
    */
   protected final void clearList(){
	   while (FItems.getCount() > 0) {
		   if (FItems.getItem(FItems.getCount() - 1) != null) {
			   Object[] tempVar = new Object[]{(TElRevocationItem)(FItems.getItem(FItems.getCount() - 1))};
			   SBUtils.freeAndNil(tempVar);
			   TElRevocationItem ri = (TElRevocationItem)(tempVar[0]);
		   }
		   FItems.removeAt(FItems.getCount() - 1);
	   }
	   FCRLBinary = new byte[0];
	   FTBSOffset = 0;
	   FTBSLen = 0;
	}

   /**
    * Removes all entries and the stored encoding; issuer, dates, signature and extensions are not
    * reset here.
    */
   public final void clear(){
	   clearList();
   }

   /**
    * Tree-based parse of the to-be-signed list. i marks the signature algorithm's position: it
    * starts at 0, becomes 1 when a version INTEGER is present, and later fields are read relative
    * to it. Returns 0 on success, 8705 on structural errors, 8706 when the algorithm cannot be
    * parsed and 8709 when extensions appear without a version field.
    */
   protected final int parseCertList(TElASN1ConstrainedTag tag){
	  int i;
      i = 0;
      int result;
      result = 8705;
      if ((tag.getTagId() & 0xff) == SBASN1Tree.SB_ASN1_SEQUENCE && tag.getCount() >= 1) {
		  //an unconstrained first field is the version
		  if (!tag.getField(0).getIsConstrained()) {
			  if ((tag.getField(0).getTagId() & 0xff) == SBASN1Tree.SB_ASN1_INTEGER) {
				  // Only a one-byte version of 1 or 2 is accepted, and either sets FVersion to 2;
				  // a wrong value or a non-INTEGER first field returns 8705.
				  if (!(((TElASN1SimpleTag)tag.getField(0)).getContent() != null && ((TElASN1SimpleTag)tag.getField(0)).getContent().length == 1 && ((((TElASN1SimpleTag)tag.getField(0)).getContent()[0] & 0xff ) == 2 || (((TElASN1SimpleTag)tag.getField(0)).getContent()[0] & 0xff ) == 1))) {
					  return result;
				  } else {
					  FVersion = 2;
					  i =  i + 1;
				  }
			  }
			  else {
				 return result;
			  }
		  }
		  //now we have to have algorithm identifier
		  if (FSignatureAlgorithm != null) {
			  Object[] tempVar = new Object[]{FSignatureAlgorithm};
			  SBUtils.freeAndNil(tempVar);
			  FSignatureAlgorithm = (TElAlgorithmIdentifier) tempVar[0];
		  }
		  result = 8706;
		  try {
			  // The field at i is cast to a constrained tag; a failed cast or parse is reported as
			  // 8706 unless the default handler rethrows.
			  FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)tag.getField(i));
		  }
		  catch (java.lang.Exception e) {
			  if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) {
				 throw e;
			  }
			  return result;
		  }
		  result = 8705;
		  i =  i + 1;
		  //now we have to have issuer
		  if ((tag.getCount() > i) && tag.getField(i).getIsConstrained()) {
			  result = 8705;
			  if (!FIssuer.loadFromTag( (TElASN1ConstrainedTag)tag.getField(i), false)) {
				  return result;
			  }
		  } else {
			 return result;
		  }
		  //now we have to have thisUpdate
		  result = 8705;
		  if ((tag.getCount() > i + 1) && !tag.getField(i + 1).getIsConstrained()) {
				if ((tag.getField(i + 1).getTagId() & 0xff) == SBASN1Tree.SB_ASN1_UTCTIME) {
					  FThisUpdate =  SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(i + 1)).getContent()), false);
				} else if ((tag.getField(i + 1).getTagId() & 0xff) == SBASN1Tree.SB_ASN1_GENERALIZEDTIME) {
					  FThisUpdate =  SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(i + 1)).getContent()));
				} else {
						return result;
				}
		  } else {
			  return result;
		  }
	      //optional nextUpdate
	      if (tag.getCount() > i + 2) {
		      if (!tag.getField(i + 2).getIsConstrained()) {
					if ((tag.getField(i + 2).getTagId() & 0xff) == SBASN1Tree.SB_ASN1_UTCTIME) {
						  FNextUpdate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(i + 2)).getContent()), false);
					} else if ((tag.getField(i + 2).getTagId() & 0xff) == SBASN1Tree.SB_ASN1_GENERALIZEDTIME) {
						  FNextUpdate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) tag.getField(i + 2)).getContent()));
					} else {
						  return 0;
					}
			  }
			  else {
				 FNextUpdate = SBDateUtils.emptyDateTime();
				 i--;
			  }
	      } else {
			  FNextUpdate = SBDateUtils.emptyDateTime();
			  i--;
	      }
	      // A constrained SEQUENCE at i + 3 is the revoked list; after it i advances, so the next
	      // i + 3 points past it, where the 0xA0 extensions tag (0x80 | 0x20) may follow.
	      if (tag.getCount() > i + 3) {
			  if ((!tag.getField(i + 3).getIsConstrained()) || ((tag.getField(i + 3).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_SEQUENCE)) {
				  result = 0;
			  }
			  else {
				  result = parseRevokedCertificates((TElASN1ConstrainedTag) tag.getField(i + 3));
				  if (result != 0) {
					  return result;
				  }
				  i = i + 1;
			  }
			  if ((tag.getCount() > i + 3) && (tag.getField(i + 3).getIsConstrained()) &&  ((tag.getField(i + 3).getTagId() & 0xff) == (0x80 | 0x20))) {
					// Extensions require FVersion 2, which only a version field sets; otherwise
					// 8709.
					if (FVersion != 2) {
						 return 8709;
					}
					else {
						 result = FExtensions.loadFromTag((TElASN1ConstrainedTag) tag.getField(i + 3));
						 if (result != 0) {
							  return result;
						 }
					}
			  }
			  else {
				  return result;
			  }
		  }
	      result = 0;
	  }
      return result;
   }

   /**
    * Each child must be a constrained SEQUENCE of at least two fields: an INTEGER serial, then a
    * UTCTIME or GENERALIZEDTIME date. A third field is allowed only when FVersion is 2 (8709
    * otherwise). Any other shape returns 8705, and entries added before that point stay in FItems.
    */
   protected final int parseRevokedCertificates(TElASN1ConstrainedTag tag){
	       TElASN1ConstrainedTag rc;
		   byte[] serialNo;
		   Date revocationDate;
		   int i;
		   TSBInteger l;
		   TElRevocationItem ri;
		   byte[] ptr = new byte[0];
		   revocationDate = SBDateUtils.emptyDateTime();
		   l = new TSBInteger();
		   int result;
		   result = 8705;
		   if ((tag.getTagId() & 0xff) == SBASN1Tree.SB_ASN1_SEQUENCE) {
			    for (i = 0; i <= tag.getCount() - 1; i++) {
					 if ((!tag.getField(i).getIsConstrained()) || ((tag.getField(i).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_SEQUENCE)) {
						  return result;
					 }
					 rc = (TElASN1ConstrainedTag) tag.getField(i);
					 if (rc.getCount() < 2) {
						return result;
					 }
					// The entry is serialized twice: first with a null buffer so l receives the
					// needed length, then into an array of that size, which is cut to the length
					// written and kept as the entry's encoding.
					TSBInteger.assign(0).fpcDeepCopy(l);
					 rc.saveToBuffer(null, 0, l );
ptr = (byte[])system.fpc_setlength_dynarr_generic(ptr, new byte[TSBInteger.assign(l)], false, true);
					 rc.saveToBuffer(ptr, 0, l );
ptr = (byte[])system.fpc_setlength_dynarr_generic(ptr, new byte[TSBInteger.assign(l)], false, true);
					 if ((rc.getField(0).getIsConstrained()) || ((rc.getField(0).getTagId() & 0xff) != SBASN1Tree.SB_ASN1_INTEGER)) {
						  return result;
					 }
					 serialNo =  ((TElASN1SimpleTag)rc.getField(0)).getContent();
					 if ( (!rc.getField(1).getIsConstrained()) && ((rc.getField(1).getTagId() & 0xff) == SBASN1Tree.SB_ASN1_UTCTIME) ) {
						  revocationDate = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) rc.getField(1)).getContent()), false);
					 }
					 else  if ( (!rc.getField(1).getIsConstrained()) && ((rc.getField(1).getTagId() & 0xff) == SBASN1Tree.SB_ASN1_GENERALIZEDTIME) ) {
						  revocationDate = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) rc.getField(1)).getContent()));
					 }
					 else {
						  return result;
					 }
					 if ((rc.getCount() == 3) && (FVersion != 2)) {
						  return 8709;
					 }
					 ri = new TElRevocationItem(this);
					 // Entry extensions are parsed now when delayed loading is off or legacy mode
					 // is on; a two-field entry is marked loaded since it has none. Otherwise a
					 // three-field entry's extensions are left unloaded.
					 if ((rc.getCount() == 3) && ((!FUseDelayedLoad) || (FUseLegacyLoadMode))) {
						  int extResult = ri.getExtensions().loadFromTag((TElASN1ConstrainedTag) rc.getField(2));
						  if (extResult != 0) {
							  return extResult;
						  }
					 }
					 else if (rc.getCount() == 2) {
						  ri.getExtensions().FLoaded = true;
					 }
					 ri.setSerialNumber(serialNo);
					 ri.setRevocationDate(revocationDate);
					 ri.FEncoded = ptr;
					 FItems.add_2((Object)ri);
			    }
			  result = 0;
		   }
		   else {
			 result = 8705;
		   }
		   return result;
   }

   /**
    * True when indexOf finds an entry matching both the issuer attributes and the serial number.
    */
   @Override
   public boolean isPresent(TElX509Certificate certificate) {
      return indexOf(certificate) >= 0;
   }

   @Override
   public TElRevocationItem getCertItem(TElX509Certificate certificate){
       TElRevocationItem result;
       int i;
       i = indexOf(certificate);
       if (i <= -1) {
			result = null;
       }
	   else  {
			result = new TElRevocationItem(this);
			result.assign(((TElRevocationItem) FItems.getItem(i)));
       }
       return result;
   }

   /**
    * Matching has two stages. Every attribute of the CRL issuer must occur among the certificate's
    * issuer values for the same OID; if one is missing the result is -1 and no entry is examined.
    * Otherwise the first entry whose serial corresponds to the certificate gives the index. An
    * issuer with no attributes lets the serial decide alone.
    */
   public final int indexOf(TElX509Certificate certificate) {
       int result;
       boolean diff;
       TElByteArrayList oids;
       int k;
       result = -1;
       oids = new TElByteArrayList();
       try {
			diff = false;
			for (k = 0; k <= FIssuer.getCount() - 1; k++) {
			    certificate.getIssuerRDN().getValuesByOID(FIssuer.getOID(k), oids);
			    if (oids.indexOf(FIssuer.getValue(k)) < 0) {
						  diff = true;
			    		  break;
			    }
			}
       }
       finally
       {
	   	   // The OID value list is freed in finally even if a lookup throws.
	   	   Object[] tempVar = new Object[]{oids};
    	   SBUtils.freeAndNil(tempVar);
    	   oids = (TElByteArrayList) tempVar[0];
       }
       if (!diff) {
			for (k = 0; k <= FItems.getCount() - 1; k++) {
				 if (SBX509.serialNumberCorresponds(certificate, ((TElRevocationItem)(FItems.getItem(k))).FSerialNumber)) {
					  result = k;
					  break;
				 }
			}
       }
       return result;
   }

   /**
    * Returns 1 when the bytes load directly as a CRL with nonzero size, 2 when they load through
    * PEM, and 0 otherwise. Exceptions from either attempt go to the default handler and are
    * swallowed unless it asks for a rethrow.
    */
   public static int detectCRLFileFormat(byte[] buffer) {
	   int result;
	   TElCertificateRevocationList crl;
	   result = 0;
	   crl = new TElCertificateRevocationList(null);
	   try {
		   try {
			   crl.loadFromBuffer(buffer, 0, (buffer != null ? buffer.length : 0));
			   if (crl.getCRLSize() > 0) {
				   return 1;
			   }
		   }
		   catch (java.lang.Exception e) {
			   if (SBBaseClasses.defaultExceptionHandler(e, "")) {
				   throw e;
			   }
		   }
		   try {
			   int status;
			   // Tries PEM with an empty passphrase; status 0 or 7426 goes on, and any other
			   // status is raised as a PEM error and caught below. Status 7426 gives 2 even when
			   // nothing was loaded; status 0 gives 2 only when the loaded CRL has nonzero size.
			   status = crl.loadFromBufferPEM(buffer, "");
			   if (status != 0 && status != 7426) {
				   SBPEM.raisePEMError(status);
			   }
			   if (status != 7426 && crl.getCRLSize() <= 0) {
				   return result;
			   }
			   result = 2;
		   }
		   catch (java.lang.Exception e) {
				   if (SBBaseClasses.defaultExceptionHandler(e, "")) {
					  throw e;
				   }
		   }
	   }
	   finally 	   {
		   Object[] tempVar = new Object[]{crl};
		   SBUtils.freeAndNil(tempVar);
		   crl = (TElCertificateRevocationList) tempVar[0];
	   }
	   return result;
	}

   /**
    * Reads every remaining byte from the current position, restores the position before detecting,
    * and detects on the copy, so a successful call leaves the stream where it was.
    */
   public static int detectCRLFileFormat(TElStream stream)
   {
	  int result;
	  byte[] ptr = new byte[0];
	  int pos;
	  int size;
	  pos = (int)stream.getPosition();
	  size = (int)SBStreams.streamBytesRemaining(stream);
	  ptr = (byte[])system.fpc_setlength_dynarr_generic(ptr, new byte[size], false, true);
	  try {
		   byte[][] _ptr = new byte[][]{ptr};
		   SBStreams.streamRead(stream, _ptr, 0, size);
		   ptr = _ptr[0];
		   stream.setPosition(pos);
		   result = detectCRLFileFormat(ptr);
	  }
	  finally {
		   byte[][] _ptr = new byte[][]{ptr};
		   SBUtils.releaseArray(_ptr);
		   ptr = _ptr[0];
	  }
	  return result;
   }

   /**
    * Opens the file with mode 66 and detects on the resulting stream; any exception yields 0
    * unless the default handler rethrows.
    */
   public static int detectCRLFileFormat(String fileName)
   {
	   int result;
	   result = 0;
	   try {
		   TElFileStream stream = new TElFileStream(fileName, 66);
		   try {
			   result = detectCRLFileFormat(stream);
		   }
		   finally {
			   Object[] tempVar = new Object[]{stream};
			   SBUtils.freeAndNil(tempVar);
			   stream = (TElFileStream) tempVar[0];
		   }
	   }
	   catch (java.lang.Exception e2) {
		   if (SBBaseClasses.defaultExceptionHandler(e2, "")) {
			   throw e2;
		   }
	   }
	   return result;
   }

   /**
    * Reads the stream into a buffer with streamToBuffer and detects on that buffer; the stream is
    * not repositioned here.
    */
   public static int detectCRLFileFormat(Class<? extends TElCertificateRevocationList> aClass, InputStream stream) {
	   byte[] ptr = SBUtils.streamToBuffer(stream, 0);
	   int result = detectCRLFileFormat(ptr);
	   return result;
	}

   /**
    * Adds a new entry for the certificate, using its original serial number and the current UTC
    * time. Returns -1 when the certificate's issuer lacks one of this CRL's issuer attributes or
    * its serial is already listed; otherwise the new index.
    */
   public final int add(TElX509Certificate cert) {
      int result;
      boolean diff;
      TElByteArrayList oids;
      int k;
      result = -1;
      oids = new TElByteArrayList();
      try {
         diff = false;
         for (k = 0; k <= FIssuer.getCount() - 1; k++) {
            cert.getIssuerRDN().getValuesByOID(FIssuer.getOID(k), oids);
            if (oids.indexOf(FIssuer.getValue(k)) < 0) {
               diff = true;
               break;
            }
         }
      }
      finally {
   	      Object[] tempVar = new Object[]{oids};
    	  SBUtils.freeAndNil(tempVar);
    	  oids = (TElByteArrayList) tempVar[0];
      }
      if (!diff) {
         for (k = 0; k <= FItems.getCount() - 1; k++) {
            if (SBX509.serialNumberCorresponds(cert, ((TElRevocationItem)(FItems.getItem(k))).FSerialNumber)) {
               return result;
            }
         }
         TElRevocationItem ri = new TElRevocationItem(this);
         ri.FSerialNumber = SBX509.getOriginalSerialNumber(cert);
         ri.FRevocationDate = SBDateUtils.dateTimeUtcNow();
         result = FItems.add_2((Object)ri);
      }
      return result;
   }

   /**
    * Adds an entry by raw serial with no issuer check; an entry with equal bytes gives -1,
    * otherwise a copy of number is stored with the current UTC time and the new index is returned.
    */
   public final int add(byte[] number) {
      int result;
      result = -1;
      for (int k = 0; k <= FItems.getCount() - 1; k++) {
         if (SBBufferUtils.compareContent(((TElRevocationItem)(FItems.getItem(k))).FSerialNumber, number)) {
            return result;
         }
      }
      TElRevocationItem ri = new TElRevocationItem(this);
      ri.FSerialNumber =  SBBufferUtils.cloneArray(number);
      ri.FRevocationDate =  SBDateUtils.dateTimeUtcNow();
      result = FItems.add_2((Object)ri);
      return result;
   }

   /**
    * Uses the same issuer and serial match as indexOf, then frees the matching entry and removes
    * it; returns false when nothing matches.
    */
   public final boolean remove(TElX509Certificate cert){
       int k;
       boolean diff;
       TElByteArrayList oids;
       oids = new TElByteArrayList();
       int result;
       result = -1;
       try {
			diff = false;
			for (k = 0; k <= FIssuer.getCount() - 1; k++) {
			 cert.getIssuerRDN().getValuesByOID(FIssuer.getOID(k), oids);
			 if (oids.indexOf(FIssuer.getValue(k)) < 0) {
			    diff = true;
			    break;
			 }
			}
       }
       finally
       {
           Object[] tempVar = new Object[]{oids};
           SBUtils.freeAndNil(tempVar);
           oids = (TElByteArrayList) tempVar[0];
       }
       if (!diff) {
			for (k = 0; k <= FItems.getCount() - 1; k++) {
					if (SBX509.serialNumberCorresponds(cert, ((TElRevocationItem)(FItems.getItem(k))).FSerialNumber)) {
							result = k;
			               break;
			            }
			}
       }
       if (result == -1) {
          return false;
       }
       TElRevocationItem tempObj = ((TElRevocationItem)(FItems.getItem(result)));
       Object[] tempVar = new Object[]{(TElRevocationItem)(FItems.getItem(result))};
       SBUtils.freeAndNil(tempVar);
       tempObj = (TElRevocationItem)(tempVar[0]);
       FItems.removeAt(result);
       return true;
   }

   /**
    * An index that is negative or at least getCount() returns false instead of throwing.
    */
   public final boolean remove(int index) {
      if (index < 0 || FItems.getCount() <= index) {
          return false;
      }
      TElRevocationItem tempObj = ((TElRevocationItem)(FItems.getItem(index)));
      Object[] tempVar = new Object[]{(TElRevocationItem)(FItems.getItem(index))};
      SBUtils.freeAndNil(tempVar);
      tempObj = (TElRevocationItem)(tempVar[0]);
      FItems.removeAt(index);
      return true;
   }

   public final TElRevocationItem getItem(int Index) {
      return getItems(Index);
   }

   public final byte[] getSerialNumber(int Index) {
      return getSerialNumbers(Index);
   }

   public final Date getRevocationDate(int Index) {
      return getRevocationDates(Index);
   }

   protected final TElRevocationItem getItems(int i) {
      return ((TElRevocationItem)(FItems.getItem(i)));
   }

   /**
    * A null slot raises EElCRLError with code 8716 rather than a NullPointerException.
    */
   protected final byte[] getSerialNumbers(int i) {
      if (FItems.getItem(i) == null) {
         throw new EElCRLError(8716, "Internal error");
      }
      return ((TElRevocationItem)FItems.getItem(i)).FSerialNumber;
   }

   protected final Date getRevocationDates(int i) {
      if (FItems.getItem(i) == null) {
         throw new EElCRLError(8716, "Internal error");
      }
      return ((TElRevocationItem)FItems.getItem(i)).FRevocationDate;
   }

   public final int getCount() {
      return FItems.getCount();
   }

   /**
    * Appends the item without any duplicate or issuer check and reports success every time.
    */
   @Override
   protected boolean addItemToList(TElRevocationItem item) {
		FItems.add_2(item);
		return true;
   }

   /**
    * count 0 means read everything remaining; otherwise at most count bytes, so count 100 with 40
    * bytes left reads 40. Nothing to read returns 8705. The read may deliver fewer bytes than
    * asked, and only those are parsed; the temporary buffer is released on both paths.
    */
   @Override
   public int loadFromStream(TElStream stream, int count)
   {
	   int result;
	   int toRead;
	   byte[] tmp = new byte[0];
	   if (count != 0) {
		   toRead = (int)SBUtils.min(count, SBStreams.streamBytesRemaining(stream));
	   }
	   else {
		   toRead = (int)SBStreams.streamBytesRemaining(stream);
	   }
	   tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[toRead], false, true);
	   if (toRead <= 0) {
		   result = 8705;
	   }
	   else {
		   byte[][] _tmp = new byte[][]{tmp};
		   toRead = SBStreams.streamReadAvailable(stream, _tmp, 0, toRead);
		   tmp = _tmp[0];
		   result = loadFromBuffer(tmp, 0, toRead);
	   }
	   byte[][] _tmp = new byte[][]{tmp};
	   SBUtils.releaseArray(_tmp);
	   tmp = _tmp[0];
	   return result;
   }

	/**
	 * Parses the bytes streamToBuffer returns for count through the one-argument loadFromBuffer,
	 * then releases them.
	 */
	@Override
	public int loadFromStream(java.io.InputStream stream, int count) {
		byte[] tmp = SBUtils.streamToBuffer(stream, count);
		int result = loadFromBuffer(tmp);
		byte[][] _tmp = new byte[][]{tmp};
		SBUtils.releaseArray(_tmp);
		tmp = _tmp[0];
		return result;
	}

	/**
	 * Copies by re-parsing the other list's stored encoding rather than copying fields, so this
	 * object's delayed and legacy settings apply; a nonzero parse result throws EElCRLError. The
	 * argument must be a TElCertificateRevocationList, or the cast throws ClassCastException.
	 */
	@Override
	public void assign(TElAbstractCRL abstractCRL) {
	 	byte[] tmp = new byte[0];
	 	TElCertificateRevocationList _crl = (TElCertificateRevocationList)abstractCRL;
	 	if (loadFromBuffer(_crl.FCRLBinary, 0, (_crl.FCRLBinary != null ? _crl.FCRLBinary.length : 0)) != 0) {
	 		throw new EElCRLError("Invalid CRL");
	 	}
	 	setLocation(_crl.getLocation());
	 	byte[][] _tmp = new byte[][]{tmp};
	 	SBUtils.releaseArray(_tmp);
	 	tmp = _tmp[0];
	 }

	 /**
	  * Creates a new list and assigns this one to it; if assign throws, the new object is freed
	  * before the exception is rethrown, so the caller gets either a loaded copy or nothing.
	  */
	 @Override
	 public TElAbstractCRL clone_2() {
		TElAbstractCRL result;
	    result = new TElCertificateRevocationList(null);
	    try {
	       result.assign(this);
	    }
	    catch (java.lang.Throwable e) {
	       Object[] tempVar = new Object[]{result};
	       SBUtils.freeAndNil(tempVar);
	       result = (TElAbstractCRL) tempVar[0];
	       throw e;
	    }
	    return result;
	 }

   public static void fpc_init_typed_consts_helper()
   {
   }

   public boolean getUseDelayedLoad()
   {
       return FUseDelayedLoad;
   }

   public boolean getUseLegacyLoadMode()
   {
       return FUseLegacyLoadMode;
   }

   /**
    * Takes effect on the next load: when true the stream walker records entry extensions by offset
    * and skips them, when false they are parsed during the walk.
    */
   public void setUseDelayedLoad(boolean value)
   {
       FUseDelayedLoad = value;
   }

   /**
    * Chooses the parser for the next loadFromBuffer: true uses the tree-based
    * loadFromBufferLegacy, false the stream walker.
    */
   public void setUseLegacyLoadMode(boolean value)
   {
       FUseLegacyLoadMode = value;
   }

   static
   {
       fpc_init_typed_consts_helper();
   }

}
