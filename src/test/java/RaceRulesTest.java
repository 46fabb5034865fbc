/*
 * Checks single race rules on the game's live static state: car contact, the dust spawn rate, the
 * HUD's time digit codes and lap clamp, and rank. Tests that need a track enter a race through
 * Play.race, move bodies by hand and then call RaceManager directly.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

public class RaceRulesTest
{
	@Test
	public void touchingCarsBounceApart() throws Exception
	{
		Play.race(0);
		Car a = RaceManager.cars[0];
		Car b = RaceManager.cars[1];
		// Moves the player's body away so only the two cars meet.
		RaceManager.state.posX -= 100;
		b.posX = a.posX + Body.radius;
		b.posZ = a.posZ;
		a.sx = 10;
		b.sx = -10;
		RaceManager.simulate();
		// After contact b moves faster in x than a, so the cars separate.
		assertEquals(2, Body.contactCount);
		assertTrue(b.sx - a.sx > 0);

		// At 2.5 radii apart nothing touches, and the speeds stay unchanged.
		b.posX = a.posX + Body.radius * 2.5F;
		a.sx = 10;
		b.sx = -10;
		RaceManager.simulate();
		assertEquals(10, a.sx, 0);
		assertEquals(-10, b.sx, 0);
		assertEquals(0, a.sz, 0);
	}

	@Test
	public void dustPuffsAtMostEveryNineFrames() throws Exception
	{
		Play.start();
		Vector dusts = (Vector) Play.field(Dust.class, null, "dusts");
		// Cleared so only puffs from this loop are counted.
		dusts.removeAllElements();
		int puffs = 0;
		// Starting at -9 lets a puff at frame 0 pass the nine-frame gap check.
		int last = -9;
		for (int frame = 0; frame < 54; ++frame)
		{
			Dust.advanceAll();
			int size = dusts.size();
			Dust.spawn(0, 1, 1);
			if (dusts.size() > size)
			{
				assertTrue("puff at frame " + frame + " after " + last, frame - last >= 9);
				last = frame;
				++puffs;
			}
		}
		// In 54 frames a gap of at least 9 allows puffs only at 0, 9 and so on up to 45, so
		// exactly six means one every ninth frame.
		assertEquals(6, puffs);
	}

	@Test
	public void timeDigitsAndLapClamp() throws Exception
	{
		Method m = RaceHud.class.getDeclaredMethod("digits", int.class, boolean.class);
		m.setAccessible(true);
		// 83450 ms is 1:23.45, giving pairs 01, 23 and 45 with codes 11 and 14 between them; with
		// the sign flag, a negative time adds a leading 10 and zero a leading 12.
		assertArrayEquals(new int[] { 0, 1, 11, 2, 3, 14, 4, 5 }, (int[]) m.invoke(null, 83450, false));
		assertArrayEquals(new int[] { 10, 0, 1, 11, 2, 3, 14, 4, 5 }, (int[]) m.invoke(null, -83450, true));
		assertArrayEquals(new int[] { 12, 0, 0, 11, 0, 0, 14, 0, 0 }, (int[]) m.invoke(null, 0, true));
		// One hour clamps to 59:59.99.
		assertArrayEquals(new int[] { 5, 9, 11, 5, 9, 14, 9, 9 }, (int[]) m.invoke(null, 3600000, false));

		int[] shown = (int[]) Play.field(RaceHud.class, null, "m_lapDigits");
		// The lap shown is clamped to the maximum, so 5 displays as 3.
		RaceHud.setMaxValue(3);
		RaceHud.setValue(5);
		assertEquals(3, shown[0]);
		RaceHud.setValue(2);
		assertEquals(2, shown[0]);
	}

	private static void place(Body b, int segment)
	{
		float[] p = new float[4];
		Minimap.instance.segments[segment].pointAt(10, p);
		b.posX = p[0];
		b.posZ = p[2];
	}

	@Test
	public void rankCountsRacersAhead() throws Exception
	{
		Play.race(0);
		place(RaceManager.state, 2);
		place(RaceManager.cars[0], 1);
		place(RaceManager.cars[1], 0);
		// A tiny time step recomputes rank while barely moving anyone: on segment 2, with both
		// cars behind, the player is first, and with both ahead, third.
		RaceManager.update(0.001F);
		assertEquals(1, RaceManager.rank);
		place(RaceManager.cars[0], 3);
		place(RaceManager.cars[1], 4);
		RaceManager.update(0.001F);
		assertEquals(3, RaceManager.rank);
	}
}
