/*
 * Resource metadata store that caches one TElWebDAVResourceMetadata per resource name in FFiles.
 * Entries are loaded lazily from the metadata file system on first access and written back only by
 * flush. FFSAdapter decides whether a name is a directory, which determines the metadata file
 * name. Every public operation runs under FLock: the write lock is held even for read because a
 * cache miss adds an entry, while flush takes the read lock.
 */
package obnorix.DAVServer;

import java.util.Collections;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.SBWebDAVCommon;

public class TElWebDAVDiskResourceStorage extends TElWebDAVCustomResourceStorage
{
protected TElCustomFileSystemAdapter FFSAdapter;
protected TElCustomFileSystemAdapter FMetaFSAdapter;
/**
 * Cache from resource name to metadata. Keys carry no trailing slash, which is why flush strips
 * the slash it adds before looking entries up again.
 */
protected TElDictionary FFiles;
/**
 * Reader/writer lock. Each public method pairs its wait call with done in a finally block, so the
 * lock is released even when an exception is thrown.
 */
protected TElSharedResource FLock;

public TElWebDAVDiskResourceStorage(TElCustomFileSystemAdapter FSAdapter, TElCustomFileSystemAdapter metaFSAdapter)
{
	super();
	this.FFSAdapter = FSAdapter;
	this.FMetaFSAdapter = metaFSAdapter;
	this.FFiles = new TElDictionary();
	this.FLock = new TElSharedResource();
}

@Override
public void Destroy()
{
	Object[] TempObj = {this.FFiles};
	SBUtils.freeAndNil(TempObj);
	this.FFiles = (TElDictionary)(TempObj[0]);
	TempObj = new Object[]{this.FLock};
	SBUtils.freeAndNil(TempObj);
	this.FLock = (TElSharedResource)(TempObj[0]);
	super.Destroy();
}

@Override
public void write(String resourceName, String key, String value)
{
	TObject obj = null;
	boolean found = false;
	TElWebDAVResourceMetadata meta = null;
	this.FLock.waitToWrite();
	try
	{
		TObject[] objRef = new TObject[]{obj};
		found = tryGetValue(resourceName, objRef);
		obj = objRef[0];
		// A name with no cached entry and no readable metadata file gets a fresh, empty metadata
		// object. Nothing reaches disk until flush.
		if (!found)
		{
			meta = new TElWebDAVResourceMetadata();
			this.FFiles.add(resourceName, meta);
		}
		else
		{
			meta = (TElWebDAVResourceMetadata)(found ? obj : null);
		}
		meta.write(key, value);
	}
	finally
	{
		this.FLock.done();
	}
}

@Override
public boolean read(String resourceName, String key, TSBString value)
{
	boolean result = false;
	TObject obj = null;
	boolean found = false;
	// The exclusive lock is taken because tryGetValue may add to FFiles on a miss.
	this.FLock.waitToWrite();
	try
	{
		TObject[] objRef = new TObject[]{obj};
		found = tryGetValue(resourceName, objRef);
		obj = objRef[0];
		if (!found)
		{
			// Returning inside try still runs the finally block, which releases the lock.
			return false;
		}
		result = ((TElWebDAVResourceMetadata)(obj)).read(key, value);
	}
	finally
	{
		this.FLock.done();
	}
	return result;
}

/**
 * The caller must already hold the write lock. Unlike tryGetValue, this method asks FMetaFSAdapter
 * whether the name is a directory. For example, "/docs" deletes "/docs/.metadata" and then removes
 * "/docs" from the metadata store, while "/" only deletes "/.metadata" and keeps the root
 * directory.
 */
protected final void deleteFromFiles(String resourceName)
{
	this.FFiles.remove(resourceName);
	if (!this.FMetaFSAdapter.directoryExists(resourceName))
	{
		this.FMetaFSAdapter.fileDelete(resourceName);
	}
	else
	if (!SBStrUtils.stringEquals(resourceName, "/"))
	{
		{
			String[] par_1 = new String[1];
			system.fpc_initialize_array_unicodestring(par_1,0);
			par_1[0] = "";
			system.fpc_unicodestr_concat(par_1, resourceName, "/.metadata");
			this.FMetaFSAdapter.fileDelete(par_1[0]);
		}
		this.FMetaFSAdapter.directoryRemove(resourceName);
	}
	else
	{
		this.FMetaFSAdapter.fileDelete("/.metadata");
	}
}

@Override
public void delete(String resourceName, String key)
{
	TObject obj = null;
	this.FLock.waitToWrite();
	try
	{
		boolean tryGetValue_result;
		TObject[] objRef = new TObject[]{obj};
		tryGetValue_result = tryGetValue(resourceName, objRef);
		obj = objRef[0];
		if (tryGetValue_result)
		{
			((TElWebDAVResourceMetadata)(obj)).delete(key);
			// Once the last key is removed, both the cache entry and its metadata file are
			// removed.
			if (((TElWebDAVResourceMetadata)(obj)).getCount() == 0)
			{
				this.deleteFromFiles(resourceName);
			}
		}
	}
	finally
	{
		this.FLock.done();
	}
}

@Override
public void drop(String resourceName)
{
	TObject obj = null;
	this.FLock.waitToWrite();
	try
	{
		boolean tryGetValue_result;
		TObject[] objRef = new TObject[]{obj};
		tryGetValue_result = tryGetValue(resourceName, objRef);
		obj = objRef[0];
		if (tryGetValue_result)
		{
			((TElWebDAVResourceMetadata)(obj)).clear();
			this.deleteFromFiles(resourceName);
		}
	}
	finally
	{
		this.FLock.done();
	}
}

// looks up cached metadata; if absent, loads it from the metadata file system and caches it
protected final boolean tryGetValue(String resourceName, TObject[] /* out */ value)
{
	boolean result = false;
	TElVFSOutputFileStream fs = null;
	TElWebDAVResourceMetadata meta = null;
	int res;
	String filename = null;
	TElStream s = null;
	// The dictionary reports its value through a one-element array that stands in for an out
	// parameter. A cache hit returns immediately without touching the disk.
	TObject[] cached = new TObject[]{value[0]};
	boolean inFiles = this.FFiles.tryGetValue(resourceName, cached);
	value[0] = cached[0];
	if (inFiles)
	{
		return true;
	}
	// Examples of the metadata file name: a file "/a.txt" maps to "/a.txt", a directory "/docs"
	// maps to "/docs/.metadata", and the root "/" maps to "/.metadata".
	if (!this.FFSAdapter.directoryExists(resourceName))
	{
		filename = resourceName;
	}
	else
	if (!SBStrUtils.stringEquals(resourceName, "/"))
	{
		{
			String[] par_1 = new String[1];
			system.fpc_initialize_array_unicodestring(par_1,0);
			par_1[0] = resourceName;
			system.fpc_unicodestr_concat(par_1, resourceName, "/.metadata");
			filename = par_1[0];
		}
	}
	else
	{
		filename = "/.metadata";
	}
	fs = new TElVFSOutputFileStream();
	res = this.FMetaFSAdapter.getFileStream(filename, 1, TSBFileShareMode.ssmDenyWrite, fs);
	s = fs.Stream;
	// Only a zero result is treated as success. Any other code, or a load that throws, makes the
	// method return false, which callers treat as "no metadata". The stream is freed on every
	// path.
	if (res == 0)
	{
		try
		{
			meta = new TElWebDAVResourceMetadata();
			try
			{
				meta.loadFromStream(s);
				this.FFiles.add(resourceName, meta);
				value[0] = meta;
				result = true;
			}
			catch (Throwable e)
			{
				Object[] TempObj = {meta};
				SBUtils.freeAndNil(TempObj);
				meta = (TElWebDAVResourceMetadata)(TempObj[0]);
				result = false;
			}
		}
		finally
		{
			Object[] TempObj = {s};
			SBUtils.freeAndNil(TempObj);
			s = (TElStream)(TempObj[0]);
		}
	}
	else
	{
		result = false;
		Object[] TempObj = {s};
		SBUtils.freeAndNil(TempObj);
		s = (TElStream)(TempObj[0]);
	}
	return result;
}

@Override
public void flush()
{
	TElStringList list = null;
	String resourceName = null;
	TElWebDAVResourceMetadata meta = null;
	TElVFSOutputFileStream fs = null;
	int res;
	TElStream s = null;
	int stop_137;
	int i;
	// Only the read lock is taken here because flush never changes FFiles. It only reads the
	// cached entries and writes files.
	this.FLock.waitToRead();
	try
	{
		list = new TElStringList();
		try
		{
			int stop_20;
			int i2;
			stop_20 = this.FFiles.getCount() - 1;
			i2 = -1;
			if (stop_20 >= 0)
			{
				while (true)
				{
					i2++;
					resourceName = this.FFiles.getStringKeys(i2);
					if (!this.FFSAdapter.directoryExists(resourceName))
					{
						list.add(resourceName);
					}
					else
					{
						// Directories get a trailing slash so that collectionURL recognises them
						// below and the sort orders them correctly.
						list.add(SBWebDAVCommon.urlAddPostfixSlash(resourceName));
					}
					if (stop_20 <= i2)
						break;
				};
			}
			// collections are sorted so that parent directories get created before their contents
			Collections.sort(list, new TURLCopyCompare());
			stop_137 = list.getCount() - 1;
			i = -1;
			if (stop_137 >= 0)
			{
				while (true)
				{
					i++;
					resourceName = list.getString(i);
					// urlRemoveSlash recovers the dictionary key from the slash-terminated name.
					meta = (TElWebDAVResourceMetadata)(this.FFiles.getItem(SBWebDAVCommon.urlRemoveSlash(resourceName)));
					if (SBWebDAVCommon.collectionURL(resourceName))
					{
						// The collection's directory is created in the metadata store first, and
						// any error aborts the flush. The name then becomes, for example,
						// "/docs/.metadata", because resourceName already ends with a slash.
						res = this.FMetaFSAdapter.directoryMake(resourceName);
						if (res != 0)
						{
							SBCustomFSAdapter.raiseVFSAdapterErrorEx(this.FMetaFSAdapter, res, resourceName);
						}
						{
							String[] par_3 = new String[1];
							system.fpc_initialize_array_unicodestring(par_3,0);
							par_3[0] = resourceName;
							system.fpc_unicodestr_concat(par_3, resourceName, ".metadata");
							resourceName = par_3[0];
						}
					}
					fs = new TElVFSOutputFileStream();
					res = this.FMetaFSAdapter.getFileStream(resourceName, 7, TSBFileShareMode.ssmDenyWrite, fs);
					s = fs.Stream;
					try
					{
						// The error is raised inside try, so the stream returned alongside it is
						// still freed.
						if (res != 0)
						{
							SBCustomFSAdapter.raiseVFSAdapterErrorEx(this.FMetaFSAdapter, res, resourceName);
						}
						meta.saveToStream(s);
					}
					finally
					{
						Object[] TempObj = {s};
						SBUtils.freeAndNil(TempObj);
						s = (TElStream)(TempObj[0]);
					}
					if (stop_137 <= i)
						break;
				};
			}
		}
		finally
		{
			Object[] TempObj = {list};
			SBUtils.freeAndNil(TempObj);
			list = (TElStringList)(TempObj[0]);
		}
	}
	finally
	{
		this.FLock.done();
	}
}

/**
 * This constructor leaves both adapters null. They must be assigned with the setters before any
 * read, write or flush.
 */
public TElWebDAVDiskResourceStorage()
{
	super();
	this.FFiles = new TElDictionary();
	this.FLock = new TElSharedResource();
}

static
{
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

public TElCustomFileSystemAdapter getFSAdapter()
{
	return this.FFSAdapter;
}

public TElCustomFileSystemAdapter getMetaFSAdapter()
{
	return this.FMetaFSAdapter;
}

public void setFSAdapter(TElCustomFileSystemAdapter newValue)
{
	this.FFSAdapter = newValue;
}

public void setMetaFSAdapter(TElCustomFileSystemAdapter newValue)
{
	this.FMetaFSAdapter = newValue;
}

}
