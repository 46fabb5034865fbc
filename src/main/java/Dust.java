/*
 * Animates short-lived dust puffs for four emitter slots. Each slot has four pooled billboard
 * meshes that are reused round-robin, not allocated. init builds the meshes hidden in the world.
 * spawn enables one mesh per puff. advanceAll ages the puffs and tracks the youngest age in each
 * slot, and placeAll moves and scales them and turns them toward the camera.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public final class Dust implements GameConstants, ImageIndex
{
	private static final int MESH_COPIES = 4;

	/**
	 * This array is shared with the caller. Slot s reads its emitter origin from entries 4s to
	 * 4s+2.
	 */
	private static float[] positions;
	private float velocityX, velocityY, velocityZ;

	private int slot;

	private static Vector dusts = new Vector();

	private float age;

	/**
	 * Holds the youngest live puff age per slot and is rebuilt by each advanceAll. Float.MAX_VALUE
	 * means the slot has no live puff, so spawn may fire.
	 */
	private static float[] youngestAge = new float[MESH_COPIES];

	private static Mesh[][] meshes = new Mesh[MESH_COPIES][];

	private static int[] nextIndex = { 0, 0, 0, 0 };

	private int meshIndex;

	private static Appearance[] appearances = new Appearance[MESH_COPIES];
	private static Texture2D[][] textures = new Texture2D[2][MESH_COPIES];

	private static World world;

	private Dust(int slot, float thrustX, float thrustZ)
	{
		this.slot = slot;
		// Setting this to zero blocks a second spawn in the same slot until advanceAll rebuilds
		// the ages.
		youngestAge[slot] = 0.0F;
		velocityX = -thrustX * 0.1F;
		velocityY = 5.0F;
		velocityZ = -thrustZ * 0.1F;
		// Mesh copies are handed out in rotation. A puff lives about 25 steps and a slot spawns at
		// most every 9, so no more than three of its four copies are in use at once.
		meshIndex = nextIndex[slot]++;
		if (nextIndex[slot] >= MESH_COPIES)
		{
			nextIndex[slot] = 0;
		}
		meshes[slot][meshIndex].setRenderingEnable(true);
	}

	public static void spawn(int slot, float thrustX, float thrustZ)
	{
		// The threshold lies between ages 0.264 and 0.297, so the next spawn can come on the ninth
		// 0.033 step.
		if (youngestAge[slot] > 0.26666668F)
		{
			dusts.addElement(new Dust(slot, thrustX, thrustZ));
		}
	}

	public static void loadTextures() throws Exception
	{
		int imageId = 458818;
		for (int i = 0; i < textures.length; ++i)
		{
			for (int j = 0; j < textures[i].length; ++j)
			{
				textures[i][j] = ModelFactory.textureFromImage((Image) ResourceLoader.loadImage(imageId++, 0));
			}
		}
	}

	public static void applyTexture(int variant)
	{
		for (int i = 0; i < appearances.length; ++i)
		{
			appearances[i].setTexture(0, textures[textureIndex[variant]][i]);
		}
	}

	public static void init(World world, float[] positions)
	{
		Dust.world = world;
		Dust.positions = positions;
		try
		{
			appearances[0] = ModelFactory.createAppearance();
			appearances[1] = ModelFactory.createAppearance();
			appearances[2] = ModelFactory.createAppearance();
			appearances[3] = ModelFactory.createAppearance();
			Mesh[] templates = new Mesh[MESH_COPIES];
			templates[0] = ModelFactory.createMesh(appearances[0]);
			templates[1] = ModelFactory.createMesh(appearances[1]);
			templates[2] = ModelFactory.createMesh(appearances[2]);
			templates[3] = ModelFactory.createMesh(appearances[3]);
			int i = meshes.length;
			while (--i >= 0)
			{
				meshes[i] = new Mesh[templates.length];
				int j = meshes[i].length;
				while (--j >= 0)
				{
					// Copy j of every slot shares appearances[j], so applyTexture retextures all
					// slots at once.
					meshes[i][j] = ModelFactory.copyMesh(templates[j]);
					meshes[i][j].setUserID(-1);
					meshes[i][j].setRenderingEnable(false);
					Dust.world.addChild(meshes[i][j]);
					// Aligning the Z axis to the camera makes each quad a billboard. place calls
					// align every frame so it keeps facing the camera.
					meshes[i][j].setAlignment(Dust.world.getActiveCamera(), Node.NONE, Dust.world.getActiveCamera(), Node.Z_AXIS);
				}
			}
		}
		catch (Exception ignored) {}
		int slot = MESH_COPIES;
		while (--slot >= 0)
		{
			youngestAge[slot] = Float.MAX_VALUE;
		}
	}

	private void advance()
	{
		age += 0.033F;
		// At 0.033 per step, the 25th step reaches 0.825, which retires the puff and hides its
		// mesh for reuse.
		if (age > 0.8F)
		{
			dusts.removeElement(this);
			meshes[slot][meshIndex].setRenderingEnable(false);
			return;
		}
		if (youngestAge[slot] > age)
		{
			youngestAge[slot] = age;
		}
	}

	private void place()
	{
		meshes[slot][meshIndex].setTranslation(
				positions[(slot << 2) + 0] + age * velocityX,
				positions[(slot << 2) + 1] + age * velocityY,
				positions[(slot << 2) + 2] + age * velocityZ);
		// Scale rises linearly from 0.5 at age 0 to 3.0 at age 0.4, then falls back to 0.5 at age
		// 0.8.
		float scale = (0.4F - Math.abs(age - 0.4F)) / 0.4F * 2.5F + 0.5F;
		meshes[slot][meshIndex].setScale(scale, scale, scale);
		meshes[slot][meshIndex].align(world.getActiveCamera());
	}

	public static void advanceAll()
	{
		int i = youngestAge.length;
		while (--i >= 0)
		{
			youngestAge[i] = Float.MAX_VALUE;
		}
		int j = dusts.size();
		// Walking backwards stops removals inside advance from skipping elements, because only
		// later indexes shift and those were already visited.
		while (--j >= 0)
		{
			Dust dust = (Dust) dusts.elementAt(j);
			dust.advance();
		}
	}

	public static void placeAll()
	{
		int i = dusts.size();
		while (--i >= 0)
		{
			Dust dust = (Dust) dusts.elementAt(i);
			dust.place();
		}
	}
}
