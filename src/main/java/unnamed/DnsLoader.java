/*
 * Provides an OkHttp Dns that answers lookups from a host table and otherwise falls back to system
 * resolution. The table is filled once, in the static initializer, from the dns.json asset read
 * through NhxgApplication.getInstance(), when the class is first used. A missing or unreadable
 * asset is only printed, which leaves the table empty so every lookup goes to the system resolver.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvetia.android.NhxgApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

public class DnsLoader {

  /**
   * The table is keyed by host name; a later asset entry with the same host replaces an earlier
   * one.
   */
  private static Map<String, DnsEntry> dnsEntries = new HashMap<String, DnsEntry>();

    /**
     * Gson target for one asset record: a host name with lists of IPv4 and IPv6 address strings.
     */
    class DnsEntry {
      protected String host;
      protected List<String> ips;
      protected List<String> ipv6Ips;

      private DnsEntry() {
      }
    }

  static {
    try {
      InputStream is =
          NhxgApplication.getInstance().getAssets().open("dns.json");
      // Reads available() bytes in a single read call and decodes them with the platform default
      // charset.
      byte[] buffer = new byte[is.available()];
      is.read(buffer);
      is.close();
      String json = new String(buffer);
      Gson gson = JsonAdapters.getGson();
      List<DnsEntry> entries = gson.fromJson(json, new TypeToken<List<DnsEntry>>() {
      }.getType());
      for (DnsEntry dnsEntry : entries) {
        dnsEntries.put(dnsEntry.host, dnsEntry);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static Dns getResolver() {
    return new Dns() {
      @Override
      public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        if (dnsEntries.containsKey(hostname)) {
          DnsEntry dnsEntry = dnsEntries.get(hostname);
          if (null != dnsEntry) {
            if (null != dnsEntry.ips && !dnsEntry.ips.isEmpty()) {
              for (String ip : dnsEntry.ips) {
                // getByName on a literal address parses it without a network query.
                addresses.add(InetAddress.getByName(ip));
              }
            }
            if (null != dnsEntry.ipv6Ips && !dnsEntry.ipv6Ips.isEmpty()) {
              for (String ipv6 : dnsEntry.ipv6Ips) {
                addresses.addAll(Arrays.asList(InetAddress.getAllByName(ipv6)));
              }
            }
          }
        }
        // Listed IPv4 addresses come first, then IPv6. If the host is absent or both of its lists
        // are empty, the system resolver's answer is returned instead.
        return addresses.isEmpty() ? Arrays.asList(InetAddress.getAllByName(hostname)) : addresses;
      }
    };
  }
}
