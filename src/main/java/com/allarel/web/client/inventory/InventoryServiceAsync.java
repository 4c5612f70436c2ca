/*
 * Callback form of InventoryService, obtained through GWT.create(InventoryService.class) as
 * ServiceProvider does. Each method keeps its twin's name and parameters, returns void, and adds
 * an AsyncCallback last. GWT requires this match, so a change to either interface must be made to
 * both. Primitive results arrive boxed: boolean as Boolean, long as Long, and void as Void.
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
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of InventoryService.
 */
public interface InventoryServiceAsync {
    /**
     * Inventory passes a LogoutCallback<Void> that hides the scan dialog on success.
     */
    void scan(long agentID, AsyncCallback<Void> callback);

    /**
     * Inventory calls this for a scheduled scan with the panel's trigger; the callback receives no
     * value.
     */
    void scheduleScan(long agentID, TaskTriggerData triggerData, AsyncCallback<Void> callback);

    void getDeviceTypes(AsyncCallback<List<DeviceType>> callback);

    /**
     * The result arrives boxed, so the callback's parameter is a Boolean rather than a boolean.
     */
    void addDevice(Device device, AsyncCallback<Boolean> callback);

    void modifyDevice(Device device, AsyncCallback<Boolean> callback);

    /**
     * The whole ID list goes in one call, answered by one callback.
     */
    void removeDevice(List<Long> deviceIDs, AsyncCallback<Boolean> callback);

    /**
     * Paged calls take the PagingLoadConfig and deliver a PagingLoadResult, whose list and total
     * arrive together.
     */
    void getDevices(PagingLoadConfig config, AsyncCallback<PagingLoadResult<Device>> callback);

    void getComputer(long id, AsyncCallback<Computer> callback);

    void getComponentsByDevice(long deviceID, String type, AsyncCallback<List<Component>> callback);

    void getSoftwaresByDevice(long deviceID, AsyncCallback<List<SoftwareItem>> callback);

    void getSoftwares(PagingLoadConfig config, AsyncCallback<PagingLoadResult<CustomerSoftwareInfo>> callback);

    void getComputersBySoftware(long softwareID, PagingLoadConfig config, AsyncCallback<PagingLoadResult<ComputerBySoftware>> callback);

    void getPatchItems(long deviceID, AsyncCallback<List<PatchItem>> callback);

    void getPatches(PagingLoadConfig config, AsyncCallback<PagingLoadResult<CustomerPatchInfo>> callback);

    void getComputersByPatch(long patchID, PagingLoadConfig config, AsyncCallback<PagingLoadResult<ComputerBySoftware>> callback);

    void getHardwares(PagingLoadConfig config, AsyncCallback<PagingLoadResult<Component>> callback);

    void getComputersByHardware(String hardwareName, PagingLoadConfig config, AsyncCallback<PagingLoadResult<Computer>> callback);

    void updateLicenseInfo(CustomerSoftwareInfo software, AsyncCallback<Boolean> callback);

    void updateSoftwareType(List<CustomerSoftwareInfo> softwares, AsyncCallback<Boolean> callback);

    void addComponentProperty(ComponentProperty property, AsyncCallback<Boolean> callback);

    void removeComponentProperty(ComponentProperty property, AsyncCallback<Boolean> callback);

    void editComponentProperty(ComponentProperty property, AsyncCallback<Boolean> callback);

    void getChangesHistory(long deviceID, AsyncCallback<List<ComputerChanges>> callback);

    void getDeviceManufacturers(PagingLoadConfig config, String searchManufacturer, AsyncCallback<PagingLoadResult<String>> callback);

    void getDeviceByType(DeviceType deviceType, PagingLoadConfig config, AsyncCallback<PagingLoadResult<Device>> callback);

    /**
     * Each count arrives as a Long. Showing several counts takes one call each, and their answers
     * come back in no fixed order.
     */
    void getTotalSoftwareCount(AsyncCallback<Long> callback);

    void getUnderLicensedSoftwareCount(AsyncCallback<Long> callback);

    void getOverLicensedSoftwareCount(AsyncCallback<Long> callback);

    void getInComplianceSoftwareCount(AsyncCallback<Long> callback);

    void getExpiredLicenseSoftwareCount(AsyncCallback<Long> callback);

    void getInComplianceSoftwares(PagingLoadConfig config, AsyncCallback<PagingLoadResult<CustomerSoftwareInfo>> callback);

    void getUnderLicensedSoftwares(PagingLoadConfig config, AsyncCallback<PagingLoadResult<CustomerSoftwareInfo>> callback);

    void getOverLicensedSoftwares(PagingLoadConfig config, AsyncCallback<PagingLoadResult<CustomerSoftwareInfo>> callback);

    void getExpireLicensedSoftwares(PagingLoadConfig config, AsyncCallback<PagingLoadResult<CustomerSoftwareInfo>> callback);

    /**
     * Answers with a String, like TaskServiceAsync.addDeploy.
     */
    void addTicketAssets(long ticketID, List<Device> devices, AsyncCallback<String> callback);

    void getTicketAssets(long ticketID, AsyncCallback<List<Device>> callback);

    /**
     * The paged ticket list uses the same PagingLoadConfig form as the other paged calls.
     */
    void getAssetTickets(PagingLoadConfig pagingLoadConfig, AsyncCallback<PagingLoadResult<ModelTicket>> callback);
}
