/*
 * Holds one LocalDateTime that is read as UTC. The constructors, getTicks and toDate convert it to
 * and from ticks or java.util.Date; parse reads text by trying fixed forms in turn; format prints
 * through standard letters or toJavaPattern. Every formatter uses Locale.US, so day names, month
 * names and AM/PM are English.
 */
package DormeTo;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * A mutable UTC date and time: the add methods change it in place. Ticks are 100 ns units since
 * 0001-01-01, and formats take the .NET-style standard specifiers (d D f F g G r R s t T file) or a
 * custom pattern such as MM/dd/yy.
 */
public class DateTime {
	/**
	 * Ticks at 1970-01-01T00:00Z; subtracting it gives the 100 ns count since the Unix epoch that
	 * the tick constructor and getTicks convert through.
	 */
	static final long EPOCH_TICKS = 621355968000000000L;
	/**
	 * Subtracted by the "file" format, so that output counts 100 ns units from this offset rather
	 * than from year 1.
	 */
	static final long FILE_TIME_TICKS = 504911232000000000L;
	/**
	 * Fallback custom patterns, tried in order after the ISO and RFC forms; the first that reads
	 * the text wins, so a text that fits two patterns takes the earlier one.
	 */
	private static final String[] PATTERNS = { "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy h:mm:ss a", "MM/dd/yyyy HH:mm",
			"MM/dd/yyyy", "M/d/yyyy", "yyyy/MM/dd" };

	private LocalDateTime value;

	public DateTime(LocalDateTime value) {
		this.value = value;
	}

	/** From ticks (100 ns units since 0001-01-01, UTC). */
	public DateTime(long ticks) {
		long t = ticks - EPOCH_TICKS;
		// floorDiv and floorMod keep the fraction non-negative before 1970: t = -1 gives second -1
		// plus 9999999 ticks, that is 999999900 ns.
		this.value = LocalDateTime.ofEpochSecond(Math.floorDiv(t, 10000000L), (int)Math.floorMod(t, 10000000L) * 100, ZoneOffset.UTC);
	}

	public java.util.Date toDate() {
		return java.util.Date.from(value.toInstant(ZoneOffset.UTC));
	}

	public static DateTime now() {
		return new DateTime(LocalDateTime.now(ZoneOffset.UTC));
	}

	/**
	 * Reads ISO 8601 (with or without an offset, which is turned to UTC; a space may stand for the T,
	 * as in java.sql.Timestamp's text), RFC 1123 and common forms.
	 */
	public static DateTime parse(String text) {
		// Trimmed once, so every attempt sees the same text; the final error still quotes the text
		// as given.
		String s = text.trim();
		try {
			// The offset is applied, so 2020-01-01T10:00+02:00 becomes 08:00 UTC.
			return new DateTime(OffsetDateTime.parse(s).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime());
		} catch (RuntimeException e) {
		}
		try {
			// Putting T in place of the space lets text like 2020-01-01 10:00:00 parse as ISO.
			return new DateTime(LocalDateTime.parse(s.replace(' ', 'T')));
		} catch (RuntimeException e) {
		}
		try {
			// A bare date becomes midnight of that day.
			return new DateTime(LocalDate.parse(s).atStartOfDay());
		} catch (RuntimeException e) {
		}
		try {
			return new DateTime(OffsetDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME)
					.withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime());
		} catch (RuntimeException e) {
		}
		for (String pattern : PATTERNS) {
			try {
				return parse(s, pattern);
			} catch (RuntimeException e) {
			}
		}
		// Reached only after every form above has thrown.
		throw new IllegalArgumentException("Unrecognized date format: " + text);
	}

	/** Reads text in a .NET-style custom format. */
	public static DateTime parse(String text, String format) {
		DateTimeFormatter f = DateTimeFormatter.ofPattern(toJavaPattern(format), Locale.US);
		// parseBest yields a LocalDateTime when the pattern has time fields, else a LocalDate that
		// is set to midnight, so date-only formats such as MM/dd/yyyy still parse.
		java.time.temporal.TemporalAccessor t = f.parseBest(text.trim(), LocalDateTime::from, LocalDate::from);
		return new DateTime(t instanceof LocalDate ? ((LocalDate) t).atStartOfDay() : (LocalDateTime) t);
	}

	public long getTicks() {
		Instant i = value.toInstant(ZoneOffset.UTC);
		// Example: 1970-01-01T00:00:00.0000005Z gives EPOCH_TICKS + 0 + 5; the integer division
		// drops nanoseconds below 100.
		return EPOCH_TICKS + i.getEpochSecond() * 10000000L + i.getNano() / 100;
	}

	public int getYear() {
		return value.getYear();
	}

	/**
	 * Each add replaces value with a new LocalDateTime; month and year steps clamp to the month's
	 * last day, so Jan 31 plus one month gives Feb 28 or 29.
	 */
	public void addYears(int n) { value = value.plusYears(n); }
	public void addMonths(int n) { value = value.plusMonths(n); }
	public void addDays(int n) { value = value.plusDays(n); }
	public void addHours(int n) { value = value.plusHours(n); }
	public void addMinutes(int n) { value = value.plusMinutes(n); }
	public void addSeconds(int n) { value = value.plusSeconds(n); }
	public void addMilliseconds(int n) { value = value.plus(n, ChronoUnit.MILLIS); }

	public String format(String format) {
		return format(format, true);
	}

	/** The value is held in UTC, so both forms write UTC. */
	public String format(String format, boolean utc) {
		// A null or blank format falls back to "G", date and time with seconds.
		if (format == null || format.trim().length() == 0)
			format = "G";
		// "file" is numeric rather than a pattern: the ticks less FILE_TIME_TICKS, as decimal
		// text.
		if (format.equals("file"))
			return String.valueOf(getTicks() - FILE_TIME_TICKS);
		String pattern;
		switch (format) {
		case "d": pattern = "MM/dd/yyyy"; break;
		case "D": pattern = "EEEE, dd MMMM yyyy"; break;
		case "f": pattern = "EEEE, dd MMMM yyyy HH:mm"; break;
		case "F": pattern = "EEEE, dd MMMM yyyy HH:mm:ss"; break;
		case "g": pattern = "MM/dd/yyyy HH:mm"; break;
		case "G": pattern = "MM/dd/yyyy HH:mm:ss"; break;
		case "r": case "R": pattern = "EEE, dd MMM yyyy HH:mm:ss 'GMT'"; break;
		case "s": pattern = "yyyy-MM-dd'T'HH:mm:ss"; break;
		case "t": pattern = "HH:mm"; break;
		case "T": pattern = "HH:mm:ss"; break;
		// Any other text, including letters not listed above, is read as a custom format.
		default: pattern = toJavaPattern(format);
		}
		return DateTimeFormatter.ofPattern(pattern, Locale.US).format(value);
	}

	/** .NET custom specifiers to java.time ones: dddd/ddd day names, tt AM/PM, f fractions. */
	static String toJavaPattern(String format) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < format.length()) {
			char c = format.charAt(i);
			int run = 1;
			// Counts the run of one letter, because the run length chooses the meaning; in "dddd"
			// the run is 4.
			while (i + run < format.length() && format.charAt(i + run) == c)
				run++;
			// A quoted literal is copied with its quotes; an unclosed quote copies through to the
			// end of the format.
			if (c == '\'') {
				int end = format.indexOf('\'', i + 1);
				end = end < 0 ? format.length() - 1 : end;
				sb.append(format, i, end + 1);
				i = end + 1;
				continue;
			}
			String part = format.substring(i, i + run);
			// Example: "ddd" becomes "EEE", "dddd" or longer becomes "EEEE", and "d" or "dd" stay
			// day of month; any run of t becomes one "a", and "fff" becomes "SSS".
			if (c == 'd' && run >= 3)
				part = run == 3 ? "EEE" : "EEEE";
			else if (c == 't')
				part = "a";
			else if (c == 'f' || c == 'F')
				part = part.replace(c, 'S');
			else if (c == 'K' || c == 'z')
				part = "";
			sb.append(part);
			i += run;
		}
		return sb.toString();
	}
}
