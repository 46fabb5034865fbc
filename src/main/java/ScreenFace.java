/*
 * Holds one triangle flattened onto the x-z plane for point queries. The constructor transforms a
 * copy of the vertices and derives the plane, so depthAt returns the height y at any (x, z). It
 * stores the corners, edges and bounding box as ints on a grid of 1/32 units. overlaps is a cheap
 * box test and isInside an exact edge test.
 */
import javax.microedition.m3g.Transform;

public final class ScreenFace
{
	public int x0, x1, x2;
	public int y0, y1, y2;

	private int edge0dx, edge0dy;
	private int edge1dx, edge1dy;
	private int edge2dx, edge2dy;

	public float[] normal;

	public float planeOffset;
	public float gradX;
	public float gradZ;

	public Obstacle obstacle;

	public int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
	public int maxX = -Integer.MAX_VALUE, maxY = -Integer.MAX_VALUE;

	public ScreenFace(float[] vertices, Transform transform, Obstacle obstacle)
	{
		normal = new float[4];
		// The vertices are copied because transform rewrites the array in place. They have stride
		// 4 and are read at indices 0, 4 and 8.
		float[] verts = new float[vertices.length];
		System.arraycopy(vertices, 0, verts, 0, vertices.length);
		if (transform != null)
		{
			transform.transform(verts);
		}
		float d01x = verts[8] - verts[0], d01y = verts[10] - verts[2];
		float d12x = verts[0] - verts[4], d12y = verts[2] - verts[6];
		float d20x = verts[4] - verts[8], d20y = verts[6] - verts[10];
		normal[0] = -d12y * (verts[9] - verts[5]) - -d20y * (verts[5] - verts[1]);
		normal[2] = (verts[5] - verts[1]) * -d20x - (verts[9] - verts[5]) * -d12x;
		normal[1] = -d12x * -d20y - -d20x * -d12y;
		MathUtil.normalize(normal);
		// normal[3] briefly holds the plane constant n·v0. Dividing by ny gives y = planeOffset -
		// gradX·x - gradZ·z, and a face with ny of 0 makes these values infinite.
		normal[3] = normal[0] * verts[0] + normal[1] * verts[1] + normal[2] * verts[2];
		planeOffset = normal[3] / normal[1];
		gradX = normal[0] / normal[1];
		gradZ = normal[2] / normal[1];
		normal[3] = 1.0F;
		edge0dx = (int) (d01x * 32.0F);
		edge0dy = (int) (d01y * 32.0F);
		edge1dx = (int) (d12x * 32.0F);
		edge1dy = (int) (d12y * 32.0F);
		edge2dx = (int) (d20x * 32.0F);
		edge2dy = (int) (d20y * 32.0F);
		// For example, a corner at x = 1.5 becomes 48 on the grid. The cast truncates toward zero.
		x0 = (int) (verts[0] * 32.0F);
		x1 = (int) (verts[4] * 32.0F);
		x2 = (int) (verts[8] * 32.0F);
		y0 = (int) (verts[2] * 32.0F);
		y1 = (int) (verts[6] * 32.0F);
		y2 = (int) (verts[10] * 32.0F);
		if (minX > x0)
		{
			minX = x0;
		}
		if (minX > x1)
		{
			minX = x1;
		}
		if (minX > x2)
		{
			minX = x2;
		}
		if (maxX < x0)
		{
			maxX = x0;
		}
		if (maxX < x1)
		{
			maxX = x1;
		}
		if (maxX < x2)
		{
			maxX = x2;
		}
		if (minY > y0)
		{
			minY = y0;
		}
		if (minY > y1)
		{
			minY = y1;
		}
		if (minY > y2)
		{
			minY = y2;
		}
		if (maxY < y0)
		{
			maxY = y0;
		}
		if (maxY < y1)
		{
			maxY = y1;
		}
		if (maxY < y2)
		{
			maxY = y2;
		}
		this.obstacle = obstacle;
	}

	public final boolean isInside(int x, int y)
	{
		// Each test is the sign of an edge cross product. Points on an edge count as inside, and
		// the result depends on the corners' winding.
		if (edge0dx * (y - y0) > edge0dy * (x - x0))
		{
			return false;
		}
		if (edge1dx * (y - y1) > edge1dy * (x - x1))
		{
			return false;
		}
		return edge2dx * (y - y2) <= edge2dy * (x - x2);
	}

	public final float depthAt(float x, float z)
	{
		return planeOffset - gradX * x - gradZ * z;
	}

	public final boolean overlaps(int x0, int y0, int x1, int y1)
	{
		return maxX >= x0 && minX <= x1 && maxY >= y0 && minY <= y1;
	}
}
