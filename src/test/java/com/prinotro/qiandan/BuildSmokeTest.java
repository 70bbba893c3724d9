package com.prinotro.qiandan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {

    @Test
    public void applicationComesFromTheManifestAndInflatesTheMainLayout() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QianDanApplication);
        View root = LayoutInflater.from(app).inflate(R.layout.activity_main, null);
        assertNotNull(root.findViewById(R.id.main_activity_fragment_container));
        assertNotNull(root.findViewById(R.id.sliding_layout_0));
    }
}
