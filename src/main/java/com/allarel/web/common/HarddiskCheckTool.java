/*
 * Serializable options for a disk check: a volume index plus fix-errors, quick-check and verbose
 * flags, all of which are false by default.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class HarddiskCheckTool implements Serializable {

    /**
     * Index 0 selects every volume and individual volumes start at 1, so a new instance's index of
     * 0 means all volumes.
     */
    public static final int ALL_VOLUMES = 0;
    public static final int START_VOLUME_INDEX = 1;
    private int _volumeIndex;
    private boolean _fixErrors;
    private boolean _quickCheck;
    private boolean _verboseMode;


    public boolean isVerboseMode() {
        return _verboseMode;
    }

    public void setVerboseMode(boolean verboseMode) {
        _verboseMode = verboseMode;
    }

    public boolean isQuickCheck() {
        return _quickCheck;
    }

    public void setQuickCheck(boolean quickCheck) {
        _quickCheck = quickCheck;
    }

    public boolean isFixErrors() {
        return _fixErrors;
    }

    public void setFixErrors(boolean fixErrors) {
        _fixErrors = fixErrors;
    }

    public int getVolumeIndex() {
        return _volumeIndex;
    }

    public void setVolumeIndex(int volumeIndex) {
        this._volumeIndex = volumeIndex;
    }
}
