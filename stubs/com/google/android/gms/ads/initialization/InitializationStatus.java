// Stand-in for the ad library's InitializationStatus (the ad service is not rebuilt).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
