/*
 * Stand-in for the Play Games service client (com.google.android.gms.games.internal), which no
 * registry serves. It holds the requests the unused games/internal/api classes send. There is no
 * remote social or video service here, so each request is dropped and its callback never answered.
 */
package com.google.android.gms.games.internal;

import com.google.android.gms.internal.zznt;

public class GamesClientImpl {

    public void zza(zznt.zzb callback, String first, String second) {}

    public void zzb(zznt.zzb callback, int value) {}

    public void zzc(zznt.zzb callback, int value) {}

    public void zzc(zznt.zzb callback, String id, int value) {}

    public void zzc(zznt.zzb callback, String id, boolean flag) {}

    public void zze(zznt.zzb callback, int value, boolean first, boolean second) {}

    public void zzf(zznt.zzb callback, String id, boolean flag) {}

    public void zzg(zznt.zzb callback, boolean flag) {}

    public void zzi(zznt.zzb callback) {}

    public void zzj(zznt.zzb callback) {}

    public void zzk(zznt.zzb callback) {}

    public void zzl(zznt.zzb callback) {}

    public void zzm(zznt.zzb callback) {}

    public void zzn(zznt.zzb callback) {}

    public void zzo(zznt.zzb callback) {}

    public void zzo(zznt.zzb callback, String id) {}

    public void zzp(zznt.zzb callback, String id) {}

    public void zzq(zznt.zzb callback, String id) {}

    public void zzr(zznt.zzb callback, String id) {}

    public void zzs(zznt.zzb callback, String id) {}
}
