/*
 * Holds one domain name as the data of a DNS resource record, and the constructor sets the record
 * type to the domain-name-pointer kind. read lets the base class parse the common fields, then
 * decodes the name two bytes past the record's starting index. saveRData encodes the name through
 * the shared domain-name writer. calcRData gives a size figure from the name's length. create
 * dispatches by reflection to the factory of whichever class it is handed.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSDomainNamePointerRecord extends TElDNSResourceRecord
{
    protected String FDomain = SBStrUtils.EmptyString;
/**
 * Counts characters plus two, and a null domain counts as zero, so "a.bc" gives 4 + 2 = 6.
 */
protected int calcRData()
{
	int Result = 0;
	if ( FDomain != null )
		Result = FDomain.length();
	Result += 2;
	return Result;
}
public void assign( TElDNSResourceRecord source )
{
    super.assign( source );
    if ( source instanceof obnorix.Base.TElDNSDomainNamePointerRecord )
        FDomain = ( (obnorix.Base.TElDNSDomainNamePointerRecord) source ).FDomain;
}

    public TElDNSDomainNamePointerRecord()
    {
        super();
	//set the record type of this class
	setResourceType(TSBDNSResourceType.dnsDomainNamePointer);
    }

public void read( byte[] data, short[] index )
{
    // The start position is saved before super.read, which may move index[0], so the name offset
    // is taken from where this record began.
    short idx = index[ 0 ];
    super.read( data, index );
	//read domain name    
    idx = (short)( idx + 2 );
    SBDNSSECUtils.checkBufferBounds( data, idx );
    // The name is read through a fresh one-element index array, so the position it reaches is not
    // written back into index[0].
    FDomain =  SBDNSSECUtils.readDomainName( data, new short[]{ idx } );

}

protected void saveRData( byte[][] data, int[] index )
{
    //write domain name
    byte[][] dataRef = new byte[][]{ data[ 0 ] };
    // One-element holders pass the buffer and position by reference, and both are copied back so
    // the caller sees any reallocated buffer and the advanced write position.
    int[] indexRef = new int[]{ index[ 0 ] };
    SBDNSSECUtils.writeDomainName( FDomain, dataRef, indexRef ); data[ 0 ] = dataRef[ 0 ] ; index[ 0 ] = indexRef[ 0 ] ;

}

public static TElDNSDomainNamePointerRecord create( java.lang.Class<? extends TElDNSResourceRecord> thisclass_ )
{
	//dispatch to create__fpcvirtualclassmethod__ of the given class
	CreateProcVar createProc = new CreateProcVar();
	// Binds a procedure variable to the static create__fpcvirtualclassmethod__ of thisclass_,
	// copies it into createProc and invokes it, so a subclass reference yields that subclass's
	// factory result.
	FpcBaseProcVarType classMethod = new CreateProcVar( thisclass_, "create__fpcvirtualclassmethod__", new Class[]{ Class.class } );
	classMethod.fpcDeepCopy( createProc );
	return createProc.invoke();
}//create

public static TElDNSDomainNamePointerRecord create__fpcvirtualclassmethod__( java.lang.Class<? extends TElDNSResourceRecord> thisclass_ )
{
	return new TElDNSDomainNamePointerRecord();
}//create

public String getDomain() {
  	return FDomain;
}
public void setDomain( String Value ) {
	FDomain = Value;
}

    static { fpc_init_typed_consts_helper(); }
    public static void fpc_init_typed_consts_helper(){
    }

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

        public final TElDNSDomainNamePointerRecord invoke()
        {
            return (TElDNSDomainNamePointerRecord) invokeObjectFunc( new Object[0] );
        }
    }
}//class TElDNSDomainNamePointerRecord
