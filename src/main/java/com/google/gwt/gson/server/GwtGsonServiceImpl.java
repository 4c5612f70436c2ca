package com.google.gwt.gson.server;

import com.google.gson.Gson;
import com.google.gwt.gson.shared.GwtGsonService;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

/**
 * GwtGsonService at "gwtGsonService" under the module base: converts the client's objects to and
 * from JSON with Gson. fromJson reads the JSON as the class of the object handed in with it.
 */
public class GwtGsonServiceImpl extends RemoteServiceServlet implements GwtGsonService {
    private static final long serialVersionUID = 1L;

    private final Gson gson = new Gson();

    @Override
    public String toJson(IsSerializable src) {
        return gson.toJson(src);
    }

    @Override
    public IsSerializable fromJson(String src, IsSerializable isSerializable) {
        return gson.fromJson(src, isSerializable.getClass());
    }
}
