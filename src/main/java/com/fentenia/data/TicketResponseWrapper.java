/*
 * Carries a page of ModelTicket rows together with a map from long keys to int arrays in one GWT
 * RPC object.
 */
package com.fentenia.data;

import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.fentenia.web.client.data.ModelTicket;

import java.util.Map;

public class TicketResponseWrapper implements IsSerializable {

    public PagingLoadResult<ModelTicket> tickets;
    public Map<Long, int[]> map;
}
