/*
 * A hard disk component whose status is kept in Component's property map under STATUS, while its
 * partitions are held in a list of its own.
 */
package com.allarel.inventory;

import java.util.ArrayList;
import java.util.List;

public class HardDisk extends Component {
    private List<Partition> _partitions;

    public List<Partition> getPartitions() {
        return _partitions;
    }

    public void setPartitions(List<Partition> partitions) {
        _partitions = partitions;
    }

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }

    public void addPartition(Partition partition) {
        // Creates the list on first use, also after setPartitions(null), so the first partition
        // added makes a one-element list.
        if (_partitions == null) {
            _partitions = new ArrayList<Partition>();
        }
        _partitions.add(partition);
    }
}
