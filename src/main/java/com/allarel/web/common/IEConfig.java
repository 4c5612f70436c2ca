/*
 * Serializable browser settings: a home page and an optional nested proxy setup. IEProxy holds the
 * enabled flag, server, port, override list and a bypass status. The bypass status uses the outer
 * class's NOT_MODIFY, USE_ACTION and NOT_USE_ACTION codes, and IEProxy turns a status into display
 * text.
 */
package com.allarel.web.common;

import com.allarel.web.client.DesktopConstants;

import java.io.Serializable;

public class IEConfig implements Serializable {

    public static final int NOT_MODIFY = 0;
    public static final int USE_ACTION = 1;
    public static final int NOT_USE_ACTION = 2;

    private String _homePage;
    /**
     * Null until setProxy is called.
     */
    private IEProxy _proxy;

    public IEConfig() {
    }

    public void setHomePage(String homePage) {
        _homePage = homePage;
    }

    public String getHomePage() {
        return _homePage;
    }

    public void setProxy(IEProxy proxy) {
        _proxy = proxy;
    }

    public IEProxy getProxy() {
        return _proxy;
    }

    public static class IEProxy implements Serializable {

        private boolean _enabled;
        private String _proxyOverride;
        private String _proxyServer;
        /**
         * Defaults to port 80 when setProxyPort is never called.
         */
        private int _proxyPort = 80;
        /**
         * Starts at NOT_MODIFY; being public, it can also be changed without going through
         * setByPassStatus.
         */
        public int _byPassStatus = NOT_MODIFY;

        public IEProxy() {
        }

        public void setByPassStatus(int statusCode) {
            _byPassStatus = statusCode;
        }

        public int getByPassStatus() {
            return _byPassStatus;
        }

        /**
         * Maps the three status codes to DesktopConstants labels; any other value, such as -1,
         * yields the unknown label.
         */
        public static String getDisplayTextByPassStatus(int status) {
            switch (status) {
                case NOT_MODIFY:
                    return DesktopConstants.INSTANCE.ie_proxy_preserv();
                case USE_ACTION:
                    return DesktopConstants.INSTANCE.ie_proxy_bypass();
                case NOT_USE_ACTION:
                    return DesktopConstants.INSTANCE.ie_proxy_not_bypass();
                default:
                    return DesktopConstants.INSTANCE.unknown();
            }
        }

        public void setEnableProxy(boolean enable) {
            _enabled = enable;
        }

        /**
         * Reports the flag set by setEnableProxy, which is false by default.
         */
        public boolean enableProxy() {
            return _enabled;
        }

        public void setProxyOverride(String proxyOverride) {
            _proxyOverride = proxyOverride;
        }

        public String getProxyOverride() {
            return _proxyOverride;
        }

        public void setProxyServer(String proxyServer) {
            _proxyServer = proxyServer;
        }

        public String getProxyServer() {
            return _proxyServer;
        }


        public void setProxyPort(int port) {
            _proxyPort = port;
        }

        public int getProxyPort() {
            return _proxyPort;
        }
    }
}
