/*
 * Configures a MIME part as an attachment. Every constructor funnels into the four-argument one,
 * which applies only the non-empty strings and a non-null stream, then fixes the disposition to
 * attachment. setFileName and setStream keep the content file name in step with whether a stream
 * is present.
 */
package DormeTo;

import java.io.InputStream;

public class AttachmentPart extends MimePart {
  public AttachmentPart() {
    this("", "", null, "");
  }

  public AttachmentPart(String fileName) {
    this(fileName, "", null, "");
  }

  public AttachmentPart(String fileName, String description) {
    this(description, fileName, null, "");
  }

  public AttachmentPart(String fileName, InputStream contents) {
    this("", fileName, contents, "");
  }

  public AttachmentPart(String fileName, InputStream contents,
      String contentType) {
    this("", fileName, contents, contentType);
  }

  /**
   * All three strings must be non-null, since each is tested with length(); an empty string leaves
   * that property unset. The file name is applied before the stream, so setFileName finds no
   * stream yet, and setStream then names the content from getPartName().
   */
  public AttachmentPart(String description, String fileName,
      InputStream contents, String contentType) {
    if (contentType.length() > 0)
      setContentType(contentType);
    if (description.length() > 0)
      setDescription(description);
    if (fileName.length() > 0)
      setFileName(fileName);
    if (contents != null)
      setStream(contents);
    setDisposition("attachment");
  }

  public String getFileName() {
    return getPartFileName();
  }

  public InputStream getStream() {
    return getContentStream();
  }

  @Override
  public void setFileName(String fileName) {
    super.setFileName(fileName);
    if (getStream() != null)
      setContentFileName(fileName);
  }

  public void setDescription(String description) {
    setContentDescription(description);
  }

  public void setStream(InputStream contents) {
    // A null stream is still stored but leaves the content file name untouched.
    if (contents != null) {
      setContentFileName(getPartName());
    }
    setContentStream(contents);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
