/*
 * Runs one race between a RaceState body and two Car bodies. bodies holds the state at index 0 and
 * the cars after it. simulate steps the cars, resolves pairwise contacts and ages the dust. update
 * advances every body, sets the HUD markers and the state's rank, and places the dust. render
 * draws the sky, the track and the cars.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RaceManager implements ImageIndex
{
	public static RaceState state;

	public static final Car[] cars = new Car[2];

	private static Body[] bodies = new Body[3];

	public static Vector sortedBodies = new Vector();

	public static int rank;

	public static void reset()
	{
		for (int i = bodies.length; --i >= 0;)
		{
			bodies[i].reset();
		}
	}

	public static void init() throws Exception
	{
		RaceState.loadBackground((Image) ResourceLoader.loadImage(62, 0));
		RaceState.loadOverlay((Image) ResourceLoader.loadImage(63, 0));
		state = new RaceState();

		bodies[0] = state;

		for (int i = 0; i < cars.length; ++i)
		{
			cars[i] = new Car();
			bodies[i + 1] = cars[i];
			cars[i].setModel(ModelFactory.createModel(ResourceLoader.loadResource(65600 + i, 0)));
			ModelFactory.initModel(cars[i].model);
		}
	}

	public static void simulate()
	{
		state.prepare();

		for (int i = cars.length; --i >= 0;)
		{
			cars[i].step();
		}

		for (int i = bodies.length; --i >= 0;)
		{
			Body bodyA = bodies[i];
			for (int j = i; --j >= 0;)
			{
				Body bodyB = bodies[j];
				float dist = Body.radius * 2.0F;
				// This is a broad phase: a pair is skipped when the centers are more than two
				// radii apart on any one axis. Only pairs whose boxes overlap reach applyContact.
				if (bodyA.posX > bodyB.posX && bodyA.posX - bodyB.posX > dist
						|| bodyA.posX < bodyB.posX && bodyB.posX - bodyA.posX > dist
						|| bodyA.posZ > bodyB.posZ && bodyA.posZ - bodyB.posZ > dist
						|| bodyA.posZ < bodyB.posZ && bodyB.posZ - bodyA.posZ > dist
						|| bodyA.posY > bodyB.posY && bodyA.posY - bodyB.posY > dist
						|| bodyA.posY < bodyB.posY && bodyB.posY - bodyA.posY > dist)
				{
					continue;
				}

				// Both applyContact calls add into the shared counter and into both bodies'
				// deltas, so everything is cleared first. Otherwise pushes from an earlier pair
				// would leak into this one.
				Body.contactCount = 0;

				bodyB.spinZDelta = 0.0F;
				bodyB.spinYDelta = 0.0F;
				bodyB.spinXDelta = 0.0F;
				bodyB.szDelta = 0.0F;
				bodyB.syDelta = 0.0F;
				bodyB.sxDelta = 0.0F;

				bodyA.spinZDelta = 0.0F;
				bodyA.spinYDelta = 0.0F;
				bodyA.spinXDelta = 0.0F;
				bodyA.szDelta = 0.0F;
				bodyA.syDelta = 0.0F;
				bodyA.sxDelta = 0.0F;

				bodyA.applyContact(bodyB);
				bodyB.applyContact(bodyA);

				// The summed deltas are averaged over the contacts. With two contacts, a total
				// push of 4 on sx adds 2.
				if (Body.contactCount > 0)
				{
					bodyA.sx += bodyA.sxDelta / Body.contactCount;
					bodyA.sy += bodyA.syDelta / Body.contactCount;
					bodyA.sz += bodyA.szDelta / Body.contactCount;
					bodyA.spinX += bodyA.spinXDelta / Body.contactCount;
					bodyA.spinY += bodyA.spinYDelta / Body.contactCount;
					bodyA.spinZ += bodyA.spinZDelta / Body.contactCount;
					bodyB.sx += bodyB.sxDelta / Body.contactCount;
					bodyB.sy += bodyB.syDelta / Body.contactCount;
					bodyB.sz += bodyB.szDelta / Body.contactCount;
					bodyB.spinX += bodyB.spinXDelta / Body.contactCount;
					bodyB.spinY += bodyB.spinYDelta / Body.contactCount;
					bodyB.spinZ += bodyB.spinZDelta / Body.contactCount;
				}
			}
		}

		Dust.advanceAll();
	}

	public static void refreshCars()
	{
		for (int i = cars.length; --i >= 0;)
		{
			cars[i].refresh();
		}
	}

	public static void update(float dt)
	{
		state.update(dt);
		for (int i = cars.length; --i >= 0;)
		{
			cars[i].update(dt);
		}

		if (state.progress < 0)
		{
			rank = 1;
			int i = bodies.length;
			while (--i >= 0)
			{
				RaceHud.setMarker(i, bodies[i].posX, bodies[i].posZ);
				// Rank starts at 1 and grows by one for each body further along the track than the
				// state. The state never counts itself because the test is strict. With one car
				// ahead, rank is 2.
				if (state.trackDistance - state.trackOffset < bodies[i].trackDistance - bodies[i].trackOffset)
				{
					rank++;
				}
			}
		}

		Dust.placeAll();
	}

	public static void render()
	{
		state.drawSky();
		state.drawTrack();
		for (int i = cars.length; --i >= 0;)
		{
			cars[i].render(bodies);
		}
	}

	public static void sortByRank()
	{
		int i = cars.length;
		while (--i >= 0)
		{
			if (cars[i].progress < 0)
			{
				// A car with no progress value gets one scaled from the state's progress by the
				// ratio of track distances. The int cast drops the fraction.
				cars[i].progress = (int) (state.progress * state.trackDistance / (cars[i].trackDistance + cars[i].trackOffset));
			}
		}
		sortedBodies.removeAllElements();
		i = bodies.length;
		while (--i >= 0)
		{
			sortedBodies.addElement(bodies[i]);
		}

		// exchange sort, ascending by progress
		i = bodies.length;
		// Each outer pass carries the largest progress among positions 0..i into position i.
		while (--i >= 0)
		{
			for (int j = i; --j >= 0;)
			{
				if (i == j)
				{
					continue;
				}
				Body a = (Body) sortedBodies.elementAt(i);
				Body b = (Body) sortedBodies.elementAt(j);
				if (a.progress < b.progress)
				{
					sortedBodies.setElementAt(a, j);
					sortedBodies.setElementAt(b, i);
				}
			}
		}
	}

	public static void layoutCars()
	{
		Minimap minimap = Minimap.instance;
		float sx = minimap.points[1].x - minimap.points[0].x;
		float sy = minimap.points[1].y - minimap.points[0].y;
		float max = (float) Math.sqrt(sx * sx + sy * sy);
		sx /= max;
		sy /= max;
		float heading = MathUtil.heading(sx, sy);
		// The offset is the unit heading turned a quarter turn and made 1.5 radii long, so the
		// cars sit beside the start point rather than on it.
		float offsetX = sy * (Body.radius * 1.5F);
		float offsetY = sx * (Body.radius * 1.5F);

		RaceHud.clear(0);
		state.resetRace();
		state.setStart(minimap.points[0].x, minimap.points[0].y, heading);

		int i = cars.length;
		while (--i >= 0)
		{
			// Car 0 gets side 1 and car 1 gets side -1, which places them mirrored on either side
			// of the start point.
			int side = i / 2 + 1;
			if (i % 2 != 0)
			{
				side = -side;
			}
			cars[i].setStart(
					minimap.points[0].x + offsetX * side,
					minimap.points[0].y - offsetY * side,
					heading);
			cars[i].label = new StringBuffer().append("CPU ").append(i + 1).toString();
			cars[i].labelDuration = 2.0F;
		}

		state.finishSetup();
		sortedBodies.removeAllElements();
	}

	public static void spawnCars(int slot) throws Exception
	{
		GameCanvas.spawnCount++;
		int slotA;
		// Rejection sampling picks two different slots that both differ from the given one. With
		// fewer than three slots these loops never end.
		while ((slotA = MathUtil.nextRandom() % ModelFactory.slotCount) == slot) {}

		int slotB;
		while ((slotB = MathUtil.nextRandom() % ModelFactory.slotCount) == slot || slotA == slotB) {}
		ModelFactory.placeModel(cars[0].model, slotA);
		GameCanvas.spawnCount++;
		ModelFactory.placeModel(cars[1].model, slotB);
		ModelFactory.finishPlacement();
		cars[0].model.setRenderingEnable(true);
		cars[1].model.setRenderingEnable(true);
	}
}
