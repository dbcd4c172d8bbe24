/*
 * Checks the deflate code against java.util.zip in both directions. ZlibCodec output is inflated
 * by Inflater, and a second ZlibCodec reads the same output back message by message.
 * DeflateEncoder is fed literals and matches by hand to force length-limited Huffman codes.
 * InflaterEngine inflates raw Deflater output fed in 7-byte chunks. Corrupt or cut-off streams
 * must throw ProtocolException with given codes, and sample supplies seeded, compressible input so
 * every run sees the same bytes.
 */
package DormeTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;

class CompressionTest {
	/** Words picked at random: repeats at every distance, plus random bytes now and then. */
	static byte[] sample(int size, long seed) {
		Random r = new Random(seed);
		String[] words = { "eloqua ", "contact", " id=", "campaign", "\n", "email", "0", "activity " };
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while (b.size() < size) {
			// One time in ten a random byte is written before the word, breaking repeats so
			// literals appear as well as matches.
			if (r.nextInt(10) == 0)
				b.write(r.nextInt(256));
			byte[] w = words[r.nextInt(words.length)].getBytes();
			b.write(w, 0, w.length);
		}
		return b.toByteArray();
	}

	static byte[] javaInflate(byte[] z, boolean nowrap) throws Exception {
		Inflater inf = new Inflater(nowrap);
		inf.setInput(z);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[1000];
		int n;
		// The loop goes on while output appears, or while Inflater can still make progress without
		// new input; it stops once finished or out of input.
		while ((n = inf.inflate(buf)) > 0 || !inf.needsInput() && !inf.finished())
			o.write(buf, 0, n);
		return o.toByteArray();
	}

	@Test
	void zlibCodecOutputInflatesWithJavaInflaterAndBackThroughItsOwnInflate() throws Exception {
		byte[] a = sample(40000, 1), b = sample(3000, 2);
		ZlibCodec codec = new ZlibCodec();
		// compress starts the stream and deflate carries it on, so the two outputs joined must
		// inflate as one zlib stream.
		byte[] za = codec.compress(a), zb = codec.deflate(b, 0, b.length);
		byte[] z = new byte[za.length + zb.length];
		System.arraycopy(za, 0, z, 0, za.length);
		System.arraycopy(zb, 0, z, za.length, zb.length);
		// Together the messages must compress to less than half their input size.
		assertTrue(z.length < (a.length + b.length) / 2);
		byte[] both = new byte[a.length + b.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		assertArrayEquals(both, javaInflate(z, false));

		// Each sync-flushed message inflates by itself, the later one using the earlier's history.
		ZlibCodec reader = new ZlibCodec();
		assertArrayEquals(a, reader.inflate(za, 0, za.length));
		assertArrayEquals(b, reader.inflate(zb, 0, zb.length));
	}

	@Test
	void encoderBlocksWithSkewedCountsKeepCodesWithinFifteenBits() throws Exception {
		// Fibonacci counts would give codes of 20+ bits without the length limit.
		DeflateEncoder enc = new DeflateEncoder();
		BitWriter w = new BitWriter();
		ByteArrayOutputStream expect = new ByteArrayOutputStream();
		int f1 = 1, f2 = 1;
		// f2 = f1 + (f1 = f2) shifts the pair (1,1) to (1,2), then (2,3), and so on. Symbol sym is
		// added f1 times, up to 16000 bytes in total.
		for (int sym = 0; sym < 22; sym++, f2 = f1 + (f1 = f2))
			for (int i = 0; i < f1 && expect.size() < 16000; i++) {
				enc.addLiteral(sym);
				expect.write(sym);
			}
		// Each pair is {length, distance}: lengths 3 and 258 are deflate's limits, and distances
		// reach 15000.
		int[][] matches = { { 3, 1 }, { 258, 5 }, { 11, 1025 }, { 130, 12000 }, { 227, 15000 } };
		for (int[] m : matches) {
			byte[] e = expect.toByteArray();
			for (int i = 0; i < m[0]; i++)
				expect.write(e[e.length - m[1] + (i % m[1])]);
			enc.addMatch(m[0], m[1]);
		}
		// The first block is written as non-final; reset then clears the counts so the final block
		// holds only 'x'.
		enc.writeBlock(w, false);
		enc.reset();
		enc.addLiteral('x');
		expect.write('x');
		enc.writeBlock(w, true);
		// The bits are padded to a byte and all pending bytes are taken, giving raw deflate data,
		// which is why nowrap is true.
		w.alignToByte();
		byte[] z = new byte[w.getPending()];
		w.take(z, 0, z.length);
		assertArrayEquals(expect.toByteArray(), javaInflate(z, true));
	}

	/** InflaterEngine fed 7 bytes at a time, emptied 100 bytes at a time. */
	static byte[] engineInflate(byte[] z) {
		InflaterEngine e = new InflaterEngine();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[100];
		int pos = 0;
		while (!e.isFinished()) {
			int n = e.inflate(buf, 0, buf.length);
			o.write(buf, 0, n);
			// New input is given only after a call produces nothing without finishing; the
			// assertion requires the engine to ask for it while bytes remain.
			if (n == 0 && !e.isFinished()) {
				assertTrue(pos < z.length && e.needsInput());
				e.setInput(z, pos, Math.min(7, z.length - pos));
				// pos advances by 7 even after a shorter last chunk, which is harmless because the
				// loop then ends on finish.
				pos += 7;
			}
		}
		return o.toByteArray();
	}

	@Test
	void javaDeflatedStoredFixedAndDynamicBlocksInflateInSmallChunks() {
		byte[][] inputs = { sample(100000, 4), "abcabcabcabc hello hello".getBytes(), sample(120000, 5) };
		int[] levels = { 0, 6, 9 };
		for (int t = 0; t < 3; t++) {
			Deflater d = new Deflater(levels[t], true);
			d.setInput(inputs[t]);
			d.finish();
			// The buffer is the input size plus 1000, so even level 0's stored blocks fit in a
			// single deflate call.
			byte[] z = new byte[inputs[t].length + 1000];
			z = java.util.Arrays.copyOf(z, d.deflate(z));
			// Bits 1 and 2 of the first byte hold the first block's type. Stored (0), fixed (1)
			// and dynamic (2) must each appear once across the three inputs.
			assertEquals(t, (z[0] >> 1) & 3, "block type");
			assertArrayEquals(inputs[t], engineInflate(z));
		}
	}

	@Test
	void corruptOrShortStreamsFailWithTheirCodes() throws Exception {
		InflaterEngine e = new InflaterEngine();
		e.setInput(new byte[] { 7 }, 0, 1); // final block of the reserved type 3
		ProtocolException x = assertThrows(ProtocolException.class, () -> e.inflate(new byte[10], 0, 10));
		assertEquals(101, x.getCode());

		Deflater d = new Deflater();
		d.setInput(sample(5000, 6));
		d.finish();
		byte[] z = new byte[6000];
		int n = d.deflate(z);
		// Only half the compressed bytes are given and the zlib header is expected, so reading to
		// the end must throw code 150.
		ZlibInputStream in = new ZlibInputStream(new GrowableByteStream(java.util.Arrays.copyOf(z, n / 2)));
		in.setZlib(true);
		x = assertThrows(ProtocolException.class, () -> {
			while (in.read(new byte[1000], 0, 1000) > 0) {
			}
		});
		assertEquals(150, x.getCode());
	}
}
