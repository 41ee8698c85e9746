/*
 * Models one extra field of a ZIP entity. The static factory turns the numeric type code from a
 * field header into the subclass that handles that code. This base class loads nothing, writes
 * nothing, reports a body size of 0 and ignores attempts to change its type code, so each subclass
 * supplies its own body format through these overridable methods. An instance is held by a
 * TElZipEntityExtensions collection, which it records as its owner.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

public class TElZipEntityExtension extends TObject
{
	protected int FExtensionType;
	protected TElZipEntityExtensions FOwner;
	
	/**
	 * Each listed code builds its dedicated subclass. Any other code falls to the default branch,
	 * which builds the catch-all class and records the code on it so the object still carries the
	 * type it was read with.
	 */
	public static TElZipEntityExtension createByType(Class<? extends TElZipEntityExtension> extensionClass, int extensionType)
	{
		TElZipEntityExtension result = null;
		switch (extensionType) {
			case 1 : 
				result = new TElZipEntityZip64InfoExtension();
				break;
			case 10 : 
				result = new TElZipEntityNTFSExtension();
				break;
			case 20 : 
				result = new TElZipEntityCertificateStoreExtension();
				break;
			case 21 : 
				result = new TElZipEntitySignatureExtension();
				break;
			case 22 : 
				result = new TElZipEntityCentralDirSignatureExtension();
				break;
			case 23 : 
				result = new TElZipEntityStrongEncryptionExtension();
				break;
			case 21589 : 
				result = new TElZipEntityExtendedTimestampExtension();
				break;
			case 22613 : 
				result = new TElZipEntityUnix1Extension();
				break;
			case 28789 : 
				result = new TElZipEntityUTF8FileNameExtension();
				break;
			case 30805 : 
				result = new TElZipEntityUnix2Extension();
				break;
			case 30837 : 
				result = new TElZipEntityUIDAndGIDExtension();
				break;
			case 39169 : 
				result = new TElZipEntityWinZipAESExtension();
				break;
			default: 
				result = new TElZipEntityCustomExtension();
				((TElZipEntityCustomExtension)result).setExtensionType(extensionType);
				break;
			}
		return result;
	}
	
	/**
	 * A null source also fails the instanceof test and raises the error; subclasses override this
	 * to check for their own class and copy their fields.
	 */
	public void assign(TElZipEntityExtension source)
	{
		if (!(source instanceof TElZipEntityExtension))
		{
			throw new EElZipError("Invalid type cast");
		}
		
		// nothing to copy in the base class
	}
	
	/**
	 * Copies in the other direction by delegating to the destination, so the destination's
	 * override decides what is checked and copied.
	 */
	public void assignTo(TElZipEntityExtension dest)
	{
		dest.assign(this);
	}


	public void loadFromBuffer(byte[] buffer, int bufferOffset, int bodySize)
	{
		// nothing to load in the base class
	}

	/**
	 * The collection's saveToBuffer raises an internal error when an element returns false, so any
	 * subclass stored in a collection that gets saved has to override this.
	 */
	public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] bufferSize)
	{
		bufferSize[0] = 0;
		return false;
	}

	public int getBodySize()
	{
		return 0;
	}

	public int getExtensionType()
	{
		return FExtensionType;
	}

	/**
	 * A no-op here, so getExtensionType reports whatever FExtensionType a subclass constructor
	 * set, or 0 by default.
	 */
	public void setExtensionType(int value)
	{
		// ignored in the base class
	}

	public TElZipEntityExtensions getOwner()
	{
		return FOwner;
	}

	public void setOwner(TElZipEntityExtensions value)
	{
		FOwner = value;
	}

	public void Destroy()
	{
		// Drops the back reference before the base destructor runs.
		FOwner = null;
		super.Destroy();
	}


	public TElZipEntityExtension()
	{
		super();
		FExtensionType = 0;
		FOwner = null;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
