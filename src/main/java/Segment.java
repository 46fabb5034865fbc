/**
 * Describes a track piece by its start point, unit direction, length and width. sideOf returns how
 * far a point lies along the direction from the start, using a normalized line through the start
 * perpendicular to the direction. pointAt returns the point that far along, at y 0. A zero-length
 * direction divides by zero.
 */
public final class Segment
{
	public float startX, startZ;
	private float lineA, lineB, lineC;
	public float length;
	public float dirX, dirZ;
	public float width;

	public Segment(float x, float z, float dx, float dz, float w)
	{
		width = w;
		startX = x;
		startZ = z;
		float ax = x - dz;
		float az = z + dx;
		float bx = x + dz;
		float bz = z - dx;
		lineA = az - bz;
		lineB = bx - ax;
		lineC = ax * bz - bx * az;
		float max = (float) Math.sqrt(lineB * lineB + lineA * lineA);
		lineA /= max;
		lineB /= max;
		lineC /= max;
		length = (float) Math.sqrt(dx * dx + dz * dz);
		dirX = dx / length;
		dirZ = dz / length;
	}

	public final float distanceSquared(float x, float z)
	{
		float dx = startX - x;
		float dz = startZ - z;
		return dx * dx + dz * dz;
	}

	public final float sideOf(float x, float z)
	{
		return lineA * x + lineB * z + lineC;
	}

	public final void pointAt(float progress, float[] out)
	{
		out[0] = startX + dirX * progress;
		out[2] = startZ + dirZ * progress;
		out[1] = 0.0F;
	}
}
