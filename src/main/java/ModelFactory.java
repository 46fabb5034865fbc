/*
 * Builds M3G meshes, each a single triangle strip over short vertex positions. A car model gets
 * its colour from placeModel as a one-pixel texture and then waits in a queue until
 * finishPlacement adds every queued model to RaceState.world. copyMesh shares the vertex buffer,
 * index buffer and appearance of its source mesh.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

// Builds the meshes; a car's look is one of slotCount colours.
public final class ModelFactory
{
	/**
	 * ARGB colours; the slot passed to placeModel must be below slotCount.
	 */
	private static final int[] looks = { 0xffd02020, 0xff2040d0, 0xff20a040, 0xffe0c020 };

	public static final int slotCount = looks.length;

	private static Vector placed = new Vector();

	// a triangle strip of x, y, z int triples
	public static Mesh createModel(Object data)
	{
		int[] positions = (int[]) data;
		short[] values = new short[positions.length];
		for (int i = values.length; --i >= 0;)
		{
			// The cast keeps only the low 16 bits, so coordinates must fit in -32768..32767.
			values[i] = (short) positions[i];
		}
		return buildMesh(values, createAppearance());
	}

	public static void initModel(Mesh model)
	{
		model.setRenderingEnable(false);
	}

	public static void placeModel(Mesh model, int slot)
	{
		model.getAppearance(0).setTexture(0, textureFromImage(Image.createRGBImage(new int[] { looks[slot] }, 1, 1, false)));
		placed.addElement(model);
	}

	// the placed models join the world
	public static void finishPlacement()
	{
		for (int i = placed.size(); --i >= 0;)
		{
			RaceState.world.addChild((Mesh) placed.elementAt(i));
		}
		// Emptied so the next round of placement starts fresh.
		placed.removeAllElements();
	}

	public static Appearance createAppearance()
	{
		return new Appearance();
	}

	// a unit square facing +z
	public static Mesh createMesh(Appearance appearance)
	{
		return buildMesh(new short[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 }, appearance);
	}

	public static Mesh copyMesh(Mesh mesh)
	{
		return new Mesh(mesh.getVertexBuffer(), mesh.getIndexBuffer(0), mesh.getAppearance(0));
	}

	public static Texture2D textureFromImage(Image image)
	{
		return new Texture2D(new Image2D(Image2D.RGBA, image));
	}

	private static Mesh buildMesh(short[] positions, Appearance appearance)
	{
		int count = positions.length / 3;
		// 3 components of 2 bytes each, matching the short array.
		VertexArray array = new VertexArray(count, 3, 2);
		array.set(0, count, positions);
		VertexBuffer vertices = new VertexBuffer();
		vertices.setPositions(array, 1.0F, null);
		// One strip through all vertices: the 4-vertex square gives 2 triangles.
		return new Mesh(vertices, new TriangleStripArray(0, new int[] { count }), appearance);
	}
}
