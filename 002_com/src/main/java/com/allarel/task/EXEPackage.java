package com.allarel.task;

public class EXEPackage extends SoftwarePackage {
    private String _parameters;

    public String getParameters() {
        return _parameters;
    }

    public void setParameters(String parameters) {
        _parameters = parameters;
    }
}
