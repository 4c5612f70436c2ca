/*
 * Client-side asynchronous form of GwtGsonService: each method returns nothing and passes its JSON
 * string or IsSerializable result to the supplied AsyncCallback.
 */
package com.google.gwt.gson.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;

public interface GwtGsonServiceAsync {
    void toJson(IsSerializable src, AsyncCallback<String> asyncCallback);
    void fromJson(String src, IsSerializable isSerializable, AsyncCallback<IsSerializable> asyncCallback);
}
