/*
 * Holds a timestamp string and its tag: 23 for the two-digit-year form and 24 for the four-digit
 * form. refreshTimestamp fills it with the current UTC time, encode writes the string's bytes
 * under the tag, and decodeFrom reads both back from a packet.
 */
package DormeTo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class TimeValue extends AsnElement
{

    String timeString;

    public TimeValue()
    {
        timeString = "";
        tag = 23;
    }

    public TimeValue(String timeString)
    {
        this.timeString = "";
        // This constructor keeps tag 23 whatever the length of the given string.
        tag = 23;
        this.timeString = timeString;
    }

    public void refreshTimestamp()
    {
        timeString = formatCurrentTime();
        // "yyMMddHHmmss" plus "Z" is 13 characters, so length 13 means the short form, and
        // anything else gets tag 24.
        if(timeString.length() == 13)
            tag = 23;
        else
            tag = 24;
    }

    private static String formatCurrentTime()
    {
        DateFormat utcsdf = new SimpleDateFormat("yyMMddHHmmss");
        utcsdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String utcTime = utcsdf.format(new Date()) + "Z";
        utcsdf = new SimpleDateFormat("yyyyMMddHHmmss");
        utcsdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String generalizedTime = utcsdf.format(new Date()) + "Z";
        String year = generalizedTime.substring(0, 4);
        // Years before 2050 use the short form: "2049" sorts below "2050", so the 13-character
        // string is returned. From 2050 on, the 15-character four-digit-year form is used.
        if(year.compareTo("2050") < 0)
            return utcTime;
        else
            return generalizedTime;
    }

    @Override
    public void encode(Packet packet)
        throws ExceptionUtil
    {
        packet.writeBytes(Strings.toBytes(timeString), tag);
    }

    @Override
    public void decodeFrom(Packet packet)
        throws ExceptionUtil
    {
        timeString = Strings.fromBytes(packet.readBytes());
        tag = packet.getTag();
    }
}
