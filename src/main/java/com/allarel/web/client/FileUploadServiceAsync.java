/*
 * Asynchronous twin of FileUploadService, which GWT RPC matches to it method by method. Each
 * method takes the same arguments plus an AsyncCallback and returns void, so results arrive later
 * in onSuccess and failures in onFailure.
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
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of FileUploadService.
 */
public interface FileUploadServiceAsync {
    /**
     * Primitive results are boxed for the callback: double becomes Double, boolean becomes
     * Boolean, and a void method takes AsyncCallback<Void>.
     */
    void getUploadProgressByID(String id, AsyncCallback<Double> callback);

    void initUploadProcessData(List<String> uploadIDs, AsyncCallback<Boolean> callback);

    void removeUploadProcessData(String uploadID, AsyncCallback<Void> callback);

    void isUploadCustomScriptFileExists(List<String> fileNames, AsyncCallback<List<String>> callback);

    void removeCustomScripts(List<RemoteScript> scriptNameList, AsyncCallback<Boolean> callback);

    /**
     * The synchronous method's throws clause is not repeated here; its exception reaches the
     * callback's onFailure instead.
     */
    void addSoftwarePackage(SoftwarePackage pack, AsyncCallback<Boolean> callback);

    void modifySoftwarePackage(SoftwarePackage pack, AsyncCallback<Boolean> callback);

    void getSoftwarePackages(PagingLoadConfig config, AsyncCallback<PagingLoadResult<SoftwarePackage>> callback);

    void removeSoftwarePackages(List<Long> ids, AsyncCallback<Boolean> callback);

    /**
     * Signatures here must stay in step with FileUploadService: a changed argument or return type
     * on one side without the other makes GWT reject the pair.
     */
    void getRemoteScripts(PagingLoadConfig config, AsyncCallback<PagingLoadResult<RemoteScript>> callback);

    void getScriptFiles(PagingLoadConfig pagingLoadConfig, AsyncCallback<PagingLoadResult<FileInfo>> callback);
}
