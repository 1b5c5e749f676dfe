package com.pelronix.embedded;

/**
 * Listener a host may give to a VM; the meta VM is created without one.
 */
public interface IPxVmListener {
}
