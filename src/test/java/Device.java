/*
 * Lets the MIDP code run under plain JUnit on MicroEmulator. setUp installs this context as a
 * device once, with a record store kept in memory, and the getters hand the emulator its display,
 * input and font parts. Later setUp calls find a device already set and do nothing, and
 * synchronized stops two threads from each installing one.
 */
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

// MicroEmulator's 128x160 device with no display and an in-memory RecordStore, for plain JUnit.
public final class Device implements EmulatorContext
{
	private final DisplayComponent component = new NoUiDisplayComponent();
	private final InputMethod input = new J2SEInputMethod();
	private final DeviceDisplay display = new J2SEDeviceDisplay(this);
	private final FontManager fonts = new J2SEFontManager();

	public static synchronized void setUp() throws Exception
	{
		if (DeviceFactory.getDevice() == null)
		{
			Device device = new Device();
			new Common(device).setRecordStoreManager(new MemoryRecordStoreManager());
			// A MIDlet whose lifecycle methods do nothing is registered as the current one.
			MIDletBridge.setCurrentMIDlet(new MIDlet()
			{
				protected void startApp() {}
				protected void pauseApp() {}
				protected void destroyApp(boolean unconditional) {}
			});
			DeviceImpl impl = DeviceImpl.create(device, Device.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
			((DeviceDisplayImpl) impl.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 128, 160));
			DeviceFactory.setDevice(impl);
		}
	}

	public DisplayComponent getDisplayComponent()
	{
		return component;
	}

	public InputMethod getDeviceInputMethod()
	{
		return input;
	}

	public DeviceDisplay getDeviceDisplay()
	{
		return display;
	}

	public FontManager getDeviceFontManager()
	{
		return fonts;
	}

	public InputStream getResourceAsStream(String name)
	{
		// Resources come from the test classpath.
		return Device.class.getResourceAsStream(name);
	}

	public boolean platformRequest(String url)
	{
		// Platform requests are refused.
		return false;
	}
}
