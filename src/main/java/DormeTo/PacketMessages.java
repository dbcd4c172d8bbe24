/*
 * Shared error texts; invalidSizeMessage(4, 2) yields "Invalid packet size, expects '4' but it's
 * '2'."
 */
package DormeTo;

class PacketMessages
{

  public static String synMessage = "Expects SYN packet.";

  public static String invalidSizeMessage( int expect, int size )
  {
    return "Invalid packet size, expects '" + expect + "' but it's '" + size + "'.";
  }

}
