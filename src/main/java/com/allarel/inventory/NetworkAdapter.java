/*
 * A network adapter component whose MAC, DNS names, DHCP state, lease times, DHCP server and
 * default gateway are kept in Component's property map under the keys below. Its IP entries are
 * held in a separate list. The getters go through Component's typed readers, so missing values
 * read back as null, or as false for the DHCP flag.
 */
package com.allarel.inventory;

import java.util.Date;
import java.util.List;

public class NetworkAdapter extends Component {
    /**
     * Each key string equals its constant's name, and getProperty with that same string reads the
     * stored value.
     */
    public static final String MAC = "MAC";
    public static final String DNS_DOMAIN = "DNS_DOMAIN";
    public static final String DNS_HOST_NAME = "DNS_HOST_NAME";
    public static final String DHCP_ENABLED = "DHCP_ENABLED";
    public static final String DHCP_LEASE_OBTAINED = "DHCP_LEASE_OBTAINED";
    public static final String DHCP_LEASE_EXPIRES = "DHCP_LEASE_EXPIRES";
    public static final String DHCP_SERVER = "DHCP_SERVER";
    public static final String DEFAULT_GATEWAY = "DEFAULT_GATEWAY";
    /**
     * Null until set; nothing in this class creates the list.
     */
    private List<IP> _ips;

    public List<IP> getIps() {
        return _ips;
    }

    public void setIps(List<IP> ips) {
        _ips = ips;
    }

    public String getMac() {
        return getString(MAC);
    }

    public void setMac(String mac) {
        setProperty(MAC, mac);
    }

    public String getDnsDomain() {
        return getString(DNS_DOMAIN);
    }

    public void setDnsDomain(String dnsDomain) {
        setProperty(DNS_DOMAIN, dnsDomain);
    }

    public String getDnsHostname() {
        return getString(DNS_HOST_NAME);
    }

    public void setDnsHostname(String dnsHostname) {
        setProperty(DNS_HOST_NAME, dnsHostname);
    }

    /**
     * getBoolean accepts either a stored Boolean or text equal to true in any case. So "TRUE"
     * gives true, while a missing value or "yes" gives false.
     */
    public boolean isDhcpEnabled() {
        return getBoolean(DHCP_ENABLED);
    }

    /**
     * Stores a boxed Boolean, which getBoolean returns as it is.
     */
    public void setDhcpEnabled(boolean dhcpEnabled) {
        setProperty(DHCP_ENABLED, dhcpEnabled);
    }

    /**
     * Returns null when the stored value is not a Date, so a lease time set as text reads back as
     * null.
     */
    public Date getDhcpLeaseObtained() {
        return getDate(DHCP_LEASE_OBTAINED);
    }

    public void setDhcpLeaseObtained(Date dhcpLeaseObtained) {
        setProperty(DHCP_LEASE_OBTAINED, dhcpLeaseObtained);
    }

    public Date getDhcpLeaseExpires() {
        return getDate(DHCP_LEASE_EXPIRES);
    }

    public void setDhcpLeaseExpires(Date dhcpLeaseExpires) {
        setProperty(DHCP_LEASE_EXPIRES, dhcpLeaseExpires);
    }

    public String getDhcpServer() {
        return getString(DHCP_SERVER);
    }

    public void setDhcpServer(String dhcpServer) {
        setProperty(DHCP_SERVER, dhcpServer);
    }

    public String getDefaultIPGateway() {
        return getString(DEFAULT_GATEWAY);
    }

    public void setDefaultIPGateway(String defaultIPGateway) {
        setProperty(DEFAULT_GATEWAY, defaultIPGateway);
    }
}
