/*
 * Models a ZIP extra-field record of type 20 whose body is a two-byte version, which must equal 1,
 * followed by opaque certificate store bytes. loadFromBuffer parses that layout, saveToBuffer
 * writes it back and getBodySize reports its length.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEntityCertificateStoreExtension extends TElZipEntityExtension
{

    protected int FVersion ;

    /**
     * Raw store bytes after the version; setStoreData keeps the caller's array itself, while
     * assign stores a clone.
     */
    protected byte[] FStoreData ;

    public TElZipEntityCertificateStoreExtension()
    {
        super();
        FExtensionType = 20;
        FVersion = 1;
        FStoreData = SBUtils.emptyArray();
    }

    @Override
    public void Destroy()
    {
        byte[][] storeData = new byte[1][];
        system.fpc_initialize_array_dynarr(storeData,0);
        storeData[0] = FStoreData;
        SBUtils.releaseArray(storeData);
        FStoreData = storeData[0];
        super.Destroy();
    }

    @Override
    public int getBodySize()
    {
        int result;
        // Two bytes for the version plus the store; for example, a 100-byte store gives 102.
        result = ((FStoreData!= null?FStoreData.length:0))+2;
        return result;
    }

    public byte[] getStoreData()
    {
        byte[] result;
        result = FStoreData;
        return result;
    }

    public int getVersion()
    {
        int result;
        result = FVersion ;
        return result;
    }

    public void setStoreData(byte[] value)
    {
        FStoreData = value;
    }

    @Override
    public void assign(TElZipEntityExtension extension)
    {
        super.assign(extension);
        if (!(extension instanceof TElZipEntityCertificateStoreExtension))
          throw new EElZipError("Invalid type cast");
        TElZipEntityCertificateStoreExtension typedExtension;
        typedExtension = (TElZipEntityCertificateStoreExtension)extension;
        FVersion  = typedExtension.getVersion();
        FStoreData = SBBufferUtils.cloneArray(typedExtension.getStoreData());
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int bufferOffset, int bufferSize)
    {
        // Bodies shorter than the version field, or with any version other than 1, are rejected;
        // the remaining bytes, possibly none, become the store.
        if (bufferSize < 2)
          throw new EElZipError("Extensions parsing error");
        FVersion  = SBZipUtils.bufferToUINT16(buffer,bufferOffset);
        if(FVersion  != 1)
          throw new EElZipError("Extensions parsing error");
        FStoreData = (byte[])system.fpc_setlength_dynarr_generic(FStoreData, new byte[(bufferSize - 2)],false,true);
        SBBufferUtils.sbMove(buffer,bufferOffset + 2,FStoreData,0,(bufferSize - 2));
    }

    /**
     * bufferSize is in/out: on entry it is the space available from bufferOffset, on exit the full
     * body size. When the body fits it is written and true is returned; otherwise nothing is
     * written and false is returned, leaving the required size for the caller.
     */
    @Override
    public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] bufferSize)
    {
        boolean result = false;
        int _bufferSize = 0;
        _bufferSize = bufferSize[0];
        if (getBodySize() <= _bufferSize)
        {
          byte[][] target = new byte[1][];
          system.fpc_initialize_array_dynarr(target,0);
          // uint16ToBuffer takes the buffer through a one-element array, so its possibly replaced
          // reference is copied back before the store bytes are moved.
          target[0] = buffer[0];
          SBZipUtils.uint16ToBuffer(target,bufferOffset,FVersion );
          buffer[0] = target[0];
          SBBufferUtils.sbMove(FStoreData,0,buffer[0],bufferOffset + 2,(FStoreData!= null?FStoreData.length:0));
          bufferSize[0] = getBodySize();
          result = true;
        }
        else
        {
          bufferSize[0] = getBodySize();
        }
        return result;
    }

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
