/*
 * Writes one line per entry of a key listing. Secret and public keys are tagged sec/ssb or pub/sub
 * by whether they are the master key. Strings are written as user ids, and signatures are written
 * only when asked. Any other entry, or a signature when withSignatures is off, writes nothing, not
 * even a line break.
 */
package DormeTo;

import java.util.Vector;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;

/**
 * Lists the packets PgpKeyBlock.listPackets gives, one line each; signatures only when
 * withSignatures.
 */
class KeyPrinter {
	static void print(TextBuffer out, Vector packets, boolean withSignatures) {
		for (Object p : packets) {
			if (p instanceof PGPSecretKey) {
				PGPPublicKey k = ((PGPSecretKey) p).getPublicKey();
				out.append(k.isMasterKey() ? "sec  " : "ssb  ");
				PgpKeyBlock.describeKey(k, out);
			} else if (p instanceof PGPPublicKey) {
				PGPPublicKey k = (PGPPublicKey) p;
				out.append(k.isMasterKey() ? "pub  " : "sub  ");
				PgpKeyBlock.describeKey(k, out);
			} else if (p instanceof String) {
				out.append("uid  " + p);
			} else if (p instanceof PGPSignature && withSignatures) {
				PGPSignature s = (PGPSignature) p;
				// The type prints as two hex digits, so 19 gives 0x13, and the signer key id is
				// padded to 16 hex digits.
				out.append(String.format("sig  0x%02X by 0x%016X ", s.getSignatureType(), s.getKeyID()));
				PgpUtil.formatDate(s.getCreationTime().getTime(), "dd-MMM-yyyy HH:mm:ss", out);
			} else {
				continue;
			}
			out.append("\r\n");
		}
	}
}
