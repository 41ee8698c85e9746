/*
 * Parses and rebuilds the DER value of the certificate extension identified by
 * SB_CERT_OID_QUALIFIED_STATEMENTS. setValue walks the outer SEQUENCE of statements and routes
 * each one by its OID: recognised statements go into typed fields and string lists, and any other
 * statement becomes a TElQualifiedStatement in FList. getValue writes the fields back out in a
 * fixed order, followed by the FList entries. The setters, the string lists returned by the
 * getters, and the FList editors setOtherCount and removeOther all change the state that getValue
 * encodes. FList owns its statements and frees them whenever they are removed.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Keeps one field per recognised statement kind, plus FList for every statement whose OID matches
 * none of them.
 */
public class TElQualifiedStatementsExtension extends TElCustomExtension {
	protected boolean FEuQcCompliance = false;
	protected String FEuQcLimitValueCurrency = "";
	/**
	 * Holds the second element of the limit-value triple, read as an ASN.1 INTEGER and written
	 * back with writeInteger.
	 */
	protected int FEuQcLimitValueAmount = 0;
	/**
	 * Holds the third element of the limit-value triple, which is also an INTEGER on both read and
	 * write.
	 */
	protected int FEuQcLimitValueExponent = 0;
	/**
	 * getValue writes the retention statement only when this is non-zero, so a value of 0 and an
	 * absent statement encode the same way.
	 */
	protected int FEuQcRetentionPeriod = 0;
	protected boolean FEuQcSSCD = false;
	/**
	 * Each entry joins the two strings of one location pair around '='. getValue splits the entry
	 * again at the first '='.
	 */
	protected TElStringList FEuQcPdsLocations = new TElStringList();
	protected TElStringList FEuQcCertTypes = new TElStringList();
	protected TElStringList FEuQcLegislations = new TElStringList();
	protected String FTrQcConformity = "";
	/**
	 * Owns every TElQualifiedStatement it holds, and each removal path frees the statement it
	 * takes out.
	 */
	protected ArrayList FList = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Releases everything this object owns, then hands off to the base class.
	 */
	public void Destroy() {
		Object[] tempObject;
		// Runs before FList itself is freed, so the statements it holds are freed first and none
		// are left behind when the list goes.
		clearList();
		tempObject = new Object[] { FList };
		SBUtils.freeAndNil(tempObject);
		FList = (ArrayList) tempObject[0];

		tempObject = new Object[] { FEuQcPdsLocations };
		SBUtils.freeAndNil(tempObject);
		FEuQcPdsLocations = (TElStringList) tempObject[0];

		tempObject = new Object[] { FEuQcCertTypes };
		SBUtils.freeAndNil(tempObject);
		FEuQcCertTypes = (TElStringList) tempObject[0];

		tempObject = new Object[] { FEuQcLegislations };
		SBUtils.freeAndNil(tempObject);
		FEuQcLegislations = (TElStringList) tempObject[0];

		super.Destroy();
	}

	/**
	 * Returns every field to its declared starting value and frees the contents of FList, leaving
	 * the lists themselves ready for reuse.
	 */
	protected void clear() {
		FEuQcCompliance = false;
		FEuQcLimitValueCurrency = "";
		FEuQcLimitValueAmount = 0;
		FEuQcLimitValueExponent = 0;
		FEuQcRetentionPeriod = 0;
		FEuQcSSCD = false;
		FEuQcPdsLocations.clear();
		FEuQcCertTypes.clear();
		FEuQcLegislations.clear();
		FTrQcConformity = "";
		clearList();
	}

	public byte[] getOID() {
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_QUALIFIED_STATEMENTS);
	}

	public void setOID(byte[] value) {
	}

	/**
	 * Passes the bytes to the base class first, then decodes them. Any structural mismatch ends in
	 * raiseInvalidExtensionError.
	 */
	public void setValue(byte[] value) {
		TElASN1CustomTag tempElement;
		byte[] statementInfo;

		statementInfo = new byte[0];
		super.setValue(value);
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try {
			// The value must load as exactly one element, and that element must be a constructed
			// SEQUENCE (tag 48). Anything else is rejected.
			if (!tag.loadFromBuffer(value)) {
				raiseInvalidExtensionError();
			} else if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 48, true))) {
				raiseInvalidExtensionError();
			} else {
				int index;
				int tempFor;
				int ii;

				// The do-while runs index from 0 to count minus 1. For example, 3 statements give
				// tempFor = 2 and passes at index 0, 1 and 2. An empty outer SEQUENCE skips the
				// loop entirely.
				tempFor = (((TElASN1ConstrainedTag) (tag.getField(0))).getCount() - 1);
				index = -1;
				if (tempFor >= 0) {
					do {
						index = index + 1;
						ii = index;

						// Every statement must itself be a SEQUENCE. One that is a SEQUENCE but
						// empty, or whose first element is not an OID (tag 6), is passed over
						// without raising an error.
						if (!((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii).checkType((byte) 48, true)) {
							raiseInvalidExtensionError();
						} else if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii))
								.getCount() >= 1
								&& ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii))
										.getField(0).checkType((byte) 6, false)) {
							// The OID chain is tested in this order: compliance, limit value,
							// retention period, SSCD, PDS, type, legislation, TR conformity. Only
							// an OID matching none of them reaches the generic
							// TElQualifiedStatement branch.
							if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
									.getField(0))).getField(ii)).getField(0))).getContent(), SBX509Ext.SB_CERT_OID_QS_COMPLIANCE)) {
								if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
										.getField(0))).getField(ii)).getField(0))).getContent(),
										SBX509Ext.SB_CERT_OID_QS_LIMITVALUE)) {
									if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
											.getField(0))).getField(ii)).getField(0))).getContent(),
											SBX509Ext.SB_CERT_OID_QS_RETENTIONPERIOD)) {
										if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
												.getField(0))).getField(ii)).getField(0))).getContent(),
												SBX509Ext.SB_CERT_OID_QS_SSCD)) {
											if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
													.getField(0))).getField(ii)).getField(0))).getContent(),
													SBX509Ext.SB_CERT_OID_QS_PDS)) {
												if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
														.getField(0))).getField(ii)).getField(0))).getContent(),
														SBX509Ext.SB_CERT_OID_QS_TYPE)) {
													if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
															.getField(0))).getField(ii)).getField(0))).getContent(),
															SBX509Ext.SB_CERT_OID_QS_LEGISLATION)) {
														if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
																.getField(0))).getField(ii)).getField(0))).getContent(),
																SBX509Ext.SB_CERT_OID_QS_TR_CONFORMITY)) {
															// The raw OID content becomes the statement id. Only
															// the element at position 1 is kept as statement
															// info, and any elements after it are ignored.
															TElQualifiedStatement statement = new TElQualifiedStatement();
															statement.FStatementId = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
																	.getField(0))).getField(ii)).getField(
																	0))).getContent();
															if (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii))
																	.getCount() > 1) {
																// first pass only reports the size needed for the encoded statement info
																tempElement = ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0)))
																		.getField(ii)).getField(1);
																// saveToBuffer is called twice. The first call, with
																// a length of 0, reports the size needed. The array
																// is then resized to that size, and the second call
																// writes into it. The final resize trims the array
																// to the length actually written.
																int[] lenOut = new int[] { 0 };
																byte[][] tempOutArray = new byte[][] { statementInfo };
																tempElement.saveToBuffer(tempOutArray, lenOut);
																statementInfo = tempOutArray[0];
																byte[] temp = new byte[lenOut[0]];
																statementInfo = (byte[]) system.fpc_setlength_dynarr_generic(
																		statementInfo, temp, false, true);
																tempElement = ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0)))
																		.getField(ii)).getField(1);
																int[] lenOut_1 = new int[] { lenOut[0] };
																tempOutArray = new byte[][] { statementInfo };
																tempElement.saveToBuffer(tempOutArray, 0, lenOut_1);
																temp = tempOutArray[0];
																statementInfo = (byte[]) system.fpc_setlength_dynarr_generic(temp,
																		new byte[lenOut_1[0]], false, true);
																statement.setStatementInfo(statementInfo);
																// Masking with 0xff keeps the tag id within 0..255
																// before it is stored as a byte.
																statement.setTagId((byte) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
																		.getField(0))).getField(ii)).getField(1).getTagId() & 0xff));
															}
															// Non-matching statements are appended in the order
															// they appear in the input, and getValue emits them
															// in that same order.
															FList.add_2(statement);
														} else if ((((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii))
																.getCount() <= 1)
																|| (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii))
																		.getField(1).checkType((byte) 12, false))) {
															// TR conformity requires a second element that is a
															// UTF8String (tag 12). Its content is decoded from
															// UTF-8 into FTrQcConformity.
															raiseInvalidExtensionError();
														} else {
															FTrQcConformity = SBStrUtils
																	.utf8ToStr(((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
																			.getField(0))).getField(ii)).getField(1))).getContent());
														}
													} else if ((((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii))
															.getCount() <= 1)
															|| (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii))
																	.getField(1).checkType((byte) 48, true))) {
														// Legislation requires a second element that is a
														// constructed SEQUENCE. Inside it, only
														// PrintableString entries (tag 19) are added to
														// FEuQcLegislations, and others are skipped
														// silently.
														raiseInvalidExtensionError();
													} else {
														TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
																.getField(0))).getField(ii)).getField(1));
														int tempFor_1;
														int jj;

														tempFor_1 = (field.getCount() - 1);
														jj = -1;
														if (tempFor_1 >= 0) {
															do {
																jj = jj + 1;

																if (field.getField(jj).checkType((byte) 19, false)) {
																	FEuQcLegislations.add(SBASN1Tree
																			.asn1ReadString(
																					((TElASN1SimpleTag) (field.getField(jj)))
																							.getContent(), (field.getField(jj)
																							.getTagId() & 0xff)));
																}

															} while (tempFor_1 > jj);
														}
													}
												} else if ((((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii)).getCount() <= 1)
														|| (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0)))
																.getField(ii)).getField(1).checkType((byte) 48, true))) {
													// The type statement requires a SEQUENCE. Only OID
													// members (tag 6) are converted with oidToStr and
													// added to FEuQcCertTypes.
													raiseInvalidExtensionError();
												} else {
													TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
															.getField(0))).getField(ii)).getField(1));
													int tempFor_2;
													int jj;

													tempFor_2 = (field.getCount() - 1);
													jj = -1;
													if (tempFor_2 >= 0) {
														do {
															jj = jj + 1;

															if (field.getField(jj).checkType((byte) 6, false)) {
																FEuQcCertTypes.add(SBStrUtils.oidToStr(((TElASN1SimpleTag) (field
																		.getField(jj))).getContent()));
															}

														} while (tempFor_2 > jj);
													}
												}
											} else if ((((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii)).getCount() <= 1)
													|| (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii)).getField(1)
															.checkType((byte) 48, true))) {
												// PDS requires a SEQUENCE of SEQUENCEs, and a member
												// that is not a SEQUENCE raises an error. A member
												// is stored only when its first element is an
												// IA5String (tag 22) and its second a
												// PrintableString (tag 19). Shorter or differently
												// typed pairs are skipped.
												raiseInvalidExtensionError();
											} else {
												TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
														.getField(0))).getField(ii)).getField(1));
												int tempFor_3;
												int jj;

												tempFor_3 = (field.getCount() - 1);
												jj = -1;
												if (tempFor_3 >= 0) {
													do {
														jj = jj + 1;

														if (!((TElASN1ConstrainedTag) (field.getField(jj))).checkType((byte) 48,
																true)) {
															raiseInvalidExtensionError();
														} else if ((((TElASN1ConstrainedTag) (field.getField(jj))).getCount() >= 2)
																&& (((TElASN1ConstrainedTag) (field.getField(jj))).getField(0)
																		.checkType((byte) 22, false))
																&& (((TElASN1ConstrainedTag) (field.getField(jj))).getField(1)
																		.checkType((byte) 19, false))) {
															TElStringList list = FEuQcPdsLocations;
															// stored as "<language>=<url>"
															String[] result = new String[] { "" };
															String[] temp = new String[3];
															system.fpc_initialize_array_unicodestring(temp, 0);
															// The joined string takes the second element (the
															// PrintableString) before '=' and the first element
															// (the IA5String) after it. getValue reverses this
															// order when it encodes.
															temp[0] = SBASN1Tree.asn1ReadString(
																	((TElASN1SimpleTag) (((TElASN1ConstrainedTag) (field
																			.getField(jj))).getField(1))).getContent(),
																	(((TElASN1ConstrainedTag) (field.getField(jj))).getField(1)
																			.getTagId() & 0xff));
															temp[1] = "=";
															temp[2] = SBASN1Tree.asn1ReadString(
																	((TElASN1SimpleTag) (((TElASN1ConstrainedTag) (field
																			.getField(jj))).getField(0))).getContent(),
																	(((TElASN1ConstrainedTag) (field.getField(jj))).getField(0)
																			.getTagId() & 0xff));
															system.fpc_unicodestr_concat_multi(result, temp);
															list.add(result[0]);
														}

													} while (tempFor_3 > jj);
												}
											}
										} else {
											// The SSCD and compliance statements carry no value
											// that is read. Their presence alone sets the flag to
											// true.
											FEuQcSSCD = true;
										}
									} else if ((((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii)).getCount() <= 1)
											|| (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii)).getField(1).checkType(
													(byte) 2, false))) {
										// Retention period requires an INTEGER (tag 2) as the
										// second element.
										raiseInvalidExtensionError();
									} else {
										FEuQcRetentionPeriod = SBASN1Tree
												.asn1ReadInteger((TElASN1SimpleTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0)))
														.getField(ii)).getField(1)));
									}
								} else if ((((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii)).getCount() <= 1)
										|| (!((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag.getField(0))).getField(ii)).getField(1).checkType(
												(byte) 48, true))) {
									raiseInvalidExtensionError();
								} else {
									TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (tag
											.getField(0))).getField(ii)).getField(1));
									// currency may be given either as a numeric code or as a printable string
									if ((field.getCount() != 3)
											|| (((field.getField(0).getTagId() & 0xff) != 2) && ((field.getField(0).getTagId() & 0xff) != 19))
											|| (!field.getField(1).checkType((byte) 2, false))
											|| (!field.getField(2).checkType((byte) 2, false))) {
										// The limit value must be a SEQUENCE of exactly three
										// elements: an INTEGER or PrintableString first, then two
										// INTEGERs.
										raiseInvalidExtensionError();
									} else {
										// A numeric currency is converted to its decimal text, so
										// an INTEGER holding 978 becomes "978". A PrintableString
										// currency is read as it is.
										if ((field.getField(0).getTagId() & 0xff) != 19) {
											FEuQcLimitValueCurrency = SBStrUtils
													.intToStr(SBASN1Tree
															.asn1ReadInteger((TElASN1SimpleTag) (field.getField(0))));
										} else {
											FEuQcLimitValueCurrency = SBASN1Tree
													.asn1ReadString(((TElASN1SimpleTag) (field.getField(0))).getContent(), (field
															.getField(0).getTagId() & 0xff));
										}
										FEuQcLimitValueAmount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (field.getField(1)));
										FEuQcLimitValueExponent = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (field.getField(2)));
									}
								}
							} else {
								FEuQcCompliance = true;
							}
						}

					} while (tempFor > index);
				}
			}
		} finally {
			// The parsed tree is freed on every exit path, including when
			// raiseInvalidExtensionError leaves the try block.
			Object[] tempObject;
			tempObject = new Object[] { tag };
			SBUtils.freeAndNil(tempObject);
			tag = (TElASN1ConstrainedTag) tempObject[0];
		}
	}

	/**
	 * index is passed straight to FList.getItem, and the returned statement is still owned by
	 * FList.
	 */
	public final TElQualifiedStatement getOtherQualifiedStatement(int index) {
		return (TElQualifiedStatement) FList.getItem(index);
	}

	public final int getOtherCount() {
		int result;

		result = FList.getCount();
		return result;
	}

	/**
	 * Grows the list by appending empty statements, or shrinks it from the end, freeing each
	 * statement removed. For example, going from 5 to 2 removes indices 4, 3 and then 2.
	 */
	public final void setOtherCount(int value) {

		Object[] tempObject;
		if (FList.getCount() <= value) {
			while (FList.getCount() < value) {
				FList.add_2(new TElQualifiedStatement());
			}
		} else {
			while (FList.getCount() > value) {
				TElQualifiedStatement statement = (TElQualifiedStatement) (FList.getItem(FList.getCount() - 1));
				// The item is removed from FList before it is freed, so the list never holds a
				// freed statement.
				FList.removeAt(FList.getCount() - 1);
				tempObject = new Object[] { statement };
				SBUtils.freeAndNil(tempObject);
				statement = (TElQualifiedStatement) tempObject[0];
			}
		}
	}

	/**
	 * Repeatedly takes the item at index 0 until the count reaches 0, freeing each one after it is
	 * removed.
	 */
	protected final void clearList() {
		Object[] tempObject;
		TElQualifiedStatement statement;

		while (FList.getCount() > 0) {
			statement = (TElQualifiedStatement) FList.getItem(0);
			FList.removeAt(0);
			tempObject = new Object[] { statement };
			SBUtils.freeAndNil(tempObject);
			statement = (TElQualifiedStatement) tempObject[0];
		}
	}

	/**
	 * Frees the statement at index after removing it, so any reference obtained earlier from
	 * getOtherQualifiedStatement must not be used again.
	 */
	public final void removeOther(int index) {
		Object[] tempObject;
		TElQualifiedStatement statement;

		statement = (TElQualifiedStatement) FList.getItem(index);
		FList.removeAt(index);
		tempObject = new Object[] { statement };
		SBUtils.freeAndNil(tempObject);
		statement = (TElQualifiedStatement) tempObject[0];
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Returns the field's own list object, so edits made by the caller change what getValue
	 * encodes.
	 */
	public TElStringList getEuQcCertTypes() {
		return FEuQcCertTypes;
	}

	public boolean getEuQcCompliance() {
		return FEuQcCompliance;
	}

	public TElStringList getEuQcLegislations() {
		return FEuQcLegislations;
	}

	public int getEuQcLimitValueAmount() {
		return FEuQcLimitValueAmount;
	}

	public String getEuQcLimitValueCurrency() {
		return FEuQcLimitValueCurrency;
	}

	public int getEuQcLimitValueExponent() {
		return FEuQcLimitValueExponent;
	}

	public TElStringList getEuQcPdsLocations() {
		return FEuQcPdsLocations;
	}

	public int getEuQcRetentionPeriod() {
		return FEuQcRetentionPeriod;
	}

	public boolean getEuQcSSCD() {
		return FEuQcSSCD;
	}

	public String getTrQcConformity() {
		return FTrQcConformity;
	}

	public void setEuQcCompliance(boolean value) {
		FEuQcCompliance = value;
	}

	public void setEuQcLimitValueAmount(int value) {
		FEuQcLimitValueAmount = value;
	}

	public void setEuQcLimitValueCurrency(String value) {
		FEuQcLimitValueCurrency = value;
	}

	public void setEuQcLimitValueExponent(int value) {
		FEuQcLimitValueExponent = value;
	}

	public void setEuQcRetentionPeriod(int value) {
		FEuQcRetentionPeriod = value;
	}

	public void setEuQcSSCD(boolean value) {
		FEuQcSSCD = value;
	}

	public void setTrQcConformity(String value) {
		FTrQcConformity = value;
	}

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		// Each statement is written only when its field is set (true, non-empty or non-zero). The
		// order is compliance, limit value, retention period, SSCD, PDS, type, legislation and TR
		// conformity, followed by FList entries.
		TElByteArrayList statements = new TElByteArrayList();
		if (FEuQcCompliance)
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_COMPLIANCE.Data) }));
		// Inclusion depends on the currency string alone, and the currency is always written as a
		// PrintableString whatever form it was read in.
		if (FEuQcLimitValueCurrency.length() > 0)
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_LIMITVALUE.Data), SBASN1.writeArraySequence(new byte[][] {
				SBASN1.writePrintableString(FEuQcLimitValueCurrency), SBASN1.writeInteger(FEuQcLimitValueAmount, (byte)0x02), SBASN1.writeInteger(FEuQcLimitValueExponent, (byte)0x02) }) }));
		if (FEuQcRetentionPeriod != 0)
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_RETENTIONPERIOD.Data), SBASN1.writeInteger(FEuQcRetentionPeriod, (byte)0x02) }));
		if (FEuQcSSCD)
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_SSCD.Data) }));
		if (FEuQcPdsLocations.getCount() > 0)
		{
			// Each location is held as "language=url".
			TElByteArrayList locations = new TElByteArrayList();
			for (int i = 0; i < FEuQcPdsLocations.getCount(); i++)
			{
				String s = FEuQcPdsLocations.getString(i);
				// For example, "en=abc" gives eq = 2, so the IA5String is "abc" and the
				// PrintableString is "en". With no '=', eq is -1: the whole entry becomes the
				// IA5String and the PrintableString is empty.
				int eq = s.indexOf('=');
				locations.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeIA5String(s.substring(eq + 1)), SBASN1.writePrintableString(s.substring(0, Math.max(eq, 0))) }));
			}
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_PDS.Data), SBASN1.writeListSequence(locations) }));
		}
		if (FEuQcCertTypes.getCount() > 0)
		{
			TElByteArrayList types = new TElByteArrayList();
			for (int i = 0; i < FEuQcCertTypes.getCount(); i++)
				types.add(SBASN1.writeOID(SBStrUtils.strToOID(FEuQcCertTypes.getString(i))));
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_TYPE.Data), SBASN1.writeListSequence(types) }));
		}
		if (FEuQcLegislations.getCount() > 0)
		{
			TElByteArrayList countries = new TElByteArrayList();
			for (int i = 0; i < FEuQcLegislations.getCount(); i++)
				countries.add(SBASN1.writePrintableString(FEuQcLegislations.getString(i)));
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_LEGISLATION.Data), SBASN1.writeListSequence(countries) }));
		}
		if (FTrQcConformity.length() > 0)
			statements.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBX509Ext.SB_CERT_OID_QS_TR_CONFORMITY.Data), SBASN1.writeStringPrimitive((byte)12, SBStrUtils.strToUTF8(FTrQcConformity)) }));
		// Other statements keep their information as it was read, tag included.
		for (int i = 0; i < getOtherCount(); i++)
		{
			TElQualifiedStatement q = getOtherQualifiedStatement(i);
			// A statement whose info is null or empty is written as a SEQUENCE holding only its
			// OID. Otherwise the info bytes are inserted as an already encoded element.
			statements.add(((q.getStatementInfo() != null) && (q.getStatementInfo().length > 0))
				? SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(q.getStatementId()), q.getStatementInfo() })
				: SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(q.getStatementId()) }));
		}
		// Wraps all collected statements in the single outer SEQUENCE that setValue requires.
		return SBASN1.writeListSequence(statements);
	}
}
