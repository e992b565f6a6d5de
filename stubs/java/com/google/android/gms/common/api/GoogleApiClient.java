/*
 * Stand-in for Google Play services' API client (com.google.android.gms.common.api), which no
 * registry serves. Only the unused games/internal/api classes name it; there is no remote client.
 */
package com.google.android.gms.common.api;

public interface GoogleApiClient {
}
