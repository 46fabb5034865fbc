/*
 * Draws a racing heads-up display on a 128×160 screen: falling spark particles projected through
 * the race camera transform, gear bars, a two-part speed bar, timer, rank, lap count, minimap
 * markers, a checkpoint glyph, a blinking lap-time or speed readout and two short-lived time
 * messages. Setter methods only store values in static fields, and draw reads them back each
 * frame. loadFonts must run before draw because the digit strings and checkpoint glyph come from
 * the images it loads. init must run before setMarker, which uses the marker half-size it
 * computes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

public final class RaceHud implements ImageIndex
{

	/**
	 * How long after setLapTime the lap time replaces the speed readout, in milliseconds.
	 */
	private static final int LAP_TIME_INDICATION_MILLIS = 1500;
	/**
	 * Twenty particles as world points, four floats each (x, y, z, w), with w set to 1 in
	 * setSparks.
	 */
	private static float[] m_particlesPos = new float[80];
	private static Body m_player;
    private static int[][] m_markers = new int[3][2];
	/**
	 * Scratch copy that draw transforms into camera space, leaving the world positions untouched.
	 */
	private static float[] m_particlesCopy = new float[80];
	/**
	 * Previous screen x and y per particle. An x of -1001 means no previous point, tested as
	 * "greater than -1000", so no trail is drawn right after a spawn or shift.
	 */
	private static int[] m_particlesOldPos = new int[40];
	private static boolean m_bShowParticles = false;
    private static int m_gear;
    private static int m_markerSize;
    private static float m_minSpeed;
    private static float m_timerS = 0;
    /**
     * Glyph indices follow this string: 0–9 are digits, then 10 '-', 11 ':', 12 '+', 13 '/', 14
     * '.'.
     */
    private static final int GLYPH_COUNT = "0123456789-:+/.".length();
    private static Image[] m_fontW = new Image[GLYPH_COUNT];
    private static int[] m_charWidth = new int[m_fontW.length];
    private static Image[] m_fontR = new Image[m_fontW.length];
    private static Image[] m_font;
    private static int[] m_timerDigits;
    /**
     * Rank shown as rank, glyph 13 ('/'), total. draw fills the first and last entries, so both
     * must be single digits.
     */
    private static int[] m_rankDigits = {0, 13, 0};
    private static int[] m_lapDigits = {0, 13, 0};
    private static int[] m_messageDigitsA;
    private static int[] m_messageDigitsB;
    private static float m_speed;
    private static int m_check;
    private static float m_lapS = 0;
    /**
     * Starting 3000 ms in the past keeps the lap time (1500 ms window) and both messages (3000 ms
     * window) hidden at startup, so draw never reads the still-null message digit arrays.
     */
    private static long m_lapTimeStamp = System.currentTimeMillis() - 3000;
    private static long m_messageATimeStamp = System.currentTimeMillis() - 3000;
    private static long m_messageBTimeStamp = System.currentTimeMillis() - 3000;
    private static int[] m_scoreDigits = new int[3];

    public static void init()
    {
    	// Half the marker image width; setMarker subtracts it so a marker's centre lands on its
    	// map point.
    	m_markerSize = ResourceLoader.getImage(89).getWidth() / 2;
    	Gauge.init();
    }
	
    public static void loadFonts(FontLoader font_loader)
    {
		// init chars
        String chars = "0123456789-:+/.";
        // Builds a red and a white copy of each glyph; the red set is used only for the lap-time
        // and speed readout.
        for(int i = chars.length(); i-- > 0;)
        {
            String c = chars.substring(i, i + 1);
            m_fontR[i] = font_loader.getGlyph(c, 0xff0000);
            m_fontW[i] = font_loader.getGlyph(c, 0xffffff);
            m_charWidth[i] = m_fontW[i].getWidth();
        }
        m_font = m_fontW;
    }
    
    public static void setGear(int gear)
    {
    	m_gear = gear;
    }
    
    public static void setGauge(float speed)
    {
        // Scales speed so 200 maps to progress 1, e.g. 100 gives 0.5.
        Gauge.setProgress(speed / 200);
    }
	
    public static void setMarker(int i, float xx, float zz)
    {
        final Minimap m = Minimap.instance;
        // Maps world x/z linearly into map pixels. With minx 0, maxx 1000 and a 50-pixel-wide map,
        // xx 500 gives x 25.
        int x = (int)((xx - m.minx) * m.mapImage.getWidth() / (m.maxx - m.minx));
        int y = (int)((zz - m.minz) * m.mapImage.getHeight() / (m.maxz - m.minz));
        
        // Adds 128 minus the map width because draw places the map against the right edge of the
        // screen.
        m_markers[i][0] = x - m_markerSize + 128 - m.mapImage.getWidth();
        m_markers[i][1] = y - m_markerSize;
    }
    
    public static void setSparks(boolean bShowParticles, Body player)
    {
    	m_bShowParticles = bShowParticles;
    	m_player = player;
    	if (m_bShowParticles)
    	{
    		RaceState state = RaceState.instance;
    		for (int j = 20; j-- > 0;)
    		{
    			int idx = j * 4;
    			m_particlesOldPos[j * 2] = -1001;
    			m_particlesPos[idx++] = state.posX + MathUtil.random() % 60 - 30;
    			m_particlesPos[idx++] = state.posY + MathUtil.random() % 40;
    			m_particlesPos[idx++] = state.posZ + MathUtil.random() % 60 - 30;
    			m_particlesPos[idx++] = 1;
    		}
    	}
    }
    
    private static void resetParticle(int i)
    {
    	RaceState state = RaceState.instance;
    	int idx = i * 4;
    	// Respawns a particle 60 units above the player plus a random extra height, pushed ahead
    	// by 0.7 of state.sx and state.sz.
    	m_particlesPos[idx++] = state.posX + MathUtil.random() % 100 - 50 + state.sx * 0.7f;
    	m_particlesPos[idx++] = state.posY + 60 + MathUtil.random() % 20;
    	m_particlesPos[idx++] = state.posZ + MathUtil.random() % 100 - 50 + state.sz * 0.7f;
    	m_particlesOldPos[i * 2] = -1001;
    }
    
    private static void moveParticleWithPlayer(int i)
    {
    	RaceState state = RaceState.instance;
    	int idx = i * 4;
    	// idx++ followed by ++idx skips the y entry, so only x and z move. The trail is cleared
    	// because the screen jump would otherwise draw a long streak.
    	m_particlesPos[idx++] += state.sx * 1.5f;
    	m_particlesPos[++idx] += state.sz * 1.5f;
    	m_particlesOldPos[i * 2] = -1001;
    }

	public static void draw(Graphics g, float td)
	{
		final Transform worldToCam = RaceState.getTransform();

		if (m_bShowParticles)
		{
			g.setColor(0x9fafaf);
			for (int j = m_particlesCopy.length; --j >= 0;)
			{
				m_particlesCopy[j] = m_particlesPos[j];
			}
			// Transforms all twenty 4-float vectors in place in the copy.
			worldToCam.transform(m_particlesCopy);
			
			// Trail length factor: at td 0.03 it is 1, so the tail ends at last frame's screen
			// point; at td 0.015 it is 2, twice as far.
			float alpha = 0.03f / td;
			for (int j = 20; j-- > 0;)
			{
				int idx = (j * 4) + 3;
				int jj = j * 2;
				float w = m_particlesCopy[idx];
				// A zero w is left at 0, so the point collapses to the screen centre instead of
				// dividing by zero.
				if (w != 0) w = 1 / w;

				// project to screen and compute the trail end towards the previous position
	            int y = (int)((-m_particlesCopy[idx - 2] * w + 1) * 160 / 2);
	            // Together with the y line above, this maps normalized coordinates to pixels with
	            // y flipped; (0.5, 0.5) gives x 96, y 40.
	            int x = (int)((m_particlesCopy[idx - 3] * w + 1) * 128 / 2);
	            int tailX = (int)(x + (m_particlesOldPos[jj + 0] - x) * alpha);
	            int tailY = (int)(y + (m_particlesOldPos[jj + 1] - y) * alpha);
				
				// Once the particle's world y drops below m_player.checkpointDistances[0], it is
				// drawn as a small splash with its trail (if it had a previous point) and then
				// respawned.
				if (m_particlesPos[idx - 2] < m_player.checkpointDistances[0])
				{
					if (m_particlesOldPos[jj + 0] > -1000)
					{
						g.drawLine(x - 1, y, x + 1, y);
						g.drawLine(x - 2, y - 1, x + 2, y - 1);
						g.drawLine(x, y, tailX, tailY);
					}
					resetParticle(j);
				}
				else
				{
					int y_idx = idx - 2;
					m_particlesPos[y_idx] -= 200 * td;
					int z_idx = y_idx + 1;
					// While raceProgress is not negative, a particle with camera z under 10 or
					// below the screen bottom is shifted with the player instead of drawn.
					if (m_player.raceProgress >= 0 && (m_particlesCopy[z_idx] < 10 || y > 160))
    					moveParticleWithPlayer(j);
					else
					{
						// Trails are drawn and previous points recorded only when camera z exceeds
						// 10.
						if (m_particlesOldPos[jj + 0] > -1000 && m_particlesCopy[z_idx] > 10)
							g.drawLine(x, y, tailX, tailY);
						if (m_particlesCopy[z_idx] > 10)
						{
							m_particlesOldPos[jj + 0] = x;
							m_particlesOldPos[jj + 1] = y;
						}
					}
				}
			}
		}
		Gauge.draw(g);
		
        Image bgImg = ResourceLoader.getImage(91);
        int bgY = 160 - bgImg.getHeight();
        g.drawImage(bgImg, 0, bgY, Graphics.TOP | Graphics.LEFT);
        
        Image barW = ResourceLoader.getImage(95);
        Image barB = ResourceLoader.getImage(94);
        int _y = bgY + 5;
        if(m_gear > 4)
            g.drawImage(barW, 14, _y, Graphics.TOP | Graphics.LEFT); _y += 4;
        if(m_gear > 3)
            g.drawImage(barW, 13, _y, Graphics.TOP | Graphics.LEFT); _y += 4;
        if(m_gear > 2)
            g.drawImage(barW, 12, _y, Graphics.TOP | Graphics.LEFT); _y += 4;
        if(m_gear > 1)
            g.drawImage(barW, 11, _y, Graphics.TOP | Graphics.LEFT); _y += 4;
        if(m_gear > 0)
            g.drawImage(barW, 11, _y, Graphics.TOP | Graphics.LEFT); _y += 7;
        if(m_gear < 0)
            g.drawImage(barB, 11, _y, Graphics.TOP | Graphics.LEFT); _y += 4;
        if(m_gear < -1)
            g.drawImage(barB, 11, _y, Graphics.TOP | Graphics.LEFT);
        
        if(m_gear == 0)
            g.drawImage(ResourceLoader.getImage(92), 1, bgY + 21, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(ResourceLoader.getImage(93), 1, bgY + 21 - 4 * m_gear, Graphics.TOP | Graphics.LEFT);
        
        g.drawImage(ResourceLoader.getImage(96), 128 - ResourceLoader.getImage(96).getWidth(), 160 - ResourceLoader.getImage(96).getHeight(), Graphics.TOP | Graphics.LEFT);
        
        // gauge
        Image imgG = ResourceLoader.getImage(98);
        final int Wg = imgG.getWidth();
        final int Hg = imgG.getHeight();
        // Heights are per-mille of the image height. With Hg 100, m_minSpeed 200 and m_speed 300,
        // image 98 shows its bottom 20 rows and image 97 the 30 rows above.
        final int yg1 = (int)(m_minSpeed * Hg / 1000);
        final int yg2 = (int)((m_speed + m_minSpeed) * Hg / 1000);
        final int xg = 128 - Wg - 1;
        final int yg = 160 - imgG.getHeight();
        g.setClip(xg, 160 - yg1, Wg, yg1);
        g.drawImage(imgG, xg, yg, Graphics.TOP | Graphics.LEFT);
        g.setClip(xg, 160 - yg2, Wg, yg2 - yg1);
        g.drawImage(ResourceLoader.getImage(97), xg, yg, Graphics.TOP | Graphics.LEFT);
        
        // Restores the full-screen clip so later drawing is not cut to the gauge strip.
        g.setClip(0, 0, 128, 160);
        
        Image titleBG = ResourceLoader.getImage(100);
		g.drawImage(titleBG, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawDigits(g, 2 + titleBG.getWidth(), titleBG.getHeight() - 10 - 2, m_timerDigits);

		g.drawImage(ResourceLoader.getImage(99), 0, titleBG.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
        m_rankDigits[0] = RaceManager.rank;
        m_rankDigits[2] = 3;
        drawDigits(g, 20, 20, m_rankDigits);
		// minimap
        final Minimap m = Minimap.instance;
		g.drawImage(m.mapImage, 128 - m.mapImage.getWidth(),0,Graphics.TOP | Graphics.LEFT);
		for (int i = m_markers.length; i-- > 0;)
        {
            if(i == 0)
            {
                m_timerS += td * 1000;
                // m_timerS accumulates milliseconds. For 100 ms of every 500, marker 0 swaps to
                // image 90, drawn one pixel up and left.
                if((m_timerS % 500) > 100)
                    g.drawImage(ResourceLoader.getImage(89), m_markers[i][0], m_markers[i][1], Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(ResourceLoader.getImage(90), m_markers[i][0]-1, m_markers[i][1]-1, Graphics.TOP | Graphics.LEFT);
            }
            else
                g.drawImage(ResourceLoader.getImage(88), m_markers[i][0], m_markers[i][1], Graphics.TOP | Graphics.LEFT);
        }
		// check
        if(m_check >= 0)
            g.drawImage(m_fontW[m_check], 60, 50, Graphics.TOP | Graphics.LEFT);
		// value / maximum
        drawDigits(g, 100, m.mapImage.getHeight(), m_lapDigits);
		// time
        int now = (int)(System.currentTimeMillis() - m_lapTimeStamp);
        // Red font for the readout only; it is switched back to white below.
        m_font = m_fontR;
        if(now < LAP_TIME_INDICATION_MILLIS)
        {
        	m_bShowLapTime = true;
            // Blinks: visible for the first 250 ms of each 500.
            if((now % 500) < 250)
            {
                // Shows the thousands, hundreds and tens of the whole value; a lap of 83456 shows
                // 3, 4, 5.
                m_scoreDigits[2] = ((int)m_lapS) / 10 % 10;
                m_scoreDigits[1] = ((int)m_lapS) / 100 % 10;
                m_scoreDigits[0] = ((int)m_lapS) / 1000 % 10;
    			if(m_scoreDigits[2] > 9)
    				m_scoreDigits[2] = 9;
    			g.setClip(0, 0, 128, 160);
                drawDigitsCentered(g, 87, 145, m_scoreDigits);
            }
        }
        else
        {
        	m_bShowLapTime = false;
            // Same layout for speed: 1234 shows 1, 2, 3.
            m_scoreDigits[2] = (((int)m_speed) / 10) % 10;
            m_scoreDigits[1] = ((int)m_speed) / 100 % 10;
            m_scoreDigits[0] = ((int)m_speed) / 1000 % 10;
			if(m_scoreDigits[2] > 9)
				m_scoreDigits[2] = 9;
			g.setClip(0, 0, 128, 160);
            drawDigitsCentered(g, 87, 145, m_scoreDigits);
   		}
        m_font = m_fontW;
        if(System.currentTimeMillis() - m_messageATimeStamp < 3000)
        	drawDigitsCentered(g, 43, 60, m_messageDigitsA);
        
        if(System.currentTimeMillis() - m_messageBTimeStamp < 3000)
        	drawDigitsCentered(g, 35, 45, m_messageDigitsB);
	}
	
    // Resets the race HUD at the start of a race: the timer shows the given time, nothing else is shown.
    public static void clear(int time)
    {
        setTimer(time);
        // Moving the timestamps 3000 ms back closes the lap and message windows at once; -1 hides
        // the checkpoint glyph.
        m_lapTimeStamp = m_messageATimeStamp = m_messageBTimeStamp = System.currentTimeMillis() - 3000;
        m_check = -1;
    }

    public static void setMaxValue(int m)
    {
        m_lapDigits[2] = m;
    }

    public static void setValue(int a)
    {
        // Clamps to the current maximum; a maximum set afterwards does not re-clamp.
        m_lapDigits[0] = (a <= m_lapDigits[2]) ? a : m_lapDigits[2];
    }

    public static void setCheckpoint(int check)
    {
        // Maps 1–2999 to glyph 1, 2 or 3 by thousands (2500 gives 3). Zero, negatives and 3000 or
        // more hide it.
        m_check = (check < 3000 && check > 0) ? (check / 1000 + 1) : -1;
    }
	
    public static void setSpeed(float speed)
    {
        m_speed = speed;
    }

    public static void setMinSpeed(float m)
    {
        m_minSpeed = m;
    }
	
    public static void setLapTime(float lap)
    {
        m_lapTimeStamp = System.currentTimeMillis();
        m_lapS = lap;
    }
	/**
	 * Set by draw: true inside the lap-time window, false once the speed readout returns.
	 */
	public static boolean m_bShowLapTime = false;

    public static void showMessageA(int t)
    {
        m_messageATimeStamp = System.currentTimeMillis();
        if(t < 0)
            t = 0;
        m_messageDigitsA = digits(t, false);
    }

    public static void showMessageB(int t)
    {
        m_messageBTimeStamp = System.currentTimeMillis();
        // Unlike message A, message B keeps a leading '-' or '+'.
        m_messageDigitsB = digits(t, true);
    }

    public static void setTimer(int time)
    {
        if(time < 0)
            time = 0;
        m_timerDigits = digits(time, false);
    }

    private static int[] digits(int time, boolean include_plus)
    {
        // Eight glyphs mm:ss.hh, or nine with a sign first when include_plus is set. Without it a
        // negative time loses its sign.
        int[] src = new int[include_plus ? 9 : 8];
        if(time < 0)
        {
            time = -time;
            if(include_plus)
                src[0] = 10; // -
        }
        else
        if(include_plus)
            src[0] = 12; // +
        
        int min = time / (60 * 1000);
        time -= min * (60 * 1000);
        int sec = time / 1000;
        time -= sec * 1000;
        // 83456 ms gives 1 min, 23 s and 45 hundredths, emitted as 0, 1, ':', 2, 3, '.', 4, 5.
        int _1_100sec = time / 10;

        int i = include_plus ? 1 : 0;
        // An hour or more shows as 59:59.99 so minutes stay two digits.
        if(min > 59)
        {
            min = 59;
            sec = 59;
            _1_100sec = 99;
        }
        src[i++] = min / 10;
        src[i++] = min % 10;
        src[i++] = 11; // ':'
        src[i++] = sec / 10;
        src[i++] = sec % 10;
        src[i++] = 14; // '.'
        src[i++] = _1_100sec / 10;
        src[i] = _1_100sec % 10;
        return src;
    }

    private static void drawDigits(Graphics g, int x, int y, int[] glyphs)
    {
        for(int i = 0; i < glyphs.length; i++)
        {
            Image chr = m_font[glyphs[i]];
            g.drawImage(chr, x, y, Graphics.TOP | Graphics.LEFT);
            // Advancing by width minus 2 makes neighbouring glyphs overlap by two pixels.
            x += chr.getWidth() - 2;
        }

    }

    private static void drawDigitsCentered(Graphics g, int x, int y, int[] glyphs)
    {
    	// Uses a fixed 7-pixel pitch with each glyph centred on the pen, so glyph widths do not
    	// shift the layout.
    	x += 3;
        for(int i = 0; i < glyphs.length; i++)
        {
            Image chr = m_font[glyphs[i]];
            g.drawImage(chr, x - chr.getWidth() / 2, y, Graphics.TOP | Graphics.LEFT);
            x += 7;
        }

    }
}
