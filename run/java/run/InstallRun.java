package run;

/** Jobs 1 and 2: first-run install from the launcher, the update screen, then the game screen. */
class InstallRun {
    static void run(AppStart.Env env) {
        for (int i = 0; i < 100 && env.screen(com.teltevo.x7sy.XQActivity.class) == null; i++) {
            env.follow();
            env.idle(200);
        }
    }
}
