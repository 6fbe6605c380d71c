/*
 * Starts the stub backend once, when the class loads, and publishes its address before any app
 * code reads it.
 */
package com.soldero;

import backend.StubBackend;

/**
 * FrameApplication as the tests run it: the stub backend (stubs/backend) starts once on a free
 * loopback port before the app does, and ApiUrls reads its address from "soldero.baseUrl".
 */
public class TestFrameApplication extends FrameApplication {

    public static final StubBackend backend = StubBackend.start(0);

    static {
        // Runs after backend is set, since static initialisers run in source order.
        System.setProperty("soldero.baseUrl", backend.baseUrl());
    }
}
