/*
 * Stand-in for Google Play services' call status (com.google.android.gms.common.api), which no
 * registry serves. A bare Status is itself the result of a call that returns nothing else.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

    @Override
    public Status getStatus() {
        return this;
    }
}
