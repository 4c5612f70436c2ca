/*
 * Synchronous RPC interface whose calls reach the server through the InventoryServiceAsync proxy
 * that ServiceProvider binds to the inventory path. The calls cover scanning, devices and their
 * components, software and patch lists with the computers that have them, licence counts and
 * lists, and assets linked to tickets. Paged lists take a PagingLoadConfig and return a
 * PagingLoadResult.
 */
package com.allarel.web.client.inventory;

import com.allarel.inventory.Component;
import com.allarel.inventory.ComponentProperty;
import com.allarel.inventory.Computer;
import com.allarel.inventory.ComputerBySoftware;
import com.allarel.inventory.ComputerChanges;
import com.allarel.inventory.CustomerPatchInfo;
import com.allarel.inventory.CustomerSoftwareInfo;
import com.allarel.inventory.Device;
import com.allarel.inventory.DeviceType;
import com.allarel.inventory.PatchItem;
import com.allarel.inventory.SoftwareItem;
import com.allarel.task.TaskTriggerData;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.web.client.data.ModelTicket;
import java.util.List;
import java.util.Map;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Inventory, software, licence and ticket-asset calls of the desktop part.
 */
public interface InventoryService extends RemoteService {
    /**
     * Inventory calls this when the scan dialog's trigger is Run Now; a scheduled choice goes to
     * scheduleScan instead.
     */
    void scan(long agentID);

    /** Scans the agent at each firing of the trigger; null cancels its scan schedule. */
    void scheduleScan(long agentID, TaskTriggerData triggerData);

    List<DeviceType> getDeviceTypes();

    boolean addDevice(Device device);

    boolean modifyDevice(Device device);

    /**
     * Takes a list of IDs, so several devices are removed in one call.
     */
    boolean removeDevice(List<Long> deviceIDs);

    PagingLoadResult<Device> getDevices(PagingLoadConfig config);

    Computer getComputer(long id);

    List<Component> getComponentsByDevice(long deviceID, String type);

    List<SoftwareItem> getSoftwaresByDevice(long deviceID);

    PagingLoadResult<CustomerSoftwareInfo> getSoftwares(PagingLoadConfig config);

    PagingLoadResult<ComputerBySoftware> getComputersBySoftware(long softwareID, PagingLoadConfig config);

    List<PatchItem> getPatchItems(long deviceID);

    PagingLoadResult<CustomerPatchInfo> getPatches(PagingLoadConfig config);

    PagingLoadResult<ComputerBySoftware> getComputersByPatch(long patchID, PagingLoadConfig config);

    PagingLoadResult<Component> getHardwares(PagingLoadConfig config);

    /**
     * Finds computers by a hardware name rather than by an ID.
     */
    PagingLoadResult<Computer> getComputersByHardware(String hardwareName, PagingLoadConfig config);

    boolean updateLicenseInfo(CustomerSoftwareInfo software);

    boolean updateSoftwareType(List<CustomerSoftwareInfo> softwares);

    boolean addComponentProperty(ComponentProperty property);

    boolean removeComponentProperty(ComponentProperty property);

    boolean editComponentProperty(ComponentProperty property);

    List<ComputerChanges> getChangesHistory(long deviceID);

    /**
     * Paged list of manufacturer names; searchManufacturer is passed together with the paging
     * settings.
     */
    PagingLoadResult<String> getDeviceManufacturers(PagingLoadConfig config, String searchManufacturer);

    PagingLoadResult<Device> getDeviceByType(DeviceType deviceType, PagingLoadConfig config);

    /**
     * Each count is a separate call answering with a single long.
     */
    long getTotalSoftwareCount();

    long getUnderLicensedSoftwareCount();

    long getOverLicensedSoftwareCount();

    long getInComplianceSoftwareCount();

    long getExpiredLicenseSoftwareCount();

    /**
     * One paged list per licence state, alongside the counts above.
     */
    PagingLoadResult<CustomerSoftwareInfo> getInComplianceSoftwares(PagingLoadConfig config);

    PagingLoadResult<CustomerSoftwareInfo> getUnderLicensedSoftwares(PagingLoadConfig config);

    PagingLoadResult<CustomerSoftwareInfo> getOverLicensedSoftwares(PagingLoadConfig config);

    PagingLoadResult<CustomerSoftwareInfo> getExpireLicensedSoftwares(PagingLoadConfig config);

    /**
     * Takes the ticket ID and the whole device list in one call and answers with a string.
     */
    String addTicketAssets(long ticketID, List<Device> devices);

    List<Device> getTicketAssets(long ticketID);

    PagingLoadResult<ModelTicket> getAssetTickets(PagingLoadConfig pagingLoadConfig);
}
