/*
 * Looks up a customer's inventory components by style. The style string is tested against the
 * SearchTypes constants in a fixed chain, and the first match picks one SearchDao query. That
 * query receives the caller's paging config, property and value unchanged. Its PagingList is then
 * wrapped as a GXT paging result.
 */
package com.allarel.web.server;

import com.allarel.inventory.InventoryObject;
import com.allarel.server.DaoManager;
import com.allarel.server.SearchDao;
import com.allarel.web.client.PagingList;
import com.allarel.web.client.SearchService;
import com.allarel.web.client.search.SearchTypes;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Runs the component searches of SearchDao for the current customer. An unknown style, or a
 * failed search, gives null.
 */
public class SearchServiceImpl extends RemoteServiceBase implements SearchService, SearchTypes {
    static Log _logger = LogFactory.getLog(SearchServiceImpl.class);

    /**
     * getData is cast to List<InventoryObject> without a check, and the annotation silences the
     * warning.
     */
    @SuppressWarnings("unchecked")
    public PagingLoadResult<InventoryObject> getAllInfoByComponentStyle(PagingLoadConfig config, String style, String property, String value) {
        try {
            // The DAO is obtained for the ID that getCustomerID gives.
            SearchDao dao = DaoManager.getInstance().getSearchDao(getCustomerID());
            PagingList list = null;
            // Each test calls equals on the constant, so a null style matches nothing and ends in
            // null instead of throwing.
            if (NETWORK_ADAPTER.equals(style))
                list = dao.getAllNetworkAdapterInfo(config, property, value);
            else if (USB_CONTROLLERS.equals(style))
                list = dao.getAllUSBControllerInfo(config, property, value);
            else if (SOUND.equals(style))
                list = dao.getAllSoundInfo(config, property, value);
            else if (POINTING_DEVICE.equals(style))
                list = dao.getAllPointingDeviceInfo(config, property, value);
            else if (PROCESSORS.equals(style))
                list = dao.getAllProcessorInfo(config, property, value);
            else if (MOTHERBOARD.equals(style))
                list = dao.getAllMotherboardInfo(config, property, value);
            else if (MONITOR.equals(style))
                list = dao.getAllMonitorInfo(config, property, value);
            else if (HARDDISK.equals(style))
                list = dao.getAllHardDiskInfo(config, property, value);
            else if (BIOS.equals(style))
                list = dao.getAllBiosInfo(config, property, value);
            else if (CD_ROM.equals(style))
                list = dao.getAllCDRomInfo(config, property, value);
            else if (VIDEO.equals(style))
                list = dao.getAllVideoInfo(config, property, value);
            else if (KEYBOARD.equals(style))
                list = dao.getAllKeyboardInfo(config, property, value);
            else if (USB_HUBS.equals(style))
                list = dao.getAllUSBHubInfo(config, property, value);
            else if (SERIAL_PORT.equals(style))
                list = dao.getAllSerialPortInfo(config, property, value);
            // The list is null here when no constant matched or when the chosen query itself
            // returned null.
            if (list == null)
                return null;
            // The offset comes from the request and the total from the query: an offset of 40, a
            // page of 20 and a total of 125 tell the grid it shows rows 41 to 60 of 125.
            return new BasePagingLoadResult<InventoryObject>((List<InventoryObject>) list.getData(), config.getOffset(), list.getRecordTotal());
        } catch (Exception e) {
            // Any exception is logged and falls through to the null below.
            _logger.error("error", e);
        }
        return null;
    }
}
