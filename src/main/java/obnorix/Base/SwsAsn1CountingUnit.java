/*
 * Walks an ASN.1-encoded byte buffer taken from a shared ArrayList and pushes back values found at
 * a fixed set of tag paths, followed by sixteen counters and a checksum. process pops the source
 * bytes, registers one named callback per known path plus one for any other path, pushes a tick
 * count, and then lets TElASN1SmartStreamProcessor call those callbacks while it parses. The
 * callbacks reach the same list through the processor's user data, read content bytes from FSource
 * by offset, and update the FCount fields and FLN. That instance state is shared between process
 * and the callbacks for one call. The list's final layout depends on the order in which the parser
 * reaches matching tags, and process reports the outcome as 7, 43 or 20.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * FSource, FLN and every FCount field are written during process and read by the callbacks it
 * registers, so one instance serves one process call at a time; two overlapping calls on the same
 * instance would share and overwrite that state.
 */
class SwsAsn1CountingUnit extends TElSwSBaseProcessingUnit
{
	/**
	 * Input bytes popped from the list at the start of process. Every callback that reads content
	 * indexes this array with offsets from TElASN1TagInfo, and these line up because the whole
	 * array is parsed from offset 0. It is handed to SBUtils.releaseArray when process ends and
	 * then takes back whatever that call left in the slot.
	 */
	protected byte[] FSource;
	/**
	 * Text decoded from the UTF-8 content at the path handled by sb_SWS_C_62270ED2, then passed to
	 * swSCalculateInnerChecksum. process does not reset it, so when that path is absent from the
	 * input the checksum gets the value from an earlier call, or null on a fresh instance.
	 */
	protected String FLN;
	/**
	 * FCount1 to FCount16 are zeroed at the start of each process call and pushed in numeric order
	 * after parsing. FCount1 counts visits to the path handled by sb_SWS_C_9958844E; with three
	 * such elements in the input it is pushed as 3.
	 */
	protected int FCount1;
	/**
	 * Incremented both by sb_SWS_C_2B3B7276 on the tag-160 container and by sb_SWS_C_2E2292BE on
	 * the INTEGER inside it, so one such container holding one integer yields 2.
	 */
	protected int FCount2;
	/**
	 * Same pairing as FCount2, for the tag-161 container and its INTEGER child (sb_SWS_C_C4550A23
	 * and sb_SWS_C_96A76EA4).
	 */
	protected int FCount3;
	/**
	 * FCount4, 5, 6, 7, 8, 10, 12 and 14 are not incremented. A matching callback overwrites each
	 * of them with SBUtils.G_SwSID XOR a fixed constant, so they stay 0 when their path is absent
	 * and take the same value however many times it matches.
	 */
	protected int FCount4;
	protected int FCount5;
	protected int FCount6;
	protected int FCount7;
	protected int FCount8;
	/**
	 * Counts sb_SWS_C_0AAD2C79 on its SEQUENCE plus sb_SWS_C_DBF71139 on the INTEGER inside it.
	 */
	protected int FCount9;
	protected int FCount10;
	/**
	 * Counts sb_SWS_C_18A2FF2B and sb_SWS_C_C7010713, the same container-plus-INTEGER pattern for
	 * the 1,1 SEQUENCE under the 2,2 element.
	 */
	protected int FCount11;
	protected int FCount12;
	/**
	 * Counts sb_SWS_C_E62EDE8F and sb_SWS_C_F4FED0A6, the container-plus-INTEGER pair for the 0,0
	 * SEQUENCE under the 3,3 element.
	 */
	protected int FCount13;
	protected int FCount14;
	/**
	 * Counts sb_SWS_C_85B34F1A and sb_SWS_C_6BCFEC18, the pair for the 1,1 SEQUENCE under the 3,3
	 * element.
	 */
	protected int FCount15;
	/**
	 * Incremented only by sb_SWS_C_807E8847, once per matching OCTET STRING.
	 */
	protected int FCount16;
	/**
	 * Builds a proc var that names create__fpcvirtualclassmethod__ with a single Class parameter
	 * on cc, copies it into target and calls it through invoke, which casts the returned object to
	 * SwsAsn1CountingUnit.
	 */
	public static SwsAsn1CountingUnit create(Class<? extends TElSwSBaseProcessingUnit> cc)
	{
		// virtual class method: dispatches to create__fpcvirtualclassmethod__ of the given class
		ClassMethodProcVarB target = new ClassMethodProcVarB();
		FpcBaseProcVarType lookup = new ClassMethodProcVarB(cc, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		// fpcDeepCopy moves the bound class and method into target, the instance whose typed
		// invoke is then called.
		lookup.fpcDeepCopy(target);
		return target.invoke();
	}

	/**
	 * Ignores cc and returns a fresh instance with every field at its Java default.
	 */
	public static SwsAsn1CountingUnit create__fpcvirtualclassmethod__( Class<? extends TElSwSBaseProcessingUnit> cc )
	{
		return new SwsAsn1CountingUnit();
	}

	/**
	 * Leaves FSource and FLN null and the counters at 0; process resets the counters itself but
	 * not FLN.
	 */
	public SwsAsn1CountingUnit()
	{
	}

	/**
	 * Runs from the static initializer when the class loads; its body is empty, so loading sets up
	 * nothing further.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Pops the source buffer from data, then pushes, in order: the tick count, every value the
	 * callbacks add in parse order, FCount1 to FCount16, and the checksum bytes. Returns 7 when
	 * processBuffer returns a positive value and 43 otherwise. Returns 20 if anything throws,
	 * including a failed Class.forName or an error inside a callback. Values pushed before a
	 * failure stay in data.
	 */
	@Override
	public int process(ArrayList data)
	{
		int result = 0;
		try
		{
			// The counting callbacks only add to these fields, so without this reset a second call
			// on the same instance would report totals carried over from the first.
			FCount1 = 0;
			FCount2 = 0;
			FCount3 = 0;
			FCount4 = 0;
			FCount5 = 0;
			FCount6 = 0;
			FCount7 = 0;
			FCount8 = 0;
			FCount9 = 0;
			FCount10 = 0;
			FCount11 = 0;
			FCount12 = 0;
			FCount13 = 0;
			FCount14 = 0;
			FCount15 = 0;
			FCount16 = 0;
			// A new processor is created for each call. The try begins only after it exists, so
			// the finally block always has a real p to free, even when parsing throws.
			TElASN1SmartStreamProcessor p = new TElASN1SmartStreamProcessor();
			try
			{
				// Each path lists colon-separated segments from the outermost tag down. A segment
				// starts with the tag number (48 is an ASN.1 SEQUENCE, 2 INTEGER, 4 OCTET STRING,
				// 5 NULL, 12 UTF8String, 160 and 161 the context tags [0] and [1]) and whether it
				// is constructed. The handler binds this instance's method by name and by its four
				// parameter types, so a renamed or re-signatured callback must be changed here
				// too. Class.forName with the array descriptor yields the TSBASN1TagPathAction[]
				// type; if it throws, the outer catch turns that into 20.
				p.addKnownPath("48,true,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_66D65FD1", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:2,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_B3D4C140", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				// The two OCTET STRING paths under the root differ only in their trailing numbers,
				// and each goes to its own callback that pushes a copy of the content.
				p.addKnownPath("48,true,0,0:4,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_D724C6FD", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:4,false,2,2", new TSBASN1TagPathHandler(this, "sb_SWS_C_7C0E964B", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,3,3", new TSBASN1TagPathHandler(this, "sb_SWS_C_42283023", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,3,3:4,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_8041DDF1", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				// The UTF8String at this path is the only place FLN gets set.
				p.addKnownPath("48,true,0,0:48,true,3,3:12,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_62270ED2", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4", new TSBASN1TagPathHandler(this, "sb_SWS_C_7797F71C", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_F5C5356D", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_434A4078", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				// The six longer paths that follow extend this one with INTEGER, NULL and
				// context-tagged children. Their callbacks push values or add to FCount2 and
				// FCount3.
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15", new TSBASN1TagPathHandler(this, "sb_SWS_C_9958844E", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:2,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_B38B5EE4", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:5,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_FAC95502", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:2,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_98E554F2", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:5,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_510DB98C", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:160,true,2,2", new TSBASN1TagPathHandler(this, "sb_SWS_C_2B3B7276", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:160,true,2,2:2,false,0,255", new TSBASN1TagPathHandler(this, "sb_SWS_C_2E2292BE", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:161,true,2,3", new TSBASN1TagPathHandler(this, "sb_SWS_C_C4550A23", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,0,0:48,true,0,0:48,true,0,15:161,true,2,3:2,false,0,255", new TSBASN1TagPathHandler(this, "sb_SWS_C_96A76EA4", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_DBFAFB40", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_76FF3CF5", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:4,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_649D0B62", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:5,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_5803CAA1", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:4,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_70960F3E", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,0,0:5,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_77451C63", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_21EFE68A", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:4,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_1BE5866C", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:5,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_F6BF43E8", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:4,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_43F7A61A", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,1,1:48,true,1,1:5,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_5B1844EB", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,2,2", new TSBASN1TagPathHandler(this, "sb_SWS_C_AA6F1FC0", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,2,2:5,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_8E7EDD22", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,2,2:48,true,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_0AAD2C79", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				// These four INTEGER paths end in 0,65535 where the paths above end in 0,255;
				// their callbacks push 0 when the content is not one byte long.
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,2,2:48,true,0,0:2,false,0,65535", new TSBASN1TagPathHandler(this, "sb_SWS_C_DBF71139", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,2,2:5,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_C48B0317", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,2,2:48,true,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_18A2FF2B", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,2,2:48,true,1,1:2,false,0,65535", new TSBASN1TagPathHandler(this, "sb_SWS_C_C7010713", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,3,3", new TSBASN1TagPathHandler(this, "sb_SWS_C_84E6B57C", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,3,3:5,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_CF5CC79C", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,3,3:48,true,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_E62EDE8F", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,3,3:48,true,0,0:2,false,0,65535", new TSBASN1TagPathHandler(this, "sb_SWS_C_F4FED0A6", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,3,3:5,false,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_04313B01", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,3,3:48,true,1,1", new TSBASN1TagPathHandler(this, "sb_SWS_C_85B34F1A", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,3,3:48,true,1,1:2,false,0,65535", new TSBASN1TagPathHandler(this, "sb_SWS_C_6BCFEC18", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,4,4", new TSBASN1TagPathHandler(this, "sb_SWS_C_38928606", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.addKnownPath("48,true,0,0:48,true,4,4:48,true,4,4:4,false,0,0", new TSBASN1TagPathHandler(this, "sb_SWS_C_807E8847", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				// Any tag whose path matches none of the registrations above goes to
				// sb_SWS_C_A57707EC, so unregistered elements still add entries to data.
				p.setOnUnknownPath(new TSBASN1TagPathHandler(this, "sb_SWS_C_A57707EC", new Class[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElASN1TagPath.class, obnorix.Base.TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}));
				p.setTolerateUnknownPaths(true);
				// Must run before processBuffer, because the callbacks index FSource and the array
				// parsed below is this same reference.
				FSource = SBUtils.swSPopByteArray(data);
				// The callbacks recover this list by casting the sender's user data, which is how
				// their pushes land in the same list process writes to.
				p.setUserData(data);
				// Pushed before parsing starts, so it sits beneath every value the callbacks add.
				SBUtils.swSPushInteger(data, SBDateUtils.getTickCount());
				byte[] b1 = FSource;
				// A null source is parsed with length 0. The returned r alone decides between the
				// 7 and 43 results below.
				int r = p.processBuffer(b1, 0, (b1 == null) ? 0 : b1.length, true);
				// Counters go on after all callback output and in fixed order, so the checksum
				// ends up last with FCount16 just before it.
				SBUtils.swSPushInteger(data, FCount1);
				SBUtils.swSPushInteger(data, FCount2);
				SBUtils.swSPushInteger(data, FCount3);
				SBUtils.swSPushInteger(data, FCount4);
				SBUtils.swSPushInteger(data, FCount5);
				SBUtils.swSPushInteger(data, FCount6);
				SBUtils.swSPushInteger(data, FCount7);
				SBUtils.swSPushInteger(data, FCount8);
				SBUtils.swSPushInteger(data, FCount9);
				SBUtils.swSPushInteger(data, FCount10);
				SBUtils.swSPushInteger(data, FCount11);
				SBUtils.swSPushInteger(data, FCount12);
				SBUtils.swSPushInteger(data, FCount13);
				SBUtils.swSPushInteger(data, FCount14);
				SBUtils.swSPushInteger(data, FCount15);
				SBUtils.swSPushInteger(data, FCount16);
				byte[] b2 = FSource;
				// Reads FLN after parsing, so it uses the text set by sb_SWS_C_62270ED2 during
				// this call when that path was present.
				byte[] b = SBUtils.swSCalculateInnerChecksum(b2, FLN);
				SBUtils.swSPushByteArray(data, b);
				// Example: processBuffer returning 120 gives 7; returning 0 or a negative value
				// gives 43.
				result = (r > 0) ? 7 : 43;
			}
			finally
			{
				// freeAndNil takes a one-element array so it can clear the reference it frees;
				// only this local slot is cleared, not p itself.
				Object[] pRef = {p};
				SBUtils.freeAndNil(pRef);
				// releaseArray works on a byte[][] slot. The slot is initialized, given FSource,
				// released, and read back, so the field ends up holding whatever releaseArray left
				// there.
				byte[][] a1 = new byte [1][];
				system.fpc_initialize_array_dynarr(a1, 0);
				a1[0] = FSource;
				SBUtils.releaseArray(a1);
				FSource = a1[0];
			}
		}
		catch (java.lang.Exception e)
		{
			// Catches exceptions from the setup, the parse, the pushes and the finally block
			// alike. data keeps whatever was pushed before the failure, so callers have to judge
			// the list's contents by this code.
			result = 20;
		}
		return result;
	}

	/**
	 * Typed wrapper over FpcBaseProcVarType for a no-argument function returning
	 * SwsAsn1CountingUnit; its members match ClassMethodProcVarB, which is the one create uses.
	 */
	private static final class ClassMethodProcVarA extends FpcBaseProcVarType {
		public ClassMethodProcVarA() {
		}

		public ClassMethodProcVarA(java.lang.Object instance, java.lang.String method, java.lang.Class[] param) {
			super(instance, method, param);
		}

		public ClassMethodProcVarA(TMethod method) {
			super(method);
		}

		/**
		 * Calls the bound function with an empty argument array and casts the result. A null
		 * result passes through as null; any other type throws ClassCastException.
		 */
		public final SwsAsn1CountingUnit invoke() {
			java.lang.Object[] param1 = new java.lang.Object[0];
			SwsAsn1CountingUnit res = (SwsAsn1CountingUnit)super.invokeObjectFunc(param1);
			return res;
		}
	}

	/**
	 * Proc-var type that create uses to reach the class-method factory.
	 */
	private static final class ClassMethodProcVarB extends FpcBaseProcVarType {
		public ClassMethodProcVarB() {
		}

		public ClassMethodProcVarB(java.lang.Object instance, java.lang.String method, java.lang.Class[] param) {
			super(instance, method, param);
		}

		public ClassMethodProcVarB(TMethod method) {
			super(method);
		}

		/**
		 * Same calling path as ClassMethodProcVarA.invoke: an empty argument array, with the
		 * result cast to SwsAsn1CountingUnit.
		 */
		public final SwsAsn1CountingUnit invoke() {
			java.lang.Object[] param1 = new java.lang.Object[0];
			SwsAsn1CountingUnit res = (SwsAsn1CountingUnit)super.invokeObjectFunc(param1);
			return res;
		}
	}

	/**
	 * Callback for the root SEQUENCE. It pushes the tag's offset in FSource, which is 0 when the
	 * buffer starts with it. Every callback sets action[0], the one-element out slot the processor
	 * reads back, to tpaContinue so parsing goes on.
	 */
	protected final void sb_SWS_C_66D65FD1(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getOffset());
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * For the root's INTEGER child. A one-byte value is pushed as an unsigned number read straight
	 * from FSource, so content 0xFF gives 255, not -1. Any other length is pushed as the tag saved
	 * to a string instead, so the entry's type depends on the length.
	 */
	protected final void sb_SWS_C_B3D4C140(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		if (tagInfo.getContentSize() != 1L)
		{
			SBUtils.swSPushString((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.saveToString());
		}
		else
		{
			SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		}
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes a copy of the OCTET STRING content, cut from FSource at the content offset and size;
	 * both are narrowed from long to int.
	 */
	protected final void sb_SWS_C_D724C6FD(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Same as sb_SWS_C_D724C6FD, for the sibling OCTET STRING registered with 2,2; each keeps its
	 * own entry in data.
	 */
	protected final void sb_SWS_C_7C0E964B(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the tag ID XOR 0x8236 XOR G_SwSID. Because & binds tighter than ^, only G_SwSID is
	 * masked to 32 bits. Example: for tag ID 48 and a G_SwSID of -1, the masked value is
	 * 4294967295, and 48 ^ 0x8236 is 33286, so 4294934009 is pushed.
	 */
	protected final void sb_SWS_C_42283023(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID() ^ 0x8236 ^ SBUtils.G_SwSID & 4294967295L);
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes a copy of the OCTET STRING content inside the 3,3 SEQUENCE.
	 */
	protected final void sb_SWS_C_8041DDF1(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the raw UTF8String bytes and also decodes a second copy into FLN, which the checksum
	 * in process reads after parsing. With several matches, the last one wins.
	 */
	protected final void sb_SWS_C_62270ED2(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		FLN = SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Same tag-ID mixing as sb_SWS_C_42283023, with the constant 0x27A. For tag ID 48 and a
	 * G_SwSID of -1, 48 ^ 0x27A is 586, so 4294966709 is pushed.
	 */
	protected final void sb_SWS_C_7797F71C(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID() ^ 0x27A ^ SBUtils.G_SwSID & 4294967295L);
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes nothing and changes no state; it only tells the processor to keep going.
	 */
	protected final void sb_SWS_C_F5C5356D(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	protected final void sb_SWS_C_434A4078(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Only counts: each element at this path adds 1 to FCount1, which process pushes after
	 * parsing.
	 */
	protected final void sb_SWS_C_9958844E(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		FCount1 = FCount1 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the INTEGER's single byte unsigned, or 127 when the content is not exactly one byte.
	 * Content 0x02 gives 2; the two-byte content 0x01 0x00 gives 127.
	 */
	protected final void sb_SWS_C_B38B5EE4(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), (tagInfo.getContentSize() != 1L) ? 127L : FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the NULL element's content length rather than any bytes, so an empty NULL pushes 0.
	 */
	protected final void sb_SWS_C_FAC95502(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getContentSize());
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Like sb_SWS_C_B38B5EE4, but pushes 1 as the fallback for content that is not one byte long.
	 */
	protected final void sb_SWS_C_98E554F2(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		if (tagInfo.getContentSize() != 1L)
		{
			SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), 1L);
		}
		else
		{
			SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		}
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the content size of this second NULL, as sb_SWS_C_FAC95502 does for the first.
	 */
	protected final void sb_SWS_C_510DB98C(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getContentSize());
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Counts the [0] container in FCount2; its INTEGER child's callback adds to the same field.
	 */
	protected final void sb_SWS_C_2B3B7276(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		FCount2 = FCount2 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the one-byte value unsigned, or the tag's header size for any other length, then adds
	 * 1 to FCount2 alongside the container's count.
	 */
	protected final void sb_SWS_C_2E2292BE(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), (tagInfo.getContentSize() != 1L) ? tagInfo.getHeaderSize() : FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		FCount2 = FCount2 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Counts the [1] container in FCount3.
	 */
	protected final void sb_SWS_C_C4550A23(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		FCount3 = FCount3 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Mirror of sb_SWS_C_2E2292BE for the [1] container, adding to FCount3 instead.
	 */
	protected final void sb_SWS_C_96A76EA4(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), (tagInfo.getContentSize() != 1L) ? tagInfo.getHeaderSize() : FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		FCount3 = FCount3 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Tag-ID mixing with the constant 0x8B11, as in sb_SWS_C_42283023; only G_SwSID is masked to
	 * 32 bits.
	 */
	protected final void sb_SWS_C_DBFAFB40(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID() ^ 0x8B11 ^ SBUtils.G_SwSID & 4294967295L);
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	protected final void sb_SWS_C_76FF3CF5(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes a copy of the OCTET STRING content under the first inner SEQUENCE of the 1,1 element.
	 */
	protected final void sb_SWS_C_649D0B62(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Ignores the NULL's bytes and pushes an empty byte array as its entry. It then sets FCount4
	 * to G_SwSID XOR 0x2F2F, so repeated matches give the same value.
	 */
	protected final void sb_SWS_C_5803CAA1(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBUtils.emptyArray());
		FCount4 = SBUtils.G_SwSID ^ 0x2F2F;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Same content copy as sb_SWS_C_649D0B62, for the OCTET STRING registered with 1,1.
	 */
	protected final void sb_SWS_C_70960F3E(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * NULL counterpart at 1,1: pushes an empty array and sets FCount5 to G_SwSID XOR 0x899C.
	 */
	protected final void sb_SWS_C_77451C63(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBUtils.emptyArray());
		FCount5 = SBUtils.G_SwSID ^ 0x899C;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	protected final void sb_SWS_C_21EFE68A(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Copies the OCTET STRING content from the second inner SEQUENCE of the 1,1 element.
	 */
	protected final void sb_SWS_C_1BE5866C(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes an empty array and sets FCount6 to G_SwSID XOR 0x301E.
	 */
	protected final void sb_SWS_C_F6BF43E8(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBUtils.emptyArray());
		FCount6 = SBUtils.G_SwSID ^ 0x301E;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Copies the OCTET STRING content registered with 1,1 in the same SEQUENCE.
	 */
	protected final void sb_SWS_C_43F7A61A(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes an empty array and sets FCount7 to G_SwSID XOR 0xD91A.
	 */
	protected final void sb_SWS_C_5B1844EB(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBUtils.emptyArray());
		FCount7 = SBUtils.G_SwSID ^ 0xD91A;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Tag-ID mixing with the constant 0x880C for the 2,2 element.
	 */
	protected final void sb_SWS_C_AA6F1FC0(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID() ^ 0x880C ^ SBUtils.G_SwSID & 4294967295L);
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the NULL's tag ID unmixed, unlike the container callbacks, and sets FCount8 to
	 * G_SwSID XOR 0xF008.
	 */
	protected final void sb_SWS_C_8E7EDD22(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID());
		FCount8 = SBUtils.G_SwSID ^ 0xF008;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Counts the first SEQUENCE under the 2,2 element in FCount9.
	 */
	protected final void sb_SWS_C_0AAD2C79(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		FCount9 = FCount9 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the INTEGER's single byte unsigned, or 0 for any other length, so a one-byte 0x00 and
	 * a longer integer both push 0. It then adds 1 to FCount9.
	 */
	protected final void sb_SWS_C_DBF71139(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), (tagInfo.getContentSize() != 1L) ? 0L : FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		FCount9 = FCount9 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the NULL's tag ID and sets FCount10 to G_SwSID XOR 0xAE77.
	 */
	protected final void sb_SWS_C_C48B0317(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID());
		FCount10 = SBUtils.G_SwSID ^ 0xAE77;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Counts the second SEQUENCE under the 2,2 element in FCount11.
	 */
	protected final void sb_SWS_C_18A2FF2B(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		FCount11 = FCount11 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Same byte-or-0 push as sb_SWS_C_DBF71139, adding 1 to FCount11.
	 */
	protected final void sb_SWS_C_C7010713(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), (tagInfo.getContentSize() != 1L) ? 0L : FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		FCount11 = FCount11 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Tag-ID mixing with the constant 0x9121 for the 3,3 element.
	 */
	protected final void sb_SWS_C_84E6B57C(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID() ^ 0x9121 ^ SBUtils.G_SwSID & 4294967295L);
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the NULL's tag ID and sets FCount12 to G_SwSID XOR 0x7E00.
	 */
	protected final void sb_SWS_C_CF5CC79C(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID());
		FCount12 = SBUtils.G_SwSID ^ 0x7E00;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Counts the first SEQUENCE under the 3,3 element in FCount13.
	 */
	protected final void sb_SWS_C_E62EDE8F(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		FCount13 = FCount13 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Byte-or-0 push for its INTEGER, adding 1 to FCount13.
	 */
	protected final void sb_SWS_C_F4FED0A6(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), (tagInfo.getContentSize() != 1L) ? 0L : FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		FCount13 = FCount13 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes the NULL's tag ID and sets FCount14 to G_SwSID XOR 0x3410.
	 */
	protected final void sb_SWS_C_04313B01(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID());
		FCount14 = SBUtils.G_SwSID ^ 0x3410;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Counts the second SEQUENCE under the 3,3 element in FCount15.
	 */
	protected final void sb_SWS_C_85B34F1A(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		FCount15 = FCount15 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Byte-or-0 push for its INTEGER, adding 1 to FCount15.
	 */
	protected final void sb_SWS_C_6BCFEC18(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), (tagInfo.getContentSize() != 1L) ? 0L : FSource[(int)tagInfo.getContentOffset()] & 0xFF);
		FCount15 = FCount15 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Pushes a copy of the OCTET STRING content and counts it in FCount16; this is the only
	 * callback that both pushes bytes and increments a counter.
	 */
	protected final void sb_SWS_C_807E8847(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushByteArray((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), SBBufferUtils.cloneArrayPtr(FSource, (int)tagInfo.getContentOffset(), (int)tagInfo.getContentSize()));
		FCount16 = FCount16 + 1;
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Tag-ID mixing with the constant 0x9BB7 for the 4,4 element inside the 4,4 branch.
	 */
	protected final void sb_SWS_C_38928606(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID() ^ 0x9BB7 ^ SBUtils.G_SwSID & 4294967295L);
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

	/**
	 * Receives every tag whose path was not registered. When getConstrained is false, it pushes
	 * two entries, the tag ID and then the total size; when it is true, it pushes one, the offset.
	 * A reader of data therefore cannot assume a fixed number of entries per unknown element.
	 */
	protected final void sb_SWS_C_A57707EC(TObject sender, obnorix.Base.TElASN1TagPath tagPath, obnorix.Base.TElASN1TagInfo tagInfo, obnorix.Base.TSBASN1TagPathAction[] action)
	{
		if (!tagInfo.getConstrained())
		{
			SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getTagID());
			SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getSize());
		}
		else
		{
			SBUtils.swSPushInteger((java.util.ArrayList)((TElASN1SmartStreamProcessor)sender).getUserData(), tagInfo.getOffset());
		}
		action[0] = TSBASN1TagPathAction.tpaContinue;
	}

}
