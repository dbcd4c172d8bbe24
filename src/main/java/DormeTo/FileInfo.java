/*
 * Reads file details from a line of values using a template of field names. The constructor splits
 * the template on spaces and semicolons, and parseValues walks the values in step with it, keeping
 * those under filename, filetime and filesize.
 */
package DormeTo;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfo {
  private String[] tokens = null;
  private String value = null;
  private boolean valid = false;
  private long fileSize = 0;
  private String fileTime = "";
  private String fileName = "";

  FileInfo(String value) {
    setValue(value);
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    Vector list = new Vector();
    // Runs of spaces and semicolons count as one separator, so no empty fields appear.
    StringTokenizer st = new StringTokenizer(value, " ;");
    while (st.hasMoreTokens()) {
      list.add(st.nextToken().trim());
    }
    tokens = (String[]) list.toArray(new String[] {});
    this.value = value;
  }

  public boolean isValid() {
    return valid;
  }

  public long getFileSize() {
    return fileSize;
  }

  public String getFileTime() {
    return fileTime;
  }

  public String getFileName() {
    return fileName;
  }

  public void parseValues(String value) {
    StringTokenizer st = new StringTokenizer(value, " ;");
    // Pairing stops at whichever of template and values runs out first; template names other than
    // the three are skipped together with their values.
    for (int i = 0; i < tokens.length; i++) {
      if (st.hasMoreTokens() == false) {
        break;
      }
      String t = st.nextToken();
      String tp = tokens[i];
      if (tp.equalsIgnoreCase("filename")) {
        fileName = t;
      } else if (tp.equalsIgnoreCase("filetime")) {
        // Each filetime slot adds to the time with a space between. Template filetime filetime
        // filename with values t1 t2 x.txt gives time t1 t2 and name x.txt.
        if (fileTime.length() > 0) {
          fileTime += " ";
        }
        fileTime += t;
      } else if (tp.equalsIgnoreCase("filesize")) {
        // A non-numeric size throws NumberFormatException.
        fileSize = Long.parseLong(t);
      }
    }
  }
}
