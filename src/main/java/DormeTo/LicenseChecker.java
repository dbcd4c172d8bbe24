/*
 * Verifies a supplied runtime key and otherwise falls back to a license file. That file is looked
 * for next to the jar holding the installer class, then under the user's home, then as a classpath
 * resource. Its section is parsed into name/value pairs and its signature is checked against this
 * node's id, and its expiration is checked, using LicenseBase routines. checkMachineKey either
 * throws a formatted license exception or returns a generated runtime key. The found path is
 * cached in a static field, and the first license key read during a fallback is kept in another
 * static field.
 */
package DormeTo;

import cdata.jdbc.eloqua.eloqua2015LicenseInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public class LicenseChecker extends LicenseBase {
	
	/**
	 * Empty until checkRuntimeKey takes a fallback path. It is then set once from the license key
	 * text and is never overwritten afterwards.
	 */
	private static String machineKey = "";
	/**
	 * Absolute path of the last license file found. It is reused only while that file still exists
	 * and is reset to null whenever a lookup fails.
	 */
	private static String cachedLicensePath = null;
	/**
	 * Section name that readLicense searches for inside a "[HKEY_LOCAL_MACHINE\...]" header line.
	 * validateLicense may append a backslash and the product code for a second lookup.
	 */
	private static final String REGISTRY_PATH = "SOFTWARE\\CData\\RT\\DURAV";
	
	static void fillPrimaryKey(byte[] b, int getHashKey) {
		// Writes sixteen zero bytes, so b needs at least 16 entries. When getHashKey is nonzero,
		// applyHashKey then alters them using two fixed byte arguments.
		int n = -1;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		if (getHashKey != 0) {
			applyHashKey(b, (byte)82, (byte)86);
		}
	}

	static void fillDefaultPrimaryKey(byte[] b) {
		fillPrimaryKey(b, 1);
	}
	
	static void fillSecondaryKey(byte[] b, int getHashKey) {
		// Fills b exactly as fillPrimaryKey does, with the same sixteen bytes and the same
		// optional applyHashKey step.
		int n = -1;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		b[++n] = (byte)0;
		if (getHashKey != 0) {
			applyHashKey(b, (byte)82, (byte)86);
		}
	}
	
	static void fillDefaultSecondaryKey(byte[] b) {
		fillSecondaryKey(b, 1);
	}

	static String getStatusMessage(int status) {
		// Only statuses 9 and 8 have a message. Every other code gives null.
		if (status == 9) {
			return "<EXPIRED TRIAL KEY>";
		}
		if (status == 8) {
			return "<LICENSE ACTIVATION REQUIRED>";
		}
		return null;
	}
	
	public static String GetMachineKey() {
		return machineKey;
	}
	
	public static void checkRuntimeKey(int productCode, Class source, String key, int[] status) {
		// A NUL terminator is appended before conversion. A null key stays null, so
		// verifyRuntimeKeyBytes reports 18.
		checkRuntimeKey(productCode, source, key != null ? getBytes(key + "\0") : null, status);
	}
	
	public static void checkRuntimeKey(int productCode, Class source, byte[] key, int[] status) {
		// Only a nonzero verification result leads to the license-file check. A zero result leaves
		// status untouched.
		if (verifyRuntimeKeyBytes(productCode, source, key) != 0) {
			try {
				String[] result = new String[] { "" };				
				// The arguments fill checkMachineKey's key and days slots. result therefore
				// receives the license key text read from the file, and the caller's status array
				// receives -1 and then the days to expiration.
				LicenseChecker.checkMachineKey(productCode, source, new int[1], result, true, status);
				if (machineKey.equals("")) {
					machineKey = result[0];
				}
			} catch (Exception e) {
				// The exception is rethrown as a RuntimeException carrying only its message. The
				// exception is when java.vm.name equals Dalvik, in which case status[0] is set to
				// 10 instead.
				String vmName = System.getProperty("java.vm.name");
				boolean vmDalvik = vmName != null &
					vmName.equalsIgnoreCase("Dalvik");
				if (!vmDalvik) {
					throw new RuntimeException(e.getMessage());
				}
				status[0] = 10;
			}
		}
	}
	
	static int verifyRuntimeKeyString(int productCode, Class source, String key) {
		return verifyRuntimeKeyBytes(productCode, source, key != null ? getBytes(key + "\0") : null);
	}
	
	static int verifyRuntimeKeyBytes(int productCode, Class source, byte[] key) {
		// A null key gives 18 without calling LIC_VERIFY_RTKEY. Otherwise a 17-byte buffer is
		// filled with the hashed default secondary key and passed along with the key and product
		// code.
		if (key == null) {
			return 18;
		}
		byte[] secondaryKey = new byte[17];
		fillDefaultSecondaryKey(secondaryKey);
		return LIC_VERIFY_RTKEY(key, secondaryKey, productCode);
	}
		
	private static Reader openLicenseReader() {
		// Opens the license as a classpath resource through the installer class's loader. Returns
		// null when that class has no loader or the resource is absent.
		eloqua2015LicenseInstaller installer = new eloqua2015LicenseInstaller();
		Class classJar = installer.getClass();
		ClassLoader classLoader = classJar.getClassLoader();
		if (classLoader == null) {
			return null;
		}
		
		InputStream licenseStream = classLoader.getResourceAsStream("cdata.jdbc.eloqua.lic");
		if (licenseStream == null) {
			return null;
		}
		
		return new InputStreamReader(licenseStream);
	}
	
	private static String locateLicenseInJar() {
		// Computes where a license next to the jar would be, for use in error messages only; the
		// file is not checked for existence. Any exception before path is set leaves the result
		// "".
		String subpath = "";
		String path = "";
		try {
			eloqua2015LicenseInstaller installer = new eloqua2015LicenseInstaller();
			Class classJar = installer.getClass();
			// Example: for a URL file of the form file:/opt/lib/<jar>!/a/B.class, startindex skips
			// "file:" and endindex stops at '!'. The jar name is then found after /opt/lib/, and
			// the last '/' before it gives /opt/lib, so the result is /opt/lib/ plus the license
			// file name.
			String lookupName = "/" + classJar.getName().replace('.', '/') + ".class";
			URL url = classJar.getResource(lookupName);
			subpath = url.getFile();
			int startindex = 0;
			if (subpath.startsWith("file:")) {
				startindex = 5;
			}
			int endindex = subpath.indexOf("!");
			if (endindex < 0) {
				endindex = subpath.length();
			}
			int max = subpath.lastIndexOf("cdata.jdbc.eloqua.jar", endindex);
			if (max < 0) {
				// If the driver jar name is not found, "deploy.jar" anywhere in the string is
				// tried next. After that comes the class's own resource name, as when it is loaded
				// from a directory, and finally the whole string.
				max = subpath.lastIndexOf("deploy.jar", subpath.length());
			}
			if (max < 0) {
				max = subpath.lastIndexOf(lookupName, subpath.length());
			}
			if (max < 0) {
				max = subpath.length();
			}
			endindex = subpath.lastIndexOf("/", max);
			if (endindex >= 0) {
				path = subpath.substring(startindex, endindex);
				path = URLDecoder.decode(path + "/" + "cdata.jdbc.eloqua.lic");
			} else {
				path = "";
			}
		} catch (Exception e) { }
		
		return path;
	}
	
	private static String locateLicenseInHome() {
		// Builds the license path inside a dot-directory under user.home without checking that it
		// exists. The result is "" when the property is unset.
		String homedir = System.getProperty("user.home");
		String path = "";
		try {
			if (homedir != null) {
				if (!homedir.endsWith(File.separator)) {
					homedir += File.separator;
				}
				path = URLDecoder.decode(homedir + ".CData" + File.separator + "cdata.jdbc.eloqua.lic");
			}
		} catch (Exception e) { }
		
		return path;
	}
	
	private static String resolveLicensePath() {
		// Tries, in order, the cached path, the jar's directory and the home directory, and caches
		// the first file that exists. If the URL file has no '/' at all, null is returned without
		// trying the home directory.
		if ((cachedLicensePath != null) && (new File(cachedLicensePath)).exists()) {
			return cachedLicensePath;
		}
						
		String subpath = "";
		eloqua2015LicenseInstaller installer = new eloqua2015LicenseInstaller();
		Class classJar = installer.getClass();
		// to laod a class resource, prepend the name with '/'
		String lookupName = "/" + classJar.getName().replace('.', '/') + ".class";
		URL url = classJar.getResource(lookupName);
		if (url == null) {
			cachedLicensePath = null;
			return null;
		}		
		subpath = url.getFile();
		// With a backslash separator, backslashes in the URL file become '/', so the '/' searches
		// below still work.
		if (File.separator.equals("\\")) {
			subpath = subpath.replace('\\', '/');
		}				
		int startindex = 0;
		if (subpath.startsWith("file:")) {
			startindex = 5;
		}
		int endindex = subpath.indexOf("!");
		if (endindex < 0) {
			endindex = subpath.length();
		}
		int max = subpath.lastIndexOf("cdata.jdbc.eloqua.jar", endindex);
		if (max < 0) {
			max = subpath.lastIndexOf("deploy.jar", subpath.length());
		}
		if (max < 0) {
			max = subpath.lastIndexOf(lookupName, subpath.length());
		}
		if (max < 0) {
			max = subpath.length();
		}
		endindex = subpath.lastIndexOf("/", max);
		if (endindex >= 0) {
			subpath = subpath.substring(startindex, endindex);
			subpath = subpath + "/" + "cdata.jdbc.eloqua.lic";
			File f = new File(URLDecoder.decode(subpath));
			if (f.exists()) {
				cachedLicensePath = f.getAbsolutePath();
				return cachedLicensePath;
			}
		} else {
			cachedLicensePath = null;
			return null;
		}
		String homedir = System.getProperty("user.home");
		if (homedir != null) {
			if (!homedir.endsWith(File.separator)) {
				homedir += File.separator;
			}
			homedir += ".CData" + File.separator + "cdata.jdbc.eloqua.lic";
			File f = new File(URLDecoder.decode(homedir));
			if (f.exists()) {
				cachedLicensePath = f.getAbsolutePath();
				return cachedLicensePath;
			}
		}
		
		cachedLicensePath = null;
		return null;
	}
	
	private static String trimChars(String src, String chars) {
		// Strips any characters listed in chars from both ends, and returns src itself when
		// nothing was removed. Example: trimChars("\"@\"", "\"") gives "@".
		int theStartIndex = 0; 
		int theEndIndex = 0;
		char[] src2 = src.toCharArray();
		int theLen = src2.length;
		for (theStartIndex = 0; theStartIndex < theLen; theStartIndex++) {
			if (chars.indexOf(src2[theStartIndex]) > -1) {
				continue;
			}
			break;
		}
		theEndIndex = theLen;
		for (int i = theLen; i > theStartIndex; i--) {
			if (chars.indexOf(src2[i - 1]) > -1) {
				theEndIndex--;
				continue;
			}
			break;
		}
		if ((theStartIndex > 0) || (theEndIndex < src2.length)) {
			return src.substring(theStartIndex, theEndIndex);
		}
		return src; 
	}
	
	/**
	 * Returns 6 if there is no reader, no matching header or no "@" entry, and 7 if the decoded
	 * license starts with zero. It returns 10 for an invalid class byte and 8 if the node entry is
	 * missing or the signature fails; otherwise it returns LIC_CHECK_EXPIRATION's result. key[0]
	 * and license[0] are filled as soon as the "@" entry is read.
	 */
	private static int readLicense(String licensePath, byte[] secondaryKey, String[] key, byte[][] license) throws IOException {
		String line, value;
		int n;
		Hashtable contents = new Hashtable();
		byte[] secondary = new byte[20];					
		// A first byte of 42 later selects signature verification without a node id, unless the
		// class byte calls for the real node id.
		secondary[0] = 42;
		secondary[1] = 0;						
		int verified = 0;					
		
		String registry = resolveLicensePath();
		Reader reader = null;
		
		if (registry == null) {
			reader = openLicenseReader();
		} else {
			reader = new FileReader(registry);
		}
		
		if (reader == null) {
			return 6;
		}
		
		String key_value = "@";
		BufferedReader reader2 = new BufferedReader(reader);
		try {
			String header = "[HKEY_LOCAL_MACHINE\\" + licensePath + "]";
			// The header comparison ignores case, and every line before the header is skipped.
			do {
				line = reader2.readLine();
			} while ((line != null) && (!line.equalsIgnoreCase(header)));				
			if (line == null) {
				return 6;
			}
			value = "\"";
			do {
				line = reader2.readLine();
				if ((line == null) || (line.length() == 0)) {
					break;
				}
				// Entries are read as name=value until a blank line or end of file, with quotes
				// stripped from both sides. A line without '=' makes substring throw. The finally
				// block closes the reader either way.
				n = line.indexOf("=");
				String line_value = line.substring(0, n);
				line = line.substring(n + 1);
				line_value = trimChars(line_value, value);
				line = trimChars(line, value);							
				contents.put(line_value, line);					
			} while (true);
		} finally {
			reader2.close();
		}
		
		if (!contents.containsKey(key_value)) {
			return 6;
		}					
		key[0] = (String)contents.get(key_value);
		license[0] = getBytes(key[0] + "\0");
		decodeLicense(license[0], 0);				
		// Index 5 of the decoded license is its class byte, and indexes 6 and 7 are read by
		// validateLicense as the product code.
		if (license[0][0] == 0) {
			return 7;
		}
		if (!LIC_CLASS_VALID(license[0][5])) {
			return 10;
		}
		if (LIC_CLASS_NOACTIVATION(license[0][5])) {
			secondary[0] = 42;
			secondary[1] = 0;
		} else {
			secondary = getBytes(LIC_GETNODEID());
		}
		String second_value = null;
		byte[] second_buffer = null;
		try {
			// The first 8 bytes of secondary name the entry holding the activation value. Any name
			// beginning with '*' is narrowed to "*".
			String nodeKey = getString(secondary, 0, 8);
			if (nodeKey.charAt(0) == '*') {
				nodeKey = "*";
			}
			second_value = null;
			if (contents != null) {
				second_value = (String)contents.get(nodeKey);
			}
			if (second_value == null) {
				return 8;
			}
			second_buffer = getBytes(second_value + "\0");
		} catch (Exception e) {
			return 8;
		}					
		if (secondary[0] == 42) {
			verified = LIC_VERSIG(license[0], null, second_buffer, secondaryKey);
		} else {
			verified = LIC_VERSIG(license[0], secondary, second_buffer, secondaryKey);
		}						
		if (verified != 0) {
			return 8;
		}					
		return LIC_CHECK_EXPIRATION(license[0]);
	}

	private static int validateLicense(String licensePath, byte[] secondaryKey, int productCode, String[] key, byte[][] license) throws IOException {
		// Single-control licenses must match the product code written as two ASCII digits in bytes
		// 6 and 7. For example, bytes 52 and 50 give 10*4+2 = 42.
		int status = readLicense(licensePath, secondaryKey, key, license);
		if (status != 0) {
			return status;
		}
		if (license[0] == null) {
			return status;
		}
		if (!LIC_CLASS_SINGLECONTROL(license[0][5])) {
			return status;
		}
		if (productCode == 10*(license[0][6] - 48) + license[0][7] - 48) {
			return 0;
		}
		int otherStatus = status;
		// On a mismatch the section with a backslash and the product code appended is read,
		// overwriting key and license. That read gives 10 if its license is not single-control and
		// 11 if the code still differs. A status of 5 from that read returns the first status,
		// which is 0 here.
		status = readLicense(licensePath + "\\" + productCode, secondaryKey, key, license);
		if (status == 0) {
			if (!LIC_CLASS_SINGLECONTROL(license[0][5])) {
				status = 10;
			} else {
				if (productCode == 10*(license[0][6] - 48) + license[0][7] - 48) {
					status = 0;
				} else {
					status = 11;
				}
			}
		} else if (status == 5) {
			return otherStatus;
		}
		return status;
	}

	public static String checkMachineKey(int productCode, Class source, int[] status) throws Exception {
		int[] days = new int[1];
		String[] key = new String[1];
		// Convenience form that always generates a key and discards the days count.
		String result = checkMachineKey(productCode, source, status, key, true, days);
		return result;
	}
	
	public static String checkMachineKey(int productCode, Class source, int[] status, String[] key, boolean genKey, int[] days) throws Exception {
		String newGenIDKey = "";
		String machineKey = "";

		int LOCALSECONDARYKEY_LEN = 16;
		byte[] secondaryKey = new byte[LOCALSECONDARYKEY_LEN];
		fillDefaultPrimaryKey(secondaryKey);
		
		// days stays -1 whenever validation fails.
		days[0] = -1;
		
		byte[][] license = new byte[1][];
		status[0] = validateLicense(REGISTRY_PATH, secondaryKey, productCode, key, license);				
		
		// An activation failure on an expiring-class license is forgiven only when the named class
		// loads. Class.forName throws rather than returning null, so a missing class leaves status
		// at 8.
		if (status[0] == 8 && LIC_CLASS_EXPIRING(license[0][5])) {
			try {
				Class evalClass = Class.forName("com.google.appengine.api.urlfetch.URLFetchService");
				if (evalClass != null) {
					status[0] = 0;
				}
			} catch(Exception ee) { }
		} 
		
		if (status[0] != 0) {
			String message = "";
			switch (status[0]) {
				case 8:
					message = "This system contains a license for {0} that has been installed but not activated.  You must run setup in order to activate the license on this system [code: {3} nodeid: {4}].";
					break;
				case 9:
					message = "This system contains a trial license for {0} that has expired.  Please visit {1} or email {2} for information on purchasing a license or extending your trial [code: {3} nodeid: {4}].";
					break;
				default:					
					String jarPath = locateLicenseInJar();
					String homePath = locateLicenseInHome();				
					
					message = "Could not find a valid license for using {0} on this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}].";
					// The path hint with placeholders {5} and {6} is added only when at least one
					// candidate path is non-empty.
					if (!jarPath.equals("") || !homePath.equals("")) {
						message = "Could not find a valid license for using {0} on this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}].";						
						message += "If you believe you already have a license, please check the following path(s):{5}, {6}.";
					}
					break;				
			}
			
			// Status letter is 'A' plus the status, so 8 gives 'I' and 9 gives 'J'.
			char statusChar = (char)(65 + status[0]);
			String nodeID = LIC_GETNODEID();

			String productName = "Examplesoft JDBC Driver for Eloqua 2015";
			String URLVendor = "www.examplesoft.example";
			String mailVendor = "sales@examplesoft.example";			
			
			String jarPath = locateLicenseInJar();
			String prefPath = locateLicenseInHome();
			// The two paths are passed only when one exists, keeping the arguments in line with
			// the placeholders in the message.
			if (jarPath.equals("") && prefPath.equals("")) {
				throw ErrorFactory.create("LicenseException:" + statusChar, message, new Object[] {productName, URLVendor, mailVendor, Character.valueOf(statusChar), nodeID});
			}				
			throw ErrorFactory.create("LicenseException:" + statusChar, message, new Object[] {productName, URLVendor, mailVendor, Character.valueOf(statusChar), nodeID, jarPath, prefPath});
		}
		
		days[0] = LIC_DAYS_TO_EXPIRATION(license[0]);
		
		// Without key generation the method returns either a days-left trial text or the license
		// key itself.
		if (!genKey) {			
			if (LIC_CLASS_EXPIRING(license[0][5])) {
				newGenIDKey = "EXPIRING TRIAL [" + LIC_DAYS_TO_EXPIRATION(license[0]) + " DAYS LEFT]";
			} else {
				newGenIDKey = key[0];
			}
			return newGenIDKey;
		}
		
		// With key generation, expiring and non-embeddable licenses both yield null.
		if (LIC_CLASS_EXPIRING(license[0][5])) {
			return null;
		}
				
		if (!LIC_CLASS_EMBEDDABLE(license[0][5])) {
			return null;
		}
				
		byte[] localSecondaryKey = new byte[LOCALSECONDARYKEY_LEN];
		fillDefaultSecondaryKey(localSecondaryKey);
		byte[] result = new byte[129];
		
		// The license key is padded with spaces and a NUL before LIC_MAKE_RTKEY fills a 129-byte
		// buffer, and the first 128 bytes become the key. The local machineKey shadows the static
		// field, which is left unchanged.
		LIC_MAKE_RTKEY(result, getBytes(key[0] + "                                           \0"), localSecondaryKey);
		int lenght = 128;
		machineKey = getString(result, 0, lenght);
		return machineKey;
	}
	
	public static boolean checkTrial(int productCode) throws IOException {
		int LOCALSECONDARYKEY_LEN = 16;
		byte[] secondaryKey = new byte[LOCALSECONDARYKEY_LEN];
		fillDefaultPrimaryKey(secondaryKey);
		
		byte[][] license = new byte[1][];
		// The validation status is ignored. The method returns true only when a license of more
		// than five bytes was read and its class byte marks it as expiring.
		validateLicense(REGISTRY_PATH, secondaryKey, productCode, new String[1], license);				
		if (license[0] != null) {
			if (license[0].length > 5 && LIC_CLASS_EXPIRING(license[0][5])) {
				return true;
			}
		}
		return false;
	}
}
