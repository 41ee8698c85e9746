package obnorix.PDF;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBZLibOutputFunc;
import obnorix.Base.TZlibContext;

public class TElPDFFile extends TObject
{
	protected TElStream fStream;
	protected TElPDFXRefs FXrefs;
	protected TElPDFArray fRoot;
	protected TElPDFDictionary fTrailer;
	protected boolean FPromptReassemble;
	protected boolean FXRefStreamsUsed;
	protected TElPDFObject FXRefStreamObj;
	protected byte[] FZlibOutputBuf;
	protected boolean FContainsObjectStreams;
	protected boolean FSkipObjLoadingFromObjStream;


	protected final TElPDFIndirect loadObjFromObjStream(int ObjNumber, int StreamNumber, int StreamGeneration)
	{
		int I = 0;
		boolean Found = false;
		TElStream streamCopy = null;
		int n = 0;
		int first = 0;
		TElPDFObject pdfObj = null;
		TElPDFStream objStm = null;
		String filterName = "";
		TElPDFObject filterObj = null;
		try 
		{
			TZlibContext z = new TZlibContext();
			TElPDFRefSortedArray arr = (TElPDFRefSortedArray)(fRoot);
			TElPDFRef oRef = arr.find(StreamNumber, 0);
			if ((oRef != null) && (oRef.getObj() != null) && (oRef.getObj().getObj() instanceof TElPDFStream))
			{
				objStm = (TElPDFStream)(oRef.getObj().getObj());
				n = 0;
				first = 0;
				// the object stream is decompressed and parsed only on first access
				Found = ((objStm.FDecompressed != null ? objStm.FDecompressed.length : 0) == 0);
				if (Found)
				{
					if(SBStrUtils.compareStr(SBPDFCore.getNameObjectFromDictionary(objStm.getDict(), "Type", "", true), "ObjStm") != 0)
						throw new EElPDFError(720903, "Invalid object stream".substring(0));
					n = SBPDFCore.getIntObjectFromDictionary(objStm.getDict(), "N", 0, true);
					first = SBPDFCore.getIntObjectFromDictionary(objStm.getDict(), "First", 0, true);
					filterName = SBPDFCore.getNameObjectFromDictionary(objStm.getDict(), "Filter", "", false);
					if ((filterName == null) || (filterName.length() == 0))
					{
						filterObj = objStm.getDict().getItemByName("Filter");
						if (filterObj instanceof TElPDFArray)
						{
							if (((TElPDFArray)(filterObj)).getCount() > 0)
								filterObj = ((TElPDFArray)(filterObj)).getItems(0);
						}
							
						if (filterObj instanceof TElPDFName)
							filterName = ((TElPDFName)(filterObj)).getName();
					}
						
					if(SBStrUtils.compareStr(filterName, "FlateDecode") != 0)
					{
						FZlibOutputBuf = objStm.getStream();
					}
					else
					{
						SBZlib.initializeDecompressionEx(z, true);
						try 
						{
							FZlibOutputBuf = new byte[0];
							byte[] compressed = objStm.getStream();
							byte[] compressedForSize = objStm.getStream();
							int csize = (compressedForSize != null) ? compressedForSize.length : 0;
							SBZlib.decompressEx(z, compressed, csize, (TSBZLibOutputFunc)(new TSBZLibOutputFunc(this, "handleZlibOutput", new Class[] {Class.forName("[B"), Integer.TYPE, TObject.class})), null);
						}
						finally
						{
							SBZlib.finalizeDecompressionEx(z);
						}
					}
					objStm.FDecompressed = FZlibOutputBuf;
					int dataSize = (FZlibOutputBuf != null) ? FZlibOutputBuf.length : 0;
					if ((n < 0) || (n > dataSize) || (first < 0) || (first > dataSize))
						throw new EElPDFError(720903, "Invalid object stream".substring(0));
					streamCopy = new TElMemoryStream();
					try 
					{
						SBStreams.streamWrite(streamCopy, FZlibOutputBuf);
						streamCopy.setPosition(0);
						objStm.FObjNumbers = (int[])system.fpc_setlength_dynarr_generic(objStm.FObjNumbers, new int[n], false, true);
						objStm.FObjOffsets = (int[])system.fpc_setlength_dynarr_generic(objStm.FObjOffsets, new int[n], false, true);
						// header: n pairs of object number and offset relative to First
						I = 0;
						while(n > I)
						{
							pdfObj = read1Obj(streamCopy);
							if (!((pdfObj instanceof TElPDFReal) && ((TElPDFReal)(pdfObj)).getIsInt()))
								throw new EElPDFError(720903, "Invalid object stream".substring(0));
							objStm.FObjNumbers[I] = (int)((TElPDFReal)(pdfObj)).getIntValue();
							pdfObj = read1Obj(streamCopy);
							if (!((pdfObj instanceof TElPDFReal) && ((TElPDFReal)(pdfObj)).getIsInt()))
								throw new EElPDFError(720903, "Invalid object stream".substring(0));
							objStm.FObjOffsets[I] = (int)((TElPDFReal)(pdfObj)).getIntValue();
							I = I + 1;
						}
						
						objStm.FObjs = (TElPDFObject[])system.fpc_setlength_dynarr_generic(objStm.FObjs, new TElPDFObject[n], false, true);
						I = 0;
						while((((objStm.FObjs != null) ? objStm.FObjs.length : 0) > I) && !(false))
						{
							objStm.FObjs[I] = null;
							I = I + 1;
						}
						I = 0;
						while((((objStm.FObjNumbers != null) ? objStm.FObjNumbers.length : 0) > I) && !(false))
						{
							streamCopy.setPosition(first + objStm.FObjOffsets[I]);
							pdfObj = read1Obj(streamCopy);
							if (pdfObj != null)
							{
								while(pdfObj instanceof TElPDFComment)
								{
									pdfObj = read1Obj(streamCopy);
								}
								if (pdfObj != null)
								{
									if (((pdfObj.sp_after == null) || (pdfObj.sp_after.length == 0)))
										pdfObj.sp_after = SBUtils.bytesOfString(getNewLine());
									TElPDFIndirect indirect = new TElPDFIndirect(this);
									indirect.fObjN = objStm.FObjNumbers[I];
									indirect.fGenN = 0;
									indirect.fObj = pdfObj;
									indirect.FCompressed = true;
									indirect.FStreamObjNumber = StreamNumber;
									indirect.FStreamObjIndex = I;
									pdfObj.FParent = indirect;
									objStm.FObjs[I] = indirect;
								}
							}
							I = I + 1;
						}
					}
					finally
					{
						Object[] tempVar = {streamCopy};
						SBUtils.freeAndNil(tempVar);
					}
				}
				n = (objStm.FObjNumbers != null) ? objStm.FObjNumbers.length : 0;
				I = 0;
				while((n > I) && !(false))
				{
					if (objStm.FObjNumbers[I] == ObjNumber)
						return (TElPDFIndirect)(objStm.FObjs[I]);
					I = I + 1;
				}
			}
			return null;
		}
		catch(Throwable e)
		{
			throw rethrow$(e);
		}
	}

	protected final boolean isEncrypted()
	{
		boolean result = false;
		TElPDFObject eo = null;
		eo = fTrailer.getItemByName("Encrypt");
		result = ((eo != null) && (((eo instanceof TElPDFRef) && (((TElPDFRef)(eo)).getObj() != null)) || (eo instanceof TElPDFDictionary)));
		return result;
	}

	protected final void readRootObjs()
	{
		if (fTrailer == null)
			throw new EElPDFParseError(720910, "Bad document trailer".substring(0));
		TElPDFObject Root = fTrailer.getItemByName("Root");
		int I = 0;
		if ((Root == null) || !(Root instanceof TElPDFRef))
			throw new EElPDFParseError(720910, "Bad document trailer".substring(0));
		if (!doProgress(0))
			throw new EElPDFError(720901, "Operation was interrupted by user".substring(0));
		I = 0;
		while((FXrefs.getCount() > I) && !(false))
		{
			if (FXrefs.getXRefs(I).FEntryType.fpcOrdinal() != 1)
			{
				// entries without an offset are skipped without a progress report
				if (FXrefs.getXRefs(I).Ofs <= 0)
				{
					I = I + 1;
					continue;
				}
				TElPDFRef el = new TElPDFRef(this);
				el.FFile = this;
				el.fObjN = FXrefs.getXRefs(I).ObjN;
				el.fGenN = FXrefs.getXRefs(I).GenN;
				el.refresh();
				fRoot.add(el);
			}
			if (!doProgress((I * 50) / FXrefs.getCount()))
				throw new EElPDFError(720901, "Operation was interrupted by user".substring(0));
			I = I + 1;
		}
		verifyRefObjs(fStream);
		I = 0;
		while((FXrefs.getCount() > I) && !(false))
		{
			if (FXrefs.getXRefs(I).FEntryType.fpcOrdinal() == 1)
			{
				TElPDFRef el = new TElPDFRef(this);
				el.FFile = this;
				el.fObjN = FXrefs.getXRefs(I).ObjN;
				el.fGenN = FXrefs.getXRefs(I).GenN;
				el.refresh();
				fRoot.add(el);
			}
			if (!doProgress(50 + (I * 50) / FXrefs.getCount()))
				throw new EElPDFError(720901, "Operation was interrupted by user".substring(0));
			I = I + 1;
		}
		doProgress(100);
	}

	public final int getRootObjectIndex(TElPDFObject obj)
	{
		int result = 0;
		if ((obj instanceof TElPDFRef) && (((TElPDFRef)(obj)).getObj() != null))
			obj = ((TElPDFRef)(obj)).getObj().getObj();
		else
			if (obj instanceof TElPDFIndirect)
				obj = ((TElPDFIndirect)(obj)).getObj();
		int I = 0;
		result = -1;
		I = 0;
		while(((getRoot().getCount() - 1) >= I) && !(false))
		{
			if (!(getRoot().getItems(I) instanceof TElPDFRef) || (((TElPDFRef)(getRoot().getItems(I))).getObj() == null) || (((TElPDFRef)(getRoot().getItems(I))).getObj().getObj() != obj))
			{
				I = I + 1;
				continue;
			}
			result = I;
			break;
		}
		return result;
	}

	public final int getLastObjectNum()
	{
		int result = 0;
		int I = 0;
		result = 0;
		I = 0;
		while((FXrefs.getCount() > I) && !(false))
		{
			if (FXrefs.getXRefs(I).ObjN > result)
				result = FXrefs.getXRefs(I).ObjN;
			I = I + 1;
		}
		return result;
	}

	public void load()
	{
		fStream.setPosition(0);
		FPromptReassemble = false;
		FXRefStreamsUsed = false;
		FContainsObjectStreams = false;
		FSkipObjLoadingFromObjStream = false;
		readDocumentVersion(fStream);
		readCrossRefs(fStream);
		try 
		{
			if (fTrailer == null)
				throw new EElPDFError(720910, "Bad document trailer".substring(0));
		}
		catch(java.lang.Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "PKI", "SBPDFCore", "TElPDFFile", "Load", e);
			rebuildXRef(fStream);
		}
		fStream.setPosition(0);
		readRootObjs();
		extractXRefStmObject();
	}

	protected final void extractXRefStmObject()
	{
		int objN = 0;
		int I = 0;
		int J = 0;
		TElPDFXrefEntry Row = null;
		FXRefStreamObj = null;
		objN = SBPDFCore.getIntObjectFromDictionary(fTrailer, "XRefStm", 0, false);
		if (objN > 0)
		{
			I = 0;
			while((FXrefs.getCount() > I) && !(false))
			{
				Row = FXrefs.getXRefs(I);
				if (objN == Row.Ofs)
				{
					J = 0;
					while((fRoot.getCount() - 1 >= J) && !(false))
					{
						Row = FXrefs.getXRefs(I);
						if ((Row.ObjN == ((TElPDFRef)(fRoot.getItems(J))).getObjNumber()) && (Row.GenN == ((TElPDFRef)(fRoot.getItems(J))).getGenNumber()))
						{
							FXRefStreamObj = ((TElPDFRef)(fRoot.getItems(J))).getObj();
							break;
						}
						J = J + 1;
					}
					break;
				}
				I = I + 1;
			}
		}
	}

	// a subsection starting at object 1 is extended to include the free entry of object 0
	public static final void writeSubsection(SBPDFCoreWriteXrefTableVars vars, int StartIndex, int EndIndex)
	{
		int StartID = 0;
		int ObjNum = 0;
		byte[] S = null;
		byte[][] SA = null;
		String[] SR = null;

		StartID = ((TElPDFXrefEntry)(vars.ar.getItem(StartIndex))).ObjN;
		ObjNum = EndIndex - StartIndex + 1;
		if (StartID == 1)
		{
			StartID = 0;
			ObjNum = ObjNum + 1;
		}
		S = SBUtils.bytesOfString(SBStrUtils.format("%d %d\r\n", new Object[]{
			Integer.valueOf(StartID),
			Integer.valueOf(ObjNum)
		}));
		SBStreams.streamWrite(vars.f, S);
		SA = new byte[][]{S};
		SBUtils.releaseArray(SA);
		S = SA[0];
		if ((0 == StartID) && (true))
		{
			S = SBUtils.bytesOfString("0000000000 65535 f\r\n");
			SBStreams.streamWrite(vars.f, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
		}
		int I = StartIndex;
		while(EndIndex >= I)
		{
			TElPDFXrefEntry item = (TElPDFXrefEntry)(vars.ar.getItem(I));
			SR = new String[1];
			SR[0] = "";
			if (item.Ofs != 0)
			{
				SR[0] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.Ofs), 10) + " " + SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.GenN), 5) + " n" + "\r\n";
			}
			else
				SR[0] = "0000000000 " + SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.GenN), 5) + " f" + "\r\n";
			S = SBUtils.bytesOfString(SR[0]);
			SBStreams.streamWrite(vars.f, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
			SBUtils.releaseString(SR);
			I = I + 1;
		}
	}

	// gaps between object numbers are filled with free entries
	public static final void writeAllAsASingleSection(SBPDFCoreWriteXrefTableVars vars)
	{
		byte[] SB = null;
		TElStream d = null;
		int cnt = 0;
		int II = 0;
		byte[] S = null;
		byte[][] SA = null;
		String[] SR = null;
		SB = new byte[0];
		d = new TElMemoryStream();
		try 
		{
			S = SBUtils.bytesOfString("0000000000 65535 f\r\n");
			SBStreams.streamWrite(d, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
			cnt = 1;
			II = 1;
			int I = 0;
			while((vars.ar.getCount() > I) && !(false))
			{
				TElPDFXrefEntry item = (TElPDFXrefEntry)(vars.ar.getItem(I));
				while(item.ObjN > II)
				{
					SR = new String[1];
					SR[0] = "";
					SR[0] = SR[0] + new String[]{
						"0000000000 ",
						SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(65535), 5),
						" f",
						"\r\n"
					}[0] + new String[]{
						"0000000000 ",
						SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(65535), 5),
						" f",
						"\r\n"
					}[1] + new String[]{"0000000000 ", "", " f", "\r\n"}[2] + new String[]{"0000000000 ", "", " f", "\r\n"}[3];
					S = SBUtils.bytesOfString(SR[0]);
					SBStreams.streamWrite(d, S);
					SA = new byte[][]{S};
					SBUtils.releaseArray(SA);
					S = SA[0];
					II = II + 1;
					cnt = cnt + 1;
				}
				SR = new String[1];
				SR[0] = "";
				SR[0] = SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.Ofs), 10) + " " + SBPDFCore.addZeroesOrCut(SBStrUtils.intToStr(item.GenN), 5) + " n" + "\r\n";
				S = SBUtils.bytesOfString(SR[0]);
				SBStreams.streamWrite(d, S);
				SA = new byte[][]{S};
				SBUtils.releaseArray(SA);
				S = SA[0];
				II = II + 1;
				cnt = cnt + 1;
				I = I + 1;
			}
			S = SBUtils.bytesOfString(SBStrUtils.format("%d %d\r\n", new Object[]{
				Integer.valueOf(0),
				Integer.valueOf(cnt)
			}));
			SBStreams.streamWrite(vars.f, S);
			SA = new byte[][]{S};
			SBUtils.releaseArray(SA);
			S = SA[0];
			d.setPosition(0);
			SB = (byte[])system.fpc_setlength_dynarr_generic(SB, new byte[(int)SBStreams.streamSize(d)], false, true);
			byte[][] dimarray = new byte[1][];
			system.fpc_initialize_array_dynarr(dimarray, 0);
			dimarray[0] = SB;
			SBStreams.streamRead(d, dimarray);
			SB = dimarray[0];
			SBStreams.streamWrite(vars.f, SB);
			return;
		}
		finally
		{
			Object[] tempVar = {d};
			SBUtils.freeAndNil(tempVar);
			byte[][] released = new byte[][]{SB};
			SBUtils.releaseArray(released);
			SB = released[0];
		}
	}

}
