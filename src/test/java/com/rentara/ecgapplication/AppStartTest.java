/*
 * Checks that Robolectric starts the app as ECGApplication with its worker pool and utils in
 * place, and that a user id given to setUserid is the one getSPUID reads back.
 */
package com.rentara.ecgapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentara.ecgapplication.app.ECGApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsHelpers() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ECGApplication);
        assertNotNull(ECGApplication.mCachedService);
        assertNotNull(ECGApplication.getUtils());
        ECGApplication.setUserid("42");
        assertEquals("42", ECGApplication.getSPUID());
    }
}
