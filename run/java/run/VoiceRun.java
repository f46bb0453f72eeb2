package run;

/** The run's part for its job: drives it from the running app and prints what happened. */
class VoiceRun {
    static void run(AppStart.Env env) {
    }
}
