/*
 * Main plug-in window: five buttons open the import, calibration and plant color steps, which all
 * share one SettingContainer, and a checkbox toggles information dialogs. Imported first frames
 * come back through setImage and setNi. setNi starts registering the low contrast frame in the
 * background only once a good contrast frame is set, so that frame has to arrive first. Processing
 * asks which measurers to run, walks every frame on a separate thread, waiting for each
 * ProcesFrame before the next, and then shows one results table per chosen measurement.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.GUI;
import ij.gui.GenericDialog;
import ij.io.DirectoryChooser;
import ij.io.FileInfo;
import ij.measure.ResultsTable;
import ij.plugin.frame.PlugInFrame;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

/**
 * the rosette tracker is the main frame of the plug-in. It tracks the growth 
 * of plant rosettes through a time lapse sequence of images: the user imports
 * the first frame of a sequence, callibrates it, chooses the plant colors and
 * processes the sequence, which measures every plant in every frame.
 * 
 *
 */
public class Rosette_Tracker extends PlugInFrame implements MouseListener{
	/** the names of the measurements, in the order of the process dialog */
	private static final String[] MEASUREMENTS={"Area", "Diameter", "RLGR", "Intensity", "NIR intensity"};
	/**
	 * The settings object stores most of the settings that the user wants to 
	 * apply. This is mostly some extrected data, the names and locations of the
	 * frames that contain the input and the output data
	 */
	private SettingContainer settings;
	/** the first frame of the good contrast sequence */
	private ImagePlus img;
	/** the first frame of the low contrast (near infrared) sequence */
	private ImagePlus ni;
	/** the task output shows the progress of the background work */
	private JTextArea taskOutput;
	/** the registration of the low contrast image to the good contrast one */
	private ProcesRegistration registration;

	/**
	 * create and show the main frame of the rosette tracker, with a button for
	 * every step of the analysis and a text area showing its progress.
	 */
	public Rosette_Tracker(){
		super("RosetteTracker");
		settings=new SettingContainer();
		taskOutput=new JTextArea(10, 30);
		taskOutput.setEditable(false);
		// progress lines come from background threads too, and the area scrolls to each of them
		((DefaultCaret)taskOutput.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		// Six rows: the five step buttons and the information checkbox.
		Panel buttons=new Panel(new GridLayout(6, 1));
		// dispatch in mouseClicked uses these names, not the labels
		String[][] names={{"import", "Import ..."}, {"callibrate", "Callibrate ..."}, 
				{"day", "Plant color (day) ..."}, {"night", "Plant color (night) ..."}, {"process", "Process ..."}};
		for(int cnt=0; cnt<names.length; cnt++){
			Button bu=new Button(names[cnt][1]);
			bu.setName(names[cnt][0]);
			bu.addMouseListener(this);
			buttons.add(bu);
		}
		Checkbox info=new Checkbox("Show information", settings.getInformation());
		// The checkbox writes straight into the settings on every change.
		info.addItemListener(e -> settings.setInformation(e.getStateChange()==ItemEvent.SELECTED));
		buttons.add(info);
		setLayout(new BorderLayout());
		add(buttons, BorderLayout.WEST);
		add(new JScrollPane(taskOutput), BorderLayout.CENTER);
		pack();
		GUI.center(this);
		show();
	}

	/**
	 * this method is called whenever one of the buttons is clicked 
	 */
	public void mouseClicked(MouseEvent e) {
		// Buttons are told apart by the name set in the constructor; names that match no branch do
		// nothing.
		String str=e.getComponent().getName();
		if(str.equals("import")){
			new ImportFrame(this, settings);
		}else if(str.equals("callibrate")){
			new CallibrationFrame(settings, this);
		}else if(str.equals("day")||str.equals("night")){
			// a cancelled chooser throws, and nothing is done
			try {
				ImagePlus frame=new ImageOpener(settings).open("import a frame to choose the plant color", this);
				new ColorFrame(settings, frame, str.equals("day"));
			} catch (IOException ex) {}
		}else if(str.equals("process")){
			process();
		}
	}

	/**
	 * ask the user how to process the sequence, then process every frame in 
	 * the background and show one results table for every measurement. 
	 */
	private void process(){
		// Processing needs the first good contrast frame, since the sequence is listed from its
		// file.
		if(img==null){
			IJ.showMessage("Information", "Please import the first frame of a sequence first.");
			return;
		}
		GenericDialog gd=new GenericDialog("Process", this);
		gd.addNumericField("Number of plants", settings.getPlantCount(), 0);
		gd.addNumericField("Time between frames", settings.getTime(), 2, 8, "s");
		// the near infrared intensity can only be measured when a low contrast image is imported
		int count=ni==null?MEASUREMENTS.length-1:MEASUREMENTS.length;
		// Only Area starts ticked; the boxes are read back below in this same order.
		for(int cnt=0; cnt<count; cnt++) gd.addCheckbox(MEASUREMENTS[cnt], cnt==0);
		gd.addCheckbox("Save segmentations", false);
		gd.showDialog();
		if(gd.wasCanceled()) return;
		// GenericDialog returns fields in the order they were added, so the two numbers come
		// first, then the boxes.
		int plantCount=(int)gd.getNextNumber();
		settings.setPlantCount(plantCount);
		settings.setTime(gd.getNextNumber());
		// This array follows the order of MEASUREMENTS, so box cnt selects all[cnt]. RLGRMeasurer
		// gets the count as typed, even if segmentation later lowers it.
		ImageMeasurement[] all={new AreaMeasurer(settings), new DiameterMeasurer(settings), 
				new RLGRMeasurer(plantCount, settings), new IntensityMeasurer(), new NIRIntensityMeasurer(settings)};
		ArrayList<ImageMeasurement> measurers=new ArrayList<ImageMeasurement>();
		ArrayList<String> titles=new ArrayList<String>();
		for(int cnt=0; cnt<count; cnt++){
			if(gd.getNextBoolean()){
				measurers.add(all[cnt]);
				titles.add(MEASUREMENTS[cnt]);
			}
		}
		// A cancelled folder chooser gives null, which turns saving off.
		String dir=gd.getNextBoolean()?new DirectoryChooser("Folder for the segmentations").getDirectory():null;
		settings.setUrlSave(dir);
		settings.setSaveImages(dir!=null);
		// the plants are found anew on the first frame of every run
		settings.setCentroids(null);
		settings.setMeasurers(measurers.toArray(new ImageMeasurement[0]));
		ResultsTable[] results=new ResultsTable[measurers.size()];
		for(int cnt=0; cnt<results.length; cnt++){
			results[cnt]=new ResultsTable();
			// One column per plant, headed 1 to plantCount.
			for(int plant=1; plant<=plantCount; plant++) results[cnt].setHeading(plant, ""+plant);
		}
		File[] frames=frames(img);
		File[] niFrames=ni==null?new File[0]:frames(ni);
		// Index 4 is the near infrared measurement, which is offered only when a low contrast
		// frame was imported.
		boolean nir=titles.contains(MEASUREMENTS[4]);
		new Thread(() -> {
			try{
				// the near infrared measurement needs the registration parameters
				if(nir) registration.get();
				// Waiting on each ProcesFrame keeps the frames in time order and lets the
				// centroids found on the first frame serve all later ones.
				for(int cnt=0; cnt<frames.length; cnt++){
					taskOutput.append("processing "+frames[cnt].getName()+" ("+(cnt+1)+" of "+frames.length+")\n");
					// Frames are paired with low contrast frames by position; past the last low
					// contrast frame the partner is null.
					ImagePlus niFrame=cnt<niFrames.length?IJ.openImage(niFrames[cnt].getPath()):null;
					ProcesFrame pf=new ProcesFrame(taskOutput, settings, IJ.openImage(frames[cnt].getPath()), niFrame, results);
					pf.execute();
					pf.get();
				}
				taskOutput.append("done\n");
			}catch(Exception ex){
				taskOutput.append("processing stopped: "+ex+"\n");
			}
			for(int cnt=0; cnt<results.length; cnt++) results[cnt].show(titles.get(cnt));
		}).start();
	}

	/**
	 * list the frames of a sequence: the files in the folder of its first 
	 * frame with the same extension, sorted by name, from the first frame on.
	 * @param first the first frame of the sequence
	 * @return the files of the frames, in order
	 */
	private static File[] frames(ImagePlus first){
		FileInfo fi=first.getOriginalFileInfo();
		String name=fi.fileName;
		// The extension is the text after the last dot; a name without a dot uses the whole name.
		String ext=name.substring(name.lastIndexOf('.')+1);
		// Names are compared as text, so only files sorting at or after the first frame are kept.
		// Frame numbers need one width to stay in time order: img_10 sorts before img_2.
		File[] files=new File(fi.directory).listFiles(f -> f.isFile()&&f.getName().endsWith(ext)&&f.getName().compareTo(name)>=0);
		Arrays.sort(files);
		return files;
	}

	/**
	 * store the low contrast image and, when a good contrast image is there,
	 * start its registration to the good contrast image in the background. The
	 * control points are a 3x3 grid over the low contrast image, first guessed 
	 * at the same relative place in the good contrast image.
	 * @param ni the first frame of the low contrast sequence
	 */
	public void setNi(ImagePlus ni){
		this.ni=ni;
		// Without a good contrast frame, only the low contrast frame is kept and no registration
		// starts.
		if(img==null) return;
		double[][] coordinates=new double[9][2];
		double[][] newCoord=new double[9][2];
		for(int cnt=0; cnt<9; cnt++){
			// A 3x3 grid at the quarter lines: cnt%3 picks the column and cnt/3 the row, so a 400
			// pixel wide frame gets x = 100, 200 and 300.
			coordinates[cnt][0]=ni.getWidth()*(cnt%3+1)/4.0;
			coordinates[cnt][1]=ni.getHeight()*(cnt/3+1)/4.0;
			// The guess scales by the size ratio: x=200 in a 400 wide low contrast frame becomes
			// 400 in an 800 wide good contrast frame.
			newCoord[cnt][0]=coordinates[cnt][0]*img.getWidth()/ni.getWidth();
			newCoord[cnt][1]=coordinates[cnt][1]*img.getHeight()/ni.getHeight();
		}
		// Both frames become 8-bit arrays indexed [x][y], scaled to the byte range, for the window
		// correlation.
		int[][] im1=ni.getProcessor().convertToByte(true).getIntArray();
		int[][] im2=img.getProcessor().convertToByte(true).getIntArray();
		settings.setCoordinates(coordinates);
		registration=new ProcesRegistration(coordinates, newCoord, im1, im2, settings);
		registration.addPropertyChangeListener(e -> {
			// Each progress change of the worker adds one line.
			if(e.getPropertyName().equals("progress")) taskOutput.append("registration: control point done\n");
		});
		taskOutput.append("registering the low contrast image\n");
		registration.execute();
	}

	/**
	 * return whether information dialogs are shown
	 * @return whether information dialogs are shown
	 */
	public boolean getInformation() { return settings.getInformation(); }

	/**
	 * return the first frame of the good contrast sequence
	 * @return the first frame of the good contrast sequence, null if none
	 */
	public ImagePlus getImage() { return img; }

	/**
	 * store the first frame of the good contrast sequence
	 * @param img the first frame of the good contrast sequence
	 */
	public void setImage(ImagePlus img) { this.img = img; }

	/**
	 * store the resolution found by callibration
	 * @param resolution the resolution in mm/pixel
	 */
	public void setResolution(double resolution) { settings.setResolution(resolution); }

	public void mouseEntered(MouseEvent arg0) {}
	public void mouseExited(MouseEvent arg0) {}
	public void mousePressed(MouseEvent arg0) {}
	public void mouseReleased(MouseEvent arg0) {}
}
