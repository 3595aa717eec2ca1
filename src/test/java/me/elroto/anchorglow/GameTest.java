package me.elroto.anchorglow;

import org.junit.jupiter.api.BeforeAll;

/** A test class that runs in its own game, started once for the class. */
public abstract class GameTest {
    protected static GameHost host;

    @BeforeAll
    static void startGame() {
        host = GameHost.start();
    }
}
