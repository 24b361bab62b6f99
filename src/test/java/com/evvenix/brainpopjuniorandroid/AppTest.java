package com.evvenix.brainpopjuniorandroid;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the running app: the host and the stand-in server are ready, and the app's statics start afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void prepareHost() throws Exception {
		AppHost.prepare();
	}

	@After
	public void resetHost() throws Exception {
		AppHost.reset();
	}
}
