/*
 * drives the Rosette_Tracker main frame through the Gui helper the way a user would, pressing
 * buttons, answering dialogs, choosing files and clicking on image canvases. It then reads the
 * outcome from the shared SettingContainer, the output text area and the ImageJ results tables.
 * Each test draws its own frames into a temporary folder. start opens the frame and turns the
 * information checkbox off before every test, and close shuts all windows after it. Results are
 * polled with Gui.until before they are asserted, since they appear only after the GUI events that
 * trigger them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;
import ij.measure.ResultsTable;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * the jobs of the plug-in, run from its main frame as a user runs them: 
 * import, callibration, plant color, processing a sequence and the near 
 * infrared intensity through the registration.
 */
public class RosetteTrackerTest {
	/** two plants, {x, y, radius}, the larger at the left */
	private static final int[][] PLANTS={{30, 40, 12}, {85, 55, 8}};
	/** the folder the frames are drawn in */
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();
	/** the main frame */
	private Rosette_Tracker tracker;
	/** the settings of the main frame */
	private SettingContainer settings;

	/**
	 * start the plug-in and switch its information dialogs off
	 */
	@Before
	public void start() throws Exception {
		tracker=Gui.start();
		settings=Gui.settings(tracker);
		Checkbox info=Gui.find(tracker, Checkbox.class, null);
		// the checkbox is deselected by an event dispatched on the event thread, and invokeAndWait
		// returns only after that, so no test begins with the information dialogs still on.
		EventQueue.invokeAndWait(() -> info.dispatchEvent(new ItemEvent(info, ItemEvent.ITEM_STATE_CHANGED, info, ItemEvent.DESELECTED)));
	}

	/**
	 * close every window
	 */
	@After
	public void close(){
		Gui.closeAll();
	}

	/**
	 * the import frame loads a good contrast first frame, shown in the 
	 * chooser's preview, then a low contrast one, whose registration runs
	 */
	@Test
	public void importsGoodAndLowContrastFirstFrames() throws Exception {
		File day=new File(folder.getRoot(), "day.tif");
		File nir=new File(folder.getRoot(), "nir.tif");
		Gui.frame(day, PLANTS, 0);
		Gui.frame(nir, PLANTS, 3);
		Gui.press(tracker, "import");
		Gui.press(Gui.window(ImportFrame.class), "good");
		JFileChooser fc=Gui.chooser();
		// the accessory is sized to the 150 by 150 image before it paints, and the file is
		// selected first so the preview shows it; plant 1, centred at (30, 40), lands at (37.5,
		// 50) after scaling, read as pixel (37, 50).
		BufferedImage preview=new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			fc.setSelectedFile(day);
			fc.getAccessory().setSize(150, 150);
			fc.getAccessory().paint(preview.getGraphics());
			fc.approveSelection();
		});
		// the frame is scaled by 150/120 into the preview
		assertEquals(Gui.PLANT.getRGB(), preview.getRGB(37, 50));
		// approving the chooser loads the image afterwards, so the title is checked only once the
		// tracker holds one.
		Gui.until(() -> tracker.getImage()!=null);
		assertEquals("day.tif", tracker.getImage().getTitle());
		Gui.press(tracker, "import");
		Gui.press(Gui.window(ImportFrame.class), "bad");
		Gui.choose(nir);
		JTextArea output=Gui.find(tracker, JTextArea.class, null);
		// String.split drops trailing empty pieces, so the piece count depends on whether text
		// follows the last marker; the wait accepts any count above nine, while the assertion pins
		// it to exactly ten, so extra control point messages fail.
		Gui.until(() -> output.getText().split("control point done").length>9);
		assertEquals(10, output.getText().split("control point done").length);
		// the low contrast import must leave registration parameters in the settings.
		assertTrue(settings.getRegistrationParam()!=null);
	}

	/**
	 * the callibration sets the resolution by two clicks on the imported 
	 * image and a distance, and by a manual value
	 */
	@Test
	public void callibratesByTwoPointsAndManually() throws Exception {
		tracker.setImage(Gui.frame(new File(folder.getRoot(), "day.tif"), PLANTS, 0));
		Gui.press(tracker, "callibrate");
		CallibrationFrame frame=Gui.window(CallibrationFrame.class);
		Gui.press(frame, "Use imported image ...");
		ImageCanvas canvas=Gui.window(ImageWindow.class).getCanvas();
		double mag=canvas.getMagnification();
		// canvas coordinates are screen pixels, so image pixels are multiplied by the
		// magnification; offsets of 3 and 4 give a distance of 5, and answering 10 sets 10 / 5 =
		// 2.
		Gui.click(canvas, (int)(10*mag), (int)(10*mag));
		Gui.click(canvas, (int)(13*mag), (int)(14*mag));
		// the points are 5 pixels apart
		Gui.answer(10);
		Gui.until(() -> settings.getResolution()==2);
		assertEquals(2, settings.getResolution(), 0);
		Gui.until(() -> !frame.isShowing());
		Gui.press(tracker, "callibrate");
		Gui.press(Gui.window(CallibrationFrame.class), "Set manual ...");
		Gui.answer(0.25);
		Gui.until(() -> settings.getResolution()==0.25);
		assertEquals(0.25, settings.getResolution(), 0);
		// until the second click, the previous resolution stays
		Gui.press(tracker, "callibrate");
		Gui.press(Gui.window(CallibrationFrame.class), "Use imported image ...");
		Gui.window(ImageWindow.class);
		// an empty task run through invokeAndWait returns only after every event queued before it,
		// so any resolution change from opening the image would already show here.
		EventQueue.invokeAndWait(() -> {});
		assertEquals(0.25, settings.getResolution(), 0);
	}

	/**
	 * the plant color is the color clicked in a day frame, and the gray value
	 * clicked in a night frame
	 */
	@Test
	public void storesThePlantColorForDayAndNight() throws Exception {
		File day=new File(folder.getRoot(), "day.tif");
		Gui.frame(day, PLANTS, 0);
		File night=new File(folder.getRoot(), "night.tif");
		// the night frame is an 8-bit gray image of the same 120 by 100 size, whose gray-200 disc
		// spans 20 to 40 by 30 to 50, so (30, 40) falls inside it.
		ImageProcessor ip=new ByteProcessor(120, 100);
		ip.setValue(200);
		ip.fill(new ij.gui.OvalRoi(20, 30, 20, 20));
		IJ.saveAsTiff(new ImagePlus("night", ip), night.getPath());
		Gui.press(tracker, "day");
		Gui.choose(day);
		// (30, 40) is the centre of plant 1 in the day frame.
		clickOn(30, 40);
		// the value of (40, 160, 0) is its largest channel, 160.
		Gui.until(() -> settings.getForegroundValue()==160);
		// (40, 160, 0) has a hue of 105 degrees, 74 on the 0-255 scale
		assertEquals(74, settings.getForeground());
		assertEquals(160, settings.getForegroundValue());
		Gui.press(tracker, "night");
		Gui.choose(night);
		clickOn(30, 40);
		Gui.until(() -> settings.getForegroundNight()==200);
		assertEquals(200, settings.getForegroundNight());
	}

	/**
	 * processing measures both plants in every frame of the folder from the
	 * imported one on, in mm and mm², and saves every segmentation; a plant
	 * that is gone has no area and no growth
	 */
	@Test
	public void processesTheSequence() throws Exception {
		File dir=folder.newFolder("frames");
		File out=folder.newFolder("out");
		// a frame before the imported one is not part of the sequence
		Gui.frame(new File(dir, "a.tif"), PLANTS, 0);
		ImagePlus[] frames=new ImagePlus[3];
		for(int cnt=0; cnt<3; cnt++){
			// plant 1 is drawn with radius 10, 12 and 14 and plant 2 with 8, 9 and 10 over f0 to
			// f2, so both grow each frame.
			frames[cnt]=Gui.frame(new File(dir, "f"+cnt+".tif"), new int[][]{{30, 40, 10+2*cnt}, {85, 55, 8+cnt}}, 0);
		}
		// plant 2 is gone from the last frame
		Gui.frame(new File(dir, "f3.tif"), new int[][]{{30, 40, 16}}, 0);
		tracker.setImage(IJ.openImage(new File(dir, "f0.tif").getPath()));
		// at 0.5 mm per pixel, each pixel counts 0.25 mm² of area.
		tracker.setResolution(0.5);
		Gui.press(tracker, "process");
		// the 60 answered here is the divisor of the expected growth below.
		Gui.answer(2, 60, true, true, true, false, true);
		Gui.choose(out);
		// each table has a row per frame and a column per plant numbered from 1, read as
		// getValueAsDouble(column, row).
		ResultsTable area=table("Area");
		ResultsTable diameter=table("Diameter");
		ResultsTable rlgr=table("RLGR");
		// four rows stand for f0 to f3.
		assertEquals(4, area.size());
		assertEquals(0, area.getValueAsDouble(2, 3), 0);
		assertEquals(0, rlgr.getValueAsDouble(2, 3), 0);
		for(int cnt=0; cnt<3; cnt++){
			for(int plant=1; plant<=2; plant++){
				double expected=measure(frames[cnt], plant, false)*0.25;
				assertEquals(expected, area.getValueAsDouble(plant, cnt), 1e-9);
				// the border pixels of a disc drawn 2r wide lie 2r-1 apart
				double width=(plant==1?2*(10+2*cnt):2*(8+cnt))-1;
				assertEquals(width*0.5, diameter.getValueAsDouble(plant, cnt), 0.5);
				// growth is ln(area / previous area) / 60, and 0 in the first frame; plant 1 going
				// from radius 10 to 12 gives about (12/10)² = 1.44, ln 1.44 / 60 ≈ 0.006.
				double growth=cnt==0?0:Math.log(expected/(measure(frames[cnt-1], plant, false)*0.25))/60;
				assertEquals(growth, rlgr.getValueAsDouble(plant, cnt), 1e-9);
			}
			// each frame gets its segmentation written to the chosen output folder, named after
			// the frame.
			assertTrue(new File(out, "f"+cnt+"_segmentation.tiff").isFile());
		}
	}

	/**
	 * the near infrared intensity sums the low contrast frame over each plant
	 * where it stands in that frame, which is shifted against the good 
	 * contrast frame
	 */
	@Test
	public void measuresNearInfraredIntensityWhereThePlantsStand() throws Exception {
		// each folder holds one frame, so the sequence has a single frame, read at row 0.
		File good=new File(folder.newFolder("vis"), "f0.tif");
		File low=new File(folder.newFolder("nir"), "n0.tif");
		Gui.frame(good, PLANTS, 0);
		// the low contrast frame is drawn with 3 rather than 0, which places its plants elsewhere
		// than in the good frame.
		ImagePlus ni=Gui.frame(low, PLANTS, 3);
		tracker.setImage(IJ.openImage(good.getPath()));
		tracker.setNi(IJ.openImage(low.getPath()));
		Gui.press(tracker, "process");
		Gui.answer(2, 1, false, false, false, false, true, false);
		ResultsTable nir=table("NIR intensity");
		// the expected sums use the plant pixels of the low contrast frame itself, so they match
		// only if the registration places each plant where it stands there rather than where it
		// stands in the good frame.
		for(int plant=1; plant<=2; plant++) assertEquals(measure(ni, plant, true), nir.getValueAsDouble(plant, 0), 1e-6);
	}

	/**
	 * click on a pixel of the image that shows
	 * @param x the x coordinate of the pixel
	 * @param y the y coordinate of the pixel
	 */
	private static void clickOn(int x, int y) throws Exception {
		ImageCanvas canvas=Gui.window(ImageWindow.class).getCanvas();
		double mag=canvas.getMagnification();
		// canvas clicks are in screen pixels, hence the scaling by the magnification.
		Gui.click(canvas, (int)(x*mag), (int)(y*mag));
	}

	/**
	 * wait for a results table to show
	 * @param title the title of the table
	 * @return the table
	 */
	private static ResultsTable table(String title) throws Exception {
		// polling covers a table that only appears after the processing started by a GUI event.
		Gui.until(() -> ResultsTable.getResultsTable(title)!=null);
		return ResultsTable.getResultsTable(title);
	}

	/**
	 * count, or sum the intensity of, the pixels of a plant in a drawn frame
	 * @param img the frame
	 * @param plant the plant: plant 1 stands left, plant 2 right
	 * @param intensity whether the intensity is summed
	 * @return the number of pixels of the plant, or their summed intensity
	 */
	private static double measure(ImagePlus img, int plant, boolean intensity){
		double res=0;
		// the scan is fixed to 120 by 100, the size of the drawn frames.
		for(int x=0; x<120; x++){
			for(int y=0; y<100; y++){
				// colors are compared on their low 24 bits so the alpha byte does not matter, and
				// x below 60, half the width, separates plant 1 from plant 2.
				if((img.getProcessor().get(x, y)&0xffffff)==(Gui.PLANT.getRGB()&0xffffff)&&(x<60)==(plant==1)){
					res+=intensity?img.getProcessor().getPixelValue(x, y):1;
				}
			}
		}
		return res;
	}
}
