package obnorix.PDF;

/**
 * <p>Specifies a single PDF crossreference section.</p>
 * <p>PDF cross-reference is a table that indicates the location of every indirect object in the file. A complete description of cross-reference tables
and their updating is given in &quot;PDF Reference&quot; (<a href='https://www.adobe.com/devnet/pdf/pdf_reference.html'>https://www.adobe.com/devnet/pdf/pdf_reference.html</a>).</p>
 */
public class TElPDFXRef extends TElPDFCpxObj
{
	/**
	 * Trailer dictionary for this section; setTrailer makes this section its parent.
	 */
	protected TElPDFDictionary fTrailer;
	/**
	 * Stream that carries this section when it is stored as a cross-reference stream; FStreamUsed
	 * records whether it is in use.
	 */
	protected TElPDFStream FStream;	
	protected boolean FStreamUsed;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * <p>Contains a reference to the corresponding trailer object.</p>
	 * <p>The trailer dictionary is detached from the cross-reference when the cross-reference is destroyed.</p>
	 * @return the current value of the property
	 */
	public TElPDFDictionary getTrailer()
	{
		return fTrailer;
	}
	

	/**
	 * Links the dictionary back to this section through FParent. A null value clears the trailer
	 * and leaves no parent link to update.
	 */
	public final void setTrailer(TElPDFDictionary value)
	{
		fTrailer = value;
		if (value != null)
			value.FParent = this;
	}
	
	
	/**
	 * Destroys the object.
	 */
	@Override
	public void Destroy()
	{
		// Drops the trailer and stream references before the base class teardown runs, so nothing
		// reaches them from this section afterwards.
		fTrailer = null;
		FStream = null;
		super.Destroy();
	}

	
	/**
	 * All three fields start empty, so a new section has no trailer and no stream.
	 */
	public TElPDFXRef(TElPDFFile owner)
	{
		super(owner);
		this.fTrailer = null;
		this.FStream = null;
		this.FStreamUsed = false;
	}

	/**
	 * Leaves the owner unset.
	 */
	public TElPDFXRef()
	{
	}
}
