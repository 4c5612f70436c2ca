/*
 * Holds one slot on a motherboard, tied to the board by its ID, with the slot's number,
 * designation, connector type, usage code, description and maximum data width. The number and
 * usage are Integer and may stay null. The maximum data width is an int that reads 0 when never
 * set.
 */
package com.allarel.inventory;

public class MBSlot extends InventoryObject {
    private long _boardID;
    /**
     * Unboxing a null number to int throws NullPointerException, so check for null first.
     */
    private Integer _number;
    private String _slotDesignation;
    private int _maxDataWidth;
    private String _connectorType;
    private Integer _currentUsage;
    private String _description;

    public long getBoardID() {
        return _boardID;
    }

    public void setBoardID(long boardID) {
        _boardID = boardID;
    }

    public Integer getNumber() {
        return _number;
    }

    public void setNumber(Integer number) {
        _number = number;
    }

    public String getSlotDesignation() {
        return _slotDesignation;
    }

    public void setSlotDesignation(String slotDesignation) {
        _slotDesignation = slotDesignation;
    }

    public int getMaxDataWidth() {
        return _maxDataWidth;
    }

    public void setMaxDataWidth(int maxDataWidth) {
        _maxDataWidth = maxDataWidth;
    }

    public String getConnectorType() {
        return _connectorType;
    }

    public void setConnectorType(String connectorType) {
        _connectorType = connectorType;
    }

    public Integer getCurrentUsage() {
        return _currentUsage;
    }

    public void setCurrentUsage(Integer currentUsage) {
        _currentUsage = currentUsage;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }
}
