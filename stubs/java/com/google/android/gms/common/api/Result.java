/*
 * Stand-in for Google Play services' call result (com.google.android.gms.common.api), which no
 * registry serves. Every result carries the Status of its call.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
