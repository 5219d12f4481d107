/*
 * Checks that a wake lock taken for 1000 ms and left to time out is held again after a second
 * AcquireWakeLock. The test then releases it so that the lock does not outlast the test.
 */
package com.quarivio.mpcare.common.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {

	@Test
	public void aWakeLockIsTakenAgainAfterItsTimeoutRanOut() {
		SystemTools.AcquireWakeLock(RuntimeEnvironment.getApplication(), 1000);
		// Two seconds on the main looper run well past the first lock's 1000 ms timeout.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		SystemTools.AcquireWakeLock(RuntimeEnvironment.getApplication(), 1000);

		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		SystemTools.ReleaseWakeLock();
	}
}
