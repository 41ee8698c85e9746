/*
 * Keeps WebDAV locks in an in-memory list guarded by a shared-resource mutex, and can write them
 * to or restore them from an XML stream. Lookups scan the list in order, either by token or by
 * whether a lock covers a URL. findFirst, findNext and findClose walk the matching locks through a
 * handle object that remembers the URL and the next index to check. loadFromStream and
 * saveToStream take the mutex themselves through enter and release it with done in a finally
 * block. The other list operations do not take it.
 */
package obnorix.DAVServer;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVMemoryLockList extends TElWebDAVCustomLockList
{
	/**
	 * Guards FList; it is entered through enter and released through done.
	 */
	protected TElSharedResource FMutex;

	/**
	 * Holds the TElWebDAVLock objects this list owns; Destroy frees each of them.
	 */
	protected ArrayList FList;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElWebDAVMemoryLockList()
	{
		super();
		FMutex = new TElSharedResource();
		FList = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		int i;

		// The mutex is switched off before teardown. The locks are freed before the list that
		// holds them, and the mutex is freed last.
		FMutex.setEnabled(false);

		{
			final int stop = (FList.getCount()-1);
			if (stop >= 0)
			{
				i = -1;
				do
				{
					i++;
					{
						Object[] v = new Object[]{(TElWebDAVLock)(FList.getItem(i))};
						SBUtils.freeAndNil(v);
					}
				} while (!(stop <= i));
			}
		}

		{
			Object[] v = new Object[]{FList};
			SBUtils.freeAndNil(v);
			FList = (ArrayList)v[0];
		}

		{
			Object[] v = new Object[]{FMutex};
			SBUtils.freeAndNil(v);
			FMutex = (TElSharedResource)v[0];
		}

		super.Destroy();
	}

	@Override
	public void enter(boolean Exclusively)
	{
		if (!Exclusively)
		{
			FMutex.waitToWrite();
		}
		else
		{
			FMutex.waitToRead();
		}
	}

	@Override
	public void done()
	{
		FMutex.done();
	}

	@Override
	public void add(TElWebDAVLock Lock)
	{
		FList.add_2(Lock);
	}

	@Override
	public void remove(TElWebDAVLock Lock)
	{
		FList.remove(Lock);
	}

	@Override
	public TElWebDAVLock find(String Token)
	{
		{
			final int stop = (FList.getCount()-1);
			if (stop >= 0)
			{
				int i = -1;
				do
				{
					i++;
					// Returns the first lock whose token compares equal (a result of 0), so with
					// duplicate tokens the lower index wins. Returns null when nothing matches or
					// the list is empty.
					if (system.fpc_unicodestr_compare_equal(((TElWebDAVLock)(FList.getItem(i))).getToken(), Token) == 0)
					{
						return (TElWebDAVLock)(FList.getItem(i));
					}
				} while (!(stop <= i));
			}
		}
		return null;
	}

	@Override
	public ArrayList findAll(String URL)
	{
		ArrayList result;
		int i;

		// The caller receives a new list, but it holds the same lock objects that FList holds.
		result = new ArrayList();

		{
			final int stop = (FList.getCount()-1);
			if (stop >= 0)
			{
				i = -1;
				do
				{
					i++;
					if (((TElWebDAVLock)(FList.getItem(i))).locksURL(URL))
					{
						result.add_2(FList.getItem(i));
					}
				} while (!(stop <= i));
			}
		}

		return result;
	}

	@Override
	public TElWebDAVLock findFirst(TObject[] Handle, String URL)
	{
		int i;
		TElWebDAVFindMemoryLockHandle h;

		{
			final int stop = (FList.getCount()-1);
			if (stop >= 0)
			{
				i = -1;
				do
				{
					i++;
					if (((TElWebDAVLock)(FList.getItem(i))).locksURL(URL))
					{
						h = new TElWebDAVFindMemoryLockHandle();
						h.URL = URL;
						// LastIndex is the position after the match, so findNext resumes there.
						// With matches at 1 and 3, findFirst returns index 1 and stores 2;
						// findNext then returns index 3 and stores 4.
						h.LastIndex = i + 1;
						Handle[0] = h;
						return (TElWebDAVLock)(FList.getItem(i));
					}
				} while (!(stop <= i));
			}
		}

		// With no match, no handle is created and Handle[0] is left as it was.
		return null;
	}

	@Override
	public TElWebDAVLock findNext(TObject _Handle)
	{
		int i;
		TElWebDAVFindMemoryLockHandle Handle;
		Handle = (TElWebDAVFindMemoryLockHandle)(_Handle);

		{
			final int stop = (FList.getCount()-1);
			// Nothing is left to scan once LastIndex is past the last index. For example,
			// LastIndex 4 with four locks (stop 3) returns null.
			if (stop >= Handle.LastIndex)
			{
				i = (Handle.LastIndex-1);
				do
				{
					i++;
					if (((TElWebDAVLock)(FList.getItem(i))).locksURL(Handle.URL))
					{
						Handle.LastIndex = i + 1;
						return (TElWebDAVLock)(FList.getItem(i));
					}
				} while (!(stop <= i));
			}
		}

		return null;
	}

	@Override
	public void findClose(TObject _Handle)
	{
		TElWebDAVFindMemoryLockHandle Handle;
		Handle = (TElWebDAVFindMemoryLockHandle)(_Handle);
		// A null handle, as left by a findFirst with no match, is accepted and ignored.
		if (Handle != null)
		{
			{
				Object[] v = new Object[]{Handle};
				SBUtils.freeAndNil(v);
				Handle = (TElWebDAVFindMemoryLockHandle)v[0];
			}
		}
	}


	public final int cleanup()
	{
		int result;
		int i;
		ArrayList Expired;

		// Unlocked locks are collected first and removed afterwards. The first loop's stop bound
		// is fixed, and removing during it would shift later items.
		Expired = new ArrayList();
		result = 0;

		try
		{
			{
				final int stop = (FList.getCount()-1);
				if (stop >= 0)
				{
					i = -1;
					do
					{
						i++;
						if (((TElWebDAVLock)(FList.getItem(i))).getUnlocked())
						{
							Expired.add_2(FList.getItem(i));
						}
					} while (!(stop <= i));
				}
			}

			// The number of locks taken out of FList is the method's result.
			result = Expired.getCount();

			{
				final int stop = (Expired.getCount()-1);
				if (stop >= 0)
				{
					i = -1;
					do
					{
						i++;
						FList.remove(Expired.getItem(i));
					} while (!(stop <= i));
				}
			}
		}
		finally
		{
			Object[] v = new Object[]{Expired};
			SBUtils.freeAndNil(v);
			Expired = (ArrayList)v[0];
		}


		return result;
	}

	@Override
	public TElWebDAVLock getLockByIndex(int Index)
	{
		return (TElWebDAVLock)(FList.getItem(Index));
	}

	@Override
	public int getLockCount()
	{
		return FList.getCount();
	}

	@Override
	public void loadFromStream(TElStream Stream, boolean Clear)
	{
		TElXMLDOMDocument Doc;
		TElXMLDOMElement NL;
		java.util.Date Tmp;
		java.util.Date Timestamp;
		TElWebDAVLock Lock;
		TElXMLDOMNode NL2;

		Doc = new TElXMLDOMDocument();
		// Holds the mutex for the whole load, including the clearing step. done runs in the outer
		// finally even when parsing throws.
		enter(false);
		try
		{
			try
			{
				if (Clear)
				{
					// Drops and frees every held lock while the mutex is taken.
					while (FList.getCount() > 0)
					{
						// Takes the last item so each removal leaves the remaining indexes
						// unchanged.
						Lock = (TElWebDAVLock)(FList.getItem(FList.getCount()-1));
						FList.remove(Lock);
						Object[] v = new Object[]{Lock};
						SBUtils.freeAndNil(v);
					}
				}
				Doc.loadFromStream(Stream);
				// The root must be WebDAVBlackbox in the namespace that saveToStream writes;
				// otherwise the stream is rejected.
				if ((system.fpc_unicodestr_compare_equal(Doc.getDocumentElement().getLocalName(), "WebDAVBlackbox") != 0) || (system.fpc_unicodestr_compare_equal(Doc.getDocumentElement().getNamespaceURI(), "http://www.obnorix.com/") != 0))
				{
					throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
				}
				// Gather last timestamp
				NL = SBXMLUtils.findChildElementByLocalName(Doc.getDocumentElement(),"Timestamp");

				// Timestamp is required. An unparsable value is rethrown as is when
				// defaultExceptionHandler returns true, and is replaced by the structure error
				// otherwise.
				if (NL != null)
				{
					try
					{
						NL = NL;
						Tmp = TElHTTPUtils.httpTimeToDateTime(NL.getTextContent());
					} 
					catch (Exception E)
					{
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
						{
							throw E;
						}
						else
						{
							throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
						}
					}

					Timestamp = Tmp;
				}
				else
				{
					throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
				}

				// The Locks element is required too, though it may have no children.
				NL = SBXMLUtils.findChildElementByLocalName(Doc.getDocumentElement(),"Locks");
				if (NL == null)
				{
					throw new EElWebDAVServerError(178178, "Invalid serialized XML structure");
				}

				for (NL2 = NL.getFirstChild();NL2 != null;NL2 = NL2.getNextSibling())
				{
					Lock = TElWebDAVLock.loadFromXML((TElXMLDOMElement)(NL2));
					// Keeps only locks whose unlock time is later than the saved timestamp; a lock
					// expiring exactly at that moment is dropped.
					if (Lock.getUnlockTime().compareTo(Timestamp) > 0)
					{
						add(Lock);
					}
				}

			}
			finally
			{
				Object[] v = new Object[]{Doc};
				SBUtils.freeAndNil(v);
				Doc = (TElXMLDOMDocument)v[0];
			}
		}
		finally
		{
			done();
		}

	}

	@Override
	public void saveToStream(TElStream Stream)
	{
		TElXMLDOMDocument Doc;
		TElXMLDOMElement NL;
		TElXMLDOMNode NL2;
		TElXMLDOMElement NL3;
		int i;

		Doc = new TElXMLDOMDocument();
		// Holds the mutex while the locks are read and serialized.
		enter(true);
		try
		{
			try
			{
				Doc.appendChild(Doc.createElementNS("http://www.obnorix.com/","WebDAVBlackbox"));

				NL = Doc.createElement("Timestamp");
				// Current UTC time in HTTP date form; loadFromStream compares each lock's unlock
				// time against it.
				NL.setTextContent(TElHTTPUtils.dateTimeToHTTPTime(SBDateUtils.utcNow()));
				Doc.getDocumentElement().appendChild(NL);

				NL = Doc.createElement("Locks");
				NL2 = Doc.getDocumentElement().appendChild(NL);

				{
					final int stop = (getLockCount()-1);
					if (stop >= 0)
					{
						i = -1;
						do
						{
							i++;
							NL3 = Doc.createElement("Lock");
							// Each lock gets its own Lock wrapper element, and the lock's XML form
							// becomes that element's content.
							NL3.setInnerXML(getLockByIndex(i).toXML(true,"",true,false));
							NL2.appendChild(NL3);
						} while (!(stop <= i));
					}
				}

				Doc.saveToStream(Stream);
			}
			finally
			{
				Object[] v = new Object[]{Doc};
				SBUtils.freeAndNil(v);
				Doc = (TElXMLDOMDocument)v[0];
			}
		}
		finally
		{
			done();
		}

	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
