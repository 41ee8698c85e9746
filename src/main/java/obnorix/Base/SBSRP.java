/*
 * Carries out the number arithmetic of a password-based key exchange over a modulus N and a
 * generator G, using TLInt values from SBMath and hash objects from TElHashFunction. A TSRPContext
 * holds the shared state: srpInitContext creates its salt and eleven numbers, the other routines
 * read or replace those fields, and srpDestroyContext releases them. On the client side,
 * srpPrepareClientX derives x from user name, password and salt, then srpPrepareClientKeyTLS
 * reruns the parameter steps and computes S. On the server side, srpPrepareServerPreKeyTLS runs
 * the K step and then the B step before srpPrepareServerKeyTLS checks A and computes S. Most
 * SBMath calls take one-element arrays so that the callee can hand back a TLInt in slot 0, which
 * the caller then stores.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Every member is static, so the class only groups the tables and routines and holds no
 * per-instance state.
 */
public final class SBSRP 
{
/**
 * One small value per table size, named to match the TSRPPrimes_ arrays below; TSRPPrimesGen_1024
 * is declared further down as a non-final int.
 */
public static final byte TSRPPrimesGen_1536 = 2;
public static final byte TSRPPrimesGen_2048 = 2;
public static final byte TSRPPrimesGen_3072 = 5;
public static final byte TSRPPrimesGen_4096 = 5;
public static final byte TSRPPrimesGen_6144 = 5;
public static final byte TSRPPrimesGen_8192 = 19;



/**
 * One byte table per modulus size, each as long as the size in its name divided by 8 (1024 / 8 =
 * 128 bytes, 8192 / 8 = 1024 bytes); they start zeroed and are filled once by the static block.
 */
public static byte[] TSRPPrimes_1024 = new byte[128];
public static byte[] TSRPPrimes_1536 = new byte[192];
public static byte[] TSRPPrimes_2048 = new byte[256];
public static byte[] TSRPPrimes_3072 = new byte[384];
public static byte[] TSRPPrimes_4096 = new byte[512];
public static byte[] TSRPPrimes_6144 = new byte[768];
public static byte[] TSRPPrimes_8192 = new byte[1024];



final static byte SB_MIN_SRP_SALT_LENGTH = 20;
final static int SB_MAX_SRP_DB_LENGTH = 65536;





public static int TSRPPrimesGen_1024 = 0x2;
final static byte SB_MIN_SRP_PRIME_LENGTH = -128;

final static String SInvalidSRPVerifier = "";
final static String SSRPVerifierTooShort = "";
final static String SSRPDatabaseTooBig = "";

static byte srpSeparatorChar;

/**
 * Runs once when the class loads. Each call passes a string literal, its target table, start 0 and
 * a byte count equal to that table's length (128 up to 1024), so every table is covered from first
 * to last byte. The separator byte that srpPrepareClientX places between name and password is set
 * after the tables.
 */
static
{
    system.fpc_tcon_byte_array_from_string("\ueeaf\u0ab9\uadb3\u8dd6\u9c33\uf80a\ufa8f\uc5e8\u6072\u6187\u75ff\u3c0b\u9ea2\u314c\u9c25\u6576\ud674\udf74\u96ea\u81d3\u383b\u4813\ud692\uc6e0\ue0d5\ud8e2\u50b9\u8be4\u8e49\u5c1d\u6089\udad1\u5dc7\ud7b4\u6154\ud6b6\uce8e\uf4ad\u69b1\u5d49\u8255\u9b29\u7bcf\u1885\uc529\uf566\u660e\u57ec\u68ed\ubc3c\u0572\u6cc0\u2fd4\ucbf4\u976e\uaa9a\ufd51\u38fe\u8376\u435b\u9fc6\u1d2f\uc0eb\u06e3", TSRPPrimes_1024, 0, 128);
    system.fpc_tcon_byte_array_from_string("\u9def\u3caf\ub939\u277a\ub1f1\u2a86\u17a4\u7bbb\udba5\u1df4\u99ac\u4c80\ubeee\ua961\u4b19\ucc4d\u5f4f\u5f55\u6e27\ucbde\u51c6\ua94b\ue460\u7a29\u1558\u903b\ua0d0\uf843\u80b6\u55bb\u9a22\ue8dc\udf02\u8a7c\uec67\uf0d0\u8134\ub1c8\ub979\u8914\u9b60\u9e0b\ue3ba\ub63d\u4754\u8381\udbc5\ub1fc\u764e\u3f4b\u53dd\u9da1\u158b\ufd3e\u2b9c\u8cf5\u6edf\u0195\u3934\u9627\udb2f\ud53d\u24b7\uc486\u6577\u2e43\u7d6c\u7f8c\ue442\u734a\uf7cc\ub7ae\u837c\u264a\ue3a9\ubeb8\u7f8a\u2fe9\ub8b5\u292e\u5a02\u1fff\u5e91\u479e\u8ce7\ua28c\u2442\uc6f3\u1518\u0f93\u499a\u234d\ucf76\ue3fe\ud135\uf9bb", TSRPPrimes_1536, 0, 192);
    system.fpc_tcon_byte_array_from_string("\uac6b\udb41\u324a\u9a9b\uf166\ude5e\u1389\u582f\uaf72\ub665\u1987\uee07\ufc31\u9294\u3db5\u6050\ua373\u29cb\ub4a0\u99ed\u8193\ue075\u7767\ua13d\ud523\u12ab\u4b03\u310d\ucd7f\u48a9\uda04\ufd50\ue808\u3969\uedb7\u67b0\ucf60\u9517\u9a16\u3ab3\u661a\u05fb\ud5fa\uaae8\u2918\ua996\u2f0b\u93b8\u55f9\u7993\uec97\u5eea\ua80d\u740a\udbf4\uff74\u7359\ud041\ud5c3\u3ea7\u1d28\u1e44\u6b14\u773b\uca97\ub43a\u23fb\u8016\u76bd\u207a\u436c\u6481\uf1d2\ub907\u8717\u461a\u5b9d\u32e6\u88f8\u7748\u5445\u23b5\u24b0\ud57d\u5ea7\u7a27\u75d2\uecfa\u032c\ufbdb\uf52f\ub378\u6160\u2790\u04e5\u7ae6\uaf87\u4e73\u03ce\u5329\u9ccc\u041c\u7bc3\u08d8\u2a56\u98f3\ua8d0\uc382\u71ae\u35f8\ue9db\ufbb6\u94b5\uc803\ud89f\u7ae4\u35de\u236d\u525f\u5475\u9b65\ue372\ufcd6\u8ef2\u0fa7\u111f\u9e4a\uff73", TSRPPrimes_2048, 0, 256);
    system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua93a\ud2ca\uffff\uffff\uffff\uffff", TSRPPrimes_3072, 0, 384);
    system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua921\u0801\u1a72\u3c12\ua787\ue6d7\u8871\u9a10\ubdba\u5b26\u99c3\u2718\u6af4\ue23c\u1a94\u6834\ub615\u0bda\u2583\ue9ca\u2ad4\u4ce8\udbbb\uc2db\u04de\u8ef9\u2e8e\ufc14\u1fbe\ucaa6\u287c\u5947\u4e6b\uc05d\u99b2\u964f\ua090\uc3a2\u233b\ua186\u515b\ue7ed\u1f61\u2970\ucee2\ud7af\ub81b\udd76\u2170\u481c\ud006\u9127\ud5b0\u5aa9\u93b4\uea98\u8d8f\uddc1\u86ff\ub7dc\u90a6\uc08f\u4df4\u35c9\u3406\u3199\uffff\uffff\uffff\uffff", TSRPPrimes_4096, 0, 512);
    system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua921\u0801\u1a72\u3c12\ua787\ue6d7\u8871\u9a10\ubdba\u5b26\u99c3\u2718\u6af4\ue23c\u1a94\u6834\ub615\u0bda\u2583\ue9ca\u2ad4\u4ce8\udbbb\uc2db\u04de\u8ef9\u2e8e\ufc14\u1fbe\ucaa6\u287c\u5947\u4e6b\uc05d\u99b2\u964f\ua090\uc3a2\u233b\ua186\u515b\ue7ed\u1f61\u2970\ucee2\ud7af\ub81b\udd76\u2170\u481c\ud006\u9127\ud5b0\u5aa9\u93b4\uea98\u8d8f\uddc1\u86ff\ub7dc\u90a6\uc08f\u4df4\u35c9\u3402\u8492\u36c3\ufab4\ud27c\u7026\uc1d4\udcb2\u6026\u46de\uc975\u1e76\u3dba\u37bd\uf8ff\u9406\uad9e\u530e\ue5db\u382f\u4130\u01ae\ub06a\u53ed\u9027\ud831\u1797\u27b0\u865a\u8918\uda3e\udbeb\ucf9b\u14ed\u44ce\u6cba\uced4\ubb1b\udb7f\u1447\ue6cc\u254b\u3320\u5151\u2bd7\uaf42\u6fb8\uf401\u378c\ud2bf\u5983\uca01\uc64b\u92ec\uf032\uea15\ud172\u1d03\uf482\ud7ce\u6e74\ufef6\ud55e\u702f\u4698\u0c82\ub5a8\u4031\u900b\u1c9e\u59e7\uc97f\ubec7\ue8f3\u23a9\u7a7e\u36cc\u88be\u0f1d\u45b7\uff58\u5ac5\u4bd4\u07b2\u2b41\u54aa\ucc8f\u6d7e\ubf48\ue1d8\u14cc\u5ed2\u0f80\u37e0\ua797\u15ee\uf29b\ue328\u06a1\ud58b\ub7c5\uda76\uf550\uaa3d\u8a1f\ubff0\ueb19\uccb1\ua313\ud55c\uda56\uc9ec\u2ef2\u9632\u387f\ue8d7\u6e3c\u0468\u043e\u8f66\u3f48\u60ee\u12bf\u2d5b\u0b74\u74d6\ue694\uf91e\u6dcc\u4024\uffff\uffff\uffff\uffff", TSRPPrimes_6144, 0, 768);
    system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uc90f\udaa2\u2168\uc234\uc4c6\u628b\u80dc\u1cd1\u2902\u4e08\u8a67\ucc74\u020b\ubea6\u3b13\u9b22\u514a\u0879\u8e34\u04dd\uef95\u19b3\ucd3a\u431b\u302b\u0a6d\uf25f\u1437\u4fe1\u356d\u6d51\uc245\ue485\ub576\u625e\u7ec6\uf44c\u42e9\ua637\ued6b\u0bff\u5cb6\uf406\ub7ed\uee38\u6bfb\u5a89\u9fa5\uae9f\u2411\u7c4b\u1fe6\u4928\u6651\uece4\u5b3d\uc200\u7cb8\ua163\ubf05\u98da\u4836\u1c55\ud39a\u6916\u3fa8\ufd24\ucf5f\u8365\u5d23\udca3\uad96\u1c62\uf356\u2085\u52bb\u9ed5\u2907\u7096\u966d\u670c\u354e\u4abc\u9804\uf174\u6c08\uca18\u217c\u3290\u5e46\u2e36\uce3b\ue39e\u772c\u180e\u8603\u9b27\u83a2\uec07\ua28f\ub5c5\u5df0\u6f4c\u52c9\ude2b\ucbf6\u9558\u1718\u3995\u497c\uea95\u6ae5\u15d2\u2618\u98fa\u0510\u1572\u8e5a\u8aaa\uc42d\uad33\u170d\u0450\u7a33\ua855\u21ab\udf1c\uba64\uecfb\u8504\u58db\uef0a\u8aea\u7157\u5d06\u0c7d\ub397\u0f85\ua6e1\ue4c7\uabf5\uae8c\udb09\u33d7\u1e8c\u94e0\u4a25\u619d\ucee3\ud226\u1ad2\uee6b\uf12f\ufa06\ud98a\u0864\ud876\u0273\u3ec8\u6a64\u521f\u2b18\u177b\u200c\ubbe1\u1757\u7a61\u5d6c\u7709\u88c0\ubad9\u46e2\u08e2\u4fa0\u74e5\uab31\u43db\u5bfc\ue0fd\u108e\u4b82\ud120\ua921\u0801\u1a72\u3c12\ua787\ue6d7\u8871\u9a10\ubdba\u5b26\u99c3\u2718\u6af4\ue23c\u1a94\u6834\ub615\u0bda\u2583\ue9ca\u2ad4\u4ce8\udbbb\uc2db\u04de\u8ef9\u2e8e\ufc14\u1fbe\ucaa6\u287c\u5947\u4e6b\uc05d\u99b2\u964f\ua090\uc3a2\u233b\ua186\u515b\ue7ed\u1f61\u2970\ucee2\ud7af\ub81b\udd76\u2170\u481c\ud006\u9127\ud5b0\u5aa9\u93b4\uea98\u8d8f\uddc1\u86ff\ub7dc\u90a6\uc08f\u4df4\u35c9\u3402\u8492\u36c3\ufab4\ud27c\u7026\uc1d4\udcb2\u6026\u46de\uc975\u1e76\u3dba\u37bd\uf8ff\u9406\uad9e\u530e\ue5db\u382f\u4130\u01ae\ub06a\u53ed\u9027\ud831\u1797\u27b0\u865a\u8918\uda3e\udbeb\ucf9b\u14ed\u44ce\u6cba\uced4\ubb1b\udb7f\u1447\ue6cc\u254b\u3320\u5151\u2bd7\uaf42\u6fb8\uf401\u378c\ud2bf\u5983\uca01\uc64b\u92ec\uf032\uea15\ud172\u1d03\uf482\ud7ce\u6e74\ufef6\ud55e\u702f\u4698\u0c82\ub5a8\u4031\u900b\u1c9e\u59e7\uc97f\ubec7\ue8f3\u23a9\u7a7e\u36cc\u88be\u0f1d\u45b7\uff58\u5ac5\u4bd4\u07b2\u2b41\u54aa\ucc8f\u6d7e\ubf48\ue1d8\u14cc\u5ed2\u0f80\u37e0\ua797\u15ee\uf29b\ue328\u06a1\ud58b\ub7c5\uda76\uf550\uaa3d\u8a1f\ubff0\ueb19\uccb1\ua313\ud55c\uda56\uc9ec\u2ef2\u9632\u387f\ue8d7\u6e3c\u0468\u043e\u8f66\u3f48\u60ee\u12bf\u2d5b\u0b74\u74d6\ue694\uf91e\u6dbe\u1159\u74a3\u926f\u12fe\ue5e4\u3877\u7cb6\ua932\udf8c\ud8be\uc4d0\u73b9\u31ba\u3bc8\u32b6\u8d9d\ud300\u741f\ua7bf\u8afc\u47ed\u2576\uf693\u6ba4\u2466\u3aab\u639c\u5ae4\uf568\u3423\ub474\u2bf1\uc978\u238f\u16cb\ue39d\u652d\ue3fd\ub8be\ufc84\u8ad9\u2222\u2e04\ua403\u7c07\u13eb\u57a8\u1a23\uf0c7\u3473\ufc64\u6cea\u306b\u4bcb\uc886\u2f83\u85dd\ufa9d\u4b7f\ua2c0\u87e8\u7968\u3303\ued5b\udd3a\u062b\u3cf5\ub3a2\u78a6\u6d2a\u13f8\u3f44\uf82d\udf31\u0ee0\u74ab\u6a36\u4597\ue899\ua025\u5dc1\u64f3\u1cc5\u0846\u851d\uf9ab\u4819\u5ded\u7ea1\ub1d5\u10bd\u7ee7\u4d73\ufaf3\u6bc3\u1ecf\ua268\u3590\u46f4\ueb87\u9f92\u4009\u438b\u481c\u6cd7\u889a.\ud5ee\u382b\uc919\u0da6\ufc02\u6e47\u9558\ue447\u5677\ue9aa\u9e30\u50e2\u7656\u94df\uc81f\u56e8\u80b9\u6e71\u60c9\u80dd\u98ed\ud3df\uffff\uffff\uffff\uffff", TSRPPrimes_8192, 0, 1024);
    // ':' between user name and password
    srpSeparatorChar = 58;
}



/**
 * Gives the context an empty, non-null salt and a newly created TLInt for each of its eleven
 * numeric fields, then sets Initialized. Nothing else in this class creates these fields, so this
 * must run before any routine that passes them to SBMath. Because each field starts out equal to a
 * fresh lCreate value, srpPrepareClientParamsTLS and srpPrepareServerPreKeyParamsTLS treat those
 * fields as not yet set.
 */
public final static void srpInitContext( TSRPContext context )  
{
    context.Salt = new byte[ 0 ];
    // lCreate returns the new number in slot 0 of the array rather than as a return value, so each
    // field is read back out of its own one-element array.
    TLInt[] nRef = new TLInt[1];
    SBMath.lCreate(nRef);
    context.N = nRef[0];
    TLInt[] gRef = new TLInt[1];
    SBMath.lCreate(gRef);
    context.G = gRef[0];
    TLInt[] xRef = new TLInt[1];
    SBMath.lCreate(xRef);
    context.X = xRef[0];
    TLInt[] aRef = new TLInt[1];
    SBMath.lCreate(aRef);
    context.A = aRef[0];
    TLInt[] kRef = new TLInt[1];
    SBMath.lCreate(kRef);
    context.K = kRef[0];
    TLInt[] aSmallRef = new TLInt[1];
    SBMath.lCreate(aSmallRef);
    context.A_Small = aSmallRef[0];
    TLInt[] bRef = new TLInt[1];
    SBMath.lCreate(bRef);
    context.B = bRef[0];
    TLInt[] bSmallRef = new TLInt[1];
    SBMath.lCreate(bSmallRef);
    context.B_Small = bSmallRef[0];
    TLInt[] vRef = new TLInt[1];
    SBMath.lCreate(vRef);
    context.V = vRef[0];
    TLInt[] uRef = new TLInt[1];
    SBMath.lCreate(uRef);
    context.U = uRef[0];
    TLInt[] sRef = new TLInt[1];
    SBMath.lCreate(sRef);
    context.S = sRef[0];
    // Initialized becomes true only after all eleven numbers exist, so a failure in any lCreate
    // leaves it unset.
    context.Initialized = true;
}



/**
 * Releases what srpInitContext made: the salt through SBUtils.releaseArray, then each of the
 * eleven numbers through SBMath.lDestroy. The Initialized flag is left as it was.
 */
public final static void srpDestroyContext( TSRPContext context )  
{
    // The salt is wrapped in a one-element array so that releaseArray can replace the reference,
    // and whatever it leaves in slot 0 is stored back into the context.
    byte[][] saltRef = new byte[][] { context.Salt };
    system.fpc_initialize_array_dynarr(saltRef, 0);
    saltRef[0] = context.Salt;
    SBUtils.releaseArray(saltRef);
    context.Salt = saltRef[0];
    // Each number goes through lDestroy in its own array, and the reference left in the slot is
    // written back, so the context never keeps a reference the callee has swapped out.
    TLInt[] nRef = new TLInt[] { context.N };
    SBMath.lDestroy(nRef);
    context.N = nRef[0];
    TLInt[] gRef = new TLInt[] { context.G };
    SBMath.lDestroy(gRef);
    context.G = gRef[0];
    TLInt[] xRef = new TLInt[] { context.X };
    SBMath.lDestroy(xRef);
    context.X = xRef[0];
    TLInt[] aRef = new TLInt[] { context.A };
    SBMath.lDestroy(aRef);
    context.A = aRef[0];
    TLInt[] kRef = new TLInt[] { context.K };
    SBMath.lDestroy(kRef);
    context.K = kRef[0];
    TLInt[] aSmallRef = new TLInt[] { context.A_Small };
    SBMath.lDestroy(aSmallRef);
    context.A_Small = aSmallRef[0];
    TLInt[] bRef = new TLInt[] { context.B };
    SBMath.lDestroy(bRef);
    context.B = bRef[0];
    TLInt[] bSmallRef = new TLInt[] { context.B_Small };
    SBMath.lDestroy(bSmallRef);
    context.B_Small = bSmallRef[0];
    TLInt[] vRef = new TLInt[] { context.V };
    SBMath.lDestroy(vRef);
    context.V = vRef[0];
    TLInt[] uRef = new TLInt[] { context.U };
    SBMath.lDestroy(uRef);
    context.U = uRef[0];
    TLInt[] sRef = new TLInt[] { context.S };
    SBMath.lDestroy(sRef);
    context.S = sRef[0];
}





/**
 * Server setup in one pass. It hashes the hex texts of N and G into K and reduces K mod N, draws a
 * random b, and sets B = (V * K + g^b mod N) mod N. N, G and V must be set beforehand, and K,
 * B_Small and B are replaced. The byte buffer NS is released in finally whether or not a step
 * throws.
 */
public final static void srpServerInit( TSRPContext context )  
{
    byte[] NS = new byte[]{};
    try 
    {
    	// Repeats while the first hex digit is '0', each pass taking the substring that starts at
    	// position 2 so that one leading '0' is dropped; a value whose text is all zeros ends up
    	// empty.
    	String NStr = SBMath.lToStr(context.N);
    	
    	while( ( ( NStr == null ? 0 : NStr.length() ) > 0 && NStr.charAt( 0 ) == '0' ) )
    	{
    		{
    		    {
    		        NStr = SBStrUtils.stringSubstring(NStr, 2, ( NStr == null ? 0 : NStr.length() ));
    		    }
    		};
    	}
    	
    	if (( NStr == null ? 0 : NStr.length() ) == 0)
    		NStr = "" ;
    	
    	if (odd(( NStr == null ? 0 : NStr.length() )))
    	{
    	   String[] padRef = new String[] { NStr };
    	   system.fpc_initialize_array_unicodestring(padRef, 0);
    	   padRef[0] = NStr;
    	   system.fpc_unicodestr_concat(padRef, "" , NStr);
    	   NStr = padRef[0];
    	} 
    
    	// G's hex text loses its leading '0' digits the same way as N's.
    	String gStr = SBMath.lToStr(context.G);
    	while( ( ( gStr == null ? 0 : gStr.length() ) > 0 && gStr.charAt( 0 ) == '0' ) )
    	{
    		{
    		    {
    		        gStr = SBStrUtils.stringSubstring(gStr, 2, ( gStr == null ? 0 : gStr.length() ));
    		    }
    		};
    	}    
    	
    	while( ( ( NStr == null ? 0 : NStr.length( ) ) > ( gStr == null ? 0 : gStr.length( ) ) ) )
    	{
    		String[] padRef = new String[] { gStr };
    		system.fpc_initialize_array_unicodestring(padRef, 0);
    		padRef[0] = gStr;
    		system.fpc_unicodestr_concat(padRef, "", gStr);
    		gStr = padRef[0];
    	}
    
    	// N's digits come first and G's follow them in one string, which becomes the hash input
    	// once decoded.
    	String[] joinRef = new String[] { NStr };
    	system.fpc_initialize_array_unicodestring(joinRef, 0);
    	joinRef[0] = NStr;
    	system.fpc_unicodestr_concat(joinRef, NStr, gStr);
    	NStr = joinRef[0];
    	// Two hex digits make one byte, so the count is half the digit count (512 digits give 256
    	// bytes); the shift rounds an odd count down.
    	int[] lenRef = new int[] { ( NStr == null ? 0 : NStr.length( ) ) >>> 1 };
    	NS = (byte[])system.fpc_setlength_dynarr_generic(NS, new byte[lenRef[0]], false, true);
    	// stringToBinary decodes the joined hex into NS, and lenRef gives it the buffer size, with
    	// room for the callee to report a count back.
    	SBBufferUtils.stringToBinary(NStr, NS, lenRef);
    	// Built with algorithm id 28929 and no crypto provider; every hash object in this class is
    	// created with that same id.
    	TElHashFunction HashFunction = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
    	HashFunction.update( NS, 0, ( NS != null ? NS.length : 0 ) );
    	// From here NS holds the digest instead of the hash input, and the digest is the buffer
    	// that the finally block releases.
    	NS = HashFunction.finish(  );
    	String KStr = SBBufferUtils.binaryToString( NS );
    	Object[] hashFnRef = new Object[] { HashFunction };
    	SBUtils.freeAndNil(hashFnRef);
    	HashFunction = (TElHashFunction)hashFnRef[0];
    	TLInt[] kRef = new TLInt[] { context.K };
    	// lInit reads the digest's hex text as a number, and lModEx then reduces it mod N, so K
    	// ends in the range 0 to N - 1.
    	SBMath.lInit(kRef, KStr);
    	context.K = kRef[0];
    	TLInt[] kModRef = new TLInt[] { context.K };
    	SBMath.lModEx(context.K, context.N, kModRef);
    	context.K = kModRef[0];
    	TLInt[] bSmallRef = new TLInt[] { context.B_Small };
    	// b is drawn by lGenerate with size argument 16, replacing whatever B_Small held before.
    	SBMath.lGenerate(bSmallRef, 16);
    	context.B_Small = bSmallRef[0];
    	TLInt[] kgXRef = new TLInt[1];
    	SBMath.lCreate(kgXRef);
    	TLInt kgX = kgXRef[0];
    	TLInt[] gBRef = new TLInt[1];
    	SBMath.lCreate(gBRef);
    	TLInt gB = gBRef[0];
    	TLInt[] multRef = new TLInt[] { kgX };
    	// kgX = V * K, left unreduced here, because the sum is reduced once further down.
    	SBMath.lMult(context.V, context.K, multRef);
    	kgX = multRef[0];
    	TLInt[] powRef = new TLInt[] { gB };
    	TSBMathProgressFunc p = new TSBMathProgressFunc();
    	// gB = g^b mod N, called with a fresh progress object and a null argument, as every
    	// modular power in this class is.
    	SBMath.lmModPower(context.G, context.B_Small, context.N, powRef, p, null, false);
    	gB = powRef[0];
    	TLInt[] bRef = new TLInt[] { context.B };
    	// The sum is formed first and reduced once. Example with N = 23: V * K = 30 and g^b mod N
    	// = 8 give 38, and 38 mod 23 = 15 becomes B.
    	SBMath.lAdd(kgX, gB, bRef);
    	context.B = bRef[0];
    	TLInt[] bModRef = new TLInt[] { context.B };
    	SBMath.lModEx(context.B, context.N, bModRef);
    	context.B = bModRef[0];
    }
    finally
	 {
    	// Runs on success and on failure, releasing NS, which holds the digest, or the decoded
    	// input if hashing never finished.
    	byte[][] nsRef = new byte[][] { NS };
    	system.fpc_initialize_array_dynarr(nsRef, 0);
    	nsRef[0] = NS;
    	SBUtils.releaseArray(nsRef);
    	NS = nsRef[0];
	 } 
}




/**
 * Converts a TLInt to bytes with no fixed width. The buffer starts at lLength(Value) * 4 bytes,
 * lIntToPointerTrunc writes into it and reports through lenRef how many bytes it wrote, and the
 * result is cut to that count. For a value of length 3 the buffer is 12 bytes, and a reported
 * count of 10 gives a 10-byte result. srpGetUTLS and srpGetK use the length of N's result as the
 * padding width for the other values.
 */
public final static byte[] srpLIntToBytesImplicit( TLInt Value )  
{
    byte[] Result = new byte[]{};
    int[] lenRef = new int[] { SBMath.lLength(Value) << 2 };
    Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[lenRef[0]], false, true);
    // Wrapping the buffer lets lIntToPointerTrunc replace the array reference, and the reference
    // it leaves becomes Result.
    byte[][] resultRef = new byte[][] { Result };
    system.fpc_initialize_array_dynarr(resultRef, 0);
    resultRef[0] = Result;
    SBMath.lIntToPointerTrunc(Value, resultRef, lenRef);
    Result = resultRef[0];
    // Resizing to the reported count drops the spare bytes that the four-per-unit estimate left
    // over.
    Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[lenRef[0]], false, true);
    return Result;
}




/**
 * Returns Value's bytes, left-padded with zero bytes up to CheckLength, which is the fixed-width
 * PAD form used in the hash inputs. A value that is already CheckLength bytes or longer is
 * returned as it is and never cut. Example: a 126-byte value with CheckLength 128 gives
 * TargetZeroLen = 2, so two zero bytes are placed in front of it.
 */
public final static byte[] srpLIntToBytesPAD( TLInt Value, int CheckLength )  
{
    byte[] Result = new byte[]{};
    Result = srpLIntToBytesImplicit( Value );
    int TargetZeroLen = CheckLength - ( Result != null ? Result.length : 0 );
    if ( TargetZeroLen > 0 )
    {
    	byte[] Pad = new byte[]{};
    	Pad = (byte[])system.fpc_setlength_dynarr_generic(Pad, new byte[TargetZeroLen], false, true);
    	SBBufferUtils.fillChar(Pad, 0, (byte) ( ( Pad != null ? Pad.length : 0 ) & 0xFF ), 0);
    	// The pad is placed before the value's bytes, not after them.
    	Result = SBBufferUtils.sbConcatArrays( Pad, Result ); 
    }
    return Result;
}



/**
 * Sets U[0] to the hash of PAD(A) followed by PAD(B), each padded to N's byte length, read back as
 * a number. With a 256-byte N the hash input is 512 bytes unless A or B is longer than N, because
 * padding never shortens a value. All five byte buffers are released in the outer finally and the
 * hash object in the inner one, even when a step throws.
 */
public final static void srpGetUTLS( TLInt A, TLInt B, TLInt N, TLInt[] U )  
{
    byte[] hash = SBUtils.emptyArray();
    byte[] NStr = srpLIntToBytesImplicit( N );
    byte[] _AStr = srpLIntToBytesPAD( A, ( NStr != null ? NStr.length : 0 ) );
    byte[] _BStr = srpLIntToBytesPAD( B, ( NStr != null ? NStr.length : 0 ) );
    // A's padded bytes come first and B's second, and swapping them would give a different U.
    byte[] data = SBBufferUtils.sbConcatArrays( _AStr, _BStr );   
    try 
    {
    	// The inner try frees the hash object as soon as the digest exists, before pointerToLInt
    	// turns the digest into U.
    	TElHashFunction HashFunction = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
    	try 
    	{
    		HashFunction.update( data, 0, ( data != null ? data.length : 0 ) );
    		hash = HashFunction.finish(  );
    	}
    	finally
	 	{
	 		Object[] hashFnRef = new Object[] { HashFunction };
	   		SBUtils.freeAndNil(hashFnRef);
	   		HashFunction = (TElHashFunction)hashFnRef[0];
	 	} 
    	TLInt[] uRef = new TLInt[] { U[ 0 ] };
    	// The whole digest becomes U, with no reduction mod N.
    	SBMath.pointerToLInt(uRef, hash, ( hash != null ? hash.length : 0 ));
    	U[ 0 ] = uRef[0];
    }
    finally
	{
	    byte[][] nRef = new byte[][] {NStr}; 
    	system.fpc_initialize_array_dynarr(nRef, 0);
    	nRef[0]=NStr;
    	SBUtils.releaseArray(nRef);
    	NStr = nRef[0];
	    
    	byte[][] aRef = new byte[][] {_AStr}; 
    	system.fpc_initialize_array_dynarr(aRef, 0);
    	aRef[0]=_AStr;
    	SBUtils.releaseArray(aRef);
    	_AStr = aRef[0];
    	
    	byte[][] bRef = new byte[][] {_BStr}; 
    	system.fpc_initialize_array_dynarr(bRef, 0);
    	bRef[0]=_BStr;
    	SBUtils.releaseArray(bRef);
    	_BStr = bRef[0];
    	
    	byte[][] dataRef = new byte[][] {data}; 
    	system.fpc_initialize_array_dynarr(dataRef, 0);
    	dataRef[0]=data;
    	SBUtils.releaseArray(dataRef);
    	data = dataRef[0];
    	
    	byte[][] hashRef = new byte[][] {hash}; 
    	system.fpc_initialize_array_dynarr(hashRef, 0);
    	hashRef[0]=hash;
    	SBUtils.releaseArray(hashRef);
    	hash = hashRef[0];
	} 
}



/**
 * Hex-text way of computing U, used by srpGetClientKey and srpGetServerKey. N, A and B are each
 * turned into hex with their leading '0' digits removed, the A and B texts are joined and decoded
 * to bytes, and the hex of their hash is loaded into U[0]. Comparisons of xbits with string
 * literals choose the length-adjusting steps and how much of the digest becomes U. The finally
 * block releases only the data buffer.
 */
public final static void srpGetU( TLInt N, TLInt A, TLInt B, String xbits, TLInt[] U )  
{
    byte[] data = new byte[]{};
    try 
    {
    	// N's hex loses its leading '0' digits in the same way as in srpServerInit.
    	String xN = SBMath.lToStr( N );
    	
    	while ( ( ( xN == null ? 0 : xN.length() ) > 0 && xN.charAt( 0 ) == '0' ) )
    	{
    		{
    		    {
    		        xN = SBStrUtils.stringSubstring(xN, 2, ( xN == null ? 0 : xN.length() ));
    		    }
    		};
    	}
    	
    	if ( ( xN == null ? 0 : xN.length() ) == 0 )
    		xN = "";
    		    
    	if ( odd( (xN == null ? 0 : xN.length()) ) )
    	{
    		String[] padRef = new String[]{xN};
    		system.fpc_initialize_array_unicodestring(padRef, 0);
    		padRef[0] = xN;
    	    system.fpc_unicodestr_concat(padRef, "", xN);
    	    xN = padRef[0];
    	}
    	
    	// isize keeps N's hex length and is the target that the length-adjusting loop compares A's
    	// text against.
    	int isize = (xN == null ? 0 : xN.length( ));
    	// A's hex loses its leading '0' digits the same way.
    	String AStr = SBMath.lToStr( A );
    	while ( ( (AStr == null ? 0 : AStr.length( )) > 0 && AStr.charAt( 0 ) == '0' ) )
    	{
    		{
    		    {
    		        AStr = SBStrUtils.stringSubstring(AStr,2,  (AStr == null ? 0 : AStr.length( )));
    		    }
    		};
    	}
    	
    	if ( ( AStr == null ? 0 : AStr.length( ) ) == 0 )
    		AStr = "";
    		    
    	if ( ( system.fpc_unicodestr_compare_equal(xbits, "") == 0 || system.fpc_unicodestr_compare_equal(xbits, "") == 0 )
    			&& odd( ( AStr == null ? 0 : AStr.length( ) ) ) )
    	{
    		String[] padRef = new String[]{AStr};
    		system.fpc_initialize_array_unicodestring(padRef, 0);
        	padRef[0] = AStr;
        	system.fpc_unicodestr_concat(padRef, "", AStr);
    	    AStr = padRef[0];
    	}
    	    
    	//the length adjusting
    	if ( system.fpc_unicodestr_compare_equal(xbits, "") == 0 || system.fpc_unicodestr_compare_equal(xbits, "") == 0 )
    	{
    		while ( ( AStr == null ? 0 : AStr.length( ) ) < isize )
    		{
    			String[] padRef = new String[]{AStr};
    			system.fpc_initialize_array_unicodestring(padRef, 0);
    		    padRef[0] = AStr;
    		    system.fpc_unicodestr_concat(padRef, "", AStr);
    		    AStr = padRef[0];
    		}
    	}
    	    
    	// B's hex is stripped in the same manner.
    	String BStr = SBMath.lToStr( B );
    	while( ( (BStr == null ? 0 : BStr.length( ) ) > 0 && BStr.charAt( 0 ) == '0' ) )
    	{
    		{
    		    {
    		        BStr = SBStrUtils.stringSubstring(BStr,2,  (BStr == null ? 0 : BStr.length( )));
    		    }
    		};
    	} 
    	if ( ( BStr == null ? 0 : BStr.length( ) ) == 0 )
    		BStr = "";
    	
    	if ( ( system.fpc_unicodestr_compare_equal(xbits, "") == 0 || system.fpc_unicodestr_compare_equal(xbits, "") == 0 )
    			&& odd( ( BStr == null ? 0 : BStr.length( ) ) ) )
    	{
    		String[] padRef = new String[]{BStr};
    		system.fpc_initialize_array_unicodestring(padRef, 0);
    		padRef[0] = BStr;
    		system.fpc_unicodestr_concat(padRef, "", BStr);
    		BStr = padRef[0];
    	}
    	
    	if ( system.fpc_unicodestr_compare_equal(xbits, "") == 0 || system.fpc_unicodestr_compare_equal(xbits, "") == 0 )
    	{
    		while ( ( BStr == null ? 0 : BStr.length( ) ) < ( AStr == null ? 0 : AStr.length( ) ) )
    		{
    			String[] padRef = new String[]{BStr};
    			system.fpc_initialize_array_unicodestring(padRef, 0);
    			padRef[0] = BStr;
    			system.fpc_unicodestr_concat(padRef, "", BStr);
    			BStr = padRef[0];
    		}
    	}
    	    
    	if ( system.fpc_unicodestr_compare_equal(xbits, "") == 0 )
    		AStr = "";
    	
    	// The current A text is followed by B's text, and the byte count is half the joined digit
    	// count, rounded down for an odd total.
    	String[] joinRef = new String[]{AStr}; 
    	system.fpc_initialize_array_unicodestring(joinRef, 0);
		joinRef[0] = AStr;
		system.fpc_unicodestr_concat(joinRef, AStr, BStr);
		String hexData = joinRef[0];
		int[] lenRef = new int[] { ( hexData == null ? 0 : hexData.length( ) ) >>> 1 };
		data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[lenRef[0]], false, true);
		SBBufferUtils.stringToBinary(hexData, data, lenRef);
		
		// data is replaced by the digest, and UStr holds the digest as hex text.
		TElHashFunction HashFunction = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
		HashFunction.update( data, 0, ( data != null ? data.length : 0 ) );
		data = HashFunction.finish(  );
		String UStr = SBBufferUtils.binaryToString( data );
		Object[] hashFnRef = new Object[] { HashFunction };
		SBUtils.freeAndNil(hashFnRef);
		HashFunction = (TElHashFunction)hashFnRef[0];
		if (( UStr == null ? 0 : UStr.length() ) % 2 == 1)
		{
			String[] padRef = new String[]{UStr};
			system.fpc_initialize_array_unicodestring(padRef, 0);
			padRef[0] = UStr;
			system.fpc_unicodestr_concat(padRef, "", UStr);
			UStr = padRef[0];	     
		} 
		// The xbits comparison decides whether U takes the whole digest text or only the part that
		// stringSubstring(UStr, 1, 4) returns.
		if (system.fpc_unicodestr_compare_equal(xbits, "") != 0)
		{
			TLInt[] uRef = new TLInt[] { U[ 0 ] };
			SBMath.lInit(uRef, UStr);
			U[ 0 ] = uRef[0];
		}
		else
		{
			TLInt[] uRef = new TLInt[] { U[ 0 ] };
			SBMath.lInit(uRef, SBStrUtils.stringSubstring(UStr, 1, 4));
			U[ 0 ] = uRef[0];
		}
    }
    finally
	{
	    // Releases data, which holds the digest, or the decoded input if hashing never finished.
	    byte[][] dataRef = new byte[][] {data}; 
    	system.fpc_initialize_array_dynarr(dataRef, 0);
    	dataRef[0]=data;
    	SBUtils.releaseArray(dataRef);
    	data = dataRef[0];
	} 
}




/**
 * Works on tempVar, which fpcDeepCopy fills from context. It draws A_Small with size argument 16,
 * the same size srpServerInit uses for b, and computes tempVar.A = G^A_Small mod N with the copy's
 * G and N.
 */
public final static void srpGetA( TSRPContext context )  
{
    TSRPContext tempVar = new TSRPContext();
    context.fpcDeepCopy( tempVar );
    TLInt[] aSmallRef = new TLInt[] { tempVar.A_Small };
    SBMath.lGenerate(aSmallRef, 16);
    tempVar.A_Small = aSmallRef[0];
    TLInt[] aRef = new TLInt[]{tempVar.A};
    SBMath.lmModPower(tempVar.G, tempVar.A_Small, tempVar.N, aRef, new TSBMathProgressFunc() ,null, false);
    tempVar.A= aRef[0];
}




/**
 * Works on tempVar, the copy filled from context. It draws B_Small with size argument 16 and
 * computes tempVar.B = (G^B_Small mod N + K * V) mod N. The three temporaries are created before
 * the try so that the finally block can always destroy them.
 */
public final static void srpGetB( TSRPContext context )  
{
    TSRPContext tempVar = new TSRPContext();
    context.fpcDeepCopy( tempVar );
    TLInt[] gbRef = new TLInt[1];
    SBMath.lCreate(gbRef);
    TLInt g_btmp = gbRef[0];
    TLInt[] kvRef = new TLInt[1];
    SBMath.lCreate(kvRef);
    TLInt kv = kvRef[0];
    TLInt[] temporaryRef = new TLInt[1];
    SBMath.lCreate(temporaryRef);
    TLInt temporary = temporaryRef[0];
    try 
    {
    	TLInt[] bSmallRef = new TLInt[] { tempVar.B_Small };
    	SBMath.lGenerate(bSmallRef, 16);
    	tempVar.B_Small = bSmallRef[0];
    	TSBMathProgressFunc p = new TSBMathProgressFunc();
    	TLInt[] powRef = new TLInt[]{ g_btmp };
    	// g^b is reduced mod N first, but K * V is not, so the sum can exceed N until the final
    	// lModEx reduces it.
    	SBMath.lmModPower(tempVar.G, tempVar.B_Small, tempVar.N, powRef, p, null, false);
    	g_btmp = powRef[0];
    	TLInt[] multRef = new TLInt[]{kv};
    	SBMath.lMult(tempVar.K, tempVar.V, multRef);
    	kv=multRef[0];
    	TLInt[] sumRef = new TLInt[]{temporary};
    	SBMath.lAdd(g_btmp, kv, sumRef);
    	temporary=sumRef[0];
    	TLInt[] bRef = new TLInt[] { tempVar.B };
    	SBMath.lModEx(temporary, tempVar.N, bRef);
    	tempVar.B = bRef[0];
    }
    finally
	{
	    TLInt[] destroyRef = new TLInt[] { g_btmp };
	    SBMath.lDestroy(destroyRef);
	    g_btmp = destroyRef[0];
	    destroyRef = new TLInt[] { kv };
	    SBMath.lDestroy(destroyRef);
	    kv = destroyRef[0];
	    destroyRef = new TLInt[] { temporary };
	    SBMath.lDestroy(destroyRef);
	    temporary = destroyRef[0];
	}    
}




public final static void srpGetK( TSRPContext context )  
{
     // k = SHA1(N | PAD(g))
     TSRPContext tempVar = new TSRPContext();
     
     context.fpcDeepCopy( tempVar );
     
     // N's own byte length sets the pad width, so N itself is never padded and g is stretched to
     // match it.
     byte[] NStr = srpLIntToBytesImplicit( tempVar.N );
     byte[] gNStr = srpLIntToBytesPAD( tempVar.G, ( NStr != null ? NStr.length : 0 ) );
     
     // N's bytes come first and padded g follows, which is the order the hash input needs.
     byte[] intermediate = SBBufferUtils.sbConcatArrays( NStr, gNStr );
     
     byte[] hash = SBUtils.emptyArray();
     try 
     {
    	 TElHashFunction HashFunction = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
		 try 
		 {
			HashFunction.update( intermediate, 0, ( intermediate != null ? intermediate.length : 0 ) );
			hash = HashFunction.finish(  );  
		 }
		 finally
		 {
		 	Object[] hashFnRef = new Object[] { HashFunction };
		 	SBUtils.freeAndNil(hashFnRef);
		 	HashFunction = (TElHashFunction)hashFnRef[0];
		 } 
		 TLInt[] kRef = new TLInt[] { tempVar.K };
		 // The four-argument pointerToLInt, starting at 0, reads the whole digest; unlike
		 // srpServerInit, K is not reduced mod N here.
		 SBMath.pointerToLInt(kRef, hash, 0, ( hash != null ? hash.length : 0 ));
		 // pointerToLInt makes a new number, so it goes into the caller's context, not the copy
		 context.K = kRef[0];
     }
     finally
 	 {
 		// All four buffers are released even if hashing or the number conversion throws.
 		byte[][] nRef = new byte[][] { NStr };
 		system.fpc_initialize_array_dynarr(nRef, 0);
 		nRef[0] = NStr;
 		SBUtils.releaseArray(nRef);
 		NStr = nRef[0]; 		
 		
 		byte[][] gRef = new byte[][] { gNStr };
  		system.fpc_initialize_array_dynarr(gRef, 0);
  		gRef[0] = gNStr;
  		SBUtils.releaseArray(gRef);
  		gNStr = gRef[0]; 
  		
  		byte[][] intermediateRef = new byte[][] { intermediate };
  		system.fpc_initialize_array_dynarr(intermediateRef, 0);
  		intermediateRef[0] = intermediate;
  		SBUtils.releaseArray(intermediateRef);
  		intermediate = intermediateRef[0];
  		
  		byte[][] hashRef = new byte[][] { hash };
  		system.fpc_initialize_array_dynarr(hashRef, 0);
  		hashRef[0] = hash;
  		SBUtils.releaseArray(hashRef);
  		hash = hashRef[0];
 	 } 
}




/**
 * Derives the private value x from credentials in two hash passes, releasing each intermediate
 * buffer once it has been hashed or copied. User name and password are taken as UTF-8 with the
 * separator byte between them, so user "u" and password "p" give the 3-byte input 'u', 58, 'p'.
 * The inner digest is appended to salt, hashed again, and the result is loaded into x[0].
 */
public final static void srpPrepareClientX( String username, String password, byte[] salt, TLInt[] x )  
{
     // x = SHA1(salt | SHA1(username | ':' | password))
     byte[] intermediate = SBBufferUtils.sbConcatArrays( SBBufferUtils.sbConcatArrays( SBStrUtils.strToUTF8( username ),
    		 (byte) ( srpSeparatorChar & 0xFF ) ), SBStrUtils.strToUTF8( password ) );
     
     // The hash object is freed in finally even when update or finish throws.
     TElHashFunction HashFunction = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
     byte[] hash;
     try 
     {
    	 HashFunction.update( intermediate, 0, ( intermediate != null ? intermediate.length : 0 ) );
    	 hash = HashFunction.finish();
     }
     finally
	 {	
		Object[] hashFnRef = new Object[] { HashFunction };
		SBUtils.freeAndNil(hashFnRef);
		HashFunction = (TElHashFunction)hashFnRef[0];
	 } 
     byte[][] intermediateRef = new byte[][] {intermediate}; 
     system.fpc_initialize_array_dynarr(intermediateRef, 0);
     intermediateRef[0]=intermediate;
     SBUtils.releaseArray(intermediateRef);
     intermediate = intermediateRef[0];
     
     // The salt's bytes come before the inner digest.
     byte[] data = SBBufferUtils.sbConcatArrays( salt, hash );
     byte[][] hashRef = new byte[][] { hash };
     system.fpc_initialize_array_dynarr(hashRef, 0);
     hashRef[0] = hash;
     SBUtils.releaseArray(hashRef);
     hash = hashRef[0];
     
     // A second, separate hash object handles the salted pass, so no state carries over from the
     // first digest.
     TElHashFunction SaltedHashFunction = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
     byte[] secret;
     try 
     {
    	 SaltedHashFunction.update( data, 0, ( data != null ? data.length : 0 ) );
    	 secret = SaltedHashFunction.finish();
     }
     finally
	 {	
		Object[] hashFnRef = new Object[] { SaltedHashFunction };
		SBUtils.freeAndNil(hashFnRef);
		SaltedHashFunction = (TElHashFunction)hashFnRef[0];
	 } 
     byte[][] dataRef = new byte[][] {data}; 
     system.fpc_initialize_array_dynarr(dataRef, 0);
     dataRef[0]=data;
     SBUtils.releaseArray(dataRef);
     data = dataRef[0];
     
     TLInt[] xRef = new TLInt[] { x[ 0 ] };
     // The whole second digest becomes x, with no reduction mod N.
     SBMath.pointerToLInt(xRef, secret, ( secret != null ? secret.length : 0 ));
     x[ 0 ] = xRef[0];
     
     byte[][] secretRef = new byte[][] { secret };
     system.fpc_initialize_array_dynarr(secretRef, 0);
     secretRef[0] = secret;
     SBUtils.releaseArray(secretRef);
     secret = secretRef[0]; 
}






/**
 * True when the lowest bit is set, which also holds for negative values, since -3 & 1 is 1.
 */
final static boolean odd( int value )  
{
    return (value & 1) == 1;
}



 



public final static void srpGetNewServerData( String username, String password, TSSRPPrimeLen primes, byte[][] N, byte[][] g, byte[][] salt, byte[][] v )  
{
}




/**
 * Computes a hash-based multiplier from a and b, with mode picking the branch by comparison with
 * string literals. In the hashing branch, a's hex (leading '0' digits removed) is followed by b's
 * hex, decoded to bytes, hashed, read as a number and reduced mod a. With a = N and b = G, this
 * runs the same steps srpServerInit uses to form K. The other branches load result[0] through
 * lInit from a literal, and k is released in finally.
 */
final static void genMulty( TLInt a, TLInt b, String mode, TLInt[] result )  
{
    byte[] k = new byte[]{};
    try 
    {

    	if (system.fpc_unicodestr_compare_equal(mode, "") == 0)
    	{
    	    TLInt[] resultRef = new TLInt[] { result[ 0 ] };
    	    SBMath.lInit(resultRef, "");
    	    result[ 0 ] = resultRef[0];
    	}
    	else if (system.fpc_unicodestr_compare_equal(mode, "") == 0)
    	{
    	    TLInt[] resultRef = new TLInt[] { result[ 0 ] };
    	    SBMath.lInit(resultRef, "");
    	    result[ 0 ] = resultRef[0];
    	}
    	else if ((system.fpc_unicodestr_compare_equal(mode, "") == 0) || (system.fpc_unicodestr_compare_equal(mode, "") == 0))
    	{
    	    // a's hex loses its leading '0' digits one at a time, as elsewhere in this class.
    	    String As = SBMath.lToStr( a );
    	    while ( ( ( As == null ? 0 : As.length( ) ) > 0 && As.charAt( 0 ) == '0' ) )
    	    {
    	    	{
    	    	    {
    	    	        As = SBStrUtils.stringSubstring(As,2,  (As == null ? 0 : As.length( )));
    	    	    }
    	    	};
    	    }
    	    if ( ( As == null ? 0 : As.length( ) ) == 0 )
    	    	As = "";
    	    
    	    if ( odd( (As == null ? 0 : As.length( )) ) )
    	    {
    	    	String[] padRef = new String[] { As };
    	    	system.fpc_initialize_array_unicodestring(padRef, 0);
    	    	padRef[0] = As;
    	    	system.fpc_unicodestr_concat(padRef, "" , As);
    	    	As = padRef[0];
    	    }
    	    // isize keeps a's hex length, the target that b's text is compared against.
    	    int isize = ( As == null ? 0 : As.length( ) );
    	    String Bs = SBMath.lToStr( b );
    	    while ( ( ( Bs == null ? 0 : Bs.length( ) ) > 0 && Bs.charAt( 0 ) == '0' ) )
    	    {
    	    	{
    	    	    {
    	    	        Bs = SBStrUtils.stringSubstring(Bs,2,  (Bs == null ? 0 : Bs.length( )));
    	    	        
    	    	    }
    	    	};
    	    }
    	    
    	    //the length adjusting
    	    while ( ( ( Bs == null ? 0 : Bs.length( ) ) < isize ) )
    	    {
    	    	String[] padRef = new String[] { Bs };
    	    	system.fpc_initialize_array_unicodestring(padRef, 0);
    	    	padRef[0] = Bs;
    	    	system.fpc_unicodestr_concat(padRef, "" , Bs);
    	    	Bs = padRef[0];
    	    }
    	    
    	    // The join result is stored in Bs, so from here Bs holds a's digits followed by b's,
    	    // not b alone.
    	    String[] joinRef = new String[] { As };
    	    system.fpc_initialize_array_unicodestring(joinRef, 0);
    	    joinRef[0] = As;
    	    system.fpc_unicodestr_concat(joinRef, As , Bs);
    	    Bs = joinRef[0];
    	    // Half the joined digit count gives the byte count, and stringToBinary decodes into k.
    	    int[] lenRef = new int[] { ( Bs == null ? 0 : Bs.length( ) ) >>> 1 };
    	    k = (byte[])system.fpc_setlength_dynarr_generic(k, new byte[lenRef[0]], false, true);
    	    SBBufferUtils.stringToBinary(Bs, k, lenRef);
    	    
    	    // k is replaced by its own digest, which is what finally releases on success.
    	    TElHashFunction HashFinal = new TElHashFunction( 28929, (TElCustomCryptoProvider) null );
    	    HashFinal.update( k, 0, ( k != null ? k.length : 0 ) );
    	    k = HashFinal.finish(  );
    	    Object[] hashFnRef = new Object[] { HashFinal };
    	    SBUtils.freeAndNil(hashFnRef);
    	    HashFinal = (TElHashFunction)hashFnRef[0];
    	    String Ks = SBBufferUtils.binaryToString( k );    
    	    TLInt[] resultRef = new TLInt[] { result[ 0 ] };
    	    SBMath.lInit(resultRef, Ks);
    	    result[ 0 ] = resultRef[0];
    	    // Reduces the hashed value mod a, so with a = N the multiplier lies in 0 to N - 1.
    	    TLInt[] modRef = new TLInt[] { result[ 0 ] };
    	    SBMath.lModEx(result[ 0 ], a, modRef);
    	    result[ 0 ] = modRef[0];
    	    
        }
    	else
    	{
    	    TLInt[] resultRef = new TLInt[] { result[ 0 ] };
    	    SBMath.lInit(resultRef, "");
    	    result[ 0 ] = resultRef[0];
    	}
    }
    finally
	{
	    // Runs on every path, so the decoded input or the digest in k never outlives the call.
	    byte[][] kRef = new byte[][] { k };
	    system.fpc_initialize_array_dynarr(kRef, 0);
	    kRef[0] = k;
	    SBUtils.releaseArray(kRef);
	    k = kRef[0];
	} 
}




/*
TLS SRP parameters and calculations:

A = g^a % N
B = (kv + g^b) % N
u = SHA1(PAD(A) | PAD(B))
k = SHA1(N | PAD(g))
PAD(x) means a byte array of the length of N with zeros in the beginning

Client
------
S = (B - kg^x) ^ (a + ux) % N

Server
------
S = (Av^u) ^ b % N
*/ 
 
final static void srpPrepareClientParamsTLS( TSRPContext context, boolean force )  
{
    // zero value, used to detect parameters that are not set yet
    TLInt[] zeroRef = new TLInt[1];
    SBMath.lCreate(zeroRef);
    TLInt tempVar = zeroRef[0];
    try 
    {
    	// A, U and K are each recomputed when they still equal the fresh zero value, or whenever
    	// force is true. A runs first because srpGetUTLS hashes A together with B, and K depends
    	// only on N and G.
    	if ( SBMath.lEqual(context.A, tempVar) || force )
    	    srpGetA( context );
    
    	// U comes from srpGetUTLS, the padded-bytes form, and is stored back into context.U.
    	if ( SBMath.lEqual(context.U,tempVar) || force )
    	{    
    		TLInt[] uRef = new TLInt[] { context.U };
    		srpGetUTLS( context.A, context.B, context.N, uRef );
    		context.U = uRef[0];
    	}
    	if ( SBMath.lEqual(context.K,tempVar) || force )
    	    srpGetK( context );
    }
    finally
	{
    	// The zero reference is destroyed even if one of the steps throws.
    	TLInt[] destroyRef = new TLInt[] { tempVar };
    	SBMath.lDestroy(destroyRef);
    	tempVar = destroyRef[0];
	}
}




/**
 * Client shared secret: with force true every parameter step reruns, then the body computes S. The
 * context must already hold N, G, X and the server's B. The body itself writes only context.S, and
 * its three temporaries are destroyed in finally.
 */
public final static void srpPrepareClientKeyTLS( TSRPContext context )  
{
    // S = (B - k*g^x) ^ (a + u*x) % N
    srpPrepareClientParamsTLS( context, true );
    TLInt[] gxRef = new TLInt[1];
    SBMath.lCreate(gxRef);
    TLInt GXModP = gxRef[0];
    TLInt[] tempRef = new TLInt[1];
    SBMath.lCreate(tempRef);
    TLInt temp = tempRef[0];
    TLInt[] uxRef = new TLInt[1];
    SBMath.lCreate(uxRef);
    TLInt UX = uxRef[0];
    try 
    {
    	TSBMathProgressFunc p = new TSBMathProgressFunc();
    	TLInt[] powRef = new TLInt[]{ GXModP };
    	// GXModP first holds g^x mod N, and after the product and reduction below it holds K * g^x
    	// mod N.
    	SBMath.lmModPower(context.G, context.X, context.N, powRef, p ,null, false);
    	GXModP = powRef[0];
    	TLInt[] multRef = new TLInt[]{ temp };
    	SBMath.lMult(GXModP, context.K, multRef );
    	temp = multRef[0];
    	TLInt[] modRef = new TLInt[]{ GXModP };
    	SBMath.lModEx(temp, context.N, modRef);
    	GXModP = modRef[0];
    	// When B is not above K * g^x mod N, adding N before subtracting keeps the difference
    	// non-negative. Example: N = 23, B = 5 and K * g^x mod N = 9 give 5 + 23 - 9 = 19, and 19
    	// mod 23 = 19, the same as (5 - 9) mod 23.
    	if ( ! SBMath.lGreater(context.B, GXModP) )
    	{
    		TLInt[] sumRef = new TLInt[]{ temp };
    		SBMath.lAdd(context.B, context.N, sumRef);
    		temp = sumRef[0];
    		TLInt[] diffRef = new TLInt[]{ UX };
    		SBMath.lSub(temp, GXModP, diffRef);
    		UX = diffRef[0];
    		TLInt[] baseRef = new TLInt[]{ GXModP };
    		SBMath.lModEx(UX, context.N, baseRef);
    		GXModP = baseRef[0];
    	}
    	else
    	{
    		// B is larger here, so the plain difference is already positive and only needs
    		// reducing mod N.
    		TLInt[] diffRef = new TLInt[]{ temp };
    		SBMath.lSub(context.B, GXModP, diffRef);
    		temp = diffRef[0];
    		TLInt[] baseRef = new TLInt[]{ GXModP };
    		SBMath.lModEx(temp, context.N, baseRef);
    		GXModP = baseRef[0];
    	}
    	// UX is reused for U * X, and whatever the first branch left in it is no longer needed.
    	TLInt[] productRef = new TLInt[]{ UX };
    	SBMath.lMult(context.U, context.X, productRef );
    	UX = productRef[0];
    	TLInt[] exponentRef = new TLInt[]{ temp };
    	// The exponent a + u * x is left unreduced and passed whole to lmModPower with the base
    	// from either branch.
    	SBMath.lAdd(context.A_Small, UX, exponentRef);
    	temp = exponentRef[0];
    	p = new TSBMathProgressFunc();
    	TLInt[] sRef = new TLInt[]{ context.S };
    	SBMath.lmModPower(GXModP, temp, context.N, sRef, p, null, false);
    	context.S = sRef[0];
    }
    finally
	{
    	// The temporaries are destroyed on every path, while context.S keeps the result.
    	TLInt[] destroyRef = new TLInt[] { GXModP };
    	SBMath.lDestroy(destroyRef);
    	GXModP = destroyRef[0];
    	
    	destroyRef = new TLInt[] { temp };
    	SBMath.lDestroy(destroyRef);
    	temp = destroyRef[0];
    	
    	destroyRef = new TLInt[] { UX };
    	SBMath.lDestroy(destroyRef);
    	UX = destroyRef[0];
	} 
}



final static void srpPrepareServerPreKeyParamsTLS( TSRPContext context, boolean force )  
{
    // zero value, used to detect parameters that are not set yet
    TLInt[] zeroRef = new TLInt[1];
    SBMath.lCreate(zeroRef);
    TLInt tempVar = zeroRef[0];
    try 
    {
    	// K is the only parameter this step handles; it is recomputed when it still equals the
    	// fresh zero value or when force is true.
    	if ( SBMath.lEqual(context.K,tempVar) || force )
    	    srpGetK( context );
    }
    finally
	{
    	TLInt[] destroyRef = new TLInt[] { tempVar };
    	SBMath.lDestroy(destroyRef);
    	tempVar = destroyRef[0];
	}
}



/**
 * Refreshes K with force and then runs srpGetB; K has to come first because the B step multiplies
 * K by V.
 */
public final static void srpPrepareServerPreKeyTLS( TSRPContext context )  
{
    srpPrepareServerPreKeyParamsTLS( context, true );
    srpGetB( context );
}



/**
 * Rejects a client value A that is a multiple of N, zero included. A = N or A = 2N leaves
 * remainder 0 and throws IllegalArgumentException, while A = N + 1 leaves 1 and passes. Both
 * temporaries are destroyed even when it throws.
 */
private static void srpCheckClientPublicValue( TLInt A, TLInt N )  
{
    // A % N must not be zero
    TLInt[] modRef = new TLInt[1];
    SBMath.lCreate(modRef);
    TLInt[] zeroRef = new TLInt[1];
    SBMath.lCreate(zeroRef);
    try 
    {
    	// lModEx writes the remainder into modRef[0], which is then compared with the fresh,
    	// zero-valued TLInt in zeroRef[0].
    	SBMath.lModEx(A, N, modRef);
    	if ( SBMath.lEqual(modRef[0], zeroRef[0]) )
    		throw new IllegalArgumentException("Invalid SRP client public value");
    }
    finally
	{
    	SBMath.lDestroy(modRef);
    	SBMath.lDestroy(zeroRef);
	}
}



/**
 * Server shared secret S = (A * V^U)^B_Small mod N, for a context holding N, A, B, V and B_Small.
 * A is checked before anything is computed, so a rejected A leaves U and S unchanged. U is
 * recomputed from A and B with the padded-bytes hash on every call.
 */
public final static void srpPrepareServerKeyTLS( TSRPContext context )  
{
    // S = (A * v^u) ^ b % N
    srpCheckClientPublicValue( context.A, context.N );
    TLInt[] t1Ref = new TLInt[1];
    SBMath.lCreate(t1Ref);
    TLInt t1 = t1Ref[0];
    TLInt[] t2Ref = new TLInt[1];
    SBMath.lCreate(t2Ref);
    TLInt t2 = t2Ref[0];
    try 
    {
    	TLInt[] uRef = new TLInt[] { context.U };
    	srpGetUTLS( context.A, context.B, context.N, uRef );
    	context.U = uRef[0];
    	TSBMathProgressFunc p = new TSBMathProgressFunc();
    	TLInt[] powRef = new TLInt[]{ t1 };
    	// t1 = V^U mod N.
    	SBMath.lmModPower(context.V, context.U, context.N, powRef, p ,null, false);
    	t1 = powRef[0];
    	TLInt[] multRef = new TLInt[]{ t2 };
    	// t2 = t1 * A is not reduced before the power, which gives the same S as reducing first,
    	// because t2^b and (t2 mod N)^b agree mod N.
    	SBMath.lMult(t1, context.A, multRef );
    	t2 = multRef[0];
    	p = new TSBMathProgressFunc();
    	TLInt[] sRef = new TLInt[]{ context.S };
    	SBMath.lmModPower(t2, context.B_Small, context.N, sRef, p ,null, false);
    	context.S = sRef[0];
    }
    finally
	{
    	// Both temporaries are destroyed whether or not a step throws.
    	TLInt[] destroyRef = new TLInt[] { t1 };
    	SBMath.lDestroy(destroyRef);
    	t1 = destroyRef[0];
    	
    	destroyRef = new TLInt[] { t2 };
    	SBMath.lDestroy(destroyRef);
    	t2 = destroyRef[0];
	} 
}




/**
 * Client secret through the hex-based helpers: the multiplier comes from genMulty(N, G, ...) and U
 * from srpGetU, not from srpGetK and srpGetUTLS. Adding N * k keeps the subtraction positive,
 * because k * (g^x mod N) is below N * k. Example: N = 23, k = 3, g^x mod N = 9 and B = 5 give 5 +
 * 69 - 27 = 47, and 47 mod 23 = 1, the same as (5 - 27) mod 23.
 */
public final static void srpGetClientKey( TSRPContext context )  {
     // S = (B + N*k - k*g^x) ^ (a + u*x) % N
     TLInt[] gXRef = new TLInt[1];
     SBMath.lCreate(gXRef);
     TLInt gXModN = gXRef[0];
     TLInt[] t1Ref = new TLInt[1];
     SBMath.lCreate(t1Ref);
     TLInt T1 = t1Ref[0];
     TLInt[] kgXRef = new TLInt[1];
     SBMath.lCreate(kgXRef);
     TLInt kgX = kgXRef[0];
     TSBMathProgressFunc p = new TSBMathProgressFunc();
     TLInt[] powRef = new TLInt[]{ gXModN };
     SBMath.lmModPower(context.G, context.X, context.N, powRef, p, null, false);
     gXModN = powRef[0];
     TLInt[] multiplierRef = new TLInt[]{ kgX };
     genMulty( context.N, context.G, "", multiplierRef );
     kgX = multiplierRef[0];
     // T1 = (g^x mod N) * k, left unreduced.
     TLInt[] productRef = new TLInt[]{ T1 };
     SBMath.lMult(gXModN, kgX, productRef );
     T1 = productRef[0];
     // The output slots reuse TLInts that are no longer needed (gXModN here, then kgX, nk, T1,
     // bPlusNk, base and u), so none of those names may be read again for their old value once its
     // slot has been reused.
     TLInt[] nkRef = new TLInt[]{ gXModN };
     SBMath.lMult(context.N, kgX, nkRef );
     TLInt nk = nkRef[0];
     TLInt[] sumRef = new TLInt[]{ kgX };
     SBMath.lAdd(context.B, nk, sumRef );
     TLInt bPlusNk = sumRef[0];
     TLInt[] diffRef = new TLInt[]{ nk };
     SBMath.lSub(bPlusNk, T1, diffRef );
     TLInt T2 = diffRef[0];
     TLInt[] modRef = new TLInt[]{ T1 };
     SBMath.lModEx(T2, context.N, modRef );
     TLInt base = modRef[0];
     // lCopy puts the reduced base into T2's slot, and T2 is the base passed to the final power.
     TLInt[] copyRef = new TLInt[] { T2 };
     SBMath.lCopy(copyRef, base);
     T2= copyRef[0];
     TLInt[] uRef = new TLInt[] { bPlusNk };
     // U goes into the slot of bPlusNk and is kept in the local u; context.U is not updated by
     // this method.
     srpGetU( context.N, context.A, context.B, "", uRef );
     TLInt u = uRef[0];
     TLInt[] uxRef = new TLInt[]{ base };
     SBMath.lMult(context.X, u, uxRef );
     TLInt ux = uxRef[0];
     TLInt[] exponentRef = new TLInt[]{ u };
     // The exponent u * x + a is left unreduced, as in srpPrepareClientKeyTLS.
     SBMath.lAdd(ux, context.A_Small, exponentRef );
     TLInt exponent = exponentRef[0];
     SBMath.lToStr(exponent);
     TSBMathProgressFunc p2 = new TSBMathProgressFunc();
     TLInt[] sRef = new TLInt[]{ context.S };
     // S = T2^exponent mod N, stored into context.S.
     SBMath.lmModPower(T2, exponent, context.N, sRef, p2, null, false);
     context.S = sRef[0];
}




/**
 * Same server formula as srpPrepareServerKeyTLS, but U comes from srpGetU and is stored into
 * context.U. A * V^U is reduced mod N before the final power, which gives the same S as leaving it
 * unreduced.
 */
public final static void srpGetServerKey( TSRPContext context )  
{
    // S = (A * v^u % N) ^ b % N
    srpCheckClientPublicValue( context.A, context.N );
    TLInt[] t1Ref = new TLInt[1];
    SBMath.lCreate(t1Ref);
    TLInt T1 = t1Ref[0];
    TLInt[] gARef = new TLInt[1];
    SBMath.lCreate(gARef);
    TLInt gAModN = gARef[0];
    TLInt[] uRef = new TLInt[] { context.U };
    srpGetU( context.N, context.A, context.B, "", uRef );
    context.U = uRef[0];
    TSBMathProgressFunc p = new TSBMathProgressFunc();
    TLInt[] powRef = new TLInt[]{ T1 };
    SBMath.lmModPower(context.V, context.U, context.N, powRef, p, null, false);
    T1 = powRef[0];
    TLInt[] multRef = new TLInt[]{ gAModN };
    // The product V^U mod N times A is formed in gAModN's slot and then reduced into T1's slot,
    // which is read back into gAModN.
    SBMath.lMult(T1, context.A, multRef );
    gAModN = multRef[0];
    TLInt[] modRef = new TLInt[]{ T1 };
    SBMath.lModEx(gAModN, context.N, modRef );
    gAModN = modRef[0];
    p = new TSBMathProgressFunc();
    TLInt[] sRef = new TLInt[]{ context.S };
    // S = (A * V^U mod N)^B_Small mod N, stored into context.S.
    SBMath.lmModPower(gAModN, context.B_Small, context.N, sRef, p ,null, false);
    context.S = sRef[0];
}



/**
 * Byte form of a TLInt through its hex text: adding one before halving rounds up, so 3 digits give
 * 2 bytes and 4 digits also give 2. stringToBinary decodes a second lToStr of the same value into
 * that buffer.
 */
public final static byte[] lIntToBytes( TLInt value )  
{
    byte[] result = new byte[]{};
    String hex = SBMath.lToStr(value);
    int hexlen = ( hex == null ? 0 : hex.length( ) ) + 1;
    int[] lenRef = new int[] { hexlen >>> 1 };
    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[lenRef[0]], false, true);
    SBBufferUtils.stringToBinary(SBMath.lToStr(value), result, lenRef);
    return result; 
}



/**
 * Turns the bytes into hex text with binaryToString and passes the text to lInit through a
 * one-element array holding val.
 */
public final static void lInitBytes( TLInt val, byte[] bytes )  {
    TLInt[] valRef = new TLInt[] { val };
    SBMath.lInit(valRef, SBBufferUtils.binaryToString( bytes ) );
    val = valRef[0];
}



/**
 * Builds a verifier for storage: x comes from srpPrepareClientX, N and G are loaded from their
 * byte forms, V = G^X mod N, and V is written out as bytes. The four TLInts and the work buffer
 * are released in finally on every path.
 */
public final static byte[] srpGenerateVerifier( String username, String password, byte[] nStr, byte[] gStr, byte[] salt )  {
    byte[] result = new byte[]{};
    TLInt[] xRef = new TLInt[1];
    SBMath.lCreate(xRef);
    TLInt X = xRef[0];
    TLInt[] nRef = new TLInt[1];
    SBMath.lCreate(nRef);
    TLInt N = nRef[0];
    TLInt[] gRef = new TLInt[1];
    SBMath.lCreate(gRef);
    TLInt G = gRef[0];
    TLInt[] vRef = new TLInt[1];
    SBMath.lCreate(vRef);
    TLInt V = vRef[0];
    try 
    {
    	xRef = new TLInt[] { X };
    	// x is derived from the credentials and salt before N and G are loaded; it does not depend
    	// on them.
    	srpPrepareClientX( username, password, salt, xRef );
    	X = xRef[0];
    	nRef = new TLInt[] { N };
    	SBMath.pointerToLInt(nRef, nStr, ( nStr != null ? nStr.length : 0 ));
    	N = nRef[0];
    	gRef = new TLInt[] { G };
    	SBMath.pointerToLInt(gRef, gStr, ( gStr != null ? gStr.length : 0 ));
    	G = gRef[0];
    	TSBMathProgressFunc p = new TSBMathProgressFunc();
    	vRef = new TLInt[]{ V };
    	SBMath.lmModPower(G, X, N, vRef, p ,null, false);
    	V = vRef[0];
    	// The buffer holds lLength(V) * 4 bytes, and lIntToPointer reports back through lenRef how
    	// many bytes it wrote.
    	int vsize = SBMath.lLength( V );
    	vsize <<= 2;
    	result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[vsize], false, true);
    	byte[][] resultRef = new byte[][] { result };
    	system.fpc_initialize_array_dynarr(resultRef, 0);
    	resultRef[0] = result;
    	int[] lenRef = new int[] {vsize};
    	SBMath.lIntToPointer(V, resultRef, lenRef);
    	result = resultRef[0];
    	// The return value is worked out before finally runs, so the clone of the first lenRef[0]
    	// bytes is taken before the work buffer held in result is released.
    	return SBBufferUtils.cloneArray(result, 0, lenRef[0]);
    }
    finally
	{
    	byte[][] resultRef = new byte[][] { result };
    	system.fpc_initialize_array_dynarr(resultRef, 0);
    	resultRef[0] = result;
    	SBUtils.releaseArray(resultRef);
    	result = resultRef[0];
    	
    	// Each number is destroyed on every path, including when hashing or the modular power
    	// throws.
    	TLInt[] destroyRef = new TLInt[] { X };
    	SBMath.lDestroy(destroyRef);
    	X = destroyRef[0];
    	
    	destroyRef = new TLInt[] { N };
    	SBMath.lDestroy(destroyRef);
    	N = destroyRef[0];
    	
    	destroyRef = new TLInt[] { G };
    	SBMath.lDestroy(destroyRef);
    	G = destroyRef[0];
    	
    	destroyRef = new TLInt[] { V };
    	SBMath.lDestroy(destroyRef);
    	V = destroyRef[0];
	} 
}
}
