/*
 * The values a task's int status field takes: 0, 1 or 2.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public enum TaskStatus {
    INIT(0),
    DONE(1),
    FAILED(2);

    private final int key;

    TaskStatus(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
