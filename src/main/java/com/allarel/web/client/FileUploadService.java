/*
 * Server-side GWT RPC contract for upload progress, custom scripts and software packages, mirrored
 * by FileUploadServiceAsync for the client. Upload calls are keyed by string IDs, and the list
 * calls take a PagingLoadConfig and return one PagingLoadResult page.
 */
package com.allarel.web.client;

import com.allarel.task.EXEPackage;
import com.allarel.task.FileInfo;
import com.allarel.task.MSIPackage;
import com.allarel.task.RemoteScript;
import com.allarel.task.SoftwarePackage;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import java.io.Serializable;
import java.util.List;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Upload progress, custom scripts and software packages.
 */
public interface FileUploadService extends RemoteService {
    /**
     * Keyed by the same string IDs that initUploadProcessData takes and removeUploadProcessData
     * drops.
     */
    double getUploadProgressByID(String id);

    boolean initUploadProcessData(List<String> uploadIDs);

    void removeUploadProcessData(String uploadID);

    List<String> isUploadCustomScriptFileExists(List<String> fileNames);

    boolean removeCustomScripts(List<RemoteScript> scriptNameList);

    /**
     * These two are the only methods that declare a checked exception. Under GWT RPC, a thrown
     * exception reaches the client's onFailure rather than coming back as a false result.
     */
    boolean addSoftwarePackage(SoftwarePackage pack) throws Exception;

    boolean modifySoftwarePackage(SoftwarePackage pack) throws Exception;

    PagingLoadResult<SoftwarePackage> getSoftwarePackages(PagingLoadConfig config);

    /**
     * Takes package ids, whereas removeCustomScripts takes whole RemoteScript objects.
     */
    boolean removeSoftwarePackages(List<Long> ids);

    PagingLoadResult<RemoteScript> getRemoteScripts(PagingLoadConfig config);

    PagingLoadResult<FileInfo> getScriptFiles(PagingLoadConfig pagingLoadConfig);
}
