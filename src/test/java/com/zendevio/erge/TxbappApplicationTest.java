package com.zendevio.erge;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxbappApplicationTest {

    @Test
    public void manifestApplicationIsCreatedAndKnownToItself() {
        TxbappApplication app = (TxbappApplication) RuntimeEnvironment.getApplication();
        assertSame(app, TxbappApplication.getInstance());
    }
}
