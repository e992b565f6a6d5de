/*
 * Stand-in for an internal Google Play services callback type (com.google.android.gms.internal),
 * which no registry serves. Games calls pass themselves to GamesClientImpl as a zzb.
 */
package com.google.android.gms.internal;

public interface zznt {

    interface zzb {
    }
}
