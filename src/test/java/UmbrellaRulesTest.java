/*
 * Checks the sketch's rotation and quaternion helpers on a sketch object that is only constructed,
 * never started, so no window opens. Each test uses small hand-worked points, or properties any
 * correct turn must keep, and compares coordinates within a float tolerance.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The geometry that draw() rests on, without opening the sketch's window. */
class UmbrellaRulesTest {
	final Umbrella u = new Umbrella();

	/**
	 * Each coordinate is checked separately and labelled, so a failure names the axis that is off;
	 * 1e-3 absorbs rounding from sine and cosine.
	 */
	void assertPoint(float x, float y, float z, Umbrella.Number3D actual, String what) {
		assertEquals(x, actual.x, 1e-3f, what + " x");
		assertEquals(y, actual.y, 1e-3f, what + " y");
		assertEquals(z, actual.z, 1e-3f, what + " z");
	}

	@Test
	void rotateAroundArbitraryAxisTurnsAboutTheLineFromCenterThroughAxis() {
		Umbrella.Number3D center = u.new Number3D(1, 2, 3);

		// The axis is a point: the line runs from center towards +z.
		Umbrella.Number3D quarter = u.rotateAroundArbitraryAxis(center, u.new Number3D(2, 4, 6), u.new Number3D(1, 2, 7), 90);
		// Relative to center the point is (1, 2, 3); a quarter turn about +z takes (1, 2) to (-2,
		// 1) and keeps z, and adding center back gives (-1, 3, 6).
		assertPoint(-1, 3, 6, quarter, "90 degrees about z");

		// Half a turn about the diagonal from center through (3, 4, 5) takes (1, 2, 3) to (3, 2, 1).
		Umbrella.Number3D half = u.rotateAroundArbitraryAxis(center, u.new Number3D(2, 4, 6), u.new Number3D(3, 4, 5), 180);
		// With unit n along (1, 1, 1) a half turn maps v to 2(v·n)n − v = (4, 4, 4) − (1, 2, 3);
		// adding center (1, 2, 3) back gives (4, 4, 4).
		assertPoint(4, 4, 4, half, "180 degrees about the diagonal");

		// (1, 2, 5) lies on the axis line itself, so any angle, here 77 degrees, must leave it
		// fixed.
		Umbrella.Number3D onLine = u.rotateAroundArbitraryAxis(center, u.new Number3D(1, 2, 5), u.new Number3D(1, 2, 7), 77);
		assertPoint(1, 2, 5, onLine, "a point on the line");
	}

	interface Rotation {
		Umbrella.Number3D apply(Umbrella.Number3D center, Umbrella.Number3D p, float deg);
	}

	@Test
	void rotateAroundXYZAxisTurnAboutTheCenterKeepingDistance() {
		Umbrella.Number3D center = u.new Number3D(10, -20, 30);
		Umbrella.Number3D p = u.new Number3D(13, -16, 42);
		Rotation[] rotations = { u::rotateAroundXAxis, u::rotateAroundYAxis, u::rotateAroundZAxis };
		String[] names = { "x", "y", "z" };

		for (int axis = 0; axis < 3; axis++) {
			Umbrella.Number3D turned = rotations[axis].apply(center, p, 90);
			float[] before = { p.x - center.x, p.y - center.y, p.z - center.z };
			float[] after = { turned.x - center.x, turned.y - center.y, turned.z - center.z };

			// The component along the axis stays, the rest turns a quarter and keeps its length.
			assertEquals(before[axis], after[axis], 1e-3f, names[axis] + " axis component");
			float dot = 0, lengthBefore = 0, lengthAfter = 0;
			for (int k = 0; k < 3; k++) {
				if (k != axis) {
					dot += before[k] * after[k];
					lengthBefore += before[k] * before[k];
					lengthAfter += after[k] * after[k];
				}
			}
			// Sums of squared offsets, such as 4² + 12² = 160 for the x axis, lose more float
			// precision than single coordinates, hence the looser 1e-2.
			assertEquals(0, dot, 1e-2f, names[axis] + " quarter turn");
			assertEquals(lengthBefore, lengthAfter, 1e-2f, names[axis] + " distance to center");

			assertPoint(p.x, p.y, p.z, rotations[axis].apply(center, p, 360), names[axis] + " full turn");
		}
	}

	@Test
	void quatMultIsTheHamiltonProduct() {
		Umbrella.Quaternion i = u.new Quaternion(0, 1, 0, 0);
		Umbrella.Quaternion j = u.new Quaternion(0, 0, 1, 0);

		Umbrella.Quaternion ij = u.quat_mult(i, j);
		assertArrayEquals(new float[] { 0, 0, 0, 1 }, new float[] { ij.a, ij.b, ij.c, ij.d }, "i times j is k");

		Umbrella.Quaternion ji = u.quat_mult(j, i);
		assertArrayEquals(new float[] { 0, 0, 0, -1 }, new float[] { ji.a, ji.b, ji.c, ji.d }, "j times i is minus k");
	}
}
