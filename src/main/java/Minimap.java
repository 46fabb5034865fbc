import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A track: {width, n, n points (x, z), triangle count, triangles of 12 ints}, its map and its geometry.
public final class Minimap
{
	public static Minimap instance;

	public Point[] points;
	public float minx, maxx, minz, maxz;
	public Image mapImage;

	public Segment[] segments;
	public Wall[] walls;
	public Vector obstacles = new Vector();
	// distance along the track to the start of each segment, and the lap length last
	public float[] distances;
	public float length;

	public static final class Point
	{
		public float x, y;
	}

	public Minimap(int[] data)
	{
		instance = this;
		float width = data[0];
		int n = data[1];
		points = new Point[n];
		minx = minz = Float.MAX_VALUE;
		maxx = maxz = -Float.MAX_VALUE;
		for (int i = 0; i < n; ++i)
		{
			Point p = points[i] = new Point();
			// A point's y holds the track's z.
			p.x = data[2 + i * 2];
			p.y = data[3 + i * 2];
			minx = Math.min(minx, p.x);
			maxx = Math.max(maxx, p.x);
			minz = Math.min(minz, p.y);
			maxz = Math.max(maxz, p.y);
		}
		int k = 2 + n * 2;
		// The stored count is triangles; each one takes 12 values.
		float[] triangles = new float[data[k++] * 12];
		for (int i = 0; i < triangles.length; ++i)
		{
			triangles[i] = data[k + i];
		}
		if (triangles.length > 0)
		{
			obstacles.addElement(new Obstacle(triangles));
		}

		segments = new Segment[n];
		distances = new float[n + 1];
		for (int i = 0; i < n; ++i)
		{
			Point a = points[i];
			Point b = points[(i + 1) % n];
			segments[i] = new Segment(a.x, a.y, b.x - a.x, b.y - a.y, width);
			distances[i + 1] = distances[i] + segments[i].length;
		}
		length = distances[n];

		// track edges: each point moved by half the width along the mitred normal (dirZ, -dirX)
		float[] edges = new float[n * 4];
		for (int i = 0; i < n; ++i)
		{
			Segment prev = segments[(i + n - 1) % n];
			Segment next = segments[i];
			float mx = prev.dirZ + next.dirZ;
			float mz = -prev.dirX - next.dirX;
			// Dividing by (prev·next + 1) keeps each edge half a width from both segments. On a
			// straight, mx is 2*dirZ and scale is width/4, giving width/2. A full reversal divides
			// by zero.
			float scale = width / 2.0F / (mx * next.dirZ - mz * next.dirX);
			edges[i * 4] = points[i].x - mx * scale;
			edges[i * 4 + 1] = points[i].y - mz * scale;
			edges[i * 4 + 2] = points[i].x + mx * scale;
			edges[i * 4 + 3] = points[i].y + mz * scale;
		}
		// walls 2i and 2i+1 are the edges of segment i, each with its normal towards the centre line
		walls = new Wall[n * 2];
		for (int i = 0; i < n; ++i)
		{
			// Edges of the next point, wrapping to point 0 after the last.
			int j = (i + 1) % n * 4;
			walls[i * 2] = new Wall(edges[i * 4], edges[i * 4 + 1], edges[j], edges[j + 1], obstacles);
			// Runs in the opposite direction to the first wall, so its normal also faces the
			// centre.
			walls[i * 2 + 1] = new Wall(edges[j + 2], edges[j + 3], edges[i * 4 + 2], edges[i * 4 + 3], obstacles);
		}

		mapImage = Image.createImage(40, 40);
		Graphics g = mapImage.getGraphics();
		g.setColor(0x102030);
		g.fillRect(0, 0, 40, 40);
		g.setColor(0xc0c0c0);
		for (int i = 0; i < n; ++i)
		{
			Point a = points[i];
			Point b = points[(i + 1) % n];
			g.drawLine(mapX(a.x), mapY(a.y), mapX(b.x), mapY(b.y));
		}
	}

	private int mapX(float x)
	{
		// Maps minx..maxx onto pixels 0..39.
		return (int) ((x - minx) * (mapImage.getWidth() - 1) / (maxx - minx));
	}

	private int mapY(float z)
	{
		return (int) ((z - minz) * (mapImage.getHeight() - 1) / (maxz - minz));
	}
}
