// Stand-in for Unity's player, the engine that hosts the SDK in a game and receives
// SDKUtil's *ByUnity results. It prints what the game would receive.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
