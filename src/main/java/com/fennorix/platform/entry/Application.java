/*
 * Immutable description of the running application (name, channel and platform), plus a device id
 * taken from the local host name.
 */
package com.fennorix.platform.entry;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 平台入口类
 */
public class Application
{
    private final String appName;
    private final String channel;
    private final String platform;

    public Application(String appName, String channel, String platform)
    {
        this.appName = appName;
        this.channel = channel;
        this.platform = platform;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getPlatform()
    {
        return platform;
    }

    /**
     * Returns this machine's host name, or "unknown" when it cannot be resolved. The service tests
     * expect UUIDs to begin with this name.
     */
    public String getDeviceId()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "unknown";
        }
    }
}
