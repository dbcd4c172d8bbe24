/*
 * Opens the tag through the base class only when it has attribute names, otherwise disables the
 * packet; close runs only for unfinished packets.
 */
package DormeTo;

class EmptyAttributeSkipTag extends TagBase {

	@Override
	public void open(Packet pkt) throws ExceptionUtil {
		if (attributeNames != null && attributeNames.length != 0) {
			super.open(pkt);
		} else {
			pkt.setEnabled(false);
		}
	}

	@Override
	public void close(Packet pkt) throws ExceptionUtil {
		if (!pkt.isFinished()) {
			super.close(pkt);
		}
	}

}
