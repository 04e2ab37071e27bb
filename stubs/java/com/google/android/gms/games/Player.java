// Stand-in for Google Play Games' Player (not the real library).
package com.google.android.gms.games;

public interface Player {
}
