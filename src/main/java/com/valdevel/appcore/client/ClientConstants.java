package com.valdevel.appcore.client;

/**
 * Constants of the browser side. The files implement it as a mixin and read none of its members
 * yet.
 */
public interface ClientConstants {
}
