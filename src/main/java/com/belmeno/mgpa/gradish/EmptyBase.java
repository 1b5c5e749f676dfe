/*
 * Abstract type with no state, only a public no-argument constructor.
 */
package com.belmeno.mgpa.gradish;

public abstract class EmptyBase {

    public EmptyBase() {
    }
}
