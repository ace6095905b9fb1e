import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import processing.core.PApplet;

/**
 * Starts the real sketch as its main does, but in a plain window, and runs checks on the sketch's
 * own thread, after draw() and before the frame is shown.
 */
public class SketchRun {
	public final Umbrella sketch;

	final Queue<Object[]> waiting = new ConcurrentLinkedQueue<>();

	public SketchRun() {
		this(new Umbrella());
	}

	public SketchRun(Umbrella sketch) {
		this.sketch = sketch;
		sketch.registerMethod("draw", this);
		PApplet.runSketch(new String[] { "Umbrella" }, sketch);
	}

	/** Runs check once frames more frames have been drawn, and returns what it returns. */
	public <T> T afterFrames(int frames, Callable<T> check) throws Exception {
		FutureTask<T> task = new FutureTask<>(check);
		waiting.add(new Object[] { frames, task, null });
		try {
			return task.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// A failed assertion inside check fails the test as itself.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	public void draw() {
		for (Object[] entry : waiting) {
			if (entry[2] == null) {
				entry[2] = sketch.frameCount + (Integer) entry[0];
			}
			if (sketch.frameCount >= (Integer) entry[2]) {
				waiting.remove(entry);
				((FutureTask<?>) entry[1]).run();
			}
		}
	}

	/** Stops drawing and closes the window, without the System.exit of the sketch's exit(). */
	public void stop() {
		sketch.dispose();
	}
}
