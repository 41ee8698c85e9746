package obnorix.PDF;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElPDFSecurityHandler extends TSBBaseObject
{
    protected TElPDFDocument  FDocument;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    
    private static Set<TElPDFDictionary> newVisitedSet() {
        return Collections.newSetFromMap(new IdentityHashMap<TElPDFDictionary, Boolean>());
    }
    
    final boolean hashDictionaryElement(TElHashFunction hash, TElPDFDictionary dict, String name, ArrayList parents) {
    	boolean Result; 
    	byte[] temp;  
    	TElPDFObject obj;
    	int nameLen;
    	
        Result = false;
        obj = dict.getItemByName(name);
        if (obj != null) {
            Result = true;
            
            /* 1 - /Name */
            temp = SBPDF.ID_NAME;
            hash.update(temp, 0, 1);
            
            /* 2 - /Name length */
            nameLen = (name == null ? 0 : name.length());
            temp = SBPDFUtils.intToByteArray(nameLen, false);
            hash.update(temp, 0, 4);
            SBUtils.releaseArray(new byte[][] {temp});
            
            /* 3 - /Name body */
            temp = SBUtils.bytesOfString(name);
            hash.update(temp, 0, (temp != null ? temp.length : 0));
            SBUtils.releaseArray(new byte[][] {temp});
            
            /* 4 - /Element body */
            if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null)) {
            	obj = ((TElPDFRef)obj).getObj().getObj();
            }
            
            /* 5 - /Element body hash */
            hashObject(hash, obj, parents, false);
        }
    
    	return Result;
    }
    
    final boolean hashDictionaryEntry(TElHashFunction hash, TElPDFDictionary dict, String name, boolean inheritable, ArrayList parents, boolean writeIfAbsent, boolean firstElementOnly) {
    	boolean Result;
    	boolean stop;
    	TElPDFObject obj, oParent;
    	TElPDFDictionary oInheritableDict;
    	
    	Set<TElPDFDictionary> visited = newVisitedSet();
    	oInheritableDict = dict;
    	if (oInheritableDict != null) {
    		visited.add(oInheritableDict);
    	}
        Result = false;
        do {
            stop = true;
            if (oInheritableDict != null) {
                obj = oInheritableDict.getItemByName(name);
                if (obj != null) {
                    Result = true;
                    if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null)) {
                    	obj = ((TElPDFRef)obj).getObj().getObj();
                    }
                    hashObject(hash, obj, parents, firstElementOnly);
                    break;
                }
                if (inheritable) {
                    oParent = oInheritableDict.getItemByName("Parent");
                    if ((oParent instanceof TElPDFRef) && (((TElPDFRef)oParent).getObj() != null)) {
                    	oParent = ((TElPDFRef)oParent).getObj().getObj();
                    }
                    if ((oParent instanceof TElPDFDictionary) && visited.add((TElPDFDictionary)oParent)) {
                        stop = false;
                        oInheritableDict = (TElPDFDictionary)oParent;
                    }
                }
            }
        } while (!stop);
        if (!Result && writeIfAbsent) {
        	hash.update(SBPDF.ID_NULL, 0, 1);
        }
        
        return Result;
    }
    
    public static final TElPDFObject getInheritableProp(HashFormFieldVars v, TElPDFDictionary dict, String name) {
    	TElPDFObject Result; 
    	TElPDFObject parent;
    	
        Set<TElPDFDictionary> visited = newVisitedSet();
        Result = null;
        while (dict != null && visited.add(dict)) {
            Result = dict.getItemByName(name);
            if (Result != null) {
                break;
            }
            parent = dict.getItemByName("Parent");
            if ((parent instanceof TElPDFRef) && (((TElPDFRef)parent).getObj() != null)) {
            	parent = ((TElPDFRef)parent).getObj().getObj();
            }
            if ((parent instanceof TElPDFDictionary)) {
            	dict = (TElPDFDictionary)parent;
            } else {
            	dict = null;
            }
        }
        return Result; 
    }
    
    
    final void hashFormField(TElHashFunction hash, TElPDFDictionary dict, ArrayList parents) {
        HashFormFieldVars v = new HashFormFieldVars();
        byte[] tempHash = new byte[0];
        
        try
        {
            TElPDFObject fieldObj;
            TElHashFunction fieldHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            try
            {
                /* The partial field name (inheritable). */
                fieldObj = getInheritableProp(v, dict, "T");
                if (fieldObj instanceof TElPDFString) {
                    hashObject(fieldHash, fieldObj, parents, false);
                }
                /* The type of the field (inheritable). */
                fieldObj = getInheritableProp(v, dict, "FT");
                if (fieldObj instanceof TElPDFName) {
                    hashObject(fieldHash, fieldObj, parents, false);
                }
                /* The default value (inheritable); hashed as NULL if absent. */
                fieldObj = getInheritableProp(v, dict, "DV");
                if (fieldObj == null) {
                    fieldObj = new TElPDFNull(FDocument.FPDFFile);
                }
                hashObject(fieldHash, fieldObj, parents, false);
                /* The field value is only considered when the field has no own /Lock entry. */
                if (dict.getItemByName("Lock") == null) {
                    /* Trying to get the /V value. */
                    fieldObj = getInheritableProp(v, dict, "V");
                    if ((fieldObj instanceof TElPDFRef)) {
                        fieldObj = (((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj();
                    }
                    /* Trying /AS if /V was not found. */
                    if (fieldObj == null) {
                        fieldObj = getInheritableProp(v, dict, "AS");
                        if ((fieldObj instanceof TElPDFRef)) {
                            fieldObj = (((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj();
                        }
                    }
                    /* If we have neither /V, nor /AS, we have to fake them as NULL objects. */
                    if (fieldObj == null) {
                        fieldObj = new TElPDFNull(FDocument.FPDFFile);
                    }
                    /* Hashing the value only if /V is a dictionary whose /P entry equals 1. */
                    TElPDFDictionary dictObj = SBPDFCore.getDictionaryObjectFromDictionary(dict, "V", false);
                    if ((dictObj != null) && (SBPDFCore.getIntObjectFromDictionary(dictObj, "P", 2, false) == 1)) {
                        hashObject(fieldHash, fieldObj, parents, false);
                    }
                }
                /* The action for this field (inheritable). */
                fieldObj = getInheritableProp(v, dict, "A");
                fieldObj = ((fieldObj instanceof TElPDFRef)) ? ((((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj()) : fieldObj;
                if ((fieldObj instanceof TElPDFDictionary)) {
                    hashAction(fieldHash, (TElPDFDictionary)fieldObj, parents);
                }
                /* Hashing the /Ff inheritable value. */
                fieldObj = getInheritableProp(v, dict, "Ff");
                if (!(fieldObj instanceof TElPDFReal)) {
                    fieldObj = new TElPDFReal(FDocument.FPDFFile);
                    ((TElPDFReal)fieldObj).setIntValue((long)((long)0));
                }
                else {
                	((TElPDFReal)fieldObj).setIntValue((long)(((TElPDFReal)fieldObj).getIntValue() & 0xfffffffeL));
                }
                hashObject(fieldHash, fieldObj, parents, false);
                /* Hashing the /F value. */
                fieldObj = dict.getItemByName("F");
                if (!(fieldObj instanceof TElPDFReal)) {
                    fieldObj = new TElPDFReal(FDocument.FPDFFile);
                    ((TElPDFReal)fieldObj).setIntValue((long)((long)0));
                }
                else {
                	((TElPDFReal)fieldObj).setIntValue((long)(((TElPDFReal)fieldObj).getIntValue() & 0x7fL));
                }
                hashObject(fieldHash, fieldObj, parents, false);
                /* Hashing the field's entire Lock dictionary, if any. */
                fieldObj = dict.getItemByName("Lock");
                fieldObj = ((fieldObj instanceof TElPDFRef)) ? ((((TElPDFRef)fieldObj).getObj() == null) ? null : ((TElPDFRef)fieldObj).getObj().getObj()) : fieldObj;
                if ((fieldObj instanceof TElPDFDictionary)) {
                    hashObject(fieldHash, fieldObj, parents, false);
                }
                
                /* Finalizing the form field hash. */
                tempHash = fieldHash.finish();
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {fieldHash});
            }
            hash.update((byte [])tempHash);
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {tempHash});
        }
    } //TElPDFSecurityHandler.hashFormField

    
    final void hashAnnotation(TElHashFunction hash, TElPDFDictionary dict, ArrayList parents) {
        byte[] tmpbuf = SBUtils.bytesOfString("\u0001\0\0\0\0");
        
        try
        {
	        parents.add_2(dict);
            TElHashFunction annotHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
            try
            {
                /* Hashing the annotation widget dictionary. */
                hashDictionaryEntry(annotHash, dict, "T", false, parents, false, false);
                
                if (!hashDictionaryEntry(annotHash, dict, "F", false, parents, false, false)) {
                    annotHash.update(tmpbuf);
                }
                
                /* Hashing primary action */
                TElPDFObject oAction = dict.getItemByName("A");
	            oAction = ((oAction instanceof TElPDFRef)) ? ((((TElPDFRef)oAction).getObj() == null) ? null : ((TElPDFRef)oAction).getObj().getObj()) : oAction;
	            if ((oAction instanceof TElPDFDictionary)) {
	                hashAction(annotHash, (TElPDFDictionary)oAction, parents);
	            }
	            

	            /* Hashing additional actions */
	            oAction = dict.getItemByName("AA");
	            oAction = ((oAction instanceof TElPDFRef)) ? ((((TElPDFRef)oAction).getObj() == null) ? null : ((TElPDFRef)oAction).getObj().getObj()) : oAction;
	            if ((oAction instanceof TElPDFDictionary)) {
	            	hashAction(annotHash, (TElPDFDictionary)oAction, parents);
	            }
	            
	            /* Hashing the destination (pointer to the page where to jump) */
		        hashDictionaryEntry(annotHash, dict, "Dest", false, parents, false, false);

	            /* Hashing the link quad points array */
		        hashDictionaryEntry(annotHash, dict, "QuadPoints", false, parents, false, false);

	            /* Hashing the ink list */
		        hashDictionaryEntry(annotHash, dict, "Inklist", false, parents, false, false);

	            /* Hashing the icon name */
		        hashDictionaryEntry(annotHash, dict, "Name", false, parents, false, false);

	            /* Hashing the file spec */
		        hashDictionaryEntry(annotHash, dict, "FS", false, parents, false, false);

	            /* Hashing the sound */
		        hashDictionaryEntry(annotHash, dict, "Sound", false, parents, false, false);

	            /* Hashing the appearance dictionary */
		        hashDictionaryEntry(annotHash, dict, "AP", false, parents, false, false);
	            
	            byte[] digest = annotHash.finish();
	            hash.update(digest, 0, (digest != null ? digest.length : 0));
	            SBUtils.releaseArray(new byte[][] {digest});
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {annotHash});
            }
            parents.remove(dict);
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {tmpbuf});
        }
    } //TElPDFSecurityHandler.hashAnnotation

    final void hashAction(TElHashFunction hash, TElPDFDictionary action, ArrayList parents) {
    	TElHashFunction actionHash; 

    	actionHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
        try
        {
            hashDictionaryEntry(actionHash, action, "S", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "D", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "F", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "NewWindow", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "O", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "P", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "B", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Base", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Sound", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Vol", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "Annot", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "T", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "H", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "N", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "JS", false, parents, false, false);
            hashDictionaryEntry(actionHash, action, "URI", false, parents, false, false);
            byte[] buf = actionHash.finish();
            hash.update(buf, 0, (buf != null ? buf.length : 0));
            SBUtils.releaseArray(new byte[][] {buf});
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {actionHash});
        }
    } //TElPDFSecurityHandler.hashAction
    
    final boolean isInheritedDictionaryEntry(TElPDFDictionary dict, String name) {
    	boolean Result; 
    	TElPDFDictionary pdict;
    	TElPDFObject obj;

    	Result = false;
        if (dict.getItemByName(name) != null) {
            return Result;
        }
        Set<TElPDFDictionary> visited = newVisitedSet();
        visited.add(dict);
        obj = dict.getItemByName("Parent");
        while (obj != null) {
            if ((obj instanceof TElPDFRef) && (((TElPDFRef)obj).getObj() != null)) {
            	obj = ((TElPDFRef)obj).getObj().getObj();
            }
            if (!(obj instanceof TElPDFDictionary)) {
                break;
            }
            pdict = (TElPDFDictionary)obj;
            if (!visited.add(pdict)) {
                break;
            }
            if (pdict.getItemByName(name) != null) {
                Result = true;
                break;
            }
            obj = pdict.getItemByName("Parent");
        }

    	return Result;
    } //TElPDFSecurityHandler.isInheritedDictionaryEntry
    
    final void hashZeroDigest(TElHashFunction hash) {
    	byte[] zeroDigest;

        zeroDigest = new byte[0];
        zeroDigest = (byte[])system.fpc_setlength_dynarr_generic(zeroDigest , new byte[TElHashFunction.getDigestSizeBits(TElHashFunction.class, hash.getAlgorithm(), FCryptoProviderManager, null) >>> 3] , false, true);
        try
        {
          system.fillchar(zeroDigest, (zeroDigest != null ? zeroDigest.length : 0), (byte)0);
          hash.update(zeroDigest, 0, (zeroDigest != null ? zeroDigest.length : 0));
        }
        finally
        {
          SBUtils.releaseArray(new byte[][] {zeroDigest});
        }
    }
}
