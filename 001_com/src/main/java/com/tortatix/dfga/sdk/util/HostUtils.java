package com.tortatix.dfga.sdk.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Host and DNS helpers for the network events.
 */
public final class HostUtils
{

    private HostUtils()
    {
    }

    /**
     * Returns the host part of a URL: null for a null URL, "" when no host can be read from it.
     */
    public static String extractHost(String url)
    {
        if(url == null)
            return null;
        String text = url.trim();
        try
        {
            String host = (new URI(text)).getHost();
            if(host != null && host.length() > 0)
                return host;
        }
        catch(Exception exception)
        {
            // Not a valid URI; try the more lenient URL parser below.
        }
        try
        {
            String host = (new URL(text)).getHost();
            if(host != null)
                return host;
        }
        catch(Exception exception)
        {
            Logger.debug("HostUtils", (new StringBuilder("no host in url: ")).append(url).toString());
        }
        return "";
    }

    /**
     * The first "nameserver" of /etc/resolv.conf, or "" when there is none or it cannot be read.
     */
    public static String getPrimaryDns()
    {
        List<String> servers = readNameservers();
        return servers.size() > 0 ? servers.get(0) : "";
    }

    /**
     * The second "nameserver" of /etc/resolv.conf, or "" when there is none or it cannot be read.
     */
    public static String getSecondaryDns()
    {
        List<String> servers = readNameservers();
        return servers.size() > 1 ? servers.get(1) : "";
    }

    private static List<String> readNameservers()
    {
        List<String> servers = new ArrayList<String>();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(RESOLV_CONF), "UTF-8"));
            String line;
            while((line = reader.readLine()) != null && servers.size() < 2)
            {
                String parts[] = line.trim().split("\\s+");
                if(parts.length >= 2 && "nameserver".equals(parts[0]))
                    servers.add(parts[1]);
            }
        }
        catch(IOException ioexception)
        {
            // Not readable (as on most Android devices): no DNS servers are reported.
        }
        finally
        {
            if(reader != null)
                try
                {
                    reader.close();
                }
                catch(IOException ioexception)
                {
                }
        }
        return servers;
    }

    private static final String RESOLV_CONF = "/etc/resolv.conf";
}
