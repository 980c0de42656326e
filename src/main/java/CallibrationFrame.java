import ij.ImagePlus;
import ij.gui.GUI;
import ij.gui.GenericDialog;
import ij.plugin.frame.PlugInFrame;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

/**
 * the callibration frame displays some simple options, which can be used to 
 * callibrate a frame. Furthermore, if two disjoint images have been imported 
 * previous to the callibration, the user is given the option to use one of 
 * them for callibration. 
 * 
 *
 */
public class CallibrationFrame extends PlugInFrame implements MouseListener{
	/**
	 * the settings object, containing information about how to handle files
	 */
	private SettingContainer settings;
	/**
	 * the parent frame, which is used to retrieve or store information on the 
	 * images that we would like to be callibrated
	 */
	private Rosette_Tracker parent;
	/**
	 * the resolution of the current image, whenever this is known
	 */
	private double resolution;
	
	/**
	 * generate a new callibration frame using some simple options. Information
	 * on how to handle files is handed to this frame using a settings object. 
	 * Furthermore the parent object is needed to retrieve and store information
	 * on the image that we would like to callibtrate. The callibration frame
	 *  displays some simple options, which can be used to callibrate a frame. 
	 * Furthermore, if two disjoint images have been imported previous to the 
	 * callibration, the user is given the option to use one of them for 
	 * callibration.
	 *  
	 * @param settings the settings object, containing information about how to 
	 * handle files
	 * @param parent the parent frame, which is used to retrieve or store 
	 * information on the images that we would like to be callibrated 
	 */
	public CallibrationFrame(SettingContainer settings, Rosette_Tracker parent){
		super("Callibration");
        setLayout(new GridLayout(4, 1));
        Button buImp=new Button("Use imported image ...");
        // With no imported image there is nothing to duplicate, so this option is disabled.
        if(parent.getImage()==null) buImp.setEnabled(false);
        buImp.addMouseListener(this);
        add(buImp);
        Button buDif =new Button("Use different image ...");
        buDif.addMouseListener(this);
        add(buDif);
        Button buMan =new Button("Set manual ...");
        buMan.addMouseListener(this);
        add(buMan);
        Button buCan =new Button("Cancel");
        buCan.addMouseListener(this);
        add(buCan);
        pack();
        GUI.center(this);
        show();
        // mouseClicked dereferences both fields, so they must be set before any click is handled.
        this.settings=settings;
        this.parent=parent;
	}

	public void main() {}

	/**
	 * this method is called whenever the mouse is clicked 
	 */
	public void mouseClicked(MouseEvent e) {
		// Only Buttons register this listener, which makes the cast hold. Dispatch goes by label
		// text, so these strings must match the labels created in the constructor.
		Button bu=(Button) e.getComponent();
		String str=bu.getLabel();
		if(str.equals("Use imported image ...")){
			// A duplicate is used so that the calibration window, which is closed after the second
			// point, is a different window from the imported image.
			callibrate(parent.getImage().duplicate());
			settings.setResolution(resolution);
		}else if(str.equals("Use different image ...")){
			if(settings.getInformation()){
        		GenericDialog gd=new GenericDialog("Information", this);
        		gd.addMessage("Please select the image you would like to use for " +
        				"the camera callibration.");
        		gd.showDialog();
        	}
        	// ImageOpener throws when the chooser is cancelled. The exception is ignored and this
        	// frame stays open.
        	try {
				ImageOpener io=new ImageOpener(settings);
				ImagePlus img=io.open("import a frame for callibration",this);
				callibrate(img);
				settings.setResolution(resolution);
			} catch (IOException ex) {}			
		}else if(str.equals("Set manual ...")){
			GenericDialog gd=new GenericDialog("Manual callibration", this);
			gd.addMessage("Please insert the size corresponding to the with of a pixel");
			// The current resolution is offered as the default, shown with 4 decimals in a field 8
			// wide.
			gd.addNumericField(" ", settings.getResolution(), 4, 8, "mm/pixel");
			gd.showDialog();
			settings.setResolution(gd.getNextNumber());
			dispose();
		}else if(str.equals("Cancel")){
			dispose();
		}
	}

	/**
	 * when one of the images have been selected, this class is called to istruct
	 * the user how to select two neighbouring points, so that the image can be 
	 * callibrated 
	 * @param img the image that should be callibrated
	 */
	public void callibrate(ImagePlus img){
		// The constructor returns as soon as the image is shown. The two-point value reaches the
		// tracker later, from the image frame's second click, through setResolution; until then
		// the previous resolution stays.
		new CallibrationImageFrame(this, img);
		resolution=settings.getResolution();
	}
	
	public void mouseEntered(MouseEvent arg0) {}
	public void mouseExited(MouseEvent arg0) {}
	public void mousePressed(MouseEvent arg0) {}
	public void mouseReleased(MouseEvent arg0) {}
	public double getResolution() { return resolution; }
	public void setResolution(double resolution) {this.resolution = resolution;}
	public Rosette_Tracker getParent() { return parent;	}
}
