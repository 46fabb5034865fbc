// A racer on the track: y is up and the ground is y = 0; heading 0 drives along +z, growing towards +x.
public class Body
{
	public static final float radius = 8.0F;
	public static int contactCount;

	public static final int LAPS = 3;
	public static final float MAX_SPEED = 200.0F;

	// rear of each racer, where its dust rises: x, y, z, w per dust slot
	public static final float[] dustPositions = new float[16];
	/**
	 * Counts every racer ever made, so slot follows creation order modulo 3 across races.
	 */
	private static int created;

	public float posX, posY, posZ;
	public float sx, sy, sz;
	public float spinX, spinY, spinZ;
	public float sxDelta, syDelta, szDelta;
	public float spinXDelta, spinYDelta, spinZDelta;
	public float trackDistance, trackOffset;
	// finish time in ms, < 0 while racing
	public int progress;
	// race time in seconds, < 0 during the countdown
	public float raceProgress;
	public float[] checkpointDistances;
	public float heading;

	// -1..1, set before each update
	protected float thrust, steering;

	protected int segment;
	private int lap;
	// racers are made in threes: the player's car, then the two CPU cars
	private int slot = created++ % 3;

	public void reset()
	{
		sx = sy = sz = 0.0F;
		spinX = spinY = spinZ = 0.0F;
		thrust = steering = 0.0F;
		progress = -1;
		// Starts the 3 second countdown: update adds dt, so the race begins once 3 s have passed.
		raceProgress = -3.0F;
	}

	public void setStart(float x, float z, float heading)
	{
		posX = x;
		posY = 0.0F;
		posZ = z;
		this.heading = heading;
		checkpointDistances = Minimap.instance.distances;
		segment = 0;
		lap = 0;
		locate();
		// Laps count from where the body starts, so the finish needs LAPS track lengths beyond
		// this point.
		trackOffset = trackDistance;
	}

	public void applyContact(Body other)
	{
		float dx = posX - other.posX;
		float dz = posZ - other.posZ;
		float distance = (float) Math.sqrt(dx * dx + dz * dz);
		// A distance of 0 is skipped because the normalisation below would divide by zero.
		if (distance >= radius * 2.0F || distance == 0.0F)
		{
			return;
		}
		dx /= distance;
		dz /= distance;
		// a spring for the overlap, and the closing speed bounced back at half strength
		float push = (radius * 2.0F - distance) * 10.0F;
		float closing = (sx - other.sx) * dx + (sz - other.sz) * dz;
		if (closing < 0.0F)
		{
			// Only an approaching pair (closing < 0) gets the bounce; only this body's deltas
			// change, so the other is pushed by its own call.
			push -= closing * 1.5F;
		}
		sxDelta += dx * push;
		szDelta += dz * push;
		++contactCount;
	}

	public void update(float dt)
	{
		raceProgress += dt;
		float dirX = (float) Math.sin(heading);
		float dirZ = (float) Math.cos(heading);
		float forward = forwardSpeed();
		float side = sz * dirX - sx * dirZ;
		boolean grounded = posY <= groundAt(posX, posZ);
		if (grounded)
		{
			// Turning grows with speed up to full at 40 units/s and flips when reversing. At speed
			// 20, full steering turns 1 rad/s.
			float turn = Math.min(1.0F, Math.abs(forward) / 40.0F);
			heading += steering * 2.0F * (forward < 0.0F ? -turn : turn) * dt;
			// Speed settles where thrust equals forward / MAX_SPEED, so full thrust tends to 200
			// and no thrust brakes towards 0.
			forward += (thrust - forward / MAX_SPEED) * 120.0F * dt;
			if (forward < -40.0F)
			{
				forward = -40.0F;
			}
			// Sideways speed decays by 8*dt each frame, capped at 1 so a long frame stops the
			// slide without reversing it.
			side -= side * Math.min(1.0F, 8.0F * dt);
			sx = forward * dirX - side * dirZ;
			sz = forward * dirZ + side * dirX;
			dustPositions[slot * 4] = posX - dirX * radius;
			dustPositions[slot * 4 + 1] = posY;
			dustPositions[slot * 4 + 2] = posZ - dirZ * radius;
			dustPositions[slot * 4 + 3] = 1.0F;
			if (thrust > 0.0F && forward < MAX_SPEED * 0.8F)
			{
				Dust.spawn(slot, dirX * thrust * 120.0F, dirZ * thrust * 120.0F);
			}
		}
		posX += sx * dt;
		posZ += sz * dt;
		collide();

		float lastY = posY;
		sy -= 400.0F * dt;
		posY += sy * dt;
		float ground = groundAt(posX, posZ);
		if (posY < ground)
		{
			posY = ground;
			// On landing, the vertical speed becomes the climb rate of the ground, so the body
			// keeps rising off a slope's top.
			sy = (ground - lastY) / dt;
		}

		locate();
		// Recorded once: progress stays fixed after its first non-negative value.
		if (progress < 0 && trackDistance - trackOffset >= LAPS * Minimap.instance.length)
		{
			progress = (int) (raceProgress * 1000.0F);
		}
	}

	public final float forwardSpeed()
	{
		return sx * (float) Math.sin(heading) + sz * (float) Math.cos(heading);
	}

	// walls of this segment and its neighbours push the body back inside and take the speed into them
	private void collide()
	{
		Minimap map = Minimap.instance;
		int n = map.segments.length;
		for (int i = -1; i <= 1; ++i)
		{
			// Adding n keeps the index non-negative when segment is 0 and i is -1.
			int s = (segment + i + n) % n;
			for (int w = s * 2; w <= s * 2 + 1; ++w)
			{
				Wall wall = map.walls[w];
				float distance = wall.distanceTo(posX, posZ);
				// Only walls with a signed distance in (-radius, width] act on the body.
				if (distance <= -radius || distance > map.segments[s].width)
				{
					continue;
				}
				float[] normal = wall.normal;
				posX += normal[0] * (distance + radius);
				posZ += normal[2] * (distance + radius);
				float into = sx * normal[0] + sz * normal[2];
				if (into < 0.0F)
				{
					// Removes the speed into the wall and sends half of it back out.
					sx -= normal[0] * into * 1.5F;
					sz -= normal[2] * into * 1.5F;
				}
			}
		}
	}

	private float groundAt(float x, float z)
	{
		float ground = 0.0F;
		for (int i = Minimap.instance.obstacles.size(); --i >= 0;)
		{
			// Ground is the highest obstacle face under the point, never below 0; faceAt takes
			// coordinates times 32.
			ScreenFace face = ((Obstacle) Minimap.instance.obstacles.elementAt(i)).faceAt((int) (x * 32.0F), (int) (z * 32.0F));
			if (face != null)
			{
				ground = Math.max(ground, face.depthAt(x, z));
			}
		}
		return ground;
	}

	// finds the segment under the body and its distance along the track, counting laps at the start line
	private void locate()
	{
		Segment[] segments = Minimap.instance.segments;
		int n = segments.length;
		float along = segments[segment].sideOf(posX, posZ);
		while (along >= segments[segment].length)
		{
			int next = (segment + 1) % n;
			float nextAlong = segments[next].sideOf(posX, posZ);
			// The point lies between this segment's end and the next one's start, so it stays here
			// at the end.
			if (nextAlong < 0.0F)
			{
				along = segments[segment].length;
				break;
			}
			if (next == 0)
			{
				// Crossing from the last segment into segment 0 adds a lap; stepping back over it
				// removes one.
				++lap;
			}
			segment = next;
			along = nextAlong;
		}
		while (along < 0.0F)
		{
			int prev = (segment + n - 1) % n;
			float prevAlong = segments[prev].sideOf(posX, posZ);
			if (prevAlong >= segments[prev].length)
			{
				along = 0.0F;
				break;
			}
			if (segment == 0)
			{
				--lap;
			}
			segment = prev;
			along = prevAlong;
		}
		trackDistance = lap * Minimap.instance.length + checkpointDistances[segment] + along;
	}
}
