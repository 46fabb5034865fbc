/*
 * Tests the track geometry on its own, without a race. Segment measures distance along its
 * direction, Wall gives a signed distance that ends at its ends, and Obstacle finds the triangle
 * face under a point. The last test enters a race and drives over a ramp.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TrackTest
{
	// (0,0) y0, (10,0) y5, (5,10) y10 in x,z: the plane y = 0.5x + 0.75z
	private static final float[] TRIANGLE = { 0, 0, 0, 1, 10, 5, 0, 1, 5, 10, 10, 1 };

	@Test
	public void segmentMeasuresAlongItsDirection()
	{
		Segment s = new Segment(10, 20, 3, 4, 5);
		assertEquals(0, s.sideOf(10, 20), 1e-4);
		// The direction (3,4) is used at unit length, so (13,24) lies 5 along it, and the sideways
		// offset (-1.6,1.2) leaves that distance unchanged.
		assertEquals(5, s.sideOf(13, 24), 1e-4);
		assertEquals(5, s.sideOf(13 - 1.6F, 24 + 1.2F), 1e-4);
		float[] out = { 0, 7, 0, 1 };
		// 2.5 along the segment gives (10+1.5, 20+2); y is set to 0 and the fourth value is kept.
		s.pointAt(2.5F, out);
		assertArrayEquals(new float[] { 11.5F, 0, 22, 1 }, out, 1e-4F);
	}

	@Test
	public void wallDistanceIsSignedAndEndsAtItsEnds()
	{
		Wall w = new Wall(0, 0, 10, 0, new Vector());
		// The wall runs along x, and its normal points to -z, so z = -3 gives -3.
		assertEquals(-1, w.normal[2], 1e-6);
		assertEquals(-3, w.distanceTo(5, -3), 1e-4);
		assertEquals(3, w.distanceTo(5, 3), 1e-4);
		// Points past either end, at x = 15 or x = -1, give Float.MAX_VALUE.
		assertEquals(Float.MAX_VALUE, w.distanceTo(15, 3), 0);
		assertEquals(Float.MAX_VALUE, w.distanceTo(-1, -3), 0);
	}

	@Test
	public void wallWithCoveredBackNeverTouches()
	{
		Vector obstacles = new Vector();
		Obstacle o = new Obstacle(TRIANGLE);
		obstacles.addElement(o);
		// The triangle covers the wall's +z back, so no distance is reported; a disabled obstacle
		// is ignored when the wall is built.
		assertEquals(Float.MAX_VALUE, new Wall(0, 0, 10, 0, obstacles).distanceTo(5, -3), 0);
		o.disabled = true;
		assertEquals(-3, new Wall(0, 0, 10, 0, obstacles).distanceTo(5, -3), 1e-4);
	}

	@Test
	public void faceFindsPointsAndTheirHeight()
	{
		Obstacle o = new Obstacle(TRIANGLE);
		// faceAt and isInside take coordinates scaled by 32, while depthAt takes plain units.
		ScreenFace face = o.faceAt(5 * 32, 1 * 32);
		assertNotNull(face);
		assertTrue(face.isInside(5 * 32, 1 * 32));
		// 0.5·5 + 0.75·1 = 3.25 on the plane.
		assertEquals(3.25F, face.depthAt(5, 1), 1e-3);
		assertEquals(5.0F, face.depthAt(10, 0), 1e-3);
		// past each edge; the first two are inside the bounding box
		assertFalse(face.isInside(1 * 32, 9 * 32));
		assertFalse(face.isInside(9 * 32, 9 * 32));
		assertFalse(face.isInside(5 * 32, -1 * 32));
		// The point (9,9) lies outside the triangle, so no face is found.
		assertNull(o.faceAt(9 * 32, 9 * 32));
	}

	@Test
	public void rampLiftsTheCar() throws Exception
	{
		// track 2 has a ramp rising from x 1960 to 1900 and falling to 1840, across z = -1200
		Play.race(1);
		RaceState car = RaceManager.state;
		// Starting at x 1990, 30 units before the ramp, the car moves toward -x at 150.
		car.setStart(1990, -1200, (float) -Math.PI / 2);
		car.raceProgress = 0;
		car.sx = -150;
		float top = 0;
		// 100 steps of 0.04 would carry it about 600 units, well past x 1840.
		for (int i = 0; i < 100; ++i)
		{
			car.update(0.04F);
			top = Math.max(top, car.posY);
		}
		assertTrue(car.posX < 1840);
		assertTrue("top " + top, top > 5);
		// It must rise above 5 on the ramp and end back on the ground.
		assertEquals(0, car.posY, 0);
	}
}
