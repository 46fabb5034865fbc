/*
 * Runs a whole race with a simple steering driver until the results screen appears. It then checks
 * the finishing order, the best time kept for the chosen track and the result lines built for the
 * menu. It also checks that leaving the results keeps the track selected.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RaceTest
{
	/**
	 * Key code currently pressed, so drive sends a release and a press only when the wanted key
	 * changes.
	 */
	private int held;

	// the player's keys: steer towards the centre line ahead, else accelerate
	private void drive()
	{
		RaceState car = RaceManager.state;
		Segment segment = Minimap.instance.segments[car.segment];
		float[] point = new float[3];
		// Aims 60 units further along the segment than the car's own position on it, capped at the
		// segment's end.
		segment.pointAt(Math.min(segment.length, segment.sideOf(car.posX, car.posZ) + 60.0F), point);
		float turn = MathUtil.heading(point[0] - car.posX, point[2] - car.posZ) - car.heading;
		// Brings the turn into -π to π, so a heading that wraps past a full turn reads as a small
		// correction.
		turn = (float) Math.IEEEremainder(turn, 2.0 * Math.PI);
		// Turns smaller than 0.15 radians count as straight, so the car accelerates.
		int action = turn > 0.15F ? Canvas.LEFT : turn < -0.15F ? Canvas.RIGHT : Canvas.UP;
		int code = Play.canvas.getKeyCode(action);
		if (code != held)
		{
			Play.canvas.keyReleased(held);
			Play.canvas.keyPressed(code);
			held = code;
		}
	}

	@Test
	public void aRaceRunsToItsResultsAndTheTrackStaysChosen() throws Exception
	{
		GameCanvas game = Play.start();
		game.playerName = "ME";
		Play.frames(10);
		Play.action(Canvas.FIRE);
		Play.action(Canvas.FIRE);
		assertEquals(3, game.screen);
		Play.action(Canvas.DOWN);
		Play.action(Canvas.FIRE);
		assertEquals(4, game.screen);
		// DOWN picked track index 1, whose length is about 2848.9.
		assertEquals(2848.9F, Minimap.instance.length, 1.0F);
		for (int frame = 0; frame < 4000 && game.screen == 4; ++frame)
		{
			drive();
			Play.frames(1);
		}
		// Releases the last held key, which drive leaves pressed.
		Play.canvas.keyReleased(held);
		assertEquals(5, game.screen);

		Vector order = RaceManager.sortedBodies;
		assertEquals(3, order.size());
		for (int i = 1; i < 3; ++i)
		{
			// sortedBodies runs in rising progress.
			assertTrue(((Body) order.elementAt(i - 1)).progress <= ((Body) order.elementAt(i)).progress);
		}
		int player = order.indexOf(RaceManager.state);
		// The player's progress is the time stored as best for track 1.
		assertEquals(RaceManager.state.progress, game.bestTimes[1]);
		Object[] lines = (Object[]) ((Object[]) ((Vector) Play.field(MenuScreen.class, game.results, "items")).elementAt(0))[2];
		Object[] line = (Object[]) lines[player];
		// A racer's line has kind 4 and holds its place and name; the line after the racers has
		// kind 3.
		assertEquals(new Integer(4), line[0]);
		assertEquals((player + 1) + ".", ((String[]) line[2])[0]);
		assertEquals("ME", ((String[]) line[2])[1]);
		assertEquals(new Integer(3), ((Object[]) lines[3])[0]);

		Play.action(Canvas.FIRE);
		Play.action(Canvas.FIRE);
		assertEquals(3, game.screen);
		// Back on the track menu, index 1 is still selected.
		assertEquals(1, game.trackMenu.selectedIndex);
	}
}
