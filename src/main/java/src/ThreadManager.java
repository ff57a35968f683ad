/*
 * Keeps a static list of registered threads, each wrapped in ThreadData, so callers can log their
 * states, drop finished ones and test whether all have ended. update removes each entry whose
 * thread is TERMINATED. areThreadsTerminated returns true for an empty list. cleanup logs every
 * state and then forgets all entries without stopping or joining any thread.
 */
package src;

import com.badlogic.gdx.utils.Array;

/// Threading system
public class ThreadManager
{
	/// Possible threads
	private static Array<ThreadData> threads = new Array<ThreadData>();

	/// Add a thread [Thread Manager]
	public static void addThread(Thread thread) {
		System.out.println("ADDED THREAD: " + thread.getName() + " = " + thread.getState().toString());
		threads.add(new ThreadData(thread));
	}

	/// Clean up all threads
	public static void cleanup() {
		for(int i = 0; i < threads.size; i++) {
			ThreadData threadData = threads.get(i);

			System.out.println("THREAD STATE: " + threadData.thread.getName() + " = " + threadData.thread.getState().toString());
		}
		threads.clear();
	}

	/// Update thread manager statistics
	public static void update() {
		final Array.ArrayIterator<ThreadData> iter = threads.iterator();
		while(iter.hasNext()) {
			ThreadData t = iter.next();

			if(t.thread.getState() == Thread.State.TERMINATED) {
				System.out.println("Removed Thread: " + t.thread.getName());
				// Removing through the iterator keeps the walk valid while entries are dropped.
				iter.remove();
			}
		}
	}

	/// Returns true when all threads are terminated
	public static boolean areThreadsTerminated()
	{
		for(int i = 0; i < threads.size; i++) {
			ThreadData threadData = threads.get(i);

			if(threadData.thread.getState() != Thread.State.TERMINATED)
				return false;
		}

		return true;
	}
}
