package com.raldario.com.decto;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherWithNoStoredUserOpensLogin() {
        launchApp();
        open(LoginActivity.class);
    }
}
