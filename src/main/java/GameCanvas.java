/*
 * Runs the game as a state machine over screens, driven by repaints. paint measures the frame
 * time, latches the keys, clears the 128x160 screen and hands over to frame, which draws the
 * current screen and moves on when its menu reports a chosen item. Switches between screens go
 * through show, which resets the new menu and the keys; the start of a race builds the track and
 * the RaceManager cars first. The player's name and the best time of each track live in one record
 * of the progress store, which is read when the canvas is built and written by saveProgress.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// The game's canvas: each paint draws one frame of the current screen.
public final class GameCanvas extends MainCanvas implements GameConstants
{
	public static GameCanvas instance;
	public static int spawnCount;

	private static final int TITLE = 0;
	private static final int MENU = 1;
	private static final int NAME = 2;
	private static final int TRACKS = 3;
	private static final int RACE = 4;
	private static final int RESULTS = 5;

	private static final int PLAYER_SLOT = 0;
	private static final int TRACK_COUNT = 6;
	private static final String STORE = "progress";

	public String playerName = "PLAYER";
	// best race time of each track in ms, 0 = none yet
	public int[] bestTimes = new int[TRACK_COUNT];

	public int screen = TITLE;
	public MenuScreen mainMenu;
	public MenuScreen nameMenu;
	public MenuScreen trackMenu;
	public MenuScreen results;
	private int track;
	/**
	 * One-based number of the track last shown in the counter; 0 forces the counter and the
	 * best-time hint to refresh when the track menu opens.
	 */
	private int counter;
	private int titleTime;
	private long lastFrame;

	public GameCanvas()
	{
		instance = this;
		setFullScreenMode(true);
		// Read before the menus are built, so the name item starts with the saved name.
		loadProgress();
		try
		{
			MenuScreen.loadResources();
			MenuScreen.loadImages();
			FontLoader secondary = new FontLoader((int[]) ResourceLoader.load(9, 0));
			MenuScreen.initFonts(new FontLoader((int[]) ResourceLoader.load(8, 0)), secondary, "CAR RACE");
			RaceHud.loadFonts(secondary);
			// Cached with mode 2, so RaceHud.init and later ResourceLoader.getImage calls can find
			// them.
			for (int id = 88; id <= 100; ++id)
			{
				ResourceLoader.load(id, 2);
			}
			RaceHud.init();
			RaceManager.init();
			Dust.init(RaceState.world, Body.dustPositions);
			Dust.loadTextures();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mainMenu = new MenuScreen("MENU");
		mainMenu.addItem(1, "RACE");
		mainMenu.addItem(1, "NAME");
		mainMenu.addItem(1, "EXIT");
		mainMenu.pendingSelection = 0;
		nameMenu = new MenuScreen("NAME");
		nameMenu.addItem(2, playerName);
		trackMenu = new MenuScreen("TRACK");
		for (int i = 1; i <= TRACK_COUNT; ++i)
		{
			trackMenu.addItem(1, "TRACK " + i);
		}
	}

	protected void paint(Graphics g)
	{
		long now = System.currentTimeMillis();
		// Capped at 100 ms, so the first frame (with lastFrame still 0) and any stall step the
		// race by at most 0.1 s.
		int delta = (int) Math.min(100L, now - lastFrame);
		lastFrame = now;
		latchKeys();
		g.setClip(0, 0, 128, 160);
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		frame(g, delta);
		App.notifyRunner();
	}

	public void frame(Graphics g, int delta)
	{
		switch (screen)
		{
		case TITLE:
			titleTime += delta;
			// A ramp from 0 to 1.25 that repeats every 2.5 s: titleTime 3000 gives 500 / 2000 =
			// 0.25.
			MenuScreen.drawTitleScreen(g, titleTime % 2500 / 2000.0F, true);
			if (titleTime > 5000 || keyPressed && titleTime > 300)
			{
				show(MENU, mainMenu);
			}
			break;
		case MENU:
			mainMenu.paint(g, delta);
			// exitIndex follows the addItem order: 0 is race, 1 is name, 2 is exit.
			if (mainMenu.exitIndex == 0)
			{
				trackMenu.pendingSelection = track;
				counter = 0;
				show(TRACKS, trackMenu);
			}
			else if (mainMenu.exitIndex == 1)
			{
				nameMenu.setItem(0, 2, playerName);
				nameMenu.pendingSelection = 0;
				show(NAME, nameMenu);
				nameMenu.beginTextEdit(true);
			}
			else if (mainMenu.exitIndex == 2)
			{
				App.exitApp();
			}
			break;
		case NAME:
			nameMenu.paint(g, delta);
			if (nameMenu.exitIndex == 0)
			{
				playerName = nameMenu.itemText(0);
				show(MENU, mainMenu);
			}
			break;
		case TRACKS:
			if (trackMenu.selectedIndex + 1 != counter)
			{
				trackMenu.setCounter(counter = trackMenu.selectedIndex + 1, TRACK_COUNT);
				int best = bestTimes[trackMenu.selectedIndex];
				trackMenu.setHint(best == 0 ? "TRACK" : "BEST " + formatTime(best));
			}
			trackMenu.paint(g, delta);
			if (trackMenu.exitIndex >= 0)
			{
				startRace(trackMenu.exitIndex);
			}
			break;
		case RACE:
			float dt = delta / 1000.0F;
			RaceState.graphics = g;
			RaceManager.simulate();
			RaceManager.update(dt);
			RaceManager.refreshCars();
			RaceManager.render();
			RaceHud.draw(g, dt);
			// RaceManager.state is the player's body; its progress changes from -1 to the finish
			// time in ms once it has covered all laps.
			if (RaceManager.state.progress >= 0)
			{
				showResults();
			}
			break;
		case RESULTS:
			results.paint(g, delta);
			if (keyPressed && gameAction == FIRE)
			{
				show(MENU, mainMenu);
			}
			break;
		}
	}

	private void show(int screen, MenuScreen menu)
	{
		this.screen = screen;
		menu.reset();
		resetKeys();
	}

	private void startRace(int variant)
	{
		track = variant;
		try
		{
			// Loads entry variant of file 2. Body reads Minimap.instance, which this constructor
			// sets, so the track is built before the race is reset and the cars are placed.
			new Minimap((int[]) ResourceLoader.load(2 << 16 | variant, 0));
			RaceManager.reset();
			RaceManager.layoutCars();
			RaceManager.spawnCars(PLAYER_SLOT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Dust.applyTexture(variant);
		RaceHud.setSparks(flags[variant], RaceManager.state);
		screen = RACE;
	}

	private void showResults()
	{
		RaceManager.sortByRank();
		int time = RaceManager.state.progress;
		if (bestTimes[track] == 0 || time < bestTimes[track])
		{
			bestTimes[track] = time;
		}
		int count = RaceManager.sortedBodies.size();
		Object[] lines = new Object[count + 1];
		for (int i = 0; i < count; ++i)
		{
			Body body = (Body) RaceManager.sortedBodies.elementAt(i);
			boolean player = body == RaceManager.state;
			// Every body other than the player's is taken to be a Car, to read its label.
			String[] line = { (i + 1) + ".", player ? playerName : ((Car) body).label, formatTime(body.progress) };
			lines[i] = MenuScreen.makeItemRecord(player ? 4 : 5, 0, line);
		}
		lines[count] = MenuScreen.makeItemRecord(3, 0, new String[] { "BEST", formatTime(bestTimes[track]) });
		results = new MenuScreen("RESULTS");
		results.addItem(4, lines);
		show(RESULTS, results);
	}

	// mm:ss.hh
	private static String formatTime(int time)
	{
		// time is in ms, and hundredths counts centiseconds within the minute: 83456 ms gives
		// minute digits 0 and 1 and hundredths 2345, so 01:23.45; minutes wrap past 99.
		int hundredths = time / 10 % 6000;
		StringBuffer text = new StringBuffer();
		text.append(time / 600000 % 10).append(time / 60000 % 10).append(':');
		text.append(hundredths / 1000).append(hundredths / 100 % 10).append('.');
		return text.append(hundredths / 10 % 10).append(hundredths % 10).toString();
	}

	public void saveProgress()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(playerName);
			for (int i = 0; i < bestTimes.length; ++i)
			{
				out.writeInt(bestTimes[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The first save adds the store's only record, which gets id 1; later saves overwrite
			// it.
			if (store.getNumRecords() == 0)
			{
				store.addRecord(data, 0, data.length);
			}
			else
			{
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadProgress()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// The record bytes have already been copied out, so the store can close before they
			// are parsed.
			store.closeRecordStore();
			playerName = in.readUTF();
			for (int i = 0; i < bestTimes.length; ++i)
			{
				bestTimes[i] = in.readInt();
			}
		}
		catch (Exception e)
		{
			// no progress saved yet
		}
	}

	public void shutdown()
	{
		MenuScreen.releaseRenderers();
	}
}
