/*
 * A processor component. Its type, speed, stepping, family, socket, voltage, core count,
 * description, version and status are all stored as Component properties. Each accessor pair reads
 * and writes one key through the typed getter that matches the value: string, long, float or int.
 */
package com.allarel.inventory;

public class Processor extends Component {
    /**
     * Only these seven keys are declared here; DESCRIPTION, VERSION and STATUS come from a
     * supertype.
     */
    public static final String PROCESSOR_TYPE = "PROCESSOR_TYPE";
    public static final String SPEED = "SPEED";
    public static final String STEPPING = "STEPPING";
    public static final String FAMILY = "FAMILY";
    public static final String SOCKET_DESIGNATION = "SOCKET_DESIGNATION";
    public static final String VOLTAGE = "VOLTAGE";
    public static final String NUMBER_OF_CORES = "NUMBER_OF_CORES";

    public String getProcessorType() {
        return getString(PROCESSOR_TYPE);
    }

    public void setProcessorType(String processorType) {
        setProperty(PROCESSOR_TYPE, processorType);
    }

    public long getSpeed() {
        // Speed is kept as a long; nothing here applies or checks a unit.
        return getLong(SPEED);
    }

    public void setSpeed(long speed) {
        setProperty(SPEED, speed);
    }

    public String getStepping() {
        return getString(STEPPING);
    }

    public void setStepping(String stepping) {
        setProperty(STEPPING, stepping);
    }

    public String getFamily() {
        return getString(FAMILY);
    }

    public void setFamily(String family) {
        setProperty(FAMILY, family);
    }

    public String getSocketDesignation() {
        return getString(SOCKET_DESIGNATION);
    }

    public void setSocketDesignation(String socketDesignation) {
        setProperty(SOCKET_DESIGNATION, socketDesignation);
    }

    public float getVoltage() {
        // Voltage is the only float property, stored with the float form of setProperty and read
        // back with getFloat.
        return getFloat(VOLTAGE);
    }

    public void setVoltage(float voltage) {
        setProperty(VOLTAGE, voltage);
    }

    /**
     * Description and version are read and written under the supertype's shared keys rather than
     * keys of their own.
     */
    public String getDescription() {
        return getString(DESCRIPTION);
    }

    public void setDescription(String description) {
        setProperty(DESCRIPTION, description);
    }

    public String getVersion() {
        return getString(VERSION);
    }

    public void setVersion(String version) {
        setProperty(VERSION, version);
    }

    public String getStatus() {
        return getString(STATUS);
    }

    public void setStatus(String status) {
        setProperty(STATUS, status);
    }

    public int getNumberOfCores() {
        // The core count is stored as an int by its setter and read back with getInt.
        return getInt(NUMBER_OF_CORES);
    }

    public void setNumberOfCores(int numberOfCores) {
        setProperty(NUMBER_OF_CORES, numberOfCores);
    }
}
