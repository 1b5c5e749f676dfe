package com.pelronix.embedded;

/**
 * Part of the engine a native log line comes from.
 */
public enum EPxLogGroupType {
    EPxLogGroupCore,
    EPxLogGroupScript,
    EPxLogGroupRender
}
