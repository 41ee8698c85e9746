package obnorix.PKI;

import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

/**
 * Base for CMS messages: holds the parsed PKCS#7 message, the optional content and the stream it
 * was loaded from.
 */
public class TElCMSMessage extends TSBBaseObject 
{
	protected boolean FDetached;
	
	protected TElCMSContent FContent = null;
	
	protected TElStream FStream;
	
	protected TElPKCS7Message FMessage;
	
	protected boolean FUseUndefSize = true;
	
	protected boolean FNew;
	
	protected boolean FReadOnly = false;

	public TElCMSMessage()
	{
		reset();
	}
	
	protected void afterLoad() // virtual;
	{
	}
	
	protected void beforeSave() // virtual;
	{
	}
	
	/**
	 * Discards the current message and content and starts over with an empty PKCS#7 message; the
	 * object counts as new again afterwards.
	 */
	protected void reset()
	{
		FNew = true;
		
		if (FMessage != null)
		{
			Object[] os = {FMessage};
			SBUtils.freeAndNil(os);
			// freeAndNil works on an array slot, so the field is read back from it after the call.
			FMessage = (TElPKCS7Message) os[0];
		}
		
		FMessage = new TElPKCS7Message();
		
		if (FContent != null)
		{
			Object[] os = {FContent};
			SBUtils.freeAndNil(os);
			FContent = (TElCMSContent) os[0];
		}
		
		// The source stream is only forgotten here, not freed.
		FStream = null;
	}
	
	/**
	 * reset() already allocates a fresh PKCS#7 message, so that one has to be freed again here.
	 */
	public void Destroy()
	{
		reset();
		
		Object[] os = {FMessage};
		SBUtils.freeAndNil(os);
		FMessage = (TElPKCS7Message) os[0];
		
		super.Destroy();
	}
	
	public TElCMSContent getContent()
	{
		return FContent;
	}
	
	public boolean getDetached()
	{
		return FDetached;
	}
	
	public void setDetached(boolean Value)
	{
		FDetached = Value;
	}
	
	public boolean getReadOnly()
	{
		return FReadOnly;
	}
	
	public void setReadOnly(boolean Value)
	{
		FReadOnly = Value;
	}
	
	/**
	* Indicates whether undefined-length encoding is used when the message is saved.
	*/
	public boolean getUseUndefSize()
	{
		return FUseUndefSize;
	}
	
	/**
	* Indicates whether undefined-length encoding is used when the message is saved.
	*/
	public void setUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}
	
	/**
	* Loads a CMS message from a stream.
	* @param AStream Specifies a stream to load a message from.
	* @param AContentStream Specifies a stream holding the message content,
	* or null if there is none.
	* @param AContentFrom Specifies the start of content location in <b>AContentStream</b>.
	* @param AContentTo Specifies the size of content in <b>AContentStream</b>, 0 for up to its end.
	* @exception EElCMSError The message could not be loaded.
	* 
	*/
	public final void open(TElStream AStream, TElStream AContentStream, long AContentFrom, long AContentTo)
	{
		// Holds the loader's result code; anything other than zero aborts the load.
		int r;
		
		reset();
		
		// If loading fails, the exception is raised after reset(), so the previous message and
		// content are already gone.
		r = FMessage.loadFromStream(AStream, this.FReadOnly, 0);
		if (r != 0)
			throw new EElCMSError(9232, r, "Failed to load CMS message, error %d", r);
		
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		
		FNew = false;
		// The stream is remembered so that save() can refuse to write back into it.
		FStream = AStream;
		
		if (AContentStream == null)
			FContent = null;
		else 
		{
			FContent = new TElCMSContent();
			// The content range starts at AContentFrom in the content stream; AContentTo is its size.
			FContent.init(AContentStream, AContentFrom, AContentTo);
		}
		
		// Keeps the length encoding that was read, so a later save uses it unless the caller
		// changes it.
		FUseUndefSize = FMessage.getUseUndefSize();
		
		afterLoad();
	}
	
	/**
 * Closes the loaded CMS message.
 * 
 */
  public final void close()
	{
		// Clears only the PKCS#7 message; the content, the source stream and FNew are kept.
		FMessage.reset();
	}
	
	/**
	* Saves a CMS message.
	* @param AStream Specifies the stream to save the PKCS7 message to.
	* If <b>AStream</b> is null, nothing is saved and the 
	* method returns silently.
	* @exception EElCMSError Cannot save message to source stream.
	* 
	*/
	public final void save(TElStream AStream)
	{
		if (AStream != null)
		{
			// Writing into the stream the message was read from is rejected, since that stream may
			// still be read.
			if (FStream == AStream)
				throw new EElCMSError(9287, "Cannot save message to source stream");
			
			SBRandom.sbRndSeed(SBUtils.emptyArray());
			
			// The setting is pushed to the PKCS#7 message before beforeSave(), so subclasses see
			// the value that will be written.
			FMessage.setUseUndefSize(this.FUseUndefSize);
			
			beforeSave();
			FMessage.saveToStream(AStream);
		}
	}
	
	/**
	* Resets internal structures to their default state.
	* 
	*/
	public final void clear()
	{
		reset();
	}
	
	/**
	* Prepares the component.
	* @param AStream Specifies the stream holding the message content.
	* @param AContentFrom Specifies the start of content location in <b>AStream</b>.
	* @param AContentTo Specifies the end of content location in <b>AStream</b>.
	* 
	*/
	public final void createNew(TElStream AStream, long AContentFrom, long AContentTo)
	{
		reset();
		
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		
		FContent = new TElCMSContent();
		FContent.init(AStream, AContentFrom, AContentTo);
	}
	
	/**
	* Prepares the component.
	* @param AContent Specifies the buffer holding the message content.
	* @param offset Specifies the start of the content in <b>AContent</b>.
	* @param length Specifies the length of the content.
	* 
	*/
	public final void createNew(byte[] AContent, int offset, int length)
	{
		reset();
		
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		
		FContent = new TElCMSContent();
		FContent.init(AContent, offset, length);
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
