/*
 * Holds a MIME part's header values and content stream, all set through setters, with the text
 * fields starting empty rather than null. getPartFileName and getPartName both return the
 * disposition file name. The content type, disposition, content file name and description have no
 * getters in this class. clone is Object's shallow copy, so a copy shares the same content stream.
 */
package DormeTo;

import java.io.InputStream;

/** One part of a MIME message: headers (type, disposition, file name, description) and content. */
public class MimePart implements Cloneable {
	private String contentType = "";
	private String disposition = "";
	private String fileName = "";
	private String contentFileName = "";
	private String contentDescription = "";
	private InputStream contentStream;

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	/** The file name of the part (the disposition's filename parameter). */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The name of the file the content stream is read from. */
	public void setContentFileName(String contentFileName) {
		this.contentFileName = contentFileName;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public void setContentStream(InputStream contentStream) {
		this.contentStream = contentStream;
	}

	public String getPartFileName() {
		return fileName;
	}

	public String getPartName() {
		return fileName;
	}

	public InputStream getContentStream() {
		return contentStream;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
