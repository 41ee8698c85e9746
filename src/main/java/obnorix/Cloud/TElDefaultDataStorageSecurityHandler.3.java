package obnorix.Cloud;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElRelativeDistinguishedName;

/**
 * Loads the security info from a buffer and parses its key, data and authentication records.
 */
public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler {
	protected byte[] FAuthDigestAlgOID;
	protected byte[] FAuthDigestAlgParams;
	protected byte[] FAuthDigestValue;
	protected byte[] FDataEncryptionAlgorithmParams;
	protected int FDataEncryptionAlgorithmInt = 28677;
	protected ArrayList FKeyProtectionHandlers = new ArrayList();
	protected TElRelativeDistinguishedName FDataProps;
	protected long FDataSize;
	protected TSBDSDataAuthInfoType FAuthInfoType;
	protected TSBDSDigestLocation FAuthDigestLocation;
	protected int FAuthDigestAlgInt;
	protected long FAuthBlockSize;
	protected int FAuthHashSize;
	protected ArrayList FAuthDigests;
	protected int FVersion;
	protected TElCustomDataStorageEncodingHandler FEncodingHandler;
	protected boolean FReleaseEncodingHandler;
	protected byte[] FEncryptedProtectedUserData;
	protected byte[] FUnprotectedUserData;
	protected byte[] FSerializedMetadata;
	
	protected final void processKeyInfo(TElASN1ConstrainedTag tag) {
		// A key record must be exactly an OID followed by an OCTET STRING.
		if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)0x06, false)) || (!tag.getField(1).checkType((byte)0x04, false))) {
			throw new EElDataStorageError("Bad key info record");
		}
		byte[] oid = ((TElASN1SimpleTag)tag.getField(0)).getContent();
		byte[] value = ((TElASN1SimpleTag)tag.getField(1)).getContent();
		try {
			// The factory picks the handler class from the key-protection OID, and the OCTET
			// STRING holds that handler's own serialized state.
			TElDSCustomKeyProtectionHandler handler = SBDataStorage.keyProtectionHandlersFactory().createInstance(oid);
			try {
				handler.load(value);
			}
			catch (Throwable e) {
				// The handler is freed if load fails, so only fully loaded handlers are ever added
				// to FKeyProtectionHandlers.
				SBUtils.freeAndNil(new Object[]{ handler });
				throw e;
			}
			FKeyProtectionHandlers.add_2(handler);
		}
		finally {
			SBUtils.releaseArray(new byte[][]{/* by ref */ oid});
			SBUtils.releaseArray(new byte[][]{/* by ref */ value});
		}
	}
	
	@Override
	protected void internalLoad(byte[] SecurityInfo) {
		byte[] oid = new byte[0];
		byte[] parameters = new byte[0];
		TElASN1ConstrainedTag la_result = new TElASN1ConstrainedTag();
		try {
			if (!la_result.loadFromBuffer(SecurityInfo, 0, (SecurityInfo != null) ? SecurityInfo.length : 0)) {
				throw new EElDataStorageError("Bad security info");
			}
			// The buffer must hold a single top-level SEQUENCE. Its first five fields are required
			// and any extra fields are ignored.
			if ((la_result.getCount() != 1) || (!la_result.getField(0).checkType((byte)0x30, true))) {
				throw new EElDataStorageError("Bad security info");
			}
			TElASN1ConstrainedTag primary = (TElASN1ConstrainedTag)la_result.getField(0);
			if (primary.getCount() < 5) {
				throw new EElDataStorageError("Bad security info");
			}
			if (!primary.getField(0).checkType((byte)0x02, false)) {
				throw new EElDataStorageError("Bad security info");
			}
			FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)primary.getField(0));
			// Only versions 1 and 2 are accepted. The version also selects the data-info layout
			// read by processDataInfo.
			if (!(FVersion == 1 || FVersion == 2)) {
				throw new EElDataStorageError("Bad security info");
			}
			if (!primary.getField(1).checkType((byte)0x30, true)) {
				throw new EElDataStorageError("Bad security info");
			}
			// Fields are processed in order: data info, data encryption algorithm, key records,
			// then authentication info. A failure at any step throws before FSerializedMetadata is
			// set.
			processDataInfo((TElASN1ConstrainedTag)primary.getField(1));
			TElASN1CustomTag wrapper = primary.getField(2);
			byte[][] oidRef = new byte[][]{ oid };
			byte[][] parametersRef = new byte[][]{ parameters };
			int status = SBPKCS7Utils.processAlgorithmIdentifier(wrapper, oidRef, parametersRef, false);
			oid = oidRef[0];
			parameters = parametersRef[0];
			if (status != 0) {
				throw new EElDataStorageError("Bad security info");
			}
			FDataEncryptionAlgorithmParams = parameters;
			SBUtils.releaseArray(new byte[][]{/* by ref */ parameters});
			FDataEncryptionAlgorithmInt = SBConstants.getAlgorithmByOID(oid, false);
			SBUtils.releaseArray(new byte[][]{/* by ref */ oid});
			if (!primary.getField(3).checkType((byte)0x30, true)) {
				throw new EElDataStorageError("Bad security info");
			}
			TElASN1ConstrainedTag keysTag = (TElASN1ConstrainedTag)primary.getField(3);
			// An empty key SEQUENCE is accepted and adds no handlers. Each element must itself be
			// a SEQUENCE.
			for (int i = 0; i < keysTag.getCount(); i++) {
				if (!keysTag.getField(i).checkType((byte)0x30, true)) {
					throw new EElDataStorageError("Bad security info");
				}
				processKeyInfo((TElASN1ConstrainedTag)keysTag.getField(i));
			}
			if (!primary.getField(4).checkType((byte)0x30, true)) {
				throw new EElDataStorageError("Bad security info");
			}
			processAuthInfo((TElASN1ConstrainedTag)primary.getField(4));
			// The whole input is copied as metadata only after every part has parsed without
			// error.
			FSerializedMetadata = SBBufferUtils.cloneArray(SecurityInfo);
		}
		finally {
			// The parsed tree is freed on both success and failure.
			SBUtils.freeAndNil(new Object[]{ la_result });
		}
	}
	
	protected final void processDataInfo(TElASN1ConstrainedTag tag) {
		byte[] oid = new byte[0];
		byte[] parameters = new byte[0];
		int status;
		// The data-info layout depends on FVersion, so internalLoad must read the version before
		// calling this method. A version other than 1 or 2 matches no case.
		switch (FVersion) {
			case 1 :
			{
				// Version 1 is exactly a 64-bit data size and a properties SEQUENCE. Version 2
				// allows extra fields after these two.
				if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)0x02, false)) || (!tag.getField(1).checkType((byte)0x30, true))) {
					throw new EElDataStorageError("Bad security info");
				}
				FDataSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)tag.getField(0));
				FDataProps.loadFromTag((TElASN1ConstrainedTag)tag.getField(1), false);
				break;
			}
			case 2 :
			{
				if ((tag.getCount() < 3) || (!tag.getField(0).checkType((byte)0x02, false)) || (!tag.getField(1).checkType((byte)0x30, true))) {
					throw new EElDataStorageError("Bad security info");
				}
				FDataSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)tag.getField(0));
				FDataProps.loadFromTag((TElASN1ConstrainedTag)tag.getField(1), false);
				// In version 2 the third field is either an AlgorithmIdentifier naming an encoding
				// handler or an ASN.1 NULL; any other type is rejected.
				if (tag.getField(2).checkType((byte)0x30, true)) {
					TElASN1CustomTag infoTag = tag.getField(2);
					byte[][] oidRef = new byte[][]{ oid };
					byte[][] parametersRef = new byte[][]{ parameters };
					status = SBPKCS7Utils.processAlgorithmIdentifier(infoTag, oidRef, parametersRef, false);
					oid = oidRef[0];
					parameters = parametersRef[0];
					if (status != 0) {
						throw new EElDataStorageError("Bad security info");
					}
					// Any previous encoding handler is released before the new one is stored, and
					// the flag marks the new one as owned by this object.
					releaseEncodingHandler();
					FEncodingHandler = SBDataStorage.dataStorageEncodingHandlersFactory().createInstance(oid, parameters);
					FReleaseEncodingHandler = true;
					SBUtils.releaseArray(new byte[][]{/* by ref */ oid});
					SBUtils.releaseArray(new byte[][]{/* by ref */ parameters});
				}
				else {
					if (!tag.getField(2).checkType((byte)0x05, false)) {
						throw new EElDataStorageError("Bad security info");
					}
				}
				// The associated-data sequence is optional: when it is absent or not a SEQUENCE,
				// both user-data fields keep their previous values.
				if ((tag.getCount() >= 4) && (tag.getField(3).checkType((byte)0x30, true))) {
					TElASN1ConstrainedTag associatedDataTag = (TElASN1ConstrainedTag)tag.getField(3);
					// [0] holds the unprotected user data, [1] the encrypted protected user data
					status = 0;
					// The unprotected [0] element is optional; status counts how many leading
					// elements were consumed.
					if ((associatedDataTag.getCount() > 0) && (associatedDataTag.getField(0).checkType((byte)0x80, false))) {
						status++;
						FUnprotectedUserData = ((TElASN1SimpleTag)associatedDataTag.getField(0)).getContent();
					}
					// The index advances only when [0] was present, so [1] is found either at
					// position 0 or at position 1; a lone [1] is still read.
					if ((associatedDataTag.getCount() > status) && (associatedDataTag.getField(status).checkType((byte)0x81, false))) {
						FEncryptedProtectedUserData = ((TElASN1SimpleTag)associatedDataTag.getField(status)).getContent();
					}
				}
				break;
			}
		}
		// This runs for both versions, after the encoding handler and the encrypted user data have
		// been read.
		tryDecryptProtectedUserData();
	}
	
	protected final void processAuthInfo(TElASN1ConstrainedTag tag) {
		try {
			byte[] digestAlgOID = new byte[0];
			byte[] algoParams = new byte[0];
			int status;
			if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)0x06, false)) || (!tag.getField(1).checkType((byte)0x04, false))) {
				throw new EElAuthInfoError("Bad data authentication info");
			}
			byte[] algOID = ((TElASN1SimpleTag)tag.getField(0)).getContent();
			byte[] rawInfo = ((TElASN1SimpleTag)tag.getField(1)).getContent();
			try {
				// The authentication type is chosen by exact OID content. An OID matching none of
				// the three branches leaves FAuthInfoType and the digest fields unchanged, and no
				// error is raised.
				if (SBBufferUtils.compareContent(algOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_NONE)) {
					FAuthInfoType = TSBDSDataAuthInfoType.aitNone;
				}
				else if (SBBufferUtils.compareContent(algOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_BASIC)) {
					FAuthInfoType = TSBDSDataAuthInfoType.aitBasic;
					TElASN1ConstrainedTag varInfoTag = new TElASN1ConstrainedTag();
					try {
						if (!varInfoTag.loadFromBuffer(rawInfo, 0, (rawInfo != null) ? rawInfo.length : 0)) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						if ((varInfoTag.getCount() != 1) || (!varInfoTag.getField(0).checkType((byte)0x30, true))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						TElASN1ConstrainedTag infoTag = (TElASN1ConstrainedTag)varInfoTag.getField(0);
						// The basic form is exactly a digest AlgorithmIdentifier followed by the
						// digest value as an OCTET STRING.
						if ((infoTag.getCount() != 2) || (!infoTag.getField(0).checkType((byte)0x30, true)) || (!infoTag.getField(1).checkType((byte)0x04, false))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						byte[][] oidRef = new byte[][]{ digestAlgOID };
						byte[][] paramsRef = new byte[][]{ algoParams };
						status = SBPKCS7Utils.processAlgorithmIdentifier(infoTag.getField(0), oidRef, paramsRef, false);
						digestAlgOID = oidRef[0];
						algoParams = paramsRef[0];
						if (status != 0) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						FAuthDigestAlgOID = digestAlgOID;
						FAuthDigestAlgParams = algoParams;
						FAuthDigestValue = ((TElASN1SimpleTag)infoTag.getField(1)).getContent();
						FAuthDigestAlgInt = SBConstants.getAlgorithmByOID(digestAlgOID, false);
					}
					finally {
						SBUtils.freeAndNil(new Object[]{ varInfoTag });
					}
				}
				else if (SBBufferUtils.compareContent(algOID, SBDataStorage.SB_OID_ELDOS_AUTHINFO_EXTENDED)) {
					FAuthInfoType = TSBDSDataAuthInfoType.aitExtended;
					TElASN1ConstrainedTag extInfoTag = new TElASN1ConstrainedTag();
					try {
						if (!extInfoTag.loadFromBuffer(rawInfo, 0, (rawInfo != null) ? rawInfo.length : 0)) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						if ((extInfoTag.getCount() != 1) || (!extInfoTag.getField(0).checkType((byte)0x30, true))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						TElASN1ConstrainedTag infoTag = (TElASN1ConstrainedTag)extInfoTag.getField(0);
						// The extended form needs at least four fields in a fixed order: digest
						// algorithm, block size, hash size and the enumerated digest location. Any
						// further fields are read only for the local location.
						if ((infoTag.getCount() < 4) || (!infoTag.getField(0).checkType((byte)0x30, true)) || (!infoTag.getField(1).checkType((byte)0x02, false)) || (!infoTag.getField(2).checkType((byte)0x02, false)) || (!infoTag.getField(3).checkType((byte)0x0A, false))) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						byte[][] oidRef = new byte[][]{ digestAlgOID };
						byte[][] paramsRef = new byte[][]{ algoParams };
						status = SBPKCS7Utils.processAlgorithmIdentifier(infoTag.getField(0), oidRef, paramsRef, false);
						digestAlgOID = oidRef[0];
						algoParams = paramsRef[0];
						if (status != 0) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						FAuthDigestAlgOID = digestAlgOID;
						FAuthDigestAlgInt = SBConstants.getAlgorithmByOID(digestAlgOID, false);
						SBUtils.releaseArray(new byte[][]{/* by ref */ digestAlgOID});
						FAuthDigestAlgParams = algoParams;
						SBUtils.releaseArray(new byte[][]{/* by ref */ algoParams});
						FAuthBlockSize = SBASN1Tree.asn1ReadInteger64((TElASN1SimpleTag)infoTag.getField(1));
						long offset = 0L;
						// A zero or negative block size is rejected here, before it can be used as
						// the offset step for the block hashes.
						if (FAuthBlockSize <= 0L) {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						FAuthHashSize = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)infoTag.getField(2));
						status = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)infoTag.getField(3));
						// The location code is read as an int and compared with the low byte of
						// each location constant; any other value is rejected.
						if (status == (SBDataStorage.SB_DIGEST_LOCATION_LOCAL & 0xff)) {
							FAuthDigestLocation = TSBDSDigestLocation.dlLocal;
						}
						else if (status == (SBDataStorage.SB_DIGEST_LOCATION_APPENDED_TO_DATA & 0xff)) {
							FAuthDigestLocation = TSBDSDigestLocation.dlAppended;
						}
						else if (status == (SBDataStorage.SB_DIGEST_LOCATION_EMBEDDED_TO_DATA & 0xff)) {
							FAuthDigestLocation = TSBDSDigestLocation.dlEmbedded;
						}
						else {
							throw new EElAuthInfoError("Bad data authentication info");
						}
						// Only a local digest location carries a fifth element with the per-block
						// hash list; appended and embedded digests leave FAuthDigests untouched.
						if (FAuthDigestLocation.fpcOrdinal() == 0) {
							if ((infoTag.getCount() < 5) || (!infoTag.getField(4).checkType((byte)0x30, true))) {
								throw new EElAuthInfoError("Bad data authentication info");
							}
							TElASN1ConstrainedTag hashesTag = (TElASN1ConstrainedTag)infoTag.getField(4);
							for (int i = 0; i < hashesTag.getCount(); i++) {
								if (!hashesTag.getField(i).checkType((byte)0x04, false)) {
									throw new EElAuthInfoError("Bad data authentication info");
								}
								// Each stored hash covers one block, and its offset is the block
								// index times FAuthBlockSize: with a block size of 4096, the third
								// hash gets offset 8192.
								FAuthDigests.add_2(new TElDSDataBlockHash(offset, ((TElASN1SimpleTag)hashesTag.getField(i)).getContent()));
								offset += FAuthBlockSize;
							}
						}
					}
					finally {
						SBUtils.freeAndNil(new Object[]{ extInfoTag });
					}
				}
			}
			finally {
				SBUtils.releaseArray(new byte[][]{/* by ref */ algOID});
				SBUtils.releaseArray(new byte[][]{/* by ref */ rawInfo});
			}
		}
		catch (Throwable thrown) {
			// Checked throwables from the nested parsing are passed to rethrow$, so this method
			// declares none.
			throw rethrow$(thrown);
		}
	}
}
