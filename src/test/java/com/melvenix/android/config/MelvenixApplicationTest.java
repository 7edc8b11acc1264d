package com.melvenix.android.config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MelvenixApplicationTest {

    @Test
    public void manifestApplicationStartsAndHoldsContext() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MelvenixApplication);
        assertSame(RuntimeEnvironment.getApplication(), MelvenixApplication.getContext());
    }
}
