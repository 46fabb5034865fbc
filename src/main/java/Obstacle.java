// Ground raised above the track: triangles of 4-float vertices (x, y, z, 1), 12 floats each.
public final class Obstacle
{
	public boolean disabled;

	private ScreenFace[] faces;

	public Obstacle(float[] triangles)
	{
		faces = new ScreenFace[triangles.length / 12];
		float[] vertices = new float[12];
		for (int i = 0; i < faces.length; ++i)
		{
			System.arraycopy(triangles, i * 12, vertices, 0, 12);
			faces[i] = new ScreenFace(vertices, null, this);
		}
	}

	// x and z are world coordinates times 32, as ScreenFace keeps them
	public ScreenFace faceAt(int x, int z)
	{
		for (int i = faces.length; --i >= 0;)
		{
			// The cheap bounding test runs before the exact one; faces later in the array win
			// where faces overlap.
			if (faces[i].overlaps(x, z, x, z) && faces[i].isInside(x, z))
			{
				return faces[i];
			}
		}
		return null;
	}
}
