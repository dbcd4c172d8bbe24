/*
 * Static helpers wrapping JDK calls for array copying, monitor signalling, host name and address
 * lookup, map access, socket endpoints and stream readers. Address lookups chain: localHostAddress
 * takes the local host name, resolveAddress picks the first address of the wanted family, and its
 * text form is returned. Lookup failures surface as ProtocolException.
 */
package DormeTo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class NetworkUtil {
  public static void copyBytes(byte[] source, int sourceStart, byte[] dest,
      int destStart, int count) {
    System.arraycopy(source, sourceStart, dest, destStart, count);
  }
  public static Thread currentThread() {
    return Thread.currentThread();
  }
  public static void notifyWaiters(Object o) {
    // The caller must hold o's monitor, or Object.notifyAll throws IllegalMonitorStateException.
    o.notifyAll();
  }
  public static void wakeUp(Object o) {
    notifyWaiters(o);
  }
  public static void waitFor(Object o, int milliseconds) {
    try {
      // The caller must hold o's monitor, and zero milliseconds waits until notified. An interrupt
      // is swallowed, so the call returns just as after a timeout or notify, with the thread's
      // interrupt status cleared.
      o.wait(milliseconds);
    } catch (InterruptedException e) {
    }
  }
  public static String localHostName() throws ProtocolException {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // An unknown local host becomes a ProtocolException.
      throw new ProtocolException(e);
    }
  }
  public static boolean isIpv6(InetAddress i) {
    return i instanceof Inet6Address;
  }
  public static InetAddress resolveAddress(String name, boolean ipv6) {
    InetAddress[] addresses;
    try {
      addresses = InetAddress.getAllByName(name);
    } catch (Exception e) {
      throw new ProtocolException(e);
    }
    // Addresses are checked in the order getAllByName returns them, and the first of the wanted
    // family wins; with ipv6 false that is the first non-IPv6 address.
    for (int i = 0; i < addresses.length; i++) {
      if (ipv6 && isIpv6(addresses[i])) {
        return addresses[i];
      }
      if (!ipv6 && !isIpv6(addresses[i])) {
        return addresses[i];
      }
    }
    // No address of that family throws rather than returning null.
    throw new ProtocolException(0, "Could not detect an IPv" + (ipv6 ? "6" : "4")
        + " address for hostname \"" + name + "\".");
  }
  public static String resolveHostAddress(String name, boolean ipv6)
      throws ProtocolException {
    return resolveAddress(name, ipv6).getHostAddress();
  }
  public static String localHostAddress(boolean ipv6)
      throws ProtocolException {
    return resolveHostAddress(localHostName(), ipv6);
  }
  public static String localIpv4Address() {
    return localHostAddress(false);
  }
  public static Object mapGet(Map m, Object key) {
    return m.get(key);
  }
  public static void mapPut(Map m, Object key, Object value) {
    m.put(key, value);
  }
  public static ItemEnumerator keysEnumerator(Map m) {
    if (m instanceof Hashtable) {
      // A Hashtable is cloned so its keys are enumerated from a copy; other maps are enumerated
      // through their live key set.
      m = (Map) ((Hashtable) m).clone();
    }
    return iteratorOf(m.keySet());
  }
  public static ItemEnumerator iteratorOf(Collection c) {
    return new IteratorEnumerator(c.iterator());
  }
  public static int mapSize(Map m) {
    return m.size();
  }
  public static int localPort(ServerSocket s) {
    // Null sockets give 0 here, or an empty string from the address helpers, instead of throwing.
    return s == null ? 0 : s.getLocalPort();
  }
  public static String localAddress(ServerSocket s) {
    return s == null ? "" : s.getInetAddress().getHostAddress();
  }
  public static String remoteAddress(Socket s) {
    return s == null ? "" : s.getInetAddress().getHostAddress();
  }
  public static int remotePort(Socket s) {
    return s == null ? 0 : s.getPort();
  }
  public static BufferedReader openReader(InputStream in, String encoding) {
    InputStreamReader r = null;
    try {
      // An unsupported encoding name falls back to the platform default charset instead of
      // failing.
      r = new InputStreamReader(in, encoding);
    } catch (UnsupportedEncodingException e) {
      r = new InputStreamReader(in); /* do a default encoding */
    }
    return new BufferedReader(r);
  }
}
