/*
 * Checks SsoSetting.permitted, which decides from the setting's IP range text whether a client
 * address passes.
 */
package com.fentenia.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SsoSettingTest {

    private static SsoSetting range(String range) {
        SsoSetting setting = new SsoSetting();
        setting.setIpRange(range);
        return setting;
    }

    @Test
    public void withoutARangeEveryAddressIsPermitted() {
        // A null or blank range lets every address through, even a null one.
        assertTrue(range(null).permitted("127.0.0.1"));
        assertTrue(range("  ").permitted(null));
    }

    @Test
    public void rangesIncludeTheirBounds() {
        // Items are split at commas, with spaces allowed around them; a hyphen item is a range
        // with both ends included.
        SsoSetting setting = range("127.0.0.1, 10.0.0.0-10.0.1.255");
        assertTrue(setting.permitted("127.0.0.1"));
        assertTrue(setting.permitted("10.0.0.0"));
        assertTrue(setting.permitted("10.0.0.200"));
        assertTrue(setting.permitted("10.0.1.255"));
        // One past the upper end, and the next address after a single-address item.
        assertFalse(setting.permitted("10.0.2.0"));
        assertFalse(setting.permitted("127.0.0.2"));
    }

    @Test
    public void otherAddressesAreRefusedWhenARangeIsSet() {
        // Semicolons also separate items.
        SsoSetting setting = range("127.0.0.1;127.0.0.5");
        assertTrue(setting.permitted("127.0.0.5"));
        // An IPv6 address and one with an octet over 255 match no item and are refused.
        assertFalse(setting.permitted("::1"));
        assertFalse(setting.permitted("127.0.0.256"));
        assertFalse(setting.permitted(null));
    }
}
