package obnorix.PDF;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElPDFFile extends TObject {

	//  Event fired when a new temporary stream is required

	protected TSBPDFCreateTemporaryStreamEvent fOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();

	//  Stores a flag indicating whether a temporary stream should be explicitly disposed

	protected TSBBoolean FFreeTempStream = new TSBBoolean();

	//  Stores the objects owned by the file; they are freed by destroyOwnedObjects

	protected ArrayList FOwnedObjects;

	protected TElStream fStream;

	protected TElPDFArray fRoot;

	protected ArrayList fTouched;

	protected TElPDFDictionary fTrailer;

	//  Controls how the document is assembled during save operation

	protected TPDFAssembleType fAssembleType;
	protected boolean FXRefRebuilded;
	protected boolean FXRefStreamsUsed;
	protected TElPDFObject FXRefStreamObj;

	//  Line terminator to be used when writing

	protected String FNewLine;

	//  An internal stream to hold a temporary data

	protected TElStream FTempStream;
	protected boolean FSplitHybridReferenceSection;
	protected int fLastXrefPos;
	protected int fVersion;

	public void save() {
		try {
			byte[] tmpSavedAux = new byte[0];
			// Binary marker line written right after the header
			byte[] tmpCheckBin = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("%\u00e2\u00e3\u00cf\u00d3", 
					(short)0));
			if (!doProgress(0)) {
				throw new EElPDFError(720901, "Operation was interrupted by user");
			}
			switch (fAssembleType.fpcOrdinal()) {
				case 0 : {
						// Incremental update appended to the source stream
						byte[] tmpLastByte = tmpSavedAux;
						tmpLastByte = (byte[]) system.fpc_setlength_dynarr_generic(tmpLastByte, new byte[1], false, true);
						// The last existing byte is inspected so the appended section starts on a
						// new line; a CR is added only when that byte is not an end-of-line.
						fStream.setPosition(SBStreams.streamSize(fStream) - 1);
						{
							byte[][] readBox = new byte[1][];
							system.fpc_initialize_array_dynarr(readBox, 0);
							readBox[0] = tmpLastByte;
							SBStreams.streamRead(fStream, readBox, 0, 1);
							tmpLastByte = readBox[0];
						}
						if (SBPDFCore.cndNeol((byte) (tmpLastByte[0] &0xFF))) {
							SBStreams.streamWrite(fStream, SBConstants.CRByteArray);
						}
						byte[][] releaseBox = new byte[1][];
						system.fpc_initialize_array_dynarr(releaseBox, 0);
						releaseBox[0] = tmpLastByte;
						SBUtils.releaseArray(releaseBox);
						tmpLastByte = releaseBox[0];
						fStream.setPosition(SBStreams.streamSize(fStream));
						SBStreams.streamWrite(fStream, pdf_eol());
						ArrayList tmpSavedXREF = new ArrayList();
						try {
							{
								int tmpi = fTouched.getCount() - 1;
								if (tmpi >= 0) {
									int i = -1;
									do {
										i++;
										TElPDFXrefEntry tmpXrfRec = (TElPDFXrefEntry) fTouched.getItem(i);
										TElPDFRef tmpObj = ((TElPDFRefSortedArray) fRoot).find(tmpXrfRec.ObjN, tmpXrfRec.GenN);
										if (!(tmpObj instanceof TElPDFRef)) {
											throw new EElPDFError(720904, "Invalid object or generation number");
										}
										// Entries with a zero offset are not rewritten, only
										// re-listed in the new cross-reference section.
										if (tmpXrfRec.Ofs > 0) {
											tmpObj.getObj().refresh();
										}
										tmpXrfRec.ObjN = tmpObj.getObj().getObjNumber();
										tmpXrfRec.GenN = tmpObj.getObj().getGenNumber();
										if (tmpXrfRec.Ofs > 0) {
											// The offset is replaced with the position in the
											// appended stream, which is what the new
											// cross-reference section records.
											tmpXrfRec.Ofs = fStream.getPosition();
											tmpObj.getObj().FOffset = fStream.getPosition();
											tmpObj.getObj().write(fStream);
											tmpObj.getObj().FSize = fStream.getPosition() - tmpObj.getObj().FOffset;
											if ((tmpObj.getObj().getAfter() != null ? tmpObj.getObj().getAfter().length : 0) <= 0) {
												SBStreams.streamWrite(fStream, pdf_eol());
											}
											else {
												SBStreams.streamWrite(fStream, tmpObj.getObj().getAfter());
											}
										}
										tmpSavedXREF.add_2(tmpXrfRec);
										// Progress is scaled over the touched list, e.g. item 5 of
										// 20 reports 25 percent.
										if (!doProgress(i * 100 / fTouched.getCount())) {
											throw new EElPDFError(720901, "Operation was interrupted by user");
										}
									} while (!(tmpi <= i));
								}
							}
							//  Link the new section to the previous cross-reference section
							TElPDFReal tmpPrev = new TElPDFReal(this);
							// fLastXrefPos must still hold the previous section's position here;
							// Prev chains the new section to it.
							tmpPrev.setIntValue(fLastXrefPos);
							tmpPrev.setBetween(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ",
									(short)0)));
							fTrailer.setItemByName("Prev", tmpPrev);
							fTrailer.refresh();
							if (!FXRefStreamsUsed) {
								// A classic table alone is written only when the source had
								// neither a cross-reference stream object nor an XRefStm trailer
								// entry.
								if (FXRefStreamObj == null && !(getTrailer().getItemByName("XRefStm") instanceof TElPDFReal)) {
									writeXrefTable(fStream, tmpSavedXREF, false, false);
								}
								else {
									//  Hybrid file: cross-reference stream followed by a classic table
									getTrailer().removeItemByName("XRefStm");
									// The stream's position is recorded before writing so the
									// trailer's XRefStm can point back to it.
									long tmpXrefStmPos = fStream.getPosition();
									int tmpXrefStmObjN = writeXrefStream(fStream, tmpSavedXREF, true);
									// Size is one past the object number given to the new
									// cross-reference stream so it is counted.
									getTrailer().addInt("Size", tmpXrefStmObjN + 1, true);
									long tmpPrevPos = fStream.getPosition();
									TElPDFXrefEntry tmpStmRec = new TElPDFXrefEntry(this);
									tmpStmRec.ObjN = tmpXrefStmObjN;
									// The stream object is listed in the classic table as free
									// with generation 65535 and offset zero, so readers of the
									// table alone ignore it.
									tmpStmRec.GenN = 65535;
									tmpStmRec.Ofs = 0;
									// Adding the entry to fTouched as well keeps it in the list
									// used by later saves.
									fTouched.add_2(tmpStmRec);
									tmpSavedXREF.add_2(tmpStmRec);
									writeXrefTable(fStream, tmpSavedXREF, false, !FSplitHybridReferenceSection);
									// XRefStm and Prev are set after the first table is written so
									// they go only into the final trailer; Prev points at the
									// first table.
									getTrailer().addInt("XRefStm", tmpXrefStmPos, true);
									getTrailer().addInt("Prev", tmpPrevPos, true);
									tmpSavedXREF.clear();
									// The second table is empty and serves to carry the trailer
									// that links to both sections.
									writeXrefTable(fStream, tmpSavedXREF, false, false);
								}
							}
							else {
								writeXrefStream(fStream, tmpSavedXREF, false);
							}
							tmpSavedXREF.clear();
							doProgress(100);
						}
						finally {
							Object[] freeBox = new Object[] {tmpSavedXREF};
							SBUtils.freeAndNil(freeBox);
							tmpSavedXREF = (ArrayList) freeBox[0];
						}
					}
					break;
				case 1 : {
						// Full rewrite through a temporary stream, copied back afterwards
						TElStream tmpStream = createTemporaryStream();
						if (tmpStream != null) {
							// The free flag is copied before FTempStream is cleared, since the
							// field alone no longer tracks the stream.
							boolean tmpFreeStream = TSBBoolean.assign(FFreeTempStream);
							// Clearing the field leaves the local variable as the only holder of
							// the temporary stream.
							FTempStream = null;
							try {
								tmpStream.setPosition(0);
								//  Header: the explicit version if set, else 1.4, or 1.5 when
								// cross-reference streams are used
								if (fVersion > 0) {
									{
										// fVersion holds major * 100 + minor; a minor ending in zero is scaled down
										int APdfMinor = fVersion % 100;
										// Example: fVersion 170 gives minor 70, scaled to 7,
										// header "%PDF-1.7"; fVersion 105 keeps minor 5, giving
										// "%PDF-1.5".
										if (fVersion % 10 == 0) {
											APdfMinor = (int) (APdfMinor / 10);
										}
										{
											String[] headerBox = new String[1];
											system.fpc_initialize_array_unicodestring(headerBox, 0);
											headerBox[0] = "";
											{
												String[] tempBox = new String[5];
												system.fpc_initialize_array_unicodestring(tempBox, 0);
												tempBox[0] = "%PDF-";
												tempBox[1] = SBStrUtils.intToStr(fVersion / 100);
												tempBox[2] = ".";
												tempBox[3] = SBStrUtils.intToStr(APdfMinor);
												tempBox[4] = FNewLine;
												system.fpc_unicodestr_concat_multi(headerBox, tempBox);
											}
											byte[] headerBytes = SBUtils.bytesOfString(headerBox[0]);
											SBStreams.streamWrite(tmpStream, headerBytes);
											{
												byte[][] releaseBox = new byte[1][];
												system.fpc_initialize_array_dynarr(releaseBox, 0);
												releaseBox[0] = headerBytes;
												SBUtils.releaseArray(releaseBox);
												headerBytes = releaseBox[0];
											}
										}
									}
								}
								else {
									if (!FXRefStreamsUsed) {
										{
											String[] headerBox = new String[1];
											system.fpc_initialize_array_unicodestring(headerBox, 0);
											headerBox[0] = "";
											system.fpc_unicodestr_concat(headerBox, "%PDF-1.4", FNewLine);
											byte[] headerBytes = SBUtils.bytesOfString(headerBox[0]);
											SBStreams.streamWrite(tmpStream, headerBytes);
											{
												byte[][] releaseBox = new byte[1][];
												system.fpc_initialize_array_dynarr(releaseBox, 0);
												releaseBox[0] = headerBytes;
												SBUtils.releaseArray(releaseBox);
												headerBytes = releaseBox[0];
											}
										}
									}
									else {
										{
											String[] headerBox = new String[1];
											system.fpc_initialize_array_unicodestring(headerBox, 0);
											headerBox[0] = "";
											system.fpc_unicodestr_concat(headerBox, "%PDF-1.5", FNewLine);
											byte[] headerBytes = SBUtils.bytesOfString(headerBox[0]);
											SBStreams.streamWrite(tmpStream, headerBytes);
											{
												byte[][] releaseBox = new byte[1][];
												system.fpc_initialize_array_dynarr(releaseBox, 0);
												releaseBox[0] = headerBytes;
												SBUtils.releaseArray(releaseBox);
												headerBytes = releaseBox[0];
											}
										}
									}
								}
								if (!FXRefRebuilded) {
									{
										// Loading every object before writing; the loop stops
										// early once FXRefRebuilded becomes true during loading.
										int tmpi = (int) (fRoot.getCount() - 1);
										if (tmpi >= 0) {
											int i = -1;
											do {
												i++;
												(((TElPDFRef) fRoot.getItems(i))).loadObj();
											} while (!(FXRefRebuilded || tmpi <= i));
										}
									}
								}
								//  If document has the xref stream - we should remove it from the
								// trailer
								if (getTrailer().getItemByName("XRefStm") instanceof TElPDFReal) {
									getTrailer().removeItemByName("XRefStm");
								}
								//  Now save the body
								SBStreams.streamWrite(tmpStream, tmpCheckBin);
								{
									byte[] newLineBytes = SBUtils.bytesOfString(FNewLine);
									SBStreams.streamWrite(tmpStream, newLineBytes);
									byte[][] releaseBox = new byte[1][];
									system.fpc_initialize_array_dynarr(releaseBox, 0);
									releaseBox[0] = newLineBytes;
									SBUtils.releaseArray(releaseBox);
									newLineBytes = releaseBox[0];
								}
								{
									ArrayList tmpSavedXREF = new ArrayList();
									try {
										{
											int tmpi = (int) (fRoot.getCount() - 1);
											if (tmpi >= 0) {
												int i = -1;
												do {
													i++;
													// Returning here skips the copy-back, so the
													// destination stream keeps its old content while the
													// temporary stream is still freed by the finally
													// block.
													if (!(fRoot.getItems(i) instanceof TElPDFRef)) {
														//  Stop saving; the destination stream is left as it is
														return;
													}
													TElPDFRef tmpObj = (TElPDFRef) fRoot.getItems(i);
													if (tmpObj.getObj() != null) {
														boolean tmpFound = false;
														{
															int tmpi1 = fTouched.getCount() - 1;
															if (tmpi1 >= 0) {
																int i1 = -1;
																do {
																	i1++;
																	// Only the first touched entry with a matching
																	// object number decides; the generation number is
																	// not compared.
																	if (tmpObj.getObj().getObjNumber() == ((TElPDFXrefEntry) fTouched.getItem(i1)).ObjN && tmpObj.getObj().getObjNumber() == ((TElPDFXrefEntry) fTouched.getItem(i1)).ObjN) {
																		// A touched entry with zero offset marks an object
																		// not to be written; any other offset lets the
																		// object be saved.
																		tmpFound = ((TElPDFXrefEntry) fTouched.getItem(i1)).Ofs == 0;
																		break;
																	}
																} while (!(tmpi1 <= i1));
															}
														}
														//  Skip objects listed as touched with a zero offset
														if (!tmpFound) {
															//  Create XREF entry
															TElPDFXrefEntry tmpXrfRec = new TElPDFXrefEntry(this.fRoot.FFile);
															tmpObj.getObj().refresh();
															tmpXrfRec.ObjN = tmpObj.getObj().getObjNumber();
															tmpXrfRec.GenN = tmpObj.getObj().getGenNumber();
															tmpXrfRec.Ofs = tmpStream.getPosition();
															tmpXrfRec.FEntryType = TPDFXrefEntryType.etGeneric;
															//  Take the object and save it
															tmpObj.getObj().FOffset = tmpStream.getPosition();
															tmpObj.getObj().write(tmpStream);
															tmpObj.getObj().FSize = tmpStream.getPosition() - tmpObj.getObj().FOffset;
															if ((tmpObj.getObj().getAfter() != null ? tmpObj.getObj().getAfter().length : 0) <= 0) {
																SBStreams.streamWrite(tmpStream, pdf_eol());
															}
															else {
																SBStreams.streamWrite(tmpStream, tmpObj.getObj().getAfter());
															}
															//  ... and to the list
															tmpSavedXREF.add_2(tmpXrfRec);
															if (!doProgress((int) (i * 100 / fRoot.getCount()))) {
																throw new EElPDFError(720901, "Operation was interrupted by user");
															}
														}
													}
												} while (!(tmpi <= i));
											}
										}
										// The full table is written with its first argument true,
										// unlike the incremental calls that pass false.
										writeXrefTable(tmpStream, tmpSavedXREF, true, false);
										tmpSavedXREF.clear();
									}
									finally {
										Object[] freeBox = new Object[] {tmpSavedXREF};
										SBUtils.freeAndNil(freeBox);
										tmpSavedXREF = (ArrayList) freeBox[0];
									}
								}
								//  Copy temp stream
								SBStreams.streamSetSize(tmpStream, tmpStream.getPosition());
								// The destination is resized to exactly the new length before
								// copying, so a shorter output leaves no trailing old bytes.
								SBStreams.streamSetSize(fStream, SBStreams.streamSize(tmpStream));
								SBStreams.streamSetPosition(fStream, 0);
								SBStreams.copyStream(tmpStream, fStream, 0, SBStreams.streamSize(tmpStream), true);
							}
							finally {
								if (tmpFreeStream) {
									Object[] freeBox = new Object[] {tmpStream};
									SBUtils.freeAndNil(freeBox);
									TElStream tmpElement = (TElStream) freeBox[0];
								}
							}
						}
					}
					break;
			}
		}
		catch (Throwable _ex) {
			throw rethrow$(_ex);
		}
	}

	protected final TElStream createTemporaryStream() {
		FTempStream = null;
		FpcBaseProcVarType handler
				= fOnCreateTemporaryStream;
		// The handler is used only when assigned; its result may still be null, which falls back
		// to a memory stream.
		if (handler.method.code != null) {
			TElPDFCreateTemporaryStreamEventParams aParams = new TElPDFCreateTemporaryStreamEventParams();
			{
				TElPDFCreateTemporaryStreamEventParams tmpElement = aParams;
				try {
					tmpElement.Stream = null;
					// The defaults mean a handler that sets nothing leaves the stream null and
					// ownership with the caller.
					tmpElement.FreeOnClose = false;
					TSBPDFCreateTemporaryStreamEvent event
							= fOnCreateTemporaryStream;
					event.invoke(this, aParams);
					FTempStream = aParams.Stream;
					// The handler decides whether the stream is freed after use
					TSBBoolean.assign(aParams.FreeOnClose).fpcDeepCopy(FFreeTempStream);
				}
				finally {
					Object[] freeBox = new Object[] {aParams};
					SBUtils.freeAndNil(freeBox);
					aParams = (TElPDFCreateTemporaryStreamEventParams) freeBox[0];
				}
			}
		}
		if (FTempStream == null) {
			// Fallback used whenever no handler is assigned or the handler supplies no stream.
			FTempStream = new TElMemoryStream();
			// A stream created here is always freed after use
			TSBBoolean.assign(true).fpcDeepCopy(FFreeTempStream);
		}
		return FTempStream;
	}

	/**
	 * Frees every owned object and empties the list; null items are passed to freeAndNil as they
	 * are.
	 */
	protected final void destroyOwnedObjects() {
		{
			int tmpi = FOwnedObjects.getCount() - 1;
			if (tmpi >= 0) {
				int i = -1;
				do {
					i++;
					Object[] freeBox = new Object[] {(TObject) FOwnedObjects.getItem(i)};
					// Detach the item from the list before freeing it
					FOwnedObjects.setItem(i, null);
					SBUtils.freeAndNil(freeBox);
					TObject tmpObj = (TObject) freeBox[0];
				} while (!(tmpi <= i));
			}
		}
		FOwnedObjects.clear();
	}

	/**
	 * Reads the object number, generation and indirect object at anoffset, then restores the
	 * stream's position whatever the outcome.
	 */
	protected final TElPDFXRef readCrossRefStream(TElStream astream, int anoffset) {
		TElPDFXRef result;
		int curpos = (int) astream.getPosition();
		TElPDFObject o1 = null;
		TElPDFObject o2 = null;
		TElPDFObject o3 = null;

		try {
			{
				astream.setPosition(anoffset);
				o1 = read1Obj(astream);
				o2 = read1Obj(astream);
				o3 = read1Obj(astream);
			}
		}
		finally {
			astream.setPosition(curpos);
		}
		// Any other shape at the offset yields null rather than an error, leaving the caller to
		// treat it as no cross-reference stream.
		if (!(o1 instanceof TElPDFReal && o2 instanceof TElPDFReal && o3 instanceof TElPDFIndirect && ((TElPDFIndirect) o3).getObj() instanceof TElPDFStream)) {
			return null;
		}
		((TElPDFIndirect) o3).fObjN = (int) ((TElPDFReal) o1).getIntValue();
		((TElPDFIndirect) o3).fGenN = (int) ((TElPDFReal) o2).getIntValue();
		result = processCrossRefStream((TElPDFStream) ((TElPDFIndirect) o3).getObj());
		return result;
	}

	public static final long $processCrossRefStream$1640$readFieldInt64($SBPDFCore$$_fpc_nestedvars$525 $Result, byte[] arr, int[] pos, int sz, long def) {
		long result;
		long u64result;
		int j;
		int i;
		int tmp;
		// The remaining bytes are checked before the size, so a short buffer is reported as
		// invalid data even when sz is also out of range.
		if (((arr != null ? arr.length : 0) - pos[0]) < sz) {
			throw new EElPDFError(720907, "Invalid cross-reference stream data");
		}
		if (sz > 8 || sz < 0) {
			throw new EElPDFError(720919, "Unsupported field size: %d", sz);
		}
		// A zero-width field consumes no bytes and yields the caller's default.
		if (sz == 0) {
			result = def;
		}
		else {
			// Big-endian unsigned field
			u64result = 0;
			i = sz;
			{
				for (tmp = 1; tmp <= i; tmp++) {
					// Reads sz bytes most significant first and advances pos past them; a sz of 8
					// fills all 64 bits, so values with the top bit set come back negative.
					j = arr[pos[0]] &0xFF;
					u64result = u64result << 8 | j;
					pos[0] = pos[0] + 1;
				}
			}
			result = u64result;
		}
		return result;
	}

	public static final int $processCrossRefStream$1640$readField($SBPDFCore$$_fpc_nestedvars$525 $Result, byte[] arr, int[] pos, int sz, int def) {
		int result;
		int u32result;
		int j;
		int i;
		int tmp;
		long u64result;
		if (((arr != null ? arr.length : 0) - pos[0]) < sz) {
			throw new EElPDFError(720907, "Invalid cross-reference stream data");
		}
		// Widths of 5 to 8 bytes are read as 64-bit and accepted only if the value fits in a
		// positive int; larger values raise the unsupported-size error.
		if (sz > 4 && sz <= 8) {
			int[] posBox = new int[] {pos[0]};
			u64result = $processCrossRefStream$1640$readFieldInt64($Result, arr, posBox, sz, def);
			pos[0] = posBox[0];
			if (u64result > Integer.MAX_VALUE) {
				throw new EElPDFError(720919, "Unsupported field size: %d", sz);
			}
			result = (int) u64result;
		}
		else {
			if (sz > 4 || sz < 0) {
				throw new EElPDFError(720919, "Unsupported field size: %d", sz);
			}
			if (sz == 0) {
				result = def;
			}
			else {
				// Big-endian unsigned field
				u32result = 0;
				i = sz;
				{
					for (tmp = 1; tmp <= i; tmp++) {
						j = arr[pos[0]] &0xFF;
						// With sz of 4 a leading byte of 0x80 or more makes the int result
						// negative.
						u32result = u32result << 8 | j;
						pos[0] = pos[0] + 1;
					}
				}
				result = u32result;
			}
		}
		return result;
	}
}
