package obnorix.Base;

import org.freepascal.rtl.system;

// Sets up the AES buffer size and the lookup tables used by the cipher, filling each table at class load time.
public final class SBAES
{
  public static final byte TAESBufferSize = 16;
  
  static int[] Rcon;
  static int[] LastForwardTable;
	/**
	 * Round lookup tables. F0..F3 each map one state byte to a full 32-bit column
	 * contribution of a regular round, so that a round is four table lookups per column
	 * combined with XOR. LF holds the byte values used by the final round, which has no
	 * column mixing.
	 */
	// forward round lookup tables
    /**
     * Round tables indexed by one byte: every lookup masks with 0xFF, so each must hold at least
     * 256 entries and be filled before any call, or indexing fails.
     */
  static int[] F0;
	/**
	 * Inverse round tables indexed by one byte (0..255); each call reads them without a null
	 * check, so they must be filled before either decrypt method runs.
	 */
   // Inverse lookup tables
  static int[] FInv0;
	/**
	 * F1..F3 are indexed by the byte at shift 8, 16 and 24, so each needs 256 entries.
	 */
  static int[] F1;
  static int[] FInv1;
  static int[] F2;
  static int[] FInv2;
  static int[] F3;
  static int[] FInv3;
	// final round lookup table
  static int[] LF;
	/**
	 * Last-round table: each entry is used as a single byte value and shifted into place, so only
	 * its low 8 bits may be set or the shifted values would overlap.
	 */
  static int[] LFInv;
  
  static
  {
    Rcon = new int[30];
    LastForwardTable = new int[256];
    F0 = new int[256];
    FInv0 = new int[256];
    F1 = new int[256];
    FInv1 = new int[256];
    F2 = new int[256];
    FInv2 = new int[256];
    F3 = new int[256];
    FInv3 = new int[256];
    LF = new int[256];
    LFInv = new int[256];
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0001\u0000\u0002\u0000\u0004\u0000\u0008\u0000\u0010\u0000 \u0000@\u0000\u0080\u0000\u001b\u00006\u0000l\u0000\u00d8\u0000\u00ab\u0000M\u0000\u009a\u0000/\u0000^\u0000\u00bc\u0000c\u0000\u00c6\u0000\u0097\u00005\u0000j\u0000\u00d4\u0000\u00b3\u0000}\u0000\u00fa\u0000\u00ef\u0000\u00c5\u0000\u0091",Rcon, 0, 30);
    system.fpc_tcon_cardinal_array_from_string("\u0000c\u0000|\u0000w\u0000{\u0000\u00f2\u0000k\u0000o\u0000\u00c5\u00000\u0000\u0001\u0000g\u0000+\u0000\u00fe\u0000\u00d7\u0000\u00ab\u0000v\u0000\u00ca\u0000\u0082\u0000\u00c9\u0000}\u0000\u00fa\u0000Y\u0000G\u0000\u00f0\u0000\u00ad\u0000\u00d4\u0000\u00a2\u0000\u00af\u0000\u009c\u0000\u00a4\u0000r\u0000\u00c0\u0000\u00b7\u0000\u00fd\u0000\u0093\u0000&\u00006\u0000?\u0000\u00f7\u0000\u00cc\u00004\u0000\u00a5\u0000\u00e5\u0000\u00f1\u0000q\u0000\u00d8\u00001\u0000\u0015\u0000\u0004\u0000\u00c7\u0000#\u0000\u00c3\u0000\u0018\u0000\u0096\u0000\u0005\u0000\u009a\u0000\u0007\u0000\u0012\u0000\u0080\u0000\u00e2\u0000\u00eb\u0000'\u0000\u00b2\u0000u\u0000\u0009\u0000\u0083\u0000,\u0000\u001a\u0000\u001b\u0000n\u0000Z\u0000\u00a0\u0000R\u0000;\u0000\u00d6\u0000\u00b3\u0000)\u0000\u00e3\u0000/\u0000\u0084\u0000S\u0000\u00d1\u0000\u0000\u0000\u00ed\u0000 \u0000\u00fc\u0000\u00b1\u0000[\u0000j\u0000\u00cb\u0000\u00be\u00009\u0000J\u0000L\u0000X\u0000\u00cf\u0000\u00d0\u0000\u00ef\u0000\u00aa\u0000\u00fb\u0000C\u0000M\u00003\u0000\u0085\u0000E\u0000\u00f9\u0000\u0002\u0000\u007f\u0000P\u0000<\u0000\u009f\u0000\u00a8\u0000Q\u0000\u00a3\u0000@\u0000\u008f\u0000\u0092\u0000\u009d\u00008\u0000\u00f5\u0000\u00bc\u0000\u00b6\u0000\u00da\u0000!\u0000\u0010\u0000\u00ff\u0000\u00f3\u0000\u00d2\u0000\u00cd\u0000\u000c\u0000\u0013\u0000\u00ec\u0000_\u0000\u0097\u0000D\u0000\u0017\u0000\u00c4\u0000\u00a7\u0000~\u0000=\u0000d\u0000]\u0000\u0019\u0000s\u0000`\u0000\u0081\u0000O\u0000\u00dc\u0000\042\u0000*\u0000\u0090\u0000\u0088\u0000F\u0000\u00ee\u0000\u00b8\u0000\u0014\u0000\u00de\u0000^\u0000\u000b\u0000\u00db\u0000\u00e0\u00002\u0000:\u0000\012\u0000I\u0000\u0006\u0000$\u0000\134\u0000\u00c2\u0000\u00d3\u0000\u00ac\u0000b\u0000\u0091\u0000\u0095\u0000\u00e4\u0000y\u0000\u00e7\u0000\u00c8\u00007\u0000m\u0000\u008d\u0000\u00d5\u0000N\u0000\u00a9\u0000l\u0000V\u0000\u00f4\u0000\u00ea\u0000e\u0000z\u0000\u00ae\u0000\u0008\u0000\u00ba\u0000x\u0000%\u0000.\u0000\u001c\u0000\u00a6\u0000\u00b4\u0000\u00c6\u0000\u00e8\u0000\u00dd\u0000t\u0000\u001f\u0000K\u0000\u00bd\u0000\u008b\u0000\u008a\u0000p\u0000>\u0000\u00b5\u0000f\u0000H\u0000\u0003\u0000\u00f6\u0000\u000e\u0000a\u00005\u0000W\u0000\u00b9\u0000\u0086\u0000\u00c1\u0000\u001d\u0000\u009e\u0000\u00e1\u0000\u00f8\u0000\u0098\u0000\u0011\u0000i\u0000\u00d9\u0000\u008e\u0000\u0094\u0000\u009b\u0000\u001e\u0000\u0087\u0000\u00e9\u0000\u00ce\u0000U\u0000(\u0000\u00df\u0000\u008c\u0000\u00a1\u0000\u0089\u0000\015\u0000\u00bf\u0000\u00e6\u0000B\u0000h\u0000A\u0000\u0099\u0000-\u0000\u000f\u0000\u00b0\u0000T\u0000\u00bb\u0000\u0016",LastForwardTable, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\ua563\u63c6\u847c\u7cf8\u9977\u77ee\u8d7b\u7bf6\u0df2\uf2ff\ubd6b\u6bd6\ub16f\u6fde\u54c5\uc591\u5030\u3060\u0301\u0102\ua967\u67ce\u7d2b\u2b56\u19fe\ufee7\u62d7\ud7b5\ue6ab\uab4d\u9a76\u76ec\u45ca\uca8f\u9d82\u821f\u40c9\uc989\u877d\u7dfa\u15fa\ufaef\ueb59\u59b2\uc947\u478e\u0bf0\uf0fb\uecad\uad41\u67d4\ud4b3\ufda2\ua25f\ueaaf\uaf45\ubf9c\u9c23\uf7a4\ua453\u9672\u72e4\u5bc0\uc09b\uc2b7\ub775\u1cfd\ufde1\uae93\u933d\u6a26\u264c\u5a36\u366c\u413f\u3f7e\u02f7\uf7f5\u4fcc\ucc83\u5c34\u3468\uf4a5\ua551\u34e5\ue5d1\u08f1\uf1f9\u9371\u71e2\u73d8\ud8ab\u5331\u3162\u3f15\u152a\u0c04\u0408\u52c7\uc795\u6523\u2346\u5ec3\uc39d\u2818\u1830\ua196\u9637\u0f05\u050a\ub59a\u9a2f\u0907\u070e\u3612\u1224\u9b80\u801b\u3de2\ue2df\u26eb\uebcd\u6927\u274e\ucdb2\ub27f\u9f75\u75ea\u1b09\u0912\u9e83\u831d\u742c\u2c58\u2e1a\u1a34\u2d1b\u1b36\ub26e\u6edc\uee5a\u5ab4\ufba0\ua05b\uf652\u52a4\u4d3b\u3b76\u61d6\ud6b7\uceb3\ub37d\u7b29\u2952\u3ee3\ue3dd\u712f\u2f5e\u9784\u8413\uf553\u53a6\u68d1\ud1b9\u0000\u0000\u2ced\uedc1\u6020\u2040\u1ffc\ufce3\uc8b1\ub179\ued5b\u5bb6\ube6a\u6ad4\u46cb\ucb8d\ud9be\ube67\u4b39\u3972\ude4a\u4a94\ud44c\u4c98\ue858\u58b0\u4acf\ucf85\u6bd0\ud0bb\u2aef\uefc5\ue5aa\uaa4f\u16fb\ufbed\uc543\u4386\ud74d\u4d9a\u5533\u3366\u9485\u8511\ucf45\u458a\u10f9\uf9e9\u0602\u0204\u817f\u7ffe\uf050\u50a0\u443c\u3c78\uba9f\u9f25\ue3a8\ua84b\uf351\u51a2\ufea3\ua35d\uc040\u4080\u8a8f\u8f05\uad92\u923f\ubc9d\u9d21\u4838\u3870\u04f5\uf5f1\udfbc\ubc63\uc1b6\ub677\u75da\udaaf\u6321\u2142\u3010\u1020\u1aff\uffe5\u0ef3\uf3fd\u6dd2\ud2bf\u4ccd\ucd81\u140c\u0c18\u3513\u1326\u2fec\uecc3\ue15f\u5fbe\ua297\u9735\ucc44\u4488\u3917\u172e\u57c4\uc493\uf2a7\ua755\u827e\u7efc\u473d\u3d7a\uac64\u64c8\ue75d\u5dba\u2b19\u1932\u9573\u73e6\ua060\u60c0\u9881\u8119\ud14f\u4f9e\u7fdc\udca3\u6622\u2244\u7e2a\u2a54\uab90\u903b\u8388\u880b\uca46\u468c\u29ee\ueec7\ud3b8\ub86b\u3c14\u1428\u79de\udea7\ue25e\u5ebc\u1d0b\u0b16\u76db\udbad\u3be0\ue0db\u5632\u3264\u4e3a\u3a74\u1e0a\u0a14\udb49\u4992\u0a06\u060c\u6c24\u2448\ue45c\u5cb8\u5dc2\uc29f\u6ed3\ud3bd\uefac\uac43\ua662\u62c4\ua891\u9139\ua495\u9531\u37e4\ue4d3\u8b79\u79f2\u32e7\ue7d5\u43c8\uc88b\u5937\u376e\ub76d\u6dda\u8c8d\u8d01\u64d5\ud5b1\ud24e\u4e9c\ue0a9\ua949\ub46c\u6cd8\ufa56\u56ac\u07f4\uf4f3\u25ea\ueacf\uaf65\u65ca\u8e7a\u7af4\ue9ae\uae47\u1808\u0810\ud5ba\uba6f\u8878\u78f0\u6f25\u254a\u722e\u2e5c\u241c\u1c38\uf1a6\ua657\uc7b4\ub473\u51c6\uc697\u23e8\ue8cb\u7cdd\udda1\u9c74\u74e8\u211f\u1f3e\udd4b\u4b96\udcbd\ubd61\u868b\u8b0d\u858a\u8a0f\u9070\u70e0\u423e\u3e7c\uc4b5\ub571\uaa66\u66cc\ud848\u4890\u0503\u0306\u01f6\uf6f7\u120e\u0e1c\ua361\u61c2\u5f35\u356a\uf957\u57ae\ud0b9\ub969\u9186\u8617\u58c1\uc199\u271d\u1d3a\ub99e\u9e27\u38e1\ue1d9\u13f8\uf8eb\ub398\u982b\u3311\u1122\ubb69\u69d2\u70d9\ud9a9\u898e\u8e07\ua794\u9433\ub69b\u9b2d\u221e\u1e3c\u9287\u8715\u20e9\ue9c9\u49ce\uce87\uff55\u55aa\u7828\u2850\u7adf\udfa5\u8f8c\u8c03\uf8a1\ua159\u8089\u8909\u170d\u0d1a\udabf\ubf65\u31e6\ue6d7\uc642\u4284\ub868\u68d0\uc341\u4182\ub099\u9929\u772d\u2d5a\u110f\u0f1e\ucbb0\ub07b\ufc54\u54a8\ud6bb\ubb6d\u3a16\u162c",F0, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\u50a7\uf451\u5365\u417e\uc3a4\u171a\u965e\u273a\ucb6b\uab3b\uf145\u9d1f\uab58\ufaac\u9303\ue34b\u55fa\u3020\uf66d\u76ad\u9176\ucc88\u254c\u02f5\ufcd7\ue54f\ud7cb\u2ac5\u8044\u3526\u8fa3\u62b5\u495a\ub1de\u671b\uba25\u980e\uea45\ue1c0\ufe5d\u0275\u2fc3\u12f0\u4c81\ua397\u468d\uc6f9\ud36b\ue75f\u8f03\u959c\u9215\ueb7a\u6dbf\uda59\u5295\u2d83\ubed4\ud321\u7458\u2969\ue049\u44c8\uc98e\u6a89\uc275\u7879\u8ef4\u6b3e\u5899\udd71\ub927\ub64f\ue1be\u17ad\u88f0\u66ac\u20c9\ub43a\uce7d\u184a\udf63\u8231\u1ae5\u6033\u5197\u457f\u5362\ue077\u64b1\u84ae\u6bbb\u1ca0\u81fe\u942b\u08f9\u5868\u4870\u19fd\u458f\u876c\ude94\ub7f8\u7b52\u23d3\u73ab\ue202\u4b72\u578f\u1fe3\u2aab\u5566\u0728\uebb2\u03c2\ub52f\u9a7b\uc586\ua508\u37d3\uf287\u2830\ub2a5\ubf23\uba6a\u0302\u5c82\u16ed\u2b1c\ucf8a\u92b4\u79a7\uf0f2\u07f3\ua1e2\u694e\ucdf4\uda65\ud5be\u0506\u1f62\u34d1\u8afe\ua6c4\u9d53\u2e34\ua055\uf3a2\u32e1\u8a05\u75eb\uf6a4\u39ec\u830b\uaaef\u6040\u069f\u715e\u5110\u6ebd\uf98a\u213e\u3d06\udd96\uae05\u3edd\u46bd\ue64d\ub58d\u5491\u055d\uc471\u6fd4\u0604\uff15\u5060\u24fb\u9819\u97e9\ubdd6\ucc43\u4089\u779e\ud967\ubd42\ue8b0\u888b\u8907\u385b\u19e7\udbee\uc879\u470a\u7ca1\ue90f\u427c\uc91e\u84f8\u0000\u0000\u8386\u8009\u48ed\u2b32\uac70\u111e\u4e72\u5a6c\ufbff\u0efd\u5638\u850f\u1ed5\uae3d\u2739\u2d36\u64d9\u0f0a\u21a6\u5c68\ud154\u5b9b\u3a2e\u3624\ub167\u0a0c\u0fe7\u5793\ud296\ueeb4\u9e91\u9b1b\u4fc5\uc080\ua220\udc61\u694b\u775a\u161a\u121c\u0aba\u93e2\ue52a\ua0c0\u43e0\u223c\u1d17\u1b12\u0b0d\u090e\uadc7\u8bf2\ub9a8\ub62d\uc8a9\u1e14\u8519\uf157\u4c07\u75af\ubbdd\u99ee\ufd60\u7fa3\u9f26\u01f7\ubcf5\u725c\uc53b\u6644\u347e\ufb5b\u7629\u438b\udcc6\u23cb\u68fc\uedb6\u63f1\ue4b8\ucadc\u31d7\u1085\u6342\u4022\u9713\u2011\uc684\u7d24\u4a85\uf83d\ubbd2\u1132\uf9ae\u6da1\u29c7\u4b2f\u9e1d\uf330\ub2dc\uec52\u860d\ud0e3\uc177\u6c16\ub32b\u99b9\u70a9\ufa48\u9411\u2264\ue947\uc48c\ufca8\u1a3f\uf0a0\ud82c\u7d56\uef90\u3322\uc74e\u4987\uc1d1\u38d9\ufea2\uca8c\u360b\ud498\ucf81\uf5a6\u28de\u7aa5\u268e\ub7da\ua4bf\uad3f\ue49d\u3a2c\u0d92\u7850\u9bcc\u5f6a\u6246\u7e54\uc213\u8df6\ue8b8\ud890\u5ef7\u392e\uf5af\uc382\ube80\u5d9f\u7c93\ud069\ua92d\ud56f\ub312\u25cf\u3b99\uacc8\ua77d\u1810\u6e63\u9ce8\u7bbb\u3bdb\u0978\u26cd\uf418\u596e\u01b7\u9aec\ua89a\u4f83\u656e\u95e6\u7ee6\uffaa\u08cf\ubc21\ue6e8\u15ef\ud99b\ue7ba\uce36\u6f4a\ud409\u9fea\ud67c\ub029\uafb2\ua431\u3123\u3f2a\u3094\ua5c6\uc066\ua235\u37bc\u4e74\ua6ca\u82fc\ub0d0\u90e0\u15d8\ua733\u4a98\u04f1\uf7da\uec41\u0e50\ucd7f\u2ff6\u9117\u8dd6\u4d76\u4db0\uef43\u544d\uaacc\udf04\u96e4\ue3b5\ud19e\u1b88\u6a4c\ub81f\u2cc1\u7f51\u6546\u04ea\u5e9d\u5d35\u8c01\u7374\u87fa\u2e41\u0bfb\u5a1d\u67b3\u52d2\udb92\u3356\u10e9\u1347\ud66d\u8c61\ud79a\u7a0c\ua137\u8e14\uf859\u893c\u13eb\uee27\ua9ce\u35c9\u61b7\uede5\u1ce1\u3cb1\u477a\u59df\ud29c\u3f73\uf255\u79ce\u1418\ubf37\uc773\ueacd\uf753\u5baa\ufd5f\u146f\u3ddf\u86db\u4478\u81f3\uafca\u3ec4\u68b9\u2c34\u2438\u5f40\ua3c2\u72c3\u1d16\u0c25\ue2bc\u8b49\u3c28\u4195\u0dff\u7101\ua839\udeb3\u0c08\u9ce4\ub4d8\u90c1\u5664\u6184\ucb7b\u70b6\u32d5\u745c\u6c48\u4257\ub8d0",FInv0, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\u6363\uc6a5\u7c7c\uf884\u7777\uee99\u7b7b\uf68d\uf2f2\uff0d\u6b6b\ud6bd\u6f6f\udeb1\uc5c5\u9154\u3030\u6050\u0101\u0203\u6767\ucea9\u2b2b\u567d\ufefe\ue719\ud7d7\ub562\uabab\u4de6\u7676\uec9a\ucaca\u8f45\u8282\u1f9d\uc9c9\u8940\u7d7d\ufa87\ufafa\uef15\u5959\ub2eb\u4747\u8ec9\uf0f0\ufb0b\uadad\u41ec\ud4d4\ub367\ua2a2\u5ffd\uafaf\u45ea\u9c9c\u23bf\ua4a4\u53f7\u7272\ue496\uc0c0\u9b5b\ub7b7\u75c2\ufdfd\ue11c\u9393\u3dae\u2626\u4c6a\u3636\u6c5a\u3f3f\u7e41\uf7f7\uf502\ucccc\u834f\u3434\u685c\ua5a5\u51f4\ue5e5\ud134\uf1f1\uf908\u7171\ue293\ud8d8\uab73\u3131\u6253\u1515\u2a3f\u0404\u080c\uc7c7\u9552\u2323\u4665\uc3c3\u9d5e\u1818\u3028\u9696\u37a1\u0505\u0a0f\u9a9a\u2fb5\u0707\u0e09\u1212\u2436\u8080\u1b9b\ue2e2\udf3d\uebeb\ucd26\u2727\u4e69\ub2b2\u7fcd\u7575\uea9f\u0909\u121b\u8383\u1d9e\u2c2c\u5874\u1a1a\u342e\u1b1b\u362d\u6e6e\udcb2\u5a5a\ub4ee\ua0a0\u5bfb\u5252\ua4f6\u3b3b\u764d\ud6d6\ub761\ub3b3\u7dce\u2929\u527b\ue3e3\udd3e\u2f2f\u5e71\u8484\u1397\u5353\ua6f5\ud1d1\ub968\u0000\u0000\ueded\uc12c\u2020\u4060\ufcfc\ue31f\ub1b1\u79c8\u5b5b\ub6ed\u6a6a\ud4be\ucbcb\u8d46\ubebe\u67d9\u3939\u724b\u4a4a\u94de\u4c4c\u98d4\u5858\ub0e8\ucfcf\u854a\ud0d0\ubb6b\uefef\uc52a\uaaaa\u4fe5\ufbfb\ued16\u4343\u86c5\u4d4d\u9ad7\u3333\u6655\u8585\u1194\u4545\u8acf\uf9f9\ue910\u0202\u0406\u7f7f\ufe81\u5050\ua0f0\u3c3c\u7844\u9f9f\u25ba\ua8a8\u4be3\u5151\ua2f3\ua3a3\u5dfe\u4040\u80c0\u8f8f\u058a\u9292\u3fad\u9d9d\u21bc\u3838\u7048\uf5f5\uf104\ubcbc\u63df\ub6b6\u77c1\udada\uaf75\u2121\u4263\u1010\u2030\uffff\ue51a\uf3f3\ufd0e\ud2d2\ubf6d\ucdcd\u814c\u0c0c\u1814\u1313\u2635\uecec\uc32f\u5f5f\ubee1\u9797\u35a2\u4444\u88cc\u1717\u2e39\uc4c4\u9357\ua7a7\u55f2\u7e7e\ufc82\u3d3d\u7a47\u6464\uc8ac\u5d5d\ubae7\u1919\u322b\u7373\ue695\u6060\uc0a0\u8181\u1998\u4f4f\u9ed1\udcdc\ua37f\u2222\u4466\u2a2a\u547e\u9090\u3bab\u8888\u0b83\u4646\u8cca\ueeee\uc729\ub8b8\u6bd3\u1414\u283c\udede\ua779\u5e5e\ubce2\u0b0b\u161d\udbdb\uad76\ue0e0\udb3b\u3232\u6456\u3a3a\u744e\u0a0a\u141e\u4949\u92db\u0606\u0c0a\u2424\u486c\u5c5c\ub8e4\uc2c2\u9f5d\ud3d3\ubd6e\uacac\u43ef\u6262\uc4a6\u9191\u39a8\u9595\u31a4\ue4e4\ud337\u7979\uf28b\ue7e7\ud532\uc8c8\u8b43\u3737\u6e59\u6d6d\udab7\u8d8d\u018c\ud5d5\ub164\u4e4e\u9cd2\ua9a9\u49e0\u6c6c\ud8b4\u5656\uacfa\uf4f4\uf307\ueaea\ucf25\u6565\ucaaf\u7a7a\uf48e\uaeae\u47e9\u0808\u1018\ubaba\u6fd5\u7878\uf088\u2525\u4a6f\u2e2e\u5c72\u1c1c\u3824\ua6a6\u57f1\ub4b4\u73c7\uc6c6\u9751\ue8e8\ucb23\udddd\ua17c\u7474\ue89c\u1f1f\u3e21\u4b4b\u96dd\ubdbd\u61dc\u8b8b\u0d86\u8a8a\u0f85\u7070\ue090\u3e3e\u7c42\ub5b5\u71c4\u6666\uccaa\u4848\u90d8\u0303\u0605\uf6f6\uf701\u0e0e\u1c12\u6161\uc2a3\u3535\u6a5f\u5757\uaef9\ub9b9\u69d0\u8686\u1791\uc1c1\u9958\u1d1d\u3a27\u9e9e\u27b9\ue1e1\ud938\uf8f8\ueb13\u9898\u2bb3\u1111\u2233\u6969\ud2bb\ud9d9\ua970\u8e8e\u0789\u9494\u33a7\u9b9b\u2db6\u1e1e\u3c22\u8787\u1592\ue9e9\uc920\ucece\u8749\u5555\uaaff\u2828\u5078\udfdf\ua57a\u8c8c\u038f\ua1a1\u59f8\u8989\u0980\u0d0d\u1a17\ubfbf\u65da\ue6e6\ud731\u4242\u84c6\u6868\ud0b8\u4141\u82c3\u9999\u29b0\u2d2d\u5a77\u0f0f\u1e11\ub0b0\u7bcb\u5454\ua8fc\ubbbb\u6dd6\u1616\u2c3a",F1, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\ua7f4\u5150\u6541\u7e53\ua417\u1ac3\u5e27\u3a96\u6bab\u3bcb\u459d\u1ff1\u58fa\uacab\u03e3\u4b93\ufa30\u2055\u6d76\uadf6\u76cc\u8891\u4c02\uf525\ud7e5\u4ffc\ucb2a\uc5d7\u4435\u2680\ua362\ub58f\u5ab1\ude49\u1bba\u2567\u0eea\u4598\uc0fe\u5de1\u752f\uc302\uf04c\u8112\u9746\u8da3\uf9d3\u6bc6\u5f8f\u03e7\u9c92\u1595\u7a6d\ubfeb\u5952\u95da\u83be\ud42d\u2174\u58d3\u69e0\u4929\uc8c9\u8e44\u89c2\u756a\u798e\uf478\u3e58\u996b\u71b9\u27dd\u4fe1\ubeb6\uad88\uf017\uac20\uc966\u3ace\u7db4\u4adf\u6318\u311a\ue582\u3351\u9760\u7f53\u6245\u7764\ub1e0\uae6b\ubb84\ua081\ufe1c\u2b08\uf994\u6848\u7058\ufd45\u8f19\u6cde\u9487\uf87b\u52b7\ud373\uab23\u024b\u72e2\u8f1f\ue357\uab55\u662a\u28eb\ub207\uc2b5\u2f03\u7bc5\u869a\u0837\ud3a5\u8728\u30f2\ua5bf\u23b2\u6a03\u02ba\u8216\ued5c\u1ccf\u8a2b\ub479\ua792\uf207\uf3f0\ue269\u4ea1\uf4da\u65cd\ube05\u06d5\u6234\ud11f\ufea6\uc48a\u532e\u349d\u55f3\ua2a0\ue18a\u0532\uebf6\ua475\uec83\u0b39\uef60\u40aa\u9f71\u5e06\u106e\ubd51\u8a21\u3ef9\u06dd\u963d\u053e\uddae\ubde6\u4d46\u8d54\u91b5\u5dc4\u7105\ud406\u046f\u1550\u60ff\ufb98\u1924\ue9bd\ud697\u4340\u89cc\u9ed9\u6777\u42e8\ub0bd\u8b89\u0788\u5b19\ue738\ueec8\u79db\u0a7c\ua147\u0f42\u7ce9\u1e84\uf8c9\u0000\u0000\u8680\u0983\ued2b\u3248\u7011\u1eac\u725a\u6c4e\uff0e\ufdfb\u3885\u0f56\ud5ae\u3d1e\u392d\u3627\ud90f\u0a64\ua65c\u6821\u545b\u9bd1\u2e36\u243a\u670a\u0cb1\ue757\u930f\u96ee\ub4d2\u919b\u1b9e\uc5c0\u804f\u20dc\u61a2\u4b77\u5a69\u1a12\u1c16\uba93\ue20a\u2aa0\uc0e5\ue022\u3c43\u171b\u121d\u0d09\u0e0b\uc78b\uf2ad\ua8b6\u2db9\ua91e\u14c8\u19f1\u5785\u0775\uaf4c\udd99\ueebb\u607f\ua3fd\u2601\uf79f\uf572\u5cbc\u3b66\u44c5\u7efb\u5b34\u2943\u8b76\uc623\ucbdc\ufced\ub668\uf1e4\ub863\udc31\ud7ca\u8563\u4210\u2297\u1340\u11c6\u8420\u244a\u857d\u3dbb\ud2f8\u32f9\uae11\ua129\uc76d\u2f9e\u1d4b\u30b2\udcf3\u5286\u0dec\ue3c1\u77d0\u16b3\u2b6c\ub970\ua999\u4894\u11fa\u64e9\u4722\u8cfc\ua8c4\u3ff0\ua01a\u2c7d\u56d8\u9033\u22ef\u4e49\u87c7\ud138\ud9c1\ua2ca\u8cfe\u0bd4\u9836\u81f5\ua6cf\ude7a\ua528\u8eb7\uda26\ubfad\u3fa4\u9d3a\u2ce4\u9278\u500d\ucc5f\u6a9b\u467e\u5462\u138d\uf6c2\ub8d8\u90e8\uf739\u2e5e\uafc3\u82f5\u805d\u9fbe\u93d0\u697c\u2dd5\u6fa9\u1225\ucfb3\u99ac\uc83b\u7d18\u10a7\u639c\ue86e\ubb3b\udb7b\u7826\ucd09\u1859\u6ef4\ub79a\uec01\u9a4f\u83a8\u6e95\ue665\ue6ff\uaa7e\ucfbc\u2108\ue815\uefe6\u9be7\ubad9\u366f\u4ace\u099f\uead4\u7cb0\u29d6\ub2a4\u31af\u233f\u2a31\u94a5\uc630\u66a2\u35c0\ubc4e\u7437\uca82\ufca6\ud090\ue0b0\ud8a7\u3315\u9804\uf14a\udaec\u41f7\u50cd\u7f0e\uf691\u172f\ud64d\u768d\ub0ef\u434d\u4daa\ucc54\u0496\ue4df\ub5d1\u9ee3\u886a\u4c1b\u1f2c\uc1b8\u5165\u467f\uea5e\u9d04\u358c\u015d\u7487\ufa73\u410b\ufb2e\u1d67\ub35a\ud2db\u9252\u5610\ue933\u47d6\u6d13\u61d7\u9a8c\u0ca1\u377a\u14f8\u598e\u3c13\ueb89\u27a9\uceee\uc961\ub735\ue51c\ue1ed\ub147\u7a3c\udfd2\u9c59\u73f2\u553f\uce14\u1879\u37c7\u73bf\ucdf7\u53ea\uaafd\u5f5b\u6f3d\udf14\udb44\u7886\uf3af\uca81\uc468\ub93e\u3424\u382c\u40a3\uc25f\uc31d\u1672\u25e2\ubc0c\u493c\u288b\u950d\uff41\u01a8\u3971\ub30c\u08de\ue4b4\ud89c\uc156\u6490\u84cb\u7b61\ub632\ud570\u5c6c\u4874\u57b8\ud042",FInv1, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\u63c6\ua563\u7cf8\u847c\u77ee\u9977\u7bf6\u8d7b\uf2ff\u0df2\u6bd6\ubd6b\u6fde\ub16f\uc591\u54c5\u3060\u5030\u0102\u0301\u67ce\ua967\u2b56\u7d2b\ufee7\u19fe\ud7b5\u62d7\uab4d\ue6ab\u76ec\u9a76\uca8f\u45ca\u821f\u9d82\uc989\u40c9\u7dfa\u877d\ufaef\u15fa\u59b2\ueb59\u478e\uc947\uf0fb\u0bf0\uad41\uecad\ud4b3\u67d4\ua25f\ufda2\uaf45\ueaaf\u9c23\ubf9c\ua453\uf7a4\u72e4\u9672\uc09b\u5bc0\ub775\uc2b7\ufde1\u1cfd\u933d\uae93\u264c\u6a26\u366c\u5a36\u3f7e\u413f\uf7f5\u02f7\ucc83\u4fcc\u3468\u5c34\ua551\uf4a5\ue5d1\u34e5\uf1f9\u08f1\u71e2\u9371\ud8ab\u73d8\u3162\u5331\u152a\u3f15\u0408\u0c04\uc795\u52c7\u2346\u6523\uc39d\u5ec3\u1830\u2818\u9637\ua196\u050a\u0f05\u9a2f\ub59a\u070e\u0907\u1224\u3612\u801b\u9b80\ue2df\u3de2\uebcd\u26eb\u274e\u6927\ub27f\ucdb2\u75ea\u9f75\u0912\u1b09\u831d\u9e83\u2c58\u742c\u1a34\u2e1a\u1b36\u2d1b\u6edc\ub26e\u5ab4\uee5a\ua05b\ufba0\u52a4\uf652\u3b76\u4d3b\ud6b7\u61d6\ub37d\uceb3\u2952\u7b29\ue3dd\u3ee3\u2f5e\u712f\u8413\u9784\u53a6\uf553\ud1b9\u68d1\u0000\u0000\uedc1\u2ced\u2040\u6020\ufce3\u1ffc\ub179\uc8b1\u5bb6\ued5b\u6ad4\ube6a\ucb8d\u46cb\ube67\ud9be\u3972\u4b39\u4a94\ude4a\u4c98\ud44c\u58b0\ue858\ucf85\u4acf\ud0bb\u6bd0\uefc5\u2aef\uaa4f\ue5aa\ufbed\u16fb\u4386\uc543\u4d9a\ud74d\u3366\u5533\u8511\u9485\u458a\ucf45\uf9e9\u10f9\u0204\u0602\u7ffe\u817f\u50a0\uf050\u3c78\u443c\u9f25\uba9f\ua84b\ue3a8\u51a2\uf351\ua35d\ufea3\u4080\uc040\u8f05\u8a8f\u923f\uad92\u9d21\ubc9d\u3870\u4838\uf5f1\u04f5\ubc63\udfbc\ub677\uc1b6\udaaf\u75da\u2142\u6321\u1020\u3010\uffe5\u1aff\uf3fd\u0ef3\ud2bf\u6dd2\ucd81\u4ccd\u0c18\u140c\u1326\u3513\uecc3\u2fec\u5fbe\ue15f\u9735\ua297\u4488\ucc44\u172e\u3917\uc493\u57c4\ua755\uf2a7\u7efc\u827e\u3d7a\u473d\u64c8\uac64\u5dba\ue75d\u1932\u2b19\u73e6\u9573\u60c0\ua060\u8119\u9881\u4f9e\ud14f\udca3\u7fdc\u2244\u6622\u2a54\u7e2a\u903b\uab90\u880b\u8388\u468c\uca46\ueec7\u29ee\ub86b\ud3b8\u1428\u3c14\udea7\u79de\u5ebc\ue25e\u0b16\u1d0b\udbad\u76db\ue0db\u3be0\u3264\u5632\u3a74\u4e3a\u0a14\u1e0a\u4992\udb49\u060c\u0a06\u2448\u6c24\u5cb8\ue45c\uc29f\u5dc2\ud3bd\u6ed3\uac43\uefac\u62c4\ua662\u9139\ua891\u9531\ua495\ue4d3\u37e4\u79f2\u8b79\ue7d5\u32e7\uc88b\u43c8\u376e\u5937\u6dda\ub76d\u8d01\u8c8d\ud5b1\u64d5\u4e9c\ud24e\ua949\ue0a9\u6cd8\ub46c\u56ac\ufa56\uf4f3\u07f4\ueacf\u25ea\u65ca\uaf65\u7af4\u8e7a\uae47\ue9ae\u0810\u1808\uba6f\ud5ba\u78f0\u8878\u254a\u6f25\u2e5c\u722e\u1c38\u241c\ua657\uf1a6\ub473\uc7b4\uc697\u51c6\ue8cb\u23e8\udda1\u7cdd\u74e8\u9c74\u1f3e\u211f\u4b96\udd4b\ubd61\udcbd\u8b0d\u868b\u8a0f\u858a\u70e0\u9070\u3e7c\u423e\ub571\uc4b5\u66cc\uaa66\u4890\ud848\u0306\u0503\uf6f7\u01f6\u0e1c\u120e\u61c2\ua361\u356a\u5f35\u57ae\uf957\ub969\ud0b9\u8617\u9186\uc199\u58c1\u1d3a\u271d\u9e27\ub99e\ue1d9\u38e1\uf8eb\u13f8\u982b\ub398\u1122\u3311\u69d2\ubb69\ud9a9\u70d9\u8e07\u898e\u9433\ua794\u9b2d\ub69b\u1e3c\u221e\u8715\u9287\ue9c9\u20e9\uce87\u49ce\u55aa\uff55\u2850\u7828\udfa5\u7adf\u8c03\u8f8c\ua159\uf8a1\u8909\u8089\u0d1a\u170d\ubf65\udabf\ue6d7\u31e6\u4284\uc642\u68d0\ub868\u4182\uc341\u9929\ub099\u2d5a\u772d\u0f1e\u110f\ub07b\ucbb0\u54a8\ufc54\ubb6d\ud6bb\u162c\u3a16",F2, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\uf451\u50a7\u417e\u5365\u171a\uc3a4\u273a\u965e\uab3b\ucb6b\u9d1f\uf145\ufaac\uab58\ue34b\u9303\u3020\u55fa\u76ad\uf66d\ucc88\u9176\u02f5\u254c\ue54f\ufcd7\u2ac5\ud7cb\u3526\u8044\u62b5\u8fa3\ub1de\u495a\uba25\u671b\uea45\u980e\ufe5d\ue1c0\u2fc3\u0275\u4c81\u12f0\u468d\ua397\ud36b\uc6f9\u8f03\ue75f\u9215\u959c\u6dbf\ueb7a\u5295\uda59\ubed4\u2d83\u7458\ud321\ue049\u2969\uc98e\u44c8\uc275\u6a89\u8ef4\u7879\u5899\u6b3e\ub927\udd71\ue1be\ub64f\u88f0\u17ad\u20c9\u66ac\uce7d\ub43a\udf63\u184a\u1ae5\u8231\u5197\u6033\u5362\u457f\u64b1\ue077\u6bbb\u84ae\u81fe\u1ca0\u08f9\u942b\u4870\u5868\u458f\u19fd\ude94\u876c\u7b52\ub7f8\u73ab\u23d3\u4b72\ue202\u1fe3\u578f\u5566\u2aab\uebb2\u0728\ub52f\u03c2\uc586\u9a7b\u37d3\ua508\u2830\uf287\ubf23\ub2a5\u0302\uba6a\u16ed\u5c82\ucf8a\u2b1c\u79a7\u92b4\u07f3\uf0f2\u694e\ua1e2\uda65\ucdf4\u0506\ud5be\u34d1\u1f62\ua6c4\u8afe\u2e34\u9d53\uf3a2\ua055\u8a05\u32e1\uf6a4\u75eb\u830b\u39ec\u6040\uaaef\u715e\u069f\u6ebd\u5110\u213e\uf98a\udd96\u3d06\u3edd\uae05\ue64d\u46bd\u5491\ub58d\uc471\u055d\u0604\u6fd4\u5060\uff15\u9819\u24fb\ubdd6\u97e9\u4089\ucc43\ud967\u779e\ue8b0\ubd42\u8907\u888b\u19e7\u385b\uc879\udbee\u7ca1\u470a\u427c\ue90f\u84f8\uc91e\u0000\u0000\u8009\u8386\u2b32\u48ed\u111e\uac70\u5a6c\u4e72\u0efd\ufbff\u850f\u5638\uae3d\u1ed5\u2d36\u2739\u0f0a\u64d9\u5c68\u21a6\u5b9b\ud154\u3624\u3a2e\u0a0c\ub167\u5793\u0fe7\ueeb4\ud296\u9b1b\u9e91\uc080\u4fc5\udc61\ua220\u775a\u694b\u121c\u161a\u93e2\u0aba\ua0c0\ue52a\u223c\u43e0\u1b12\u1d17\u090e\u0b0d\u8bf2\uadc7\ub62d\ub9a8\u1e14\uc8a9\uf157\u8519\u75af\u4c07\u99ee\ubbdd\u7fa3\ufd60\u01f7\u9f26\u725c\ubcf5\u6644\uc53b\ufb5b\u347e\u438b\u7629\u23cb\udcc6\uedb6\u68fc\ue4b8\u63f1\u31d7\ucadc\u6342\u1085\u9713\u4022\uc684\u2011\u4a85\u7d24\ubbd2\uf83d\uf9ae\u1132\u29c7\u6da1\u9e1d\u4b2f\ub2dc\uf330\u860d\uec52\uc177\ud0e3\ub32b\u6c16\u70a9\u99b9\u9411\ufa48\ue947\u2264\ufca8\uc48c\uf0a0\u1a3f\u7d56\ud82c\u3322\uef90\u4987\uc74e\u38d9\uc1d1\uca8c\ufea2\ud498\u360b\uf5a6\ucf81\u7aa5\u28de\ub7da\u268e\uad3f\ua4bf\u3a2c\ue49d\u7850\u0d92\u5f6a\u9bcc\u7e54\u6246\u8df6\uc213\ud890\ue8b8\u392e\u5ef7\uc382\uf5af\u5d9f\ube80\ud069\u7c93\ud56f\ua92d\u25cf\ub312\uacc8\u3b99\u1810\ua77d\u9ce8\u6e63\u3bdb\u7bbb\u26cd\u0978\u596e\uf418\u9aec\u01b7\u4f83\ua89a\u95e6\u656e\uffaa\u7ee6\ubc21\u08cf\u15ef\ue6e8\ue7ba\ud99b\u6f4a\uce36\u9fea\ud409\ub029\ud67c\ua431\uafb2\u3f2a\u3123\ua5c6\u3094\ua235\uc066\u4e74\u37bc\u82fc\ua6ca\u90e0\ub0d0\ua733\u15d8\u04f1\u4a98\uec41\uf7da\ucd7f\u0e50\u9117\u2ff6\u4d76\u8dd6\uef43\u4db0\uaacc\u544d\u96e4\udf04\ud19e\ue3b5\u6a4c\u1b88\u2cc1\ub81f\u6546\u7f51\u5e9d\u04ea\u8c01\u5d35\u87fa\u7374\u0bfb\u2e41\u67b3\u5a1d\udb92\u52d2\u10e9\u3356\ud66d\u1347\ud79a\u8c61\ua137\u7a0c\uf859\u8e14\u13eb\u893c\ua9ce\uee27\u61b7\u35c9\u1ce1\uede5\u477a\u3cb1\ud29c\u59df\uf255\u3f73\u1418\u79ce\uc773\ubf37\uf753\ueacd\ufd5f\u5baa\u3ddf\u146f\u4478\u86db\uafca\u81f3\u68b9\u3ec4\u2438\u2c34\ua3c2\u5f40\u1d16\u72c3\ue2bc\u0c25\u3c28\u8b49\u0dff\u4195\ua839\u7101\u0c08\udeb3\ub4d8\u9ce4\u5664\u90c1\ucb7b\u6184\u32d5\u70b6\u6c48\u745c\ub8d0\u4257",FInv2, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\uc6a5\u6363\uf884\u7c7c\uee99\u7777\uf68d\u7b7b\uff0d\uf2f2\ud6bd\u6b6b\udeb1\u6f6f\u9154\uc5c5\u6050\u3030\u0203\u0101\ucea9\u6767\u567d\u2b2b\ue719\ufefe\ub562\ud7d7\u4de6\uabab\uec9a\u7676\u8f45\ucaca\u1f9d\u8282\u8940\uc9c9\ufa87\u7d7d\uef15\ufafa\ub2eb\u5959\u8ec9\u4747\ufb0b\uf0f0\u41ec\uadad\ub367\ud4d4\u5ffd\ua2a2\u45ea\uafaf\u23bf\u9c9c\u53f7\ua4a4\ue496\u7272\u9b5b\uc0c0\u75c2\ub7b7\ue11c\ufdfd\u3dae\u9393\u4c6a\u2626\u6c5a\u3636\u7e41\u3f3f\uf502\uf7f7\u834f\ucccc\u685c\u3434\u51f4\ua5a5\ud134\ue5e5\uf908\uf1f1\ue293\u7171\uab73\ud8d8\u6253\u3131\u2a3f\u1515\u080c\u0404\u9552\uc7c7\u4665\u2323\u9d5e\uc3c3\u3028\u1818\u37a1\u9696\u0a0f\u0505\u2fb5\u9a9a\u0e09\u0707\u2436\u1212\u1b9b\u8080\udf3d\ue2e2\ucd26\uebeb\u4e69\u2727\u7fcd\ub2b2\uea9f\u7575\u121b\u0909\u1d9e\u8383\u5874\u2c2c\u342e\u1a1a\u362d\u1b1b\udcb2\u6e6e\ub4ee\u5a5a\u5bfb\ua0a0\ua4f6\u5252\u764d\u3b3b\ub761\ud6d6\u7dce\ub3b3\u527b\u2929\udd3e\ue3e3\u5e71\u2f2f\u1397\u8484\ua6f5\u5353\ub968\ud1d1\u0000\u0000\uc12c\ueded\u4060\u2020\ue31f\ufcfc\u79c8\ub1b1\ub6ed\u5b5b\ud4be\u6a6a\u8d46\ucbcb\u67d9\ubebe\u724b\u3939\u94de\u4a4a\u98d4\u4c4c\ub0e8\u5858\u854a\ucfcf\ubb6b\ud0d0\uc52a\uefef\u4fe5\uaaaa\ued16\ufbfb\u86c5\u4343\u9ad7\u4d4d\u6655\u3333\u1194\u8585\u8acf\u4545\ue910\uf9f9\u0406\u0202\ufe81\u7f7f\ua0f0\u5050\u7844\u3c3c\u25ba\u9f9f\u4be3\ua8a8\ua2f3\u5151\u5dfe\ua3a3\u80c0\u4040\u058a\u8f8f\u3fad\u9292\u21bc\u9d9d\u7048\u3838\uf104\uf5f5\u63df\ubcbc\u77c1\ub6b6\uaf75\udada\u4263\u2121\u2030\u1010\ue51a\uffff\ufd0e\uf3f3\ubf6d\ud2d2\u814c\ucdcd\u1814\u0c0c\u2635\u1313\uc32f\uecec\ubee1\u5f5f\u35a2\u9797\u88cc\u4444\u2e39\u1717\u9357\uc4c4\u55f2\ua7a7\ufc82\u7e7e\u7a47\u3d3d\uc8ac\u6464\ubae7\u5d5d\u322b\u1919\ue695\u7373\uc0a0\u6060\u1998\u8181\u9ed1\u4f4f\ua37f\udcdc\u4466\u2222\u547e\u2a2a\u3bab\u9090\u0b83\u8888\u8cca\u4646\uc729\ueeee\u6bd3\ub8b8\u283c\u1414\ua779\udede\ubce2\u5e5e\u161d\u0b0b\uad76\udbdb\udb3b\ue0e0\u6456\u3232\u744e\u3a3a\u141e\u0a0a\u92db\u4949\u0c0a\u0606\u486c\u2424\ub8e4\u5c5c\u9f5d\uc2c2\ubd6e\ud3d3\u43ef\uacac\uc4a6\u6262\u39a8\u9191\u31a4\u9595\ud337\ue4e4\uf28b\u7979\ud532\ue7e7\u8b43\uc8c8\u6e59\u3737\udab7\u6d6d\u018c\u8d8d\ub164\ud5d5\u9cd2\u4e4e\u49e0\ua9a9\ud8b4\u6c6c\uacfa\u5656\uf307\uf4f4\ucf25\ueaea\ucaaf\u6565\uf48e\u7a7a\u47e9\uaeae\u1018\u0808\u6fd5\ubaba\uf088\u7878\u4a6f\u2525\u5c72\u2e2e\u3824\u1c1c\u57f1\ua6a6\u73c7\ub4b4\u9751\uc6c6\ucb23\ue8e8\ua17c\udddd\ue89c\u7474\u3e21\u1f1f\u96dd\u4b4b\u61dc\ubdbd\u0d86\u8b8b\u0f85\u8a8a\ue090\u7070\u7c42\u3e3e\u71c4\ub5b5\uccaa\u6666\u90d8\u4848\u0605\u0303\uf701\uf6f6\u1c12\u0e0e\uc2a3\u6161\u6a5f\u3535\uaef9\u5757\u69d0\ub9b9\u1791\u8686\u9958\uc1c1\u3a27\u1d1d\u27b9\u9e9e\ud938\ue1e1\ueb13\uf8f8\u2bb3\u9898\u2233\u1111\ud2bb\u6969\ua970\ud9d9\u0789\u8e8e\u33a7\u9494\u2db6\u9b9b\u3c22\u1e1e\u1592\u8787\uc920\ue9e9\u8749\ucece\uaaff\u5555\u5078\u2828\ua57a\udfdf\u038f\u8c8c\u59f8\ua1a1\u0980\u8989\u1a17\u0d0d\u65da\ubfbf\ud731\ue6e6\u84c6\u4242\ud0b8\u6868\u82c3\u4141\u29b0\u9999\u5a77\u2d2d\u1e11\u0f0f\u7bcb\ub0b0\ua8fc\u5454\u6dd6\ubbbb\u2c3a\u1616",F3, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\u5150\ua7f4\u7e53\u6541\u1ac3\ua417\u3a96\u5e27\u3bcb\u6bab\u1ff1\u459d\uacab\u58fa\u4b93\u03e3\u2055\ufa30\uadf6\u6d76\u8891\u76cc\uf525\u4c02\u4ffc\ud7e5\uc5d7\ucb2a\u2680\u4435\ub58f\ua362\ude49\u5ab1\u2567\u1bba\u4598\u0eea\u5de1\uc0fe\uc302\u752f\u8112\uf04c\u8da3\u9746\u6bc6\uf9d3\u03e7\u5f8f\u1595\u9c92\ubfeb\u7a6d\u95da\u5952\ud42d\u83be\u58d3\u2174\u4929\u69e0\u8e44\uc8c9\u756a\u89c2\uf478\u798e\u996b\u3e58\u27dd\u71b9\ubeb6\u4fe1\uf017\uad88\uc966\uac20\u7db4\u3ace\u6318\u4adf\ue582\u311a\u9760\u3351\u6245\u7f53\ub1e0\u7764\ubb84\uae6b\ufe1c\ua081\uf994\u2b08\u7058\u6848\u8f19\ufd45\u9487\u6cde\u52b7\uf87b\uab23\ud373\u72e2\u024b\ue357\u8f1f\u662a\uab55\ub207\u28eb\u2f03\uc2b5\u869a\u7bc5\ud3a5\u0837\u30f2\u8728\u23b2\ua5bf\u02ba\u6a03\ued5c\u8216\u8a2b\u1ccf\ua792\ub479\uf3f0\uf207\u4ea1\ue269\u65cd\uf4da\u06d5\ube05\ud11f\u6234\uc48a\ufea6\u349d\u532e\ua2a0\u55f3\u0532\ue18a\ua475\uebf6\u0b39\uec83\u40aa\uef60\u5e06\u9f71\ubd51\u106e\u3ef9\u8a21\u963d\u06dd\uddae\u053e\u4d46\ubde6\u91b5\u8d54\u7105\u5dc4\u046f\ud406\u60ff\u1550\u1924\ufb98\ud697\ue9bd\u89cc\u4340\u6777\u9ed9\ub0bd\u42e8\u0788\u8b89\ue738\u5b19\u79db\ueec8\ua147\u0a7c\u7ce9\u0f42\uf8c9\u1e84\u0000\u0000\u0983\u8680\u3248\ued2b\u1eac\u7011\u6c4e\u725a\ufdfb\uff0e\u0f56\u3885\u3d1e\ud5ae\u3627\u392d\u0a64\ud90f\u6821\ua65c\u9bd1\u545b\u243a\u2e36\u0cb1\u670a\u930f\ue757\ub4d2\u96ee\u1b9e\u919b\u804f\uc5c0\u61a2\u20dc\u5a69\u4b77\u1c16\u1a12\ue20a\uba93\uc0e5\u2aa0\u3c43\ue022\u121d\u171b\u0e0b\u0d09\uf2ad\uc78b\u2db9\ua8b6\u14c8\ua91e\u5785\u19f1\uaf4c\u0775\ueebb\udd99\ua3fd\u607f\uf79f\u2601\u5cbc\uf572\u44c5\u3b66\u5b34\u7efb\u8b76\u2943\ucbdc\uc623\ub668\ufced\ub863\uf1e4\ud7ca\udc31\u4210\u8563\u1340\u2297\u8420\u11c6\u857d\u244a\ud2f8\u3dbb\uae11\u32f9\uc76d\ua129\u1d4b\u2f9e\udcf3\u30b2\u0dec\u5286\u77d0\ue3c1\u2b6c\u16b3\ua999\ub970\u11fa\u4894\u4722\u64e9\ua8c4\u8cfc\ua01a\u3ff0\u56d8\u2c7d\u22ef\u9033\u87c7\u4e49\ud9c1\ud138\u8cfe\ua2ca\u9836\u0bd4\ua6cf\u81f5\ua528\ude7a\uda26\u8eb7\u3fa4\ubfad\u2ce4\u9d3a\u500d\u9278\u6a9b\ucc5f\u5462\u467e\uf6c2\u138d\u90e8\ub8d8\u2e5e\uf739\u82f5\uafc3\u9fbe\u805d\u697c\u93d0\u6fa9\u2dd5\ucfb3\u1225\uc83b\u99ac\u10a7\u7d18\ue86e\u639c\udb7b\ubb3b\ucd09\u7826\u6ef4\u1859\uec01\ub79a\u83a8\u9a4f\ue665\u6e95\uaa7e\ue6ff\u2108\ucfbc\uefe6\ue815\ubad9\u9be7\u4ace\u366f\uead4\u099f\u29d6\u7cb0\u31af\ub2a4\u2a31\u233f\uc630\u94a5\u35c0\u66a2\u7437\ubc4e\ufca6\uca82\ue0b0\ud090\u3315\ud8a7\uf14a\u9804\u41f7\udaec\u7f0e\u50cd\u172f\uf691\u768d\ud64d\u434d\ub0ef\ucc54\u4daa\ue4df\u0496\u9ee3\ub5d1\u4c1b\u886a\uc1b8\u1f2c\u467f\u5165\u9d04\uea5e\u015d\u358c\ufa73\u7487\ufb2e\u410b\ub35a\u1d67\u9252\ud2db\ue933\u5610\u6d13\u47d6\u9a8c\u61d7\u377a\u0ca1\u598e\u14f8\ueb89\u3c13\uceee\u27a9\ub735\uc961\ue1ed\ue51c\u7a3c\ub147\u9c59\udfd2\u553f\u73f2\u1879\uce14\u73bf\u37c7\u53ea\ucdf7\u5f5b\uaafd\udf14\u6f3d\u7886\udb44\uca81\uf3af\ub93e\uc468\u382c\u3424\uc25f\u40a3\u1672\uc31d\ubc0c\u25e2\u288b\u493c\uff41\u950d\u3971\u01a8\u08de\ub30c\ud89c\ue4b4\u6490\uc156\u7b61\u84cb\ud570\ub632\u4874\u5c6c\ud042\u57b8",FInv3, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\u0000c\u0000|\u0000w\u0000{\u0000\u00f2\u0000k\u0000o\u0000\u00c5\u00000\u0000\u0001\u0000g\u0000+\u0000\u00fe\u0000\u00d7\u0000\u00ab\u0000v\u0000\u00ca\u0000\u0082\u0000\u00c9\u0000}\u0000\u00fa\u0000Y\u0000G\u0000\u00f0\u0000\u00ad\u0000\u00d4\u0000\u00a2\u0000\u00af\u0000\u009c\u0000\u00a4\u0000r\u0000\u00c0\u0000\u00b7\u0000\u00fd\u0000\u0093\u0000&\u00006\u0000?\u0000\u00f7\u0000\u00cc\u00004\u0000\u00a5\u0000\u00e5\u0000\u00f1\u0000q\u0000\u00d8\u00001\u0000\u0015\u0000\u0004\u0000\u00c7\u0000#\u0000\u00c3\u0000\u0018\u0000\u0096\u0000\u0005\u0000\u009a\u0000\u0007\u0000\u0012\u0000\u0080\u0000\u00e2\u0000\u00eb\u0000'\u0000\u00b2\u0000u\u0000\u0009\u0000\u0083\u0000,\u0000\u001a\u0000\u001b\u0000n\u0000Z\u0000\u00a0\u0000R\u0000;\u0000\u00d6\u0000\u00b3\u0000)\u0000\u00e3\u0000/\u0000\u0084\u0000S\u0000\u00d1\u0000\u0000\u0000\u00ed\u0000 \u0000\u00fc\u0000\u00b1\u0000[\u0000j\u0000\u00cb\u0000\u00be\u00009\u0000J\u0000L\u0000X\u0000\u00cf\u0000\u00d0\u0000\u00ef\u0000\u00aa\u0000\u00fb\u0000C\u0000M\u00003\u0000\u0085\u0000E\u0000\u00f9\u0000\u0002\u0000\u007f\u0000P\u0000<\u0000\u009f\u0000\u00a8\u0000Q\u0000\u00a3\u0000@\u0000\u008f\u0000\u0092\u0000\u009d\u00008\u0000\u00f5\u0000\u00bc\u0000\u00b6\u0000\u00da\u0000!\u0000\u0010\u0000\u00ff\u0000\u00f3\u0000\u00d2\u0000\u00cd\u0000\u000c\u0000\u0013\u0000\u00ec\u0000_\u0000\u0097\u0000D\u0000\u0017\u0000\u00c4\u0000\u00a7\u0000~\u0000=\u0000d\u0000]\u0000\u0019\u0000s\u0000`\u0000\u0081\u0000O\u0000\u00dc\u0000\042\u0000*\u0000\u0090\u0000\u0088\u0000F\u0000\u00ee\u0000\u00b8\u0000\u0014\u0000\u00de\u0000^\u0000\u000b\u0000\u00db\u0000\u00e0\u00002\u0000:\u0000\012\u0000I\u0000\u0006\u0000$\u0000\134\u0000\u00c2\u0000\u00d3\u0000\u00ac\u0000b\u0000\u0091\u0000\u0095\u0000\u00e4\u0000y\u0000\u00e7\u0000\u00c8\u00007\u0000m\u0000\u008d\u0000\u00d5\u0000N\u0000\u00a9\u0000l\u0000V\u0000\u00f4\u0000\u00ea\u0000e\u0000z\u0000\u00ae\u0000\u0008\u0000\u00ba\u0000x\u0000%\u0000.\u0000\u001c\u0000\u00a6\u0000\u00b4\u0000\u00c6\u0000\u00e8\u0000\u00dd\u0000t\u0000\u001f\u0000K\u0000\u00bd\u0000\u008b\u0000\u008a\u0000p\u0000>\u0000\u00b5\u0000f\u0000H\u0000\u0003\u0000\u00f6\u0000\u000e\u0000a\u00005\u0000W\u0000\u00b9\u0000\u0086\u0000\u00c1\u0000\u001d\u0000\u009e\u0000\u00e1\u0000\u00f8\u0000\u0098\u0000\u0011\u0000i\u0000\u00d9\u0000\u008e\u0000\u0094\u0000\u009b\u0000\u001e\u0000\u0087\u0000\u00e9\u0000\u00ce\u0000U\u0000(\u0000\u00df\u0000\u008c\u0000\u00a1\u0000\u0089\u0000\015\u0000\u00bf\u0000\u00e6\u0000B\u0000h\u0000A\u0000\u0099\u0000-\u0000\u000f\u0000\u00b0\u0000T\u0000\u00bb\u0000\u0016",LF, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("\u0000R\u0000\u0009\u0000j\u0000\u00d5\u00000\u00006\u0000\u00a5\u00008\u0000\u00bf\u0000@\u0000\u00a3\u0000\u009e\u0000\u0081\u0000\u00f3\u0000\u00d7\u0000\u00fb\u0000|\u0000\u00e3\u00009\u0000\u0082\u0000\u009b\u0000/\u0000\u00ff\u0000\u0087\u00004\u0000\u008e\u0000C\u0000D\u0000\u00c4\u0000\u00de\u0000\u00e9\u0000\u00cb\u0000T\u0000{\u0000\u0094\u00002\u0000\u00a6\u0000\u00c2\u0000#\u0000=\u0000\u00ee\u0000L\u0000\u0095\u0000\u000b\u0000B\u0000\u00fa\u0000\u00c3\u0000N\u0000\u0008\u0000.\u0000\u00a1\u0000f\u0000(\u0000\u00d9\u0000$\u0000\u00b2\u0000v\u0000[\u0000\u00a2\u0000I\u0000m\u0000\u008b\u0000\u00d1\u0000%\u0000r\u0000\u00f8\u0000\u00f6\u0000d\u0000\u0086\u0000h\u0000\u0098\u0000\u0016\u0000\u00d4\u0000\u00a4\u0000\134\u0000\u00cc\u0000]\u0000e\u0000\u00b6\u0000\u0092\u0000l\u0000p\u0000H\u0000P\u0000\u00fd\u0000\u00ed\u0000\u00b9\u0000\u00da\u0000^\u0000\u0015\u0000F\u0000W\u0000\u00a7\u0000\u008d\u0000\u009d\u0000\u0084\u0000\u0090\u0000\u00d8\u0000\u00ab\u0000\u0000\u0000\u008c\u0000\u00bc\u0000\u00d3\u0000\012\u0000\u00f7\u0000\u00e4\u0000X\u0000\u0005\u0000\u00b8\u0000\u00b3\u0000E\u0000\u0006\u0000\u00d0\u0000,\u0000\u001e\u0000\u008f\u0000\u00ca\u0000?\u0000\u000f\u0000\u0002\u0000\u00c1\u0000\u00af\u0000\u00bd\u0000\u0003\u0000\u0001\u0000\u0013\u0000\u008a\u0000k\u0000:\u0000\u0091\u0000\u0011\u0000A\u0000O\u0000g\u0000\u00dc\u0000\u00ea\u0000\u0097\u0000\u00f2\u0000\u00cf\u0000\u00ce\u0000\u00f0\u0000\u00b4\u0000\u00e6\u0000s\u0000\u0096\u0000\u00ac\u0000t\u0000\042\u0000\u00e7\u0000\u00ad\u00005\u0000\u0085\u0000\u00e2\u0000\u00f9\u00007\u0000\u00e8\u0000\u001c\u0000u\u0000\u00df\u0000n\u0000G\u0000\u00f1\u0000\u001a\u0000q\u0000\u001d\u0000)\u0000\u00c5\u0000\u0089\u0000o\u0000\u00b7\u0000b\u0000\u000e\u0000\u00aa\u0000\u0018\u0000\u00be\u0000\u001b\u0000\u00fc\u0000V\u0000>\u0000K\u0000\u00c6\u0000\u00d2\u0000y\u0000 \u0000\u009a\u0000\u00db\u0000\u00c0\u0000\u00fe\u0000x\u0000\u00cd\u0000Z\u0000\u00f4\u0000\u001f\u0000\u00dd\u0000\u00a8\u00003\u0000\u0088\u0000\u0007\u0000\u00c7\u00001\u0000\u00b1\u0000\u0012\u0000\u0010\u0000Y\u0000'\u0000\u0080\u0000\u00ec\u0000_\u0000`\u0000Q\u0000\u007f\u0000\u00a9\u0000\u0019\u0000\u00b5\u0000J\u0000\015\u0000-\u0000\u00e5\u0000z\u0000\u009f\u0000\u0093\u0000\u00c9\u0000\u009c\u0000\u00ef\u0000\u00a0\u0000\u00e0\u0000;\u0000M\u0000\u00ae\u0000*\u0000\u00f5\u0000\u00b0\u0000\u00c8\u0000\u00eb\u0000\u00bb\u0000<\u0000\u0083\u0000S\u0000\u0099\u0000a\u0000\u0017\u0000+\u0000\u0004\u0000~\u0000\u00ba\u0000w\u0000\u00d6\u0000&\u0000\u00e1\u0000i\u0000\u0014\u0000c\u0000U\u0000!\u0000\u000c\u0000}",LFInv, 0, 256);
  }

	// AES round-key expansion routines for 128, 192 and 256-bit keys, the
	// inverse-cipher key preparation, and the helpers that convert between
	// byte blocks and 32-bit words.
	//**************************************************************************

	public static final void expandKeyForEncryption128(byte[] key, int[] w) {
		// Key bytes are packed little-endian, so key[0] becomes the low byte of w[0]; every later
		// word and the buffer helpers use the same order.
		w[0] = (key[1] & 0xFF) << 8;
		w[0] |= (key[0] & 0xFF);
		w[0] |= ((key[2] & 0xFF) << 16);
		w[0] |= ((key[3] & 0xFF) << 24);

		w[1] = (key[5] & 0xFF) << 8;
		w[1] |= (key[4] & 0xFF);
		w[1] |= ((key[6] & 0xFF) << 16);
		w[1] |= ((key[7] & 0xFF) << 24);

		w[2] = (key[9] & 0xFF) << 8;
		w[2] |= (key[8] & 0xFF);
		w[2] |= ((key[10] & 0xFF) << 16);
		w[2] |= ((key[11] & 0xFF) << 24);

		w[3] = (key[13] & 0xFF) << 8;
		w[3] |= (key[12] & 0xFF);
		w[3] |= ((key[14] & 0xFF) << 16);
		w[3] |= ((key[15] & 0xFF) << 24);

		// w must hold at least 44 words. Ten passes write w[4] to w[43] and read Rcon[0] to
		// Rcon[9].
		int i = 0, rc = 1;
		do {
			int t = w[i + 3];
			// Rotating right by 8 in this little-endian layout moves byte 1 into the low position,
			// which is the word rotation of the key schedule.
			t = (t << 24) | (t >>> 8);
			// Each byte of t is looked up separately and its entry rotated into that byte's
			// position, so the four lookups XOR into one substituted word.
			t = LastForwardTable[t & 0xFF] 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 8) & 0xFF], 8) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 16) & 0xFF], 16) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 24) & 0xFF], 24) 
					^ w[i] 
					^ Rcon[rc - 1];
			w[i + 4] = t;
			rc++;

			w[i + 5] = t ^ w[i + 1];
			w[i + 6] = w[i + 5] ^ w[i + 2];
			w[i + 7] = w[i + 6] ^ w[i + 3];			

			i += 4;
		} while (i < 40);
	}

	/**
	 * The passes run at i = 0, 6, ..., 42 and the last one writes w[53], so w needs at least 54
	 * words even though rounds use fewer. Rcon[0] to Rcon[7] are read.
	 */
	public static final void expandKeyForEncryption192(byte[] key, int[] w) {
		w[0] = (key[1] & 0xFF) << 8;
		w[0] |= (key[0] & 0xFF);
		w[0] |= ((key[2] & 0xFF) << 16);
		w[0] |= ((key[3] & 0xFF) << 24);

		w[1] = (key[5] & 0xFF) << 8;
		w[1] |= (key[4] & 0xFF);
		w[1] |= ((key[6] & 0xFF) << 16);
		w[1] |= ((key[7] & 0xFF) << 24);

		w[2] = (key[9] & 0xFF) << 8;
		w[2] |= (key[8] & 0xFF);
		w[2] |= ((key[10] & 0xFF) << 16);
		w[2] |= ((key[11] & 0xFF) << 24);

		w[3] = (key[13] & 0xFF) << 8;
		w[3] |= (key[12] & 0xFF);
		w[3] |= ((key[14] & 0xFF) << 16);
		w[3] |= ((key[15] & 0xFF) << 24);

		w[4] = (key[17] & 0xFF) << 8;
		w[4] |= (key[16] & 0xFF);
		w[4] |= ((key[18] & 0xFF) << 16);
		w[4] |= ((key[19] & 0xFF) << 24);

		w[5] = (key[21] & 0xFF) << 8;
		w[5] |= (key[20] & 0xFF);
		w[5] |= ((key[22] & 0xFF) << 16);
		w[5] |= ((key[23] & 0xFF) << 24);

		int i = 0, rc = 1;
		do {
			int t = w[i + 5];
			t = (t << 24) | (t >>> 8);
			t = LastForwardTable[t & 0xFF] 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 8) & 0xFF], 8) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 16) & 0xFF], 16) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 24) & 0xFF], 24) 
					^ w[i] 
					^ Rcon[rc - 1];
			w[i + 6] = t;
			rc++;

			w[i + 7] = t ^ w[i + 1];
			w[i + 8] = w[i + 7] ^ w[i + 2];
			w[i + 9] = w[i + 8] ^ w[i + 3];
			w[i + 10] = w[i + 9] ^ w[i + 4];
			w[i + 11] = w[i + 10] ^ w[i + 5];

			i += 6;
		} while (i < 46);
	}

	/**
	 * The passes run at i = 0, 8, ..., 48 and the last one writes w[63], so w needs at least 64
	 * words. Rcon[0] to Rcon[6] are read.
	 */
	public static final void expandKeyForEncryption256(byte[] key, int[] w) {
		w[0] = (key[1] & 0xFF) << 8;
		w[0] |= (key[0] & 0xFF);
		w[0] |= ((key[2] & 0xFF) << 16);
		w[0] |= ((key[3] & 0xFF) << 24);

		w[1] = (key[5] & 0xFF) << 8;
		w[1] |= (key[4] & 0xFF);
		w[1] |= ((key[6] & 0xFF) << 16);
		w[1] |= ((key[7] & 0xFF) << 24);

		w[2] = (key[9] & 0xFF) << 8;
		w[2] |= (key[8] & 0xFF);
		w[2] |= ((key[10] & 0xFF) << 16);
		w[2] |= ((key[11] & 0xFF) << 24);

		w[3] = (key[13] & 0xFF) << 8;
		w[3] |= (key[12] & 0xFF);
		w[3] |= ((key[14] & 0xFF) << 16);
		w[3] |= ((key[15] & 0xFF) << 24);

		w[4] = (key[17] & 0xFF) << 8;
		w[4] |= (key[16] & 0xFF);
		w[4] |= ((key[18] & 0xFF) << 16);
		w[4] |= ((key[19] & 0xFF) << 24);

		w[5] = (key[21] & 0xFF) << 8;
		w[5] |= (key[20] & 0xFF);
		w[5] |= ((key[22] & 0xFF) << 16);
		w[5] |= ((key[23] & 0xFF) << 24);

		w[6] = (key[25] & 0xFF) << 8;
		w[6] |= (key[24] & 0xFF);
		w[6] |= ((key[26] & 0xFF) << 16);
		w[6] |= ((key[27] & 0xFF) << 24);

		w[7] = (key[29] & 0xFF) << 8;
		w[7] |= (key[28] & 0xFF);
		w[7] |= ((key[30] & 0xFF) << 16);
		w[7] |= ((key[31] & 0xFF) << 24);

		int i = 0, rc = 1, t;
		do {
			t = w[i + 7];
			t = (t << 24) | (t >>> 8);
			t = LastForwardTable[t & 0xFF] 
				^ Integer.rotateLeft(LastForwardTable[(t >>> 8) & 0xFF], 8) 
				^ Integer.rotateLeft(LastForwardTable[(t >>> 16) & 0xFF], 16) 
				^ Integer.rotateLeft(LastForwardTable[(t >>> 24) & 0xFF], 24) 
				^ w[i] 
				^ Rcon[rc - 1];
			w[i + 8] = t;
			rc++;

			w[i + 9] = t ^ w[i + 1];
			w[i + 10] = w[i + 9] ^ w[i + 2];
			w[i + 11] = w[i + 10] ^ w[i + 3];

			// The second half of each 8-word step substitutes w[i + 11] without rotation and
			// without Rcon.
			t = LastForwardTable[w[i + 11] & 0xFF] 
				^ Integer.rotateLeft(LastForwardTable[(w[i + 11] >>> 8) & 0xFF], 8) 
				^ Integer.rotateLeft(LastForwardTable[(w[i + 11] >>> 16) & 0xFF], 16) 
				^ Integer.rotateLeft(LastForwardTable[(w[i + 11] >>> 24) & 0xFF], 24) 
				^ w[i + 4];

			w[i + 12] = t;
			w[i + 13] = t ^ w[i + 5];
			w[i + 14] = w[i + 13] ^ w[i + 6];
			w[i + 15] = w[i + 14] ^ w[i + 7];

			i += 8;
		} while (i < 52);
	}

	//**************************************************************************

	// Applies InvMixColumns to every word of round keys 1 .. Nr-1.
	public static final void expandKeyForDecryption128(int[] w) {
		// The pre-increment test runs the body for i = 1 .. 9, which leaves the first and last
		// round keys unchanged, as the inverse cipher needs.
		for (int i = 0, t; i++ < 10 - 1;) {
			for (int j = i << 2; j < (i << 2) + 4; j++) {
				t = w[j];
				int m = t & 0x80808080;
				// This doubles four packed bytes at once. m - (m >>> 7) turns each set top bit
				// into 0x7F, and the mask leaves 0x1B in exactly those bytes. For example, byte
				// 0x80 gives 0x00 ^ 0x1B = 0x1B, and byte 0x57 gives 0xAE.
				int t2 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t & 0x7F7F7F7F) << 1);
				m = t2 & 0x80808080;
				int t4 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t2 & 0x7F7F7F7F) << 1);
				m = t4 & 0x80808080;
				int t8 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t4 & 0x7F7F7F7F) << 1);

				// t8 ^ t4 ^ t2 is 14·t, and t9, t11 and t13 are 9·t, 11·t and 13·t. The rotations
				// place each product in the byte position the inverse column mix needs.
				int t9 = t ^ t8;
				int t11 = t2 ^ t9;
				int t13 = t4 ^ t9;
				w[j] = ((t9 << 8) | (t9 >>> 24)) ^ t2 ^ t4 ^ t8
						^ ((t11 << 24) | (t11 >>> 8)) ^ ((t13 << 16) | (t13 >>> 16));
			}
		}
	}

	public static final void expandKeyForDecryption192(int[] w) {
		// The body runs for i = 1 .. 11.
		for (int i = 0, t; i++ < 12 - 1;) {
			for (int j = i << 2; j < (i << 2) + 4; j++) {
				t = w[j];
				int m = t & 0x80808080;
				int t2 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t & 0x7F7F7F7F) << 1);
				m = t2 & 0x80808080;
				int t4 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t2 & 0x7F7F7F7F) << 1);
				m = t4 & 0x80808080;
				int t8 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t4 & 0x7F7F7F7F) << 1);

				int t9 = t ^ t8;
				int t11 = t2 ^ t9;
				int t13 = t4 ^ t9;
				w[j] = ((t9 << 8) | (t9 >>> 24)) ^ t2 ^ t4 ^ t8
						^ ((t11 << 24) | (t11 >>> 8)) ^ ((t13 << 16) | (t13 >>> 16));
			}
		}
	}

	public static final void expandKeyForDecryption256(int[] w) {
		// The body runs for i = 1 .. 13.
		for (int i = 0, t; i++ < 14 - 1;) {
			for (int j = i << 2; j < (i << 2) + 4; j++) {
				t = w[j];
				int m = t & 0x80808080;
				int t2 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t & 0x7F7F7F7F) << 1);
				m = t2 & 0x80808080;
				int t4 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t2 & 0x7F7F7F7F) << 1);
				m = t4 & 0x80808080;
				int t8 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t4 & 0x7F7F7F7F) << 1);

				int t9 = t ^ t8;
				int t11 = t2 ^ t9;
				int t13 = t4 ^ t9;
				w[j] = ((t9 << 8) | (t9 >>> 24)) ^ t2 ^ t4 ^ t8
						^ ((t11 << 24) | (t11 >>> 8)) ^ ((t13 << 16) | (t13 >>> 16));
			}
		}
	}

	//**************************************************************************

	static final void aesBufferToUInts(byte[] buf, int[] w0, int[] w1, int[] w2, int[] w3) {
		w0[0] = 0;
		w1[0] = 0;
		w2[0] = 0;
		w3[0] = 0;

		// buf must hold at least 16 bytes. Each output goes into element 0 of a one-element array,
		// which acts as an out parameter.
		w0[0] = (buf[0] & 0xFF) | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 16 | (buf[3] & 0xFF) << 24;
		w1[0] = (buf[4] & 0xFF) | (buf[5] & 0xFF) << 8 | (buf[6] & 0xFF) << 16 | (buf[7] & 0xFF) << 24;
		w2[0] = (buf[8] & 0xFF) | (buf[9] & 0xFF) << 8 | (buf[10] & 0xFF) << 16 | (buf[11] & 0xFF) << 24;
		w3[0] = (buf[12] & 0xFF) | (buf[13] & 0xFF) << 8 | (buf[14] & 0xFF) << 16 | (buf[15] & 0xFF) << 24;
	}

	static final void uIntsToAesBuffer(int[] w0, int[] w1, int[] w2, int[] w3, byte[] buf) {
		// This reverses aesBufferToUInts, writing each word low byte first.
		buf[0] = (byte)(w0[0] & 0xFF);
		buf[1] = (byte)((w0[0] >>> 8) & 0xFF);
		buf[2] = (byte)((w0[0] >>> 16) & 0xFF);
		buf[3] = (byte)((w0[0] >>> 24) & 0xFF);

		buf[4] = (byte)(w1[0] & 0xFF);
		buf[5] = (byte)((w1[0] >>> 8) & 0xFF);
		buf[6] = (byte)((w1[0] >>> 16) & 0xFF);
		buf[7] = (byte)((w1[0] >>> 24) & 0xFF);

		buf[8] = (byte)(w2[0] & 0xFF);
		buf[9] = (byte)((w2[0] >>> 8) & 0xFF);
		buf[10] = (byte)((w2[0] >>> 16) & 0xFF);
		buf[11] = (byte)((w2[0] >>> 24) & 0xFF);

		buf[12] = (byte)(w3[0] & 0xFF);
		buf[13] = (byte)((w3[0] >>> 8) & 0xFF);
		buf[14] = (byte)((w3[0] >>> 16) & 0xFF);
		buf[15] = (byte)((w3[0] >>> 24) & 0xFF);
	}

	/**
	 * Advanced Encryption Standard Engine (FIPS-197).
	 */
	/**
	 * Encrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to encrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the encrypted block at.
	 */
    public static final void encrypt128(byte[] src, int[] keys, byte[] dst) 
    {
        // One-element arrays act as in/out cells, because the int overload writes its result back
        // through them.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
    	//toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        		
    	// The state is encrypted in place in c0..c3. src is only read before this call and dst is
    	// only written after it, so passing the same array as src and dst still gives the right
    	// result.
    	encrypt128(c0, c1, c2, c3, keys);
    	
    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Encrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to encrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the encrypted block at.
	 */
    public static final void encrypt192(byte[] src, int[] keys, byte[] dst) 
    {
        // Same in/out cells as in encrypt128.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
    	//toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        		
    	encrypt192(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Encrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to encrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the encrypted block at.
	 */
    public static final void encrypt256(byte[] src, int[] keys, byte[] dst) 
    {
        // Same in/out cells as in encrypt128.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	encrypt256(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Decrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to decrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the decrypted block at.
	 */
    public static final void decrypt128(byte[] src, int[] keys, byte[] dst) 
    {
        // Same in/out cells as in encrypt128.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	// The keys must be the decryption-prepared form expected by decrypt128. Decrypting with
    	// the encryption schedule gives wrong output without any error.
    	decrypt128(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Decrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to decrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the decrypted block at.
	 */
    public static final void decrypt192(byte[] src, int[] keys, byte[] dst) 
    {
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	decrypt192(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Decrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to decrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the decrypted block at.
	 */
    public static final void decrypt256(byte[] src, int[] keys, byte[] dst) 
    {
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	decrypt256(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Encrypts one block held as four state words in place with given pre-prepared key.
	 * @param c0 State word 0, replaced by the encrypted word.
	 * @param c1 State word 1, replaced by the encrypted word.
	 * @param c2 State word 2, replaced by the encrypted word.
	 * @param c3 State word 3, replaced by the encrypted word.
	 * @param keys The key in prepared form.
	 */
	public static final void encrypt128(int[] c0, int[] c1, int[] c2, int[] c3, int[] keys)
	{
        //key in
		int c0st = c0[0] ^ keys[0], 
			c1st = c1[0] ^ keys[1], 
			c2st = c2[0] ^ keys[2], 
			c3st = c3[0] ^ keys[3];

        //compute next tentative state 0
    	int t0st = F1[(c1st >>> 8) & 0xFF] ^ F0[c0st & 0xFF] ^ 
    			   F2[(c2st >>> 16) & 0xFF] ^ F3[(c3st >>> 24) & 0xFF];
    	// The whitening key words are keys[0..3] and the first round key words are keys[4..7]. The
    	// loop below relies on this fixed offset.
    	t0st = t0st ^ keys[4];

        //compute next tentative state 1
    	int t1st = F1[(c2st >>> 8) & 0xFF] ^ F0[c1st & 0xFF] ^ 
				   F2[(c3st >>> 16) & 0xFF] ^ F3[(c0st >>> 24) & 0xFF];
    	t1st = t1st ^ keys[5];

        //compute next tentative state 2
    	int t2st = F1[(c3st >>> 8) & 0xFF] ^ F0[c2st & 0xFF] ^ 
				   F2[(c0st >>> 16) & 0xFF] ^ F3[(c1st >>> 24) & 0xFF];
    	t2st = t2st ^ keys[6];

        //compute next tentative state 3
    	int t3st = F1[(c0st >>> 8) & 0xFF] ^ F0[c3st & 0xFF] ^ 
				   F2[(c1st >>> 16) & 0xFF] ^ F3[(c2st >>> 24) & 0xFF];
    	t3st = t3st ^ keys[7];

    	//perform 8 more full rounds, two per pass
    	int kIndex = 7;
    	// Four passes of two rounds each give rounds 2 to 9; with the round above and the final
    	// round below that makes the 10 rounds of AES-128. kIndex starts at 7 and is
    	// pre-incremented, so the first word read is keys[8] and the final round ends on keys[43].
    	// keys must therefore hold at least 44 words, or an ArrayIndexOutOfBoundsException is
    	// thrown.
    	int dvaKeys = 4;
    	
    	for (int i = 0; i < dvaKeys; i++) 
    	{
    		// Each new word takes its low byte from the same column, then bytes 1, 2 and 3 from
    		// the next three columns in turn, so the rotation across columns must stay as it is.
    		// Writing into c*st while reading t*st, then the reverse, lets two rounds run without
    		// copying the state.
    		c0st = F1[(t1st >>> 8) & 0xFF] ^ F0[t0st & 0xFF] ^ 
				   F2[(t2st >>> 16) & 0xFF] ^ F3[(t3st >>> 24) & 0xFF] ^ keys[++kIndex];
        	c1st = F1[(t2st >>> 8) & 0xFF] ^ F0[t1st & 0xFF] ^ 
				   F2[(t3st >>> 16) & 0xFF] ^ F3[(t0st >>> 24) & 0xFF] ^ keys[++kIndex];
        	c2st = F1[(t3st >>> 8) & 0xFF] ^ F0[t2st & 0xFF] ^ 
				   F2[(t0st >>> 16) & 0xFF] ^ F3[(t1st >>> 24) & 0xFF] ^ keys[++kIndex];
        	c3st = F1[(t0st >>> 8) & 0xFF] ^ F0[t3st & 0xFF] ^ 
				   F2[(t1st >>> 16) & 0xFF] ^ F3[(t2st >>> 24) & 0xFF] ^ keys[++kIndex];

    		// Second round of the pass uses the words just computed from t*st. kIndex advances by
    		// 8 per pass: 8..15, 16..23, 24..31, 32..39.
    		t0st = F1[(c1st >>> 8) & 0xFF] ^ F0[c0st & 0xFF] ^ 
				   F2[(c2st >>> 16) & 0xFF] ^ F3[(c3st >>> 24) & 0xFF] ^ keys[++kIndex];
        	t1st = F1[(c2st >>> 8) & 0xFF] ^ F0[c1st & 0xFF] ^ 
				   F2[(c3st >>> 16) & 0xFF] ^ F3[(c0st >>> 24) & 0xFF] ^ keys[++kIndex];
        	t2st = F1[(c3st >>> 8) & 0xFF] ^ F0[c2st & 0xFF] ^ 
				   F2[(c0st >>> 16) & 0xFF] ^ F3[(c1st >>> 24) & 0xFF] ^ keys[++kIndex];
        	t3st = F1[(c0st >>> 8) & 0xFF] ^ F0[c3st & 0xFF] ^ 
				   F2[(c1st >>> 16) & 0xFF] ^ F3[(c2st >>> 24) & 0xFF] ^ keys[++kIndex];
    	}

    	//perform final round (different since last round is not followed by mixing)
		c0st = LF[(t1st >>> 8) & 0xFF] << 8 ^ LF[t0st & 0xFF] ^ 
			   LF[(t2st >>> 16) & 0xFF] << 16 ^ LF[(t3st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 
		// In Java, << binds tighter than ^, so each LF byte is moved into its lane before the XOR.
		// LF entries must fit in 8 bits, or they spill into the neighbouring bytes.
		c1st = LF[(t2st >>> 8) & 0xFF] << 8 ^ LF[t1st & 0xFF] ^ 
			   LF[(t3st >>> 16) & 0xFF] << 16 ^ LF[(t0st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 
		c2st = LF[(t3st >>> 8) & 0xFF] << 8 ^ LF[t2st & 0xFF] ^ 
			   LF[(t0st >>> 16) & 0xFF] << 16 ^ LF[(t1st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 
		c3st = LF[(t0st >>> 8) & 0xFF] << 8 ^ LF[t3st & 0xFF] ^ 
			   LF[(t1st >>> 16) & 0xFF] << 16 ^ LF[(t2st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 

	    //assign to return
	    c0[0] = c0st;
	    // The results are only written back once all four words are computed, so the caller's
	    // cells keep their input until the block is done.
	    c1[0] = c1st;
	    c2[0] = c2st;
	    c3[0] = c3st;
	}

	/**
	 * Table-driven AES block encryption; the F0..F3 and LF tables must be filled before any call,
	 * since this class never assigns them.
	 */
	// Encrypts one block with a 192-bit key schedule; the four state words are read from
	// and written back to the first element of in0..in3.
	public static final void encrypt192(int[] in0, int[] in1, int[] in2, int[] in3, int[] k) {
		// The key schedule k must hold at least 52 words: 4 for whitening, 44 for the eleven table
		// rounds and 4 for the final round. A shorter array throws ArrayIndexOutOfBoundsException
		// partway through, after no output has been written.
		int lk;
		lk = k[0];
		// Initial whitening with k[0..3]. All four inputs are read into locals before anything is
		// written, so passing the same array for input and output is fine.
		int ti0 = in0[0] ^ lk;
		lk = k[1];
		int ti1 = in1[0] ^ lk;
		lk = k[2];
		int ti2 = in2[0] ^ lk;
		lk = k[3];
		int ti3 = in3[0] ^ lk;

		// Each output word takes byte 0 from its own column, byte 1 from the next column, byte 2
		// from the one after and byte 3 from the one before. For example, to0 takes bytes from
		// ti0, ti1, ti2 and ti3 in that order. Byte 0 is the low byte, and >>> keeps the index
		// within 0..255.
		int to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[4];
		int to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[5];
		int to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[6];
		int to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[7];
		// Rounds alternate between the ti and to locals, so each round reads only the previous
		// round's state. Every round adds the next four key words, k[4n..4n+3].
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[8];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[9];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[10];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[11];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[12];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[13];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[14];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[15];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[16];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[17];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[18];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[19];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[20];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[21];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[22];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[23];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[24];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[25];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[26];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[27];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[28];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[29];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[30];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[31];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[32];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[33];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[34];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[35];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[36];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[37];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[38];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[39];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[40];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[41];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[42];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[43];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[44];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[45];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[46];
		// The 11th table round ends here; with the whitening and final round that makes the 12
		// rounds of a 192-bit key.
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[47];

		/*
		 * apply last round through the final table and
		 * write the cipher state back to the output words:
		 */
		in0[0] = LF[(to3 >>> 24) & 0xff] << 24 ^ LF[(to1 >>> 8) & 0xff] << 8 ^
				LF[to0 & 0xff] ^ LF[(to2 >>> 16) & 0xff] << 16 ^
				k[48];
		// The final round uses LF, whose entries are shifted into byte position, so each entry
		// must fit in 8 bits. Otherwise its bits would spill into neighbouring bytes.
		in1[0] = LF[(to0 >>> 24) & 0xff] << 24 ^ LF[(to2 >>> 8) & 0xff] << 8 ^
				LF[to1 & 0xff] ^ LF[(to3 >>> 16) & 0xff] << 16 ^
				k[49];
		in2[0] = LF[(to1 >>> 24) & 0xff] << 24 ^ LF[(to3 >>> 8) & 0xff] << 8 ^
				LF[to2 & 0xff] ^ LF[(to0 >>> 16) & 0xff] << 16 ^
				k[50];
		// Same byte pattern as the three lines above, with the terms in a different order; XOR
		// order does not change the result.
		in3[0] = LF[to3 & 0xff] ^ LF[(to0 >>> 8) & 0xff] << 8 ^
				LF[(to1 >>> 16) & 0xff] << 16 ^ LF[(to2 >>> 24) & 0xff] << 24 ^
				k[51];
	}

    /*
     * Encrypts one block, held as four words, in place with a 256-bit expanded key
     * (initial key addition, 13 full rounds and a final round).
     */
    public static final void encrypt256(
        int[] c0,
        int[] c1,
        int[] c2,
        int[] c3,
        int[] w)
    {
        // Each block word sits in element 0 of its own array and is overwritten with the result at
        // the end, so the caller reads the output from the same arrays it passed in.
        int ck0 = c0[0] ^ w[0];
        int ck1 = c1[0] ^ w[1];
        int ck2 = c2[0] ^ w[2];
        int ck3 = c3[0] ^ w[3];

        // Each output word takes byte 0 from its own column, byte 1 from the next, byte 2 from the
        // one after and byte 3 from the one three along, e.g. t1 draws from ck1, ck2, ck3, ck0;
        // keeping this rotation identical in every round is what makes the shift of rows
        // consistent.
        int t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[4];
        int t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[5];
        int t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[6];
        int t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[7];

        // Rounds alternate between the ck and t words so each round reads only the previous
        // round's values; assigning in place within one set would mix old and new bytes.
        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[8];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[9];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[10];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[11];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[12];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[13];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[14];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[15];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[16];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[17];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[18];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[19];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[20];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[21];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[22];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[23];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[24];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[25];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[26];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[27];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[28];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[29];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[30];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[31];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[32];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[33];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[34];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[35];

        // Round keys advance four words per round: full rounds use w[4] through w[55] and the
        // final round w[56] through w[59], so w must hold at least 60 words or an
        // ArrayIndexOutOfBoundsException is raised partway through, after c0 to c3 are left
        // untouched.
        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[36];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[37];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[38];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[39];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[40];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[41];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[42];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[43];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[44];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[45];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[46];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[47];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[48];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[49];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[50];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[51];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[52];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[53];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[54];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[55];

        // Final round uses LF and shifts each looked-up value into its byte lane with no per-table
        // rotation; LF entries are assumed to fit in the low 8 bits, otherwise higher bits would
        // bleed into neighbouring lanes.
        c0[0] = ((LF[t0 & 0xFF]
                     ^ (LF[(t1 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t2 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t3 >>> 24) & 0xFF] << 24))) ^ w[56];
        c1[0] = ((LF[t1 & 0xFF]
                     ^ (LF[(t2 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t3 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t0 >>> 24) & 0xFF] << 24))) ^ w[57];
        c2[0] = ((LF[t2 & 0xFF]
                     ^ (LF[(t3 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t0 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t1 >>> 24) & 0xFF] << 24))) ^ w[58];
        // Byte order within a word is little-endian relative to the lookups: the low byte is read
        // first and written back to the low lane, so packing into and out of the words must use
        // the same convention.
        c3[0] = LF[t3 & 0xFF] ^
                (LF[(t0 >>> 8) & 0xFF] << 8) ^
                (LF[(t1 >>> 16) & 0xFF] << 16) ^
                (LF[(t2 >>> 24) & 0xFF] << 24) ^
                w[59];
    }

	// AES block decryption routines for 128-bit and 192-bit keys, built on the inverse
	// T-tables and the last-round inverse table.
	/**
	 * Decrypts one block in place: each of w0..w3 holds one 32-bit column in element 0, and the
	 * result overwrites that element. exp must hold at least 44 words (11 round keys of 4 words);
	 * it is read from the top down, starting with exp[40..43] and ending with exp[0..3].
	 */
	public static final void decrypt128(int[] w0, int[] w1, int[] w2, int[] w3, int[] exp) {
		// primary variables
		int sw0 = w0[0];
		// All four inputs are read before any output is written, so passing the same array for two
		// columns would not corrupt the input, though the outputs would overwrite each other.
		int sw1 = w1[0];
		int sw2 = w2[0];
		int sw3 = w3[0];

		// Initial AddRoundKey uses the last round key, exp[40..43], because decryption walks the
		// schedule backwards.
		int w34 = sw0 ^ exp[40];
		int w54 = sw1 ^ exp[41];
		int w74 = sw2 ^ exp[42];
		int w94 = sw3 ^ exp[43];

		// 0
		int w33 = FInv1[w94 >>> 8 & 0xFF] ^ FInv0[w34 & 0xFF] ^ FInv2[w74 >>> 16 & 0xFF] ^ FInv3[w54 >>> 24 & 0xFF] ^ exp[36];
		// Column j takes byte 0 from column j, byte 1 from column j-1, byte 2 from column j-2 and
		// byte 3 from column j-3 (mod 4). For w53 that is w54, w34, w94 and w74. This is the
		// inverse ShiftRows merged into the table lookups; the index pattern must match in every
		// round.
		int w53 = FInv1[w34 >>> 8 & 0xFF] ^ FInv0[w54 & 0xFF] ^ FInv2[w94 >>> 16 & 0xFF] ^ FInv3[w74 >>> 24 & 0xFF] ^ exp[37];
		int w73 = FInv1[w54 >>> 8 & 0xFF] ^ FInv0[w74 & 0xFF] ^ FInv2[w34 >>> 16 & 0xFF] ^ FInv3[w94 >>> 24 & 0xFF] ^ exp[38];
		int w93 = FInv1[w74 >>> 8 & 0xFF] ^ FInv0[w94 & 0xFF] ^ FInv2[w54 >>> 16 & 0xFF] ^ FInv3[w34 >>> 24 & 0xFF] ^ exp[39];

		// 1
		int w32 = FInv1[w93 >>> 8 & 0xFF] ^ FInv0[w33 & 0xFF] ^ FInv2[w73 >>> 16 & 0xFF] ^ FInv3[w53 >>> 24 & 0xFF] ^ exp[32];
		// Each round reads only the previous round's four words, so the four statements within a
		// round can be reordered among themselves but not across rounds.
		int w52 = FInv1[w33 >>> 8 & 0xFF] ^ FInv0[w53 & 0xFF] ^ FInv2[w93 >>> 16 & 0xFF] ^ FInv3[w73 >>> 24 & 0xFF] ^ exp[33];
		int w72 = FInv1[w53 >>> 8 & 0xFF] ^ FInv0[w73 & 0xFF] ^ FInv2[w33 >>> 16 & 0xFF] ^ FInv3[w93 >>> 24 & 0xFF] ^ exp[34];
		int w92 = FInv1[w73 >>> 8 & 0xFF] ^ FInv0[w93 & 0xFF] ^ FInv2[w53 >>> 16 & 0xFF] ^ FInv3[w33 >>> 24 & 0xFF] ^ exp[35];

		// 2
		int w31 = FInv1[w92 >>> 8 & 0xFF] ^ FInv0[w32 & 0xFF] ^ FInv2[w72 >>> 16 & 0xFF] ^ FInv3[w52 >>> 24 & 0xFF] ^ exp[28];
		int w51 = FInv1[w32 >>> 8 & 0xFF] ^ FInv0[w52 & 0xFF] ^ FInv2[w92 >>> 16 & 0xFF] ^ FInv3[w72 >>> 24 & 0xFF] ^ exp[29];
		int w71 = FInv1[w52 >>> 8 & 0xFF] ^ FInv0[w72 & 0xFF] ^ FInv2[w32 >>> 16 & 0xFF] ^ FInv3[w92 >>> 24 & 0xFF] ^ exp[30];
		int w91 = FInv1[w72 >>> 8 & 0xFF] ^ FInv0[w92 & 0xFF] ^ FInv2[w52 >>> 16 & 0xFF] ^ FInv3[w32 >>> 24 & 0xFF] ^ exp[31];

		// 3
		int w30 = FInv1[w91 >>> 8 & 0xFF] ^ FInv0[w31 & 0xFF] ^ FInv2[w71 >>> 16 & 0xFF] ^ FInv3[w51 >>> 24 & 0xFF] ^ exp[24];
		int w50 = FInv1[w31 >>> 8 & 0xFF] ^ FInv0[w51 & 0xFF] ^ FInv2[w91 >>> 16 & 0xFF] ^ FInv3[w71 >>> 24 & 0xFF] ^ exp[25];
		int w70 = FInv1[w51 >>> 8 & 0xFF] ^ FInv0[w71 & 0xFF] ^ FInv2[w31 >>> 16 & 0xFF] ^ FInv3[w91 >>> 24 & 0xFF] ^ exp[26];
		int w90 = FInv1[w71 >>> 8 & 0xFF] ^ FInv0[w91 & 0xFF] ^ FInv2[w51 >>> 16 & 0xFF] ^ FInv3[w31 >>> 24 & 0xFF] ^ exp[27];

		// 4
		int w29 = FInv1[w90 >>> 8 & 0xFF] ^ FInv0[w30 & 0xFF] ^ FInv2[w70 >>> 16 & 0xFF] ^ FInv3[w50 >>> 24 & 0xFF] ^ exp[20];
		int w49 = FInv1[w30 >>> 8 & 0xFF] ^ FInv0[w50 & 0xFF] ^ FInv2[w90 >>> 16 & 0xFF] ^ FInv3[w70 >>> 24 & 0xFF] ^ exp[21];
		int w69 = FInv1[w50 >>> 8 & 0xFF] ^ FInv0[w70 & 0xFF] ^ FInv2[w30 >>> 16 & 0xFF] ^ FInv3[w90 >>> 24 & 0xFF] ^ exp[22];
		int w89 = FInv1[w70 >>> 8 & 0xFF] ^ FInv0[w90 & 0xFF] ^ FInv2[w50 >>> 16 & 0xFF] ^ FInv3[w30 >>> 24 & 0xFF] ^ exp[23];

		// 5
		int w28 = FInv1[w89 >>> 8 & 0xFF] ^ FInv0[w29 & 0xFF] ^ FInv2[w69 >>> 16 & 0xFF] ^ FInv3[w49 >>> 24 & 0xFF] ^ exp[16];
		int w48 = FInv1[w29 >>> 8 & 0xFF] ^ FInv0[w49 & 0xFF] ^ FInv2[w89 >>> 16 & 0xFF] ^ FInv3[w69 >>> 24 & 0xFF] ^ exp[17];
		int w68 = FInv1[w49 >>> 8 & 0xFF] ^ FInv0[w69 & 0xFF] ^ FInv2[w29 >>> 16 & 0xFF] ^ FInv3[w89 >>> 24 & 0xFF] ^ exp[18];
		int w88 = FInv1[w69 >>> 8 & 0xFF] ^ FInv0[w89 & 0xFF] ^ FInv2[w49 >>> 16 & 0xFF] ^ FInv3[w29 >>> 24 & 0xFF] ^ exp[19];

		// 6
		int w27 = FInv1[w88 >>> 8 & 0xFF] ^ FInv0[w28 & 0xFF] ^ FInv2[w68 >>> 16 & 0xFF] ^ FInv3[w48 >>> 24 & 0xFF] ^ exp[12];
		int w47 = FInv1[w28 >>> 8 & 0xFF] ^ FInv0[w48 & 0xFF] ^ FInv2[w88 >>> 16 & 0xFF] ^ FInv3[w68 >>> 24 & 0xFF] ^ exp[13];
		int w67 = FInv1[w48 >>> 8 & 0xFF] ^ FInv0[w68 & 0xFF] ^ FInv2[w28 >>> 16 & 0xFF] ^ FInv3[w88 >>> 24 & 0xFF] ^ exp[14];
		int w87 = FInv1[w68 >>> 8 & 0xFF] ^ FInv0[w88 & 0xFF] ^ FInv2[w48 >>> 16 & 0xFF] ^ FInv3[w28 >>> 24 & 0xFF] ^ exp[15];

		// 7
		int w26 = FInv1[w87 >>> 8 & 0xFF] ^ FInv0[w27 & 0xFF] ^ FInv2[w67 >>> 16 & 0xFF] ^ FInv3[w47 >>> 24 & 0xFF] ^ exp[8];
		int w46 = FInv1[w27 >>> 8 & 0xFF] ^ FInv0[w47 & 0xFF] ^ FInv2[w87 >>> 16 & 0xFF] ^ FInv3[w67 >>> 24 & 0xFF] ^ exp[9];
		int w66 = FInv1[w47 >>> 8 & 0xFF] ^ FInv0[w67 & 0xFF] ^ FInv2[w27 >>> 16 & 0xFF] ^ FInv3[w87 >>> 24 & 0xFF] ^ exp[10];
		int w86 = FInv1[w67 >>> 8 & 0xFF] ^ FInv0[w87 & 0xFF] ^ FInv2[w47 >>> 16 & 0xFF] ^ FInv3[w27 >>> 24 & 0xFF] ^ exp[11];

		// 8
		int w25 = FInv1[w86 >>> 8 & 0xFF] ^ FInv0[w26 & 0xFF] ^ FInv2[w66 >>> 16 & 0xFF] ^ FInv3[w46 >>> 24 & 0xFF] ^ exp[4];
		// After round 8 the nine full rounds are done; exp[4..7] is the second round key from the
		// start of the schedule.
		int w45 = FInv1[w26 >>> 8 & 0xFF] ^ FInv0[w46 & 0xFF] ^ FInv2[w86 >>> 16 & 0xFF] ^ FInv3[w66 >>> 24 & 0xFF] ^ exp[5];
		int w65 = FInv1[w46 >>> 8 & 0xFF] ^ FInv0[w66 & 0xFF] ^ FInv2[w26 >>> 16 & 0xFF] ^ FInv3[w86 >>> 24 & 0xFF] ^ exp[6];
		int w85 = FInv1[w66 >>> 8 & 0xFF] ^ FInv0[w86 & 0xFF] ^ FInv2[w46 >>> 16 & 0xFF] ^ FInv3[w26 >>> 24 & 0xFF] ^ exp[7];

		// last round
		w0[0] = (LFInv[w85 >>> 8 & 0xFF] << 8) ^ LFInv[w25 & 0xFF] ^ (LFInv[w65 >>> 16 & 0xFF] << 16) ^ (LFInv[w45 >>> 24 & 0xFF] << 24) ^ exp[0];
		w1[0] = (LFInv[w25 >>> 8 & 0xFF] << 8) ^ LFInv[w45 & 0xFF] ^ (LFInv[w85 >>> 16 & 0xFF] << 16) ^ (LFInv[w65 >>> 24 & 0xFF] << 24) ^ exp[1];
		w2[0] = (LFInv[w45 >>> 8 & 0xFF] << 8) ^ LFInv[w65 & 0xFF] ^ (LFInv[w25 >>> 16 & 0xFF] << 16) ^ (LFInv[w85 >>> 24 & 0xFF] << 24) ^ exp[2];
		w3[0] = (LFInv[w65 >>> 8 & 0xFF] << 8) ^ LFInv[w85 & 0xFF] ^ (LFInv[w45 >>> 16 & 0xFF] << 16) ^ (LFInv[w25 >>> 24 & 0xFF] << 24) ^ exp[3];
	}

	/**
	 * Same in-place layout as decrypt128, but with 11 full rounds and a 52-word schedule (13 round
	 * keys). exp[48..51] is applied first, and exp[0..3] last.
	 */
	public static final void decrypt192(int[] w0, int[] w1, int[] w2, int[] w3, int[] exp) {
		// primary variables
		int sw0 = w0[0];
		int sw1 = w1[0];
		int sw2 = w2[0];
		int sw3 = w3[0];

		// The start index is 48 and not 40, so this method cannot be swapped with decrypt128 for a
		// given exp array; the schedule length must match the method.
		int w34 = sw0 ^ exp[48];
		int w54 = sw1 ^ exp[49];
		int w74 = sw2 ^ exp[50];
		int w94 = sw3 ^ exp[51];

		// 0
		int w33 = FInv1[w94 >>> 8 & 0xFF] ^ FInv0[w34 & 0xFF] ^ FInv2[w74 >>> 16 & 0xFF] ^ FInv3[w54 >>> 24 & 0xFF] ^ exp[44];
		int w53 = FInv1[w34 >>> 8 & 0xFF] ^ FInv0[w54 & 0xFF] ^ FInv2[w94 >>> 16 & 0xFF] ^ FInv3[w74 >>> 24 & 0xFF] ^ exp[45];
		int w73 = FInv1[w54 >>> 8 & 0xFF] ^ FInv0[w74 & 0xFF] ^ FInv2[w34 >>> 16 & 0xFF] ^ FInv3[w94 >>> 24 & 0xFF] ^ exp[46];
		int w93 = FInv1[w74 >>> 8 & 0xFF] ^ FInv0[w94 & 0xFF] ^ FInv2[w54 >>> 16 & 0xFF] ^ FInv3[w34 >>> 24 & 0xFF] ^ exp[47];

		// 1
		int w32 = FInv1[w93 >>> 8 & 0xFF] ^ FInv0[w33 & 0xFF] ^ FInv2[w73 >>> 16 & 0xFF] ^ FInv3[w53 >>> 24 & 0xFF] ^ exp[40];
		int w52 = FInv1[w33 >>> 8 & 0xFF] ^ FInv0[w53 & 0xFF] ^ FInv2[w93 >>> 16 & 0xFF] ^ FInv3[w73 >>> 24 & 0xFF] ^ exp[41];
		int w72 = FInv1[w53 >>> 8 & 0xFF] ^ FInv0[w73 & 0xFF] ^ FInv2[w33 >>> 16 & 0xFF] ^ FInv3[w93 >>> 24 & 0xFF] ^ exp[42];
		int w92 = FInv1[w73 >>> 8 & 0xFF] ^ FInv0[w93 & 0xFF] ^ FInv2[w53 >>> 16 & 0xFF] ^ FInv3[w33 >>> 24 & 0xFF] ^ exp[43];

		// 2
		int w31 = FInv1[w92 >>> 8 & 0xFF] ^ FInv0[w32 & 0xFF] ^ FInv2[w72 >>> 16 & 0xFF] ^ FInv3[w52 >>> 24 & 0xFF] ^ exp[36];
		int w51 = FInv1[w32 >>> 8 & 0xFF] ^ FInv0[w52 & 0xFF] ^ FInv2[w92 >>> 16 & 0xFF] ^ FInv3[w72 >>> 24 & 0xFF] ^ exp[37];
		int w71 = FInv1[w52 >>> 8 & 0xFF] ^ FInv0[w72 & 0xFF] ^ FInv2[w32 >>> 16 & 0xFF] ^ FInv3[w92 >>> 24 & 0xFF] ^ exp[38];
		int w91 = FInv1[w72 >>> 8 & 0xFF] ^ FInv0[w92 & 0xFF] ^ FInv2[w52 >>> 16 & 0xFF] ^ FInv3[w32 >>> 24 & 0xFF] ^ exp[39];

		// 3
		int w30 = FInv1[w91 >>> 8 & 0xFF] ^ FInv0[w31 & 0xFF] ^ FInv2[w71 >>> 16 & 0xFF] ^ FInv3[w51 >>> 24 & 0xFF] ^ exp[32];
		int w50 = FInv1[w31 >>> 8 & 0xFF] ^ FInv0[w51 & 0xFF] ^ FInv2[w91 >>> 16 & 0xFF] ^ FInv3[w71 >>> 24 & 0xFF] ^ exp[33];
		int w70 = FInv1[w51 >>> 8 & 0xFF] ^ FInv0[w71 & 0xFF] ^ FInv2[w31 >>> 16 & 0xFF] ^ FInv3[w91 >>> 24 & 0xFF] ^ exp[34];
		int w90 = FInv1[w71 >>> 8 & 0xFF] ^ FInv0[w91 & 0xFF] ^ FInv2[w51 >>> 16 & 0xFF] ^ FInv3[w31 >>> 24 & 0xFF] ^ exp[35];

		// 4
		int w29 = FInv1[w90 >>> 8 & 0xFF] ^ FInv0[w30 & 0xFF] ^ FInv2[w70 >>> 16 & 0xFF] ^ FInv3[w50 >>> 24 & 0xFF] ^ exp[28];
		int w49 = FInv1[w30 >>> 8 & 0xFF] ^ FInv0[w50 & 0xFF] ^ FInv2[w90 >>> 16 & 0xFF] ^ FInv3[w70 >>> 24 & 0xFF] ^ exp[29];
		int w69 = FInv1[w50 >>> 8 & 0xFF] ^ FInv0[w70 & 0xFF] ^ FInv2[w30 >>> 16 & 0xFF] ^ FInv3[w90 >>> 24 & 0xFF] ^ exp[30];
		int w89 = FInv1[w70 >>> 8 & 0xFF] ^ FInv0[w90 & 0xFF] ^ FInv2[w50 >>> 16 & 0xFF] ^ FInv3[w30 >>> 24 & 0xFF] ^ exp[31];

		// 5
		int w28 = FInv1[w89 >>> 8 & 0xFF] ^ FInv0[w29 & 0xFF] ^ FInv2[w69 >>> 16 & 0xFF] ^ FInv3[w49 >>> 24 & 0xFF] ^ exp[24];
		int w48 = FInv1[w29 >>> 8 & 0xFF] ^ FInv0[w49 & 0xFF] ^ FInv2[w89 >>> 16 & 0xFF] ^ FInv3[w69 >>> 24 & 0xFF] ^ exp[25];
		int w68 = FInv1[w49 >>> 8 & 0xFF] ^ FInv0[w69 & 0xFF] ^ FInv2[w29 >>> 16 & 0xFF] ^ FInv3[w89 >>> 24 & 0xFF] ^ exp[26];
		int w88 = FInv1[w69 >>> 8 & 0xFF] ^ FInv0[w89 & 0xFF] ^ FInv2[w49 >>> 16 & 0xFF] ^ FInv3[w29 >>> 24 & 0xFF] ^ exp[27];

		// 6
		int w27 = FInv1[w88 >>> 8 & 0xFF] ^ FInv0[w28 & 0xFF] ^ FInv2[w68 >>> 16 & 0xFF] ^ FInv3[w48 >>> 24 & 0xFF] ^ exp[20];
		int w47 = FInv1[w28 >>> 8 & 0xFF] ^ FInv0[w48 & 0xFF] ^ FInv2[w88 >>> 16 & 0xFF] ^ FInv3[w68 >>> 24 & 0xFF] ^ exp[21];
		int w67 = FInv1[w48 >>> 8 & 0xFF] ^ FInv0[w68 & 0xFF] ^ FInv2[w28 >>> 16 & 0xFF] ^ FInv3[w88 >>> 24 & 0xFF] ^ exp[22];
		int w87 = FInv1[w68 >>> 8 & 0xFF] ^ FInv0[w88 & 0xFF] ^ FInv2[w48 >>> 16 & 0xFF] ^ FInv3[w28 >>> 24 & 0xFF] ^ exp[23];

		// 7
		int w26 = FInv1[w87 >>> 8 & 0xFF] ^ FInv0[w27 & 0xFF] ^ FInv2[w67 >>> 16 & 0xFF] ^ FInv3[w47 >>> 24 & 0xFF] ^ exp[16];
		int w46 = FInv1[w27 >>> 8 & 0xFF] ^ FInv0[w47 & 0xFF] ^ FInv2[w87 >>> 16 & 0xFF] ^ FInv3[w67 >>> 24 & 0xFF] ^ exp[17];
		int w66 = FInv1[w47 >>> 8 & 0xFF] ^ FInv0[w67 & 0xFF] ^ FInv2[w27 >>> 16 & 0xFF] ^ FInv3[w87 >>> 24 & 0xFF] ^ exp[18];
		int w86 = FInv1[w67 >>> 8 & 0xFF] ^ FInv0[w87 & 0xFF] ^ FInv2[w47 >>> 16 & 0xFF] ^ FInv3[w27 >>> 24 & 0xFF] ^ exp[19];

		// 8
		int w25 = FInv1[w86 >>> 8 & 0xFF] ^ FInv0[w26 & 0xFF] ^ FInv2[w66 >>> 16 & 0xFF] ^ FInv3[w46 >>> 24 & 0xFF] ^ exp[12];
		int w45 = FInv1[w26 >>> 8 & 0xFF] ^ FInv0[w46 & 0xFF] ^ FInv2[w86 >>> 16 & 0xFF] ^ FInv3[w66 >>> 24 & 0xFF] ^ exp[13];
		int w65 = FInv1[w46 >>> 8 & 0xFF] ^ FInv0[w66 & 0xFF] ^ FInv2[w26 >>> 16 & 0xFF] ^ FInv3[w86 >>> 24 & 0xFF] ^ exp[14];
		int w85 = FInv1[w66 >>> 8 & 0xFF] ^ FInv0[w86 & 0xFF] ^ FInv2[w46 >>> 16 & 0xFF] ^ FInv3[w26 >>> 24 & 0xFF] ^ exp[15];

		// 9
		int w24 = FInv1[w85 >>> 8 & 0xFF] ^ FInv0[w25 & 0xFF] ^ FInv2[w65 >>> 16 & 0xFF] ^ FInv3[w45 >>> 24 & 0xFF] ^ exp[8];
		// The rounds keep the same byte-selection pattern as in decrypt128. Only the round-key
		// offsets move down by 4 words per round, from 44 here down to 4.
		int w44 = FInv1[w25 >>> 8 & 0xFF] ^ FInv0[w45 & 0xFF] ^ FInv2[w85 >>> 16 & 0xFF] ^ FInv3[w65 >>> 24 & 0xFF] ^ exp[9];
		int w64 = FInv1[w45 >>> 8 & 0xFF] ^ FInv0[w65 & 0xFF] ^ FInv2[w25 >>> 16 & 0xFF] ^ FInv3[w85 >>> 24 & 0xFF] ^ exp[10];
		int w84 = FInv1[w65 >>> 8 & 0xFF] ^ FInv0[w85 & 0xFF] ^ FInv2[w45 >>> 16 & 0xFF] ^ FInv3[w25 >>> 24 & 0xFF] ^ exp[11];

		// 10
		int w23 = FInv1[w84 >>> 8 & 0xFF] ^ FInv0[w24 & 0xFF] ^ FInv2[w64 >>> 16 & 0xFF] ^ FInv3[w44 >>> 24 & 0xFF] ^ exp[4];
		int w43 = FInv1[w24 >>> 8 & 0xFF] ^ FInv0[w44 & 0xFF] ^ FInv2[w84 >>> 16 & 0xFF] ^ FInv3[w64 >>> 24 & 0xFF] ^ exp[5];
		int w63 = FInv1[w44 >>> 8 & 0xFF] ^ FInv0[w64 & 0xFF] ^ FInv2[w24 >>> 16 & 0xFF] ^ FInv3[w84 >>> 24 & 0xFF] ^ exp[6];
		int w83 = FInv1[w64 >>> 8 & 0xFF] ^ FInv0[w84 & 0xFF] ^ FInv2[w44 >>> 16 & 0xFF] ^ FInv3[w24 >>> 24 & 0xFF] ^ exp[7];

		// last round
		w0[0] = (LFInv[w83 >>> 8 & 0xFF] << 8) ^ LFInv[w23 & 0xFF] ^ (LFInv[w63 >>> 16 & 0xFF] << 16) ^ (LFInv[w43 >>> 24 & 0xFF] << 24) ^ exp[0];
		// These are the same last-round rules as decrypt128. Every mask of 0xFF limits the index
		// to 0..255, and the unsigned shift (>>>) keeps the top byte from sign-extending, so
		// indexes can never go negative.
		w1[0] = (LFInv[w23 >>> 8 & 0xFF] << 8) ^ LFInv[w43 & 0xFF] ^ (LFInv[w83 >>> 16 & 0xFF] << 16) ^ (LFInv[w63 >>> 24 & 0xFF] << 24) ^ exp[1];
		w2[0] = (LFInv[w43 >>> 8 & 0xFF] << 8) ^ LFInv[w63 & 0xFF] ^ (LFInv[w23 >>> 16 & 0xFF] << 16) ^ (LFInv[w83 >>> 24 & 0xFF] << 24) ^ exp[2];
		w3[0] = (LFInv[w63 >>> 8 & 0xFF] << 8) ^ LFInv[w83 & 0xFF] ^ (LFInv[w43 >>> 16 & 0xFF] << 16) ^ (LFInv[w23 >>> 24 & 0xFF] << 24) ^ exp[3];
	}

   /**
    * All five tables are static and are never filled by this code, so they must be populated before
    * decrypt256 runs. Otherwise the first lookup throws a NullPointerException. Each table is indexed
    * by one byte, so it needs at least 256 entries.
    */
   // Decrypts one block with a 256-bit key schedule; the four state words are
   // read from and written back to the first element of s0..s3.
   public static final void decrypt256(int[] s0, int[] s1, int[] s2, int[] s3, int[] rk) {
     // The state moves through four rotating sets of four words (t0x, t1x, t2x, t3x). Each round
     // reads one set and writes the next, so no round overwrites a word it still needs.
     int rn, t00, t01, t02, t03, t10, t11, t12, t13, t20, t21, t22, t23, t30, t31, t32, t33;

     // The schedule is consumed from the end, four words per round: 56..59 first, 0..3 last. rk
     // must therefore hold at least 60 words. That covers 15 round keys: the initial key addition,
     // 13 table rounds and one final round.
     rn=56;
     t00 = s0[0]; t01 = s1[0]; t02 = s2[0]; t03 = s3[0];

     t00 ^= rk[rn];
     t01 ^= rk[rn+1];
     t02 ^= rk[rn+2];
     t03 ^= rk[rn+3];
     // After this step rn is 52. It falls by 4 after each table round until the thirteenth round
     // uses 4..7.
     rn-=4;

     // Output word i takes byte 0 of word i, byte 1 of word i-1, byte 2 of word i-2 and byte 3 of
     // word i-3 (indices mod 4). That is a rotation in the opposite direction to encryption. For
     // example, t10 reads t00, t03, t02 and t01. The shift is arithmetic, but masking with 255
     // keeps each index in 0..255 even when the word is negative.
     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     // This is the thirteenth and last table round. rn is 4 here, so it uses rk[4..7]. It is not
     // followed by a decrement, because the final round addresses rk[0..3] directly.
     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];

     // The final round uses LFInv and no column mixing. Each looked-up byte is placed back at the
     // byte position it is read for, so LFInv entries must fit in 8 bits, or the shifted values
     // would overlap. Only element 0 of each array is read and written, so each caller's array
     // must have at least one element.
     s0[0] = LFInv[t10 & 255] ^ (LFInv[(t13 >> 8) & 255] << 8) ^ (LFInv[(t12 >> 16) & 255] << 16) ^ (LFInv[(t11 >> 24) & 255] << 24) ^ rk[0];
     s1[0] = LFInv[t11 & 255] ^ (LFInv[(t10 >> 8) & 255] << 8) ^ (LFInv[(t13 >> 16) & 255] << 16) ^ (LFInv[(t12 >> 24) & 255] << 24) ^ rk[1];
     s2[0] = LFInv[t12 & 255] ^ (LFInv[(t11 >> 8) & 255] << 8) ^ (LFInv[(t10 >> 16) & 255] << 16) ^ (LFInv[(t13 >> 24) & 255] << 24) ^ rk[2];
     s3[0] = LFInv[t13 & 255]                                  ^ (LFInv[(t12 >> 8) & 255] << 8) ^ (LFInv[(t11 >> 16) & 255] << 16) ^ (LFInv[(t10 >> 24) & 255] << 24) ^ rk[3];

   }
}
