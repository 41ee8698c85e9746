package obnorix.PKIPDF;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFStream;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
  
  // PAdES option flags (SBPAdES.po* constants)
  protected int FPAdESOptions;
 
  /**
   * Appends the certificates, CRLs and OCSP responses of RevocationInfo to the document
   * security store. When poCreateVRIDictionaries is set, the items also present in VRIInfo
   * are referenced from the signature's VRI entry as well.
   * Returns false if RevocationInfo holds nothing to append.
   */
  protected final boolean appendRevocationInfoToDSS(TElPDFPublicKeyRevocationInfo RevocationInfo, TElPDFPublicKeyRevocationInfo VRIInfo)
  {
    try
    {
      boolean result;
      TElPDFDictionary DocCat = null;
      TElPDFDictionary DSS = null;
      TElPDFDictionary VRIDict = null;
      TElPDFDictionary SigEntry = null;
      TElPDFArray CertList = null;
      TElPDFArray CRLList = null;
      TElPDFArray OCSPList = null;
      TElPDFArray VRICert = null;
      TElPDFArray VRICRL = null;
      TElPDFArray VRIOCSP = null;
      boolean NewDSS = false;
      boolean NewVRI = false;
      boolean NewCert = false;
      boolean NewCRL = false;
      boolean NewOCSP = false;
      boolean NewISOCert = false;
      boolean NewISOCRL = false;
      boolean NewISOOCSP = false;
      boolean DSSChanged = false;
      int ObjNum = 0;
      int GenNum = 0;
      int Sz = 0;
      TElOCSPResponse OCSP = null;
      
      AppendRevocationState state = new AppendRevocationState();
      TSBInteger OCSPSz = new TSBInteger();
      byte[] Buf = new byte[0];
      String SigKey = "";
      byte[] OCSPResp = new byte[0];
      state.owner = this;
      
      // Service params
      boolean CreateVRI = ((FPAdESOptions & SBPAdES.poCreateVRIDictionaries) == SBPAdES.poCreateVRIDictionaries);
      
      // Any exception, including an early return, passes through the finally below, which releases
      // Buf and SigKey.
      try
      {
        // if there's no info to append, do nothing and return false
        if ((RevocationInfo.getCertificates().getCount() <= 0) && ((RevocationInfo.getCRLCount() <= 0) && (RevocationInfo.getOCSPResponseCount() <= 0)))
        {
          result = false;
          return result;
        }
        // access document catalog...
        DocCat = state.owner.getDocumentCatalog();
        // find or create the DSS structure
        DSS = SBPDFCore.getDictionaryObjectFromDictionary(DocCat, "DSS", false);
        // A DSS made here is a fresh indirect object whose reference is put into the catalog.
        // NewDSS then suppresses the later xrefAdd on DSS's parent.
        if (DSS == null)
        {
          // not found in the document catalogue; create a new one
          DSS = new TElPDFDictionary(state.owner.FPDFFile);
          DSS.setRender(true);
          
          int[] ObjNumTmp = {ObjNum};
          int[] GenNumTmp = {GenNum};
          
          state.owner.createIndirectObject(DSS, ObjNumTmp, GenNumTmp);
          ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
          DocCat.add(SBUtils.bytesOfString("DSS"), state.owner.createReference(ObjNum, GenNum));
          
          // Only a catalog held in an indirect object can be re-registered for writing. A direct
          // catalog is left as it is.
          if (DocCat.getParent() instanceof TElPDFIndirect)
          {
            TElPDFIndirect d = (TElPDFIndirect)DocCat.getParent();
            d.xrefAdd();
          }
          
          // ... and mark it as created for further xref processing
          NewDSS = true;
        }
        
        // if the corresponding option is set, find or create the signature's VRI entry
        if (CreateVRI)
        {
          // try to find existing VRI dictionary in DSS
          VRIDict = SBPDFCore.getDictionaryObjectFromDictionary(DSS, "VRI", false);
          if (VRIDict == null)
          {
            // not found in DSS; create a new one
            VRIDict = new TElPDFDictionary(state.owner.FPDFFile);
            VRIDict.setRender(true);
            
            // ObjNum and GenNum are reused for every object created in this method. Each reference
            // has to be built right after its createIndirectObject call, before the next call
            // overwrites them.
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(VRIDict, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            DSS.add(SBUtils.bytesOfString("VRI"), state.owner.createReference(ObjNum, GenNum));
            
            if (DSS.getParent() instanceof TElPDFIndirect) 
            {
              ((TElPDFIndirect)DSS.getParent()).xrefAdd();
            }
            NewVRI = true;
          }
          // get the VRI entry identifier
          SigKey = getSignatureVRIKey(state);
          // try to find existing matching VRI entry
          SigEntry = SBPDFCore.getDictionaryObjectFromDictionary(VRIDict, SigKey, false);
          if (SigEntry == null)
          {
            // new VRI entry; create it
            SigEntry = new TElPDFDictionary(state.owner.FPDFFile);
            SigEntry.setRender(true);
            VRIDict.add(SBUtils.bytesOfString(SigKey), SigEntry);
            // A VRI dictionary created above is already registered as a new object, so only a VRI
            // that existed before needs xrefAdd.
            if ((VRIDict.getParent() instanceof TElPDFIndirect) && !NewVRI)
            {
              ((TElPDFIndirect)VRIDict.getParent()).xrefAdd();
            }
          }
          // find or create the entry's arrays; drop the ones VRIInfo has nothing for
          if ((VRIInfo.getCertificates().getCount() > 0))
          {
            VRICert = SBPDFCore.getArrayObjectFromDictionary(SigEntry, "Cert", false);
            if (VRICert == null)
            {
              VRICert = new TElPDFArray(state.owner.FPDFFile);
              VRICert.setRender(true);
              SigEntry.add(SBUtils.bytesOfString("Cert"), VRICert);
              if (SigEntry.getParent() instanceof TElPDFIndirect)
                ((TElPDFIndirect)SigEntry.getParent()).xrefAdd();
              NewISOCert = true;
            }
          }
          else
            SigEntry.removeItemByName("Cert");
          if ((VRIInfo.getCRLCount() > 0))
          {
            VRICRL = SBPDFCore.getArrayObjectFromDictionary(SigEntry, "CRL", false);
            if (VRICRL == null)
            {
              VRICRL = new TElPDFArray(state.owner.FPDFFile);
              VRICRL.setRender(true);
              SigEntry.add(SBUtils.bytesOfString("CRL"), VRICRL);
              if (SigEntry.getParent() instanceof TElPDFIndirect)
                ((TElPDFIndirect)SigEntry.getParent()).xrefAdd();
              NewISOCRL = true;
            }
          }
          else
            SigEntry.removeItemByName("CRL");
          if ((VRIInfo.getOCSPResponseCount() > 0))
          {
            VRIOCSP = SBPDFCore.getArrayObjectFromDictionary(SigEntry, "OCSP", false);
            if (VRIOCSP == null)
            {
              VRIOCSP = new TElPDFArray(state.owner.FPDFFile);
              VRIOCSP.setRender(true);
              SigEntry.add(SBUtils.bytesOfString("OCSP"), VRIOCSP);
              if (SigEntry.getParent() instanceof TElPDFIndirect)
                ((TElPDFIndirect)SigEntry.getParent()).xrefAdd();
              NewISOOCSP = true;
            }
          }
          else
            SigEntry.removeItemByName("OCSP");
        }
        
        // store certificates, OCSP responses and CRLs
        if ((RevocationInfo.getCertificates().getCount() > 0))
        {
          CertList = SBPDFCore.getArrayObjectFromDictionary(DSS, "Certs", false);
          if (CertList == null)
          {
            CertList = new TElPDFArray(state.owner.FPDFFile);
            CertList.setRender(true);
            DSS.add(SBUtils.bytesOfString("Certs"), CertList);
            // A newly added array changes the DSS dictionary itself, which is re-registered at the
            // end. An existing array is saved via updateUpperIndirect instead.
            DSSChanged = true;
            NewCert = true;
          }
          boolean CertAdded = false;
          boolean VRICertAdded = false;
          
          int Counter = RevocationInfo.getCertificates().getCount() - 1;
          for (int i = 0; i <= Counter; i++)
          {
            TElPDFStream Indirect = SBPDFCore.createStream(state.owner.FPDFFile);
            Indirect.getDict().setRender(true);
            // the first call reports the needed size, the second one writes the data
            byte[][] BufTmp = {Buf};
            int[] SzTmp = {0};
            RevocationInfo.getCertificates().getCertificate(i).saveToBuffer(BufTmp, SzTmp);
            Buf = BufTmp[0];
            Sz = SzTmp[0];
            // The size reported by the first call sets the buffer length. The second call may
            // report fewer bytes, which is why there is a second trim after it.
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
            BufTmp = new byte[][] {Buf};
            SzTmp = new int[] {Sz};
            RevocationInfo.getCertificates().getCertificate(i).saveToBuffer(BufTmp, SzTmp);
            Buf = BufTmp[0];
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[SzTmp[0]], false, true);
            Indirect.setStream(Buf);
            // Compression is applied before the stream becomes an indirect object, so the stored
            // object carries the compressed form.
            if ((FPAdESOptions & SBPAdES.poCompressDSS) == SBPAdES.poCompressDSS)
              SBPDFCore.compressStream(Indirect, false);
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(Indirect, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            CertList.add(state.owner.createReference(ObjNum, GenNum));
            // if the certificate belongs to the signature's VRI entry, reference it there too
            if (CreateVRI && ((VRIInfo.getCertificates().indexOf(RevocationInfo.getCertificates().getCertificate(i)) >= 0)))
            {
              VRICert.add(state.owner.createReference(ObjNum, GenNum));
              VRICertAdded = true;
            }
            CertAdded = true;
          }

          // save the changed arrays that existed before
          if (!NewCert && CertAdded)
            updateUpperIndirect(state, CertList);
          if (CreateVRI && !NewISOCert && VRICertAdded)
            updateUpperIndirect(state, VRICert);
        }
        if ((RevocationInfo.getOCSPResponseCount() > 0))
        {
          OCSPList = SBPDFCore.getArrayObjectFromDictionary(DSS, "OCSPs", false);
          if (OCSPList == null)
          {
            OCSPList = new TElPDFArray(state.owner.FPDFFile);
            OCSPList.setRender(true);
            DSS.add(SBUtils.bytesOfString("OCSPs"), OCSPList);
            NewOCSP = true;
            DSSChanged = true;
          }
          boolean OCSPAdded = false;
          boolean VRIOCSPAdded = false;
          
          int Counter4 = RevocationInfo.getOCSPResponseCount() - 1;
          for (int i = 0; i <= Counter4; i++)
          {
            try
            {
              // normalize the OCSP response by loading and saving it again...
              OCSP = new TElOCSPResponse();
              // The finally frees the parsed response whether or not load or save fails.
              try
              {
                byte[] Src = RevocationInfo.getOCSPResponse(i);
                byte[] SrcForLength = RevocationInfo.getOCSPResponse(i);
                OCSP.load(Src, 0, SrcForLength != null ? SrcForLength.length : 0);
                // Passing size 0 first makes save report the length it needs. The buffer is then
                // sized from that length, saved into again, and trimmed to the bytes actually
                // written.
                TSBInteger.assign(0).fpcDeepCopy(OCSPSz);
                OCSP.save(OCSPResp, 0, OCSPSz);
                OCSPResp = (byte[]) system.fpc_setlength_dynarr_generic(OCSPResp, new byte[TSBInteger.assign(OCSPSz)], false, true);
                OCSP.save(OCSPResp, 0, OCSPSz);
                OCSPResp = (byte[]) system.fpc_setlength_dynarr_generic(OCSPResp, new byte[TSBInteger.assign(OCSPSz)], false, true);
              }
              finally
              {
                Object[] OCSPRef = {OCSP};
                SBUtils.freeAndNil(OCSPRef);
                OCSP = (TElOCSPResponse)OCSPRef[0];
              }
            }
            catch (Exception E)
            {
              // ... or store it as is if that fails
              if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
              {
                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, state.owner.getInternalObjectID(), "PKIPDF", "SBPAdES", "TElPDFAdvancedPublicKeySecurityHandler", "AppendRevocationInfoToDSS", E);
              }
              // If parsing or re-encoding fails, the original bytes are stored unchanged, so one
              // malformed response never aborts the whole DSS update. A dumper at level 0 logs
              // nothing.
              OCSPResp = SBBufferUtils.cloneArray(RevocationInfo.getOCSPResponse(i));
            }
            TElPDFStream Indirect = SBPDFCore.createStream(state.owner.FPDFFile);
            Indirect.getDict().setRender(true);
            Indirect.setStream(OCSPResp);
            if ((FPAdESOptions & SBPAdES.poCompressDSS) == SBPAdES.poCompressDSS)
              SBPDFCore.compressStream(Indirect, false);
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(Indirect, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            OCSPList.add(state.owner.createReference(ObjNum, GenNum));
            // if the OCSP response belongs to the signature's VRI entry, reference it there too
            if (CreateVRI)
            {
              int Counter6 = VRIInfo.getOCSPResponseCount() - 1;
              for (int j = 0; j <= Counter6; j++)
              {
                // The match compares the raw source bytes on both sides, not the normalized
                // OCSPResp. A response that was re-encoded still matches its VRIInfo original.
                if (SBBufferUtils.compareMem(VRIInfo.getOCSPResponse(j), RevocationInfo.getOCSPResponse(i)))
                {
                  VRIOCSP.add(state.owner.createReference(ObjNum, GenNum));
                  VRIOCSPAdded = true;
                  // break stops a duplicate entry in VRIInfo from adding the same reference twice.
                  break;
                }
              }
            }
            OCSPAdded = true;
          }
          
          if (!NewOCSP && OCSPAdded)
            updateUpperIndirect(state, OCSPList);
          if (CreateVRI && !NewISOOCSP && VRIOCSPAdded)
            updateUpperIndirect(state, VRIOCSP);
        }
        if ((RevocationInfo.getCRLCount() > 0))
        {
          CRLList = SBPDFCore.getArrayObjectFromDictionary(DSS, "CRLs", false);
          if (CRLList == null)
          {
            CRLList = new TElPDFArray(state.owner.FPDFFile);
            CRLList.setRender(true);
            DSS.add(SBUtils.bytesOfString("CRLs"), CRLList);
            NewCRL = true;
            DSSChanged = true;
          }
          boolean CRLAdded = false;
          boolean VRICRLAdded = false;
          
          int Counter2 = RevocationInfo.getCRLCount() - 1;
          for (int i = 0; i <= Counter2; i++)
          {
            TElPDFStream Indirect = SBPDFCore.createStream(state.owner.FPDFFile);
            Indirect.getDict().setRender(true);
            // the first call reports the needed size, the second one writes the data
            int[] SzTmp = {0};
            // Unlike the certificate loop, Buf is passed directly here. The first call therefore
            // only measures size into whatever Buf currently holds, and the result is resized
            // before the real write.
            RevocationInfo.getCRL(i).saveToBuffer(Buf, SzTmp);
            Sz = SzTmp[0];
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
            SzTmp = new int[] {Sz};
            RevocationInfo.getCRL(i).saveToBuffer(Buf, SzTmp);
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[SzTmp[0]], false, true);
            Indirect.setStream(Buf);
            if ((FPAdESOptions & SBPAdES.poCompressDSS) == SBPAdES.poCompressDSS)
              SBPDFCore.compressStream(Indirect, false);
            int[] ObjNumTmp = {ObjNum};
            int[] GenNumTmp = {GenNum};
            state.owner.createIndirectObject(Indirect, ObjNumTmp, GenNumTmp);
            ObjNum = ObjNumTmp[0]; GenNum = GenNumTmp[0];
            CRLList.add(state.owner.createReference(ObjNum, GenNum));
            // if the CRL belongs to the signature's VRI entry, reference it there too
            if (CreateVRI)
            {
              int Counter3 = VRIInfo.getCRLCount() - 1;
              for (int j = 0; j <= Counter3; j++)
              {
                // sameCRL decides membership, so an equal CRL held as a different object still
                // gets referenced from the VRI entry.
                if (VRIInfo.getCRL(j).sameCRL(RevocationInfo.getCRL(i), true))
                {
                  VRICRL.add(state.owner.createReference(ObjNum, GenNum));
                  VRICRLAdded = true;
                  break;
                }
              }
            }
            CRLAdded = true;
          }
          
          if (!NewCRL && CRLAdded)
            updateUpperIndirect(state, CRLList);
          if (CreateVRI && !NewISOCRL && VRICRLAdded)
            updateUpperIndirect(state, VRICRL);
        }
        // store the updated DSS structure, unless it was created above
        if (!NewDSS && DSSChanged && (DSS.getParent() instanceof TElPDFIndirect))
        {
          ((TElPDFIndirect)DSS.getParent()).xrefAdd();
        }
        // True means at least one item was written to DSS, even if nothing matched the VRI entry.
        result = true;
      }
      finally
      {
        SBUtils.releaseArray(new byte[][] {Buf});
        SBUtils.releaseString(new String[] {SigKey});
      }
      return result;
    }
    catch (Throwable e)
    {
      // Checked and unchecked failures alike go through rethrow, so any object created before the
      // failure stays attached to the document.
      throw rethrow(e);
    }
  }
  
}
