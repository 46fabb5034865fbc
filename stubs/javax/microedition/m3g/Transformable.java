// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public abstract class Transformable extends Object3D
{
	private final float[] translation = new float[3];

	private final float[] scale = {1, 1, 1};

	private final float[] orientation = new float[4];

	public void setTranslation(float tx, float ty, float tz)
	{
		translation[0] = tx;
		translation[1] = ty;
		translation[2] = tz;
	}

	public void setScale(float sx, float sy, float sz)
	{
		scale[0] = sx;
		scale[1] = sy;
		scale[2] = sz;
	}

	/**
	 * This stores the values as given, while JSR 184 rejects a zero axis with a nonzero angle.
	 */
	public void setOrientation(float angle, float ax, float ay, float az)
	{
		orientation[0] = angle;
		orientation[1] = ax;
		orientation[2] = ay;
		orientation[3] = az;
	}
}
