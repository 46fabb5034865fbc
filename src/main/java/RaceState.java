/*
 * The player's racer. prepare turns the latched key into thrust or steering; update then runs
 * Body's physics, pushes time, lap splits, speed and gear to RaceHud, and moves the camera to the
 * car. Car.render reads the static camera's world-to-clip transform to place its labels. graphics
 * must be set for the frame before drawSky or drawTrack.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

// The player's car and the race around it: keys, laps, the view from the car and the HUD values.
public final class RaceState extends Body
{
	public static RaceState instance;
	public static World world;
	// where the race is drawn this frame
	public static Graphics graphics;

	private static Image background;
	private static Image overlay;
	private static Camera camera;
	private static Transform transform = new Transform();

	private int laps;
	private int lapStart;
	private int lastLap;

	public RaceState()
	{
		instance = this;
		world = new World();
		camera = new Camera();
		camera.setPerspective(60.0F, 128.0F / 160.0F, 1.0F, 5000.0F);
		world.addChild(camera);
		world.setActiveCamera(camera);
	}

	public static void loadBackground(Image image)
	{
		background = image;
	}

	public static void loadOverlay(Image image)
	{
		overlay = image;
	}

	// world to clip space of the view from the car
	public static Transform getTransform()
	{
		return transform;
	}

	public void prepare()
	{
		thrust = 0.0F;
		steering = 0.0F;
		if (raceProgress < 0.0F || progress >= 0 || !(MainCanvas.keyHeld || MainCanvas.keyPressed))
		{
			return;
		}
		// Only one action counts at a time, since gameAction holds the last pressed key.
		switch (MainCanvas.gameAction)
		{
		case Canvas.UP:
			thrust = 1.0F;
			break;
		case Canvas.DOWN:
			thrust = -1.0F;
			break;
		case Canvas.LEFT:
			steering = 1.0F;
			break;
		case Canvas.RIGHT:
			steering = -1.0F;
			break;
		}
	}

	public void update(float dt)
	{
		super.update(dt);
		int time = (int) (raceProgress * 1000.0F);
		// During the countdown time is negative, so -time counts down: raceProgress -2.5 gives
		// 2500.
		RaceHud.setCheckpoint(-time);
		RaceHud.setTimer(time);
		int lap = (int) ((trackDistance - trackOffset) / Minimap.instance.length);
		if (lap > laps)
		{
			int lapTime = time - lapStart;
			RaceHud.setLapTime(lapTime / 100.0F);
			RaceHud.showMessageA(lapTime);
			// The difference from the previous lap is shown from the second completed lap on.
			if (laps > 0)
			{
				RaceHud.showMessageB(lapTime - lastLap);
			}
			lastLap = lapTime;
			lapStart = time;
			laps = lap;
			RaceHud.setValue(lap + 1);
		}
		float speed = forwardSpeed();
		RaceHud.setSpeed(Math.abs(speed) * 5.0F);
		RaceHud.setGauge(Math.abs(speed));
		// Reverse below -1, neutral up to 1, then one gear per 45: speed 100 gives 1 + 2 = gear 3,
		// capped at 5.
		RaceHud.setGear(speed < -1.0F ? -1 : speed < 1.0F ? 0 : Math.min(5, 1 + (int) (speed / 45.0F)));
		placeCamera();
	}

	public void drawSky()
	{
		int x = (int) (heading * 128.0F / 6.2831855F) % 128;
		if (x > 0)
		{
			// Shifted into -127..0 so two copies cover the 128-wide screen: heading pi gives 64,
			// then -64.
			x -= 128;
		}
		graphics.drawImage(background, x, 0, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(background, x + 128, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void drawTrack()
	{
		Graphics3D g3d = Graphics3D.getInstance();
		g3d.bindTarget(graphics);
		g3d.render(world);
		g3d.releaseTarget();
		graphics.drawImage(overlay, 64, 160, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void resetRace()
	{
		laps = 0;
		lapStart = 0;
		lastLap = 0;
		RaceHud.setMaxValue(LAPS);
		RaceHud.setValue(1);
		RaceHud.setMinSpeed(0.0F);
	}

	public void finishSetup()
	{
		placeCamera();
	}

	private void placeCamera()
	{
		// An M3G camera looks along -z, so adding 180 degrees points it along the car's heading.
		float degrees = (float) Math.toDegrees(heading) + 180.0F;
		camera.setTranslation(posX, posY + 8.0F, posZ);
		camera.setOrientation(degrees, 0.0F, 1.0F, 0.0F);
		camera.getProjection(transform);
		// Projection times the inverse of the camera pose, so these steps must mirror the
		// translation and rotation set above.
		transform.postRotate(-degrees, 0.0F, 1.0F, 0.0F);
		transform.postTranslate(-posX, -posY - 8.0F, -posZ);
	}
}
