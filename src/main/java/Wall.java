/*
 * Models a wall from a to b for distance checks. distanceTo returns the signed distance to the
 * wall's line. It returns Float.MAX_VALUE instead when the point projects beyond either end or
 * when the wall is blocked.
 */
import java.util.Vector;

public final class Wall
{
	private float nx, nz;
	private float offset;
	private float startDot;
	private float endDot;
	public float[] normal;
	private boolean blocked;

	public Wall(float ax, float az, float bx, float bz, Vector obstacles)
	{
		blocked = false;
		normal = new float[]{bz - az, 0.0F, ax - bx, 1.0F};
		MathUtil.normalize(normal);
		nx = az - bz;
		nz = bx - ax;
		offset = ax * bz - bx * az;
		float max = (float) Math.sqrt(nz * nz + nx * nx);
		nx /= max;
		nz /= max;
		offset /= max;
		startDot = nz * ax - nx * az;
		endDot = nz * bx - nx * bz;
		float midX = (ax + bx) / 2.0F;
		float midZ = (az + bz) / 2.0F;
		int i = obstacles.size();
		while (--i >= 0)
		{
			Obstacle obstacle = (Obstacle) obstacles.elementAt(i);
			if (obstacle.disabled)
			{
				continue;
			}
			// Probes one unit from the midpoint, on the side opposite normal, in grid units. Any
			// enabled obstacle with a face at that spot blocks the wall.
			if (obstacle.faceAt((int) ((midX - normal[0]) * 32.0F), (int) ((midZ - normal[2]) * 32.0F)) == null)
			{
				continue;
			}
			blocked = true;
			return;
		}
	}

	public final float distanceTo(float x, float z)
	{
		if (blocked)
		{
			return Float.MAX_VALUE;
		}
		float par = nx * z - nz * x;
		if ((par + startDot) * (par + endDot) > 0.0F)
		{
			return Float.MAX_VALUE;
		}
		return nx * x + nz * z + offset;
	}
}
