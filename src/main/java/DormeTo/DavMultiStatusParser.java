/*
 * Parses a DAV:multistatus document with a small state machine: state 0 looks for multistatus, 1
 * for response, 2 for href or propstat, 3 for status, prop or responsedescription, and 4 is inside
 * prop. Elements it does not recognise are skipped by counting nesting in depth, and textTarget
 * routes element text to whichever buffer is open. In bulk mode the five known properties are
 * gathered and one bulk row is added per propstat. Otherwise each direct child of prop becomes a
 * result row holding its inner XML, and the propstat status is copied onto the rows added during
 * that propstat.
 */
package DormeTo;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses an XML stream that contains a DAV:multistatus document.  Stores the
 * results in a ResultSink.
 */
class DavMultiStatusParser extends XmlHandlerBase {

	/**
	 * Per-propstat text holders; the bulk ones are replaced by the collected buffer when a
	 * property ends and reset after each propstat.
	 */
	private StringBuffer hrefBuffer = new StringBuffer();
	private StringBuffer statusBuffer = new StringBuffer();
	private StringBuffer descriptionBuffer = new StringBuffer();
	private StringBuffer displayNameBuffer = new StringBuffer();
	private StringBuffer contentLanguageBuffer = new StringBuffer();
	private StringBuffer contentLengthBuffer = new StringBuffer();
	private StringBuffer contentTypeBuffer = new StringBuffer();
	private StringBuffer lastModifiedBuffer = new StringBuffer();
	private ResultSink results;
	/**
	 * 0 outside multistatus, 1 inside it, 2 inside response, 3 inside propstat, 4 inside prop.
	 */
	private int state = 0;
	/**
	 * Outside state 4 this counts open skipped elements; inside state 4 it is the nesting level
	 * below prop, so 1 means a direct property child.
	 */
	private int depth;
	/**
	 * Row count when the current propstat began, or -1 when none is open.
	 */
	private int propertyStartIndex = -1;
	/**
	 * Buffer that receives text and CDATA; null means text is dropped, and it is cleared on every
	 * start and end tag.
	 */
	private StringBuffer textTarget;
	/**
	 * Set only while a top-level property is open in non-bulk mode; onChar appends every character
	 * to it.
	 */
	private StringBuffer rawXmlBuffer;
	private XmlWriter xmlWriter;
	/**
	 * Parallel lists: the URI at an index belongs to the prefix at the same index.
	 */
	private Vector namespacePrefixes = new Vector();
	private Vector namespaceUris = new Vector();
	/**
	 * Snapshot of the attributes of the last start tag rebuilt by buildAttributes.
	 */
	private Vector attributes = new Vector();

	DavMultiStatusParser(ResultSink results, Object packet) {
		super(null, packet);
		this.results = results;
		this.setValidating(false);
		// Namespace awareness lets uri plus localName give, for example, "DAV:" + "response" =
		// "DAV:response" whatever prefix the document uses.
		this.setNamespaceAware(true);
	}

	@Override
	protected void onChar(char c) throws XmlParseException{
		if (rawXmlBuffer != null)
			rawXmlBuffer.append(c);
		if (xmlWriter != null)
			xmlWriter.appendChar(c);
		super.onChar(c);
	}

	/**
	 * Rebuilds attribute text for a start tag from every in-scope namespace plus the current
	 * attributes; prefix D bound to "DAV:" and attribute a="1" give ` xmlns:D="DAV:" a="1"`.
	 */
	private String buildAttributes() {
		StringBuffer sb = new StringBuffer();

		for (int i = 0 ; i < namespacePrefixes.size() ; i++) {
			try {
				sb.append(" xmlns:")
						.append((String)namespacePrefixes.elementAt(i))
						.append("=\"")
						.append((String)namespaceUris.elementAt(i))
						.append("\"");
			} catch (Exception ex) {
			}
		}
		for (int i = 0 ; i < currentAttributes.size() ; i++) {
			XmlAttribute a = (XmlAttribute)currentAttributes.elementAt(i);
			try {
				sb.append(" ").append(a.getName())
						.append("=\"")
						.append(a.getValue())
						.append("\"");
			} catch (XmlParseException ex) {
				reportError(ex);
			}
		}

		// A copy, because onEndElement clears this list after building a row's attribute string.
		attributes = (Vector) currentAttributes.clone();

		return sb.toString();
	}

	@Override
	public void onStartElement(String uri, String localName, String qName, boolean selfClosing) {
		String expandedName;
		textTarget = null;
		// Inside a skipped subtree every element only deepens the count; state 4 is exempt because
		// there depth tracks property nesting.
		if (depth > 0 && state != 4) {
			depth++;
			return;
		}
		expandedName = uri + localName;
		switch (state) {
			case 0:
				// looking for: DAV:multistatus
				if (expandedName.equals("DAV:multistatus")) {
					state = 1;
				} else {
					// An unexpected root makes its whole subtree skipped.
					depth++;
				}
				break;
			case 1:
				// loking for: DAV: response
				if (expandedName.equals("DAV:response")) {
					// Each response gets a fresh writer and href buffer, and the writer starts
					// with the rebuilt response start tag.
					state = 2;
					// allocate a result set record
					results.beginResponse();
					// create an XML writer for this response
					xmlWriter = new XmlWriter();
					// create a new href buffer for this response
					hrefBuffer = new StringBuffer();
					// append beginning tag to buffer
					xmlWriter.append("<").append(qName).append(buildAttributes()).append(">");
				} else {
					// unknown, keep searching regardless
					depth++;
				}
				break;
			case 2:
				// looking for DAV:href or DAV:propstat
				if (expandedName.equals("DAV:href")) {
					// set buffer target to be the href buffer
					textTarget = hrefBuffer;
					// Counting href as skipped makes its end tag leave state 2 unchanged through
					// the early return in onEndElement.
					depth++;
				} else if (expandedName.equals("DAV:propstat")) {
					state = 3;
					// save starting index in result set
					propertyStartIndex = results.getCount();
					// create a new status buffer
					statusBuffer = new StringBuffer();
				} else {
					// unknown, keep searching
					depth++;
				}
				break;
			case 3:
				// looking for DAV:status or DAV:prop
				if (expandedName.equals("DAV:status")) {
					// set target
					textTarget = statusBuffer;
					// Treated like href: text goes to the status buffer and the end tag only
					// unwinds depth.
					depth++;
				} else if (expandedName.equals("DAV:prop")) {
					state = 4;
				} else if (expandedName.equals("DAV:responsedescription")) {
					textTarget = descriptionBuffer;
					depth++;
				} else {
					depth++;
				}
				break;
			case 4:
				// 1st deep element
				if (depth == 0) {
					// Only the five listed properties get a fresh buffer; any other property keeps
					// textTarget null and its text is lost.
					if (results.isBulk) {
						if (expandedName.equals("DAV:displayname")) {
							textTarget = new StringBuffer();
						} else if (expandedName.equals("DAV:getcontentlanguage")) {
							textTarget = new StringBuffer();
						} else if (expandedName.equals("DAV:getcontentlength")) {
							textTarget = new StringBuffer();
						} else if (expandedName.equals("DAV:getcontenttype")) {
							textTarget = new StringBuffer();
						} else if (expandedName.equals("DAV:getlastmodified")) {
							textTarget = new StringBuffer();
						}
					} else {
						// Non-bulk rows capture the property as XML, starting with its rebuilt
						// start tag, with "/" added when the tag is self-closing.
						rawXmlBuffer = new StringBuffer();
						rawXmlBuffer.append("<").append(qName).append(buildAttributes()).append((selfClosing?"/":"")+">");
					}
				}
				depth++;
				break;
		}
	}

	@Override
	public void onEndElement(String uri, String localName, String qName, boolean selfClosing) {
		String expandedName;
		// Mirrors onStartElement: closing a skipped element only unwinds depth. Text after an end
		// tag (whitespace between elements) is not part of the element's value.
		if (depth > 0 && state != 4) {
			depth--;
			textTarget = null;
			return;
		}
		switch (state) {
			// Closing multistatus returns to searching for another one.
			case 1:
				state = 0;
				break;
			case 2:
				state = 1;
				// Non-bulk responses are recorded with the href text and the writer's XML; bulk
				// responses are already recorded per propstat.
				if (!results.isBulk) {
					results.addResponse(hrefBuffer.toString(), xmlWriter.toString());
				}
				hrefBuffer = null;
				xmlWriter = null;
				break;
			case 3:
				state = 2;

				if (results.isBulk) {
					// One bulk row per propstat, combining the response href with the property
					// values gathered since the last reset.
					results.addBulkRow(
							hrefBuffer.toString(),
							displayNameBuffer.toString(),
							contentLanguageBuffer.toString(),
							contentLengthBuffer.toString(),
							contentTypeBuffer.toString(),
							lastModifiedBuffer.toString()
					);
				} else {
					try {
						// set error status to property records
						String statusCode = parseStatusCode(statusBuffer.toString());
						String errorString = parseStatusMessage(statusBuffer.toString());
						if (!statusCode.equals("200")) {
							errorString += (descriptionBuffer.length() > 0) ? ": " + descriptionBuffer.toString() : "";
						}
						// Only rows added since this propstat began receive its status, and only
						// when a status element had text.
						if (propertyStartIndex > -1 && statusBuffer.length() > 0) {
							for (int i = propertyStartIndex; i < results.getCount(); i++) {
								ResultRow record = results.getRow(i);
								record.setStatus(errorString);
							}
						}
					} catch (XmlParseException ex) {
					}
				}

				// resets buffers
				displayNameBuffer = new StringBuffer();
				// Cleared so the next propstat does not inherit this one's values.
				contentLanguageBuffer = new StringBuffer();
				contentLengthBuffer = new StringBuffer();
				contentTypeBuffer = new StringBuffer();
				lastModifiedBuffer = new StringBuffer();
				propertyStartIndex = -1;
				statusBuffer = new StringBuffer();
				descriptionBuffer = new StringBuffer();
				break;
			case 4:
				// Depth 0 here means prop itself is closing.
				if (depth == 0) {
					state = 3;
				} else {
					depth--;
					// Back at 0 means a direct child of prop just closed, so its value is stored.
					if (depth == 0) {
						expandedName = uri + localName;
						try {
							if (results.isBulk) {
								if (expandedName.equals("DAV:displayname")) {
									displayNameBuffer = textTarget;
								} else if (expandedName.equals("DAV:getcontentlanguage")) {
									contentLanguageBuffer = textTarget;
								} else if (expandedName.equals("DAV:getcontentlength")) {
									contentLengthBuffer = textTarget;
								} else if (expandedName.equals("DAV:getcontenttype")) {
									contentTypeBuffer = textTarget;
								} else if (expandedName.equals("DAV:getlastmodified")) {
									lastModifiedBuffer = textTarget;
								}
							} else {
								int index = results.getCount();
								// Grows the result set by one and fills the new last row.
								results.setCount(index + 1);
								ResultRow record = results.getRow(index);
								String attributesAsString = "";
								for (int i = 0 ; i < attributes.size() ; i++) {
									if (i > 0) attributesAsString += " ";
									XmlAttribute a = (XmlAttribute)attributes.get(i);
									// Builds space-separated prefix:name="value" pairs from the
									// property's start-tag attributes.
									attributesAsString += a.getPrefix()+":"+a.getName()+"=\""+a.getValue()+"\"";
								}
								attributes.clear();
								// An unprefixed name gives "", which resolveNamespace looks up
								// like any other prefix.
								String prefix = (qName.indexOf(":") >= 0) ? qName.substring(0, qName.indexOf(":")) : "";
								record.setAttributes(attributesAsString);
								record.setName(localName);
								record.setNamespace(resolveNamespace(prefix));
								String rawXml = rawXmlBuffer.toString();
								// Keeps what lies between the first ">" and the last "<":
								// "<D:x>abc</D:x>" gives fromIndex 5, toIndex 8 and the value
								// "abc"; with no later "<" no value is set.
								int fromIndex = rawXml.indexOf(">")+1;
								int toIndex = rawXml.lastIndexOf("<");
								if (fromIndex > 0 && toIndex > fromIndex) {
									rawXml = rawXml.substring(fromIndex, toIndex);
									record.setValue(rawXml);
								}
								rawXmlBuffer = null;
							}
						} catch (XmlParseException ex) {
						}
					}
				}
				break;
		}
		// Text after any end tag belongs to no element, so collection stops.
		textTarget = null;
	}

	@Override
	public void resolveEntity(String entityRef, StringBuffer chars) {
		// Handles the five predefined entities and decimal or hex character references, where
		// "#65" and "#x41" both give 'A'.
		chars.setLength(0);
		if (entityRef.equals("lt")) {
			chars.append("<");
		} else if (entityRef.equals("gt")) {
			chars.append(">");
		} else if (entityRef.equals("amp")) {
			chars.append("&");
		} else if (entityRef.equals("apos")) {
			chars.append("'");
		} else if (entityRef.equals("quot")) {
			chars.append("\"");
		} else if (entityRef.startsWith("#")) {
			try {
				chars.append((char) (entityRef.startsWith("#x") ? Integer.parseInt(entityRef.substring(2), 16) : Integer.parseInt(entityRef.substring(1))));
			} catch (Exception ex) {
			}
		}
		// Unknown or unparsable references are kept literally as "&name;".
		if (chars.length() == 0) {
			chars.append("&" + entityRef + ";");
		}
	}

	/**
	 * Returns the URI of the first recorded entry with this prefix, or "" when none matches.
	 */
	private String resolveNamespace(String prefix) {
		for (int i = 0; i < results.getNamespaces().size(); i++) {
			NamespaceEntry entry = (NamespaceEntry) results.getNamespaces().get(i);
			if (entry.getPrefix().equals(prefix)) {
				return entry.getUri();
			}
		}
		return "";
	}

	/**
	 * The code is the second whitespace-separated token; a status with fewer than two tokens,
	 * including an empty one, counts as "200".
	 */
	protected String parseStatusCode(String status) {
		String code;
		StringTokenizer st = new StringTokenizer(status);
		try {
			st.nextToken();
			code = st.nextToken();
		} catch (NoSuchElementException ex) {
			code = "200";
		}
		return code;
	}

	protected String parseStatusMessage(String status) {
		String code, message;
		StringTokenizer st = new StringTokenizer(status);
		try {
			st.nextToken();
			code = st.nextToken();
			// Math.min keeps the start in range when nothing follows the code: "HTTP/1.1 200"
			// gives min(13, 12) and so "".
			message = status.substring(Math.min(status.indexOf(code) + code.length() + 1, status.length()));
		} catch (NoSuchElementException ex) {
			message = "OK";
		}
		return message;
	}

	@Override
	public void onNamespaceStart(String prefix, String namespace) {
		// The results namespace list holds each URI once, with the prefix first seen for it.
		Vector namespaces = results.getNamespaces();
		// see if we already contain the ns uri
		boolean found = false;
		for (int i = 0; i < namespaces.size(); i++) {
			if (((NamespaceEntry) namespaces.get(i)).getUri().equals(namespace)) {
				found = true;
			}
		}
		if (!found) {
			results.getNamespaces().add(new NamespaceEntry(namespace, prefix));
		}
		// Redeclaring a prefix overwrites its URI in place; its end removes the prefix entirely.
		int existingPrefixIndex = namespacePrefixes.indexOf(prefix);
		if (existingPrefixIndex < 0) {
			namespacePrefixes.addElement(prefix);
			namespaceUris.addElement(namespace);
		} else {
			namespaceUris.setElementAt(namespace, existingPrefixIndex);
		}
	}

	@Override
	public void onNamespaceEnd(String prefix) {
		int idx = namespacePrefixes.indexOf(prefix);
		if (idx > -1) {
			namespacePrefixes.removeElementAt(idx);
			namespaceUris.removeElementAt(idx);
		}
	}

	@Override
	public void onText(String str) {
		if (textTarget != null) {
			textTarget.append(str);
		}
	}

	@Override
	public void onSection(String type, String str) {
		// Only CDATA sections count as text; other section types are ignored.
		if (textTarget != null && type.equals("CDATA")) {
			textTarget.append(str);
		}
	}
}
