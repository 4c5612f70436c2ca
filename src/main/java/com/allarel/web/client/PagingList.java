package com.allarel.web.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of results and the number of all of them.
 */
public class PagingList<T extends Serializable> implements Serializable {
    private List<T> _data = new ArrayList<T>();
    private int _recordTotal;

    public List<T> getData() {
        return _data;
    }

    public int getRecordTotal() {
        return _recordTotal;
    }

    public void setRecordTotal(int recordTotal) {
        _recordTotal = recordTotal;
    }
}
