package com.allarel.task;

/**
 * A package installed by running its executable files.
 */
public class EXEPackage extends SoftwarePackage {
}
