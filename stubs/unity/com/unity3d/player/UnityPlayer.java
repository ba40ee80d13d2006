/*
 * Stand-in for Unity's UnityPlayer: UnitySendMessage prints the message that would reach the
 * game's object, one line on standard output, where a run reads the game-side events.
 */
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
        System.out.flush();
    }
}
