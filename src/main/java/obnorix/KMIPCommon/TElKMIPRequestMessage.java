/*
 * Builds and reads the request form of a KMIP message, turning its header settings, credentials
 * and batch items into a tree of TElKMIPNode objects and back. saveToNode writes one
 * request-header child holding the protocol version and each optional header field that is set,
 * appends one child per set batch item after the header, and finally adds a batch count equal to
 * the items written. loadFromNode checks the root tag, clears the object, then walks the children,
 * sending header fields and batch items to their own branches and recording problems through
 * SBKMIPCommon.parsingError in the shared FLoadResult and FLoadErrorMessage fields. Batch items
 * are created by operation code through TElKMIPBatchItemFactory, so addBatchItem has to run before
 * an item can be loaded or assigned.
 */
package obnorix.KMIPCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Request message that adds request-header settings and credentials to the protocol version, time
 * stamp, attestation types and batch items it inherits from TElKMIPMessage.
 */
public class TElKMIPRequestMessage extends TElKMIPMessage {
	/**
	 * setBatchErrorContinuationOption accepts only 1 to 3, clear resets it to 2, and saveToNode
	 * leaves it out while it is 2.
	 */
	protected int FBatchErrorContinuationOption;
	protected boolean FAsynchronousIndicator;
	protected int FMaximumResponseSize;
	protected boolean FBatchOrderOption;
	/**
	 * FMaximumResponseSize is written only while this flag is true; setMaximumResponseSize sets
	 * both together, and clear resets only the flag.
	 */
	protected boolean FIsSetMaximumResponseSize;
	/**
	 * Created along with the object and released in Destroy; clear empties it but keeps the same
	 * list instance.
	 */
	protected TElKMIPCredentialList FAuthentications = new TElKMIPCredentialList();
	protected boolean FAttestationCapableIndicator;
	
	public TElKMIPRequestMessage() {
		super();
		// clear sets the defaults, including the batch error continuation option of 2 that
		// saveToNode treats as absent.
		this.clear();
	}
	
	public TElKMIPRequestMessage(int major, int minor) {
		// The default constructor runs first, so its clear cannot reset the version set here.
		this();
		this.FProtocolVersion.setMajor(major);
		this.FProtocolVersion.setMinor(minor);
	}
	
	@Override
	public void Destroy() {
		// freeAndNil takes an array slot rather than the field, so the slot is read back into the
		// field before the base class is torn down.
		Object[] tempObjects = new Object[] {this.FAuthentications};
		SBUtils.freeAndNil(tempObjects);
		this.FAuthentications = (TElKMIPCredentialList) tempObjects[0];
		super.Destroy();
	}
	
	@Override
	public void clear() {
		// Base fields are reset first; FMaximumResponseSize keeps its old number, but with the
		// flag cleared it is no longer written.
		super.clear();
		this.FAuthentications.clear();
		this.FAsynchronousIndicator = false;
		this.FAttestationCapableIndicator = false;
		this.FBatchErrorContinuationOption = 2;
		this.FBatchOrderOption = false;
		this.FIsSetMaximumResponseSize = false;
	}
	
	@Override
	public void saveToNode(TElKMIPNode node) {
		int i = 0;
		int j = 0;
		int k = 0;
		int L = 0;
		// The check comes before node is touched, so a message that fails it leaves node
		// unchanged.
		if (!this.isSet()) {
			throw new EElKMIPError("Invalid Message");
		}
		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_MESSAGE));
		node.setTagType(1);
		// i is the index of the request-header child; header fields are appended to it in a fixed
		// order: protocol version, maximum response size, asynchronous indicator, attestation
		// capable indicator, attestation types, authentication, batch error continuation option,
		// batch order option, time stamp, then batch count.
		i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_HEADER)));
		// The index returned by addChildNode(null) is used to fetch that new child, which the
		// protocol version then fills.
		this.FProtocolVersion.saveToNode(node.getChildNode(i).getChildNode(node.getChildNode(i).addChildNode(null)));
		if (this.FIsSetMaximumResponseSize) {
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE), 2, this.FMaximumResponseSize, null));
		}
		// Boolean flags are written only when true, so a false indicator and an absent one encode
		// the same way.
		if (this.FAsynchronousIndicator) {
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR), this.FAsynchronousIndicator));
		}
		if (this.FAttestationCapableIndicator) {
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR), this.FAttestationCapableIndicator));
		}
		// k is the last index; the do-while runs only when k is at least 0, so an empty
		// attestation list writes nothing.
		k = this.FAttestationTypes.getCount() - 1;
		if (k >= 0) {
			j = -1;
			do {
				j++;
				node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE), 
						5,
						this.getAttestationTypes(j), 
						null));
			} while (!(k <= j));
		}
		// One authentication child collects every credential; credentials whose isSet is false are
		// skipped, so this child stays empty when none of them is set.
		if (this.FAuthentications.getCount() > 0) {
			j = node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_AUTHENTICATION)));
			k = this.FAuthentications.getCount() - 1;
			if (k >= 0) {
				L = -1;
				do {
					L++;
					if (this.FAuthentications.getItem(L).isSet()) {
						this.FAuthentications.getItem(L).saveToNode(node.getChildNode(i).getChildNode(j).getChildNode(node.getChildNode(i).getChildNode(j).addChildNode(null)));
					}
				} while (!(k <= L));
			}
		}
		// 2 is the value clear stores, so it is left out; any other stored value is written.
		if (this.FBatchErrorContinuationOption != 2) {
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION), 5, this.FBatchErrorContinuationOption, null));
		}
		if (this.FBatchOrderOption) {
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ORDER_OPTION), this.FBatchOrderOption));
		}
		if (this.FIsSetTimeStamp) {
			node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP), this.FTimeStamp));
		}
		// Batch items go directly under the message node after the header, and L counts only the
		// items that are set. Example: three items where the second is not set give L = 2 and a
		// batch count of 2.
		k = this.FBatchItems.getCount() - 1;
		j = -1;
		L = 0;
		if (k >= 0) {
			j = -1;
			do {
				j++;
				if (this.getBatchItems(j).isSet()) {
					L++;
					this.getBatchItems(j).saveToNode(node.getChildNode(node.addChildNode(null)));
				}
			} while (!(k <= j));
		}
		// The header child is already in node when this is thrown.
		if (L == 0) {
			throw new EElKMIPError("Message must contain batch items");
		}
		// The count is appended last inside the header, after the time stamp, even though the
		// items it counts sit after the header in node.
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT), 2, L, null));
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node, boolean strict) {
		TElKMIPNode nodeHeader = null;
		int i = 0;
		int j = 0;
		int k = 0;
		int L = 0;
		int l2 = 0;
		int m = 0;
		// bcReaded holds the batch count from the header and m counts batch-item children; both
		// are compared after the loop.
		int bcReaded = 0;
		int authIndex = 0;
		int authLast = 0;
		int credIndex = 0;
		int credLast = 0;
		// Each flag marks a header field seen once; a second occurrence is reported as a
		// duplicate, yet its value still overwrites the first.
		boolean headerRead = false;
		boolean pvRead = false;
		boolean misfRead = false;
		boolean aiRead = false;
		boolean attCapIndRead = false;
		boolean authRead = false;
		boolean becoRead = false;
		boolean borRead = false;
		boolean tsRead = false;
		boolean bcRead = false;
		// A wrong root tag is reported and the method returns without clearing, so the earlier
		// contents stay.
		if (SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_MESSAGE) == false) {
			// The one-element arrays serve as out-parameters so parsingError can update
			// FLoadResult and FLoadErrorMessage; each is copied back right after the call.
			int[] loadResult = new int[] {this.FLoadResult};
			String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
			this.FLoadResult = loadResult[0];
			this.FLoadErrorMessage = loadErrorMessage[0];
		} else {
			// Drops this class's earlier header values and credentials, plus whatever the base
			// clear resets, before new values are added.
			this.clear();
			k = node.getChildNodesCount() - 1;
			m = 0;
			bcReaded = 0;
			if (k >= 0) {
				j = -1;
				do {
					j++;
					// Only the request header and batch items are accepted at the top level; they
					// may come in any order, and any number of batch items is allowed.
					if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_HEADER) == false) {
						if (SBBufferUtils.compareContent(node.getChildNode(j).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM) == false) {
							int[] loadResult = new int[] {this.FLoadResult};
							String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = loadErrorMessage[0];
						} else {
							// m counts every batch-item child, including ones whose operation is
							// missing or out of range, so the header count is checked against all
							// items present.
							m++;
							l2 = node.getChildNode(j).getChildNodesCount() - 1;
							boolean opFound = false;
							L = -1;
							if (l2 >= 0) {
								i = -1;
								do {
									i++;
									// Only the first operation child is used; the break ends the
									// search there.
									if (SBBufferUtils.compareContent(node.getChildNode(j).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION) == true) {
										L = node.getChildNode(j).getChildNode(i).getValueAsInteger();
										// known operation codes are 1..41
										if (((L < 1) || (L > 41)) && !strict) {
											throw new EElKMIPError("Unknown Operation");
										}
										opFound = true;
										break;
									}
								} while (!(l2 <= i));
							}
							if (!opFound && !strict) {
								throw new EElKMIPError("Invalid Message");
							}
							// An item is added even when L stayed -1 or is out of range, but it is
							// loaded from the node only when L is 1 to 41.
							int itemIndex = this.addBatchItem(L);
							if ((L >= 1) && (L <= 41)) {
								this.getBatchItems(itemIndex).loadFromNode(node.getChildNode(j), strict);
							}
						}
					} else {
						// A second header is reported as a duplicate but its fields are still
						// read, and they share the per-field flags, so repeats across headers are
						// reported too.
						if (headerRead) {
							int[] loadResult = new int[] {this.FLoadResult};
							String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
							this.FLoadResult = loadResult[0];
							this.FLoadErrorMessage = loadErrorMessage[0];
						} else {
							headerRead = true;
						}
						nodeHeader = node.getChildNode(j);
						l2 = nodeHeader.getChildNodesCount() - 1;
						if (l2 >= 0) {
							i = -1;
							do {
								i++;
								// Each tag is tested in turn; a matched tag uses its own flag to
								// catch a repeat, and the innermost else reports an unknown field.
								if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PROTOCOL_VERSION) == false) {
									if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE) == false) {
										if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR) == false) {
											if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR) == false) {
												if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTESTATION_TYPE) == false) {
													if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_AUTHENTICATION) == false) {
														if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION) == false) {
															if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ORDER_OPTION) == false) {
																if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TIME_STAMP) == false) {
																	if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_COUNT) == false) {
																		int[] loadResult = new int[] {this.FLoadResult};
																		String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
																		SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
																		this.FLoadResult = loadResult[0];
																		this.FLoadErrorMessage = loadErrorMessage[0];
																	} else {
																		if (bcRead) {
																			int[] loadResult = new int[] {this.FLoadResult};
																			String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
																			SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
																			this.FLoadResult = loadResult[0];
																			this.FLoadErrorMessage = loadErrorMessage[0];
																		} else {
																			bcRead = true;
																		}
																		// The count is only stored here; the comparison with
																		// m happens after all children are read.
																		bcReaded = nodeHeader.getChildNode(i).getValueAsInteger();
																	}
																} else {
																	if (tsRead) {
																		int[] loadResult = new int[] {this.FLoadResult};
																		String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
																		SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
																		this.FLoadResult = loadResult[0];
																		this.FLoadErrorMessage = loadErrorMessage[0];
																	} else {
																		tsRead = true;
																	}
																	// setTimeStamp also sets FIsSetTimeStamp, so a
																	// loaded time stamp is written again by saveToNode.
																	this.setTimeStamp(nodeHeader.getChildNode(i).getValueAsDateTime());
																}
															} else {
																if (borRead) {
																	int[] loadResult = new int[] {this.FLoadResult};
																	String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
																	SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
																	this.FLoadResult = loadResult[0];
																	this.FLoadErrorMessage = loadErrorMessage[0];
																} else {
																	borRead = true;
																}
																this.FBatchOrderOption = nodeHeader.getChildNode(i).getValueAsBoolean();
															}
														} else {
															if (becoRead) {
																int[] loadResult = new int[] {this.FLoadResult};
																String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
																SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
																this.FLoadResult = loadResult[0];
																this.FLoadErrorMessage = loadErrorMessage[0];
															} else {
																becoRead = true;
															}
															// The value is stored before the range check, so an
															// out-of-range option stays in the field after the
															// error is reported.
															this.FBatchErrorContinuationOption = nodeHeader.getChildNode(i).getValueAsInteger();
															if ((this.FBatchErrorContinuationOption < 1)
																	|| (this.FBatchErrorContinuationOption > 3))  {
																int[] loadResult = new int[] {this.FLoadResult};
																String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
																SBKMIPCommon.parsingError(4, "Unknown Batch Error Continuation Option", strict, loadResult, loadErrorMessage);
																this.FLoadResult = loadResult[0];
																this.FLoadErrorMessage = loadErrorMessage[0];
															}
														}
													} else {
														if (authRead) {
															int[] loadResult = new int[] {this.FLoadResult};
															String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
															SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
															this.FLoadResult = loadResult[0];
															this.FLoadErrorMessage = loadErrorMessage[0];
														} else {
															authRead = true;
														}
														// Each credential child is scanned for its
														// credential type; the first type found creates a
														// credential of that type through add, and that
														// credential loads itself from the whole credential
														// node. A credential child with no type adds
														// nothing.
														try {
															authLast = nodeHeader.getChildNode(i).getChildNodesCount() - 1;
															if (authLast >= 0) {
																authIndex = -1;
																do {
																	authIndex++;
																	// Children of the authentication node with other
																	// tags are passed over without an error.
																	if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getChildNode(authIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL) == true) {
																		credLast = nodeHeader.getChildNode(i).getChildNode(authIndex).getChildNodesCount() - 1;
																		if (credLast >= 0) {
																			credIndex = -1;
																			do {
																				credIndex++;
																				if (SBBufferUtils.compareContent(nodeHeader.getChildNode(i).getChildNode(authIndex).getChildNode(credIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CREDENTIAL_TYPE) == true) {
																					this.FAuthentications.getItem(this.FAuthentications
																							.add(nodeHeader.getChildNode(i).getChildNode(authIndex).getChildNode(credIndex).getValueAsInteger()))
																							.loadFromNode(nodeHeader.getChildNode(i).getChildNode(authIndex));
																					break;
																				}
																			} while (credLast > credIndex);
																		}
																	}
																} while(!(authLast <= authIndex));
															}
														} catch (Exception loadCredentialEx) {
															// Dumping happens only when a dumper exists and its
															// level ordinal is non-zero; the node dumped is the
															// credential child at authIndex when the exception
															// arose.
															if ( (SBDumper.Dumper != null) ? (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) : false ) {
																String[] errorText = new String[] {""};
																system.fpc_unicodestr_concat(errorText, "Error on load Credential: ", loadCredentialEx.getMessage());
																SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, 
																		nodeHeader.getInternalObjectID(),
																		"KMIPCommon",
																		"SBKMIPMessage",
																		"TElKMIPRequestMessage",
																		"LoadFromNode", 
																		errorText[0]);
																SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, 
																		nodeHeader.getInternalObjectID(),
																		"KMIPCommon",
																		"SBKMIPMessage",
																		"TElKMIPRequestMessage",
																		"LoadFromNode", 
																		"Node with an error:");
																SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, 
																		nodeHeader.getInternalObjectID(),
																		"KMIPCommon",
																		"SBKMIPMessage",
																		"TElKMIPRequestMessage",
																		"LoadFromNode",
																		nodeHeader.getChildNode(i).getChildNode(authIndex));
															}
															// An exception ends the whole authentication scan,
															// so later credentials in this node are not loaded,
															// while earlier ones stay in the list; the failure
															// is reported once as an invalid credential.
															int[] loadResult = new int[] {this.FLoadResult};
															String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
															SBKMIPCommon.parsingError(5, "Invalid Credential", strict, loadResult, loadErrorMessage);
															this.FLoadResult = loadResult[0];
															this.FLoadErrorMessage = loadErrorMessage[0];
														}
													}
												} else {
													// The type is added before the 1 to 3 range check,
													// so an unknown type is kept in the list as well as
													// reported. Attestation types may repeat, so there
													// is no read flag for them.
													int attestationType = nodeHeader.getChildNode(i).getValueAsInteger();
													this.addAttestationType(attestationType);
													if ((attestationType < 1)
															|| (attestationType > 3)) {
														int[] loadResult = new int[] {this.FLoadResult};
														String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
														SBKMIPCommon.parsingError(4, "Unknown Attestation Type", strict, loadResult, loadErrorMessage);
														this.FLoadResult = loadResult[0];
														this.FLoadErrorMessage = loadErrorMessage[0];
													}
												}
											} else {
												if (attCapIndRead) {
													int[] loadResult = new int[] {this.FLoadResult};
													String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
													SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
													this.FLoadResult = loadResult[0];
													this.FLoadErrorMessage = loadErrorMessage[0];
												} else {
													attCapIndRead = true;
												}
												this.FAttestationCapableIndicator = nodeHeader.getChildNode(i).getValueAsBoolean();
											}
										} else {
											if (aiRead) {
												int[] loadResult = new int[] {this.FLoadResult};
												String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
												SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
												this.FLoadResult = loadResult[0];
												this.FLoadErrorMessage = loadErrorMessage[0];
											} else {
												aiRead = true;
											}
											this.FAsynchronousIndicator = nodeHeader.getChildNode(i).getValueAsBoolean();
										}
									} else {
										if (misfRead) {
											int[] loadResult = new int[] {this.FLoadResult};
											String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
											this.FLoadResult = loadResult[0];
											this.FLoadErrorMessage = loadErrorMessage[0];
										} else {
											misfRead = true;
										}
										// setMaximumResponseSize marks the size as set, so
										// saveToNode writes it again.
										this.setMaximumResponseSize(nodeHeader.getChildNode(i).getValueAsInteger());
									}
								} else {
									if (pvRead) {
										int[] loadResult = new int[] {this.FLoadResult};
										String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
										this.FLoadResult = loadResult[0];
										this.FLoadErrorMessage = loadErrorMessage[0];
									} else {
										pvRead = true;
									}
									// A failing protocol version is logged and reported like a
									// credential failure, and reading goes on with the next header
									// field.
									try  {
										this.FProtocolVersion.loadFromNode(nodeHeader.getChildNode(i));
									} catch (Exception loadProtEx) {
										if ( (SBDumper.Dumper != null) ? (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) : false ) {
											String[] errorText = new String[] {""};
											system.fpc_unicodestr_concat(errorText, "Error on load ProtocolVersion: ", loadProtEx.getMessage());
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, 
													nodeHeader.getInternalObjectID(),
													"KMIPCommon",
													"SBKMIPMessage",
													"TElKMIPRequestMessage",
													"LoadFromNode", 
													errorText[0]);
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, 
													nodeHeader.getInternalObjectID(),
													"KMIPCommon",
													"SBKMIPMessage",
													"TElKMIPRequestMessage",
													"LoadFromNode", 
													"Node with an error:");
											SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, 
													nodeHeader.getInternalObjectID(),
													"KMIPCommon",
													"SBKMIPMessage",
													"TElKMIPRequestMessage",
													"LoadFromNode",
													nodeHeader.getChildNode(i));
										}
										int[] loadResult = new int[] {this.FLoadResult};
										String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
										SBKMIPCommon.parsingError(5, "Invalid Protocol Version", strict, loadResult, loadErrorMessage);
										this.FLoadResult = loadResult[0];
										this.FLoadErrorMessage = loadErrorMessage[0];
									}
								}
							} while (!(l2 <= i));
						}
					}
				} while(!(k <= j));
			}
			// The message must pass isSet, and the header batch count must equal the number of
			// batch-item children and be non-zero. Example: a count of 2 with 3 batch items fails,
			// as does a missing count, which leaves bcReaded at 0.
			if (!this.isSet() || (bcReaded != m) || (bcReaded == 0)) {
				int[] loadResult = new int[] {this.FLoadResult};
				String[] loadErrorMessage = new String[] {this.FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Message", strict, loadResult, loadErrorMessage);
				this.FLoadResult = loadResult[0];
				this.FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}
	
	/**
	 * Copies message into this object after clear. Batch items are recreated through addBatchItem
	 * with each source item's operation and then filled by their own assign, and credentials are
	 * copied through the list's assign.
	 */
	public final void assign(TElKMIPRequestMessage message) {
		TElKMIPBatchItemFactory factory = null;
		Object[] tempObjects = null;
		int i = 0;
		int j = 0;
		int k = 0;
		int L = 0;
		this.clear();
		this.FProtocolVersion.assign(message.getProtocolVersion());
		this.FTimeStamp = message.getTimeStamp();
		this.FIsSetTimeStamp = message.getIsSetTimeStamp();
		k = message.getAttestationTypeCount() - 1;
		if (k >= 0) {
			L = -1;
			do {
				L++;
				this.addAttestationType(message.getAttestationType(L));
			}while (!(k <= L));
		}
		factory = new TElKMIPBatchItemFactory();
		try {
			// Items are appended in the source message's order.
			k = message.getBatchCount() - 1;
			if (k >= 0) {
				i = -1;
				do {
					i++;
					j = this.addBatchItem(message.getBatchItemAt(i).getOperation());
					this.getBatchItems(j).assign(message.getBatchItemAt(i));
				}while (!(k <= i));
			}
		} finally {
			tempObjects = new Object[] {factory};
			SBUtils.freeAndNil(tempObjects);
			factory = (TElKMIPBatchItemFactory) tempObjects[0];
		}
		// Header values are copied field by field, so the batch error continuation option is taken
		// without the 1 to 3 check that setBatchErrorContinuationOption makes.
		this.FMaximumResponseSize = message.getMaximumResponseSize();
		this.FIsSetMaximumResponseSize = message.getIsSetMaximumResponseSize();
		this.FAsynchronousIndicator = message.getAsynchronousIndicator();
		this.FAttestationCapableIndicator = message.getAttestationCapableIndicator();
		this.FBatchErrorContinuationOption = message.getBatchErrorContinuationOption();
		this.FBatchOrderOption = message.getBatchOrderOption();
		this.FAuthentications.assign(message.getAuthentications());
	}
	
	/**
	 * Always marks the time stamp as set, even for a null date, and saveToNode then writes
	 * whatever value is stored.
	 */
	public final void setTimeStamp(Date aValue) {
		this.FIsSetTimeStamp = true;
		this.FTimeStamp = aValue;
	}
	
	/**
	 * Throws for values outside 1 to 3, leaving the stored option unchanged.
	 */
	public final void setBatchErrorContinuationOption(int aValue) {
		if ((aValue < 1)
				|| (aValue > 3))  {
			throw new EElKMIPError("Unknown Batch Error Continuation Option");
		}
		this.FBatchErrorContinuationOption = aValue;
	}
	
	/**
	 * Returns null for an index at or past the count; a negative index is passed on to getItem
	 * unchanged, and the result is cast to a request batch item.
	 */
	protected final TElKMIPRequestBatchItem getBatchItems(int index) {
		if (this.FBatchItems.getCount() <= index) {
			return null;
		}
		return (TElKMIPRequestBatchItem) this.FBatchItems.getItem(index);
	}
	
	/**
	 * Same lookup as getBatchItems, including null for an index past the end.
	 */
	public final TElKMIPRequestBatchItem getBatchItem(int index) {
		return this.getBatchItems(index);
	}
	
	/**
	 * Returns the index at which add_2 placed the new item; the factory is freed in finally
	 * whether or not creation succeeds.
	 */
	public final int addBatchItem(int operation) {
		TElKMIPBatchItemFactory factory = null;
		Object[] tempObjects = null;
		int i = 0;
		factory = new TElKMIPBatchItemFactory();
		try {
			i = this.FBatchItems.add_2(factory.createRequestInstance(operation, true));
		} finally {
			tempObjects = new Object[] {factory};
			SBUtils.freeAndNil(tempObjects);
			factory = (TElKMIPBatchItemFactory) tempObjects[0];
		}
		return i;
	}
	
	public final void removeBatchItem(int index) {
		((TElKMIPRequestBatchItem) this.FBatchItems.getItem(index)).Free();
		this.FBatchItems.removeAt(index);
	}
	
	/**
	 * Empty hook, called once by the static initializer when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	//PROPERTIES
	
	public boolean getAsynchronousIndicator() {
		return this.FAsynchronousIndicator;
	}
	
	public boolean getAttestationCapableIndicator() {
		return this.FAttestationCapableIndicator;
	}
	
	/**
	 * Returns the field itself, so changes through it alter what saveToNode writes and what
	 * Destroy releases.
	 */
	public TElKMIPCredentialList getAuthentications() {
		return this.FAuthentications;
	}
	
	public int getBatchErrorContinuationOption() {
		return this.FBatchErrorContinuationOption;
	}
	
	public boolean getBatchOrderOption() {
		return this.FBatchOrderOption;
	}
	
	/**
	 * True from setMaximumResponseSize or a loaded size until clear resets it.
	 */
	public boolean getIsSetMaximumResponseSize() {
		return this.FIsSetMaximumResponseSize;
	}
	
	public int getMaximumResponseSize() {
		return this.FMaximumResponseSize;
	}
	
	/**
	 * Returns the stored value whether or not the time stamp is marked set; getIsSetTimeStamp
	 * tells which.
	 */
	public Date getTimeStamp() {
		return this.FTimeStamp;
	}
	
	/**
	 * There is no set flag; saveToNode writes the indicator only when it is true.
	 */
	public void setAsynchronousIndicator(boolean aValue) {
		this.FAsynchronousIndicator = aValue;
	}
	
	public void setAttestationCapableIndicator(boolean aValue) {
		this.FAttestationCapableIndicator = aValue;
	}
	
	/**
	 * Like the indicators, a false value is simply not written by saveToNode.
	 */
	public void setBatchOrderOption(boolean aValue) {
		this.FBatchOrderOption = aValue;
	}
	
	public final void setMaximumResponseSize(int aValue) {
		this.FIsSetMaximumResponseSize = true;
		this.FMaximumResponseSize = aValue;
	}
	
	/**
	 * Same lookup as getBatchItem, returning null past the last item; assign uses it to read the
	 * source message's items.
	 */
	public final TElKMIPRequestBatchItem getBatchItemAt(int index) {
		return this.getBatchItems(index);
	}
}
