/*
 * Collects the text of every XML Signature element in the xmldsig namespace. findSignatureElements
 * resets state and calls parse, which delivers each node to onNode. onNode captures markup from a
 * Signature start tag through its end tag. The start tag is rebuilt with the in-scope namespace
 * declarations and ancestor attributes so that each stored element stands on its own. The finished
 * captures are then copied into the caller's list.
 */
package DormeTo;

class SignatureFinder extends XmlProcessor {
	
	/**
	 * Completed captures, one string per Signature end tag seen.
	 */
	private StringList signatureElements = new StringList();
	/**
	 * Capture in progress, cleared after each Signature end tag.
	 */
	private TextBuffer normalizedOutput = new TextBuffer();
	/**
	 * True from a Signature start node until its end node; while set, each node's raw markup is appended to
	 * the capture instead of being inspected.
	 */
	private boolean insideSignature;
	
	public SignatureFinder() {
		super(null, new Object());
	}
	
	/**
	 * result is cleared first, so on return it holds only this run's signatures. Progress is
	 * reported as 0 before parsing and 100 after it.
	 */
	public void findSignatureElements(StringList result) {
		logInfo("Finding all signature elements.");
		
		normalizedOutput.clear();
		signatureElements.clear();
		insideSignature = false;		
		result.clear();
		
		reportProgress(0, 0);		
		parse();
		reportProgress(100, 0);
		
		logInfo(formatNumber("{0} signature elements found.", signatureElements.size()));
		for (int i = 0; i < signatureElements.size(); i++) {
			result.add(signatureElements.get(i));
			logDebug(formatNumber("Signarue {0}:", i));
			logDebug(signatureElements.get(i));
		}
		
		logInfo("Finished finding signature elements.");
	}
	
	/**
	 * Progress advances by the byte length of each node's raw markup as TextCodec encodes it.
	 */
	@Override
	protected void onNode(int state, String raw, String prefix, String qname, String content) {
		reportProgress(TextCodec.toBytes(raw).length, 0);
		
		// The end-tag check comes before the capture check, so the end tag is included in the
		// stored text. An inner Signature end tag would close the capture early. An end tag seen
		// outside a capture still stores whatever is buffered plus that tag.
		if ((state == 2) && isElement(qname, "Signature", "http://www.w3.org/2000/09/xmldsig#")) {
			insideSignature = false;
			
			normalizedOutput.append(raw);
			signatureElements.add(normalizedOutput.getText());
			normalizedOutput.clear();
			return;
		} 
		
		if (insideSignature) {
			normalizedOutput.append(raw);
			return;
		}
		
		// The start tag is rebuilt here rather than appended as raw markup, so the stored text
		// keeps its inherited namespace context.
		if ((state == 1) && isElement(qname, "Signature", "http://www.w3.org/2000/09/xmldsig#")) {
			insideSignature = true;
	
			TextBuffer normalized = new TextBuffer();
			logDebug("Found Signature element, starting to normalize");
			writeCanonicalElement(qname, normalized);
			
			normalizedOutput.append(normalized.getText());		
			logDebug("Normalize succeeded.");
			logVerbose(formatText("Signature value with ancestor namespace: {0}", normalized.getText())); 
		}
	}
	
	private void writeCanonicalElement(String qname, TextBuffer to) {
		// Writes "<" and qname, then the ancestor namespace declarations, then the ancestor
		// attributes, then the current namespace keys, and finally ">". Each key list has a
		// parallel value list, and a failed lookup gives an empty value.
		StringList keys = new StringList();
		StringList attrValues = new StringList();
		StringList ancestorNamespaces = new StringList();
		StringList ancestorNamespaceValues = new StringList();
		StringList ancestorNames = new StringList();
		StringList ancestorValues = new StringList();
		
		// collect namespaces.
		NamespaceResolver namespaces = getNamespaces();
		namespaces.collectNamespaceKeys(keys);
		namespaces.collectAncestorNamespaces(ancestorNamespaces);
		
		// collect ancestor atttributes.
		collectAncestorAttributes(ancestorNames);
		for (int i = 0; i < ancestorNames.size(); i++) {
			ancestorValues.add(getAncestorAttribute(ancestorNames.get(i), false));
		}
		
		// collect all values
		TextBuffer value = new TextBuffer();
		for (int i = 0; i < keys.size(); i++) {
			value.clear();
			if (namespaces.lookupNamespace(keys.get(i), value)) {
				attrValues.add(value.getText());
			} else {
				attrValues.add("");
			}
		}
		
		for (int i = 0; i < ancestorNamespaces.size(); i++) {
			value.clear();
			if (namespaces.lookupAncestorNamespace(ancestorNamespaces.get(i), value)) {
				ancestorNamespaceValues.add(value.getText());
			} else {
				ancestorNamespaceValues.add("");
			}
		}
		
		// write start of element
		to.append("<");
		to.append(qname);

		appendAttributes(ancestorNamespaces, ancestorNamespaceValues, to);		
		appendAttributes(ancestorNames, ancestorValues, to);
		appendAttributes(keys, attrValues, to);		
		
		to.append(">");
	}
	
	private void appendAttributes(StringList keys, StringList values, TextBuffer to) {
		// Keys equal to "" are skipped, and values are written as stored between double quotes.
		// For example, key xmlns:ds with value u adds xmlns:ds="u" after a space.
		for (int j = 0; j < keys.size(); j++) {
			if (!sameText(keys.get(j), "")) {
				to.append(" ");
				to.append(keys.get(j));
				to.append("=\"");
				to.append(values.get(j));
				to.append("\"");
			}
		}
	}	
}
