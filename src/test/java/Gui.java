/*
 * Test helper that works the plug-in through its real windows. start launches the plug-in by the
 * class named in plugins.config, while find and press locate and click components. chooser and
 * choose drive the file chooser, answer fills a GenericDialog and presses OK, and frame draws and
 * saves synthetic day frames. Every waiting helper polls with until and gives up silently after
 * twenty seconds, so a window that never shows surfaces later as null.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.process.ColorProcessor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

/**
 * drives the plug-in's windows as a user would: it starts the plug-in from its
 * plugins.config entry, clicks buttons and images, answers dialogs and file 
 * choosers, and draws the frames the tests use.
 */
public class Gui {
	/** the color of the plants in the drawn day frames */
	public static final Color PLANT=new Color(40, 160, 0);

	/**
	 * start the plug-in as ImageJ's Plugins menu does, from the jar's entry
	 * @return the main frame
	 */
	public static Rosette_Tracker start() throws Exception {
		// Only the first line of plugins.config is read; the text after its last comma, trimmed,
		// is the class name ImageJ runs.
		String entry=new BufferedReader(new InputStreamReader(Gui.class.getResourceAsStream("/plugins.config"))).readLine();
		return (Rosette_Tracker)IJ.runPlugIn(entry.substring(entry.lastIndexOf(',')+1).trim(), "");
	}

	/**
	 * the settings the main frame holds
	 * @param tracker the main frame
	 * @return its settings
	 */
	public static SettingContainer settings(Rosette_Tracker tracker) throws Exception {
		// The settings field is private, so reflection opens it for the tests.
		Field f=Rosette_Tracker.class.getDeclaredField("settings");
		f.setAccessible(true);
		return (SettingContainer)f.get(tracker);
	}

	/**
	 * wait for a window of a type to show
	 * @param type the type of the window
	 * @return the window
	 */
	public static <T extends Window> T window(Class<T> type) throws InterruptedException {
		// If the wait runs out, the second lookup returns null.
		until(() -> shown(type)!=null);
		return shown(type);
	}

	/**
	 * the first window of a type that shows
	 * @param type the type of the window
	 * @return the window, null if none shows
	 */
	private static <T extends Window> T shown(Class<T> type){
		for(Window w: Window.getWindows()) if(type.isInstance(w)&&w.isShowing()) return type.cast(w);
		return null;
	}

	/**
	 * wait up to twenty seconds for a condition to hold
	 * @param done the condition
	 */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// 400 tries of 50 ms give the twenty seconds; the loop returns either way.
		for(int cnt=0; cnt<400&&!done.getAsBoolean(); cnt++) Thread.sleep(50);
	}

	/**
	 * find a component of a type in a container
	 * @param c the container
	 * @param type the type of the component
	 * @param text the name or label of a button, or null for any component
	 * @return the component, null if there is none
	 */
	public static <T extends Component> T find(Container c, Class<T> type, String text){
		if(c==null) return null;
		for(Component child: c.getComponents()){
			// A child matches by type and either no text, its component name or, for an AWT
			// Button, its label. The search goes depth first through nested containers.
			if(type.isInstance(child)&&(text==null||text.equals(child.getName())||
					child instanceof Button&&text.equals(((Button)child).getLabel()))) return type.cast(child);
			if(child instanceof Container){
				T res=find((Container)child, type, text);
				if(res!=null) return res;
			}
		}
		return null;
	}

	/**
	 * click a component on the event thread, as the mouse does
	 * @param c the component
	 * @param x the x coordinate of the click on the component
	 * @param y the y coordinate of the click on the component
	 */
	public static void click(Component c, int x, int y){
		// The event is posted to the event thread and the call returns at once, before the
		// listener has run.
		EventQueue.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false)));
	}

	/**
	 * press the button of a window
	 * @param c the window
	 * @param text the name or label of the button
	 */
	public static void press(Container c, String text){
		click(find(c, Button.class, text), 1, 1);
	}

	/**
	 * wait for the file chooser to show
	 * @return the file chooser
	 */
	public static JFileChooser chooser() throws Exception {
		// Only the first showing JDialog is searched for the chooser.
		until(() -> find(shown(JDialog.class), JFileChooser.class, null)!=null);
		return find(shown(JDialog.class), JFileChooser.class, null);
	}

	/**
	 * choose a file, or a folder, in the file chooser that shows
	 * @param file the file
	 */
	public static void choose(File file) throws Exception {
		JFileChooser fc=chooser();
		// Selection and approval run together on the event thread, and the call waits for both.
		EventQueue.invokeAndWait(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	/**
	 * answer the dialog that shows and press its OK button
	 * @param values in order, a Boolean for every checkbox to set and a number 
	 * for every numeric field
	 */
	public static void answer(Object... values) throws Exception {
		GenericDialog gd=window(GenericDialog.class);
		EventQueue.invokeAndWait(() -> {
			int num=0, box=0;
			for(Object value: values){
				// Booleans and numbers keep separate counters, so they can be interleaved freely
				// as long as each kind follows the dialog's order.
				if(value instanceof Boolean) ((Checkbox)gd.getCheckboxes().get(box++)).setState((Boolean)value);
				else ((TextField)gd.getNumericFields().get(num++)).setText(""+value);
			}
			// Button 0 of the dialog is taken as OK.
			gd.actionPerformed(new ActionEvent(gd.getButtons()[0], ActionEvent.ACTION_PERFORMED, "OK"));
		});
	}

	/**
	 * close every image and dispose every window
	 */
	public static void closeAll(){
		// getIDList gives null when no image is open.
		for(int id: WindowManager.getIDList()==null?new int[0]:WindowManager.getIDList()) WindowManager.getImage(id).close();
		for(Window w: Window.getWindows()) w.dispose();
	}

	/**
	 * draw a day frame: green plants on brown soil with a faint texture, and 
	 * save it as TIFF
	 * @param file the file to save to
	 * @param plants every plant as {x, y, radius}
	 * @param shift how far everything is shifted to the right and down
	 * @return the frame
	 */
	public static ImagePlus frame(File file, int[][] plants, int shift){
		ColorProcessor ip=new ColorProcessor(120, 100);
		for(int x=0; x<120; x++){
			for(int y=0; y<100; y++){
				// The offset 28 keeps t positive even though Java's % keeps the sign when x or y
				// lies left of the shift. The two remainders fall to -10 and -16 at worst, giving
				// t of at least 4.
				int t=((x-shift)*7%11+(y-shift)*13%17+28)*2;
				// Only red varies, from 120 to 139; at x=y=shift, t=56 and red is 136.
				ip.set(x, y, new Color(120+t%20, 90, 60).getRGB());
			}
		}
		ip.setColor(PLANT);
		// Plants are discs of the given radius, moved by the same shift as the soil texture, so
		// the whole scene translates together.
		for(int[] p: plants) ip.fillOval(p[0]-p[2]+shift, p[1]-p[2]+shift, 2*p[2], 2*p[2]);
		ImagePlus img=new ImagePlus(file.getName(), ip);
		IJ.saveAsTiff(img, file.getPath());
		return img;
	}
}
