/*
 * Declares no members of its own, so all behavior comes from ByteSource.
 */
package DormeTo;

public class ByteSourceBase extends ByteSource {
}
