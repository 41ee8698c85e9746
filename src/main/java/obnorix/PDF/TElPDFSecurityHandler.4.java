package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

/**
 * Decrypts PDF objects in place. FFilterV and the per-stream and per-string encryption methods
 * pick the cipher path; fields default to V=2 with metadata encrypted.
 */
public class TElPDFSecurityHandler extends TSBBaseObject {

	protected int FFilterV = 2;
	protected boolean FEncryptMetadata = true;
	TSBPDFSecurityHandlerEncryptionMethod FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
	TSBPDFSecurityHandlerEncryptionMethod FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
	ArrayList FIgnoredObjects = new ArrayList();
	protected ArrayList FSigContents = new ArrayList();
	protected TElPDFStream FMetadata = null;

	/**
	 * Decrypts a stream's data or a string's bytes in place; any other object type raises error
	 * 721184. Skipped objects are left untouched and the method returns normally.
	 */
	protected final void decryptObject(TElPDFObject elObject) {
		try {
			byte[] inDecoded;
			byte[] outDecoded = new byte[0];
			byte[] sizeProbe = new byte[0];

			try {
				// Single-pass loop used only so that "break" can leave the processing early; the
				// trailing break ends it after one iteration.
				do {

					if (elObject instanceof TElPDFStream) {

						TElPDFStream stream = (TElPDFStream)((elObject instanceof TElPDFStream) ? elObject : null);

						// Cross-reference streams are never decrypted, so they are skipped before
						// any filter handling.
						if (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(stream.getDict(), "Type", "", false), "XRef") == 0) break;

						TElPDFObject filter = stream.getDict().getItemByName("Filter");
						if (filter != null) {

							String fname = "";

							// An indirect filter is resolved to its target object; if the
							// reference has no loaded object the reference itself stays and no
							// filter name is found.
							if (filter instanceof TElPDFRef) {
								if ((filter instanceof TElPDFRef) && (((TElPDFRef)filter).getObj() != null)) {
									filter = ((TElPDFRef)filter).getObj().getObj();
								}
							}

							if (filter instanceof TElPDFName) {
								fname = ((TElPDFName)filter).getName();
							}
							else if (filter instanceof TElPDFArray) {
								// Only the first filter of an array is examined, because a Crypt
								// filter has to be first in the chain to apply before the others.
								if ((((TElPDFArray)filter).getCount() > 0) && (((TElPDFArray)filter).getItems(0) instanceof TElPDFName)) {
									fname = ((TElPDFName)(((TElPDFArray)filter).getItems(0))).getName();
								}
							}

							if (system.fpc_unicodestr_compare_equal(fname, "Crypt") == 0) {

								// The abbreviated key DP is tried only when DecodeParms is absent.
								TElPDFObject parms = stream.getDict().getItemByName("DecodeParms");
								if (parms == null) {
									parms = stream.getDict().getItemByName("DP");
								}

								if (parms instanceof TElPDFRef) {
									if ((parms instanceof TElPDFRef) && (((TElPDFRef)parms).getObj() != null)) {
										parms = ((TElPDFRef)parms).getObj().getObj();
									}
								}

								TElPDFDictionary dict;

								if (parms instanceof TElPDFDictionary) {
									dict = (TElPDFDictionary)((parms instanceof TElPDFDictionary) ? parms : null);
								}
								else if (parms instanceof TElPDFArray) {
									// With an array of parameters, only the first entry is used,
									// matching the first filter; a non-dictionary first entry
									// counts as no parameters.
									if ((((TElPDFArray)parms).getCount() > 0) && (((TElPDFArray)parms).getItems(0) instanceof TElPDFDictionary)) {
										dict = (TElPDFDictionary)(((TElPDFArray)parms).getItems(0));
									}
									else {
										dict = null;
									}
								}
								else {
									dict = null;
								}

								// no crypt filter parameters of the expected type: drop the Crypt filter and keep the stream as stored
								if ((dict == null) || ((dict != null) && (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Type", "CryptFilterDecodeParms", false), "CryptFilterDecodeParms") != 0))) {
									// A single filter is removed by deleting the whole Filter
									// entry; in a longer array only the first element is dropped
									// so the remaining filters still decode.
									if (filter instanceof TElPDFName || filter instanceof TElPDFArray && ((TElPDFArray)filter).getCount() == 1) {
										stream.getDict().removeItemByName("Filter");
									}
									else if (filter instanceof TElPDFArray) {
										((TElPDFArray)filter).remove(((TElPDFArray)filter).getItems(0));
									}
									// Leaves without decrypting, so the stream keeps its stored
									// bytes.
									break;
								}

								// Identity crypt filter: the stream is not encrypted, only the filter entries are removed
								if (dict != null && system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Type", "CryptFilterDecodeParms", false), "CryptFilterDecodeParms") == 0 && system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Name", "Identity", false), "Identity") == 0) {

									if (filter instanceof TElPDFName || filter instanceof TElPDFArray && ((TElPDFArray)filter).getCount() == 1) {
										stream.getDict().removeItemByName("Filter");
									}
									else if (filter instanceof TElPDFArray) {
										((TElPDFArray)filter).remove(((TElPDFArray)filter).getItems(0));
									}

									// Parameters are removed the same way as the filter: the whole
									// entry when single, otherwise only the matched dictionary
									// from the array.
									if (parms instanceof TElPDFDictionary || parms instanceof TElPDFArray && ((TElPDFArray)parms).getCount() == 1) {
										stream.getDict().removeItemByName("DecodeParms");
									}
									else if (parms instanceof TElPDFArray) {
										((TElPDFArray)parms).remove(dict);
									}
									break;
								}
							}
						}

						// The metadata stream is left as is when metadata is not encrypted;
						// explicitly ignored streams are always skipped.
						if (((FMetadata == stream) && !FEncryptMetadata) || (FIgnoredObjects.indexOf(stream) >= 0)) break;

						inDecoded = stream.getStream();
						// Set before the data is replaced; the shown code gives no further use.
						stream.setCR2(TByteArrayConst.assign(SBConstants.CRLFByteArray));

						// RC4 path: ordinal 1 of the stream method under V4, or any V1/V2 handler.
						// RC4 output has the same length as the input, so the buffer is sized to
						// the input.
						if ((FFilterV == 1) || (FFilterV == 2) || ((FFilterV == 4) && (FStreamEncryptionMethod.fpcOrdinal() == 1))) {
							beginDecryptionRC4(stream);

							// A null stream yields size 0 rather than a null dereference.
							int inSize = (inDecoded != null) ? inDecoded.length : 0;
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[inSize], false, true);
							byte[][] outRef = new byte[][] { outDecoded };
							int[] outSize = new int[] { inSize };
							boolean decrypted = decryptBlockRC4(inDecoded, 0, inSize, outRef, 0, outSize);
							outDecoded = outRef[0];
							int outDecodedSize = outSize[0];
							if (!decrypted) {
								throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.1");
							}
							// Trims the buffer to the length the cipher actually reported.
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
							stream.setStream(outDecoded);
							// The encrypted bytes are kept as the original stream next to the
							// decrypted data.
							stream.setOrigStream(inDecoded);
						}
						else if ((FFilterV == 4) && (FStreamEncryptionMethod.fpcOrdinal() == 2) || (FFilterV == 5) && (FStreamEncryptionMethod.fpcOrdinal() == 3)) {
							try {
								// Data must be a whole number of 16-byte blocks and at least one
								// block long. For example, 48 bytes give a 16-byte IV and 32 bytes
								// of ciphertext; 40 bytes are rejected.
								if (inDecoded != null && inDecoded.length >= 16) {
									if (((inDecoded != null) ? inDecoded.length : 0) % 16 != 0) {
										throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
									}
									else if ((inDecoded != null) && (inDecoded.length > 16)) {
										// the first 16 bytes hold the IV
										beginDecryptionAES(stream, inDecoded, 0, 16);
										// Ciphertext length excludes the IV: 48 - 16 = 32.
										int outDecodedSize = ((inDecoded != null) ? inDecoded.length : 0) - 16;
										outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
										byte[][] outRef = new byte[][] { outDecoded };
										int[] outSize = new int[] { outDecodedSize };
										boolean decrypted = decryptBlockAES(inDecoded, 16, outDecodedSize, outRef, 0, outSize);
										outDecoded = outRef[0];
										outDecodedSize = outSize[0];
										if (!decrypted) {
											throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.7");
										}
										outRef = new byte[][] { outDecoded };
										// The finalize step may write up to one more block after
										// the bulk output; its real length comes back in outSize.
										outSize = new int[] { 16 };
										boolean finalized = finalizeDecryptionAES(outRef, outDecodedSize, outSize);
										outDecoded = outRef[0];
										int finalSize = outSize[0];
										if (!finalized) {
											throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.8");
										}
										// The final length is the bulk bytes plus what finalize
										// returned, so it can be shorter than the ciphertext, as
										// when padding is removed.
										outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
										stream.setStream(outDecoded);
									}
									else {
										// Exactly 16 bytes means only an IV, so the content is
										// empty.
										stream.setStream(SBUtils.emptyArray());
									}

									stream.setOrigStream(inDecoded);
								}
								else {
									throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
								}
							}
							catch (Throwable error) {
								// metadata that cannot be decrypted is kept as stored
								if (!FEncryptMetadata || FMetadata != stream) {
									throw error;
								}
								// A copy is stored so that the stream and the original stream do
								// not share one array.
								outDecoded = SBBufferUtils.cloneArray(inDecoded);
								stream.setStream(outDecoded);
								stream.setOrigStream(inDecoded);
							}
						}
						else if (FFilterV == 4) {
							beginDecryption(stream);

							// a call with an empty buffer reports the size needed
							sizeProbe = SBUtils.emptyArray();
							int inSize = (inDecoded != null) ? inDecoded.length : 0;
							byte[][] outRef = new byte[][] { sizeProbe };
							int[] outSize = new int[] { 0 };
							// The return value is ignored here; only the size written to outSize
							// is used.
							decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
							sizeProbe = outRef[0];
							int outDecodedSize = outSize[0];
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
							outRef = new byte[][] { outDecoded };
							outSize = new int[] { outDecodedSize };
							boolean decrypted = decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
							outDecoded = outRef[0];
							outDecodedSize = outSize[0];
							if (!decrypted) {
								throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.2");
							}
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);

							sizeProbe = SBUtils.emptyArray();
							outRef = new byte[][] { sizeProbe };
							outSize = new int[] { 0 };
							// The finalize call is also probed with an empty buffer first, then
							// called again on the grown buffer at offset outDecodedSize.
							endDecryption(outRef, 0, outSize);
							sizeProbe = outRef[0];
							int finalSize = outSize[0];
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
							outRef = new byte[][] { outDecoded };
							outSize = new int[] { finalSize };
							boolean finalized = endDecryption(outRef, outDecodedSize, outSize);
							outDecoded = outRef[0];
							finalSize = outSize[0];
							if (!finalized) {
								throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.3");
							}
							outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
							stream.setStream(outDecoded);
							stream.setOrigStream(inDecoded);
						}
						else {
							throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
						}
					}
					else if (elObject instanceof TElPDFString) {

						TElPDFString str = (TElPDFString)((elObject instanceof TElPDFString) ? elObject : null);

						// Strings listed as ignored or as signature contents are skipped, as are
						// strings directly inside a cross-reference stream dictionary.
						if ((FIgnoredObjects.indexOf(str) >= 0) || (FSigContents.indexOf(str) >= 0) || (elObject.getParent() instanceof TElPDFDictionary) && (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)(elObject.getParent() instanceof TElPDFDictionary ? elObject.getParent() : null), "Type", "", false), "XRef") == 0)) break;

						// strings of the trailer's ID array are not encrypted
						TElPDFDictionary dict;
						// A two-element array whose parent is a dictionary is a candidate ID
						// array. It only counts as one when the dictionary's ID entry is this
						// array, Size is greater than 1, and the dictionary has Root or is of type
						// XRef.
						if ((elObject.getParent() instanceof TElPDFArray) && (((TElPDFArray)elObject.getParent()).getCount() == 2) && (elObject.getParent().getParent() instanceof TElPDFDictionary)) {
							dict = (TElPDFDictionary)(elObject.getParent().getParent());
						}
						else {
							dict = null;
						}

						if (!(((dict != null) && (elObject.getParent() == SBPDFCore.getArrayObjectFromDictionary(dict, "ID", false)) && (SBPDFCore.getIntObjectFromDictionary(dict, "Size", 0, false) > 1) && ((dict.getItemByName("Root") != null) || (system.fpc_unicodestr_compare_equal(SBPDFCore.getNameObjectFromDictionary(dict, "Type", "", false), "XRef") == 0))))) {

							// strings of the encryption dictionary itself are not encrypted
							boolean cryptFilters = false;
							// A dictionary holding non-empty Filter, StmF and StrF names is
							// treated as an encryption dictionary, and its strings are left as is.
							if (elObject.getParent() instanceof TElPDFDictionary) {
								TElPDFDictionary parentDict = (TElPDFDictionary)((elObject.getParent() instanceof TElPDFDictionary) ? elObject.getParent() : null);
								String filterName = SBPDFCore.getNameObjectFromDictionary(parentDict, "Filter", "", false);
								if (((filterName != null) ? filterName.length() : 0) > 0) {
									filterName = SBPDFCore.getNameObjectFromDictionary(parentDict, "StmF", "", false);
									if (((filterName != null) ? filterName.length() : 0) > 0) {
										filterName = SBPDFCore.getNameObjectFromDictionary(parentDict, "StrF", "", false);
										if (((filterName != null) ? filterName.length() : 0) > 0) {
											cryptFilters = true;
										}
									}
								}
							}

							if (!cryptFilters) {
								inDecoded = str.getBinaryValue();

								// String decryption mirrors the stream paths but uses the string
								// method. No metadata fallback applies, so any AES failure is
								// always raised.
								if ((FFilterV == 1) || (FFilterV == 2) || ((FFilterV == 4) && (FStringEncryptionMethod.fpcOrdinal() == 1))) {
									beginDecryptionRC4(str);

									int inSize = (inDecoded != null) ? inDecoded.length : 0;
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[inSize], false, true);
									byte[][] outRef = new byte[][] { outDecoded };
									int[] outSize = new int[] { inSize };
									boolean decrypted = decryptBlockRC4(inDecoded, 0, inSize, outRef, 0, outSize);
									outDecoded = outRef[0];
									int outDecodedSize = outSize[0];
									if (!decrypted) {
										throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.4");
									}
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);

									str.setBinaryValue(outDecoded);
								}
								else if ((FFilterV == 4) && (FStringEncryptionMethod.fpcOrdinal() == 2) || (FFilterV == 5) && (FStringEncryptionMethod.fpcOrdinal() == 3)) {
									if (inDecoded != null && inDecoded.length >= 16) {
										if (((inDecoded != null) ? inDecoded.length : 0) % 16 != 0) {
											throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
										}
										else if ((inDecoded != null) && (inDecoded.length > 16)) {
											// the first 16 bytes hold the IV
											beginDecryptionAES(str, inDecoded, 0, 16);
											int outDecodedSize = ((inDecoded != null) ? inDecoded.length : 0) - 16;
											outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
											byte[][] outRef = new byte[][] { outDecoded };
											int[] outSize = new int[] { outDecodedSize };
											boolean decrypted = decryptBlockAES(inDecoded, 16, outDecodedSize, outRef, 0, outSize);
											outDecoded = outRef[0];
											outDecodedSize = outSize[0];
											if (!decrypted) {
												throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.7");
											}
											outRef = new byte[][] { outDecoded };
											outSize = new int[] { 16 };
											boolean finalized = finalizeDecryptionAES(outRef, outDecodedSize, outSize);
											outDecoded = outRef[0];
											int finalSize = outSize[0];
											if (!finalized) {
												throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.8");
											}
											outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
											str.setBinaryValue(outDecoded);
										}
										else {
											// A string of exactly one block holds only an IV and
											// decrypts to empty.
											str.setBinaryValue(SBUtils.emptyArray());
										}
									}
									else {
										throw new EElPDFSecurityHandlerError(721188, "Invalid encrypted data");
									}
								}
								else if (FFilterV == 4) {
									beginDecryption(str);

									// a call with an empty buffer reports the size needed
									sizeProbe = SBUtils.emptyArray();
									int inSize = (inDecoded != null) ? inDecoded.length : 0;
									byte[][] outRef = new byte[][] { sizeProbe };
									int[] outSize = new int[] { 0 };
									decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
									sizeProbe = outRef[0];
									int outDecodedSize = outSize[0];
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);
									outRef = new byte[][] { outDecoded };
									outSize = new int[] { outDecodedSize };
									boolean decrypted = decryptBlock(inDecoded, 0, inSize, outRef, 0, outSize);
									outDecoded = outRef[0];
									outDecodedSize = outSize[0];
									if (!decrypted) {
										throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.5");
									}
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize], false, true);

									sizeProbe = SBUtils.emptyArray();
									outRef = new byte[][] { sizeProbe };
									outSize = new int[] { 0 };
									endDecryption(outRef, 0, outSize);
									sizeProbe = outRef[0];
									int finalSize = outSize[0];
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
									outRef = new byte[][] { outDecoded };
									outSize = new int[] { finalSize };
									boolean finalized = endDecryption(outRef, outDecodedSize, outSize);
									outDecoded = outRef[0];
									finalSize = outSize[0];
									if (!finalized) {
										throw new EElPDFSecurityHandlerError(720897, "Internal error %s", "ElPDFSecurityHandler.DecryptObject.6");
									}
									outDecoded = (byte[]) system.fpc_setlength_dynarr_generic(outDecoded, new byte[outDecodedSize + finalSize], false, true);
									str.setBinaryValue(outDecoded);
								}
								else {
									throw new EElPDFSecurityHandlerError(721159, "Unsupported encryption algorithm: %d", FFilterV);
								}
							}
						}
					}
					else {
						throw new EElPDFSecurityHandlerError(721184, "Cannot decrypt object %s", elObject.getClass().getName());
					}
					break;
				} while (true);
			}
			finally {
				// Working buffers are released on every exit path, including breaks and
				// exceptions.
				byte[][] outRef = new byte[][] { outDecoded };
				SBUtils.releaseArray(outRef);
				byte[][] probeRef = new byte[][] { sizeProbe };
				SBUtils.releaseArray(probeRef);
			}
		}
		catch (Throwable thrown) {
			// Every throwable, checked ones included, passes through rethrow$ so the method needs
			// no throws clause.
			throw rethrow$(thrown);
		}
	}

}
