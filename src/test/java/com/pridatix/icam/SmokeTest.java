package com.pridatix.icam;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        Host.freshApp();
    }

    @Test
    public void runs() throws Exception {
        Host.addBothCameras();
        Host.grantCamera();
        CamActivity a = Host.preview(Host.launch());
        Host.frame(a, 100);
        Host.idle();
        assertNotNull(a.camera);
        assertEquals("0/4", a.shotCountView.getText().toString());
    }
}
