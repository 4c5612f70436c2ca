package com.allarel.inventory;

import java.io.Serializable;
import java.util.Date;

/**
 * Video adapter inventory entry. The string constants name its properties.
 */
public class Video extends Component {
    public static final String ADAPTER_COMPATIBILITY = "ADAPTER_COMPATIBILITY";
    public static final String ADAPTER_RAM = "ADAPTER_RAM";
    public static final String HORIZONTAL_RESOLUTION = "HORIZONTAL_RESOLUTION";
    public static final String VERTICAL_RESOLUTION = "VERTICAL_RESOLUTION";
    public static final String DRIVER_VERSION = "DRIVER_VERSION";
    public static final String INSTALL_DATE = "INSTALL_DATE";

    private String _adapterCompatibility;
    private long _adapterRam;
    private int _horizontalResolution;
    private int _verticalResolution;
    private String _driverVersion;
    private Date _installDate;
    private String _status;

    public void setAdapterCompatibility(String adapterCompatibility) {
        _adapterCompatibility = adapterCompatibility;
    }

    public String getAdapterCompatibility() {
        return _adapterCompatibility;
    }

    public void setAdapterRam(long adapterRam) {
        _adapterRam = adapterRam;
    }

    public long getAdapterRam() {
        return _adapterRam;
    }

    public void setHorizontalResolution(int horizontalResolution) {
        _horizontalResolution = horizontalResolution;
    }

    public int getHorizontalResolution() {
        return _horizontalResolution;
    }

    public void setVerticalResolution(int verticalResolution) {
        _verticalResolution = verticalResolution;
    }

    public int getVerticalResolution() {
        return _verticalResolution;
    }

    public void setDriverVersion(String driverVersion) {
        _driverVersion = driverVersion;
    }

    public String getDriverVersion() {
        return _driverVersion;
    }

    public void setInstallDate(Date installDate) {
        _installDate = installDate;
    }

    public Date getInstallDate() {
        return _installDate;
    }

    public void setStatus(String status) {
        _status = status;
    }

    public String getStatus() {
        return _status;
    }

    /**
     * The properties read back by their key names go to the fields that the getters read.
     */
    public void setProperty(String key, Serializable value) {
        if (ADAPTER_COMPATIBILITY.equals(key))
            setAdapterCompatibility((String) value);
        else if (ADAPTER_RAM.equals(key))
            setAdapterRam(((Number) value).longValue());
        else if (HORIZONTAL_RESOLUTION.equals(key))
            setHorizontalResolution(((Number) value).intValue());
        else if (VERTICAL_RESOLUTION.equals(key))
            setVerticalResolution(((Number) value).intValue());
        else if (DRIVER_VERSION.equals(key))
            setDriverVersion((String) value);
        else if (INSTALL_DATE.equals(key))
            setInstallDate((Date) value);
        else if (STATUS.equals(key))
            setStatus((String) value);
        else
            super.setProperty(key, value);
    }

    /**
     * Multi-line text for display or logging. Unset text and date fields print as null, and unset
     * numbers print as 0.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("name: ").append(getName());
        buf.append("\nadapterCompabability: ").append(getAdapterCompatibility());
        buf.append("\nram: ").append(getAdapterRam());
        buf.append("\nhorizon: ").append(getHorizontalResolution());
        buf.append("\nvertical: ").append(getVerticalResolution());
        buf.append("\ndriverVersion: ").append(getDriverVersion());
        buf.append("\ninstallDate: ").append(getInstallDate());
        buf.append("\nstatus: ").append(getStatus());

        return buf.toString();
    }
}
