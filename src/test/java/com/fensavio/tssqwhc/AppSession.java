/*
 * The session of the start (AppStart): the app as it runs for a player, under Robolectric (its
 * host here). The Application and SplashActivity start, the player grants the permissions, and
 * 2 s later MainActivity registers with the SDK. Then each line of standard input is one command
 * (README lists them), run by AppDriver, until the input ends.
 */
package com.fensavio.tssqwhc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land", shadows = AppDriver.DeviceMemory.class)
public class AppSession {

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        driver.start(true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                driver.run(line);
            }
        }
    }
}
