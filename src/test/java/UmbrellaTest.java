/*
 * Starts the real sketch in a window through SketchRun and checks it on the sketch's own thread
 * after a set number of frames. One test fixes the random chain, records every vertex drawn, and
 * checks linking, circular orbits and pixels on screen. The other posts wheel and drag events and
 * reads the camera's eye to see the zoom limits and the turn. Each test stops the sketch in
 * finally, so the window closes even when an assertion fails.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;
import processing.opengl.PGraphicsOpenGL;

/** The sketch as it runs: in a window under a display, through its own setup() and draw(). */
class UmbrellaTest {
	@Test
	void drawsTheChainOfSegmentsOntoTheScreen() throws Exception {
		Set<String> drawn = ConcurrentHashMap.newKeySet();
		SketchRun run = new SketchRun(new Umbrella() {
			@Override
			public void setup() {
				// A fixed chain: an unlucky random one can cover the whole x axis.
				randomSeed(1);
				super.setup();
			}

			@Override
			public void vertex(float x, float y, float z) {
				// Keys are the float coordinates joined as text, so a hub counts as drawn only
				// when some vertex had exactly the same floats.
				drawn.add(x + "," + y + "," + z);
				super.vertex(x, y, z);
			}
		});
		try {
			// Runs on the sketch's thread once five more frames are drawn, so segments and pixels
			// are read from a finished frame; only the two counts return to the test thread.
			int[] shown = run.afterFrames(5, () -> {
				Umbrella u = run.sketch;
				for (int i = 0; i < u.totalSegments; i++) {
					// Each segment's fans meet at its offset.
					Umbrella.Number3D hub = u.segments[i].offset;
					assertTrue(drawn.contains(hub.x + "," + hub.y + "," + hub.z), "segment " + i + " is drawn");
				}
				for (int i = 1; i < u.totalSegments; i++) {
					Umbrella.Segment s = u.segments[i];
					Umbrella.Number3D pivot = u.segments[i - 1].axis;
					// Exact float equality: each offset must be the very value of the previous
					// segment's axis.
					assertEquals(pivot.x, s.offset.x, "segment " + i + " hangs off segment " + (i - 1));
					assertEquals(pivot.y, s.offset.y);
					assertEquals(pivot.z, s.offset.z);

					// Every orbit point lies on one circle around the line from offset through axis.
					Umbrella.Number3D direction = u.normalize2(u.sub2(s.axis, s.offset));
					float[] first = null;
					for (Umbrella.Number3D point : s.orbit) {
						assertNotNull(point, "segment " + i + " orbit point");
						float[] heightAndRadius = heightAndRadius(u, u.sub2(point, s.offset), direction);
						if (first == null) {
							first = heightAndRadius;
						}
						// Grows with the circle's size, e.g. height 0 and radius 100 allow 0.101.
						float tolerance = 1e-3f * (1 + Math.abs(first[0]) + first[1]);
						assertEquals(first[0], heightAndRadius[0], tolerance, "segment " + i + " orbit plane");
						assertEquals(first[1], heightAndRadius[1], tolerance, "segment " + i + " orbit radius");
					}
				}

				u.loadPixels();
				int lit = 0, xAxis = 0;
				for (int pixel : u.pixels) {
					// Masking off the alpha byte counts every pixel that is not black.
					if ((pixel & 0xffffff) != 0) {
						lit++;
					}
					// Only the x axis is drawn in red alone: the fans' pink and blue always carry blue.
					if (u.red(pixel) > 100 && u.green(pixel) < 30 && u.blue(pixel) < 30) {
						xAxis++;
					}
				}
				return new int[] { lit, xAxis };
			});
			assertTrue(shown[0] > 0, "the canopy reaches the screen");
			assertTrue(shown[1] > 0, "the axes stay on screen");
		} finally {
			run.stop();
		}
	}

	/**
	 * Splits v into its length along the unit direction and its distance from that line, e.g. v
	 * (3, 0, 4) along (0, 0, 1) gives height 4 and radius 3.
	 */
	static float[] heightAndRadius(Umbrella u, Umbrella.Number3D v, Umbrella.Number3D direction) {
		float height = v.x * direction.x + v.y * direction.y + v.z * direction.z;
		Umbrella.Number3D across = u.sub2(v, u.new Number3D(height * direction.x, height * direction.y, height * direction.z));
		return new float[] { height, PApplet.mag(across.x, across.y, across.z) };
	}

	@Test
	void mouseTurnsAndZoomsTheCameraWithinItsLimits() throws Exception {
		SketchRun run = new SketchRun();
		try {
			Umbrella u = run.sketch;
			float[] start = run.afterFrames(2, () -> eye(u));
			assertEquals(1000, length(start), 0.1);

			for (int i = 0; i < 20; i++) {
				u.postEvent(new MouseEvent(null, 0, MouseEvent.WHEEL, 0, 600, 400, 0, 1));
			}
			// Twenty steps out would reach 1000 × 1.1^20, about 6727, so only the clamp holds it
			// at 2000.
			assertEquals(2000, length(run.afterFrames(3, () -> eye(u))), 0.1, "wheel out stops at the maximum");

			for (int i = 0; i < 60; i++) {
				u.postEvent(new MouseEvent(null, 0, MouseEvent.WHEEL, 0, 600, 400, 0, -1));
			}
			float[] near = run.afterFrames(3, () -> eye(u));
			// Sixty steps in from 2000 give 2000 / 1.1^60, about 6.6, below the floor of 50.
			assertEquals(50, length(near), 0.01, "wheel in stops at the minimum");

			// Before the drag the eye sits at (0, 0, 50); dragging 100 right and 50 down changes
			// only yaw and pitch, so x and y move while the distance stays.
			u.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 600, 400, PApplet.LEFT, 1));
			u.postEvent(new MouseEvent(null, 0, MouseEvent.DRAG, 0, 700, 450, PApplet.LEFT, 1));
			u.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, 700, 450, PApplet.LEFT, 1));
			float[] turned = run.afterFrames(3, () -> eye(u));
			assertEquals(50, length(turned), 0.01, "a drag keeps the distance");
			assertTrue(Math.abs(turned[0] - near[0]) > 1, "a sideways drag turns the camera sideways");
			assertTrue(Math.abs(turned[1] - near[1]) > 1, "a drag down turns the camera up or down");
		} finally {
			run.stop();
		}
	}

	static float[] eye(Umbrella u) {
		// The cast needs an OpenGL renderer; its camera fields hold the eye last passed to
		// camera().
		PGraphicsOpenGL g = (PGraphicsOpenGL) u.g;
		return new float[] { g.cameraX, g.cameraY, g.cameraZ };
	}

	static float length(float[] v) {
		return PApplet.mag(v[0], v[1], v[2]);
	}
}
