package obnorix.PDF;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElPDFSecurityHandler extends TSBBaseObject {
	protected TElPDFDocument FDocument = null;

	protected TElCustomCryptoProviderManager FCryptoProviderManager = null;

	ArrayList FHashedObjects = new ArrayList();
	boolean FHashAnnots = false;

	final void hashPageAnnots(TElHashFunction hash, TElPDFDictionary page, ArrayList refChain)
	{
		TElPDFObject annots = page.getItemByName("Annots");

		if (annots instanceof TElPDFRef)
		{
			if (((TElPDFRef)annots).getObj() != null)
				annots = ((TElPDFRef)annots).getObj().getObj();
		}

		// A page with no Annots entry adds nothing to the hash. Its annotation part of the digest
		// is simply empty.
		if (annots == null)
			return;

		if (!(annots instanceof TElPDFArray))
			throw new EElPDFSecurityHandlerError(720978/*crInvalidDocument*/, "Invalid document (%s)", "Invalid annotation");

		// *** load and sort annotations ***

		ArrayList annotationSet = new ArrayList();

		try
		{
			long count = ((TElPDFArray)annots).getCount();

			for (int i = 0; i<=count-1; i++)
			{
				TElPDFObject annot = ((TElPDFArray)annots).getItems(i);

				if ((annot instanceof TElPDFRef) && ((TElPDFRef)annot).getObj() != null)
					annot = ((TElPDFRef)annot).getObj().getObj();

				// An unresolved reference or a non-dictionary entry makes the document invalid
				// rather than being skipped.
				if (!(annot instanceof TElPDFDictionary))
					throw new EElPDFSecurityHandlerError(720978/*crInvalidDocument*/, "Invalid document (%s)", "Invalid annotation");

				annotationSet.add_2(annot);
			}

			// Annotations are sorted before hashing so the digest does not depend on their order
			// in the Annots array.
			TAnnotSortFunc sortFunc = new TAnnotSortFunc();
			if (annotationSet.getCount() > 1)
				Collections.sort(annotationSet, sortFunc);

			// *** hash annotations ***

			int l = annotationSet.getCount();

			for (int i = 0; i<=l-1; i++)
			{
				TElPDFDictionary annot = (TElPDFDictionary)((TElPDFObject)annotationSet.getItem(i));
				String subtype = SBPDFCore.getNameObjectFromDictionary(annot, "Subtype", "", false);
				try
				{

					// Widget annotations are always hashed as form fields. Other annotations are
					// hashed only when FHashAnnots is set.
					if (SBStrUtils.compareStr(subtype, "Widget") == 0)
						hashFormField(hash, annot, refChain);
					else
						if (FHashAnnots)
							hashAnnotation(hash, annot, refChain);
				}
				finally
				{
					SBUtils.releaseString(new String[] {subtype});
				}
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {annotationSet});
		}
	}

	final void buildPageList(TElPDFDictionary node, ArrayList flatList)
	{
		int i = 0;
		int j = 0;
		flatList.add_2(node);
		Set<Object> expandedNodes = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		boolean success;

		// Each pass expands the first "Pages" node it finds and starts over. The loop stops only
		// when a full scan finds no node left to expand, so flatList then holds leaf pages in
		// document order.
		do
		{
			success = false;

			for (i = 0; i<=flatList.getCount()-1; i++)
			{

				TElPDFDictionary dict = (TElPDFDictionary)((TElPDFObject)flatList.getItem(i));
				String objType = SBPDFCore.getNameObjectFromDictionary(dict, "Type", "", false);

				if (SBStrUtils.compareStr(objType, "Pages") == 0)
				{
					// The node is marked before its kids are scanned, so a kid pointing back to an
					// ancestor or to itself is dropped. Otherwise the do-loop would never end.
					expandedNodes.add(dict);
					TElPDFObject kids = dict.getItemByName("Kids");

					if (kids instanceof TElPDFRef)
					{
						if (((TElPDFRef)kids).getObj() != null)
							kids = ((TElPDFRef)kids).getObj().getObj();
					}

					if (kids instanceof TElPDFArray)
					{
						// kids take the place of their parent node, in their own order
						int insertPos = i + 1;
						for (j = 0; j<=((TElPDFArray)kids).getCount()-1; j++)
						{
							TElPDFObject kid = ((TElPDFArray)kids).getItems(j);

							if (kid instanceof TElPDFRef)
								kid = ((TElPDFRef)kid).getObj() != null ? ((TElPDFRef)kid).getObj().getObj() : null;

							// a node that has already been expanded is not added again
							if ((kid instanceof TElPDFDictionary) && !expandedNodes.contains(kid))
								flatList.insert(insertPos++, kid);
						}
					}
					// The parent is removed after its kids are inserted behind it. Position i then
					// holds the first kid, so order is kept, e.g. [P] with kids a, b becomes [a,
					// b].
					flatList.removeAt(i);
					success = true;
					break;
				}
			}
		}
		while (success);
	}

	/**
	 * The page gets its own digest, which is fed into hash and also stored in the page's tag. The
	 * page stays on refChain only while its own entries are hashed.
	 */
	final void hashPage(TElHashFunction hash, TElPDFDictionary page, ArrayList refChain)
	{
		refChain.add_2(page);
		TElHashFunction pageHash = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
		try
		{
			// hash media box

			hashDictionaryEntry(pageHash, page, "MediaBox", true, refChain, false, false);

			// determine a correct visible rect

			if (!hashDictionaryEntry(pageHash, page, "CropBox", true, refChain, false, false))
				hashDictionaryEntry(pageHash, page, "MediaBox", true, refChain, false, false);

			// hash resources

			if (!isInheritedDictionaryEntry(page, "Resources"))
				hashDictionaryEntry(pageHash, page, "Resources", true, refChain, true, false);
			else
				hashZeroDigest(pageHash);

			// hash contents

			hashDictionaryEntry(pageHash, page, "Contents", false, refChain, true, false);

			// hash rotate

			hashDictionaryEntry(pageHash, page, "Rotate", true, refChain, true, false);

			// hash additional actions

			hashDictionaryEntry(pageHash, page, "AA", false, refChain, false, false);

			// store hash in tag

			byte[] pageDigest = pageHash.finish();
			hash.update(pageDigest, 0, pageDigest != null ? pageDigest.length : 0);

			page.setTag(new TElPDFObjectHash());
			((TElPDFObjectHash)page.getTag()).setHash(pageDigest);

			// keep a register of hashed pages

			FHashedObjects.add_2(page);
			SBUtils.releaseArray(new byte[][] {pageDigest});
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {pageHash});
		}

		// This is outside the finally block, so if hashing throws, the page remains in refChain.
		refChain.remove(page);
	}

	/**
	 * pageList serves as the reference chain. Each page is hashed first and then its annotations,
	 * one page after another in tree order.
	 */
	final void hashPages(TElHashFunction hash, ArrayList pageList)
	{
		ArrayList flatPageList = new ArrayList();
		try
		{
			// build a flat list of page objects

			TElPDFDictionary catalog = FDocument.getDocumentCatalog();
			// Without a catalog nothing is added to the hash at all, unlike embedded files, which
			// always add a digest.
			if (catalog == null) return;
			TElPDFObject pages = catalog.getItemByName("Pages");
			if (pages instanceof TElPDFRef)
				pages = ((TElPDFRef)pages).getObj() != null ? ((TElPDFRef)pages).getObj().getObj() : null;
			if (pages instanceof TElPDFDictionary)
				buildPageList((TElPDFDictionary)pages, flatPageList);

			// hash pages in sequence

			for (int i = 0; i<=flatPageList.getCount()-1; i++)
			{
				hashPage(hash, (TElPDFDictionary)(flatPageList.getItem(i)), pageList);
				hashPageAnnots(hash, (TElPDFDictionary)(flatPageList.getItem(i)), pageList);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {flatPageList});
		}
	}

	final void expandNameTree(TElPDFDictionary root, ArrayList records)
	{
		ArrayList nodeQueue = new ArrayList();
		try
		{

			TElPDFObject kids;

			nodeQueue.add_2(root);
			Set<Object> queuedNodes = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
			queuedNodes.add(root);
			records.clear();
			int curNode;
			TElPDFObject nodeCandidate;

			while (nodeQueue.getCount() > 0)
			{
						// obtain Kids of current node

				kids = ((TElPDFDictionary)nodeQueue.getItem(0)).getItemByName("Kids");
				if (kids instanceof TElPDFRef)
				{
					if (((TElPDFRef)kids).getObj() != null)
						kids = ((TElPDFRef)kids).getObj().getObj();
				}

						// scan child elements

				if (kids instanceof TElPDFArray)
					for (curNode = 0; curNode<=((TElPDFArray)kids).getCount()-1; curNode++)
					{

						nodeCandidate = ((TElPDFArray)kids).getItems(curNode);
						if (nodeCandidate instanceof TElPDFRef)
						{
							if (((TElPDFRef)nodeCandidate).getObj() != null)
								nodeCandidate = ((TElPDFRef)nodeCandidate).getObj().getObj();
						}

						// Set.add returns false for a node already queued, so a shared or cyclic
						// Kids reference is visited only once and the loop ends.
						if ((nodeCandidate instanceof TElPDFDictionary) && queuedNodes.add(nodeCandidate))
							nodeQueue.insert(curNode + 1, nodeCandidate);
					}

				// append to list

				records.add_2(nodeQueue.getItem(0));
				nodeQueue.removeAt(0);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {nodeQueue});
		}
	}

	final void hashEmbeddedFiles(TElHashFunction hash, ArrayList refChain)
	{
		try
		{
			TElHashFunction embeddedDigest = new TElHashFunction(hash.getAlgorithm(), (TElCPParameters) null,
					FCryptoProviderManager, (TElCustomCryptoProvider) null);
			try
			{

				// *** expand name tree ***

				ArrayList namesFiles = new ArrayList();
				try
				{
					TElPDFDictionary catalog = FDocument.getDocumentCatalog();

					TElPDFObject namesNode = null;
					if (catalog != null)
					{
						namesNode = catalog.getItemByName("Names");
						if (namesNode instanceof TElPDFRef)
							if (((TElPDFRef)namesNode).getObj() != null)
								namesNode = ((TElPDFRef)namesNode).getObj().getObj();
					}

					TElPDFObject files = null;
					if (namesNode instanceof TElPDFDictionary)
					{
						files = ((TElPDFDictionary)namesNode).getItemByName("EmbeddedFiles");
						if (files instanceof TElPDFRef)
							if (((TElPDFRef)files).getObj() != null)
								files = ((TElPDFRef)files).getObj().getObj();
					}

					// without embedded files the digest of an empty set is still added
					if (files instanceof TElPDFDictionary)
					{
						expandNameTree((TElPDFDictionary)files, namesFiles);

						// *** process embedded files ***

						ArrayList embeddedFileNames = new ArrayList();
						try
						{

							for (int i = 0; i<=namesFiles.getCount()-1; i++)
							{
								TElPDFObject obj = (TElPDFObject)(namesFiles.getItem(i));
								if (obj instanceof TElPDFRef)
								{
									if (((TElPDFRef)obj).getObj() != null)
										obj = ((TElPDFRef)obj).getObj().getObj();
								}
								if (obj instanceof TElPDFDictionary)
								{
									TElPDFObject nmTree = ((TElPDFDictionary)obj).getItemByName("Names");
									if (nmTree instanceof TElPDFRef)
										if (((TElPDFRef)nmTree).getObj() != null)
											nmTree = ((TElPDFRef)nmTree).getObj().getObj();
									if (nmTree instanceof TElPDFArray)
									{
										int k = 0;
										// The Names array holds key/value pairs, so count>>>1
										// pairs are read. With an odd count the trailing key is
										// ignored, and pairs whose key is not a string are
										// skipped.
										for (k = 0; k<=(int)(((TElPDFArray)nmTree).getCount()>>>1)-1; k++)
										{
											if (((TElPDFArray)nmTree).getItems((k << 1)) instanceof TElPDFString)
												embeddedFileNames.add_2(new TElPDFNameValuePair((TElPDFString)((TElPDFArray)nmTree).getItems((k << 1)), ((TElPDFArray)nmTree).getItems((k << 1) + 1)));
										}
									}
								}
							}

							// hash files in name tree order

							Collections.sort(embeddedFileNames, new TEmbeddedFilesSortFunc());
							for (int i = 0; i<=embeddedFileNames.getCount()-1; i++)
							{

								TElPDFObject embeddedFileRef = ((TElPDFNameValuePair)embeddedFileNames.getItem(i)).FValue;
								if (embeddedFileRef instanceof TElPDFRef)
									if (((TElPDFRef)embeddedFileRef).getObj() != null)
										embeddedFileRef = ((TElPDFRef)embeddedFileRef).getObj().getObj();

								if (embeddedFileRef instanceof TElPDFDictionary)
								{
									// Each file is digested on its own, and only that digest feeds
									// embeddedDigest. A file's name and entry are bound together
									// in one digest.
									TElHashFunction sepFile = new TElHashFunction(embeddedDigest.getAlgorithm(), (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
									try
									{

										// both the file's name and its entry go into the file's digest
										hashObject(sepFile, ((TElPDFNameValuePair)embeddedFileNames.getItem(i)).FName, refChain, false);
										hashObject(sepFile, embeddedFileRef, refChain, false);
										byte[] sepFileDig = sepFile.finish();
										embeddedDigest.update(sepFileDig, 0, sepFileDig != null ? sepFileDig.length : 0);
										SBUtils.releaseArray(new byte[][] {sepFileDig});
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] {sepFile});
									}
								}
							}
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] {embeddedFileNames});
						}
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {namesFiles});
				}

				// finish

				byte[] embDig = embeddedDigest.finish();
				hash.update(embDig, 0, embDig != null ? embDig.length : 0);
				SBUtils.releaseArray(new byte[][] {embDig});
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {embeddedDigest});
			}
		}
		catch (Throwable tmpE)
		{
			// Any throwable, checked ones included, is passed on to the caller through rethrow$.
			throw rethrow$(tmpE);
		}
	}
}
