package com.allarel.task;

/**
 * Run at once.
 */
public class TaskTriggerDataNow extends TaskTriggerData {
}
