/*
 * States a task can be in: Idle, Process, Removed and Error.
 */
package com.zalvabex.mobilesafaty.mobilesafety.entity;

public enum TaskState {
    Idle,
    Process,
    Removed,
    Error
}
