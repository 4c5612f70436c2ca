package com.allarel.task;

import java.io.Serializable;

/**
 * Whom a deployment runs on.
 */
public class TaskTarget implements Serializable {
}
