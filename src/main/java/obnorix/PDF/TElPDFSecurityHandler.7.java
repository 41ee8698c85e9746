package obnorix.PDF;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElPDFSecurityHandler extends TSBBaseObject
{
    ArrayList FHashedObjects = new ArrayList(); /* of TElPDFObject */
    protected TElCustomCryptoProviderManager FCryptoProviderManager = null;

    /**
     * Feeds a canonical, type-tagged encoding of o into hf: each value is a one-byte type marker,
     * then a 4-byte length or value where there is one, then its bytes, so objects of different
     * types or lengths cannot produce the same byte sequence.
     */
    final void hashObject(obnorix.Base.TElHashFunction hf, TElPDFObject o, 
        ArrayList visitedObjects, boolean isPureContents) {

    	TElPDFObject obj = o;
        byte[] hash = SBUtils.emptyArray();
        try 
        {
            TElHashFunction hf2;
            // A reference is followed to its target only when it resolves; an unresolved reference
            // is treated as the object itself.
            if ((o instanceof TElPDFRef) && (((TElPDFRef)(o)).getObj() != null))
            {
                obj = ((TElPDFRef)(o)).getObj().getObj();
            }

            if (obj.getTag() == null)
            {
                // A dictionary whose Type name is Page is handed to hashPage and is neither tagged
                // nor cached here.
                if ((obj instanceof TElPDFDictionary) &&
                    (SBStrUtils.compareStr(SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary) obj, "Type", "", false), "Page") == 0))
                    hashPage(hf, (TElPDFDictionary) obj, visitedObjects);
                else if (obj instanceof TElPDFNull) 
                {
                    // handling dict entry of type NULL
                    hf.update(SBPDF.ID_NULL, 0, 1);
                }
                else if (obj instanceof TElPDFReal)
                {
                    if (!((TElPDFReal) obj).getIsInt()) 
                    {
                        hf.update(SBPDF.ID_REAL, 0, 1);
                    }
                    else 
                    {
                        hf.update(SBPDF.ID_INTEGER, 0, 1);
                    }
                    // Both reals and integers are hashed through the integer value only, so two
                    // reals with the same integer part differ only when one is an integer and the
                    // other is not.
                    hash = SBPDFUtils.intToByteArray((int) ((TElPDFReal) obj).getIntValue(), false);
                    hf.update(hash, 0, 4);
                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                }
                else if (obj instanceof TElPDFBoolean) 
                {
                    // handling dict entry of type BOOL
                    hf.update(SBPDF.ID_BOOLEAN, 0, 1);
                    if (!((TElPDFBoolean) obj).getBool())
                    {
                        hf.update(SBPDF.ID_FALSE, 0, 1);
                    }
                    else
                    {
                        hf.update(SBPDF.ID_TRUE, 0, 1);
                    }
                }
                else if (obj instanceof TElPDFName) 
                {
                    // handling dict entry of type NAME
                    hf.update(SBPDF.ID_NAME, 0, 1);
                    byte[] bv = SBUtils.bytesOfString(((TElPDFName) obj).getName());
                    // Every length field is a 4-byte int from intToByteArray, and exactly four
                    // bytes of it are fed.
                    hash = SBPDFUtils.intToByteArray(bv != null ? bv.length : 0, false);
                    hf.update(hash, 0, 4);
                    hf.update(bv, 0, bv != null ? bv.length : 0);
                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                    { byte[][] ref = { bv }; SBUtils.releaseArray(ref); bv = ref[0]; }
                }
                else if (obj instanceof TElPDFString)
                {
                    // handling dict entry of type STRING
                    byte[] v = ((TElPDFString) obj).getOrigBinaryValue();
                    // The original bytes are preferred, and the decoded value is used only when no
                    // original bytes are present.
                    if (v == null || v.length == 0)
                    {
                        v = ((TElPDFString) obj).getBinaryValue();
                    }
                    // For pure contents, tab, space, CR and LF bytes are dropped, so strings that
                    // differ only in that whitespace hash the same. For example, "a b\n" hashes
                    // like "ab", with length 2.
                    if (isPureContents)
                    {
                        byte[] bv;
                        bv = SBUtils.emptyArray();
                        bv =(byte[]) system.fpc_setlength_dynarr_generic(bv, new byte[v != null ? v.length : 0], false, true);
                        int len = 0;

                        // skipping tab, space, CR and LF characters
                        for (int I = 0; I <= (v != null ? v.length : 0)- 1; I++)
                        {
                            if (!((v[I] & 0xff) == 9 ||
                                (v[I] & 0xff) == 32 ||
                                (v[I] & 0xff) == 13 ||
                                (v[I] & 0xff) == 10) )
                            {
                                bv[len] = (byte)(v[I]);
                                len ++;
                            }
                        }
                        bv =(byte[]) system.fpc_setlength_dynarr_generic(bv, new byte[len], false, true);
                        { byte[][] ref = { v }; SBUtils.releaseArray(ref); }
                        v = bv;
                    }
                    hash = SBPDFUtils.intToByteArray(v != null ? v.length : 0, false);

                    // An empty string, or one that is all whitespace after stripping, adds nothing
                    // at all, not even its type marker.
                    if ((v != null ? v.length : 0) > 0)
                    {
                        hf.update(SBPDF.ID_STRING, 0, 1);
                        hf.update(hash, 0, 4);
                        hf.update(v, 0, v != null ? v.length : 0);
                        { byte[][] ref = { v }; SBUtils.releaseArray(ref); v = ref[0]; }
                    }
                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                }
                else if (obj instanceof TElPDFDictionary) 
                {
                    // handling dict entry of type DICTIONARY
                    hf2 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                    try 
                    {
                        hf2.update(SBPDF.ID_DICTIONARY, 0, 1);
                        // visitedObjects holds only the objects on the current recursion path, so
                        // a cycle back to an ancestor hashes the ID_VISITED marker instead of
                        // recursing forever.
                        if (visitedObjects.indexOf(obj) < 0) 
                        {
                            visitedObjects.add_2(obj);
                            // Entries go through hf3 and only its digest reaches hf2, so a
                            // dictionary contributes its marker, its count and one fixed-size
                            // digest to the parent.
                            TElHashFunction hf3 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                            try 
                            {
                                TElStringList sl = new TElStringList();
                                try 
                                {
                                    for (int I = 0; I <= ((TElPDFDictionary) obj).getCount() - 1; I ++)
                                    {
                                        	sl.addObject(((TElPDFDictionary) obj).getNames(I), ((TElPDFDictionary) obj).getItems(I));
									}

                                    if (sl.getCount() > 0) 
                                    {
                                        // Entries are sorted by binary name comparison so the
                                        // digest does not depend on the order in which keys were
                                        // stored.
                                        sl.sort(new TBinaryStrCompare());
                                    }
                                    // removing duplicate names
                                    int I = 1;
                                    // After sorting, equal names sit next to each other; only the
                                    // first of each run is kept, so a repeated key is hashed once,
                                    // using the first entry that survived the sort.
                                    while (I <= sl.getCount() - 1)
                                    {
                                        if (SBStrUtils.compareStr(sl.getString(I), sl.getString(I - 1)) == 0) 
                                        {
                                            sl.removeAt(I);
                                        }
                                        else
                                            I ++;
                                    }

                                    // The count is taken after duplicates are removed, so it
                                    // matches the number of entries fed to hf3.
                                    hash = SBPDFUtils.intToByteArray(sl.getCount(), false);
                                    hf2.update(hash, 0, 4);
                                    { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }

                                    for (int k = 0; k <= sl.getCount() - 1; k++)
                                    {

                                        hf3.update(SBPDF.ID_NAME, 0, 1);
                                        byte[] bname = SBUtils.bytesOfString(sl.getString(k));
                                        hash = SBPDFUtils.intToByteArray(bname != null ? bname.length : 0, false);
                                        hf3.update(hash, 0, 4);
                                        hf3.update(bname, 0, bname != null ? bname.length : 0);
                                        { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                                        { byte[][] ref = { bname }; SBUtils.releaseArray(ref); bname = ref[0]; }

                                        // Nested values never strip whitespace; only a top-level
                                        // call can ask for that.
                                        hashObject(hf3, (TElPDFObject) sl.getObject(k), visitedObjects, false);
                                    }
                                }
                                finally 
                                {
                                    SBUtils.freeAndNil(new Object[] { sl });
                                }

                                hash = hf3.finish();
                                hf2.update(hash, 0, hash != null ? hash.length : 0);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            }
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[] { hf3 });
                            }
                            // Removing on the way out lets the same dictionary reached by a
                            // non-cyclic second path be hashed in full.
                            visitedObjects.remove(obj);
                        }
                        else
                            hf2.update(SBPDF.ID_VISITED, 0, 4);


                        hash = hf2.finish();
                        hf.update(hash, 0, hash != null ? hash.length : 0);
                        // Caching the digest in the tag is what makes later visits take the tag
                        // branch; FHashedObjects tracks every object given such a tag.
                        TElPDFObjectHash tag = new TElPDFObjectHash();
                        tag.setHash(hash);
                        obj.setTag(tag);
                        { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                        FHashedObjects.add_2(obj);
                    }
                    finally 
                    {
                        SBUtils.freeAndNil(new Object[] { hf2 });
                    }
                }
                else if (obj instanceof TElPDFArray) 
                {
                    // handling dict entry of type ARRAY
                    hf2 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                    try 
                    {
                        hf2.update(SBPDF.ID_ARRAY, 0, 1);
                        if (visitedObjects.indexOf(obj) < 0) 
                        {
                            hash = SBPDFUtils.intToByteArray((int) ((TElPDFArray) obj).getCount(), false);
                            hf2.update(hash, 0, 4);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            visitedObjects.add_2(obj);
                            TElHashFunction hf3 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                            try 
                            {
                                for (int I = 0; I <= (int)(((TElPDFArray) obj).getCount() - 1); I++)
                                    hashObject(hf3, ((TElPDFArray) obj).getItems(I), visitedObjects, false);

                                hash = hf3.finish();
                                hf2.update(hash, 0, hash != null ? hash.length : 0);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            }
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[] { hf3 });
                            }
                            visitedObjects.remove(obj);
                        }
                        else
                            hf2.update(SBPDF.ID_VISITED, 0, 4);

                        hash = hf2.finish();
                        hf.update(hash, 0, hash != null ? hash.length : 0);
                        { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                    }
                    finally 
                    {
                        SBUtils.freeAndNil(new Object[] { hf2 });
                    }
                }
                else if (obj instanceof TElPDFStream) 
                {
                    // handling dict entry of type STREAM
                    hf2 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                    try 
                    {
                        hf2.update(SBPDF.ID_STREAM, 0, 1);
                        if (visitedObjects.indexOf(obj) < 0) 
                        {
                            visitedObjects.add_2(obj);
                            TElHashFunction hf3 = new TElHashFunction(hf.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
                            try 
                            {
                                // number of the stream dictionary entries that were hashed
                                int hc = 0;
                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "F", visitedObjects))
                                    hc ++;

                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "FFilter", visitedObjects))
                                    hc ++;

                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "Filter", visitedObjects))
                                    hc ++;

                                if (hashDictionaryElement(hf3, ((TElPDFStream) obj).getDict(), "Length", visitedObjects))
                                    hc ++;

                                hash = SBPDFUtils.intToByteArray(hc, false);
                                hf2.update(hash, 0, 4);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                                hash = hf3.finish();
                                hf2.update(hash, 0, hash != null ? hash.length : 0);
                                { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            }
                            finally 
                            {
                                SBUtils.freeAndNil(new Object[] { hf3 });
                            }
                            // The length comes from the decoded stream, while the bytes hashed
                            // next are the original bytes when present, so both forms affect the
                            // digest.
                            byte[] stream = ((TElPDFStream) obj).getStream();
                            hash = SBPDFUtils.intToByteArray(stream != null ? stream.length : 0, false);
                            hf2.update(hash, 0, hash != null ? hash.length : 0);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }

                            hash = ((TElPDFStream) obj).getOrigStream();
                            if (hash == null || hash.length == 0)
                            {
                                hash = ((TElPDFStream) obj).getStream();
                            }

                            hf2.update(hash, 0, hash != null ? hash.length : 0);
                            visitedObjects.remove(obj);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            hash = hf2.finish();
                            hf.update(hash, 0, hash != null ? hash.length : 0);
                            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
                            // Resources is hashed into hf outside the stream digest and only when
                            // the stream is not on the current path.
                            hashDictionaryEntry(hf, ((TElPDFStream) obj).getDict(), "Resources", false, visitedObjects, false, false);
                        }
                        else
                            hf2.update(SBPDF.ID_VISITED, 0, 4);

                    }
                    finally 
                    {
                        SBUtils.freeAndNil(new Object[] { hf2 });
                    }
                }
            }
            else
            {
                // A tag means this object was already hashed as a dictionary; its stored digest is
                // fed instead, so a dictionary shared by several parents is hashed only once.
                byte[] tagHash = ((TElPDFObjectHash) obj.getTag()).FHash;
                hf.update(tagHash, 0, tagHash != null ? tagHash.length : 0);
            }
        }
        finally
        {
            { byte[][] ref = { hash }; SBUtils.releaseArray(ref); hash = ref[0]; }
        }
    }

}
