/*
 * Serializable options for a defragmenter run: the target volume and flags for analysing the
 * fragmentation level, forcing defragmentation and verbose output. All flags start false and the
 * volume starts null.
 */
package com.allarel.web.common;

import java.io.Serializable;

public class HarddiskDefragmenterTool implements Serializable {

    private boolean _analyzeDefragmentationLevel;
    private boolean _forceDefragmentation;
    private boolean _verboseMode;
    /**
     * Held as a volume name string, unlike the numeric index in HarddiskCheckTool.
     */
    private String _volume;

    public String getVolume() {
        return _volume;
    }

    public void setVolume(String volume) {
        this._volume = volume;
    }

    public boolean isVerboseMode() {
        return _verboseMode;
    }

    public void setVerboseMode(boolean verboseMode) {
        _verboseMode = verboseMode;
    }

    public boolean isForceDefragmentation() {
        return _forceDefragmentation;
    }

    public void setForceDefragmentation(boolean forceDefragmentation) {
        _forceDefragmentation = forceDefragmentation;
    }

    public boolean isAnalyzeDefragmentationLevel() {
        return _analyzeDefragmentationLevel;
    }

    public void setAnalyzeDefragmentationLevel(boolean analyzeDefragmentationLevel) {
        _analyzeDefragmentationLevel = analyzeDefragmentationLevel;
    }
}
