// Stand-in for the MobFox ad SDK's request mode (com.mobfox.sdk.Mode).
package com.mobfox.sdk;

public enum Mode {
	LIVE, TEST
}
