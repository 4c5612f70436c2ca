package com.dalvelia.config;

/**
 * A part of a configuration tree.
 */
public interface IConfig {
}
