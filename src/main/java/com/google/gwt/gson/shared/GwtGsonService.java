/*
 * Declares the synchronous GWT RPC contract, mapped to the gwtGsonService relative path, for
 * converting IsSerializable objects to JSON strings and back.
 */
package com.google.gwt.gson.shared;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("gwtGsonService")
public interface GwtGsonService extends RemoteService {
    String toJson(IsSerializable src);
    IsSerializable fromJson(String src, IsSerializable isSerializable);
}
