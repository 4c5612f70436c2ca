/*
 * A device that also holds scan details, its operating system, software and patch lists, and
 * components grouped under hardware type keys. Components go in through addComponent, which
 * appends, or through setComponents, which replaces a whole key's list. getComponents and
 * getComponent never return null for a missing key. The software and patch lists stay null until
 * set.
 */
package com.allarel.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A scanned computer: its own details, its operating system, its components under their hardware
 * type keys (PROCESSORS, MOTHERBOARD, HARDDISK...), its software and its patches.
 */
public class Computer extends Device {
    private String _displayName;
    private String _systemType;
    private String _model;
    private long _memory;
    private String _domain;
    private String _identifyingNumber;
    private long _count;
    private OperatingSystem _operatingSystem;
    /**
     * Each key maps to its components in the order they were added. A key is present only once
     * something was put under it.
     */
    private HashMap<String, List<Component>> _components = new HashMap<String, List<Component>>();
    private List<SoftwareItem> _softwares;
    private List<PatchItem> _patches;

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getSystemType() {
        return _systemType;
    }

    public void setSystemType(String systemType) {
        _systemType = systemType;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        _model = model;
    }

    public long getMemory() {
        return _memory;
    }

    public void setMemory(long memory) {
        _memory = memory;
    }

    public String getDomain() {
        return _domain;
    }

    public void setDomain(String domain) {
        _domain = domain;
    }

    public String getIdentifyingNumber() {
        return _identifyingNumber;
    }

    public void setIdentifyingNumber(String identifyingNumber) {
        _identifyingNumber = identifyingNumber;
    }

    public long getCount() {
        return _count;
    }

    public void setCount(long count) {
        _count = count;
    }

    public OperatingSystem getOperatingSystem() {
        return _operatingSystem;
    }

    public void setOperatingSystem(OperatingSystem operatingSystem) {
        _operatingSystem = operatingSystem;
    }

    /**
     * Creates the key's list on first use. The first call for PROCESSORS stores a one-element
     * list, and the next call appends to it.
     */
    public void addComponent(String key, Component component) {
        List<Component> list = _components.get(key);
        if (list == null) {
            list = new ArrayList<Component>();
            _components.put(key, list);
        }
        list.add(component);
    }

    /**
     * Keeps the given list itself and replaces any list already under the key. A later
     * addComponent appends to that same list.
     */
    public void setComponents(String key, List<Component> components) {
        _components.put(key, components);
    }

    /**
     * The components under this key; an empty list when there are none.
     */
    public List<Component> getComponents(String key) {
        List<Component> list = _components.get(key);
        // The empty list is new and is not stored, so adding to it does not add a component to
        // this computer.
        return list == null ? new ArrayList<Component>() : list;
    }

    /**
     * The first component under this key, or null.
     */
    public Component getComponent(String key) {
        List<Component> list = _components.get(key);
        // Returns the earliest added component. A missing key and an empty list both give null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * This is the live map, so changes made through it change this computer.
     */
    public HashMap<String, List<Component>> getComponents() {
        return _components;
    }

    public List<SoftwareItem> getSoftwares() {
        return _softwares;
    }

    public void setSoftwares(List<SoftwareItem> softwares) {
        _softwares = softwares;
    }

    public List<PatchItem> getPatches() {
        return _patches;
    }

    public void setPatches(List<PatchItem> patches) {
        _patches = patches;
    }
}
