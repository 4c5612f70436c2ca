package com.valdevel.appcore.shared;

/**
 * Constants shared by the browser and the server side. The files implement it as a mixin and read
 * none of its members yet.
 */
public interface SharedConstants {
}
