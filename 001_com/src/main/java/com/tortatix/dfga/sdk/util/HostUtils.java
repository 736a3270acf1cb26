/*
 * Static helpers that read a URL's host and the DNS servers listed in /etc/resolv.conf. Each DNS
 * getter reads the file afresh and returns "" when that many servers are not listed.
 */
package com.tortatix.dfga.sdk.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Host and DNS helpers for the network events.
 */
public final class HostUtils
{

    /**
     * The host part of a URL, "" when it has none.
     */
    public static String extractHost(String url)
    {
        try
        {
            // A null or unparsable URL lands in the catch. A URL without a scheme, such as
            // "example.com/a", has no host. Both cases give "".
            String host = new URI(url.trim()).getHost();
            return host == null ? "" : host;
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    public static String getPrimaryDns()
    {
        List<String> servers = readNameservers();
        return servers.size() > 0 ? servers.get(0) : "";
    }

    public static String getSecondaryDns()
    {
        List<String> servers = readNameservers();
        return servers.size() > 1 ? servers.get(1) : "";
    }

    /**
     * The "nameserver" lines of /etc/resolv.conf; none where it cannot be read.
     */
    private static List<String> readNameservers()
    {
        List<String> servers = new ArrayList<String>();
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader("/etc/resolv.conf"));
            for(String line; (line = reader.readLine()) != null;)
            {
                String parts[] = line.trim().split("\\s+");
                if(parts.length >= 2 && "nameserver".equals(parts[0]))
                    servers.add(parts[1]);
            }
            reader.close();
        }
        catch(Exception exception)
        {
            Logger.debug("HostUtils", "no resolv.conf: " + exception);
        }
        return servers;
    }
}
