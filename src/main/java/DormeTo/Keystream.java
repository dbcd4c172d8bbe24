/*
 * Each setKey starts a fresh RC4 state. generate encrypts zeros, so out receives raw keystream
 * bytes that continue from the previous call.
 */
package DormeTo;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The RC4 keystream, made by Bouncy Castle's RC4Engine (keys of 1 to 256 bytes); it runs on across
 * generate calls.
 */
class Keystream {
	private RC4Engine rc4;

	public void setKey(byte[] key) {
		rc4 = new RC4Engine();
		rc4.init(true, new KeyParameter(key));
	}

	public void generate(byte[] out) {
		rc4.processBytes(new byte[out.length], 0, out.length, out, 0);
	}
}
