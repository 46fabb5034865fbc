import java.util.Random;

public final class MathUtil
{
	private static final Random random = new Random();

	public static void normalize(float[] v)
	{
		// A zero vector divides by zero and yields NaN components.
		float length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		v[0] /= length;
		v[1] /= length;
		v[2] /= length;
	}

	// Angle of the direction (dx, dy) in radians, 0 along +dy, growing towards +dx (CLDC has no atan2).
	public static float heading(float dx, float dy)
	{
		float ax = Math.abs(dx);
		float ay = Math.abs(dy);
		if (ax + ay == 0.0F)
		{
			return 0.0F;
		}
		float ratio = ax < ay ? ax / ay : ay / ax;
		// Approximates atan(ratio) for ratio in 0..1; ratio 1 gives 0.785, about pi/4.
		float angle = ratio * (0.7853982F + 0.273F * (1.0F - ratio));
		if (ax > ay)
		{
			angle = 1.5707964F - angle;
		}
		if (dy < 0.0F)
		{
			angle = 3.1415927F - angle;
		}
		return dx < 0.0F ? -angle : angle;
	}

	public static int nextRandom()
	{
		// The shift drops the sign bit, so the result is never negative.
		return random.nextInt() >>> 1;
	}

	public static int random()
	{
		return random.nextInt();
	}
}
