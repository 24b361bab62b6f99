package com.evvenix.brainpopjuniorandroid;

/**
 * Told when a load, a login or a check named by ID ends.
 */
public interface LoadCallback {

	void success(String ID);

	void failure(String ID);
}
