package com.allarel.inventory;

import java.io.Serializable;

public class CustomerPatchInfo implements Serializable {
    private Patch _patch;
    private long _count;

    public Patch getPatch() {
        return _patch;
    }

    public void setPatch(Patch patch) {
        _patch = patch;
    }

    public long getCount() {
        return _count;
    }

    public void setCount(long count) {
        _count = count;
    }
}
