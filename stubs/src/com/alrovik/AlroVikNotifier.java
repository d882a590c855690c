// Stand-in for the AlroVik ad SDK's ad callbacks (com.alrovik.AlroVikNotifier).
package com.alrovik;

public interface AlroVikNotifier {
	void getAdFailed();

	void getAdSucceeded();
}
