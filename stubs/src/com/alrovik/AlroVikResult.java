// Stand-in for the AlroVik ad SDK's result codes (com.alrovik.AlroVikResult), the ones its callers
// and LocationHelper use.
package com.alrovik;

public enum AlroVikResult {
	SUCCESS, ERROR_LOCATION_DETECTION_DISABLED
}
