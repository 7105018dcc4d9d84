package com.android.powersaving;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerSavingMainTest {

    @Before
    public void setUp() {
        PowerSavingStart.setUpDevice();
    }

    @Test
    public void firstStartSeedsBuiltInModesAndChecksCurrentSettings() {
        PowerSavingMain main = Robolectric.buildActivity(PowerSavingMain.class).setup().get();

        assertEquals(Arrays.asList(
                "( ) Longest standby: Low brightness, radios off",
                "( ) Balance: Automatic brightness, mobile data on",
                "( ) Sleep: Airplane mode, sound off",
                "(x) Current settings: The device's settings now"),
                PowerSavingStart.modeRows(main));
    }
}
