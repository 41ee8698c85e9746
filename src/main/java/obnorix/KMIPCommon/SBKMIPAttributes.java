/*
 * Writes readable dumps of KMIP attribute objects and cryptographic parameter sets to the shared
 * SBDumper.Dumper, one labelled line per field. Both static methods first check that the global
 * dumper exists and that its level ordinal is non-zero, and otherwise write nothing. The attribute
 * dump prints the base fields every attribute carries. It then walks a fixed chain of instanceof
 * tests and prints the fields of the first matching subtype, sending byte arrays to writeBinary.
 * Every write passes the caller's Level and the five strings Unk1 to Unk5 through unchanged, so
 * the caller decides how each line is tagged.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * Holds only static helpers and keeps no state of its own; it reads the dumper through the static
 * SBDumper.Dumper field each time it writes.
 */
public final class SBKMIPAttributes {
	
	/**
	 * Dumps one attribute as a sequence of writeString and writeBinary calls. A null attribute
	 * yields the single line "Attribute: NULL", and an attribute of a type the chain below does
	 * not list yields the base fields followed by a fixed fallback line.
	 */
	public static final void dumperKMIPAttribute
	(TSBDumperDetailLevel Level, String Unk1, String Unk2, String Unk3, String Unk4, String Unk5, TElKMIPAttribute Attribute) {
		// If the dumper is null or its level has ordinal 0, the method returns before any getter
		// on the attribute runs. Every later write reads SBDumper.Dumper again rather than a local
		// copy.
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (Attribute == null) {
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Attribute: NULL");
			} else {
				// These four base lines are written for every non-null attribute before any
				// subtype branch, so each dump starts with Name, Index, ReadOnly and Multiple in
				// that order.
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Name: " + Attribute.getName());
				// Index is an int rendered by SBStrUtils.intToStr, while the booleans on the next
				// two lines go through SBUtils.sbBoolToStr.
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Index: " + SBStrUtils.intToStr(Attribute.getIndex()));
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "ReadOnly: " + SBUtils.sbBoolToStr(Attribute.getReadOnly()));
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Multiple: " + SBUtils.sbBoolToStr(Attribute.getMultiple()));
				
				// The nested negated instanceof tests act as an ordered dispatch: the else that is
				// reached belongs to the first type in this list that the object is an instance
				// of. Java's instanceof also matches subclasses, so a type that extends one listed
				// earlier would be dumped by the earlier branch. A check for a new subtype must
				// therefore sit before the check for its supertype.
				if (!(Attribute instanceof TElKMIPCommonAttribute)) {
					if (!(Attribute instanceof TElKMIPStringAttribute)) {
						if (!(Attribute instanceof TElKMIPNameAttribute)) {
							if (!(Attribute instanceof TElKMIPIntegerAttribute)) {
								if (!(Attribute instanceof TElKMIPCryptographicParametersAttribute)) {
									if (!(Attribute instanceof TElKMIPCryptographicDomainParametersAttribute)) {
										if (!(Attribute instanceof TElKMIPX509CertificateIdentifierAttribute)) {
											if (!(Attribute instanceof TElKMIPX509CertificateSubjectAttribute)) {
												if (!(Attribute instanceof TElKMIPX509CertificateIssuerAttribute)) {
													if (!(Attribute instanceof TElKMIPDigestAttribute)) {
														if (!(Attribute instanceof TElKMIPUsageLimitsAttribute)) {
															if (!(Attribute instanceof TElKMIPDateTimeAttribute)) {
																if (!(Attribute instanceof TElKMIPRevocationReasonAttribute)) {
																	if (!(Attribute instanceof TElKMIPBooleanAttribute)) {
																		if (!(Attribute instanceof TElKMIPLinkAttribute)) {
																			if (!(Attribute instanceof TElKMIPApplicationSpecificInformationAttribute)) {
																				if (!(Attribute instanceof TElKMIPAlternativeNameAttribute)) {
																					if (!(Attribute instanceof TElKMIPKeyValueLocationAttribute)) {
																						if (!(Attribute instanceof TElKMIPRNGParametersAttribute)) {
																							// Reached only when the object matches none of the
																							// nineteen listed types. Since the base fields are
																							// already written, such an attribute produces those
																							// four lines plus this one.
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Unknowm type of Attribute");
																						} else {
																							// RNG parameters print seven integer codes and one
																							// boolean, each code as its raw decimal value from
																							// intToStr with no name lookup.
																							TElKMIPRNGParametersAttribute specAttribute = (TElKMIPRNGParametersAttribute)Attribute;
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "RNG Algorithm: " + 
																								SBStrUtils.intToStr(specAttribute.getRNGAlgorithm()));
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Cryptographic Algorithm: " + 
																								SBStrUtils.intToStr(specAttribute.getCryptographicAlgorithm()));
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Cryptographic Length: " + 
																								SBStrUtils.intToStr(specAttribute.getCryptographicLength()));
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Hashing Algorithm: " + 
																								SBStrUtils.intToStr(specAttribute.getHashingAlgorithm()));
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "DRBG Algorithm: " + 
																								SBStrUtils.intToStr(specAttribute.getDRBGAlgorithm()));
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Recommended Curve: " + 
																								SBStrUtils.intToStr(specAttribute.getRecommendedCurve()));
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "FIPS186 Variation: " + 
																								SBStrUtils.intToStr(specAttribute.getFIPS186Variation()));
																							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "PredictionResistance: " + 
																								SBUtils.sbBoolToStr(specAttribute.getPredictionResistance()));

																						}
																					} else {
																						// Key value location prints the location type as a
																						// number and appends the location value through
																						// string concatenation.
																						TElKMIPKeyValueLocationAttribute specAttribute = (TElKMIPKeyValueLocationAttribute)Attribute;
																						SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Location Type: " + 
																							SBStrUtils.intToStr(specAttribute.getLocationType()));	
																						SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Location Value: " + 
																							specAttribute.getLocationValue());	
																					}
																				} else {
																					// Alternative names use the labels "Type:" and
																					// "Value:", the same as the plain name branch
																					// further down, so the output alone does not show
																					// which kind was dumped.
																					TElKMIPAlternativeNameAttribute specAttribute = (TElKMIPAlternativeNameAttribute)Attribute;
																					SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Type: " + 
																						SBStrUtils.intToStr(specAttribute.getNameType()));	
																					SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Value: " + 
																						specAttribute.getNameValue());	
																				}
																			} else {
																				// Namespace and data are appended directly to their
																				// labels with string concatenation rather than
																				// written through writeBinary.
																				TElKMIPApplicationSpecificInformationAttribute specAttribute = (TElKMIPApplicationSpecificInformationAttribute)Attribute;
																				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Application Namespace: " + 
																					specAttribute.getApplicationNamespace());	
																				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Application Data: " + 
																					specAttribute.getApplicationData());	
																			}
																		} else {
																			// Link attributes print the numeric link type
																			// followed by the object identifier.
																			TElKMIPLinkAttribute specAttribute = (TElKMIPLinkAttribute)Attribute;
																			SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Link Type: " + 
																				SBStrUtils.intToStr(specAttribute.getLinkType()));	
																			SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Object Identifier: " + 
																				specAttribute.getObjectIdentifier());	
																		}
																	} else {
																		// Boolean attributes produce one "Value:" line
																		// through sbBoolToStr.
																		TElKMIPBooleanAttribute specAttribute = (TElKMIPBooleanAttribute)Attribute;
																		SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Value: " + SBUtils.sbBoolToStr(specAttribute.getValue()));
																	}
																} else {
																	// Revocation reason writes the numeric reason code
																	// before the message text.
																	TElKMIPRevocationReasonAttribute specAttribute = (TElKMIPRevocationReasonAttribute)Attribute;
																	SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Revocation Reason Code: " + 
																		SBStrUtils.intToStr(specAttribute.getReasonCode()));	
																	SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Revocation Message: " + 
																		specAttribute.getMessage());	
																}
															} else {
																// Date-time values are formatted by
																// SBDateUtils.dateTimeToString; the cast is inline
																// because only one getter is needed.
																SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Value: " + 
																	SBDateUtils.dateTimeToString(((TElKMIPDateTimeAttribute)Attribute).getValue()));
															}																
														} else {
															// Usage limits print total, count and unit as three
															// numeric lines, in that order.
															TElKMIPUsageLimitsAttribute specAttribute = (TElKMIPUsageLimitsAttribute)Attribute;
															SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Usage Limits Total: " + 
																SBStrUtils.intToStr(specAttribute.getULTotal()));	
															SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Usage Limits Count: " + 
																SBStrUtils.intToStr(specAttribute.getULCount()));	
															SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Usage Limits Unit: " + 
																SBStrUtils.intToStr(specAttribute.getULUnit()));	
														}
													} else {
														// The digest branch mixes text and binary output:
														// the algorithm code, then a bare "Digest Value:"
														// header, then the raw bytes, then the key format
														// type.
														TElKMIPDigestAttribute specAttribute = (TElKMIPDigestAttribute)Attribute;
														SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Hashing Algorithm: " + 
															SBStrUtils.intToStr(specAttribute.getHashingAlgorithm()));	
														SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Digest Value:");
														// The length argument guards against a null array by
														// passing 0. For a 20-byte digest the call becomes
														// writeBinary with offset 0 and length 20, covering
														// the whole array. getDigestValue is called up to
														// three times here, and the length matches the array
														// passed only if each call returns the same array.
														SBDumper.Dumper.writeBinary(Level, Unk1, Unk2, Unk3, Unk4, Unk5, specAttribute.getDigestValue(), 0, 
															specAttribute.getDigestValue() == null ? 0 : specAttribute.getDigestValue().length);
														SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Key Format Type: " + 
															SBStrUtils.intToStr(specAttribute.getKeyFormatType()));	
																										}
												} else {
													// Here the header line is written before the cast,
													// unlike most branches, which does not change the
													// output order.
													SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Issuer Distinguished Name:");
													TElKMIPX509CertificateIssuerAttribute specAttribute = (TElKMIPX509CertificateIssuerAttribute)Attribute;
													SBDumper.Dumper.writeBinary(Level, Unk1, Unk2, Unk3, Unk4, Unk5, specAttribute.getIssuerDistinguishedName(), 0,
														specAttribute.getIssuerDistinguishedName() == null ? 0 : specAttribute.getIssuerDistinguishedName().length);
													// The loop runs getIssuerAlternativeNameCount()
													// times and re-evaluates the count on each pass.
													// With a count of 0, only the distinguished name is
													// dumped; otherwise each name gets its own header
													// line followed by its bytes.
													for (int i = 0; i < specAttribute.getIssuerAlternativeNameCount(); i++) {
														SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Issuer Alternative Name:");
														// The same null guard is applied per index, so a
														// null entry writes a zero-length binary block
														// instead of throwing.
														SBDumper.Dumper.writeBinary(Level, Unk1, Unk2, Unk3, Unk4, Unk5, specAttribute.getIssuerAlternativeName(i), 0, 
															specAttribute.getIssuerAlternativeName(i) == null ? 0 : specAttribute.getIssuerAlternativeName(i).length);											
													}
												}
											} else {
												// Mirrors the issuer branch for the subject: the
												// distinguished name bytes come first, then each
												// alternative name with its own header.
												SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Subject Distinguished Name:");	
												TElKMIPX509CertificateSubjectAttribute specAttribute = (TElKMIPX509CertificateSubjectAttribute)Attribute;
												SBDumper.Dumper.writeBinary(Level, Unk1, Unk2, Unk3, Unk4, Unk5, specAttribute.getSubjectDistinguishedName(), 0, 
													specAttribute.getSubjectDistinguishedName() == null ? 0 : specAttribute.getSubjectDistinguishedName().length);	
												for (int i = 0; i < specAttribute.getSubjectAlternativeNameCount(); i++) {
													SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Subject Alternative Name:");
													SBDumper.Dumper.writeBinary(Level, Unk1, Unk2, Unk3, Unk4, Unk5, specAttribute.getSubjectAlternativeName(i), 0, 
														specAttribute.getSubjectAlternativeName(i) == null ? 0 : specAttribute.getSubjectAlternativeName(i).length);											
												}
											}
										} else {
											// The certificate identifier dump writes two binary
											// blocks, issuer name then serial number. Each is
											// preceded by a text header and each is null-guarded
											// to length 0.
											SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Issuer Distinguished Name:");
											TElKMIPX509CertificateIdentifierAttribute specAttribute = (TElKMIPX509CertificateIdentifierAttribute)Attribute;
											SBDumper.Dumper.writeBinary(Level, Unk1, Unk2, Unk3, Unk4, Unk5, specAttribute.getIssuerDistinguishedName(), 0, 
												specAttribute.getIssuerDistinguishedName() == null ? 0 : specAttribute.getIssuerDistinguishedName().length);											
											SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Certificate Serial Number:");
											SBDumper.Dumper.writeBinary(Level, Unk1, Unk2, Unk3, Unk4, Unk5, specAttribute.getCertificateSerialNumber(), 0, 
												specAttribute.getCertificateSerialNumber() == null ? 0 : specAttribute.getCertificateSerialNumber().length);											
										}
									} else {
										// Domain parameters print the Q length and the recommended
										// curve code as numbers.
										TElKMIPCryptographicDomainParametersAttribute specAttribute = (TElKMIPCryptographicDomainParametersAttribute)Attribute;
										SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Q Length: " + SBStrUtils.intToStr(specAttribute.getQLength()));	
										SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Recommended Curve: " + SBStrUtils.intToStr(specAttribute.getRecommendedCurve()));	
									}
								} else {
									// Prints the same thirteen fields, labels and order as
									// dumperKMIPCryptographicParameters, but without its header or
									// NULL line. The two outputs stay identical only while both
									// lists are edited together.
									TElKMIPCryptographicParametersAttribute specAttribute = (TElKMIPCryptographicParametersAttribute)Attribute;
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Block Cipher Mode: " + 
										SBStrUtils.intToStr(specAttribute.getBlockCipherMode()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Padding Method: " + 
										SBStrUtils.intToStr(specAttribute.getPaddingMethod()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Hashing Algorithm: " + 
										SBStrUtils.intToStr(specAttribute.getHashingAlgorithm()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Key Role Type: " + 
										SBStrUtils.intToStr(specAttribute.getKeyRoleType()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Digital Signature Algorithm: " + 
										SBStrUtils.intToStr(specAttribute.getDigitalSignatureAlgorithm()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Cryptographic Algorithm: " + 
										SBStrUtils.intToStr(specAttribute.getCryptographicAlgorithm()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Random IV: " + 
										SBUtils.sbBoolToStr(specAttribute.getRandomIV()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "IV Length: " + 
										SBStrUtils.intToStr(specAttribute.getIVLength()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Tag Length: " + 
										SBStrUtils.intToStr(specAttribute.getTagLength()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Fixed Field Length: " + 
										SBStrUtils.intToStr(specAttribute.getFixedFieldLength()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Invocation Field Length: " + 
										SBStrUtils.intToStr(specAttribute.getInvocationFieldLength()));	
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Counter Length: " + 
										SBStrUtils.intToStr(specAttribute.getCounterLength()));	
										
									SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Initial Counter Value: " + 
										SBStrUtils.intToStr(specAttribute.getInitialCounterValue()));	
								}
							} else {
								// Integer attribute values are written in decimal through
								// intToStr.
								SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Value: " + 
									SBStrUtils.intToStr(((TElKMIPIntegerAttribute)Attribute).getValue()));	
							}
						} else {
							// Name attributes write the numeric name type before the name value.
							TElKMIPNameAttribute specAttribute = (TElKMIPNameAttribute)Attribute;
							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Type: " + SBStrUtils.intToStr(specAttribute.getNameType()));	
							SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Value: " + specAttribute.getNameValue());	
						}
					} else {
						// String attributes append the value directly, so a null value shows as
						// "null" through Java's string concatenation.
						SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Value: " + ((TElKMIPStringAttribute)Attribute).getValue());	
					}
				} else {
					// Common attributes, the first type tested in the chain, write a single
					// "Value:" line with the value's string form.
					SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Value: " + ((TElKMIPCommonAttribute)Attribute).getValue());	
				}
			}
		}
	}
	
	/**
	 * Dumps a standalone cryptographic parameters object under the same global-dumper guard as
	 * dumperKMIPAttribute. A null argument writes "Cryptographic Parameters: NULL"; otherwise it
	 * writes a header line and thirteen field lines.
	 */
	public static final void dumperKMIPCryptographicParameters
	(TSBDumperDetailLevel Level, String Unk1, String Unk2, String Unk3, String Unk4, String Unk5, TElKMIPCryptographicParameters Arg) {
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (Arg == null) {
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Cryptographic Parameters: NULL");
			} else {
				// The header line marks where this block starts, since the field lines carry no
				// prefix of their own and all share the caller's Level and Unk1 to Unk5.
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Cryptographic Parameters:");
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Block Cipher Mode: " + 
					SBStrUtils.intToStr(Arg.getBlockCipherMode()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Padding Method: " + 
					SBStrUtils.intToStr(Arg.getPaddingMethod()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Hashing Algorithm: " + 
					SBStrUtils.intToStr(Arg.getHashingAlgorithm()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Key Role Type: " + 
					SBStrUtils.intToStr(Arg.getKeyRoleType()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Digital Signature Algorithm: " + 
					SBStrUtils.intToStr(Arg.getDigitalSignatureAlgorithm()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Cryptographic Algorithm: " + 
					SBStrUtils.intToStr(Arg.getCryptographicAlgorithm()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Random IV: " + 
					SBUtils.sbBoolToStr(Arg.getRandomIV()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "IV Length: " + 
					SBStrUtils.intToStr(Arg.getIVLength()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Tag Length: " + 
					SBStrUtils.intToStr(Arg.getTagLength()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Fixed Field Length: " + 
					SBStrUtils.intToStr(Arg.getFixedFieldLength()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Invocation Field Length: " + 
					SBStrUtils.intToStr(Arg.getInvocationFieldLength()));	
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Counter Length: " + 
					SBStrUtils.intToStr(Arg.getCounterLength()));	
				// This is the last of the thirteen fields. Random IV above is the only boolean,
				// rendered by sbBoolToStr, and every other field is an integer code printed in
				// decimal.
				SBDumper.Dumper.writeString(Level, Unk1, Unk2, Unk3, Unk4, Unk5, "Initial Counter Value: " + 
					SBStrUtils.intToStr(Arg.getInitialCounterValue()));
			}
		}
	}
	
}
