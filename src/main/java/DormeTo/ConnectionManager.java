/*
 * Gives two ways to get an InternalConnection: reuse the one the context holds, or build one from
 * a file.
 */
package DormeTo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** The connection an op works on: the one its script runs with, or one made from a file. */
public class ConnectionManager {
	public static InternalConnection fromContext(ActionContext context) {
		return context.getConnection();
	}

	/** A connection with the settings of the connection string ("Name=Value;...") the file holds; open it next. */
	public static InternalConnection openFromFile(String fileName) throws IOException {
		// The whole file is read as UTF-8 and trimmed, so a trailing newline does not become part
		// of the last value.
		String text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8).trim();
		InternalConnection connection = new InternalConnection(fileName);
		// The raw text is kept as the URL, and it is also parsed into properties below.
		connection.connectionUrl = text;
		// Settings go in one at a time through setProperty, in the Hashtable's order, which is not
		// fixed.
		for (Map.Entry<String, String> e : ConnectionStringParser.parse(text).entrySet())
			connection.setProperty(e.getKey(), e.getValue());
		return connection;
	}
}
