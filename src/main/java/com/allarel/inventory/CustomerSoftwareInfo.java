/*
 * Holds a customer's record for one software: an int type code, a licence count, purchase and
 * expiry dates, comments and a count, plus an ID from InventoryObject. Every field starts empty or
 * zero except the licence count, which starts at -1.
 */
package com.allarel.inventory;

import java.io.Serializable;
import java.util.Date;

public class CustomerSoftwareInfo extends InventoryObject implements Serializable {
    private Software _software;
    private int _type;
    // -1: no licence count is kept for the software (the licence counts leave it out)
    private long _licenseCount = -1;
    /**
     * The field and its accessors are spelled purchas. Code that reads this bean by property name
     * must use purchasDate.
     */
    private Date _purchasDate;
    private Date _expiryDate;
    private String _comments;
    /**
     * Kept apart from the licence count; nothing in this class relates the two.
     */
    private long _count;

    public Software getSoftware() {
        return _software;
    }

    public void setSoftware(Software software) {
        _software = software;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public long getLicenseCount() {
        return _licenseCount;
    }

    /**
     * Passing -1 puts the record back in its starting state, where no licence count is kept.
     */
    public void setLicenseCount(long licenseCount) {
        _licenseCount = licenseCount;
    }

    public Date getPurchasDate() {
        return _purchasDate;
    }

    public void setPurchasDate(Date purchasDate) {
        _purchasDate = purchasDate;
    }

    public Date getExpiryDate() {
        return _expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        _expiryDate = expiryDate;
    }

    public String getComments() {
        return _comments;
    }

    public void setComments(String comments) {
        _comments = comments;
    }

    public long getCount() {
        return _count;
    }

    public void setCount(long count) {
        _count = count;
    }
}
