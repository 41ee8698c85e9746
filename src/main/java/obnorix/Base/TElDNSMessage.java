/*
 * Models one DNS message: the header fields, the question, answer, authority and additional
 * sections, and the EDNS extension settings, with conversion to and from the wire format. read
 * clears the object, decodes the 12-byte header through unpackFlags, then walks the four sections
 * in order, sharing one unsigned 16-bit offset that each reader advances through a one-element
 * array. read then moves the first extension record out of the additionals into FExtensions. write
 * builds the header with packFlags, then the sections and, when extensions are enabled, a
 * generated OPT record, in a memory stream that is copied to the output only after every part was
 * written. The setters keep the numeric opcode and rcode in step with their enum forms.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

// DNS message
//
public class TElDNSMessage extends TSBBaseObject {

	/**
	 * AD header bit (0x20), filled by unpackFlags and emitted by packFlags.
	 */
	protected 	boolean  FAuthenticated;
	/**
	 * AA header bit (0x400).
	 */
	protected 	boolean  FAuthoritative = false;
	/**
	 * CD header bit (0x10).
	 */
	protected 	boolean  FCheckingDisabled;
	/**
	 * Owned extension settings; read fills it from an OPT record and write turns it back into one
	 * extra additional record.
	 */
	protected 	TElDNSMessageExtensions  FExtensions = new TElDNSMessageExtensions();
	/**
	 * Message ID; kept as a short but always handled as unsigned through & 0xFFFF.
	 */
	protected 	short  FID = 0;
	/**
	 * Raw 4-bit opcode, paired with FOperation; setOpCode and setOperation update both.
	 */
	protected 	byte  FOpCode;
	protected 	TSBDNSOperationCode  FOperation = TSBDNSOperationCode.dnsStandardQuery;
	/**
	 * Response code, paired with FResponseCode; after read it may include the extended bits taken
	 * from the OPT record.
	 */
	protected 	short  FRCode;

	protected 	boolean  FRecursionAvailable = false;
	protected 	boolean  FRecursionDesired = false;

	/**
	 * Enum form of FRCode, kept in step by setRCode, setResponseCode, unpackFlags and read.
	 */
	protected 	TSBDNSResponseCode  FResponseCode = TSBDNSResponseCode.dnsNoError;
	protected 	boolean  FTruncated = false;
	/**
	 * Message type; packFlags sets the QR bit only when its ordinal is 1.
	 */
	protected 	TSBDNSMessageType  FType = TSBDNSMessageType.dnsQuery;
	/**
	 * The four section collections are owned by this message; the setters copy into them, and
	 * Destroy frees them.
	 */
	protected 	TElDNSResourceRecordSet  FAdditionals = new TElDNSResourceRecordSet();
	protected 	TElDNSResourceRecordSet  FAnswers = new TElDNSResourceRecordSet();
	protected 	TElDNSResourceRecordSet  FAuthorities = new TElDNSResourceRecordSet();
	protected 	TElDNSQuestionList  FQuestions = new TElDNSQuestionList();
	// Z flag of the message header (bit 0x40)

	protected 	boolean  FZ = false;

	static {
		// Runs the typed-constant helper once when the class loads; the helper shown here has an
		// empty body.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees every owned collection, and only then the base object, so that no field still points
	 * to a freed collection.
	 */
	@Override
	public void Destroy()
    {
		{Object[] holder = {FExtensions}; SBUtils.freeAndNil(holder); FExtensions = (TElDNSMessageExtensions) holder[0];}
		{Object[] holder = {FAdditionals}; SBUtils.freeAndNil(holder); FAdditionals = (TElDNSResourceRecordSet) holder[0];}
		{Object[] holder = {FAuthorities}; SBUtils.freeAndNil(holder); FAuthorities = (TElDNSResourceRecordSet) holder[0];}
		{Object[] holder = {FAnswers}; SBUtils.freeAndNil(holder); FAnswers = (TElDNSResourceRecordSet) holder[0];}
		{Object[] holder = {FQuestions}; SBUtils.freeAndNil(holder); FQuestions = (TElDNSQuestionList) holder[0];}
		super.Destroy();
    }

	/**
	 * Copies the values of message into this one; collections and extensions are filled through
	 * their own assign, so this message keeps its own instances.
	 */
	public void assign (TElDNSMessage message)
    {
		this.FAuthenticated = message.FAuthenticated;
		this.FAuthoritative = message.FAuthoritative;
		this.FCheckingDisabled = message.FCheckingDisabled;
		this.FExtensions.assign( message.FExtensions);
		this.FID = (short)(message.FID & 0xFFFF);
		this.FOpCode = (byte)(message.FOpCode & 0xFF);
		this.FOperation = message.FOperation;
		this.FRCode = (short)(message.FRCode & 0xFFFF);
		this.FRecursionAvailable = message.FRecursionAvailable;
		this.FRecursionDesired = message.FRecursionDesired;
		this.FResponseCode = message.FResponseCode;
		this.FTruncated = message.FTruncated;
		this.FType = message.FType;
		this.FQuestions.assign( message.FQuestions);
		this.FAnswers.assign( message.FAnswers);
		this.FAuthorities.assign( message.FAuthorities);
		this.FAdditionals.assign( message.FAdditionals);
    }

	/**
	 * Resets to an empty query; operation and response code become the unknown enum values, not
	 * the field defaults of standard query and no error.
	 */
	public void clear()
    {
		this.FAuthenticated = false;
		this.FAuthoritative = false;
		this.FCheckingDisabled = false;
		this.FExtensions.clear();
		this.FID = (short)0;
		this.FOpCode = 0;
		this.FOperation = TSBDNSOperationCode.dnsUnknownOperation;
		this.FRCode = (short)0;
		this.FRecursionAvailable = false;
		this.FRecursionDesired = false;
		this.FResponseCode = TSBDNSResponseCode.dnsUnknownResponse;
		this.FTruncated = false;
		this.FType = TSBDNSMessageType.dnsQuery;
		this.FQuestions.clear();
		this.FAnswers.clear();
		this.FAuthorities.clear();
		this.FAdditionals.clear();
    }

	/**
	 * Builds the 16-bit header flags word. Example: a response with opcode 0, RD set and rcode 3
	 * gives 0x8000 | 0x100 | 0x3 = 0x8103. Only the low 4 bits of FRCode fit here; any extended
	 * bits travel in the OPT record.
	 */
	protected short packFlags() {
    int result = 0;
    // 1 bit QR, 4 bits opcode
    result = ((FType.fpcOrdinal() != 1 ? 0 : 32768) | (((short)((short)(FOpCode & 0xFF) & 15)) << 11)) & 0xFFFF;
    // 1 bit
    if ((FAuthoritative) ) {
      result = (result | 1024) & 0xFFFF;
    }
    // 1 bit
    if ((FTruncated) ) {
      result = (result | 512) & 0xFFFF;
    }
    // 1 bit
    if ((FRecursionDesired) ) {
      result = (result | 256) & 0xFFFF;
    }
    // 1 bit
    if ((FRecursionAvailable) ) {
      result = (result | 128) & 0xFFFF;
    }
    // 1 bit
    if ((FZ) ) {
      result = (result | 64) & 0xFFFF;
    }
    // 1 bit
    if ((FAuthenticated) ) {
      result = (result | 32) & 0xFFFF;
    }
    // 1 bit
    if ((FCheckingDisabled) ) {
      result = (result | 16) & 0xFFFF;
    }
    // 4 bits response code
    result = (result | (FRCode & 15)) & 0xFFFF;

    return (short)result;
  }

  public void read(byte[/*TBytes*/] message)
    {
		TElDNSResourceRecordSet records;
		short flags = (short)0;
		short offset = 0;
		int rCount = 0;
		int j = 0;

		this.clear();
		// A DNS header is 12 bytes, so anything shorter is rejected before any field is read; null
		// is reported as size 0.
		if (message == null || (message.length < 12))
			throw new EElDNSSECError(42801, "Invalid DNS message size: %d (expected at least 12 bytes)", (message == null ? 0 : message.length));
		// Header layout: ID at 0, flags at 2, then the four section counts at 4, 6, 8 and 10.
		this.FID = (short)(SBUtils.swapUInt16(message, 0) & 0xFFFF);
		flags = (short)(SBUtils.swapUInt16(message, 2) & 0xFFFF);
		this.unpackFlags( flags);
		// Questions
		offset = (short)((12) & 0xFFFF);
		// Each section count is unsigned; a count of 0 skips its loop, and the offset reached by
		// one section is where the next one starts.
		rCount = SBUtils.swapUInt16(message, 4) & 0xFFFF;
		if ((rCount > 0) ) {
			for  (j = 0;j <= (rCount - 1); j++) {
			// The offset is checked before each item, so a count larger than the data holds fails
			// instead of reading past the end.
			SBDNSSECUtils.checkBufferBounds(message, offset);
			{short[] offsetRef = new short[]{offset}; this.readQuestion( message, offsetRef);offset=offsetRef[0];}}
		}

		// Answers
		rCount = SBUtils.swapUInt16(message, 6) & 0xFFFF;
		if ((rCount > 0) ) {
			for  (j = 0;j <= (rCount - 1); j++) {
			SBDNSSECUtils.checkBufferBounds(message, offset);
			{short[] offsetRef = new short[]{offset}; this.readResourceRecord( message, offsetRef, this.FAnswers);offset=offsetRef[0];}}
		}

		// Authorities
		rCount = SBUtils.swapUInt16(message, 8) & 0xFFFF;
		if ((rCount > 0) ) {
			for  (j = 0;j <= (rCount - 1); j++) {
			SBDNSSECUtils.checkBufferBounds(message, offset);
			{short[] offsetRef = new short[]{offset}; this.readResourceRecord( message, offsetRef, this.FAuthorities);offset=offsetRef[0];}}
		}

		// Additionals
		rCount = SBUtils.swapUInt16(message, 10) & 0xFFFF;
		if ((rCount > 0) ) {
			for  (j = 0;j <= (rCount - 1); j++) {
			SBDNSSECUtils.checkBufferBounds(message, offset);
			{short[] offsetRef = new short[]{offset}; this.readResourceRecord( message, offsetRef, this.FAdditionals);offset=offsetRef[0];}}
			// After all additionals are parsed, the first extension record among them is searched
			// for; at most one is moved, because of the break.
			records = this.FAdditionals;
			for  (j = 0;j <= (records.getCount() - 1); j++) {
			if (records.getItem(j).getResourceType().fpcOrdinal() == 13) {
				// Let's insert first OPT record into extensions
				this.FExtensions.assign( (TElDNSExtensionsRecord)records.getItem(j));
				// Extended rcode combines with default rcode

				this.FRCode = (short)((FExtensions.getResponseCode() & 0xFFFF | FRCode & 0xFFFF) & 0xFFFF);
				this.FExtensions.setResponseCode( (short)(FRCode & 0xFFFF));
				this.FResponseCode = SBDNSSECUtils.rCodeToResponseCode( FRCode, true);
				// Separate opt record is no longer  needed

				records.delete(j);
				// Deleting shifts later items down, so the loop stops here instead of going on
				// with a changed index.
				break;
			}}
		}

	}

	/**
	 * Appends a new question and lets it parse itself from the offset, which the question advances
	 * past its own bytes.
	 */
	protected void readQuestion(byte[/*TBytes*/] message, short[/*ref */] offset)  {
		TElDNSQuestion item = null;

		item = this.FQuestions.add();
		{short[] offsetRef = new short[]{(short)(offset[0] & 0xFFFF)}; item.read( message, offsetRef);offset[0]=offsetRef[0];}
	}

	/**
	 * Parses one record header (name, type, class, TTL) and then either builds a record that reads
	 * its own data or skips the data of records that are kept out.
	 */
	protected void readResourceRecord(byte[/*TBytes*/] message, short[/*ref */] offset, TElDNSResourceRecordSet records)
    {
		java.lang.String domain = "";
		int resType = 0;
		int resClass = 0;
		int ttl = 0;
		java.lang.String/*UnicodeString*/ [/*ref*/] domainRef = new java.lang.String/*UnicodeString*/[1];system.fpc_initialize_array_unicodestring(domainRef,0);
		// Reading domain


		SBDNSSECUtils.checkBufferBounds(message, (short)(offset[0] & 0xFFFF));
		{short[] offsetRef = new short[]{(short)(offset[0] & 0xFFFF)}; domain = SBDNSSECUtils.readDomainName(message,offsetRef);offset[0]=offsetRef[0];}
		// Reading resource type

		SBDNSSECUtils.checkBufferBounds(message, offset[0]);
		// Type, class and TTL are big-endian fields of 2, 2 and 4 bytes; each read is checked
		// first, then the offset moves past it.
		resType = SBUtils.swapUInt16(message, offset[0] & 0xFFFF) & 0xFFFF;
		offset[0] = (short)(((offset[0] & 0xFFFF) + 2) & 0xFFFF);
		// Reading response class

		SBDNSSECUtils.checkBufferBounds(message, offset[0]);
		resClass = SBUtils.swapUInt16(message, offset[0] & 0xFFFF) & 0xFFFF;
		offset[0] = (short)(((offset[0] & 0xFFFF) + 2) & 0xFFFF);
		// Reading ttl

		SBDNSSECUtils.checkBufferBounds(message, offset[0]);
		ttl = SBUtils.swapUInt32(message, offset[0] & 0xFFFF);
		offset[0] = (short)(((offset[0] & 0xFFFF) + 4) & 0xFFFF);
		// OPT records (type 41) and records of class IN are parsed, others are skipped
		if ((resType == 41) || (resClass == 1) ) {
			// The record is created with the type mapped from the numeric code, given the header
			// values read above, and then reads the rest from the offset after the TTL.
			TElDNSResourceRecord record = records.add(SBDNSSECUtils.resourceCodeToType(((short)resType)));

			record.setName( domain);
			record.setResourceClass( (short)resClass);
			record.setResourceCode( (short)resType);
			record.setTimeToLive( ttl);
			{short[] offsetRef = new short[]{(short)(offset[0] & 0xFFFF)}; record.read( (byte[/*TBytes*/])message, offsetRef);offset[0]=offsetRef[0];}
		}  else {
			// Reading data length

			SBDNSSECUtils.checkBufferBounds(message, offset[0]);
			// Skipped records still consume their data: the 2-byte data length is read and the
			// offset jumps past that many bytes.
			int dataLen = SBUtils.swapUInt16(message, offset[0] & 0xFFFF) & 0xFFFF;
			offset[0] = (short)(((offset[0] & 0xFFFF) + 2) & 0xFFFF);
			// Checking buffer bounds

			int dataEnd = (offset[0] & 0xFFFF) + dataLen;
			// Example: with the length field read at 98, the data starts at 100; a data length of
			// 20 ends at 120, which fails only if the message has fewer than 120 bytes.
			if (dataEnd > message.length)
				throw new EElDNSSECError(42801, "Invalid DNS message size: %d (resource record data exceeds message)", message.length);
			offset[0] = (short)(dataEnd & 0xFFFF);
		}

		// Releases the domain string through the one-element holder that the string helper
		// expects.
		domainRef[0] = domain;SBUtils.releaseString(domainRef);domain=domainRef[0];
    }

	/**
	 * The four section setters copy the contents of value into the owned collection and do not
	 * take value itself.
	 */
	public final void setAdditionals( TElDNSResourceRecordSet value)
    {
		this.FAdditionals.assign( value);
    }

	public final void setAnswers( TElDNSResourceRecordSet value)
    {
		this.FAnswers.assign( value);
    }

	public final void setAuthorities( TElDNSResourceRecordSet value)
    {
		this.FAuthorities.assign( value);
    }

	public final void setExtensions( TElDNSMessageExtensions value)
    {
		this.FExtensions.assign( value);
    }

	/**
	 * Does nothing when the opcode does not change; otherwise the matching operation enum is
	 * derived from it.
	 */
	public final void setOpCode( byte value) {
    if ((FOpCode & 0xFF) != (value & 0xFF)) {
			this.FOpCode =  (byte)((value) & 0xFF);
			this.FOperation = SBDNSSECUtils.opCodeToOperationCode( FOpCode);
		}
    }

	/**
	 * Reverse of setOpCode: the raw opcode is derived from the enum, so the two fields stay in
	 * step.
	 */
	public final void setOperation( TSBDNSOperationCode value)
    {
		if (value.fpcOrdinal() != FOperation.fpcOrdinal()) {
			this.FOpCode = (byte)((SBDNSSECUtils.operationCodeToOpCode( value)) & 0xFF);
			this.FOperation = value;
		}
    }

	public final void setQuestions( TElDNSQuestionList value)
    {
		this.FQuestions.assign( value);
    }

	/**
	 * Compares as unsigned, and on a change derives FResponseCode through the same mapping that
	 * read uses.
	 */
	public final void setRCode( short value)
    {
		int n = 0;

		n = value & 0xFFFF;
		if ((0xFFFF & FRCode) != n) {
			this.FRCode =  (short)((n) & 0xFFFF);
			this.FResponseCode =  SBDNSSECUtils.rCodeToResponseCode( FRCode, true);
		}
    }

	/**
	 * Stores the enum and the rcode derived from it, but only when the enum actually changes.
	 */
	public final void setResponseCode( TSBDNSResponseCode value)
    {
		if (value.fpcOrdinal() != FResponseCode.fpcOrdinal()) {
			this.FRCode = (short)((SBDNSSECUtils.responseCodeToRCode( value)) & 0xFFFF);
			this.FResponseCode = value;
		}
    }

	/**
	 * Decodes the flags word into the fields; it mirrors packFlags bit for bit.
	 */
	protected void unpackFlags( short flags) {
    if (((short)(flags & 0xFFFF) & 32768) != 0)
      FType = TSBDNSMessageType.dnsResponse;
    else
      FType = TSBDNSMessageType.dnsQuery;
    // The opcode sits in bits 11 to 14 (mask 0x7800). Example: flags 0x2800 give opcode 5.
    FOpCode = (byte)(((short)(flags & 0xFFFF) & 30720) >>> 11);
    FOperation = SBDNSSECUtils.opCodeToOperationCode( FOpCode);
    if (((short)(flags & 0xFFFF) & 1024) == 0)
      FAuthoritative = false;
    else
      FAuthoritative = true;
    if (((short)(flags & 0xFFFF) & 512) == 0)
      FTruncated = false;
    else
      FTruncated = true;
    if (((short)(flags & 0xFFFF) & 256) == 0)
      FRecursionDesired = false;
    else
      FRecursionDesired = true;
    if (((short)(flags & 0xFFFF) & 128) == 0)
      FRecursionAvailable = false;
    else
      FRecursionAvailable = true;
    if (((short)(flags & 0xFFFF) & 64) == 0)
      FZ = false;
    else
      FZ = true;
    if (((short)(flags & 0xFFFF) & 32) == 0)
      FAuthenticated = false;
    else
      FAuthenticated = true;
    if (((short)(flags & 0xFFFF) & 16) == 0)
      FCheckingDisabled = false;
    else
      FCheckingDisabled = true;
    // Only the low 4 bits are taken here; read may widen FRCode later from the OPT record.
    FRCode = (short)((flags & 15) & 0xFFFF);
    FResponseCode = SBDNSSECUtils.rCodeToResponseCode( FRCode, true);
  }

	/**
	 * Output is written only at the end by copying the memory stream, so if an item throws,
	 * nothing of this message reaches output.
	 */
	public void write(TElStream output)
    {
		TElStream mem = null;
		byte[/*TBytes*/] buffer = SBUtils.emptyArray();

		mem = new TElMemoryStream();
		try {
			{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.swapUInt16( (short)(this.FID & 0xFFFF),bufferRef);buffer=bufferRef[0];}
			mem.write(  buffer, 0, 2);
			{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.swapUInt16( (short)(this.packFlags() & 0xFFFF),bufferRef);buffer=bufferRef[0];}
			mem.write(  buffer, 0, 2);
			{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.swapUInt16( (short)(this.FQuestions.getCount() & 0xFFFF),bufferRef);buffer=bufferRef[0];}
			mem.write(  buffer, 0, 2);
			{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.swapUInt16( (short)(this.FAnswers.getCount() & 0xFFFF),bufferRef);buffer=bufferRef[0];}
			mem.write(  buffer, 0, 2);
			{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.swapUInt16( (short)(this.FAuthorities.getCount() & 0xFFFF),bufferRef);buffer=bufferRef[0];}
			mem.write(  buffer, 0, 2);
			// ARCOUNT must count the generated OPT record that is appended after the additionals;
			// with 2 additionals and extensions enabled, it becomes 3. This must match the check
			// near the end of the method.
			if (!this.FExtensions.getEnabled()) {
				{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.swapUInt16( (short)(this.FAdditionals.getCount() & 0xFFFF),bufferRef);buffer=bufferRef[0];}
			} else {
				// One more additional record for the OPT record
				{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.swapUInt16( (short)((this.FAdditionals.getCount() + 1) & 0xFFFF),bufferRef);buffer=bufferRef[0];}
			}

			mem.write(  buffer, 0, 2);
			{byte[][] bufferRef = new byte[1][];system.fpc_initialize_array_dynarr(bufferRef,0);bufferRef[0] = buffer;SBUtils.releaseArray( bufferRef);buffer=bufferRef[0];}

			// Sections are written in the same order that read expects them: questions, answers,
			// authorities, additionals.
			for (int i = 0; i <= this.FQuestions.getCount() - 1; i++) {
				this.FQuestions.getItem(i).write(mem);
			}

			for (int i = 0; i <= this.FAnswers.getCount() - 1; i++) {
				this.FAnswers.getItem(i).write(mem);
			}

			for (int i = 0; i <= this.FAuthorities.getCount() - 1; i++) {
				this.FAuthorities.getItem(i).write(mem);
			}

			for (int i = 0; i <= this.FAdditionals.getCount() - 1; i++) {
				this.FAdditionals.getItem(i).write(mem);
			}

			// Creates a new record from the current extension settings, so an OPT record that read
			// removed is written back in this form, not as a stored record.
			if (this.FExtensions.getEnabled()) {
				TElDNSExtensionsRecord extRec = new TElDNSExtensionsRecord();
				extRec.setFlags( (short)(this.FExtensions.getFlags() & 0xFFFF));
				extRec.setPayloadSize( (short)(this.FExtensions.getPayloadSize() & 0xFFFF));
				extRec.setResponseCode( (short)(this.FExtensions.getResponseCode() & 0xFFFF));
				extRec.setVersion( (byte)(this.FExtensions.getVersion() & 0xFF));
				extRec.write(mem);
			}

			// Copies the whole memory stream from position 0 into output.
			SBStreams.copyStream( mem, output, 0L, SBStreams.streamSize( mem), false);
		} finally {
			// The memory stream is freed on both success and failure.
			Object[] holder = {mem};
			SBUtils.freeAndNil(holder);
			mem = (TElStream) holder[0];
		}
    }

  // Dispatches to the class's create__fpcvirtualclassmethod__ through a procedure variable
  public static TElDNSMessage create(Class<? extends TElDNSMessage> cls) {
      // Binds a procedure variable to cls's create__fpcvirtualclassmethod__, copies it into proc
      // and calls it to get the instance.
      VirtualCreateProc proc = new VirtualCreateProc();
      FpcBaseProcVarType source = new VirtualCreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
      source.fpcDeepCopy(proc);
      return proc.invoke();
  }

  /**
   * Ignores cls and always returns a plain TElDNSMessage with the field defaults.
   */
  public static TElDNSMessage create__fpcvirtualclassmethod__(Class<? extends TElDNSMessage> cls) {
      return new TElDNSMessage();
  }

  public static void fpc_init_typed_consts_helper() {
  }

	/**
	 * The section getters return the live owned collections, so changes made through them show up
	 * in the next write.
	 */
	public TElDNSResourceRecordSet getAdditionals() {
		return FAdditionals;
	}

	public TElDNSResourceRecordSet getAnswers() {
		return FAnswers;
	}

	public boolean getAuthenticated() {
		return FAuthenticated;
	}

	public boolean getAuthoritative() {
		return FAuthoritative;
	}

	public TElDNSResourceRecordSet getAuthorities() {
		return FAuthorities;
	}

	public boolean getCheckingDisabled() {
		return FCheckingDisabled;
	}

	public TElDNSMessageExtensions getExtensions() {
		return FExtensions;
	}

	/**
	 * IDs and codes are returned as raw shorts; callers needing the unsigned value mask with
	 * 0xFFFF.
	 */
	public short getID() {
		return (short)(FID & 0xFFFF);
	}

	public TSBDNSMessageType getMessageType() {
		return FType;
	}

	public byte getOpCode() {
		return (byte)(FOpCode & 0xFF);
	}

	public TSBDNSOperationCode getOperation() {
		return FOperation;
	}

	public TElDNSQuestionList getQuestions() {
		return FQuestions;
	}

	public short getRCode() {
		return (short)(FRCode & 0xFFFF);
	}

	public boolean getRecursionAvailable() {
		return FRecursionAvailable;
	}

	public boolean getRecursionDesired() {
		return FRecursionDesired;
	}

	public TSBDNSResponseCode getResponseCode() {
		return FResponseCode;
	}

	public boolean getTruncated() {
		return FTruncated;
	}

	public boolean getZ() {
		return FZ;
	}

	public void setAuthenticated( boolean value) {
		FAuthenticated = value;
	}

	public void setAuthoritative( boolean value) {
		FAuthoritative = value;
	}

	public void setCheckingDisabled( boolean value) {
		FCheckingDisabled = value;
	}

	/**
	 * Sets only the ID; it has no effect on any other field.
	 */
	public void setID( short value) {
		FID = (short)(value & 0xFFFF);
	}

	/**
	 * Changing the type flips the QR bit emitted by packFlags.
	 */
	public void setMessageType( TSBDNSMessageType value) {
		FType = value;
	}

	/**
	 * These flag setters have no paired fields to update, unlike the opcode and rcode setters.
	 */
	public void setRecursionAvailable( boolean value) {
		FRecursionAvailable = value;
	}

	public void setRecursionDesired( boolean value) {
		FRecursionDesired = value;
	}

	public void setTruncated( boolean value) {
		FTruncated = value;
	}

	public void setZ( boolean value) {
		FZ = value;
	}

  /**
   * Procedure-variable wrapper that create uses to reach the class method through reflection.
   */
  private static final class VirtualCreateProc extends FpcBaseProcVarType {
      public VirtualCreateProc() {}

      public VirtualCreateProc(Object target, String methodName, Class[] paramTypes) {
          super(target, methodName, paramTypes);
      }

      public VirtualCreateProc(TMethod method) {
          super(method);
      }

      /**
       * Calls the bound method with no arguments and casts the result to TElDNSMessage.
       */
      public final TElDNSMessage invoke() {
          return (TElDNSMessage) invokeObjectFunc(new Object[0]);
      }
  }

}
