package DormeTo;

import java.nio.charset.StandardCharsets;

/** A markup tag written into a Packet: open writes <name a="v" ...>, close writes </name>. */
class TagBase {
	protected String name = "";
	protected String[] attributeNames;
	protected String[] attributeValues;

	public void open(Packet pkt) throws ExceptionUtil {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (int i = 0; attributeNames != null && i < attributeNames.length; i++)
			sb.append(' ').append(attributeNames[i]).append("=\"").append(attributeValues[i]).append('"');
		pkt.append(sb.append('>').toString().getBytes(StandardCharsets.UTF_8));
	}

	public void close(Packet pkt) throws ExceptionUtil {
		pkt.append(("</" + name + ">").getBytes(StandardCharsets.UTF_8));
	}
}
