package DormeTo;

class Sha1Digest extends JdkDigest {
	Sha1Digest() {
		super("SHA-1");
	}
}
