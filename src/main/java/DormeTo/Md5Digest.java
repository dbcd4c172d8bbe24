/*
 * An MD5 digest, made by giving JdkDigest the algorithm name.
 */
package DormeTo;

class Md5Digest extends JdkDigest {
	Md5Digest() {
		super("MD5");
	}
}
