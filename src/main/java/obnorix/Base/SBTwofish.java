package obnorix.Base;

// Twofish block cipher (128-bit block; 128, 192 or 256-bit key). Block words are little-endian.
// The expanded key keeps the 40 round subkeys, the S-box key words and, per byte position, the
// key-dependent S-box (the q-permutation chain keyed by the S-box key); MDS multiplies at use.
public final class SBTwofish
{
	static final byte[] Q0 = new byte[256];
	static final byte[] Q1 = new byte[256];
	// column j of the MDS matrix times a byte value, row i in byte i
	static final int[][] MDS = new int[4][256];

	static final int[][] Q0T = {
		{0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4},
		{0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD},
		{0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1},
		{0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA}
	};
	static final int[][] Q1T = {
		{0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5},
		{0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8},
		{0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF},
		{0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA}
	};
	static final int[][] MDS_MATRIX = {
		{0x01, 0xEF, 0x5B, 0x5B},
		{0x5B, 0xEF, 0xEF, 0x01},
		{0xEF, 0x5B, 0x01, 0xEF},
		{0xEF, 0x01, 0xEF, 0x5B}
	};
	static final int[][] RS_MATRIX = {
		{0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E},
		{0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5},
		{0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19},
		{0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03}
	};

	static
	{
		for (int x = 0; x < 256; x++)
		{
			Q0[x] = (byte) qPermute(Q0T, x);
			Q1[x] = (byte) qPermute(Q1T, x);
		}
		for (int j = 0; j < 4; j++)
			for (int v = 0; v < 256; v++)
			{
				int w = 0;
				for (int i = 0; i < 4; i++)
					w |= gfMul(MDS_MATRIX[i][j], v, 0x169) << (8 * i);
				MDS[j][v] = w;
			}
	}

	static final int ror4(int x)
	{
		return ((x >>> 1) | (x << 3)) & 0xF;
	}

	static final int qPermute(int[][] t, int x)
	{
		int a0 = x >>> 4;
		int b0 = x & 0xF;
		int a1 = a0 ^ b0;
		int b1 = (a0 ^ ror4(b0) ^ (8 * a0)) & 0xF;
		int a2 = t[0][a1];
		int b2 = t[1][b1];
		int a3 = a2 ^ b2;
		int b3 = (a2 ^ ror4(b2) ^ (8 * a2)) & 0xF;
		int a4 = t[2][a3];
		int b4 = t[3][b3];
		return (b4 << 4) | a4;
	}

	static final int gfMul(int a, int b, int poly)
	{
		int r = 0;
		while (b != 0)
		{
			if ((b & 1) != 0)
				r ^= a;
			a <<= 1;
			if ((a & 0x100) != 0)
				a ^= poly;
			b >>>= 1;
		}
		return r & 0xFF;
	}

	static final int q0(int x)
	{
		return Q0[x & 0xFF] & 0xFF;
	}

	static final int q1(int x)
	{
		return Q1[x & 0xFF] & 0xFF;
	}

	static final int byteOf(int w, int n)
	{
		return (w >>> (8 * n)) & 0xFF;
	}

	// the keyed q-chain of h for byte position pos, list l of k words
	static final int sChain(int pos, int y, int[] l, int k)
	{
		if (k == 4)
		{
			switch (pos)
			{
			case 0: y = q1(y) ^ byteOf(l[3], 0); break;
			case 1: y = q0(y) ^ byteOf(l[3], 1); break;
			case 2: y = q0(y) ^ byteOf(l[3], 2); break;
			default: y = q1(y) ^ byteOf(l[3], 3); break;
			}
		}
		if (k >= 3)
		{
			switch (pos)
			{
			case 0: y = q1(y) ^ byteOf(l[2], 0); break;
			case 1: y = q1(y) ^ byteOf(l[2], 1); break;
			case 2: y = q0(y) ^ byteOf(l[2], 2); break;
			default: y = q0(y) ^ byteOf(l[2], 3); break;
			}
		}
		switch (pos)
		{
		case 0: return q1(q0(q0(y) ^ byteOf(l[1], 0)) ^ byteOf(l[0], 0));
		case 1: return q0(q0(q1(y) ^ byteOf(l[1], 1)) ^ byteOf(l[0], 1));
		case 2: return q1(q1(q0(y) ^ byteOf(l[1], 2)) ^ byteOf(l[0], 2));
		default: return q0(q1(q1(y) ^ byteOf(l[1], 3)) ^ byteOf(l[0], 3));
		}
	}

	static final int h(int x, int[] l, int k)
	{
		return MDS[0][sChain(0, byteOf(x, 0), l, k)] ^ MDS[1][sChain(1, byteOf(x, 1), l, k)]
			^ MDS[2][sChain(2, byteOf(x, 2), l, k)] ^ MDS[3][sChain(3, byteOf(x, 3), l, k)];
	}

	static final int rsEncode(byte[] key, int offset)
	{
		int w = 0;
		for (int i = 0; i < 4; i++)
		{
			int v = 0;
			for (int j = 0; j < 8; j++)
				v ^= gfMul(RS_MATRIX[i][j], key[offset + j] & 0xFF, 0x14D);
			w |= v << (8 * i);
		}
		return w;
	}

	public static final void expandKey(byte[] key, TTwofishExpandedKey expandedKey)
	{
		int keyLen = key != null ? key.length : 0;
		int k = keyLen <= 16 ? 2 : (keyLen <= 24 ? 3 : 4);
		byte[] material = new byte[8 * k];
		if (keyLen > 0)
			System.arraycopy(key, 0, material, 0, Math.min(keyLen, 8 * k));
		int[] me = new int[k];
		int[] mo = new int[k];
		int[] s = new int[k];
		for (int i = 0; i < k; i++)
		{
			me[i] = SBChaCha20.getLE32(material, 8 * i);
			mo[i] = SBChaCha20.getLE32(material, 8 * i + 4);
			s[k - 1 - i] = rsEncode(material, 8 * i);
		}
		for (int i = 0; i < 20; i++)
		{
			int a = h(2 * i * 0x01010101, me, k);
			int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, mo, k), 8);
			expandedKey.ExpandedKey[2 * i] = a + b;
			expandedKey.ExpandedKey[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		for (int i = 0; i < 4; i++)
			expandedKey.SBoxKey[i] = i < k ? s[i] : 0;
		for (int x = 0; x < 256; x++)
		{
			expandedKey.SBox0[x] = (byte) sChain(0, x, s, k);
			expandedKey.SBox1[x] = (byte) sChain(1, x, s, k);
			expandedKey.SBox2[x] = (byte) sChain(2, x, s, k);
			expandedKey.SBox3[x] = (byte) sChain(3, x, s, k);
		}
		expandedKey.KeyLen = keyLen;
		SBBufferUtils.zeroBytes(material);
	}

	static final int g(TTwofishExpandedKey key, int x)
	{
		return MDS[0][key.SBox0[x & 0xFF] & 0xFF] ^ MDS[1][key.SBox1[(x >>> 8) & 0xFF] & 0xFF]
			^ MDS[2][key.SBox2[(x >>> 16) & 0xFF] & 0xFF] ^ MDS[3][key.SBox3[x >>> 24] & 0xFF];
	}

	public static final void encryptBlock(TTwofishExpandedKey key, int[] a, int[] b, int[] c, int[] d)
	{
		int[] k = key.ExpandedKey;
		int x0 = a[0] ^ k[0];
		int x1 = b[0] ^ k[1];
		int x2 = c[0] ^ k[2];
		int x3 = d[0] ^ k[3];
		for (int r = 0; r < 8; r++)
		{
			int t0 = g(key, x0);
			int t1 = g(key, Integer.rotateLeft(x1, 8));
			x2 = Integer.rotateRight(x2 ^ (t0 + t1 + k[8 + 4 * r]), 1);
			x3 = Integer.rotateLeft(x3, 1) ^ (t0 + 2 * t1 + k[9 + 4 * r]);
			t0 = g(key, x2);
			t1 = g(key, Integer.rotateLeft(x3, 8));
			x0 = Integer.rotateRight(x0 ^ (t0 + t1 + k[10 + 4 * r]), 1);
			x1 = Integer.rotateLeft(x1, 1) ^ (t0 + 2 * t1 + k[11 + 4 * r]);
		}
		a[0] = x2 ^ k[4];
		b[0] = x3 ^ k[5];
		c[0] = x0 ^ k[6];
		d[0] = x1 ^ k[7];
	}

	public static final void decryptBlock(TTwofishExpandedKey key, int[] a, int[] b, int[] c, int[] d)
	{
		int[] k = key.ExpandedKey;
		int x2 = a[0] ^ k[4];
		int x3 = b[0] ^ k[5];
		int x0 = c[0] ^ k[6];
		int x1 = d[0] ^ k[7];
		for (int r = 7; r >= 0; r--)
		{
			int t0 = g(key, x2);
			int t1 = g(key, Integer.rotateLeft(x3, 8));
			x0 = Integer.rotateLeft(x0, 1) ^ (t0 + t1 + k[10 + 4 * r]);
			x1 = Integer.rotateRight(x1 ^ (t0 + 2 * t1 + k[11 + 4 * r]), 1);
			t0 = g(key, x0);
			t1 = g(key, Integer.rotateLeft(x1, 8));
			x2 = Integer.rotateLeft(x2, 1) ^ (t0 + t1 + k[8 + 4 * r]);
			x3 = Integer.rotateRight(x3 ^ (t0 + 2 * t1 + k[9 + 4 * r]), 1);
		}
		a[0] = x0 ^ k[0];
		b[0] = x1 ^ k[1];
		c[0] = x2 ^ k[2];
		d[0] = x3 ^ k[3];
	}
}
