/*
 * Eager singleton reached through Ins; the private constructor prevents other instances.
 */
package com.t0750.tome.manager;

public class NetworkManager {
    public static NetworkManager Ins = new NetworkManager();

    private NetworkManager() {
    }



}
