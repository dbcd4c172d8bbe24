/*
 * Serves a fixed in-memory list of rows through JDBC. The cursor index row is -1 before the first
 * row and rows.size() after the last. Every getter goes through text, which fetches the current
 * row's string for the column's name and records wasNull. The typed getters then parse that text.
 * Every cursor move funnels into absolute, which clamps the index. Name-based getters resolve the
 * label with findColumn first.
 */
package DormeTo;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The driver's one result: rows (each a TokenResponse, read by column name ignoring case) under
 * the given columns, whose SQL types decide what getObject answers. Read-only; it scrolls over
 * the rows it holds. It is its own ResultSetMetaData.
 */
public class ListResultSet implements ResultSet, ResultSetMetaData {
	/**
	 * Read on every call, so replacing it changes what the cursor sees, and the cursor index is
	 * not adjusted to match.
	 */
	public List<TokenResponse> rows;
	/**
	 * JDBC index i maps to columns[i-1], and findColumn scans in order, so the first of duplicate
	 * names wins.
	 */
	public ColumnDefinition[] columns;
	private final Statement statement;
	/**
	 * Zero-based cursor: -1 before the first row, rows.size() after the last.
	 */
	private int row = -1;
	/**
	 * Blocks value reads and absolute-based moves only. Metadata, beforeFirst and afterLast still
	 * work after close.
	 */
	private boolean closed;
	/**
	 * Set only by text, so it describes the most recent value read.
	 */
	private boolean wasNull;
	/**
	 * Stored and returned only; all rows are already in memory.
	 */
	private int fetchSize;

	public ListResultSet(List<TokenResponse> rows, ColumnDefinition[] columns, Statement statement) {
		this.rows = rows;
		this.columns = columns;
		this.statement = statement;
	}

	/**
	 * One exception type for every feature this result set lacks.
	 */
	private static SQLException unsupported() {
		return new SQLFeatureNotSupportedException("Not supported by this driver.");
	}

	private ColumnDefinition column(int i) throws SQLException {
		if (i < 1 || i > columns.length)
			throw new SQLException("Column index out of range: " + i);
		return columns[i - 1];
	}

	/** The value's text, or null; sets wasNull. */
	private String text(int i) throws SQLException {
		// The closed check comes first, so a closed set reports closed even when the cursor is off
		// the rows.
		if (closed)
			throw new SQLException("The result set is closed.");
		// Reading before next, or after the last row, throws rather than returning null.
		if (row < 0 || row >= rows.size())
			throw new SQLException("The cursor is not on a row.");
		// Null text means SQL NULL.
		String v = rows.get(row).getString(column(i).name);
		wasNull = v == null;
		return v;
	}

	/**
	 * Whitespace-only text counts as no value for numbers and dates.
	 */
	private static boolean blank(String v) {
		return v == null || v.trim().length() == 0;
	}

	/**
	 * absolute is 1-based, so from index -1 this asks for row 1, which is index 0. On the last row
	 * it moves after the last and returns false.
	 */
	public boolean next() throws SQLException {
		return absolute(row + 2);
	}

	/**
	 * Only sets the flag: rows are kept and the statement is not told.
	 */
	public void close() throws SQLException {
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	/**
	 * Case-insensitive, and an unknown label throws before any value is read.
	 */
	public int findColumn(String label) throws SQLException {
		for (int i = 0; i < columns.length; i++)
			if (columns[i].name.equalsIgnoreCase(label))
				return i + 1;
		throw new SQLException("The column " + label + " was not found.");
	}

	public String getString(int i) throws SQLException {
		return text(i);
	}

	/**
	 * Only "true" in any case or "1", after trimming, is true. "yes", other text and null all give
	 * false without an error.
	 */
	public boolean getBoolean(int i) throws SQLException {
		String v = text(i);
		return v != null && (v.trim().equalsIgnoreCase("true") || v.trim().equals("1"));
	}

	/**
	 * Blank gives null. Text is trimmed, so " 12.50 " parses, while "abc" throws naming the value
	 * and the column.
	 */
	private BigDecimal number(int i) throws SQLException {
		String v = text(i);
		try {
			return blank(v) ? null : new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("The value '" + v + "' of column " + column(i).name + " is not a number.");
		}
	}

	/**
	 * A narrowing cast of the long: 300 gives 44.
	 */
	public byte getByte(int i) throws SQLException {
		return (byte) getLong(i);
	}

	public short getShort(int i) throws SQLException {
		return (short) getLong(i);
	}

	/**
	 * Wraps rather than failing: 3000000000 gives -1294967296.
	 */
	public int getInt(int i) throws SQLException {
		return (int) getLong(i);
	}

	/**
	 * longValue drops any fraction, so "12.9" gives 12. Blank non-null text gives 0 while wasNull
	 * stays false.
	 */
	public long getLong(int i) throws SQLException {
		BigDecimal n = number(i);
		return n == null ? 0 : n.longValue();
	}

	public float getFloat(int i) throws SQLException {
		return (float) getDouble(i);
	}

	/**
	 * Blank text gives 0, as in getLong.
	 */
	public double getDouble(int i) throws SQLException {
		BigDecimal n = number(i);
		return n == null ? 0 : n.doubleValue();
	}

	public BigDecimal getBigDecimal(int i) throws SQLException {
		return number(i);
	}

	/**
	 * Rounds half up, so 2.345 at scale 2 gives 2.35.
	 */
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
		BigDecimal n = number(i);
		return n == null ? null : n.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Gives the UTF-8 bytes of the text, not decoded binary.
	 */
	public byte[] getBytes(int i) throws SQLException {
		String v = text(i);
		return v == null ? null : v.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Whole numbers are epoch seconds (as Eloqua sends them); other text is read by DateTime.parse. */
	public Timestamp getTimestamp(int i) throws SQLException {
		String v = text(i);
		if (blank(v))
			return null;
		// A whole number n, optionally negative, becomes n*1000 milliseconds. "12.5" is not whole,
		// so it goes to DateTime.parse.
		if (v.trim().matches("-?\\d+"))
			return new Timestamp(Long.parseLong(v.trim()) * 1000);
		// The parsed value is reformatted into the text Timestamp.valueOf reads. Any runtime
		// failure there becomes an SQLException.
		try {
			return Timestamp.valueOf(DateTime.parse(v).format("yyyy-MM-dd HH:mm:ss.fff"));
		} catch (RuntimeException e) {
			throw new SQLException("The value '" + v + "' of column " + column(i).name + " is not a date.");
		}
	}

	/**
	 * Keeps the whole instant, time of day included, not cut to midnight.
	 */
	public Date getDate(int i) throws SQLException {
		Timestamp t = getTimestamp(i);
		return t == null ? null : new Date(t.getTime());
	}

	/**
	 * Keeps the date part of the instant too.
	 */
	public Time getTime(int i) throws SQLException {
		Timestamp t = getTimestamp(i);
		return t == null ? null : new Time(t.getTime());
	}

	public Object getObject(int i) throws SQLException {
		String v = text(i);
		// Null text is NULL. Blank text is also NULL except in VARCHAR columns, so a blank VARCHAR
		// returns its text while a blank INTEGER returns null.
		if (v == null || blank(v) && column(i).sqlType != Types.VARCHAR)
			return null;
		// The declared SQL type picks the Java type, so an INTEGER "42" returns an Integer. Types
		// not listed return the raw text.
		switch (column(i).sqlType) {
		case Types.INTEGER:
			return getInt(i);
		case Types.BIGINT:
			return getLong(i);
		case Types.DOUBLE:
		case Types.FLOAT:
			return getDouble(i);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getBigDecimal(i);
		// Unrecognised boolean text gives false, not an error.
		case Types.BOOLEAN:
		case Types.BIT:
			return getBoolean(i);
		// DATE columns return a Timestamp, not a java.sql.Date.
		case Types.TIMESTAMP:
		case Types.DATE:
			return getTimestamp(i);
		default:
			return v;
		}
	}

	public <T> T getObject(int i, Class<T> type) throws SQLException {
		// String and Timestamp requests read directly. Other types take getObject's result, which
		// must already be an instance, so asking an INTEGER column for Long throws.
		Object o = type == String.class ? getString(i) : type == Timestamp.class ? getTimestamp(i) : getObject(i);
		if (o != null && !type.isInstance(o))
			throw new SQLException("Column " + column(i).name + " cannot be read as " + type.getName());
		// A null value casts to null for any type.
		return type.cast(o);
	}

	/**
	 * The type map is ignored.
	 */
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
		return getObject(i);
	}

	public Reader getCharacterStream(int i) throws SQLException {
		String v = text(i);
		return v == null ? null : new StringReader(v);
	}

	/**
	 * Each by-label getter resolves the label first, so an unknown name throws before the cursor
	 * is checked.
	 */
	public String getString(String c) throws SQLException { return getString(findColumn(c)); }
	public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
	public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
	public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
	public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
	public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
	public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
	public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
	public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
	public BigDecimal getBigDecimal(String c, int scale) throws SQLException { return getBigDecimal(findColumn(c), scale); }
	public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
	public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
	public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
	public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
	/**
	 * The Calendar is ignored, so values are not shifted to its time zone.
	 */
	public Date getDate(int i, Calendar cal) throws SQLException { return getDate(i); }
	public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c)); }
	public Time getTime(int i, Calendar cal) throws SQLException { return getTime(i); }
	public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c)); }
	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return getTimestamp(i); }
	public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c)); }
	public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
	public <T> T getObject(String c, Class<T> type) throws SQLException { return getObject(findColumn(c), type); }
	public Object getObject(String c, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(c)); }
	public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
	/**
	 * The N variants return the same text as the plain ones.
	 */
	public String getNString(int i) throws SQLException { return getString(i); }
	public String getNString(String c) throws SQLException { return getString(findColumn(c)); }
	public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
	public Reader getNCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }

	/**
	 * Every position test is false on an empty result.
	 */
	public boolean isBeforeFirst() throws SQLException { return row < 0 && !rows.isEmpty(); }
	public boolean isAfterLast() throws SQLException { return row >= rows.size() && !rows.isEmpty(); }
	public boolean isFirst() throws SQLException { return row == 0 && !rows.isEmpty(); }
	public boolean isLast() throws SQLException { return row == rows.size() - 1 && !rows.isEmpty(); }
	/**
	 * beforeFirst and afterLast set the cursor directly, with no closed check.
	 */
	public void beforeFirst() throws SQLException { row = -1; }
	public void afterLast() throws SQLException { row = rows.size(); }
	public boolean first() throws SQLException { return absolute(1); }
	/**
	 * -1 counts from the end, giving index rows.size()-1.
	 */
	public boolean last() throws SQLException { return absolute(-1); }
	/**
	 * One-based, and 0 when the cursor is off the rows.
	 */
	public int getRow() throws SQLException { return row >= 0 && row < rows.size() ? row + 1 : 0; }
	/**
	 * Adds n to the current 1-based row. On index 2, relative(-1) asks for row 2, which is index
	 * 1. From after the last row, relative(-1) lands on the last row.
	 */
	public boolean relative(int n) throws SQLException { return absolute(row + 1 + n); }
	/**
	 * absolute(row) is one row back in 1-based terms. From index 0 it asks for row 0, which leaves
	 * the cursor before the first row and returns false.
	 */
	public boolean previous() throws SQLException { return absolute(row); }

	/** Row n counted from 1, or from the end when negative; off the rows it stays before or after them. */
	public boolean absolute(int n) throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed.");
		// n > 0 gives index n-1, and n < 0 counts back from the end. n = 0 gives -1, before the
		// first row. With 3 rows, absolute(5) lands after the last and absolute(-5) before the
		// first, and both return false.
		int target = n < 0 ? rows.size() + n : n - 1;
		row = Math.max(-1, Math.min(rows.size(), target));
		// True only when the target needed no clamping and names a real row.
		return row == target && row >= 0 && row < rows.size();
	}

	/**
	 * The direction is ignored, and forward is always reported.
	 */
	public void setFetchDirection(int direction) throws SQLException { }
	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
	public void setFetchSize(int rows) throws SQLException { fetchSize = rows; }
	public int getFetchSize() throws SQLException { return fetchSize; }
	/**
	 * These values are only reported; they change no behaviour.
	 */
	public int getType() throws SQLException { return TYPE_SCROLL_INSENSITIVE; }
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	public int getHoldability() throws SQLException { return HOLD_CURSORS_OVER_COMMIT; }
	public Statement getStatement() throws SQLException { return statement; }
	/**
	 * No warnings are ever kept.
	 */
	public SQLWarning getWarnings() throws SQLException { return null; }
	public void clearWarnings() throws SQLException { }
	public String getCursorName() throws SQLException { throw unsupported(); }
	/**
	 * Always false, since no row can be changed.
	 */
	public boolean rowUpdated() throws SQLException { return false; }
	public boolean rowInserted() throws SQLException { return false; }
	public boolean rowDeleted() throws SQLException { return false; }
	/**
	 * The metadata is this object, so it always reflects the current columns array.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return this; }
	/**
	 * Unwraps only to a type this object already is.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (!iface.isInstance(this))
			throw new SQLException("Not a wrapper for " + iface.getName());
		return iface.cast(this);
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

	// ResultSetMetaData
	public int getColumnCount() throws SQLException { return columns.length; }
	/**
	 * Name and label are both the definition's name.
	 */
	public String getColumnName(int i) throws SQLException { return column(i).name; }
	public String getColumnLabel(int i) throws SQLException { return column(i).name; }
	public int getColumnType(int i) throws SQLException { return column(i).sqlType; }
	public String getColumnTypeName(int i) throws SQLException { return column(i).typeName; }
	/**
	 * Display size and precision both come from size, and scale is always 0.
	 */
	public int getColumnDisplaySize(int i) throws SQLException { return column(i).size; }
	public int getPrecision(int i) throws SQLException { return column(i).size; }
	public int getScale(int i) throws SQLException { return 0; }
	/**
	 * Mirrors the switch in getObject, so a type added there must be added here to keep the
	 * reported class in step.
	 */
	public String getColumnClassName(int i) throws SQLException {
		switch (column(i).sqlType) {
		case Types.INTEGER: return Integer.class.getName();
		case Types.BIGINT: return Long.class.getName();
		case Types.DOUBLE: case Types.FLOAT: return Double.class.getName();
		case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class.getName();
		case Types.BOOLEAN: case Types.BIT: return Boolean.class.getName();
		case Types.TIMESTAMP: case Types.DATE: return Timestamp.class.getName();
		default: return String.class.getName();
		}
	}
	public boolean isAutoIncrement(int i) throws SQLException { return false; }
	public boolean isCaseSensitive(int i) throws SQLException { return false; }
	public boolean isSearchable(int i) throws SQLException { return true; }
	public boolean isCurrency(int i) throws SQLException { return false; }
	/**
	 * Nullability is not known, so columnNullableUnknown is reported.
	 */
	public int isNullable(int i) throws SQLException { return columnNullableUnknown; }
	/**
	 * True only for Integer, Long and Double. DECIMAL maps to java.math.BigDecimal, which fails
	 * the prefix test and reports false.
	 */
	public boolean isSigned(int i) throws SQLException { return getColumnClassName(i).startsWith("java.lang.") && !getColumnClassName(i).endsWith("String") && !getColumnClassName(i).endsWith("Boolean"); }
	/**
	 * There are no schema, table or catalog names, so each is empty.
	 */
	public String getSchemaName(int i) throws SQLException { return ""; }
	public String getTableName(int i) throws SQLException { return ""; }
	public String getCatalogName(int i) throws SQLException { return ""; }
	/**
	 * Every column reports read-only and not writable, matching the update methods that throw.
	 */
	public boolean isReadOnly(int i) throws SQLException { return true; }
	public boolean isWritable(int i) throws SQLException { return false; }
	public boolean isDefinitelyWritable(int i) throws SQLException { return false; }

	// Not supported: streams, LOBs, arrays and every update.
	public InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
	/**
	 * Every update throws, matching the CONCUR_READ_ONLY reported above.
	 */
	public void updateNull(int a) throws SQLException { throw unsupported(); }
	public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
	public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
	public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
	public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
	public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
	public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
	public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
	public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
	public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
	public void updateNull(String a) throws SQLException { throw unsupported(); }
	public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
	public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
	public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
	public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
	public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
	public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
	public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
	public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
	public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
	/**
	 * There is no insert row, so the cursor never leaves the data rows.
	 */
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	/**
	 * Ref, Blob, Clob and Array reads throw; text columns can still be read with getString or
	 * getCharacterStream.
	 */
	public Ref getRef(int a) throws SQLException { throw unsupported(); }
	public Blob getBlob(int a) throws SQLException { throw unsupported(); }
	public Clob getClob(int a) throws SQLException { throw unsupported(); }
	public Array getArray(int a) throws SQLException { throw unsupported(); }
	public Ref getRef(String a) throws SQLException { throw unsupported(); }
	public Blob getBlob(String a) throws SQLException { throw unsupported(); }
	public Clob getClob(String a) throws SQLException { throw unsupported(); }
	public Array getArray(String a) throws SQLException { throw unsupported(); }
	/**
	 * Throws even when the text is a URL, which getString can still return.
	 */
	public URL getURL(int a) throws SQLException { throw unsupported(); }
	public URL getURL(String a) throws SQLException { throw unsupported(); }
	public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
	public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
	public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
	public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
	/**
	 * No row ids exist, since rows are only list positions.
	 */
	public RowId getRowId(int a) throws SQLException { throw unsupported(); }
	public RowId getRowId(String a) throws SQLException { throw unsupported(); }
	public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
	public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
	public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a) throws SQLException { throw unsupported(); }
	public NClob getNClob(String a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
	/**
	 * The long-length and no-length stream forms throw just as the int-length ones do.
	 */
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b) throws SQLException { throw unsupported(); }

}
