/*
 * Describes a hotfix by its ID, description, service pack and details. Identity rests on the
 * hotfix ID alone, so two patches with different descriptions but one ID count as the same patch
 * in sets and maps.
 */
package com.allarel.inventory;

public class Patch extends InventoryObject {
    private String _hotfixID;
    private String _description;
    private String _servicePack;
    private String _details;

    public String getHotfixID() {
        return _hotfixID;
    }

    public void setHotfixID(String hotfixID) {
        _hotfixID = hotfixID;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getServicePack() {
        return _servicePack;
    }

    public void setServicePack(String servicePack) {
        _servicePack = servicePack;
    }

    public String getDetails() {
        return _details;
    }

    public void setDetails(String details) {
        _details = details;
    }

    /**
     * The number of the knowledge-base article: the digits of the hotfix ID, so "KB2345678" gives
     * "2345678". Null without a hotfix ID.
     */
    public String getKBID() {
        // Every non-digit is dropped, so an ID that has no digits gives an empty string rather
        // than null.
        return _hotfixID == null ? null : _hotfixID.replaceAll("[^0-9]", "");
    }

    public boolean equals(Object o) {
        // Two hotfix IDs match when they are equal or both null; the other fields are ignored.
        return o instanceof Patch && Software.same(_hotfixID, ((Patch) o)._hotfixID);
    }

    public int hashCode() {
        // Consistent with equals: the same hotfix ID gives the same hash, and a null ID hashes to
        // 0.
        return _hotfixID == null ? 0 : _hotfixID.hashCode();
    }
}
