/*
 * load is the one reader; loadImage, loadResource and preload only pass through to it. Once kept,
 * a resource is returned without its file being read again, and nothing here removes it. getImage
 * only sees what mode 2 or putImage stored.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// Resource id = (file << 16) | entry, stored as /file/entry.png (an Image) or /file/entry.bin
// (int data: a count, then the ints). Mode 0 returns it, 1 keeps it for the next load, 2 caches the Image.
public final class ResourceLoader
{
	private static Hashtable images = new Hashtable();
	private static Hashtable kept = new Hashtable();

	public static Object load(int id, int mode) throws Exception
	{
		Integer key = new Integer(id);
		Object resource = kept.get(key);
		if (resource == null)
		{
			// id 2 << 16 | 3 gives /2/3, and id 91 gives /0/91.
			String name = new StringBuffer().append('/').append(id >> 16).append('/').append(id & 0xffff).toString();
			InputStream in = ResourceLoader.class.getResourceAsStream(name + ".png");
			// The .bin file is only tried when there is no .png.
			if (in != null)
			{
				resource = Image.createImage(in);
			}
			else
			{
				in = ResourceLoader.class.getResourceAsStream(name + ".bin");
				DataInputStream data = new DataInputStream(in);
				// DataInputStream reads big-endian ints.
				int[] values = new int[data.readInt()];
				for (int i = 0; i < values.length; ++i)
				{
					values[i] = data.readInt();
				}
				resource = values;
			}
			in.close();
		}
		if (mode == 1)
		{
			kept.put(key, resource);
		}
		else if (mode == 2)
		{
			// Whatever the resource is, getImage later casts it to Image.
			images.put(key, resource);
		}
		return resource;
	}

	public static Object loadImage(int id, int mode) throws Exception
	{
		return load(id, mode);
	}

	public static Object loadResource(int id, int mode) throws Exception
	{
		return load(id, mode);
	}

	public static void preload(int id, int mode) throws Exception
	{
		load(id, mode);
	}

	public static void putImage(int id, Image image)
	{
		images.put(new Integer(id), image);
	}

	public static Image getImage(int id)
	{
		return (Image) images.get(new Integer(id));
	}
}
