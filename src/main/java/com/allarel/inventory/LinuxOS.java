/*
 * An OperatingSystem subtype that adds no fields or methods.
 */
package com.allarel.inventory;

public class LinuxOS extends OperatingSystem {
}
