import peasy.PeasyCam;

import processing.core.PApplet;

/**
 * Builds each frame from a chain of segments: each segment sweeps a control point around an axis
 * through its offset and fills the swept circle as translucent triangles meeting at the offset,
 * while PeasyCam lets the user orbit the view.
 */
public class Umbrella extends PApplet {
	PeasyCam cam;

	/**
	 * Root segment's axis point and offset, written into segments[0] every frame; the chain below
	 * attaches to them.
	 */
	float axis_X = 0, axis_Y = 50, axis_Z = 0;
	float control_X = 100, control_Y = 100, control_Z = 0;
	float offset_X = 0, offset_Y = 100, offset_Z = 0;

	/**
	 * Sizes both arrays and sets the colour phase spacing in drawWidthArray, so changing it
	 * changes both the chain length and the colour spread.
	 */
	int totalSegments = 40;
	Number3D orbit[] = new Number3D[totalSegments];
	Segment segments[] = new Segment[totalSegments];

	public void settings() {
		// The OpenGL renderer is needed for the 3D calls used later (box, three-argument vertex
		// and line); Processing requires size() to be called here rather than in setup().
		size(1200, 800, "processing.opengl.PGraphicsOpenGL");
	}

	public void setup() {
		// Camera starts 1000 units from the origin and zoom is clamped to 50..2000.
		cam = new PeasyCam(this, 1000);
		cam.setMinimumDistance(50);
		cam.setMaximumDistance(2000);

		for (int i = 0; i < totalSegments; i++) {
			segments[i] = new Segment();
			// The seed gives each segment its own sweep speed, (seed+1)*0.125 degrees per frame,
			// and its own colour phase.
			segments[i].seed = i;
		}
	}

	public void draw() {
		background(0);

		drawAxes(400);

		// Segment 0 keeps the random control point from its reset, but its offset and axis are
		// pinned to the fields above.
		segments[0].offset = new Number3D(offset_X, offset_Y, offset_Z);
		segments[0].axis = new Number3D(axis_X, axis_Y, axis_Z);

		segments[0].parse();
		segments[0].draw();

		// each segment hangs off the axis end of the previous one
		for (int i = 1; i < totalSegments; i++) {
			segments[i].offset = copyFrom2(segments[i - 1].axis);
			// The stored vectors from reset act as offsets relative to the parent's axis end, so
			// random values become a fixed local shape that follows the chain.
			segments[i].control = add2(segments[i].storedControl, segments[i].offset);
			segments[i].axis = add2(segments[i].storedAxis, segments[i].offset);

			// Spin falls and tilt rises along the chain: for i=20 of 40 both are frameCount*0.5,
			// so at frame 100 the axis turns 50 degrees about Y and then 50 about X.
			float spin = frameCount * (1 - (float) i / totalSegments);
			float tilt = frameCount * ((float) i / totalSegments);

			// Only the axis point is rotated, about the segment's own offset; the control point
			// keeps its translated position. The Y then X order matters because the rotations do
			// not commute.
			segments[i].axis = rotateAroundYAxis(segments[i].offset, segments[i].axis, spin);
			segments[i].axis = rotateAroundXAxis(segments[i].offset, segments[i].axis, tilt);

			// parse reads offset, control and axis, so it must run after they are set; draw then
			// reads the orbit that parse filled.
			segments[i].parse();
			segments[i].draw();
		}

		noFill();
	}

	public void drawLine(Number3D from, Number3D to, int width, int c, float alpha) {
		strokeWeight(width);
		stroke(c, alpha);
		line(from.x, from.y, from.z, to.x, to.y, to.z);
	}

	/**
	 * Draws red, green and blue lines of length len along X, Y and Z, faint cubes at their ends, a
	 * 200-wide circle in the XY plane and a cube of side 2*len centred on the origin.
	 */
	public void drawAxes(float len) {
		noFill();
		strokeWeight(1);

		stroke(255, 0, 0, 255);
		line(0, 0, 0, len, 0, 0);

		stroke(0, 255, 0, 255);
		line(0, 0, 0, 0, len, 0);

		stroke(0, 0, 255, 255);
		line(0, 0, 0, 0, 0, len);

		// Alpha 51 is 20% of 255.
		stroke(0xff00ff00, 51);
		pushMatrix();
		translate(0, len, 0);
		box(10);
		popMatrix();

		stroke(0xffff0000, 51);
		pushMatrix();
		translate(len, 0, 0);
		box(10);
		popMatrix();

		stroke(0xff0000ff, 51);
		pushMatrix();
		translate(0, 0, len);
		box(10);
		popMatrix();

		stroke(0xffffffff, 51);
		ellipse(0, 0, 200, 200);

		stroke(0xffffffff, 51);
		box(len * 2);
	}

	/**
	 * These helpers return new vectors and leave their arguments unchanged, unlike the in-place
	 * methods of Number3D.
	 */
	public Number3D sub2(Number3D a, Number3D b) {
		return new Number3D(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public Number3D add2(Number3D a, Number3D b) {
		return new Number3D(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public Number3D invert2(Number3D a) {
		return new Number3D(-a.x, -a.y, -a.z);
	}

	public Number3D copyFrom2(Number3D a) {
		return new Number3D(a.x, a.y, a.z);
	}

	/**
	 * A zero-length vector gives 0/0, so every component becomes NaN.
	 */
	public Number3D normalize2(Number3D v) {
		float radius = sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
		return new Number3D(v.x / radius, v.y / radius, v.z / radius);
	}

	class Number3D {
		public float x = 0;
		public float y = 0;
		public float z = 0;
		public Number3D next;

		public Number3D(float X, float Y, float Z) {
			x = X;
			y = Y;
			z = Z;
		}

		public void copyFrom(Number3D a) {
			this.x = a.x;
			this.y = a.y;
			this.z = a.z;
		}

		public void invert() {
			this.x = -x;
			this.y = -y;
			this.z = -z;
		}

		public void reset() {
			this.x = 0;
			this.y = 0;
			this.z = 0;
		}

		public void sub(Number3D a) {
			this.x -= a.x;
			this.y -= a.y;
			this.z -= a.z;
		}

		public void add(Number3D a) {
			this.x += a.x;
			this.y += a.y;
			this.z += a.z;
		}

		/**
		 * Writes the unit vector of the argument into this object, so a.normalize(a) normalizes in
		 * place.
		 */
		public void normalize(Number3D a) {
			float radius = sqrt(a.x * a.x + a.y * a.y + a.z * a.z);

			this.x = a.x / radius;
			this.y = a.y / radius;
			this.z = a.z / radius;
		}
	}

	/**
	 * The axis argument is a point, and its direction is axis minus center. The angle is in
	 * degrees, and the point turns about the line through center.
	 */
	public Number3D rotateAroundArbitraryAxis(Number3D center, Number3D point, Number3D axis, float angle) {
		Number3D p = copyFrom2(point);
		Number3D a = copyFrom2(axis);
		Number3D ct = copyFrom2(center);

		p.sub(ct);
		a.sub(ct);

		a.normalize(a);

		float angleInRadians = DEG_TO_RAD * angle;
		// A unit quaternion rotates by twice its own angle, so half the angle goes in.
		float sinHalfAngle = sin(angleInRadians *.5f);
		float cosHalfAngle = cos(angleInRadians *.5f);

		// rotate the point by q * p * q^-1
		Quaternion rotor = new Quaternion(cosHalfAngle, sinHalfAngle * a.x, sinHalfAngle * a.y, sinHalfAngle * a.z);
		Quaternion pointQuaternion = new Quaternion(0, p.x, p.y, p.z);
		// The conjugate is the inverse only because the rotor has unit length, which the
		// normalized axis ensures.
		Quaternion rotorInverse = new Quaternion(rotor.a, -rotor.b, -rotor.c, -rotor.d);

		Quaternion l = quat_mult(rotor, pointQuaternion);
		// Rotating a pure quaternion gives a pure one, so only the vector part is computed.
		Number3D r = quat_pointmult(l, rotorInverse);

		r.add(ct);

		return r;
	}

	public Number3D rotateAroundZAxis(Number3D center, Number3D p, float deg) {
		Number3D o = copyFrom2(p);
		o.sub(center);

		float r = deg * DEG_TO_RAD;
		float c = cos(r);
		float s = sin(r);

		Number3D res = new Number3D(c * o.x + s * o.y, -s * o.x + c * o.y, o.z);
		res.add(center);

		return res;
	}

	/**
	 * Angle in degrees, about a Y-parallel line through center. For example, o=(1,0,0) at 90
	 * degrees gives c=0, s=1, so the result is (0,0,1).
	 */
	public Number3D rotateAroundYAxis(Number3D center, Number3D p, float deg) {
		Number3D o = copyFrom2(p);
		o.sub(center);

		float r = deg * DEG_TO_RAD;
		float c = cos(r);
		float s = sin(r);

		Number3D res = new Number3D(c * o.x - s * o.z, o.y, s * o.x + c * o.z);
		res.add(center);

		return res;
	}

	public Number3D rotateAroundXAxis(Number3D center, Number3D p, float deg) {
		Number3D o = copyFrom2(p);
		o.sub(center);

		float r = deg * DEG_TO_RAD;
		float c = cos(r);
		float s = sin(r);

		Number3D res = new Number3D(o.x, c * o.y + s * o.z, -s * o.y + c * o.z);
		res.add(center);

		return res;
	}

	class Segment {
		public Number3D offset;
		public Number3D axis;
		public Number3D control;

		/**
		 * Random vectors from reset; draw() adds the parent's axis end to them every frame.
		 */
		public Number3D storedOffset;
		public Number3D storedAxis;
		public Number3D storedControl;

		public int seed;
		public float angle;

		/**
		 * Points per orbit, so the fan spans 360*49/50 = 352.8 degrees and the last point is not
		 * joined back to the first.
		 */
		public int totalLines = 50;
		public Number3D orbit[] = new Number3D[totalLines];

		public Segment() {
			from = color(255, 0, 102);
			to = color(0, 102, 153);

			reset();
		}

		public void reset() {
			int range = 100;

			// Each coordinate is uniform in [-100, 100).
			axis = new Number3D(random(-range, range), random(-range, range), random(-range, range));
			offset = new Number3D(random(-range, range), random(-range, range), random(-range, range));
			control = new Number3D(random(-range, range), random(-range, range), random(-range, range));

			storedAxis = copyFrom2(axis);
			storedOffset = copyFrom2(offset);
			storedControl = copyFrom2(control);
		}

		public void parse() {
			for (int i = 0; i < totalLines; i++) {
				// Evenly spaced angles plus a time term; seed 3 advances 0.5 degrees per frame.
				angle = 360 * (float) i / totalLines + (frameCount * (seed + 1) * 0.125f);
				orbit[i] = rotateAroundArbitraryAxis(offset, control, axis, angle);
			}
		}

		public void draw() {
			drawWidthArray(orbit, -1);
		}

		public void drawWidthArray(Number3D points[], int mode) {
			Number3D a = new Number3D(0, 0, 0);
			Number3D lastA = new Number3D(0, 0, 0);

			int tl = points.length;

			strokeWeight(1);

			// f oscillates between 0 and 1 with a 1000-frame period, phase-shifted by the
			// segment's place in the chain.
			float f = sin((PApplet.parseFloat(seed) / PApplet.parseFloat(totalSegments) + frameCount * 0.001f) * TWO_PI) * 0.5f + 0.5f;

			int c1 = lerpColor(from, to, f);

			// Starting at 1 pairs each point with its predecessor, so 50 points give 49 triangles
			// with their apex at the offset.
			for (int i = 1; i < tl; i++) {
				a.copyFrom(points[i]);
				lastA.copyFrom(points[i - 1]);

				// Opacity ramps from about 5 at i=1 to about 250 at i=49, so the fan fades in
				// around the sweep.
				float alpha = PApplet.parseFloat(i) / PApplet.parseFloat(tl) * 255;

				noStroke();
				fill(c1, alpha);

				beginShape(TRIANGLE_FAN);

				vertex(lastA.x, lastA.y, lastA.z);
				vertex(a.x, a.y, a.z);
				vertex(offset.x, offset.y, offset.z);
				vertex(lastA.x, lastA.y, lastA.z);

				endShape();
			}
		}

		public void drawPoint(Number3D a, int strokeWidth, int c) {
			strokeWeight(strokeWidth);
			stroke(c, 255);
			point(a.x, a.y, a.z);
		}

		public void drawLine(Number3D from, Number3D to, int thickness, int c) {
			strokeWeight(thickness);
			stroke(c, 102);
			line(from.x, from.y, from.z, to.x, to.y, to.z);
		}

		/**
		 * Gradient end colours, set in the constructor.
		 */
		int from;
		int to;
	};

	/**
	 * Hamilton product with a as the scalar part.
	 */
	public Quaternion quat_mult(Quaternion Q1, Quaternion Q2) {
		float a, b, c, d;

		a = ((Q1.a * Q2.a) - (Q1.b * Q2.b) - (Q1.c * Q2.c) - (Q1.d * Q2.d));
		b = ((Q1.a * Q2.b) + (Q1.b * Q2.a) + (Q1.c * Q2.d) - (Q1.d * Q2.c));
		c = ((Q1.a * Q2.c) - (Q1.b * Q2.d) + (Q1.c * Q2.a) + (Q1.d * Q2.b));
		d = ((Q1.a * Q2.d) + (Q1.b * Q2.c) - (Q1.c * Q2.b) + (Q1.d * Q2.a));

		return new Quaternion(a, b, c, d);
	}

	/**
	 * The same products as the b, c and d terms of quat_mult; the scalar term is dropped.
	 */
	public Number3D quat_pointmult(Quaternion Q1, Quaternion Q2) {
		float x, y, z;

		x = ((Q1.a * Q2.b) + (Q1.b * Q2.a) + (Q1.c * Q2.d) - (Q1.d * Q2.c));
		y = ((Q1.a * Q2.c) - (Q1.b * Q2.d) + (Q1.c * Q2.a) + (Q1.d * Q2.b));
		z = ((Q1.a * Q2.d) + (Q1.b * Q2.c) - (Q1.c * Q2.b) + (Q1.d * Q2.a));
		return new Number3D(x, y, z);
	}

	class Quaternion {
		public float a = 0, b = 0, c = 0, d = 1;

		public Quaternion(float A, float B, float C, float D) {
			a = A;
			b = B;
			c = C;
			d = D;
		}
	}
	
	  static public void main(String args[]) {
		    // The last argument is the class name that PApplet launches; --present runs it in
		    // presentation mode with the given background and stop-button colours.
		    PApplet.main(new String[] { "--present", "--window-color=#666666", "--stop-color=#cccccc", "Umbrella" });
		  }
}
