/*
 * CPU racer on Body's physics: step() sets this frame's steering and thrust by aiming at a point
 * 60 units ahead on the track's centre line, and Body.update then moves the car with them.
 * refresh() copies position and heading onto the mesh, and render() projects a point above the car
 * with RaceState's view transform to place its label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Mesh;

// A CPU racer: steers towards a point ahead on the track's centre line.
public final class Car extends Body
{
	public Mesh model;
	public String label;
	public float labelDuration;

	private final float[] point = new float[4];

	public void setModel(Mesh model)
	{
		this.model = model;
	}

	public void step()
	{
		thrust = 0.0F;
		steering = 0.0F;
		if (raceProgress < 0.0F)
		{
			return;
		}
		Segment[] segments = Minimap.instance.segments;
		int index = segment;
		float ahead = segments[index].sideOf(posX, posZ) + 60.0F;
		// Carries the look-ahead into later segments, wrapping after the last: along 70 in a
		// segment of length 100 gives ahead 130, so the target is 30 into the next segment.
		while (ahead > segments[index].length)
		{
			ahead -= segments[index].length;
			index = (index + 1) % segments.length;
		}
		segments[index].pointAt(ahead, point);
		// Wrapped into -pi..pi so the car turns the short way: 3.5 becomes -2.78.
		float turn = MathUtil.heading(point[0] - posX, point[2] - posZ) - heading;
		while (turn > 3.1415927F)
		{
			turn -= 6.2831855F;
		}
		while (turn < -3.1415927F)
		{
			turn += 6.2831855F;
		}
		steering = Math.max(-1.0F, Math.min(1.0F, turn * 3.0F));
		thrust = Math.abs(turn) < 0.3F ? 0.9F : 0.4F;
	}

	public void update(float dt)
	{
		super.update(dt);
		if (raceProgress > 0.0F)
		{
			labelDuration -= dt;
		}
	}

	public void refresh()
	{
		model.setTranslation(posX, posY, posZ);
		model.setOrientation((float) Math.toDegrees(heading), 0.0F, 1.0F, 0.0F);
	}

	// the label over the car for its first seconds of racing
	public void render(Body[] bodies)
	{
		if (labelDuration <= 0.0F)
		{
			return;
		}
		point[0] = posX;
		point[1] = posY + 12.0F;
		point[2] = posZ;
		point[3] = 1.0F;
		RaceState.getTransform().transform(point);
		if (point[3] > 0.0F)
		{
			Graphics g = RaceState.graphics;
			g.setColor(0xffffff);
			g.drawString(label, (int) ((point[0] / point[3] + 1.0F) * 64.0F), (int) ((1.0F - point[1] / point[3]) * 80.0F), Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
