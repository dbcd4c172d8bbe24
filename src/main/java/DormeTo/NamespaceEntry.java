/*
 * Only passes the uri and prefix on to XmlNamespace's constructor.
 */
package DormeTo;

/** A namespace (uri, prefix) recorded in a ResultSink. */
public class NamespaceEntry extends XmlNamespace {
	public NamespaceEntry(String uri, String prefix) {
		super(uri, prefix);
	}
}
