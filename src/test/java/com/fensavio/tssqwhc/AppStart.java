/*
 * The start: runs the app the way it runs for a player, with its stand-ins. Starts the FF SDK
 * server stand-in on a free loopback port (its address becomes -Dffsdk.host), then runs the app
 * under Robolectric, its host here, through JUnitCore: AppSession reads the game's, the player's
 * and the phone's commands from standard input until the input ends.
 *
 * Arguments: [--files DIR] [key=value ...] - the folder the stand-in serves under /files/, and
 * the stand-in's options (see stubs/ffserver/FFServer.java).
 */
package com.fensavio.tssqwhc;

import ffserver.FFServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class AppStart {

    public static void main(String[] args) throws Exception {
        File files = null;
        List<String> options = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--files".equals(args[i]) && i + 1 < args.length) {
                files = new File(args[++i]);
            } else {
                options.add(args[i]);
            }
        }
        FFServer server = FFServer.start(0, files, options.toArray(new String[0]));
        System.setProperty("ffsdk.host", server.getHost());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("server stand-in at " + server.getHost());
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
