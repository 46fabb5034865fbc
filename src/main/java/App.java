/*
 * Runs the MIDlet: startApp reads the platform name and the /pku resource once, shows a GameCanvas
 * and starts a thread that repaints it until destroyApp sets stopped. exitApp saves progress
 * through destroyApp, may pass openUrl to platformRequest, and always ends with notifyDestroyed.
 * notifyRunner lets other code cut the repaint wait short.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class App extends MIDlet implements Runnable
{
	public static App app;

	private GameCanvas canvas;

	private boolean stopped = false;

	public static int platformType;

	public static boolean nokiaDevice;

	private String openUrl;

	public static boolean configLoaded;

	public static boolean openUrlOnExit = false;

	public void startApp() throws MIDletStateChangeException
	{
		// MIDP calls startApp again on resume after pauseApp, so the static app guard stops a
		// second canvas and thread from being made.
		if (app != null)
		{
			return;
		}

		String platform = System.getProperty("microedition.platform");
		platformType = 0;
		nokiaDevice = false;

		loadConfig();

		if (platform != null)
		{
			if (platform.startsWith("Nokia6111"))
			{
				nokiaDevice = true;
			}
			if (platform.startsWith("Nokia6085"))
			{
				nokiaDevice = true;
			}
		}

		app = this;
		canvas = new GameCanvas();
		Display.getDisplay(app).setCurrent(canvas);
		new Thread(app).start();
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if (GameCanvas.instance != null)
		{
			GameCanvas.instance.saveProgress();
		}
		app.canvas.shutdown();
		stopped = true;
	}

	// Decodes the scrambled link stored in the /pku resource and verifies its checksum.
	private void loadConfig()
	{
		DataInputStream stream = null;
		try
		{
			stream = new DataInputStream(getClass().getResourceAsStream("/pku"));

			int key = stream.readInt();
			// Each header int is unmasked with a value built from the previous one, so these reads
			// must stay in this order.
			int mask = key * -key;
			int seed = stream.readInt() ^ mask;
			int state = mask * -mask;
			int modulus = stream.readInt() ^ state;
			int length = stream.readUnsignedShort();
			// The buffer holds at most 1023 bytes. The loop walks it from the last byte to the
			// first, XORs each byte in place with the low byte of the state*seed%modulus sequence,
			// and adds the result to a wrapping byte checksum.
			byte[] url = new byte[length & 1023];
			stream.readFully(url);
			byte checksum = 0;
			while (--length >= 0)
			{
				state = state * seed % modulus;
				checksum += url[length] ^= state;
			}
			configLoaded = stream.readByte() == checksum;
			if (!configLoaded)
			{
				return;
			}
			openUrl = new String(url, "UTF-8");
		}
		catch (Exception e)
		{
			configLoaded = false;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception ignored) {}
			}
		}
	}

	public static void exitApp()
	{
		if (app == null)
		{
			return;
		}
		try
		{
			app.destroyApp(true);
			if (openUrlOnExit)
			{
				app.platformRequest(app.openUrl);
			}
		}
		catch (Exception ignored) {}
		finally
		{
			app.notifyDestroyed();
		}
	}

	public synchronized void run()
	{
		while (!stopped)
		{
			canvas.repaint(0, 0, 128, 160);
			try
			{
				// notifyRunner ends this 500 ms wait early to force a repaint. Without a notify,
				// each pass pauses about 505 ms.
				wait(500L);
				wait(5L);
			}
			catch (InterruptedException ignored) {}
		}
	}

	public static void notifyRunner()
	{
		synchronized (app)
		{
			app.notify();
		}
	}
}
