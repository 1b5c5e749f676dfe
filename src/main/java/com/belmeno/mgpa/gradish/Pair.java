/*
 * Holds two values, either of which may be null, and gives them value-based equality, a matching
 * hash code and a readable string form. Instances come only from the static of factory, because
 * the constructor is private.
 */
package com.belmeno.mgpa.gradish;

public final class Pair<A,B> {
    /**
     * @return An immutable pair of the provided objects.
     */
    public static <A,B> Pair<A,B> of(final A a, final B b) {
        return new Pair<A,B>(a,b);
    }

    private final A first;
    public A getFirst() {
        return first;
    }

    private Pair(A a, B b) {
        first = a;
        second = b;
    }

    private final B second;
    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (null == o) {
            return false;
        }
        // The check compares exact classes; since Pair is final, it can only reject objects of
        // other types.
        if (Pair.class != o.getClass()) {
            return false;
        }
        // The members are compared with null-aware equals, so two pairs with null in the same
        // position still match.
        final Pair other = (Pair) o;
        if (null == this.first) {
            if (null != other.first) {
                return false;
            }
        } else {
            if (!this.first.equals(other.first)) {
                return false;
            }
        }
        if (null == this.second) {
            if (null != other.second) {
                return false;
            }
        } else {
            if (!this.second.equals(other.second)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // The hash uses the same null handling as equals. For example, two null members give 31 *
        // (31 * 1 + 0) + 0 = 961.
        result = PRIME * result + ((null == this.first) ? 0 : this.first.hashCode());
        result = PRIME * result + ((null == this.second) ? 0 : this.second.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "first = " + this.first + " , second = " + this.second;
    }
}
