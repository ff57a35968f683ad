package src;

/**
 * Thread metadata for tracking and cleaning up threads
 */
class ThreadData {
    /// The thread
    public Thread thread;

    /// Timeout before removing thread
    public float timeout;

    /// Constructor
    public ThreadData(Thread thread) {
        // The reference is kept so ThreadManager can poll the thread's state.
        this.thread = thread;

        timeout = 0.0f;
    }
}
