package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSExtensionsRecord extends TElDNSResourceRecord
{
    protected short FFlags;
    protected short FPayloadSize;
    protected short FResponseCode;
    protected byte FVersion;

public void assign( TElDNSResourceRecord source )
{
    super.assign( source );
    if ( source instanceof obnorix.Base.TElDNSExtensionsRecord )
    {
        FFlags = ( (obnorix.Base.TElDNSExtensionsRecord) source ).FFlags;
        FPayloadSize = ( (obnorix.Base.TElDNSExtensionsRecord) source ).FPayloadSize;
        FResponseCode = ( (obnorix.Base.TElDNSExtensionsRecord) source ).FResponseCode;
        FVersion = ( (obnorix.Base.TElDNSExtensionsRecord) source ).FVersion;
    }

}

    public TElDNSExtensionsRecord()
    {
        // Sets the resource type only. Payload size, version, flags and extended response code
        // start at zero.
        setResourceType(TSBDNSResourceType.dnsExtensions);
    }

/*
    TElDNSExtensionsRecord/ read

    Description:
    Reads the Extensions record. The payload size, extended response code,
    version and flags are taken from the class and time-to-live fields.
*/
public void read( byte[] data, short[] index )
{
	//the name is always empty
    FName="";
	//class holds the payload size
	FPayloadSize = FClass;
	// In EDNS the class field carries the UDP payload size, so the class itself is cleared.
	FClass=0;
	//upper 8 bits of the time-to-live field extend the response code
	FResponseCode = (short)( ( FTimeToLive >>> 20 ) & 0xff0 );

	//timetolive stays for version and flags
	FVersion = (byte) ( ( FTimeToLive >>> 16 ) & 0xff );
	// The low 16 bits of the TTL are the flags. The TTL itself is cleared because it carries no
	// real time-to-live here.
	FFlags = (short) ( FTimeToLive & 0xffff );
	FTimeToLive = 0;
	super.read( data, index );

}


/*
    TElDNSExtensionsRecord/ write

    Description:
    Writes the Extensions record to the stream.
*/
public void write( TElStream stream )
{
    // One 2-byte scratch buffer is reused for every field. swapUInt16 may replace it, so it is
    // always read back from dataRef.
    byte[] data = new byte[ 2 ];
    byte[][] dataRef = new byte[ 1 ][];

	//the name is always 0
	data[ 0 ] = (byte)( 0 );
	// The owner name is the root, written as a single zero byte.
	stream.write( data, 0, 1 );
	//write the code
	dataRef[ 0 ] = data;
	SBUtils.swapUInt16( FTypeCode, dataRef );
	data = dataRef[ 0 ];
	stream.write( data, 0, 2 );
	//write payload size
	dataRef[ 0 ] = data;
	// The payload size goes in the slot where the class field normally sits.
	SBUtils.swapUInt16( FPayloadSize, dataRef );
	data = dataRef[ 0 ];
	stream.write( data, 0, 2 );
	//write response code and version
	data[ 0 ] = (byte)( ( FResponseCode & 0xFFFF ) >>> 4 );
	data[ 1 ] = FVersion;
	stream.write( data, 0, 2 );
	
	//write flags
	dataRef[ 0 ] = data;
	SBUtils.swapUInt16( FFlags, dataRef );
	data = dataRef[ 0 ];
	stream.write( data, 0, 2 );
	
	//write length
	short short_temp;
	// RDLENGTH is cast to short, so data longer than 65535 bytes does not fit this field.
	if ( FData == null ) short_temp = 0; else short_temp = (short) FData.length;
	dataRef[ 0 ] = data;
	SBUtils.swapUInt16( short_temp, dataRef );
	data = dataRef[ 0 ];
	stream.write( data, 0, 2 );
	
	//write data
	if ( FData != null && FData.length > 0 )
	stream.write( FData, 0, FData.length );
	SBUtils.releaseArray( new byte[][]{ data } );
}// write 

/**
 * Calls create__fpcvirtualclassmethod__ on the given class, so each subclass builds its own
 * instance type.
 */
public static TElDNSExtensionsRecord create( java.lang.Class<? extends TElDNSResourceRecord> thisclass_ )
{
	//dispatch to create__fpcvirtualclassmethod__ of the given class
	CreateProcVar createProc = new CreateProcVar();
	FpcBaseProcVarType classMethod = new CreateProcVar( thisclass_, "create__fpcvirtualclassmethod__", new Class[]{ Class.class } );
	classMethod.fpcDeepCopy( createProc );
	return createProc.invoke();
}//create	

public static TElDNSExtensionsRecord create__fpcvirtualclassmethod__( java.lang.Class<? extends TElDNSResourceRecord> thisclass_)
{
	return new TElDNSExtensionsRecord();
}//create	


    public static void fpc_init_typed_consts_helper(){
    }

//indicates that sender is capable of processing DNSSEC records
public final boolean getDNSSECOK() {
  	// Bit 15 (0x8000) of the flags is the EDNS DNSSEC OK bit.
  	return ( FFlags & 0x8000 ) != 0;
}


public final void setDNSSECOK( boolean Value ) {
	//the highest bit of the flags indicates that DNSSEC is ok
	if ( !Value ) FFlags &= 0x7FFF; else FFlags = (short)( ( FFlags & 0xFFFF ) | 0x8000 );
}
/*
    TElDNSExtensionsRecord/ Flags

    Description:
    Specifies the flags stored in this record.
*/
public short getFlags() {
  		return FFlags;
	}


/*
    TElDNSExtensionsRecord/ PayloadSize

    Description:
    Specifies payload size that sender of this record supports.
*/
public short getPayloadSize() {
  		return FPayloadSize;
	}


/*
    TElDNSExtensionsRecord/ ResponseCode

    Description:
    Extended response code taken from the TTL field.
*/
public short getResponseCode() {
  		return FResponseCode;
	}


/*
   TElDNSExtensionsRecord/ Version

    Description:
    Version of the EDNS mechanism used.
*/
public byte getVersion() {
  		return FVersion;
	}

public void setFlags( short Value )
{
	FFlags = Value;
}



public void setPayloadSize( short Value )
{
	FPayloadSize = Value;
}



public void setResponseCode( short Value )
{
	FResponseCode = Value;
}


public void setVersion( byte Value )
{
	FVersion = Value;
}


static { fpc_init_typed_consts_helper(); }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}

        public CreateProcVar( Object o, String s, Class[] cs )
        {
            super( o, s, cs );
        }

        public CreateProcVar( TMethod method )
        {
            super( method );
        }

        public final TElDNSExtensionsRecord invoke()
        {
            return (TElDNSExtensionsRecord) invokeObjectFunc( new Object[0] );
        }
    }
}//class TElDNSExtensionsRecord
