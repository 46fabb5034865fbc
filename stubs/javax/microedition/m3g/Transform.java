// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class Transform
{
	private final float[] m = new float[16];

	public Transform()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		for (int i = 0; i < 16; i++)
		{
			m[i] = i % 5 == 0 ? 1 : 0;
		}
	}

	public void set(float[] matrix)
	{
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void postMultiply(Transform transform)
	{
		float[] r = new float[16];
		for (int i = 0; i < 16; i++)
		{
			for (int k = 0; k < 4; k++)
			{
				r[i] += m[i & ~3 | k] * transform.m[k * 4 + (i & 3)];
			}
		}
		set(r);
	}

	public void postTranslate(float tx, float ty, float tz)
	{
		Transform t = new Transform();
		t.m[3] = tx;
		t.m[7] = ty;
		t.m[11] = tz;
		postMultiply(t);
	}

	public void postRotate(float angle, float ax, float ay, float az)
	{
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero axis with a nonzero angle returns silently, where JSR 184 throws
		// IllegalArgumentException.
		if (angle == 0 || len == 0)
		{
			return;
		}
		ax /= len;
		ay /= len;
		az /= len;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float d = 1 - c;
		Transform t = new Transform();
		t.set(new float[] {ax * ax * d + c, ax * ay * d - az * s, ax * az * d + ay * s, 0,
			ay * ax * d + az * s, ay * ay * d + c, ay * az * d - ax * s, 0,
			az * ax * d - ay * s, az * ay * d + ax * s, az * az * d + c, 0, 0, 0, 0, 1});
		postMultiply(t);
	}

	public void transform(float[] vectors)
	{
		float[] v = new float[4];
		for (int j = 0; j + 3 < vectors.length; j += 4)
		{
			System.arraycopy(vectors, j, v, 0, 4);
			for (int i = 0; i < 4; i++)
			{
				vectors[j + i] = m[i * 4] * v[0] + m[i * 4 + 1] * v[1] + m[i * 4 + 2] * v[2] + m[i * 4 + 3] * v[3];
			}
		}
	}
}
