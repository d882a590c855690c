// Stand-in for the MobFox ad SDK's failed-request exception (com.mobfox.sdk.RequestException).
package com.mobfox.sdk;

public class RequestException extends Exception {
}
